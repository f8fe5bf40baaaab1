/*
 * Parcelable input for Work0AKWorker, which sends firstValue, secondValue and thirdValue as the
 * user name, password and device id. The fields are written and read in one fixed order, so adding
 * a field means changing writeToParcel and the Parcel constructor together.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0AKWorkerParam implements Parcelable {



    /**
     * Null by default; an unset value travels through the Parcel as null and reaches
     * sendShareFields as null.
     */
    public String firstValue          = null;
    public String secondValue         = null;
    public String thirdValue          = null;


    public Work0AKWorkerParam() {

    }

    private Work0AKWorkerParam(Parcel parcel) {
        firstValue = parcel.readString();
        secondValue = parcel.readString();
        thirdValue = parcel.readString();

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

    public static final Creator<Work0AKWorkerParam> CREATOR = new Creator<Work0AKWorkerParam>() {
        @Override
        public Work0AKWorkerParam createFromParcel(Parcel parcel) {
            return new Work0AKWorkerParam(parcel);
        }

        @Override
        public Work0AKWorkerParam[] newArray(int size) {
            return new Work0AKWorkerParam[size];
        }
    };
}
