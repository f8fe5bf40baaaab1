package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00A3Result;

import java.io.Serializable;

/**
 * 通信処理 name update. 00A3n
 */
public class Work00A3Worker extends Worker {

    /** メッセージペイロード. */
    private Work00A3WorkerParam param = null;

    /**
     * コンストラクタ.
     * @param application アプリケーションインスタンス
     * @param handler メッセージ処理ハンドラ
     * @param param ワーカへのわたし
     */
    public Work00A3Worker(TransBoxApplication application, Handler handler, Work00A3WorkerParam param) {
        // The handler passed here receives exactly one Message when run finishes.
        super(application, handler);
        this.param = param;
    }

    /**
     * スレッドを実行する.
     */
    @Override
    public void run() {
        // Every path sets msg, so the handler always receives one message.
        Message msg = null;
        try {
            Work00A3Result result;
            TransBoxAl alc = application.getTransBoxAl();

            /* alアクセス結果チェック */
            result = new Work00A3Result();
            // Confirms the number change (sendContactUpdate); a null param throws NullPointerException, which the catch block reports.
            alc.sendContactUpdate(result, param.firstValue, param.secondValue);

            // The result goes to the screen as its toJson() text; new WorkNNNResult(String) reads it back.
            if (result.isSuccess()) {
                /* 正常時はresultData返す */
                msg = messageForResult(result.toJson());
            } else {
                /* 失敗時は結果内容を返す */
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            // Exceptions become a message instead of ending the thread abruptly.
            msg = messageForException(e);
        }
        /* hundlerへメッセージ送信 */
        handler.sendMessage(msg);
    }

}
