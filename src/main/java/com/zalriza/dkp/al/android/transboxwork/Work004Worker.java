/*
 * Runs one device-info send on a worker thread and reports the outcome to a Handler. run() gets
 * the shared TransBoxAl from the application and lets sendDeviceInfo fill a fresh Work004Result.
 * It then builds one Message from the result's JSON on success, from the result itself on failure,
 * or from the exception if an Exception is thrown. That Message is posted after the try block.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work004Result;

/**
 * 通信処理 send device info. 004n
 */
public class Work004Worker extends Worker {

    /** メッセージペイロード. */
    private Work004WorkerParam param = null;

    /**
     * コンストラクタ.
     * @param application アプリケーションインスタンス
     * @param handler メッセージ処理ハンドラ
     * @param param ワーカへのわたし
     */
    public Work004Worker(TransBoxApplication application, Handler handler, Work004WorkerParam param) {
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
            Work004Result result;
            TransBoxAl alc = application.getTransBoxAl();

            /* alアクセス結果チェック */
            result = new Work004Result();
            // sendDeviceInfo reports through the result object it is given, so the success check
            // below reads that same object.
            alc.sendDeviceInfo(result);

            if (result.isSuccess()) {
                /* 正常時はresultData返す */
                msg = messageForResult(result.toJson());
            } else {
                /* 失敗時は結果内容を返す */
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            // Any Exception from getTransBoxAl, the AL call or message building lands here, so the
            // handler gets a message instead of the exception leaving run().
            msg = messageForException(e);
        }
        /* hundlerへメッセージ送信 */
        handler.sendMessage(msg);
    }

}
