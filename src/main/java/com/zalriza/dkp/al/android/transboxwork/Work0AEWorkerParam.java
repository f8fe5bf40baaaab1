/*
 * Carries the single long id for Work0AEWorker through a Parcel. writeToParcel writes that one
 * long and the private constructor reads it back.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0AEWorkerParam implements Parcelable {
	/**
	 * Starts at 0 unless the caller sets it.
	 */
	public long id = 0;
	
	public Work0AEWorkerParam() {
	}

	private Work0AEWorkerParam(Parcel in) {
		this.id = in.readLong();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
	}
	
	public static final Parcelable.Creator<Work0AEWorkerParam> CREATOR = new Parcelable.Creator<Work0AEWorkerParam>() {
		@Override
		public Work0AEWorkerParam createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		public Work0AEWorkerParam readFromParcel(Parcel in) {
			return new Work0AEWorkerParam(in);
		}

		@Override
		public Work0AEWorkerParam[] newArray(int size) {
			return newArrayOfSize(size);
		}
			
		public Work0AEWorkerParam[] newArrayOfSize(int size) {
			return new Work0AEWorkerParam[size];
		}
	};
}
