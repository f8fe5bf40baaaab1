/*
 * Registers push tokens for a user on a worker thread with a single request built from the param
 * fields. On success the message stays null, so dispatch sends nothing and the handler hears only
 * about failures. A failure arrives as a what-1 message whose text is "x1_01_0c_02_0_" followed by
 * the result code.
 */
package com.zalriza.dkp.al.android.x.co.wt;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0c02_0;

public class XWorkerPushRegAfterLogin extends XWorker {

    private XWorkPushRegAfterLoginParam param; // 作業の入力パラメータ。

    public XWorkerPushRegAfterLogin(TransBoxApplication application /* インスタンス */,
                                    Handler handler /* ハンドラ */, XWorkPushRegAfterLoginParam param /* 作業の入力パラメータ */) {
        super(application, handler);
        this.param = param;
    }

    @Override
    public void run() {
        Message message;
        try {
            String userId = param.userId;
            String pushToken = param.pushToken;
            String deviceToken = param.deviceToken;
            RequestService01_0c02_0 pushRegRequest = new RequestService01_0c02_0(userId, pushToken, deviceToken);
            if (!pushRegRequest.result.isSuccess()) {
                String errorCodeKey = "x1_01_0c_02_0_" + pushRegRequest.result.code;
                throw new Exception(errorCodeKey);
            }

            // Null here means nothing reaches the handler when registration succeeds.
            message = null;
        } catch (Exception exception) {
            message = obtainErrorMessage(exception);
        }
        dispatch(message);
    }
}
