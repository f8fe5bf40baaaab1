package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for type, setting and geo strings in that order; reading and writing must keep
 * the same order.
 */
public class Work0ALifeWorkerParam implements Parcelable {
    public String firstValue = null;
    public String secondValue = null;
    public String thirdValue = null;


    public Work0ALifeWorkerParam() {
    }

    private Work0ALifeWorkerParam(Parcel parcel) {
        this.firstValue = parcel.readString();
        this.secondValue = parcel.readString();
        this.thirdValue = parcel.readString();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(firstValue);
        parcel.writeString(secondValue);
        parcel.writeString(thirdValue);
    }

    /**
     * Required by Parcelable; the framework finds it by this exact name.
     */
    public static final Parcelable.Creator<Work0ALifeWorkerParam> CREATOR = new Parcelable.Creator<Work0ALifeWorkerParam>() {

        @Override
        public Work0ALifeWorkerParam createFromParcel(Parcel parcel) {
            return new Work0ALifeWorkerParam(parcel);
        }

        @Override
        public Work0ALifeWorkerParam[] newArray(int size) {
            return new Work0ALifeWorkerParam[size];
        }
    };
}
