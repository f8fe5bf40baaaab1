/*
 * Holds the two strings that Work009Worker passes to sendAccountUpdate and moves them through a
 * Parcel. The Parcel keeps no field names, so writeToParcel and the private Parcel constructor
 * must agree on the order, firstValue then secondValue.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work009WorkerParam implements Parcelable {

    public static final Parcelable.Creator<Work009WorkerParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public Work009WorkerParam readFromParcel(Parcel in) {
            return new Work009WorkerParam(in);
        }

        public Work009WorkerParam[] createArray(int size) {
            return new Work009WorkerParam[size];
        }
    };

    /** 引数1. */
    public String firstValue = null;

    /** 引数2. */
    public String secondValue = null;

    public Work009WorkerParam() {
    }

    /**
     * @param parcel parcel
     */
    private Work009WorkerParam(Parcel parcel) {
        // readString returns null for a written null, so default null fields stay null after
        // unparceling.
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
        // Writes must match the constructor's read order exactly; otherwise the two values come
        // back exchanged.
        parcel.writeString(firstValue);
        parcel.writeString(secondValue);
    }
}
