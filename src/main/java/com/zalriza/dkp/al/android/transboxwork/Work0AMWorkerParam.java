/*
 * Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so a parceled instance carries no data and comes back as a fresh empty object.
 * Work0AMWorker takes one in its constructor.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0AMWorkerParam implements Parcelable {
    
    public Work0AMWorkerParam() { }
            
    private Work0AMWorkerParam(Parcel parcel) { }
    
    @Override
    public int describeContents() {
        
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int i) { }
    
    public static final Parcelable.Creator<Work0AMWorkerParam> CREATOR = new Parcelable.Creator<Work0AMWorkerParam>() {
        
        @Override
        public Work0AMWorkerParam createFromParcel(Parcel parcel) {
            return new Work0AMWorkerParam(parcel);
        }
        
        @Override
        public Work0AMWorkerParam[] newArray(int size) {
            return new Work0AMWorkerParam[size];
        }
        
    };
}
