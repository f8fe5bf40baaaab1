/*
 * Shows a server-backed list of boxes with paging, in a pull-to-refresh list whose rows come from
 * a local content-provider table. Network work is queued on an XQueThread as GET_LIST (older
 * page), GET_LIST_UP (newer items) or REMOVE tasks, each targeting this fragment. Finished tasks
 * return through showQueue, which writes list results into the local table and then requeries, so
 * the adapter always renders from that table and never from the response directly. The sequence
 * bounds maxSeq and minSeq, and the loading flag, are shared between scroll paging, refresh,
 * search and the result handler. They decide which page is asked for next and whether scrolling
 * may ask at all.
 */
package com.zalriza.dkp.al.android.x.X001;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.ObjParcelable;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.x.X001Activity;
import com.zalriza.dkp.al.android.x.X005Activity;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.db.XDBProvider;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0802_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0803_0;
import com.zalriza.dkp.al.android.x.tb01.request.obj.MemberBoxListItem;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsType;

import java.util.ArrayList;
import java.util.List;

public class XFragManage extends Fragment implements AbsListView.OnScrollListener, XActToFragManage {

    /**
     * Holds the action most recently sent or started. showQueue reports errors under the finished
     * task's own action and skips the footer error state when that action is "REMOVE".
     */
    private String currentAction = "";

    /**
     * Assigned in onAttach by casting the host context, so the hosting activity must implement
     * XFragToAct or attachment throws ClassCastException.
     */
    public XFragToAct activityCallback;

    private Context context = null;

    private Activity activity = null;

    private Utility utility = null;

    /**
     * Built when the fragment object is constructed; the cancel listener uses it to delay closing
     * the activity.
     */
    private Handler handler = new Handler();

    /**
     * Created once in initViews; every list or remove request is enqueued here, and onDestroy
     * stops and cancels it.
     */
    private XQueThread queThread = null;

    private View rootView = null;

    private PullToRefreshListView listView = null;

    private DbCursorAdapter cursorAdapter = null;

    /**
     * Replaced on every requery; changeCursor on the adapter closes the cursor it replaces.
     */
    private Cursor cursor = null;

    private ContentResolver contentResolver = null;

    private LayoutInflater inflater = null;

    private XProgress progressDialog;

    private View footerView = null;

    private LinearLayout loadingLayout = null;

    private LinearLayout errorLayout = null;

    private Button retryButton = null;

    /**
     * When true, onScroll will not start a page load. It is set while a page request is in flight,
     * after the last page (an empty result) and after an error; a successful non-empty result
     * clears it.
     */
    private boolean loading = false;

    /**
     * Lets the empty-list message be decided only by the first list result handled; later empty
     * results never show it.
     */
    private boolean firstLoad = true;

    private TextView emptyText = null;

    private TextView clearSearchText = null;

    private EditText searchEdit = null;

    private ImageButton searchClearButton = null;

    private final int pageSize = 20; // 한페이지 분량(20개)

    /**
     * Highest BoxListItemSeq loaded so far, or -1 before any rows arrive; refresh requests ask for
     * items above it.
     */
    private long maxSeq = -1;

    /**
     * Lowest BoxListItemSeq loaded so far, or -1 before any rows arrive; page requests ask for
     * items below it, so -1 fetches the first page.
     */
    private long minSeq = -1;

    /**
     * Passed unchanged into every list request; no code in this class assigns it.
     */
    private boolean searchOnly = false;

