/*
 * Axis-aligned rectangle with integer edges, where width is right minus left and height is bottom
 * minus top. All-zero edges mean empty, and union grows this rectangle to cover another while
 * treating an empty side as absent.
 */
package com.zalriza.dkp.al.android.recognizer;

/**
 * Rectangle block for symbols.
 */
public class Block {

    /** x left */
    protected int left;
    /** y top */
    protected int top;
    /** x right */
    protected int right;
    /** y bottom */
    protected int bottom;

    public int getLeft() { return left; }
    public int getTop() { return top; }
    public int getRight() { return right; }
    public int getBottom() { return bottom; }

    public Block() {
        left = 0;
        top = 0;
        right = 0;
        bottom = 0;
    }

    public Block(int l, int t, int r, int b) {
        this.set(l, t, r, b);
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    /**
     * Emptiness depends only on all four edges being zero, so a zero-size rectangle away from the
     * origin is not empty.
     */
    public Boolean isEmpty() {
        if (0 == left
            && 0 == top
            && 0 == right
            && 0 == bottom) { return true; }
        return false;
    }

    public void union(Block b) {
        // Example: an empty block united with (2,3,5,9) becomes (2,3,5,9), while (0,0,4,4) united
        // with (2,2,6,8) becomes (0,0,6,8).
        if (this.isEmpty()) { this.copyFrom(b); }
        else if (!b.isEmpty()) {
            left = left < b.left ? left : b.left;
            top = top < b.top ? top : b.top;
            right = right > b.right ? right : b.right;
            bottom = bottom > b.bottom ? bottom : b.bottom;
        }
    }

    /**
     * True when this non-empty block lies within b, with touching edges allowed; an empty block is
     * never inside anything.
     */
    public Boolean isInside(Block b) {
        if( !this.isEmpty()
                && left >= b.left
                && top >= b.top
                && right <= b.right
                && bottom <= b.bottom) { return true; }
        else { return false; }
    }

    public void set(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public void copyFrom(Block b) {
        left = b.getLeft();
        top = b.getTop();
        right = b.getRight();
        bottom = b.getBottom();
    }

}
