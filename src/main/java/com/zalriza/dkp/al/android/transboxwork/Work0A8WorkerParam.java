/*
 * Holds the id range and page size for Work0A8Worker and moves them through a Parcel as two longs
 * and then an int. The Parcel constructor reads in the same order writeToParcel writes, so
 * swapping lines on one side would exchange fromId and toId.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0A8WorkerParam implements Parcelable {
	public long fromId = 0;
	public long toId = 0;
	/**
	 * Stays 20 unless the caller changes it; fromId and toId start at 0.
	 */
	public int pageSize = 20;
	
	public Work0A8WorkerParam() {
	}
	
	private Work0A8WorkerParam(Parcel in) {
		this.fromId = in.readLong();
		this.toId = in.readLong();
		this.pageSize = in.readInt();
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.fromId);
		dest.writeLong(this.toId);
		dest.writeInt(this.pageSize);
	}
	
	public static final Parcelable.Creator<Work0A8WorkerParam> CREATOR = new Parcelable.Creator<Work0A8WorkerParam>() {
		@Override
		public Work0A8WorkerParam createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		public Work0A8WorkerParam readFromParcel(Parcel in) {
			return new Work0A8WorkerParam(in);
		}

		@Override
		public Work0A8WorkerParam[] newArray(int size) {
			return newArrayOfSize(size);
		}
			
		public Work0A8WorkerParam[] newArrayOfSize(int size) {
			return new Work0A8WorkerParam[size];
		}
	};

}
