/*
 * Holds the GUI's shared colors and fonts, plus two nine-color palettes (orange and blue), one of
 * which is active at a time. A single static index, theTheme, picks the row of THEMES that every
 * palette getter reads from, so calling setTheme changes the result of all later getter calls.
 * Slot constants pick the shade within that row, and the background getters map onto the light
 * slots. The fixed colors and fonts do not depend on the theme.
 */
package renverio.util;

import java.awt.Color;
import java.awt.Font;

public final class GUIConst {

    /* Version 1: Orange */
    private static final Color orangeBase = new Color(255, 170,   0);
    private static final Color orangeDark1 = new Color(191, 143,   48);
    private static final Color orangeDark2 = new Color(166, 110,   0);
    private static final Color orangeDark3 = new Color(116,  60,   0);
    private static final Color orangeLight1 = new Color(255, 191,  64);
    private static final Color orangeLight2 = new Color(255, 205, 115);
    private static final Color orangeLight3 = new Color(255, 235, 175);
    private static final Color orangeLight4 = new Color(255, 250, 220);
    private static final Color orangeLight5 = new Color(255, 253, 240);

    /* Version 2: Blue */
    private static final Color blueBase = new Color(69,  117, 212);
    private static final Color blueDark1 = new Color(17,  68,  170);
    private static final Color blueDark2 = new Color(5,   41,  110);
    private static final Color blueDark3 = new Color(4,   31,  86);
    private static final Color blueLight1 = new Color(107, 143, 212);
    private static final Color blueLight2 = new Color(165, 187, 228);
    private static final Color blueLight3 = new Color(207, 219, 241);
    private static final Color blueLight4 = new Color(225, 233, 247);
    private static final Color blueLight5 = new Color(239, 243, 250);

    /**
     * Each palette lists its shades in the order base, three darks, five lights, which is the
     * order the slot indexes BASE_C..LIGHT5_C below assume.
     */
    private static final Color[] orangeTheme = new Color[] {
        orangeBase, orangeDark1, orangeDark2, orangeDark3,
        orangeLight1, orangeLight2, orangeLight3, orangeLight4, orangeLight5
    };

    private static final Color[] blueTheme = new Color[] {
        blueBase, blueDark1, blueDark2, blueDark3,
        blueLight1, blueLight2, blueLight3, blueLight4, blueLight5
    };

    /**
     * Each theme id is its row position in THEMES: orange at 0, blue at 1.
     */
    public final static int orangeThemeId = 0;
    public final static int blueThemeId = 1;

    /**
     * The row order here must stay in step with orangeThemeId and blueThemeId.
     */
    private final static Color[][] THEMES = new Color[][] {
        orangeTheme, blueTheme
    };

    /**
     * Index of the active palette row, read by every palette getter; it starts at 0, the orange
     * theme.
     */
    private static int theTheme = 0;

    /**
     * The fourth argument is alpha, 240 of 255, so these colors are nearly opaque.
     */
    public final static Color VAL_C = new Color(58,168,209,240);
    public final static Color VAL_SHD_C = new Color(43,145,183,240);

    public final static Color BS_C = new Color(236,111,17,240);
    public final static Color BS_SHD_C = new Color(206,97,15,240);

    /**
     * Slot positions within a palette row; LIGHT5_C is 8, the last index of the nine-entry arrays.
     */
    private final static int BASE_C = 0;
    private final static int DARK1_C = BASE_C + 1;
    private final static int DARK2_C = BASE_C + 2;
    private final static int DARK3_C = BASE_C + 3;
    private final static int LIGHT1_C = BASE_C + 4;
    private final static int LIGHT2_C = BASE_C + 5;
    private final static int LIGHT3_C = BASE_C + 6;
    private final static int LIGHT4_C = BASE_C + 7;
    private final static int LIGHT5_C = BASE_C + 8;

    public final static Color SEL_TXT_D_C = new Color(21, 51, 193);
    public final static Color SEL_TXT_L_C = new Color(191, 222, 251);

    /**
     * Alpha values of 170, 150 and 160 are below 255, so these colors blend with whatever is
     * painted beneath them.
     */
    public final static Color WRONG_C = new Color(250, 0, 0, 170);
    public final static Color SLIGHTLY_WRONG_C = new Color(255, 208, 208, 150);
    public final static Color RIGHT_C = new Color(0, 250, 0, 160);

    public final static Font F_DEFAULT = new Font("SansSerif", Font.PLAIN, 12);
    public final static Font F_SSPLAIN8 = new Font("SansSerif", Font.PLAIN, 8);
    public final static Font F_SSPLAIN9 = new Font("SansSerif", Font.PLAIN, 9);
    public final static Font F_SSPLAIN10 = new Font("SansSerif", Font.PLAIN, 10);
    public final static Font F_SSBOLD9 = new Font("SansSerif", Font.BOLD, 9);
    public final static Font F_SSBOLD10 = new Font("SansSerif", Font.BOLD, 10);
    public final static Font F_SSBOLD12 = new Font("SansSerif", Font.BOLD, 12);
    public final static Font F_SSBOLD14 = new Font("SansSerif", Font.BOLD, 14);
    public final static Font F_SSITALIC9 = new Font("SansSerif", Font.ITALIC, 9);
    public final static Font F_SSITALIC12 = new Font("SansSerif", Font.ITALIC, 12);
    public final static Font F_SBOLD10 = new Font("Serif", Font.BOLD, 10);
    public final static Font F_SBOLD14 = new Font("Serif", Font.BOLD, 14);
    public final static Font F_SPLAIN10 = new Font("Serif", Font.PLAIN, 10);
    public final static Font F_SITALIC9 = new Font("Serif", Font.ITALIC, 9);
    public final static Font F_MONOBOLD11 = new Font("Monospaced", Font.BOLD, 11);

    /**
     * Keeps the RGB of baseCol and replaces only its alpha, for example setAlpha(VAL_C, 100) gives
     * (58, 168, 209, 100); the Color constructor throws IllegalArgumentException if alpha is
     * outside 0..255.
     */
    public static Color setAlpha(Color baseCol, int alpha) {
        return new Color(baseCol.getRed(), baseCol.getGreen(), baseCol.getBlue(), alpha);
    }

    /**
     * theme must be orangeThemeId or blueThemeId; any other value makes every palette getter throw
     * ArrayIndexOutOfBoundsException on its next call.
     */
    public static void setTheme(int theme) {
        theTheme = theme;
    }

    /**
     * Only static members, so no instances are made.
     */
    private GUIConst() { }

    public static Color getBASE_C() {
        // Example: after setTheme(blueThemeId), this returns THEMES[1][0], which is blueBase (69,
        // 117, 212).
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

    /*-- Various background colors --*/

    public static Color getBg1C() {
        // The background getters go through the palette getters, so they follow the current theme;
        // getBg2C, getBg1DC and getTxtBgC all resolve to the same LIGHT4 shade.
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
