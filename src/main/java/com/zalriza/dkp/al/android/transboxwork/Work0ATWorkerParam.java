package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable arguments for Work0ATWorker; the write order and read order must match exactly.
 */
public class Work0ATWorkerParam implements Parcelable {

    /**
     * Null by default; the workers treat null and empty the same way for encrypted fields.
     */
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

    /**
     * These are final so readStringList can fill the existing lists, and callers add ids to them
     * directly rather than replacing them.
     */
    public final ArrayList<String> addContactIds = new ArrayList<String>();
    public final ArrayList<String> removeContactIds = new ArrayList<String>();
    public final ArrayList<String> updateContactIds = new ArrayList<String>();

    public boolean includeSelf = false;

    public Work0ATWorkerParam() {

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

        parcel.writeStringList(addContactIds);
        parcel.writeStringList(removeContactIds);
        parcel.writeStringList(updateContactIds);
        // The boolean is written as "true" or "false" text and parsed back in the constructor; the
        // two must stay paired.
        parcel.writeString(String.valueOf(includeSelf));
    }

    public static final Creator<Work0ATWorkerParam> CREATOR =
            new Creator<Work0ATWorkerParam>() {
                @Override
                public Work0ATWorkerParam[] newArray(int size) {
                    return new Work0ATWorkerParam[size];
                }

                @Override
                public Work0ATWorkerParam createFromParcel(Parcel parcel) {
                    return new Work0ATWorkerParam(parcel);
                }
            };

    private Work0ATWorkerParam(Parcel parcel) {
        this.userId = parcel.readString();
        this.userName = parcel.readString();
        this.userEmail = parcel.readString();
        this.keySalt = parcel.readString();

        this.encryptedNote = parcel.readString();
        this.encryptedFile = parcel.readString();
        this.encryptedKeyBytes = parcel.readString();
        this.encryptedTitle = parcel.readString();
        this.encryptedBody = parcel.readString();
        this.encryptedExtra = parcel.readString();

        // readStringList appends to the list it is given; this works because each field starts as
        // a fresh, empty list.
        parcel.readStringList(this.phones);
        parcel.readStringList(this.emails);
        parcel.readStringList(this.addresses);
        parcel.readStringList(this.urls);
        parcel.readStringList(this.notes);
        parcel.readStringList(this.tags);

        parcel.readStringList(this.addContactIds);
        parcel.readStringList(this.removeContactIds);
        parcel.readStringList(this.updateContactIds);
        // Boolean.valueOf yields false for null or any text other than "true" (case ignored).
        this.includeSelf = Boolean.valueOf(parcel.readString());
    }
}
