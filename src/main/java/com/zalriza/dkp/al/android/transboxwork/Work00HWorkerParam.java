package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a new box holds, for Work00HWorker (locked) and Work00IWorker (unlocked).
 */
public class Work00HWorkerParam implements Parcelable {

    public String title = null;
    public String id = null;
    public String text = null;
    public String memo = null;
    public String pin = null;
    public String audioTitle = null;
    public String audioLength = null;
    public String lat = null;
    public String lng = null;
    public String placeName = null;
    public String placeAddress = null;
    public String compressFlag = null;
    public String modeType = null;
    public List<String> photoPaths = new ArrayList<String>();
    public List<String> videoPaths = new ArrayList<String>();
    public List<String> videoThumbnailPaths = new ArrayList<String>();
    public List<String> outputPaths = new ArrayList<String>();
    public List<String> callTimes = new ArrayList<String>();
    public List<String> tags = new ArrayList<String>();
    public List<String> docPaths = new ArrayList<String>();
    public List<String> docNames = new ArrayList<String>();
    public List<String> audioPaths = new ArrayList<String>();
    public List<String> contactNames = new ArrayList<String>();
    public List<String> contactIds = new ArrayList<String>();

    public Work00HWorkerParam() {
    }

    private Work00HWorkerParam(Parcel parcel) {
        title = parcel.readString();
        id = parcel.readString();
        text = parcel.readString();
        memo = parcel.readString();
        pin = parcel.readString();
        audioTitle = parcel.readString();
        audioLength = parcel.readString();
        lat = parcel.readString();
        lng = parcel.readString();
        placeName = parcel.readString();
        placeAddress = parcel.readString();
        compressFlag = parcel.readString();
        modeType = parcel.readString();
        parcel.readStringList(photoPaths);
        parcel.readStringList(videoPaths);
        parcel.readStringList(videoThumbnailPaths);
        parcel.readStringList(outputPaths);
        parcel.readStringList(callTimes);
        parcel.readStringList(tags);
        parcel.readStringList(docPaths);
        parcel.readStringList(docNames);
        parcel.readStringList(audioPaths);
        parcel.readStringList(contactNames);
        parcel.readStringList(contactIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(id);
        parcel.writeString(text);
        parcel.writeString(memo);
        parcel.writeString(pin);
        parcel.writeString(audioTitle);
        parcel.writeString(audioLength);
        parcel.writeString(lat);
        parcel.writeString(lng);
        parcel.writeString(placeName);
        parcel.writeString(placeAddress);
        parcel.writeString(compressFlag);
        parcel.writeString(modeType);
        parcel.writeStringList(photoPaths);
        parcel.writeStringList(videoPaths);
        parcel.writeStringList(videoThumbnailPaths);
        parcel.writeStringList(outputPaths);
        parcel.writeStringList(callTimes);
        parcel.writeStringList(tags);
        parcel.writeStringList(docPaths);
        parcel.writeStringList(docNames);
        parcel.writeStringList(audioPaths);
        parcel.writeStringList(contactNames);
        parcel.writeStringList(contactIds);
    }

    public static final Creator<Work00HWorkerParam> CREATOR = new Creator<Work00HWorkerParam>() {
        @Override
        public Work00HWorkerParam createFromParcel(Parcel parcel) {
            return new Work00HWorkerParam(parcel);
        }

        @Override
        public Work00HWorkerParam[] newArray(int size) {
            return new Work00HWorkerParam[size];
        }
    };
}
