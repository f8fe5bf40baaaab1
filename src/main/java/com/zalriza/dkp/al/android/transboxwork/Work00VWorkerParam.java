/*
 * Parcelable parameter with no fields. Nothing is written or read, so a parcel round trip gives an
 * object like one from the no-argument constructor.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00VWorkerParam implements Parcelable
{
	public static final Parcelable.Creator<Work00VWorkerParam> CREATOR = new Parcelable.Creator<Work00VWorkerParam>()
	{
		@Override
		public Work00VWorkerParam createFromParcel(Parcel in)
		{
			return new Work00VWorkerParam(in);
		}

		@Override
		public Work00VWorkerParam[] newArray(int size)
		{
			return new Work00VWorkerParam[size];
		}		
	};

	
	private Work00VWorkerParam(Parcel in) 
	{
		
	}
	
	public Work00VWorkerParam()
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
