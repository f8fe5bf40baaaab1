package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The new alarm setting ("on" or "off").
 */
public class Work0125WorkerParam implements Parcelable {

    public String value = null;

    public Work0125WorkerParam() {
    }

    private Work0125WorkerParam(Parcel parcel) {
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

    public static final Creator<Work0125WorkerParam> CREATOR = new Creator<Work0125WorkerParam>() {
        @Override
        public Work0125WorkerParam createFromParcel(Parcel parcel) {
            return new Work0125WorkerParam(parcel);
        }

        @Override
        public Work0125WorkerParam[] newArray(int size) {
            return new Work0125WorkerParam[size];
        }
    };
}
