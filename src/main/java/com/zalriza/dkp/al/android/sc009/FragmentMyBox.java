/*
 * Shows the user's own boxes in a pull-to-refresh list backed by a local content-provider table,
 * paging rows in from a remote list request and decrypting previews of encrypted items. List and
 * decryption requests are tagged with the current boxType and put on a QueThread. Their outcomes
 * reach onQueThreadInfo, which drops any whose tag no longer matches boxType, writes accepted rows
 * into the provider and swaps the adapter's cursor. The paging fields maxIndex, lastIndex,
 * firstPage and noMoreData are shared by the scroll handler, the result handler and
 * fetchList/fetchLatest, and reloadCursor resets them before a toggle-driven reload. onAttach
 * casts the host to both SC009Activity and FragmentToActivity.
 */
package com.zalriza.dkp.al.android.sc009;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.CheckBox;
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
 * Implements the scroll listener so reaching the end of the list enqueues the next page. The
 * onQueThreadInfo override is the entry point for queued list and decrypt results.
 */
public class FragmentMyBox extends Fragment implements AbsListView.OnScrollListener, ActivityToFragmentMyBox {

	/**
	 * Host activity, cast in onAttach. Used for showScreen("MakeBox") from the empty text and for
	 * the getValue lookups of the two chat flags.
	 */
	public FragmentToActivity activityCallback;

	/**
	 * Carries one list item's encrypted fields from bindView to decryptPreview and on to
	 * showDecryptedPreview. decryptPreview fills the decrypted arrays in place; a field whose
	 * input was null or empty stays null, and showDecryptedPreview hides the matching block.
	 */
	public class DecryptPreviewParam {
		public DbCursorAdapter.ViewHolder holder;

		public String encryptType;
		public String ownerKey;

		public String encryptedNote;
		public String encryptedImage1;
		public String encryptedImage2;
		public String encryptedText1;
		public String encryptedText2;

		public byte[] decryptedNote;
		public byte[] decryptedImage1;
		public byte[] decryptedImage2;
		public byte[] decryptedText1;
		public byte[] decryptedText2;

		public String boxCode;

		/**
		 * Defaults to 3, which matches neither value boxType takes here (1 or 2). A param whose
		 * boxMode was never set is therefore dropped by showDecryptedPreview's boxMode check.
		 */
		public int boxMode = 3;
	}

	private Context context;

	private Activity activity;

	private Utility utility = null;

	private Handler handler = new Handler();

	/**
	 * Created in initViews and stopped in onDestroy. Carries the GET_LIST, GET_LIST_UP and
	 * WHAT_TO_DO_DECRYPT requests, each with this fragment as its view.
	 */
	private QueThread queue = null;

	private View rootView = null;
	private PullToRefreshListView listView = null;

	private DbCursorAdapter adapter = null;
	/**
	 * The cursor most recently handed to the adapter. Each requery replaces it, and changeCursor
	 * closes the previous one.
	 */
	private Cursor cursor = null;
	private ContentResolver resolver = null;

	private LayoutInflater inflater = null;
	private View footerView = null;
	private LinearLayout progressLayout = null;
	private LinearLayout errorLayout = null;
	private Button retryButton = null;

	/**
	 * Paging position for older items. It is "-1" before any page, then the value01 of the last
	 * item in the latest older-page batch. fetchList parses it with Long.valueOf as endId, so it
	 * must stay numeric text.
	 */
	private String lastIndex = "-1";
	/**
	 * Stops onScroll from issuing another load. It is set as soon as loadMore enqueues and again
	 * on an error or at the end of data, and cleared only when a result batch actually inserts
	 * rows.
	 */
	private boolean noMoreData = false;

	/**
	 * True until the first result is handled. On the first older-page result, zero items shows the
	 * empty text; a newest-items result just clears it.
	 */
	private boolean firstPage = true;

	private TextView emptyText = null;

	/**
	 * Either 1 or 2. It is 1 when the toggle is checked, and 2 otherwise or when the chat flags
	 * are not both "Y". It is sent as mode in list requests and as the retries tag on every queued
	 * request.
	 */
	private int boxType = 2;

	private RelativeLayout chatLayout = null;
	private LinearLayout chatInfoLayout = null;

	/**
	 * Disabled by loadMore and requestRefresh while a request is pending. Re-enabled by any queued
	 * result, including decrypt results and results that are then dropped.
	 */
	private CheckBox toggleCheckBox = null;

	/**
	 * The host activity, cast from context in onAttach. Calls into it are null-checked everywhere
	 * except the item click in bindView.
	 */
	private FragmentMyBoxListener listener = null;

	/**
	 * Largest value01 seen in any inserted batch, or -1 before the first one. Both fetch methods
	 * send it as startId.
	 */
	private long maxIndex = -1L;

	/**
	 * Read once by fetchList, which copies it into param.flag and then resets it to false.
	 */
	private boolean forceRefresh = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Callbacks to the host. onNotify receives a row's unique index after the delete confirmation,
	 * onLoadingChanged mirrors the getE flag of each successful result, and onBoxOpened fires on
	 * an item tap.
	 */
	public interface FragmentMyBoxListener {

		public void onNotify(String boxCode);

		public void onLoadingChanged(boolean loading);

		public void onBoxOpened(String boxCode);
	}

	/**
	 * Caches context, activity and a Utility, and registers this fragment as the host's
	 * myBoxBridge. A host that is not an SC009Activity implementing FragmentToActivity fails here
	 * with ClassCastException.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		this.context = context;
		this.activity = getActivity();
		this.utility = new Utility(activity);

		// Check if the host activity implements the callback interface
		activityCallback = (FragmentToActivity) this.context;

		// Register callback to SC009Activity
		((SC009Activity) this.context).myBoxBridge = this;

		// The same host object serves as activityCallback, as the bridge target and as the
		// listener.
		this.listener = (SC009Activity) this.context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
							 Bundle savedInstanceState) {

		// rootViewが存在しない場合のみinflateを行い、View要素を取得する
		if (this.rootView == null) {
			// レイアウトXMLをインフレートして各共通要素を取得
			this.rootView = inflater.inflate(R.layout.fragmentallbox_rootview, viewGroup, false);
			// initViews runs only while rootView is null. A view recreated later returns the same
			// rootView, list, queue and adapter without rebuilding them.
			this.initViews();
		}

		// rootViewを返す
		return this.rootView;
	}

	/**
	 * Restores the paging fields to their first-page values, shows the loading footer and hides
	 * the error footer. It then deletes and requeries the table. It enqueues nothing, so the
	 * caller must follow it with a load, as the toggle handler does with loadMore.
	 */
	private void reloadCursor() {
		maxIndex = -1L;
		lastIndex = "-1";
		firstPage = true;
		progressLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);

