/*
 * Parcelable holder for one string code, written to and read from a Parcel as a single string.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00JWorkerParam implements Parcelable{

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * A new instance holds "". One rebuilt from a Parcel holds exactly what was written, which is
	 * null if the field was set to null before writing.
	 */
	public String transBoxCode = "";
	
	public Work00JWorkerParam(){
		
	}
	
    
    /**
     * Must read in the same order writeToParcel writes. transBoxCode is the only field.
     */
    private Work00JWorkerParam(Parcel in) {
    	transBoxCode = in.readString();
    }
	

	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(transBoxCode);
	}


	/**
	 * Android finds this field by name, and createFromParcel hands the Parcel to the private
	 * constructor.
	 */
	public static final Parcelable.Creator<Work00JWorkerParam> CREATOR = new Parcelable.Creator<Work00JWorkerParam>() {
	    public Work00JWorkerParam createFromParcel(Parcel in) {
	        return new Work00JWorkerParam(in);
	    }

	    public Work00JWorkerParam[] newArray(int size) {
	        return new Work00JWorkerParam[size];
	    }
	};
}
