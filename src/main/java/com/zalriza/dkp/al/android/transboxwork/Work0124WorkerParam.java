package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The new chat display name and the chat user id.
 */
public class Work0124WorkerParam implements Parcelable {

    public String first = null;
    public String second = null;

    public Work0124WorkerParam() {
    }

    private Work0124WorkerParam(Parcel parcel) {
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

    public static final Creator<Work0124WorkerParam> CREATOR = new Creator<Work0124WorkerParam>() {
        @Override
        public Work0124WorkerParam createFromParcel(Parcel parcel) {
            return new Work0124WorkerParam(parcel);
        }

        @Override
        public Work0124WorkerParam[] newArray(int size) {
            return new Work0124WorkerParam[size];
        }
    };
}
