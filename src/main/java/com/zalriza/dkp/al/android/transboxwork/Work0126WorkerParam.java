/*
 * Carries the id list for Work0126Worker and moves it across a Parcel as a string list.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Work0126WorkerParam implements Parcelable {

	public List<String> ids = new ArrayList<String>();
	
	public static final Parcelable.Creator<Work0126WorkerParam> CREATOR = new Parcelable.Creator<Work0126WorkerParam>() {
		public Work0126WorkerParam createFromParcel(Parcel in) {
			return new Work0126WorkerParam(in);
		}

		public Work0126WorkerParam[] newArray(int size) {
			return new Work0126WorkerParam[size];
		}
	};

	public Work0126WorkerParam() {
		
	}
	private Work0126WorkerParam(Parcel in) {
		// The field initializer runs before this body, so the list is read into an existing object
		// and ids is never null after unparcelling.
		in.readStringList(ids);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(ids);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
