package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A box sent again without encryption (kept in TransBoxWorkActivity.retainedArWorkParam).
 */
public class Work0ARWorkerParam implements Parcelable {

    public String userId = null;
    public String userName = null;
    public String userEmail = null;
    public String keySalt = null;
    public String encryptedNote = null;
    public String encryptedFile = null;
    public String encryptedKeyBytes = null;
    public String encryptedTitle = null;
    public String encryptedBody = null;
    public String encryptedExtra = null;
    public List<String> phones = new ArrayList<String>();
    public List<String> emails = new ArrayList<String>();
    public List<String> addresses = new ArrayList<String>();
    public List<String> urls = new ArrayList<String>();
    public List<String> notes = new ArrayList<String>();
    public List<String> tags = new ArrayList<String>();

    public Work0ARWorkerParam() {
    }

    private Work0ARWorkerParam(Parcel parcel) {
        userId = parcel.readString();
        userName = parcel.readString();
        userEmail = parcel.readString();
        keySalt = parcel.readString();
        encryptedNote = parcel.readString();
        encryptedFile = parcel.readString();
        encryptedKeyBytes = parcel.readString();
        encryptedTitle = parcel.readString();
        encryptedBody = parcel.readString();
        encryptedExtra = parcel.readString();
        parcel.readStringList(phones);
        parcel.readStringList(emails);
        parcel.readStringList(addresses);
        parcel.readStringList(urls);
        parcel.readStringList(notes);
        parcel.readStringList(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(userId);
        parcel.writeString(userName);
        parcel.writeString(userEmail);
        parcel.writeString(keySalt);
        parcel.writeString(encryptedNote);
        parcel.writeString(encryptedFile);
        parcel.writeString(encryptedKeyBytes);
        parcel.writeString(encryptedTitle);
        parcel.writeString(encryptedBody);
        parcel.writeString(encryptedExtra);
        parcel.writeStringList(phones);
        parcel.writeStringList(emails);
        parcel.writeStringList(addresses);
        parcel.writeStringList(urls);
        parcel.writeStringList(notes);
        parcel.writeStringList(tags);
    }

    public static final Creator<Work0ARWorkerParam> CREATOR = new Creator<Work0ARWorkerParam>() {
        @Override
        public Work0ARWorkerParam createFromParcel(Parcel parcel) {
            return new Work0ARWorkerParam(parcel);
        }

        @Override
        public Work0ARWorkerParam[] newArray(int size) {
            return new Work0ARWorkerParam[size];
        }
    };
}
