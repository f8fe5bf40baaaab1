/*
 * Lets the user change who can view an existing box. After a short delay it loads the box's
 * current viewers from the server and shows them as tokens in a contact field. The user can then
 * add tokens from the address book screen or from typed search suggestions, or remove tokens. On
 * send, validateInput and prepareRecipients compare the tokens with contactObjs and split the
 * changes into excludedKeys for removed viewers and newAccountSearches for added ones.
 * createSendDataRequest decrypts the box key, encrypts it with each new viewer's public key and
 * builds the update request. Server work goes through queThread, tagged with an action name, and
 * the results come back to onTaskResult.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.secure.RsaEcbOaepWithSha256AndMgf1Padding;
import com.zalriza.dkp.al.android.x.X007.ContactsCompletionView;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.as.TokenCompleteTextView;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.common.processdlg.WaitDlg;
import com.zalriza.dkp.al.android.x.tb01.TB01App;
import com.zalriza.dkp.al.android.x.tb01.obj.AccountKey;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxKey;
import com.zalriza.dkp.al.android.x.tb01.obj.BoxKeyDecryptFailException;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0204_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040i_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_040o_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0609_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_060a_0;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0902_2;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountPublicKey;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountSearch;
import com.zalriza.dkp.al.android.x.tb01.request.obj.CommonAccountKeyRestore;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForBoxing;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForModify;
import com.zalriza.dkp.al.android.x.tb01.value.ContactGroupType;
import com.zalriza.dkp.al.android.x.tb01.value.EncryptType;
import com.zalriza.dkp.al.android.x.tb01.value.KeyFormType;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * All state lives in this activity's fields and is shared across its methods, the queue callbacks
 * and the inner adapter. contactObjs, excludedKeys and newAccountSearches must be filled by
 * GET_DATA and prepareRecipients before SEND_DATA reads them.
 */
public class X020Activity extends XBasicAppCompatActivity {
    private String actionName = ""; // 작업항목

    private Activity activity = this; // 현재 액티비티

    private Utility utility = null; // 유틸리티

    private XProgress progressDialog; // 프로그램 진행상황 표시

    private Handler handler = new Handler(); // Handler
    private XQueThread queThread = null; // QueThread

    /**
     * Viewers as the server returned them. Each key is a viewer name and each value is that
     * viewer's box id as a string, set in applyAccountArray. prepareRecipients and
     * createSendDataRequest compare the tokens against this list.
     */
    private ArrayList<Obj> contactObjs = null;

    private LinearLayout layout = null; // LinearLayout

    private ContactsCompletionView contactsView = null; // ContactsCompletionView
    private AutoCompleteAdapter adapter = null; // 아답터

    private RelativeLayout relativeLayout = null; // RelativeLayout
    private TextView textView = null; // TextView
    private Button button = null; // Button

    /**
     * Only the value "DATE" turns on the expiry checks in validateInput; with "DATE", expireDate
     * must be positive and not in the past.
     */
    private String expireType = "MANUAL"; // 만료구분

    private long expireDate = 0; // 만료일자

    // 전달받은 값 및 작업 데이타
    private String boxCode = "";
    /**
     * Box key encrypted for the owner, and the code of its encryption type. The type is parsed
     * with Integer.parseInt in createSendDataRequest, so an empty or non-numeric extra makes the
     * send fail with an exception.
     */
    private String boxOwnerKeyEncrypted = "";
    private String keyEncryptType = "";
    /**
     * Box-id strings of viewers whose tokens were removed. Rebuilt by prepareRecipients and set to
     * null by createSendDataRequest when empty.
     */
    private ArrayList<String> excludedKeys = new ArrayList<>();
    /**
     * Tokens that are not yet in contactObjs. Each is either a plain account name or a group
     * search carrying minSeq and limit.
     */
    private ArrayList<AccountSearch> newAccountSearches = new ArrayList<>();
    private WaitDlg waitDlg = null;
    /**
     * Newline-separated keywords of group searches that matched no account. Filled while the send
     * request is built and shown as a toast after the send succeeds.
     */
    private String unresolvedAccounts = "";
    /**
     * Passed to the key-restore request only when the owner's private key fails to decrypt the box
     * key.
     */
    private String accountKeyIdToDecrypt = "";
    private boolean sendInProgress = false;
    /**
     * Holds the restored private key after a failed decrypt, so the restored key stays on the
     * activity once the send request is built.
     */
    private CommonAccountKeyRestore restoredKey = null;

