package com.zalriza.dkp.al.android.shortcut;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A box code found on a screen capture: the decoded text, the recognized symbol string (getCode,
 * the YH...LY code that parseBoxGeneralInfo reads) and where it lies on the screen.
 */
public final class SearchedBoxCode implements Parcelable {

    private final String text;
    private final String code;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int mergeCount;

    private SearchedBoxCode(String text, String code, int left, int top, int right, int bottom, int mergeCount) {
        this.text = text;
        this.code = code;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.mergeCount = mergeCount;
    }

    public static SearchedBoxCode create(String text, String rawText, int left, int top, int right, int bottom, int mergeCount) {
        return new SearchedBoxCode(text, rawText, left, top, right, bottom, mergeCount);
    }

    public String getText() { return text; }
    public String getCode() { return code; }
    public int getLeft() { return left; }
    public int getTop() { return top; }
    public int getRight() { return right; }
    public int getBottom() { return bottom; }
    public int getMergeCount() { return mergeCount; }
    /** screen x of the code's left edge */
    public int getX() { return left; }
    /** screen y of the code's top edge */
    public int getY() { return top; }

    public static final Parcelable.Creator<SearchedBoxCode> CREATOR = new Parcelable.Creator<SearchedBoxCode>() {
        @Override
        public SearchedBoxCode createFromParcel(Parcel in) {
            return new SearchedBoxCode(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public SearchedBoxCode[] newArray(int size) {
            return new SearchedBoxCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(code);
        dest.writeInt(left);
        dest.writeInt(top);
        dest.writeInt(right);
        dest.writeInt(bottom);
        dest.writeInt(mergeCount);
    }
}
