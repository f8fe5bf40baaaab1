/*
 * Shows the signed-in user's notification list as a paged list with pull-to-refresh, and sends
 * taps on rows either to X005Activity for a box or to a version check. Each server call goes
 * through XQueThread. requestList records an action name and enqueues this activity as the target.
 * onRequestResult then passes GET_LIST results to applyNewerList, which appends at the bottom,
 * GET_LIST_UP results to applyOlderList, which inserts at the top, and CHECK_UPDATE results to
 * showUpdatePopup. The activity and its adapter share one ArrayList, so the apply methods change
 * it in place and then call notifyDataSetChanged. The isLoading flag and the footer's loading,
 * error and empty rows together gate paging and report its state.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.x.co.XProgress;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0103_1;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0c00_1;
import com.zalriza.dkp.al.android.x.tb01.request.obj.AccountProfileInfo;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationListItem;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeAdminSend;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeBoxContentsCapture;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeKeyRequestAcceptReceive;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeKeyRequestAcceptSend;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeKeyRequestReceive;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeKeyRequestSend;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeProgramUpdate;
import com.zalriza.dkp.al.android.x.tb01.request.obj.NotificationTypeSignUp;
import com.zalriza.dkp.al.android.x.tb01.value.NotificationType;
import com.zalriza.dkp.al.android.x.tb01.value.OsType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements AbsListView.OnScrollListener itself so that onScroll can request the next page.
 * onCreate registers this as the scroll listener of the inner ListView.
 */
public class X021Activity extends XBasicAppCompatActivity implements AbsListView.OnScrollListener {

    //XPROGRESS
    private XProgress progressDialog;

    //CURRENT REQUEST TYPE
    private String requestType = "";

    /**
     * Inner classes and anonymous listeners use this alias when they need the activity, because
     * inside them `this` refers to the anonymous object.
     */
    private Activity activity = this;

    /**
     * Built in onCreate. getView and the header setup use it for string resources, HTML text and
     * trimEdgeChars on box codes.
     */
    private Utility utility = null;

    /**
     * Created in onCreate before the logged-out check. It therefore exists in onDestroy even when
     * onCreate returns early, and stop and cancel are called on it there.
     */
    private XQueThread queThread = null;


    //LIST VIEW
    private PullToRefreshListView listView = null;
    /**
     * Built over notificationItems, not over a copy. Any add to that list shows up in getCount and
     * getView after the next notifyDataSetChanged.
     */
    private ListViewAdapter listAdapter = null;
    /**
     * The single backing list for the adapter. applyNewerList appends to its end, applyOlderList
     * inserts at index 0, and nothing in this class removes entries.
     */
    private ArrayList<NotificationListItem> notificationItems = null;

    //LOAD MORE FOOTER VIEW
    private LayoutInflater layoutInflater = null;
    /**
     * The inflated footer row holds three mutually exclusive panels: loading, error with a retry
     * button, and empty. The apply methods and onRequestResult switch between them.
     */
    private View footerView = null;
    private LinearLayout loadingLayout = null;
    private LinearLayout errorLayout = null;
    private Button retryButton = null;
    private LinearLayout emptyLayout = null;


    /**
     * Only the first successful GET_LIST result may show the empty panel. After that result is
     * handled the flag is cleared, so later empty pages only hide the loading row.
     */
    private boolean firstLoad = true;

    private String lastRequestKey = "-1";

    //PULL REQUESCT EVENT LOCK
    private boolean isLoading = true;

    //DATA REQUEST PAGE SIEZE
    private final int pageSize = 20;

    //DATA REQUEST ADVANCED INFO
    private long olderSeq = -1;
    /**
     * Both sequence fields start at -1 and are rewritten after every non-empty page from the
     * sender ids of the first and last list items. createNewerListRequest sends newerSeq and
     * createOlderListRequest sends olderSeq, each with -1 in the other slot.
     */
    private long newerSeq = -1;


