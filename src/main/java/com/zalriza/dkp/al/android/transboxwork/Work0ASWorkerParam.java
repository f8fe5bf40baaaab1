/*
 * Carries one string, the box code, between components as a Parcelable; the parcel holds just that
 * string, written and read back in a single matching step.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0ASWorkerParam implements Parcelable {

    /**
     * Defaults to "" when built directly; after a round trip it holds whatever was written, which
     * may be null.
     */
    public String transBoxCode = "";

    public Work0ASWorkerParam() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(transBoxCode);
    }

    public static final Creator<Work0ASWorkerParam> CREATOR =
            new Creator<Work0ASWorkerParam>() {
                @Override
                public Work0ASWorkerParam[] newArray(int size) {
                    return new Work0ASWorkerParam[size];
                }

                @Override
                public Work0ASWorkerParam createFromParcel(Parcel parcel) {
                    return new Work0ASWorkerParam(parcel);
                }
            };

    private Work0ASWorkerParam(Parcel parcel) {
        this.transBoxCode = parcel.readString();
    }
}
