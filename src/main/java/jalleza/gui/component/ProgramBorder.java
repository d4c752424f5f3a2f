/*
 * Paints a rounded border in three layers: a thick middle band, a thin outer line over its outer
 * edge and a thin inner line inside it. The insets equal the summed layer widths on every side, so
 * content never overlaps the strokes.
 */
package jalleza.gui.component;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.AbstractBorder;

public class ProgramBorder extends AbstractBorder
{
	private static final long	serialVersionUID	= 4135386772791043189L;
	
	private static final int	arcHeight			= 7, arcWidth = 9;
	private static final int	widthOuter			= 1, widthMiddle = 2, widthInner = 1;
	private static final int	headHeight			= 0;
	
	private Color				outer, middle, inner;
	private int					width;					// total width; 
														// must be the sum of the other widths
	
	public ProgramBorder(
			Color outer,
			Color middle,
			Color inner)
	{
		
		this.outer = outer;
		this.middle = middle;
		this.inner = inner;
		
		// 1 + 2 + 1 = 4 pixels, used both for the insets and as the stroke width of the middle
		// band.
		this.width = widthOuter + widthMiddle + widthInner;
		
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
		
		return new Insets(width, width, width, width);
		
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
		
		// Pulls the far edge in to the last pixel column and row, so strokes stay inside the
		// component.
		w--;
		h--;
		y += headHeight;
		h += headHeight;
		
		Graphics2D g2 = (Graphics2D) g;
		
		// Order matters: the middle band is drawn at the full 4-pixel width, then the 1-pixel
		// outer and inner lines paint over its edges.
		drawThickRR(g2, x, y, w, h, arcWidth, arcHeight, width, middle);
		drawThickRR(g2, x, y, w, h, arcWidth + 1, arcHeight + 1, widthOuter, outer);
		// The offset 3 and the shrink of 3 * 2 equal widthOuter + widthMiddle on each side, so
		// they must change with those widths.
		drawThickRR(g2, x + widthOuter + widthMiddle, y + widthOuter + widthMiddle, w - 3 * 2,
				h - 3 * 2, arcWidth, arcHeight, widthInner, inner);
		
	}
	
	private void drawThickRR(
			Graphics2D g2,
			int x,
			int y,
			int w,
			int h,
			int aw,
			int ah,
			int th,
			Color c)
	{
		
		g2.setColor(c);
		g2.setStroke(new BasicStroke(th));
		// A stroke is centred on its path, so the rectangle moves in by th / 2 and shrinks to keep
		// the line inside; for th = 4 it starts at x + 2 with width w - 3.
		g2.draw(new RoundRectangle2D.Double(x + th / 2, y + th / 2, w - th + 1, h - th + 1, aw, ah));
		
	}
	
}
