/*
 * Shows the boxes that belong to one transbox code, fetched through a background work request, as
 * a tappable list. onCreate reads the code from the intent, wires the buttons and the adapter, and
 * about 100 ms later refresh calls requestList, which submits work 10053. The reply is handled
 * when onActivityResult arrives with request code 10053: the pending JSON becomes a Work0ANResult,
 * and applyResult rebuilds the items list that the adapter shares by reference. The add button
 * opens SC01BActivity under request code 9999, and tapping a row opens SC00RActivity for that
 * row's install sequence.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.transboxwork.Work0ANWorkerParam;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.BoxDataKeyOwnerListItem;
import com.zalriza.dkp.al.android.work.result.Work0ANResult;

import java.util.ArrayList;
import java.util.List;

public class SC01AActivity extends BasicAppCompatActivity
		implements AbsListView.OnScrollListener {

	/** literally refers to activity itself */
	private Activity activity = this;

	/** an utility */
	private Utility utility = null;
	
	private Handler handler = new Handler();

	/** the list view */
	private ListView listView = null;

	/** list presenter, or adapter, between data and ui */
	private ListViewAdapter adapter = null;
	
	/** space for items, having objects for adapter */
	private ArrayList<Obj> items = null;
		
	/** message panel if no result exists */
	private TextView emptyText = null;
	
	/**
	 * Replaced in onCreate by the intent extra; if the extra is absent the activity finishes
	 * before anything else is set up.
	 */
	private String transBoxCode = "?";
	
	private List<BoxDataKeyOwnerListItem> listItems = new ArrayList<BoxDataKeyOwnerListItem>();

	
	/** a class for high-performance list view */
	public class ListViewAdapter extends BaseAdapter {

		/**
		 * Holds the very list instance passed in, which is the activity's items, so changes made
		 * in applyResult show up here once notifyDataSetChanged is called.
		 */
		private List<Obj> objects = null;
		private ArrayList<Obj> objectsCopy;
		private LayoutInflater inflater;
		private Context context;
		private Activity activity;
		public PictureLoader pictureLoader;
		
		public ListViewAdapter(Activity activity, Context context, List<Obj> objects) {
			this.activity = activity;
			this.context = context;
			this.objects = objects;
			this.inflater = LayoutInflater.from(this.context);
			this.objectsCopy = new ArrayList<Obj>();
			this.objectsCopy.addAll(this.objects);
			// Owned by this adapter and released in the activity's onDestroy.
			this.pictureLoader = new PictureLoader(this.context, "transbox/image/cacheimg", "CACHE_AND_INTERNET", "FRAG", "CACHE", "NO_HEIGHT_CONTROL", "HUMAN");
		}
		
		public int getCount() {
			return this.objects.size();
		}
		
		public Obj getObj(int position) {
			return this.objects.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public Object getItem(int position) {
			return getObj(position);
		}
		
		/**
		 * Caches the row's child views in the row's tag so recycled rows skip the findViewById
		 * lookups.
		 */
		public class ViewHolder {
			RelativeLayout container;
			ImageView image;
			LinearLayout infoLayout;
			TextView titleText;
			TextView detailText;
			TextView countText;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// A null convertView means no recycled row is available, so one is inflated and
			// tagged; otherwise the tag set here earlier is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				
				/** xml to view */
				view = this.inflater.inflate(R.layout.sub_s_c01alist, parent, false);
				holder.container = (RelativeLayout) view.findViewById(R.id.s_c01alist_container);
				holder.image = (ImageView) view.findViewById(R.id.s_c01alist_image);
				holder.infoLayout = (LinearLayout) view.findViewById(R.id.s_c01alist_infolayout);
				holder.titleText = (TextView) view.findViewById(R.id.s_c01list_title);
				holder.detailText = (TextView) view.findViewById(R.id.s_c01list_detail);
				holder.countText = (TextView) view.findViewById(R.id.s_c01list_count);
				
				/** set holder */
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			
			Obj obj = this.objects.get(position);
			obj.getGroupType();
			final String seq = obj.getInstallSeq();
			String updateTime = obj.getUpdateTime();
			// Integer.parseInt throws on a non-numeric box type; applyResult only creates objects
			// whose box type parsed as 1.
			int isBox = Integer.parseInt(obj.getBoxType());
			obj.getOwnerCode();
			String title = obj.getTitle();
			String detailTest = obj.getDetail();

			// An image load failure is only logged, and the row still renders its text.
			try {
				TransBoxUtil.loadBoxImageFromActivity(SC01AActivity.this, seq, holder.image);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			holder.container.setVisibility(View.VISIBLE);
			// The listener is reattached on every bind so that a recycled row opens the install
			// sequence of its current position, not of an earlier one.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					/** 보관함 정보 */
					Intent intent = new Intent(SC01AActivity.this.activity, SC00RActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", seq);
					SC01AActivity.this.startActivity(intent);
				}
			});
			
			// All three texts are hidden first because a recycled row may still show them from a
			// previous binding; only box type 1 makes them visible again.
			holder.titleText.setVisibility(View.GONE);
			holder.detailText.setVisibility(View.GONE);
			holder.countText.setVisibility(View.GONE);
			if (isBox == 1) {
				holder.titleText.setText(title);
				holder.titleText.setVisibility(View.VISIBLE);
				if (detailTest != null && !detailTest.isEmpty()) {
					holder.detailText.setText(detailTest);
					holder.detailText.setVisibility(View.VISIBLE);
				} else {
					holder.detailText.setVisibility(View.GONE);
				}
				// countText shows the formatted update time, not a count.
				holder.countText.setText(updateTime);
				holder.countText.setVisibility(View.VISIBLE);
			}
			
			return view;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.s_c01a);
		
		/** is the intent delivering data safely? */
		final Intent intent = getIntent();
		// The intent and its transbox code are both required; without either, the activity closes
		// before the adapter exists.
		if (null == intent) {
			finish();
			return;
		}
		if ((this.transBoxCode = intent.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE")) == null) {
			finish();
			return;
		}
		
		this.utility = new Utility(this.activity);
		
		/** set title name */
		((TextView) this.findViewById(R.id.context_s_c01a_specifictitle_content)).setText(this.utility.getStringResource(R.string.context_s_c01a_title));

		/** set top menu */
		((ImageButton) this.findViewById(R.id.context_s_c01i)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((Button) this.activity.findViewById(R.id.context_s_c01a_itemplus)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** the result comes back to onActivityResult with request code 9999 */
				Intent intent = new Intent(activity, SC01BActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE", transBoxCode);
				startActivityForResult(intent, 9999);
			}
		});

		/** for empty info */
		this.emptyText = (TextView) this.activity.findViewById(R.id.context_s_c01a_empty);
		this.emptyText.setVisibility(View.GONE);

		this.items = new ArrayList<Obj>();
		
		/** it's all about adapter let's create & set those two */
		this.listView = (ListView) this.activity.findViewById(R.id.context_s_c01a_list);
		this.adapter = new ListViewAdapter(this.activity, this.activity, this.items);
		this.listView.setAdapter(this.adapter);
		
		// Delays the first load by 100 ms on the main thread; a failure in that load is only
		// logged.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				/** load the list */
				try {
					refresh();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 100L);
	}
	
	private void refresh() {
		this.requestList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The adapter is null when onCreate finished early on a missing intent extra, so both
		// checks are needed before destroying the picture loader.
		if (this.adapter!=null) {
			if (this.adapter.pictureLoader!=null) {
				try {
					this.adapter.pictureLoader.destroy();
				} catch (Exception e) {}
			}
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/** ---------------------------------------
	 * request list
	 * ---------------------------------------*/
	private void requestList() {
		final Work0ANWorkerParam p = new Work0ANWorkerParam();
		p.transBoxCode = this.transBoxCode;
		
		// The same number is the request code checked in onActivityResult to recognise this work's
		// reply.
		this.doTransBoxWork(10053, p);
	}
	
	/** ---------------------------------------
	 * on (return value from other) activity result
	 * ---------------------------------------*/
	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Reply from the add screen: result 1 reloads the list, result 2 closes this screen,
			// and any other result is ignored without an error popup.
			if (requestCode == 9999) {
				switch (resultCode) {
				case 1: {
					this.refresh();
					break;
				}
				case 2: {
					finish();
					break;
				}
				}
				return;
			}
			if (requestCode == 10053) {
				// On RESULT_OK the reply body is taken from TransBoxWorkActivity's pending result
				// and parsed into a Work0ANResult.
				if (Activity.RESULT_OK == resultCode) {
					final StringBuilder sourceJson = new StringBuilder();
					TransBoxWorkActivity.appendPendingResult(sourceJson);
					final Work0ANResult result = new Work0ANResult(sourceJson.toString());
					this.applyResult(result);
					return;
				}
				// Results 1 and 2 both close the screen; any other non-OK result, such as
				// RESULT_CANCELED (0), falls through to the failure popup.
				switch (resultCode) {
				case 1: {
					finish();
					return;
				}
				case 2: {
					finish();
					return;
				}
				}
			}
			// Reached for an unmatched result of request 10053 or for any other request code.
			final String text = this.activity.getResources().getString(R.string.context_global_system_failed);
			showPopupNoti(this.activity, text, null);
		} catch (Exception e) {
			e.printStackTrace();
			showPopupNoti(this.activity, e, null);
		}
	}

	/** apply result & show */
	public final void applyResult(final Work0ANResult result) {
		// A null result changes nothing, and a failed result returns early, so the previous list
		// stays on screen.
		try {
			if (null != result) {
				if (result.isSuccess()) {
					this.items.clear();
				}
				else {
					return;
				}
				final TransBoxAl transBoxCore = this.getTransBoxCore();
				
				final List<BoxDataKeyOwnerListItem> listItems = result.getKeyOwnerList();
				// When the reply list is empty, items have already been cleared, and the
				// visibility check below shows the empty message.
				if (listItems.size()>0) {
					for(int i=0; i<listItems.size(); i++) {
						BoxDataKeyOwnerListItem item = listItems.get(i);
				        String groupType = item.getGroupType();
				        String installSeq = item.getInstallSeq();
				        // A non-numeric update time throws here; the outer catch logs it and skips
				        // the remaining rows and the visibility switch.
				        long updateTimeLong = Long.valueOf(item.getUpdateTime());
				        String isBox = item.getBoxType();
				        String ownerCode = item.getOwnerCode();
				        String title = item.getTitle();
				        String detail = item.getDetail();
					
						// Only entries whose box type is 1 become rows; for example, three entries
						// with types 1, 0 and 1 give two rows.
						if (1 == Integer.parseInt(isBox)) {
							final Obj obj = new Obj();
							obj.setGroupType(groupType);
							obj.setInstallSeq(installSeq);
							// The raw time value is stored already formatted by the transbox core,
							// and the adapter displays it as it stands.
							obj.setUpdateTime( transBoxCore.formatDateTime(updateTimeLong) );
							obj.setBoxType(isBox);
							obj.setOwnerCode(ownerCode);
							obj.setTitle(title);
							obj.setDetail(detail);
							this.items.add(obj);
						}
					}
					this.adapter.notifyDataSetChanged();
				}
				
				// Exactly one of the empty message and the list is visible, depending on whether
				// any rows were kept.
				if (this.items.size()==0) {
					this.emptyText.setVisibility(View.VISIBLE);
					this.listView.setVisibility(View.GONE);
				}
				else {
					this.emptyText.setVisibility(View.GONE);
					this.listView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The activity implements the scroll listener, but both callbacks have empty bodies.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
}
