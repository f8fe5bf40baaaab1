/*
 * Carries one password hash as a Parcelable, written to and read back from a Parcel as a single
 * string.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00EWorkerParam implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Starts as null. Parcel.writeString accepts null and readString returns it as null, so an
	 * unset hash stays unset after a round trip.
	 */
	public String passwordHash = null;
	
	
	public Work00EWorkerParam(){
		
	}
	
    
    /**
     * Must read fields in the same order writeToParcel writes them. passwordHash is the only field.
     */
    private Work00EWorkerParam(Parcel in) {
    	passwordHash = in.readString();
    }
	

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(passwordHash);
		
	}


	/**
	 * Android looks this field up by name to rebuild instances, so it must stay public, static and
	 * named CREATOR.
	 */
	public static final Parcelable.Creator<Work00EWorkerParam> CREATOR = new Parcelable.Creator<Work00EWorkerParam>() {
	    public Work00EWorkerParam createFromParcel(Parcel in) {
	        return new Work00EWorkerParam(in);
	    }

	    public Work00EWorkerParam[] newArray(int size) {
	        return new Work00EWorkerParam[size];
	    }
	};
}
