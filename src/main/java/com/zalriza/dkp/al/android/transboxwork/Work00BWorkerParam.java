/*
 * Holds the three strings that Work00BWorker passes to sendRegisterRequest and carries them
 * through a Parcel. Parcel values are read back by position, so writeToParcel and the private
 * Parcel constructor must both use the order first, second, third. All three start as null after
 * the default constructor.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00BWorkerParam implements Parcelable {

    public static final Parcelable.Creator<Work00BWorkerParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public Work00BWorkerParam readFromParcel(Parcel in) {
            return new Work00BWorkerParam(in);
        }

        public Work00BWorkerParam[] createArray(int size) {
            return new Work00BWorkerParam[size];
        }
    };

    /** 引数1. */
    public String firstValue = null;

    /** 引数2. */
    public String secondValue = null;

    /** 引数3. */
    public String thirdValue = null;

    public Work00BWorkerParam() {
    }

    /**
     * @param parcel parcel
     */
    private Work00BWorkerParam(Parcel parcel) {
        // readString returns null where null was written; a field that was never set stays null
        // after unparceling.
        firstValue = parcel.readString();
        secondValue = parcel.readString();
        thirdValue = parcel.readString();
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
        // Keep these three writes in the same order as the reads above; adding a field means
        // adding it on both sides at the same position.
        parcel.writeString(firstValue);
        parcel.writeString(secondValue);
        parcel.writeString(thirdValue);
    }
}
