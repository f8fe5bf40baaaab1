/*
 * Holds the id range and page size for Work0ADWorker and moves them through a Parcel as fromId,
 * toId and then pageSize. The write and read orders must match, or the two longs would trade
 * places.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

public class Work0ADWorkerParam implements Parcelable {
	public long fromId = 0;
	public long toId = 0;
	/**
	 * Defaults to 20; fromId and toId default to 0.
	 */
	public int pageSize = 20;
	
	public Work0ADWorkerParam() {
	}
	
	private Work0ADWorkerParam(Parcel in) {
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


	public static final Parcelable.Creator<Work0ADWorkerParam> CREATOR = new Parcelable.Creator<Work0ADWorkerParam>() {
		@Override
		public Work0ADWorkerParam createFromParcel(Parcel in) {
			return readFromParcel(in);
		}
		
		public Work0ADWorkerParam readFromParcel(Parcel in) {
			return new Work0ADWorkerParam(in);
		}

		@Override
		public Work0ADWorkerParam[] newArray(int size) {
			return newArrayOfSize(size);
		}
			
		public Work0ADWorkerParam[] newArrayOfSize(int size) {
			return new Work0ADWorkerParam[size];
		}
	};
}
