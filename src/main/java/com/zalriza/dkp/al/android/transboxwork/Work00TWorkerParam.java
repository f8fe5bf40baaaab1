package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00TWorkerParam implements Parcelable
{
	/**
	 * Count defaults to 20, and from and to default to 0. A null key survives parcelling as null.
	 */
	public String key   = null;
	public long   from  = 0;
	public long   to    = 0;
	public int    count = 20;
	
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
	
	private Work00TWorkerParam(Parcel in) 
	{
		// Reads must follow the write order: string, long, long, int. Any mismatch shifts every
		// later field.
		this.key   = in.readString();
		this.from  = in.readLong();
		this.to    = in.readLong();
		this.count = in.readInt();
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
		dest.writeString(this.key);
		dest.writeLong(this.from);
		dest.writeLong(this.to);
		dest.writeInt(this.count);
	}
}
