/*
 * Carries one nullable string, transBoxCode, through a Parcel for Work0ANWorker, which sends it as
 * the device id. The single writeString in writeToParcel matches the single readString in the
 * Parcel constructor, so any added field must go into both at the same position.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0ANWorkerParam implements Parcelable {
    public Work0ANWorkerParam(){

    }
    public String transBoxCode = null;

    private Work0ANWorkerParam(Parcel parcel){
        transBoxCode = parcel.readString();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(transBoxCode);
    }

    public static final Parcelable.Creator<Work0ANWorkerParam> CREATOR = new Parcelable.Creator<Work0ANWorkerParam>(){

        @Override
        public Work0ANWorkerParam createFromParcel(Parcel parcel) {
            return new Work0ANWorkerParam(parcel);
        }

        @Override
        public Work0ANWorkerParam[] newArray(int size) {
            return new Work0ANWorkerParam[size];
        }
    };
}
