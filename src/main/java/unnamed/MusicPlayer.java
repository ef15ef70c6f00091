/*
 * Plays MIDI tracks through one shared MMAPI Player. playTrack builds a player for a track index
 * and starts it, startPlayback starts the existing player again, and stop halts and closes it.
 * playTrack and startPlayback do nothing while GameEngine.soundEnabled is false. Exceptions are
 * printed, not thrown.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    public static Player player;

    /**
     * Index into trackNames of the current player, set to -1 by the constructor. playTrack
     * compares against it to decide whether the running player can be kept.
     */
    public static int currentTrack;
    public static final String[] trackNames = { "0.mid" };

    /**
     * Only resets the shared currentTrack, so the next playTrack for any index builds a fresh
     * player.
     */
    public MusicPlayer() {
        currentTrack = -1;
    }

    public static final void stop() {
        try {
            // Only a started player is stopped and closed.
            if(player != null && player.getState() == Player.STARTED) {
                player.stop();
                player.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static final void startPlayback(int loopCount) {
        if (GameEngine.soundEnabled) {
            try {
                if(player != null) {
                    // A started player plays on; any other gets the loop count, which only a
                    // player that is not started takes, and starts.
                    if (player.getState() == Player.STARTED)
                        player.start();
                    else {
                        player.setLoopCount(loopCount);
                        player.start();
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the file from the /bin/ resource folder, then realizes and prefetches the player so
     * start has less left to do. If Manager fails, null is returned and nothing is reported.
     */
    public static final Player createPlayer(String file) throws IOException {
        Player player = null;
        InputStream inputStream = MIDPHelper.d(String.class, "/bin/" + file);

        try {
            player = Manager.createPlayer(inputStream, MusicPlayer.mimeTypeOf(file));
            player.realize();
            player.prefetch();
        } catch(Exception e) {
            //No music available
        }

        return player;
    }

    /**
     * Chooses the content type from the file suffix; an unknown suffix yields an empty string.
     */
    private static String mimeTypeOf(String fileName) {
        String format = "";

        if (fileName.endsWith("amr")) {
            format = "audio/amr";
        } else if (fileName.endsWith("mid")) {
            format = "audio/midi";
        } else if(fileName.endsWith("wav")) {
            format = "audio/x-wav";
        } else if(fileName.endsWith("aac")) {
            format = "audio/3gp";
        }

        return format;
    }

    public static final void playTrack(int trackIndex, int loopCount) {
        // Out-of-range indices are ignored, so with a single track only index 0 plays.
        if (trackIndex >= 0 && trackIndex <= trackNames.length - 1 && GameEngine.soundEnabled) {
            try {
                // The same track that is already started keeps playing. Otherwise a new player is
                // made, and the old one is closed.
                if (player == null || trackIndex != currentTrack || player.getState() != Player.STARTED) {
                    if (player != null && trackIndex != currentTrack) {
                        stop();
                    }
                    if (player != null) {
                        player.close();
                    }

                    player = createPlayer(trackNames[trackIndex]);
                    // Recorded before start so a later call for the same index keeps this player
                    // while it runs.
                    currentTrack = trackIndex;
                    player.setLoopCount(loopCount);
                    player.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
