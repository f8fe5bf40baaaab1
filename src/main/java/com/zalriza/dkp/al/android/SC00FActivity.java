/*
 * Shows a transbox's items in a pull-to-refresh list that fetches pages of 20 as the user scrolls.
 * Both pull-to-refresh and reaching the list end build a Work00TWorkerParam and pass it to
 * doTransBoxWork with request code 10024. The answer comes back through onActivityResult, which
 * parses it into a Work00TResult and hands it to showResult. showResult turns each returned row
 * into an Obj, puts refresh rows on top or appends next-page rows to the list the adapter shares,
 * and updates lastId, lastSeq and the loading flag that gates further requests. The footer shows a
 * loading layout or an error panel with a retry button, and it is removed once a last or empty
 * page arrives.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.transboxwork.Work00TWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.UnBoxingListItem;
import com.zalriza.dkp.al.android.work.result.Work00TResult;

import java.util.ArrayList;
import java.util.List;

public class SC00FActivity extends BasicAppCompatActivity implements
		AbsListView.OnScrollListener {

	private Activity activity = this;
	private Utility utility = null;
	private QueThread queThread = null;

	private PullToRefreshListView listView = null;
	private ListViewAdapter adapter = null;

	/**
	 * This list object is shared by reference with the adapter, so rows added here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Obj> items = null;

	private LayoutInflater inflater = null;
	/**
	 * The footer holds both the loading layout and the error layout, and only one of them is
	 * visible at a time.
	 */
	private View footerView = null;

	private LinearLayout loadingLayout = null;
	private LinearLayout errorLayout = null;
	private Button retryButton = null;

	// ListView
	// Sequence of the last loaded item, used to request the next page.
	private String lastId = "-1";

	// ListView
	// is Loading?
	private boolean loading = true;

	private String transboxCode = "?";

	/**
	 * Holds the highest transSeq seen in any result, whether from a refresh or a next page. It
	 * stays -1 until the first row arrives and is sent with both kinds of request.
	 */
	private long lastSeq = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sc_00_transbox_fol);

		// The box code read here is copied into every page request.
		this.transboxCode = this.getIntent().getStringExtra(
				"INTENT_EXTRA_KEY_TRANSBOX_CODE");

		utility = new Utility(activity);
		queThread = new QueThread(activity, activity.getApplicationContext());
		// Set Action Bar Title
		((TextView) findViewById(R.id.TR_ACTIONBAR_TEXT_VIEW)).setText(utility
				.getStringResource(R.string.AC_ABTITLE_TRANS_FOL));

		((ImageButton) activity.findViewById(R.id.AC_ACTIONBAR_LEFT_BUTTON))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		this.items = new ArrayList<Obj>();

		this.listView = (PullToRefreshListView) activity
				.findViewById(R.id.SC_TRANSBOX_LISTVIEW);

		// The pull indicator started here is stopped by showResult through onRefreshComplete, on
		// success and on error alike.
		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}
		});

		this.adapter = new ListViewAdapter(activity, activity, this.items);

		this.inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.footerView = this.inflater.inflate(
				R.layout.pull_to_refresh_list_view_footer, null, false);

		this.loadingLayout = (LinearLayout) this.footerView
				.findViewById(R.id.PTRLVF_LOADING_LAYOUT);
		this.loadingLayout.setVisibility(View.VISIBLE);

		this.errorLayout = (LinearLayout) this.footerView
				.findViewById(R.id.PTRLVF_ERROR_LAYOUT);
		this.errorLayout.setVisibility(View.GONE);

		this.retryButton = (Button) this.footerView
				.findViewById(R.id.PTRLVF_RETRY_BUTTON);
		// Swaps the error panel back to the loading layout, then asks for the same page again. A
		// failed request leaves lastId unchanged.
		this.retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);

				loadMore();
			}
		});

		// On older Android versions, addFooterView must be called before setAdapter, so this order
		// is kept.
		this.listView.getRefreshableView().addFooterView(this.footerView);
		this.listView.getRefreshableView().setOnScrollListener(this);
		this.listView.getRefreshableView().setAdapter(this.adapter);

		// loading has been true since the field was initialised, so onScroll could not start a
		// request while setup ran. It is cleared only here.
		this.loading = false;
	}

	private void refresh() {
		requestFirstPage();
	}

	private void loadMore() {
		// Set before sending, so the repeated onScroll calls made while this request is
		// outstanding do not send duplicates.
		loading = true;

		requestNextPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Each cleanup step has its own try block, so a failure in one does not skip the other
		// step or super.onDestroy.
		try {
			queThread.stopWorker();
		} catch (Exception e) {
		}

		try {
			this.adapter.pictureLoader.destroy();
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void handleQueueInfo(QueThreadInfoObj obj) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Fires once the last visible row reaches the end of the list. For example, with
		// totalItemCount 25 and visibleItemCount 5, it fires when firstVisibleItem is 20 or more.
		// An empty count is ignored.
		if (!loading && firstVisibleItem >= totalItemCount - visibleItemCount
				&& totalItemCount != 0) {
			if (!loading) {
				loadMore();
			}
		}
	}

	/**
	 * Shows the activity's items list. Each row shows a box image, a name and formatted date text.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Activity activity;
		private Context context;
		private List<Obj> items = null;
		private ArrayList<Obj> itemsCopy;

		public PictureLoader pictureLoader;

		public class ViewHolder {
			RelativeLayout row;

			TextView titleView;
			TextView nameView;
			TextView infoView;

			ImageView thumbnail;

			LinearLayout extraLayout;
		}

		public ListViewAdapter(Activity activity, Context context,
				List<Obj> items) {
			super();

			this.activity = activity;
			this.context = context;
			this.items = items;
			this.inflater = LayoutInflater.from(this.context);

			this.itemsCopy = new ArrayList<Obj>();
			this.itemsCopy.addAll(this.items);

			this.pictureLoader = new PictureLoader(this.context,
					"transbox/image/cacheimg",
					"CACHE_AND_INTERNET",
					"FRAG", "CACHE",
					"NO_HEIGHT_CONTROL", "HUMAN");
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		public Obj getItemAt(int idx) {
			return this.items.get(idx);
		}

		@Override
		public Object getItem(int position) {
			return this.getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			// convertView is null only for a new row. Recycled rows reuse the ViewHolder stored in
			// their tag and skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(
						R.layout.sc_00_transbox_list_item, parent, false);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.TLI_TEXT_VIEW_TITLE);
				holder.row = (RelativeLayout) convertView
						.findViewById(R.id.TLI_RELATIVE_LAYOUT_ROW);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.TLI_IMAGE_VIEW_THUMBNAIL);
				holder.extraLayout = (LinearLayout) convertView
						.findViewById(R.id.TLI_LINEAR_LAYOUT_EXTRA);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.TLI_TEXT_VIEW_NAME);
				holder.infoView = (TextView) convertView
						.findViewById(R.id.TLI_TEXT_VIEW_INFO);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Obj iobj = this.items.get(position);

			String name = iobj.getName();
			String info = iobj.getInfo();
			String boxCode = iobj.getBoxCode();
			String recNTp = iobj.getRecNTp();
			String summa = iobj.getSumma();

			// A failed image load is only logged, so the row still gets its name and info text.
			try {
				TransBoxUtil.loadBoxImageFromActivity(
						SC00FActivity.this,
						boxCode,
						holder.thumbnail);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Rows with record type "9" show the name inside a prefix resource string, rendered as
			// HTML.
			if (recNTp.equals("9")) {
				try {
					TransBoxUtil.setHtmlText(holder.nameView,
							ResourceStringUtil.replacePlaceholder(
									SC00FActivity.this.activity.getResources()
											.getString(
													R.string.SC00_TRANSBOX_FORMAT_FOLLOW_REC_NAME_PREFIX),
									name));
				} catch (Exception e) {
					// If the HTML rendering throws, the same formatted string is shown as plain
					// text.
					holder.nameView.setText(ResourceStringUtil
							.replacePlaceholder(SC00FActivity.this.activity
									.getResources().getString(
											R.string.SC00_TRANSBOX_FORMAT_FOLLOW_REC_NAME_PREFIX),
									name));
				}
			} else {
				holder.nameView.setText(name);
			}

			holder.infoView.setText(info);

			return convertView;
		}
	}

	private void requestNextPage() {
		Work00TWorkerParam inObj = new Work00TWorkerParam();

		inObj.transboxCode = this.transboxCode;
		inObj.lastSeq = this.lastSeq;
		// lastId starts as "-1", so a next-page request sent before any row has loaded carries the
		// same lastId that a refresh does.
		inObj.lastId = Long.valueOf(this.lastId);
		inObj.pageSize = 20;

		doTransBoxWork(
				10024,
				inObj);
	}

	private void requestFirstPage() {
		Work00TWorkerParam inObj = new Work00TWorkerParam();

		inObj.transboxCode = this.transboxCode;
		inObj.lastSeq = this.lastSeq;
		// A refresh always sends lastId -1 but keeps the current lastSeq.
		inObj.lastId = -1L;
		inObj.pageSize = 20;

		doTransBoxWork(
				10024,
				inObj);
	}

	@Override
	final protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// For request 10024, RESULT_OK parses and shows the result, 1 returns silently, and 2
			// shows the error footer through showResult(null).
			if (requestCode == 10024) {
				if (resultCode == Activity.RESULT_OK) {
					String DskkpResultObjStr = Worker
							.readResultFromIntent(data);
					Work00TResult ckpOutObj;
					ckpOutObj = new Work00TResult(DskkpResultObjStr);
					showResult(ckpOutObj);
					return;
				} else if (resultCode == 1) {
					return;
				} else if (resultCode == 2) {
					showResult(null);
					return;
				}
			}

			// This point is reached for any other request code or result code, and it shows a
			// generic error popup.
			Resources resources = activity.getResources();
			String msgText = resources
					.getString(R.string.DIALOG_MSG_CALL_TO_VAN_SMS_PART_PAID_ERROR);

			this.showPopupNoti(activity, msgText, null);
		} catch (Exception e) {
			e.printStackTrace();
			this.showPopupNoti(activity, e, null);
		}
	}

	public final void showResult(Work00TResult result) {
		try {
			// Stopped first, on its own, so the pull indicator ends even when processing the
			// result fails.
			this.listView.onRefreshComplete();
		} catch (Exception e) {
		}

		try {
			// Loading is set to true here and goes back to false when rows are added or a refresh
			// result arrives. After an empty next page or an error, scrolling fetches nothing more
			// until the retry button calls loadMore.
			this.loading = true;

			// A null result, which comes from result code 2, leaves loading true and shows the
			// error panel until the user presses retry.
			if (result == null) {
				this.loadingLayout.setVisibility(View.GONE);
				this.errorLayout.setVisibility(View.VISIBLE);

				return;
			}

			if (result.isSuccess()) {

				TransBoxAl transBoxAl = this.getTransBoxCore();

				// The value from getB picks the branch: -1 marks a refresh, and 0 marks the last
				// page of a next-page load.
				int isEnd = Integer.valueOf(result.getB());
				List<UnBoxingListItem> dtls = result.getItems();

				// -1 marks a refresh result, whose items go on top of the list
				if (-1 == isEnd) {
					if (dtls.size() > 0) {
						// Walks the rows backwards and inserts each at index 0, so the rows keep
						// their returned order on top. For example, for rows [A,B,C], C is
						// inserted first, then B, then A, giving A,B,C.
						for (int i = dtls.size(); i > 0; i--) {
							UnBoxingListItem outObj = dtls.get(i - 1);

							String transSeq = outObj.getTransSeq();
							String profileId = outObj.getProfileId();
							long recDtm = Long
									.valueOf(outObj.getRecDtm());
							String recordType = outObj.getRecordType();
							String summa = outObj.getFinAmt();
							String cusFee = outObj.getCusFee();
							String userName = outObj.getUserName();

							Obj iobj = new Obj();
							iobj.setName(userName);
							iobj.setInfo(transBoxAl
									.formatDateTime(recDtm));
							iobj.setBoxCode(profileId);
							iobj.setRecNTp(recordType);
							iobj.setSumma(summa);

							this.items.add(0, iobj);

							long seq = Long
									.valueOf(transSeq);

							if (this.lastSeq < seq) {
								this.lastSeq = seq;
							}
						}

						this.adapter.notifyDataSetChanged();
					}
					// Cleared even when the refresh returned no rows, so scrolling can fetch pages
					// again.
					this.loading = false;
				}
				else {
					if (dtls.size() > 0) {
						for (int i = 0; i < dtls.size(); i++) {
							UnBoxingListItem outObj = dtls.get(i);

							String transSeq = outObj.getTransSeq();
							String profileId = outObj.getProfileId();
							long recDtm = Long
									.valueOf(outObj.getRecDtm());
							String recordType = outObj.getRecordType();
							String summa = outObj.getFinAmt();
							String cusFee = outObj.getCusFee();
							String userName = outObj.getUserName();

							Obj iobj = new Obj();
							iobj.setName(userName);
							iobj.setInfo(transBoxAl
									.formatDateTime(recDtm));
							iobj.setBoxCode(profileId);
							iobj.setRecNTp(recordType);
							iobj.setSumma(summa);

							this.items.add(iobj);

							// After the loop, lastId holds the transSeq of the last row in the
							// page, which is where the next request starts.
							this.lastId = transSeq;

							long seq = Long
									.valueOf(transSeq);

							if (this.lastSeq < seq) {
								this.lastSeq = seq;
							}
						}

						this.adapter.notifyDataSetChanged();
						// Cleared only when rows were added. An empty page keeps loading true,
						// which stops further scroll requests.
						this.loading = false;
					}

					// Removing the footer hides both the loading and error layouts for good.
					// Nothing in this class adds the footer back.
					if (isEnd == 0 || dtls.size() == 0) {
						this.listView.getRefreshableView().removeFooterView(
								this.footerView);
					}
				}
			} else {
				// A failed result shows the retry panel, and loading stays true until retry is
				// pressed.
				this.loadingLayout.setVisibility(View.GONE);
				this.errorLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
