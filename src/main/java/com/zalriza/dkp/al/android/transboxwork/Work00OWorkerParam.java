/*
 * Parcelable parameter with no fields. Nothing is written to or read from the parcel, so a round
 * trip gives an object like one from the no-argument constructor.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00OWorkerParam implements Parcelable
{
	public static final Parcelable.Creator<Work00OWorkerParam> CREATOR = new Parcelable.Creator<Work00OWorkerParam>()
	{
		@Override
		public Work00OWorkerParam createFromParcel(Parcel in)
		{
			return new Work00OWorkerParam(in);
		}

		@Override
		public Work00OWorkerParam[] newArray(int size)
		{
			return new Work00OWorkerParam[size];
		}		
	};

	
	private Work00OWorkerParam(Parcel in) 
	{
		
	}
	
	public Work00OWorkerParam()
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
	}
}
