/*
 * Parcelable holder for one string, value, which the owner-fetch worker sends. It is written and
 * read as a single string, so null stays null.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00RWorkerParam implements Parcelable
{
	public String value  = null;

	public static final Parcelable.Creator<Work00RWorkerParam> CREATOR = new Parcelable.Creator<Work00RWorkerParam>()
	{
		@Override
		public Work00RWorkerParam createFromParcel(Parcel in)
		{
			return new Work00RWorkerParam(in);
		}

		@Override
		public Work00RWorkerParam[] newArray(int size)
		{
			return new Work00RWorkerParam[size];
		}		
	};
	
	/**
	 * Reads the one string that writeToParcel wrote. The two sides must stay in step.
	 */
	private Work00RWorkerParam(Parcel in)
	{
		this.value = in.readString();
	}
	
	public Work00RWorkerParam()
	{
		
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.value);
	}
}
