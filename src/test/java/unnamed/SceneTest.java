package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The start and walking in the scene. */
class SceneTest {
    static final int PLAYER = 0xF0C828, GRASS = 0x3C963C;

    @BeforeEach
    void start() {
        Phone.load();
        // the monsters stay out of these walks
        GameEngine.actors[1].dead = true;
        GameEngine.actors[2].dead = true;
    }

    @Test
    void loadingShowsProgressThenTheScene() {
        GameEngine.gameState = 0;
        GameEngine.loadProgress = 40;
        Phone.paint();
        assertEquals(0xFFFFFF, Phone.pixel(20 + 79, 155));
        assertEquals(0, Phone.pixel(20 + 81, 155));

        Phone.load();
        assertEquals(100, GameEngine.loadProgress);
        assertEquals(4, GameEngine.gameState);
        assertEquals(1, GameEngine.gameFlags[18]);
        Phone.paint();
        // the player stands at (120, 200); the camera centres it
        assertEquals(PLAYER, Phone.pixel(120, 150));
        assertEquals(GRASS, Phone.pixel(60, 100));
    }

    @Test
    void keysWalkTheMapAndTheCameraFollows() {
        Actor player = GameEngine.player;
        Phone.ticks(Phone.RIGHT, 20);
        assertEquals(200, player.attrs[9]);
        assertTrue(player.attrs[8] > 200, "walked right: " + player.attrs[8]);
        assertEquals(player.attrs[8] - 120, GameEngine.cameraX);
        Phone.paint();
        assertEquals(PLAYER, Phone.pixel(120, 150));

        // key 3 walks up and right together
        short x = player.attrs[8];
        Phone.ticks(128, 5);
        assertTrue(player.attrs[8] > x && player.attrs[9] < 200);
    }

    @Test
    void aWallStopsOneAxisAndTheOtherSlides() {
        Actor player = GameEngine.player;
        player.setPosition((short) 100, (short) 40);
        // key 1: up and left; the top wall (row 0) stops y, x goes on
        Phone.ticks(32, 10);
        assertTrue(player.attrs[9] >= 16 && player.attrs[9] < 22, "y " + player.attrs[9]);
        assertTrue(player.attrs[8] < 60, "x " + player.attrs[8]);
    }

    @Test
    void aBlockingActorsZoneStopsTheWalk() {
        // the prop at (184, 136) blocks its cell, rows 128 to 143
        Actor player = GameEngine.player;
        player.setPosition((short) 184, (short) 170);
        Phone.ticks(Phone.UP, 10);
        assertTrue(player.attrs[9] >= 144, "y " + player.attrs[9]);
        assertEquals(184, player.attrs[8]);
    }

    @Test
    void mapCodesBelowTheZonesDrawAsPlainBlockedCells() {
        // codes -123 to -128 are no zone: isBlocked stops at them and the scene draws around them
        GameEngine.map.setLayerAtPixel((byte) 1, 120, 180, (byte) -125);
        assertTrue(GameEngine.map.isBlocked(120, 180));
        Phone.paint();
        assertEquals(PLAYER, Phone.pixel(120, 150));
    }

    @Test
    void theLoadersReadWholeArraysFromAStreamThatHandsOutLessThanAsked() throws Exception {
        // as a resource in a jar may: here one byte a read
        DataInputStream in = new DataInputStream(new FilterInputStream(GameEngine.openDataStream("anim.bin")) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        });
        AnimSkeleton[] skeletons = new AnimSkeleton[4];
        PngFrameSet[] sets = new PngFrameSet[5];
        for (int i = 0, count = in.readByte(); i < count; i++) {
            skeletons[i] = AnimSkeleton.read(in);
        }
        for (int i = in.readByte(); i > 0; i--) {
            sets[in.readShort()] = PngFrameSet.readFrom(in);
        }
        assertEquals(-1, in.read(), "read to its end");
        assertEquals(5, skeletons[0].getExtra(7, 1), "the player's third blow");
        assertEquals(16, sets[4].getFrameHeight(0));
    }

    @Test
    void theMapEdgeHolds() {
        Actor player = GameEngine.player;
        player.setPosition((short) 4, (short) 200);
        Phone.ticks(Phone.LEFT, 3);
        assertEquals(4, player.attrs[8]);
    }
}
