/*
 * Base thread for background jobs that report back to the UI thread through a Handler. Subclasses
 * do their work in run and build a reply with obtainResultMessage (what 0, the request result as
 * obj) or obtainErrorMessage (what 1, the exception text as obj). They then pass that reply to
 * dispatch. With no handler, both builders return null and dispatch sends nothing, so the job runs
 * without reporting.
 */
package com.zalriza.dkp.al.android.x.co.wt;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0604_0;

public class XWorker extends Thread {
    protected TransBoxApplication application; // アプリケーション。
    protected Handler handler; // UIスレッドのハンドラ。
    
    /**
     * Both builders set this to the message they just made, overwriting the previous one on each
     * call.
     */
    protected Message lastMessage = null;

    public XWorker(TransBoxApplication application /* インスタンス */, Handler handler /* ハンドラ */) {
        super();
        
        this.application = application;
        this.handler = handler;
    }

    /**
     * 戻り値のメッセージを生成します。
     *
     * @param result 要求結果
     * @return ハンドラメッセージ（null:ハンドラが未セット）
     */
    protected Message obtainResultMessage(RequestService01_0604_0 result) {
        if (handler == null)
            return null;
        // what=0: 正常終了
        this.lastMessage = handler.obtainMessage(0, result);
        return lastMessage;
    }

    /**
     * エラーメッセージを生成します。
     *
     * @param exception 例外クラス
     * @return ハンドラメッセージ（null:ハンドラが未セット）
     */
    protected Message obtainErrorMessage(Exception exception) {
        final Message message;
        if (handler == null)
            return null;
        // The stack trace is printed, but the handler receives only the message text. getMessage()
        // may be null, in which case obj is null.
        exception.printStackTrace();
        String tmp = exception.getMessage();
        // what=1: エラー
        message = handler.obtainMessage(1, tmp);
        this.lastMessage = message;
        return message;
    }

    /**
     * リソースを返します。
     *
     * @return リソース
     */
    protected Resources getResources() {
        Resources resources;
        {
            resources = application.getResources();
        }
        return resources;
    }

    /**
     * UIスレッドに、メッセージをディスパッチします。
     *
     * @param message ハンドラメッセージ（null:ハンドラセットなし）
     */
    protected void dispatch(Message message) {
        if (handler != null) {
            if (message != null) {
                handler.sendMessage(message);
            }
        }
    }
}
