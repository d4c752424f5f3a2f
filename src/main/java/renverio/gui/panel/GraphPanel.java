/*
 * Draws a scatter plot of paired x/y values with arrowed axes, labelled tick marks, dashed
 * horizontal grid lines and a dashed zero line. setup sorts the data by x, picks round tick values
 * for both axes and stores the spans, and paintComponent then turns data values into pixels
 * through mapX and mapY, which read those ticks and spans. Data must be given through setData or
 * the four-argument constructor before the first paint, since setup and painting read the value
 * arrays. A left click limits the x range to the clicked value; any other button doubles that
 * limit.
 */
package renverio.gui.panel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

public class GraphPanel extends JPanel implements MouseListener
{
	/**
	 * Tolerance for treating a minimum as zero in calcSteps, so values within ±0.001 put the first
	 * tick at 0.
	 */
	private static final double EPSILON = 1e-3;

	private static final long serialVersionUID = 6967737548144919245L;
	private static final int XSTEPS = 9;
	private static final int YSTEPS = 6;
	private static final int TOP = 30;
	private static final int BOTTOM = 25;
	private static final int LEFT = 60;
	private static final int RIGHT = 30;

	private int width, height;

	private double[] xValues, yValues; // x- and y values to plot
	private double xMin, xMax, yMin, yMax;
	private double xSpan, ySpan;
	private long[] xSteps, ySteps; // actual x- and y scale values

    /**
     * Upper x limit for points included in the x range; starts unbounded.
     */
    private double xZoom = Double.MAX_VALUE;

    public GraphPanel(int w, int h)
	{
		width = w;
		height = h;
		this.addMouseListener(this);
	}

	public GraphPanel(int w, int h, double[] x, double[] y)
	{
		width = w;
		height = h;
		xValues = x;
		yValues = y;
		this.addMouseListener(this);
		setup();
	}

	public void setData(double[] xVals, double[] yVals)
	{
		xValues = xVals;
		yValues = yVals;
		setup();
		repaint();
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// Handle resizing of window
		Dimension dim = this.getSize();
		// The panel's real size replaces the stored one, and ticks are recomputed for it.
		if (dim.height != height || dim.width != width)
		{
			height = dim.height;
			width = dim.width;			
			setup();
		}

		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.white);
		g2.fillRect(0, 0, width, height); // Paint the background for the new size

		g2.setColor(Color.black);
		int x0, x1, y0, y1;
		x0 = mapX(xSteps[0]);
		x1 = mapX(xSteps[XSTEPS-1]);
		y0 = mapY(ySteps[0]);
		y1 = mapY(ySteps[YSTEPS-1]);		
		
		// Draw axes
		g2.drawLine(x0 - 3, y0, x1 + 5 * 3, y0); // x-axis
		g2.drawLine(x0, y0 + 3, x0, y1 - 5 * 3); // y-axis
		// Arrow for y-axis
		g2.drawLine(x0, y1 - 5 * 3, x0 - 3, y1 - 5 * 3 + 3);
		g2.drawLine(x0, y1 - 5 * 3, x0 + 3, y1 - 5 * 3 + 3);
		// Arrow for x-axis
		g2.drawLine(x1 + 5 * 3, y0, x1 + 5 * 3 - 3, y0 + 3);
		g2.drawLine(x1 + 5 * 3, y0, x1 + 5 * 3 - 3, y0 - 3);
		
		// Scale on x-axis
		FontMetrics metrics1 = g2.getFontMetrics(g2.getFont());
		for (int i = 0; i < xSteps.length; i++)
		{
			g2.drawLine(mapX(xSteps[i]), mapY(ySteps[0]) - 3, mapX(xSteps[i]), mapY(ySteps[0]) + 3);
			String txt = "" + RowDisplay.givenWidth(xSteps[i], 0);
			g2.drawString(txt, mapX(xSteps[i]) - metrics1.stringWidth(txt) / 2, height - 8);
		}
		
		// Scale on y-axis
		for (int i = 0; i < ySteps.length; i++)
		{
			g2.drawLine(mapX(xSteps[0]) - 3, mapY(ySteps[i]), mapX(xSteps[0]) + 3, mapY(ySteps[i]));
			String txt = "" + RowDisplay.givenWidth(ySteps[i], 0);
			// Y labels are right-aligned to end at x=55, just left of the plot margin, and
			// vertically centred on their tick.
			g2.drawString(txt, 55 - metrics1.stringWidth(txt),
					mapY(ySteps[i]) + metrics1.getAscent() / 2 - 1);
		}
		
		// Draw data points
		g2.setColor(Color.blue);
		for (int i = 0; i < xValues.length; i++)
		{
			// Only points left of the last x tick are drawn, so points past a zoom limit do not
			// spill beyond the axis.
			if (xValues[i] < xSteps[XSTEPS-1])
				g2.fillRect(mapX(xValues[i]) - 1, mapY(yValues[i]) - 1, 3, 3);
		}

