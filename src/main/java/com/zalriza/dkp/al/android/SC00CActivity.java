/*
 * Shows a paged, pull-to-refresh list of timeline events and lets the user open each one. onCreate
 * builds the list with a paging footer. Pulling down calls loadNewer, while reaching the end of
 * the list or pressing the footer button calls loadOlder; each only queues a command string on the
 * QueThread. onQueThreadResult hands the finished Work0ADResult to showResult, which prepends
 * newer items or appends an older page to the shared items list and advances the lastId and
 * latestId cursors that fetchUpdates and fetchLatest send as their request range. The loading flag
 * blocks further automatic loads while one is pending, after an error, or once nothing is left.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalriza.dkp.al.android.chat.ui.contacts.activites.ChkIsNeedContactSyncActivity;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.transboxwork.Work0ADWorker;
import com.zalriza.dkp.al.android.transboxwork.Work0ADWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.result.Work0ADResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("all")
public class SC00CActivity extends BasicAppCompatActivity implements AbsListView.OnScrollListener, TransBoxApplication.Listener {

    /**
     * Page size sent to the worker by both fetchUpdates and fetchLatest; static, so every instance
     * of this screen shares it.
     */
    private static int pageSize = 20;
    /**
     * Kept as a field so that anonymous listeners and the inner adapter can reach the activity
     * without qualifying this.
     */
    private Activity activity = this;
    private Utility utility = null;
    /**
     * Background queue that receives the GET_LIST and GET_LIST_UP commands; it is stopped in
     * onDestroy.
     */
    private QueThread queThread = null;

    // - listview
    private PullToRefreshListView listView = null;
    private ListViewAdapter adapter = null;
    private ArrayList<Obj> items = null;
    private LayoutInflater inflater = null;
    /**
     * Paging footer that holds the loading spinner, the network error panel and the retry button;
     * it is removed for good once the server reports that no older items remain.
     */
    private View footerView = null;

    private LinearLayout loadingLayout = null;
    private LinearLayout errorLayout = null;
    private Button moreButton = null;
    /**
     * Cursor for older pages, kept as the id string of the last item appended by showResult. It
     * starts at "-1", and fetchUpdates parses it with Long.valueOf, so it must always hold a
     * numeric string.
     */
    private String lastId = "-1";
    /**
     * Starts true so that scroll callbacks arriving before onCreate has finished cannot start a
     * load. It is reset to false only at the end of onCreate and after an older page is appended
     * successfully.
     */
    private boolean loading = true;
    /**
     * Highest item id seen so far, taken from both the newer and the older branches of showResult,
     * and sent as fromId in every request; -1 until the first item arrives.
     */
    private  long latestId = -1;


    /*******************************************************************************************
     * Override(Activity)
     *******************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc00c);

        this.utility = new Utility(SC00CActivity.this.activity);
        // Created per activity with this activity as its view context; each queued
        // QueThreadInfoObj also carries this activity in its view field.
        this.queThread = new QueThread(this.activity, this.activity.getApplicationContext());

        ((TextView) this.findViewById(R.id.header_text_message)).setText(utility.getStringResource(R.string.alarmbox));

        // back
        ImageButton btn = (ImageButton) activity.findViewById(R.id.header_button_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SC00CActivity.this.finish();
            }
        });

        // list
        this.items = new ArrayList<Obj>();
        this.listView = (PullToRefreshListView) activity.findViewById(R.id.msg_listview);
        // A pull gesture only queues a refresh. The pull indicator keeps spinning until showResult
        // calls onRefreshComplete.
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNewer();
            }
        });        
        // The adapter keeps a reference to this same items list rather than a copy, so showResult
        // can change items and then call notifyDataSetChanged to redraw.
        this.adapter = new ListViewAdapter(activity, activity, items);
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is attached below with addFooterView rather than
        // added as a normal child.
        this.footerView = inflater.inflate(R.layout.basic_paging, null, false);
        this.loadingLayout = (LinearLayout) this.footerView.findViewById(R.id.lay_loadingimg);
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.errorLayout = (LinearLayout) this.footerView.findViewById(R.id.lay_neterr);
        this.errorLayout.setVisibility(View.GONE);
        this.moreButton = (Button) this.footerView.findViewById(R.id.button);
        // Retry after an error. It restores the spinner and hides the error panel before
        // loadOlder, because showResult only hides the spinner and never re-shows it.
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);

                loadOlder();
            }
        });
        // The footer must be added before setAdapter; on older ListView versions, adding a footer
        // after the adapter is set throws.
        this.listView.getRefreshableView().addFooterView(footerView);
        this.listView.getRefreshableView().setOnScrollListener(this);
        this.listView.getRefreshableView().setAdapter(adapter);

        // Only now can onScroll trigger paging, since every view it relies on has been created.
        this.loading = false;
    }

    /**
     * Queues the newer-items request. Unlike loadOlder, it leaves the loading flag alone, so a
     * pull can run while an older page is pending.
     */
    private void loadNewer() {
        QueThreadInfoObj qtio = new QueThreadInfoObj();
        qtio.setAction("SC00CActivity");
        qtio.setCommand("GET_LIST_UP");
        qtio.view = SC00CActivity.this;

        this.queThread.enqueue(qtio);
    }

    /**
     * Sets loading first so that repeated onScroll callbacks during the same fling cannot queue
     * the same page twice.
     */
    private void loadOlder() {
        this.loading = true;

        QueThreadInfoObj qtio = new QueThreadInfoObj();
        qtio.setAction("SC00CActivity");
        qtio.setCommand("GET_LIST");
        qtio.view = SC00CActivity.this;

        this.queThread.enqueue(qtio);
    }

    /**
     * Both commands share one handler because showResult tells newer from older results by the
     * remaining count they carry, not by the command. Any other command is ignored.
     */
    public void onQueThreadResult(QueThreadInfoObj qtio){
        if ( qtio.getCommand().equals("GET_LIST") ){
            Work0ADResult result = (Work0ADResult)qtio.result;
            showResult(result);
        }
        else if ( qtio.getCommand().equals("GET_LIST_UP") ) {
            Work0ADResult result = (Work0ADResult)qtio.result;
            showResult(result);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {

        // Each teardown step has its own catch block, so a failure in one still lets the listener
        // removal and super.onDestroy run.
        try {
            this.queThread.stopWorker();
        } catch (Exception e){}


        try {
            this.adapter.pictureLoader.destroy();
        } catch (Exception e){}

        // Undoes the registration that fetchUpdates or fetchLatest make when a result is flagged
        // by isWc01OrWc02; removal is attempted even when no registration took place.
        this.getTransBoxApplicationContext().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This check runs first, so while a load is pending or paging has ended, no position
        // arithmetic is done.
        if ( this.loading ) return;
        // Fires when the last rows are on screen. For example, with 20 rows in total and 8
        // visible, scrolling to first index 12 gives 12 >= 20 - 8 and asks for the next page.
        if (firstVisibleItem >= totalItemCount - visibleItemCount) {
            if (totalItemCount == 0) {
                return;
            }
            if ( ! this.loading ) {
                loadOlder();
            }
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 9999 is the request code that every row click passes to goToSC00D, and its result needs
        // no handling here.
        if ( requestCode == 9999 ) {
            return;
        }
        try {
            // For request code 10043, RESULT_OK delivers a worker result in the intent that is
            // shown like a queued result. Code 2 shows the error footer through a null result, and
            // code 1 and any other result codes do nothing.
            if ( requestCode == 10043 ) {
                if ( resultCode == Activity.RESULT_OK ) {
                    this.clearBadge();

                    String result = Worker.readResultFromIntent(data);
                    Work0ADResult result0AD = new Work0ADResult(result);
                    showResult(result0AD);
                    return;
                }
                else if ( resultCode == 2 ) {
                    showResult(null);
                    return;
                }
                else if ( resultCode == 1 ) {
                    return;
                }
            }
            else {
                // Every request code other than 9999 and 10043 is treated as a session problem and
                // only shows the relogin message.
                String msg = this.activity.getResources().getString(R.string.need_relogin);
                this.showPopupNoti(this.activity, msg, null);
                return;
            }
        } catch (Exception e) {
            // Parsing errors in the returned data are reported to the user in a popup instead of
            // failing silently.
            e.printStackTrace();
            this.showPopupNoti(this.activity, e, null);
        }
    }

    /**
     * Applies one result to the list. A null or failed result shows the error footer and sets
     * loading, so paging waits for the retry button. A remaining count of -1 marks newer items to
     * prepend; any other count marks an older page to append.
     */
    public final void showResult(Work0ADResult result) {
        try {
            // Kept in its own try so the pull indicator is released even if the result handling
            // below fails.
            this.listView.onRefreshComplete();
        }catch (Exception e){}
        try {
            this.loadingLayout.setVisibility(View.GONE);
            if (result == null) {
                this.errorLayout.setVisibility(View.VISIBLE);
                this.loading = true;
            }
            else {
                if ( result.isSuccess() ) {
                    // The second value must parse as an integer; otherwise the outer catch drops
                    // the whole result after only the spinner has been hidden.
                    int remainedCount = Integer.valueOf(result.getSecondValue());
                    List<Work0ADResult.TimeLineEventListItem> list = result.toTimeLineEvents();
                    if ( -1 == remainedCount ) {
                        // newer items go to the top, oldest of them first

                        if (list.size() > 0) {
                            ArrayList<Obj> newItems = new ArrayList<Obj>();

                            // Walking backwards while inserting at index 0 keeps the server order.
                            // For example, [A, B, C] inserts C, then B, then A, leaving A, B, C at
                            // the top.
                            for (int i = list.size(); i > 0; i--) {
                                Work0ADResult.TimeLineEventListItem item = list.get(i - 1);

                                String a = item.id;
                                String b = item.title;
                                String c = item.description;
                                String d = item.date;
                                String e = item.location;
                                String f = item.status;

                                Obj obj = new Obj();
                                obj.setId(a);
                                // Field mapping that getView relies on: description becomes the
                                // category (parsed there as the integer row type), location
                                // becomes the JSON data, and status and date must also be numeric
                                // strings.
                                obj.setCategory(c);
                                obj.setDate(d);
                                obj.setData(e);
                                obj.setStatus(f);

                                this.items.add(0, obj);

                                // Ids must be numeric; a non-numeric id throws here and stops the
                                // rest of the batch, although the rows already inserted stay in
                                // the list.
                                long tmpId = Long.valueOf(a);
                                if (  latestId < tmpId ) {
                                    latestId = tmpId;
                                }
                            }
                            this.adapter.notifyDataSetChanged();

                        }
                    }
                    else {
                        if (list.size() > 0) {
                            ArrayList<Obj> newItems = new ArrayList<Obj>();

                            for (int i = 0; i < list.size(); i++) {
                                Work0ADResult.TimeLineEventListItem item = list.get(i);

                                String a = item.id;
                                String b = item.title;
                                String c = item.description;
                                String d = item.date;
                                String e = item.location;
                                String f = item.status;

                                Obj obj = new Obj();
                                obj.setId(a);
                                obj.setCategory(c);
                                obj.setDate(d);
                                obj.setData(e);
                                obj.setStatus(f);

                                this.items.add(obj);

                                // Overwritten on every appended row, so after the loop it holds
                                // the id of the last row of this page, which becomes the toId of
                                // the next fetchUpdates.
                                lastId = a;
                                long tmpId = Long.valueOf(a);
                                if (  latestId < tmpId ) {
                                    latestId = tmpId;
                                }
                            }
                            this.adapter.notifyDataSetChanged();
                            // Paging resumes only when rows were actually added. An empty page
                            // leaves loading unchanged, and the check below then ends paging.
                            this.loading = false;

                        }
                        // A remaining count of 0, or an empty page, ends paging: the footer is
                        // removed and loading stays true, so onScroll never asks again. For
                        // example, a page of 7 rows with 0 remaining shows the 7 rows and then
                        // removes the footer.
                        if (remainedCount == 0 || list.size() == 0) {
                            this.listView.getRefreshableView().removeFooterView(footerView);
                            this.loading = true;
                        }
                    }
                }
                else {
                    // Failed result: the error panel with the retry button replaces the spinner,
                    // and loading stays true until the button calls loadOlder.
                    this.errorLayout.setVisibility(View.VISIBLE);
                    this.loading = true;
                }


                // Runs for every non-null result, including failures, so opening this list always
                // clears the badge, the bell and the notification.
                this.clearBadge();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the worker synchronously on the calling thread and asks for the range from latestId to
     * the numeric lastId. It returns null on any failure; when isWc01OrWc02 is true, it first
     * registers this activity as a TransBoxApplication listener.
     */
    public final Work0ADResult fetchUpdates() throws Exception {
        Work0ADWorkerParam input = new Work0ADWorkerParam();
        input.fromId = latestId;
        // Throws NumberFormatException if lastId is not numeric, which propagates to the caller
        // through the declared throws Exception.
        input.toId = Long.valueOf(lastId);
        input.pageSize = pageSize;

        Work0ADWorker worker = new Work0ADWorker(this.getTransBoxApplicationContext(), this.mHandlerForTransBoxWork, input);


        // run() is called directly, not started on a new thread, so getResult is read only after
        // the work has finished.
        worker.run();
        Work0ADResult work0ADResult = worker.getResult();


        if ( work0ADResult.isSuccess() ) {
            return work0ADResult;
        }
        else {
            if ( work0ADResult.isWc01OrWc02() ) {
                this.getTransBoxApplicationContext().addListener(this);
                return null;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Same as fetchUpdates except that toId is fixed at -1 instead of the older-page cursor, so
     * only the newer bound comes from the list state.
     */
    public final Work0ADResult fetchLatest() throws Exception {
        Work0ADWorkerParam input = new Work0ADWorkerParam();
        input.fromId = latestId;
        input.toId = -1L;
        input.pageSize = pageSize;

        Work0ADWorker worker = new Work0ADWorker(this.getTransBoxApplicationContext(), this.mHandlerForTransBoxWork, input);


        worker.run();
        Work0ADResult work0ADResult = worker.getResult();


        if ( work0ADResult.isSuccess() ) {
            return work0ADResult;
        }
        else {
            if ( work0ADResult.isWc01OrWc02() ) {
                this.getTransBoxApplicationContext().addListener(this);
                return null;
            }
            else {
                return null;
            }
        }
    }

    /*******************************************************************************************
     * private
     *******************************************************************************************/
    private void clearBadge() {
        try {
            // reset the launcher badge count
            Intent intentBadgeUpdate = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            // Names this package and SC030Activity as the launcher entry whose badge is reset to
            // 0.
            intentBadgeUpdate.putExtra("badge_count_package_name", "com.zalriza.dkp.al.android");
            intentBadgeUpdate.putExtra("badge_count_class_name", "com.zalriza.dkp.al.android.SC030Activity");
            intentBadgeUpdate.putExtra("badge_count", 0);
            this.activity.getApplicationContext().sendBroadcast(intentBadgeUpdate);

            // Stored with commit, which writes synchronously, so the zero count is saved before
            // the broadcasts go out.
            TransBoxApplication.prefs.edit().putInt("BADGE_COUNT", 0).commit();

            // hide the alarm bell
            Intent localIntent = new Intent();
            // Broadcast to the app's own receiver action with type ALARMBELL_DISAPPEAR; it must
            // match what that receiver expects.
            localIntent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
            localIntent.putExtra("Type", "ALARMBELL_DISAPPEAR");
            this.activity.sendBroadcast(localIntent);

            // remove the status bar notification
            NotificationManager mNotificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels the status bar notification posted under this fixed id; the cancel only
            // matches if the poster used the same id and a null tag.
            mNotificationManager.cancel(839280);
        }catch (Exception e){}
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // ignore
    }


    /*******************************************************************************************
     * inner class
     *******************************************************************************************/
    public class ListViewAdapter extends BaseAdapter {
        /*******************************************************************************************
         * constructor
         *******************************************************************************************/
        public PictureLoader pictureLoader;

        /**
         * Shares the caller's list, so the activity's changes to items show up here after
         * notifyDataSetChanged.
         */
        public ListViewAdapter(Activity activity, Context context, List<Obj> aData) {
            this.activity = activity;
            this.context = context;
            this.items = aData;

            this.inflater = LayoutInflater.from(this.context);
            // Snapshot of the items at construction time; for this activity the list is still
            // empty when the adapter is built.
            this.itemsCopy = new ArrayList<Obj>();
            this.itemsCopy.addAll(this.items);

            //picture loader
            pictureLoader = new PictureLoader(context, "transbox/image/cacheimg", "CACHE_AND_INTERNET", "FRAG", "CACHE", "NO_HEIGHT_CONTROL", "HUMAN");
        }

        /*******************************************************************************************
         * Override
         *******************************************************************************************/
        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.getItemAt(position);
        }

        public Obj getItemAt(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id changes when newer items are prepended above it.
            return position;
        }

        /**
         * Reuses row views through ViewHolder. Each call first resets every piece of per-row state
         * (visibility, click listeners, background) because a recycled view still carries the
         * previous row's settings. The category then chooses the layout variant.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View convertViewToReturn;

            // A new row view is inflated only when the list has none to recycle; otherwise its
            // holder comes back from the tag set here.
            if (convertView == null) {
                holder = new ViewHolder();
                convertViewToReturn = this.inflater.inflate(R.layout.sc00c_row, parent, false);
                holder.container = (RelativeLayout) convertViewToReturn.findViewById(R.id.container);
                holder.titleText = (TextView) convertViewToReturn.findViewById(R.id.titleText);
                holder.actionContainer = (RelativeLayout) convertViewToReturn.findViewById(R.id.actionContainer);
                holder.thumbnail = (ImageView) convertViewToReturn.findViewById(R.id.thumbnail);
                holder.infoLayout = (LinearLayout) convertViewToReturn.findViewById(R.id.infoLayout);
                holder.nameText = (TextView) convertViewToReturn.findViewById(R.id.nameText);
                holder.subText = (TextView) convertViewToReturn.findViewById(R.id.subText);
                holder.timeText = (TextView) convertViewToReturn.findViewById(R.id.timeText);
                holder.badgeImage = (ImageView) convertViewToReturn.findViewById(R.id.badgeImage);

                convertViewToReturn.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
                convertViewToReturn = convertView;
            }

            TransBoxAl transBoxCore = SC00CActivity.this.getTransBoxCore();

            // read the row data
            Obj obj = this.items.get(position);
            String id = obj.getId();
            // These parses sit outside the try below, so category, date and status must be numeric
            // strings, or getView itself throws.
            int dataCategory = Integer.parseInt(obj.getCategory());
            long date = Long.parseLong(obj.getDate());
            String jsonData = obj.getData();
            int status = Integer.parseInt(obj.getStatus());
            String dateTimeFormatted = transBoxCore.formatDateTime(date);

            // JSON errors inside this block, such as a missing key, are only logged, and the row
            // is returned in its reset state with every optional view hidden.
            try {
                holder.thumbnail.setVisibility(View.GONE);
                holder.thumbnail.setOnClickListener(null);
                holder.thumbnail.setClickable(false);
                holder.nameText.setVisibility(View.GONE);
                holder.subText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);

                holder.badgeImage.setVisibility(View.GONE);
                String textPayload = null;
                convertViewToReturn.setOnClickListener(null);
                holder.actionContainer.setVisibility(View.VISIBLE);
                // Every row starts with the new-message colour; a status of 1 switches it to the
                // other colour, and all other status values keep the default.
                holder.container.setBackgroundColor(ContextCompat.getColor(this.context, R.color.msgWrapperNewMessage));

                switch (status) {
                    case 1:
                        holder.container.setBackgroundColor(ContextCompat.getColor(this.context, R.color.msgWrapperiOS));
                        break;
                }

                JSONObject jObj = new JSONObject(jsonData);

                // Row types 1 to 7 are handled. Any other category leaves the row with only its
                // background, because every optional view stays hidden.
                switch (dataCategory) {

                    //is alarm without thumbnail
                    case 1:

                        holder.thumbnail.setImageResource(R.drawable.head_imgd);
                        utility.setHtmlTextFromResource(holder.subText, R.string.new_power_noti_msg);
                        holder.timeText.setText(dateTimeFormatted);

                        // > setVisibility
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        holder.subText.setVisibility(View.VISIBLE);
                        holder.timeText.setVisibility(View.VISIBLE);

                        break;

                    //is alarm less msg
                    case 2:
                        // Types 2 to 6 read keys b to f from the data JSON; f is the install
                        // sequence passed on when the row is tapped.
                        String alarmTitle = jObj.getString("b");
                        String alarmSender = jObj.getString("c");
                        String alarmName = jObj.getString("d");
                        String textMsg = jObj.getString("e");
                        String alarmInstallSeq = jObj.getString("f");

                        holder.thumbnail.setImageResource(R.drawable.head_imgd);
                        holder.nameText.setText(alarmName);

                        utility.setHtmlText(holder.subText, SC00CActivity.this.replaceReservedMarkOnce(R.string.hwalarm_txt_only_msg, textMsg));
                        holder.timeText.setText(dateTimeFormatted);

                        // The row opens SC00D with request code 9999, whose result
                        // onActivityResult then ignores.
                        convertViewToReturn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SC00CActivity.this.goToSC00D(9999, alarmInstallSeq);
                            }
                        });

                        holder.thumbnail.setVisibility(View.VISIBLE);
                        // The name line appears only for a non-empty name, so an empty name does
                        // not leave a blank gap.
                        if (alarmName != null && alarmName.length() > 0)
                            holder.nameText.setVisibility(View.VISIBLE);
                        holder.subText.setVisibility(View.VISIBLE);
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.badgeImage.setVisibility(View.VISIBLE);
                        break;

                    //is alarm with thumbnail
                    case 3:
                        String alarmTitle_3 = jObj.getString("b");
                        final String alarmSender_3 = jObj.getString("c");
                        String alarmName_3 = jObj.getString("d");
                        final String textMsg_3 = jObj.getString("e");
                        final String alarmInstallSeq_3 = jObj.getString("f");

                        // Starts as null, so without a g key the row click passes a null thumbnail
                        // URL.
                        String imgUrl = textPayload;
                        if (jObj.has("g")) {
                            imgUrl = jObj.getString("g");
                        }

                        // Type 3 shows the sender's box image instead of the default head image,
                        // and tapping the thumbnail opens that sender's SC00RActivity.
                        TransBoxUtil.loadBoxImageFromActivity(SC00CActivity.this, alarmSender_3, holder.thumbnail);

                        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", alarmInstallSeq_3);
                                startActivity(intent);
                            }
                        });


                        holder.nameText.setText(alarmName_3);

                        utility.setHtmlText(holder.subText, SC00CActivity.this.replaceReservedMarkOnce(R.string.hwalarm_txt_msg, textMsg_3));
                        holder.timeText.setText(dateTimeFormatted);
                        holder.actionContainer.setVisibility(View.VISIBLE);

                        final String alarmThumnailUrl = imgUrl;
                        // Unlike the other types, a type 3 row click also passes the sender, the
                        // message text and the thumbnail URL to goToSC00D.
                        convertViewToReturn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToSC00D(9999, alarmInstallSeq_3, alarmSender_3, textMsg_3, alarmThumnailUrl);
                            }
                        });

                        holder.thumbnail.setVisibility(View.VISIBLE);
                        if (alarmName_3 != null && alarmName_3.length() > 0)
                            holder.nameText.setVisibility(View.VISIBLE);
                        holder.subText.setVisibility(View.VISIBLE);
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.badgeImage.setVisibility(View.VISIBLE);
                        break;

                    //is photo without thumbnail
                    case 4:
                        String photoTitle_4 = jObj.getString("b");
                        String photoSender_4 = jObj.getString("c");
                        final String photoName_4 = jObj.getString("d");
                        String textMsg_4 = jObj.getString("e");
                        final String alarmInstallSeq_4 = jObj.getString("f");

                        holder.thumbnail.setImageResource(R.drawable.head_imgd);
                        holder.nameText.setText(photoName_4);

                        // Types 2 to 5 differ mainly in which string resource wraps the e message
                        // through replaceReservedMarkOnce.
                        utility.setHtmlText(holder.subText, SC00CActivity.this.replaceReservedMarkOnce(R.string.txt_photo_msg, textMsg_4));
                        holder.timeText.setText(dateTimeFormatted);

                        holder.actionContainer.setVisibility(View.VISIBLE);
                        convertViewToReturn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SC00CActivity.this.goToSC00D(9999, alarmInstallSeq_4);
                            }
                        });
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        if (photoName_4 != null && photoName_4.length() > 0)
                            holder.nameText.setVisibility(View.VISIBLE);
                        holder.subText.setVisibility(View.VISIBLE);
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.badgeImage.setVisibility(View.VISIBLE);
                        break;

                    case 5:
                        String textTitle_5 = jObj.getString("b");
                        String textSender = jObj.getString("c");
                        String textName_5 = jObj.getString("d");
                        String textMsg_5 = jObj.getString("e");
                        final String textInstallSeq_5 = jObj.getString("f");

                        TransBoxUtil.loadBoxImageFromActivity(SC00CActivity.this, textSender, holder.thumbnail);

                        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", textInstallSeq_5);
                                startActivity(intent);
                            }
                        });

                        holder.nameText.setText(textName_5);
                        utility.setHtmlText(holder.subText, SC00CActivity.this.replaceReservedMarkOnce(R.string.txt_msg, textMsg_5));
                        holder.timeText.setText(dateTimeFormatted);
                        holder.actionContainer.setVisibility(View.VISIBLE);
                        convertViewToReturn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SC00CActivity.this.goToSC00D(9999, textInstallSeq_5);
                            }
                        });
                        // > setVisibility
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        if (textName_5 != null && textName_5.length() > 0)
                            holder.nameText.setVisibility(View.VISIBLE);
                        holder.subText.setVisibility(View.VISIBLE);
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.badgeImage.setVisibility(View.VISIBLE);

                        break;

                    // Type 6 carries an extra time in g, which is shown inside the message text,
                    // while the row time still comes from the item date.
                    case 6:
                        String keyStoretoy_6 = jObj.getString("b");
                        String storetoySender_6 = jObj.getString("c");
                        String storetoyName_6 = jObj.getString("d");
                        String storetoyMSG_6 = jObj.getString("e");
                        String storetoyInstallSeq_6 = jObj.getString("f");

                        long storetoyTime_6 = 0;
                        // A missing or JSON-null g leaves the time at 0 before formatting, so the
                        // text still gets a formatted value.
                        if (!jObj.isNull("g")) {
                            String storetoyTime_6_String = jObj.getString("g");
                            storetoyTime_6 = Long.parseLong(storetoyTime_6_String);
                        }

                        final String storetoyMSGFinal_6 = storetoyMSG_6;
                        final String storetoyInstallSeqFinal_6 = storetoyInstallSeq_6;
                        final String storetoyTimeFinal_6 = transBoxCore.formatDateTime(storetoyTime_6);

                        TransBoxUtil.loadBoxImageFromActivity(SC00CActivity.this, storetoySender_6, holder.thumbnail);

                        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", storetoyInstallSeqFinal_6);
                                startActivity(intent);
                            }
                        });

                        // An empty name is not written, and the visibility check below also keeps
                        // the name line hidden for it.
                        if (  storetoyName_6.isEmpty() ) {
                        }
                        else {
                            holder.nameText.setText(storetoyName_6);
                        }
                        // The message and then the formatted g time fill the placeholders of the
                        // resource string in this order.
                        String[] replacements = {storetoyMSGFinal_6, storetoyTimeFinal_6};
                        utility.setHtmlText(holder.subText, ResourceStringUtil.replacePlaceholders(SC00CActivity.this.activity.getResources().getString(R.string.storetoy_recive_new_msg), replacements));
                        holder.timeText.setText(dateTimeFormatted);
                        holder.actionContainer.setVisibility(View.VISIBLE);
                        convertViewToReturn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SC00CActivity.this.goToSC00D(9999, storetoyInstallSeqFinal_6);
                            }
                        });
                        // > setVisibility
                        holder.thumbnail.setVisibility(View.VISIBLE);
                        if (storetoyName_6 != null && storetoyName_6.length() > 0)
                            holder.nameText.setVisibility(View.VISIBLE);
                        holder.subText.setVisibility(View.VISIBLE);
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.badgeImage.setVisibility(View.VISIBLE);

                        break;

                    // Type 7 uses only keys b to d, and c here is the install sequence rather than
                    // a sender.
                    case 7:
                        String invatefriend_title = jObj.getString("b");
                        String invatefriend_install_seq = jObj.getString("c");
                        String invatefriend_desc = jObj.getString("d");

                        TransBoxUtil.loadBoxImageFromActivity(SC00CActivity.this, invatefriend_install_seq, holder.thumbnail);

                        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", invatefriend_install_seq);
                                startActivity(intent);
                            }
                        });

                        holder.nameText.setText(getResources().getString(R.string.sc00c_invite_to_friend));
                        utility.setHtmlText(holder.subText, SC00CActivity.this.replaceReservedMarkOnce(R.string.sc00c_invite_to_friend_desc, invatefriend_desc));
                        holder.timeText.setText(dateTimeFormatted);

                        holder.thumbnail.setVisibility(View.VISIBLE);
                        holder.nameText.setVisibility(View.VISIBLE);
                        holder.subText.setVisibility(View.VISIBLE);
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.badgeImage.setVisibility(View.VISIBLE);
                        holder.actionContainer.setVisibility(View.VISIBLE);
                        convertViewToReturn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Started from the application context, which is why
                                // FLAG_ACTIVITY_NEW_TASK is added.
                                Intent intent = new Intent(SC00CActivity.this.getApplicationContext(), ChkIsNeedContactSyncActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SC00CActivity.this.startActivity(intent);
                            }
                        });

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return convertViewToReturn;
        }


        /*******************************************************************************************
         * variable
         *******************************************************************************************/
        private Activity activity;
        private Context context;
        private LayoutInflater inflater;

        // list data
        private List<Obj> items = null;
        private ArrayList<Obj> itemsCopy;

        /**
         * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
         */
        public class ViewHolder {
            RelativeLayout container;
            TextView titleText;
            RelativeLayout actionContainer;
            ImageView thumbnail;
            LinearLayout infoLayout;
            TextView nameText;
            TextView subText;
            TextView timeText;
            ImageView badgeImage;
        }
    }

    /**
     * Listener callbacks from TransBoxApplication, registered by fetchUpdates or fetchLatest; both
     * do nothing here.
     */
    @Override
    public void onStarted() {
    }

    @Override
    public void onStopped() {
    }
}
