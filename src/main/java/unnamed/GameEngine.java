package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The canvas and the loop. gameState 0 is loading, 2 the pages of GameScreen (the page asked for
 * in gameVars[19]), 4 and 8 the scene. All state is static, as in the other classes.
 */
public final class GameEngine extends Canvas implements Runnable {
    public static byte gameState;
    public static int frameCount;
    public static long frameDelay = 70L;
    public static int loadProgress;
    public static int loadCount;
    public static int debugLevel;
    public static int sceneId;
    public static byte sceneMode;
    public static boolean soundEnabled = true;
    public static MusicPlayer soundPlayer = new MusicPlayer();
    public static short[] gameVars = new short[40];
    public static short[] gameFlags = new short[40];
    public static short[] taskStates = new short[40];
    public static Font font;
    public static final String[] backgroundNames = {"bg0", "bg1", "bg2", "bg3", "bg4", "bg5", "bg6", "bg7"};
    public static Image backgroundImage;

    /** Sprite sets: 0, 5 and 6 the map's tiles (map.bin), 1 to 4 the actors' (anim.bin). */
    public static final int spriteSetCount = 7;
    public static TileMap map;
    public static AnimSkeleton[] animations = new AnimSkeleton[4];
    public static Actor player;
    /** Actors with ids below 120 by slot; actorSlots maps an id to its slot, actorOrder lists the slots. */
    public static Actor[] actors = new Actor[120];
    public static short[] actorSlots = new short[120];
    public static short[] actorOrder = new short[120];
    public static int actorCount;
    /** Actors with ids from 120 up, at id - 120. */
    public static Actor[] props = new Actor[40];
    /** Actors that found no free cell for a zone; TileMap.draw draws them on their own. */
    public static Vector localObjects = new Vector();
    public static short[] viewBounds = new short[4];
    public static short[] walkArea = new short[4];
    public static int cameraX;
    public static int cameraY;
    private static int shakeStrength;
    static long shakeUntil;
    private static short[] zoneXs = new short[121];
    private static short[] zoneYs = new short[121];
    private static int zoneCount;

    public static boolean overlayActive;
    public static Image[] overlaySources = new Image[1];
    public static int overlayIndex;
    public static int overlayId = -1;
    public static Image overlayImage;
    public static int markerBaseY;

    /** MIDP transform for each of the transform numbers that AnimSkeleton.drawFaces swaps. */
    private static final int[] TRANSFORMS = {0, 5, 3, 6, 2, 1, 4, 7};
    private static int startRequest = -1;

    public GameEngine(int request) {
        setFullScreenMode(true);
        startRequest = request;
    }

