/*
 * From the loaded scene, the left soft key opens page 1, a menu of three entries that lead to the
 * calendar (page 4), the profile (page 6) and the bag (page 2). The tests move through these pages
 * with key presses and check GameScreen and UiRenderer fields, fields read by name through Phone,
 * and pixels of the drawn screen. Each test begins on the menu with menuIndex at 0.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import javax.microedition.lcdui.Graphics;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The phone menu with calendar, profile and bag. */
class MenuTest {
    /**
     * Colour of the selection highlight, which the tests look for at known screen points.
     */
    static final int HIGHLIGHT = 0xFADC5A;

    @BeforeEach
    void openMenu() throws Exception {
        Phone.load();
        GameScreen.menuIndex = 0;
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2, GameEngine.gameState);
        assertEquals(1, Phone.page());
    }

    @Test
    void theMenuWrapsOpensItsPagesAndGoesBack() throws Exception {
        // LEFT from entry 0 wraps to entry 2.
        Phone.press(Phone.LEFT);
        assertEquals(2, GameScreen.menuIndex);
        // the highlight stands at the selected entry
        assertEquals(HIGHLIGHT, Phone.pixel(88, 210));
        Phone.press(Phone.RIGHT);
        assertEquals(0, GameScreen.menuIndex);
        assertEquals(HIGHLIGHT, Phone.pixel(88, 110));
        // DOWN and then UP bring the selection back to entry 0.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        assertEquals(0, GameScreen.menuIndex);

        // The page that each of the three menu entries opens, in entry order.
        int[] pages = {4, 6, 2};
        for (int entry = 0; entry < 3; entry++) {
            GameScreen.menuIndex = entry;
            Phone.press(Phone.FIRE);
            assertEquals(pages[entry], Phone.page());
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(1, Phone.page());
        }
        // SOFT_RIGHT on the menu itself leaves to the scene in state 4.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, GameEngine.gameState);
    }

    @Test
    void theCalendarShowsTheStageOfTheScene() throws Exception {
        // Day value 5 in gameVars[23] gives stage level 3 and stage index 12.
        GameEngine.gameVars[23] = 5;
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.page());
        assertEquals(3, GameScreen.stageLevel);
        assertEquals(12, GameScreen.stageIndex);
        // frame stageLevel - 2 = 1 of the calendar, not frame 0
        assertEquals(HIGHLIGHT, Phone.pixel(110, 160));
        assertNotEquals(HIGHLIGHT, Phone.pixel(92, 160));
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.page());
    }

    @Test
    void theProfileScrollsItsTextAndBrowsesFriendsFromStageTwo() throws Exception {
        GameEngine.gameVars[23] = 0;
        // refreshDate recomputes the stage from gameVars[23] before the profile opens.
        GameEngine.refreshDate();
        GameScreen.menuIndex = 1;
        Phone.press(Phone.FIRE);
        assertEquals(6, Phone.page());
        // overflowCount is the number of wrapped lines past the box, and so the furthest the text
        // can scroll.
        assertTrue(UiRenderer.overflowCount > 0, "the text overflows its box");
        // a line is broken once it has grown past the box, measured without its last character
        for (Object line : UiRenderer.wrappedLines) {
            String text = (String) line;
            // 199 px is the box width the profile text is wrapped to.
            assertTrue(text.isEmpty() || GameEngine.font.substringWidth(text, 0, text.length() - 1) <= 199, text);
        }
        Phone.press(Phone.DOWN);
        assertEquals(1, UiRenderer.lineOffset);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(0, UiRenderer.lineOffset);
        // Two presses more than needed show that lineOffset stops at overflowCount.
        for (int i = 0; i < UiRenderer.overflowCount + 2; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(UiRenderer.overflowCount, UiRenderer.lineOffset);

        // At stage 0, RIGHT leaves friendIndex at 0; from stage 2 it moves on to friend 1 and
        // shows that friend's text.
        Phone.press(Phone.RIGHT);
        assertEquals(0, Phone.screenField("friendIndex"));
        GameEngine.gameVars[23] = 2;
        GameEngine.refreshDate();
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.screenField("friendIndex"));
        assertTrue(((String) UiRenderer.wrappedLines.elementAt(0)).startsWith("生日：3-18"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, Phone.page());
    }

    @Test
    void aBoxNarrowerThanAGlyphHoldsOneGlyphALine() {
        Graphics g = Phone.screen.getGraphics();
        g.setFont(GameEngine.font);
        // The time limit fails the test instead of hanging if a box narrower than one glyph made
        // the wrap loop run forever.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            UiRenderer.needsLayout = true;
            UiRenderer.drawWrappedText(g, "资料页", -1, -1, 0, 0, 5, 100, 0, 0xFFFFFF, 0);
            assertEquals("资", UiRenderer.wrappedLines.elementAt(0));
            // GraphicsUtil.drawWrappedText returns the height it used: two one-glyph lines of font
            // height + 1 each.
            int lines = GraphicsUtil.drawWrappedText(g, "资料", 0, 0, 0, 5, 100, 20, 0xFFFFFF, -1);
            assertEquals(2 * (GameEngine.font.getHeight() + 1), lines);
        });
        // Forces a fresh layout, so the next text drawn isn't broken at the 5 px width left by
        // this test.
        UiRenderer.needsLayout = true;
    }

    @Test
    void theBagBrowsesCategoriesAndItemsInAFourRowWindow() throws Exception {
        GameScreen.menuIndex = 2;
        Phone.press(Phone.FIRE);
        assertEquals(2, Phone.page());
        // RIGHT moves the category from 0 to 1, and two LEFT presses wrap it round to 3.
        Phone.press(Phone.RIGHT);
        assertEquals((short) 1, Phone.screenField("menuCategory"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals((short) 3, Phone.screenField("menuCategory"));

        // Category 3 has five items, 0 to 4.
        Phone.press(Phone.UP);
        assertEquals((short) 4, Phone.screenField("menuItem"), "up from the first item wraps to the last");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals((short) 1, Phone.screenField("menuItem"));
        // after a move down the cursor is on the third of the four rows
        assertEquals("雏菊种子", Phone.screenField("visibleName1"));
        assertEquals("百合种子", Phone.screenField("visibleName3"));

        // Back from the bag leaves the menu selection on entry 2.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, Phone.page());
        assertEquals(2, GameScreen.menuIndex);
    }
}
