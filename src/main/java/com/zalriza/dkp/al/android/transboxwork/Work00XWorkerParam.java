package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The new name.
 */
public class Work00XWorkerParam implements Parcelable {

    public String value = null;

    public Work00XWorkerParam() {
    }

    private Work00XWorkerParam(Parcel parcel) {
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

    public static final Creator<Work00XWorkerParam> CREATOR = new Creator<Work00XWorkerParam>() {
        @Override
        public Work00XWorkerParam createFromParcel(Parcel parcel) {
            return new Work00XWorkerParam(parcel);
        }

        @Override
        public Work00XWorkerParam[] newArray(int size) {
            return new Work00XWorkerParam[size];
        }
    };
}
