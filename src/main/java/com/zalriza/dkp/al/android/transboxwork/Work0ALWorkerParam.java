/*
 * Wraps one nullable string, value, so it can pass through a Parcel to Work0ALWorker. The Parcel
 * constructor reads back exactly the one string that writeToParcel writes.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0ALWorkerParam implements Parcelable {

    public String value = null;

    public Work0ALWorkerParam(){

    }

    private Work0ALWorkerParam(Parcel parcel){
        value = parcel.readString();
    }

    /**
     * Returns 0 because the object holds only a string and no file descriptors.
     */
    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(value);
    }

    public static final Parcelable.Creator<Work0ALWorkerParam> CREATOR = new Parcelable.Creator<Work0ALWorkerParam>(){

        @Override
        public Work0ALWorkerParam createFromParcel(Parcel parcel) {
            return new Work0ALWorkerParam(parcel);
        }

        @Override
        public Work0ALWorkerParam[] newArray(int size) {
            return new Work0ALWorkerParam[size];
        }
    };
}
