/*
 * Holds the two strings that Work00AWorker passes to sendContactSync and moves them through a
 * Parcel. Values carry no names in the Parcel, so writeToParcel and the private Parcel constructor
 * must agree on the order, firstValue then secondValue.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00AWorkerParam implements Parcelable {

    public static final Parcelable.Creator<Work00AWorkerParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public Work00AWorkerParam readFromParcel(Parcel in) {
            return new Work00AWorkerParam(in);
        }

        public Work00AWorkerParam[] createArray(int size) {
            return new Work00AWorkerParam[size];
        }
    };

    /** 引数1. */
    public String firstValue = null;

    /** 引数2. */
    public String secondValue = null;

    public Work00AWorkerParam() {
    }

    /**
     * @param parcel parcel
     */
    private Work00AWorkerParam(Parcel parcel) {
        // A written null comes back as null, so default null fields survive the round trip.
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
        // Must match the constructor's read order, or the worker receives the two values
        // exchanged.
        parcel.writeString(firstValue);
        parcel.writeString(secondValue);
    }
}
