package unnamed;

public final class GameLoopThread extends Thread {
	@Override
	public final void run() {
		try {
			// Calls loadStep until loadProgress reaches 100. An exception stops loading.
			while (Game.loadProgress < 100) {
				Game.loadStep();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
