package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No values: the contact sync by region takes everything from the core.
 */
public class Work010WorkerParam implements Parcelable {


    public Work010WorkerParam() {
    }

    private Work010WorkerParam(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Creator<Work010WorkerParam> CREATOR = new Creator<Work010WorkerParam>() {
        @Override
        public Work010WorkerParam createFromParcel(Parcel parcel) {
            return new Work010WorkerParam(parcel);
        }

        @Override
        public Work010WorkerParam[] newArray(int size) {
            return new Work010WorkerParam[size];
        }
    };
}
