package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The box whose question flag is answered, the answer, the device and the language.
 */
public class Work0Q1WorkerParam implements Parcelable {

    public String transBoxCode = null;
    public String questionFlag = null;
    public String deviceId = null;
    public String languageCode = null;

    public Work0Q1WorkerParam() {
    }

    private Work0Q1WorkerParam(Parcel parcel) {
        transBoxCode = parcel.readString();
        questionFlag = parcel.readString();
        deviceId = parcel.readString();
        languageCode = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(transBoxCode);
        parcel.writeString(questionFlag);
        parcel.writeString(deviceId);
        parcel.writeString(languageCode);
    }

    public static final Creator<Work0Q1WorkerParam> CREATOR = new Creator<Work0Q1WorkerParam>() {
        @Override
        public Work0Q1WorkerParam createFromParcel(Parcel parcel) {
            return new Work0Q1WorkerParam(parcel);
        }

        @Override
        public Work0Q1WorkerParam[] newArray(int size) {
            return new Work0Q1WorkerParam[size];
        }
    };
}
