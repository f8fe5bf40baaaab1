/*
 * Parcelable input for Work0ALifeWorker holding three nullable strings: transBoxCode, periodCode
 * and alarmFlag. writeToParcel and the private Parcel constructor use the same order. Swapping two
 * lines in one of them but not the other would silently exchange the values on the receiving side.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0ALifeWorkerParam implements Parcelable {
    /**
     * Default null; a value left unset is passed on as null to the life-info request.
     */
    public String transBoxCode = null;
    public String periodCode = null;
    public String alarmFlag = null;


    public Work0ALifeWorkerParam() {
    }

    private Work0ALifeWorkerParam(Parcel parcel) {
        this.transBoxCode = parcel.readString();
        this.periodCode = parcel.readString();
        this.alarmFlag = parcel.readString();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(transBoxCode);
        parcel.writeString(periodCode);
        parcel.writeString(alarmFlag);
    }

    public static final Parcelable.Creator<Work0ALifeWorkerParam> CREATOR = new Parcelable.Creator<Work0ALifeWorkerParam>() {

        @Override
        public Work0ALifeWorkerParam createFromParcel(Parcel parcel) {
            return new Work0ALifeWorkerParam(parcel);
        }

        @Override
        public Work0ALifeWorkerParam[] newArray(int size) {
            return new Work0ALifeWorkerParam[size];
        }
    };
}
