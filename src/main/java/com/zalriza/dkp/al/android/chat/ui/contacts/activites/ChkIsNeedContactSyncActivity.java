/*
 * Chooses between opening the contact list directly and first running a server work before it. In
 * onCreate, the join-new-chat flag forces work 10076. Otherwise, changed contacts or the six-day
 * check trigger work 10072, and with neither the activity goes straight to the contact list.
 * onActivityResult handles both codes. On RESULT_OK it clears the join flag, stores the parsed
 * verification, chat-ready and token values in the application, and opens the contact list only if
 * all three stored states are "Y". Result code 2 opens the list without parsing, and any other
 * outcome shows an error popup.
 */
package com.zalriza.dkp.al.android.chat.ui.contacts.activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.result.Work0122Result;

/** 연락처 변경이 없으면 채팅 리스트 화면으로 이동하고, 아니면 서버 작업을 요청
 */
public class ChkIsNeedContactSyncActivity extends BasicAppCompatActivity {

    /**
     * Activity reference used as context for the error popup.
     */
    private Activity mAct = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tb_activity_empty);

        // The join-new-chat flag takes precedence, so the contact change check is skipped entirely
        // while it is set.
        if(getTransBoxApplicationContext().getIsJoinNewChat()) {
            doTransBoxWork(10076);
        }else {
            if (chkIsNeedContactMatch() == false) { //변경되지 않음
                Intent intent = new Intent(getApplicationContext(), ContactListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                // Returns right after finish so nothing else in onCreate runs for this path.
                return;
            }else{
                doTransBoxWork(10072); //Verify 및 다른 연락처 서버 업데이트
            }
        }
    }

    /**
     * Either condition alone makes a sync needed; it returns false only when contacts are
     * unchanged and isOverSixDays is false.
     */
    private boolean chkIsNeedContactMatch() {
        TransBoxApplication appContext = getTransBoxApplicationContext();
        // The returned value is discarded; only the call is made.
        appContext.getTransBoxAl();

        if (appContext.hasContactsChanged()) {
            return true;
        }
        if (appContext.isOverSixDays()) {
            return true;
        }
        return false;
    }

    /**
     * resultCode is not used here, since the caller passes only RESULT_OK.
     */
    private void doTransBoxWork0123Result(int resultCode, Intent intent){
        try {
            String resultXml = "";
            Work0122Result rs;

            resultXml = Worker.readResultFromIntent(intent);
            rs = new Work0122Result(resultXml);

            // The first value is stored as the verification state regardless of its content.
            getTransBoxApplicationContext().saveIsVeri(rs.getFirstValue());
            String chatReady = rs.getSecondValue();

            // A null second value leaves the stored chat-ready state untouched. Any value other
            // than "CHAT_READY" stores "N".
            if(chatReady != null){
                if(chatReady.equals("CHAT_READY")){
                    getTransBoxApplicationContext().saveIsChatReady("Y");

                    String chatToken = rs.getThirdValue();
                    // An empty or null token keeps whatever token was saved before.
                    if(chatToken == null || chatToken.equals("")){

                    }else{
                        getTransBoxApplicationContext().saveChatToken(chatToken);
                    }
                }else{
                    getTransBoxApplicationContext().saveIsChatReady("N");
                }

            }

            //Chat Verification 상태 결과 처리
            TransBoxApplication tra = getTransBoxApplicationContext();
            String phoneNoVerfication = tra.getVerified();
            String contactPermission = tra.hasContactsPermission();
            tra.getIsChatStart();
            String isChatReady = tra.getIsChatReady();

            // All three must be exactly "Y". If any is not, the method returns without navigating
            // and this activity stays open. If a getter returns null, equals throws, and the catch
            // stores "N".
            if ( phoneNoVerfication.equals("Y") && contactPermission.equals("Y") && isChatReady.equals("Y")) {
                Intent contactListActivity = new Intent(getApplicationContext(), ContactListActivity.class);
                contactListActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(contactListActivity);
                finish();
                return;
            }
        }catch(Exception ex){
            // Any failure while parsing or checking marks chat as not ready.
            getTransBoxApplicationContext().saveIsChatReady("N");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only the two request codes started from onCreate are handled; any other request code
        // falls through to the error popup.
        if (requestCode == 10072 || requestCode == 10076 ) {
            if (resultCode == Activity.RESULT_OK) {
                //새 채팅 참여 플래그 해제
                try {
                    ((TransBoxApplication) getApplicationContext()).saveIsJoinNewChat(false);
                }catch (Exception ex){

                }
                // The join flag is cleared first so a later onCreate takes the contact check
                // branch again. A failure to clear it is ignored and parsing still runs.
                doTransBoxWork0123Result(resultCode, intent);
                return;
            } else if (resultCode == 2) {
                Intent contactListIntent = new Intent(getApplicationContext(), ContactListActivity.class);
                contactListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(contactListIntent);
                finish();
                return;
            }
        }
        // Reached for RESULT_CANCELED, any other result code, or any unexpected request code.
        String errorMessage = mAct.getResources().getString(R.string.msg_chat_verifier_error);
        showPopupNoti(mAct, errorMessage, null);
    }

}
