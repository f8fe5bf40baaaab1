/*
 * Carries two strings, type and content, across a Parcel so they can be passed between Android
 * components. writeToParcel and the parcel constructor walk the fields in the same fixed order.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work00KWorkerParam implements Parcelable
{
	/**
	 * Both fields start null. A null string is written and read back as null, so an unset field
	 * stays unset after parcelling.
	 */
	public String type  = null;
	public String content = null;
	
	public static final Parcelable.Creator<Work00KWorkerParam> CREATOR = new Parcelable.Creator<Work00KWorkerParam>()
	{
		@Override
		public Work00KWorkerParam createFromParcel(Parcel in)
		{
			return new Work00KWorkerParam(in);
		}

		@Override
		public Work00KWorkerParam[] newArray(int size)
		{
			return new Work00KWorkerParam[size];
		}		
	};
	
	private Work00KWorkerParam(Parcel in)
	{
		// Reads must follow the order used in writeToParcel, type then content. Swapping either
		// side silently swaps the fields.
		this.type  = in.readString();
		this.content = in.readString();
	}
	
	public Work00KWorkerParam()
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
		dest.writeString(this.type);
		dest.writeString(this.content);
	}
}
