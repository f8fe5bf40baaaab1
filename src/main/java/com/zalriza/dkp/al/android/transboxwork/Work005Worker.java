/*
 * Runs one install registration on a worker thread and reports to a Handler. run() gets the
 * TransBoxAl from the application and lets registerInstall fill a new Work005Result. It then
 * builds one Message from the result's JSON if isSuccess() is true, from the result object if it
 * is false, or from a caught Exception. That Message goes to the handler after the try block.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work005Result;

/**
 * 通信処理  register data. 005n
 */
public class Work005Worker extends Worker {

    /** メッセージペイロード. */
    private Work005WorkerParam param = null;

    /**
     * コンストラクタ.
     * @param application アプリケーションインスタンス
     * @param handler メッセージ処理ハンドラ
     * @param param ワーカへのわたし
     */
    public Work005Worker(TransBoxApplication application, Handler handler, Work005WorkerParam param) {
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
            Work005Result result;
            TransBoxAl alc = application.getTransBoxAl();

            /* alアクセス結果チェック */
            result = new Work005Result();
            // registerInstall fills the result in place, and isSuccess() below reads that same
            // object.
            alc.registerInstall(result);

            if (result.isSuccess()) {
                /* 正常時はresultData返す */
                msg = messageForResult(result.toJson());
            } else {
                /* 失敗時は結果内容を返す */
                msg = messageForHttpResult(result);
            }
        } catch (Exception e) {
            // Catching here keeps the send below reachable when the AL call throws, so the handler
            // hears back on failure too.
            msg = messageForException(e);
        }
        /* hundlerへメッセージ送信 */
        handler.sendMessage(msg);
    }

}
