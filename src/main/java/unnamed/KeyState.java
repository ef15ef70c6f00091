/*
 * Tracks the game's key state once per frame. Input comes either from a six-slot ring buffer
 * filled by queueKey or from a replay script loaded by startReplay. updateKeys turns that input
 * into three sets: keys held now, keys newly pressed, and a quick-repeat mask. All state is static
 * and shared, and reset clears it along with the queue. mapKeyCode and keyToFlag turn key codes
 * and replay digits into the same bit flags, which isKeyDown and isPressed then test.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class KeyState {
	private static int lastPressed;
	/**
	 * Returned by pollKey whenever the queue is empty, so it stands as the held key set between
	 * queued values.
	 */
	public static int lastKey;
	private static int currentKeys;
	private static int pressedKeys;
	private static int repeatKeys;
	/**
	 * Counts updateKeys calls since the last press that was not taken as a repeat.
	 */
	private static int holdFrames;

	private static final int MAX_KEYQUEUE_SIZE = 6;
	/**
	 * Ring buffer where writeIndex == readIndex means empty. One slot is always left free, so at
	 * most five values wait at once.
	 */
	private static int[] keyQueue = new int[MAX_KEYQUEUE_SIZE];

	private static int readIndex;
	private static int writeIndex;

	public static boolean replaying;
	/**
	 * Replay script held as decimal strings and read four at a time from the front: key digit,
	 * release marker, delay, then loop count.
	 */
	public static Vector replayEvents = new Vector();

	public static final void reset()
	{
		pressedKeys = repeatKeys = lastPressed =
				currentKeys = lastKey = holdFrames = 0;
		for(int i = 0; i < MAX_KEYQUEUE_SIZE; i++) {
			keyQueue[i] = 0;
		}
		readIndex = writeIndex = 0;
	}

	/**
	 * Appends rather than replaces, so a script started while another is still queued runs after
	 * it.
	 */
	public static final void startReplay(int[] replayedEvents)
	{
		replaying = true;
		for(int i = 0; i < replayedEvents.length; i++) {
			replayEvents.addElement(String.valueOf(replayedEvents[i]));
		}
	}

	public static final boolean isKeyDown(int keyFlags)
	{
		return (currentKeys & keyFlags) != 0;
	}

	public static final boolean isPressed(int keyFlags)
	{
		// With keyFlags 0 this is true only when nothing was newly pressed on the last update.
		return (keyFlags == 0 && pressedKeys == 0) || (pressedKeys & keyFlags) != 0;
	}

	/**
	 * Folds raw codes into bit flags. A number and its keypad constant give the same flag: 1 and
	 * KEY_NUM2 both give 1. Any unlisted code gives 0.
	 */
	public static final int mapKeyCode(int keyCode)
	{
		int ret = 0;
		switch(keyCode) {
			case -1:
				ret = 524288;
				break;

			case 1:
			case Canvas.KEY_NUM2:
				ret = 1;
				break;

			case 2:
			case Canvas.KEY_NUM8:
				ret = 2;
				break;

			case 3:
			case Canvas.KEY_NUM4:
				ret = 4;
				break;

			case 4:
			case Canvas.KEY_NUM6:
				ret = 8;
				break;

			case 5:
			case 8:
			case Canvas.KEY_NUM5:
				ret = 262144;
				break;

			case 6:
			case 65536:
				ret = 65536;
				break;

			case 7:
			case 131072:
				ret = 131072;
				break;

			case Canvas.KEY_POUND:
				ret = 32768;
				break;

			case Canvas.KEY_STAR:
				ret = 16384;
				break;

			case Canvas.KEY_NUM0:
				ret = 16;
				break;

			case Canvas.KEY_NUM1:
				ret = 32;
				break;

			case Canvas.KEY_NUM3:
				ret = 128;
				break;

			case Canvas.KEY_NUM7:
				ret = 2048;
				break;

			case Canvas.KEY_NUM9:
				ret = 8192;
				break;
		}

		return ret;
	}

	/**
	 * Takes the oldest queued value and advances readIndex modulo 6. With an empty queue nothing
	 * is consumed and lastKey is returned.
	 */
	public static final int pollKey()
	{
		int ret;
		if(writeIndex == readIndex) {
			ret = lastKey;
		} else {
			ret = keyQueue[readIndex];
			readIndex = (readIndex + 1) % MAX_KEYQUEUE_SIZE;
		}
		return ret;
	}

	public static final boolean hasKeyPressed()
	{
		return pressedKeys != 0;
	}

	/**
	 * Call once per frame before testing keys. pressedKeys keeps only the bits that were absent on
	 * the previous update.
	 */
	public static final void updateKeys()
	{
		if(replaying) {
			// An empty script ends the replay; in game state 8 that state is entered again through
			// changeState.
			if(replayEvents.size() == 0) {
				replaying = false;
				if(GameEngine.gameState == 8) {
					GameEngine.changeState(GameEngine.gameState);
				}
				return;
			}
			int delay = Integer.parseInt((String)replayEvents.elementAt(2));
			int down = Integer.parseInt((String)replayEvents.elementAt(1));
			int loop = Integer.parseInt((String)replayEvents.elementAt(3));
			int keyFlags = keyToFlag(Integer.parseInt((String)replayEvents.elementAt(0)));
			// Release marker 2 clears the key from the held set before the new flags are computed.
			if(down == 2) {
				currentKeys &= ~keyFlags;
			}
			// At delay 0 the key is dropped for this update. A positive loop count then resets
			// state and writes back the count minus one; otherwise the four entries are removed so
			// the next event moves up. Example: delay 3 is written back as 2, 1, then 0, so the
			// key stays held for three updates.
			if(delay == 0) {
				keyFlags &= ~keyFlags;
				if(loop > 0) {
					reset();
					replayEvents.removeElementAt(3);
					replayEvents.insertElementAt(String.valueOf(loop - 1), 3);
					return;
				}
				replayEvents.removeElementAt(3);
				replayEvents.removeElementAt(2);
				replayEvents.removeElementAt(1);
				replayEvents.removeElementAt(0);
			} else if(delay > 0) {
				delay--;
				replayEvents.removeElementAt(2);
				replayEvents.insertElementAt(String.valueOf(delay), 2);
			}
			pressedKeys = keyFlags & ~currentKeys;
			currentKeys = keyFlags;
		} else {
			int newKeys = pollKey();
			pressedKeys = newKeys & ~currentKeys;
			currentKeys = newKeys;
		}
		// A press of the same flags within fewer than four updates of the previous press sets
		// repeatKeys and clears lastPressed. A third quick press therefore starts a new count
		// instead of repeating again.
		holdFrames++;
		if(pressedKeys != 0) {
			if(lastPressed != 0 && holdFrames < 4 && lastPressed == pressedKeys) {
				repeatKeys = pressedKeys;
				lastPressed = 0;
			} else {
				holdFrames = 0;
				repeatKeys = 0;
				lastPressed = pressedKeys;
			}
		} else if(repeatKeys != 0) {
			repeatKeys = 0;
		}
	}

	/**
	 * Returns false and drops the value when five values are already waiting.
	 */
	public static final boolean queueKey(int keyCode)
	{
		boolean ret = true;
		if((writeIndex + 1) % MAX_KEYQUEUE_SIZE == readIndex) {
			ret = false;
		} else {
			keyQueue[writeIndex] = keyCode;
			writeIndex = (writeIndex + 1) % MAX_KEYQUEUE_SIZE;
		}
		return ret;
	}

	/**
	 * Maps replay digits 0–11 to the flags mapKeyCode gives the keypad: 2 gives 1, like KEY_NUM2.
	 * Any other value gives -1, which has every bit set.
	 */
	public static final int keyToFlag(int keyValue)
	{
		int ret = -1;

		switch (keyValue) {
			case 0:
				ret = 16;
				break;

			case 1:
				ret = 32;
				break;

			case 2:
				ret = 1;
				break;

			case 3:
				ret = 128;
				break;

			case 4:
				ret = 4;
				break;

			case 5:
				ret = 262144;
				break;

			case 6:
				ret = 8;
				break;

			case 7:
				ret = 2048;
				break;

			case 8:
				ret = 2;
				break;

			case 9:
				ret = 8192;
				break;

			case 10:
				ret = 16384;
				break;

			case 11:
				ret = 32768;
				break;
		}

		return ret;
	}
}
