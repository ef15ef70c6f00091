package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/** Test helper: boots a headless MicroEmulator phone once, loads the game's data, drives keys. */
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

    private static boolean booted;
    public static final Image screen = bootAndCreateScreen();

    private static Image bootAndCreateScreen() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Idle.class.getName()});
        return Image.createImage(240, 320);
    }

    /** Loads everything as the game does and enters the scene. */
    public static void load() throws Exception {
        GameEngine.loadProgress = 0;
        GameEngine.gameState = 0;
        while (GameEngine.loadProgress < 100) {
            GameEngine.loadStep();
        }
        KeyState.reset();
    }

    public static Graphics g() {
        Graphics g = screen.getGraphics();
        g.setClip(0, 0, 240, 320);
        return g;
    }

    /** One frame with the key flags given held (0 for none): keys, update, paint, as the loop does. */
    public static void tick(int keys) throws Exception {
        KeyState.lastKey = keys;
        KeyState.updateKeys();
        if (GameEngine.gameState == 2) {
            GameScreen.update();
        } else {
            GameEngine.updateScene();
        }
        paint();
    }

    public static void paint() throws Exception {
        if (GameEngine.gameState == 2) {
            GameScreen.paint(g());
        } else {
            GameEngine.drawScene(g(), 0);
        }
    }

    /** A press and release: one frame down, one frame up. */
    public static void press(int keys) throws Exception {
        tick(keys);
        tick(0);
    }

    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }
}
