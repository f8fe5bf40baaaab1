/*
 * Holds the two strings that Work00A3Worker passes to sendContactUpdate and carries them through a
 * Parcel. The Parcel stores values by position only, so writeToParcel and the private Parcel
 * constructor must both use firstValue then secondValue. Both start as null after the default
 * constructor.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00A3WorkerParam implements Parcelable {

    public static final Parcelable.Creator<Work00A3WorkerParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public Work00A3WorkerParam readFromParcel(Parcel in) {
            return new Work00A3WorkerParam(in);
        }

        public Work00A3WorkerParam[] createArray(int size) {
            return new Work00A3WorkerParam[size];
        }
    };

    /** 引数1. */
    public String firstValue = null;

    /** 引数2. */
    public String secondValue = null;

    public Work00A3WorkerParam() {
    }

    /**
     * @param parcel parcel
     */
    private Work00A3WorkerParam(Parcel parcel) {
        // readString yields null where null was written, so missing values pass through as null.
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
        // This order must mirror the constructor's reads; swapping one side alone exchanges the
        // two arguments.
        parcel.writeString(firstValue);
        parcel.writeString(secondValue);
    }
}