    /**
     * Starts as "", becomes null when the search is cleared and holds the trimmed query after a
     * search; both list requests send it as is.
     */
    private String searchKeyword = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = this.getActivity();
        this.utility = new Utility(this.activity);
        activityCallback = (XFragToAct) this.context;
        X001Activity xActivity = (X001Activity) this.context;
        xActivity.actToFragManage = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so initViews and the local-table wipe
        // inside it run only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main1, container,
                    false);
            initViews();
        }
        return rootView;
    }

    /**
     * Wires the list, footer and search box, and starts from an empty local table. No request is
     * sent here: the first page comes from onScroll or a search action once the list reports
     * items.
     */
    private void initViews() {
        queThread = new XQueThread(this.activity, this.context);

        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.fragment_main1_listview1);
        // Pulling the list down asks the server only for items newer than maxSeq.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }
        });

        contentResolver = this.activity.getContentResolver();
        // Clears the local table, so rows left from an earlier screen never appear before the
        // first response. The sort string reaches the provider as the single selection argument,
        // with a null sortOrder.
        contentResolver.delete(XDBProvider.createUri, null, null);
        cursor = contentResolver.query(XDBProvider.selectAllUri, null, null, new String[] { "BoxListItemSeq DESC" }, null);
        cursorAdapter = new DbCursorAdapter(this.context, cursor, 0);

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.common_load_more_footer,
                                null, false);
        loadingLayout = (LinearLayout) footerView.findViewById(R.id.common_load_more_footer_loading);
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout = (LinearLayout) footerView.findViewById(R.id.common_load_more_footer_error);
        errorLayout.setVisibility(View.GONE);
        retryButton = (Button) footerView.findViewById(R.id.common_load_more_footer_button1);
        // Retry puts the footer back to its spinner and reissues the page request; it is the only
        // way out of the error footer, because the error path leaves loading true and onScroll
        // then stays idle.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                loadNextPage();
            }
        });
        // The footer is added before setAdapter so it is in place when the adapter is attached; it
        // then counts in totalItemCount for onScroll.
        listView.getRefreshableView().addFooterView(footerView);

        listView.getRefreshableView().setOnScrollListener(this);
        listView.getRefreshableView().setAdapter(cursorAdapter);

        emptyText = (TextView) rootView
                .findViewById(R.id.fragment_main1_empty);
        emptyText.setText(this.activity.getResources().getString(R.string.common_empty_x02));
        emptyText.setVisibility(View.GONE);

        searchEdit = (EditText) rootView.findViewById(R.id.fragment_main1_searchEdit1);
        searchClearButton = (ImageButton) rootView.findViewById(R.id.fragment_main1_imageButton1);
        // Returning false leaves the touch unconsumed, so the button's normal handling still runs.
        // The text and keyword are cleared on every touch event, not only on release.
        searchClearButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchEdit.setText("");
                searchKeyword = null;
                return false;
            }
        });
        searchClearButton.setVisibility(View.INVISIBLE);

        clearSearchText = (TextView) rootView.findViewById(R.id.fragment_main1_clear_search_box);
        // Clears the search and reloads from the top: reloadCursor resets the sequence bounds and
        // wipes the table, then loadNextPage fetches the first unfiltered page.
        clearSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchText.setVisibility(View.GONE);
                searchEdit.setText("");
                searchClearButton.setVisibility(View.INVISIBLE);
                hideKeyboard(searchEdit);
                searchKeyword = null;
                reloadCursor();
                loadNextPage();
            }
        });
        clearSearchText.setVisibility(View.GONE);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Non-blank text shows both clear controls. Blank text hides only the small clear
                // button and nulls the keyword; the clear-search text stays visible until it is
                // tapped, and the list is not reloaded.
                if (searchEdit.getText().toString().trim().length() > 0) {
                    searchClearButton.setVisibility(View.VISIBLE);
                    clearSearchText.setVisibility(View.VISIBLE);
                } else {
                    searchClearButton.setVisibility(View.INVISIBLE);
                    searchKeyword = null;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String tempSearchKeyword = searchEdit.getText().toString().trim();
                // Only the keyboard's search action is handled; returning true consumes it, and
                // other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Both branches behave the same; the keyword becomes "" for a blank query or
                    // the trimmed text otherwise. Either way the list restarts from the first
                    // page.
                    if (tempSearchKeyword == null || tempSearchKeyword.equals("")) {
                        // 빈문자열 입력상태에서 [검색] 버튼
                        // 즉, 검색키워드 초기화
                        hideKeyboard(searchEdit);
                        searchKeyword = tempSearchKeyword;
                        reloadCursor();
                        loadNextPage();
                    } else {
                        hideKeyboard(searchEdit);
                        searchKeyword = tempSearchKeyword;
                        reloadCursor();
                        loadNextPage();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The window token ties the hide request to the field's window; any failure, such as a
     * detached view, is ignored.
     */
    private void hideKeyboard(EditText et) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        } catch (Exception ex) {}
    }

    /**
     * Resets both sequence bounds to -1 and empties the local table, so the next GET_LIST asks for
     * the newest page under the current keyword, not for rows older than the previous results.
     */
    private void reloadCursor() {
        maxSeq = -1;
        minSeq = -1;
        contentResolver.delete(XDBProvider.createUri, null, null);
        cursor = contentResolver.query(XDBProvider.selectAllUri, null, null, new String[] { "BoxListItemSeq DESC" }, null);
        cursorAdapter.changeCursor(cursor);
    }

    private void refreshList() {
        String action = "GET_LIST_UP";
        sendAction(action);
    }

    /**
     * The flag is raised before enqueueing, so later scroll callbacks cannot queue a second page
     * request while this one is pending.
     */
    private void loadNextPage() {
        try {
            loading = true;
            String action = "GET_LIST";
            sendAction(action);
        } catch (Exception ex) {}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading) {
            // Fires when the last row, counting the footer, is on screen. For example, with 21
            // total rows and 8 visible, the first visible index must reach 13. An empty adapter (0
            // rows) is skipped, so a cleared list does not load by itself.
            if (firstVisibleItem >= totalItemCount - visibleItemCount) {
                if (totalItemCount != 0) {
                    if (!loading) {
                        loadNextPage();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            this.queThread.stop();
        } catch (Exception ex) {}
        try {
            this.queThread.cancel();
        } catch (Exception ex) {}
        try {
            this.cursorAdapter.changeCursor(null);
        } catch (Exception ex) {}
        // If the activity cannot be checked, it is treated as finishing, so the local table is
        // still dropped.
        boolean isFinishing;
        try {
            isFinishing = this.activity.isFinishing();
        } catch (Exception ee) {
            isFinishing = true;
        }

        if (isFinishing) {
            try {
                // Posting to the main looper runs the drop after the current destroy callback
                // returns, using the activity's resolver.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.getContentResolver().delete(XDBProvider.dropUri, null, null);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } catch (Exception ex) {}
        }
        super.onDestroy();
    }

    public final void onManageEvent(String eventName, ObjParcelable objData) {
        // A single new box triggers a refresh from the server. Delete and status-update events
        // only requery the local table, so they show changes already written to that table without
        // a network call.
        if (eventName.equals("MANAGE_INSERT_ONE")) {
            refreshList();
        } else if (eventName.equals("MANAGE_DELETE")
                || eventName.equals("MANAGE_UPDATE_BOXSTATUS")) {

            if (contentResolver != null) {
                try {
                    cursor = contentResolver.query(XDBProvider.selectAllUri, null, null, new String[] { "BoxListItemSeq DESC" }, null);
                    cursorAdapter.changeCursor(cursor);
                } catch (Exception ex) {}
            } else {
                // Covers an event that arrives before initViews has set the resolver, taking the
                // activity from the fragment if onAttach has not stored it.
                try {
                    if (activity == null) {
                        activity = this.getActivity();
                    }
                    contentResolver = activity.getContentResolver();
                    cursor = contentResolver.query(XDBProvider.selectAllUri, null, null, new String[] { "BoxListItemSeq DESC" }, null);
                    cursorAdapter.changeCursor(cursor);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        } else if (eventName.equals("MANAGE_INSERT_ONE")) {
            if (contentResolver != null) {
                try {
                    cursor = contentResolver.query(XDBProvider.selectAllUri, null, null, new String[] { "BoxListItemSeq DESC" }, null);
                    cursorAdapter.changeCursor(cursor);
                } catch (Exception ex) {}
            } else {
                try {
                    if (activity == null) {
                        activity = this.getActivity();
                    }
                    contentResolver = activity.getContentResolver();
                    cursor = contentResolver.query(XDBProvider.selectAllUri, null, null, new String[] { "unique_index_value02 DESC" }, null);
                    cursorAdapter.changeCursor(cursor);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a progress dialog that can be cancelled, then queues a REMOVE for one box. showQueue
     * dismisses the dialog when the task returns, and cancelling it closes the activity through
     * cancelListener.
     */
    private void removeItem(long boxSeq) {
        this.currentAction = "REMOVE";
        try {
            progressDialog = XProgress.createProgress(
                    activity,
                    activity.getResources().getString(R.string.progress_loading),
                    "", false, true, cancelListener);
            XQueThreadInfoObj pTask = new XQueThreadInfoObj();
            pTask.setTargetName("XFragManage");
            pTask.setAction("REMOVE");
            pTask.setBoxSeq(boxSeq);
            pTask.target = this;
            this.queThread.enqueue(pTask);
        } catch (Exception ex) {}
    }

    /**
     * Records the action and queues a task that names this fragment as target and carries no box
     * number; enqueue failures are ignored silently.
     */
    private void sendAction(String action) {
        this.currentAction = action;
        try {
            XQueThreadInfoObj pTask = new XQueThreadInfoObj();
            pTask.setTargetName("XFragManage");
            pTask.setAction(action);
            pTask.target = this;
            this.queThread.enqueue(pTask);
        } catch (Exception ex) {}
    }

    /**
     * Builds an older-page request: no upper bound (-1) and minSeq as the lower bound. While
     * minSeq is -1 this asks for the newest page of pageSize items under the current search
     * settings.
     */
    public final RequestService01_0802_1 buildListRequest() throws Exception {
        final RequestService01_0802_1 service = new RequestService01_0802_1(((TransBoxApplication) ((X001Activity) this.context).getApplicationContext()).requireUserName(), -1, minSeq, pageSize, searchOnly, searchKeyword);
        return service;
    }

    /**
     * Builds a newer-items request: maxSeq as the bound and no lower bound (-1), with the same
     * page size and search settings as paging.
     */
    public final RequestService01_0802_1 buildRefreshRequest() throws Exception {
        final RequestService01_0802_1 service = new RequestService01_0802_1(((TransBoxApplication) ((X001Activity) this.context).getApplicationContext()).requireUserName(), maxSeq, -1, pageSize, searchOnly, searchKeyword);
        return service;
    }

    /**
     * The box number comes from the queued task, so removing one row does not depend on any row
     * state held in this fragment.
     */
    public final RequestService01_0803_0 buildRemoveRequest(XQueThreadInfoObj taskInfo) throws Exception {
        final RequestService01_0803_0 service = new RequestService01_0803_0(((TransBoxApplication) ((X001Activity) (this.context)).getApplicationContext()).requireUserName(), (taskInfo.getBoxSeq()));
        return service;
    }

    /**
     * Handles finished queue tasks. Any failure, including a server error code turned into an
     * exception, goes to the activity's showError. For list actions, the
     * footer switches to retry and paging stays blocked. The progress dialog is always dismissed
     * in finally.
     */
    @Override
    public void showQueue(XQueThreadInfoObj taskInfo) {
        try {
            // For a failed refresh, the pull-to-refresh spinner must be stopped here, because the
            // exception skips applyListResult, which would otherwise stop it.
            if (taskInfo.getStatus().equals("CLIENT_ERROR")) {
                if ("GET_LIST_UP".equals(taskInfo.getAction())) {
                    try {
                        listView.onRefreshComplete();
                    } catch (Exception e) {}
                }
                String msg = taskInfo.getError().getMessage();
                throw new Exception(msg);
            } else {
                if (taskInfo.getTargetName().equals("XFragManage") && taskInfo.getAction().equals("GET_LIST")) {
                    RequestService01_0802_1 request = (RequestService01_0802_1)taskInfo.result;
                    applyListResult(request);

                } else if (taskInfo.getTargetName().equals("XFragManage") && taskInfo.getAction().equals("GET_LIST_UP")) {
                    RequestService01_0802_1 request = (RequestService01_0802_1)taskInfo.result;
                    // An empty refresh only means nothing newer, so the paging state is kept.
                    boolean wasLoading = loading;
                    int loadingVisibility = loadingLayout.getVisibility();
                    applyListResult(request);
                    if (request != null && request.items.size() == 0) {
                        loading = wasLoading;
                        loadingLayout.setVisibility(loadingVisibility);
                    }

                } else if (taskInfo.getTargetName().equals("XFragManage") && taskInfo.getAction().equals("REMOVE")) {
                    RequestService01_0803_0 request = (RequestService01_0803_0)taskInfo.result;
                    // On success the activity is asked to delete the box locally under the
                    // server's seqNo; the rows change when the activity reports back, for example
                    // through MANAGE_DELETE.
                    if (request.jsonResult.isSuccess()) {
                        ((X001Activity) context).requestDeleteBox("XFragManage", request.seqNo);
                    } else {
                        dismissProgress();
                        // Error codes are built as a fixed prefix plus the server code; a server
                        // code of 5 gives "x1_01_08_03_0_5", which the catch block passes to the
                        // activity.
                        String errorCode = "x1_01_08_03_0_" + request.jsonResult.code;
                        throw new Exception(errorCode);
                    }

                }
            }
        } catch (Exception ex) {
            // The message passed on is the exception text: the client error message, or a built
            // error code from the branches above.
            ex.printStackTrace();
            ((X001Activity) this.context).handleServerResult(this.activity, "XFragManage", taskInfo.getAction(), ex.getMessage());
            // A failed removal leaves the list footer alone; any other failed action shows the
            // retry footer and keeps paging blocked until Retry is pressed.
            if (!taskInfo.getAction().equals("REMOVE")) {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                loading = true;
            }
        } finally {
            // Runs for every task, including list tasks for which no progress dialog was created;
            // the try inside dismissProgress absorbs that case.
            dismissProgress();
        }

    }

    /**
     * Shared by page and refresh results. It stops the refresh spinner, stores the rows in the
     * local table and requeries. It then updates the sequence bounds, the loading flag, the footer
     * and, once, the empty message. A null request or a failed result shows the retry footer, and
     * a failed result is also thrown as an error code.
     */
    private void applyListResult(RequestService01_0802_1 request) throws Exception {
        try {
            listView.onRefreshComplete();
        } catch (Exception ex) {}
        emptyText.setVisibility(View.GONE);

        if (request == null) {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            loading = true;
            return;
        }

        if (!request.jsonResult.isSuccess()) {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            loading = true;
            String errorCode = "x1_01_08_02_1_" + request.jsonResult.code;
            throw new Exception(errorCode);
        }

        if (!request.jsonResult.isSuccess()) {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            loading = true;
            return;
        }

        // The rows are taken as ordered by descending BoxListItemSeq: the first one gives the page
        // maximum and the last one the page minimum.
        List<MemberBoxListItem> items = request.items;
        if (items.size() > 0) {
            // Save to db !!
            List<ContentValues> insertItems = new ArrayList<ContentValues>();
            for (int i = 0; i < items.size(); i++) {
                MemberBoxListItem item = items.get(i);
                ContentValues insertItem = new ContentValues();
                // Each row is tagged with this caller's name in WHERE_CALL; what the provider does
                // with the tag is up to XDBProvider.
                insertItem.put("WHERE_CALL", "XFragManage");
                insertItem.put("BoxListItemSeq", item.getBoxListItemSeq());
                insertItem.put("BoxCode", item.getBoxCode().trim());
                insertItem.put("BoxStatus", String.valueOf(item.getBoxStatus()));
                insertItem.put("TitleBoxContentsType", String.valueOf(item.getTitleBoxContentsType()));
                insertItem.put("TitleBoxContentsOriginalFileName", item.getTitleBoxContentsOriginalFileName());
                insertItem.put("BoxByteSize", String.valueOf(item.getBoxByteSize()));
                insertItem.put("BoxCreateDateTimeSecSince1970", String.valueOf(item.getBoxCreateDateTimeSecSince1970()));
                insertItem.put("BoxExpireDateTimeSecSince1970", String.valueOf(item.getBoxExpireDateTimeSecSince1970()));
                insertItem.put("BoxUrl", item.getBoxUrl());
                insertItems.add(insertItem);
            }
            // max/min 시퀀스 결정하기
            long _maxSeq = items.get(0).getBoxListItemSeq();
            long _minSeq = items.get(items.size()-1).getBoxListItemSeq();
            if (maxSeq == -1) {
                maxSeq = _maxSeq;
            } else if (_maxSeq > maxSeq) {
                maxSeq = _maxSeq;
            }
            if (minSeq == -1) {
                minSeq = _minSeq;
            } else if (_minSeq < minSeq) {
                minSeq = _minSeq;
            }
            ContentValues[] insertItemArray = new ContentValues[insertItems.size()];
            insertItems.toArray(insertItemArray);
            // Rows go in as one bulk insert; the table is then fully requeried so the adapter
            // shows old and new rows together in one list.
            this.activity.getContentResolver().bulkInsert(XDBProvider.insertAllUri, insertItemArray);
            cursor = contentResolver.query(XDBProvider.selectAllUri, null, null, new String[] { "BoxListItemSeq DESC" }, null);
            cursorAdapter.changeCursor(cursor);
            // A non-empty result reopens scroll paging and puts the footer back to its spinner.
            loading = false;
            loadingLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }

        // An empty page means nothing older is left. The spinner is hidden and loading stays true,
        // so scrolling stops asking. Retry, a search or a clear-search reopens paging.
        if (items.size() == 0) {
            loadingLayout.setVisibility(View.GONE);
            loading = true;
        }


        if (firstLoad) {
            if (items!=null && items.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            }  else {
                emptyText.setVisibility(View.GONE);
            }
            firstLoad = false;
        }
    }

    /**
     * Always posts to the UI thread, because showQueue may be called from another thread. A null
     * or already closed dialog is ignored.
     */
    private void dismissProgress() {
        ((X001Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {}
            }
        });
    }

    /**
     * Cancelling the remove progress dialog waits 100 ms, then dismisses it and closes the hosting
     * activity, not just the dialog.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissProgress();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    try {
                        ((X001Activity) context).finish();
                    } catch (Exception e1) {}
                }
            }, 100);
        }
    };

    /**
     * Renders local-table rows. Each row's visibility, text, badge and click action are fully
     * reset in bindView, because list rows are reused for different boxes.
     */
    class DbCursorAdapter extends CursorAdapter {

        LayoutInflater inflater;

        Context context;

        public DbCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Columns are read by position, from 1 to 9, in the order applyListResult inserts
            // them; column 0 is never read here.
            final long boxSeq = cursor.getLong(1);
            final String BoxCode    = cursor.getString(2);
            final String BoxStatus = cursor.getString(3);
            final String TitleBoxContentsType = cursor.getString(4);
            final String TitleBoxContentsOriginalFileName = cursor.getString(5);
            final String BoxByteSize = cursor.getString(6);
            final String BoxCreateDateTimeSecSince1970 = cursor.getString(7);
            final String BoxExpireDateTimeSecSince1970 = cursor.getString(8);
            final String BoxUrl = cursor.getString(9);

            // newView stores the ViewHolder as the view's tag, so every view passed in here must
            // have come from newView.
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.boxSeq = boxSeq;
            // Everything is hidden first so a reused row keeps no icon, text or badge from the box
            // it showed before.
            holder.itemLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.GONE);
            holder.messageIcon.setVisibility(View.GONE);
            holder.imageIcon.setVisibility(View.GONE);
            holder.pdfIcon.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.GONE);
            holder.audioIcon.setVisibility(View.GONE);
            holder.fileIcon.setVisibility(View.GONE);
            holder.textFileIcon.setVisibility(View.GONE);
            holder.wordPdfIcon.setVisibility(View.GONE);
            holder.excelPdfIcon.setVisibility(View.GONE);
            holder.pptPdfIcon.setVisibility(View.GONE);
            holder.hwpPdfIcon.setVisibility(View.GONE);
            holder.cadPdfIcon.setVisibility(View.GONE);
            holder.wordIcon.setVisibility(View.GONE);
            holder.excelIcon.setVisibility(View.GONE);
            holder.pptIcon.setVisibility(View.GONE);
            holder.hwpIcon.setVisibility(View.GONE);
            holder.cadIcon.setVisibility(View.GONE);
            holder.codeText.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
            holder.statusBadge.setVisibility(View.GONE);

            // Exactly one icon is shown for a known contents-type code, and none for an unknown
            // one. A non-numeric type string makes Integer.parseInt throw, and the row is not
            // bound.
            if (BoxContentsType.MESSAGE.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.messageIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.IMAGE.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.imageIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.PDF.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.pdfIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.PDF_FROM_MS_WORD.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.wordPdfIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.PDF_FROM_MS_EXCEL.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.excelPdfIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.PDF_FROM_MS_POWERPOINT.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.pptPdfIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.PDF_FROM_HC_HWP.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.hwpPdfIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.PDF_FROM_CAD.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.cadPdfIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.MS_WORD.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.wordIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.MS_EXCEL.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.excelIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.MS_POWERPOINT.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.pptIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.HC_HWP.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.hwpIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.CAD.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.cadIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.VIDEO.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.AUDIO.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.audioIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.FILE.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.fileIcon.setVisibility(View.VISIBLE);
            } else if (BoxContentsType.TEXT_FILE.getCode() == Integer.parseInt(TitleBoxContentsType)) {
                holder.textFileIcon.setVisibility(View.VISIBLE);
            }


            holder.codeText.setText(BoxCode);

            // A null or empty original file name shows the placeholder title string instead.
            if (TitleBoxContentsOriginalFileName==null || TitleBoxContentsOriginalFileName.equals("")) {// 이름이 없으면
                String emptyTitle = getResources().getString(R.string.dev_x1_shareboxlist_item_emptytitle);
                holder.titleText.setText(emptyTitle);
            } else {// 이름이 있으면
                holder.titleText.setText(TitleBoxContentsOriginalFileName);
            }

            // 시간조절은 여기서
            String timestamp = ((TransBoxApplication) XFragManage.this.context.getApplicationContext()).formatDateTime(Long
                    .parseLong(BoxCreateDateTimeSecSince1970) * 1000);
            holder.dateText.setText(timestamp);


            holder.itemLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.codeText.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.VISIBLE);

            // BoxStatus
            if (BoxStatus == null || BoxStatus.equals("1")) {
                // 배지 없음
            } else if (BoxStatus.equals("2")) {
                holder.statusBadge.setText(getResources().getString(R.string.dev_x1_shareboxlist_item_expired));
                holder.statusBadge.setVisibility(View.VISIBLE);
            } else if (BoxStatus.equals("3")) {
                holder.statusBadge.setText(getResources().getString(R.string.dev_x1_shareboxlist_item_inbox));
                holder.statusBadge.setVisibility(View.VISIBLE);
            } else if (BoxStatus.equals("4")) {
                holder.statusBadge.setText(getResources().getString(R.string.dev_x1_shareboxlist_item_delivered));
                holder.statusBadge.setVisibility(View.VISIBLE);
            }

            // Clears any listener left on a reused row. Without this, a status-3 row, or a row
            // with an unknown status, could still act on a click meant for an earlier box.
            view.setOnClickListener(null);

            // A null or "1" status opens the box detail activity with the box code; "2" and "4"
            // ask for confirmation and then remove; "3" gets a badge but no click action.
            if (BoxStatus == null || BoxStatus.equals("1")) {

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // CLEAR_TOP reuses the existing detail activity if it is
                                    // already in the back stack, closing the activities above it
                                    // rather than stacking another copy.
                                    Intent intent = new Intent(activity, X005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", BoxCode);
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                });


            } else if (BoxStatus!=null && BoxStatus.equals("2")) {

                // 삭제 확인 팝업
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String question = activity.getResources().getString(
                                            R.string.dev_common_question);
                                    final PopupQuestion popup = new PopupQuestion(activity, question);
                                    popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                                        @Override
                                        public void onClickButtonNo() {
                                            try {
                                                popup.dismiss();
                                            } catch (Exception ex) {}
                                        }
                                    });
                                    popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                                        @Override
                                        public void onClickButtonYes() {
                                            // The captured box number is the one bound when the
                                            // listener was set, so confirming removes that box
                                            // even if the row has been reused since.
                                            removeItem(boxSeq);
                                        }
                                    });
                                    // The popup cannot be dismissed with Back, so the user must
                                    // pick yes or no.
                                    popup.setCancelable(false);
                                    popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    });
                                    popup.show();

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    }
                });

            } else if (BoxStatus!=null && BoxStatus.equals("3")) {
                // 닫기 아무일도 없다.

            } else if (BoxStatus!=null && BoxStatus.equals("4")) {
                // 삭제 확인 팝업
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Handler mHandler = new Handler(
                                Looper.getMainLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String question = activity.getResources().getString(
                                            R.string.dev_common_question);
                                    final PopupQuestion popup = new PopupQuestion(activity, question);
                                    popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                                        @Override
                                        public void onClickButtonNo() {
                                            try {
                                                popup.dismiss();
                                            } catch (Exception ex) {}
                                        }
                                    });
                                    popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                                        @Override
                                        public void onClickButtonYes() {
                                            removeItem(boxSeq);
                                        }
                                    });
                                    popup.setCancelable(false);
                                    popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    });
                                    popup.show();

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    }
                });




            }


        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates a row and resolves every child view once, storing them in a ViewHolder so
            // bindView needs no view lookups.
            final View view = inflater.inflate(R.layout.view_listitem_for_box_list, parent, false);
            final ViewHolder holder = new ViewHolder();

            holder.itemLayout = (LinearLayout) view.findViewById(R.id.viewlistitem_for_box_layout1);
            holder.imageLayout = (LinearLayout) view.findViewById(R.id.viewlistitem_for_box_image_layout1);

            holder.messageIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_message);
            holder.imageIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_image);
            holder.pdfIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_pdf);
            holder.videoIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_video);
            holder.audioIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_audio);
            holder.fileIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_file);
            holder.textFileIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_txtfile);
            holder.wordPdfIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_wordpdf);
            holder.excelPdfIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_excelpdf);
            holder.pptPdfIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_pptpdf);
            holder.hwpPdfIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_hwppdf);
            holder.cadPdfIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_cadpdf);
            holder.wordIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_word);
            holder.excelIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_excel);
            holder.pptIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_ppt);
            holder.hwpIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_hwp);
            holder.cadIcon = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView_image_text_cad);

            holder.codeText = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView1);
            holder.titleText = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView2);
            holder.dateText = (TextView) view.findViewById(R.id.viewlistitem_for_box_textView3);
            holder.statusBadge = (TextView) view.findViewById(R.id.viewlistitem_for_box_badge);



            view.setTag(holder);
            return view;
        }

        public class ViewHolder {

            /**
             * Set on every bind to the row's current box number.
             */
            Long boxSeq;

            LinearLayout itemLayout;

            LinearLayout imageLayout;

            TextView messageIcon;

            TextView imageIcon;

            TextView pdfIcon;
            TextView videoIcon;
            TextView audioIcon;
            TextView fileIcon;
            TextView textFileIcon;
            TextView wordPdfIcon;
            TextView excelPdfIcon;
            TextView pptPdfIcon;
            TextView hwpPdfIcon;
            TextView cadPdfIcon;
            TextView wordIcon;
            TextView excelIcon;
            TextView pptIcon;
            TextView hwpIcon;
            TextView cadIcon;

            TextView codeText;
            TextView titleText;
            TextView dateText;
            TextView statusBadge;
        }


    }


}
