package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00UWorkerParam implements Parcelable
{
	/**
	 * Count defaults to 20, and from and to default to 0. A null key is kept as null through the
	 * parcel.
	 */
	public String key   = null;
	public long   from  = 0;
	public long   to    = 0;
	public int    count = 20;
	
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
	
	private Work00UWorkerParam(Parcel in) 
	{
		// The read order must match writeToParcel: string, long, long, int.
		this.key   = in.readString();
		this.from  = in.readLong();
		this.to    = in.readLong();
		this.count = in.readInt();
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
		dest.writeString(this.key);
		dest.writeLong(this.from);
		dest.writeLong(this.to);
		dest.writeInt(this.count);
	}
}
