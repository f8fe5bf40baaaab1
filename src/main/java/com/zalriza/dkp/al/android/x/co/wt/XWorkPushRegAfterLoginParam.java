/*
 * Carries a user id, push token and device token for push registration after login, and moves them
 * across an Android Parcel. The no-argument constructor starts all three as empty strings. The
 * Parcel constructor and writeToParcel handle the same three strings in the same order, userId,
 * pushToken, deviceToken, and that order must stay matched.
 */
package com.zalriza.dkp.al.android.x.co.wt;

import android.os.Parcel;
import android.os.Parcelable;

public class XWorkPushRegAfterLoginParam implements Parcelable {

    public String userId;
    public String pushToken;
    public String deviceToken;

    public XWorkPushRegAfterLoginParam() {
        super();
        userId = "";
        pushToken = "";
        deviceToken = "";
    }

    /**
     * 引数のパーセルからフィールドを復元するコンストラクタ。
     *
     * @param in パーセル
     */
    private XWorkPushRegAfterLoginParam(Parcel in) {
        // The empty-string defaults do not apply here; a field written as null comes back as null.
        userId = in.readString();
        pushToken = in.readString();
        deviceToken = in.readString();
    }

    /**
     * パーセルにフィールドを書き込みます。
     *
     * @param dest パーセル
     * @param flag 詳細はAPIリファレンス参照
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(userId);
        dest.writeString(pushToken);
        dest.writeString(deviceToken);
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
    public static final Parcelable.Creator<XWorkPushRegAfterLoginParam> CREATOR = new Parcelable.Creator<XWorkPushRegAfterLoginParam>() {
        public XWorkPushRegAfterLoginParam createFromParcel(Parcel in) {
            return new XWorkPushRegAfterLoginParam(in);
        }

        public XWorkPushRegAfterLoginParam[] newArray(int size) {
            return new XWorkPushRegAfterLoginParam[size];
        }
    };
}
