package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work007Result;

import java.io.Serializable;

/**
 * 通信処理 player login. 007n
 */
public class Work007Worker extends Worker {

    /** メッセージペイロード. */
    private Work007WorkerParam param = null;

    /**
     * コンストラクタ.
     * @param application アプリケーションインスタンス
     * @param handler メッセージ処理ハンドラ
     * @param param ワーカへのわたし
     */
    public Work007Worker(TransBoxApplication application, Handler handler, Work007WorkerParam param) {
        // The handler passed here receives exactly one Message when run finishes.
        super(application, handler);
        this.param = param;
    }

    /**
     * スレッドを実行する.
     */
    @Override
    public void run() {
        // msg is set on every path, so one message always reaches the handler.
        Message msg = null;
        try {
            Work007Result result;
            TransBoxAl alc = application.getTransBoxAl();

            /* alアクセス結果チェック */
            result = new Work007Result();
            // Both values are passed in field order. A null param here throws
            // NullPointerException, which the catch block reports.
            alc.sendLoginRequest(result, param.firstValue, param.secondValue);

            // The result goes to the screen as its toJson() text; new WorkNNNResult(String) reads it back.
            if (result.isSuccess()) {
                /* 正常時はresultData返す */
                msg = messageForResult(result.toJson());
            } else {
                /* 失敗時は結果内容を返す */
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            // Any exception, including a null param, is turned into a message for the handler.
            msg = messageForException(e);
        }
        /* hundlerへメッセージ送信 */
        handler.sendMessage(msg);
    }

}
