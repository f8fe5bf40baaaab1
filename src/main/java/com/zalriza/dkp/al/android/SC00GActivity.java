/*
 * Shows a paged, pull-to-refresh list of key-request rows for one transbox code, and lets the user
 * approve one row's requests or all of them. Page results reach applyListResult. It either puts
 * newer rows at the top or appends an older page, and it tracks the maxSeq and lastSeq cursors
 * that fetchFirstPage and fetchNextPage send. Approval is a chain of transbox works answered in
 * onActivityResult: fetch the requesters (10032), look up requestSeq once (10031), then send one
 * accept (10033) per queued requester. When the queue empties, the list is cleared and reloaded
 * from the start.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.obj.ObjParcelable;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.transboxwork.Work00UWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00UWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A0WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A1WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0A2WorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.KeyRequestListItem;
import com.zalriza.dkp.al.android.work.result.Work00UResult;
import com.zalriza.dkp.al.android.work.result.Work0A0Result;
import com.zalriza.dkp.al.android.work.result.Work0A1Result;
import com.zalriza.dkp.al.android.work.result.Work0A2Result;

import java.util.ArrayList;
import java.util.List;

public class SC00GActivity extends BasicAppCompatActivity implements AbsListView.OnScrollListener {
    private Activity activity = SC00GActivity.this;
    private Utility utility = null;
    private QueThread queThread = null;
    private Handler handler = new Handler();
    private PullToRefreshListView listView = null;
    private ImageButton floatingButton;
    private ListViewAdapter adapter = null;
    private ArrayList<Obj> items = null;
    private LayoutInflater inflater = null;
    private View footerView = null;
    private LinearLayout loadingLayout = null;
    private LinearLayout emptyLayout = null;
    private Button retryButton = null;
    /**
     * Rows asked for per page; both fetch methods send it as pageSize.
     */
    private static int pageSize = 20;
    /**
     * Seq of the last row appended by a page load, kept as a string and parsed with Long.valueOf
     * in fetchNextPage. "-1" means no page has been appended yet, the same value fetchFirstPage
     * always sends.
     */
    private String lastSeq = "-1";
    /**
     * Keeps onScroll from queuing another page while one is pending. It is set true by requestList
     * and by a null or failed result, and it goes back to false only when a result brings at least
     * one row. requestListUp leaves it unchanged.
     */
    private boolean loading = true;
    /**
     * Filter of the latest approval run: either a row's seq or "0" for all. onKeyRequestList reads
     * it to pick the plusMiner value of its broadcast.
     */
    private String filterMode = "";
    /**
     * Largest row seq seen on either insertion path, sent as maxSeq by both fetch methods. It is
     * -1 until a row arrives, and again after processNextRequest resets the list.
     */
    private long maxSeq = -1;
    private String transBoxCode = "?";
    /**
     * Value returned by the 10031 lookup. Once set it is reused for every later accept work, so
     * the lookup only runs while this is still null.
     */
    private String requestSeq = null;
    /**
     * FIFO queue of requesters still to accept. onKeyRequestList appends to it, and
     * processNextRequest removes one from the front per 10033 round trip.
     */
    private List<Work0A1Result.DataKeyRequesterPublicKeyInfo> pendingRequests = new ArrayList<>();
    /**
     * Menu dialog, replaced by a new instance each time showMenuDialog runs.
     */
    public Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc00g);
        Intent intent = getIntent();
        // Without the transbox code there is nothing to list, so the screen closes before any view
        // or worker is set up. A missing extra below does the same.
        if (intent == null) { finish(); return; }
        transBoxCode = intent.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
        if (transBoxCode == null) { finish(); return; }
        utility = new Utility(activity);
        // Carries the GET_LIST and GET_LIST_UP commands; onDestroy stops it.
        queThread = new QueThread(activity, activity.getApplicationContext());
        ((TextView) findViewById(R.id.sc00g_activity_text_top)).setText(utility.getStringResource(R.string.sc00g_activity_text_title));
        ((ImageButton) findViewById(R.id.sc00g_activity_image_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });
        floatingButton = ((ImageButton) findViewById(R.id.sc00g_list_button_floating));
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showMenuDialog(); }
        });
        items = new ArrayList<>();
        listView = (PullToRefreshListView) activity.findViewById(R.id.sc00g_activity_list);
        // Pull-to-refresh goes through requestListUp, which unlike requestList does not set
        // loading.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) { requestListUp(); }
        });
        // The adapter holds the same items list object, so rows added to or removed from items
        // appear after notifyDataSetChanged without any copying.
        adapter = new ListViewAdapter(activity, activity, items);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.list_footer, null, false);
        loadingLayout = ((LinearLayout) footerView.findViewById(R.id.list_footer_loading_layout));
        // The footer starts in its loading state, with the empty/retry part hidden.
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout = ((LinearLayout) footerView.findViewById(R.id.list_footer_empty_layout));
        emptyLayout.setVisibility(View.GONE);
        retryButton = ((Button) footerView.findViewById(R.id.list_footer_retry_button));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry swaps the empty message back to the spinner and asks for the list again
                // through requestList.
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                requestList();
            }
        });
        // The footer counts in the list's totalItemCount. So an otherwise empty list still passes
        // onScroll's non-zero check, and with loading false the first layout can already call
        // requestList.
        listView.getRefreshableView().addFooterView(footerView);
        listView.getRefreshableView().setOnScrollListener(this);
        listView.getRefreshableView().setAdapter(adapter);
        loading = false;
    }

    /**
     * Enqueues GET_LIST_UP for the pull-to-refresh path. It does not touch loading, so a
     * scroll-triggered page can be queued next to it.
     */
    private void requestListUp() {
        QueThreadInfoObj info = new QueThreadInfoObj();
        info.setAction("SC00GActivity");
        info.setCommand("GET_LIST_UP");
        info.view = SC00GActivity.this;
        queThread.enqueue(info);
    }

    private void requestList() {
        // Marks a page load as pending before enqueuing GET_LIST, so onScroll stops queuing
        // duplicates until applyListResult receives rows.
        loading = true;
        QueThreadInfoObj info = new QueThreadInfoObj();
        info.setAction("SC00GActivity");
        info.setCommand("GET_LIST");
        info.view = SC00GActivity.this;
        queThread.enqueue(info);
    }

    /**
     * Both commands feed the same applyListResult. Whether rows go to the top or the bottom
     * depends on the result's own getB value, not on which command asked.
     */
    public void onWorkResult(QueThreadInfoObj info) {
        if (info.getCommand().equals("GET_LIST")) {
            applyListResult((Work00UResult) info.result);
        } else if (info.getCommand().equals("GET_LIST_UP")) {
            applyListResult((Work00UResult) info.result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Exceptions are swallowed so super.onDestroy still runs when either cleanup step throws.
        // This includes the null queThread left behind when onCreate finished early.
        try { queThread.stopWorker(); } catch (Exception e) {}
        if (adapter != null && adapter.pictureLoader != null) try { adapter.pictureLoader.destroy(); } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True once the last visible position reaches the end of the data. For example, with 25
        // items and 8 visible this holds for firstVisibleItem 17 or more. With no load pending, it
        // requests the next page.
        if (!loading && (firstVisibleItem >= (totalItemCount - visibleItemCount)) && (totalItemCount != 0) && !loading) requestList();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    /**
     * Adapter over the activity's items list; builds each row from an Obj and loads its thumbnail
     * by install seq.
     */
    public class ListViewAdapter extends BaseAdapter {
        private Activity activity;
        private Context context;
        private List<Obj> items = null;
        private LayoutInflater inflater;
        public PictureLoader pictureLoader;
        /**
         * Snapshot of items taken at construction. The adapter is built while items is still
         * empty, so this starts empty, and no code in this class adds to it.
         */
        private ArrayList<Obj> itemsCopy;

        public ListViewAdapter(Activity _activity, Context _context, List<Obj> _items) {
            activity = _activity;
            context = _context;
            items = _items;
            inflater = LayoutInflater.from(context);
            itemsCopy = new ArrayList<Obj>();
            itemsCopy.addAll(items);
            // onDestroy releases this loader.
            pictureLoader = new PictureLoader(context, "transbox/image/cacheimg", "CACHE_AND_INTERNET", "FRAG", "CACHE", "NO_HEIGHT_CONTROL", "HUMAN");
        }

        public int getCount() { return items.size(); }
        public Obj getItemObj(int index) { return items.get(index); }
        public Object getItem(int index) { return getItemObj(index); }
        /**
         * A row's id is its position.
         */
        public long getItemId(int index) { return index; }

        public View getView(int index, View view, ViewGroup parent) {
            ViewHolder holder;
            // Child views are looked up only for a newly inflated row; a recycled row reuses the
            // ViewHolder kept in its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.activity_sc00g_row, parent, false);
                holder.titleText = ((TextView) view.findViewById(R.id.cmn_list_row_text_title));
                holder.rootLayout = ((RelativeLayout) view.findViewById(R.id.cmn_list_row_layout_container));
                holder.thumbImage = ((ImageView) view.findViewById(R.id.cmn_list_row_image_thumb));
                holder.infoLayout = ((LinearLayout) view.findViewById(R.id.sc00g_row_layout_info));
                holder.nameText = ((TextView) view.findViewById(R.id.sc00g_row_text_name));
                holder.memoText = ((TextView) view.findViewById(R.id.sc00g_row_text_memo));
                holder.detailText = ((TextView) view.findViewById(R.id.sc00g_row_text_detail));
                holder.periodText = ((TextView) view.findViewById(R.id.sc00g_row_text_period));
                holder.statusText = ((TextView) view.findViewById(R.id.sc00g_row_text_status));
                holder.dateText = ((TextView) view.findViewById(R.id.sc00g_row_text_date));
                holder.errorText = ((TextView) view.findViewById(R.id.sc00g_row_text_error));
                holder.actionText = ((TextView) view.findViewById(R.id.sc00g_row_text_action));
                view.setTag(holder);
            } else { holder = (ViewHolder) view.getTag(); }

            Obj obj = items.get(index);
            String name = obj.getName();
            String date = obj.getDate();
            String imageId = obj.getInstallSeq();
            // The status picks the branch of the switch below: 1 a request row with details and a
            // click action, 2 a not-found message, 3 a server-error message. A non-numeric status
            // makes Integer.valueOf throw NumberFormatException out of getView.
            int mode = Integer.valueOf(obj.getStatus());
            String filter = obj.getSeq();
            String detail = obj.getDetail();
            obj.getPeriodStart();
            obj.getPeriodEnd();
            // periodEnd takes the request name, periodStart the request memo, statusLabel the
            // requester name and memo the requester info. The branches below display exactly these
            // values under those names.
            String periodEnd = obj.getRequestName();
            obj.getRequestInfo();
            String periodStart = obj.getRequestMemo();
            obj.getRequestDate();
            String statusLabel = obj.getRequesterName();
            String memo = obj.getRequesterInfo();

            // A failed thumbnail load is only printed, so the row still renders.
            try { TransBoxUtil.loadBoxImageFromActivity(SC00GActivity.this, imageId, holder.thumbImage); } catch (Exception e) { e.printStackTrace(); }
            // Tapping the thumbnail opens SC00RActivity for this row's install seq. With
            // FLAG_ACTIVITY_CLEAR_TOP, if that activity is already in the task, the activities
            // above it are closed.
            holder.thumbImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", imageId);
                    startActivity(intent);
                }
            });

            // Every optional view is hidden and the row click is cleared first, because a recycled
            // view still carries the previous row's state. Each case then shows only what it uses,
            // and a status other than 1, 2 or 3 leaves all texts hidden.
            holder.titleText.setVisibility(View.GONE);
            holder.rootLayout.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
            holder.memoText.setVisibility(View.GONE);
            holder.detailText.setVisibility(View.GONE);
            holder.periodText.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.GONE);
            holder.errorText.setVisibility(View.GONE);
            holder.actionText.setVisibility(View.GONE);
            view.setOnClickListener(null);

            switch (mode) {
                case 1:
                    holder.nameText.setText(name);
                    holder.dateText.setText(date);
                    holder.nameText.setVisibility(View.VISIBLE);
                    // Each optional line shows only for a non-null, non-empty value; otherwise its
                    // text is cleared and it stays hidden.
                    if (detail != null && detail.equals("") == false) {
                        utility.setHtmlText(holder.detailText, replaceReservedMarkOnce(R.string.sc00g_row_text_detail, detail));
                        holder.detailText.setVisibility(View.VISIBLE);
                    } else { holder.detailText.setText(""); holder.detailText.setVisibility(View.GONE); }
                    if (periodEnd != null && periodStart != null && periodEnd.equals("") == false && periodStart.equals("") == false) {
                        // Shows the request memo and request name joined as "memo / name", and
                        // only when both are non-empty.
                        utility.setHtmlText(holder.periodText, replaceReservedMarkOnce(R.string.sc00g_row_text_period, periodStart + " / " + periodEnd));
                        holder.periodText.setVisibility(View.VISIBLE);
                    } else { holder.periodText.setText(""); holder.periodText.setVisibility(View.GONE); }
                    if (memo != null && memo.equals("") == false) {
                        utility.setHtmlText(holder.memoText, replaceReservedMarkOnce(R.string.sc00g_row_text_memo, memo));
                        holder.memoText.setVisibility(View.VISIBLE);
                    } else { holder.memoText.setText(""); holder.memoText.setVisibility(View.GONE); }
                    if (statusLabel != null && statusLabel.equals("") == false) {
                        utility.setHtmlText(holder.statusText, replaceReservedMarkOnce(R.string.sc00g_row_text_status, statusLabel));
                        holder.statusText.setVisibility(View.VISIBLE);
                    } else { holder.statusText.setText(""); holder.statusText.setVisibility(View.GONE); }
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.actionText.setVisibility(View.VISIBLE);
                    // Only status 1 rows are clickable. The click asks for confirmation before
                    // starting approval filtered by this row's seq.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { confirmKeyRequest(name, filter); }
                    });
                    break;
                case 2:
                    // Error rows show only the message, with the row's name inserted into it.
                    utility.setHtmlText(holder.errorText, replaceReservedMarkOnce(R.string.cmn_list_error_not_found, name));
                    holder.errorText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    utility.setHtmlText(holder.errorText, replaceReservedMarkOnce(R.string.cmn_list_error_server_error, name));
                    holder.errorText.setVisibility(View.VISIBLE);
                    break;
            }
            return view;
        }

        public class ViewHolder {
            TextView titleText;
            RelativeLayout rootLayout;
            ImageView thumbImage;
            LinearLayout infoLayout;
            TextView nameText;
            TextView memoText;
            TextView detailText;
            TextView periodText;
            TextView statusText;
            TextView dateText;
            TextView errorText;
            TextView actionText;
        }
    }

    /**
     * Builds a new untitled dialog anchored top-right, with a 60% dim and a transparent window
     * background; touching outside closes it.
     */
    private void showMenuDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_sc00g_menu_layer);
        dialog.getWindow().setDimAmount(0.6f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.RIGHT;
        dialog.setCanceledOnTouchOutside(true);
        ((RelativeLayout) dialog.findViewById(R.id.sc00g_menu_button_confirm2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the confirmation 50 ms later through the main-thread handler. If building
                // the popup throws, the return skips the dismiss and the menu stays open.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try { confirmAllMiners(); } catch (Exception e) { e.printStackTrace(); return; }
                        try { dialog.dismiss(); } catch (Exception e) {}
                    }
                }, 50);
            }
        });
        dialog.show();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Routes transbox work results by request code. 10031 answers requestInstallSeq, 10032
        // requestKeyRequests, 10033 processNextRequest, and 10025 carries a list page. Result
        // codes 1 and 2 end a work silently; any other non-OK code, or an unknown request code,
        // shows a system-error popup.
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            switch (requestCode) {
                case 10031:
                    switch (resultCode) {
                        // A non-OK lookup leaves requestSeq null and stops the chain, so the next
                        // run repeats the lookup.
                        case Activity.RESULT_OK: String json7 = Worker.readResultFromIntent(intent); onKeyLookupResult(new Work0A0Result(json7)); break;
                        case 1: case 2: break;
                        default: String err7 = activity.getResources().getString(R.string.cmn_popup_error_title_system_error); showPopupNoti(activity, err7, null);
                    }
                    break;
                case 10032:
                    switch (resultCode) {
                        case Activity.RESULT_OK: String json9 = Worker.readResultFromIntent(intent); onKeyRequestList(new Work0A1Result(json9)); break;
                        case 1: case 2: break;
                        default: String err9 = activity.getResources().getString(R.string.cmn_popup_error_title_system_error); showPopupNoti(activity, err9, null);
                    }
                    break;
                case 10033:
                    switch (resultCode) {
                        // A non-OK accept does not call processNextRequest again, so the remaining
                        // requesters wait in pendingRequests until the next onKeyRequestList.
                        case Activity.RESULT_OK: String json10 = Worker.readResultFromIntent(intent); onKeyRequestAccepted(new Work0A2Result(json10)); break;
                        case 1: case 2: break;
                        default: String err10 = activity.getResources().getString(R.string.cmn_popup_error_title_system_error); showPopupNoti(activity, err10, null);
                    }
                    break;
                case 10025:
                    try {
                    switch (resultCode) {
                        // Code 1 leaves the list as it is. Code 2 shows the empty/retry footer
                        // through a null result. Any other non-OK code falls out of the switch to
                        // the error popup below.
                        case Activity.RESULT_OK: String json0 = Worker.readResultFromIntent(intent); applyListResult(new Work00UResult(json0)); return;
                        case 1: return;
                        case 2: applyListResult(null); return;
                    }
                    String err0 = activity.getResources().getString(R.string.cmn_popup_error_title_system_error); showPopupNoti(activity, err0, null);
                    } catch (Exception e) { e.printStackTrace(); showPopupNoti(activity, e, null); }
                    return;
                default:
                    String errOther = activity.getResources().getString(R.string.cmn_popup_error_title_system_error); showPopupNoti(activity, errOther, null);
            }
        } catch (Exception e) { e.printStackTrace(); showPopupNoti(activity, e, null); }
    }

    public final void applyListResult(Work00UResult result) {
        // The refresh animation is ended and the footer spinner hidden for every outcome. A null
        // or failed result then shows the empty/retry footer and sets loading, so scrolling cannot
        // request again until retry.
        try { listView.onRefreshComplete(); } catch (Exception e1) {}
        try {
            loadingLayout.setVisibility(View.GONE);
            if (result == null) { emptyLayout.setVisibility(View.VISIBLE); loading = true; }
            else if (result.isSuccess()) {
                TransBoxAl core = getTransBoxCore();
                int type = Integer.valueOf(result.getB());
                List<KeyRequestListItem> list = result.getItems();
                // -1: newer items pulled in at the top
                if (-1 == type) {
                    // Walking the page backwards and inserting each row at index 0 keeps the
                    // page's own order at the top. For a page [A, B, C] the inserts give C, then B
                    // C, then A B C, ahead of the older rows. lastSeq is not moved on this path.
                    if (list.size() > 0) {
                        for (int i = list.size(); i > 0; i--) {
                            KeyRequestListItem item = list.get(i - 1);
                            String date_seq = item.getSeq();
                            String date_iid = item.getInstallSeq();
                            // Past time and seq must parse as long. A NumberFormatException stops
                            // the loop and the outer catch only prints it; rows already inserted
                            // stay in items without a notifyDataSetChanged call.
                            long date_past = Long.valueOf(item.getPastTime());
                            String date_status = item.getStatus();
                            item.getFilter();
                            String common_name = item.getName();
                            String common_detail = item.getDetail();
                            String key_request_period_start = item.getPeriodStart();
                            String key_request_period_end = item.getPeriodEnd();
                            String key_request_name = item.getRequestName();
                            String key_request_info = item.getRequestInfo();
                            String key_request_memo = item.getRequestMemo();
                            String key_request_date = item.getRequestDate();
                            String key_requester_name = item.getRequesterName();
                            String key_requester_info = item.getRequesterInfo();
                            Obj obj = new Obj();
                            obj.setName(common_name);
                            obj.setDate(core.formatDate(date_past));
                            obj.setInstallSeq(date_iid);
                            obj.setStatus(date_status);
                            obj.setSeq(date_seq);
                            obj.setDetail(common_detail);
                            obj.setPeriodStart(key_request_period_start);
                            obj.setPeriodEnd(key_request_period_end);
                            obj.setRequestName(key_request_name);
                            obj.setRequestInfo(key_request_info);
                            obj.setRequestMemo(key_request_memo);
                            obj.setRequestDate(key_request_date);
                            obj.setRequesterName(key_requester_name);
                            obj.setRequesterInfo(key_requester_info);
                            items.add(0, obj);
                            // Keeps the highest seq seen: with maxSeq 38 and page seqs 41, 40 and
                            // 39, it ends at 41.
                            if (maxSeq < Long.valueOf(date_seq)) maxSeq = Long.valueOf(date_seq);
                        }
                        adapter.notifyDataSetChanged();
                        // loading is cleared only when rows arrived; an empty top page leaves it
                        // as it was.
                        loading = false;
                    }
                } else {
                    if (list.size() > 0) {
                        // Older-page rows are appended in the page's order.
                        for (int i = 0; i < list.size(); i++) {
                            KeyRequestListItem item = list.get(i);
                            String date_seq = item.getSeq();
                            String date_iid = item.getInstallSeq();
                            long date_past = Long.valueOf(item.getPastTime());
                            String date_status = item.getStatus();
                            item.getFilter();
                            String common_name = item.getName();
                            String common_detail = item.getDetail();
                            String key_request_period_start = item.getPeriodStart();
                            String key_request_period_end = item.getPeriodEnd();
                            String key_request_name = item.getRequestName();
                            String key_request_info = item.getRequestInfo();
                            String key_request_memo = item.getRequestMemo();
                            String key_request_date = item.getRequestDate();
                            String key_requester_name = item.getRequesterName();
                            String key_requester_info = item.getRequesterInfo();
                            Obj obj = new Obj();
                            obj.setName(common_name);
                            obj.setDate(core.formatDate(date_past));
                            obj.setInstallSeq(date_iid);
                            obj.setStatus(date_status);
                            obj.setSeq(date_seq);
                            obj.setDetail(common_detail);
                            obj.setPeriodStart(key_request_period_start);
                            obj.setPeriodEnd(key_request_period_end);
                            obj.setRequestName(key_request_name);
                            obj.setRequestInfo(key_request_info);
                            obj.setRequestMemo(key_request_memo);
                            obj.setRequestDate(key_request_date);
                            obj.setRequesterName(key_requester_name);
                            obj.setRequesterInfo(key_requester_info);
                            items.add(obj);
                            // The last appended row becomes the cursor fetchNextPage sends next.
                            // For example, a page ending with seq 11 leaves lastSeq "11".
                            lastSeq = date_seq;
                            if (maxSeq < Long.valueOf(date_seq)) maxSeq = Long.valueOf(date_seq);
                        }
                        adapter.notifyDataSetChanged();
                        loading = false;
                    }
                    // 0: no further pages
                    if (0 == type || list.size() == 0) listView.getRefreshableView().removeFooterView(footerView);
                }
            } else { emptyLayout.setVisibility(View.VISIBLE); loading = true; }
            // The floating menu button shows only while the list has rows, so an error result that
            // arrives with rows still present keeps it visible.
            if (items.size() == 0) floatingButton.setVisibility(View.GONE);
            else floatingButton.setVisibility(View.VISIBLE);
        } catch (Exception e2) { e2.printStackTrace(); }
    }

    private void setFilterAndLoad(String filter) {
        // Remembers the filter for the broadcast in onKeyRequestList, then starts the chain with
        // the requester-list work.
        filterMode = filter;
        requestKeyRequests(filter);
    }

    private void requestInstallSeq() {
        // Asks for the value kept in requestSeq; its 10031 result continues the chain in
        // onKeyLookupResult.
        Work0A0WorkerParam param = new Work0A0WorkerParam();
        param.transBoxCode = transBoxCode;
        doTransBoxWork(10031, param);
    }

    private void onKeyLookupResult(Work0A0Result result) throws Exception {
        // Any failure is only printed, and the chain stops there.
        try { requestSeq = result.getValue(); processNextRequest(); } catch (Exception e) { e.printStackTrace(); }
    }

    private void confirmKeyRequest(String name, String filter) {
        // Yes starts approval filtered by the tapped row's seq; No only dismisses.
        // setCancelable(false) keeps back from closing the popup.
        String msg = replaceReservedMarkOnce(R.string.sc00g_popup_title_key_request, name);
        PopupQuestion pq = new PopupQuestion(activity, msg);
        pq.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
            @Override
            public void onClickButtonNo() { try { pq.dismiss(); } catch (Exception e) {} }
        });
        pq.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
            @Override
            public void onClickButtonYes() { setFilterAndLoad(filter); }
        });
        pq.setCancelable(false);
        pq.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {}
        });
        pq.show();
    }

    private void confirmAllMiners() {
        // Same confirmation as confirmKeyRequest, but with filter "0", which onKeyRequestList maps
        // to plusMiner "MINER_ALL".
        String msg = getResources().getString(R.string.sc00g_popup_title_key_request_all_miner);
        PopupQuestion pq = new PopupQuestion(activity, msg);
        pq.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
            @Override
            public void onClickButtonNo() { try { pq.dismiss(); } catch (Exception e) {} }
        });
        pq.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
            @Override
            public void onClickButtonYes() { setFilterAndLoad("0"); }
        });
        pq.setCancelable(false);
        pq.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {}
        });
        pq.show();
    }

    private void requestKeyRequests(String filter) {
        // Sends the filter as dataKeyRequestSeq; the answer arrives under request code 10032.
        Work0A1WorkerParam param = new Work0A1WorkerParam();
        param.transBoxCode = transBoxCode;
        param.dataKeyRequestSeq = filter;
        doTransBoxWork(10032, param);
    }

    private void onKeyRequestList(Work0A1Result result) throws Exception {
        try {
            // Appends the returned requesters to the queue, then takes the next step: the
            // requestSeq lookup while it is still null, otherwise the first accept.
            List<Work0A1Result.DataKeyRequesterPublicKeyInfo> requesters = result.toKeyRequesters();
            pendingRequests.addAll(requesters);
            if (requestSeq == null) requestInstallSeq();
            else processNextRequest();
            // The MYBOX_UPDATE broadcast goes out as soon as the first step has started, not after
            // the queue is drained. keyRequestCount is always "1", and plusMiner is "MINER_ALL"
            // only for the all-filter "0".
            ObjParcelable param = new ObjParcelable();
            param.action = "MYBOX_UPDATE_KEY_REQUEST";
            param.boxCode = transBoxCode;
            param.keyRequestCount = "1";
            if (filterMode.equals("0")) param.plusMiner = "MINER_ALL";
            else param.plusMiner = "MINER";
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_PARCELABLE_PARAM", param);
            Intent i = new Intent();
            i.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
            i.putExtra("Type", "MYBOX_UPDATE");
            i.putExtra("KEY_BUNDLE_PARAM", bundle);
            activity.sendBroadcast(i);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void processNextRequest() {
        // Each call handles one requester, and the accept result calls back in, so the queue
        // drains one round trip at a time. An empty queue ends the chain: it clears the rows,
        // resets both cursors to their starting values and requests the list from the start.
        try {
            if (pendingRequests.size() == 0) {
                items.clear();
                adapter.notifyDataSetChanged();
                maxSeq = -1;
                lastSeq = "-1";
                requestList();
            } else {
                // Field mapping into the accept work: expiresAt goes to encryptDataKey, identifier
                // to encryptDataKeySeq, keyType to aesDataKeyEncryptKeySeq, publicKey to
                // requesterPublicKeyInfo, and the cached requestSeq to publicKeyInfo.
                Work0A1Result.DataKeyRequesterPublicKeyInfo info = pendingRequests.remove(0);
                String keyRequestName = info.identifier;
                String keyRequesterPublicKey = info.publicKey;
                String keyRequestInfo = info.createdAt;
                String keyRequestPeriodStart = info.keyType;
                String keyRequestPeriodEnd = info.expiresAt;
                Work0A2WorkerParam param = new Work0A2WorkerParam();
                param.encryptDataKey = keyRequestPeriodEnd;
                param.publicKeyInfo = requestSeq;
                param.encryptDataKeySeq = keyRequestName;
                param.aesDataKeyEncryptKeySeq = keyRequestPeriodStart;
                param.requesterPublicKeyInfo = keyRequesterPublicKey;
                doTransBoxWork(10033, param);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void onKeyRequestAccepted(Work0A2Result result) throws Exception {
        try {
            // Announces each accepted request with the seq from its result, then moves to the next
            // queued requester. A failure before processNextRequest stops the chain with the rest
            // still queued.
            String dataKeyRequestSeq = result.getValue();
            Intent broadcastIntent = new Intent("com.zalriza.dkp.al.android.SC00GActivity.ACTION_DATA_KEY_REQUEST_ACCEPTED");
            broadcastIntent.putExtra("dataKeyRequestSeq", dataKeyRequestSeq);
            sendBroadcast(broadcastIntent);
            processNextRequest();
        } catch (Exception e) { e.printStackTrace(); }
    }

    public final Work00UResult fetchNextPage() throws Exception {
        // Builds the request from the current cursors; lastSeq is parsed as long, so a non-numeric
        // value throws. The worker's run is called directly and its result read right after. A
        // failed result returns null, which applyListResult treats as the empty/retry state; a
        // Wc01 or Wc02 failure also makes the application show a notification and restart.
        Work00UWorkerParam param = new Work00UWorkerParam();
        param.transBoxCode = transBoxCode;
        param.maxSeq = maxSeq;
        param.lastSeq = Long.valueOf(lastSeq);
        param.pageSize = pageSize;
        Work00UWorker worker = new Work00UWorker(getTransBoxApplicationContext(), mHandlerForTransBoxWork, param);
        worker.run();
        Work00UResult result = worker.getResult();
        if (result.isSuccess()) return result;
        else if (result.isWc01OrWc02()) getTransBoxApplicationContext().showNotificationAndRestart(this);
        return null;
    }

    public final Work00UResult fetchFirstPage() throws Exception {
        // Same as fetchNextPage, but it always sends lastSeq -1 and ignores the cursor, while
        // still sending the current maxSeq.
        Work00UWorkerParam param = new Work00UWorkerParam();
        param.transBoxCode = transBoxCode;
        param.maxSeq = maxSeq;
        param.lastSeq = -1L;
        param.pageSize = pageSize;
        Work00UWorker worker = new Work00UWorker(getTransBoxApplicationContext(), mHandlerForTransBoxWork, param);
        worker.run();
        Work00UResult result = worker.getResult();
        if (result.isSuccess()) return result;
        else if (result.isWc01OrWc02()) getTransBoxApplicationContext().showNotificationAndRestart(this);
        return null;
    }
}
