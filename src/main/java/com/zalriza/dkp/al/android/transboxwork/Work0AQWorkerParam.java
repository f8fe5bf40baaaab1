package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The new key owners of a box.
 */
public class Work0AQWorkerParam implements Parcelable {

    public String ownerId = null;
    public String ownerName = null;
    public String ownerCode = null;
    public String encryptedKey = null;
    public List<String> contactIds = new ArrayList<String>();
    public List<String> favoriteIds = new ArrayList<String>();
    public List<String> ownerIds = new ArrayList<String>();

    public Work0AQWorkerParam() {
    }

    private Work0AQWorkerParam(Parcel parcel) {
        ownerId = parcel.readString();
        ownerName = parcel.readString();
        ownerCode = parcel.readString();
        encryptedKey = parcel.readString();
        parcel.readStringList(contactIds);
        parcel.readStringList(favoriteIds);
        parcel.readStringList(ownerIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(ownerId);
        parcel.writeString(ownerName);
        parcel.writeString(ownerCode);
        parcel.writeString(encryptedKey);
        parcel.writeStringList(contactIds);
        parcel.writeStringList(favoriteIds);
        parcel.writeStringList(ownerIds);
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
