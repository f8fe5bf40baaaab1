package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The new status message.
 */
public class Work00YWorkerParam implements Parcelable {

    public String value = null;

    public Work00YWorkerParam() {
    }

    private Work00YWorkerParam(Parcel parcel) {
        value = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(value);
    }

    public static final Creator<Work00YWorkerParam> CREATOR = new Creator<Work00YWorkerParam>() {
        @Override
        public Work00YWorkerParam createFromParcel(Parcel parcel) {
            return new Work00YWorkerParam(parcel);
        }

        @Override
        public Work00YWorkerParam[] newArray(int size) {
            return new Work00YWorkerParam[size];
        }
    };
}