		Stroke s = g2.getStroke();
		Stroke drawingStroke0 = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,
				0, new float[] { 5, 5 }, 0);
		Stroke drawingStroke1 = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,
				0, new float[] { 5, 10 }, 0);
		// Starts at 1 because ySteps[0] is the x-axis itself.
		for (int i = 1; i < ySteps.length; i++)
		{
			if (ySteps[i] == 0)
			{
				g2.setStroke(drawingStroke0);
				g2.setColor(Color.green);
				g2.drawLine(LEFT + 8, mapY(0), width - RIGHT, mapY(0));
			}
			else
			{
				g2.setStroke(drawingStroke1);
				g2.setColor(Color.lightGray);
				g2.drawLine(LEFT + 8, mapY(ySteps[i]), width - RIGHT, mapY(ySteps[i]));
			}
		}
		// The original stroke is restored so later painting is not dashed.
		g2.setStroke(s);

	}

	/**
	 * Pixels per unit come from the plot width between margins; e.g. width 600 gives 510 px, and
	 * with xSpan 120 the value 60 above the first tick maps to 60 + 255 = 315.
	 */
	public int mapX(double x)
	{
		double fac = xSpan / (width - LEFT - RIGHT);
		return (int) (LEFT + Math.round((x - xSteps[0]) / fac));
	}

	public int mapY(double y)
	{
		double fac = ySpan / (height - TOP - BOTTOM);
		// Simplifies to height - BOTTOM - offset, so the first y tick sits at the bottom margin
		// and the last at TOP.
		return (int) (height - TOP - BOTTOM
				- Math.round((y - ySteps[0]) / fac) + TOP);
	}

	/**
	 * Inverse of mapX, used to turn a click position into a data x value.
	 */
	public double invMapX(int x)
    {
        double fac = xSpan / (width - LEFT - RIGHT);
        return (x - LEFT)*fac + xSteps[0];
    }

    public void setup()
	{
		xSteps = new long[XSTEPS]; // actual scale values
		ySteps = new long[YSTEPS];

		// Calculate axis steps
		// -Sort x-values
		boolean changed = true;
		while (changed)
		{
			changed = false;
			// Bubble sort on the caller's arrays; y values are swapped together with x so each
			// pair stays aligned.
			for (int i = 0; i < xValues.length - 1; i++)
			{
				if (xValues[i + 1] < xValues[i])
				{
					double xTmp, yTmp;
					xTmp = xValues[i];
					xValues[i] = xValues[i + 1];
					xValues[i + 1] = xTmp;
					yTmp = yValues[i];
					yValues[i] = yValues[i + 1];
					yValues[i + 1] = yTmp;
					changed = true;
				}
			}
		}

		// -Calculate minimum- and maximum values for x-scale
		
		xMin = Double.MAX_VALUE;
		xMax = -Double.MAX_VALUE;
		int nVals=0;
		for (int i = 0; i < xValues.length; i++)
		{
			if (xValues[i]>xZoom)
				continue;
			nVals++;
			if (xMin > xValues[i])
				xMin = xValues[i];
			if (xMax < xValues[i])
				xMax = xValues[i];
		}

		
		// A single point gets a span of 2 so calcSteps never sees a zero span.
		if (nVals==1)
		{
			xMin = xMin-1;
			xMax = xMax+1;
		}
		
		if (nVals==0)
		{
			xMin = 0;
			xMax = 1;
		}
		calcSteps(xMin, xMax, xSteps);
		
		// -Calculate minimum- and maximum values for y-scale
		yMin = Double.MAX_VALUE;
		xMin = Double.MAX_VALUE;
		yMax = -Double.MAX_VALUE;
		xMax = Double.MIN_VALUE;
		nVals = 0;
		// The y range uses only points within the final x ticks, matching what paintComponent
		// draws.
		for (int i = 0; i < xValues.length; i++)
		{
			if (xValues[i]>xSteps[XSTEPS-1])
				continue;
			nVals++;
			if (yMin > yValues[i])
				yMin = yValues[i];
			if (yMax < yValues[i])
				yMax = yValues[i];			
		}

		if (nVals==1)
		{
			yMin = yMin-1;
			yMax = yMax+1;
		}
		
		if (nVals==0)
		{
			yMin = 0;
			yMax = 10;
		}

		// -Calculate scale on y-axis
		
		calcSteps(yMin, yMax, ySteps);
		
		xSpan = xSteps[XSTEPS - 1] - xSteps[0];
		ySpan = ySteps[YSTEPS - 1] - ySteps[0];
	}

    
    /**
     * Fills steps with evenly spaced round values covering min..max. Example min 0, max 100, nine
     * steps: spanFac = 10^(2-2) = 1, adjStep = ceil(100/35) = 3, step = 15, ticks 0, 15, ..., 120.
     */
    private void calcSteps(double min, double max, long[] steps)
    {
    	double span = max - min;
    	
		double spanFac = Math.pow(10, ((int) Math.round(Math.log10( Math.abs(span))))-2);
		
		double adjStep = Math.ceil(span/spanFac/(5*(steps.length-2)));
		long step = Math.round(adjStep * 5 * spanFac);
		if (step == 0)
			step=1;

		long minL=0;
		if (min < -EPSILON)
		{
			// A negative minimum steps down from -step until at or below min; e.g. min -7 with
			// step 15 gives -15.
			for (minL = -step; minL > min; minL -= step);
		}
		else if (min > EPSILON)
		{
			for (minL = 0; minL + step <= min; minL += step);
		}
        
    	for (int i=0; i < steps.length; i++)
			steps[i] = minL + step*i;
    	
    }

    public void mouseClicked(MouseEvent me)
    {
        if (me.getButton() == MouseEvent.BUTTON1)
        {
            Point p = me.getPoint();
            // The clicked pixel becomes the new x limit, so a click inside the plot zooms to the
            // data left of it.
            xZoom = invMapX(p.x);
        }
        else
            xZoom *=2;
            
        setup();
        repaint();
    }

    public void mouseEntered(MouseEvent arg0)
    {
    }

    public void mouseExited(MouseEvent arg0)
    {
    }

    public void mousePressed(MouseEvent arg0)
    {
    }

    public void mouseReleased(MouseEvent arg0)
    {
    }

}
