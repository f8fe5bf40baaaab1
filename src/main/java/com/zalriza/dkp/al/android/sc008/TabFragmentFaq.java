package com.zalriza.dkp.al.android.sc008;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.SC008Activity;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.transboxwork.Work0A4Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0A4WorkerParam;
import com.zalriza.dkp.al.android.work.result.Work0A4Result;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQ tab with paging. Pull-to-refresh fetches newer items, and scrolling to the end fetches older
 * ones.
 */
public class TabFragmentFaq extends Fragment implements AbsListView.OnScrollListener,ActivityToTabFragmentFaq
{
	public TabFragmentToActivity host;
	
	private Utility utility = null;
	private Activity activity;
	private Context context;
	private Handler handler = new Handler();
	private QueThread queThread = null;
	private View rootView = null;
	private PullToRefreshListView listView = null;
	private ListViewAdapter adapter = null;
	private ArrayList<Obj> items = null;
	private static int pageSize = 20;
	private LayoutInflater inflater = null;
	private View footerView = null;
	private LinearLayout loadingLayout = null;
	private LinearLayout emptyLayout = null;
	private Button retryButton = null;
	/**
	 * "-1" means nothing has been loaded yet. fetchOlder() parses it as the toId bound.
	 */
	private String lastItemId = "-1";
	/**
	 * While true, reaching the list end does not start another fetch. This stops duplicate page
	 * loads while one is in progress.
	 */
	private boolean locked = true;
	private FragmentFaqListener faqListener = null;
	/**
	 * Highest item ID seen so far. It is sent as fromId in both fetches.
	 */
	private long latestId = -1;

