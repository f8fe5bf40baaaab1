/*
 * Shows the user's boxes in a pull-to-refresh list backed by a temporary content-provider table:
 * each server page is written into that table, and the list is redrawn by re-querying the table
 * and swapping the adapter's cursor. Network fetches and preview decryption run as commands queued
 * on a QueThread, whose results return through onQueThreadInfo and are dispatched by command name
 * to showListResult or applyDecryptedPreview. Paging state lives in lastBoxId, maxIndexValue and
 * the loading flag: reaching the list end or tapping retry asks for the next page, and pulling
 * down asks for the newest boxes. The adapter first hides every part of a row, then reveals the
 * parts that fit the box's status, type and key, and for type 2 rows it waits for a queued
 * decryption to fill a DecryptPreviewParam. The host must be SC009Activity, which onAttach uses as
 * both bridge and listener; onDestroy stops the queue, releases the loaders and cursor, and drops
 * the temporary table when the activity is finishing.
 */
package com.zalriza.dkp.al.android.sc009;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC009Activity;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.db.DBProvider;
import com.zalriza.dkp.al.android.common.obj.ObjParcelable;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00QWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00QWorkerParam;
import com.zalriza.dkp.al.android.util.BitmapUtil;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.TransBoxListItem;
import com.zalriza.dkp.al.android.work.TransBoxPki;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKey;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKeyAes128;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKeyXor;
import com.zalriza.dkp.al.android.work.result.Work00QResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 전체 Box 리스트를 보여 주는 Fragment Class 입니다.
 *
 * [[extends , implements]]
 * 1. Fragment : 프래그먼트 클래스
 * 2. AbsListView.OnScrollListener : 리스트 끝에 도달하면 다음 리스트를 가져오기 위한 스크롤 관련
 * 3. ActivityToFragmentAllBox : Activity 에서 Fragment 에게 콜백하기 위한 인터페이스
 */
public class FragmentAllBox extends Fragment implements AbsListView.OnScrollListener, ActivityToFragmentAllBox {

    /**
     * Same object as the attached context, cast in onAttach; a host that does not implement
     * FragmentToActivity makes onAttach throw ClassCastException.
     */
    public FragmentToActivity activityCallback;

    /** Fragment 에 연결된 Activity 및 Context **/
    private Activity activity;
    /**
     * Stored in onAttach and cast to SC009Activity wherever the core, PKI or application object is
     * needed, so the fragment works only inside that activity.
     */
    private Context context;

    /** Utility **/
    private Utility utility = null;

    private Handler handler = new Handler();

    /** QueThread Instance **/
    private QueThread queThread = null;

    /** Base Root View. **/
    private View rootView = null;

    /** 메인에 표시될 리스트 **/
    private PullToRefreshListView listView = null;
    /**
     * Built in initViews; its two picture loaders and its height cache are released in onDestroy.
     */
    private DbCursorAdapter adapter = null;
    /**
     * Cursor the adapter currently shows; each refresh stores a new query result here and hands it
     * to changeCursor, which closes the cursor it replaces.
     */
    private Cursor cursor = null;
    private ContentResolver contentResolver = null;
    private LayoutInflater layoutInflater = null;
    /**
     * Footer row added under the list; it switches between the loading indicator and the end
     * layout that holds the retry button.
     */
    private View footerView = null;
    private LinearLayout loadingLayout = null;
    private LinearLayout endLayout = null;
    private Button retryButton = null;

    /** 마지막으로 가져온 Box Id **/
    private String lastBoxId = "-1";

    /** 페이지 로딩 여부 체크 **/
    private boolean loading = false;

    /** 첫번째 페이지 로딩 여부 **/
    private boolean firstLoad = true;

    /** Empty View **/
    private TextView emptyText = null;

    /** 제목 표시할 이름 **/
    private String ownerName = "";

    /** Header Layout **/
    private RelativeLayout headerLayout = null;

    /** Progress Layout **/
    private LinearLayout progressLayout = null;

    /** Callback Listener **/
    private FragmentAllBoxListener listener = null;

    /** 최대 BoxId **/
    private long maxIndexValue = -1L;

    /** 강제로 최신 리스트 가져와서 처리 **/
    private boolean forceFetch = false;

    /**
     * 프래그먼트가 생성될때, Activity 와 context 를 추출 및 Utility 생성
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        // Runs before onCreateView, so the activity, Utility and listener fields that initViews
        // and the adapter use are set before any view is built.
        super.onAttach(context);

        /** context 처리 **/
        this.context = context;

        /** activity 처리 **/
        this.activity = getActivity();

        /** Utility **/
        this.utility = new Utility(this.activity);

        /** 콜백 핸들러 **/
        activityCallback = (FragmentToActivity) this.context;

        /** 콜백객체 지정 **/
        ((SC009Activity) this.context).allBoxBridge = this;
        // The same SC009Activity is registered as the bridge target on the line above and as the
        // event listener here; hosting this fragment in any other activity makes these casts throw
        // ClassCastException.
        this.listener = (SC009Activity) this.context;

