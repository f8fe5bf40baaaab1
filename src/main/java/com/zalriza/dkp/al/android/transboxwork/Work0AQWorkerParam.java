package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The new key owners of a box, under the names SC01BActivity sets.
 */
public class Work0AQWorkerParam implements Parcelable {

    public String transBoxCode = null;
    public String periodCode = null;
    public String alarmFlag = null;
    public String aesKey = null;
    public List<String> newlyCheckedKeys = new ArrayList<String>();
    public List<String> uncheckedKeys = new ArrayList<String>();
    public List<String> unregisteredKeys = new ArrayList<String>();

    public Work0AQWorkerParam() {
    }

    private Work0AQWorkerParam(Parcel parcel) {
        transBoxCode = parcel.readString();
        periodCode = parcel.readString();
        alarmFlag = parcel.readString();
        aesKey = parcel.readString();
        parcel.readStringList(newlyCheckedKeys);
        parcel.readStringList(uncheckedKeys);
        parcel.readStringList(unregisteredKeys);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(transBoxCode);
        parcel.writeString(periodCode);
        parcel.writeString(alarmFlag);
        parcel.writeString(aesKey);
        parcel.writeStringList(newlyCheckedKeys);
        parcel.writeStringList(uncheckedKeys);
        parcel.writeStringList(unregisteredKeys);
    }

    public static final Creator<Work0AQWorkerParam> CREATOR = new Creator<Work0AQWorkerParam>() {
        @Override
        public Work0AQWorkerParam createFromParcel(Parcel parcel) {
            return new Work0AQWorkerParam(parcel);
        }

        @Override
        public Work0AQWorkerParam[] newArray(int size) {
            return new Work0AQWorkerParam[size];
        }
    };
}
