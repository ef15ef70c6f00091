package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. The system property "request" (a page request code, see
 * GameEngine.changeState) opens that page once loading ends; without it the game opens on the
 * scene.
 */
public final class GameMIDlet extends MIDlet {
    private Thread loop;

    protected void startApp() {
        if (loop == null) {
            GameEngine engine = new GameEngine(Integer.parseInt(System.getProperty("request", "-1")));
            Display.getDisplay(this).setCurrent(engine);
            loop = new Thread(engine);
            loop.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
