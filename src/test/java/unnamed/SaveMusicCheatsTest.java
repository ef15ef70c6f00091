/*
 * Tests the saved game, music, cheats, key replay and rising damage texts by driving the headless
 * phone through Phone. Each test starts in the scene from Phone.load(). Afterwards applyCheat(15)
 * and a zero frameCount undo what a test switched on, because these fields are static and the next
 * test shares them. Screen checks compare 24-bit colours read back from Phone's image after a
 * paint.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Saved game, music, cheats, key replay and texts over actors. */
class SaveMusicCheatsTest {
    /**
     * Phone.pixel masks off alpha, so these are plain RGB values to compare against.
     */
    static final int GRASS = 0x3C963C, TEXT = 0xF0BA09;

    @BeforeEach
    void start() {
        Phone.load();
    }

    @AfterEach
    void resetCheats() {
        // The last assertions of cheatsGiveMoneyAndSwitchSpeedAndFlags show that cheat 15 clears
        // the fast, invincible, god, slow-motion and infinite-ammo flags and restores frameDelay
        // 70. Running it here also covers a test that failed halfway.
        Actor.applyCheat(15);
        GameEngine.frameCount = 0;
    }

    @Test
    void thePagesSaveTheGameAndTheNextStartReadsIt() {
        GameScreen.money = 321;
        GameScreen.inventory[2][1] = 4;
        GameScreen.friendFavor[3] = 7;
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4, GameEngine.gameState);
        // The values are cleared only after the save, so matching them after the reload proves
        // they were read back from the save and were not left in memory.
        GameScreen.money = 0;
        GameScreen.inventory[2][1] = 0;
        GameScreen.friendFavor[3] = 0;

