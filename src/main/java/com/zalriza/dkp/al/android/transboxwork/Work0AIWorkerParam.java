/*
 * Holds three strings for Work0AIWorker and moves them through a Parcel in the order part1, part2,
 * part3. The private constructor reads them in that same order, so reordering either side would
 * shift values between fields.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0AIWorkerParam implements Parcelable {
	/**
	 * All three parts start null; writeString and readString carry nulls through unchanged.
	 */
	public String part1 = null;
	public String part2 = null;
	public String part3 = null;
	
	public Work0AIWorkerParam() {
	}
	
	private Work0AIWorkerParam(Parcel in) {
		this.part1 = in.readString();
		this.part2 = in.readString();
		this.part3 = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.part1);
		dest.writeString(this.part2);
		dest.writeString(this.part3);
	}

	public static final Parcelable.Creator<Work0AIWorkerParam> CREATOR = new Parcelable.Creator<Work0AIWorkerParam>() {
		@Override
		public Work0AIWorkerParam createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		public Work0AIWorkerParam readFromParcel(Parcel in) {
			return new Work0AIWorkerParam(in);
		}

		@Override
		public Work0AIWorkerParam[] newArray(int size) {
			return newArrayOfSize(size);
		}
			
		public Work0AIWorkerParam[] newArrayOfSize(int size) {
			return new Work0AIWorkerParam[size];
		}
	};
}
