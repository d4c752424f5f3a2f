/*
 * Holds the program's fixed colors and fonts and two nine-shade palettes, orange and blue, from
 * which theme colors are looked up. A static theme id picks the palette, and each getter indexes
 * it with a shade constant on every call, so a theme change affects only colors fetched
 * afterwards. The utility getters map background and text roles onto the light shades.
 */
package jalleza.gui;

import java.awt.Color;
import java.awt.Font;

public final class UIConst {

	private static final Color orangeBase = new Color(255, 170, 0);
	private static final Color orangeDark1 = new Color(191, 143, 48);
	private static final Color orangeDark2 = new Color(166, 110, 0);
	private static final Color orangeDark3 = new Color(116, 60, 0);
	private static final Color orangeLight1 = new Color(255, 191, 64);
	private static final Color orangeLight2 = new Color(255, 205, 115);
	private static final Color orangeLight3 = new Color(255, 235, 175);
	private static final Color orangeLight4 = new Color(255, 250, 220);
	private static final Color orangeLight5 = new Color(255, 253, 240);

	private static final Color blueBase = new Color(69, 117, 212);
	private static final Color blueDark1 = new Color(17, 68, 170);
	private static final Color blueDark2 = new Color(5, 41, 110);
	private static final Color blueDark3 = new Color(4, 31, 86);
	private static final Color blueLight1 = new Color(107, 143, 212);
	private static final Color blueLight2 = new Color(165, 187, 228);
	private static final Color blueLight3 = new Color(207, 219, 241);
	private static final Color blueLight4 = new Color(225, 233, 247);
	private static final Color blueLight5 = new Color(239, 243, 250);

	/**
	 * Shade order in both arrays must match the index constants: base, three dark, then five
	 * light.
	 */
	private static final Color[] orangeTheme = { orangeBase, orangeDark1,
			orangeDark2, orangeDark3, orangeLight1, orangeLight2, orangeLight3,
			orangeLight4, orangeLight5 };
	private static final Color[] blueTheme = { blueBase, blueDark1, blueDark2,
			blueDark3, blueLight1, blueLight2, blueLight3, blueLight4,
			blueLight5 };
	public static final int orangeThemeId = 0;
	public static final int blueThemeId = 1;

	/**
	 * Theme ids are row indexes here, so the order must stay orange at 0 and blue at 1.
	 */
	private static final Color[][] THEMES = { orangeTheme, blueTheme };
	/**
	 * Shared by all callers; starts as orange.
	 */
	private static int theTheme = orangeThemeId;

	/**
	 * Keeps red, green and blue and replaces alpha, which java.awt.Color requires to be 0 to 255;
	 * alpha 128 gives a half transparent copy.
	 */
	public static Color setAlpha(Color base, int alpha) {
		return new Color(base.getRed(), base.getGreen(), base.getBlue(), alpha);
	}

	/**
	 * Only orangeThemeId or blueThemeId are valid, as the getters use the value as an array index
	 * without a check.
	 */
	public static void setTheme(int theme) {
		theTheme = theme;
	}

	/**
	 * These colors do not follow the theme and carry alpha 240, nearly opaque.
	 */
	public final static Color VAL_C = new Color(58, 168, 209, 240);
	public final static Color VAL_SHD_C = new Color(43, 145, 183, 240);
	public final static Color BS_C = new Color(236, 111, 17, 240);
	public final static Color BS_SHD_C = new Color(206, 97, 15, 240);

	/* Theme colors */
	private static final int BASE_C = 0;
	/**
	 * Shade indexes into a theme row, continuing from BASE_C at 0.
	 */
	private static final int DARK1_C = 1;
	private static final int DARK2_C = 2;
	private static final int DARK3_C = 3;
	private static final int LIGHT1_C = 4;
	private static final int LIGHT2_C = 5;
	private static final int LIGHT3_C = 6;
	private static final int LIGHT4_C = 7;
	private static final int LIGHT5_C = 8;

	public final static Color SEL_TXT_D_C = new Color(21, 51, 193);
	public final static Color SEL_TXT_L_C = new Color(191, 222, 251);

	/**
	 * Alpha of 150 to 170 lets these marking colors blend with what is painted beneath.
	 */
	public final static Color WRONG_C = new Color(250, 0, 0, 170);
	public final static Color SLIGHTLY_WRONG_C = new Color(255, 208, 208, 150);
	public final static Color RIGHT_C = new Color(0, 250, 0, 160);

	/**
	 * Logical font families, which Java maps to an installed font.
	 */
	public final static Font F_DEFAULT = new Font("SansSerif", Font.PLAIN, 12);

	public final static Font F_SSPLAIN8 = new Font("SansSerif", Font.PLAIN, 8);
	public final static Font F_SSPLAIN9 = new Font("SansSerif", Font.PLAIN, 9);
	public final static Font F_SSPLAIN10 = new Font("SansSerif", Font.PLAIN, 10);

	public final static Font F_SSBOLD9 = new Font("SansSerif", Font.BOLD, 9);
	public final static Font F_SSBOLD10 = new Font("SansSerif", Font.BOLD, 10);
	public final static Font F_SSBOLD12 = new Font("SansSerif", Font.BOLD, 12);
	public final static Font F_SSBOLD14 = new Font("SansSerif", Font.BOLD, 14);

	public final static Font F_SSITALIC9 = new Font("SansSerif", Font.ITALIC, 9);
	public final static Font F_SSITALIC12 = new Font("SansSerif", Font.ITALIC,
			12);

	public final static Font F_SBOLD10 = new Font("Serif", Font.BOLD, 10);
	public final static Font F_SBOLD14 = new Font("Serif", Font.BOLD, 14);

	public final static Font F_SPLAIN10 = new Font("Serif", Font.PLAIN, 10);

	public final static Font F_SITALIC9 = new Font("Serif", Font.ITALIC, 9);

	public final static Font F_MONOBOLD11 = new Font("Monospaced", Font.BOLD,
			11);

	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private UIConst() {
	}

	/**
	 * Reads theTheme on each call, so callers that keep the returned color do not see later theme
	 * changes.
	 */
	public static Color getBASE_C() {
		return THEMES[theTheme][BASE_C];
	}

	public static Color getDARK1_C() {
		return THEMES[theTheme][DARK1_C];
	}

	public static Color getDARK2_C() {
		return THEMES[theTheme][DARK2_C];
	}

	public static Color getDARK3_C() {
		return THEMES[theTheme][DARK3_C];
	}

	public static Color getLIGHT1_C() {
		return THEMES[theTheme][LIGHT1_C];
	}

	public static Color getLIGHT2_C() {
		return THEMES[theTheme][LIGHT2_C];
	}

	public static Color getLIGHT3_C() {
		return THEMES[theTheme][LIGHT3_C];
	}

	public static Color getLIGHT4_C() {
		return THEMES[theTheme][LIGHT4_C];
	}

	public static Color getLIGHT5_C() {
		return THEMES[theTheme][LIGHT5_C];
	}

	/* UTILITY COLORS */
	public static Color getBg1C() {
		// Roles share shades: Bg1 and TxtBgL use LIGHT5, Bg2, Bg1D and TxtBg use LIGHT4, and Bg2D
		// uses LIGHT3.
		return getLIGHT5_C();
	}

	public static Color getBg2C() {
		return getLIGHT4_C();
	}

	public static Color getBg1DC() {
		return getLIGHT4_C();
	}

	public static Color getBg2DC() {
		return getLIGHT3_C();
	}

	public static Color getTxtBgC() {
		return getLIGHT4_C();
	}

	public static Color getTxtBgLC() {
		return getLIGHT5_C();
	}
}
