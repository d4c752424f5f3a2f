/*
 * Stand-in for the JDK 6 class com.sun.awt.AWTUtilities, removed in JDK 11.
 * Only the member that the project calls, done the Java 7+ way: a see-through
 * background, which needs an undecorated window.
 */
package com.sun.awt;

import java.awt.Color;
import java.awt.Window;

/**
 * Per-pixel translucency for windows.
 */
public class AWTUtilities {

	/**
	 * Makes the background of a window see-through (false) or opaque (true).
	 *
	 * @param w an undecorated window
	 * @param isOpaque true for an opaque background
	 */
	public static void setWindowOpaque(Window w, boolean isOpaque) {
		Color c = w.getBackground();
		if (c == null)
			c = Color.WHITE;
		w.setBackground(new Color(c.getRed(), c.getGreen(), c.getBlue(), isOpaque ? 255 : 0));
	}
}
