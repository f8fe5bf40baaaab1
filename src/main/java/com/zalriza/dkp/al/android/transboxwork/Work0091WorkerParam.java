/*
 * Holds the two strings that Work0091Worker passes to sendAccountUpdate0091 and carries them
 * through a Parcel. Values are stored by position, so writeToParcel and the private Parcel
 * constructor must both handle firstValue before secondValue. Both fields start as null when built
 * with the default constructor.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0091WorkerParam implements Parcelable {

    public static final Parcelable.Creator<Work0091WorkerParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public Work0091WorkerParam readFromParcel(Parcel in) {
            return new Work0091WorkerParam(in);
        }

        public Work0091WorkerParam[] createArray(int size) {
            return new Work0091WorkerParam[size];
        }
    };

    /** 引数1. */
    public String firstValue = null;

    /** 引数2. */
    public String secondValue = null;

    public Work0091WorkerParam() {
    }

    /**
     * @param parcel parcel
     */
    private Work0091WorkerParam(Parcel parcel) {
        // A null written by writeString comes back as null here, so absent values survive
        // parceling unchanged.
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
        // This order must mirror the reads in the Parcel constructor; a mismatch silently
        // exchanges the two arguments.
        parcel.writeString(firstValue);
        parcel.writeString(secondValue);
    }
}
