// Stand-in for the phone vendor's MIDPHelper, which no registry serves: only the member the game
// calls. It opens a resource of the game's jar (here: the classpath).
package javax.microedition.enhance;

import java.io.InputStream;

public final class MIDPHelper {

    /** Returns the resource at path (absolute, e.g. "/bin/map.bin"), or null when it is missing. */
    public static InputStream d(Class owner, String path) {
        // Class.getResourceAsStream of a JDK class (String) finds nothing on Java 9+, so the lookup
        // goes through the class loader that loaded the game.
        return MIDPHelper.class.getResourceAsStream(path);
    }
}
