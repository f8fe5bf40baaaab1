/*
 * Parcelable holder for a time range and a page size, written as two longs then an int and read
 * back in that same order.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0Q0WorkerParam implements Parcelable {

    /**
     * Both bounds default to 0 and are passed on to the request unchanged.
     */
    public long startTime = 0;
    public long endTime = 0;
    /**
     * Default count limit of 20 when the caller does not set one; Work0Q0Worker sends it as
     * countLimit.
     */
    public int pageSize = 20;

    public Work0Q0WorkerParam() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order is long, long, int; reading them in any other order in the constructor would
        // mix up the values.
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        parcel.writeInt(pageSize);
    }

    public static final Parcelable.Creator<Work0Q0WorkerParam> CREATOR =
            new Parcelable.Creator<Work0Q0WorkerParam>() {
                @Override
                public Work0Q0WorkerParam[] newArray(int size) {
                    return new Work0Q0WorkerParam[size];
                }

                @Override
                public Work0Q0WorkerParam createFromParcel(Parcel parcel) {
                    return new Work0Q0WorkerParam(parcel);
                }
            };

    private Work0Q0WorkerParam(Parcel parcel) {
        this.startTime = parcel.readLong();
        this.endTime = parcel.readLong();
        this.pageSize = parcel.readInt();
    }
}
