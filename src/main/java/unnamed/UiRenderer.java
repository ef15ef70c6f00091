/*
 * Loads a UI layout table and the UI skeletons, then draws icons, animations and text placed by
 * that table. The constructor runs loadBinary before anything reads frameData, and loadUi before
 * drawIcon or drawSpriteAt use mainSprite and altSprite. Each layout record is 18 shorts: field 3
 * is a frame and fields 9 to 12 are a box of x, y, width and height. The draw methods centre a
 * skeleton frame in that box while AnimSkeleton's shared sprite table is swapped for frames.
 * Scrolling and wrapped text keep their state in static fields, so one text at a time scrolls and
 * one wrapped layout is cached.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

import javax.microedition.lcdui.Graphics;

public final class UiRenderer {
    public static int scrollY;
    public static int scrollX;
    public static short[][][] frameData;
    public static String[] labels;
    public static short[][] labelIndices;

    public static AnimSkeleton mainSprite;
    public static AnimSkeleton altSprite;
    public static AnimSkeleton itemSprite;
    public static AnimSkeleton farmSprite;
    public static AnimSkeleton lotterySprite;
    public static AnimSkeleton craftSprite;
    public static short currentFrame;
    public static PngFrameSet[] frames = new PngFrameSet[1000];
    /**
     * The static block fills this with 0 to 8, and it is handed to loadResources together with the
     * nine-slot skeletons array.
     */
    public static int[] indexMap = new int[9];
    public static AnimSkeleton[] skeletons;
    public static AnimSkeleton selectSprite;

    static {
        for (int i = 0; i < indexMap.length; i++) {
            indexMap[i] = i;
        }
        skeletons = new AnimSkeleton[9];
    }

    public UiRenderer() {
        loadBinary("/bin/uiform.bin");
        loadUi();
        scrollX = 0;
        scrollY = 0;
    }

    public static final void loadUi() {
        // Load animation skeletons from binary
        GameEngine.loadResources("uires.bin", indexMap, skeletons, frames);

        // Named sprites are picked by slot, and mainSprite and altSprite share slot 0.
        mainSprite = skeletons[0];
        altSprite = skeletons[0];
        selectSprite = skeletons[1];
        itemSprite = skeletons[5];
        farmSprite = skeletons[6];
        lotterySprite = skeletons[7];
        craftSprite = skeletons[8];
    }

    public static final void drawIcon(Graphics g, int group, int index) throws IOException {
        // Index -1 prints a console message and draws nothing, and a negative frame in field 3
        // also draws nothing.
        if (index == -1) {
            System.out.println("ui数据已经被逻辑删除");
            return;
        }

        currentFrame = getFrameFlag(group, index);
        if (currentFrame < 0) {
            return;
        }

        short[] bounds = getFrameBounds(group, index);
        // Unlike the other draw methods, this one subtracts the scroll offsets: box {10, 20, 40,
        // 30} with scrollX 5 and scrollY 0 centres at (25, 35).
        int centerX = bounds[0] + bounds[2] / 2 - scrollX;
        int centerY = bounds[1] + bounds[3] / 2 - scrollY;

        // The shared table is swapped so the skeleton draws from frames, then put back so other
        // drawing keeps its own sprites.
        PngFrameSet[] prevFrames = AnimSkeleton.getSprites();
        AnimSkeleton.setSprites(frames);
        mainSprite.drawAnim(g, currentFrame, new short[]{0, 0}, centerX, centerY, false);
        AnimSkeleton.setSprites(prevFrames);
    }

    public static final void drawSpriteAt(Graphics g, int spriteFrame, int group, int index) throws IOException {
        currentFrame = getFrameFlag(group, index);
        // A negative frame falls back to frame 0 here instead of skipping the draw, and no scroll
        // offset is applied.
        if (currentFrame < 0) {
            currentFrame = 0;
        }

        short[] bounds = getFrameBounds(group, index);
        int centerX = bounds[0] + bounds[2] / 2;
        int centerY = bounds[1] + bounds[3] / 2;

        PngFrameSet[] prevFrames = AnimSkeleton.getSprites();
        AnimSkeleton.setSprites(frames);
        altSprite.drawFrame(g, currentFrame, spriteFrame, centerX, centerY, false, null);
        AnimSkeleton.setSprites(prevFrames);
    }

    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int outlineColor, int textColor) {
        g.setColor(outlineColor);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT. Four copies offset one pixel left, up, right
        // and down form the outline, and the text is then drawn on top.
        int anchor = 20;
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);

        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    public static final void drawCenteredText(Graphics g, String text, int group, int index, int offsetY, int mode, int limit) {
        if (text == null || text == "") {
            return;
        }

        short[] bounds = getFrameBounds(group, index);
        // The box is inset 2 pixels right and 5 pixels down and shifted by the scroll offsets. It
        // is drawn with fixed colours under cache key 0, so all such texts share one scroll
        // position.
        drawScrollingText(g, text, bounds[0] + 2 - scrollX, bounds[1] + 5 - scrollY, bounds[2] - 1, bounds[3], 16764672, 9262607, 0);
    }

    /**
     * Milliseconds after lastScrollTime before text may scroll; lastScrollTime is set only by the
     * key presses handled below.
     */
    public static long scrollDelay = 1500L;

    public static int lastTextKey;
    public static int textOffset;
    public static long lastScrollTime;
    public static int overflowCount;

    public static final void drawScrollingText(Graphics g, String text, int x, int y, int width, int height, int color1, int color2, int cacheId) {
        int offset;

        if (text == null || text == "") {
            return;
        }

        Rect rect = new Rect(x, y, width, height);

        // Scrolling needs the same key, the delay passed, and an estimated width above rect.right,
        // which serves here as the box width. The estimate is the text length times one wide
        // glyph: 10 characters at 12 pixels give 120, which scrolls in a 100-pixel box.
        if (cacheId == lastTextKey && System.currentTimeMillis() - lastScrollTime >= scrollDelay && text.length() * g.getFont().stringWidth("宽") > rect.right) {
            offset = 1;
        } else {
            offset = 0;
        }

        // Another key starts its text from the beginning.
        if (cacheId != lastTextKey) {
            lastTextKey = cacheId;
            textOffset = 0;
        }

        int scrollOffset = offset != 0 ? textOffset : 0;

        // Any of these keys puts the text back at its start and restarts the delay.
        if (KeyState.isPressed(260) || KeyState.isPressed(1032) ||
            KeyState.isPressed(65) || KeyState.isPressed(4098)) {
            scrollOffset = 0;
            textOffset = 0;
            lastScrollTime = System.currentTimeMillis();
        }

        // The clip covers the box horizontally and the full 320-pixel height; the end of the
        // method resets it to 240 by 320.
        g.setClip(rect.left, 0, rect.right, 320);

        // A negative color2 skips the outline.
        if (color2 >= 0) {
            g.setColor(color2);
            g.drawString(text, rect.left - scrollOffset + 1, rect.top, 20);
            g.drawString(text, rect.left - scrollOffset - 1, rect.top, 20);
            g.drawString(text, rect.left - scrollOffset, rect.top + 1, 20);
            g.drawString(text, rect.left - scrollOffset, rect.top - 1, 20);
        }

        g.setColor(color1);
        g.drawString(text, rect.left - scrollOffset, rect.top, 20);

        // Each scrolling call moves 3 pixels. Past the full text width, the offset jumps to minus
        // the box width so the text re-enters from the right: a 150-pixel text in a 100-pixel box
        // reaches 153 after 51 calls and restarts at -100.
        if (offset != 0) {
            textOffset += 3;
            if (textOffset > g.getFont().stringWidth(text)) {
                textOffset = -rect.right;
            }
        }

        g.setClip(0, 0, 240, 320);
    }

    /**
     * Lines of the last laid-out text. They are rebuilt only while needsLayout is true, so a
     * caller sets it before passing new text.
     */
    public static Vector wrappedLines;
    private static int visibleLines;
    private static int textX;
    /**
     * Index of the first line drawn; it must not exceed overflowCount, or elementAt reads past the
     * last line.
     */
    public static int lineOffset = 0;
    public static boolean needsLayout = true;

    public static final void drawWrappedText(Graphics g, String text, int group, int index, int x, int y, int width, int height, int shadowColor, int textColor, int alignment) {
        if (text == null || text == "") {
            return;
        }

        Rect rect;
        // Group or index -1 uses the explicit box; otherwise the record's box is used with its
        // width reduced by 1.
        if (group == -1 || index == -1) {
            rect = new Rect(x, y, width, height);
        } else {
            short[] bounds = getFrameBounds(group, index);
            rect = new Rect(bounds[0], bounds[1], bounds[2] - 1, bounds[3]);
        }

        if (needsLayout) {
            wrappedLines = new Vector();
            lineOffset = 0;

            if (alignment == 0) {
                textX = rect.left + 3;
            } else if (alignment == 1) {
                // Shift binds looser than minus, so this is (240 - width) / 2. That centres the
                // whole text, not each line, on a 240-pixel screen; alignment outside 0 to 2 keeps
                // the previous textX.
                textX = 240 - GameEngine.font.stringWidth(text) >> 1;
            } else if (alignment == 2) {
                textX = 240 - GameEngine.font.stringWidth(text);
            }

            int lineStart = 0;
            int charIndex = 0;

            // A '|' ends a line and is dropped. Otherwise, once at least two characters are
            // measured and the run before charIndex is wider than the box, the line ends before
            // the last measured character, which then starts the next line.
            for (charIndex = 0; charIndex < text.length(); charIndex++) {
                if (text.charAt(charIndex) == '|') {
                    wrappedLines.addElement(text.substring(lineStart, charIndex));
                    lineStart = charIndex + 1;
                } else if (charIndex - lineStart > 1 && GameEngine.font.substringWidth(text, lineStart, charIndex - lineStart) > rect.right) {
                    // A glyph wider than the box stands alone on its line.
                    charIndex--;
                    wrappedLines.addElement(text.substring(lineStart, charIndex));
                    lineStart = charIndex;
                }
            }

            // The tail after the last break is always added, so text ending in '|' gives an empty
            // last line.
            wrappedLines.addElement(text.substring(lineStart, charIndex));
            wrappedLines.trimToSize();
            needsLayout = false;
        }

        // A 60-pixel box with a 20-pixel font shows 3 lines: 5 wrapped lines give overflowCount 2,
        // and when all lines fit it is 0.
        visibleLines = rect.bottom / GameEngine.font.getHeight();
        int linesToDraw;

        if (wrappedLines.size() <= visibleLines) {
            linesToDraw = wrappedLines.size();
            overflowCount = wrappedLines.size() - linesToDraw;
        } else {
            linesToDraw = visibleLines;
            overflowCount = wrappedLines.size() - linesToDraw;
        }

        for (int i = 0; i < linesToDraw; i++) {
            String line = (String)wrappedLines.elementAt(lineOffset + i);
            drawOutlinedText(g, line, textX, rect.top + GameEngine.font.getHeight() * i, shadowColor, textColor);
        }
    }

    /**
     * Takes the frame directly rather than from the record and skips negative frames; no scroll
     * offset is applied.
     */
    public static final void drawAnimation(Graphics g, AnimSkeleton sprite, int frame, int group, int index) throws IOException {
        currentFrame = (short)frame;
        if (currentFrame < 0) {
            return;
        }

        short[] bounds = getFrameBounds(group, index);
        int centerX = bounds[0] + bounds[2] / 2;
        int centerY = bounds[1] + bounds[3] / 2;

        PngFrameSet[] prevFrames = AnimSkeleton.getSprites();
        AnimSkeleton.setSprites(frames);
        sprite.drawFrame(g, currentFrame, 0, centerX, centerY, false, null);
        AnimSkeleton.setSprites(prevFrames);
    }

    /**
     * Like drawAnimation with a chosen variant, but without the negative-frame check.
     */
    public static final void drawAnimationOffset(Graphics g, AnimSkeleton sprite, int frame, int spriteVariant, int group, int index) throws IOException {
        currentFrame = (short)frame;

        short[] bounds = getFrameBounds(group, index);
        int centerX = bounds[0] + bounds[2] / 2;
        int centerY = bounds[1] + bounds[3] / 2;

        PngFrameSet[] prevFrames = AnimSkeleton.getSprites();
        AnimSkeleton.setSprites(frames);
        sprite.drawFrame(g, currentFrame, spriteVariant, centerX, centerY, false, null);
        AnimSkeleton.setSprites(prevFrames);
    }

    /**
     * Adds offsetX and offsetY to the box centre.
     */
    public static final void drawAnimationShifted(Graphics g, AnimSkeleton sprite, int frame, int spriteVariant, int offsetX, int offsetY, int group, int index) throws IOException {
        currentFrame = (short)frame;
        if (currentFrame < 0) {
            return;
        }

        short[] bounds = getFrameBounds(group, index);
        int centerX = bounds[0] + bounds[2] / 2 + offsetX;
        int centerY = bounds[1] + bounds[3] / 2 + offsetY;

        PngFrameSet[] prevFrames = AnimSkeleton.getSprites();
        AnimSkeleton.setSprites(frames);
        sprite.drawFrame(g, currentFrame, spriteVariant, centerX, centerY, false, null);
        AnimSkeleton.setSprites(prevFrames);
    }

    /**
     * The caller supplies the box as x, y, width and height instead of it coming from frameData.
     */
    public static final void drawAnimationBox(Graphics g, AnimSkeleton sprite, int frame, int spriteVariant, short[] rect) throws IOException {
        currentFrame = (short)frame;
        if (currentFrame < 0) {
            return;
        }

        int centerX = rect[0] + rect[2] / 2;
        int centerY = rect[1] + rect[3] / 2;

        PngFrameSet[] prevFrames = AnimSkeleton.getSprites();
        AnimSkeleton.setSprites(frames);
        sprite.drawFrame(g, currentFrame, spriteVariant, centerX, centerY, false, null);
        AnimSkeleton.setSprites(prevFrames);
    }

    private static void readLabels(DataInputStream dis) throws IOException {
        // Format: a label count, then for each label a count of shorts, that many shorts and a UTF
        // string.
        short count = dis.readShort();
        labels = new String[count];
        labelIndices = new short[count][];

        for (int i = 0; i < count; i++) {
            short indicesCount = dis.readShort();
            labelIndices[i] = new short[indicesCount];
            for (int j = 0; j < indicesCount; j++) {
                labelIndices[i][j] = dis.readShort();
            }
            labels[i] = dis.readUTF();
        }
    }

    /**
     * Labels must precede frames in the stream. Any failure is printed and swallowed, leaving the
     * fields not yet read as they were.
     */
    public static final void loadBinary(String path) {
        try {
            DataInputStream dis = new DataInputStream(MIDPHelper.d(String.class, path));
            readLabels(dis);
            readFrames(dis);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void readFrames(DataInputStream dis) throws IOException {
        // Format: a group count, then for each group a record count followed by 18 shorts per
        // record.
        short frameGroupCount = dis.readShort();
        frameData = new short[frameGroupCount][][];

        for (int i = 0; i < frameGroupCount; i++) {
            short subFrameCount = dis.readShort();
            frameData[i] = new short[subFrameCount][];

            for (int j = 0; j < subFrameCount; j++) {
                frameData[i][j] = new short[18];
                for (int k = 0; k < 18; k++) {
                    frameData[i][j][k] = dis.readShort();
                }
            }
        }
    }

    public static final short getFrameFlag(int group, int index) {
        return frameData[group][index][3];
    }

    public static final short[] getFrameBounds(int group, int index) {
        short[] bounds = new short[4];
        // Fields 9 to 12 are copied into a new array, so callers may change the result without
        // altering frameData.
        System.arraycopy(frameData[group][index], 9, bounds, 0, 4);
        return bounds;
    }
}