        Phone.load();
        assertEquals(321, GameScreen.money);
        assertEquals(4, GameScreen.inventory[2][1]);
        assertEquals(7, GameScreen.friendFavor[3]);
    }

    @Test
    void theSceneKeepsOnePlayerForItsMusic() throws Exception {
        javax.microedition.media.Player player = MusicPlayer.player;
        assertEquals(0, MusicPlayer.currentTrack);
        assertEquals(javax.microedition.media.Player.STARTED, player.getState());
        // Entering state 4 again while the track still plays keeps the same Player object.
        GameEngine.changeState((byte) 4);
        assertSame(player, MusicPlayer.player, "the started track goes on");
        player.stop();
        GameEngine.changeState((byte) 4);
        assertNotSame(player, MusicPlayer.player, "a stopped track starts over");
        assertEquals(javax.microedition.media.Player.CLOSED, player.getState(), "and its old player is closed");
    }

    @Test
    void aMissingTrackLeavesTheGameRunning() {
        MusicPlayer.stop();
        // With no player and an unknown track name, changeState has to open the track anew and
        // fail.
        MusicPlayer.player = null;
        MusicPlayer.trackNames[0] = "missing.mid";
        try {
            GameEngine.changeState((byte) 4);
            Phone.ticks(Phone.RIGHT, 3);
            // The player starts at x 120, so getting past it shows updates ran despite the failed
            // track.
            assertTrue(GameEngine.player.attrs[8] > 120);
        } finally {
            // trackNames is shared static state, so the real name must come back even if the test
            // fails.
            MusicPlayer.trackNames[0] = "0.mid";
        }
    }

    @Test
    void cheatsGiveMoneyAndSwitchSpeedAndFlags() {
        int money = GameScreen.money;
        Actor.applyCheat(8);
        assertEquals(money + 400, GameScreen.money);
        Actor.applyCheat(9);
        assertEquals(150, GameEngine.frameDelay);
        // a cheat lasts until the player's next state change
        Phone.tick(0);
        assertEquals(150, GameEngine.frameDelay);
        Phone.ticks(Phone.RIGHT, 3);
        assertFalse(Actor.fastMode);
        assertEquals(70, GameEngine.frameDelay);
        Phone.ticks(0, 3);

        Actor.applyCheat(12);
        Phone.paint();
        assertEquals(0, Phone.pixel(60, 100), "the map is filled black");
        // Cheat 12 toggles, so a second call turns the black fill off again before cheat 13 is
        // tested.
        Actor.applyCheat(12);
        Actor.applyCheat(13);
        GameEngine.frameCount = 2;
        Phone.paint();
        assertEquals(0xFF0000, Phone.pixel(60, 100), "red on even frames");
        GameEngine.frameCount = 3;
        Phone.paint();
        assertEquals(GRASS, Phone.pixel(60, 100));
        Actor.applyCheat(14);
        GameEngine.frameCount = 4;
        Phone.paint();
        assertEquals(0xFFFFFF, Phone.pixel(60, 100), "white after the red");

        // invincible: monsters out of states 0, 1 and 6 are forced back to 2 each frame, so they
        // neither walk (3) nor tackle (4, 5)
        Actor.applyCheat(10);
        Actor monster = GameEngine.actors[1];
        // The coordinates are copied now because attrs is the live array. Equal values after ten
        // frames mean the monster never moved.
        short[] at = {monster.attrs[8], monster.attrs[9]};
        for (int i = 0; i < 10; i++) {
            Phone.tick(0);
            assertTrue(monster.attrs[3] == 2 || monster.attrs[3] == 3);
        }
        assertEquals(at[0], monster.attrs[8]);
        assertEquals(at[1], monster.attrs[9]);

        Actor.applyCheat(9);
        Actor.applyCheat(15);
        assertFalse(Actor.fastMode || Actor.invincible || Actor.godMode || Actor.slowMotion || Actor.infiniteAmmo);
        assertEquals(70, GameEngine.frameDelay);
    }

    @Test
    void aReplayPlaysItsKeysThenEntersTheSceneAgain() {
        GameEngine.changeState((byte) 8);
        Actor player = GameEngine.player;
        // key 2 (up) down for 3 frames, then key 6 (right) for 3 frames
        KeyState.startReplay(new int[] {2, 1, 3, 0, 6, 1, 3, 0});
        Phone.ticks(0, 4);
        assertTrue(player.attrs[9] < 200, "went up: " + player.attrs[9]);
        // The ten-frame cap makes a replay that never ends fail the test instead of hanging it.
        for (int i = 0; i < 10 && KeyState.replaying; i++) {
            Phone.tick(0);
        }
        assertTrue(player.attrs[8] > 120, "then right: " + player.attrs[8]);
        assertFalse(KeyState.replaying);
        assertEquals(8, GameEngine.gameState);
        assertNotSame(player, GameEngine.player, "the scene was set up again");
        assertEquals(200, GameEngine.player.attrs[9]);
    }

    boolean textShows() {
        // Looks for the text colour anywhere in the 40 by 42 pixel box from (100, 100).
        for (int y = 100; y < 142; y++) {
            for (int x = 100; x < 140; x++) {
                if (Phone.pixel(x, y) == TEXT) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    void textsRiseOverTheActorUntilTheyHaveRisenThirty() {
        Actor player = GameEngine.player;
        player.addDamageText(25, null, 0);
        Phone.paint();
        assertEquals("-25", ((String[]) player.damageTexts.elementAt(0))[0]);
        assertTrue(textShows(), "a signed text shows");
        // Each paint moves the text: after 15 paints it has risen 15 × 2 = 30 and is removed.
        for (int i = 1; i < 15; i++) {
            Phone.paint();
        }
        assertEquals(0, player.damageTexts.size(), "risen 2 a frame to 30");

        player.addDamageText(0, "升级", 2);
        Phone.paint();
        assertTrue(textShows());
        for (int i = 1; i < 29; i++) {
            Phone.paint();
        }
        // After 29 paints the second entry reads "29", so this text counts one a paint. The 30th
        // paint removes it.
        assertEquals("29", ((String[]) player.damageTexts.elementAt(0))[1]);
        Phone.paint();
        assertEquals(0, player.damageTexts.size());
        assertNotEquals(TEXT, Phone.pixel(120, 110));
    }
}
