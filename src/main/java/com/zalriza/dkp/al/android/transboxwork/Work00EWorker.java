package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00DResult;
import com.zalriza.dkp.al.android.work.result.Work00EResult;

import java.io.Serializable;

/**
 * 非同期処理.
 */
public class Work00EWorker extends Worker {

    /** メッセージペイロード. */
    private Work00EWorkerParam param = null;

    /**
     * コンストラクタ.
     * @param application アプリケーションインスタンス
     * @param handler メッセージ処理ハンドラ
     * @param param ワーカへのわたし
     */
    public Work00EWorker(TransBoxApplication application, Handler handler, Work00EWorkerParam param) {
        // The handler passed here receives exactly one Message when run finishes.
        super(application, handler);
        this.param = param;
    }

    /**
     * スレッドを実行する.
     */
    @Override
    public void run() {
        // msg is set on every path, so the handler gets one message per run.
        Message msg = null;
        try {
            Work00EResult result;
            TransBoxAl alc = application.getTransBoxAl();

            /* alアクセス結果チェック */
            result = new Work00EResult();
            // requestPkiCreateWithRetry takes the PIN hash and fills the result in place. A null param throws NullPointerException, which the catch block reports.
            alc.requestPkiCreateWithRetry(result, param.passwordHash);

            // The message payload comes from this meta result, a Work00DResult, not from the
            // Work00EResult itself.
            Work00DResult meta = result.getWork00DResult();

            // Success is decided by the outer result, but the data or the failure details sent
            // come from meta. A null meta would throw here and be reported as an exception.
            if (result.isSuccess()) {
                /* 正常時はresultData返す */
                msg = messageForResult(meta.toJson());
            } else {
                /* 失敗時は結果内容を返す */
                msg = messageForHttpResult(meta);
            }
        } catch (Exception e) {
            // Exceptions, including a null meta, are turned into a message for the handler.
            msg = messageForException(e);
        }
        /* hundlerへメッセージ送信 */
        handler.sendMessage(msg);
    }

}
