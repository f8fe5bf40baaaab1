/*
 * Parcelable holder for a paged text request: a box code, two position values and a page size.
 * writeToParcel writes them as string, long, long, int, and the parcel constructor must read them
 * in that same order or every later field is misread.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00TWorkerParam implements Parcelable
{
	/**
	 * Count defaults to 20, and lastSeq and lastId default to 0. A null transboxCode survives parcelling as null.
	 */
	public String transboxCode   = null;
	public long   lastSeq  = 0;
	public long   lastId    = 0;
	public int    pageSize = 20;
	
	public static final Parcelable.Creator<Work00TWorkerParam> CREATOR = new Parcelable.Creator<Work00TWorkerParam>()
	{
		@Override
		public Work00TWorkerParam createFromParcel(Parcel in)
		{
			return new Work00TWorkerParam(in);
		}

		@Override
		public Work00TWorkerParam[] newArray(int size)
		{
			return new Work00TWorkerParam[size];
		}		
	};
	
	/**
	 * Reads mirror writeToParcel exactly. Swapping the two readLong calls, for example, would swap
	 * lastSeq and lastId.
	 */
	private Work00TWorkerParam(Parcel in) 
	{
		this.transboxCode   = in.readString();
		this.lastSeq  = in.readLong();
		this.lastId    = in.readLong();
		this.pageSize = in.readInt();
	}
	
	public Work00TWorkerParam()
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
		dest.writeString(this.transboxCode);
		dest.writeLong(this.lastSeq);
		dest.writeLong(this.lastId);
		dest.writeInt(this.pageSize);
	}
}
