/*
 * Shows a pull-to-refresh list of public share items that loads page by page through a QueThread.
 * The refresh button, the pull gesture, a scroll to the bottom and the retry button each queue a
 * GET_LIST or GET_LIST_UP command. onQueThreadInfo sends each returned Work0Q0Result to
 * handleResult, which prepends or appends rows and updates newestId and lastItemId; fetchPage and
 * fetchLatestPage use these as the bounds of the next request. The loadingDisabled flag and the
 * footer view together track whether a page is loading, has failed or was the last one. onAttach
 * needs the host to be an SC009Activity that implements FragmentToActivity.
 */
package com.zalriza.dkp.al.android.sc009;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC009Activity;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.transboxwork.Work0Q0Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0Q0WorkerParam;
import com.zalriza.dkp.al.android.work.result.Work0Q0Result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FragmentPublic extends Fragment implements AbsListView.OnScrollListener, ActivityToFragmentPublic {
	public FragmentToActivity activityListener;

	private Activity activity = null;
	private Utility utility = null;
	private Context context;
	private QueThread queThread = null;

	private PullToRefreshListView listView = null;
	private ListViewAdapter listAdapter = null;
	private ArrayList<Obj> items = null;

	private LayoutInflater inflater = null;
	private View footerView = null;
	private LinearLayout loadingLayout = null;
	private LinearLayout emptyLayout = null;
	private Button retryButton = null;
	/**
	 * Number of items asked for per request; both fetch methods pass it as pageSize.
	 */
	private static int pageSize = 20;
	/**
	 * Id of the last row appended by a load-more page, kept as a string and parsed with
	 * Long.valueOf in fetchPage, so it must stay numeric; resetList puts it back to "-1".
	 */
	private String lastItemId = "-1";
	/**
	 * Blocks scroll-triggered loading while a page request is pending, after a failed request, or
	 * once the last page has come in; initViews clears it after the adapter is attached.
	 */
	private boolean loadingDisabled = true;
	private ImageView refreshButton = null;
	private Animation refreshAnimation = null;
	private View rootView = null;
	/**
	 * True until the first result is handled; only the first appended page decides whether the
	 * empty-list text shows.
	 */
	private boolean firstLoad = true;
	private TextView emptyText = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		activity = getActivity();
		utility = new Utility(activity);
		// These casts throw ClassCastException unless the host context is an SC009Activity
		// implementing FragmentToActivity; the fragment also registers itself as the activity's
		// publicBridge.
		activityListener = (FragmentToActivity) this.context;
		((SC009Activity) this.context).publicBridge = this;
		publicListener = (SC009Activity) this.context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built once per fragment instance, so a recreated view hierarchy reuses
		// the same list, items and footer.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragmentpublic_rootview, container, false);
			initViews();
		}

		return rootView;
	}

	private void initViews() {
		lastItemId = "-1";
		// loadMoreItems and loadLatestItems queue their requests on this thread, with this
		// fragment as the request's view.
		queThread = new QueThread(activity, context);
		refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);

		refreshButton = (ImageView) rootView.findViewById(R.id.refresh_btn);
		refreshButton.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				// A failed animation is ignored so the reload below still runs.
				try {
					refreshButton.startAnimation(refreshAnimation);
				}
				catch (Exception e) {
				}

				// Clearing the ids and items first makes loadMoreItems fetch from the start, as a
				// full reload.
				resetList();
				loadMoreItems();

			}
		});

		items = new ArrayList<Obj>();
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.listView1);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadLatestItems();
			}
		});
		// The adapter holds this same items list, so rows added in handleResult appear after
		// notifyDataSetChanged.
		listAdapter = new ListViewAdapter(activity, activity, items);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.morelist, null, false);

		loadingLayout = (LinearLayout) footerView.findViewById(R.id.loading);
		loadingLayout.setVisibility(View.VISIBLE);
		// emptyLayout holds the retry button that is shown after a failed request.
		emptyLayout = (LinearLayout) footerView.findViewById(R.id.empty);

		emptyLayout.setVisibility(View.GONE);
		retryButton = (Button) footerView.findViewById(R.id.retry);

		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				loadMoreItems();
			}

		});

		
		// The footer is added before setAdapter, which older Android releases require for header
		// and footer views.
		listView.getRefreshableView().addFooterView(footerView);
		listView.getRefreshableView().setOnScrollListener(this);
		listView.getRefreshableView().setAdapter(listAdapter);
		// Scroll loading is allowed only once the adapter is in place.
		loadingDisabled = false;
		
		emptyText = (TextView)rootView.findViewById(R.id.textView2);
		emptyText.setText(activity.getResources().getString(R.string.empty_list));
		emptyText.setVisibility(View.GONE);
	}

	private void resetList() {
		newestId = -1;
		lastItemId = "-1";
		firstLoad = true;
		// handleResult removes the footer when the last page arrives, so a reset puts it back
		// before loading again.
		if (listView.getRefreshableView().getFooterViewsCount() == 0) {
			listView.getRefreshableView().addFooterView(footerView);
		}
		loadingLayout.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);
        if(items != null) items.clear();
        
        listAdapter.notifyDataSetChanged();
	}

	// Queues a request for items newer than the newest loaded one.
	private void loadLatestItems() {
		// Unlike loadMoreItems, this leaves loadingDisabled as it is, so a scroll to the bottom
		// can still queue a page while this request is pending.
		try {
			QueThreadInfoObj qti = new QueThreadInfoObj();
			qti.setAction("FragmentPublic");
			qti.setCommand("GET_LIST_UP");
			qti.view = this;
			queThread.enqueue(qti);
		} catch (Exception e) {

		}
	}

	private void loadMoreItems() {
		try {
			// Set before queuing so that further onScroll calls do not queue duplicate pages;
			// handleResult clears it when a page adds rows.
			loadingDisabled = true;
			QueThreadInfoObj qti = new QueThreadInfoObj();
			qti.setAction("FragmentPublic");
			qti.setCommand("GET_LIST");
			qti.view = this;
			queThread.enqueue(qti);
		} catch (Exception e) {

		}
	}

	@Override
	public void onQueThreadInfo(QueThreadInfoObj qti) {
		// Both commands go to the same handler, which tells the two kinds of page apart by the
		// more count and not by the command.
		if (qti.getCommand().equals("GET_LIST")) {
			handleResult((Work0Q0Result) qti.result);
		} else if (qti.getCommand().equals("GET_LIST_UP")) {
			handleResult((Work0Q0Result) qti.result);
		}
	}

	/**
	 * Largest share id seen so far; both fetch methods send it as startTime, and resetList sets it
	 * back to -1.
	 */
	private long newestId = -1;

	public final void handleResult(Work0Q0Result result) {
		try {
			// Ends the pull-to-refresh indicator whatever the result, so a failed pull does not
			// leave it spinning.
			listView.onRefreshComplete();
		} catch (Exception e) {

		}
		emptyText.setVisibility(View.GONE);
		try {
			loadingLayout.setVisibility(View.GONE);
			boolean getLatest = false;
			// A null or failed result shows the retry footer and blocks scroll loading until a
			// later result turns it back on.
			if (result == null) {
				emptyLayout.setVisibility(View.VISIBLE);
				loadingDisabled = true;
				return;
			} else if (result.isSuccess()) {
				// getMore() (key "b", the count of further items) must hold an integer string;
				// anything else throws and is caught below, leaving the list unchanged.
				int more = Integer.valueOf(result.getMore());
				List<Work0Q0Result.PublicShareEventListItem> publicShareEventListItems = result
						.getPublicShareEvents();
				// A more value of -1 marks a latest-items result, which is prepended; any other
				// value marks a page to append.
				if (-1 == more) {
					getLatest = true;
				}
				if (getLatest) { // Get latest
					long newId;
					if (publicShareEventListItems.size() > 0) {

						// Walking backwards while inserting at index 0 keeps the result's order at
						// the top: for ids 42 then 41, row 41 goes in first, then 42 ahead of it,
						// giving 42, 41.
						for (int i = publicShareEventListItems.size(); i > 0; i--) {
							Work0Q0Result.PublicShareEventListItem item = publicShareEventListItems
									.get(i - 1);
							String shareId = item.shareId;
							String shareTitle = item.shareTitle;
							String shareTime = item.shareTime;

							Obj obj = new Obj();
							obj.setId(shareId);
							obj.setState(shareTitle);
							obj.setInfo(shareTime);
							items.add(0, obj);

							// shareId must parse as a long; a non-numeric id throws into the catch
							// below, leaving any rows already inserted in place.
							newId = Long.valueOf(shareId);
							if (newestId < newId) {
								newestId = newId;
							}

						}

						listAdapter.notifyDataSetChanged();
						loadingDisabled = false;
					}
					// The prepended page leaves the footer and the empty text as they were.
					firstLoad = false;
				} else { // Load more
					long newId;
					if (publicShareEventListItems.size() > 0) {

						for (int i = 0; i < publicShareEventListItems.size(); i++) {
							Work0Q0Result.PublicShareEventListItem item = publicShareEventListItems
									.get(i);
							String shareId = item.shareId;
							String shareTitle = item.shareTitle;
							String shareTime = item.shareTime;

							Obj obj = new Obj();
							obj.setId(shareId);
							obj.setState(shareTitle);
							obj.setInfo(shareTime);
							items.add(obj);

							// After the loop this holds the page's last row id, which fetchPage
							// sends next as endTime; for a page ending with id 41, the next
							// request ends at 41.
							lastItemId = shareId;

							newId = Long.valueOf(shareId);

							if (newestId < newId) {
								newestId = newId;
							}

						}

						listAdapter.notifyDataSetChanged();
						loadingDisabled = false;
					}

					// A more count of 0 or an empty page ends paging: the footer is removed and
					// scroll loading stays off until resetList.
					if ((more == 0) || (publicShareEventListItems.size() == 0)) {
						listView.getRefreshableView().removeFooterView(
								footerView);
						loadingDisabled = true;
					}

					// Only the first appended page decides the empty text, so an empty later page
					// never shows it.
					if (firstLoad) {
						if ((publicShareEventListItems != null) && (publicShareEventListItems.size() == 0)) {
							emptyText.setVisibility(View.VISIBLE);
						}
						else {
							emptyText.setVisibility(View.GONE);
						}
						firstLoad = false;
					}
				}
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				loadingDisabled = true;
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the worker on the calling thread and returns its result only on success; any failure
	 * returns null, and in the isWc01OrWc02 case the application also shows a notification and
	 * restarts.
	 */
	public final Work0Q0Result fetchPage() throws Exception {
		Work0Q0Result result = null;
		TransBoxApplication transBoxApp = ((SC009Activity) context)
				.getTransBoxApplicationContext();
		Work0Q0WorkerParam publicShareEventwParam = new Work0Q0WorkerParam();
		publicShareEventwParam.startTime = newestId;
		// Long.valueOf throws out of this method unless lastItemId holds a numeric string.
		publicShareEventwParam.endTime = Long.valueOf(lastItemId);
		publicShareEventwParam.pageSize = pageSize;

		Work0Q0Worker worker = new Work0Q0Worker(transBoxApp, null,
				publicShareEventwParam);
		worker.run();
		result = worker.getResult();
		if (result.isSuccess()) {
			return result;
		}

		if (result.isWc01OrWc02()) {
			((SC009Activity) activity).getTransBoxApplicationContext()
					.showNotificationAndRestart(activity);
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Works like fetchPage except that endTime is fixed at -1, so newestId is the request's only
	 * bound.
	 */
	public final Work0Q0Result fetchLatestPage() throws Exception {
		Work0Q0Result result = null;
		TransBoxApplication transBoxApp = ((SC009Activity) context)
				.getTransBoxApplicationContext();
		Work0Q0WorkerParam publicShareEventwParam = new Work0Q0WorkerParam();

		long startTime = newestId;
		long endTime = -1; // Let's get latest items.

		publicShareEventwParam.startTime = startTime;
		publicShareEventwParam.endTime = endTime;
		publicShareEventwParam.pageSize = pageSize;

		Work0Q0Worker worker = new Work0Q0Worker(transBoxApp, null,
				publicShareEventwParam);
		worker.run();
		result = worker.getResult();
		if (result.isSuccess()) {
			return result;
		}

		if (result.isWc01OrWc02()) {
			((SC009Activity) activity).getTransBoxApplicationContext()
					.showNotificationAndRestart(activity);
			return null;
		} else {
			return null;
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		/*
		 * Loads the next page once the list is scrolled to the bottom, unless
		 * loading is disabled or the list is empty.
		 */
		if (loadingDisabled) {
			return;
		}

		// Fires when the last rows are in view: with 21 rows and 8 visible, firstVisibleItem 13
		// passes because 13 >= 21 - 8. The zero check skips lists with no rows at all.
		if (!((firstVisibleItem >= totalItemCount - visibleItemCount)
				&& (totalItemCount != 0) && !loadingDisabled)) {
			return;
		}

		// So here, load more!
		if (!loadingDisabled) {
			loadMoreItems();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// nothing to do.

	}

	@Override
	public void onDestroy() {
		// Each shutdown step has its own try, so a failure in one skips neither the others nor
		// super.onDestroy().
		try {
			queThread.stopWorker();
		} catch (Exception e) {

		}

		try {
			queThread.requestStop();
		} catch (Exception e) {
		}

		try {
			listAdapter.pictureLoader.destroy();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Draws the fragment's items as rows; items is the fragment's own list reference, so getCount
	 * follows handleResult's changes.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private List<Obj> items = null;
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<Obj> copiedItems;
		private Activity activity;

		public PictureLoader pictureLoader;

		public Object getItem(int position) {
			return getItemAt(position);
		}

		public ListViewAdapter(Activity activity, Context context,
				List<Obj> items) {
			this.activity = activity;
			this.context = context;
			this.items = items;
			inflater = LayoutInflater.from(this.context);
			copiedItems = new ArrayList<Obj>();
			copiedItems.addAll(this.items);
			// The fragment's onDestroy releases this picture loader.
			pictureLoader = new PictureLoader(this.context, "transbox/image/cacheimg",
					"CACHE_AND_INTERNET", "FRAG",
					"CACHE", "NO_HEIGHT_CONTROL",
					"HUMAN");
		}

		public int getCount() {
			return items.size();
		}

		public Obj getItemAt(int position) {
			return items.get(position);
		}

		/**
		 * Row ids are positions, so they shift when rows are prepended.
		 */
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			LinearLayout infoLayout;
			ImageView stateImage;
			ImageView typeImage;
			TextView descText;
			TextView dateText;
			ImageView pinImage;

		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already holds its ViewHolder as its tag, so findViewById runs only
			// for new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.piece_public_item,
						parent, false);
				holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.public_info);
				holder.stateImage = (ImageView) convertView.findViewById(R.id.public_state_image);
				holder.typeImage = (ImageView) convertView.findViewById(R.id.public_type_image);
				holder.descText = (TextView) convertView.findViewById(R.id.public_desc_text);
				holder.dateText = (TextView) convertView.findViewById(R.id.public_date_text);
				holder.pinImage = (ImageView) convertView.findViewById(R.id.public_pin_image);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hides these four views first so a recycled row does not show them with its previous
			// item's content if parsing below fails.
			holder.stateImage.setVisibility(ImageView.GONE);
			holder.typeImage.setVisibility(ImageView.GONE);
			holder.descText.setVisibility(TextView.GONE);
			holder.dateText.setVisibility(TextView.GONE);
			
			final Obj obj = (Obj) items.get(position);
			obj.getId();
			final String state = obj.getState();
			final String infoStr = obj.getInfo();

			String type = "";
			final String description;
			final String id;
			try {
				// The info string must be a JSON object with string keys "a", "b" and "c"; bad
				// JSON or a missing key throws, and the row is returned with those views hidden.
				JSONObject jsonObj = new JSONObject(infoStr);
				id = jsonObj.getString("a");
				type = jsonObj.getString("b");
				description = jsonObj.getString("c");

				// States "2" and "1" each pick an icon; any other or null state keeps the slot
				// INVISIBLE, so it still takes up space.
				if(state != null && state.equals("2")) {
					holder.stateImage.setBackground(ContextCompat.getDrawable(context,R.drawable.public_state_sending_icon));
					holder.stateImage.setVisibility(ImageView.VISIBLE);
				}
				else if(state != null && state.equals("1")) {
					holder.stateImage.setBackground(ContextCompat.getDrawable(context,R.drawable.public_state_processing_icon));
					holder.stateImage.setVisibility(ImageView.VISIBLE);
				}
				else {
					holder.stateImage.setVisibility(ImageView.INVISIBLE);
				}
	
				// Icon by file type
				if(type != null && type.equals("Text")) {
					holder.typeImage.setBackground(ContextCompat.getDrawable(context,R.drawable.public_type_text_icon));
					holder.typeImage.setVisibility(ImageView.VISIBLE);
				}
				else if(type != null && type.equals("Image")) {
					holder.typeImage.setBackground(ContextCompat.getDrawable(context,R.drawable.public_type_picture_icon));
					holder.typeImage.setVisibility(ImageView.VISIBLE);
				}
				else if(type != null && type.equals("Doc")) {
					holder.typeImage.setBackground(ContextCompat.getDrawable(context,R.drawable.public_type_doc_icon));
					holder.typeImage.setVisibility(ImageView.VISIBLE);
				}
				else if(type != null && type.equals("Video")) {
					holder.typeImage.setBackground(ContextCompat.getDrawable(context,R.drawable.public_type_video_icon));
					holder.typeImage.setVisibility(ImageView.VISIBLE);
				}
				else if(type != null && type.equals("Audio")) {
					holder.typeImage.setBackground(ContextCompat.getDrawable(context,R.drawable.public_type_voice_icon));
					holder.typeImage.setVisibility(ImageView.VISIBLE);
				}
				else {
					// An unknown type leaves an invisible placeholder, so the row keeps the same
					// layout.
					holder.typeImage.setVisibility(ImageView.INVISIBLE);
				}
	
				if(description != null && !description.equals("")) {
					holder.descText.setText(description);
					holder.descText.setVisibility(TextView.VISIBLE);
				}
				else {
					holder.descText.setText("");
					holder.descText.setVisibility(TextView.GONE);
				}
				// The date field shows the "a" value, which is also the id passed to openShare on
				// tap.
				holder.dateText.setText(id);
				holder.dateText.setVisibility(TextView.VISIBLE);

				// A new listener is set on each bind because each row captures its own id.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activityListener.openShare(id);
					}
				});
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	private FragmentPublicListener publicListener = null;

	public interface FragmentPublicListener {

	}
}
