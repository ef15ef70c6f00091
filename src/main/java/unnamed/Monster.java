/*
 * Runs a monster's per-tick state machine against GameEngine.player. Each update first lets
 * chooseTarget turn the player's position and seven countdown timers into subState. updateMode
 * then turns that subState into a flip flag (attrs[16]), a wanted direction (idleState) and the
 * turning flag. The state in attrs[3] then picks a step method that moves the monster and may set
 * the next state: 0 pushes it opposite its facing, 1 follows, 2 and 3 decide and walk, 4 and 5 can
 * tackle, 6 is defeat and 100 walks back to the start. moveLimits, allocated in onInit, holds
 * health, damage, defence and detection-box sizes shared by takeHit, render and chooseTarget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Monster extends Actor
{
    /**
     * Row i holds the single frame for state i; onStateChanged reads only element 0, and the seven
     * rows cover states 0 to 6.
     */
    public static final short[][] stateFrames =
    {
        {0}, {1},
        {2}, {3},
        {4}, {5},
        {6}
    };
    /**
     * Set only by chooseTarget: 0 means no move, 1 to 8 a direction toward the player, and 18 a
     * switch to state 4 or 5.
     */
    private int subState;
    /**
     * Recomputed by every updateMode call; true when idleState is the direction opposite the
     * facing attrs[15], which makes onMove fall back to state 2 instead of walking.
     */
    private boolean turning = false;
    /**
     * Added to 4 when subState 18 picks the next state, so 1 gives state 5 and 0 gives state 4;
     * setState resets it on leaving state 2.
     */
    private int retreatPhase = 0;
    /**
     * The seven timers are countdowns where -1 means idle; a chooseTarget branch starts one at a
     * fixed value, lowers it on each call and sets the others it touches to -1.
     */
    public int chargeTimer = -1;
    public int waitTimer = -1;
    public int pauseTimer = -1;
    public int idleTimer = -1;
    public int fleeTimer = -1;
    public int lookTimer = -1;
    public int wanderTimer = -1;
    /**
     * Ticks since the last hit: update adds one per tick and takeHit resets it to 0.
     */
    public int missCount = 0;
    /**
     * While true, update stops advancing frameOffset[1]; stepRetreat sets it and tryTackle clears
     * it only for the length of its own check.
     */
    public boolean busy;

    // Maps the angle of (x, y) to one of eight direction codes
    public static final short quantizeDirection(int x, int y, int dirCount)
    {
        int angle = GraphicsUtil.atan2Angle(x, y);
        int dir;
        // Only dirCount 8 is handled; any other count returns -1.
        switch (dirCount)
        {
            case 8:
                // Each code covers a 32-unit span of the angle, and code 1 takes angles of 16 or
                // less and those above 240; for example angle 100 lies in (80, 112] and gives 6.
                dir = 16 < angle && angle <= 48? 7 : 48 < angle && angle <= 80? 3 : 80 < angle && angle <= 112? 6 : 112 < angle && angle <= 144? 0 : 144 < angle && angle <= 176? 4 : 176 < angle && angle <= 208? 2 : 208 < angle && angle <= 240? 5 : 1;
                break;
            default:
                dir = -1;
                break;
        }
        return (short) dir;
    }

    @Override
    public final void onInit()
    {
        // Every other method indexes this array, so it exists only once onInit has run.
        moveLimits = new short[49];
        // Seeding idleState with the current facing means stepApproach and onMove see no change of
        // direction until chooseTarget picks one.
        idleState = attrs[15];
        // Index 8 is the damage this monster deals through takeHit on others; index 9 is
        // subtracted from every hit it takes.
        moveLimits[8] = 60;
        moveLimits[9] = 30;
        // Indices 4 and 5 are current and full health: takeHit lowers 4 and render draws the bar
        // from their ratio.
        moveLimits[4] = 1000;
        moveLimits[5] = 1000;
        // Index 19 is the refill value for 20; takeHit restores 20 from 19 after more than 5 ticks
        // without a hit.
        moveLimits[20] = 100;
        moveLimits[19] = 100;
        moveLimits[21] = 240;
        moveLimits[22] = 320;
        // The second writes win, so the box chooseTarget builds from 21 and 22 is 600 by 200,
        // centred on the monster.
        moveLimits[21] = 600;
        moveLimits[22] = 200;
        moveLimits[23] = 23;
        moveLimits[24] = 24;
        // Indices 25 and 26 size the smaller 30 by 20 box used in chooseTarget's third branch.
        moveLimits[25] = 30;
        moveLimits[26] = 20;
        // Percent chance paired with the 21/22 box; 100 here.
        moveLimits[33] = 100;
        moveLimits[36] = (short) GraphicsUtil.randomBelow(9);
        // Index 37 is the random percent chance paired with the 25/26 box.
        moveLimits[37] = (short) GraphicsUtil.randomBelow(11);
        moveLimits[34] = (short) GraphicsUtil.randomBelow(4);
        moveLimits[35] = (short) GraphicsUtil.randomBelow(4);
        moveLimits[18] = (short) GraphicsUtil.randomBelow(200);
        moveLimits[38] = (short) GraphicsUtil.randomBelow(100);
        moveLimits[39] = 1;
        // Index 43 is the state resetAnim enters.
        moveLimits[43] = 1;
        chargeTimer = -1;
        waitTimer = -1;
        pauseTimer = -1;
        idleTimer = -1;
        fleeTimer = -1;
        wanderTimer = -1;
        lookTimer = -1;
        // Re-entering the stored state records it as lastState, restarts stateTimer and loads
        // moveLimits[2] from the animation.
        setState(attrs[3]);
        onStateChanged();
    }

    @Override
    public final void render(Graphics g, int x, int y) throws java.io.IOException
    {
        AnimSkeleton anim = getAnimation();
        if (anim != null)
        {
            // The flip argument is true when attrs[16] is 0, the value updateMode writes for half
            // of the direction subStates.
            anim.drawFrame(g, attrs[7], frameOffset[0], x, y, attrs[16] == 0, null);
            // Flag 8192 is set once a defeat finishes; from then on only the body is drawn.
            if (!hasFlag(8192))
            {
                drawDamageTexts(g, x, y);
                if (attrs[3] != 6)
                {
                    int barX = x - 10;
                    int barY = y - 60;
                    // Health 0 to 1000 maps onto 1 to 21 pixels: 1000/1000 gives 21, 500 gives 11,
                    // and 49 gives 1 because the division truncates.
                    int size = moveLimits[4] * 20 / moveLimits[5] + 1;
                    // The bar appears only when gameFlags[18] is 1, the same flag that enables
                    // tackles in tryTackle.
                    if (GameEngine.gameFlags[18] == 1)
                    {
                        g.setColor(16711680);
                        g.fillRect(barX, barY, size, 2);
                        g.setColor(0);
                        // The outline is one pixel larger on every side than the 20 by 2 frame, so
                        // it surrounds both the frame and the fill.
                        g.drawRect(barX - 1, barY - 1, 22, 4);
                        g.setColor(248, 248, 112);
                        g.drawRect(barX, barY, 20, 2);
                    }
                }
                drawSelection(g, x, y - 50);
                drawEffects(g, x, y - 55);
            }
        }
    }

    @Override
    public final boolean takeHit(Actor attacker, int extraDamage)
    {
        // Returns true whenever flag 8192 is not set, whether or not any health was lost.
        boolean result = false;
        if (!hasFlag(8192))
        {
            // When the attacker's power plus extraDamage is below this defence, health is left
            // unchanged rather than raised.
            if ((attacker.moveLimits[8] + extraDamage - moveLimits[9]) >= 0)
            {
                // Loss is the attacker's moveLimits[8] plus extraDamage, minus own moveLimits[9]. For
                // example, 60 + 0 - 30 removes 30.
                moveLimits[4] -= attacker.moveLimits[8] + extraDamage - moveLimits[9];
            }
            // At zero or below the monster switches to state 6, which hides the bar and drops it
            // from isHittable.
            if (moveLimits[4] <= 0)
            {
                setState((short) 6);
                setFlag(16384);
            }
            // More than 5 ticks since the previous hit refills 20 from 19 first; with 100 and an
            // attacker power of 60 it ends at 40, and another hit 3 ticks later takes it to -20.
            if (missCount > 5)
            {
                moveLimits[20] = moveLimits[19];
            }
            missCount = 0;
            moveLimits[20] -= attacker.moveLimits[8];
            result = true;
        }
        return result;
    }

    public final short dirTowards(int dx, int dy, int dirCount)
    {
        // Subtracting its own position (attrs[8], attrs[9]) makes the angle point from the monster
        // to the given point.
        return quantizeDirection(dx - attrs[8], dy - attrs[9], dirCount);
    }

    @Override
    public final void onStateChanged()
    {
        // State 100 is skipped because stateFrames has rows only for states 0 to 6.
        if (attrs[3] != 100)
        {
            super.setFrame(stateFrames[attrs[3]][0]);
        }
    }

    @Override
    public final void setState(short state)
    {
        // stateTimer restarts at 0 on every call, even when the state does not change.
        lastState = attrs[3];
        attrs[3] = state;
        stateTimer = 0;
        switch (lastState)
        {
            // Leaving state 2 clears retreatPhase; callers pass retreatPhase + 4 as the argument,
            // which is evaluated before this reset, so the chosen 4 or 5 survives.
            case 2:
                retreatPhase = 0;
                break;
        }
        onStateChanged();
        // The new animation's frame total becomes the step size that stepFollow and onDefeated
        // pass to moveBy.
        moveLimits[2] = (short) getFrameTotal();
    }

    @Override
    public final void setAttributes(short[] attributes)
    {
        super.setAttributes(attributes);
        // New attributes restart the monster in state moveLimits[43] with moveLimits[42] set to 1,
        // so moveLimits must already be allocated.
        resetAnim();
    }

    @Override
    public final boolean update()
    {
        // While Actor.invincible is set, every state except 6, 0 and 1 is forced to 2 on each
        // tick, restarting stateTimer each time.
        if (Actor.invincible && (attrs[3] != 6) && (attrs[3] != 0) && (attrs[3] != 1))
        {
            setState((short) 2);
        }
        // When tryDie returns true the rest of the tick is skipped.
        if (!tryDie())
        {
            stateTimer++;
            missCount++;
            // Targeting runs before the state step, so each step method sees this tick's subState,
            // idleState and turning.
            if (!hasFlag(8192))
            {
                chooseTarget();
                updateMode();
            }
            if (isFrameReady())
            {
                moveByStep();
            }
            // States not listed here do nothing.
            switch (attrs[3])
            {
                case 0:
                    stepTurn();
                    break;
                case 100:
                    onReturn();
                    break;
                case 4:
                case 5:
                    stepRetreat();
                    break;
                case 1:
                    stepFollow();
                    break;
                case 6:
                    onDefeated();
                    break;
                case 2:
                    if (!hasFlag(8192))
                    {
                        stepApproach();
                    }
                    break;
                case 3:
                    onMove();
                    break;
            }
            // frameOffset[1] advances only on frame-ready ticks while busy is false.
            if (isFrameReady() && !busy)
            {
                frameOffset[1] += getFrameDelay();
            }
        }
        // Always returns false.
        return false;
    }

    @Override
    public final boolean isHittable()
    {
        // Requires flags 16 and 8 and no flag 8192. In states 0 and 1 it also requires fewer
        // than 8 ticks left in the animation.
        return (moveLimits == null || moveLimits[4] != -1) && hasFlag(16) && hasFlag(8) && !hasFlag(8192) && attrs[3] != 6 && (attrs[3] != 0 || getTotalTicks() - getElapsedTicks() < 8) && (attrs[3] != 1 || getTotalTicks() - getElapsedTicks() < 8);
    }

    public final void stepApproach()
    {
        // subState 0 enters state 3 on a 70 in 100 roll; 1 to 8 call resetToIdle while the facing
        // differs from idleState and enter state 3 once they match; 18 enters state 4 or 5.
        switch (subState)
        {
            case 0:
                if (GraphicsUtil.chance(70, 100))
                {
                    setState((short) 3);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (attrs[15] != idleState)
                {
                    resetToIdle();
                }
                else
                {
                    setState((short) 3);
                }
                break;
            case 18:
                setState((short) (retreatPhase + 4));
                break;
        }
    }

    public final void resetAnim()
    {
        moveLimits[42] = 1;
        // moveLimits[43] is 1 after onInit, so this enters state 1, which stepFollow turns into
        // state 2 on the next tick.
        setState(moveLimits[43]);
    }

    public final void stepRetreat()
    {
        // A tackle is tried only on frame-ready ticks.
        if (isFrameReady())
        {
            tryTackle();
        }
        // Set after tryTackle, so busy is true whenever this method returns.
        busy = true;
        // With no offset left the attack ends in state 2, and a fresh chooseTarget gives the
        // switch below a current subState.
        if (hasNoOffset())
        {
            setState((short) 2);
            chooseTarget();
        }
        switch (subState)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // A direction subState with no offset left replaces the state 2 just set with
                // state 3.
                if (hasNoOffset())
                {
                    setState((short) 3);
                }
                if (attrs[15] != idleState)
                {
                    resetToIdle();
                }
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                if (attrs[15] != idleState)
                {
                    resetToIdle();
                }
                break;
        }
    }

    public final void stepTurn()
    {
        // No offset left returns to state 2, but the push below still runs this tick.
        if (hasNoOffset())
        {
            setState((short) 2);
        }
        if (isFrameReady() && getStep() != 0)
        {
            moveLimits[2] = (short) getStep();
        }
        int dir = -1;
        // Each facing maps to its opposite (0/1, 2/3, 4/7, 5/6), so state 0 pushes the monster
        // away from where it faces; a facing outside 0 to 7 leaves -1.
        switch (attrs[15])
        {
            case 0:
                dir = 1;
                break;
            case 1:
                dir = 0;
                break;
            case 2:
                dir = 3;
                break;
            case 3:
                dir = 2;
                break;
            case 4:
                dir = 7;
                break;
            case 5:
                dir = 6;
                break;
            case 6:
                dir = 5;
                break;
            case 7:
                dir = 4;
                break;
        }
        // The push always uses 5 on both axes.
        moveLimits[2] = 5;
        moveBy(dir, moveLimits[2], moveLimits[2]);
    }

    public final void stepFollow()
    {
        // Switching state first makes moveLimits[2] the new frame total, which is then the step
        // along the current facing.
        setState((short) 2);
        moveBy(attrs[15], moveLimits[2], moveLimits[2]);
    }

    public final void stepReturn()
    {
        // Picks the x axis first: 1 when attrs[8] < startX and 0 when greater; only with x equal
        // does it pick 3 when attrs[9] < startY or 2 when greater, keeping 1 when both match. For
        // example x = startX and y = startY + 10 gives 2.
        int dir = 1;
        if (attrs[8] >= startX)
        {
            if (attrs[8] > startX)
            {
                dir = 0;
            }
            else
            {
                if (attrs[9] < startY)
                {
                    dir = 3;
                }
                else if (attrs[9] > startY)
                {
                    dir = 2;
                }
            }
        }
        // The action state changes only when the direction differs from the facing.
        if (dir != attrs[15])
        {
            setActionState((short) dir);
        }
        // Each tick on which moveBy returns false counts toward giving up after 4.
        if (!moveBy(attrs[15], 0, 0))
        {
            moveFrame++;
        }
        // Once posX or posY has passed the start on the axis being walked, the stored coordinate
        // is set to the start so the arrival test below can match exactly.
        switch (attrs[15])
        {
            case 0:
                if (posX < startX)
                {
                    attrs[8] = startX;
                }
                break;
            case 1:
                if (posX > startX)
                {
                    attrs[8] = startX;
                }
                break;
            case 2:
                if (posY < startY)
                {
                    attrs[9] = startY;
                }
                break;
            case 3:
                if (posY > startY)
                {
                    attrs[9] = startY;
                }
                break;
        }
        // Ends on arrival or after 4 counted ticks: back to state 2, flag layer set, and one
        // Actor.actionCount released if flag 2048 was held.
        if (moveFrame >= 4 || (attrs[8] == startX && attrs[9] == startY))
        {
            setState((short) 2);
            setFlag(layer);
            if (hasFlag(2048))
            {
                clearFlag(2048);
                Actor.actionCount--;
            }
        }
    }

    public final void updateMode()
    {
        turning = false;
        // Odd direction subStates 3, 5, 7 and 11, 13, 15 set attrs[16] to 0. The even ones 4 to 16
        // set it to 1. subStates 1, 2, 9 and 10 leave it unchanged. attrs[16] == 0 is what render
        // passes to drawFrame.
        switch (subState)
        {
            // In direction codes from dirTowards, codes 0, 4 and 6 give 0 and codes 1, 5 and 7
            // give 1; codes 2 and 3 keep the previous value.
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
        }
        // Chained with chooseTarget, this gives idleState the direction code from dirTowards: code
        // 0 gives subState 3 and then idleState 0, code 2 gives subState 1 and then 2. subStates 0
        // and 18 leave idleState unchanged.
        switch (subState)
        {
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
        }
        // The pairs are the same opposites stepTurn uses: 2/3, 0/1, 4/7 and 5/6.
        if (idleState == 2 && attrs[15] == 3)
        {
            turning = true;
        }
        else if (idleState == 3 && attrs[15] == 2)
        {
            turning = true;
        }
        else if (idleState == 0 && attrs[15] == 1)
        {
            turning = true;
        }
        else if (idleState == 1 && attrs[15] == 0)
        {
            turning = true;
        }
        else if (idleState == 4 && attrs[15] == 7)
        {
            turning = true;
        }
        else if (idleState == 7 && attrs[15] == 4)
        {
            turning = true;
        }
        else if (idleState == 5 && attrs[15] == 6)
        {
            turning = true;
        }
        else if (idleState == 6 && attrs[15] == 5)
        {
            turning = true;
        }
    }

    public final void chooseTarget()
    {
        // Reset to 0 on each call; the branches below may overwrite it.
        subState = 0;
        // Integer square root of the squared distance to the player; with ady, the vertical gap,
        // distance <= 12 and ady <= 4 counts as close.
        int distance = GraphicsUtil.isqrt(Math.abs((attrs[8] - GameEngine.player.attrs[8]) * (attrs[8] - GameEngine.player.attrs[8]) + (attrs[9] - GameEngine.player.attrs[9])* (attrs[9] - GameEngine.player.attrs[9])));
        int adx = Math.abs(attrs[8] - GameEngine.player.attrs[8]);
        int ady = Math.abs(attrs[9] - GameEngine.player.attrs[9]);
        // Branch 1: outside the view bounds widened by 10 on each side horizontally, the monster
        // only runs waitTimer and heads toward the player.
        if (!GraphicsUtil.contains(attrs[8], attrs[9], new short[] {(short) (GameEngine.viewBounds[0] - 10), GameEngine.viewBounds[1], (short) (GameEngine.viewBounds[2] + 10), GameEngine.viewBounds[3]}))
        {
            chargeTimer = -1;
            pauseTimer = -1;
            idleTimer = -1;
            fleeTimer = -1;
            lookTimer = -1;
            wanderTimer = -1;
            // Countdown pattern used throughout: an idle timer (-1) restarts at its value and a
            // running one drops by 1, so 15 runs 15, 14, ... 0, -1 and then restarts.
            if (waitTimer <= -1)
            {
                waitTimer = 15;
            }
            else if (waitTimer > -1)
            {
                waitTimer--;
            }
            short targetDir = dirTowards(GameEngine.player.attrs[8], GameEngine.player.attrs[9], 8);
            if (GraphicsUtil.chance(100, 100))
            {
                switch (targetDir)
                {
                    case 0:
                        subState = 3;
                        break;
                    case 1:
                        subState = 4;
                        break;
                    case 2:
                        subState = 1;
                        break;
                    case 3:
                        subState = 2;
                        break;
                    case 4:
                        subState = 5;
                        break;
                    case 5:
                        subState = 6;
                        break;
                    case 6:
                        subState = 7;
                        break;
                    case 7:
                        subState = 8;
                        break;
                }
            }
        }
        else if ((waitTimer >= -1 && chargeTimer <= -1 && pauseTimer <= -1 && idleTimer <= -1 && fleeTimer <= -1 && lookTimer <= -1 && wanderTimer <= -1) || (GraphicsUtil.rectsIntersect(new short[] {(short) (GameEngine.player.attrs[8] - 5), (short) (GameEngine.player.attrs[9] - 20), (short) (GameEngine.player.attrs[8] + 5), GameEngine.player.attrs[9]}, new short[] {(short) (attrs[8] - moveLimits[21] / 2), (short) (attrs[9] - moveLimits[22] / 2), (short) (attrs[8] + moveLimits[21] / 2), (short) (attrs[9] + moveLimits[22] / 2)}) && GraphicsUtil.rollPercent(moveLimits[33]) && chargeTimer <= -1 && pauseTimer <= -1 && idleTimer <= -1 && fleeTimer <= -1 && lookTimer <= -1 && wanderTimer <= -1))
        {
            // Branch 2 applies when no timer but waitTimer is running (this class never writes
            // waitTimer below -1, so all timers idle also qualifies), or when the player's 10 by
            // 20 box above its feet meets the 600 by 200 box around the monster and the
            // moveLimits[33] roll passes. At close range fleeTimer starts at 1 with retreatPhase
            // 1, leading to state 5; otherwise the monster heads toward the player.
            if (distance <= 12 && ady <= 4)
            {
                waitTimer = -1;
                chargeTimer = -1;
                pauseTimer = -1;
                idleTimer = -1;
                wanderTimer = -1;
                lookTimer = -1;
                if (fleeTimer <= -1)
                {
                    fleeTimer = 1;
                }
                else if (fleeTimer > -1)
                {
                    fleeTimer--;
                }
                subState = 18;
                retreatPhase = 1;
            }
            else
            {
                chargeTimer = -1;
                pauseTimer = -1;
                idleTimer = -1;
                fleeTimer = -1;
                lookTimer = -1;
                wanderTimer = -1;
                if (waitTimer <= -1)
                {
                    waitTimer = 15;
                }
                else if (waitTimer > -1)
                {
                    waitTimer--;
                }
                switch (dirTowards(GameEngine.player.attrs[8], GameEngine.player.attrs[9], 8))
                {
                    case 0:
                        subState = 3;
                        break;
                    case 1:
                        subState = 4;
                        break;
                    case 2:
                        subState = 1;
                        break;
                    case 3:
                        subState = 2;
                        break;
                    case 4:
                        subState = 5;
                        break;
                    case 5:
                        subState = 6;
                        break;
                    case 6:
                        subState = 7;
                        break;
                    case 7:
                        subState = 8;
                        break;
                }
            }
        }
        else if ((fleeTimer >= -1 && chargeTimer <= -1 && pauseTimer <= -1 && idleTimer <= -1 && waitTimer <= -1 && lookTimer <= -1 && wanderTimer <= -1) || (GraphicsUtil.rectsIntersect(new short[] {(short) (GameEngine.player.attrs[8] - 5), (short) (GameEngine.player.attrs[9] - 20), (short) (GameEngine.player.attrs[8] + 5), GameEngine.player.attrs[9]}, new short[] {(short) (attrs[8] - moveLimits[25] / 2), (short) (attrs[9] - moveLimits[26] / 2), (short) (attrs[8] + moveLimits[25] / 2), (short) (attrs[9] + moveLimits[26] / 2)}) && GraphicsUtil.rollPercent(moveLimits[37]) && chargeTimer <= -1 && pauseTimer <= -1 && idleTimer <= -1 && waitTimer <= -1 && lookTimer <= -1 && wanderTimer <= -1))
        {
            // Branch 3 applies when fleeTimer runs with the other timers idle, so a fleeTimer
            // started in branch 2 continues here, or when the 30 by 20 box meets the player and
            // the moveLimits[37] roll passes. When distance > 12 and ady > 4, chargeTimer runs and
            // subState stays 0; otherwise fleeTimer restarts at 5 and subState 18 with
            // retreatPhase 0 leads to state 4.
            if (distance > 12 && ady > 4)
            {
                waitTimer = -1;
                pauseTimer = -1;
                idleTimer = -1;
                fleeTimer = -1;
                wanderTimer = -1;
                lookTimer = -1;
                if (chargeTimer <= -1)
                {
                    chargeTimer = 15;
                }
                else if (chargeTimer > -1)
                {
                    chargeTimer--;
                }
            }
            else
            {
                waitTimer = -1;
                chargeTimer = -1;
                pauseTimer = -1;
                idleTimer = -1;
                wanderTimer = -1;
                lookTimer = -1;
                if (fleeTimer <= -1)
                {
                    fleeTimer = 5;
                }
                else if (fleeTimer > -1)
                {
                    fleeTimer--;
                }
                subState = 18;
                retreatPhase = 0;
            }
        }
        else if (distance <= 12 && ady <= 4)
        {
            // Branch 4, reached when neither branch above applies: at close range chargeTimer
            // keeps counting and subState stays 0.
            waitTimer = -1;
            pauseTimer = -1;
            idleTimer = -1;
            fleeTimer = -1;
            wanderTimer = -1;
            lookTimer = -1;
            if (chargeTimer <= -1)
            {
                chargeTimer = 15;
            }
            else if (chargeTimer > -1)
            {
                chargeTimer--;
            }
        }
        else
        {
            // Otherwise wanderTimer cycles from 2 with subState 0; once every timer is back at -1,
            // branch 2 applies again.
            waitTimer = -1;
            chargeTimer = -1;
            pauseTimer = -1;
            fleeTimer = -1;
            lookTimer = -1;
            idleTimer = -1;
            if (wanderTimer <= -1)
            {
                wanderTimer = 2;
            }
            else if (wanderTimer > -1)
            {
                wanderTimer--;
            }
            subState = 0;
        }
    }

    public final void tryTackle()
    {
        // Fires only on a frame-ready tick whose frame triggers an event, and only while
        // gameFlags[18] is 1.
        if (isFrameReady() && triggersEvent() && GameEngine.gameFlags[18] == 1)
        {
            busy = false;
            // The player must be hittable, on the same row and overlapping this monster's hit box.
            if (GameEngine.player != null && GameEngine.player.isHittable() && isSameRow(GameEngine.player) && GraphicsUtil.rectsIntersect(getHitBox(), GameEngine.player.getBodyBox()))
            {
                GameEngine.player.idleState = greaterFlag(GameEngine.player.attrs[8], attrs[8]);
                // The player's new state is the current frame time plus 5.
                GameEngine.player.setState((short) (getFrameTime() + 5));
                int extra = GameEngine.animations[attrs[6]].getExtra(attrs[7], frameOffset[0]);
                // Extra damage is (extra - 1) * 20, so extra 1 adds nothing and extra 3 adds 40 on
                // top of moveLimits[8]; any extra above 1 also calls GameEngine.startShake(1,
                // 400).
                GameEngine.player.takeHit(this, (extra - 1) * 20);
                if (extra > 1)
                {
                    GameEngine.startShake(1, 400);
                }
                busy = true;
            }
        }
    }

    @Override
    public final byte[][] getFrameData()
    {
        // Has no frame data; render draws through getAnimation instead.
        return null;
    }

    @Override
    public final void onMove()
    {
        // A pending turn returns to state 2, whose stepApproach then calls resetToIdle because the
        // facing differs from idleState.
        if (turning)
        {
            setState((short) 2);
        }
        else
        {
            // Targeting runs a second time in this tick, after the call in update, so a running
            // timer drops twice.
            chooseTarget();
            // Walking speed is 4 on both axes, kept in moveLimits[2] until the next setState.
            moveLimits[2] = 4;
            switch (subState)
            {
                case 0:
                    setState((short) 2);
                    break;
                case 18:
                    setState((short) (retreatPhase + 4));
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    // Calls resetToIdle when the facing differs from idleState, then still moves 4
                    // along attrs[15] in the same tick.
                    if (attrs[15] != idleState)
                    {
                        resetToIdle();
                    }
                    moveBy(attrs[15], moveLimits[2], moveLimits[2]);
                    break;
            }
        }
    }

    @Override
    public final void onReturn()
    {
        // State 100 moves one step back toward the start point on each tick.
        stepReturn();
    }

    @Override
    public final void onDefeated()
    {
        // Together with the increment in update, stateTimer rises by 2 per tick in state 6.
        stateTimer++;
        if (hasNoOffset())
        {
            // Clearing 16 and 8 and setting 8192 removes the monster from isHittable, from
            // takeHit, from the bar and from chooseTarget.
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }
        // The body keeps moving along its facing by moveLimits[2], the frame total set on entering
        // state 6.
        moveBy(attrs[15], moveLimits[2], moveLimits[2]);
    }
}
