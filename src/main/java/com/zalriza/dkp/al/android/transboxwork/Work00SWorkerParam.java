package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key request for a box with the answers of SC00DActivity's question dialog (opi, eco go out as option1, option2), and whether device and IP details go with it.
 */
public class Work00SWorkerParam implements Parcelable {

    public String transBoxCode = null;
    public String opi = null;
    public String eco = null;
    public String profileName = null;
    public String requestThumbUrl = null;
    public String deviceFlag = null;
    public String ipFlag = null;

    public Work00SWorkerParam() {
    }

    private Work00SWorkerParam(Parcel parcel) {
        transBoxCode = parcel.readString();
        opi = parcel.readString();
        eco = parcel.readString();
        profileName = parcel.readString();
        requestThumbUrl = parcel.readString();
        deviceFlag = parcel.readString();
        ipFlag = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(transBoxCode);
        parcel.writeString(opi);
        parcel.writeString(eco);
        parcel.writeString(profileName);
        parcel.writeString(requestThumbUrl);
        parcel.writeString(deviceFlag);
        parcel.writeString(ipFlag);
    }

    public static final Creator<Work00SWorkerParam> CREATOR = new Creator<Work00SWorkerParam>() {
        @Override
        public Work00SWorkerParam createFromParcel(Parcel parcel) {
            return new Work00SWorkerParam(parcel);
        }

        @Override
        public Work00SWorkerParam[] newArray(int size) {
            return new Work00SWorkerParam[size];
        }
    };
}
