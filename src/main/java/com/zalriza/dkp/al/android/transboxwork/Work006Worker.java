package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work006Result;

import java.io.Serializable;

/**
 * 通信処理 region exist check. 006n
 */
public class Work006Worker extends Worker {

    /** メッセージペイロード. */
    private Work006WorkerParam param = null;

    /**
     * コンストラクタ.
     * @param application アプリケーションインスタンス
     * @param handler メッセージ処理ハンドラ
     * @param param ワーカへのわたし
     */
    public Work006Worker(TransBoxApplication application, Handler handler, Work006WorkerParam param) {
        // The handler passed here receives exactly one Message when run finishes.
        super(application, handler);
        this.param = param;
    }

    /**
     * スレッドを実行する.
     */
    @Override
    public void run() {
        // msg is assigned on every path, so the handler always gets exactly one message for this
        // run.
        Message msg = null;
        try {
            Work006Result result;
            TransBoxAl alc = application.getTransBoxAl();

            /* alアクセス結果チェック */
            result = new Work006Result();
            // sendRegionCheck fills the result in place. Success and data are read only after it
            // returns.
            alc.sendRegionCheck(result);

            // The result goes to the screen as its toJson() text; new WorkNNNResult(String) reads it back.
            if (result.isSuccess()) {
                /* 正常時はresultData返す */
                msg = messageForResult(result.toJson());
            } else {
                /* 失敗時は結果内容を返す */
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            // Exceptions, including a failed cast, become an exception message rather than leaving
            // the thread.
            msg = messageForException(e);
        }
        /* hundlerへメッセージ送信 */
        handler.sendMessage(msg);
    }

}
