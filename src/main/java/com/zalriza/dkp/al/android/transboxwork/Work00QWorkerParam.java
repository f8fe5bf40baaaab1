/*
 * Holds the six values for the long-profile request and moves them through a Parcel. writeToParcel
 * and the parcel constructor handle kind, mode, startId, endId, count and flag in the same order,
 * so a change must be made on both sides.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00QWorkerParam implements Parcelable
{
	public int     kind    = 0; 
    public int     mode    = 3;
    public long    startId = 0;
    public long    endId   = 0;
    public int     count   = 20;
    public boolean flag    = false;
            
	public static final Parcelable.Creator<Work00QWorkerParam> CREATOR = new Parcelable.Creator<Work00QWorkerParam>()
	{
		@Override
		public Work00QWorkerParam createFromParcel(Parcel in)
		{
			return new Work00QWorkerParam(in);
		}

		@Override
		public Work00QWorkerParam[] newArray(int size)
		{
			return new Work00QWorkerParam[size];
		}		
	};
	
	private Work00QWorkerParam(Parcel in) 
	{
		this.kind    = in.readInt();
        this.mode    = in.readInt();
        this.startId = in.readLong();
        this.endId   = in.readLong();
        this.count   = in.readInt();
        // flag travels as the text "true" or "false". Boolean.valueOf gives true only for "true"
        // in any letter case, so any other text, or null, reads back as false.
        this.flag    = Boolean.valueOf(in.readString());
	}
	
	public Work00QWorkerParam()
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
		dest.writeInt(this.kind);
		dest.writeInt(this.mode);
		dest.writeLong(this.startId);
		dest.writeLong(this.endId);
		dest.writeInt(this.count);
		dest.writeString(String.valueOf(this.flag));
	}
}
