/*
 * Parcelable holder with no fields for Work00CWorker. writeToParcel writes nothing and the Parcel
 * constructor reads nothing, so both stay in step only while neither side gains a read or write
 * alone.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00CWorkerParam implements Parcelable {

    /**
     * Android looks this field up by the name CREATOR to rebuild instances; its raw-typed methods
     * forward to the typed helpers below.
     */
    public static final Parcelable.Creator<Work00CWorkerParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public Work00CWorkerParam readFromParcel(Parcel in) {
            return new Work00CWorkerParam(in);
        }

        public Work00CWorkerParam[] createArray(int size) {
            return new Work00CWorkerParam[size];
        }
    };

    public Work00CWorkerParam() {
    }

    /**
     * @param parcel parcel
     */
    private Work00CWorkerParam(Parcel parcel) {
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
