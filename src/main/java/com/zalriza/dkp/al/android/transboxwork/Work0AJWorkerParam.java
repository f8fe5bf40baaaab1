/*
 * Holds three nullable strings and flattens them into a Parcel and back. The private Parcel
 * constructor, reached through CREATOR, must read them in the same order writeToParcel writes
 * them, or the values land in the wrong fields.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0AJWorkerParam implements Parcelable {



    /**
     * All three default to null; writeString and readString carry null through, so a field left
     * unset comes back as null after unparceling.
     */
    public String firstValue          = null;
        public String secondValue         = null;
        public String thirdValue          = null;


    public Work0AJWorkerParam() {

    }

    private Work0AJWorkerParam(Parcel parcel) {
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

    public static final Creator<Work0AJWorkerParam> CREATOR = new Creator<Work0AJWorkerParam>() {
        @Override
        public Work0AJWorkerParam createFromParcel(Parcel parcel) {
            return new Work0AJWorkerParam(parcel);
        }

        @Override
        public Work0AJWorkerParam[] newArray(int size) {
            return new Work0AJWorkerParam[size];
        }
    };



}