    /**
     * Sets up the screen in a fixed order. Views are built only after the logged-out check, any
     * push-notification redirect is posted before the views exist, and isLoading (which starts
     * true) is released only after the adapter and footer are attached. That order keeps onScroll
     * from queueing a page during setup. No data is requested here; the first page comes from
     * onScroll once the list lays out and reports its rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //SET MAIN LAYOUT
        setContentView(R.layout.activity_x021);

        //UTILITY HELPER
        utility = new Utility(activity);

        //USE X HELPER
        queThread = new XQueThread(activity, activity.getApplicationContext());

        // A logged-out session hands this class name to openGotoScreen and finishes before any
        // view or adapter is created. Fields such as listAdapter stay null from then on, which
        // onDestroy has to tolerate.
        if (((TransBoxApplication)getApplicationContext()).isLoggedOut()) {
            openGotoScreen("com.zalriza.dkp.al.android.x.X021Activity");
            finish();
            return;
        }


        Intent intent = getIntent();
        // FROM_PUSH_TYPE is set when the activity is opened from a push notification. Three values
        // forward to X005Activity with different extras. ADMIN_SEND, any other value or a missing
        // extra just shows the list.
        String fromPushType = intent.getStringExtra("FROM_PUSH_TYPE");
        if (fromPushType != null && fromPushType.equals("KEY_REQUEST_RECEIVE")) {
            final String boxCode = intent.getStringExtra("FROM_PUSH_BOXCODENOSPACE");
            final String keyRequestSeq = intent.getStringExtra("FROM_PUSH_KEYREQUESTSEQ");
            final String accountId = intent.getStringExtra("FROM_PUSH_ACCOUNTID");


            // Posting to the main looper delays the navigation until onCreate has returned. The
            // list still gets built underneath, so pressing back from X005Activity lands on this
            // screen. Both request extras are passed on as received, even if null.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        Intent intent = new Intent(activity, X005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", boxCode);
                        intent.putExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_KEYREQUESTSEQ", keyRequestSeq);
                        intent.putExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_ACCOUNTID", accountId);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (fromPushType != null && fromPushType.equals("KEY_REQUEST_ACCEPT_RECEIVE")) {
            final String boxCode = intent.getStringExtra("FROM_PUSH_BOXCODENOSPACE");


            // Key-request acceptance pushes only need the box code. The target screen receives no
            // request sequence or account id.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        Intent intent = new Intent(activity, X005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", boxCode);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (fromPushType != null && fromPushType.equals("BOX_CONTENTS_CAPTURE")) {
            final String boxCode = intent.getStringExtra("FROM_PUSH_BOXCODENOSPACE");


            // Box-contents-capture pushes open the same box screen as the acceptance case, again
            // with only the box code.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        Intent intent = new Intent(activity, X005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", boxCode);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (fromPushType != null && fromPushType.equals("ADMIN_SEND")) {

        }


        //HEADER TITLE
        TextView headerTextView = (TextView)findViewById(R.id.headerTextView_title);
        // The title text comes through utility.getStringResource, not from the layout, so the
        // header layout can be shared with other screens.
        headerTextView.setText(utility.getStringResource(R.string.x1_2_1_header_title_text));

        //HEADER BACK ARROW BUTTON
        ImageButton headerArrowButton = (ImageButton)activity.findViewById(R.id.headerImageButton_back);
        // The back arrow only finishes this activity. It does not wait for queued requests;
        // onDestroy stops the queue.
        headerArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // Must exist before ListViewAdapter is constructed, because the adapter keeps this same
        // reference as its items.
        notificationItems = new ArrayList<NotificationListItem>();

        //LIST VIEW - FIRST INITIAL OR RELOAD
        listView = (PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView);

        //PULL-TO-REFRESH EVENT
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull gesture queues GET_LIST_UP without touching isLoading. A refresh can
                // therefore run while a bottom-page load is pending, and the two results are
                // applied in whatever order they arrive.
                refreshList();
            }
        });
        // The same activity is passed both as Activity and as Context. The adapter uses the first
        // to start intents and read resources, and the second for inflating rows and reading
        // colors.
        listAdapter = new ListViewAdapter(activity, activity, notificationItems);
        // The footer is inflated with a null parent and attachToRoot false because ListView
        // attaches it itself when addFooterView is called.
        layoutInflater = (LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE);

        //FOOTER (LOAD MORE)
        footerView = layoutInflater.inflate(R.layout.elements_footer_more, null, false);

        //LOADING VIEW
        loadingLayout = (LinearLayout)footerView.findViewById(R.id.loadingLineLayout);
        // The footer starts in its loading state, since the first page is requested as soon as the
        // list reports rows.
        loadingLayout.setVisibility(View.VISIBLE);

        //ERROR VIEW
        errorLayout = (LinearLayout)footerView.findViewById(R.id.errorLineLayout);
        errorLayout.setVisibility(View.GONE);

        //RELOAD BUTTON FOR ERROR
        retryButton = (Button)footerView.findViewById(R.id.retryButton);
        // Retry switches the footer back to loading before calling loadMore. The error panel then
        // disappears at once, not when the result arrives.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                loadMore();
            }
        });

        //EMPTY VIEW
        emptyLayout = (LinearLayout)footerView.findViewById(R.id.emptyLineLayout);
        // The empty panel stays hidden until applyNewerList confirms an empty first page.
        emptyLayout.setVisibility(View.GONE);

        //SETUP LIST VIEW
        listView.getRefreshableView().addFooterView(footerView);
        // The scroll listener goes on the inner ListView that PullToRefreshListView wraps. That
        // list reports firstVisibleItem and totalItemCount including the footer row.
        listView.getRefreshableView().setOnScrollListener(this);
        // The footer is added before setAdapter because older ListView versions only accept
        // footers added before an adapter is set.
        listView.getRefreshableView().setAdapter(listAdapter);

        //PAGE LOADING LOCK RESET
        isLoading = false;
    }

    private void refreshList() {
        // GET_LIST_UP is the action that onRequestResult routes to applyOlderList.
        requestList("GET_LIST_UP");
    }

    private void loadMore() {
        // isLoading is set before the request is queued. Further onScroll callbacks while the list
        // rests at the bottom then cannot queue the same page twice. Only a successful non-empty
        // result sets it back to false.
        isLoading = true;
        requestList("GET_LIST");
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stop and cancel each sit in their own try, so a failure in one still lets the other and
        // the loader cleanup run. The third try also absorbs the null listAdapter left behind when
        // onCreate returned early for a logged-out user.
        try { queThread.stop(); } catch (Exception e) { } try { queThread.cancel(); } catch (Exception e) { } try {
            listAdapter.imageLoader.destroy();
        } catch (Exception e) {}

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Queues the next page when the last rows come into view. Example: 21 rows (20 items and the
     * footer) with 8 visible starting at index 13 gives 13 >= 21 - 8, so loadMore runs. The
     * totalItemCount check means an empty list never triggers a load.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (
                !isLoading &&
                        firstVisibleItem >= (totalItemCount - visibleItemCount) // 현재 사용자가 보고 있는 화면상의 마지막 보여지는 데이타와 ListView에 담겨져 잇는 전체갯수가 같다면
                        && totalItemCount != 0 // 전체 ListAdapter에 데이타가 0 이아니고,
                        && !isLoading   // 지금이(아직이)  리스트데이타 로딩 중이 아니다.
        ) {
            loadMore();
        }
    }

    //QUEUE A REQUEST; THE RESULT COMES BACK IN onRequestResult
    private void requestList(String requestType) {
        // Records the action of the most recent request. The catch in onRequestResult reports
        // failures under this value, so if a second request is queued before the first fails, the
        // failure is reported under the later action.
        this.requestType = requestType;
        try {
            // The target name and action set here are exactly what onRequestResult compares
            // against. Renaming either on one side only makes results fall through every branch
            // unhandled.
            XQueThreadInfoObj queThreadInfoObj = new XQueThreadInfoObj();
            queThreadInfoObj.setTargetName("X021Activity");
            queThreadInfoObj.setAction(requestType);
            queThreadInfoObj.target = this;
            // Any failure while building or enqueueing is swallowed. In that case no result
            // arrives, and isLoading stays true if loadMore started the request.
            queThread.enqueue(queThreadInfoObj);
        } catch (Exception e) { }
    }

    /**
     * Renders each NotificationListItem by its NotificationType. Every row parses its item's
     * message string as JSON into a type-specific object, fills title, message, action and time
     * fields, and may attach a tap action. It is an inner class so it can call startActivity,
     * requestList and the activity's fields.
     */
    public class ListViewAdapter extends BaseAdapter {

        private Activity activity;
        private Context context;
        private List<NotificationListItem> items = null;
        private ArrayList<NotificationListItem> itemsCopy;
        private LayoutInflater inflater;
        /**
         * Public so that onDestroy on the outer activity can destroy it. Thumbnail downloads for
         * every profile-based row go through this one instance.
         */
        public PictureLoader imageLoader;

        public class ViewHolder {
            RelativeLayout layoutRoot;
            ImageView typeIcon;
            ImageView thumbnail;
            TextView titleText;
            TextView messageText;
            TextView actionText;
            TextView timeText;
        }

