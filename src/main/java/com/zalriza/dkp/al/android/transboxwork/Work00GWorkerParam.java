/*
 * An empty Parcelable parameter holder: it writes nothing to a Parcel and reads nothing back.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00GWorkerParam implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}
	
	public Work00GWorkerParam(){
		
	}
	
    
    /**
     * Reads nothing, to match writeToParcel, which writes nothing. Any field added later must be
     * written and read in the same order in both places.
     */
    private Work00GWorkerParam(Parcel in) {
    }
	

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}


	public static final Parcelable.Creator<Work00GWorkerParam> CREATOR = new Parcelable.Creator<Work00GWorkerParam>() {
	    public Work00GWorkerParam createFromParcel(Parcel in) {
	        return new Work00GWorkerParam(in);
	    }

	    public Work00GWorkerParam[] newArray(int size) {
	        return new Work00GWorkerParam[size];
	    }
	};
}