		resolver.delete(DBProvider.myboxCreateUri, null, null);
		// Every query in this class passes its ordering text as the only selectionArgs entry with
		// a null sortOrder, so DBProvider decides how that text is applied.
		cursor = resolver.query(DBProvider.myboxSelectAllUri, null, null,
				new String[] { "index_value01 DESC" }, null);
		adapter.changeCursor(cursor);
	}

	/**
	 * Binds the header, toggle and footer views and picks boxType from the saved toggle state and
	 * the chat flags. It then creates the queue and adapter and wires the refresh, retry and
	 * scroll handlers. No load is enqueued here; the first GET_LIST comes from onScroll, which
	 * sees a non-zero total because the footer counts as an item.
	 */
	private void initViews() {
		lastIndex = "-1";

		this.emptyText = (TextView) rootView.findViewById(R.id.fragmentallbox_emptytext);
		this.emptyText.setVisibility(View.GONE);

		this.chatLayout = (RelativeLayout) rootView.findViewById(R.id.fragmentallbox_headerlayout);
		this.chatInfoLayout = (LinearLayout) rootView.findViewById(R.id.fragmentallbox_progresslayout);
		this.toggleCheckBox = (CheckBox) rootView.findViewById(R.id.fragmentmybox_togglecheckbox);

		// getInGhostChk restores the choice last saved through saveInGhostChk. Checked maps to
		// boxType 1 and the str1055 empty text with no click action. Unchecked maps to boxType 2
		// and the str1054 text, which opens MakeBox when tapped.
		if (((SC009Activity)context).getTransBoxApplicationContext().getInGhostChk()) {
			this.toggleCheckBox.setChecked(true);
			// The tag holds the colour resource id, and the click handler reads it, not
			// isChecked(), to decide which state it is leaving.
			this.toggleCheckBox.setTag(R.color.fragmentallbox_backgroundlayout_col206);
			this.toggleCheckBox.setTextColor(getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
			this.boxType = 1;

			try {
				this.emptyText.setText(activity.getResources().getString(R.string.fragmentmybox_emptytext_str1055));
				this.emptyText.setOnClickListener(null);
			} catch (Exception e) {
			}
		} else {
			this.toggleCheckBox.setChecked(false);
			this.toggleCheckBox.setTag(R.color.fragmentallbox_backgroundlayout_col194);
			this.toggleCheckBox.setTextColor(getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
			this.boxType = 2;

			try {
				this.emptyText.setText(activity.getResources().getString(R.string.fragmentmybox_emptytext_str1054));
				this.emptyText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						activityCallback.showScreen("MakeBox");
					}
				});
			} catch (Exception e) {
			}
		}

		// Flips between the two states according to the tag, saves the new choice, resets the
		// empty text and reloads from scratch. Requests already queued still carry the old
		// boxType, so onQueThreadInfo discards their results.
		this.toggleCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a tag there is no state to flip, so the click changes nothing.
				if (toggleCheckBox.getTag() == null) {
					return;
				}

				// Tag col206 is the boxType 1 state, so this branch moves to 2. The setChecked
				// calls keep the check mark in line with the tag after the widget's own toggle on
				// click.
				if (((Integer)toggleCheckBox.getTag()) == R.color.fragmentallbox_backgroundlayout_col206) {
					toggleCheckBox.setChecked(false);
					toggleCheckBox.setTag(R.color.fragmentallbox_backgroundlayout_col194);
					toggleCheckBox.setTextColor(activity.getResources().getColor(R.color.fragmentallbox_backgroundlayout_col194));
					boxType = 2;
					((SC009Activity)context).getTransBoxApplicationContext().saveInGhostChk(false);

					try {
						emptyText.setVisibility(View.GONE);
						emptyText.setText(activity.getResources().getString(R.string.fragmentmybox_emptytext_str1054));
						emptyText.setOnClickListener(null);
						emptyText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								activityCallback.showScreen("MakeBox");
							}
						});
					} catch (Exception e) {
					}
				} else {
					toggleCheckBox.setChecked(true);
					toggleCheckBox.setTag(R.color.fragmentallbox_backgroundlayout_col206);
					toggleCheckBox.setTextColor(activity.getResources().getColor(R.color.fragmentallbox_backgroundlayout_col206));
					boxType = 1;
					((SC009Activity)context).getTransBoxApplicationContext().saveInGhostChk(true);

					try {
						emptyText.setVisibility(View.GONE);
						emptyText.setText(activity.getResources().getString(R.string.fragmentmybox_emptytext_str1055));
						emptyText.setOnClickListener(null);
					} catch (Exception e) {
					}
				}

				// reloadCursor runs first so that fetchList builds the new request from maxIndex
				// -1 and lastIndex "-1" for the newly chosen type.
				reloadCursor();
				loadMore();
			}
		});

		// The chat layouts show only when both mIS_CHAT_READY and mIS_CHAT_START equal "Y".
		// Otherwise boxType is forced to 2 whatever the saved toggle says, while the toggle's
		// check state stays as set above. A null from getValue throws here.
		String isChatTarget = activityCallback.getValue("mIS_CHAT_START");
		if (activityCallback.getValue("mIS_CHAT_READY").equals("Y") && isChatTarget.equals("Y")) {
			this.chatLayout.setVisibility(View.VISIBLE);
			this.chatInfoLayout.setVisibility(View.VISIBLE);
		} else {
			this.boxType = 2;
			this.chatLayout.setVisibility(View.GONE);
			this.chatInfoLayout.setVisibility(View.GONE);
		}

		// Queue that runs list loading and decryption requests
		this.queue = new QueThread(activity, context);

		listView = (PullToRefreshListView) rootView.findViewById(R.id.fragmentallbox_listview2);

		// Set a listener to be invoked when the list should be refreshed.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestRefresh();
			}
		});

		resolver = activity.getContentResolver();
		// Same delete-then-query sequence as reloadCursor, done before the adapter exists so it
		// starts with the cursor returned after the delete.
		resolver.delete(DBProvider.myboxCreateUri, null, null);
		cursor = resolver.query(DBProvider.myboxSelectAllUri, null,
				null, new String[] { "index_value01 DESC" }, null);
		adapter = new DbCursorAdapter(context, cursor, 0);

		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because ListView.addFooterView attaches it below.
		this.footerView = inflater.inflate(R.layout.fragmentallbox_footerview, null, false);
		this.progressLayout = (LinearLayout) this.footerView.findViewById(R.id.fragmentallbox_loadinglayout);
		this.progressLayout.setVisibility(View.VISIBLE);
		this.errorLayout = (LinearLayout) this.footerView.findViewById(R.id.fragmentallbox_endlayout);
		this.errorLayout.setVisibility(View.GONE);
		this.retryButton = (Button) this.footerView.findViewById(R.id.fragmentallbox_retrybutton);
		// After an error footer has left noMoreData true, this restores the loading footer and
		// enqueues another GET_LIST from the unchanged paging state.
		this.retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);

				loadMore();
			}
		});

		// The footer is added before setAdapter, since older platform versions of ListView only
		// accept footers added before an adapter is set.
		listView.getRefreshableView().addFooterView(footerView);
		listView.getRefreshableView().setOnScrollListener(this);
		listView.getRefreshableView().setAdapter(adapter);
	}

	/**
	 * Disables the toggle until a result arrives in onQueThreadInfo, then enqueues GET_LIST_UP
	 * tagged with boxType in retries. Unlike loadMore, it leaves noMoreData as it is, so scroll
	 * paging can continue during a refresh.
	 */
	private void requestRefresh() {
		try {
			toggleCheckBox.setEnabled(false);
		} catch (Exception e) {
		}

		try {

			//
			// キューに格納する情報
			//
			final QueThreadInfoObj queueObj = new QueThreadInfoObj();
			queueObj.setAction("FragmentMyBox");
			queueObj.setCommand("GET_LIST_UP");
			queueObj.view = this;
			queueObj.retries = boxType;

			//
			// キューの最後に追加
			//
			queue.enqueue(queueObj);

		} catch (Exception e) {
		}
	}

	/**
	 * Sets noMoreData before enqueuing, so repeated onScroll calls while the request is pending
	 * add no more GET_LIST requests. handleListResult clears it when rows arrive.
	 */
	private void loadMore() {
		try {
			toggleCheckBox.setEnabled(false);
		} catch (Exception e) {
		}

		try {
			this.noMoreData = true;

			//
			// キューに格納する情報
			//
			final QueThreadInfoObj queueObj = new QueThreadInfoObj();
			queueObj.setAction("FragmentMyBox");
			queueObj.setCommand("GET_LIST");
			queueObj.view = this;
			queueObj.retries = boxType;

			//
			// キューの最後に追加
			//
			queue.enqueue(queueObj);

		} catch (Exception e) {
		}
	}

	/**
	 * Re-enables the toggle for any result, even a stale one, and then drops any result whose
	 * retries tag differs from the current boxType. Example: the user toggles from 2 to 1 while a
	 * GET_LIST tagged 2 is pending; when it returns, 2 != 1, so its items are never inserted.
	 * Unknown commands are ignored.
	 */
	@Override
	public void onQueThreadInfo(final QueThreadInfoObj queueObj) {
		try {
			toggleCheckBox.setEnabled(true);
		} catch (Exception e) {
		}

		if(queueObj.retries != boxType) {
			return;
		}

		if (queueObj.getCommand().equals("GET_LIST")) {
			handleListResult((Work00QResult) queueObj.result);

		} else if (queueObj.getCommand().equals("GET_LIST_UP")) {
			handleListResult((Work00QResult) queueObj.result);

		} else if (queueObj.getCommand().equals("WHAT_TO_DO_DECRYPT")) {
			showDecryptedPreview(queueObj);
		}
	}

	/**
	 * Loads the next page once the last item is visible. With totalItemCount 12 and
	 * visibleItemCount 5, the test passes when firstVisibleItem reaches 7 (12 - 5). A zero total
	 * triggers nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		if (this.noMoreData)
			return;

		if (firstVisibleItem >= totalItemCount - visibleItemCount
				&& totalItemCount != 0 && !this.noMoreData) {
			loadMore();
		}
	}

	/**
	 * Stops the queue worker and then asks the queue to stop, each step guarded so that a failure
	 * in one does not skip the other. It then releases both picture loaders and detaches the
	 * cursor from the adapter.
	 */
	@Override
	public void onDestroy() {
		try {
			this.queue.stopWorker();
		} catch (Exception e) {
		}

		try {
			this.queue.requestStop();
		} catch (Exception e) {
		}

		adapter.cachedImageLoader.destroy();
		adapter.imageLoader.destroy();
		adapter.changeCursor(null);
		// Starts as true so that, if activity is null or isFinishing throws, the table is still
		// dropped.
		boolean isFinishing = true;
		try {

			isFinishing = activity.isFinishing();
		} catch (Exception e) {
		}

		if (isFinishing) {
			try {
				Handler mainHandler = new Handler(Looper.getMainLooper());

				// The drop through myboxDropUri is posted to the main looper and runs after
				// onDestroy has returned. It happens only when the activity is finishing, not on a
				// configuration change.
				mainHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							activity.getContentResolver().delete(
									DBProvider.myboxDropUri, null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} catch (Exception e) {
			}
		}
		// Setting itemHeights to null turns off later height bookkeeping: both updateItemHeight
		// and bindView check for null before using the map.
		try {
			if (adapter.itemHeights != null) {
				adapter.itemHeights.clear();
				adapter.itemHeights = null;
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	/**
	 * Dispatches host events by name, and unknown names do nothing. CHAT_READY_CHK re-applies the
	 * chat visibility rule from initViews and MYBOX_NEW enqueues a refresh. DELETE, UPDATE_BOXTYPE
	 * and UPDATE_PUBLICSHARE only requery the provider, and MYBOX_UPDATE hands params to
	 * handleKeyRequestUpdate.
	 */
	public final void handleEvent(String eventName, ObjParcelable params) {

		if (eventName.equals("CHAT_READY_CHK")) {

			String isChatTarget = activityCallback.getValue("mIS_CHAT_START");

			if (activityCallback.getValue("mIS_CHAT_READY").equals("Y") && isChatTarget.equals("Y")) {
				try {
					chatLayout.setVisibility(View.VISIBLE);
					chatInfoLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}

			} else {
				try {
					// Forcing boxType to 2 here neither reloads the list nor changes the toggle.
					// It changes the tag on later requests, so pending results tagged 1 will be
					// discarded.
					boxType = 2;
					chatLayout.setVisibility(View.GONE);
					chatInfoLayout.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}

		} else if (eventName.equals("MYBOX_NEW")) {
			this.requestRefresh();

		} else if (eventName.equals("MYBOX_DELETE")) {
			// When resolver is still null, it is fetched from the activity and kept, after
			// refetching the activity itself if that is null. Failures in this path are printed;
			// in the resolver-present path they are swallowed.
			if (this.resolver != null) {
				try {
					cursor = resolver.query(DBProvider.myboxSelectAllUri, null, null, new String[]{"unique_index_value02 DESC"}, null);
					adapter.changeCursor(cursor);
				} catch (Exception e) {
				}
			} else {
				try {
					if (activity == null) {
						activity = this.getActivity();
					}

					resolver = activity.getContentResolver();
					cursor = resolver.query(DBProvider.myboxSelectAllUri, null, null, new String[]{"unique_index_value02 DESC"}, null);
					adapter.changeCursor(cursor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (eventName.equals("MYBOX_UPDATE_BOXTYPE")) {
			if (this.resolver != null) {
				try {
					cursor = resolver.query(DBProvider.myboxSelectAllUri, null, null, new String[]{"unique_index_value02 DESC"}, null);
					adapter.changeCursor(cursor);
				} catch (Exception e) {
				}
			} else {
				try {
					if (activity == null) {
						activity = this.getActivity();
					}

					resolver = activity.getContentResolver();
					cursor = resolver.query(DBProvider.myboxSelectAllUri, null, null, new String[]{"unique_index_value02 DESC"}, null);
					adapter.changeCursor(cursor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (eventName.equals("MYBOX_UPDATE_PUBLICSHARE")) {
			if (this.resolver != null) {
				try {
					cursor = resolver.query(DBProvider.myboxSelectAllUri, null, null, new String[]{"unique_index_value02 DESC"}, null);
					adapter.changeCursor(cursor);
				} catch (Exception e) {
				}
			} else {
				try {
					if (activity == null) {
						activity = this.getActivity();
					}

					resolver = activity.getContentResolver();
					cursor = resolver.query(DBProvider.myboxSelectAllUri, null, null, new String[]{"unique_index_value02 DESC"}, null);
					adapter.changeCursor(cursor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (eventName.equals("MYBOX_UPDATE")) {
			this.handleKeyRequestUpdate(params);

		}
	}

	/**
	 * Handles four outcomes. A null result, or a non-null result that is neither success nor
	 * isWc03, shows the error footer and stops paging. isWc03 does the same and shows a notice
	 * whose dismissal finishes the activity. Success inserts the items and swaps the cursor. An
	 * exception thrown after the first two steps is swallowed, leaving the footer and flags as
	 * they were at that point.
	 */
	public final void handleListResult(Work00QResult result) {
		try {
			// Ends the pull-to-refresh indicator for both GET_LIST and GET_LIST_UP results,
			// whatever their outcome.
			listView.onRefreshComplete();
		} catch (Exception e) {
		}

		this.emptyText.setVisibility(View.GONE);

		try {
			if (result == null) {
				this.progressLayout.setVisibility(View.GONE);
				this.errorLayout.setVisibility(View.VISIBLE);

				this.noMoreData = true;
			} else if (result.isWc03()) {
				this.progressLayout.setVisibility(View.GONE);
				this.errorLayout.setVisibility(View.VISIBLE);

				this.noMoreData = true;

				String message = activity.getResources().getString(R.string.fragmentallbox_message_str589);

				PopupNoti popup = new PopupNoti(activity, message);

				popup.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface popup) {
						try {
							activity.finish();
						} catch (Exception e) {
						}
					}
				});

				// setCancelable(false) stops the back key and outside taps from cancelling the
				// notice. The dismiss listener above then finishes the activity once the notice
				// closes.
				popup.setCancelable(false);
				popup.show();

			} else if (result.isSuccess()) {
				// getB is parsed with Integer.valueOf. A null or non-numeric value throws into the
				// swallowed catch, before the cursor or any flags change.
				final int topFlag = Integer.valueOf(result.getB());
				final String topIndex = result.getC();
				final String nextIndex = result.getD();

				// getE of each successful result drives the host's loading indicator through
				// onLoadingChanged.
				if (result.getE()) {
					if (this.listener != null) {
						this.listener.onLoadingChanged(true);
					}

				} else {
					if (this.listener != null) {
						this.listener.onLoadingChanged(false);
					}
				}

				((SC009Activity) context).handleResult(result);

				List<TransBoxListItem> items = result.getItems();

				final String boxCodeString = result.getF();

				// -1 means the newest items are requested
				final boolean firstTopFlag = (-1 == topFlag);

				final ArrayList<ContentValues> cValues = new ArrayList<ContentValues>();

				// Newest-items batch (topFlag -1). Items are read from last to first, and
				// lastIndex is not touched, so a refresh does not move the older-page position.
				// firstPage is cleared without showing the empty text, and the loading footer is
				// left as it is, even when the batch is empty.
				if (firstTopFlag) {
					if (items.size() > 0) {

						// Example: with 3 items, i runs 3, 2, 1 and reads indices 2, 1, 0.
						for (int i = items.size(); i > 0; i--) {
							final TransBoxListItem item = items.get((i - 1));

							final ContentValues cv = new ContentValues();

							// Each row is tagged with WHERE_CALL "FragmentMyBox". value01 is
							// stored three more times: as index_value01, as unique_index_value01
							// and as the numeric unique_index_value02 that the later queries order
							// by.
							cv.put("WHERE_CALL", "FragmentMyBox");
							cv.put("index_value01", item.getValue01());
							cv.put("value01", item.getValue01());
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
							cv.put("value32", item.getValue32());

							cv.put("value33", item.getValue33());

							cv.put("unique_index_value01", item.getValue01());
							// Long.valueOf throws on a non-numeric value01. Because the catch sits
							// outside the loop, this drops the whole batch before bulkInsert.
							cv.put("unique_index_value02", Long.valueOf(item.getValue01()));

							cValues.add(cv);

							// maxIndex keeps the largest id seen in any batch. For example, with
							// ids 105, 103, 104 it ends at 105 whatever the order.
							long lastIndexLong = Long.valueOf(item.getValue01());
							if (maxIndex < lastIndexLong) {
								maxIndex = lastIndexLong;
							}
						}

						ContentValues[] cva = new ContentValues[cValues.size()];
						cValues.toArray(cva);
						// All rows go in with a single bulkInsert. The table is then requeried and
						// the new cursor swapped in.
						activity.getContentResolver().bulkInsert(DBProvider.myboxInsertAllUri, cva);

						cursor = resolver.query(DBProvider.myboxSelectAllUri, null,
								null, new String[] { "unique_index_value02 DESC" }, null);
						adapter.changeCursor(cursor);

						// Rows arrived, so paging may resume. An empty batch leaves noMoreData as
						// it was.
						this.noMoreData = false;
					}

					firstPage = false;

				} else {
					// Older-page batch. Items keep their result order, and lastIndex ends as the
					// last item's value01, which fetchList sends as endId for the next page.
					if (items.size() > 0) {

						for (int i = 0; i < items.size(); i++) {
							final TransBoxListItem item = items.get(i);
							final ContentValues cv = new ContentValues();

							cv.put("WHERE_CALL", "FragmentMyBox");
							cv.put("index_value01", item.getValue01());
							cv.put("value01", item.getValue01());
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
							cv.put("value32", item.getValue32());

							cv.put("value33", item.getValue33());

							cv.put("unique_index_value01", item.getValue01());
							cv.put("unique_index_value02", Long.valueOf(item.getValue01()));

							cValues.add(cv);

							// Example: for ids 90, 88, 85 in that order, lastIndex ends as "85".
							lastIndex = item.getValue01();

							long lastIndexLong = Long.valueOf(item.getValue01());
							if (maxIndex < lastIndexLong) {
								maxIndex = lastIndexLong;
							}
						}

						ContentValues[] cva = new ContentValues[cValues.size()];
						cValues.toArray(cva);
						activity.getContentResolver().bulkInsert(DBProvider.myboxInsertAllUri, cva);

						cursor = resolver.query(DBProvider.myboxSelectAllUri, null,
								null, new String[] { "unique_index_value02 DESC" }, null);
						adapter.changeCursor(cursor);

						this.noMoreData = false;
					}

					// Paging stops when topFlag is 0 or the batch is empty, and the loading footer
					// is hidden. With any other topFlag and a non-empty batch, noMoreData stays
					// false, so the next scroll to the end loads again.
					if (topFlag == 0 || items.size() == 0) {
						this.progressLayout.setVisibility(View.GONE);
						this.noMoreData = true;
					}

					// Only the first older-page result decides the empty text: zero items shows
					// it, anything else hides it.
					if (firstPage) {
						if (items != null && items.size() == 0) {
							this.emptyText.setVisibility(View.VISIBLE);
						} else {
							this.emptyText.setVisibility(View.GONE);
						}

						firstPage = false;
					}
				}

				if (this.listener != null) {
				}

			} else {
				// A non-null result that is neither success nor isWc03 gets the same error footer
				// as a null one, without a notice.
				this.progressLayout.setVisibility(View.GONE);
				this.errorLayout.setVisibility(View.VISIBLE);

				this.noMoreData = true;
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Unwraps the data key from encryptType with the PKI's private key, using
	 * TransBoxDataKeyAes128 or TransBoxDataKeyXor as the header checks select. It then decodes
	 * each non-empty encrypted field into its decrypted array, in the order note, image1, image2,
	 * text1, text2. A failure is printed and leaves the remaining fields null; fields decoded
	 * before the failure keep their values.
	 */
	public void decryptPreview(DecryptPreviewParam param) {
		DbCursorAdapter.ViewHolder holder = param.holder;

		String encryptType = param.encryptType;

		String encryptedNote = param.encryptedNote;
		String encryptedImage1 = param.encryptedImage1;
		String encryptedImage2 = param.encryptedImage2;
		String encryptedText1 = param.encryptedText1;
		String encryptedText2 = param.encryptedText2;

		String ownerKey = param.ownerKey;

		try {
			TransBoxPki pki = ((SC009Activity) context).getTransBoxCore().getPki();

			TransBoxDataKey dataKey = null;
			// The header is checked before any field is decoded, so an unrecognised encryptType
			// throws the "not implemented" exception with every decrypted field still null.
			if (TransBoxDataKey.isAes128Header(encryptType)) {
				dataKey = new TransBoxDataKeyAes128().decryptKey(encryptType,
						pki.getPrivateKey());
			} else if (TransBoxDataKey.isXorHeader(encryptType)) {
				dataKey = new TransBoxDataKeyXor().decryptKey(encryptType,
						pki.getPrivateKey());
			} else {
				throw new Exception("not implemented encrypt type : "
						+ encryptType);
			}

			if (encryptedNote != null && encryptedNote.length() > 0) {
				param.decryptedNote = dataKey.decodeBytes(encryptedNote);
			}

			if (encryptedImage1 != null && encryptedImage1.length() > 0) {
				param.decryptedImage1 = dataKey.decodeBytes(encryptedImage1);
			}

			if (encryptedImage2 != null && encryptedImage2.length() > 0) {
				param.decryptedImage2 = dataKey.decodeBytes(encryptedImage2);
			}

			if (encryptedText1 != null && encryptedText1.length() > 0) {
				param.decryptedText1 = dataKey.decodeBytes(encryptedText1);
			}

			if (encryptedText2 != null && encryptedText2.length() > 0) {
				param.decryptedText2 = dataKey.decodeBytes(encryptedText2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds provider rows to list items by fixed column positions, from 5 up to 37. A change in
	 * the table's column order shifts every getString index in bindView. itemHeights lets a
	 * recycled view take the height that an item's card had before.
	 */
	class DbCursorAdapter extends CursorAdapter {
		// Interface for loading images
		public PictureLoader imageLoader;
		/**
		 * Both picture loaders use the same directory and differ only in their mode strings.
		 * onDestroy releases both.
		 */
		public PictureLoader cachedImageLoader;

		/**
		 * Last measured contentLayout height per boxCode. updateItemHeight writes it, bindView
		 * applies it to the title placeholder, and onDestroy clears it and sets it to null.
		 */
		public HashMap<String, Integer> itemHeights = new HashMap<String, Integer>();

		// Layout Inflater
		LayoutInflater inflater;

		// Context
		Context context;

		// Class Constructor
		public DbCursorAdapter(Context context, Cursor cursor, int flags) {

			// Constructor for Superclass
			super(context, cursor, flags);

			this.inflater = LayoutInflater.from(context);
			this.context = context;

			this.cachedImageLoader = new PictureLoader(this.context,
					"transbox/image/cacheimg",
					"CACHE_AND_INTERNET", "FRAG", "CACHE",
					"NO_HEIGHT_CONTROL", "HUMAN");

			this.imageLoader = new PictureLoader(this.context,
					"transbox/image/cacheimg",
					"INTERNET_ONLY", "FRAG", "NO_CACHE",
					"HEIGHT_CONTROL", "SECURE");
		}

		/**
		 * Reads one row, sets every holder view to GONE and clears the click listeners, so nothing
		 * carries over from the row this recycled view showed before. Rows with detailFlag 2 get
		 * only the short side or foot rows. Other rows build the full card; for boxFlag 2 the card
		 * stays hidden behind the title placeholder until the queued decrypt result reveals it.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TransBoxAl transBoxCore = ((SC009Activity) FragmentMyBox.this.context).getTransBoxCore();

			String value01 = cursor.getString(5);
			String value02 = cursor.getString(6);
			// Boolean.valueOf treats only the text "true", in any case, as locked; null or any
			// other text counts as unlocked.
			boolean locked = Boolean.valueOf(cursor.getString(7));
			String boxType = cursor.getString(8);
			final String boxCode = cursor.getString(9);
			String imageUrl = cursor.getString(10);
			// The Long.valueOf and Integer.valueOf calls on columns 11, 12, 13, 21, 23 and 30
			// throw on null or non-numeric text, and bindView has no catch. Column 21 is parsed
			// and its value discarded, so it must still be numeric.
			long cretateDate = Long.valueOf(cursor.getString(11));
			int detailFlag = Integer.valueOf(cursor.getString(12));
			int boxFlag = Integer.valueOf(cursor.getString(13));
			String note = cursor.getString(14);
			String encryptText = cursor.getString(15);
			String attachImage = cursor.getString(16);
			String expirationAmount = utility.formatNumber(cursor.getString(17));
			String expirationType = cursor.getString(18);
			final String uniqueIndex = cursor.getString(19);
			String newsCount = utility.formatNumber(cursor.getString(20));
			Long.valueOf(cursor.getString(21));
			String cteatorNickname = cursor.getString(22);
			int keyRequestCount = Integer.valueOf(cursor.getString(23));
			String encryptType = cursor.getString(24);
			String ownerKey = cursor.getString(25);
			String encryptTextString = cursor.getString(26);
			String attachImage2 = cursor.getString(27);
			String encryptTextString2 = cursor.getString(28);

			String createDate = transBoxCore.formatDateTime(cretateDate);

			String expirationAmountType = cursor.getString(29);

			String expirationDate = transBoxCore.formatDateTime(Long.valueOf(cursor.getString(30)));
			String cloudSize = cursor.getString(33);
			String cloudUnit = cursor.getString(35);
			String isBlockchainShared = cursor.getString(36);
			String renewable = cursor.getString(37);

			// newView attached the holder as the view's tag. itemKey records which boxCode the
			// view now shows, and showDecryptedPreview compares against it before touching the
			// views.
			final DbCursorAdapter.ViewHolder holder = (DbCursorAdapter.ViewHolder) view.getTag();

			holder.itemKey = boxCode;

			holder.itemLayout.setVisibility(View.GONE);
			holder.titleText.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.imageLayout.setVisibility(View.GONE);
			holder.thumbImage.setVisibility(View.GONE);
			holder.detailLayout.setVisibility(View.GONE);
			holder.typeText.setVisibility(View.GONE);
			holder.amountText.setVisibility(View.GONE);
			holder.expiryText.setVisibility(View.GONE);
			holder.renewText.setVisibility(View.GONE);
			holder.sizeText.setVisibility(View.GONE);
			holder.publicText.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			holder.actionLayout.setVisibility(View.GONE);
			holder.actionText.setVisibility(View.GONE);
			holder.statusLayout.setVisibility(View.GONE);
			holder.noteText.setVisibility(View.GONE);
			holder.decryptedLayout.setVisibility(View.GONE);
			holder.decryptedText.setVisibility(View.GONE);
			holder.image1Layout.setVisibility(View.GONE);
			holder.image1View.setVisibility(View.GONE);
			holder.image1Background.setVisibility(View.GONE);
			holder.decryptedNote1.setVisibility(View.GONE);
			holder.image2Layout.setVisibility(View.GONE);
			holder.image2View.setVisibility(View.GONE);
			holder.image2Background.setVisibility(View.GONE);
			holder.decryptedNote2.setVisibility(View.GONE);
			holder.lockedText.setVisibility(View.GONE);
			holder.lockLayout1.setVisibility(View.GONE);
			holder.lockIcon1.setVisibility(View.GONE);
			holder.lockText1.setVisibility(View.GONE);
			holder.lockLayout2.setVisibility(View.GONE);
			holder.lockIcon2.setVisibility(View.GONE);
			holder.lockText2.setVisibility(View.GONE);
			holder.lockLayout3.setVisibility(View.GONE);
			holder.lockIcon3.setVisibility(View.GONE);
			holder.lockText3.setVisibility(View.GONE);
			holder.infoLayout1.setVisibility(View.GONE);
			holder.infoIcon1.setVisibility(View.GONE);
			holder.infoText1.setVisibility(View.GONE);
			holder.infoLayout2.setVisibility(View.GONE);
			holder.infoIcon2.setVisibility(View.GONE);
			holder.infoText2.setVisibility(View.GONE);
			holder.sideLayout1.setVisibility(View.GONE);
			holder.sideIcon1.setVisibility(View.GONE);
			holder.sideLayout2.setVisibility(View.GONE);
			holder.sideText1.setVisibility(View.GONE);
			holder.sideText2.setVisibility(View.GONE);
			holder.footLayout1.setVisibility(View.GONE);
			holder.footIcon1.setVisibility(View.GONE);
			holder.footLayout2.setVisibility(View.GONE);
			holder.footText1.setVisibility(View.GONE);
			holder.footText2.setVisibility(View.GONE);
			holder.errorText.setVisibility(View.GONE);

			// Clear the listener of the whole list item
			view.setOnClickListener(null);
			holder.deleteButton.setOnClickListener(null);

			// Detail flag 2 only shows the short side/foot rows
			if (detailFlag != 2) {
				// Only boxFlag 1 and 2 show the title row, which displays uniqueIndex. A stored
				// positive height is applied, so a boxFlag 2 placeholder keeps the size its
				// decrypted card had on an earlier bind.
				switch (boxFlag) {
				case 1:
				case 2:
					holder.titleText.setText(uniqueIndex);
					if (itemHeights != null && itemHeights.get(boxCode) != null
							&& itemHeights.get(boxCode) > 0) {
						holder.itemLayout.getLayoutParams().height = itemHeights
								.get(boxCode);
					}

					holder.itemLayout.setVisibility(View.VISIBLE);
					holder.titleText.setVisibility(View.VISIBLE);

					break;
				default:
					break;
				}

				// Locked rows get a bundled drawable chosen by boxFlag. For any other flag the
				// bitmap stays null, which clears the thumbnail. Unlocked rows load imageUrl
				// through TransBoxUtil, and load errors are printed.
				if (locked) {
					Bitmap bitmap = null;
					switch (boxFlag) {
					case 2:
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.fragmentmybox_dra2541);
						break;
					case 1:
						bitmap = BitmapFactory.decodeResource(getResources(),
								R.drawable.fragmentmybox_dra2589);
						break;
					default:
						break;
					}

					holder.thumbImage.setImageBitmap(bitmap);
				} else {
					try {
						TransBoxUtil.loadBoxImageFromActivity(
							(SC009Activity)FragmentMyBox.this.context,
							imageUrl,
							holder.thumbImage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (locked) {
					// For a locked row whose boxFlag is neither 1 nor 2, the type text falls back
					// to "?".
					String message = "?";
					switch (boxFlag) {
					case 1:
						utility.setHtmlTextFromResource(holder.typeText, R.string.fragmentmybox_utility_str1006);
						break;
					case 2:
						utility.setHtmlTextFromResource(holder.typeText, R.string.fragmentmybox_utility_str1005);
						break;
					default:
						holder.typeText.setText(message);
						break;
					}
				} else {
					// An unlocked row with another boxFlag keeps "?", and the creator-nickname
					// placeholder replacement still runs on it.
					String message = "?";
					switch (boxFlag) {
					case 1:
						message = getResources().getString(R.string.fragmentallbox_str_boxtype_str1161);
						break;
					case 2:
						message = getResources().getString(R.string.fragmentallbox_str_boxtype_str986);
						break;
					default:
						break;
					}

					String boxTypeDetail = message;
					boxTypeDetail = ResourceStringUtil.replacePlaceholder(boxTypeDetail, cteatorNickname);
					utility.setHtmlText(holder.typeText, boxTypeDetail);
				}

				// amountText shows the formatted creation date from column 11.
				holder.amountText.setText(createDate);

				String titleExpiryDateBoxType = getResources().getString(R.string.fragmentmybox_titleexpirydateboxtype_str49);
				// MANUAL, unknown values and null all put str48 into the expiry template, and SOON
				// puts str51. The six fixed periods, from 1YEAR down to 10MIN, show the formatted
				// expirationDate from column 30.
				if (expirationAmountType != null) {
					if (expirationAmountType.equals("MANUAL")) {
						String str = getResources().getString(R.string.fragmentmybox_str_str48);
						str = ResourceStringUtil.replacePlaceholder(titleExpiryDateBoxType, str);
						utility.setHtmlText(holder.expiryText, str);
					} else if (expirationAmountType.equals("SOON")) {
						String str = getResources().getString(R.string.fragmentmybox_str_str51);
						str = ResourceStringUtil.replacePlaceholder(titleExpiryDateBoxType, str);
						utility.setHtmlText(holder.expiryText, str);
					} else if (expirationAmountType.equals("1YEAR")
							|| expirationAmountType.equals("1MONTH")
							|| expirationAmountType.equals("1WEEK")
							|| expirationAmountType.equals("1DAY")
							|| expirationAmountType.equals("1HOUR")
							|| expirationAmountType.equals("10MIN")) {
						String str = expirationDate;
						str = ResourceStringUtil.replacePlaceholder(titleExpiryDateBoxType, str);
						utility.setHtmlText(holder.expiryText, str);
					} else {
						String str = getResources().getString(R.string.fragmentmybox_str_str48);
						str = ResourceStringUtil.replacePlaceholder(titleExpiryDateBoxType, str);
						utility.setHtmlText(holder.expiryText, str);
					}
				} else {
					String str = getResources().getString(R.string.fragmentmybox_str_str48);
					str = ResourceStringUtil.replacePlaceholder(titleExpiryDateBoxType, str);
					utility.setHtmlText(holder.expiryText, str);
				}

				String titleRenewBoxType = getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682);
				// Only "Y" selects str684. "N", null and any other value show the str682 string
				// itself.
				if (renewable != null) {
					if (renewable.equals("Y")) {
						utility.setHtmlText(holder.renewText, getResources().getString(R.string.fragmentmybox_utility_str684));
					} else if (renewable.equals("N")) {
						utility.setHtmlText(holder.renewText, getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682));
					} else {
						utility.setHtmlText(holder.renewText, getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682));
					}
				} else {
					utility.setHtmlText(holder.renewText, getResources().getString(R.string.fragmentmybox_titlerenewboxtype_str682));
				}

				String boxtypeCloudSizeTitle = getResources().getString(R.string.fragmentmybox_boxtypecloudsizetitle_str75);
				// An empty or "0" cloudSize hides the size text. Otherwise the template is filled
				// with cloudUnit, and cloudSize itself is not shown.
				if (cloudSize != null) {
					if (cloudSize.equals("")
							||
							cloudSize.equals("0")) {
						holder.sizeText.setText("");
						holder.sizeText.setVisibility(View.GONE);
					} else {
						utility.setHtmlText(holder.sizeText, ResourceStringUtil.replacePlaceholder(boxtypeCloudSizeTitle, cloudUnit));
						holder.sizeText.setVisibility(View.VISIBLE);
					}
				} else {
					holder.sizeText.setText("");
					holder.sizeText.setVisibility(View.GONE);
				}

				// The public label appears only for exactly "Y"; null and any other value hide it.
				if (isBlockchainShared != null) {
					if (isBlockchainShared.equals("Y")) {
						holder.publicText.setText(getResources().getString(R.string.fragmentmybox_publictext_str1087));
						holder.publicText.setVisibility(View.VISIBLE);
					} else {
						holder.publicText.setText("");
						holder.publicText.setVisibility(View.GONE);
					}
				} else {
					holder.publicText.setText("");
					holder.publicText.setVisibility(View.GONE);
				}

				// Only locked rows get a delete action. The confirmation is posted to the main
				// looper, and Yes passes uniqueIndex to notifyListener. No hides the dialog.
				if (locked) {
					holder.deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Handler mainHandler = new Handler(Looper.getMainLooper());

							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									try {

										String message = activity.getResources().getString(R.string.fragmentmybox_message_str78);

										final PopupQuestion popup = new PopupQuestion(activity, message);

										popup.setNoListener(new PopupQuestion.OnClickListenerButtonNo() {
											@Override
											public void onClickButtonNo() {
												try {
													popup.dismiss();
												} catch (Exception e) {
												}
											}
										});

										popup.setYesListener(new PopupQuestion.OnClickListenerButtonYes() {
											@Override
											public void onClickButtonYes() {
												notifyListener(uniqueIndex);
											}
										});

										popup.setCancelable(false);
										popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
											}
										});
										popup.show();

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					});
				}

				// The action label is set only for boxFlag 1 and 2; other flags keep whatever text
				// the view had before.
				switch (boxFlag) {
				case 1:
					holder.actionText.setText(getResources().getString(R.string.fragmentallbox_actiontext_str813));
					break;
				case 2:
					holder.actionText.setText(getResources().getString(R.string.fragmentallbox_actiontext_str812));
					break;
				default:
					break;
				}

				if (note != null && note.length() != 0) {
					holder.noteText.setText(note);
					holder.noteText.setVisibility(View.VISIBLE);
				}

				// textString starts as the raw column value and is reused by the later text
				// sections of this method.
				byte[] decryptEncryptText = null;
				String textString = encryptText;

				// For boxFlag 1 the note is plain Base64 and is decoded right here. For boxFlag 2
				// it is only checked against the owner here; its decryption is queued at the end
				// of bindView.
				if (encryptText != null && encryptText.length() != 0) {
					switch (boxFlag) {
					case 1:
						decryptEncryptText = Base64.decode(encryptText, Base64.DEFAULT);

						// new String uses the platform default charset, whereas
						// showDecryptedPreview decodes explicitly as UTF-8.
						textString = new String(decryptEncryptText);
						if (!textString.equals("")) {
							holder.decryptedText.setText(textString);
							holder.decryptedText.setVisibility(View.VISIBLE);
							holder.decryptedLayout.setVisibility(View.VISIBLE);
						} else {
							holder.decryptedText.setVisibility(View.GONE);
							holder.decryptedLayout.setVisibility(View.GONE);
						}

						break;
					case 2:
						if (encryptType != null && encryptType.length() != 0) {
							String myPkiHash = transBoxCore.getPki().getKeyHash();
							// When ownerKey differs from this PKI's key hash, the error text is
							// shown and bindView returns early. That skips the status colour, the
							// decrypt request and the click listener, so the row keeps only its
							// title and the error.
							if (!myPkiHash.equals(ownerKey)) {
								holder.errorText.setText(getResources().getText(
										R.string.fragmentallbox_lockedtext_str77));
								holder.errorText.setVisibility(View.VISIBLE);
								return;
							}
						}

						break;
					default:
						break;
					}
				}

				// boxFlag 1 gets col194 and boxFlag 2 gets col206, the same pair of colours the
				// toggle uses for its two states.
				switch (boxFlag) {
				case 1:
					holder.statusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.fragmentallbox_backgroundlayout_col194));

					break;
				case 2:
					holder.statusLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.fragmentallbox_backgroundlayout_col206));

					break;
				default:
					break;
				}

				byte[] decryptImageText = null;
				Bitmap bitmap = null;

				// Attached images use the spongycastle Base64 decoder, while text fields use the
				// android.util one. When decodeSampled returns null, the image block is hidden.
				if (attachImage != null && attachImage.length() != 0) {
					switch (boxFlag) {
					case 1:
						decryptImageText = org.spongycastle.util.encoders.Base64
								.decode(attachImage);

						bitmap = BitmapUtil.decodeSampled(decryptImageText);
						if (bitmap != null) {
							holder.image1View.setImageBitmap(bitmap);
							holder.image1View.setVisibility(View.VISIBLE);
							holder.image1Background.setBackground(ContextCompat.getDrawable(this.context, R.drawable.fragmentallbox_previewimagebg1_dra2609));
							holder.image1Background.setVisibility(View.VISIBLE);
							holder.image1Layout.setVisibility(View.VISIBLE);
						} else {
							holder.image1View.setVisibility(View.GONE);
							holder.image1Background.setVisibility(View.GONE);
							holder.image1Layout.setVisibility(View.GONE);
						}

						break;
					case 2:
						if (encryptType != null && encryptType.length() != 0) {
							String myPkiHash = transBoxCore.getPki().getKeyHash();
							if (!myPkiHash.equals(ownerKey)) {
								holder.errorText.setText(getResources().getText(
										R.string.fragmentallbox_lockedtext_str77));
								holder.errorText.setVisibility(View.VISIBLE);
								return;
							}
						}

						break;
					default:
						break;
					}
				}

				// The second image follows the same rules as the first, including the early return
				// for boxFlag 2 rows owned by another key.
				if (attachImage2 != null && attachImage2.length() != 0) {
					switch (boxFlag) {
					case 1:
						decryptImageText = org.spongycastle.util.encoders.Base64
								.decode(attachImage2);

						bitmap = BitmapUtil.decodeSampled(decryptImageText);
						if (bitmap != null) {
							holder.image2View.setImageBitmap(bitmap);
							holder.image2View.setVisibility(View.VISIBLE);
							holder.image2Background.setBackground(ContextCompat.getDrawable(this.context, R.drawable.fragmentallbox_previewimagebg2_dra2615));
							holder.image2Background.setVisibility(View.VISIBLE);
							holder.image2Layout.setVisibility(View.VISIBLE);
						} else {
							holder.image2View.setVisibility(View.GONE);
							holder.image2Background.setVisibility(View.GONE);
							holder.image2Layout.setVisibility(View.GONE);
						}
						break;
					case 2:
						if (encryptType != null && encryptType.length() != 0) {
							String myPkiHash = transBoxCore.getPki().getKeyHash();
							if (!myPkiHash.equals(ownerKey)) {
								holder.errorText.setText(getResources().getText(
										R.string.fragmentallbox_lockedtext_str77));
								holder.errorText.setVisibility(View.VISIBLE);
								return;
							}
						}

						break;
					default:
						break;
					}
				}

				// Decoded text gets the previewdesc1 title and a newline in front; text that
				// decodes to empty hides the note.
				if (encryptTextString != null && encryptTextString.length() != 0) {
					switch (boxFlag) {
					case 1:
							decryptEncryptText = Base64.decode(
									encryptTextString, Base64.DEFAULT);

						textString = new String(decryptEncryptText);
						if (!textString.equals("")) {
							holder.decryptedNote1.setText(getResources().getString(
									R.string.fragmentallbox_previewdesc1_str73) + "\n" + textString);
							holder.decryptedNote1.setVisibility(View.VISIBLE);
						} else {
							holder.decryptedNote1.setVisibility(View.GONE);
						}

						break;
					case 2:
						if (encryptType != null && encryptType.length() != 0) {
							String myPkiHash = transBoxCore.getPki().getKeyHash();
							if (!myPkiHash.equals(ownerKey)) {
								holder.errorText.setText(getResources().getText(
										R.string.fragmentallbox_lockedtext_str77));
								holder.errorText.setVisibility(View.VISIBLE);
								return;
							}
						}

						break;
					default:
						break;
					}
				}

				if (encryptTextString2 != null && encryptTextString2.length() != 0) {
					switch (boxFlag) {
					case 1:
							decryptEncryptText = Base64.decode(
									encryptTextString2, Base64.DEFAULT);

						textString = new String(decryptEncryptText);
						if (!textString.equals("")) {
							holder.decryptedNote2.setText(getResources().getString(
									R.string.fragmentallbox_previewdesc2_str74) + "\n" + textString);
							holder.decryptedNote2.setVisibility(View.VISIBLE);
						} else {
							holder.decryptedNote2.setVisibility(View.GONE);
						}

						break;
					case 2:
						if (encryptType != null && encryptType.length() != 0) {
							String myPkiHash = transBoxCore.getPki().getKeyHash();
							if (!myPkiHash.equals(ownerKey)) {
								holder.errorText.setText(getResources().getText(
										R.string.fragmentallbox_lockedtext_str77));
								holder.errorText.setVisibility(View.VISIBLE);
								return;
							}
						}

						break;
					default:
						break;
					}
				}

				// Locked rows fill the meter with expirationAmount but show it only for boxFlag 2.
				if (locked) {
					String message = getResources().getString(R.string.fragmentmybox_message_str949);
					String boxTypeLimitMessage = message;
					boxTypeLimitMessage = ResourceStringUtil.replacePlaceholder(boxTypeLimitMessage, expirationAmount);
					utility.setHtmlText(holder.lockText1, boxTypeLimitMessage);
					switch (boxFlag) {
					case 1:
						holder.lockLayout1.setVisibility(View.GONE);
						holder.lockIcon1.setVisibility(View.GONE);
						holder.lockText1.setVisibility(View.GONE);

						break;
					case 2:
						holder.lockLayout1.setVisibility(View.VISIBLE);
						holder.lockIcon1.setVisibility(View.VISIBLE);
						holder.lockText1.setVisibility(View.VISIBLE);

						break;
					default:
						break;
					}
				}

				// newsCount goes to lockText2 for locked rows and to lockText3 for unlocked rows,
				// so exactly one of the two is visible.
				if (locked) {
					String message = getResources().getString(R.string.fragmentmybox_message_str1167);
					String boxTypeNewsCount = message;
					boxTypeNewsCount = ResourceStringUtil.replacePlaceholder(boxTypeNewsCount, newsCount);
					utility.setHtmlText(holder.lockText2, boxTypeNewsCount);
					holder.lockLayout2.setVisibility(View.VISIBLE);
					holder.lockIcon2.setVisibility(View.VISIBLE);
					holder.lockText2.setVisibility(View.VISIBLE);
				}

				if (!locked) {
					String message = getResources().getString(R.string.fragmentallbox_message_str1168);
					String boxTypeNewsCount = message;
					boxTypeNewsCount = ResourceStringUtil.replacePlaceholder(boxTypeNewsCount, newsCount);
					utility.setHtmlText(holder.lockText3, boxTypeNewsCount);
					holder.lockLayout3.setVisibility(View.VISIBLE);
					holder.lockIcon3.setVisibility(View.VISIBLE);
					holder.lockText3.setVisibility(View.VISIBLE);
				}

				if (!locked) {
					String boxId = uniqueIndex;
					// A 47-character id is shown on two lines
					if (boxId != null && boxId.length() == 47) {
						// Keeps characters 0 to 22 and 24 to 46 and drops the one at index 23. A
						// 47-character id thus becomes 23 characters, a line break, then 23
						// characters.
						boxId = boxId.substring(0, 23) + "\n"
								+ boxId.substring(24, boxId.length());
					}

					// A count of 1 shows the id and infoLayout2, 2 shows infoLayout1, and 3 shows
					// the id alone. Any other count shows infoLayout1 only for rows that have an
					// encryptType.
					switch (keyRequestCount) {
					case 1:
						holder.lockedText.setText(boxId);
						holder.lockedText.setVisibility(View.VISIBLE);

						holder.infoLayout2.setVisibility(View.VISIBLE);
						holder.infoIcon2.setVisibility(View.VISIBLE);
						holder.infoText2.setVisibility(View.VISIBLE);

						break;
					case 2:
						holder.infoLayout1.setVisibility(View.VISIBLE);
						holder.infoIcon1.setVisibility(View.VISIBLE);
						holder.infoText1.setVisibility(View.VISIBLE);

						break;
					case 3:
						holder.lockedText.setText(boxId);
						holder.lockedText.setVisibility(View.VISIBLE);

						break;
					default:
						if (encryptType != null && encryptType.length() > 0) {
							holder.infoLayout1.setVisibility(View.VISIBLE);
							holder.infoIcon1.setVisibility(View.VISIBLE);
							holder.infoText1.setVisibility(View.VISIBLE);
						}

						break;
					}
				}

				// The param copies the row's encrypted fields and the current boxType, while the
				// holder itself is shared. If the view is rebound before the result arrives,
				// showDecryptedPreview finds a different itemKey and skips it. Each bind of a
				// boxFlag 2 row enqueues a fresh request, rebinds during scrolling included.
				if (2 == boxFlag) {
					DecryptPreviewParam param = new DecryptPreviewParam();
					param.holder = holder;
					param.boxCode = boxCode;
					param.encryptedNote = encryptText;
					param.encryptedImage1 = attachImage;
					param.encryptedImage2 = attachImage2;
					param.encryptedText1 = encryptTextString;
					param.encryptedText2 = encryptTextString2;
					param.encryptType = encryptType;
					param.ownerKey = ownerKey;
					param.boxMode = FragmentMyBox.this.boxType;

					final QueThreadInfoObj queueObj = new QueThreadInfoObj();
					queueObj.setAction("FragmentMyBox");
					queueObj.setCommand("WHAT_TO_DO_DECRYPT");
					queueObj.view = FragmentMyBox.this;
					queueObj.param = param;
					queueObj.retries = FragmentMyBox.this.boxType;

					queue.enqueue(queueObj);

				} else {
					// Other flags show the full card at once, and the title placeholder is hidden.
					holder.itemLayout.setVisibility(View.GONE);
					holder.contentLayout.setVisibility(View.VISIBLE);
					holder.imageLayout.setVisibility(View.VISIBLE);
					holder.thumbImage.setVisibility(View.VISIBLE);
					holder.detailLayout.setVisibility(View.VISIBLE);
					holder.typeText.setVisibility(View.VISIBLE);
					holder.amountText.setVisibility(View.VISIBLE);
					holder.expiryText.setVisibility(View.VISIBLE);
					holder.renewText.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.actionLayout.setVisibility(View.VISIBLE);
					holder.actionText.setVisibility(View.VISIBLE);
					holder.statusLayout.setVisibility(View.VISIBLE);
				}

				// A tap opens the box through the listener set in onAttach, passing uniqueIndex
				// rather than boxCode.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onBoxOpened(uniqueIndex);
					}
				});

			} else {
				// detailFlag 2 rows skip the title, the card and the decrypt request. Locked rows
				// show the side rows with the creation date. Unlocked rows show the creator line
				// and date in the foot rows and load imageUrl into footIcon1. No click listener is
				// set on these rows.
				holder.contentLayout.setVisibility(View.VISIBLE);

				if (locked) {
					holder.sideText1.setText(utility.getStringResource(R.string.fragmentmybox_sidetext1_str721));
					holder.sideText2.setText(createDate);

					holder.sideLayout1.setVisibility(View.VISIBLE);
					holder.sideIcon1.setVisibility(View.VISIBLE);
					holder.sideLayout2.setVisibility(View.VISIBLE);
					holder.sideText1.setVisibility(View.VISIBLE);
					holder.sideText2.setVisibility(View.VISIBLE);
				} else {
					String footerText1 = getResources().getString(R.string.fragmentallbox_str_str722);
					footerText1 = ResourceStringUtil.replacePlaceholder(footerText1, cteatorNickname);
					holder.footText1.setText(footerText1);
					holder.footText2.setText(createDate);

					try {
						TransBoxUtil.loadBoxImageFromActivity(
								(SC009Activity) FragmentMyBox.this.context,
								imageUrl,
								holder.footIcon1);
					} catch (Exception e) {
						e.printStackTrace();
					}

					holder.footLayout1.setVisibility(View.VISIBLE);
					holder.footIcon1.setVisibility(View.VISIBLE);
					holder.footLayout2.setVisibility(View.VISIBLE);
					holder.footText1.setVisibility(View.VISIBLE);
					holder.footText2.setVisibility(View.VISIBLE);
				}
			}

		}

		// This method creates a new View
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflate the new template
			View view = this.inflater.inflate(R.layout.fragmentallbox_view, parent, false);

			// Set the template with the ViewHolder
			DbCursorAdapter.ViewHolder vh = new DbCursorAdapter.ViewHolder();
			// Each holder field is looked up once per inflated view. bindView dereferences all of
			// them without null checks, so every id must exist in fragmentallbox_view.
			vh.itemLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_toplayout);
			vh.titleText = (TextView) view.findViewById(R.id.fragmentallbox_toptext);
			vh.contentLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_contentlayout);
			vh.imageLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_leftlayout);
			vh.thumbImage = (ImageView) view.findViewById(R.id.fragmentallbox_thumbnailview);
			vh.detailLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_infolayout);
			vh.typeText = (TextView) view.findViewById(R.id.fragmentallbox_nametext);
			vh.amountText = (TextView) view.findViewById(R.id.fragmentallbox_subnametext);
			vh.expiryText = (TextView) view.findViewById(R.id.fragmentallbox_datetext);
			vh.renewText = (TextView) view.findViewById(R.id.fragmentallbox_sizetext);
			vh.sizeText = (TextView) view.findViewById(R.id.fragmentallbox_appendtitletext);

			vh.publicText = (TextView) view.findViewById(R.id.fragmentallbox_secondtitletext);

			vh.deleteButton = (ImageButton) view.findViewById(R.id.fragmentallbox_iconview);
			vh.actionLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_bottomlayout);
			vh.actionText = (TextView) view.findViewById(R.id.fragmentallbox_actiontext);
			vh.statusLayout = (LinearLayout) view.findViewById(R.id.fragmentallbox_backgroundlayout);
			vh.noteText = (TextView) view.findViewById(R.id.fragmentallbox_memotext);
			vh.decryptedLayout = (RelativeLayout) view.findViewById(R.id.fragmentallbox_previewtitlelayout);
			vh.decryptedText = (TextView) view.findViewById(R.id.fragmentallbox_previewtitletext);
			vh.image1Layout = (RelativeLayout) view.findViewById(R.id.fragmentallbox_previewimagelayout);
			vh.image1View = (ImageView) view.findViewById(R.id.fragmentallbox_previewimage1);
			vh.image1Background = (ImageView) view.findViewById(R.id.fragmentallbox_previewimagebg1);
			vh.decryptedNote1 = (TextView) view.findViewById(R.id.fragmentallbox_previewdesc1);
			vh.image2Layout = (RelativeLayout) view.findViewById(R.id.fragmentallbox_previewimagelayout2);
			vh.image2View = (ImageView) view.findViewById(R.id.fragmentallbox_previewimage2);
			vh.image2Background = (ImageView) view.findViewById(R.id.fragmentallbox_previewimagebg2);
			vh.decryptedNote2 = (TextView) view.findViewById(R.id.fragmentallbox_previewdesc2);
			vh.lockedText = (TextView) view.findViewById(R.id.fragmentallbox_textbody);
			vh.lockLayout1 = (LinearLayout) view.findViewById(R.id.fragmentallbox_keymeterlayout);
			vh.lockIcon1 = (ImageView) view.findViewById(R.id.fragmentallbox_keymetericon);
			vh.lockText1 = (TextView) view.findViewById(R.id.fragmentallbox_keymetertext);
			vh.lockLayout2 = (LinearLayout) view.findViewById(R.id.fragmentallbox_statuslayout);
			vh.lockIcon2 = (ImageView) view.findViewById(R.id.fragmentallbox_statusicon);
			vh.lockText2 = (TextView) view.findViewById(R.id.fragmentallbox_statustext);
			vh.lockLayout3 = (LinearLayout) view.findViewById(R.id.fragmentallbox_ownerlayout);
			vh.lockIcon3 = (ImageView) view.findViewById(R.id.fragmentallbox_ownericon);
			vh.lockText3 = (TextView) view.findViewById(R.id.fragmentallbox_ownertext);
			vh.infoLayout1 = (LinearLayout) view.findViewById(R.id.fragmentallbox_keystatelayout);
			vh.infoIcon1 = (ImageView) view.findViewById(R.id.fragmentallbox_keystateicon);
			vh.infoText1 = (TextView) view.findViewById(R.id.fragmentallbox_keystatetext);
			vh.infoLayout2 = (LinearLayout) view.findViewById(R.id.fragmentallbox_taglayout);
			vh.infoIcon2 = (ImageView) view.findViewById(R.id.fragmentallbox_tagicon);
			vh.infoText2 = (TextView) view.findViewById(R.id.fragmentallbox_tagtext);
			vh.sideLayout1 = (LinearLayout) view.findViewById(R.id.fragmentallbox_autoboxlayout);
			vh.sideIcon1 = (ImageView) view.findViewById(R.id.fragmentallbox_autoboxicon);
			vh.sideLayout2 = (LinearLayout) view.findViewById(R.id.fragmentallbox_meterlayout2);
			vh.sideText1 = (TextView) view.findViewById(R.id.fragmentallbox_metertext2);
			vh.sideText2 = (TextView) view.findViewById(R.id.fragmentallbox_meterdatetext2);
			vh.footLayout1 = (LinearLayout) view.findViewById(R.id.fragmentallbox_closedlayout);
			vh.footIcon1 = (ImageView) view.findViewById(R.id.fragmentallbox_closedimage);
			vh.footLayout2 = (LinearLayout) view.findViewById(R.id.fragmentallbox_closedinfolayout);
			vh.footText1 = (TextView) view.findViewById(R.id.fragmentallbox_closedtitletext);
			vh.footText2 = (TextView) view.findViewById(R.id.fragmentallbox_closeddatetext);
			vh.errorText = (TextView) view.findViewById(R.id.fragmentallbox_lockedtext);

			// The tag is how bindView finds this holder again when the view is recycled.
			view.setTag(vh);

			return view;
		}

		// Holds the views of one list item
		public class ViewHolder {
			LinearLayout itemLayout;
			TextView titleText;
			LinearLayout contentLayout;
			LinearLayout imageLayout;
			ImageView thumbImage;
			LinearLayout detailLayout;
			TextView typeText;
			TextView amountText;
			TextView expiryText;
			TextView renewText;
			TextView sizeText;

			TextView publicText;

			ImageButton deleteButton;
			LinearLayout actionLayout;
			TextView actionText;
			LinearLayout statusLayout;
			TextView noteText;
			RelativeLayout decryptedLayout;
			TextView decryptedText;
			RelativeLayout image1Layout;
			ImageView image1View;
			ImageView image1Background;
			TextView decryptedNote1;
			RelativeLayout image2Layout;
			ImageView image2View;
			ImageView image2Background;
			TextView decryptedNote2;
			TextView lockedText;
			LinearLayout lockLayout1;
			ImageView lockIcon1;
			TextView lockText1;
			LinearLayout lockLayout2;
			ImageView lockIcon2;
			TextView lockText2;
			LinearLayout lockLayout3;
			ImageView lockIcon3;
			TextView lockText3;
			LinearLayout infoLayout1;
			ImageView infoIcon1;
			TextView infoText1;
			LinearLayout infoLayout2;
			ImageView infoIcon2;
			TextView infoText2;
			LinearLayout sideLayout1;
			ImageView sideIcon1;
			LinearLayout sideLayout2;
			TextView sideText1;
			TextView sideText2;
			LinearLayout footLayout1;
			ImageView footIcon1;
			LinearLayout footLayout2;
			TextView footText1;
			TextView footText2;
			TextView errorText;

			/**
			 * boxCode of the row last bound to this view. showDecryptedPreview and the layout
			 * listener both read it.
			 */
			String itemKey;

			/**
			 * Ensures only one layout listener is added to this holder's contentLayout, however
			 * many decrypt results arrive for it.
			 */
			boolean layoutListenerAdded;
		}
	}

	/**
	 * Called from the Yes button of a locked row's delete dialog. When no listener is attached,
	 * nothing happens.
	 */
	private void notifyListener(String boxCode) {
		if (this.listener != null) {
			this.listener.onNotify(boxCode);
		}
	}

	/**
	 * First drops the result if the holder now shows another boxCode or if boxType changed since
	 * the bind. Otherwise it applies the decrypted fields on the UI thread, and its finally block
	 * reveals the full card in place of the title placeholder even when decoding throws. Once per
	 * holder, it also adds a layout listener that records contentLayout's height.
	 */
	private void showDecryptedPreview(QueThreadInfoObj queueObj) {

		final DecryptPreviewParam param = (DecryptPreviewParam) queueObj.param;
		final DbCursorAdapter.ViewHolder holder = param.holder;

		// The holder may already be bound to another item
		if (!param.boxCode.equals(holder.itemKey)) {
			return;
		}

		if (param.boxMode != this.boxType) {
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A row without encryptType only reveals lockedText, unless that text reads
					// "X". The finally block still shows the card.
					if (param.encryptType == null || param.encryptType.length() == 0) {
						if (holder.lockedText != null) {
							if (!holder.lockedText.getText().equals("X")) {
								holder.lockedText.setVisibility(View.VISIBLE);
							}
						}

						return;
					}

					String textString = null;

					if (param.decryptedNote != null) {
						// Decoded as UTF-8. A note that decodes to an empty string is hidden, the
						// same as a null array.
						textString = new String(param.decryptedNote, "UTF-8");

						if (!textString.equals("")) {
							holder.decryptedText.setText(textString);
							holder.decryptedText.setVisibility(View.VISIBLE);
							holder.decryptedLayout.setVisibility(View.VISIBLE);
						} else {
							holder.decryptedText.setVisibility(View.GONE);
							holder.decryptedLayout.setVisibility(View.GONE);
						}

					} else {
						holder.decryptedText.setVisibility(View.GONE);
						holder.decryptedLayout.setVisibility(View.GONE);
					}

					if (param.decryptedImage1 != null) {
						// An image whose bytes decodeSampled cannot turn into a bitmap is hidden,
						// the same as a missing one.
						Bitmap bitmap = BitmapUtil.decodeSampled(param.decryptedImage1);
						if (bitmap != null) {
							holder.image1View.setImageBitmap(bitmap);
							holder.image1View.setVisibility(View.VISIBLE);
							holder.image1Background.setBackground(ContextCompat.getDrawable(activity, R.drawable.fragmentallbox_previewimagebg1_dra2664));
							holder.image1Background.setVisibility(View.VISIBLE);
							holder.image1Layout.setVisibility(View.VISIBLE);
						} else {
							holder.image1View.setVisibility(View.GONE);
							holder.image1Background.setVisibility(View.GONE);
							holder.image1Layout.setVisibility(View.GONE);
						}

					} else {
						holder.image1View.setVisibility(View.GONE);
						holder.image1Background.setVisibility(View.GONE);
						holder.image1Layout.setVisibility(View.GONE);
					}

					if (param.decryptedText1 != null) {
						textString = new String(param.decryptedText1, "UTF-8");

						if (!textString.equals("")) {
							holder.decryptedNote1.setText(getResources().getString(
									R.string.fragmentallbox_previewdesc1_str73) + "\n" + textString);
							holder.decryptedNote1.setVisibility(View.VISIBLE);
						} else {
							holder.decryptedNote1.setVisibility(View.GONE);
						}

					} else {
						holder.decryptedNote1.setVisibility(View.GONE);
					}

					if (param.decryptedImage2 != null) {
						Bitmap bitmap = BitmapUtil.decodeSampled(param.decryptedImage2);
						if (bitmap != null) {
							holder.image2View.setImageBitmap(bitmap);
							holder.image2View.setVisibility(View.VISIBLE);
							holder.image2Background.setBackground(ContextCompat.getDrawable(activity, R.drawable.fragmentallbox_previewimagebg2_dra2673));
							holder.image2Background.setVisibility(View.VISIBLE);
							holder.image2Layout.setVisibility(View.VISIBLE);
						} else {
							holder.image2View.setVisibility(View.GONE);
							holder.image2Background.setVisibility(View.GONE);
							holder.image2Layout.setVisibility(View.GONE);
						}
					} else {
						holder.image2View.setVisibility(View.GONE);
						holder.image2Background.setVisibility(View.GONE);
						holder.image2Layout.setVisibility(View.GONE);
					}

					if (param.decryptedText2 != null) {
						textString = new String(param.decryptedText2, "UTF-8");

						if (!textString.equals("")) {
							holder.decryptedNote2.setText(getResources().getString(
									R.string.fragmentallbox_previewdesc2_str74) + "\n" + textString);
							holder.decryptedNote2.setVisibility(View.VISIBLE);
						} else {
							holder.decryptedNote2.setVisibility(View.GONE);
						}

					} else {
						holder.decryptedNote2.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on success, on an exception and on the early return for unencrypted
					// rows, so every accepted result ends with the card visible.
					holder.itemLayout.setVisibility(View.GONE);
					holder.contentLayout.setVisibility(View.VISIBLE);
					holder.imageLayout.setVisibility(View.VISIBLE);
					holder.thumbImage.setVisibility(View.VISIBLE);
					holder.detailLayout.setVisibility(View.VISIBLE);
					holder.typeText.setVisibility(View.VISIBLE);
					holder.amountText.setVisibility(View.VISIBLE);
					holder.expiryText.setVisibility(View.VISIBLE);
					holder.renewText.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.actionLayout.setVisibility(View.VISIBLE);
					holder.actionText.setVisibility(View.VISIBLE);
					holder.statusLayout.setVisibility(View.VISIBLE);
				}

			}
		});

		// The listener reads holder.itemKey at layout time, not the key in effect when it was
		// added, so after recycling it records heights under whatever item the view then shows.
		// Example: a layout that makes contentLayout 480 px tall stores 480 for that key, and the
		// next bind of that key sizes the title placeholder to 480.
		if (!holder.layoutListenerAdded) {
			holder.layoutListenerAdded = true;
			holder.contentLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int l, int t, int r, int b, int lO, int tO, int rO, int bO) {
					updateItemHeight(v.getHeight(), holder.itemKey);
				}
			});
		}
	}

	/**
	 * Overwrites the stored height for itemKey. It does nothing once onDestroy has set the map to
	 * null, and errors are printed.
	 */
	private void updateItemHeight(int height, String itemKey) {
		try {
			if (adapter.itemHeights != null) {
				adapter.itemHeights.remove(itemKey);
				adapter.itemHeights.put(itemKey, height);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies a key-request count change only when the action is MYBOX_UPDATE_KEY_REQUEST and
	 * boxCode, keyRequestCount and plusMiner are all non-null. The one-row update is sent with
	 * bulkInsert to myboxUpdateBoxkeyrequestcountUri.
	 */
	private void handleKeyRequestUpdate(ObjParcelable params) {
		if (params.action == null
				|| !params.action.equals("MYBOX_UPDATE_KEY_REQUEST")
				) {
			return;
		}

		if (params.boxCode == null) {
			return;
		}

		if (params.keyRequestCount == null) {
			return;
		}

		if (params.plusMiner == null) {
			return;
		}

		String boxCode = params.boxCode;
		String count = params.keyRequestCount;
		String plusMiner = params.plusMiner;

		try {
			ArrayList<ContentValues> cValues = new ArrayList<ContentValues>();

			final ContentValues cv = new ContentValues();

			cv.put("WHERE_CALL", "FragmentMyBox");
			cv.put("boxcode", boxCode);
			cv.put("PLUS_MINER", plusMiner);
			cv.put("updateKeyrequest", count);

			cValues.add(cv);
			ContentValues[] cva = new ContentValues[cValues.size()];
			cValues.toArray(cva);
			activity.getContentResolver().bulkInsert(DBProvider.myboxUpdateBoxkeyrequestcountUri, cva);

		} catch (Exception e) {
			// If the first attempt throws, the same update is retried after refetching activity,
			// and resolver is refreshed so the requery below has one.
			try {
				if (activity == null) {
					activity = this.getActivity();
				}

				final ArrayList<ContentValues> cValues = new ArrayList<ContentValues>();

				final ContentValues cv = new ContentValues();

				cv.put("WHERE_CALL", "FragmentMyBox");
				cv.put("boxcode", boxCode);
				cv.put("PLUS_MINER", plusMiner);
				cv.put("updateKeyrequest", count);

				cValues.add(cv);

				ContentValues[] cva = new ContentValues[cValues.size()];
				cValues.toArray(cva);
				activity.getContentResolver().bulkInsert(DBProvider.myboxUpdateBoxkeyrequestcountUri, cva);

				resolver = activity.getContentResolver();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		// Runs whether either attempt succeeded, requerying whatever the provider holds. A null
		// resolver makes it throw, and that error is swallowed.
		try {
			cursor = resolver.query(DBProvider.myboxSelectAllUri, null,
					null, new String[] { "unique_index_value02 DESC" }, null);

			adapter.changeCursor(cursor);
		} catch (Exception e) {

		}
	}

	/**
	 * Builds a kind-2 request for 5 items with startId maxIndex and endId lastIndex, calls
	 * worker.run() directly and reads its result. Success and isWc03 return the result,
	 * isWc01OrWc02 calls showNotificationAndRestart and returns null, and any other outcome
	 * returns null. Exceptions propagate to the caller.
	 */
	public final Work00QResult fetchList() throws Exception {
		try {
			Work00QWorkerParam param = new Work00QWorkerParam();
			param.kind = 2;
			param.mode = boxType;
			param.startId = this.maxIndex;
			// On the first page lastIndex is "-1", so endId is -1. Non-numeric text throws out of
			// this method.
			param.endId = Long.valueOf(lastIndex);
			param.count = 5;

			// forceRefresh is consumed by a single request: the next fetchList sends flag false
			// unless something sets it again.
			if (forceRefresh) {
				param.flag = true;
				forceRefresh = false;
			} else {
				param.flag = false;
			}

			TransBoxApplication mApp = ((SC009Activity) context).getTransBoxApplicationContext();
			Work00QWorker worker = new Work00QWorker(mApp, null, param);
			worker.run();
			Work00QResult result = worker.getResult();
			if (result.isSuccess()) {
				return result;

			} else if (result.isWc01OrWc02()) {
				mApp.showNotificationAndRestart(this.context);
				return null;

			} else if (result.isWc03()) {
				// The isWc03 result is returned rather than null, so handleListResult can show its
				// notice and finish the activity.
				SessionTokenUpdateWorker.doNothing();
				return result;

			}
			return null;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Same request and outcome mapping as fetchList, but endId is fixed at -1 regardless of
	 * lastIndex. param.flag is not set and forceRefresh is left untouched.
	 */
	public final Work00QResult fetchLatest() throws Exception {
		try {
			Work00QWorkerParam param = new Work00QWorkerParam();
			param.kind = 2;
			param.mode = boxType;
			param.startId = this.maxIndex;
			param.endId = -1L;
			param.count = 5;

			TransBoxApplication mApp = ((SC009Activity) context).getTransBoxApplicationContext();
			Work00QWorker worker = new Work00QWorker(mApp, null, param);
			worker.run();
			Work00QResult result = worker.getResult();
			if (result.isSuccess()) {
				return result;

			} else if (result.isWc01OrWc02()) {
				mApp.showNotificationAndRestart(this.context);
				return null;

			} else if (result.isWc03()) {
				SessionTokenUpdateWorker.doNothing();
				return result;

			}
			return null;
		} catch (Exception e) {
			throw e;
		}
	}
}
