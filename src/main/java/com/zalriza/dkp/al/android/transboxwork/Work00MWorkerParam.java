/*
 * Parcelable wrapper for a single string, transBoxCode, so it can travel between Android
 * components. writeToParcel writes it and the parcel constructor reads it back.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00MWorkerParam implements Parcelable
{
	/**
	 * Starts null. A null transBoxCode survives parcelling as null.
	 */
	public String transBoxCode  = null;

	public static final Parcelable.Creator<Work00MWorkerParam> CREATOR = new Parcelable.Creator<Work00MWorkerParam>()
	{
		@Override
		public Work00MWorkerParam createFromParcel(Parcel in)
		{
			return new Work00MWorkerParam(in);
		}

		@Override
		public Work00MWorkerParam[] newArray(int size)
		{
			return new Work00MWorkerParam[size];
		}		
	};
	
	/**
	 * The parcel holds only this one string. A new field must be written and read at the same
	 * position on both sides.
	 */
	private Work00MWorkerParam(Parcel in)
	{
		this.transBoxCode = in.readString();
	}
	
	public Work00MWorkerParam()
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
		dest.writeString(this.transBoxCode);
	}
}