    /**
     * Reads the box data from the intent, wires the buttons and the token field, and schedules
     * GET_DATA. Intent extras are turned to empty strings when null, so the later code never sees
     * null for them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.u_activity_x_020);

        // 이미 로그아웃 한 경우 더이상 진행할 필요가 없으므로 그대로 액티비티를 종료한다.
        if (((TransBoxApplication)getApplicationContext()).isLoggedOut()) {
            // openGotoScreen is only called here; the rest of onCreate still runs after it.
            openGotoScreen("FINISH_SELF");
        }

        // 유틸리티 생성
        utility = new Utility(activity);

        // 전달받은 값 저장
        boxCode = utility.nullToEmpty(getIntent().getStringExtra("BOXCODE"));
        boxOwnerKeyEncrypted = utility.nullToEmpty(getIntent().getStringExtra("BOXOWNERBOXKEYENCRYPTBASE64"));
        keyEncryptType = utility.nullToEmpty(getIntent().getStringExtra("BOXKEYENCRYPTTYPE"));
        accountKeyIdToDecrypt = utility.nullToEmpty(getIntent().getStringExtra("AccountKeyIdToDecrypt"));

        // QueThread 생성
        queThread = new XQueThread(activity, activity.getApplicationContext());

        // Must exist before GET_DATA returns, because applyAccountArray clears it and refills it.
        contactObjs = new ArrayList<>();

        // 이전 버튼 클릭 이벤트
        ImageButton ibtnPrev = (ImageButton)activity.findViewById(R.id.X020Activity_imageButton_prev);
        ibtnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }); // 이전버튼 클릭 이벤트

        // 보내기 버튼
        button = (Button)activity.findViewById(R.id.X020Activity_btnSend);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClicked();
            }
        });

        layout = (LinearLayout)activity.findViewById(R.id.X020Activity_llContactsView);

        // Clears the saved address-book selection before opening the picker with request code 10.
        // As a result, onActivityResult reads only the entries saved after this reset.
        Button btnAdd = (Button)activity.findViewById(R.id.X020Activity_btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
                                     public void onClick(View v) {

                                         try {
                                             // 선택된 주소록(초기화처리)
                                             ((TransBoxApplication)getApplicationContext()).saveSelectedAddressList((Set<String>)null);
                                         } catch (Exception ex) {
                                         }

                                         // 계정 검색 화면 진입
                                         Intent intent = new Intent(activity, X018Activity.class);
                                         intent.putExtra("CONTACTGROUPTYPE", ContactGroupType.ALL.getCode());
                                         startActivityForResult(intent, 10);
                                     }
                                 }); // 주소록 버튼

        // Removes every token. contactObjs is left as it is, so on the next send each viewer it
        // lists is no longer matched by a token and goes into excludedKeys. The wait dialog and
        // the 200 ms pause are each wrapped in their own try so that a failure does not stop the
        // clear.
        Button btnRefresh = (Button)activity.findViewById(R.id.X020Activity_btnRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    waitDlg = new WaitDlg(activity, "");
                    waitDlg.setOwner(waitDlg);
                    waitDlg.start();
                } catch(Exception ex) {
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                }

                // 계정 갱신
                contactsView.clear();

                try {
                    WaitDlg.dismissAndQuitNoContext(waitDlg);
                } catch(Exception ex) {
                }
            }
        }); // 갱신 버튼

        contactsView = (ContactsCompletionView)findViewById(R.id.X020Activity_ccvContactsView);
        // Duplicates are refused here, and validateInput also lists any repeated names and blocks
        // the send.
        contactsView.allowDuplicates(false);

        // The adapter supplies search suggestions. Its results list is replaced by the filter and
        // emptied when the field loses focus.
        adapter = new AutoCompleteAdapter(this, R.layout.u_activity_x_007_contact_view);

        contactsView.setAdapter(adapter);
        contactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        // Emptying results on focus loss drops stale suggestions. No notify call is made here, so
        // the list is not redrawn at this point.
        contactsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if ( !hasFocus ) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                adapter.results = new ArrayList<>();
                            } catch(Exception ex) {
                            }
                        }
                    });
                }
            }
        }); // 포커스를 잃으면 목록을 비운다.

        // 스크롤 처리가 되도록 한다.
        contactsView.setOnTouchListener(new View.OnTouchListener() {
            // Stops the parent from intercepting touches while a finger is down on the field and
            // allows it again on release. This lets the token field scroll inside a scrolling
            // parent. Returning true marks every event as handled after it is passed to the view
            // itself.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true); // Disallow ScrollView to intercept touch events.
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false); // Allow ScrollView to intercept touch events.
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });

        // 프로그래스를 띄우고, get_data 작업을 처리한다.
        handler.postDelayed(new Runnable() {
            // Posted 100 ms later on the handler rather than run inside onCreate, so the first
            // GET_DATA task starts after onCreate has finished.
            public void run() {
                try {
                    startTask("GET_DATA");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 100);
    }


    /**
     * Redraws tokens on return, for example after the address book screen adds entries through
     * loadSharedAccounts.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 주소록 뷰 설정
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    contactsView.redrawTokens();
                } catch(Exception ex) {
                }
            }
        });
    }

    /**
     * <pre>
     * 입력데이타가 유효한지 검증
     * </pre>
     *
     * @return 성공: true, 실패: false
     */
    private boolean validateInput() {
        // did not choose the expire date
        if ( expireType.equals("DATE") == true && expireDate <= 0) {
            // The expiry checks apply only when expireType is "DATE". A zero or negative date is
            // treated as "not chosen", and a chosen date that isNotBefore flags shows the
            // past-date error.
            utility.showShortCenteredToast(utility.getStringResource(R.string.error_invalid_date));
            return false;
        }
        // chose date in the past
        else if ( expireType.equals("DATE") == true && expireDate > 0 && utility.isNotBefore(expireDate) == true) {
            utility.showShortCenteredToast(activity.getResources().getString(R.string.error_chose_date_in_past));
            return false;
        }

        // check emails
        if( contactsView.getObjects().size() > 0 )
        {
            // The loop sets this flag for every token it checks, so it starts as false only as a
            // placeholder. The check is skipped entirely when there are no tokens.
            boolean bAllValidEmails = false;

            for( AccountSearch accountSearch : contactsView.getObjects() )
            {
                String strKeyName = accountSearch.getName();
                long seq = accountSearch.getMinSeq();

                // validate only non-memeber (= seq==-1)
                if( strKeyName != null && seq == -1 ) {

                    if (Patterns.EMAIL_ADDRESS.matcher(strKeyName).matches())
                    {
                        bAllValidEmails = true;
                    }
                    else
                    {
                        utility.showShortCenteredToast(utility.getStringResource(R.string.error_invalid_content_email));
                        bAllValidEmails = false;
                        break;
                    }
                } else {
                    // Reached when the name is null or seq is not -1. Any token with seq other
                    // than -1 is accepted without a pattern check. A null name with seq -1 fails
                    // with the account error.
                    if ( seq != -1 ) {
                        bAllValidEmails = true;
                    } else {
                        utility.showShortCenteredToast(utility.getStringResource(R.string.error_invalid_content_account));
                        bAllValidEmails = false;
                        break;
                    }
                }
            }

            // Stops at the first bad token. Only one toast is shown, for that token.
            if ( bAllValidEmails == false ) {
                return bAllValidEmails;
            }
        }

        // check duplications
        if( contactsView.getObjects().size() > 0) {
            // Collects every name seen more than once. For tokens [a, b, a, a] the message gets
            // "a\n" twice, and the last newline is cut before the notice is shown.
            String strMsgDupicated = "";

            String strUserId = "";

            try {
                strUserId = ((TransBoxApplication)getApplicationContext()).requireUserId();
            } catch (Exception ex) {
            }

            ArrayList<String> strListNotDup = new ArrayList<String>();

            List<String> strListNames = new ArrayList<String>(); // No need, just check Duplications

            for (AccountSearch accountSearch : contactsView.getObjects()) {
                strListNames.add(accountSearch.getName());

                // The list is checked before the current name is added, so the first occurrence is
                // never reported and each later repeat is.
                if( strListNotDup.contains(accountSearch.getName()) == true )
                {
                    strMsgDupicated = strMsgDupicated + accountSearch.getName() + "\n";
                }

                strListNotDup.add(accountSearch.getName());
            }

            if( strMsgDupicated.equals("") == false ){
                strMsgDupicated = strMsgDupicated.substring(0, strMsgDupicated.length() - 1 );

                String strMessage = activity.getResources().getString(R.string.noti_recipient_are_dup_content);

                strMessage = strMessage + "\n\n" + strMsgDupicated;

                showNotice(activity, strMessage, null);

                return false;
            }

            // 본인 계정이 수령인에 포함된 경우
            if( strListNotDup.contains(strUserId) == true ) {
                // If requireUserId throws, strUserId stays empty, and this check then matches only
                // a token whose name is the empty string.
                String strMessage = activity.getResources().getString(R.string.x_boxing_self_recipient);

                strMessage = strMessage + "\n\n" + strUserId;

                showNotice(activity, strMessage, null);

                return false;
            }
        }

        return true;
    } // 입력데이타 유효성 검증

