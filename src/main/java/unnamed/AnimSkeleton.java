/*
 * Loads and plays sprite animations built from groups of sprite banks. read parses one binary
 * stream into parallel tables: groups, sprite references, per-frame face lists, per-shape frame
 * sequences and two tables of four shorts per entry. Each shape is a run of two-short entries in
 * data, reached through offsets; the first short holds a frame index and a delay, and the second
 * packs small fields that the getters read. drawFrame picks the bank for each group from a state
 * array, and only then does drawFaces look sprites up through that choice. A two-short cursor,
 * holding a frame position and the ticks spent in that frame, is stepped by advance; setSprites
 * must supply the static bank array before any drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import java.io.DataInputStream;
import java.io.IOException;

public final class AnimSkeleton {

    public static final void setSprites(PngFrameSet[] banks) {
        // The array is static, so every skeleton shares these banks, and the ids in this class
        // index into it.
        sprites = banks;
    }

    /**
     * Finds the group whose base id equals id and returns the bank that group currently selects
     * through bankIds, so the result depends on the last drawFrame call.
     */
    private PngFrameSet findBank(int id) {
        int groupIdx = 0;
        while (groupIdx < groupCount) {
            if (ids[groupIdx] == id) {
                break;
            }
            groupIdx++;
        }
        return sprites[bankIds[groupIdx]];
    }

    public static final AnimSkeleton read(DataInputStream in) throws IOException {
        AnimSkeleton skeleton = new AnimSkeleton();
        skeleton.groupCount = in.readShort();
        skeleton.ids = new short[skeleton.groupCount];
        skeleton.bankIds = new short[skeleton.groupCount];
        skeleton.groupSlots = new short[skeleton.groupCount][];
        skeleton.altIds = new short[skeleton.groupCount][];
        for (int i = 0; i < skeleton.groupCount; i++) {
            skeleton.ids[i] = in.readShort();
            // Until drawFrame runs, each group draws from its own base bank.
            skeleton.bankIds[i] = skeleton.ids[i];
        }
        for (int i = 0; i < skeleton.groupCount; i++) {
            short slotCount = in.readShort();
            skeleton.groupSlots[i] = new short[slotCount];
            for (int j = 0; j < slotCount; j++) {
                skeleton.groupSlots[i][j] = in.readShort();
            }
        }
        for (int i = 0; i < skeleton.groupCount; i++) {
            // Read as a signed byte, so a group holds at most 127 alternates.
            byte altCount = in.readByte();
            skeleton.altIds[i] = new short[altCount];
            for (int j = 0; j < altCount; j++) {
                skeleton.altIds[i][j] = in.readShort();
            }
        }
        skeleton.refCount = in.readShort();
        skeleton.packedRefs = new int[skeleton.refCount];
        for (int i = 0; i < skeleton.refCount; i++) {
            skeleton.packedRefs[i] = in.readInt();
        }
        skeleton.frameCount = in.readShort();
        // Two bytes per frame: the even one indexes tableA and the odd one indexes tableB.
        skeleton.tableIndexes = new byte[skeleton.frameCount << 1];
        in.readFully(skeleton.tableIndexes);
        skeleton.faceCounts = new byte[skeleton.frameCount];
        in.readFully(skeleton.faceCounts);
        // Holds frameCount + 1 start positions into faceData.
        skeleton.faceStarts = new short[skeleton.frameCount + 1];
        for (int i = 0; i < skeleton.faceStarts.length; i++) {
            skeleton.faceStarts[i] = in.readShort();
        }
        skeleton.faceDataCount = in.readShort();
        skeleton.faceData = new int[skeleton.faceDataCount];
        for (int i = 0; i < skeleton.faceDataCount; i++) {
            skeleton.faceData[i] = in.readInt();
        }
        skeleton.shapeCount = in.readShort();
        skeleton.frameRefs = new byte[skeleton.shapeCount];
        in.readFully(skeleton.frameRefs);
        skeleton.lengths = new byte[skeleton.shapeCount];
        in.readFully(skeleton.lengths);
        // Holds shapeCount + 1 entries; frame f of a shape sits at data[offsets[shape] + 2f].
        skeleton.offsets = new short[skeleton.shapeCount + 1];
        for (int i = 0; i < skeleton.offsets.length; i++) {
            skeleton.offsets[i] = in.readShort();
        }
        skeleton.dataCount = in.readShort();
        // Two shorts per frame entry, so the array holds twice dataCount.
        skeleton.data = new short[skeleton.dataCount << 1];
        for (int i = 0; i < skeleton.data.length; i++) {
            skeleton.data[i] = in.readShort();
        }
        skeleton.tableACount = in.readShort();
        skeleton.tableBCount = in.readShort();
        skeleton.tableA = new short[skeleton.tableACount << 2];
        skeleton.tableB = new short[skeleton.tableBCount << 2];
        for (int i = 0; i < skeleton.tableA.length; i++) {
            skeleton.tableA[i] = in.readShort();
        }
        for (int i = 0; i < skeleton.tableB.length; i++) {
            skeleton.tableB[i] = in.readShort();
        }
        skeleton.frameInfoCount = in.readShort();
        // Five bytes per record; getFrameInfo reads only the first byte of each.
        skeleton.frameInfo = new byte[skeleton.frameInfoCount * 5];
        in.readFully(skeleton.frameInfo);
        // The call is made for its side effect of allocating an all-zero defaultState, so every
        // group starts at its base bank with share argument 0; the returned copy is discarded.
        skeleton.getDefaultState();
        return skeleton;
    }

    public static final PngFrameSet[] getSprites() {
        return sprites;
    }

    /**
     * Sums the delays of the frames before cursor[0] and adds the ticks already spent in the
     * current one; with delays 3, 2, 4 and cursor {2, 1}, the result is 3 + 2 + 1 = 6.
     */
    public final int getElapsedTicks(int shape, short[] cursor) {
        int total = 0;
        for (int i = 0; i < cursor[0]; ++i) {
            total += data[this.offsets[shape] + (i << 1)] >> 10 & 31;
        }
        return total + cursor[1];
    }

    public final void drawFaces(Graphics g, int shape, int frame, int x, int y, boolean mirrored) {
        // Bits 0-9 of the even word select the frame whose faces are drawn.
        int frameIdx = this.data[this.offsets[shape] + (frame << 1)] & 1023;
        for (int k = 0; k < this.faceCounts[frameIdx]; ++k) {
            int faceIdx = this.faceStarts[frameIdx] + k;
            // Each face word packs dy in bits 0-8, dx in bits 9-17, a packedRefs index in bits
            // 18-27 and a transform in bits 28-30.
            int refIdx = this.faceData[faceIdx] >> 18 & 1023;
            int dx = this.faceData[faceIdx] >> 9 & 511;
            int dy = this.faceData[faceIdx] & 511;
            int transform = this.faceData[faceIdx] >> 28 & 7;
            // sign-extend the 9-bit offsets
            if ((dx & 256) != 0) {
                // For example, dx = 0x1F0 (496) has bit 8 set and becomes -16.
                dx |= 0xFFFFFE00;
            }
            if ((dy & 256) != 0) {
                dy |= 0xFFFFFE00;
            }
            // A packed reference holds the bank id in its high 16 bits and the frame within that
            // bank in its low 16 bits.
            int bankId = this.packedRefs[refIdx] >> 16 & 65535;
            int spriteFrame = this.packedRefs[refIdx] & 65535;
            PngFrameSet bank = this.findBank(bankId);
            if (mirrored) {
                // swap each transform for its horizontally mirrored counterpart
                if (transform == 0) {
                    // The swaps come in pairs (0/4, 2/5, 1/6, 3/7), so mirroring twice restores
                    // the original transform.
                    transform = 4;
                } else if (transform == 4) {
                    transform = 0;
                } else if (transform == 2) {
                    transform = 5;
                } else if (transform == 5) {
                    transform = 2;
                } else if (transform == 1) {
                    transform = 6;
                } else if (transform == 3) {
                    transform = 7;
                } else if (transform == 6) {
                    transform = 1;
                } else if (transform == 7) {
                    transform = 3;
                }
                // The anchor is reflected about x, so the sprite's extent is subtracted; the quarter
                // turns 1, 3, 6 and 7 take it from getFrameHeight and all others from getFrameWidth.
                if (transform == 1 || transform == 3 || transform == 6 || transform == 7) {
                    dx = -dx - bank.getFrameHeight(spriteFrame);
                } else {
                    dx = -dx - bank.getFrameWidth(spriteFrame);
                }
            }
            // Anchor 20 is Graphics.TOP | LEFT, so dx and dy place the face's top-left corner
            // relative to x, y.
            bank.draw(g, spriteFrame, dx + x, dy + y, 20, transform);
        }
    }

    public final void drawFrame(Graphics g, int shape, int frame, int x, int y, boolean mirrored, short[] state) throws IOException {
        if (state == null) {
            state = this.defaultState;
        }
        for (int i = 0; i < this.groupCount; ++i) {
            // The high byte selects the bank (0 means the base id, n means altIds[i][n - 1]); the
            // low byte is passed to shareFrom.
            int altSel = state[i] >> 8 & 255;
            int shareArg = state[i] & 255;
            // This write changes what findBank returns, so it must run before drawFaces.
            if (altSel == 0) {
                this.bankIds[i] = this.ids[i];
            } else {
                this.bankIds[i] = this.altIds[i][altSel - 1];
            }
            // The chosen bank is given data from the group's base bank, so both entries of sprites
            // must already be set.
            sprites[this.bankIds[i]].shareFrom(sprites[this.ids[i]], shareArg);
        }
        this.drawFaces(g, shape, frame, x, y, mirrored);
    }

    public final void drawAnim(Graphics g, int shape, short[] cursor, int x, int y, boolean mirrored) throws IOException {
        // Passes defaultState itself rather than a copy, then steps the cursor, so each call shows
        // one tick.
        this.drawFrame(g, shape, cursor[0], x, y, mirrored, this.defaultState);
        this.advance((short) shape, cursor);
    }

    public final void drawAnimWith(Graphics g, int shape, short[] cursor, int x, int y, boolean mirrored, short[] state) throws IOException {
        // Unlike drawAnim, this leaves the cursor unchanged; the caller must call advance itself.
        this.drawFrame(g, shape, cursor[0], x, y, mirrored, state);
    }

    public final void advance(short shape, short[] cursor) {
        ++cursor[1];
        // With a delay of 3, the ticks run 1, 2, 3 and the third call moves to the next frame. A
        // delay of 0 or 1 moves on with every call.
        if (cursor[1] >= (this.data[this.offsets[shape] + (cursor[0] << 1)] >> 10 & 31)) {
            cursor[1] = 0;
            ++cursor[0];
            // Past the last frame, the cursor loops back to frame 0.
            if (cursor[0] >= this.lengths[shape]) {
                cursor[0] = 0;
            }
        }
    }

    public final void markBits(long[] bits) {
        for (int g = 0; g < this.ids.length; ++g) {
            // Sets one bit per bank id, including alternates; id 70 sets bit 6 of bits[1]. The
            // array must reach the largest id divided by 64.
            bits[this.ids[g] / 64] |= 1L << this.ids[g] % 64;
            for (int a = 0; a < this.altIds[g].length; ++a) {
                bits[this.altIds[g][a] / 64] |= 1L << this.altIds[g][a] % 64;
            }
        }
    }

    public final int getExtra(int shape, int frame) {
        // Bits 12-15 of the odd word. The mask drops the sign extension, so the result lies
        // between 0 and 15.
        return (this.data[this.offsets[shape] + ((frame << 1) + 1)] & 61440) >> 12;
    }

    public final int getFrameDelay(int shape, int frame) {
        return this.data[this.offsets[shape] + (frame << 1)] >> 10 & 31;
    }

    public final short[] getTable(byte table, int shape, int frame) {
        int frameIdx = this.data[this.offsets[shape] + (frame << 1)] & 1023;
        switch(table) {
            case 1: {
                // The byte is masked to an unsigned value 0-255 and multiplied by 4. For frameIdx
                // 3 with tableIndexes[6] = 2, tableA[8..11] is copied.
                int start = (this.tableIndexes[frameIdx << 1] & 255) << 2;
                System.arraycopy(this.tableA, start, AnimSkeleton.scratchA, 0, 4);
                // The scratch arrays are static, so the next call for the same table overwrites
                // the result in every instance.
                return AnimSkeleton.scratchA;
            }
            case 2: {
                int start = (this.tableIndexes[(frameIdx << 1) + 1] & 255) << 2;
                System.arraycopy(this.tableB, start, AnimSkeleton.scratchB, 0, 4);
                return AnimSkeleton.scratchB;
            }
            default: {
                return null;
            }
        }
    }

    public final int getLength(int shape) {
        return this.lengths[shape];
    }

    public final boolean hasFlag(int shape, int frame) {
        // True when any field of the odd word is nonzero.
        return this.data[this.offsets[shape] + ((frame << 1) + 1)] != 0;
    }

    public final int getFrameTime(int shape, int frame) {
        return this.data[this.offsets[shape] + ((frame << 1) + 1)] & 15;
    }

    public final int getFrameCommand(int shape, int frame) {
        return (this.data[this.offsets[shape] + ((frame << 1) + 1)] & 240) >> 4;
    }

    public final int getFrameStep(int shape, int frame) {
        return (this.data[this.offsets[shape] + ((frame << 1) + 1)] & 3840) >> 8;
    }

    public final void release() {
        // ids, altIds, offsets, faceStarts and bankIds survive, so markBits still works. Drawing
        // and the frame getters would throw NullPointerException until a new skeleton is read.
        this.packedRefs = null;
        this.tableIndexes = null;
        this.faceCounts = null;
        this.faceData = null;
        this.frameRefs = null;
        this.lengths = null;
        this.data = null;
        this.tableA = null;
        this.tableB = null;
        this.frameInfo = null;
    }

    public final short[] getDefaultState() {
        if (this.defaultState == null) {
            this.defaultState = new short[this.groupCount];
        }
        // Callers get a copy, so editing it cannot change the defaultState that drawAnim and a
        // null state use.
        short[] copy = new short[this.groupCount];
        System.arraycopy(this.defaultState, 0, copy, 0, this.groupCount);
        return copy;
    }

    public final int getFrameInfo(int shape) {
        // The byte is signed, so values above 127 come back negative.
        return this.frameInfo[this.frameRefs[shape] * 5];
    }

    /**
     * Sum of all frame durations, equal to getElapsedTicks at the end of the shape.
     */
    public final int getTotalTicks(int shape) {
        int total = 0;
        // With delays 3, 2 and 4, the total is 9.
        for (int k = 0; k < this.lengths[shape]; ++k) {
            total += this.data[this.offsets[shape] + (k << 1)] >> 10 & 31;
        }
        return total;
    }

    private static PngFrameSet[] sprites;
    private short dataCount;
    private short frameInfoCount;
    private short refCount;
    public short shapeCount;
    private short[] defaultState;
    /**
     * Base bank id of each group, and the key findBank matches against.
     */
    private short[] ids;
    private short[][] groupSlots;
    private short[][] altIds;
    private int[] packedRefs;
    private byte[] faceCounts;
    private short faceDataCount;
    private int[] faceData;
    public byte[] lengths;
    private short tableACount;
    private byte[] frameInfo;
    private short[] faceStarts;
    private short[] tableA;
    private short[] tableB;
    public short groupCount;
    /**
     * Bank chosen for each group on the last drawFrame call; it is read by findBank.
     */
    private short[] bankIds;
    public short[] offsets;
    public short[] data;
    private short frameCount;
    private byte[] tableIndexes;
    private short tableBCount;
    private byte[] frameRefs;
    /**
     * Four-short result buffers shared by all instances through getTable.
     */
    private static short[] scratchA = new short[4];
    private static short[] scratchB = new short[4];
}
