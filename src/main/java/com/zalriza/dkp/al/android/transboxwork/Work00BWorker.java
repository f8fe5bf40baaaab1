/*
 * Sends a registration request that needs a fresh session token and the device's Android ID, then
 * reports the outcome to a Handler. run() refreshes a SessionToken and reads the device ID. It
 * passes the three param strings plus token.sessionId, token.authToken and that ID to
 * sendRegisterRequest, which fills a Work00BResult. The outcome becomes one Message built from the
 * JSON on success, from the result on failure, or from a caught Exception.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionToken;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.work.result.Work00BResult;

import java.io.Serializable;

/**
 * 通信処理 profile update. 00Bn
 */
public class Work00BWorker extends Worker {

    /** メッセージペイロード. */
    private Work00BWorkerParam param = null;

    /**
     * コンストラクタ.
     * @param application アプリケーションインスタンス
     * @param handler メッセージ処理ハンドラ
     * @param param ワーカへのわたし
     */
    public Work00BWorker(TransBoxApplication application, Handler handler, Work00BWorkerParam param) {
        super(application, handler);
        this.param = param;
    }

    /**
     * スレッドを実行する.
     */
    @Override
    public void run() {
        Message msg = null;
        try {
            Work00BResult result;
            TransBoxAl alc = application.getTransBoxAl();

            /* EVERSAFEアクセス準備 */
            SessionTokenUpdateWorker worker = new SessionTokenUpdateWorker();
            // The token is fetched before the AL call, so if refreshToken throws,
            // sendRegisterRequest is never made and the catch reports the exception.
            SessionToken token = worker.refreshToken(10007);
            String deviceId = EversafeUtil.getAndroidId();

            /* alアクセス */
            result = new Work00BResult();
            // Argument order must match sendRegisterRequest: the three param strings, then session
            // ID, auth token and device ID. A null param or token throws NullPointerException
            // here, before any request, and is reported through the catch.
            alc.sendRegisterRequest(
                    result,
                    param.firstValue, param.secondValue, param.thirdValue,
                    token.sessionId, token.authToken, deviceId
            );

            // The result goes to the screen as its toJson() text; new WorkNNNResult(String) reads it back.
            if (result.isSuccess()) {
                /* 正常時はresultData返す */
                msg = messageForResult(result.toJson());
            } else {
                /* 失敗時は結果内容を返す */
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            msg = messageForException(e);
        }
        /* hundlerへメッセージ送信 */
        handler.sendMessage(msg);
    }

}