    /**
     * <pre>
     * contact 수령인의 목록(contactObjs)을 전송할 신규 리스트(newAccountSearches)와
     * 전송을 제외할 key describe 목록(excludedKeys)으로 변환한다.
     * </pre>
     *
     * @return 변경된 수령인이 있으면 true, 없으면 false
     */
    private boolean prepareRecipients() {
        // 결과를 담을 배열 초기화한다.
        excludedKeys.clear();

        // Builds both diff lists from scratch on each call. For example, contactObjs {a→"11",
        // b→"12"} with tokens {b, c} gives excludedKeys ["11"] and newAccountSearches [c], and the
        // method returns true.
        String keyId = "";

        // contactObjs 를 근거로 excludedKeys 를 구성한다.
        for (int i = 0; i < contactObjs.size(); i++) {
            Obj obj = contactObjs.get(i);

            String accountName = utility.nullToEmpty(obj.getKey()).trim();
            // The box-id value, not the name, is what goes into excludedKeys, so the server gets
            // the ids of removed viewers.
            String keyDescribe = utility.defaultIfEmpty(obj.getValue()).trim();

            boolean bNew = true;

            // contactsView 에 존재하는 getObjects() 에서 contactObjs 에 등록된 계정(accountName)이
            // 존재할 경우에는 전송대상으로 선정한다. --> 따라서, 전송을 제외할 목록(excludedKeys 에)에 추가하지 않는다.
            for (AccountSearch accountSearch : contactsView.getObjects()) {
                // Names are compared after trim on both sides, so a token "a " matches a stored
                // viewer "a".
                if (accountName.equals(accountSearch.getName().trim()) == true) {
                    bNew = false;

                    break;
                }
            }

            // contactObjs 에 등록된 계정(accountName)이 contactsView 에 존재하지 않을경우 전송제외 대상에 추가한다.
            if (bNew == true) {
                excludedKeys.add(keyDescribe);
            }
        }

        // contactsView 를 근거로 newAccountSearches 를 구성한다.
        newAccountSearches.clear();

        // contactsView 에 등록된 계정(accountName)이 contactObjs 에 존재하지 않을경우
        // 전송처리 신규대상으로 선정한다.
        for (AccountSearch accountSearch : contactsView.getObjects()) {
            // Each token whose trimmed name is not a stored viewer key is added, whether it is an
            // email address or a group search.
            String accountName = accountSearch.getName().trim();

            boolean bNew = true;

                for (int i = 0; i < contactObjs.size(); i++) {
                    Obj obj = contactObjs.get(i);

                    keyId = obj.getKey();

                    if (utility.nullToEmpty(keyId).trim().equals(accountName) == true) {
                        bNew = false;

                        break;
                    }
                }

            if (bNew == true) {
                newAccountSearches.add(accountSearch);
            }
        }

        // Returns false when the tokens match contactObjs exactly. onSendClicked then closes the
        // screen without calling the server.
        if( excludedKeys.size() > 0 || newAccountSearches.size() > 0 ){
            return true;
        }

        return false;
    } // contact 수령인의 목록(contactObjs)을 전송할 신규 리스트(newAccountSearches)와 전송을 제외할 key describe 목록(excludedKeys)으로 변환한다.

    /**
     * The send runs only after validateInput passes. If prepareRecipients finds no change, the
     * activity just finishes and sets no result.
     */
    private void onSendClicked() {
        // 입력데이타 검증 통과한 경우에만 업무처리
        if (validateInput() == true) {
            // 변경된 수령인이 있는 경우에만 전송한다.
            if ( prepareRecipients() ) {
                startTask("SEND_DATA");
            } else {
                // finish self;
                finish();
            }
        }
    } // 전송버튼 클릭 이벤트

