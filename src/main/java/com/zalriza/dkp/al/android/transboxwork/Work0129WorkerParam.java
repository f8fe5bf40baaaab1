/*
 * Carries the request code and the decoded notice data between Work0129Worker and its receiver,
 * and serializes them through a Parcel. The constructor reads fields in exactly the order
 * writeToParcel writes them: four strings, then sameKey as a string, then five byte arrays, then
 * preview.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalriza.dkp.al.android.chat.DecryptPreviewChatParam;

public class Work0129WorkerParam implements Parcelable {

	public String status = "";
	public String code = "";
	public String type = "";
	public String keyId = "";
	public String encrypted = "";
	public boolean sameKey = false;
	public DecryptPreviewChatParam preview = null;
	public byte[] dataPart1;
	public byte[] dataPart2;
	public byte[] dataPart3;
	public byte[] dataPart4;
	public byte[] dataPart5;

	public Work0129WorkerParam() {

	}

	private Work0129WorkerParam(Parcel in) {
		code = in.readString();
		type = in.readString();
		keyId = in.readString();
		encrypted = in.readString();
		// sameKey is written as "true" or "false" and parsed back with Boolean.valueOf, so the
		// round trip keeps its value.
		sameKey = Boolean.valueOf(in.readString());
		// createByteArray returns null when writeByteArray was given null, so parts that were
		// never set stay null after unparcelling.
		dataPart1 = in.createByteArray();
		dataPart2 = in.createByteArray();
		dataPart3 = in.createByteArray();
		dataPart4 = in.createByteArray();
		dataPart5 = in.createByteArray();
		// readValue needs a class loader that can see DecryptPreviewChatParam to rebuild the
		// object that writeValue stored.
		preview = (DecryptPreviewChatParam) in
				.readValue(DecryptPreviewChatParam.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(type);
		dest.writeString(keyId);
		dest.writeString(encrypted);
		dest.writeString(String.valueOf(sameKey));
		dest.writeByteArray(dataPart1);
		dest.writeByteArray(dataPart2);
		dest.writeByteArray(dataPart3);
		dest.writeByteArray(dataPart4);
		dest.writeByteArray(dataPart5);
		dest.writeValue(preview);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Work0129WorkerParam> CREATOR = new Parcelable.Creator<Work0129WorkerParam>() {
		public Work0129WorkerParam createFromParcel(Parcel in) {
			return new Work0129WorkerParam(in);
		}

		public Work0129WorkerParam[] newArray(int size) {
			return new Work0129WorkerParam[size];
		}
	};

}
