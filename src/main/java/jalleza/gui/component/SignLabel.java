/*
 * Small rounded badge that shows a sign as the text "1", "X" or "2" for the RIGHT, WRONG and
 * NEUTRAL codes. The style picks the fill colour from UIConst, and paintComponent draws the
 * rounded fill and outline before the text.
 */
package jalleza.gui.component;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import jalleza.gui.UIConst;

public class SignLabel extends JLabel
{
	
	private static final long	serialVersionUID	= -2528999845991742335L;
	private int					strokeSize			= 1;
	private Dimension			arcs				= new Dimension(15, 15);
	
	/**
	 * Codes shared by sign2string and string2sign, which also serve as style values choosing the
	 * fill colour.
	 */
	public static final int		RIGHT				= 0, WRONG = 1, NEUTRAL = 2;
	
	public SignLabel(
			String s)
	{
		this(s, NEUTRAL);
	}
	
	public SignLabel(
			int x)
	{
		// The int becomes its text and is always shown in the neutral style.
		this(sign2string(x), NEUTRAL);
	}
	
	public SignLabel(
			int x,
			boolean correct)
	{
		
		super(sign2string(x), SwingConstants.CENTER);
		setOpaque(false);
		// true picks the RIGHT fill and false the WRONG fill, whatever the sign itself is.
		if (correct) init(sign2string(x), RIGHT);
		else init(sign2string(x), WRONG);
		
	}
	
	public SignLabel(
			int x,
			int style)
	{
		this(sign2string(x), style);
	}
	
	public SignLabel(
			String s,
			int style)
	{
		
		super(s, SwingConstants.CENTER);
		setOpaque(false);
		init(s, style);
		
	}
	
	private void init(
			String s,
			int style)
	{
		
		// Any style besides RIGHT and WRONG, including unknown values, falls back to the light
		// neutral colour.
		if (style == RIGHT) setBackground(UIConst.RIGHT_C);
		else if (style == WRONG) setBackground(UIConst.WRONG_C);
		else setBackground(UIConst.getLIGHT1_C());
		
		setPreferredSize(new Dimension(20, 20));
		setMaximumSize(new Dimension(25, 25));
		
	}
	
	public static int string2sign(
			String c)
	{
		
		// Inverse of sign2string; an unknown string returns -1, and a null string throws because
		// equals is called on it.
		if (c.equals("X")) return WRONG;
		if (c.equals("1")) return RIGHT;
		if (c.equals("2")) return NEUTRAL;
		
		return -1;
		
	}
	
	public static String sign2string(
			int x)
	{
		
		if (x == RIGHT) return "1";
		if (x == WRONG) return "X";
		
		// Every code besides RIGHT and WRONG, including -1, maps to "2", so
		// string2sign(sign2string(x)) gives NEUTRAL for an unknown x.
		return "2";
		
	}
	
	@Override
	protected void paintComponent(
			Graphics g)
	{
		
		int width = getWidth();
		int height = getHeight();
		
		Graphics2D graphics = (Graphics2D) g;
		
		// Paint background
		graphics.setColor(getBackground());
		// The label is not opaque, so this rounded fill is its only background; width - 1 and
		// height - 1 keep the outline's right and bottom edges visible.
		graphics.fillRoundRect(0, 0, width - 1, height - 1, arcs.width, arcs.height);
		
		// Paint border
		graphics.setColor(getForeground());
		graphics.setStroke(new BasicStroke(strokeSize));
		graphics.drawRoundRect(0, 0, width - 1, height - 1, arcs.width, arcs.height);
		// Restores the default stroke before the superclass paints the text.
		graphics.setStroke(new BasicStroke());
		
		super.paintComponent(g);
		
	}
}
