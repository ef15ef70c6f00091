/*
 * Builds the MIDP fonts once at class load and derives text metrics from the bold small system
 * font. fontHeight is that font's height minus one. textOffset is its baseline minus half of
 * fontHeight; height 13 and baseline 10 give 10 - 6 = 4.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextStyle {

    public static final Font fontTitle =
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public final static Font fontSmall =
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public final static Font fontBody =
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font fontHint =
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Every metric below depends on fontTitle, which must be initialised first.
     */
    public static final int fontHeight = fontTitle.getHeight() - 1;
    private static final int titleBaseline;
    public static final int textOffset;
    public static String copyrightText;

    static {
        fontTitle.stringWidth("宽");
        titleBaseline = fontTitle.getBaselinePosition();
        textOffset = titleBaseline - (fontHeight >> 1);
        int[] fontBackgroundColor = {20, 33, 17};
        // Fields in this text are separated by '&' characters.
        copyrightText = "发行商：&样例游戏&工作室 &提供商：&样例游戏&工作室&客服电话：&000-00000000&客服邮箱：&support@studio.example";
        int[] deviceColorLookupTable = {
            0x00FFFF, 0x000000, 0x0000FF, 0xFF00FF, //0-3
            0x808080, 0x008000, 0x00FF00, 0x800000, //4-7
            0x000080, 0x808000, 0x800080, 0xFF0000, //8-11
            0xC0C0C0, 0x008080, 0xFFFFFF, 0xFFFF00, //12-15
        };
    }
}
