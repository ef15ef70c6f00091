/*
 * Runs one key-driven fighting actor. Each update reads keys into a per-tick code in state,
 * derives a facing from it, then runs the handler for the action state in attrs[3]: idle 0, move
 * 1, step chain 2 to 4, runs 5 to 7, defeat 8, return 100. Key sequences are tracked in slots and
 * frames, and a completed one injects its action code, such as 18, into state. setState resets
 * per-state counters and then calls onStateChanged to pick the sprite frame. Blows go from
 * attackNearby to each overlapping target's takeHit.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

public final class SlimeMonster extends Actor {

    /**
     * Maps action state attrs[3], rows 0 to 8, to a sprite frame. When attrs[6] is 0,
     * onStateChanged indexes this table directly, so attrs[3] must stay in 0..8; for example,
     * state 0 gives frame 3 and state 8 gives frame 8.
     */
    public static final short[][] stateMap = {
            {3}, {4}, {5}, {6}, {7}, {0}, {1}, {2}, {8}
        };
    /**
     * Each row holds its own index, so frameTable[4][0] is 4.
     */
    public static final short[][] frameTable = {
            {0}, {1}, {2}, {3}, {4}, {5}
        };
    public static final short DIR_LEFT = 0;
    public static final short DIR_RIGHT = 1;
    public static final short DIR_UP = 2;
    public static final short DIR_DOWN = 3;
    public static final short STATE_IDLE = 0;
    public static final short STATE_MOVE = 1;
    public static final short STATE_ATTACK = 2;
    /**
     * Shared by every instance. setState(8) sets it to 40, and update decrements it only while it
     * is 0 or more, so it settles at -1. isHittable needs it at 0 or below; from 40 that takes 40
     * updates.
     */
    public static int cooldown = -1;
    /**
     * Static, so the frame left by one instance is the starting value for any instance's next
     * onStateChanged call, including the state 0 case that subtracts 3 from it.
     */
    private static short frameIndex = 0;
    /**
     * Read only in updateIdle with state 0, which plays track 0 once and flips it back to false.
     */
    public static boolean pendingToggle = false;
    /**
     * Column indices into each row of slots.
     */
    static public int SLOT_STATUS = 0;
    static public int SLOT_PRIORITY = 1;
    static public int SLOT_TIMER = 2;
    static public int SLOT_FLAG = 3;
    static public int SLOT_ACTION = 4;
    static public int SLOT_PERIOD = 5;
    /**
     * Per-tick input code set by selectState: 0 for no input, 1 to 8 from keys, or a completed
     * slot's SLOT_ACTION value such as 18.
     */
    private int state;
    /**
     * Set by updateState when the requested facing is opposite to attrs[15]; onMove then goes idle
     * instead of moving.
     */
    private boolean facingMatch = false;
    /**
     * Position in the 2-to-4 step chain. setState keeps it equal to attrs[3] minus 2 on entering
     * those states, and updateWalk advances it.
     */
    private int stepCount = 0;
    /**
     * Set when attackNearby lands a blow. It holds back the frameOffset[1] advance at the end of
     * that update and is cleared right after.
     */
    public boolean attackedThisTurn = false;
    /**
     * Counts action-18 input in updateWalk; setState zeroes it on entering states 2, 3 and 4.
     */
    public int waitCount = 0;
    /**
     * Key sequence per slot: frames[i][n] is the key updateSlots waits for when
     * slots[i][SLOT_STATUS] is n. Slot 0 has no keys; slot 1 needs one.
     */
    public int[][] frames = {new int[0], {262656}, {16384}, {32768}, {16}};
    /**
     * One row per key sequence, read through the SLOT_* columns. Status -2 means clearSlot never
     * resets the slot and updateSlots never advances it; 0 or more counts matched keys; -1 means
     * complete. Slot 1 has priority 2, flag 0, action 18 and period 1.
     */
    public int[][] slots = {{-2, -1, 0, 1, 0, 1}, {0, 2, 0, 0, 18, 1}};
    /**
     * -1 means none. takeHit puts the actor at this index into STATE_ATTACK once and then resets
     * it; setState also clears it on entering states 1 to 4.
     */
    public int targetIndex = -1;

    @Override
    public final void onInit() {
        // Allocates fresh stats on each init. Entries not set here, such as index 18, stay 0;
        // attackNearby reads index 18 from targets as a dodge value.
        moveLimits = new short[42];
        moveLimits[0] = 1;
        moveLimits[28] = -1;
        moveLimits[29] = -1;
        moveLimits[30] = -1;
        moveLimits[31] = -1;
        moveLimits[13] = 0;
        // 4/5 is HP
        moveLimits[4] = 1000;
        moveLimits[5] = 1000;
        moveLimits[6] = 100;
        moveLimits[7] = 100;
        // The cooldown is static, so initialising any instance clears the shared cooldown for all
        // of them.
        cooldown = -1;
        // 8 is attack, 9 is defense
        moveLimits[8] = 60;
        moveLimits[9] = 30;
    }

    /**
     * Draw this actor.
     * @throws IOException
     */
    @Override
    public final void render(javax.microedition.lcdui.Graphics g, int x, int y) throws IOException {
        // With no skeleton nothing is drawn, not even the HP bar.
        AnimSkeleton skeleton = getAnimation();

        if (skeleton != null) {
            // attrs[7] and frameOffset[0] pick the frame. The boolean is true while attrs[16] is
            // 0, which updateState sets for states 3, 5 and 7.
            skeleton.drawFrame(g, attrs[7], frameOffset[0],
                    x, y, (attrs[16] == 0), altLimits);
            // Flag 1 << 13 is set by onDefeated, and from then on only the sprite is drawn.
            if (!hasFlag(1 << 13)) {
                drawDamageTexts(g, x, y);
                // onDefeated sets gameFlags[18] to 4, so the bar vanishes after defeat even if
                // attrs[3] leaves state 8.
                if (attrs[3] != 8 && GameEngine.gameFlags[18] == 1) {
                    // HP bar with an outlined label
                    int progress = moveLimits[4] * 218 / moveLimits[5] + 1;
                    // Above half is green, above a quarter is yellow, otherwise red. Exactly 500
                    // of 1000 is not above half, so it draws yellow.
                    if (moveLimits[4] > moveLimits[5] / 2) {
                        g.setColor(0x00ff00);
                    } else if (moveLimits[4] > moveLimits[5] / 4) {
                        g.setColor(0xffff00);
                    } else {
                        g.setColor(0xff0000);
                    }
                    g.fillRect(10, 60, progress, 5);
                    g.setColor(0x000000);
                    // A black outer frame, then a light inner frame over the fill area.
                    g.drawRect(9, 59, 220, 7);
                    g.setColor(248, 248, 112);
                    g.drawRect(10, 60, 218, 5);
                    g.setColor(0x000000);
                    // 36 is Graphics.BOTTOM | Graphics.LEFT (32 + 4), so each string hangs above
                    // its point.
                    int type = 36;
                    // Four black copies, each shifted one pixel left, up, right or down, form an
                    // outline around the coloured copy drawn last at 10, 60.
                    g.drawString(new StringBuffer().append("体力: ").append(moveLimits[4]).append("/")
                        .append(moveLimits[5]).toString(), 9, 60, type);
                    g.drawString(new StringBuffer().append("体力: ").append(moveLimits[4]).append("/")
                        .append(moveLimits[5]).toString(), 10, 59, type);
                    g.drawString(new StringBuffer().append("体力: ").append(moveLimits[4]).append("/")
                        .append(moveLimits[5]).toString(), 11, 60, type);
                    g.drawString(new StringBuffer().append("体力: ").append(moveLimits[4]).append("/")
                        .append(moveLimits[5]).toString(), 10, 61, type);
                    // The same thresholds are tested again to colour the text like the bar.
                    if (moveLimits[4] > moveLimits[5] / 2) {
                        g.setColor(0x00ff00);
                    } else if (moveLimits[4] > moveLimits[5] / 4) {
                        g.setColor(0xffff00);
                    } else {
                        g.setColor(0xff0000);
                    }
                    g.drawString(new StringBuffer().append("体力: ").append(moveLimits[4]).append("/")
                        .append(moveLimits[5]).toString(), 10, 60, type);
                }
                // These are drawn 50 and 55 pixels above the actor position.
                drawSelection(g, x, y - 50);
                drawEffects(g, x, y - 55);
            }
        }
    }

    /**
     * Take a hit from another actor.
     * @param attacker The attacking actor.
     * @param extraDamage Extra damage.
     * @return false if the hit was ignored.
     */
    @Override
    public final boolean takeHit(Actor attacker, int extraDamage) {
        // Flag 1 << 13 is set by onDefeated, and after that every hit is ignored.
        if (hasFlag(1 << 13)) {
            return false;
        } else {
            // deduct HP lost during attack
            if (attacker.moveLimits[8] + extraDamage - moveLimits[9] >= 0) {
                moveLimits[4] -= (attacker.moveLimits[8] + extraDamage - moveLimits[9]);
            }
            // HP is not clamped and may end below zero.
            if (moveLimits[4] <= 0) {
                setState((short) 8);
                setFlag(1 << 14);
            }
            // The actor stored in targetIndex is switched to attack only after the damage is
            // applied, and only once.
            if (targetIndex != -1) {
                GameEngine.actors[targetIndex].setState(STATE_ATTACK);
                targetIndex = -1;
            }
            return true;
        }
    }

    /**
     * Clear a slot.
     * @param slot If -1, clear all slots. Otherwise, clear a particular slot.
     */
    public final void clearSlot(int slot) {
        // slot must be -1 or a valid row index. Rows with status -2 are skipped in both branches.
        if (slot == -1) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i][SLOT_STATUS] != -2) {
                    // A zero status restarts the sequence at its first key, and the timer restarts
                    // its period.
                    slots[i][SLOT_STATUS] = 0;
                    slots[i][SLOT_TIMER] = 0;
                }
            }
        } else {
            if (slots[slot][SLOT_STATUS] != -2) {
                slots[slot][SLOT_STATUS] = 0;
                slots[slot][SLOT_TIMER] = 0;
            }
        }
    }

    /**
     * Select a sprite frame, based on the actor's direction and action state.
     */
    @Override
    public final void onStateChanged() {
        // State 100 is the return walk driven by onReturn.
        if (attrs[3] == 100) {
            // Outside debug level 1 the frame is fixed at stateMap[1][0], which is 4.
            if (GameEngine.debugLevel == 1) {
                System.out.println(new StringBuffer().append("baseInfo[INFO_OBJ_DIR]").append(attrs[15]).toString());
                System.out.println(new StringBuffer().append("order").append(state).toString());
                // Facing 2 gives frame 4, 3 gives 5, and 0 or 1 gives 3; any other facing keeps
                // the previous frameIndex.
                if (attrs[15]
                    == 2) {
                    frameIndex = frameTable[4][0];
                } else if (attrs[15]
                    == 3) {
                    frameIndex = frameTable[5][0];
                } else if (attrs[15]
                    == 0) {
                    frameIndex = frameTable[3][0];
                } else if (attrs[15]
                    == 1) {
                    frameIndex = frameTable[3][0];
                }
                // Copies the facing into attrs[16], which render passes to drawFrame.
                attrs[16] = attrs[15];
                super.setFrame(frameIndex);
            } else {
                super.setFrame(stateMap[1][0]);
            }
        } else {
            // With attrs[6] at 0 the frame comes from the action state. Otherwise it comes from
            // this tick's input code.
            if (attrs[6] == 0) {
                super.setFrame(stateMap[attrs[3]][0]);
            } else {
                // Codes 1 and 2 give frames 4 and 5, and codes 3 to 8 give frame 3. Code 18 and
                // other codes keep the last frameIndex.
                if (state
                    == 1) {
                    frameIndex = frameTable[4][0];
                } else if (state
                    == 2) {
                    frameIndex = frameTable[5][0];
                } else if (state
                    == 3) {
                    frameIndex = frameTable[3][0];
                } else if (state
                    == 4) {
                    frameIndex = frameTable[3][0];
                }
                if (state
                    == 5 || state == 6 || state == 7 || state == 8) {
                    frameIndex = frameTable[3][0];
                }
                // Code 0 steps back by 3, so frame 4 becomes 1, 5 becomes 2 and 3 becomes 0.
                // Frames below 3, such as 1, are kept.
                if (state
                    == 0) {
                    frameIndex = (short) (frameIndex - 3 >= 0 ? frameIndex - 3 : frameIndex);
                }

                super.setFrame(frameIndex);
            }
        }
    }

    /**
     * Change the action state of this actor.
     * @param newState action state
     */
    @Override
    public final void setState(short newState) {
        Actor.resetCheats();
        // The old state is saved before attrs[3] is overwritten so the switch below can test it.
        lastState = attrs[3];
        attrs[3] = newState;
        stateTimer = 0;
        resetToIdle();

        // Leaving state 0 restarts the step count; the second switch may then set it again for
        // states 2 to 4.
        switch (lastState) {
            case 0: {
                stepCount = 0;
                break;
            }
            default: {
            }
        }
        switch (attrs[3]) {
            case 1: {
                targetIndex = -1;
                break;
            }
            case 2: {
                // stepCount becomes newState minus 2 (2 gives 0, 3 gives 1, 4 gives 2), so
                // updateWalk continues the chain from the entered state.
                waitCount = 0;
                stepCount = 0;
                targetIndex = -1;
                break;
            }
            case 3: {
                waitCount = 0;
                stepCount = 1;
                targetIndex = -1;
                break;
            }
            case 4: {
                waitCount = 0;
                stepCount = 2;
                targetIndex = -1;
                break;
            }
            case 8: {
                // cooldown is static, so one instance entering state 8 makes isHittable false for
                // all of them until it runs out.
                cooldown = 40;
                break;
            }
            default: {
            }
        }
        // getFrameTotal is called only after onStateChanged has set the new frame. Its short
        // result overwrites the 5 or 6 that the movement methods put in moveLimits[2].
        onStateChanged();
        moveLimits[2] = (short) getFrameTotal();
    }

    /**
     * Update for each "tick".
     * @return always false.
     */
    @Override
    public final boolean update() {

        // scan keys
        if (KeyState.hasKeyPressed()) {
            // Sequences advance only on ticks with a key pressed, but selectState runs every tick,
            // so slot timers still age without input.
            updateSlots();
        }
        // Order matters: selectState fills state, and updateState derives idleState and
        // facingMatch from it before any handler below reads them.
        selectState();
        updateState();

        // A step is taken only when neither invincible nor skipAnim is set and isFrameReady
        // returns true.
        if (!invincible && !skipAnim) {
            if (super.isFrameReady()) {
                super.moveByStep();
            }
        }
        // Every instance's update decrements the shared counter, so several instances shorten the
        // cooldown together.
        if (cooldown >= 0) {
            cooldown--;
        }

        // Handlers may call setState and change attrs[3]; the new state's handler runs on the next
        // update.
        switch (attrs[3]) {
            case 0: {
                updateIdle();
                break;
            }
            case 1: {
                onMove();
                break;
            }
            case 2:
            case 3:
            case 4: {
                // Step states are kept only while gameFlags[18] is 1; otherwise they fall back to
                // idle at once.
                if (GameEngine.gameFlags[18] == 1) {
                    updateWalk();
                } else {
                    setState(STATE_IDLE);
                }
                break;
            }
            case 5:
            case 6:
            case 7: {
                updateRun();
                break;
            }
            case 8: {
                onDefeated();
                break;
            }
            case 100: {
                onReturn();
                break;
            }
            default: {
            }
        }
        // A tick that landed a blow holds the frame offset for one tick.
        if (super.isFrameReady() && !attackedThisTurn) {
            frameOffset[1]
                += super.getFrameDelay();
        }
        attackedThisTurn = false;
        return false;
    }

    @Override
    public final boolean isHittable() {
        // A null moveLimits skips the HP test by short-circuit. Otherwise HP of exactly -1 also
        // makes the actor unhittable.
        return (moveLimits == null || moveLimits[4] != -1) && hasFlag(1 << 4) && hasFlag(1 << 3) && !hasFlag(1 << 13)
            && attrs[3] != 8 && attrs[3] != 5 && cooldown <= 0;
    }

    public final void updateIdle() {
        // HP at or below zero is also caught here while gameFlags[18] is 1, not only inside
        // takeHit.
        if (moveLimits[4] <= 0 && GameEngine.gameFlags[18] == 1) {
            setState((short) 8);
            setFlag(1 << 14);
        }
        // Dispatches on this tick's input code rather than on the action state.
        switch (state) {
            case 0: {
                if (pendingToggle) {
                    GameEngine.soundPlayer.playTrack(0, 1);
                    pendingToggle = !pendingToggle;
                }
                break;
            }
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                // Both branches go to STATE_MOVE; the first also calls resetToIdle when the facing
                // differs from idleState.
                if (attrs[15] != idleState) {
                    resetToIdle();
                    setState(STATE_MOVE);
                } else {
                    setState(STATE_MOVE);
                }
                break;
            }
            // A completed sequence with action 18 starts the step chain at state 2.
            case 18: {
                setState(STATE_ATTACK);
                break;
            }
            default: {
            }
        }
    }

    public final void updateWalk() {
        // While isFrameReady returns true the tick is spent attacking; the chain logic below runs
        // only between those ticks.
        if (super.isFrameReady()) {
            attackNearby();
        } else {
            switch (state) {
                case 0: {
                    // Without new input the chain ends: waitCount is 0 after each setState into
                    // states 2 to 4, so this normally goes idle.
                    if (super.hasNoOffset()) {
                        if (waitCount > 0) {
                            waitCount--;
                            stepCount++;
                            if (stepCount > 2) {
                                stepCount = 0;
                                setState(STATE_IDLE);
                            } else {
                                setState((short) (stepCount + 2));
                            }
                        } else {
                            setState(STATE_IDLE);
                        }
                    }
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    // Any direction input ends the chain once hasNoOffset returns true. The facing
                    // is still checked against idleState in the same tick.
                    if (super.hasNoOffset()) {
                        setState(STATE_MOVE);
                    }

                    if (attrs[15] != idleState) {
                        resetToIdle();
                    }
                    break;
                }
                case 18: {
                    // Each tick of action 18 adds one. Trace: in state 2, waitCount becomes 1,
                    // then 0, stepCount becomes 1, and setState(3) follows; the next press gives
                    // state 4, and the one after wraps stepCount to 0 and gives state 2 again.
                    waitCount++;
                    if (super.hasNoOffset()) {
                        if (waitCount > 0) {
                            waitCount--;
                            stepCount++;
                        } else {
                            stepCount = 0;
                        }
                        if (stepCount > 2) {
                            stepCount = 0;
                            setState((short) (stepCount + 2));
                        } else {
                            setState((short) (stepCount + 2));
                        }
                    }
                    break;
                }
                default: {
                }
            }
        }

    }

    public final void updateRun() {
        // A run lasts until hasNoOffset returns true, moving 5 per step in the current facing.
        if (super.hasNoOffset()) {
            setState(STATE_IDLE);
        }
        moveLimits[2] = 5;
        moveBy(attrs[15], moveLimits[2], moveLimits[2]);
    }

    /**
     * Walk back towards the start position.
     */
    public final void updateReturn() {
        // A new direction is worked out only when attrs[8] is not below startX. Otherwise DIR_RIGHT
        // is kept.
        int localDirection = DIR_RIGHT;
        if (attrs[8] >= startX) {
            if (attrs[8] > startX) {
                localDirection = DIR_LEFT;
            } else if (attrs[9] < startY) {
                localDirection = DIR_DOWN;
            } else if (attrs[9] > startY) {
                localDirection = DIR_UP;
            }
        }
        // setActionState is called only when the facing actually changes.
        if (localDirection != attrs[15]) {
            super.setActionState((short) localDirection);
        }
        moveLimits[2] = 5;
        // A failed move counts toward moveFrame; once it reaches 4 the walk stops wherever the
        // actor is.
        if (!moveBy(attrs[15], 0, 0)) {
            moveFrame++;
        }
        // snap to the start position once it has been passed
        switch (attrs[15]) {
            // Compares posX or posY with the start and, once passed, writes the start into
            // attrs[8] or attrs[9] for the current facing.
            case DIR_LEFT: {
                if (posX < startX) {
                    attrs[8] = startX;
                }
                break;
            }
            case DIR_RIGHT: {
                if (posX > startX) {
                    attrs[8] = startX;
                }
                break;
            }
            case DIR_UP: {
                if (posY < startY) {
                    attrs[9] = startY;
                }
                break;
            }
            case DIR_DOWN: {
                if (posY > startY) {
                    attrs[9] = startY;
                }
                break;
            }
            default: {
            }
        }
        // Arrival allows 5 either way on each axis. For example, attrs[8] = startX + 3 and
        // attrs[9] = startY - 5 count as home.
        if (moveFrame >= 4 || ((attrs[8] >= (startX - 5)) && attrs[8] <= (startX + 5)
            && attrs[9] >= (startY - 5) && attrs[9] <= (startY + 5))) {
            setState(STATE_IDLE);
            setFlag(layer);
            // Flag 1 << 11 is cleared once, and actionCount drops by one only when the flag was
            // set.
            if (hasFlag(1 << 11)) {
                clearFlag(1 << 11);
                actionCount--;
            }
        }
    }

    public final void updateState() {
        // Reset every tick, so a stop requested in one tick does not carry into the next.
        facingMatch = false;

        // attrs[16] becomes 0 for codes 3, 5, 7, 11, 13 and 15 and 1 for codes 4, 6, 8, 12, 14 and
        // 16. Codes 0, 1, 2 and 18 leave it unchanged.
        switch (state) {
            case 3:
            case 5:
            case 7:
            case 11:
            case 13:
            case 15:
                attrs[16] = 0;
                break;
            case 4:
            case 6:
            case 8:
            case 12:
            case 14:
            case 16:
                attrs[16] = 1;
                break;
            default:
                break;
        }
        // Codes 9 to 16 map like 1 to 8. Code 1 gives 2 (DIR_UP), 2 gives 3 (DIR_DOWN), 3 gives 0
        // (DIR_LEFT) and 4 gives 1 (DIR_RIGHT). Codes 0 and 18 keep the previous idleState.
        switch (state) {
            case 1:
            case 9:
                idleState = 2;
                break;
            case 2:
            case 10:
                idleState = 3;
                break;
            case 3:
            case 11:
                idleState = 0;
                break;
            case 4:
            case 12:
                idleState = 1;
                break;
            case 5:
            case 13:
                idleState = 4;
                break;
            case 6:
            case 14:
                idleState = 5;
                break;
            case 7:
            case 15:
                idleState = 6;
                break;
            case 8:
            case 16:
                idleState = 7;
                break;
            default:
                break;
        }
        // true when the requested direction is opposite to the current one
        if (idleState == 2 && attrs[15] == 3) {
            facingMatch = true;
        } else if (idleState == 3 && attrs[15] == 2) {
            facingMatch = true;
        } else if (idleState == 0 && attrs[15] == 1) {
            facingMatch = true;
        } else if (idleState == 1 && attrs[15] == 0) {
            facingMatch = true;
        } else if (idleState == 4 && attrs[15] == 7) {
            facingMatch = true;
        } else if (idleState == 7 && attrs[15] == 4) {
            facingMatch = true;
        } else if (idleState == 5 && attrs[15] == 6) {
            facingMatch = true;
        } else if (idleState == 6 && attrs[15] == 5) {
            facingMatch = true;
        }
    }

    public final void selectState() {
        // Two-key combinations are tested before single keys, and the first match wins; with keys
        // 65 and 260 both down the code is 5, not 1.
        state = 0;
        if (((KeyState.isKeyDown(65) && KeyState.isKeyDown(260))
            || KeyState.isKeyDown(32))) {
            state = 5;
        } else if (((KeyState.isKeyDown(65) && KeyState.isKeyDown(1032))
            || KeyState.isKeyDown(128))) {
            state = 6;
        } else if (((KeyState.isKeyDown(4098) && KeyState.isKeyDown(260))
            || KeyState.isKeyDown(2048))) {
            state = 7;
        } else if (((KeyState.isKeyDown(4098) && KeyState.isKeyDown(1032))
            || KeyState.isKeyDown(8192))) {
            state = 8;
        } else if (KeyState.isKeyDown(65)) {
            state = 1;
        } else if (KeyState.isKeyDown(4098)) {
            state = 2;
        } else if (KeyState.isKeyDown(260)) {
            state = 3;
        } else if (KeyState.isKeyDown(1032)) {
            state = 4;
        }

        // completed key combos override the plain key state
        if (attrs[6] != 1) {
            // chosen starts at 0 even when slot 0 is not complete, so the priority test compares
            // against slot 0's row.
            int chosen = 0;
            for (int slot = 0; slot < slots.length; slot++) {
                if (slots[slot][SLOT_STATUS] == -1) {
                    // The first completed slot seen while no key code is set supplies the action.
                    if (state == 0) {
                        state = slots[slot][SLOT_ACTION];
                        // Flag 1 keeps the slot complete while its last key is held. Otherwise it
                        // resets at once, so the action lasts one tick. A slot with flag 1 needs a
                        // non-empty frames row.
                        if (slots[slot][SLOT_FLAG] == 1 && KeyState.isKeyDown(frames[slot][frames[slot].length - 1])) {
                            chosen = slot;
                        } else {
                            clearSlot(slot);
                            chosen = slot;
                        }
                    } else if (slots[slot][SLOT_PRIORITY] > slots[chosen][SLOT_PRIORITY]) {
                        clearSlot(chosen);
                        state = slots[slot][SLOT_ACTION];
                        if (slots[slot][SLOT_FLAG] == 1 && KeyState.isKeyDown(frames[slot][frames[slot].length - 1])) {
                            chosen = slot;
                        } else {
                            clearSlot(slot);
                            chosen = slot;
                        }
                    }
                } else if (slots[slot][SLOT_STATUS] >= 0) {
                    // SLOT_PERIOD must be non-zero for any slot that reaches status 0 or more, or
                    // the modulo throws ArithmeticException. With period 1 the timer reaches 1, 1
                    // % 1 is 0, and progress resets every tick.
                    slots[slot][SLOT_TIMER]++;
                    if (slots[slot][SLOT_TIMER] % slots[slot][SLOT_PERIOD] == 0) {
                        clearSlot(slot);
                    }
                }
            }
        }

    }

    public final void updateSlots() {
        // Trace for slot 1: at status 0, key frames[1][0] down gives status 1, which equals the
        // row length 1, so it becomes -1 (complete) in one press.
        for (int i = 0; i < slots.length; i++) {
            int status = slots[i][SLOT_STATUS];
            if (status >= 0) {
                if (KeyState.isKeyDown(frames[i][status])) {
                    slots[i][SLOT_STATUS]++;
                    slots[i][SLOT_TIMER] = 0;
                    if (slots[i][SLOT_STATUS] >= frames[i].length) {
                        slots[i][SLOT_STATUS] = -1;
                    }
                } else {
                    // On a tick with a key pressed, any slot whose expected key is not down loses
                    // its progress.
                    clearSlot(i);
                }
            }
        }
    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    @Override
    public final void onMove() {
        // When facingMatch is set, an opposite-direction request stops the move instead of
        // reversing it.
        if (facingMatch) {
            setState(STATE_IDLE);
        } else {
            // Speed 6 is written into moveLimits[2] before moving, replacing the frame total that
            // setState stored there.
            moveLimits[2] = 6;
            switch (state) {
                case 0: {
                    setState(STATE_IDLE);
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8: {
                    if (attrs[15] != idleState) {
                        resetToIdle();
                    }

                    // Moves along the current facing attrs[15], not along idleState.
                    moveBy(attrs[15], moveLimits[2], moveLimits[2]);
                    break;
                }
                case 18: {
                    setState(STATE_ATTACK);
                    break;
                }
                default: {
                }
            }
        }
    }

    @Override
    public final void onReturn() {
        updateReturn();
    }

    @Override
    public final void onDefeated() {
        // onDefeated runs every tick of state 8, but the flags and gameFlags[18] change only once
        // hasNoOffset returns true.
        if (super.hasNoOffset()) {
            // Once the offset is gone, takeHit ignores hits and isHittable turns false.
            // gameFlags[18] becomes 4, which hides the HP bar and stops updateWalk.
            setFlag(1 << 13);
            clearFlag(1 << 4);
            clearFlag(1 << 14);
            GameEngine.gameFlags[18] = 4;
        }
        // The actor keeps moving along its facing at the value setState left in moveLimits[2].
        moveBy(attrs[15], moveLimits[2], moveLimits[2]);
    }

    public final void attackNearby() {
        if (super.isFrameReady()) {
            // Each landed target in one tick receives its own blow.
            if (super.triggersEvent()) {
                attackedThisTurn = false;
                for (int i = 0; i < GameEngine.actorCount; i++) {
                    Actor target = GameEngine.actors[GameEngine.actorOrder[i]];
                    // targets in states 4 and 5 dodge with a third of the usual chance
                    if (target != null && super.isSameRow(target) && target.isHittable()
                            && GraphicsUtil.rectsIntersect(getHitBox(), target.getBodyBox())
                            && (target.attrs[3] != 4 && target.attrs[3] != 5
                                || !GraphicsUtil.chance(target.moveLimits[18] / 3, 100))
                            && (target.attrs[3] == 4 || target.attrs[3] == 5
                                || !GraphicsUtil.chance(target.moveLimits[18], 100))) {
                        // The target is turned with greaterFlag of the two attrs[8] values and put
                        // into STATE_IDLE before it takes damage.
                        target.idleState = greaterFlag(target.attrs[8], attrs[8]);
                        target.setState(STATE_IDLE);
                        // The extra damage is (frameAttr - 1) times attack: frameAttr 1 adds
                        // nothing and frameAttr 0 subtracts one attack's worth.
                        int frameAttr = GameEngine.animations[attrs[6]].getExtra(attrs[7], frameOffset[0]);
                        int randomInt = Math.abs(new Random().nextInt());
                        // Remainders 0 to 10 give 11 chances in 100. Math.abs(Integer.MIN_VALUE)
                        // stays negative, so that draw also counts as critical.
                        int remainder = randomInt % 100;

                        // critical hit doubles the attack for this blow
                        if (remainder <= 10) {
                            // The attack is doubled only for the takeHit call. takeHit reads it,
                            // so the halving must come after. With frame value 3 and attack 60
                            // against defense 30, a normal blow costs 60 + 120 - 30 = 150 and a
                            // critical costs 120 + 240 - 30 = 330.
                            moveLimits[8] *= 2;
                        }
                        target.takeHit(this, (frameAttr - 1) * moveLimits[8]);

                        // The short value halves back exactly as long as attack stays at 16383 or
                        // below, since doubling wraps above that.
                        if (remainder <= 10) {
                            moveLimits[8] /= 2;
                        }

                        // Only frames whose extra value is above 4 shake the screen.
                        if (frameAttr > 4) {
                            GameEngine.startShake(1, 400);
                        }
                        attackedThisTurn = true;
                    }
                }
            }
        }
    }

    public final void restoreHealth() {
        // Refills HP to the maximum in moveLimits[5].
        moveLimits[4] = moveLimits[5];
    }

}
