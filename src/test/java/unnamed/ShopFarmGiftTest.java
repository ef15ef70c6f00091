/*
 * Opens the shop, farm and gift pages through the request code passed to Phone.start, which
 * rebuilds GameEngine with that code, loads, and sets -1 back. Every test lands in state 2 on a
 * GameScreen page and drives it with key presses. It reads or seeds the page's private static
 * fields by reflection. Leaving with the soft-right key returns to the scene (state 4), and
 * gameVars[19] then holds what the visit set.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Shop, farm and gift, opened by request codes 1, 2, 5 and 6. */
class ShopFarmGiftTest {

    @Test
    void theShopBuysAndSellsAtHalfThePrice() throws Exception {
        // Request 1 leads to page 5 in state 2.
        Phone.start(1);
        assertEquals(2, GameEngine.gameState);
        assertEquals(5, Phone.page());
        // With 12 and a price of 5, two buys leave 12 − 5 − 5 = 2 and a third must fail.
        GameScreen.money = 12;
        GameScreen.inventory[3][1] = 0;
        Phone.press(Phone.FIRE);
        // category 3 (seeds) and its item 1, priced 5
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        assertEquals((short) 3, Phone.screenField("shopCategory"));
        assertEquals((short) 1, Phone.screenField("shopItem"));
        // Each buy takes three presses: the first asks for confirmation, and the next two complete
        // the trade.
        for (int i = 0; i < 2; i++) {
            Phone.press(Phone.FIRE);
            assertTrue((Boolean) Phone.screenField("shopConfirming"), "asks first");
            Phone.press(Phone.FIRE);
            Phone.press(Phone.FIRE);
        }
        assertEquals(2, GameScreen.money);
        assertEquals(2, GameScreen.inventory[3][1]);
        // too little money: the shortage message, and no trade
        Phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.screenField("shopCanTrade"));
        Phone.press(Phone.FIRE);
        assertEquals(2, GameScreen.money);

        // back to buy or sell, and sell the same seed: 5 / 2 = 2 each
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Two sales at 2 each bring money from 2 to 6 and the seeds from 2 to 0.
        for (int i = 0; i < 2; i++) {
            Phone.press(Phone.FIRE);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.FIRE);
        }
        assertEquals(6, GameScreen.money);
        assertEquals(0, GameScreen.inventory[3][1]);
        // With no seed left, selling fails in the same way as buying with too little money.
        Phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.screenField("shopCanTrade"));
        Phone.press(Phone.FIRE);

        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, GameEngine.gameState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, GameEngine.gameState);
        // Leaving the shop sets gameVars[19] to 0.
        assertEquals(0, GameEngine.gameVars[19]);
    }

    @Test
    void theFarmPlantsTendsHarvestsAndGrowsOnLeaving() throws Exception {
        Phone.start(2);
        // Request 2 leads to page 8.
        assertEquals(8, Phone.page());
        // the plots as saved; entering again reads them
        GameScreen.savedGrowth = new short[] {-1, 6, 2};
        GameScreen.plotFlower = new short[] {0, 3, 0};
        GameScreen.inventory[3] = new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        GameScreen.inventory[1][3] = 0;
        GameEngine.gameVars[32] = 20;
        // Entering again lowers gameVars[32] from 20 to 15.
        GameEngine.changeState((byte) 2);
        assertEquals(15, GameEngine.gameVars[32]);
        // This is the page's live array, so the reads below see each change the keys make.
        short[] growth = (short[]) Phone.screenField("plotGrowth");

        // plot 1 (the up key) is ripe: harvest it
        Phone.press(Phone.UP);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        // plotFlower[1] is 3, so the harvest adds one to flower item 3.
        assertEquals(1, GameScreen.inventory[1][3]);
        assertEquals(-1, growth[1]);
        Phone.press(Phone.FIRE);

        // plant it again; seed 1 is missing, seed 0 is there
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        // Seed 1 has none (inventory[3] holds only seed 0), so a message shows while the seed
        // chooser stays open.
        Phone.press(Phone.FIRE);
        assertTrue((Boolean) Phone.screenField("farmMessage"));
        assertTrue((Boolean) Phone.screenField("choosingSeed"), "缺少种子 over the chooser");
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(0, growth[1]);
        // Planting seed 0 used up its only unit.
        assertEquals(0, GameScreen.inventory[3][0]);

        // water and fertilize it
        for (int i = 0; i < 2; i++) {
            Phone.press(Phone.RIGHT);
            Phone.press(Phone.FIRE);
            Phone.press(Phone.FIRE);
        }
        // remove plot 2 (key 3): it asks first
        Phone.press(128);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // The first FIRE only asks, so plot 2 keeps its growth until it is confirmed.
        assertEquals(2, growth[2]);
        Phone.press(Phone.FIRE);
        assertEquals(-1, growth[2]);

        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, GameEngine.gameState);
        // Plot 1, planted at 0, is saved at 1, so leaving grows it one step. The emptied plots
        // stay at -1.
        assertArrayEquals(new short[] {-1, 1, -1}, GameScreen.savedGrowth);
    }

    @Test
    void aGiftChangesTheGirlsFavourByTheTable() throws Exception {
        // Request 5 leads to page 13.
        Phone.start(5);
        assertEquals(13, Phone.page());
        GameScreen.inventory[1][0] = 1;
        GameScreen.inventory[0][4] = 1;
        // A fresh array sets every girl's favour to zero, so each change below is exact.
        GameScreen.friendFavor = new short[5];
        // a rose (flowers, item 0) to 白月晨 (girl 1): +5
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(0, GameScreen.inventory[1][0]);
        assertEquals(5, GameScreen.friendFavor[1]);
        assertEquals((short) 5, Phone.screenField("giftResult"));
        Phone.press(Phone.FIRE);
        // none left: 物品不足
        Phone.press(Phone.FIRE);
        // The only rose was given, so trying again raises the shortage flag.
        assertTrue((Boolean) Phone.screenField("giftShortage"));
        Phone.press(Phone.FIRE);

        // the knife (gifts, item 4) to 夏希 (girl 0): -5
        Phone.press(Phone.LEFT);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(-5, GameScreen.friendFavor[0]);
        Phone.press(Phone.FIRE);

        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, GameEngine.gameState);
        // Leaving after a gift sets gameVars[19] to 12.
        assertEquals(12, GameEngine.gameVars[19], "the last girl given to");
    }

    @Test
    void aGiftToLuHaoSetsTheNextRequest() throws Exception {
        // Request 6 also leads to page 13, and later the same presses end the visit.
        Phone.start(6);
        assertEquals(13, Phone.page());
        GameScreen.inventory[2][3] = 2;
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        // Three downs move the category from 0 to 2.
        assertEquals((short) 2, Phone.screenField("giftCategory"));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameScreen.inventory[2][3]);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameScreen.inventory[2][3], "the key that closes the result gives nothing more");
        // This gift sets gameVars[19] to 10, and its closing key returns to the scene on its own.
        assertEquals(10, GameEngine.gameVars[19]);
        assertEquals(4, GameEngine.gameState);
    }
}
