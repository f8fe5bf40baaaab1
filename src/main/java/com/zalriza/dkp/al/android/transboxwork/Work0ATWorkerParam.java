/*
 * Parcelable carrier for every input Work0ATWorker needs: the box code, sender fields and salt,
 * six encoded text fields, six string lists, three lists of contact ids and a flag. writeToParcel
 * and the private parcel constructor must handle the fields in exactly the same order, since a
 * Parcel has no field names. One swapped line shifts every later value.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Work0ATWorkerParam implements Parcelable {

    /**
     * Strings default to null, which the worker treats the same as empty.
     */
    public String transBoxCode = null;
    public String periodCode = null;
    public String alarmFlag = null;
    public String aesKey = null;

    public String memoOne = null;
    public String memoTwo = null;
    public String memoThree = null;
    public String memoFour = null;
    public String memoFive = null;
    public String text = null;

    /**
     * Lists start empty rather than null, and the parcel constructor fills these same instances.
     */
    public List<String> images = new ArrayList<String>();
    public List<String> videos = new ArrayList<String>();
    public List<String> docNames = new ArrayList<String>();
    public List<String> docs = new ArrayList<String>();
    public List<String> audioNames = new ArrayList<String>();
    public List<String> audios = new ArrayList<String>();

    /**
     * Final, so they cannot be replaced; callers add ids to them and readStringList fills them in
     * place.
     */
    public final ArrayList<String> uncheckedKeys = new ArrayList<String>();
    public final ArrayList<String> newlyCheckedKeys = new ArrayList<String>();
    public final ArrayList<String> unregisteredKeys = new ArrayList<String>();

    public boolean keyCreated = false;

    public Work0ATWorkerParam() {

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

        parcel.writeString(memoOne);
        parcel.writeString(memoTwo);
        parcel.writeString(memoThree);
        parcel.writeString(memoFour);
        parcel.writeString(memoFive);
        parcel.writeString(text);

        parcel.writeStringList(images);
        parcel.writeStringList(videos);
        parcel.writeStringList(docNames);
        parcel.writeStringList(docs);
        parcel.writeStringList(audioNames);
        parcel.writeStringList(audios);

        parcel.writeStringList(uncheckedKeys);
        parcel.writeStringList(newlyCheckedKeys);
        parcel.writeStringList(unregisteredKeys);
        // The flag travels as the text "true" or "false" rather than as a primitive.
        parcel.writeString(String.valueOf(keyCreated));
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
        this.transBoxCode = parcel.readString();
        this.periodCode = parcel.readString();
        this.alarmFlag = parcel.readString();
        this.aesKey = parcel.readString();

        this.memoOne = parcel.readString();
        this.memoTwo = parcel.readString();
        this.memoThree = parcel.readString();
        this.memoFour = parcel.readString();
        this.memoFive = parcel.readString();
        this.text = parcel.readString();

        // readStringList writes into the list that already exists, which is why the lists are
        // created at declaration and not here.
        parcel.readStringList(this.images);
        parcel.readStringList(this.videos);
        parcel.readStringList(this.docNames);
        parcel.readStringList(this.docs);
        parcel.readStringList(this.audioNames);
        parcel.readStringList(this.audios);

        parcel.readStringList(this.uncheckedKeys);
        parcel.readStringList(this.newlyCheckedKeys);
        parcel.readStringList(this.unregisteredKeys);
        // Boolean.valueOf gives true only for "true", ignoring case; any other text, or null,
        // reads back as false.
        this.keyCreated = Boolean.valueOf(parcel.readString());
    }
}
