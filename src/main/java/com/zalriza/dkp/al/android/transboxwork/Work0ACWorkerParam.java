/*
 * Carries the key for Work0ACWorker through a Parcel. The string is the only field written by
 * writeToParcel and the only one read by the private constructor, so a round trip keeps it.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0ACWorkerParam implements Parcelable {
	/**
	 * Null by default; a null key is written and read back as null.
	 */
	public String key = null;
	
	public Work0ACWorkerParam() {
	}
	
	private Work0ACWorkerParam(Parcel in) {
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

	public static final Parcelable.Creator<Work0ACWorkerParam> CREATOR = new Parcelable.Creator<Work0ACWorkerParam>() {
		@Override
		public Work0ACWorkerParam createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		public Work0ACWorkerParam readFromParcel(Parcel in) {
			return new Work0ACWorkerParam(in);
		}

		@Override
		public Work0ACWorkerParam[] newArray(int size) {
			return newArrayOfSize(size);
		}
			
		public Work0ACWorkerParam[] newArrayOfSize(int size) {
			return new Work0ACWorkerParam[size];
		}
	};

}
