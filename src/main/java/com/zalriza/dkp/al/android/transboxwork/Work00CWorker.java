package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00CResult;

import java.io.Serializable;

/**
 * 通信処理 request config. 00Cn
 */
public class Work00CWorker extends Worker {

    /** メッセージペイロード. */
    private Work00CWorkerParam param = null;

    /**
     * コンストラクタ.
     * @param application アプリケーションインスタンス
     * @param handler メッセージ処理ハンドラ
     * @param param ワーカへのわたし
     */
    public Work00CWorker(TransBoxApplication application, Handler handler, Work00CWorkerParam param) {
        // The handler passed here receives exactly one Message when run finishes.
        super(application, handler);
        this.param = param;
    }

    /**
     * スレッドを実行する.
     */
    @Override
    public void run() {
        // msg is assigned on every path, so the handler always receives one message.
        Message msg = null;
        try {
            Work00CResult result;
            TransBoxAl alc = application.getTransBoxAl();

            /* alアクセス結果チェック */
            result = new Work00CResult();
            // requestConfigCheck fills the result in place. It is inspected only after it returns.
            alc.sendInstallCheck(result);

            // The result goes to the screen as its toJson() text; new WorkNNNResult(String) reads it back.
            if (result.isSuccess()) {
                /* 正常時はresultData返す */
                msg = messageForResult(result.toJson());
            } else {
                /* 失敗時は結果内容を返す */
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            // Exceptions become a message for the handler.
            msg = messageForException(e);
        }
        /* hundlerへメッセージ送信 */
        handler.sendMessage(msg);
    }

}
