/*
 * Holds the key for Work0ABWorker and moves it through a Parcel. writeToParcel writes only that
 * string and the private constructor reads it back, so both sides match.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0ABWorkerParam implements Parcelable {
	/**
	 * Null unless set; the null passes through writeString and readString as is.
	 */
	public String key = null;
	
	public Work0ABWorkerParam() {
	}
	
	private Work0ABWorkerParam(Parcel in) {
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
	
	public static final Parcelable.Creator<Work0ABWorkerParam> CREATOR = new Parcelable.Creator<Work0ABWorkerParam>() {
		@Override
		public Work0ABWorkerParam createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		public Work0ABWorkerParam readFromParcel(Parcel in) {
			return new Work0ABWorkerParam(in);
		}

		@Override
		public Work0ABWorkerParam[] newArray(int size) {
			return newArrayOfSize(size);
		}
			
		public Work0ABWorkerParam[] newArrayOfSize(int size) {
			return new Work0ABWorkerParam[size];
		}
	};
}
