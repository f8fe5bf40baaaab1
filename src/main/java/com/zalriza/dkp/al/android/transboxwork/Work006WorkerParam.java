/*
 * Parcelable holder with no fields for Work006Worker. Both writeToParcel and the Parcel
 * constructor are empty, so the two sides stay in step as long as neither gains a read or write
 * alone.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work006WorkerParam implements Parcelable {

    /**
     * Must remain public, static and named CREATOR for Android to rebuild this type;
     * createFromParcel and newArray forward to the typed helpers.
     */
    public static final Parcelable.Creator<Work006WorkerParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public Work006WorkerParam readFromParcel(Parcel in) {
            return new Work006WorkerParam(in);
        }

        public Work006WorkerParam[] createArray(int size) {
            return new Work006WorkerParam[size];
        }
    };

    public Work006WorkerParam() {
    }

    /**
     * @param parcel parcel
     */
    private Work006WorkerParam(Parcel parcel) {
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
    }
}
