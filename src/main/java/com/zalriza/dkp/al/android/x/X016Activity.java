/*
 * Shows a paged, pull-to-refresh list of track entries for the box code passed in the launching
 * intent. Requests run asynchronously: loadList puts an action tag ("GET_LIST" or "GET_LIST_UP")
 * on an XQueThread queue, and onQueueResult takes the finished object and dispatches on that same
 * tag. handleListResult appends a page keyed on lastSeq, and handleUpResult prepends entries keyed
 * on firstSeq. The loading flag gates scroll-triggered paging, and a list footer switches between
 * spinner, retry and no-data panes. ListViewAdapter holds the activity's own trackItems list, so
 * the handlers change that list and then call notifyDataSetChanged.
 */
package com.zalriza.dkp.al.android.x;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.x.co.qt.XQueThread;
import com.zalriza.dkp.al.android.x.co.qt.XQueThreadInfoObj;
import com.zalriza.dkp.al.android.x.tb01.request.RequestService01_0804_1;
import com.zalriza.dkp.al.android.x.tb01.request.obj.BoxTrackListItem;

import java.util.ArrayList;
import java.util.List;

public class X016Activity extends XBasicAppCompatActivity implements AbsListView.OnScrollListener {
	/**
	 * Action tag of the most recent loadList call; when any result fails, it is passed to
	 * handleServerResult.
	 */
	private String lastAction = "";
	private Activity activity = this;
	private Utility utility = null;
	private XQueThread queue = null;
	private PullToRefreshListView pullList;
	private ListViewAdapter adapter;
	private ArrayList<BoxTrackListItem> trackItems = null;
	private android.view.LayoutInflater inflater = null;
	private View footerView = null;
	private LinearLayout loadingView = null;
	private LinearLayout emptyView = null;
	private Button retryButton = null;
	private LinearLayout noDataView = null;
	/**
	 * Only the first successful GET_LIST result decides whether the no-data pane is shown.
	 */
	private boolean firstLoad = true;
	private String pendingCode = "-1";
	/**
	 * While true, onScroll requests no page. It starts true, is cleared at the end of onCreate,
	 * and is set again during a request and after an empty page or an error.
	 */
	private boolean loading = true;
	private String boxCode = "";
	/**
	 * Number of entries asked for per request.
	 */
	private final int pageSize = 20;
	/**
	 * Seq of the first and last entries in trackItems; both stay -1 until a non-empty result
	 * arrives.
	 */
	private long firstSeq = -1;
	private long lastSeq = -1;
	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.x016);

		utility = new Utility(activity);
		queue = new XQueThread(activity, activity.getApplicationContext());

		Intent i = getIntent();
		boxCode = utility.nullToEmpty(i.getStringExtra("BOXCODE"));

		// Title
		TextView headerTitle = (TextView)this.findViewById(R.id.x022_page_title);
		headerTitle.setText(utility.getStringResource(R.string.t00_menu_item));

		// Back button
		ImageButton btnBackX022 = (ImageButton)activity.findViewById(R.id.btn_x022_back);
		btnBackX022.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Must exist before the adapter is built, because the adapter keeps this same list
		// reference.
		trackItems = new ArrayList<BoxTrackListItem>();

		// Pull to refresh
		// Set a listener to be invoked when the list should be refreshed.
		pullList = (PullToRefreshListView) activity.findViewById(R.id.x022_pull_refresh_listview);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshList();
			}
		});
		adapter = new ListViewAdapter(activity, activity, trackItems);

		// Footer with loading view
		inflater = (android.view.LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Footer inflated without a parent; at first only its spinner pane is visible, and the
		// retry and no-data panes are hidden.
		footerView = inflater.inflate(R.layout.item_noinfo, null, false);
		loadingView = (LinearLayout)footerView.findViewById(R.id.item_noinfo_loading);
		loadingView.setVisibility(View.VISIBLE);
		emptyView = (LinearLayout)footerView.findViewById(R.id.item_noinfo_emptyview);
		emptyView.setVisibility(View.GONE);
		retryButton = (Button)footerView.findViewById(R.id.item_noinfo_retry);
		// Retry brings the spinner back and asks for the next page again; loadMore sets loading so
		// scrolling cannot add a second request.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadingView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				loadMore();
			}
		});

		noDataView = (LinearLayout)footerView.findViewById(R.id.item_noinfo_nodata);
		noDataView.setVisibility(View.GONE);

		// Init pull to refresh list and adapter
		pullList.getRefreshableView().addFooterView(footerView);
		pullList.getRefreshableView().setOnScrollListener(this);
		pullList.getRefreshableView().setAdapter(adapter);

		// 設定載入等待
		loading = false;
	}
	// 刷新清單
	private void refreshList() {
		// Pull-down refresh does not touch the loading flag, so it can run while a page request is
		// pending.
		this.loadList("GET_LIST_UP");
	}
	// 載入更多
	private void loadMore() {
		// Set before enqueueing so repeated onScroll calls do not queue duplicate page requests.
		loading = true;
		this.loadList("GET_LIST");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Each cleanup step has its own try, so a failure in one still lets the others and
		// super.onDestroy run.
		try {
			queue.stop();
		} catch (Exception ex) {

		}
		try {
			queue.cancel();
		} catch (Exception ex) {

		}
		try {
			adapter.imageLoader.destroy();
		} catch (Exception ex) {

		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {
		// nothing
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem,
	                     int visibleItemCount, int totalItemCount) {
		if (loading == false) {
			// Fires when the last rows are on screen. Example: 21 items (20 rows plus footer) with
			// 8 visible triggers once firstVisibleItem reaches 13.
			if ((firstVisibleItem >= totalItemCount - visibleItemCount) && totalItemCount != 0) {
				if (loading == false) {
					loadMore();
				}
			}
		}
	}

	private void loadList(String task) {
		// Recorded before enqueueing so an error can be reported against the action that caused
		// it.
		lastAction = task;

		try {
			// 加入Queue中，呼叫執行緒執行
			XQueThreadInfoObj obj = new XQueThreadInfoObj();
			obj.setTargetName("X016Activity");
			obj.setAction(task);
			obj.target = this;
			// If enqueue throws, the exception is swallowed and loading keeps the value the caller
			// set.
			queue.enqueue(obj);
		} catch (Exception ex) {
			// 如果queue的enqueue有錯，可能會進到這裡
		}
	}
	// 建立接口
	public final RequestService01_0804_1 buildListRequest() throws Exception {
		// Next-page request: user name, boxCode, -1 in the first seq slot, lastSeq in the second,
		// and pageSize. On the very first page both seq slots are -1.
		RequestService01_0804_1 request = new RequestService01_0804_1(
				((TransBoxApplication) getApplicationContext()).requireUserName(),
				boxCode, -1, lastSeq, pageSize
		);
		return request;
	}

	public final RequestService01_0804_1 buildUpRequest() throws Exception {
		// Refresh request: firstSeq fills the first seq slot and the second is -1, the reverse of
		// buildListRequest.
		RequestService01_0804_1 request = new RequestService01_0804_1(
				((TransBoxApplication) getApplicationContext()).requireUserName(),
				boxCode, firstSeq, -1, pageSize
		);
		return request;
	}

	// 呼叫 BOX 接口返回
	public void onQueueResult(XQueThreadInfoObj result) {
		try {
			// 若是連線層的錯誤, 直接拋出
			if (result.getStatus().equals("CLIENT_ERROR")) {
				try {
					pullList.onRefreshComplete();
				} catch (Exception ex) {
					// nothing
				}
				String excstr = result.getError().getMessage();
				throw new Exception(excstr);
			}

			// 呼叫過來後判斷該是那一個 Process 執行
			if (result.getTargetName().equals("X016Activity") && result.getAction().equals("GET_LIST")) {
				handleListResult((RequestService01_0804_1)result.result);
			} else if (result.getTargetName().equals("X016Activity") && result.getAction().equals("GET_LIST_UP")) {
				handleUpResult((RequestService01_0804_1)result.result);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// After reporting the error, a non-null message switches the footer to its retry pane
			// and blocks scroll paging until retry is pressed.
			handleServerResult(activity, "X016Activity", lastAction, ex.getMessage());

			// 修改為空結果
			if (ex.getMessage() != null) {
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				loading = true;
			}
		}
	}

	/**
	 * Every path ends the pull spinner. A null result shows the retry pane. A server failure also
	 * throws a code string for onQueueResult, e.g. code 5 becomes "x1_01_08_04_1_5".
	 */
	private void handleListResult(RequestService01_0804_1 result) throws Exception {
		// Pull to refresh view complete
		try {
			pullList.onRefreshComplete();
		} catch (Exception ex) {
			// nothing
		}
		noDataView.setVisibility(View.GONE);
		// 接口返回空值
		if (result == null) {
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			loading = true;
		} else {
			// SERVER端錯誤
			if (!result.jsonResult.isSuccess()) {
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				loading = true;
				// RESPONSE ERROR
				String errmsg = "x1_01_08_04_1_" + result.jsonResult.code;
				throw new Exception(errmsg);
			} else {
				// SERVER端正常
				if (result.jsonResult.isSuccess()) {
					// SUCCESS
					List<BoxTrackListItem> items;
					items = result.items;
					// Items are appended in the order received; the seq bounds are then re-read
					// from the head and tail of the whole list.
					if (items.size() > 0) {
						for (int i = 0; i < items.size(); i++) {
							BoxTrackListItem rowItem = items.get(i);
							trackItems.add(rowItem);
						}
						// 儲存最前後序號
						firstSeq = trackItems.get(0).getSeq();
						lastSeq = trackItems.get(trackItems.size() - 1).getSeq();
						adapter.notifyDataSetChanged();
						// 開啟載入更多
						loading = false;
					}
					// An empty page hides the spinner and leaves loading true, so scrolling asks
					// for no more pages.
					if (items.size() == 0) {
						loadingView.setVisibility(View.GONE);
						loading = true;
					}
					if (firstLoad) {
						if ((items != null) && (items.size() == 0)) {
							noDataView.setVisibility(View.VISIBLE);
						} else {
							noDataView.setVisibility(View.GONE);
						}
						firstLoad = false;
					}
				} else {
					loadingView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					loading = true;
				}
			}
		}
	}

	/**
	 * Uses the same null and failure handling as handleListResult, but puts the new entries at the
	 * front of the list.
	 */
	private void handleUpResult(RequestService01_0804_1 result) throws Exception {
		// Pull to refresh view complete
		try {
			pullList.onRefreshComplete();
		} catch (Exception ex) {
			// nothing
		}
		noDataView.setVisibility(View.GONE);
		// 接口返回空值
		if (result == null) {
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			loading = true;
		} else {
			// SERVER端錯誤
			if (!result.jsonResult.isSuccess()) {
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
				loading = true;
				// RESPONSE ERROR
				String errmsg = "x1_01_08_04_1_" + result.jsonResult.code;
				throw new Exception(errmsg);
			} else {
				// SERVER端正常
				if (result.jsonResult.isSuccess()) {
					// SUCCESS
					List<BoxTrackListItem> items;
					items = result.items;
					if (items.size() > 0) {
						// 由後往前插入清單最前面
						for (int i = items.size(); i > 0; i--) {
							BoxTrackListItem rowItem = items.get(i - 1);
							trackItems.add(0, rowItem);
						}
						// 儲存最前後序號
						firstSeq = trackItems.get(0).getSeq();
						lastSeq = trackItems.get(trackItems.size() - 1).getSeq();
						adapter.notifyDataSetChanged();
						// 開啟載入更多
						loading = false;
					}
					// An empty refresh over existing rows leaves the footer and flag unchanged;
					// only a completely empty list hides the spinner and stops paging.
					if (items.size() == 0 && trackItems.size() == 0) {
						loadingView.setVisibility(View.GONE);
						loading = true;
					}
				} else {
					loadingView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					loading = true;
				}
			}
		}
	}

	/**
	 * Binds each BoxTrackListItem to a recycled row view, with an image, title, parties, time and
	 * status.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private Activity activity;
		private Context context;
		private List<BoxTrackListItem> items = null;
		private android.view.LayoutInflater inflater;
		public PictureLoader imageLoader;
		/**
		 * Caches a row's child views; it is stored as the row's tag so recycled rows skip
		 * findViewById.
		 */
		public class ViewHolder {
			ImageView thumbnail;
			TextView titleText;
			TextView infoText;
			TextView timeText;
			TextView statusText;
		}
		private java.util.ArrayList<BoxTrackListItem> itemCopy;

		public ListViewAdapter(Activity activity, Context context,
                               List<BoxTrackListItem> items) {
			this.activity = activity;
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(this.context);
			itemCopy = new ArrayList<BoxTrackListItem>();
			itemCopy.addAll(this.items);
			// Image loader for row thumbnails; the activity destroys it in onDestroy.
			imageLoader = new PictureLoader(
					this.context,
					"transbox/image/cacheimg",
					"INTERNET_ONLY",
					"FRAG", "NO_CACHE",
					"NO_HEIGHT_CONTROL",
					"XHUMAN"
			);
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return getTrackItem(position);
		}
		public BoxTrackListItem getTrackItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they shift when handleUpResult inserts at the front.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and given a holder only when there is no recycled view to
			// reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.x016_item, parent, false);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.x022_item_imgv);
				holder.titleText = (TextView) convertView.findViewById(R.id.x022_item_title);
				holder.infoText = (TextView) convertView.findViewById(R.id.x022_item_info);
				holder.timeText = (TextView) convertView.findViewById(R.id.x022_item_time);
				holder.statusText = (TextView) convertView.findViewById(R.id.x022_item_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BoxTrackListItem rowItem = items.get(position);

			rowItem.getSeq();
			long datetime = rowItem.getDateTime();
			rowItem.getMcode();
			long code = rowItem.getCode();
			int task = rowItem.getTask();
			rowItem.getContent();
			String senderCode = rowItem.getSenderCode();
			String senderName = rowItem.getSenderName();
			rowItem.getHandlerCode();
			String handlerName = rowItem.getHandlerName();
			rowItem.getReceiverCode();
			String receiverName = rowItem.getReceiverName();

			try {
				holder.titleText.setVisibility(View.VISIBLE);
				holder.infoText.setVisibility(View.VISIBLE);
				holder.timeText.setVisibility(View.VISIBLE);
				// All texts are made visible first because a recycled row may have had its status
				// hidden by a task-0 item.
				holder.statusText.setVisibility(View.VISIBLE);

				// 載入頭像
				holder.thumbnail.setImageResource(R.drawable.ic_humanbox);
				String imgurl = "";
				// The image URL is the app's base URL plus a fixed path and the item's code.
				imgurl = getApp().getUrl() + "/0a/02/05/0/"+code;
				this.imageLoader.displayImage(imgurl, X016Activity.this.activity, holder.thumbnail);
				// 設定標題
				String[] values = new String[] {senderName, senderCode};
					X016Activity.this.utility.setHtmlText(
					holder.titleText,
					ResourceStringUtil.replacePlaceholders(
							activity.getResources().getString(R.string.x022_item_title),
							values
					)
				);

				// Missing receiver or handler names show as "---".
				if (receiverName == null) {
					receiverName = "---";
				}
				if (handlerName == null) {
					handlerName = "---";
				}
				holder.infoText.setText(
					receiverName + " / " + handlerName
				);
				// The stored value is scaled by 1000 before formatting, e.g. 1700 becomes 1700000.
				String datetimeStr =
					((TransBoxApplication) getApplicationContext()).formatDateTime(
					datetime * 1000
				);
				X016Activity.this.utility.setHtmlText(
						holder.timeText,
						ResourceStringUtil.replacePlaceholder(
								activity.getResources().getString(R.string.x022_item_time),
								datetimeStr
						)
				);
				// Tasks -4 to -1 and 1 to 3 map to seven status strings. Task 0 hides the status
				// line, and any other value leaves it visible with empty text.
				String taskstr = "";
				if (task == -4) {
					taskstr = activity.getResources().getString(R.string.ptt2_tb1_08_03_1_TASK_0_desc);
				} else if (task == -3) {
					taskstr = activity.getResources().getString(R.string.ptt2_tb1_08_03_1_TASK_1_desc);
				} else if (task == -2) {
					taskstr = activity.getResources().getString(R.string.ptt2_tb1_08_03_1_TASK_2_desc);
				} else if (task == -1) {
					taskstr = activity.getResources().getString(R.string.ptt2_tb1_08_03_1_TASK_3_desc);
				} else if (task == 0) {
					taskstr = "";
					holder.statusText.setVisibility(View.GONE);
				} else if (task == 1) {
					taskstr = activity.getResources().getString(R.string.ptt2_tb1_08_03_1_TASK_4_desc);
				} else if (task == 2) {
					taskstr = activity.getResources().getString(R.string.ptt2_tb1_08_03_1_TASK_5_desc);
				} else if (task == 3) {
					taskstr = activity.getResources().getString(R.string.ptt2_tb1_08_03_1_TASK_6_desc);
				}
				X016Activity.this.utility.setHtmlText(
						holder.statusText,
						taskstr
				);
			} catch (Exception ex) {
				// A binding error is only printed, so the row is returned partly filled.
				ex.printStackTrace();
			}
			return convertView;
		}
	}

}
