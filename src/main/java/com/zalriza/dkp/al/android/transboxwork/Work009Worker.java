package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work009Result;

import java.io.Serializable;

/**
 * 通信処理 account update. 009n
 */
public class Work009Worker extends Worker {

    /** メッセージペイロード. */
    private Work009WorkerParam param = null;

    /**
     * コンストラクタ.
     * @param application アプリケーションインスタンス
     * @param handler メッセージ処理ハンドラ
     * @param param ワーカへのわたし
     */
    public Work009Worker(TransBoxApplication application, Handler handler, Work009WorkerParam param) {
        // The handler passed here receives exactly one Message when run finishes.
        super(application, handler);
        this.param = param;
    }

    /**
     * スレッドを実行する.
     */
    @Override
    public void run() {
        // Every path assigns msg, so one message always reaches the handler.
        Message msg = null;
        try {
            Work009Result result;
            TransBoxAl alc = application.getTransBoxAl();

            /* alアクセス結果チェック */
            result = new Work009Result();
            // Uses sendAccountUpdate, unlike the 0091 variant. A null param throws
            // NullPointerException, which the catch block reports.
            alc.sendAccountUpdate(result, param.firstValue, param.secondValue);

            // The result goes to the screen as its toJson() text; new WorkNNNResult(String) reads it back.
            if (result.isSuccess()) {
                /* 正常時はresultData返す */
                msg = messageForResult(result.toJson());
            } else {
                /* 失敗時は結果内容を返す */
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            // Exceptions become a message so the handler is notified and the thread ends normally.
            msg = messageForException(e);
        }
        /* hundlerへメッセージ送信 */
        handler.sendMessage(msg);
    }

}
