package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The path of the new profile photo.
 */
public class Work00WWorkerParam implements Parcelable {

    public String value = null;

    public Work00WWorkerParam() {
    }

    private Work00WWorkerParam(Parcel parcel) {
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

    public static final Creator<Work00WWorkerParam> CREATOR = new Creator<Work00WWorkerParam>() {
        @Override
        public Work00WWorkerParam createFromParcel(Parcel parcel) {
            return new Work00WWorkerParam(parcel);
        }

        @Override
        public Work00WWorkerParam[] newArray(int size) {
            return new Work00WWorkerParam[size];
        }
    };
}
