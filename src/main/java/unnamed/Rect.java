/*
 * Holds a rectangle's four edges as shorts; the constructor casts each int, so values outside
 * -32768..32767 wrap.
 */
package unnamed;

public final class Rect {

    public Rect(int left, int top, int right, int bottom) {
        this.left = (short) left;
        this.top = (short) top;
        this.right = (short) right;
        this.bottom = (short) bottom;
    }
    public short left;
    public short top;
    public short right;
    public short bottom;
}
