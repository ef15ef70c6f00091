/*
 * Runs the scene loaded by Phone.load frame by frame and checks the fight rules by their effects
 * on the actors' numbers. attrs[8] and attrs[9] are the position, attrs[3] the state,
 * moveLimits[4] the HP (1000 when full) and moveLimits[8] the attack. Each test starts from a
 * fresh load, takes slot 1 as the monster and marks slot 2 dead, so a single monster fights the
 * player. A scene that is entered again builds new actors from actors.bin, which the last fight
 * test relies on.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Monsters, the player's attack, the fall, the NPC and the props. */
class FightTest {
    Actor player;
    Actor monster;

    @BeforeEach
    void start() {
        Phone.load();
        player = GameEngine.player;
        monster = GameEngine.actors[1];
        // A dead actor is skipped by the update, draw and zone passes, so this one stays out of
        // every fight below.
        GameEngine.actors[2].dead = true;
    }

    /**
     * Manhattan distance between monster and player; the hunt test compares it before and after a
     * run of frames.
     */
    int distance() {
        return Math.abs(monster.attrs[8] - player.attrs[8]) + Math.abs(monster.attrs[9] - player.attrs[9]);
    }

    @Test
    void monstersHuntAndTackleThePlayer() {
        int before = distance();
        // After 20 idle frames the monster has to have closed more than 40 px of that distance.
        Phone.ticks(0, 20);
        assertTrue(distance() < before - 40, "closer: " + distance());
        assertEquals(0, monster.attrs[16], "faces the player on its left");

        // it comes up and tackles: 60 attack + 20 extra (extra 2) - 30 defence
        for (int i = 0; i < 300 && player.moveLimits[4] == 1000; i++) {
            // Bounded at 300 frames, and stops on the first frame the player loses any HP.
            Phone.tick(0);
        }
        // A heavy tackle does 60 attack + 20 extra - 30 defence = 50, so 1000 becomes 950.
        assertEquals(950, player.moveLimits[4]);
        // the frame time 0 of the heavy tackle puts the player into state 5, and it shakes the screen
        assertEquals(5, player.attrs[3]);
        // GameEngine.startShake sets shakeUntil to a time ahead of now; paint offsets the scene
        // sideways until then.
        assertTrue(GameEngine.shakeUntil > System.currentTimeMillis());
        int gap = Math.abs(player.attrs[8] - monster.attrs[8]);
        Phone.tick(0);
        assertTrue(Math.abs(player.attrs[8] - monster.attrs[8]) > gap, "knocked back away from the monster");
    }

    @Test
    void aLightTackleHasNoExtraDamageAndNoShake() {
        // Set next to the player so that the tackle reaches it within the 30-frame bound below.
        monster.setPosition((short) 130, (short) 200);
        monster.setState((short) 5);
        // as the frame pass after the update that chose the tackle
        monster.refreshFrame();
        for (int i = 0; i < 30 && player.moveLimits[4] == 1000; i++) {
            Phone.tick(0);
        }
        // A light tackle does 60 - 30 = 30 with no extra, so HP is 970, the player goes to state 6
        // rather than 5, and shakeUntil is left in the past.
        assertEquals(970, player.moveLimits[4]);
        assertEquals(6, player.attrs[3]);
        assertTrue(GameEngine.shakeUntil < System.currentTimeMillis());
    }

    @Test
    void theFireKeyHitsAMonsterInFront() {
        monster.setPosition((short) 140, (short) 200);
        // its chance to dodge a blow, in percent
        monster.moveLimits[18] = 0;
        Phone.tick(0);
        // Screen point on the monster's HP bar: the monster's map position minus the camera, then
        // the bar's offsets above it.
        int[] bar = {monster.attrs[8] - GameEngine.cameraX - 10 + 19, monster.attrs[9] - GameEngine.cameraY - 59};
        assertEquals(0xFF0000, Phone.pixel(bar[0], bar[1]), "a full bar");
        Phone.tick(Phone.FIRE);
        for (int i = 0; i < 8 && monster.moveLimits[4] == 1000; i++) {
            Phone.tick(0);
        }
        // 60 attack + (extra 2 - 1) * 60 - 30 defence, or twice the attack on a critical blow
        int hp = monster.moveLimits[4];
        // The normal blow does 60 + (2 - 1) * 60 - 30 = 90, leaving 910; a critical blow doubles
        // the attack to 120 and does 120 + 120 - 30 = 210, leaving 790.
        assertTrue(hp == 910 || hp == 790, "hp " + hp);
        bar = new int[] {monster.attrs[8] - GameEngine.cameraX - 10 + 19, monster.attrs[9] - GameEngine.cameraY - 59};
        assertNotEquals(0xFF0000, Phone.pixel(bar[0], bar[1]), "the bar shrank");
    }

