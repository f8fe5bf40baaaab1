package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No values: the chat contact sync takes everything from the core.
 */
public class Work0122WorkerParam implements Parcelable {


    public Work0122WorkerParam() {
    }

    private Work0122WorkerParam(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Creator<Work0122WorkerParam> CREATOR = new Creator<Work0122WorkerParam>() {
        @Override
        public Work0122WorkerParam createFromParcel(Parcel parcel) {
            return new Work0122WorkerParam(parcel);
        }

        @Override
        public Work0122WorkerParam[] newArray(int size) {
            return new Work0122WorkerParam[size];
        }
    };
}
