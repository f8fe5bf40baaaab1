/*
 * Parcelable holder for a paged request: a box code, maxSeq, lastSeq and a page size. They are
 * written as string, long, long, int and read back in that same order.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00UWorkerParam implements Parcelable
{
	/**
	 * Count defaults to 20, and maxSeq and lastSeq default to 0. A null transBoxCode is kept as null through the
	 * parcel.
	 */
	public String transBoxCode   = null;
	public long   maxSeq  = 0;
	public long   lastSeq    = 0;
	public int    pageSize = 20;
	
	public static final Parcelable.Creator<Work00UWorkerParam> CREATOR = new Parcelable.Creator<Work00UWorkerParam>()
	{
		@Override
		public Work00UWorkerParam createFromParcel(Parcel in)
		{
			return new Work00UWorkerParam(in);
		}

		@Override
		public Work00UWorkerParam[] newArray(int size)
		{
			return new Work00UWorkerParam[size];
		}		
	};
	
	/**
	 * Each read must match the type and position of its write. Reading pageSize before the longs
	 * would misread every field.
	 */
	private Work00UWorkerParam(Parcel in) 
	{
		this.transBoxCode   = in.readString();
		this.maxSeq  = in.readLong();
		this.lastSeq    = in.readLong();
		this.pageSize = in.readInt();
	}
	
	public Work00UWorkerParam()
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
		dest.writeLong(this.maxSeq);
		dest.writeLong(this.lastSeq);
		dest.writeInt(this.pageSize);
	}
}
