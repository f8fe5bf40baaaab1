package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * No values: the region update takes everything from the core.
 */
public class Work011WorkerParam implements Parcelable {


    public Work011WorkerParam() {
    }

    private Work011WorkerParam(Parcel parcel) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Creator<Work011WorkerParam> CREATOR = new Creator<Work011WorkerParam>() {
        @Override
        public Work011WorkerParam createFromParcel(Parcel parcel) {
            return new Work011WorkerParam(parcel);
        }

        @Override
        public Work011WorkerParam[] newArray(int size) {
            return new Work011WorkerParam[size];
        }
    };
}
