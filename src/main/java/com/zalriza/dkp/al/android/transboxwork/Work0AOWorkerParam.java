/*
 * Carries one nullable string, transBoxCode, through a Parcel; Work0AOWorker sends it as the
 * contact token in the sync request. writeToParcel and the Parcel constructor handle that one
 * string in matching order.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0AOWorkerParam implements Parcelable {
    public Work0AOWorkerParam(){

    }
    public String transBoxCode = null;

    private Work0AOWorkerParam(Parcel parcel){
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

    public static final Creator<Work0AOWorkerParam> CREATOR = new Creator<Work0AOWorkerParam>() {
        @Override
        public Work0AOWorkerParam createFromParcel(Parcel parcel) {
            return new Work0AOWorkerParam(parcel);
        }

        @Override
        public Work0AOWorkerParam[] newArray(int size) {
            return new Work0AOWorkerParam[size];
        }
    };

}
