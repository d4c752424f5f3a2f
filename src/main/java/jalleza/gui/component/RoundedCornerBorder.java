/*
 * Paints a border with any subset of the four sides, rounding a corner only where both of its
 * sides are on. Each side is a straight line cut short by arcSize / 2 next to an enabled
 * neighbour, and a quadratic curve with its control point at the corner fills that gap. Insets
 * reserve the stroke width only on enabled sides.
 */
package jalleza.gui.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;

import javax.swing.border.AbstractBorder;

public class RoundedCornerBorder extends AbstractBorder
{
	private static final long	serialVersionUID	= 413538677279104319L;
	
	private Color				color;
	private int					width;
	private int					arcSize;
	private boolean				bTop, bLeft, bBottom, bRight;
	
	public RoundedCornerBorder(
			Color color,
			int width,
			int arcSize,
			boolean dTop,
			boolean dLeft,
			boolean dBottom,
			boolean dRight)
	{
		
		this.color = color;
		this.width = width;
		this.arcSize = arcSize;
		
		bTop = dTop;
		bLeft = dLeft;
		bBottom = dBottom;
		bRight = dRight;
		
	}
	
	public RoundedCornerBorder(
			Color color,
			int width,
			int arcSize)
	{
		this(color, width, arcSize, true, true, true, true);
	}
	
	@Override
	public boolean isBorderOpaque()
	{
		return true;
	}
	
	@Override
	public Insets getBorderInsets(
			Component c)
	{
		
		int iTop = 0;
		int iLeft = 0;
		int iBottom = 0;
		int iRight = 0;
		
		// Disabled sides take no space, so content reaches that edge.
		if (bTop) iTop = width;
		if (bLeft) iLeft = width;
		if (bBottom) iBottom = width;
		if (bRight) iRight = width;
		
		return new Insets(iTop, iLeft, iBottom, iRight);
		
	}
	
	@Override
	public void paintBorder(
			Component c,
			Graphics g,
			int x,
			int y,
			int w,
			int h)
	{
		
		int x0, y0, x1, y1;
		
		Graphics2D g2 = (Graphics2D) g;
		
		g2.setStroke(new BasicStroke(width));
		g2.setColor(color);
		
		// Lines
		
		// top
		if (bTop)
		{
			x0 = x;
			// Leaves room for the corner curve; with arcSize 18 the line starts at x + 9.
			if (bLeft) x0 += arcSize / 2;
			
			// The stroke is centred on the line, so shifting by width / 2 keeps it inside; width 3
			// puts it at y + 1.
			y0 = y + width / 2;
			
			x1 = w;
			if (bRight) x1 -= arcSize / 2;
			
			y1 = y + width / 2;
			
			g2.draw(new Line2D.Double(x0, y0, x1, y1));
		}
		
		// left
		if (bLeft)
		{
			x0 = x + width / 2;
			y0 = y;
			if (bTop) y0 += arcSize / 2;
			
			x1 = x + width / 2;
			y1 = h;
			if (bBottom) y1 -= arcSize / 2;
			
			g2.draw(new Line2D.Double(x0, y0, x1, y1));
		}
		
		// bottom
		if (bBottom)
		{
			x0 = x;
			if (bLeft) x0 += arcSize / 2;
			
			y0 = h - width / 2;
			
			x1 = w;
			if (bRight) x1 -= arcSize / 2;
			
			y1 = h - width / 2;
			
			g2.draw(new Line2D.Double(x0, y0, x1, y1));
		}
		
		// right
		if (bRight)
		{
			// The last pixel column is w - 1, so with width 3 the line sits at w - 2.
			x0 = w - width / 2 - 1;
			y0 = y;
			if (bTop) y0 += arcSize / 2;
			
			x1 = w - width / 2 - 1;
			y1 = h;
			if (bBottom) y1 -= arcSize / 2;
			
			g2.draw(new Line2D.Double(x0, y0, x1, y1));
		}
		
		// Corners 
		
		// up-left arc		
		if (bTop && bLeft)
		{
			// With width 3 and arcSize 18 this runs from (1, 9) toward (0, 0) to (9, 1), joining
			// the ends of the left and top lines.
			x0 = 0 * (arcSize / 2) + width / 2;
			y0 = 1 * (arcSize / 2);
			x1 = 1 * (arcSize / 2);
			y1 = 0 * (arcSize / 2) + width / 2;
			
			int xc = 0 * (arcSize / 2) + 0;
			int yc = 0;
			
			g2.draw(new QuadCurve2D.Double(x0, y0, xc, yc, x1, y1));
		}
		
		// up-right arc		
		if (bTop && bRight)
		{
			// With width 3 and arcSize 18 this runs from (w - 10, 1) toward (w, 0) to (w - 2, 9),
			// meeting the top and right lines.
			x0 = 1 * (w - arcSize / 2 - 1) + 0 * (w - width / 2 - 1);
			y0 = 1 * (width / 2) + 0 * (arcSize / 2);
			x1 = 1 * (w - width / 2 - 1) + 0 * (w - arcSize / 2 - 1);
			y1 = 0 * (width / 2) + 1 * (arcSize / 2);
			
			int xc = 0 * (w - arcSize / 2 - 1) + 1 * w;
			int yc = 0;
			
			g2.draw(new QuadCurve2D.Double(x0, y0, xc, yc, x1, y1));
		}
		
		// down-left arc		
		if (bBottom && bLeft)
		{
			// Mirrors the top-left curve: from (1, h - 9) toward (0, h) to (9, h - 1).
			x0 = 0 * (arcSize / 2) + width / 2;
			y0 = 1 * (h - arcSize / 2);
			x1 = 1 * (arcSize / 2);
			y1 = 0 * (h - arcSize / 2) + 1 * (h - width / 2);
			
			int xc = 0 * (arcSize / 2) + 0;
			int yc = 1 * h;
			
			g2.draw(new QuadCurve2D.Double(x0, y0, xc, yc, x1, y1));
		}
		
		// down-right arc		
		if (bBottom && bRight)
		{
			// Runs from (w - 10, h - 1) toward (w, h) to (w - 2, h - 9).
			x0 = 1 * (w - arcSize / 2 - 1) + 0 * (w - width / 2 - 1);
			y0 = 1 * (h - width / 2);
			x1 = 1 * (w - width / 2 - 1) + 0 * (w - arcSize / 2 - 1);
			y1 = 0 * (h - width / 2) + 1 * (h - arcSize / 2);
			
			int xc = 0 * (w - arcSize / 2 - 1) + 1 * w;
			int yc = 1 * h;
			
			g2.draw(new QuadCurve2D.Double(x0, y0, xc, yc, x1, y1));
		}
		
	}
	
}
