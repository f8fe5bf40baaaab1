/*
 * Parcelable holder with no fields for Work005Worker. writeToParcel writes nothing and the Parcel
 * constructor reads nothing, so this class puts no payload of its own into the Parcel.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work005WorkerParam implements Parcelable {

    /**
     * Android finds this public static field by the name CREATOR when unparceling; its raw-typed
     * interface methods forward to the typed helpers below.
     */
    public static final Parcelable.Creator<Work005WorkerParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public Work005WorkerParam readFromParcel(Parcel in) {
            return new Work005WorkerParam(in);
        }

        public Work005WorkerParam[] createArray(int size) {
            return new Work005WorkerParam[size];
        }
    };

    public Work005WorkerParam() {
    }

    /**
     * @param parcel parcel
     */
    private Work005WorkerParam(Parcel parcel) {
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
