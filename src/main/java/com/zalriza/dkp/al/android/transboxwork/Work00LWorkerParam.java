/*
 * Parcelable parameter with no fields. writeToParcel writes nothing and the parcel constructor
 * reads nothing, so a parcel round trip yields an object like one from the no-argument
 * constructor.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00LWorkerParam implements Parcelable
{
	public static final Parcelable.Creator<Work00LWorkerParam> CREATOR = new Parcelable.Creator<Work00LWorkerParam>()
	{
		@Override
		public Work00LWorkerParam createFromParcel(Parcel in)
		{
			return new Work00LWorkerParam(in);
		}

		@Override
		public Work00LWorkerParam[] newArray(int size)
		{
			return new Work00LWorkerParam[size];
		}		
	};

	
	private Work00LWorkerParam(Parcel in) 
	{
		
	}
	
	public Work00LWorkerParam()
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
