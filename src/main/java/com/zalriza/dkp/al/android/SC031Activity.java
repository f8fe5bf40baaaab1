/*
 * Shows a text-entry popup over an otherwise plain screen and hands the outcome to the application
 * object. onCreate clears the application's stored temporary text, then posts showPopup 50 ms
 * later. Confirming saves the typed value with setTempN and raises
 * TransBoxApplication.easyBoxRetry, while the no button, a cancel or back only close the screen.
 * easyBoxDone is raised on every exit, since both finish and onDestroy set it.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.zalriza.dkp.al.android.common.popup.PopupHcTypeYourOwnTextEasyBox;

public class SC031Activity extends BasicAppCompatActivity {

    private Activity activity = this;
    private android.os.Handler handler = new android.os.Handler();
    private TransBoxApplication app = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishWhenHomePressed();
        setContentView(R.layout.si_sc031);

        app = getTransBoxApplicationContext();

        // アプリケーションで保持している内部変数をここで破棄
        app.clearTempN();

        // 少し遅延させてポップアップを表示する
        handler.postDelayed(new Runnable(){
            @Override
            public void run() {
                showPopup();
            }
        },50);
    }

    protected void onDestroy() {
        TransBoxApplication.easyBoxDone = true;
        super.onDestroy();
    }

    public void finish(){
        super.finish();
        // Set after super.finish, so every handler that closes the screen through finish leaves
        // the flag raised.
        TransBoxApplication.easyBoxDone = true;
        // トランジションを無効化
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransBoxApplication.easyBoxDone = true;
        finish();
    }

    private void showPopup(){
        // Final so the no-button listener can dismiss it from inside its callback.
        final PopupHcTypeYourOwnTextEasyBox popup = new PopupHcTypeYourOwnTextEasyBox(activity);
        // 「いいえ」ボタンのハンドラ
        popup.setNoListener(new PopupHcTypeYourOwnTextEasyBox.OnClickListenerButtonNo() {
            @Override
            public void onCancel() {
                try { popup.dismiss(); } catch (Exception e) {}
                TransBoxApplication.easyBoxDone = true;
                finish();
            }
        });
        // 「はい」ボタンのハンドラ
        popup.setYesListener(new PopupHcTypeYourOwnTextEasyBox.OnClickListenerButtonYes() {
            @Override
            public void onConfirm(String value) {
                // 入力されたテキストを一時保存してから、次の動作に移る。
                app.setTempN(value);
                TransBoxApplication.easyBoxDone = true;
                // Of the exit paths in this activity, only confirm stores the text and raises
                // easyBoxRetry.
                TransBoxApplication.easyBoxRetry = true;
                finish();
            }
        });
        // 戻るボタンが押されたときにActivityを終了させる
        popup.setCancelable(true);
        // setCancelable(true) lets the back key cancel the dialog. This listener then closes the
        // activity, so no empty screen is left beneath.
        popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                TransBoxApplication.easyBoxDone = true;
                finish();
            }
        });
        // Opens the soft keyboard together with the popup, so the text field can be typed into at
        // once.
        popup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        popup.show();
    }

}
