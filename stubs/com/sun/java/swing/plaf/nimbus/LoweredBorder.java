/*
 * Stand-in for the JDK 6 Nimbus class com.sun.java.swing.plaf.nimbus.LoweredBorder,
 * which no JDK since 7 exports. A small replacement under the old name so that the
 * project's imports stay: a lowered, Nimbus-like border of a dark top edge and a
 * light bottom edge with rounded corners.
 */
package com.sun.java.swing.plaf.nimbus;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A lowered border in the style of Nimbus.
 */
public class LoweredBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private static final Color SHADOW = new Color(0, 0, 0, 80);
	private static final Color LIGHT = new Color(255, 255, 255, 160);

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(LIGHT);
		g2.drawRoundRect(x, y + 1, w - 1, h - 2, 6, 6);
		g2.setColor(SHADOW);
		g2.drawRoundRect(x, y, w - 1, h - 2, 6, 6);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(3, 3, 3, 3);
	}
}
