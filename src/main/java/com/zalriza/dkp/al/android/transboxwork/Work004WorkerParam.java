/*
 * Carries one boolean flag for Work004Worker through a Parcel. The flag travels as its String form
 * and is parsed back. CREATOR's interface methods hand off to typed helpers that build an instance
 * from a Parcel or allocate an array.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work004WorkerParam implements Parcelable {

    /** 引数1. */
    public boolean enabled = false;

    /** インスタンス化用オブジェクト. */
    public static final Parcelable.Creator<Work004WorkerParam> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel in) {
            return readFromParcel(in);
        }
        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public Work004WorkerParam readFromParcel(Parcel in) {
            return new Work004WorkerParam(in);
        }

        public Work004WorkerParam[] createArray(int size) {
            return new Work004WorkerParam[size];
        }
    };

    /**
     * default constructor.
     */
    public Work004WorkerParam() {
    }

    /**
     * @param parcel parcel
     */
    private Work004WorkerParam(Parcel parcel) {
        // Boolean.valueOf(String) gives true only for "true" in any letter case, so null or other
        // text such as "yes" becomes false.
        enabled = Boolean.valueOf(parcel.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int arg1) {
        // Writes "true" or "false" as the only value; the Parcel constructor reads exactly one
        // string, so a field added here must be read there in the same order.
        parcel.writeString(String.valueOf(enabled));
    }
}
