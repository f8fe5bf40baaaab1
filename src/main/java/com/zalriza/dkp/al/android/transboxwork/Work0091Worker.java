package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work0091Result;

import java.io.Serializable;

/**
 * 通信処理 account update. 0091n
 */
public class Work0091Worker extends Worker {

    /** メッセージペイロード. */
    private Work0091WorkerParam param = null;

    /**
     * コンストラクタ.
     * @param application アプリケーションインスタンス
     * @param handler メッセージ処理ハンドラ
     * @param param ワーカへのわたし
     */
    public Work0091Worker(TransBoxApplication application, Handler handler, Work0091WorkerParam param) {
        // The handler passed here receives exactly one Message when run finishes.
        super(application, handler);
        this.param = param;
    }

    /**
     * スレッドを実行する.
     */
    @Override
    public void run() {
        // msg is assigned on every path, so the handler receives exactly one message.
        Message msg = null;
        try {
            Work0091Result result;
            TransBoxAl alc = application.getTransBoxAl();

            /* alアクセス結果チェック */
            result = new Work0091Result();
            // Uses sendAccountUpdate0091, not sendAccountUpdate as Work009Worker does. A null
            // param throws NullPointerException, which the catch block reports.
            alc.sendAccountUpdate0091(result, param.firstValue, param.secondValue);

            // The result goes to the screen as its toJson() text; new WorkNNNResult(String) reads it back.
            if (result.isSuccess()) {
                /* 正常時はresultData返す */
                msg = messageForResult(result.toJson());
            } else {
                /* 失敗時は結果内容を返す */
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            // Any exception, including a failed cast, is reported to the handler as a message.
            msg = messageForException(e);
        }
        /* hundlerへメッセージ送信 */
        handler.sendMessage(msg);
    }

}