        /**
         * items is kept by reference, so it must be the list the activity later adds to.
         */
        public ListViewAdapter(Activity activity, Context context, List<NotificationListItem> items) {
            this.activity = activity;
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(this.context);
            itemsCopy = new ArrayList<NotificationListItem>();
            this.itemsCopy.addAll(this.items);

            // The loader is configured entirely through the string flags given here. Changing them
            // changes how every row thumbnail is fetched and cached.
            this.imageLoader = new PictureLoader(this.context, "transbox/image/cacheimg", "INTERNET_ONLY", "FRAG", "NO_CACHE", "NO_HEIGHT_CONTROL", "XHUMAN");
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return getNotificationItem(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id. Ids therefore shift whenever applyOlderList inserts
            // rows at the top.
            return i;
        }

        public NotificationListItem getNotificationItem(int i) {
            return items.get(i);
        }

        /**
         * Builds or refreshes one row. Every optional view is first hidden and the click listener
         * cleared, then one NotificationType branch shows only what it fills in. Any parse or
         * lookup failure is caught, so a bad item shows as a blank row instead of breaking the
         * list.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // ViewHolder caches the child views on first inflation. Recycled rows skip the
            // findViewById calls by reading the holder from the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.activity_x021_item, parent, false);

                holder.layoutRoot = (RelativeLayout) convertView.findViewById(R.id.layoutRoot);

                holder.typeIcon = (ImageView) convertView.findViewById(R.id.typeImageView);

                holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);

                holder.titleText = (TextView) convertView.findViewById(R.id.titleTextView);
                holder.messageText = (TextView) convertView.findViewById(R.id.messageTextView);

                holder.actionText = (TextView) convertView.findViewById(R.id.actionTextView);
                holder.timeText = (TextView) convertView.findViewById(R.id.timeTextView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // items.get uses the same index as getCount. A position outside the shared list's size
            // would throw here, before the try block.
            NotificationListItem item = items.get(i);

            String senderId = "";
            senderId = String.valueOf(item.getSenderId());

            long targetId = item.getTargetId();


            NotificationType type = item.getType();

            String message = item.getMessage();


            boolean isRead = item.isRead();


            //DATA SET
            holder.typeIcon.setVisibility(View.INVISIBLE);

            // A recycled view still carries the previous row's visibilities, so everything is
            // reset here. typeIcon uses INVISIBLE, which keeps its space in the layout, while the
            // other views use GONE and collapse.
            holder.thumbnail.setVisibility(View.GONE);


            holder.titleText.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.GONE);

            holder.actionText.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);

            // Without this reset, a recycled row would keep the previous row's tap action even
            // when its own branch attaches none.
            convertView.setOnClickListener(null);

            // Everything from JSON parsing to image loading runs inside one try. An exception at
            // any step leaves the row in whatever partly filled state it had reached.
            try {
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_basic_color));
                holder.messageText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_message_color));
                holder.actionText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_basic_color));
                holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_basic_color));


                // targetId is multiplied by 1000 before formatting. A targetId of 5 reaches
                // formatDateTime as 5000.
                String formattedDateTime = ((TransBoxApplication)getApplicationContext()).formatDateTime(targetId * 1000);


                // NONE, and any code that matches no branch below, leaves the row with only the
                // reset state: all text hidden and no click action.
                if (type.getCode() != NotificationType.NONE.getCode()) {
                    if (type.getCode() == NotificationType.SIGNUP.getCode()) {

                        // Every branch picks its background from isRead before parsing. Read and
                        // unread rows get different colors even if the later JSON parse fails.
                        if (isRead) {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_read));
                        } else {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_unread));
                        }


                        holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_basic_color));
                        holder.messageText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_message_color));
                        holder.actionText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_basic_color));
                        holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_basic_color));


                        // The message field holds a JSON object. Each branch parses it with its
                        // own NotificationType wrapper class, and a malformed string throws into
                        // the outer catch.
                        JSONObject jo = new JSONObject(message);
                        NotificationTypeSignUp notificationTypeSignUp = new NotificationTypeSignUp(jo);

                        String accountId = notificationTypeSignUp.getAccountId();


                        // Sign-up rows use a fixed drawable instead of a downloaded profile
                        // picture, and show only the title and time.
                        holder.thumbnail.setImageResource(R.drawable.tbcustomajax_b);

                        holder.titleText.setText(activity.getResources().getString(R.string.x1_2_1_notice_signup_default_message));

                        holder.timeText.setText(formattedDateTime);


                        holder.thumbnail.setVisibility(View.VISIBLE);

                        holder.titleText.setVisibility(View.VISIBLE);

                        holder.timeText.setVisibility(View.VISIBLE);
                    } else if (type.getCode() == NotificationType.KEY_REQUEST_SEND.getCode()) {

                        if (isRead) {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_read));
                        } else {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_unread));
                        }

                        JSONObject jo = new JSONObject(message);
                        NotificationTypeKeyRequestSend notificationTypeKeyRequestSend = new NotificationTypeKeyRequestSend(jo);

                        String tokenCode = notificationTypeKeyRequestSend.getTokenCode();

                        String profileImgCode = notificationTypeKeyRequestSend.getProfileImageCode();


                        // boxCode is final because the click listener below captures it. The
                        // visible text is the trimEdgeChars form, while the intent carries the raw
                        // code.
                        final String boxCode = notificationTypeKeyRequestSend.getBoxCode();
                        String boxCodeDisplay = utility.trimEdgeChars(boxCode);


                        String expiryTime = notificationTypeKeyRequestSend.getExpiryTime();


                        String detailMessageOrNull = notificationTypeKeyRequestSend.getDetailMessage();


                        holder.typeIcon.setImageResource(R.drawable.notice_friend_send);
                        holder.typeIcon.setVisibility(View.VISIBLE);

                        // The thumbnail URL is the app's base URL, a fixed path and the item's
                        // profile image code appended as is. A null code is concatenated as the
                        // text "null".
                        imageLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/" + profileImgCode, activity, holder.thumbnail);
                        holder.thumbnail.setVisibility(View.VISIBLE);

                        holder.titleText.setText(activity.getResources().getString(R.string.x1_2_1_notice_key_request_send_title));
                        holder.titleText.setVisibility(View.VISIBLE);


                        // Only a non-null, non-empty box code makes the row tappable. Otherwise
                        // the message is cleared and stays hidden from the reset.
                        if (boxCode != null && !boxCode.equals("")) {
                            holder.messageText.setText(boxCodeDisplay);
                            holder.messageText.setVisibility(View.VISIBLE);

                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg) {
                                    // The tap posts the navigation to the main looper and clears
                                    // the back stack above X005Activity, the same way onCreate
                                    // does for push redirects.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            try {
                                                Intent intent = new Intent(activity, X005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", boxCode);
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            holder.messageText.setText("");
                        }


                        // The text values "null" and "NULL" are treated as missing, just like null
                        // and the empty string. A detail message equal to either therefore hides
                        // the action line.
                        if (detailMessageOrNull != null && (!detailMessageOrNull.equals("null") && !detailMessageOrNull.equals("NULL") && !detailMessageOrNull.equals(""))) {
                            holder.actionText.setText(detailMessageOrNull);
                            holder.actionText.setVisibility(View.VISIBLE);
                        } else {
                            holder.actionText.setText("");
                        }

                        holder.timeText.setText(formattedDateTime);
                        holder.timeText.setVisibility(View.VISIBLE);
                    } else if (type.getCode() == NotificationType.KEY_REQUEST_RECEIVE.getCode()) {

                        if (isRead) {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_read));
                        } else {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_unread));
                        }


                        JSONObject jo = new JSONObject(message);
                        NotificationTypeKeyRequestReceive notificationTypeKeyRequestReceive = new NotificationTypeKeyRequestReceive(jo);

                        String digest = notificationTypeKeyRequestReceive.getRequestId();

                        AccountProfileInfo accountProfileInfo = notificationTypeKeyRequestReceive.getProfileInfo();


                        // In the key-request types, the wrapper's payload is used as the box code,
                        // its signature as the key request sequence and its token as the account
                        // id shown in the action line.
                        final String boxCode = notificationTypeKeyRequestReceive.getPayload();
                        String boxCodeDisplay = utility.trimEdgeChars(boxCode);


                        final String keyRequestSeq = notificationTypeKeyRequestReceive.getSignature();

                        final String accountId = notificationTypeKeyRequestReceive.getToken();

                        String profileImgCode = accountProfileInfo.getThumbnailUrlFragment();

                        final String profInfoAccountId = accountProfileInfo.getAccountId();

                        String profInfoAliasName = accountProfileInfo.getAccountName();

                        String profInfoBuildingName = accountProfileInfo.getDetailInfo1();

                        String profInfoRoomNum = accountProfileInfo.getDetailInfo2();

                        String profInfoPhoneNum = accountProfileInfo.getDetailInfo3();

                        String profInfoDong = accountProfileInfo.getDetailInfo4();

                        String profInfoHo = accountProfileInfo.getDetailInfo5();


                        // Missing phone, room or building values become "---" so the title's
                        // combined slash-separated field always has three parts. Example: a null
                        // phone with room 12 and building A gives "--- / 12 / A". The alias and
                        // account id are not defaulted.
                        profInfoPhoneNum = profInfoPhoneNum == null ? "---" : profInfoPhoneNum;
                        profInfoRoomNum = profInfoRoomNum == null ? "---" : profInfoRoomNum;
                        profInfoBuildingName = profInfoBuildingName == null ? "---" : profInfoBuildingName;


                        holder.typeIcon.setImageResource(R.drawable.notice_friend_request);
                        holder.typeIcon.setVisibility(View.VISIBLE);


                        imageLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/" + profileImgCode, activity, holder.thumbnail);
                        holder.thumbnail.setVisibility(View.VISIBLE);

                        String x1_2_1_notice_key_request_receive_title = activity.getResources().getString(R.string.x1_2_1_notice_key_request_receive_title);
                        // The values are passed in a fixed order: alias, account id, then the
                        // combined contact string. The resource string's placeholders must expect
                        // that order.
                        x1_2_1_notice_key_request_receive_title = ResourceStringUtil.replacePlaceholders(x1_2_1_notice_key_request_receive_title, new String[]{profInfoAliasName, profInfoAccountId, profInfoPhoneNum + " / " + profInfoRoomNum + " / " + profInfoBuildingName});

                        // setHtmlText is used here instead of setText, so the formatted title may
                        // carry markup from the string resource.
                        utility.setHtmlText(holder.titleText, x1_2_1_notice_key_request_receive_title);
                        holder.titleText.setVisibility(View.VISIBLE);


                        if (boxCode != null && !boxCode.equals("")) {
                            holder.messageText.setText(boxCodeDisplay);
                            holder.messageText.setVisibility(View.VISIBLE);

                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            try {
                                                Intent intent = new Intent(activity, X005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", boxCode);
                                                intent.putExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_KEYREQUESTSEQ", keyRequestSeq);
                                                // The account-id extra sent to X005Activity is the
                                                // profile's account id. The token is the value shown
                                                // in the action line, so the two can differ.
                                                intent.putExtra("INTENT_EXTRA_KEY_REQUEST_ACCEPT_SEND_ACCOUNTID", profInfoAccountId);

                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            holder.messageText.setText("");
                        }


                        // The action line shows the token from the message and uses the same
                        // "null"/"NULL"/empty rule as the detail message.
                        if (accountId != null && (!accountId.equals("null") && !accountId.equals("NULL") && !accountId.equals(""))) {
                            holder.actionText.setText(accountId);
                            holder.actionText.setVisibility(View.VISIBLE);
                        } else {
                            holder.actionText.setText("");
                        }

                        holder.timeText.setText(formattedDateTime);
                        holder.timeText.setVisibility(View.VISIBLE);
                    } else if (type.getCode() == NotificationType.KEY_REQUEST_ACCEPT_SEND.getCode()) {

                        if (isRead) {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_read));
                        } else {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_unread));
                        }

                        JSONObject jo = new JSONObject(message);
                        NotificationTypeKeyRequestAcceptSend notificationTypeKeyRequestAcceptSend = new NotificationTypeKeyRequestAcceptSend(jo);

                        String digest = notificationTypeKeyRequestAcceptSend.getRequestId();


                        AccountProfileInfo accountProfileInfo = notificationTypeKeyRequestAcceptSend.getProfileInfo();


                        final String boxCode = notificationTypeKeyRequestAcceptSend.getPayload();
                        String boxCodeDisplay = utility.trimEdgeChars(boxCode);


                        final String keyRequestSeq = notificationTypeKeyRequestAcceptSend.getSignature();

                        final String accountId = notificationTypeKeyRequestAcceptSend.getToken();


                        String profileImgCode = accountProfileInfo.getThumbnailUrlFragment();

                        String profInfoAccountId = accountProfileInfo.getAccountId();

                        String profInfoAliasName = accountProfileInfo.getAccountName();

                        String profInfoBuildingName = accountProfileInfo.getDetailInfo1();

                        String profInfoRoomNum = accountProfileInfo.getDetailInfo2();

                        String profInfoPhoneNum = accountProfileInfo.getDetailInfo3();

                        String profInfoDong = accountProfileInfo.getDetailInfo4();

                        String profInfoHo = accountProfileInfo.getDetailInfo5();


                        profInfoPhoneNum = profInfoPhoneNum == null ? "---" : profInfoPhoneNum;
                        profInfoRoomNum = profInfoRoomNum == null ? "---" : profInfoRoomNum;
                        profInfoBuildingName = profInfoBuildingName == null ? "---" : profInfoBuildingName;


                        // Acceptance rows differ from incoming requests only in the icon and title
                        // resource, and their tap passes only the box code.
                        holder.typeIcon.setImageResource(R.drawable.notice_friend_accept);
                        holder.typeIcon.setVisibility(View.VISIBLE);

                        imageLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/" + profileImgCode, activity, holder.thumbnail);
                        holder.thumbnail.setVisibility(View.VISIBLE);


                        String x1_2_1_notice_key_request_accept_send_title = activity.getResources().getString(R.string.x1_2_1_notice_key_request_accept_send_title);
                        x1_2_1_notice_key_request_accept_send_title = ResourceStringUtil.replacePlaceholders(x1_2_1_notice_key_request_accept_send_title, new String[]{profInfoAliasName, profInfoAccountId, profInfoPhoneNum + " / " + profInfoRoomNum + " / " + profInfoBuildingName});


                        utility.setHtmlText(holder.titleText, x1_2_1_notice_key_request_accept_send_title);
                        holder.titleText.setVisibility(View.VISIBLE);


                        if (boxCode != null && !boxCode.equals("")) {
                            holder.messageText.setText(boxCodeDisplay);
                            holder.messageText.setVisibility(View.VISIBLE);

                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            try {
                                                Intent intent = new Intent(activity, X005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", boxCode);

                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            holder.messageText.setText("");
                        }


                        if (accountId != null && (!accountId.equals("null") && !accountId.equals("NULL") && !accountId.equals(""))) {
                            holder.actionText.setText(accountId);
                            holder.actionText.setVisibility(View.VISIBLE);
                        } else {
                            holder.actionText.setText("");
                        }

                        holder.timeText.setText(formattedDateTime);
                        holder.timeText.setVisibility(View.VISIBLE);
                    } else if (type.getCode() == NotificationType.KEY_REQUEST_ACCEPT_RECEIVE.getCode()) {

                        if (isRead) {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_read));
                        } else {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_unread));
                        }


                        JSONObject jo = new JSONObject(message);
                        NotificationTypeKeyRequestAcceptReceive notificationTypeKeyRequestAcceptReceive = new NotificationTypeKeyRequestAcceptReceive(jo);

                        String digest = notificationTypeKeyRequestAcceptReceive.getRequestId();


                        AccountProfileInfo accountProfileInfo = notificationTypeKeyRequestAcceptReceive.getProfileInfo();


                        final String boxCode = notificationTypeKeyRequestAcceptReceive.getPayload();
                        String boxCodeDisplay = utility.trimEdgeChars(boxCode);


                        final String keyRequestSeq = notificationTypeKeyRequestAcceptReceive.getSignature();

                        final String accountId = notificationTypeKeyRequestAcceptReceive.getToken();


                        String profileImgCode = accountProfileInfo.getThumbnailUrlFragment();

                        String profInfoAccountId = accountProfileInfo.getAccountId();

                        String profInfoAliasName = accountProfileInfo.getAccountName();

                        String profInfoBuildingName = accountProfileInfo.getDetailInfo1();

                        String profInfoRoomNum = accountProfileInfo.getDetailInfo2();

                        String profInfoPhoneNum = accountProfileInfo.getDetailInfo3();

                        String profInfoDong = accountProfileInfo.getDetailInfo4();

                        String profInfoHo = accountProfileInfo.getDetailInfo5();


                        profInfoPhoneNum = profInfoPhoneNum == null ? "---" : profInfoPhoneNum;
                        profInfoRoomNum = profInfoRoomNum == null ? "---" : profInfoRoomNum;
                        profInfoBuildingName = profInfoBuildingName == null ? "---" : profInfoBuildingName;


                        // Same layout as the accept-send row, but with its own icon and title
                        // string.
                        holder.typeIcon.setImageResource(R.drawable.notice_friend_check);
                        holder.typeIcon.setVisibility(View.VISIBLE);

                        imageLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/" + profileImgCode, activity, holder.thumbnail);
                        holder.thumbnail.setVisibility(View.VISIBLE);

                        String x1_2_1_notice_key_request_accept_receive_title = activity.getResources().getString(R.string.x1_2_1_notice_key_request_accept_receive_title);
                        x1_2_1_notice_key_request_accept_receive_title = ResourceStringUtil.replacePlaceholders(x1_2_1_notice_key_request_accept_receive_title, new String[]{profInfoAliasName, profInfoAccountId, profInfoPhoneNum + " / " + profInfoRoomNum + " / " + profInfoBuildingName});

                        utility.setHtmlText(holder.titleText, x1_2_1_notice_key_request_accept_receive_title);
                        holder.titleText.setVisibility(View.VISIBLE);


                        if (boxCode != null && !boxCode.equals("")) {
                            holder.messageText.setText(boxCodeDisplay);
                            holder.messageText.setVisibility(View.VISIBLE);

                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            try {
                                                Intent intent = new Intent(activity, X005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", boxCode);

                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            holder.messageText.setText("");
                        }


                        if (accountId != null && (!accountId.equals("null") && !accountId.equals("NULL") && !accountId.equals(""))) {
                            holder.actionText.setText(accountId);
                            holder.actionText.setVisibility(View.VISIBLE);
                        } else {
                            holder.actionText.setText("");
                        }

                        holder.timeText.setText(formattedDateTime);
                        holder.timeText.setVisibility(View.VISIBLE);
                    } else if (type.getCode() == NotificationType.BOX_CONTENTS_CAPTURE.getCode()) {

                        // Capture notifications use their own pair of read and unread background
                        // colors, which sets them apart from the other notification types.
                        if (isRead) {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_capture_bg_color_read));
                        } else {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_capture_bg_color_unread));
                        }


                        JSONObject jo = new JSONObject(message);
                        NotificationTypeBoxContentsCapture notificationTypeBoxContentsCapture = new NotificationTypeBoxContentsCapture(jo);


                        // For captures the box code comes from the wrapper's box id. The captured
                        // data and time are read but do not appear in the row.
                        final String boxIdCode = notificationTypeBoxContentsCapture.getBoxId();
                        String boxCodeDisplay = utility.trimEdgeChars(boxIdCode);


                        AccountProfileInfo accountProfileInfo = notificationTypeBoxContentsCapture.getProfileInfo();


                        final String capturedData = notificationTypeBoxContentsCapture.getCapturedData();


                        final String capturedAtDate = notificationTypeBoxContentsCapture.getCapturedAt();


                        String profileImgCode = accountProfileInfo.getThumbnailUrlFragment();

                        String profInfoAccountId = accountProfileInfo.getAccountId();

                        String profInfoAliasName = accountProfileInfo.getAccountName();

                        String profInfoBuildingName = accountProfileInfo.getDetailInfo1();

                        String profInfoRoomNum = accountProfileInfo.getDetailInfo2();

                        String profInfoPhoneNum = accountProfileInfo.getDetailInfo3();

                        String profInfoDong = accountProfileInfo.getDetailInfo4();

                        String profInfoHo = accountProfileInfo.getDetailInfo5();


                        profInfoPhoneNum = profInfoPhoneNum == null ? "---" : profInfoPhoneNum;
                        profInfoRoomNum = profInfoRoomNum == null ? "---" : profInfoRoomNum;
                        profInfoBuildingName = profInfoBuildingName == null ? "---" : profInfoBuildingName;


                        // No type icon is set for captures, so it stays INVISIBLE from the reset
                        // while still taking up its space.
                        imageLoader.displayImage(getApp().getUrl() + "/0a/02/05/0/" + profileImgCode, activity, holder.thumbnail);
                        holder.thumbnail.setVisibility(View.VISIBLE);


                        String x1_2_1_notice_box_contents_capture_title = activity.getResources().getString(R.string.x1_2_1_notice_box_contents_capture_title);
                        x1_2_1_notice_box_contents_capture_title = ResourceStringUtil.replacePlaceholders(x1_2_1_notice_box_contents_capture_title, new String[]{profInfoAliasName, profInfoAccountId, profInfoPhoneNum + " / " + profInfoRoomNum + " / " + profInfoBuildingName});

                        utility.setHtmlText(holder.titleText, x1_2_1_notice_box_contents_capture_title);
                        holder.titleText.setVisibility(View.VISIBLE);


                        // Only rows with a box code get the message line and a tap action.
                        if (boxIdCode != null && !boxIdCode.equals("")) {
                            holder.messageText.setText(boxCodeDisplay);
                            holder.messageText.setVisibility(View.VISIBLE);

                            convertView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        public void run() {
                                            try {
                                                Intent intent = new Intent(activity, X005Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", boxIdCode);
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            holder.messageText.setText("");
                        }


                        // The action line is cleared but left hidden from the reset, so capture
                        // rows never show one.
                        holder.actionText.setText("");

                        holder.timeText.setText(formattedDateTime);
                        holder.timeText.setVisibility(View.VISIBLE);
                    } else if (type.getCode() == NotificationType.PROGRAM_UPDATE.getCode()) {

                        if (isRead) {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_read));
                        } else {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_unread));
                        }


                        holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_basic_color));
                        holder.messageText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_message_color));
                        holder.actionText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_basic_color));
                        holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_basic_color));


                        JSONObject jo = new JSONObject(message);
                        NotificationTypeProgramUpdate notificationTypeProgramUpdate = new NotificationTypeProgramUpdate(jo);

                        String target = notificationTypeProgramUpdate.getProgramId();


                        String version = notificationTypeProgramUpdate.getVersion();


                        // The download URL is only inserted into the title text. The tap does not
                        // open it directly; it starts a fresh version check instead.
                        final String url = notificationTypeProgramUpdate.getDownloadUrl();


                        holder.thumbnail.setImageResource(R.drawable.tbcustomajax_b);
                        holder.thumbnail.setVisibility(View.VISIBLE);

                        String x1_2_1_notice_program_update_title = activity.getResources().getString(R.string.x1_2_1_notice_program_update_title);
                        // The update title has a single placeholder, filled with the download URL.
                        x1_2_1_notice_program_update_title = ResourceStringUtil.replacePlaceholders(x1_2_1_notice_program_update_title, new String[]{url});

                        holder.titleText.setText(x1_2_1_notice_program_update_title);
                        holder.titleText.setVisibility(View.VISIBLE);


                        holder.timeText.setText(formattedDateTime);
                        holder.timeText.setVisibility(View.VISIBLE);

                        // Every update row is tappable, whatever its content. Each tap creates a
                        // new progress dialog and queues CHECK_UPDATE, whose result dismisses the
                        // dialog before showShowing any popup.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg) {
                                // The dialog is given cancelListener, so cancelling it finishes
                                // the whole activity instead of just closing the dialog.
                                progressDialog = XProgress.createProgress(X021Activity.this.activity, getResources().getString(R.string.common_label_proecssing), "", false, false, cancelListener);
                                requestList("CHECK_UPDATE");
                            }
                        });
                    } else if (type.getCode() == NotificationType.ADMIN_SEND.getCode()) {

                        if (isRead) {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_read));
                        } else {
                            holder.layoutRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.x1_2_1_notice_bg_color_unread));
                        }


                        holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_basic_color));
                        holder.messageText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_message_color));
                        holder.actionText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_basic_color));
                        holder.timeText.setTextColor(ContextCompat.getColor(context, R.color.x_slistview_basic_color));


                        // Admin rows read a key and a value from the message. Only the value
                        // reaches the title, and these rows get no click action.
                        JSONObject jo = new JSONObject(message);
                        NotificationTypeAdminSend notificationTypeAdminSend = new NotificationTypeAdminSend(jo);

                        String target = notificationTypeAdminSend.getAdminKey();


                        String value = notificationTypeAdminSend.getAdminValue();


                        holder.thumbnail.setImageResource(R.drawable.tbcustomajax_b);
                        holder.thumbnail.setVisibility(View.VISIBLE);

                        String x1_2_1_notice_admin_send_title = activity.getResources().getString(R.string.x1_2_1_notice_admin_send_title);
                        x1_2_1_notice_admin_send_title = ResourceStringUtil.replacePlaceholders(x1_2_1_notice_admin_send_title, new String[]{value});

                        holder.titleText.setText(x1_2_1_notice_admin_send_title);
                        holder.titleText.setVisibility(View.VISIBLE);


                        holder.timeText.setText(formattedDateTime);
                        holder.timeText.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The view is returned even after a caught exception, so the list always gets a row
            // for every position.
            return convertView;
        }
    }


    //XHUMAN INTERNAL REQUEST
    public final RequestService01_0c00_1 createNewerListRequest() throws Exception {
        // Builds the page request from the application's user name, -1 in the first sequence slot,
        // newerSeq in the second and the page size of 20. requireUserName may throw, and that
        // exception propagates to the caller.
        return new RequestService01_0c00_1(((TransBoxApplication)getApplicationContext()).requireUserName(), -1, newerSeq, pageSize);
    }


    //XHUMAN INTERNAL REQUEST
    public final RequestService01_0c00_1 createOlderListRequest() throws Exception {
        // Mirrors createNewerListRequest with olderSeq in the first slot and -1 in the second.
        // Before any page has loaded, both builders send -1 in both slots.
        return new RequestService01_0c00_1(((TransBoxApplication)getApplicationContext()).requireUserName(), olderSeq, -1, pageSize);
    }


    //XHUMAN INTERNAL REQUEST
    public final RequestService01_0103_1 createVersionCheckRequest() throws Exception {
        // The installed versionCode is sent as a string. The reply's token is later compared with
        // this same versionCode in showUpdatePopup.
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        int versionCode = packageInfo.versionCode;

        String langCode = null;
        // Only the language part of the default locale is sent, lowercased, for example "en" for
        // an English-US device.
        langCode = Locale.getDefault().getLanguage();
        langCode = langCode.toLowerCase();

        return new RequestService01_0103_1(OsType.ANDROID, String.valueOf(versionCode), langCode);
    }


    //XPROGRESS - CANCEL EVENT
    private Handler uiHandler = new Handler();

    /**
     * Used by the progress dialog opened from an update row. Cancelling waits 100 ms on uiHandler,
     * dismisses the dialog and finishes the activity. uiHandler was created during field
     * initialization, so it uses the looper of the thread that constructed the activity.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) { uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each step has its own try, so a failure in dismissProgress still lets finish
                // run.
                try { dismissProgress(); } catch (Exception e) { e.printStackTrace(); }
                try { finish(); } catch (Exception e) {}
            }
        }, 100); }
    };


    //XHUMAN CLIENT SIDE ERROR HANDLING
    public void onRequestResult(XQueThreadInfoObj queThreadInfoObj) {
        try {
            // A client-side queue error is turned into an exception carrying the error's message.
            // It then follows the same catch path as server errors.
            if (queThreadInfoObj.getStatus().equals("CLIENT_ERROR")) {
                //RAISE AN EXCEPTION FOR MAIN ERROR HANDLING PROCESS
                String eMessage = queThreadInfoObj.getError().getMessage();

                Exception exceptionObj = new Exception(eMessage);
                throw exceptionObj;
            }

            // Routes by target name and action. A result with any other action is ignored without
            // touching the footer or isLoading.
            if (queThreadInfoObj.getTargetName().equals("X021Activity") && queThreadInfoObj.getAction().equals("GET_LIST")) {
                RequestService01_0c00_1 requestResultObject = (RequestService01_0c00_1)queThreadInfoObj.result;
                applyNewerList(requestResultObject);
            } else if (queThreadInfoObj.getTargetName().equals("X021Activity") && queThreadInfoObj.getAction().equals("GET_LIST_UP")) {
                RequestService01_0c00_1 requestResultObject = (RequestService01_0c00_1)queThreadInfoObj.result;
                applyOlderList(requestResultObject);
            } else if (queThreadInfoObj.getTargetName().equals("X021Activity") && queThreadInfoObj.getAction().equals("CHECK_UPDATE")) {
                RequestService01_0103_1 requestResultObject = (RequestService01_0103_1)queThreadInfoObj.result;

                // A failed version check throws a key built from the fixed prefix and the response
                // code. handleServerResult receives that key as the message.
                if (!requestResultObject.response.isSuccess()) {
                    String eMessage = "x1_01_01_03_1_" + requestResultObject.response.code;

                    //RAISE AN EXCEPTION FOR MAIN ERROR HANDLING PROCESS
                    Exception exceptionObj = new Exception(eMessage);
                    throw exceptionObj;
                }

                String token = requestResultObject.token;

                boolean enabled = requestResultObject.enabled;


                String message = requestResultObject.message;

                // The reply's code field is used as the download URL for the popups.
                String url = requestResultObject.code;


                // The progress dialog is dismissed before the popup is posted, so the two are
                // never shown together.
                dismissProgress();


                showUpdatePopup(token, enabled, message, url);
            }

        } catch (Exception e) {
            e.printStackTrace();

            dismissProgress();

            // The error goes to handleServerResult under requestType, the action most recently
            // queued, together with the exception message.
            handleServerResult(activity, "X021Activity", requestType, e.getMessage());

            // The footer switches to its error state only when the message is not null. isLoading
            // stays true until retry, so onScroll stops paging after an error.
            if (e.getMessage() != null) {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);

                isLoading = true;
            }
        }
    }

    /**
     * Applies a GET_LIST page by appending its items to the bottom of the shared list. A null
     * result and a server failure both show the error footer and lock paging; the failure also
     * throws its error key. On success, the notification badge is cleared, the items are appended
     * and the sequence fields updated, and on the first load an empty page shows the empty panel.
     */
    private void applyNewerList(RequestService01_0c00_1 requestResultObject) throws Exception {
        //PULL-TO-REFRESH RESET ANIMATION
        try { listView.onRefreshComplete(); } catch (Exception e) { }

        // The empty panel is hidden before any result check, so an earlier empty state never stays
        // up under new rows or an error.
        emptyLayout.setVisibility(View.GONE);

        //NULL (CLIENT SIDE INTERNAL ERROR)
        if (requestResultObject == null) {
            // A null result means nothing came back to parse. The error footer appears and
            // isLoading stays true until retry.
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            isLoading = true;
            return;
        }

        //ERROR MESSAGE (SERVER SIDE)
        if (!requestResultObject.result.isSuccess()) {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            isLoading = true;

            // The error key joins a fixed prefix with the server's result code, and
            // handleServerResult receives it through the catch in onRequestResult.
            String eMessage = "x1_01_0c_00_1_" + requestResultObject.result.code;

            //RAISE AN EXCEPTION FOR MAIN ERROR HANDLING PROCESS
            Exception exceptionObj = new Exception(eMessage);
            throw exceptionObj;
        }

        if (requestResultObject.result.isSuccess()) {
            // Runs on every successful page, including empty ones. Any GET_LIST success therefore
            // resets the badge count.
            clearBadgeCount();


            List<NotificationListItem> notificationDataList = requestResultObject.items;

            // Items are appended in server order after the existing rows. Example: 20 rows plus a
            // page of 3 gives 23, with the new ones at indices 20 to 22.
            if (notificationDataList.size() > 0) {
                for (int i = 0; i < notificationDataList.size(); i++) {
                    NotificationListItem item = notificationDataList.get(i);
                    notificationItems.add(item);
                }

                //ADVANCE PAGING INDEX
                olderSeq = notificationItems.get(0).getSenderId();
                // The sequence fields take the sender ids of the first and last rows of the whole
                // list, not of the new page. Example: rows with sender ids 50 down to 31 give
                // olderSeq 50 and newerSeq 31.
                newerSeq = notificationItems.get(notificationItems.size() - 1).getSenderId();


                listAdapter.notifyDataSetChanged();

                //PAGE LOADING LOCK - CLEAR
                isLoading = false;
            }

            // An empty page hides the loading row and locks paging, so reaching the bottom again
            // does not re-request. A refresh that returns rows unlocks it again.
            if (notificationDataList.size() == 0) {
                loadingLayout.setVisibility(View.GONE);

                isLoading = true;
            }

            //EMPTY LIST
            if (firstLoad) {
                // Only on the first page does an empty result show the empty panel. Later empty
                // pages just end paging.
                if (notificationDataList != null && notificationDataList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                firstLoad = false;
            }
        } else {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            isLoading = true;
        }
    }

    /**
     * Applies a GET_LIST_UP refresh by inserting the returned items above the existing rows. Error
     * handling matches applyNewerList, except the badge is not cleared and firstLoad is neither
     * read nor changed. Sequence fields and isLoading are updated in the same way.
     */
    private void applyOlderList(RequestService01_0c00_1 requestResultObject) throws Exception {
        //PULL-TO-REFRESH RESET ANIMATION
        try { listView.onRefreshComplete(); } catch (Exception e) { }

        emptyLayout.setVisibility(View.GONE);

        //NULL (CLIENT SIDE INTERNAL ERROR)
        //ERROR FOOTER
        if (requestResultObject == null) {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            isLoading = true;
            return;
        }

        //ERROR MESSAGE (SERVER SIDE)
        if (!requestResultObject.result.isSuccess()) {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            isLoading = true;

            String eMessage = "x1_01_0c_00_1_" + requestResultObject.result.code;

            //RAISE AN EXCEPTION FOR MAIN ERROR HANDLING PROCESS
            Exception exceptionObj = new Exception(eMessage);
            throw exceptionObj;
        }

        if (requestResultObject.result.isSuccess()) {
            List<NotificationListItem> notificationDataList = requestResultObject.items;


            if (notificationDataList.size() > 0) {
                // Walking the page from its last item to its first and inserting each at index 0
                // keeps the server's order. Example: page [A, B, C] over [D] goes [C, D], then [B,
                // C, D], then [A, B, C, D].
                for (int i = notificationDataList.size(); i > 0; i--) {
                    NotificationListItem item = notificationDataList.get(i - 1);
                    notificationItems.add(0, item);
                }

                //ADVANCE PAGING INDEX
                olderSeq = notificationItems.get(0).getSenderId();
                newerSeq = notificationItems.get(notificationItems.size() - 1).getSenderId();


                listAdapter.notifyDataSetChanged();

                //PAGE LOADING LOCK - CLEAR
                isLoading = false;
            }

            // A refresh that leaves the list empty also locks paging and hides the loading row,
            // just as an empty first page does.
            if (notificationItems.size() == 0) {
                loadingLayout.setVisibility(View.GONE);

                isLoading = true;
            }
        } else {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            isLoading = true;
        }
    }


    /**
     * Resets every badge source the app uses. It broadcasts a zero badge count for the launcher,
     * stores 0 under BADGE_COUNT, broadcasts XALARMBELL_DISAPPEAR to the app's own receiver
     * action, and cancels the status-bar notification with the fixed id used here. Any failure
     * silently skips the remaining steps.
     */
    private void clearBadgeCount() {
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count_package_name", "com.zalriza.dkp.al.android");
            intent.putExtra("badge_count_class_name", "com.zalriza.dkp.al.android.SC030Activity");
            intent.putExtra("badge_count", 0);

            activity.getApplicationContext().sendBroadcast(intent);

            // commit writes the preference synchronously on the calling thread, so the zero count
            // is stored before the method moves on.
            TransBoxApplication.prefs.edit().putInt("BADGE_COUNT", 0).commit();

            Intent xIntent = new Intent();
            xIntent.setAction("com.zalriza.dkp.al.android.each.receiver.x.manage");
            xIntent.putExtra("TYPE", "XALARMBELL_DISAPPEAR");
            activity.sendBroadcast(xIntent);


            NotificationManager nm = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // Only a notification posted under this exact id is cancelled. Notifications under
            // other ids stay.
            nm.cancel(839280);
        } catch (Exception e) { }
    }



    /**
     * Chooses one of five popups from the version-check reply. Example: installed versionCode 41.
     * A token of "42" with enabled true shows a non-cancelable notice that opens the URL on
     * dismiss. "42" with enabled false asks yes or no. "41" or lower shows a plain same-version
     * notice. A null token shows nothing, and a non-numeric token makes parseInt throw back into
     * onRequestResult's catch.
     */
    public final void showUpdatePopup(String token, boolean enabled, String message, final String url) throws Exception {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        int versionCode = packageInfo.versionCode;

        if (token != null) {
            // Only a server token strictly greater than the installed versionCode counts as a
            // newer version. An equal token takes the same-version branch.
            if (versionCode < Integer.parseInt(token)) {
                // When enabled is true, the popup can only be dismissed and always leads to the
                // URL. A non-empty server message is appended to the fixed text after a blank
                // line.
                if (enabled) {
                    if (message != null && !message.equals("")) {
                        String x1_01_03_2_same_version_instanly_popup_text = activity.getResources().getString(R.string.x1_01_03_2_same_version_instanly_popup_text);
                        final String popupMessage = x1_01_03_2_same_version_instanly_popup_text + "\n\n" + message;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                try {
                                    PopupNoti popupNoti = new PopupNoti(activity, popupMessage);
                                    popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        public void onDismiss(DialogInterface dialog) {
                                            // Opening the URL happens in the dismiss listener, so
                                            // it runs however the notice closes. Because the
                                            // dialog is set non-cancelable, the back key cannot
                                            // dismiss it.
                                            TransBoxUtil.openUrlOrMarket(activity, url, true);
                                        }
                                    });
                                    popupNoti.setCancelable(false);
                                    popupNoti.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        String x1_01_03_2_same_version_instanly_popup_text = activity.getResources().getString(R.string.x1_01_03_2_same_version_instanly_popup_text);
                        final String popupMessage = x1_01_03_2_same_version_instanly_popup_text;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                try {
                                    PopupNoti popupNoti = new PopupNoti(activity, popupMessage);
                                    popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        public void onDismiss(DialogInterface dialog) {
                                            TransBoxUtil.openUrlOrMarket(activity, url, true);
                                        }
                                    });
                                    popupNoti.setCancelable(false);
                                    popupNoti.show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                     // When enabled is false, the user gets a yes/no question. Only yes opens the
                     // URL, and no does nothing. The server message is appended after a blank line
                     // when it is not empty.
                     if (message != null && !message.equals("")) {
                         String x1_01_03_2_new_version_not_instanly_and_next_time_popup_text = activity.getResources().getString(R.string.x1_01_03_2_new_version_not_instanly_and_next_time_popup_text);
                         final String popupMessage = x1_01_03_2_new_version_not_instanly_and_next_time_popup_text + "\n\n" + message;
                         new Handler(Looper.getMainLooper()).post(new Runnable() {
                             public void run() {
                                 try {
                                     PopupQuestion popupQuestion = new PopupQuestion(activity, popupMessage);
                                     popupQuestion.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                                         public void onClickButtonNo() {
                                         }
                                     });
                                     popupQuestion.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                                         public void onClickButtonYes() {
                                            // This path passes false to openUrlOrMarket, where the
                                            // forced path passes true.
                                            TransBoxUtil.openUrlOrMarket(activity, url, false);
                                         }
                                     });
                                     popupQuestion.setCancelable(false);
                                     popupQuestion.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                         public void onCancel(DialogInterface dialog) {
                                         }
                                     });

                                     popupQuestion.show();
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 }
                             }
                         });
                    } else {
                         // Same question as above, built from the fixed text alone when the server
                         // message is null or empty.
                         String x1_01_03_2_new_version_not_instanly_and_next_time_popup_text = activity.getResources().getString(R.string.x1_01_03_2_new_version_not_instanly_and_next_time_popup_text);
                         final String popupMessage = x1_01_03_2_new_version_not_instanly_and_next_time_popup_text;
                         new Handler(Looper.getMainLooper()).post(new Runnable() {
                             public void run() {
                                 try {
                                     PopupQuestion popupQuestion = new PopupQuestion(activity, popupMessage);
                                     popupQuestion.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
                                         public void onClickButtonNo() {
                                         }
                                     });
                                     popupQuestion.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
                                         public void onClickButtonYes() {
                                             TransBoxUtil.openUrlOrMarket(activity, url, false);
                                         }
                                     });
                                     popupQuestion.setCancelable(false);
                                     popupQuestion.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                         public void onCancel(DialogInterface dialog) {
                                         }
                                     });

                                     popupQuestion.show();
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 }
                             }
                         });
                     }
                }
            } else {
                // A token equal to or below the installed versionCode gets a plain notice with no
                // action on dismiss. Any server message is not shown here.
                String x1_01_03_2_same_version_not_instanly_popup_text = activity.getResources().getString(R.string.x1_01_03_2_same_version_not_instanly_popup_text);
                final String popupMessage = x1_01_03_2_same_version_not_instanly_popup_text;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        try {
                            PopupNoti popupNoti = new PopupNoti(activity, popupMessage);
                            popupNoti.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {

                                }
                            });
                            popupNoti.setCancelable(false);
                            popupNoti.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    //XPROGRESS
    private void dismissProgress() { runOnUiThread(new Runnable() { public void run() { try { progressDialog.dismiss(); } catch (Exception e) { } } }); }
}
