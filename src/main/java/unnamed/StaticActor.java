/*
 * An actor with no behaviour of its own: each update runs only the death check, and it is never
 * hittable.
 */
package unnamed;

public final class StaticActor extends Actor {
	@Override
	public final void onInit() {
	}

	@Override
	public final boolean isHittable() {
		return false;
	}

	@Override
	public final boolean update() {
		tryDie();
		return false;
	}

	@Override
	public final byte[][] getFrameData() {
		return null;
	}

	@Override
	public final void onStateChanged() {
	}
}
