/*
 * Holds the input for a text-boxing job and carries part of it across an Android Parcel.
 * writeToParcel and the private Parcel constructor mirror each other: both handle message, then
 * the nine id lists in one fixed order, then note. Any field added to one must go at the same
 * position in the other. The title, contents, encryption and key fields are not written, so an
 * instance rebuilt through CREATOR keeps their initial "" or null values. The lists are final, so
 * callers fill them in place rather than replacing them.
 */
package com.zalriza.dkp.al.android.x.co.wt;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsEncryptType;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsType;

import java.util.ArrayList;

public class XWorkBoxingTextParam implements Parcelable {

    public String title = "";

    public BoxContentsType contentsType = null;
    public String contentsName = "";

    public BoxContentsEncryptType encryptType = null;

    public byte[] encryptedBody = null;

    public byte[] iv = null;
    public byte[] keyHash = null;

    public String message = "";
    /**
     * The id lists are final and start empty, which lets the Parcel constructor read straight into
     * them with readStringList.
     */
    public final ArrayList<String> recipientIds = new ArrayList<>();
    public final ArrayList<String> groupIds = new ArrayList<>();
    public final ArrayList<String> memberIds = new ArrayList<>();
    public final ArrayList<String> excludedIds = new ArrayList<>();
    public final ArrayList<String> adminIds = new ArrayList<>();
    public final ArrayList<String> viewerIds = new ArrayList<>();
    public final ArrayList<String> boxKeyIds = new ArrayList<>();
    public final ArrayList<String> pendingIds = new ArrayList<>();
    public final ArrayList<String> removedIds = new ArrayList<>();
    public String note = "";

    public XWorkBoxingTextParam() {
        super();
    }

    /**
     * 引数のパーセルからフィールドを復元するコンストラクタ。
     *
     * @param in パーセル
     */
    private XWorkBoxingTextParam(Parcel in) {
        // Reads must follow the exact order of writeToParcel. All nine lists are string lists, so
        // swapping two reads would quietly put one list's ids into another.
        message = in.readString();
        in.readStringList(recipientIds);
        in.readStringList(groupIds);
        in.readStringList(memberIds);
        in.readStringList(excludedIds);
        in.readStringList(adminIds);
        in.readStringList(viewerIds);
        in.readStringList(boxKeyIds);
        in.readStringList(pendingIds);
        in.readStringList(removedIds);
        note = in.readString();
    }

    /**
     * パーセルにフィールドを書き込みます。
     *
     * @param dest パーセル
     * @param flag 詳細はAPIリファレンス参照
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // The write order here defines the layout that the Parcel constructor consumes; keep the
        // two in step.
        dest.writeString(message);
        dest.writeStringList(recipientIds);
        dest.writeStringList(groupIds);
        dest.writeStringList(memberIds);
        dest.writeStringList(excludedIds);
        dest.writeStringList(adminIds);
        dest.writeStringList(viewerIds);
        dest.writeStringList(boxKeyIds);
        dest.writeStringList(pendingIds);
        dest.writeStringList(removedIds);
        dest.writeString(note);
    }

    /**
     * 未使用。
     *
     * @return 0
     * @see android.os.Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * パーセルからインスタンスを生成するクリエータです。
     *
     * @see android.os.Parcelable.Creator
     */
    public static final Parcelable.Creator<XWorkBoxingTextParam> CREATOR = new Parcelable.Creator<XWorkBoxingTextParam>() {
        public XWorkBoxingTextParam createFromParcel(Parcel in) {
            return new XWorkBoxingTextParam(in);
        }

        public XWorkBoxingTextParam[] newArray(int size) {
            return new XWorkBoxingTextParam[size];
        }
    };
}
