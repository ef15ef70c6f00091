/*
 * An inert Actor: on init it gets a 42-entry moveLimits array and clears flag 16, then never
 * updates, cannot be hit and has no frames.
 */
package unnamed;

public final class ChunkBuffer extends Actor {

	@Override
	public final void onInit() {
		super.moveLimits = new short[42];
		super.clearFlag( 16 );
	}

	@Override
	public final void onStateChanged() {
	}

	@Override
	public final boolean update() {
		return false;
	}

	@Override
	public final boolean isHittable() {
		return false;
	}

	@Override
	public final byte[][] getFrameData() {
		return null;
	}
}
