/*
 * Base class for game objects whose state lives in one shared short array, attrs, indexed by fixed
 * slots, while movement, animation and overlay fields sit beside it. setAttributes installs that
 * array, registers the actor with GameEngine and then calls onInit. After that, update dispatches
 * on the state slot to overridable hooks, and setState or setActionState change the state and call
 * onStateChanged. Animation data comes from GameEngine.animations, chosen by attrs[6] and
 * attrs[7], with the position inside the current action kept in frameOffset. moveBy checks the map
 * and other actors' hit rectangles before committing a position, and render draws floating texts,
 * selection and task markers above the actor. The static cheat flags are shared by every actor and
 * toggled through applyCheat.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import java.io.IOException;
import java.util.Vector;

public abstract class Actor {
	/**
	 * Counts spawnAt calls made with playSound set; shared by all actors and never reset in this
	 * class.
	 */
	public static byte actionCount = 0;
	/**
	 * Slots read here: 0 class id, 1 actor id, 2 flag bits, 3 state, 4 (100 skips collision in
	 * moveBy), 5 (above -1 enables tryDie), 6 animation index, 7 action, 8/9 position, 10-13
	 * bounding box, 15 move direction, 16 facing (0 mirrors boxes).
	 */
	public short[] attrs;
	/**
	 * Index 0 is the frame within the current action and index 1 is the tick within that frame;
	 * both zero means the action has just started.
	 */
	public short[] frameOffset = new short[2];
	/**
	 * Reused by getBoundingBox, so every caller receives the same array and later calls overwrite
	 * earlier results.
	 */
	public short[] rectBuffer = new short[4];
	public byte[][] bodyBoxes;
	public byte[][] hitBoxes;
	public short animIndex;
	/**
	 * Each entry is a String[] of {text, vertical offset as a decimal string}, advanced and
	 * dropped by drawDamageTexts.
	 */
	public Vector damageTexts = new Vector();
	/**
	 * -1 means no selection effect; drawSelection resets it to -1 once GameEngine.drawEffect
	 * reports true.
	 */
	public int selectedIndex = -1;
	public short[] hitRect = new short[4];
	public short lastAction = 0;
	/**
	 * Holds indices into GameEngine.taskStates, stored as strings and parsed in drawEffects.
	 */
	public Vector queuedIndices = new Vector();
	public byte[] buffer;
	public boolean dead;
	public boolean chasing;

	public static boolean fastMode = false;
	public static boolean invincible = false;
	public static boolean skipAnim = false;
	public static boolean godMode = false;
	public static boolean slowMotion = false;
	public static boolean infiniteAmmo = false;
	public short idleState;
	public int moveFrame;
	public short layer;
	public int currentState;
	public int prevState;
	public short posX;
	public short posY;
	public short lastState;
	/**
	 * Index 2 is the step size moveBy uses for directional moves; clampLimits keeps index 4 in
	 * 0..[5] and index 6 in 0..[7].
	 */
	public short[] moveLimits;
	public short[] altLimits;
	public short startY;
	public short startX;
	public short stateTimer;

	public abstract void onInit();

	public abstract void onStateChanged();

	/**
	 * frameDelay is restored to 70 only when fastMode was on, because that is the only flag that
	 * changes it.
	 */
	public static final void resetCheats() {
		if (fastMode) {
			GameEngine.frameDelay = 70L;
		}
		fastMode = false;
		invincible = false;
		skipAnim = false;
		godMode = false;
		slowMotion = false;
		infiniteAmmo = false;
	}

	/**
	 * Tests the committed position attrs[8]/attrs[9], not the probe posX/posY, against the hitRect
	 * of the player and of actors carrying flag 16. It walks GameEngine.actors from the last index
	 * downward while the counter stays above 0 and stops at the first hit.
	 */
	private boolean touchesActor(boolean horizontal, int delta) {
		Actor actor = GameEngine.player;
		boolean hit = actor != null && actor != this && actor.hasFlag(16) && GraphicsUtil.contains(this.attrs[8], this.attrs[9], actor.hitRect);
		if (!hit) {
			int count = GameEngine.actors.length;
			while (--count > 0) {
				actor = GameEngine.actors[count];
				if (actor != null && actor != this && actor.hasFlag(16) && GraphicsUtil.contains(this.attrs[8], this.attrs[9], actor.hitRect)) {
					hit = true;
				}
				if (hit) {
					break;
				}
			}
		}
		return hit;
	}

	/**
	 * Returns 1 for directions 1, 5 and 7, which are the ones that increase X in moveBy, and 0 for
	 * all others.
	 */
	public final short getSideFlag(short side) {
		int result = 0;
		switch (side) {
			case 1: case 5: case 7: result = 1; break;
		}
		return (short) result;
	}

	/**
	 * Ids 8 to 15 act and any other id does nothing. triggersEvent forwards animation frame
	 * commands here, so an animation can toggle these flags.
	 */
	public static final void applyCheat(int cheatId) {
			switch (cheatId) {
				case 8: GameEngine.addItem(1, 400); break;
				case 9: fastMode = !fastMode; if (fastMode) { GameEngine.frameDelay = 150L; } else { GameEngine.frameDelay = 70L; } break;
				case 10: invincible = !invincible; break;
				case 11: skipAnim = !skipAnim; break;
				case 12: godMode = !godMode; break;
				case 13: slowMotion = !slowMotion; break;
				case 14: infiniteAmmo = !infiniteAmmo; break;
				case 15: resetCheats(); break;
			}
	}

	/**
	 * With no text given, type 0 negates the value and type 1 prefixes a plus sign, so 25 becomes
	 * "-25" or "+25". A text added while others are still showing starts at -TextStyle.textOffset,
	 * so it becomes visible later than the earlier ones.
	 */
	public final void addDamageText(int value, String text, int type) {
		if (text == null) {
			if (type == 0) {
				text = String.valueOf(-value);
			} else if (type == 1) {
				text = "+" + value;
			}
		}
		int offset;
		if (this.damageTexts.size() > 0) {
			offset = -TextStyle.textOffset;
		} else {
			offset = 0;
		}
		this.damageTexts.addElement(new String[] { text, String.valueOf(offset) });
	}

	/**
	 * Draws only overlays, and only when an animation is loaded and flag 8192 is clear; the
	 * selection and effect markers are lifted 50 and 55 pixels above camY.
	 */
	public void render(Graphics g, int camX, int camY) throws IOException {
		if (getAnimation() != null && !hasFlag(8192)) {
			drawDamageTexts(g, camX, camY);
			drawSelection(g, camX, camY - 50);
			drawEffects(g, camX, camY - 55);
		}
	}

	/**
	 * Flag 4096 freezes the frame: nextFrame(true) sets it and setFrame clears it.
	 */
	public void refreshFrame() {
		if (!hasFlag(4096)) {
			short frameId = this.attrs[6];
			short anim = this.attrs[7];
			if (frameId >= 0 && anim >= 0) {
				AnimSkeleton skel = GameEngine.animations[frameId];
				if (skel != null) {
					skel.advance(anim, this.frameOffset);
				}
			}
		}
	}

	/**
	 * The array is stored, not copied, and it is set before registerActor and onInit run so both
	 * see the new slots.
	 */
	public void setAttributes(short[] attributes) {
		this.attrs = attributes;
		GameEngine.registerActor(this);
		onInit();
	}

	/**
	 * Compares only Y: with y 100, a y of 114 counts as the same row and 115 does not.
	 */
	public final boolean isSameRow(Actor other) {
		return Math.abs(other.attrs[9] - this.attrs[9]) <= 14;
	}

	/**
	 * Only actors with attrs[5] above -1 that are not yet dead are checked. Returns true only if
	 * GameEngine.checkDeath set dead.
	 */
	public final boolean tryDie() {
		if (this.attrs[5] > -1 && !this.dead) {
			GameEngine.checkDeath(this);
			if (dead) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Accepts every hit by default; subclasses override it.
	 */
	public boolean takeHit(Actor attacker, int extraDamage) {
		return true;
	}

	public final void setPosition(short x, short y) {
		this.attrs[8] = x;
		this.attrs[9] = y;
	}

	/**
	 * Returns null for a negative animation index or an unloaded slot, printing a diagnostic with
	 * the actor and class ids. An exception during the lookup is printed and also yields null.
	 */
	public final AnimSkeleton getAnimation() {
		AnimSkeleton skel = null;
		try {
			short frameId = this.attrs[6];
			if (frameId < 0) {
				return null;
			}
			skel = GameEngine.animations[frameId];
			if (skel == null) {
				System.out.println(new StringBuffer().append(">>ERROR：动画资源没有载入 =null!! getAnimation(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation\n\tactorID=").append(this.attrs[1]).append("\n\tclassID=").append(this.attrs[0]).toString());
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return skel;
	}

	public final short[] getBoundingBox() {
		this.rectBuffer[0] = this.attrs[10];
		this.rectBuffer[1] = this.attrs[11];
		this.rectBuffer[2] = this.attrs[12];
		this.rectBuffer[3] = this.attrs[13];
		return this.rectBuffer;
	}

	/**
	 * Uses the animation's table 2 for the current frame. When attrs[16] is 0 the box is mirrored
	 * about x = 0, so left -5 and right 10 become -10 and 5, and it is then shifted to the actor's
	 * position.
	 */
	public short[] getHitBox() {
		short[] rect = GameEngine.animations[this.attrs[6]].getTable((byte) 2, this.attrs[7], this.frameOffset[0]);
		if ((rect[0] != 0 || rect[0] != rect[2]) && this.attrs[16] == 0) {
			short t = rect[0];
			rect[0] = (short) -rect[2];
			rect[2] = (short) -t;
		}
		GraphicsUtil.offsetRect(rect, this.attrs[8], this.attrs[9]);
		return rect;
	}

	public final short[] getBodyBox() {
		// Same flow as getHitBox, but it reads table 1.
		short[] rect = GameEngine.animations[this.attrs[6]].getTable((byte) 1, this.attrs[7], this.frameOffset[0]);
		if ((rect[0] != 0 || rect[0] != rect[2]) && this.attrs[16] == 0) {
			short t = rect[0];
			rect[0] = (short) -rect[2];
			rect[2] = (short) -t;
		}
		GraphicsUtil.offsetRect(rect, this.attrs[8], this.attrs[9]);
		return rect;
	}

	public abstract byte[][] getFrameData();

	public final int getFrameDelay() {
		return GameEngine.animations[this.attrs[6]].getFrameDelay(this.attrs[7], this.frameOffset[0]);
	}

	/**
	 * The old state is kept in both prevState and lastState and stateTimer restarts.
	 * onStateChanged runs last, so it sees the new state.
	 */
	public void setState(short state) {
		this.currentState = state;
		this.prevState = this.attrs[3];
		this.lastState = this.attrs[3];
		this.attrs[3] = state;
		this.stateTimer = 0;
		onStateChanged();
	}

	/**
	 * States other than 0, 1, 8 and 100 run no hook, and the result is always false.
	 */
	public boolean update() {
		switch (this.attrs[3]) {
			case 0:
				onIdle();
				break;
			case 1:
				onMove();
				break;
			case 8:
				onDefeated();
				break;
			case 100:
				onReturn();
		}
		return false;
	}

	public void onIdle() {
	}

	public void onMove() {
	}

	public void onDefeated() {
	}

	public void onReturn() {
	}

	public abstract boolean isHittable();

	/**
	 * Plain texts rise by 1 per call and signed texts by 2; each is drawn once its offset is above
	 * 0. An entry is dropped when its offset reaches 30.
	 */
	public final void drawDamageTexts(Graphics g, int camX, int camY) {
		for (int i = 0; i < this.damageTexts.size(); i++) {
			String[] entry = (String[]) this.damageTexts.elementAt(i);
			int offset = Integer.parseInt(entry[1]);
			if (entry[0].startsWith("-")) {
				offset += 2;
			} else if (entry[0].startsWith("+")) {
				offset += 2;
			} else {
				offset++;
			}
			if (offset > 0) {
				GraphicsUtil.drawOutlinedText(g, entry[0], camX, camY - 20 - offset, 33, 15776265, 0);
			}
			// The entry is taken out and, while under 30, put back at the same index with its new
			// offset, which keeps the order. For example, "-12" at 28 moves to 30, is drawn once
			// and is dropped.
			this.damageTexts.removeElementAt(i);
			if (offset < 30) {
				entry[1] = String.valueOf(offset);
				this.damageTexts.insertElementAt(entry, i);
			} else {
				// the next entry has moved up to i
				i--;
			}
		}
	}

	/**
	 * With playSound, flag 2048 is set and the shared actionCount grows by one.
	 */
	public final void spawnAt(int x, int y, int layer, boolean playSound) {
		this.startX = (short) x;
		this.startY = (short) y;
		this.layer = (short) layer;
		this.moveFrame = 0;
		// State 100 is the one update() sends to onReturn.
		setState((short) 100);
		if (playSound) {
			setFlag(2048);
			actionCount++;
		}
	}

	public final void clearState() {
		this.chasing = false;
		this.queuedIndices.removeAllElements();
	}

	public final short greaterFlag(int a, int b) {
		return a > b ? (short) 1 : (short) 0;
	}

	/**
	 * Jumps to the last tick of the last frame: an action with 5 frames whose last frame lasts 3
	 * ticks ends at offset (4, 2). When wrap is true, flag 4096 is set and refreshFrame stops
	 * advancing.
	 */
	public final void nextFrame(boolean wrap) {
		AnimSkeleton skel = getAnimation();
		int frameCount = skel.getLength(this.attrs[7]);
		setFrameOffset((short) (frameCount - 1), (short) (skel.getFrameDelay(this.attrs[7], frameCount - 1) - 1));
		if (wrap) {
			setFlag(4096);
		}
	}

	public final void drawSelection(Graphics g, int camX, int camY) {
		if (this.selectedIndex != -1
				&& GameEngine.drawEffect(g, (byte) 0, this.selectedIndex, camX, camY)) {
			setSelectedIndex(-1);
		}
	}

	public final void setSelectedIndex(int index) {
		if (this.selectedIndex != index) {
			this.selectedIndex = index;
		}
	}

	public final void setFrameOffset(short first, short second) {
		this.frameOffset[0] = first;
		this.frameOffset[1] = second;
	}

	/**
	 * Clears the freeze flag and restarts the new action at frame 0, tick 0.
	 */
	public final void setFrame(short frame) {
		if (hasFlag(4096)) {
			clearFlag(4096);
		}
		this.attrs[7] = frame;
		this.frameOffset[1] = 0;
		this.frameOffset[0] = 0;
	}

	/**
	 * dir -1 moves by dx/dy; a result at or past an edge is put 8 pixels inside the map. Otherwise
	 * the actor moves moveLimits[2] pixels: 0 left, 1 right, 2 up, 3 down, 4 up-left, 5 up-right,
	 * 6 down-left, 7 down-right. An axis whose step would leave the map stays put.
	 */
	public final boolean moveBy(int dir, int dx, int dy) {
		short oldX = this.attrs[8];
		short oldY = this.attrs[9];
		this.posX = this.attrs[8];
		this.posY = this.attrs[9];
		// The own map cell is cleared while probing and restored at the old position afterwards
		int savedFlags = GameEngine.map.getLayerAtPixel((byte) 1, this.posX, this.posY);
		GameEngine.map.setLayerAtPixel((byte) 1, this.posX, this.posY, (byte) -1);
		if (dir != -1) {
			short step = this.moveLimits[2];
			switch (dir) {
				case 2:
					if (this.posY > step) this.posY = (short) (this.posY - step);
					break;
				case 3:
					if (this.posY < GameEngine.map.pixelHeight - step) this.posY = (short) (this.posY + step);
					break;
				case 0:
					if (this.posX > step) this.posX = (short) (this.posX - step);
					break;
				case 1:
					if (this.posX < GameEngine.map.pixelWidth - step) this.posX = (short) (this.posX + step);
					break;
				case 5:
					if (this.posY > step) this.posY = (short) (this.posY - step);
					if (this.posX < GameEngine.map.pixelWidth - step) this.posX = (short) (this.posX + step);
					break;
				case 4:
					if (this.posY > step) this.posY = (short) (this.posY - step);
					if (this.posX > step) this.posX = (short) (this.posX - step);
					break;
				case 7:
					if (this.posY < GameEngine.map.pixelHeight - step) this.posY = (short) (this.posY + step);
					if (this.posX < GameEngine.map.pixelWidth - step) this.posX = (short) (this.posX + step);
					break;
				case 6:
					if (this.posY < GameEngine.map.pixelHeight - step) this.posY = (short) (this.posY + step);
					if (this.posX > step) this.posX = (short) (this.posX - step);
					break;
			}
		} else {
			this.posX = (short) (this.posX + dx);
			this.posY = (short) (this.posY + dy);
			if (this.posX <= 0) {
				this.posX = 8;
			} else if (this.posX >= GameEngine.map.pixelWidth) {
				this.posX = (short) (GameEngine.map.pixelWidth - 8);
			}
			if (this.posY <= 0) {
				this.posY = 8;
			} else if (this.posY >= GameEngine.map.pixelHeight) {
				this.posY = (short) (GameEngine.map.pixelHeight - 8);
			}
		}
		// The axes are tested apart (new X at old Y, then old X at new Y), so a diagonal move into
		// a wall can still slide along it. Any axis that did not change counts as unblocked.
		boolean blockedX = false;
		boolean blockedY = false;
		// Actors whose attrs[4] is 100 skip map and actor collision entirely.
		if (this.attrs[4] != 100) {
			if (this.attrs[8] != this.posX) {
				blockedX = GameEngine.map.isBlocked(this.posX, this.attrs[9]);
				if (!blockedX) {
					blockedX = touchesActor(true, this.posX - this.attrs[8]);
				}
			}
			if (this.attrs[9] != this.posY) {
				blockedY = GameEngine.map.isBlocked(this.attrs[8], this.posY);
				if (!blockedY) {
					blockedY = touchesActor(false, this.posY - this.attrs[9]);
				}
			}
		}
		// SlimeMonster actors leaving GameEngine.walkArea get only their Y change refused; the X
		// change can still apply.
		if (this instanceof SlimeMonster && !GraphicsUtil.contains(this.posX, this.posY, GameEngine.walkArea)) {
			blockedY = true;
		}
		if (!blockedX) {
			setPosition(this.posX, this.attrs[9]);
		}
		if (!blockedY) {
			setPosition(this.attrs[8], this.posY);
		}
		GameEngine.map.setLayerAtPixel((byte) 1, oldX, oldY, (byte) savedFlags);
		// False only when both axes were blocked.
		return !blockedX || !blockedY;
	}

	public final void setActionState(short value) {
		// This slot is also the direction moveByStep passes to moveBy.
		this.attrs[15] = value;
		onStateChanged();
	}

	public final void resetToIdle() {
		this.attrs[15] = this.idleState;
		onStateChanged();
	}

	/**
	 * Swaps the animation's per-frame step in for the normal step size, then restores it. With a
	 * frame step of 6 and a normal step of 4, the actor moves 6 and moveLimits[2] returns to 4; a
	 * step of 0 does nothing.
	 */
	public final void moveByStep() {
		short dx = (short) getStep();
		if (dx != 0) {
			short saved = this.moveLimits[2];
			this.moveLimits[2] = dx;
			moveBy(this.attrs[15], 0, 0);
			this.moveLimits[2] = saved;
		}
	}

	/**
	 * For example, index 4 at -3 becomes 0, and at 12 with a maximum of 10 it becomes 10.
	 */
	public final void clampLimits() {
		if (this.moveLimits[4] < 0) {
			this.moveLimits[4] = 0;
		} else if (this.moveLimits[4] > this.moveLimits[5]) {
			this.moveLimits[4] = this.moveLimits[5];
		}
		if (this.moveLimits[6] < 0) {
			this.moveLimits[6] = 0;
		} else if (this.moveLimits[6] > this.moveLimits[7]) {
			this.moveLimits[6] = this.moveLimits[7];
		}
	}

	public final void drawEffects(Graphics g, int camX, int camY) {
		int highestPriority = -1;
		boolean highlighted = false;
		if (this.queuedIndices.size() > 0) {
			int i = this.queuedIndices.size();
			// Walks backwards so removing entries whose task state is 100 does not skip any that
			// have not been checked.
			while (--i >= 0) {
				int index = Integer.parseInt((String) this.queuedIndices.elementAt(i));
				short priority = GameEngine.taskStates[index];
				if (priority == 100) {
					this.queuedIndices.removeElementAt(i);
				} else {
					if (priority > highestPriority) {
						highestPriority = priority;
					}
				}
			}
			// Any surviving entry suppresses drawIfNear. States 0 to 99 draw the marker, while
			// states above 99 draw nothing here.
			if (highestPriority != -1) {
				if (highestPriority == 0) {
					highlighted = true;
					GameEngine.drawEffect(g, (byte) 0, -1, camX, camY);
				} else if (highestPriority >= 1
						&& highestPriority < 99) {
					highlighted = true;
					GameEngine.drawEffect(g, (byte) 0, -1, camX, camY);
				} else {
					if (highestPriority == 99) {
						GameEngine.drawEffect(g, (byte) 0, -1, camX, camY);
					}
					highlighted = true;
				}
			}
		}
		if (!highlighted) {
			drawIfNear(g, camX, camY + 5);
		}
	}

	/**
	 * Uses Manhattan distance to the player: dx 60 plus dy 40 gives 100, which is under 104, so
	 * the marker is drawn.
	 */
	public final void drawIfNear(Graphics g, int camX, int camY) {
		if (this.chasing
				&& Math.abs(GameEngine.player.attrs[8] - this.attrs[8]) + Math.abs(GameEngine.player.attrs[9] - this.attrs[9]) < 104) {
			GameEngine.drawEffect(g, (byte) 0, -1, camX, camY);
		}
	}

	public final void setFlag(int flag) {
		// The flags live in a short, so only the low 16 bits survive.
		this.attrs[2] = (short) (this.attrs[2] | flag);
	}

	public final void clearFlag(int flag) {
		this.attrs[2] = (short) (this.attrs[2] & ~flag);
	}

	public final boolean hasFlag(int flag) {
		return (this.attrs[2] & flag) != 0;
	}

	public final int getTotalTicks() {
		return GameEngine.animations[this.attrs[6]].getTotalTicks(this.attrs[7]);
	}

	public int getFrameTime() {
		return GameEngine.animations[this.attrs[6]].getFrameTime(this.attrs[7], this.frameOffset[0]);
	}

	public final int getElapsedTicks() {
		return GameEngine.animations[this.attrs[6]].getElapsedTicks(this.attrs[7], this.frameOffset);
	}

	public final boolean hasNoOffset() {
		return this.frameOffset[0] == 0 && this.frameOffset[1] == 0;
	}

	/**
	 * The frame flag counts only on tick 0, so it is reported once per frame rather than on every
	 * tick.
	 */
	public boolean isFrameReady() {
		boolean result = GameEngine.animations[this.attrs[6]].hasFlag(this.attrs[7], this.frameOffset[0]);
		return this.frameOffset[1] == 0 && result;
	}

	/**
	 * Every command is passed to applyCheat, so commands 8 to 15 toggle cheats. The result is true
	 * only for commands 1 to 7 on the frame's first tick.
	 */
	public boolean triggersEvent() {
		int eventId = GameEngine.animations[this.attrs[6]].getFrameCommand(this.attrs[7], this.frameOffset[0]);
		applyCheat(eventId);
		return this.frameOffset[1] == 0 && eventId > 0 && eventId < 8;
	}

	/**
	 * Returns 0 when the animation slot is empty; the other animation getters here index it
	 * directly.
	 */
	public int getFrameTotal() {
		AnimSkeleton skel = GameEngine.animations[this.attrs[6]];
		return skel == null ? 0 : skel.getFrameInfo(this.attrs[7]);
	}

	/**
	 * Supplies the per-frame step that moveByStep moves by.
	 */
	public int getStep() {
		return GameEngine.animations[this.attrs[6]].getFrameStep(this.attrs[7], this.frameOffset[0]);
	}
}