	@Override
	public void onAttach(Context mContext) 
	{
		super.onAttach(mContext);
		this.context = mContext;
		this.activity = getActivity();
		
		utility = new Utility(this.activity);
		// The host context must be an SC008Activity, or these casts throw when the fragment
		// attaches.
		host = (TabFragmentToActivity) context;		
		((SC008Activity) context).fragmentFaqBridge = this;	
		
		faqListener = (SC008Activity)context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// The root view is kept across view recreation, so setupViews() and the queue thread run
		// only once per fragment instance.
		if(rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_tab_faq, container, false);
			setupViews();
		}
		return rootView;
	}
	
	public void setupViews()
	{
		// Initialize last item ID.
		lastItemId = "-1";
		
		// Instantiate que thread.
		queThread = new QueThread(this.activity, this.context);
		
		// Instantiate the items array that will be used as source for data.
		items = new ArrayList<Obj>();
		
		// Instantiate control listener.
		listView  = (PullToRefreshListView) rootView.findViewById(R.id.listView1);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{	
				refreshList();
			}
		});

		// Add items will be used as source for the list.
		adapter = new ListViewAdapter(activity, this.activity, items);

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(R.layout.ctrl_listview_loading, null, false);
		loadingLayout = (LinearLayout) footerView.findViewById(R.id.layoutLoading);
		loadingLayout.setVisibility(LinearLayout.VISIBLE);
		emptyLayout = (LinearLayout) footerView.findViewById(R.id.layoutEmpty);
		emptyLayout.setVisibility(LinearLayout.GONE);
		retryButton = (Button)  footerView.findViewById(R.id.buttonRetry);
		retryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				loadingLayout.setVisibility(LinearLayout.VISIBLE);
				emptyLayout.setVisibility(LinearLayout.GONE);
				loadMore();
			}
		});
		
		listView.getRefreshableView().addFooterView(footerView);		
		listView.getRefreshableView().setOnScrollListener(this);
		listView.getRefreshableView().setAdapter(adapter);
	
		// Initialize locked state of this view.
		if(((SC008Activity)activity).getInitialItem() == 0)
		{
			locked = false;
		}
		else
		{
			locked = true;
		}
	}

	private void refreshList()
	{
		QueThreadInfoObj wob = new QueThreadInfoObj();
		wob.setAction("TabFragmentFaq");
		wob.setCommand("GET_LIST_UP");
		wob.view = this;
		queThread.enqueue(wob);
	}
	
	private void loadMore()
	{
		// This locks before enqueueing, so further onScroll calls do nothing until showResult
		// unlocks.
		locked = true;

		QueThreadInfoObj workObj = new QueThreadInfoObj();
		workObj.setAction("TabFragmentFaq");
		workObj.setCommand("GET_LIST");
		workObj.view = this;
		
		queThread.enqueue(workObj);
	}
	
	@Override
	public void onQueThreadResult(QueThreadInfoObj newestItem) 
	{
	    if(newestItem.getCommand().equals("GET_LIST"))
		{
	    	// Update the ui with newest data.
	    	this.showResult((Work0A4Result) newestItem.result);
		}
		else if(newestItem.getCommand().equals("GET_LIST_UP"))
		{
	    	// Update the ui with newest data.
	    	this.showResult((Work0A4Result) newestItem.result);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
	{
		// Fires when the last visible row reaches the end. The footer counts in totalItemCount, so
		// the footer coming into view triggers it.
		if(!locked && (firstVisibleItem >= totalItemCount-visibleItemCount) && (totalItemCount!=0) && !locked)
		{
			// Load more items.
			loadMore();
		}
	}
	
	// Fragment is destroyed.
	@Override 
	public void onDestroy() 
	{  
		// Stop worker.
		try
		{
			// The worker is stopped before the thread is asked to stop. Each step is wrapped on
			// its own, so a failure in one still lets the other run.
			queThread.stopWorker();
		}
		catch(Exception ex)
		{ }

		// Stop que thread.
		try
		{
			queThread.requestStop();
		}
		catch(Exception ex)
		{	}
		
		super.onDestroy(); 
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
	}

	@Override
	public void onActivityMessage(String msg) 
	{
		if(msg.equals("lockview_false"))
		{
			// Any other message is ignored.
			locked = false;
		}
	}


	
	public interface FragmentFaqListener
	{
		void onFaqSelected(String id); 
	}
	

	// Method which is called when some work has been done on separate thread.
	public final void showResult(Work0A4Result value)
	{
		try
		{
			// Tell pull to refresh list view that data fetch is completed.
			listView.onRefreshComplete();
		}
		catch(Exception ex)
		{ }
		
		try
		{
			loadingLayout.setVisibility(LinearLayout.GONE);
			
			// Result was not fetched:
			if(value == null)
			{
				// Show 'no items' text.
				emptyLayout.setVisibility(LinearLayout.VISIBLE);	
				
				// Fetching older message is locked:
				locked = true;
			}
			// Result was fetched:
			else
			{
				// Result was successful:
				if(value.isSuccess())
				{
					// Fill the items list with data.
					int count = Integer.valueOf(value.getSecondValue());
					List<Work0A4Result.FaqListItem> faqs = value.toFaqItems();
					
					// Indicates whether this result was from newest-items query or from older-items query.
					boolean newest = (-1 == count);
					
					// Newest items:
					if(newest)
					{
						if(faqs.size() > 0)
						{
							ArrayList<Obj> itemList = new ArrayList<Obj>();
							
							// Reverse iterate.
							for(int i = faqs.size(); i > 0; i--)
							{
								// Note: lastItemId won't change, because we are fetching new messages.
								
								Work0A4Result.FaqListItem faq = faqs.get(i - 1);
								
								String itemId = faq.id;
								String question = faq.question;
								String answer = faq.answer;
								String category = faq.category;
								String sortOrder = faq.sortOrder;
								String updatedAt = faq.updatedAt;

								Obj obj = new Obj();
								obj.setText(question);
								obj.setId(itemId);
								items.add(0, obj);
								
								// Update latest item ID.
								long value0 = Long.valueOf(itemId);
								if(latestId < value0)
								{
									latestId = value0;
								}
							}

							// Show items on the screen.
							adapter.notifyDataSetChanged();
							
							// Now the fetching of older items can be unlocked.
							locked = false;
						}
					}
					// Fetch older items:
					else
					{
						if(faqs.size() > 0)
						{
							ArrayList<Obj> itemList = new ArrayList<Obj>();
							
							for (int i=0; i < faqs.size(); i++)
							{
								// Update the last item ID.
								
								Work0A4Result.FaqListItem faq = faqs.get(i);
								
								String itemId = faq.id;
								String question = faq.question;
								String answer = faq.answer;
								String category = faq.category;
								String sortOrder = faq.sortOrder;
								String updatedAt = faq.updatedAt;

								Obj obj = new Obj();
								obj.setText(question);
								obj.setId(itemId);
								items.add(obj);
								
								// Assumes the server sends items from newest to oldest, so the
								// last item holds the lowest ID for the next page.
								lastItemId = itemId;
								
								// Update latest item ID.
								long value0 = Long.valueOf(itemId);
								if(latestId < value0)
								{
									latestId = value0;
								}
							}
							// Show items on the screen.
							adapter.notifyDataSetChanged();
							
							// Now the fetching of older items can be unlocked.
							locked = false;
						}
						// An empty or final page removes the footer and keeps paging locked for
						// good. Only the retry button or a refresh can load again.
						if((0 == count) || faqs.size() == 0)
						{
							listView.getRefreshableView().removeFooterView(footerView);
							
							// Put locked as true, so fetching older messages will not be performed on scroll.
							locked = true;
						}
					}
				}
				// Result was not successful:
				else
				{
					// Show 'no items' text.
					emptyLayout.setVisibility(LinearLayout.VISIBLE);
					// Fetching older items is locked.
					locked = true;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Fetches items older than the last loaded one.
	public final Work0A4Result fetchOlder() throws Exception
	{
		Work0A4WorkerParam workerParam = new Work0A4WorkerParam();
		
		// Older pages are bounded by latestId and the last loaded ID. On the first call toId is
		// -1, the same value fetchNewest uses.
		workerParam.fromId = latestId;
		workerParam.toId = Long.valueOf(lastItemId);
		workerParam.count = pageSize;
		
		TransBoxApplication tpApp = ((SC008Activity)context).getTransBoxApplicationContext();
	    Work0A4Worker worker = new Work0A4Worker(tpApp, ((SC008Activity)context).getHandlerForTransBoxWork(), workerParam);
	    
	    // The worker runs on the calling thread, so this must not be called on the UI thread.
	    worker.run();
	    
	    Work0A4Result result = worker.getResult();
	    
	    if(result.isSuccess())
	    {
	    	return result;
	    }
	    else
	    {
	    	// Let the application handle this kind of failure.
	    	if(result.isWc01OrWc02())
	    	{
	    		// For a failure that needs a restart, the application shows a notice. null is
	    		// still returned, so the caller shows the empty view.
	    		tpApp.showNotificationAndRestart(context);
	    	}
			
		    return null;
	    }
	}
	
	// Fetches the newest items.
	public final Work0A4Result fetchNewest() throws Exception
	{
		Work0A4WorkerParam workerParam = new Work0A4WorkerParam();
		
		workerParam.fromId = latestId;
		workerParam.toId = -1L;
		workerParam.count = pageSize;
		
		TransBoxApplication tpApp = ((SC008Activity)context).getTransBoxApplicationContext();
	    Work0A4Worker worker = new Work0A4Worker(tpApp, ((SC008Activity)context).getHandlerForTransBoxWork(), workerParam);
	    
	    worker.run();
	    
	    Work0A4Result result = worker.getResult();
	    
	    if(result.isSuccess())
	    {
	    	return result;
	    }
	    else
	    {
	    	// Let the application handle this kind of failure.
	    	if(result.isWc01OrWc02())
	    	{
	    		tpApp.showNotificationAndRestart(context);
	    	}
			
		    return null;
	    }
	}

	// Adapter that manages the list view items.
	class ListViewAdapter extends BaseAdapter
	{
		// Instance variables.
		private List<Obj> items = null;
		private Context context;
		private LayoutInflater inflater;
		/**
		 * The snapshot is not used by this adapter. Rows come from the shared items list the
		 * fragment changes.
		 */
		private ArrayList<Obj> allItems;
		private Activity activity;

		public ListViewAdapter(Activity activity, Context context, List<Obj> items)
		{
			this.activity = activity;
			this.context = context;
			this.items = items;
			this.inflater = LayoutInflater.from(this.context);

			// In the constructor, a copy of the original questions list which can't be modified is saved.
			allItems = new ArrayList<Obj>();
			allItems.addAll(this.items);
		}

		@Override
		public int getCount() 
		{
			return items.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		// Returns the item at the given position of the shown list.
		public Obj getItemAt(int position) 
		{
			return items.get(position);
		}

		// Class that is used to hold the row item element.
		public class ViewHolder
		{
			TextView titleView;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) 
		{
			ViewHolder holder;

			// List view item doesn't exist so new list view item is created and with 'view holder' pattern
			// item is stored as data object for reuse.
			if (view == null) 
			{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.ctrl_tabfragment_faq_listitem, parent, false);
	
				holder.titleView = (TextView) view.findViewById(R.id.textViewTitle);

				view.setTag(holder);
			} 
			else 
			{
				// View already exists, no need to recreate another one for reuse. Instead item can be
				// obtained from already existing convert view object "tag".
				holder = (ViewHolder) view.getTag();
			}
			
			Obj obj = items.get(position);
	
			// Retrieve the text that needs to be displayed.
			final String title = obj.getText(); 
			final String id = obj.getId();
			
			// Title is shown.
			holder.titleView.setText(title);			
			
			// Listener that listens to click on individual list view item.
			view.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// This reports the stored item ID, not the position, so the selection stays
					// right after items are inserted at the top.
					faqListener.onFaqSelected(id);
				}
			});
	
			return view;
		}
	}
}
