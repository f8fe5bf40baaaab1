/*
 * Parcelable input for Work0APWorker: a key string and a list of strings. The list is written with
 * writeStringList and read back with createStringArrayList, which builds a new ArrayList on the
 * receiving side. The list type after unparceling may therefore differ from the list that was
 * written.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Work0APWorkerParam implements Parcelable {
    public Work0APWorkerParam(){

    }
    public String key = null;
    public List<String> keys = null;

    private Work0APWorkerParam(Parcel parcel){
        key = parcel.readString();

        // Must follow the key read because writeToParcel writes the key first and the list second.
        keys = parcel.createStringArrayList();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(key);
        parcel.writeStringList(keys);
    }

    public static final Parcelable.Creator<Work0APWorkerParam> CREATOR = new Parcelable.Creator<Work0APWorkerParam>(){

        @Override
        public Work0APWorkerParam createFromParcel(Parcel parcel) {
            return new Work0APWorkerParam(parcel);
        }

        @Override
        public Work0APWorkerParam[] newArray(int size) {
            return new Work0APWorkerParam[size];
        }
    };
}
