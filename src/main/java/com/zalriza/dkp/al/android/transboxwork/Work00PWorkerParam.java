package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The box to look up: its code, or the four parts of a scanned code, and the key request it is read for.
 */
public class Work00PWorkerParam implements Parcelable {

    public String transBoxCode = null;
    public String version = null;
    public String factory = null;
    public String serial = null;
    public String checksum = null;
    public String dataKeyRequestSeq = null;

    public Work00PWorkerParam() {
    }

    private Work00PWorkerParam(Parcel parcel) {
        transBoxCode = parcel.readString();
        version = parcel.readString();
        factory = parcel.readString();
        serial = parcel.readString();
        checksum = parcel.readString();
        dataKeyRequestSeq = parcel.readString();
        hc02Sq = parcel.readString();
        hcCrSq = parcel.readString();
        hcReSq = parcel.readString();
        hcText = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(transBoxCode);
        parcel.writeString(version);
        parcel.writeString(factory);
        parcel.writeString(serial);
        parcel.writeString(checksum);
        parcel.writeString(dataKeyRequestSeq);
        parcel.writeString(hc02Sq);
        parcel.writeString(hcCrSq);
        parcel.writeString(hcReSq);
        parcel.writeString(hcText);
    }

    public static final Creator<Work00PWorkerParam> CREATOR = new Creator<Work00PWorkerParam>() {
        @Override
        public Work00PWorkerParam createFromParcel(Parcel parcel) {
            return new Work00PWorkerParam(parcel);
        }

        @Override
        public Work00PWorkerParam[] newArray(int size) {
            return new Work00PWorkerParam[size];
        }
    };

    // SC00W: a box opened from an "HC say" text; sent in the slots of the scanned code's four parts (as SC00ECHAT sets them)
    public String hc02Sq = null;
    public String hcCrSq = null;
    public String hcReSq = null;
    public String hcText = null;
}