    @Test
    void aBlowWeakerThanTheDefenceTakesNothing() {
        player.moveLimits[8] = 10;
        // takeHit still reports the hit even when attack 10 is below defence 30; the HP just stays
        // at 1000.
        assertTrue(monster.takeHit(player, 0));
        assertEquals(1000, monster.moveLimits[4]);
        player.moveLimits[8] = 60;
        monster.takeHit(player, 0);
        assertEquals(970, monster.moveLimits[4]);
    }

    @Test
    void aMonsterAtZeroFallsOutOfTheFight() {
        monster.setPosition((short) 140, (short) 200);
        monster.moveLimits[18] = 0;
        // With 50 HP, even the normal 90-point blow takes it to zero.
        monster.moveLimits[4] = 50;
        Phone.tick(Phone.FIRE);
        for (int i = 0; i < 8 && monster.attrs[3] != 6; i++) {
            Phone.tick(0);
        }
        // One more frame after the monster reaches state 6, so that its flags have settled before
        // they are checked.
        Phone.tick(0);
        assertEquals(6, monster.attrs[3]);
        assertFalse(monster.hasFlag(16) || monster.hasFlag(8));
        assertTrue(monster.hasFlag(8192));
        assertFalse(monster.isHittable());
    }

    @Test
    void thePlayersFallEndsTheFightUntilTheSceneIsEnteredAgain() {
        Phone.tick(0);
        assertEquals(0xF8F870, Phone.pixel(10, 62), "the HP bar shows");
        // With 20 HP left, the monster's first tackle brings the player to zero.
        player.moveLimits[4] = 20;
        monster.setPosition((short) 130, (short) 200);
        // Runs until gameFlags[18] leaves 1, the value enterScene sets, or 300 frames pass.
        for (int i = 0; i < 300 && GameEngine.gameFlags[18] == 1; i++) {
            Phone.tick(0);
        }
        assertEquals(8, player.attrs[3]);
        assertEquals(4, GameEngine.gameFlags[18]);
        assertNotEquals(0xF8F870, Phone.pixel(10, 62), "the HP bar is hidden");
        assertFalse(player.isHittable());

        // Entering the scene again sets gameFlags[18] back to 1 and makes a new player with full
        // HP.
        GameEngine.changeState((byte) 4);
        assertEquals(1, GameEngine.gameFlags[18]);
        assertNotSame(player, GameEngine.player);
        assertEquals(1000, GameEngine.player.moveLimits[4]);
    }

    @Test
    void theNpcWalksBackToItsPostAndThePropsBlock() {
        // The monster is killed so that it can't get in the NPC's way.
        GameEngine.actors[1].dead = true;
        // Slots follow the order of actors.bin, and the class comes from each actor's attrs[0];
        // props[0] holds the actor whose id is 120.
        assertTrue(GameEngine.actors[0] instanceof SlimeMonster);
        assertTrue(GameEngine.actors[1] instanceof Monster);
        assertTrue(GameEngine.actors[3] instanceof MenuPanel);
        assertTrue(GameEngine.actors[4] instanceof ChunkBuffer);
        assertTrue(GameEngine.props[0] instanceof StaticActor);

        Actor npc = GameEngine.actors[3];
        Actor chunk = GameEngine.actors[4];
        short[] chunkAttrs = chunk.attrs.clone();
        Phone.ticks(0, 10);
        // After 10 frames the NPC is on its way to its post at x = 60, not yet there.
        assertTrue(npc.attrs[8] > 60 && npc.attrs[8] < 140, "on its way: " + npc.attrs[8]);
        Phone.ticks(0, 60);
        // arrived: within 5 px of the post
        short post = npc.attrs[8];
        assertTrue(Math.abs(post - 60) <= 5, "at " + post);
        assertEquals(0, npc.attrs[3]);

        // In state 2 the NPC stands still while its stateTimer counts one per frame.
        npc.setState((short) 2);
        Phone.ticks(0, 5);
        assertEquals(5, npc.stateTimer);
        assertEquals(post, npc.attrs[8]);

        TileMap map = GameEngine.map;
        assertTrue(map.isBlocked(npc.attrs[8], npc.attrs[9]));
        Actor prop = GameEngine.props[0];
        assertTrue(map.isBlocked(prop.attrs[8], prop.attrs[9]));
        // the inert ChunkBuffer neither changes nor blocks
        assertTrue(Arrays.equals(chunkAttrs, chunk.attrs));
        assertFalse(map.isBlocked(chunk.attrs[8], chunk.attrs[9]));
        assertFalse(chunk.update() || chunk.isHittable());
        assertNull(chunk.getFrameData());
    }
}
