/*
 * Parcelable holder for one string, written and read back as the parcel's single value.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for the check interval Work0AUWorker sends as the poll's pager type.
 */
public class Work0AUWorkerParam implements Parcelable {

    /**
     * Defaults to "" when built directly; a null written to the parcel comes back as null, not "".
     */
    public String checkInterval = "";

    public Work0AUWorkerParam() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Must stay the only write, matching the single readString in the parcel constructor.
        parcel.writeString(checkInterval);
    }

    public static final Parcelable.Creator<Work0AUWorkerParam> CREATOR =
            new Parcelable.Creator<Work0AUWorkerParam>() {
                @Override
                public Work0AUWorkerParam[] newArray(int size) {
                    return new Work0AUWorkerParam[size];
                }

                @Override
                public Work0AUWorkerParam createFromParcel(Parcel parcel) {
                    return new Work0AUWorkerParam(parcel);
                }
            };

    private Work0AUWorkerParam(Parcel parcel) {
        this.checkInterval = parcel.readString();
    }
}
