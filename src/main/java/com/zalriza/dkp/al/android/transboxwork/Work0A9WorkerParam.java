/*
 * Carries the single key string for Work0A9Worker through a Parcel. writeToParcel writes only that
 * string and the private constructor reads only that string, so a round trip gives back the same
 * key.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0A9WorkerParam implements Parcelable {
	/**
	 * Null by default; the null value survives writeString and readString.
	 */
	public String key = null;
	
	public Work0A9WorkerParam() {
	}
	
	private Work0A9WorkerParam(Parcel in) {
		this.key = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.key);
	}
	
	public static final Parcelable.Creator<Work0A9WorkerParam> CREATOR = new Parcelable.Creator<Work0A9WorkerParam>() {
		@Override
		public Work0A9WorkerParam createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		public Work0A9WorkerParam readFromParcel(Parcel in) {
			return new Work0A9WorkerParam(in);
		}

		@Override
		public Work0A9WorkerParam[] newArray(int size) {
			return newArrayOfSize(size);
		}
			
		public Work0A9WorkerParam[] newArrayOfSize(int size) {
			return new Work0A9WorkerParam[size];
		}
	};
}
