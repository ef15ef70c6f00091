/*
 * Runs an actor that can never be hit: it draws one skeleton frame and either walks back to its
 * start point or counts idle ticks. update() dispatches on the state in attrs[3]: states 1 and 100
 * call onMove, states 2 to 14 call onIdle. onStateChanged maps the same state through
 * frameIndexTable to a frame. onMove pins attrs[8] and attrs[9] to startX and startY, and within 5
 * pixels of both it settles the actor in state 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel extends Actor {
    /**
     * Row i holds frame i for states 0 to 8, and rows 9 to 14 hold frames 10 to 15, so frame 9 is
     * never chosen through this table.
     */
    public static final short[][] frameIndexTable = {
        {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {10}, {11}, {12}, {13}, {14}, {15}
    };

    @Override
    public final void onInit() {
        // Index 2 starts as the frame total; update overwrites it with getStep whenever a ready
        // frame reports a non-zero step.
        this.moveLimits = new short[19];
        this.moveLimits[2] = (short) this.getFrameTotal();
    }

    @Override
    public final void render(Graphics g, int x, int y) throws java.io.IOException {
        AnimSkeleton skeleton;
        if ((skeleton = this.getAnimation()) != null) {
            // With a short attrs array, attrs[7] values 7 and 8 draw at fixed x positions 15 and
            // 225, and any other value draws at the caller's x. Longer arrays pass attrs[16] == 0
            // as the boolean argument.
            if (this.attrs.length < 16) {
                if (this.attrs[7] == 7) {
                    skeleton.drawFrame(g, this.attrs[7], this.frameOffset[0], 15, y, false, null);
                } else if (this.attrs[7] == 8) {
                    skeleton.drawFrame(g, this.attrs[7], this.frameOffset[0], 225, y, false, null);
                } else {
                    skeleton.drawFrame(g, this.attrs[7], this.frameOffset[0], x, y, false, null);
                }
            } else {
                skeleton.drawFrame(g, this.attrs[7], this.frameOffset[0], x, y, this.attrs[16] == 0, null);
            }

            // With flag 8192 set only the skeleton is drawn; otherwise the selection is drawn 50
            // pixels above y and the effects 55 pixels above y.
            if (!this.hasFlag(8192)) {
                this.drawDamageTexts(g, x, y);
                this.drawSelection(g, x, y - 50);
                this.drawEffects(g, x, y - 55);
            }

        }
    }

    @Override
    public final boolean takeHit(Actor attacker, int extraDamage) {
        return false;
    }

    @Override
    public final void onStateChanged() {
        // State 100 shares frame 1 with state 1; every other state must be 0 to 14 to index the
        // table.
        if (this.attrs[3] == 100) {
            super.setFrame(frameIndexTable[1][0]);
        } else {
            super.setFrame(frameIndexTable[this.attrs[3]][0]);
        }

    }

    @Override
    public final boolean update() {
        if(this.attrs.length>=16){
            this.updateFlags();
        }
        if (this.isFrameReady() && this.getStep() != 0) {
            this.moveLimits[2] = (short) this.getStep();
        }

        // Once tryDie succeeds, only state 100 keeps dispatching; state 0 and unlisted states do
        // nothing, and update returns false in every case.
        if (!this.tryDie() || this.attrs[3] == 100) {
            switch (this.attrs[3]) {
                case 1:
                case 100:
                    this.onMove();
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    this.onIdle();
            }

        }

        return false;
    }

    @Override
    public final boolean isHittable() {
        return false;
    }

    public final void updateFlags() {
        // Directions 0, 4 and 6 set attrs[16] to 0, and directions 1, 5 and 7 set it to 1; 2, 3 or
        // any other value leave it unchanged.
        switch (this.attrs[15]) {
            case 0:
            case 4:
            case 6:
                this.attrs[16] = 0;
                break;
            case 1:
            case 5:
            case 7:
                this.attrs[16] = 1;
                break;
            case 2:
            case 3:
        }

    }

    @Override
    public final byte[][] getFrameData() {
        return null;
    }

    @Override
    public final void onIdle() {
        ++this.stateTimer;
    }

    @Override
    public final void onMove() {
        // Steps towards the post in direction attrs[15]; posX and posY hold where the step led.
        this.moveBy(this.attrs[15], 0, 0);
        // Directions 0 and 1 pin attrs[8] to startX once posX has passed it, directions 2 and 3
        // pin attrs[9] to startY, and other directions pin nothing.
        switch (this.attrs[15]) {
            case 0:
                if (this.posX < this.startX) {
                    this.attrs[8] = this.startX;
                }
                break;
            case 1:
                if (this.posX > this.startX) {
                    this.attrs[8] = this.startX;
                }
                break;
            case 2:
                if (this.posY < this.startY) {
                    this.attrs[9] = this.startY;
                }
                break;
            case 3:
                if (this.posY > this.startY) {
                    this.attrs[9] = this.startY;
                }
        }

        // Arrival needs attrs[8] and attrs[9] each within 5 of the start, inclusive: with startX
        // 100, attrs[8] from 95 to 105 passes.
        if (this.attrs[8] >= this.startX - 5 && this.attrs[8] <= this.startX + 5) {
            if (this.attrs[9] >= this.startY - 5 && this.attrs[9] <= this.startY + 5) {
                this.setState((short) 0);
                this.setFlag(this.layer);
                this.idleState = getSideFlag(this.layer);
                this.attrs[3] = frameIndexTable[0][0];
                this.setFrame(frameIndexTable[this.attrs[3]][0]);
                // Clearing flag 2048 together with the decrement makes actionCount drop at most
                // once until the flag is set again.
                if (this.hasFlag(2048)) {
                    this.clearFlag(2048);
                    --actionCount;
                }

            }
        }
    }
}