    public void run() {
        new GameLoopThread().start();
        while (true) {
            KeyState.updateKeys();
            update();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
                return;
            }
            frameCount++;
        }
    }

    /** One part of the loading a call; the last one enters the scene, or the requested page. */
    public static final void loadStep() throws IOException {
        switch (loadProgress) {
            case 0:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                KeyState.reset();
                new UiRenderer();
                break;
            case 20:
                TileMap.sprites = new PngFrameSet[spriteSetCount];
                loadResources("anim.bin", new int[] {0, 1, 2, 3}, animations, TileMap.sprites);
                break;
            case 40:
                map = TileMap.load(sceneId);
                AnimSkeleton.setSprites(TileMap.sprites);
                break;
            case 60:
                loadGame();
                break;
            default:
                changeState((byte) 4);
                if (startRequest >= 0) {
                    gameVars[19] = (short) startRequest;
                    changeState((byte) 2);
                }
                break;
        }
        loadProgress += 20;
    }

    public static final DataInputStream openDataStream(String name) {
        return new DataInputStream(MIDPHelper.d(GameEngine.class, "/bin/" + name));
    }

    /**
     * Format: a byte n, n skeletons (AnimSkeleton.read), the i-th going to skeletons[indexMap[i]];
     * then a byte m and m sprite sets, each a short id and a PngFrameSet (readFrom) put at sets[id].
     */
    public static final void loadResources(String name, int[] indexMap, AnimSkeleton[] skeletons, PngFrameSet[] sets) {
        try {
            DataInputStream in = openDataStream(name);
            int count = in.readByte();
            for (int i = 0; i < count; i++) {
                skeletons[indexMap[i]] = AnimSkeleton.read(in);
            }
            count = in.readByte();
            for (int i = 0; i < count; i++) {
                short id = in.readShort();
                sets[id] = PngFrameSet.readFrom(in);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void changeState(byte state) {
        if (gameState == 2 && state != 2) {
            saveGame();
        }
        if (state == 4 || state == 8) {
            enterScene();
        } else if (state == 2) {
            // Request codes 0 to 6 in gameVars[19]: menu, shop, farm, lottery, craft, gift, gift.
            final int[] pages = {1, 5, 8, 9, 10, 13, 13};
            GameScreen.openPage(pages[gameVars[19]]);
        }
        // Set last: the loop reads the state from another thread while loading ends.
        gameState = state;
    }

    /**
     * Format of actors.bin, the loaded map's actors: a byte mode (see isMode), a byte count, then
     * per actor a byte n and its n attrs. attrs[0] is the class: 0 SlimeMonster (the player), 1
     * Monster, 2 MenuPanel, 3 StaticActor, 4 ChunkBuffer. An actor with 19 attrs is sent to its
     * post at attrs[17], attrs[18].
     */
    private static void enterScene() {
        actors = new Actor[120];
        props = new Actor[40];
        actorCount = 0;
        gameFlags[18] = 1;
        walkArea = new short[] {0, 0, map.pixelWidth, map.pixelHeight};
        try {
            DataInputStream in = openDataStream("actors.bin");
            sceneMode = in.readByte();
            int count = in.readByte();
            for (int i = 0; i < count; i++) {
                short[] attrs = new short[in.readByte()];
                for (int j = 0; j < attrs.length; j++) {
                    attrs[j] = in.readShort();
                }
                Actor actor;
                switch (attrs[0]) {
                    case 0: actor = player = new SlimeMonster(); break;
                    case 1: actor = new Monster(); break;
                    case 2: actor = new MenuPanel(); break;
                    case 3: actor = new StaticActor(); break;
                    default: actor = new ChunkBuffer(); break;
                }
                actor.setAttributes(attrs);
                if (attrs.length > 18) {
                    actor.spawnAt(attrs[17], attrs[18], 0, false);
                }
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        TileMap.setMarkerLevel(0);
        placeZones();
        followPlayer();
        MusicPlayer.playTrack(0, -1);
    }

    public static final void registerActor(Actor actor) {
        short id = actor.attrs[1];
        if (id >= 120) {
            props[id - 120] = actor;
        } else {
            actors[actorCount] = actor;
            actorSlots[id] = (short) actorCount;
            actorOrder[actorCount] = (short) actorCount;
            actorCount++;
        }
    }

    public static final Actor findObject(int id) {
        return id >= 120 ? props[id - 120] : actors[actorSlots[id]];
    }

    /** An actor whose attrs[5] names a set game flag is dead: no longer updated, drawn or blocking. */
    public static final void checkDeath(Actor actor) {
        actor.dead = gameFlags[actor.attrs[5]] != 0;
    }

    public static final boolean isMode(byte mode) {
        return sceneMode == mode;
    }

    /** Item 1 is money. */
    public static final void addItem(int item, int amount) {
        if (item == 1) {
            GameScreen.money += amount;
        }
    }

    public static final void refreshDate() {
        GameScreen.updateStage();
    }

    /** Shakes the scene by strength * 3 pixels, side to side, for the given milliseconds. */
    public static final void startShake(int strength, int millis) {
        shakeStrength = strength;
        shakeUntil = System.currentTimeMillis() + millis;
    }

    static void update() {
        if (gameState == 4 || gameState == 8) {
            if (KeyState.isPressed(65536)) {
                gameVars[19] = 0;
                changeState((byte) 2);
                return;
            }
            updateScene();
        } else if (gameState == 2) {
            GameScreen.update();
        }
    }

    /** Every live actor updates, then every one moves on its frame; then the zones and the camera. */
    public static final void updateScene() {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < actorCount + props.length; i++) {
                Actor actor = liveActor(i);
                if (actor != null) {
                    if (pass == 0) {
                        actor.update();
                    } else {
                        actor.refreshFrame();
                    }
                }
            }
        }
        placeZones();
        followPlayer();
    }

    /** The i-th actor of the scene, those with ids below 120 first, then the props; null if dead or none. */
    private static Actor liveActor(int i) {
        Actor actor = i < actorCount ? actors[actorOrder[i]] : props[i - actorCount];
        return actor != null && !actor.dead ? actor : null;
    }

    private static void clearZones() {
        while (zoneCount > 0) {
            zoneCount--;
            map.setLayerAtPixel((byte) 1, zoneXs[zoneCount], zoneYs[zoneCount], (byte) -1);
        }
    }

    /**
     * Each live actor goes into the zone of its cell: an empty cell (-1 on layer 1) gets a new
     * zone, code -2 - zone, that holds up to five actor ids.
     */
    public static final void placeZones() {
        clearZones();
        localObjects.removeAllElements();
        for (int i = 0; i < actorCount + props.length; i++) {
            Actor actor = liveActor(i);
            if (actor == null) {
                continue;
            }
            int x = actor.attrs[8];
            int y = actor.attrs[9];
            int code = map.getLayerAtPixel((byte) 1, x, y);
            if (code == -1 && zoneCount < 121) {
                TileMap.zoneObjectCounts[zoneCount] = 0;
                zoneXs[zoneCount] = (short) x;
                zoneYs[zoneCount] = (short) y;
                code = -2 - zoneCount;
                map.setLayerAtPixel((byte) 1, x, y, (byte) code);
                zoneCount++;
            }
            int zone = -code - 2;
            if (code <= -2 && zone < zoneCount && TileMap.zoneObjectCounts[zone] < 5) {
                TileMap.zoneObjectIds[zone * 5 + TileMap.zoneObjectCounts[zone]++] = actor.attrs[1];
            } else {
                localObjects.addElement(actor);
            }
        }
    }

    private static void followPlayer() {
        cameraX = Math.max(0, Math.min(player.attrs[8] - 120, map.pixelWidth - 240));
        cameraY = Math.max(0, Math.min(player.attrs[9] - 160, map.pixelHeight - 320));
        viewBounds[0] = (short) cameraX;
        viewBounds[1] = (short) cameraY;
        viewBounds[2] = (short) (cameraX + 240);
        viewBounds[3] = (short) (cameraY + 320);
    }

    /** The map and its actors at the camera, moved sideways by offset. */
    public static final void drawScene(Graphics g, int offset) throws IOException {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        map.draw(g, cameraX + offset, cameraY);
        g.setClip(0, 0, 240, 320);
    }

    public static final void drawOverlay(Graphics g, int y) {
        g.drawImage(overlaySources[overlayIndex], 120, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws frame index of shape type of the effect skeleton (UI skeleton 2) at x, y and reports it
     * done; index -1 is a marker that stays.
     */
    public static final boolean drawEffect(Graphics g, byte type, int index, int x, int y) {
        try {
            UiRenderer.drawAnimationBox(g, UiRenderer.skeletons[2], type, Math.max(index, 0), new short[] {(short) x, (short) y, 0, 0});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return index != -1;
    }

    public static final void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y, int anchor, int transform) {
        g.drawRegion(image, srcX, srcY, width, height, TRANSFORMS[transform], x, y, anchor);
    }

    protected void paint(Graphics g) {
        try {
            if (gameState == 0) {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xFFFFFF);
                g.drawRect(20, 150, 200, 10);
                g.fillRect(20, 150, loadProgress * 2, 10);
                g.drawString(loadProgress + "%", 120, 170, Graphics.TOP | Graphics.HCENTER);
            } else if (gameState == 2) {
                // the pages open over the scene
                drawScene(g, 0);
                GameScreen.paint(g);
            } else {
                drawScene(g, System.currentTimeMillis() < shakeUntil ? (frameCount % 2 * 2 - 1) * shakeStrength * 3 : 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The phone's key becomes the code that KeyState.mapKeyCode reads. */
    private int toKeyCode(int keyCode) {
        if (keyCode > 0) {
            return keyCode;
        }
        if (keyCode == -6 || keyCode == -7) {
            return -keyCode;
        }
        switch (getGameAction(keyCode)) {
            case UP: return 1;
            case DOWN: return 2;
            case LEFT: return 3;
            case RIGHT: return 4;
            case FIRE: return 5;
            default: return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        int flag = KeyState.mapKeyCode(toKeyCode(keyCode));
        KeyState.queueKey(flag);
        KeyState.lastKey |= flag;
    }

    protected void keyReleased(int keyCode) {
        KeyState.lastKey &= ~KeyState.mapKeyCode(toKeyCode(keyCode));
    }

    private static void loadGame() {
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() > 0) {
                GameScreen.load(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void saveGame() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GameScreen.save(new DataOutputStream(bytes));
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
