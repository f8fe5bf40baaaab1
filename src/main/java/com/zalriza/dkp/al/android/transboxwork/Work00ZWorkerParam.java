package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The box code a reply is sent to.
 */
public class Work00ZWorkerParam implements Parcelable {

    public String value = null;

    public Work00ZWorkerParam() {
    }

    private Work00ZWorkerParam(Parcel parcel) {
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

    public static final Creator<Work00ZWorkerParam> CREATOR = new Creator<Work00ZWorkerParam>() {
        @Override
        public Work00ZWorkerParam createFromParcel(Parcel parcel) {
            return new Work00ZWorkerParam(parcel);
        }

        @Override
        public Work00ZWorkerParam[] newArray(int size) {
            return new Work00ZWorkerParam[size];
        }
    };
}
