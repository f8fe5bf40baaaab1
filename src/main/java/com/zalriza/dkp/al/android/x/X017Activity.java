/*
 * Shows the viewer keys of one box and lets the user open an editor for them. onCreate reads the
 * box code and account key id from the intent, wires the buttons and calls loadData("GET_DATA"),
 * which opens a progress popup and enqueues a request tagged "X017Activity" on the background
 * queue. createGetDataRequest builds that request from the session user's key. onQueResult takes
 * the reply, stores the owner's encrypted key and its encryption type, fills keyInfoList (the same
 * list the inner adapter shows) and sizes the list view. When the editor returns RESULT_OK with
 * data, reloadData clears the list and runs the same load again.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.ObjSerializable;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.TB01App;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0609_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.ViewerBoxKeyInfoForModify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class X017Activity extends XBasicAppCompatActivity  {

    /**
     * Holds the action last passed to loadData, so the error path in onQueResult can report which
     * action failed.
     */
    private String currentAction = "";//현재 진행중인 액션
    private Activity activity = X017Activity.this;
    private XProgress progressDialog;//진행 팝업

    //백그라운드 관련 객체
    private XQueThread queThread = null;
    private Utility utility = null;
    private Handler handler = new Handler();

    /**
     * The adapter keeps this same instance as its items, so adding to or clearing this list
     * changes the rows shown after notifyDataSetChanged.
     */
    private ArrayList<ViewerBoxKeyInfoForModify> keyInfoList;

    //리스트와 어댑터
    private ListAdapterPermissionUsersList adapter;
    private ListView listView;
    private ScrollView scrollView = null;
    private Button refreshButton = null;
    private TextView emptyText = null;

    /**
     * Maps a row position to that row's key name; the adapter gets the same map, so its checkbox
     * clicks write here directly.
     */
    private HashMap<Integer, String> checkedItems = new HashMap<>();//선택된 사용자 리스트
    private ArrayList<ObjSerializable> serializableList = new ArrayList<>();
    private String keyCode = "0";

    private RelativeLayout contentLayout = null;//내용 레이아웃

    private String boxCode = "";
    /**
     * Stays empty until the first successful GET_DATA, so openEditor called before then sends
     * empty strings to the editor.
     */
    private String ownerKeyEncrypted = "";//박스 소유자의 키
    private String keyEncryptType = "";//암호화에 사용된 키의 암호화 타입
    private String accountKeyId = "";//키 복호화에 사용할 계정 키 식별자

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        //화면 셋팅
        setContentView( R.layout.x017activity );

        utility = new Utility( activity );
        queThread = new  XQueThread( activity , activity.getApplicationContext() );//백업스레드 공통 클래스

        boxCode = utility.nullToEmpty ( getIntent().getStringExtra( "BOXCODE" ) );
        accountKeyId = utility.nullToEmpty ( getIntent().getStringExtra( "AccountKeyIdToDecrypt" ) );

        //액션바 관련 이벤트 입력
        ImageButton backButton = (  ImageButton )activity.findViewById( R.id.backButton );
        backButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
              finish();
            }
        });


        Button addButton = (  Button )activity.findViewById( R.id.okButton );
        addButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
              openEditor();
            }
        });
        addButton.setVisibility( View.VISIBLE );

        contentLayout = ( RelativeLayout ) activity.findViewById( R.id.contentLayout );
        // Kept invisible until onQueResult finishes a successful GET_DATA, so the empty list never
        // shows before data arrives.
        contentLayout.setVisibility( View.INVISIBLE );

        keyInfoList = new ArrayList<>();

        //어댑터와 리스트
        adapter = new ListAdapterPermissionUsersList( activity.getApplicationContext(), keyInfoList, checkedItems  );
        listView  = (ListView)activity.findViewById( R.id.userlistview );
        listView.setAdapter( adapter);

        refreshButton = ( Button )activity.findViewById( R.id.refreshButton );
        refreshButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                onRefresh();
            }
        });
        // Hidden here and hidden again after each load; onRefresh has no body.
        refreshButton.setVisibility( View.GONE );

        emptyText = ( TextView )activity.findViewById( R.id.emptyText );
        // Shown only after a load returns zero rows.
        emptyText.setVisibility( View.GONE );

        //목록을 불러옵니다.
        loadData("GET_DATA");
    }

    private void openEditor() {
        // Request code 10 must match the check in onActivityResult, or a return from the editor
        // will not trigger a reload.
        Intent intent = new Intent( activity, X020Activity.class ).addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        intent.putExtra( "BOXCODE", boxCode );
        intent.putExtra( "BOXOWNERBOXKEYENCRYPTBASE64", ownerKeyEncrypted );
        intent.putExtra( "BOXKEYENCRYPTTYPE", keyEncryptType );
        intent.putExtra( "AccountKeyIdToDecrypt" , accountKeyId );
        startActivityForResult( intent , 10 );
    }

    private void onRefresh(){
    }

    private void loadData ( String action ) {//목록가져오는 액션 명령입니다.

        // Closes any earlier popup before a new one is created and stored in progressDialog, so a
        // reload does not leave the old popup open.
        dismissProgress();
        currentAction = action;

        // Passes cancelListener, so cancelling this popup closes the screen rather than only the
        // popup.
        progressDialog  = XProgress.createProgress( activity
                , activity.getResources().getString( R.string.progress_loading ), "", false, true, cancelListener );



        try {
            XQueThreadInfoObj queThreadInfoObj = new XQueThreadInfoObj();//스레드 명령을 담는 객체(컨테이너) 입니다.
            queThreadInfoObj.setTargetName( "X017Activity" );//호출액티비티 명
            queThreadInfoObj.setAction( action );//액션 명
            // The info object carries this activity as its target, together with the target name
            // and action that onQueResult later checks.
            queThreadInfoObj.target = this;
            queThread.enqueue ( queThreadInfoObj );//백그라운드 스레드에서 작동

        } catch (Exception ee) { }

    }

    //목록 요청 객체를 생성합니다.
    public final RequestService01_0609_0 createGetDataRequest() throws Exception {

        // The cast throws if the application is not a TransBoxApplication; the method declares
        // Exception, so any failure here passes to its caller.
        TransBoxApplication app = (TransBoxApplication) getApplicationContext();

        //박스관련 클라이언트 객체
        TB01App tb01App = app.getTB01App();

        //세션에 접속한 사용자의 키
        String digiTalKey = tb01App.getKeyInfo( tb01App.getSession().userId ).getAccountName();

        // The request is built from the app's user name, that key and the box code from the
        // intent.
        RequestService01_0609_0 result = new RequestService01_0609_0( app.requireUserName(), digiTalKey, boxCode
                );

        return result;
    }

    //백업스레드 메세지 여기서 처리합니다...
    public void onQueResult( XQueThreadInfoObj queThreadInfoObj ) {

        try{
            // A client-side error becomes an exception, so the catch block below closes the popup
            // and reports through handleServerResult.
            if ( queThreadInfoObj.getStatus().equals( "CLIENT_ERROR" ) ) {
                throw new Exception( queThreadInfoObj.getError().getMessage() );
            }
            //액티비티 명과 액션명이 같은 경우에만 처리합니다.
            if ( queThreadInfoObj.getTargetName().equals( "X017Activity" )  && queThreadInfoObj.getAction().equals( "GET_DATA"  ) ) {

                RequestService01_0609_0 result = ( RequestService01_0609_0 )queThreadInfoObj.result;//받은 결과값을 담습니다( 객체의 원형캐스팅 )

                // A failed server result becomes a message made of a prefix and the code; for
                // example code 3 gives "x1_01_06_09_0_3".
                if ( !result.jsonResult.isSuccess() ) {
                    //상태 및 오류
                    throw new Exception( "x1_01_06_09_0_" + result.jsonResult.code );
                }

                //박스소유자의 암호화된 키와 키의 암호화 타입 저장
                ownerKeyEncrypted = result.resultC;
                // Per the comment above, resultC holds the owner's encrypted key and resultB its
                // encryption type; openEditor passes both to the editor.
                keyEncryptType = result.resultB;

                dismissProgress();

                //결과리스트
                JSONArray jsonArray = result.resultList;

                // Rows are appended, not replaced; reloadData clears the list before it loads
                // again, so no rows are repeated.
                if ( jsonArray.length() > 0 ) {
                    for ( int index = 0 ;  index  <  jsonArray.length() ; index++) {
                        JSONObject obj = jsonArray.getJSONObject( index );
                        keyInfoList.add( new ViewerBoxKeyInfoForModify ( obj ) );//json to obj
                    }
                }

                refreshButton.setVisibility( View.GONE );

                // For example, an empty resultList leaves keyInfoList empty, which shows emptyText
                // while the list area stays visible.
                if ( keyInfoList.size() > 0 ) {
                    emptyText.setVisibility( View.GONE );
                } else {
                    emptyText.setVisibility( View.VISIBLE );
                }

                adapter.notifyDataSetChanged();//리스트 새로고침
                // The list height is set from all rows, so the list does not scroll inside its
                // parent.
                adjustListViewHeight( listView );//리스트뷰 높이 조정

                contentLayout.setVisibility( View.VISIBLE );


            }

        } catch ( Exception ee ) {

            //오류 출력
            ee.printStackTrace();

            //다이얼로그 닫음
            dismissProgress();

            // Reports the failure with the current action and the exception's message, which for a
            // failed server result is the prefix plus code built above.
            handleServerResult( activity, "X017Activity", currentAction, ee.getMessage() );
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {//파기전 확인(현재 실행중인 스레드를 파기)
        // Each cleanup step has its own try, so a failure in one still lets the others and
        // super.onDestroy run.
        try { queThread.stop(); } catch ( Exception eex ) {}
        try { queThread.cancel(); } catch ( Exception eex ) {}
        try { adapter.pictureLoader.destroy(); } catch (  Exception ee ) {}
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    //사용자목록 내부 클래스

    public class ListAdapterPermissionUsersList extends BaseAdapter {

        /**
         * items is the activity's live list; getCount and getView read it directly, so the rows
         * follow every change made to keyInfoList.
         */
        private Context context;
        private List< ViewerBoxKeyInfoForModify > items = null;
        private ArrayList< ViewerBoxKeyInfoForModify > allItems ;
        private LayoutInflater inflater = null;

        /**
         * Same map instance as the activity's checkedItems, keyed by row position.
         */
        public HashMap<Integer, String> checkedItems = null;
        public PictureLoader pictureLoader = null;//사진 로더

        public ListAdapterPermissionUsersList( Context context , ArrayList< ViewerBoxKeyInfoForModify > alarmSettingInfos
                , HashMap<Integer, String>checkedItems ) {
            this.context = context;
            this.items = alarmSettingInfos;

            inflater = LayoutInflater.from( this.context );
            allItems = new ArrayList<ViewerBoxKeyInfoForModify>();
            allItems.addAll( this.items );
            this.checkedItems = checkedItems;

            // One loader serves all rows of this adapter; the activity destroys it in onDestroy.
            pictureLoader = new PictureLoader(
                    X017Activity.this.activity   //액티비티
                    , "transbox/image/cacheimg"     //캐시 경로
                    ,"INTERNET_ONLY"
                    ,"FRAG"
                    ,"NO_CACHE"
                    ,"NO_HEIGHT_CONTROL"
                    ,"XHUMAN"
            );

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem( int position ) {
            return getKeyInfo ( position );
        }

        @Override
        public long getItemId( int position ) {
            // Row ids are the positions, which matches the position keys used in checkedItems.
            return position;
        }

        public ViewerBoxKeyInfoForModify getKeyInfo( int position ) {
            return items.get( position );
        }

        /**
         * Caches a row's child views in its tag, so a recycled row skips the findViewById lookups.
         */
        public class ViewHolder {
            ImageView thumbnail;
            TextView titleText;
            TextView subtitleText;
            TextView detailText;
            CheckBox selectCheck;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup p_parent) {
            final ViewHolder viewHolder;
            View view = convertView;

            // A null convertView means no recycled row is available, so a new one is inflated and
            // its holder attached.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate( R.layout.x019popupuserlistitem, p_parent, false );
                viewHolder.thumbnail = (ImageView) view.findViewById( R.id.thumbnail );
                viewHolder.titleText = (TextView) view.findViewById( R.id.title );
                viewHolder.subtitleText = (TextView) view.findViewById( R.id.subTitle );
                viewHolder.detailText = (TextView) view.findViewById( R.id.detail );
                viewHolder.selectCheck = (CheckBox) view.findViewById( R.id.selectCheck );
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            //열람 키 정보
            ViewerBoxKeyInfoForModify alarmSettingInfo = items.get( position );

            //기본 이미지 설정
            viewHolder.thumbnail.setImageResource( R.drawable.profile_icon_for_list );

            //이미지 비동기 로드 --------------------------------------------
            String rootURLForThumb = getApp().getUrl() + "/0a/02/05/0/" + alarmSettingInfo.getOwnerId();

            // The default icon set just before this line keeps a recycled row from showing the
            // previous owner's picture while this one loads; the URL is the app's base URL, a
            // fixed path and the owner id.
            pictureLoader.displayImage ( rootURLForThumb, activity, viewHolder.thumbnail );

            final String keyValue = alarmSettingInfo.getKeyValue();
            final String keyName = alarmSettingInfo.getKeyName();
            String keyLabel = alarmSettingInfo.getKeyLabel();
            // A null or empty label or issuer becomes "---"; for example, label null and issuer
            // "A" give the detail "--- / A".
            if ( keyLabel == null || keyLabel != null  && keyLabel.equals( "" ) ) {
                keyLabel = "---";
            }
            String keyIssuer = alarmSettingInfo.getKeyIssuer();
            if ( keyIssuer == null || keyIssuer != null  && keyIssuer.equals( "" ) ) {
                keyIssuer = "---";
            }

            //제목
            viewHolder.titleText.setText( keyValue );

            //부제
            viewHolder.subtitleText.setText( keyName );

            //설명
            viewHolder.detailText.setText( keyLabel + " / "  + keyIssuer );

            //체크박스
            viewHolder.selectCheck.setVisibility( android.view.View.GONE );

            //선택 체크---------------------------------------------------------
            if ( checkedItems.get( position )  != null && !checkedItems.get( position ).equals( "" ) ) {

                // A row counts as selected when the map has a non-empty name at its position; the
                // tag stores the colour resource id, which the click listener reads to know the
                // current state.
                viewHolder.selectCheck.setChecked ( true );
                viewHolder.selectCheck.setTextColor( ContextCompat.getColor( context, R.color.logo_dark_blue ) );
                viewHolder.selectCheck.setTag( R.color.logo_dark_blue );

            } else {

                viewHolder.selectCheck.setChecked ( false );
                viewHolder.selectCheck.setTextColor( ContextCompat.getColor( context, R.color.gray_6 ) );
                viewHolder.selectCheck.setTag( R.color.gray_6 );
            }

            //이벤트 설정---------------------------------------------------------------
            viewHolder.selectCheck.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicking flips the state recorded in the tag: blue means selected, so it
                    // becomes gray and the entry is removed; otherwise the row becomes selected.
                    if ( viewHolder.selectCheck.getTag() != null  ) {

                        if (  ( ( Integer )viewHolder.selectCheck.getTag() ).intValue() == R.color.logo_dark_blue ) {

                            //비선택
                            viewHolder.selectCheck.setChecked ( false );
                            viewHolder.selectCheck.setTextColor( ContextCompat.getColor( context, R.color.gray_6 ) );
                            viewHolder.selectCheck.setTag( R.color.gray_6 );
                            // The int position is boxed to an Integer key, so this removes that
                            // map entry rather than an index.
                            checkedItems.remove( position );

                        } else {

                            viewHolder.selectCheck.setChecked ( true );
                            viewHolder.selectCheck.setTextColor( ContextCompat.getColor( context, R.color.logo_dark_blue ) );
                            viewHolder.selectCheck.setTag( R.color.logo_dark_blue );
                            // Stores the key name under the row position, so a later getView for
                            // this position shows it as checked.
                            checkedItems.put( position, keyName );
                        }

                    } else {

                        //태그가 없으면 선택으로 처리
                        viewHolder.selectCheck.setChecked ( true );
                        viewHolder.selectCheck.setTextColor( ContextCompat.getColor( context, R.color.logo_dark_blue ) );
                        viewHolder.selectCheck.setTag( R.color.logo_dark_blue );
                        // With no tag, the row is treated as unselected and becomes selected.
                        checkedItems.put( position, keyName );
                    }

                }

            });

            return view;
        }

    }

    //진행 팝업 취소 시 팝업을 닫고 화면을 종료합니다.
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel( DialogInterface dialogInterface) {

            // Waits 100 ms, then closes the popup and ends the activity; each step has its own
            // try, so a failure in the first does not skip finish.
            handler.postDelayed( new Runnable() {
                public void run() {
                    try { dismissProgress(); } catch ( Exception e ) {e.printStackTrace(); }
                    try { finish(); } catch ( Exception e1 ) {}
                }
            }, 100 );

        }
    };


    /**
     * Sets the list view's height to the total height of all rows plus the dividers between them;
     * with no adapter it does nothing.
     */
    private void adjustListViewHeight( ListView listView ) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for ( int i = 0 ; i < listAdapter.getCount() ; i++ ) {

            // A null convertView makes the adapter inflate a fresh row, so each call here builds
            // new views and starts an image load for each row.
            View listItem = listAdapter.getView( i, null, listView );
            // measure(0, 0) passes unspecified width and height, so each row reports its natural
            // size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364; with zero
        // rows, Math.max keeps the divider part at 0, so the height becomes 0.
        params.height = totalHeight + ( listView.getDividerHeight() * Math.max( 0, listAdapter.getCount() - 1 ) );
        listView.setLayoutParams( params );
        listView.requestLayout();
    }

    private void dismissProgress () {
        // runOnUiThread runs the dismiss on the UI thread whatever thread calls this; an exception
        // such as a null progressDialog before the first load is swallowed.
        runOnUiThread( new Runnable() {
            public void run() {
                try  { progressDialog.dismiss(); } catch (  Exception ee ) {}
            }
        } );
    }

    //Data refresh and Load
    @Override
    protected final void onActivityResult( int requestCode, int resultCode, final Intent data ) {

        super.onActivityResult( requestCode, resultCode, data );

        // Code 10 is the request code openEditor uses.
        if ( requestCode == 10 ) {

            if ( Activity.RESULT_OK == ( resultCode ) ) {

                // RESULT_OK without result data leaves the current list as it is.
                if ( data == null ) {
                    return;
                }

                //새데이터 로드
                try {
                    reloadData();
                } catch (Exception ee ) {
                    ee.printStackTrace();
                }

            }

        }

    }

    private void reloadData () {
        // Clearing and resizing first shrinks the list to zero height, so the old rows are gone
        // while the new load runs.
        keyInfoList.clear();
        adapter.notifyDataSetChanged();//리스트 새로고침
        adjustListViewHeight( listView );//리스트뷰 높이 조정
        loadData("GET_DATA");
    }

}
