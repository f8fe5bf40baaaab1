package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key request to grant, under the names SC00DActivity sets: the box (encryptDataKey), the data key wrapped for this user (publicKeyInfo), the requester's public key, profile id (encryptDataKeySeq) and key id (aesDataKeyEncryptKeySeq).
 */
public class Work0A2WorkerParam implements Parcelable {

    public String encryptDataKeySeq = null;
    public String publicKeyInfo = null;
    public String encryptDataKey = null;
    public String aesDataKeyEncryptKeySeq = null;
    public String requesterPublicKeyInfo = null;

    public Work0A2WorkerParam() {
    }

    private Work0A2WorkerParam(Parcel parcel) {
        encryptDataKeySeq = parcel.readString();
        publicKeyInfo = parcel.readString();
        encryptDataKey = parcel.readString();
        aesDataKeyEncryptKeySeq = parcel.readString();
        requesterPublicKeyInfo = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(encryptDataKeySeq);
        parcel.writeString(publicKeyInfo);
        parcel.writeString(encryptDataKey);
        parcel.writeString(aesDataKeyEncryptKeySeq);
        parcel.writeString(requesterPublicKeyInfo);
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
