/*
 * Calls GameEngine.loadStep until loadProgress reaches 100; an exception is printed and ends the
 * loop.
 */
package unnamed;

public final class GameLoopThread extends Thread {
	@Override
	public final void run() {
		try {
			while (GameEngine.loadProgress < 100) {
				GameEngine.loadStep();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