        return;
    }

    /**
     * 프래그먼트 생성시에 호출되서 사전작업을 처리합니다
     * @param inflater : LayoutInflater
     * @param container : ViewGroup
     * @param savedInstanceState : Bundle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        /** View 설정 로드 **/
        if(this.rootView == null)
        {
            // Inflated only when no root view exists yet, so initViews, with its table wipe and
            // its new QueThread, runs once per fragment instance even if the view is requested
            // again.
            this.rootView = inflater.inflate(R.layout.fragmentallbox_rootview, container, false);

            /** View 처리 **/
            this.initViews();
        }

        return this.rootView;
    }

    /**
     * Views 초기화 및 QueThread Instance 생성, Layout 변수 지정 및 Listener 설정
     */
    private void initViews() {

        // -1 is what fetchBoxList sends as endId until a next-page result records the id of the
        // last row it received.
        this.lastBoxId = "-1";

        /** Header Layout **/
        this.headerLayout = (RelativeLayout) rootView.findViewById(R.id.fragmentallbox_headerlayout);

        /** Progress Layout **/
        this.progressLayout = (LinearLayout) rootView.findViewById(R.id.fragmentallbox_progresslayout);

        /** 항상 숨김 처리 **/
        this.headerLayout.setVisibility(View.GONE);
        // Header and progress layouts are hidden here, and no other code in this class makes them
        // visible again.
        this.progressLayout.setVisibility(View.GONE);

        // Queue that carries the GET_LIST, GET_LIST_UP and WHAT_TO_DO_DECRYPT commands for this
        // fragment; onDestroy stops it.
        this.queThread = new QueThread(this.activity, this.context);

        /** Pull To Refresh Library 초기화 **/
        this.listView = (PullToRefreshListView) this.rootView.findViewById(R.id.fragmentallbox_listview2);

        /** Pull To Refresh Library New Listener Event **/
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // A pull only enqueues GET_LIST_UP; the refresh indicator is closed when that
                // result reaches showListResult.
                refreshList();
            }
        });

        /** Cursor Adapter 초기화 **/
        this.contentResolver = this.activity.getContentResolver();

        // 임시로 저장된 전체 리스트 제거
        this.contentResolver.delete(DBProvider.allboxCreateUri, null, null);

        // The table was just emptied, so this first cursor has no rows and the list fills only
        // after the first page arrives. The ordering text is passed in the selectionArgs position
        // with a null sortOrder, as in every query in this class.
        this.cursor = this.contentResolver.query(DBProvider.allboxSelectAllUri, null, null, new String[] { "index_value01 DESC" }, null);
        // Flags of 0 register no content observer, so the list changes only when this class swaps
        // in a new cursor with changeCursor.
        this.adapter = new DbCursorAdapter(this.context, this.cursor, 0);

        /** LayoutInflater **/
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the ListView attaches it itself through addFooterView
        // below.
        this.footerView = this.layoutInflater.inflate(R.layout.fragmentallbox_footerview, null, false);

        /** Loading **/
        this.loadingLayout = (LinearLayout) footerView.findViewById(R.id.fragmentallbox_loadinglayout);
        // The footer starts in its loading state while the first page is awaited.
        this.loadingLayout.setVisibility(View.VISIBLE);

        /** End **/
        this.endLayout = (LinearLayout) footerView.findViewById(R.id.fragmentallbox_endlayout);
        // The end layout is shown only by showListResult, after a null, failed or isWc03 result.
        this.endLayout.setVisibility(View.GONE);

        /** 다시시도 버튼  **/
        this.retryButton = (Button) footerView.findViewById(R.id.fragmentallbox_retrybutton);

        /** 다시시도 버튼 클릭 이벤트 설정  **/
        this.retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /** 로딩 표시  **/
                loadingLayout.setVisibility(View.VISIBLE);
                // Restores the loading look before asking again, undoing the state that
                // showListResult left after a null or failed result; loadMoreList then sets
                // loading to true.
                endLayout.setVisibility(View.GONE);

                /** 다음 리스트 가져오기 **/
                loadMoreList();

                return;

            }
        });

        /** 로딩 표시를 위한 Footer View 설정 **/
        this.listView.getRefreshableView().addFooterView(footerView);

        /** 스크롤 관련 리스너 설정 **/
        this.listView.getRefreshableView().setOnScrollListener(this);

        /** 리스트 Adapter 설정 **/
        this.listView.getRefreshableView().setAdapter(adapter);

        /** Set Empty View **/
        this.emptyText = (TextView) this.rootView.findViewById(R.id.fragmentallbox_emptytext);
        // The empty text starts hidden and is shown only when the first next-page result holds no
        // items.
        this.emptyText.setText(this.activity.getResources().getString(R.string.fragmentallbox_emptytext_str677));
        this.emptyText.setVisibility(View.GONE);

        /** 제목 표시 Owner Text 생성 **/
        String logonId = "";
        // Any failure while reading the profile leaves the id empty instead of stopping view
        // setup.
        try { logonId = ((SC009Activity) this.activity).getTransBoxCore().getProfile().getUserId(); } catch (Exception e) {}
        // The padded id becomes the owner text and image caption on every preview title and image,
        // both in bindView and in applyDecryptedPreview.
        this.ownerName = this.utility.padWithTimestampLong(logonId);

        return;
    }

    /**
     * 리스트 새로고침
     */
    private void refreshList() {

        try
        {
            // Builds a GET_LIST_UP command addressed to this fragment. Unlike loadMoreList it
            // leaves loading as it is, so a pull can be queued while a page load is still pending.
            QueThreadInfoObj quethreadinfo = new QueThreadInfoObj();
            quethreadinfo.setAction("FragmentAllBox");
            quethreadinfo.setCommand("GET_LIST_UP");
            quethreadinfo.view = this;

            /** 서버로부터 최신 박스 리스트 가져오기 QueThread 처리 **/
            this.queThread.enqueue(quethreadinfo);
        }
        catch( Exception e )
        {
            /** Do Nothing **/
        }

        return;
    }

    /**
     * 리스트 추가 가져오기
     */
    private void loadMoreList() {

        try
        {
            // Set before enqueuing so that later onScroll calls see a load in progress and do not
            // queue a second GET_LIST. showListResult clears it only after it stores a page with
            // items.
            this.loading = true;

            QueThreadInfoObj quethreadinfo = new QueThreadInfoObj();
            quethreadinfo.setAction("FragmentAllBox");
            quethreadinfo.setCommand("GET_LIST");
            quethreadinfo.view = this;

            /** 서버로부터 Box 리스트 가져오기 QueThread 처리 **/
            this.queThread.enqueue(quethreadinfo);
        }
        catch( Exception e )
        {
            /** Do Nothing **/
        }

        return;
    }

    /**
     * QueThread 작업 결과를 처리합니다
     */
    @Override
    public void onQueThreadInfo(QueThreadInfoObj quethreadinfo) {

        // Both list commands go to showListResult, which tells them apart by the total count in
        // the result, not by the command name.
        if (quethreadinfo.getCommand().equals("GET_LIST")) {
            showListResult((Work00QResult) quethreadinfo.result);
        }
        else if (quethreadinfo.getCommand().equals("GET_LIST_UP")) {
            showListResult((Work00QResult) quethreadinfo.result);
        }
        else if (quethreadinfo.getCommand().equals("WHAT_TO_DO_DECRYPT")) {
            // Decryption commands carry their DecryptPreviewParam back here so it can be applied
            // to the row it was made for.
            applyDecryptedPreview(quethreadinfo);
        }
        return;
    }

    /**
     * 리스트 Scrolling 시의 이벤트 처리 로직 입니다
     * @param view : AbsListView
     * @param scrollState : int
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll state changes are ignored; paging depends only on the positions passed to
        // onScroll.
        return;
    }

    /**
     * 리스트 Scrolling 시의 이벤트 처리 로직 입니다
     * 이전 데이터 가져오는 로직을 처리합니다
     * @param view : AbsListView
     * @param firstVisibleItem : int
     * @param visibleItemCount : int
     * @param totalItemCount : int
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        /**
         * 리스트의 Scrolling이 끝에 도달하고 Loading 중이 아닐 경우에만 리스트를 추가로 가져옵니다
         */
        if ( (!this.loading) &&
                ((firstVisibleItem >= totalItemCount - visibleItemCount) && (totalItemCount != 0) && (!this.loading))
          ) {

            // Fires when the last visible row reaches the end of the adapter, footer included.
            // With 11 items, 6 visible and the first visible at 5, the test 5 >= 11 - 6 holds. A
            // total of 0 never fires, and while loading is true no further GET_LIST is queued.
            loadMoreList();
        }

        return;
    }

    /**
     * 프래그먼트가 종료되면, 강제로 쓰레드를 중지시키고, 메모리 정리 이미지 캐시를 정리합니다
     */
    @Override
    public void onDestroy() {

        try
        {
            // The two stop calls sit in separate try blocks, so a failure in one still lets the
            // other run.
            this.queThread.stopWorker();
        }
        catch( Exception e )
        {
            /** DoNothing **/
        }

        try
        {
            this.queThread.requestStop();
        }
        catch( Exception e )
        {
            /** DoNothing **/
        }

        // Releases the two PictureLoader instances that the adapter constructor created.
        adapter.imageLoader.destroy();
        adapter.thumbLoader.destroy();

        boolean isFinishing = true;
        // Starts as true, so if the activity cannot be asked, the temporary table is still
        // dropped.
        try { isFinishing = this.activity.isFinishing(); } catch ( Exception e ) {}
        if ( isFinishing ) {
            try
            {
                // The drop is posted to the main looper and runs after this onDestroy returns; it
                // is skipped when the activity is not finishing.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            /** 임시로 저장된 전체 리스트 제거 **/
                            activity.getContentResolver().delete(DBProvider.allboxDropUri, null, null);
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }
                        return;
                    }
                });
            }
            catch( Exception e )
            {
                /** Do Nothing **/
            }
        }

        try
        {
            if ( adapter.heightCache != null ) {
                // Nulling the cache turns later updateHeightCache calls and bindView lookups into
                // no-ops, since both check for null.
                adapter.heightCache.clear();
                adapter.heightCache = null;
            }
        }
        catch( Exception e )
        {
            /** Do Nothing **/
        }

        try
        {
            // changeCursor(null) closes the current cursor and leaves the adapter without data.
            adapter.changeCursor(null);
        }
        catch( Exception e )
        {
            /** Do Nothing **/
        }

        /** OnDestroy **/
        super.onDestroy();

        return;
    }

    /**
     * 즐겨찾기를 위한 이벤트가 오면 처리 함
     * @param action : String
     * @param param : ObjParcelable
     */
    public final void onBookmarkEvent(String action, ObjParcelable param) {

        /** 즐겨찾기 삭제 이벤트 **/
        if (action.equals("BOOKMARK_DELETE")) {
            // Re-reads the whole table after the bookmark change and swaps the cursor; a query
            // failure leaves the old cursor in place.
            try
            {
                /** 전체리스트 갱신 **/
                if (null != this.contentResolver) {
                    this.cursor = this.contentResolver.query(DBProvider.allboxSelectAllUri, null, null, new String[] { "unique_index_value02 DESC" }, null);
                    this.adapter.changeCursor(this.cursor);
                }
                /** ContentResolver 가 Null 일때는, 다시 가져와서 처리 **/
                else {
                    // If the resolver was never set, the activity is looked up again before the
                    // query; a null activity at this point ends in the catch.
                    if ( null == this.activity ) { this.activity = getActivity(); }
                    this.contentResolver = this.activity.getContentResolver();

                    /** 전체리스트 갱신 **/
                    this.cursor = this.contentResolver.query(DBProvider.allboxSelectAllUri, null, null, new String[] { "unique_index_value02 DESC" }, null);
                    this.adapter.changeCursor(this.cursor);
                }
            }
            catch( Exception e )
            {
                /** Do Nothing **/
            }
        }
        /** 비공개 번호 획득 이벤트 처리 **/
        else if ( action.equals("BOOKMARK_UPDATE") ) {
            // The update path acts only on the key-accept command in the parcel; any other command
            // under this action does nothing.
            handleBookmarkUpdate( param );
        }

        return;

    }

    /**
     * 비공개 번호 획득 시 이벤트 처리
     * @param param : ObjParcelable
     */
    private void handleBookmarkUpdate( ObjParcelable param ) {

        /** 비공개 번호 동기화를 위한 이벤트 일때 **/
        if ( param.command!=null && param.command.equals("BOOKMARK_UPDATE_KEY_ACCEPT") ) {

            // The box code travels in the parcel's data field; without it there is nothing to
            // update.
            String boxCode = param.data;
            if ( boxCode==null ) { return; }

            // -10 marks that no bulkInsert returned a count. It fails the single-row test below,
            // so the list is re-queried only when a call reports exactly one affected row.
            int affectedRowCount = -10;

            try
            {
                // 한건만 업데이트 하고 싶어서, ArrayList 에 한건만 추가함
                List<ContentValues> updateList = new ArrayList<ContentValues>();
                ContentValues cv = new ContentValues();
                cv.put("WHERE_CALL", "FragmentAllBox");
                cv.put("boxcode", boxCode);
                updateList.add(cv);

                ContentValues[] ba = new ContentValues[updateList.size()];
                updateList.toArray(ba);

                // A one-element bulkInsert to the key-accept URI; the count the provider returns
                // decides whether the list is refreshed.
                affectedRowCount = this.activity.getContentResolver().bulkInsert(DBProvider.allboxUpdateKeyAcceptUri, ba);
            }
            catch( Exception e )
            {
                // Second attempt after the activity is fetched again; it also resets
                // contentResolver, which the refresh below uses.
                try
                {
                    if ( null == this.activity ) { this.activity = getActivity(); }

                    // 한건만 업데이트 하고 싶어서, ArrayList 에 한건만 추가함
                    List<ContentValues> updateList = new ArrayList<ContentValues>();
                    ContentValues cv = new ContentValues();
                    cv.put("WHERE_CALL", "FragmentAllBox");
                    cv.put("boxcode", boxCode);
                    updateList.add(cv);

                    ContentValues[] ba = new ContentValues[updateList.size()];
                    updateList.toArray(ba);

                    affectedRowCount = this.activity.getContentResolver().bulkInsert(DBProvider.allboxUpdateKeyAcceptUri, ba);

                    this.contentResolver = this.activity.getContentResolver();
                }
                catch( Exception e2 )
                {
                    e2.printStackTrace();
                }
            }

            /** 한건이 업데이트 되었을 때만 전체리스트 갱신 **/
            if (affectedRowCount == 1) {
                // The refresh runs only when exactly one row changed. A count of 0 or more than 1,
                // or the -10 left by two failed attempts, leaves the list as it is.
                try
                {
                    /** 전체리스트 갱신 **/
                    this.cursor = this.contentResolver.query(DBProvider.allboxSelectAllUri, null, null, new String[] { "unique_index_value02 DESC" }, null);
                    this.adapter.changeCursor(this.cursor);
                }
                catch( Exception e )
                {
                    /** Do Nothing **/
                }
            }
        }

        return;
    }

    /**
     * 리스트를 UI 에 표시합니다.
     * @param result : Work00QResult
     */
    public final void showListResult(Work00QResult result)
    {
        // Closes the pull-to-refresh indicator for whichever command produced this result.
        try { listView.onRefreshComplete(); } catch ( Exception e ) { /** Do Nothing **/ }

        /** 무조건 사라져 버림 **/
        this.emptyText.setVisibility(View.GONE);

        // Every branch below returns except the isWc03 branch, which leaves this try and falls
        // through to the notice popup at the end.
        try
        {
            /** result 널 처리 **/
            if ( null == result ) {
                /** 로딩 종료 표시 **/
                this.loadingLayout.setVisibility(View.GONE);
                // A null result comes from a fetch that was neither a success nor isWc03; the end
                // footer with its retry button replaces the loading footer.
                this.endLayout.setVisibility(View.VISIBLE);
                // Keeping loading true stops onScroll from asking again; from here only the retry
                // button calls loadMoreList.
                this.loading = true;

                return;
            }

            /** 세션 만료 처리 (아래에서 팝업 표시 후 Activity 종료) **/
            if( result.isWc03() )
            {
                /** 로딩 종료 표시 **/
                this.loadingLayout.setVisibility(View.GONE);
                // Shows the end footer, then control passes the rest of the if-chain and reaches
                // the popup, which finishes the activity when it is dismissed.
                this.endLayout.setVisibility(View.VISIBLE);
                this.loading = true;
            }

            /** Success 처리  **/
            else if( result.isSuccess() )
            {
                // The listener receives result.getE() as its loading state.
                if ( result.getE() ) {
                    if ( this.listener != null ) { this.listener.onLoadingChanged(true); }
                } else {
                    if ( this.listener != null ) { this.listener.onLoadingChanged(false); }
                }

                // Integer.valueOf throws on text that is not a number, and the outer catch only
                // logs it, so the list and the loading flag keep their earlier values. A value of
                // -1 selects the newest-boxes path, and 0 ends paging.
                int totalListSize = Integer.valueOf(result.getB());

                result.getC();
                result.getD();

                if ( result.getE() ) {
                    if ( this.listener != null ) { this.listener.onLoadingChanged(true); }
                } else {
                    if ( this.listener != null ) { this.listener.onLoadingChanged(false); }
                }

                List<TransBoxListItem> items = result.getItems();

                result.getG();

                /** 최신 리스트 가져오기인 경우  **/
                if ( -1 == totalListSize ) {

                    // Newest-boxes path: an empty result changes nothing here, and neither
                    // lastBoxId nor the footer is touched, so paging continues from where it was.
                    if ( items.size()>0 ) {

                        List<ContentValues> updateList = new ArrayList<ContentValues>();

                        // Walks the items from the last to the first, so for items [a, b, c] the
                        // rows are built and inserted as c, b, a.
                        for ( int i = items.size(); i>0; i-- ) {

                            TransBoxListItem item = items.get(i-1);
                            ContentValues cv = new ContentValues();
                            cv.put("WHERE_CALL", "FragmentAllBox");
                            cv.put("index_value01", item.getBoxId());
                            cv.put("value01", item.getBoxId());
                            cv.put("value02", item.getValue02());
                            cv.put("value03", item.getValue03());
                            cv.put("value04", item.getValue04());
                            cv.put("value05", item.getValue05());
                            cv.put("value06", item.getValue06());
                            cv.put("value07", item.getValue07());
                            cv.put("value08", item.getValue08());
                            cv.put("value09", item.getValue09());
                            cv.put("value10", item.getValue10());
                            cv.put("value11", item.getValue11());
                            cv.put("value12", item.getValue12());
                            cv.put("value13", item.getValue13());
                            cv.put("value14", item.getValue14());
                            cv.put("value15", item.getValue15());
                            cv.put("value16", item.getValue16());
                            cv.put("value17", item.getValue17());
                            cv.put("value18", item.getValue18());
                            cv.put("value19", item.getValue19());
                            cv.put("value20", item.getValue20());
                            cv.put("value21", item.getValue21());
                            cv.put("value22", item.getValue22());
                            cv.put("value23", item.getValue23());
                            cv.put("value24", item.getValue24());
                            cv.put("value25", item.getValue25());
                            cv.put("value26", item.getValue26());
                            cv.put("value27", item.getValue27());
                            cv.put("value28", item.getValue28());
                            cv.put("value29", item.getValue29());
                            cv.put("value30", item.getValue30());
                            cv.put("value31", item.getValue31());
                            cv.put("unique_index_value01", item.getBoxId());
                            // Stored as a Long so that ordering on this column is numeric: ids 9
                            // and 10 sort as 10, 9, while as text 9 would come first. A
                            // non-numeric box id throws here and the whole batch is lost, since
                            // nothing is inserted until after the loop.
                            cv.put("unique_index_value02", Long.valueOf(item.getBoxId()));

                            updateList.add(cv);

                            /** 최대 아이디 갱신 **/
                            long tempLongId = Long.valueOf(item.getBoxId());
                            // maxIndexValue holds the highest id seen in any page; both fetch
                            // methods send it as startId.
                            if ( this.maxIndexValue < tempLongId ) { this.maxIndexValue = tempLongId; }
                        }

                        ContentValues[] ba = new ContentValues[updateList.size()];
                        updateList.toArray(ba);

                        // All rows of the page go to the provider in one bulkInsert before the
                        // table is read again.
                        this.activity.getContentResolver().bulkInsert(DBProvider.allboxInsertAllUri, ba);

                        /** 전체리스트 갱신 **/
                        this.cursor = this.contentResolver.query(DBProvider.allboxSelectAllUri, null, null, new String[] { "unique_index_value02 DESC" }, null);
                        // A new cursor over the whole table replaces the old one, and changeCursor
                        // closes the previous cursor.
                        this.adapter.changeCursor(this.cursor);
                        // Cleared only after a non-empty page is stored, which lets scrolling
                        // request pages again.
                        this.loading = false;
                    }

                    // A first result on this path also counts as the first load, so this path
                    // never shows the empty text.
                    this.firstLoad = false;
                }

                /** 다음 리스트 로딩인 경우  **/
                else {
                    // Next-page path, taken for any total other than -1.
                    if ( items.size()>0 ) {

                        List<ContentValues> updateList = new ArrayList<ContentValues>();

                        // Forward order here. After the loop lastBoxId holds the id of the final
                        // item: items 30, 29, 28 leave it at 28, which fetchBoxList sends as endId
                        // on the next request.
                        for ( int i = 0; i<items.size(); i++ ) {

                            TransBoxListItem item = items.get(i);
                            ContentValues cv = new ContentValues();
                            cv.put("WHERE_CALL", "FragmentAllBox");
                            cv.put("index_value01", item.getBoxId());
                            cv.put("value01", item.getBoxId());
                            cv.put("value02", item.getValue02());
                            cv.put("value03", item.getValue03());
                            cv.put("value04", item.getValue04());
                            cv.put("value05", item.getValue05());
                            cv.put("value06", item.getValue06());
                            cv.put("value07", item.getValue07());
                            cv.put("value08", item.getValue08());
                            cv.put("value09", item.getValue09());
                            cv.put("value10", item.getValue10());
                            cv.put("value11", item.getValue11());
                            cv.put("value12", item.getValue12());
                            cv.put("value13", item.getValue13());
                            cv.put("value14", item.getValue14());
                            cv.put("value15", item.getValue15());
                            cv.put("value16", item.getValue16());
                            cv.put("value17", item.getValue17());
                            cv.put("value18", item.getValue18());
                            cv.put("value19", item.getValue19());
                            cv.put("value20", item.getValue20());
                            cv.put("value21", item.getValue21());
                            cv.put("value22", item.getValue22());
                            cv.put("value23", item.getValue23());
                            cv.put("value24", item.getValue24());
                            cv.put("value25", item.getValue25());
                            cv.put("value26", item.getValue26());
                            cv.put("value27", item.getValue27());
                            cv.put("value28", item.getValue28());
                            cv.put("value29", item.getValue29());
                            cv.put("value30", item.getValue30());
                            cv.put("value31", item.getValue31());
                            cv.put("unique_index_value01", item.getBoxId());
                            /** Long 변환을 해서 숫자로 정렬하기 위해 추가함 **/
                            cv.put("unique_index_value02", Long.valueOf(item.getBoxId()));

                            updateList.add(cv);

                            /** 끝리스트 아이디 지정 **/
                            this.lastBoxId = item.getBoxId();

                            /** 최대 아이디 갱신 **/
                            long tempLongId = Long.valueOf(item.getBoxId());
                            // Same running maximum as the newest-boxes path, so startId can only
                            // grow.
                            if ( this.maxIndexValue < tempLongId ) { this.maxIndexValue = tempLongId; }
                        }

                        ContentValues[] ba = new ContentValues[updateList.size()];
                        updateList.toArray(ba);

                        this.activity.getContentResolver().bulkInsert(DBProvider.allboxInsertAllUri, ba);

                        /** 전체리스트 갱신 **/
                        this.cursor = this.contentResolver.query(DBProvider.allboxSelectAllUri, null, null, new String[] { "unique_index_value02 DESC" }, null);
                        this.adapter.changeCursor(this.cursor);
                        // Reopens paging after a stored page, unless the check below closes it
                        // again.
                        this.loading = false;
                    }

                    /** 반환된 리스트가 0 건이면 더 이상 가져오지 않음 **/
                    if ( (0==totalListSize) || (0==items.size()) ) {
                        // A zero total or an empty page hides the loading footer without showing
                        // the end layout, and loading stays true so scrolling fetches nothing
                        // more. If the total is 0 while items arrived, the items are still stored
                        // above and loading goes back to true.
                        this.loadingLayout.setVisibility(View.GONE);
                        this.loading = true;
                    }

                    // Decided on the first next-page result only: zero items shows the empty text,
                    // and any other count keeps it hidden. Later results can only hide it, through
                    // the unconditional hide at the top of this method.
                    if (this.firstLoad) {
                        if ( items != null && items.size() == 0 ) {
                            this.emptyText.setVisibility(View.VISIBLE);
                        } else {
                            this.emptyText.setVisibility(View.GONE);
                        }

                        this.firstLoad = false;
                    }
                }

                return;
            }

            /** 실패 처리  **/
            else {
                /** 로딩 종료 표시  **/
                this.loadingLayout.setVisibility(View.GONE);
                // A result that is neither a success nor isWc03 ends paging the same way as a null
                // result.
                this.endLayout.setVisibility(View.VISIBLE);
                this.loading = true;

                return;
            }
        }
        catch( Exception e )
        {
            // Any exception, including a number parse failure or a provider error, is logged and
            // the method returns; the refresh indicator was already closed, but loading keeps its
            // earlier value.
            e.printStackTrace();
            return;
        }

        /** 세션 만료 팝업 표시 후 Activity 종료 **/
        try
        {
            // Reached only from the isWc03 branch, because every other path returns earlier.
            String message = this.activity.getResources().getString(R.string.fragmentallbox_message_str589);
            PopupNoti noti = new PopupNoti(this.activity, message);
            noti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        // Dismissing the notice finishes the activity; setCancelable(false) below
                        // means back presses and outside taps do not cancel the dialog.
                        activity.finish();
                    } catch (Exception e) {
                    }
                }
            });
            noti.setCancelable(false);
            noti.show();
        }
        catch( Exception e )
        {
            /** Do Nothing **/
        }
    }

    /**
     * 미리보기 암호문을 복호화 합니다
     * @param param : DecryptPreviewParam
     */
    public void decryptPreviewParam(final DecryptPreviewParam param) {

        // Fills the plain-byte fields of the given param in place and returns nothing; no view is
        // touched here.
        DbCursorAdapter.ViewHolder holder = param.holder;

        String encryptType = param.encryptType;
        String titleCipher = param.titleCipher;
        String imageCipher1 = param.imageCipher1;
        String imageCipher2 = param.imageCipher2;
        String descCipher1 = param.descCipher1;
        String descCipher2 = param.descCipher2;
        String keyOwner = param.keyOwner;

        try
        {
            // The private key comes from the activity's PKI, and the encryptType string both
            // selects the key class and is the value that decryptKey unwraps.
            TransBoxPki pki = ((SC009Activity)this.context).getTransBoxCore().getPki();
            TransBoxDataKey tk = null;

            // One key class is chosen by the header test; an unknown header throws, and the catch
            // leaves every output field unset.
            if ( TransBoxDataKey.isAes128Header(encryptType) ) {

                TransBoxDataKeyAes128 temp = new TransBoxDataKeyAes128();
                tk = temp.decryptKey(encryptType, pki.getPrivateKey());

            } else if ( TransBoxDataKey.isXorHeader(encryptType) ) {

                TransBoxDataKeyXor temp = new TransBoxDataKeyXor();
                tk = temp.decryptKey(encryptType, pki.getPrivateKey());

            } else {

                throw new Exception("not implemented encrypt type : " + encryptType) ;
            }

            // Each non-empty cipher string is decoded on its own; an empty or null one leaves its
            // output null, which applyDecryptedPreview treats as hidden.
            if ( titleCipher!=null && titleCipher.length()>0 ) {
                param.titlePlain = tk.decodeBytes(titleCipher);
            }

            if ( imageCipher1!=null && imageCipher1.length()>0 ) {
                param.image1Bytes = tk.decodeBytes(imageCipher1);
            }

            if ( imageCipher2!=null && imageCipher2.length()>0 ) {
                param.image2Bytes = tk.decodeBytes(imageCipher2);
            }

            if ( descCipher1!=null && descCipher1.length()>0 ) {
                param.desc1Bytes = tk.decodeBytes(descCipher1);
            }

            if ( descCipher2!=null && descCipher2.length()>0 ) {
                param.desc2Bytes = tk.decodeBytes(descCipher2);
            }
        }
        catch( Exception e ){
            // A failure part way through leaves the fields decoded so far set and the rest null.
            e.printStackTrace();
        }
    }

    /**
     * 복호화된 미리보기를 리스트 항목에 표시합니다
     * @param quethreadinfo : QueThreadInfoObj
     */
    private void applyDecryptedPreview(QueThreadInfoObj quethreadinfo) {

        // quethreadinfo.param must be the DecryptPreviewParam queued by bindView, and its holder
        // is the row view as it was at bind time.
        final DecryptPreviewParam param = (DecryptPreviewParam) quethreadinfo.param;
        // ListView reuses row views, and bindView overwrites holder.boxCode on every bind; if the
        // holder now shows another box, this late result is dropped so it cannot draw into the
        // wrong row.
        final DbCursorAdapter.ViewHolder holder = param.holder;

        /** 다른 항목으로 재사용된 View 이면 무시 **/
        if ( !param.boxCode.equals(holder.boxCode) ) {
            return;
        }

        // View changes go through runOnUiThread, which runs them at once when the caller is
        // already on the UI thread and posts them otherwise.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try
                {
                    // Without an encryption type nothing was decrypted, so only the text body may
                    // be revealed.
                    if ((param.encryptType != null) && (param.encryptType.length() != 0)) {

                        // 제목
                        if ( param.titlePlain != null ) {
                            // The plain bytes are read as UTF-8; an empty title hides the whole
                            // title block, owner text included.
                            String titleText = new String(param.titlePlain, "UTF-8");
                            if (!titleText.equals("")) {
                                holder.previewTitleText.setText(titleText);
                                holder.previewTitleText.setVisibility(View.VISIBLE);
                                holder.previewOwnerText.setText(ownerName);
                                holder.previewOwnerText.setVisibility(View.VISIBLE);
                                holder.previewTitleLayout.setVisibility(View.VISIBLE);
                            } else {
                                holder.previewTitleText.setVisibility(View.GONE);
                                holder.previewOwnerText.setText("");
                                holder.previewOwnerText.setVisibility(View.GONE);
                                holder.previewTitleLayout.setVisibility(View.GONE);
                            }
                        } else {
                            holder.previewTitleText.setVisibility(View.GONE);
                            holder.previewOwnerText.setText("");
                            holder.previewOwnerText.setVisibility(View.GONE);
                            holder.previewTitleLayout.setVisibility(View.GONE);
                        }

                        // 이미지 1
                        if ( param.image1Bytes != null ) {
                            // A null bitmap from decodeSampled hides the whole first image block.
                            Bitmap bitmap = BitmapUtil.decodeSampled(param.image1Bytes);
                            if ( bitmap != null ) {

                                try {
                                    // If blurring throws, the unblurred bitmap is shown instead.
                                    holder.previewImage1.setImageBitmap(BitmapUtil.blurLight(bitmap, activity.getApplicationContext()));
                                } catch (Exception e) {
                                    holder.previewImage1.setImageBitmap(bitmap);
                                }

                                holder.previewImage1.setVisibility(View.VISIBLE);
                                holder.previewImageBg1.setBackground(ContextCompat.getDrawable(activity, R.drawable.fragmentallbox_previewimagebg1_dra2664));
                                holder.previewImageBg1.setVisibility(View.VISIBLE);
                                holder.previewCaption1.setText(ownerName);
                                holder.previewCaption1.setVisibility(View.VISIBLE);
                                holder.previewImageLayout.setVisibility(View.VISIBLE);
                            } else {
                                holder.previewImage1.setVisibility(View.GONE);
                                holder.previewImageBg1.setVisibility(View.GONE);
                                holder.previewCaption1.setVisibility(View.GONE);
                                holder.previewImageLayout.setVisibility(View.GONE);
                            }
                        } else {
                            holder.previewImage1.setVisibility(View.GONE);
                            holder.previewImageBg1.setVisibility(View.GONE);
                            holder.previewCaption1.setVisibility(View.GONE);
                            holder.previewImageLayout.setVisibility(View.GONE);
                        }

                        // 설명 1
                        if ( param.desc1Bytes != null ) {
                            String descText = new String(param.desc1Bytes, "UTF-8");
                            if (!descText.equals("")) {
                                // The description is shown under a resource label placed on the
                                // line above it.
                                holder.previewDesc1.setText(getResources().getString(R.string.fragmentallbox_previewdesc1_str73) + "\n" + descText);
                                holder.previewDesc1.setVisibility(View.VISIBLE);
                            } else {
                                holder.previewDesc1.setVisibility(View.GONE);
                            }
                        } else {
                            holder.previewDesc1.setVisibility(View.GONE);
                        }

                        // 이미지 2
                        if ( param.image2Bytes != null ) {
                            Bitmap bitmap = BitmapUtil.decodeSampled(param.image2Bytes);
                            if ( bitmap != null ) {

                                try {
                                    holder.previewImage2.setImageBitmap(BitmapUtil.blurLight(bitmap, activity.getApplicationContext()));
                                } catch (Exception e) {
                                    holder.previewImage2.setImageBitmap(bitmap);
                                }

                                holder.previewImage2.setVisibility(View.VISIBLE);
                                holder.previewImageBg2.setBackground(ContextCompat.getDrawable(activity, R.drawable.fragmentallbox_previewimagebg2_dra2673));
                                holder.previewImageBg2.setVisibility(View.VISIBLE);
                                holder.previewCaption2.setText(ownerName);
                                holder.previewCaption2.setVisibility(View.VISIBLE);
                                holder.previewImageLayout2.setVisibility(View.VISIBLE);
                            } else {
                                holder.previewImage2.setVisibility(View.GONE);
                                holder.previewImageBg2.setVisibility(View.GONE);
                                holder.previewCaption2.setVisibility(View.GONE);
                                holder.previewImageLayout2.setVisibility(View.GONE);
                            }
                        } else {
                            holder.previewImage2.setVisibility(View.GONE);
                            holder.previewImageBg2.setVisibility(View.GONE);
                            holder.previewCaption2.setVisibility(View.GONE);
                            holder.previewImageLayout2.setVisibility(View.GONE);
                        }

                        // 설명 2
                        if ( param.desc2Bytes != null ) {
                            String descText = new String(param.desc2Bytes, "UTF-8");
                            if (!descText.equals("")) {
                                holder.previewDesc2.setText(getResources().getString(R.string.fragmentallbox_previewdesc2_str74) + "\n" + descText);
                                holder.previewDesc2.setVisibility(View.VISIBLE);
                            } else {
                                holder.previewDesc2.setVisibility(View.GONE);
                            }
                        } else {
                            holder.previewDesc2.setVisibility(View.GONE);
                        }

                    } else {

                        // Reveals the text body that bindView filled, unless its current text is
                        // the literal X.
                        if ( holder.textBody != null && !holder.textBody.getText().equals("X") ) {
                            holder.textBody.setVisibility(View.VISIBLE);
                        }
                    }
                }
                catch( Exception e ) {
                    e.printStackTrace();
                }
                finally {

                    // Runs even when decoding threw, so the row that bindView left hidden gets its
                    // main layouts revealed and its top placeholder removed.
                    holder.topLayout.setVisibility(View.GONE);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.leftLayout.setVisibility(View.VISIBLE);
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                    holder.infoLayout.setVisibility(View.VISIBLE);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.subNameText.setVisibility(View.VISIBLE);
                    holder.dateText.setVisibility(View.GONE);
                    holder.sizeText.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                    holder.actionText.setVisibility(View.VISIBLE);
                    holder.backgroundLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // 항목의 높이가 바뀌면 다음 bind 시 사용하도록 높이를 저장
        if ( holder.layoutListener == null ) {
            // Created the first time a result reaches this holder. The listener reads
            // holder.boxCode only when it fires, so it follows whichever box the reused view shows
            // at that moment.
            holder.layoutListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Records the content layout's height. If box A lays out at 480 px, the next
                    // bindView of box A gives the top placeholder 480 px, so the row keeps its
                    // height while the decryption runs.
                    updateHeightCache(v.getHeight(), holder.boxCode);
                }
            };
            holder.contentLayout.addOnLayoutChangeListener(holder.layoutListener);
        }

    }

    /**
     * Replaces any stored height for the box; once onDestroy has nulled the cache, this does
     * nothing.
     */
    private void updateHeightCache(int height, String boxCode) {
        try
        {
            if ( adapter.heightCache != null ) {
                adapter.heightCache.remove(boxCode);
                adapter.heightCache.put(boxCode, height);
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /** 서버로부터 전체 Box 리스트 정보를 가져옵니다.  **/
    public final Work00QResult fetchBoxList() throws Exception {

        Work00QWorkerParam param;

        Work00QResult result;

        // Builds a next-page request and turns the worker's result into what showListResult
        // handles: success and isWc03 results pass through, and other outcomes become null.
        param = new Work00QWorkerParam();
        // kind, mode and count carry the same fixed values in both fetch methods. startId is the
        // highest id stored so far, and endId is the last id of the previous page, or -1 before
        // any page.
        param.kind = 3;
        param.mode = 3;
        param.startId = this.maxIndexValue;
        param.endId = Long.valueOf(this.lastBoxId);
        param.count = 5;

        /** Force Fetch 처리 **/
        if (this.forceFetch) {
            // One-shot flag: the first fetch after forceFetch is set sends true and clears it, and
            // every other call sends false.
            param.flag = true;
            this.forceFetch = false;
        }
        else {
            param.flag = false;
        }

        TransBoxApplication ta = ((SC009Activity)this.context).getTransBoxApplicationContext();

        Work00QWorker worker = new Work00QWorker(ta, null, param);
        // run() is called directly, so the request executes on whichever thread calls this method
        // and blocks it until it is done.
        worker.run();

        result = worker.getResult();

        if ( result.isSuccess() ) {
            return result;
        } else if( result.isWc01OrWc02() ) {
            // For isWc01OrWc02 the application shows its notification and restarts, and null is
            // returned.
            ta.showNotificationAndRestart(context);
            return null;
        } else if( result.isWc03() ) {
            SessionTokenUpdateWorker.doNothing();
            // isWc03 results are returned as they are so that showListResult can take its popup
            // path.
            return result;
        } else {
            // Any other failure becomes null, which showListResult shows as the end footer.
            return null;
        }
    }

    /** 서버로부터 최신 Box 리스트 정보를 가져옵니다.  **/
    public final Work00QResult fetchLatestBoxList() throws Exception {

        Work00QWorkerParam param;

        Work00QResult result;

        param = new Work00QWorkerParam();
        param.kind = 3;
        param.mode = 3;
        param.startId = this.maxIndexValue;
        // Same request as fetchBoxList, except that endId is fixed at -1 and forceFetch is neither
        // read nor cleared.
        param.endId = -1L;
        param.count = 5;

        TransBoxApplication ta = ((SC009Activity)this.context).getTransBoxApplicationContext();

        Work00QWorker worker = new Work00QWorker(ta, null, param);
        worker.run();

        result = worker.getResult();

        if ( result.isSuccess() ) {
            return result;
        } else if( result.isWc01OrWc02() ) {
            ta.showNotificationAndRestart(context);
            return null;
        } else if( result.isWc03() ) {
            SessionTokenUpdateWorker.doNothing();
            return result;
        } else {
            return null;
        }
    }

    /** 삭제 요청  **/
    private void requestDelete(String boxcode_listitem)
    {
        // Passes the chosen box code to the listener; with no listener the request is dropped.
        if (this.listener != null) {
            this.listener.onDeleteRequested(boxcode_listitem);
        }
    }

    /** 미리보기 복호화 요청 파라미터 **/
    public class DecryptPreviewParam {
        /**
         * Row holder taken at bind time; applyDecryptedPreview compares boxCode against the
         * holder's current code to drop results for reused rows.
         */
        public DbCursorAdapter.ViewHolder holder;

        public String boxCode;

        /**
         * Inputs copied from the cursor row: the encryption header, the cipher strings and the key
         * owner.
         */
        public String encryptType;
        public String titleCipher;
        public String imageCipher1;
        public String imageCipher2;
        public String descCipher1;
        public String descCipher2;
        public String keyOwner;

        /**
         * Outputs written by decryptPreviewParam; null means absent, empty or not decoded.
         */
        public byte[] titlePlain;
        public byte[] image1Bytes;
        public byte[] image2Bytes;
        public byte[] desc1Bytes;
        public byte[] desc2Bytes;
    }

    /** 전체 Box Fragment Callback Listener 이벤트 로직 **/
    public interface FragmentAllBoxListener {

        /**
         * Called with result.getE() on each successful list result.
         */
        public void onLoadingChanged(boolean loading);

        /**
         * Called when a normal row is clicked, with the row's list-item box code.
         */
        public void onBoxOpened(String boxCode);

        /**
         * Called after the user confirms deletion in the popup of a normal or closed row.
         */
        public void onDeleteRequested(String boxCode);

    }

    /**
     * DbCursorAdapter Class
     */
    class DbCursorAdapter extends CursorAdapter {

        // 항목별 높이 저장
        public HashMap<String, Integer> heightCache = new HashMap<String, Integer>();

        LayoutInflater inflater;
        Context context;

        /** Image Loader  */
        public PictureLoader imageLoader;
        public PictureLoader thumbLoader;

        /**
         * Default Constructor
         * @param context : Context
         * @param c : Cursor
         * @param flags : int
         */
        public DbCursorAdapter(Context context, Cursor c, int flags) {

            // The adapter creates both picture loaders itself, and onDestroy releases them; the
            // cursor passed in may be empty at this point.
            super(context, c, flags);

            this.inflater = LayoutInflater.from(context);
            this.context = context;

            this.imageLoader = new PictureLoader(this.context, "transbox/image/cacheimg", "CACHE_AND_INTERNET", "FRAG", "CACHE", "NO_HEIGHT_CONTROL", "HUMAN");
            this.thumbLoader = new PictureLoader(this.context, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "HEIGHT_CONTROL", "SECURE");
        }

        /**
         * 셀렉트 된 리스트를 각 View 에 데이터대로 Binding 하는 로직
         * @param view : View
         * @param context : Context
         * @param cursor : Cursor
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // The core object formats dates and supplies the user's own key id for the owner
            // comparison below.
            TransBoxAl transBoxCore = ((SC009Activity)FragmentAllBox.this.context).getTransBoxCore();

            /** Column Index Values **/
            cursor.getString(5);
            cursor.getString(6);

            // Columns are read by position, so this method depends on the provider's column order.
            // Boolean.valueOf is true only for the text true in any letter case, so null or any
            // other value means not hidden.
            boolean hidden = Boolean.valueOf(cursor.getString(7));

            cursor.getString(8);
            String boxCode = cursor.getString(9);
            String boxImageId = cursor.getString(10);
            // Long.valueOf and Integer.valueOf throw on null or non-numeric text, and nothing here
            // catches that. Every row therefore needs numeric date, status, type and key-state
            // columns, and numeric columns 21 and 30, which are parsed even though their values
            // are discarded.
            long boxDate = Long.valueOf(cursor.getString(11));
            int boxStatus = Integer.valueOf(cursor.getString(12));
            int boxType = Integer.valueOf(cursor.getString(13));
            String memo = cursor.getString(14);
            String titleCipher = cursor.getString(15);
            String image1Cipher = cursor.getString(16);
            FragmentAllBox.this.utility.nullToEmpty(cursor.getString(17));
            cursor.getString(18);
            // The open, delete and key-state displays use boxcode_listitem; boxCode is the key for
            // the holder and the height cache.
            String boxcode_listitem = cursor.getString(19);
            String ownerId = FragmentAllBox.this.utility.nullToEmpty(cursor.getString(20));
            Long.valueOf(cursor.getString(21)).longValue();
            String boxName = cursor.getString(22);
            int keyState = Integer.valueOf(cursor.getString(23));
            String encryptType = cursor.getString(24);
            String keyOwner = cursor.getString(25);
            String desc1Cipher = cursor.getString(26);
            String image2Cipher = cursor.getString(27);
            String desc2Cipher = cursor.getString(28);

            /** 날짜 표시  **/
            String date = transBoxCore.formatDate(boxDate);

            cursor.getString(29);
            transBoxCore.formatDate(Long.valueOf(cursor.getString(30)).longValue());

            ViewHolder viewHolder = (ViewHolder) view.getTag();
            // Stamped before any other work so that later decryption results and height callbacks
            // can tell which box this view now shows.
            viewHolder.boxCode = boxCode;

            /** 전체 View 를 우선 숨김 처리 **/
            viewHolder.topLayout.setVisibility(View.GONE);
            // The view may be reused from another row, so every part is hidden first and only the
            // parts this row needs are shown below.
            viewHolder.topText.setVisibility(View.GONE);
            viewHolder.contentLayout.setVisibility(View.GONE);
            viewHolder.leftLayout.setVisibility(View.GONE);
            viewHolder.thumbnailView.setVisibility(View.GONE);
            viewHolder.infoLayout.setVisibility(View.GONE);
            viewHolder.nameText.setVisibility(View.GONE);
            viewHolder.subNameText.setVisibility(View.GONE);
            viewHolder.dateText.setVisibility(View.GONE);
            viewHolder.sizeText.setVisibility(View.GONE);
            viewHolder.appendTitleText.setVisibility(View.GONE);
            viewHolder.secondTitleText.setVisibility(View.GONE);
            viewHolder.iconView.setVisibility(View.GONE);
            viewHolder.bottomLayout.setVisibility(View.GONE);
            viewHolder.actionText.setVisibility(View.GONE);
            viewHolder.backgroundLayout.setVisibility(View.GONE);
            viewHolder.memoText.setVisibility(View.GONE);
            viewHolder.previewTitleLayout.setVisibility(View.GONE);
            viewHolder.previewTitleText.setVisibility(View.GONE);
            viewHolder.previewOwnerText.setVisibility(View.GONE);
            viewHolder.previewImageLayout.setVisibility(View.GONE);
            viewHolder.previewImage1.setVisibility(View.GONE);
            viewHolder.previewImageBg1.setVisibility(View.GONE);
            viewHolder.previewCaption1.setVisibility(View.GONE);
            viewHolder.previewDesc1.setVisibility(View.GONE);
            viewHolder.previewImageLayout2.setVisibility(View.GONE);
            viewHolder.previewImage2.setVisibility(View.GONE);
            viewHolder.previewImageBg2.setVisibility(View.GONE);
            viewHolder.previewCaption2.setVisibility(View.GONE);
            viewHolder.previewDesc2.setVisibility(View.GONE);
            viewHolder.textBody.setVisibility(View.GONE);
            viewHolder.keyMeterLayout.setVisibility(View.GONE);
            viewHolder.keyMeterIcon.setVisibility(View.GONE);
            viewHolder.keyMeterText.setVisibility(View.GONE);
            viewHolder.statusLayout.setVisibility(View.GONE);
            viewHolder.statusIcon.setVisibility(View.GONE);
            viewHolder.statusText.setVisibility(View.GONE);
            viewHolder.ownerLayout.setVisibility(View.GONE);
            viewHolder.ownerIcon.setVisibility(View.GONE);
            viewHolder.ownerText.setVisibility(View.GONE);
            viewHolder.keyStateLayout.setVisibility(View.GONE);
            viewHolder.keyStateIcon.setVisibility(View.GONE);
            viewHolder.keyStateText.setVisibility(View.GONE);
            viewHolder.tagLayout.setVisibility(View.GONE);
            viewHolder.tagIcon.setVisibility(View.GONE);
            viewHolder.tagText.setVisibility(View.GONE);
            viewHolder.autoBoxLayout.setVisibility(View.GONE);
            viewHolder.autoBoxIcon.setVisibility(View.GONE);
            viewHolder.meterLayout2.setVisibility(View.GONE);
            viewHolder.meterText2.setVisibility(View.GONE);
            viewHolder.meterDateText2.setVisibility(View.GONE);
            viewHolder.closedLayout.setVisibility(View.GONE);
            viewHolder.closedImage.setVisibility(View.GONE);
            viewHolder.closedInfoLayout.setVisibility(View.GONE);
            viewHolder.closedTitleText.setVisibility(View.GONE);
            viewHolder.closedDateText.setVisibility(View.GONE);
            viewHolder.closedDeleteButton.setVisibility(View.GONE);
            viewHolder.lockedText.setVisibility(View.GONE);

            // Clears any click handler left from an earlier row; only rows that reach the end of
            // the normal branch get a new one.
            view.setOnClickListener(null);

            // Default avatars are set before any image load so a reused view does not keep the
            // previous row's picture.
            viewHolder.thumbnailView.setImageResource(R.drawable.sc007_default_avatar);
            viewHolder.closedImage.setImageResource(R.drawable.sc007_default_avatar);

            /** status 가 2 가 아닐 경우  **/
            if (boxStatus != 2) {
                // Types 1 and 2 show a top placeholder with the list-item code until their content
                // is revealed.
                switch (boxType) {
                    case 1:
                    case 2:

                        /** Box 타이틀 설정  **/
                        viewHolder.topText.setText(boxcode_listitem);

                        // A cached height above 0 from an earlier layout of the same box sizes the
                        // placeholder; without one the layout keeps its current height setting.
                        if ( heightCache!=null && heightCache.get(boxCode)!=null && heightCache.get(boxCode).intValue() > 0 ) { viewHolder.topLayout.getLayoutParams().height = heightCache.get(boxCode).intValue(); }

                        viewHolder.topLayout.setVisibility(View.VISIBLE);
                        viewHolder.topText.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }

                if ( !hidden ) {
                    try {
                        // A failed logo load is logged and the default avatar stays.
                        TransBoxUtil.loadBoxImageFromActivity(((SC009Activity) FragmentAllBox.this.context), boxImageId, viewHolder.thumbnailView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if ( !hidden ) {
                    // A type other than 1 or 2 shows a question mark in place of the type label.
                    String str_boxType = "?";
                    switch (boxType) {
                        case 1:
                            str_boxType = FragmentAllBox.this.getResources().getString(R.string.fragmentallbox_str_boxtype_str1161);
                            break;

                        case 2:
                            str_boxType = FragmentAllBox.this.getResources().getString(R.string.fragmentallbox_str_boxtype_str986);
                            break;

                        default:
                            break;
                    }
                    // The placeholder in the type label is filled with the box name and set as
                    // HTML text.
                    FragmentAllBox.this.utility.setHtmlText(viewHolder.nameText, ResourceStringUtil.replacePlaceholder(str_boxType, boxName));
                }

                viewHolder.subNameText.setText(date);

                if ( !hidden ) {

                    // The icon opens a yes/no popup posted to the main looper; only Yes leads to
                    // requestDelete.
                    viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String message = activity.getResources().getString(R.string.fragmentallbox_message_str79);
                                        final PopupQuestion quest = new PopupQuestion(activity, message);

                                        quest.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                                            @Override
                                            public void onClickButtonNo() {
                                                try {
                                                    quest.dismiss();
                                                } catch (Exception e) {
                                                }
                                                return;
                                            }
                                        });

                                        quest.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                                            @Override
                                            public void onClickButtonYes() {
                                                try {
                                                    quest.dismiss();
                                                } catch (Exception e) {
                                                }

                                                /** 삭제 처리  **/
                                                requestDelete(boxcode_listitem);
                                                return;
                                            }
                                        });

                                        // Not cancelable, so the popup closes only through its two
                                        // buttons; the cancel listener does nothing.
                                        quest.setCancelable(false);
                                        quest.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                return;
                                            }
                                        });

                                        quest.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                }

                // Types 1 and 2 each get their own action label.
                switch (boxType) {
                    case 1:
                        viewHolder.actionText.setText(FragmentAllBox.this.getResources().getString(R.string.fragmentallbox_actiontext_str813));
                        break;

                    case 2:
                        viewHolder.actionText.setText(FragmentAllBox.this.getResources().getString(R.string.fragmentallbox_actiontext_str812));
                        break;

                    default:
                        break;
                }

                // A memo is shown whenever the column is non-empty, whatever the type.
                if ((memo != null) && (memo.length() != 0)) {
                    viewHolder.memoText.setText(memo);
                    viewHolder.memoText.setVisibility(View.VISIBLE);
                }

                // 제목
                if ((titleCipher != null) && (titleCipher.length() != 0)) {
                    switch (boxType) {
                        case 1: {
                            // Type 1 fields are only Base64 encoded, so they are decoded here on
                            // the UI thread with the platform default charset; type 2 fields go to
                            // the queue for decryption instead.
                            String titlePlain = new String(Base64.decode(titleCipher, Base64.DEFAULT));
                            if (!titlePlain.equals("")) {
                                viewHolder.previewTitleText.setText(titlePlain);
                                viewHolder.previewTitleText.setVisibility(View.VISIBLE);
                                viewHolder.previewOwnerText.setText(ownerName);
                                viewHolder.previewOwnerText.setVisibility(View.VISIBLE);
                                viewHolder.previewTitleLayout.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.previewTitleText.setVisibility(View.GONE);
                                viewHolder.previewOwnerText.setText("");
                                viewHolder.previewOwnerText.setVisibility(View.GONE);
                                viewHolder.previewTitleLayout.setVisibility(View.GONE);
                            }
                            break;
                        }

                        // A type 2 box encrypted for a key other than the user's own shows only
                        // the locked text and returns, which skips the owner line, key state,
                        // decryption and click handler; its top placeholder stays visible. The
                        // same check repeats for each field below, so it fires at the first
                        // non-empty cipher field, and a row whose cipher fields are all empty is
                        // never locked.
                        case 2:
                            /** 다른 키로 암호화된 Box 는 잠김 표시 **/
                            if (encryptType != null && encryptType.length() != 0 && !transBoxCore.getPki().getKeyId().equals(keyOwner)) {
                                viewHolder.lockedText.setText(FragmentAllBox.this.getResources().getText(R.string.fragmentallbox_lockedtext_str77));
                                viewHolder.lockedText.setVisibility(View.VISIBLE);
                                return;
                            }
                            break;

                        default:
                            break;
                    }
                }

                switch (boxType) {
                    case 1:
                        // The background colour depends on the type; ContextCompat resolves it
                        // from the adapter's context.
                        viewHolder.backgroundLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.fragmentallbox_backgroundlayout_col194));
                        break;

                    case 2:
                        viewHolder.backgroundLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.fragmentallbox_backgroundlayout_col206));
                        break;

                    default:
                        break;
                }

                // 이미지 1
                if ((image1Cipher != null) && (image1Cipher.length() != 0)) {
                    switch (boxType) {
                        case 1: {
                            // Images use the Spongy Castle Base64 decoder and are then downsampled
                            // and blurred; the sharp bitmap is shown if blurring throws.
                            Bitmap bitmap = BitmapUtil.decodeSampled(org.spongycastle.util.encoders.Base64.decode(image1Cipher));
                            if ( bitmap != null ) {

                                try {
                                    viewHolder.previewImage1.setImageBitmap(BitmapUtil.blurLight(bitmap, activity.getApplicationContext()));
                                } catch (Exception e) {
                                    viewHolder.previewImage1.setImageBitmap(bitmap);
                                }

                                viewHolder.previewImage1.setVisibility(View.VISIBLE);
                                viewHolder.previewImageBg1.setBackground(ContextCompat.getDrawable(DbCursorAdapter.this.context, R.drawable.fragmentallbox_previewimagebg1_dra2609));
                                viewHolder.previewImageBg1.setVisibility(View.VISIBLE);
                                viewHolder.previewCaption1.setText(ownerName);
                                viewHolder.previewCaption1.setVisibility(View.VISIBLE);
                                viewHolder.previewImageLayout.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.previewImage1.setVisibility(View.GONE);
                                viewHolder.previewImageBg1.setVisibility(View.GONE);
                                viewHolder.previewCaption1.setVisibility(View.GONE);
                                viewHolder.previewImageLayout.setVisibility(View.GONE);
                            }
                            break;
                        }

                        case 2:
                            if (encryptType != null && encryptType.length() != 0 && !transBoxCore.getPki().getKeyId().equals(keyOwner)) {
                                viewHolder.lockedText.setText(FragmentAllBox.this.getResources().getText(R.string.fragmentallbox_lockedtext_str77));
                                viewHolder.lockedText.setVisibility(View.VISIBLE);
                                return;
                            }
                            break;

                        default:
                            break;
                    }
                }

                // 이미지 2
                if ((image2Cipher != null) && (image2Cipher.length() != 0)) {
                    switch (boxType) {
                        case 1: {
                            Bitmap bitmap = BitmapUtil.decodeSampled(org.spongycastle.util.encoders.Base64.decode(image2Cipher));
                            if ( bitmap != null ) {

                                try {
                                    viewHolder.previewImage2.setImageBitmap(BitmapUtil.blurLight(bitmap, activity.getApplicationContext()));
                                } catch (Exception e) {
                                    viewHolder.previewImage2.setImageBitmap(bitmap);
                                }

                                viewHolder.previewImage2.setVisibility(View.VISIBLE);
                                viewHolder.previewImageBg2.setBackground(ContextCompat.getDrawable(DbCursorAdapter.this.context, R.drawable.fragmentallbox_previewimagebg2_dra2615));
                                viewHolder.previewImageBg2.setVisibility(View.VISIBLE);
                                viewHolder.previewCaption2.setText(ownerName);
                                viewHolder.previewCaption2.setVisibility(View.VISIBLE);
                                viewHolder.previewImageLayout2.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.previewImage2.setVisibility(View.GONE);
                                viewHolder.previewImageBg2.setVisibility(View.GONE);
                                viewHolder.previewCaption2.setVisibility(View.GONE);
                                viewHolder.previewImageLayout2.setVisibility(View.GONE);
                            }
                            break;
                        }

                        case 2:
                            if (encryptType != null && encryptType.length() != 0 && !transBoxCore.getPki().getKeyId().equals(keyOwner)) {
                                viewHolder.lockedText.setText(FragmentAllBox.this.getResources().getText(R.string.fragmentallbox_lockedtext_str77));
                                viewHolder.lockedText.setVisibility(View.VISIBLE);
                                return;
                            }
                            break;

                        default:
                            break;
                    }
                }

                // 설명 1
                if ((desc1Cipher != null) && (desc1Cipher.length() != 0)) {
                    switch (boxType) {
                        case 1: {
                            // Same decoding as the title, with a resource label on the line above
                            // the text.
                            String desc1Plain = new String(Base64.decode(desc1Cipher, Base64.DEFAULT));
                            if (!desc1Plain.equals("")) {
                                viewHolder.previewDesc1.setText(FragmentAllBox.this.getResources().getString(R.string.fragmentallbox_previewdesc1_str73) + "\n" + desc1Plain);
                                viewHolder.previewDesc1.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.previewDesc1.setVisibility(View.GONE);
                            }
                            break;
                        }

                        case 2:
                            if (encryptType != null && encryptType.length() != 0 && !transBoxCore.getPki().getKeyId().equals(keyOwner)) {
                                viewHolder.lockedText.setText(FragmentAllBox.this.getResources().getText(R.string.fragmentallbox_lockedtext_str77));
                                viewHolder.lockedText.setVisibility(View.VISIBLE);
                                return;
                            }
                            break;

                        default:
                            break;
                    }
                }

                // 설명 2
                if ((desc2Cipher != null) && (desc2Cipher.length() != 0)) {
                    switch (boxType) {
                        case 1: {
                            String desc2Plain = new String(Base64.decode(desc2Cipher, Base64.DEFAULT));
                            if (!desc2Plain.equals("")) {
                                viewHolder.previewDesc2.setText(FragmentAllBox.this.getResources().getString(R.string.fragmentallbox_previewdesc2_str74) + "\n" + desc2Plain);
                                viewHolder.previewDesc2.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.previewDesc2.setVisibility(View.GONE);
                            }
                            break;
                        }

                        case 2:
                            if (encryptType != null && encryptType.length() != 0 && !transBoxCore.getPki().getKeyId().equals(keyOwner)) {
                                viewHolder.lockedText.setText(FragmentAllBox.this.getResources().getText(R.string.fragmentallbox_lockedtext_str77));
                                viewHolder.lockedText.setVisibility(View.VISIBLE);
                                return;
                            }
                            break;

                        default:
                            break;
                    }
                }

                /** 소유자 표시 **/
                if ( !hidden ) {
                    // The owner line fills the placeholder in the resource message with the owner
                    // id, which is empty when the column is null.
                    String message = FragmentAllBox.this.getResources().getString(R.string.fragmentallbox_message_str1168);
                    FragmentAllBox.this.utility.setHtmlText(viewHolder.ownerText, ResourceStringUtil.replacePlaceholder(message, ownerId));
                    viewHolder.ownerLayout.setVisibility(View.VISIBLE);
                    viewHolder.ownerIcon.setVisibility(View.VISIBLE);
                    viewHolder.ownerText.setVisibility(View.VISIBLE);
                }

                /** 키 상태 표시 **/
                if ( !hidden && 2 == boxType ) {

                    // 47 자리 키는 두 줄로 나누어 표시
                    String stag;
                    // A 47-character code is split over two lines: characters 0 to 22, a line
                    // break, then 24 to the end, so the character at index 23 is not shown (23 + 1
                    // + 23 = 47). Codes of any other length are shown unchanged.
                    if ( boxcode_listitem != null && boxcode_listitem.length() == 47 ) {
                        stag = boxcode_listitem.substring(0, 23) + "\n" + boxcode_listitem.substring(24, boxcode_listitem.length());
                    } else {
                        stag = boxcode_listitem;
                    }

                    // keyState 1 shows the code with the tag row, 2 shows the key-state row, and 3
                    // shows only the code; any other value shows the key-state row only when an
                    // encryption type is set.
                    switch (keyState) {
                        case 1:
                            viewHolder.textBody.setText(stag);
                            viewHolder.textBody.setVisibility(View.VISIBLE);
                            viewHolder.tagLayout.setVisibility(View.VISIBLE);
                            viewHolder.tagIcon.setVisibility(View.VISIBLE);
                            viewHolder.tagText.setVisibility(View.VISIBLE);
                            break;

                        case 2:
                            viewHolder.keyStateLayout.setVisibility(View.VISIBLE);
                            viewHolder.keyStateIcon.setVisibility(View.VISIBLE);
                            viewHolder.keyStateText.setVisibility(View.VISIBLE);
                            break;

                        case 3:
                            viewHolder.textBody.setText(stag);
                            viewHolder.textBody.setVisibility(View.VISIBLE);
                            break;

                        default:
                            if ( encryptType != null && encryptType.length() > 0 ) {
                                viewHolder.keyStateLayout.setVisibility(View.VISIBLE);
                                viewHolder.keyStateIcon.setVisibility(View.VISIBLE);
                                viewHolder.keyStateText.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }

                /** 암호화된 Box 는 QueThread 에서 복호화 후 표시 **/
                if ( 2 == boxType ) {
                    // Type 2 content stays hidden here; the queued decryption ends in
                    // applyDecryptedPreview, whose finally block reveals it. Each bind queues a
                    // new request, so scrolling back to a row decrypts it again.
                    DecryptPreviewParam param = new DecryptPreviewParam();
                    param.holder = viewHolder;
                    param.boxCode = boxCode;
                    param.titleCipher = titleCipher;
                    param.imageCipher1 = image1Cipher;
                    param.imageCipher2 = image2Cipher;
                    param.descCipher1 = desc1Cipher;
                    param.descCipher2 = desc2Cipher;
                    param.encryptType = encryptType;
                    param.keyOwner = keyOwner;

                    QueThreadInfoObj quethreadinfo = new QueThreadInfoObj();
                    quethreadinfo.setAction("FragmentAllBox");
                    quethreadinfo.setCommand("WHAT_TO_DO_DECRYPT");
                    quethreadinfo.view = FragmentAllBox.this;
                    quethreadinfo.param = param;
                    FragmentAllBox.this.queThread.enqueue(quethreadinfo);
                } else {
                    // Other types reveal their content at once, the same layouts that
                    // applyDecryptedPreview reveals for type 2.
                    viewHolder.topLayout.setVisibility(View.GONE);
                    viewHolder.contentLayout.setVisibility(View.VISIBLE);
                    viewHolder.leftLayout.setVisibility(View.VISIBLE);
                    viewHolder.thumbnailView.setVisibility(View.VISIBLE);
                    viewHolder.infoLayout.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    viewHolder.subNameText.setVisibility(View.VISIBLE);
                    viewHolder.dateText.setVisibility(View.GONE);
                    viewHolder.sizeText.setVisibility(View.GONE);
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    viewHolder.bottomLayout.setVisibility(View.VISIBLE);
                    viewHolder.actionText.setVisibility(View.VISIBLE);
                    viewHolder.backgroundLayout.setVisibility(View.VISIBLE);
                }

                /** 클릭 이벤트 **/
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the box by its list-item code through the listener that onAttach
                        // set.
                        listener.onBoxOpened(boxcode_listitem);
                        return;
                    }
                });

            } else {

                // Status 2 rows show a closed card instead of the normal content; for a hidden box
                // the card stays empty.
                viewHolder.contentLayout.setVisibility(View.VISIBLE);

                if ( !hidden ) {
                    // 말풍선 텍스트 설정
                    String str;
                    // The closed title fills the placeholder in the resource text with the box
                    // name.
                    str = FragmentAllBox.this.getResources().getString(R.string.fragmentallbox_str_str722);
                    viewHolder.closedTitleText.setText(ResourceStringUtil.replacePlaceholder(str, boxName));
                    viewHolder.closedDateText.setText(date);

                    // 삭제 버튼
                    if ( !hidden ) {
                        // Same confirmation flow as the icon delete on normal rows.
                        viewHolder.closedDeleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String message = activity.getResources().getString(R.string.fragmentallbox_message_str79);
                                            final PopupQuestion quest = new PopupQuestion(activity, message);

                                            quest.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                                                @Override
                                                public void onClickButtonNo() {
                                                    try {
                                                        quest.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                    return;
                                                }
                                            });

                                            quest.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                                                @Override
                                                public void onClickButtonYes() {
                                                    try {
                                                        quest.dismiss();
                                                    } catch (Exception e) {
                                                    }

                                                    /** 삭제 **/
                                                    requestDelete(boxcode_listitem);
                                                    return;
                                                }
                                            });

                                            quest.setCancelable(false);
                                            quest.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    return;
                                                }
                                            });

                                            quest.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        });
                    }

                    // 로고 세팅
                    try {
                        // The logo goes into the closed image, and a failed load keeps the default
                        // avatar.
                        TransBoxUtil.loadBoxImageFromActivity(((SC009Activity) FragmentAllBox.this.context), boxImageId, viewHolder.closedImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    viewHolder.closedLayout.setVisibility(View.VISIBLE);
                    viewHolder.closedImage.setVisibility(View.VISIBLE);
                    viewHolder.closedInfoLayout.setVisibility(View.VISIBLE);
                    viewHolder.closedTitleText.setVisibility(View.VISIBLE);
                    viewHolder.closedDateText.setVisibility(View.VISIBLE);
                    viewHolder.closedDeleteButton.setVisibility(View.VISIBLE);
                }
            }

            return;
        }

        /**
         * 새로운 View 를 정의할 때에 호출됩니다.
         * @param context : Context
         * @param cursor : Cursor
         * @param parent : ViewGroup
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // Inflated once for each new row view; bindView fills it, and the holder stored as the
            // tag saves repeated findViewById calls.
            View view = inflater.inflate(R.layout.fragmentallbox_view, parent, false);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.topLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_toplayout);
            viewHolder.topText = (TextView) view.findViewById(R.id.fragmentallbox_toptext);
            viewHolder.contentLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_contentlayout);
            viewHolder.leftLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_leftlayout);
            viewHolder.thumbnailView = (ImageView) view.findViewById(R.id.fragmentallbox_thumbnailview);
            viewHolder.infoLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_infolayout);
            viewHolder.nameText = (TextView) view.findViewById(R.id.fragmentallbox_nametext);
            viewHolder.subNameText = (TextView) view.findViewById(R.id.fragmentallbox_subnametext);
            viewHolder.dateText = (TextView) view.findViewById(R.id.fragmentallbox_datetext);
            viewHolder.sizeText = (TextView) view.findViewById(R.id.fragmentallbox_sizetext);
            viewHolder.appendTitleText = (TextView) view.findViewById(R.id.fragmentallbox_appendtitletext);
            viewHolder.secondTitleText = (TextView) view.findViewById(R.id.fragmentallbox_secondtitletext);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.fragmentallbox_iconview);
            viewHolder.bottomLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_bottomlayout);
            viewHolder.actionText = (TextView) view.findViewById(R.id.fragmentallbox_actiontext);
            viewHolder.backgroundLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_backgroundlayout);
            viewHolder.memoText = (TextView) view.findViewById(R.id.fragmentallbox_memotext);
            viewHolder.previewTitleLayout = (RelativeLayout) view.findViewById(R.id.fragmentallbox_previewtitlelayout);
            viewHolder.previewTitleText = (TextView) view.findViewById(R.id.fragmentallbox_previewtitletext);
            viewHolder.previewOwnerText = (TextView) view.findViewById(R.id.fragmentallbox_previewownertext);
            viewHolder.previewImageLayout = (RelativeLayout) view.findViewById(R.id.fragmentallbox_previewimagelayout);
            viewHolder.previewImage1 = (ImageView) view.findViewById(R.id.fragmentallbox_previewimage1);
            viewHolder.previewImageBg1 = (ImageView) view.findViewById(R.id.fragmentallbox_previewimagebg1);
            viewHolder.previewCaption1 = (TextView) view.findViewById(R.id.fragmentallbox_previewcaption1);
            viewHolder.previewDesc1 = (TextView) view.findViewById(R.id.fragmentallbox_previewdesc1);
            viewHolder.previewImageLayout2 = (RelativeLayout) view.findViewById(R.id.fragmentallbox_previewimagelayout2);
            viewHolder.previewImage2 = (ImageView) view.findViewById(R.id.fragmentallbox_previewimage2);
            viewHolder.previewImageBg2 = (ImageView) view.findViewById(R.id.fragmentallbox_previewimagebg2);
            viewHolder.previewCaption2 = (TextView) view.findViewById(R.id.fragmentallbox_previewcaption2);
            viewHolder.previewDesc2 = (TextView) view.findViewById(R.id.fragmentallbox_previewdesc2);
            viewHolder.textBody = (TextView) view.findViewById(R.id.fragmentallbox_textbody);
            viewHolder.keyMeterLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_keymeterlayout);
            viewHolder.keyMeterIcon = (ImageView) view.findViewById(R.id.fragmentallbox_keymetericon);
            viewHolder.keyMeterIcon = (ImageView) view.findViewById(R.id.fragmentallbox_keymetericon);
            viewHolder.keyMeterText = (TextView) view.findViewById(R.id.fragmentallbox_keymetertext);
            viewHolder.statusLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_statuslayout);
            viewHolder.statusIcon = (ImageView) view.findViewById(R.id.fragmentallbox_statusicon);
            viewHolder.statusText = (TextView) view.findViewById(R.id.fragmentallbox_statustext);
            viewHolder.ownerLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_ownerlayout);
            viewHolder.ownerIcon = (ImageView) view.findViewById(R.id.fragmentallbox_ownericon);
            viewHolder.ownerText = (TextView) view.findViewById(R.id.fragmentallbox_ownertext);
            viewHolder.keyStateLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_keystatelayout);
            viewHolder.keyStateIcon = (ImageView) view.findViewById(R.id.fragmentallbox_keystateicon);
            viewHolder.keyStateText = (TextView) view.findViewById(R.id.fragmentallbox_keystatetext);
            viewHolder.tagLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_taglayout);
            viewHolder.tagIcon = (ImageView) view.findViewById(R.id.fragmentallbox_tagicon);
            viewHolder.tagText = (TextView) view.findViewById(R.id.fragmentallbox_tagtext);
            viewHolder.autoBoxLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_autoboxlayout);
            viewHolder.autoBoxIcon = (ImageView) view.findViewById(R.id.fragmentallbox_autoboxicon);
            viewHolder.meterLayout2 = (LinearLayout) view.findViewById(R.id.fragmentallbox_meterlayout2);
            viewHolder.meterText2 = (TextView) view.findViewById(R.id.fragmentallbox_metertext2);
            viewHolder.meterDateText2 = (TextView) view.findViewById(R.id.fragmentallbox_meterdatetext2);
            viewHolder.closedLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_closedlayout);
            viewHolder.closedImage = (ImageView) view.findViewById(R.id.fragmentallbox_closedimage);
            viewHolder.closedInfoLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_closedinfolayout);
            viewHolder.closedTitleText = (TextView) view.findViewById(R.id.fragmentallbox_closedtitletext);
            viewHolder.closedDateText = (TextView) view.findViewById(R.id.fragmentallbox_closeddatetext);
            viewHolder.closedDeleteButton = (ImageButton) view.findViewById(R.id.fragmentallbox_closeddeletebutton);
            viewHolder.lockedText = (TextView) view.findViewById(R.id.fragmentallbox_lockedtext);

            // bindView casts this tag back to ViewHolder, so every row view must come from this
            // method.
            view.setTag(viewHolder);

            return ( view );
        }

        /**
         * Per-row view references plus the box currently bound, shared by bindView and the queued
         * decryption result for that row.
         */
        public class ViewHolder
        {
            /** 구분자 (Box ID) **/
            String boxCode;

            /**
             * Set by the first decryption result that reaches this holder and kept for the life of
             * the view, so the height listener is added at most once.
             */
            View.OnLayoutChangeListener layoutListener;

            LinearLayout topLayout;
            TextView topText;

            LinearLayout contentLayout;

            LinearLayout leftLayout;
            ImageView thumbnailView;
            LinearLayout infoLayout;
            TextView nameText;
            TextView subNameText;

            TextView dateText;
            TextView sizeText;

            TextView appendTitleText;
            TextView secondTitleText;

            ImageView iconView;

            LinearLayout bottomLayout;
            TextView actionText;
            LinearLayout backgroundLayout;

            TextView memoText;

            RelativeLayout previewTitleLayout;
            TextView previewTitleText;
            TextView previewOwnerText;

            RelativeLayout previewImageLayout;
            ImageView previewImage1;
            ImageView previewImageBg1;
            TextView previewCaption1;
            TextView previewDesc1;

            RelativeLayout previewImageLayout2;
            ImageView previewImage2;
            ImageView previewImageBg2;
            TextView previewCaption2;
            TextView previewDesc2;

            TextView textBody;

            LinearLayout keyMeterLayout;
            ImageView keyMeterIcon;
            TextView keyMeterText;

            LinearLayout statusLayout;
            ImageView statusIcon;
            TextView statusText;

            LinearLayout ownerLayout;
            ImageView ownerIcon;
            TextView ownerText;

            LinearLayout keyStateLayout;
            ImageView keyStateIcon;
            TextView keyStateText;

            LinearLayout tagLayout;
            ImageView tagIcon;
            TextView tagText;

            LinearLayout autoBoxLayout;
            ImageView autoBoxIcon;

            LinearLayout meterLayout2;
            TextView meterText2;
            TextView meterDateText2;

            LinearLayout closedLayout;
            ImageView closedImage;
            LinearLayout closedInfoLayout;
            TextView closedTitleText;
            TextView closedDateText;
            ImageButton closedDeleteButton;
            TextView lockedText;
        }

    } // End of Adapter

}
