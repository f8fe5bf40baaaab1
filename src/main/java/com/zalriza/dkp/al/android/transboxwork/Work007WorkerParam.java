/*
 * Holds the two strings that Work007Worker passes to sendLoginRequest and moves them through a
 * Parcel. writeToParcel and the private Parcel constructor must use the same order, first then
 * second, because Parcel values are read back by position rather than by name.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work007WorkerParam implements Parcelable {

    public static final Parcelable.Creator<Work007WorkerParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public Work007WorkerParam readFromParcel(Parcel in) {
            return new Work007WorkerParam(in);
        }

        public Work007WorkerParam[] createArray(int size) {
            return new Work007WorkerParam[size];
        }
    };

    /** 引数1. */
    public String firstValue = null;

    /** 引数2. */
    public String secondValue = null;

    public Work007WorkerParam() {
    }

    /**
     * @param parcel parcel
     */
    private Work007WorkerParam(Parcel parcel) {
        // readString gives back null where null was written, so an unset field stays null after
        // the round trip instead of becoming empty text.
        firstValue = parcel.readString();
        secondValue = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * write.
     */
    @Override
    public void writeToParcel(Parcel parcel, int arg1) {
        // Swapping these two writes without swapping the reads would hand the worker the two
        // values exchanged.
        parcel.writeString(firstValue);
        parcel.writeString(secondValue);
    }
}
