package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The box a device/location report is sent for, and what the report carries.
 */
public class Work00SWorkerParam implements Parcelable {

    public String transBoxCode = null;
    public String option1 = null;
    public String option2 = null;
    public String deviceFlag = null;
    public String ipFlag = null;
    public String requestThumbUrl = null;
    public String eco = null;
    public String opi = null;
    public String profileName = null;

    public Work00SWorkerParam() {
    }

    private Work00SWorkerParam(Parcel parcel) {
        transBoxCode = parcel.readString();
        option1 = parcel.readString();
        option2 = parcel.readString();
        deviceFlag = parcel.readString();
        ipFlag = parcel.readString();
        requestThumbUrl = parcel.readString();
        eco = parcel.readString();
        opi = parcel.readString();
        profileName = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(transBoxCode);
        parcel.writeString(option1);
        parcel.writeString(option2);
        parcel.writeString(deviceFlag);
        parcel.writeString(ipFlag);
        parcel.writeString(requestThumbUrl);
        parcel.writeString(eco);
        parcel.writeString(opi);
        parcel.writeString(profileName);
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
