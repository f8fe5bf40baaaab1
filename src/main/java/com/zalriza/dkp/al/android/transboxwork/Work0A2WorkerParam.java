package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key request to grant: the box, the wrapped data key and the requester's key.
 */
public class Work0A2WorkerParam implements Parcelable {

    public String boxId = null;
    public String encryptedDataKey = null;
    public String ownerPublicKey = null;
    public String ownerId = null;
    public String ownerSerial = null;

    public Work0A2WorkerParam() {
    }

    private Work0A2WorkerParam(Parcel parcel) {
        boxId = parcel.readString();
        encryptedDataKey = parcel.readString();
        ownerPublicKey = parcel.readString();
        ownerId = parcel.readString();
        ownerSerial = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(boxId);
        parcel.writeString(encryptedDataKey);
        parcel.writeString(ownerPublicKey);
        parcel.writeString(ownerId);
        parcel.writeString(ownerSerial);
    }

    public static final Creator<Work0A2WorkerParam> CREATOR = new Creator<Work0A2WorkerParam>() {
        @Override
        public Work0A2WorkerParam createFromParcel(Parcel parcel) {
            return new Work0A2WorkerParam(parcel);
        }

        @Override
        public Work0A2WorkerParam[] newArray(int size) {
            return new Work0A2WorkerParam[size];
        }
    };
}
