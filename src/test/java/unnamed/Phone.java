package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/** Test helper: a headless MicroEmulator phone, booted once; the game driven frame by frame. */
public final class Phone {
    /** The MIDlet the headless phone starts for the tests: it does nothing. */
    public static final class Idle extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    static {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Idle.class.getName()});
    }

    public static final Image screen = Image.createImage(240, 320);
    public static final GameEngine engine = new GameEngine(-1);

    /** Loads as the game does (GameLoopThread until loadProgress is 100), ending in the scene. */
    public static void load() {
        GameEngine.loadProgress = 0;
        GameEngine.gameState = 0;
        new GameLoopThread().run();
        KeyState.reset();
        GameEngine.shakeUntil = 0;
    }

    /** Starts as the phone does with the request setting given (see GameEngine.changeState). */
    public static void start(int request) {
        new GameEngine(request);
        try {
            load();
        } finally {
            new GameEngine(-1);
        }
    }

    /** One frame with the key flags given held (0 for none): keys, update and paint, as the loop does. */
    public static void tick(int keys) {
        KeyState.lastKey = keys;
        KeyState.updateKeys();
        GameEngine.update();
        paint();
    }

    public static void ticks(int keys, int count) {
        for (int i = 0; i < count; i++) {
            tick(keys);
        }
    }

    /** A press and release: one frame down, one frame up. */
    public static void press(int keys) {
        tick(keys);
        tick(0);
    }

    public static void paint() {
        Graphics g = screen.getGraphics();
        g.setClip(0, 0, 240, 320);
        engine.paint(g);
    }

    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** A private static field of GameScreen, for what a page keeps to itself. */
    public static Object screenField(String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setScreenField(String name, Object value) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static int page() throws Exception {
        return (Integer) screenField("currentPage");
    }

    // Key flags as KeyState.mapKeyCode gives them.
    public static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 262144, SOFT_LEFT = 65536, SOFT_RIGHT = 131072;
}
