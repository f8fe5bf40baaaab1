/*
 * Runs a contact sync in the background behind a fixed screen and closes once the sync ends.
 * onCreate starts TransBoxWorker, which calls syncContacts on the core object off the main thread.
 * The worker turns the outcome into one message for the handler field. The handler runs on the
 * main thread and either shows an error popup whose dismissal finishes the activity, or finishes
 * at once for offline and success. Back is ignored, which leaves the handler to close the screen.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00GResult;

@Deprecated
public class Work00GActivity extends BasicAppCompatActivity {

    private Activity activity = this;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vacant_main_sc120);

        // The worker builds its single message in run and sends it at the end, whether the sync
        // succeeded, failed or threw.
        new TransBoxWorker().start();
    }


    private class TransBoxWorker extends Thread {
        @Override
        public void run() {
            // 0: エラー表示, 1: オフライン, 2: 終了
            Message message = null;
            try {
                final TransBoxAl core = getTransBoxCore();
                final Work00GResult result = new Work00GResult();

                core.syncContacts(result);
                if (result.isSuccess()) {
                    message = handler.obtainMessage(2);
                } else {
                    // Failures are checked in order: an HTTP error first, with the fixed text
                    // DialogMsg047, then a connection failure, and only after those the
                    // status-specific text.
                    if (result.isHttpError()) {
                        String msg = getResources().getString(R.string.DialogMsg047);
                        message = handler.obtainMessage(0, msg);
                    } else if (result.canNotConnect) {
                        message = handler.obtainMessage(1);
                    } else {
                        message = handler.obtainMessage(0,getWebApiResultStringByName(result.status));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                String msg = activity.getResources().getString(R.string.DialogMsg048);
                // The exception's message is substituted into DialogMsg048 before the text goes to
                // the popup.
                msg = replaceReservedMarkOnce(msg, e.getMessage());
                message = handler.obtainMessage(0, msg);
            }
            handler.sendMessage(message);
        }
    }

    @Override
    public void onBackPressed(){
        // Activityを閉じされないようにする
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper. handleMessage can therefore touch views, even though the messages
     * come from the worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String text = (String) msg.obj;

                    // ポップアップが閉じられたら終了する
                    try {
                        final PopupNoti popupNoti = new PopupNoti(activity, text);
                        popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                activity.finish();
                            }
                        });

                        // Not cancelable, so back or an outside touch cannot close the popup.
                        popupNoti.setCancelable(false);
                        popupNoti.show();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // Offline ends the activity, since back is blocked and there is no other exit.
                    activity.finish();
                    break;
                case 2:
                    activity.finish();
                    break;
                default:
                    break;
            }
        }
    };
}
