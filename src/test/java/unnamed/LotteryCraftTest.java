/*
 * Opens the lottery (request 3, page 9) and craft (request 4, page 10) directly with Phone.start,
 * plays them with key presses and frames, and reads or sets the screen's private fields by name
 * through Phone. Opening either page takes 10 from gameVars[32], which both tests show going from
 * 30 to 20. The money in GameScreen.money is what every round is checked against.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Lottery and craft, opened by request codes 3 and 4. */
class LotteryCraftTest {

    @Test
    void theLotteryTakesBetsSpinsAndPaysOnce() throws Exception {
        GameEngine.gameVars[32] = 30;
        Phone.start(3);
        assertEquals(9, Phone.page());
        assertEquals(20, GameEngine.gameVars[32]);
        GameScreen.money = 1000;
        int[] bets = (int[]) Phone.screenField("bets");

        // LEFT takes the bet cursor to fruit 3.
        Phone.press(Phone.LEFT);
        assertEquals((short) 3, Phone.screenField("betCursor"));
        // UP then DOWN leaves the bet at 0 and refunds the money, so a bet costs nothing until it
        // stays.
        Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        assertEquals(0, bets[3]);
        assertEquals(1000, GameScreen.money);
        // held, the step grows: ten frames of 1 bet, then 10 a frame
        Phone.ticks(Phone.UP, 12);
        assertEquals(30, bets[3]);
        assertEquals(700, GameScreen.money);
        // A frame without keys ends the hold, so the next presses start again from a step of 1.
        Phone.tick(0);
        // RIGHT moves the cursor on to fruits 0, 1 and 2, one bet each, so 700 becomes 670.
        for (int fruit = 0; fruit < 3; fruit++) {
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.UP);
        }
        assertArrayEquals(new int[] {1, 1, 1, 30}, bets);
        assertEquals(670, GameScreen.money);

        Phone.press(Phone.FIRE);
        // Capped at 60 frames while the wheel spins.
        for (int i = 0; i < 60 && !(Boolean) Phone.screenField("spinFinished"); i++) {
            Phone.tick(0);
        }
        int target = (Short) Phone.screenField("spinTarget");
        // The lit cell is ring cell target % 8, shown at the bounds of frame 15 - cell of UI
        // skeleton 9.
        assertArrayEquals(UiRenderer.getFrameBounds(9, 15 - target % 8), (short[]) Phone.screenField("moneyRect"), "the lit cell");
        // ring cells 0 and 4 pay apples, 3 and 7 cherries (30 a bet), 6 strawberries, 2 peaches (50)
        int[] prize = {30 * bets[0], 0, 50 * bets[3], 30 * bets[1], 30 * bets[0], 0, 50 * bets[2], 30 * bets[1]};
        assertEquals(670 + prize[target % 8], GameScreen.money);
        Phone.ticks(0, 3);
        assertEquals(670 + prize[target % 8], GameScreen.money, "paid once");

        Phone.press(Phone.FIRE);
        // FIRE after a finished spin clears all four bets.
        assertArrayEquals(new int[4], (int[]) Phone.screenField("bets"), "a new round");
        int money = GameScreen.money;
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(money - 20, GameScreen.money);
        // Leaving before a spin returns the 20 for the two bets and goes back to the scene in
        // state 4.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(money, GameScreen.money, "leaving before a spin refunds the bets");
        assertEquals(4, GameEngine.gameState);
    }

    /** Starts a round, chooses first and second, returns the money it paid. */
    int playRound(int first, int second) throws Exception {
        // Returns the money won in one round, measured as the change in GameScreen.money.
        int money = GameScreen.money;
        Phone.press(Phone.FIRE);
        for (int choice : new int[] {first, second}) {
            // Presses DOWN until the cursor reaches the choice, so the choice has to be one the
            // cursor can reach.
            while ((Short) Phone.screenField("craftCursor") != choice) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.FIRE);
        }
        return GameScreen.money - money;
    }

    @Test
    void craftPaysForMatchesAndMoreForTheTenthInARow() throws Exception {
        GameEngine.gameVars[32] = 30;
        Phone.start(4);
        assertEquals(10, Phone.page());
        assertEquals(20, GameEngine.gameVars[32]);
        // The streak is set directly so that each round's pay doesn't depend on earlier runs.
        Phone.setScreenField("craftStreak", (short) 0);

        int first = (Short) Phone.screenField("targetFirst"), second = (Short) Phone.screenField("targetSecond");
        assertEquals(30, playRound(first, second));
        Phone.press(Phone.FIRE);
        assertEquals((short) 1, Phone.screenField("craftStreak"));

        Phone.setScreenField("craftStreak", (short) 9);
        first = (Short) Phone.screenField("targetFirst");
        second = (Short) Phone.screenField("targetSecond");
        // With the streak at 9 the round is the tenth in a row and pays 230 rather than 30.
        assertEquals(230, playRound(first, second));
        Phone.press(Phone.FIRE);

        GameEngine.gameVars[2] = 5;
        Phone.setScreenField("craftStreak", (short) 4);
        first = (Short) Phone.screenField("targetFirst");
        // A wrong first choice pays nothing, takes gameVars[2] from 5 to 4 and resets the streak
        // to 0.
        assertEquals(0, playRound((first + 1) % 3, 0));
        assertEquals(4, GameEngine.gameVars[2]);
        assertEquals((short) 0, Phone.screenField("craftStreak"));
        Phone.press(Phone.FIRE);
    }

    @Test
    void leavingCraftAsksOnceARoundHasStarted() throws Exception {
        Phone.start(4);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, GameEngine.gameState, "before a round it leaves at once");

        // Opens craft again as the scene does, by request code 4 in gameVars[19].
        GameEngine.gameVars[19] = 4;
        GameEngine.changeState((byte) 2);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue((Boolean) Phone.screenField("craftQuitConfirm"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, GameEngine.gameState, "the second back stays");
        Phone.press(Phone.SOFT_RIGHT);
        GameEngine.sceneId = 8;
        // sceneId is put back to 0 in finally, so the tests that follow load scene 0 even if this
        // one fails.
        try {
            Phone.press(Phone.FIRE);
            assertEquals(8, GameEngine.gameState, "from scene 8 it leaves to state 8");
        } finally {
            GameEngine.sceneId = 0;
        }
    }
}