    /**
     * Each cleanup step has its own try, so a failure in one still lets the later ones run before
     * super.onDestroy. Clearing the saved selection keeps the next picker session from inheriting
     * this screen's choices.
     */
    @Override
    protected void onDestroy() {
        // 1. queThread.stop 실행
        try {
            queThread.stop();
        } catch(Exception ex) {
        }

        // 2. queThread.cancel 실행
        try {
            queThread.cancel();
        } catch(Exception ex) {
        }

        // 3. PictureLoader 제거
        try {
            adapter.pictureLoader.destroy();
        } catch (Exception ex) {
        }

        // 선택된 주소록(초기화처리)
        try {
            ((TransBoxApplication)getApplicationContext()).saveSelectedAddressList((Set<String>)null);
        } catch (Exception ex) {
        }

        super.onDestroy();
    } // onDestroy 이벤트

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * <pre>
     * 작업진행 중임을 사용자에게 나타내는 디스플레이를 제거한다.
     * </pre>
     */
    private void dismissProgress() {
        // Always posted to the UI thread, so queue callbacks and the cancel listener can call it
        // from any thread. It also does nothing harmful when no dialog exists yet, because the
        // exception is swallowed.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch(Exception ex) {
                }
            }
        });
    } // 작업진행 중임을 사용자에게 나타내는 디스플레이를 제거한다.

    /**
     * <pre>
     * 서버에서 가져온 데이타로 부터 contact 화면을 처리한다.
     * <b>contact 를 화면에 반영한다. 서버에서 가져온 내역으로 덮어씌운다.</b>
     * </pre>
     *
     * @param resultList 서버에서 가져온 내역
     */
    private void applyAccountArray(JSONArray resultList) {
        // Replaces contactObjs with the server list and adds one token per entry. Tokens already
        // on screen are not cleared first. If an entry fails to parse, the catch ends the loop,
        // and only the entries before it are kept in both contactObjs and the view.
        try {
            contactObjs.clear();

            for (int i = 0; i < resultList.length(); i++) {
                JSONObject jsonObj = resultList.getJSONObject(i);

                // Only the key name and box id are taken from each server entry. They become the
                // name-to-id pair that prepareRecipients later uses to build excludedKeys.
                ViewerBoxKeyInfoForModify keyInfoForModify = new ViewerBoxKeyInfoForModify(jsonObj);

                Obj obj = new Obj();
                obj.setKey(keyInfoForModify.getKeyName());
                obj.setValue(String.valueOf(keyInfoForModify.getBoxId()));

                contactObjs.add(obj);

                //add account to the GUI
               AccountSearch account = new AccountSearch();

                account.setName(keyInfoForModify.getKeyName());

                // These tokens get only a name. Their minSeq is whatever AccountSearch starts
                // with, so validateInput's seq checks apply to them as well.
                contactsView.addObject(account);

            }
        } catch (Exception ex) {
        }
    } // 서버에서 가져온 데이타로 부터 contact 화면을 처리한다.

    /**
     * Only request code 10 (the address book screen) with RESULT_OK and non-null data adds tokens.
     * The chosen entries are read from the application's saved selection, not from the intent.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 사용자가 선택한 주소록을 가져와 화면에 반영한다.
        if( 10 == requestCode && Activity.RESULT_OK == resultCode) {
            if( null != data ) {
                try {
                    loadSharedAccounts();
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    } // 주소록 처리

    /**
     * Runs on the UI thread and turns each saved selection string into a token. A parse failure
     * ends the loop through the outer catch, so any entries after it are not added.
     */
    private void loadSharedAccounts(){
        // Shows account name
        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Set<String> accountList = ((TransBoxApplication)getApplicationContext()).getSelectedAddressList();

                    if( accountList != null ){

                        //load name
                        for(final String account : accountList )
                        {
                            AccountSearch accountSearch = null;

                                // 구분자가 포함되어 있는지 여부를 검사한다.
                                int idxDelimiter = account.lastIndexOf("ReikeqwsadiwQsaxaEndUasW");

                                // An entry with the separator after position 0 is a group search
                                // in the form name, separator, minSeq, separator, limit. For
                                // example "Team" + separator + "5" + separator + "2" gives a token
                                // named Team with minSeq 5 and limit 2. Entries without the
                                // separator, or with it at index 0, become plain name tokens.
                                if( idxDelimiter > 0 ) {
                                    // 구분자로 정보를 분리해 낸다.
                                    String[] contactInfos = account.split("ReikeqwsadiwQsaxaEndUasW");

                                    accountSearch = new AccountSearch();
                                    accountSearch.setName(contactInfos[0]);
                                    accountSearch.setKeyword(contactInfos[0]);
                                    // Both numbers are parsed directly. A missing third part or
                                    // non-numeric text throws, and that ends the whole loop.
                                    accountSearch.setMinSeq(Long.parseLong(contactInfos[1]));
                                    accountSearch.setLimit(Integer.parseInt(contactInfos[2]));
                                } else {
                                    accountSearch = new AccountSearch();
                                    accountSearch.setName(account);
                                }

                            // Because allowDuplicates is false on the view, an entry whose token
                            // is already there may not be added again.
                            contactsView.addObject(accountSearch);
                        }
                    }
                } catch(Exception ex) {
                }
            }
        });



    }

    /**
     * Sets actionName before enqueueing. onTaskResult and the suggestion filter pass it to
     * handleServerResult, so error handling always reports the last started task. Any previous
     * progress dialog is dismissed first, so only one dialog is tracked.
     */
    private void startTask(String taskName) {
        dismissProgress();

        this.actionName = taskName;

        // The dialog is cancelable, and cancelling it runs cancelListener, which only dismisses
        // it. The queued task itself is not touched there.
        progressDialog = XProgress.createProgress(activity, getResources().getString(R.string.text_wait_a_second), "", false, true, cancelListener);

        // QueThread 에 Que 추가
        try {
            // The target name and action are the keys onTaskResult matches on ("X020Activity" with
            // "GET_DATA" or "SEND_DATA"). The queue keeps a reference to this activity as its
            // target.
            XQueThreadInfoObj queThreadInfoObj = new XQueThreadInfoObj();
            queThreadInfoObj.setTargetName("X020Activity");
            queThreadInfoObj.setAction(taskName);
            queThreadInfoObj.target = this;

            queThread.enqueue(queThreadInfoObj);
        } catch(Exception ex) {
        }
    } // 작업처리를 실행한다.

    // GET_DATA 요청을 생성한다.
    public final RequestService01_0609_0 createGetDataRequest() throws Exception {
        // Builds the request that lists the box's current viewers, using the signed-in user's
        // name, the account name from the session's key info, and boxCode. onTaskResult casts the
        // GET_DATA result to this type and reads its resultList.
        TransBoxApplication transBoxApplication = (TransBoxApplication) getApplicationContext();
        TB01App tb01App = transBoxApplication.getTB01App();

         AccountKey accountKey = tb01App.getKeyInfo(tb01App.getSession().userId);
         String accountName = accountKey.getAccountName();

        // 서버로 데이타 송신
        RequestService01_0609_0 requestService010903 = new RequestService01_0609_0(((TransBoxApplication)getApplicationContext()).requireUserName(), accountName, boxCode);

        return requestService010903;
    }

    /**
     * Builds the viewer-update request in fixed steps: decrypt the box key, expand group tokens
     * into account names, remove names already stored as viewers, encrypt the box key for each
     * remaining account's public key, then package the result with excludedKeys. Any exception it
     * throws stops the send, and its message reaches handleServerResult.
     */
    public final RequestService01_060a_0 createSendDataRequest() throws Exception { // 서버로 데이타를 송신한다.

        TransBoxApplication transBoxApplication = (TransBoxApplication) getApplicationContext();
        TB01App tb01App = transBoxApplication.getTB01App();

        AccountKey accountKey = tb01App.getKeyInfo(tb01App.getSession().userId);

        PrivateKey privateKey = accountKey.getPrivateKey();
        String accountName = accountKey.getAccountName();

        // 파일을 암호키를 박스 소유자의 비밀키로 디코딩 처리한다. (extractedBoxKey)
        byte[] encryptionKey;
        try {
            // The first try uses the signed-in account's private key. Only
            // BoxKeyDecryptFailException falls through to the restore path; any other exception
            // propagates.
            BoxKey extractedBoxKey = new BoxKey(EncryptType.fromCode(Integer.parseInt(keyEncryptType)), boxOwnerKeyEncrypted, privateKey);
            encryptionKey = extractedBoxKey.getKey();
        } catch (BoxKeyDecryptFailException e) {

            // try to restore key new on the server
            RequestService01_040o_0 restoreKeyRequest = new RequestService01_040o_0(activity, accountKeyIdToDecrypt);

            // The restore request runs with accountKeyIdToDecrypt. A failed result aborts the send
            // with a prefixed result code, and success stores the restored key in restoredKey.
            if (!restoreKeyRequest.result.isSuccess()) {
                throw new Exception("x1_01_04_0o_0_" + restoreKeyRequest.result.code);
            }

            // this is a private key which can decrypt the box key from the server
            restoredKey = restoreKeyRequest.restoredKey;

            // The same decrypt is repeated with the restored private key. If this also fails, the
            // exception propagates and no request is built.
            BoxKey extractedBoxKey = new BoxKey(EncryptType.fromCode(Integer.parseInt(keyEncryptType)), boxOwnerKeyEncrypted, restoredKey.getPrivateKey());
            encryptionKey = extractedBoxKey.getKey();
        }



        // contactObjs 를 기준으로 newAccountSearches 리스트에서 제외해야 하므로 조절한다.
        unresolvedAccounts = "";

        // contact리스트에 있는 모든 계정에 대한 배열 선언
        HashSet<String> accountList = new HashSet<String>();

        // Names go into a HashSet, so an account reached through both a typed address and a group
        // search is encrypted for only once.
        for (int i = 0; i < newAccountSearches.size(); i++) {
            AccountSearch accountSearch = newAccountSearches.get(i);

            // 그룹 검색조건(minSeq, limit)으로 등록된 경우
            if ( accountSearch.getMinSeq() != -1 ) {
                // A token with minSeq other than -1 is a group search and is expanded on the
                // server into account names.
                RequestService01_0902_2 objRequest = null;

                long minSeq = 0;

                // 유저를 검색하고 결과를 accountSearchGroupType에 저장함
                ContactGroupType accountSearchGroupType = ContactGroupType.ALL;
                // When the limit equals the ALL group code, the search keeps minSeq 0 and type
                // ALL. Any other limit uses the token's own minSeq and the group type for that
                // code.
                if (accountSearch.getLimit() == ContactGroupType.ALL.getCode()) {
                    accountSearchGroupType = ContactGroupType.ALL;
                } else {
                    minSeq = accountSearch.getMinSeq();
                    accountSearchGroupType = ContactGroupType.fromCode(accountSearch.getLimit());
                }

                // 서버와 통신(서비스 전문 호출)
                objRequest = new RequestService01_0902_2(((TransBoxApplication) getApplicationContext()).requireUserName(), -1, -1, 10000, null, minSeq, accountSearchGroupType);

                // 통신결과 처리
                if (!objRequest.jsonResult.isSuccess()) {
                    // A failed search aborts the whole send, including any accounts already
                    // collected.
                    throw new Exception("x1_01_09_02_2_" + objRequest.jsonResult.code);
                }

                // A search that returns no accounts does not fail the send. Its keyword is only
                // added to unresolvedAccounts, one per line.
                if( objRequest.accounts.size() > 0 ) {
                    for( int idx = 0; idx < objRequest.accounts.size(); idx++ ) {
                        String searchedAccountName = objRequest.accounts.get(idx).getName();

                        accountList.add(searchedAccountName);
                    }
                } else {
                    unresolvedAccounts = unresolvedAccounts + accountSearch.getKeyword() + "\n";
                }
            }
            // 이메일 이름만 입력한 경우
            else {
                // add account name
                accountList.add(accountSearch.getName());
            }
        }

        String keyId = "";

        // Removes names that are already viewers, so an existing viewer is never sent the box key
        // a second time.
        List<String> itemsToRemove = new ArrayList<String>();

        // keyId holds the last contactObjs key checked by the inner loop, which is the matching
        // key when one was found. The excludedKeys test below is applied to that value.
        for (String accountString:accountList) {
            boolean feedbackEmail = false;

            for (int idx = 0; idx < contactObjs.size(); idx++) {
                Obj obj = contactObjs.get(idx);

                keyId = obj.getKey();

                if (utility.nullToEmpty(keyId).trim().equals(accountString) == true) {
                    feedbackEmail = true;
                    break;
                }
            }

            if (feedbackEmail == true) {
                itemsToRemove.add(keyId);
            }

            // Each excludedKeys entry is a box-id string. A keyId containing one of them is also
            // queued for removal from accountList.
            for (String excludedKey :
                    excludedKeys) {
                if (keyId.contains(excludedKey)) {
                    itemsToRemove.add(keyId);
                    break;
                }
            }
        }

        // Removal happens after the loop, because removing from the HashSet while iterating it
        // would throw ConcurrentModificationException.
        for (int i = 0; i < itemsToRemove.size(); i++) {
            accountList.remove(itemsToRemove.get(i));
        }


        // contact리스트에 있는 모든 "계정정보+KeyFormType(RSA2048 바이트배열을 Base64 Encoding한 문자열)"에 대한 리스트 선언
        List<ViewerBoxKeyInfoForBoxing> boxings = new ArrayList<>();

        // Accounts with no public key are collected here instead of failing at once. This lets the
        // error message list all of them together.
        String noKeyAccounts = "";
        for (String accountString:accountList) {

            // 서비스 전문 호출 및 필요한 데이터(accountKey) 획득
            RequestService01_0204_0 objRequest = new RequestService01_0204_0(
                    ((TransBoxApplication)getApplicationContext()).requireUserName(), accountString, KeyFormType.MODULUS_N_EXPONENT);

            // 공개키가 없는 계정 처리
            if (objRequest.accountKeyJson == null) {
                // Every account is processed before this error is raised, but a single missing key
                // still makes the method throw after the loop, so no request is sent.
                noKeyAccounts = noKeyAccounts + accountString + "\n";

                continue;
            }

            // The key is requested in modulus-and-exponent form and then copied into the boxing
            // entry along with its sequence number and owner type.
            AccountPublicKey accountPublicKey = objRequest.getAccountPublicKey();

            // 전송을 위한 업무처리 (계정정보+KeyFormType(RSA2048 public key) 리스트 정보를 생성함)
            ViewerBoxKeyInfoForBoxing viewerBoxKeyInfoForBoxing = new ViewerBoxKeyInfoForBoxing();

            viewerBoxKeyInfoForBoxing.keySeq = accountPublicKey.getKeySeq(); // keyId (serial no.)
            viewerBoxKeyInfoForBoxing.ownerType = accountPublicKey.getOwnerType(); // ownerType

            viewerBoxKeyInfoForBoxing.publicKey = accountPublicKey.getPublicKey();

            viewerBoxKeyInfoForBoxing.expireDate = null; // expireDate
            viewerBoxKeyInfoForBoxing.period = 0; // period
            viewerBoxKeyInfoForBoxing.expireDay = 0; // expire day
            viewerBoxKeyInfoForBoxing.viewCount = 0; // view count

            // Expiry fields are zero or null and the type is RSA2048, because the box key is
            // encrypted to the viewer with RSA below.
            viewerBoxKeyInfoForBoxing.encryptType = EncryptType.RSA2048.getCode(); // encType

            // Only member owner types get an account name and empty guest fields. The other three
            // listed types throw, and the send is aborted.
            switch(viewerBoxKeyInfoForBoxing.ownerType)
            {
                case NON_MEMBER:
                case B2B_SA_ADK:
                case B2B_DECRYPT_TREE:
                    throw new Exception("undefined case");
                case B2C_MEMBER:
                case B2B_MEMBER:
                    viewerBoxKeyInfoForBoxing.accountName = accountPublicKey.getLabel();
                    viewerBoxKeyInfoForBoxing.guestName = null;
                    viewerBoxKeyInfoForBoxing.guestContact = null;
                    viewerBoxKeyInfoForBoxing.guestKey = null;
                    break;
                default:
                    break;
            }

            // /////////////////////////////////////////////////////////////////////
            // Box Key Pair: Box에서 개개인의 키와 암호화된 Box에서 쓰이는 키 쌍
            // /////////////////////////////////////////////////////////////////////
            // 송신자(現계정)가 소유한 선별된 박스암호키를 지정된 수령인 계정의 공개키로 암호화하여 적재한다.

            byte [] encrypted = RsaEcbOaepWithSha256AndMgf1Padding.encrypt(encryptionKey, viewerBoxKeyInfoForBoxing.publicKey);

            // The box key is encrypted with RSA/ECB/OAEP (SHA-256, MGF1) under the viewer's public
            // key and sent as a Base64 string.
            viewerBoxKeyInfoForBoxing.encryptedKey = Base64.toBase64String(encrypted);

            boxings.add(viewerBoxKeyInfoForBoxing);
        }

        // The exception message is the notice text followed by the accounts that lack a key, one
        // per line, so handleServerResult receives that list.
        if (noKeyAccounts.length() > 0) {
            String strMessage =
                            getResources().getString(R.string.noti_no_public_key) + "\n\n" +
                            noKeyAccounts;


            throw new Exception(strMessage);
        } else {
            // Empty lists are sent as null rather than as empty lists. The request therefore has
            // null for excluded ids when nothing was removed, and null for boxings when nothing
            // was added.
            if (excludedKeys.size() <= 0) {
                excludedKeys = null;
            }

            if (boxings.size() <= 0) {
                boxings = null;
            }

            // 서버로 데이타 송신
            RequestService01_060a_0 requestService0601012 = new RequestService01_060a_0(
                    ((TransBoxApplication)getApplicationContext()).requireUserName(),
                    boxCode,
                    excludedKeys,
                    boxings,
                    null,
                    null
            );

            return requestService0601012;
        }
    } // 서버로 데이타를 송신한다.

    /**
     * QueThread 작업실행시 콜백 처리함수
     */
    public void onTaskResult(XQueThreadInfoObj queThreadInfoObj) {
        // 서비스 전문 호출
        try {
            // 모듈에서 예외처리된 부분에 대한 처리
            if (queThreadInfoObj.getStatus().equals("CLIENT_ERROR") == true) {
                // A CLIENT_ERROR status from the queue is turned back into an exception. This
                // sends it down the same catch path as server result failures.
                String message = queThreadInfoObj.getError().getMessage();

                // 업무적, 기술적 오류에 대한 처리
                throw new Exception(message);
            }

            // get_data 에 대한 처리
            if (queThreadInfoObj.getTargetName().equals("X020Activity") == true && queThreadInfoObj.getAction().equals("GET_DATA") == true) {
                // The result is cast to the type createGetDataRequest returns. A non-success code
                // becomes a prefixed exception message.
                RequestService01_0609_0 requestService0601012 = (RequestService01_0609_0)queThreadInfoObj.result;

                // 통신오류 처리
                if (!requestService0601012.jsonResult.isSuccess()) {
                    throw new Exception("x1_01_06_09_0_" + requestService0601012.jsonResult.code);
                }

                // 작업진행 중임을 사용자에게 나타내는 디스플레이를 제거한다.
                dismissProgress();

                // A separate wait dialog covers the token rebuild after the progress dialog
                // closes. The 200 ms pause runs on the callback's thread before the list is
                // applied.
                try {
                    waitDlg = new WaitDlg(activity, "");
                    waitDlg.setOwner(waitDlg);
                    waitDlg.start();
                } catch(Exception ex) {
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                }

                JSONArray resultList = requestService0601012.resultList;

                // 서버에서 가져온 데이타로 부터 contact 화면을 처리한다.
                if( resultList.length() >0 ) {
                    // An empty list leaves contactObjs and the tokens as they were.
                    applyAccountArray(resultList);
                }

                try {
                    WaitDlg.dismissAndQuitNoContext(waitDlg);
                } catch(Exception ex) {
                }
            }

            // send_data 에 대한 처리
            if (queThreadInfoObj.getTargetName().equals("X020Activity") == true && queThreadInfoObj.getAction().equals("SEND_DATA") == true) {
                // On success the unresolved group keywords are shown, RESULT_OK is set with an
                // empty intent, and the screen closes. unresolvedAccounts was filled while this
                // request was built.
                RequestService01_060a_0 requestService0601012 = (RequestService01_060a_0)queThreadInfoObj.result;

                // 통신오류 처리
                if (!requestService0601012.jsonResult.isSuccess()) {
                    throw new Exception("x1_01_06_0a_0_" + requestService0601012.jsonResult.code);
                }

                // 작업진행 중임을 사용자에게 나타내는 디스플레이를 제거한다.
                dismissProgress();

                // The string is copied into a final local so the posted Runnable can capture it.
                // The toast is posted to the main looper because this callback may run off the UI
                // thread.
                if (unresolvedAccounts != null && !unresolvedAccounts.equals("")) {
                    final String unresolved = unresolvedAccounts;

                    //short message
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                utility.showLongCenteredToast(activity.getResources().getString(R.string.text_no_found_node_users) + "\n" + unresolved);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                setResult(RESULT_OK, new Intent());

                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            // 작업진행 중임을 사용자에게 나타내는 디스플레이를 제거한다.
            dismissProgress();

            // Both task types and CLIENT_ERROR end here on failure, with the progress dialog
            // dismissed. The exception message carries either the prefixed server code or the
            // no-public-key notice text.
            handleServerResult(activity, "X020Activity", actionName, ex.getMessage());
        }
    } // QueThread 작업실행시 콜백 처리함수

    /*
     * 진행 다이얼로그 취소 시 콜백
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        // The dismissal is delayed 100 ms on the handler rather than run inside the cancel
        // callback.
        public void onCancel(DialogInterface dialog) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        // 작업진행 중임을 사용자에게 나타내는 디스플레이를 제거한다.
                        dismissProgress();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 100);
        }
    };





    /**
     * Supplies search suggestions for the token field. getFilter queries the server on the
     * filter's background thread, and publishResults swaps the results list that getCount, getItem
     * and getView read.
     */
    class AutoCompleteAdapter extends ArrayAdapter implements Filterable {

        private LayoutInflater inflater;

        private Context context;

        /**
         * Replaced as a whole, never changed in place. publishResults assigns the server's list,
         * and the focus listener assigns an empty one.
         */
        public List<AccountSearch> results;

        /**
         * Created with the adapter and destroyed in onDestroy. It loads profile pictures into
         * suggestion rows.
         */
        public PictureLoader pictureLoader;

        /*
         * Contact View Holder
         */
        private class ViewHolder {
            ImageView imageView;
            TextView nameText;
            TextView idText;
            TextView detailText;
        }

        /**
         * Returns the AccountSearch at that position, so the token view gets the account object
         * rather than a string.
         */
        @Override
        public Object getItem(int position) {
            return getAccountSearch(position);
        }

        AutoCompleteAdapter(Context context, int resId) {
            super(context, resId);

            this.context = context;

            inflater = (LayoutInflater) LayoutInflater.from(this.context);

            results = new ArrayList<>();

            // The base ArrayAdapter list is never filled. getCount and getItem read results
            // instead, so that list is what the dropdown shows.
            this.pictureLoader = new PictureLoader(activity, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL", "XHUMAN");
        }

        /**
         * Reuses rows through a ViewHolder stored in the view tag. Any exception during binding is
         * swallowed, and the row is returned as it is.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;

            try {
                if (view == null) {
                    viewHolder = new ViewHolder();

                    view = inflater.inflate(R.layout.u_activity_x_007_contact_view, parent, false);

                    /*
                     * Initialize each GUI component
                     */
                    viewHolder.imageView = (ImageView) view.findViewById(R.id.XContactViewHolder_circleImageView_profile);
                    viewHolder.nameText = (TextView) view.findViewById(R.id.XContactViewHolder_textView_name);
                    viewHolder.idText = (TextView) view.findViewById(R.id.XContactViewHolder_textView_id);
                    viewHolder.detailText = (TextView) view.findViewById(R.id.XContactViewHolder_textView_details);

                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }

                // position indexes the current results. If results was replaced by a shorter list
                // before a redraw, get throws and the catch leaves the row unbound.
                final AccountSearch accountSearch = results.get(position);

                String id = accountSearch.getEmail();
                String name = accountSearch.getName();
                String statusMessage = accountSearch.getTag();

                // An empty or null status or nickname is shown as "---", so the detail line always
                // reads "status / nickname".
                if (((statusMessage == null) || ((statusMessage != null) && statusMessage.equals("")))) {
                    statusMessage = "---";
                }

                String mdName = accountSearch.getNickname();

                if (((mdName == null) || ((mdName != null) && mdName.equals("")))) {
                    mdName = "---";
                }

                // A default drawable is set first, so a reused row does not keep the previous
                // account's picture while the loader fetches this account's image.
                viewHolder.imageView.setImageResource(R.drawable.v3_chat_box_100_100);
                pictureLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/" + accountSearch.getAccountSeqValue(), activity, viewHolder.imageView);
                viewHolder.nameText.setText(id);
                viewHolder.idText.setText(name);
                viewHolder.detailText.setText(statusMessage + " / " + mdName);

            } catch (Exception ex) {
            }

            return view;
        } // 뷰 출력

        @Override
        public int getCount() {
            return results.size();
        }

        /**
         * Builds the Filter inside a FutureTask run through runOnUiThread and waits for it with
         * get. If get throws, the cause is read but not used, and the method returns null.
         */
        @Override
        public Filter getFilter() {
            /*
             * In here we perform the task run on the UI thread
             */
            FutureTask<Filter> futureTask = new FutureTask<>(new Callable<Filter>() {
                public Filter call() throws Exception {
                    // We return the actual filter
                    return createFilter();
                }

                public Filter createFilter() throws Exception {
                    return new Filter() {

                        /*
                         * In here we perform the task run on a background thread
                         */
                        @Override
                        protected FilterResults performFiltering(CharSequence constraint) {
                            // Runs off the UI thread. Each typed constraint triggers one server
                            // search, and filtering always ends with filtered set in
                            // filterResults.
                            FilterResults filterResults = new FilterResults();

                            List<AccountSearch> filtered = new ArrayList<AccountSearch>();

                            if ( constraint != null ) {
                                // 필터링 조건이 "+"로 시작하는 경우에는 API 서버를 호출하지 않고 빈 결과를 전달한다.
                                if (constraint.toString().indexOf("+") == 0) {
                                    // A constraint that starts with "+" returns an empty result
                                    // without calling the server.
                                    filterResults.values = filtered;
                                    filterResults.count = filtered.size();

                                    return filterResults;
                                }

                                // 서비스 전문 호출
                                try {
                                    // The search uses the signed-in user's name and the typed
                                    // text. A non-success code is turned into an exception and
                                    // handled below.
                                    RequestService01_040i_0 objRequest = new RequestService01_040i_0(
                                            ((TransBoxApplication)getApplicationContext()).requireUserName(), constraint.toString());

                                    // 통신오류 처리
                                    if (!objRequest.result.isSuccess()) {
                                        throw new Exception("x1_01_04_0i_0_" + objRequest.result.code);
                                    }

                                    filtered = objRequest.accountSearches;

                                    int nTmp = filtered.size();
                                } catch (Exception ex) {
                                    // On failure the error goes to handleServerResult with the
                                    // activity's current actionName, and filtered stays an empty
                                    // list, so the dropdown shows nothing.
                                    ex.printStackTrace();

                                    handleServerResult((XBasicAppCompatActivity) activity, "X020Activity", actionName, ex.getMessage());
                                }
                            }

                            // Assign the data to the FilterResults
                            filterResults.values = filtered;
                            filterResults.count = filtered.size();

                            return filterResults;
                        }

                        /*
                         * In here we perform the task run on the UI thread
                         */
                        @Override
                        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                            // results is replaced only when values is non-null. A null value set
                            // keeps the previous suggestions.
                            if ( filterResults != null && filterResults.values != null ) {
                                results = (List<AccountSearch>) filterResults.values;
                            }

                            // Notify the data change
                            if ( filterResults != null && filterResults.count > 0 )
                            {
                                // A positive count redraws the list; zero invalidates it, which
                                // hides the dropdown while results holds an empty list.
                                notifyDataSetChanged();
                            } else {
                                notifyDataSetInvalidated();
                            }
                        }
                    };
                }
            });

            // Run future task on the UI thread
            runOnUiThread(futureTask);

            Filter filter = null;

            try {
                // Future.get waits for the task to complete
                filter = futureTask.get();
            } catch (Exception ex) {
                Throwable exceptionCause = ex.getCause();
            }

            return filter;
        } // 필터링 처리(사용자 입력문자 분석 및 목록 구성)

        /**
         * Reads the shared results list directly, so a position beyond its size throws
         * IndexOutOfBoundsException.
         */
        public AccountSearch getAccountSearch(int position) {
            return results.get(position);
        }
    } // 아답터


}
