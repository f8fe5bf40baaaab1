package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chat token and the error code of a chat login problem.
 */
public class Work0121WorkerParam implements Parcelable {

    public String first = null;
    public String second = null;

    public Work0121WorkerParam() {
    }

    private Work0121WorkerParam(Parcel parcel) {
        first = parcel.readString();
        second = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(first);
        parcel.writeString(second);
    }

    public static final Creator<Work0121WorkerParam> CREATOR = new Creator<Work0121WorkerParam>() {
        @Override
        public Work0121WorkerParam createFromParcel(Parcel parcel) {
            return new Work0121WorkerParam(parcel);
        }

        @Override
        public Work0121WorkerParam[] newArray(int size) {
            return new Work0121WorkerParam[size];
        }
    };
}
