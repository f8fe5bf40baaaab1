package com.zalriza.dkp.al.android.transboxwork;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a new box holds, for Work00HWorker (locked) and Work00IWorker (unlocked), under the names SC00AActivity sets.
 */
public class Work00HWorkerParam implements Parcelable {

    public String title = null;
    public String summary = null;
    public String body = null;
    public String docTitle = null;
    public String audioTitle = null;
    public String audioLength = null;
    public String lat = null;
    public String lng = null;
    public String placeName = null;
    public String placeAddress = null;
    public String videoTransCodeFlag = null;
    public String modeType = null;
    public String lifeEnd = null;
    public String antiCamera = null;
    public String hc03Seq = null;
    public String hcUserInstallSeq = null;
    public String hcUserName = null;
    public String hcCustomText = null;
    public List<String> imagePaths = new ArrayList<String>();
    public List<String> videoPaths = new ArrayList<String>();
    public List<String> videoThumbnailPaths = new ArrayList<String>();
    public List<String> videoCompressedPaths = new ArrayList<String>();
    public List<String> videoSelectFlags = new ArrayList<String>();
    public List<String> tags = new ArrayList<String>();
    public List<String> docPaths = new ArrayList<String>();
    public List<String> docNames = new ArrayList<String>();
    public List<String> audioPaths = new ArrayList<String>();
    public List<String> audioNames = new ArrayList<String>();
    public List<String> contactNames = new ArrayList<String>();
    public List<String> selectedApps = new ArrayList<String>();
    // the key owners the screens pick (TransBoxApplication.loadSelectedApps) are the ids Work00HWorker reads
    public List<String> contactIds = selectedApps;

    public Work00HWorkerParam() {
    }

    private Work00HWorkerParam(Parcel parcel) {
        title = parcel.readString();
        summary = parcel.readString();
        body = parcel.readString();
        docTitle = parcel.readString();
        audioTitle = parcel.readString();
        audioLength = parcel.readString();
        lat = parcel.readString();
        lng = parcel.readString();
        placeName = parcel.readString();
        placeAddress = parcel.readString();
        videoTransCodeFlag = parcel.readString();
        modeType = parcel.readString();
        lifeEnd = parcel.readString();
        antiCamera = parcel.readString();
        hc03Seq = parcel.readString();
        hcUserInstallSeq = parcel.readString();
        hcUserName = parcel.readString();
        hcCustomText = parcel.readString();
        parcel.readStringList(imagePaths);
        parcel.readStringList(videoPaths);
        parcel.readStringList(videoThumbnailPaths);
        parcel.readStringList(videoCompressedPaths);
        parcel.readStringList(videoSelectFlags);
        parcel.readStringList(tags);
        parcel.readStringList(docPaths);
        parcel.readStringList(docNames);
        parcel.readStringList(audioPaths);
        parcel.readStringList(audioNames);
        parcel.readStringList(contactNames);
        parcel.readStringList(selectedApps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(summary);
        parcel.writeString(body);
        parcel.writeString(docTitle);
        parcel.writeString(audioTitle);
        parcel.writeString(audioLength);
        parcel.writeString(lat);
        parcel.writeString(lng);
        parcel.writeString(placeName);
        parcel.writeString(placeAddress);
        parcel.writeString(videoTransCodeFlag);
        parcel.writeString(modeType);
        parcel.writeString(lifeEnd);
        parcel.writeString(antiCamera);
        parcel.writeString(hc03Seq);
        parcel.writeString(hcUserInstallSeq);
        parcel.writeString(hcUserName);
        parcel.writeString(hcCustomText);
        parcel.writeStringList(imagePaths);
        parcel.writeStringList(videoPaths);
        parcel.writeStringList(videoThumbnailPaths);
        parcel.writeStringList(videoCompressedPaths);
        parcel.writeStringList(videoSelectFlags);
        parcel.writeStringList(tags);
        parcel.writeStringList(docPaths);
        parcel.writeStringList(docNames);
        parcel.writeStringList(audioPaths);
        parcel.writeStringList(audioNames);
        parcel.writeStringList(contactNames);
        parcel.writeStringList(selectedApps);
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
