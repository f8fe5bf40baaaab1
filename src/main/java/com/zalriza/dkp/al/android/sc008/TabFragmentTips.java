package com.zalriza.dkp.al.android.sc008;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.transboxwork.Work0A6Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0A6WorkerParam;
import com.zalriza.dkp.al.android.work.result.Work0A6Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Tips tab with paging, in the same way as the FAQ tab: pull-to-refresh fetches newer items and
 * scrolling to the end fetches older ones.
 */
public class TabFragmentTips extends Fragment implements AbsListView.OnScrollListener, ActivityToTabFragmentTips
{
	public TabFragmentToActivity host;

	private Activity activity;
	private Context context;
	private QueThread queThread = null;
	private View rootView = null;
	private PullToRefreshListView listView = null;
	private ListViewAdapter adapter = null;
	private ArrayList<Obj> items = null;
	private static int pageSize = 20;
	private View footerView = null;
	private LinearLayout loadingLayout = null;
	private LinearLayout emptyLayout = null;
	private String lastItemId = "-1";
	private boolean locked = true;
	private FragmentTipsListener tipsListener = null;
	private long latestId = -1;

	@Override
	public void onAttach(Context mContext)
	{
		super.onAttach(mContext);
		this.context = mContext;
		this.activity = getActivity();

		host = (TabFragmentToActivity) context;
		((SC008Activity) context).tipsBridge = this;

		tipsListener = (SC008Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.fragment_tab_tips, container, false);
			setupViews(inflater);
		}
		return rootView;
	}

	private void setupViews(LayoutInflater inflater)
	{
		queThread = new QueThread(this.activity, this.context);
		items = new ArrayList<Obj>();

		listView = (PullToRefreshListView) rootView.findViewById(R.id.listView1);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				enqueue("GET_LIST_UP");
			}
		});
		adapter = new ListViewAdapter(inflater);

		footerView = inflater.inflate(R.layout.ctrl_listview_loading, null, false);
		loadingLayout = (LinearLayout) footerView.findViewById(R.id.layoutLoading);
		emptyLayout = (LinearLayout) footerView.findViewById(R.id.layoutEmpty);
		emptyLayout.setVisibility(LinearLayout.GONE);
		((Button) footerView.findViewById(R.id.buttonRetry)).setOnClickListener(new View.OnClickListener()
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

		locked = ((SC008Activity) activity).getInitialItem() != 2;
	}

	private void enqueue(String command)
	{
		QueThreadInfoObj workObj = new QueThreadInfoObj();
		workObj.setAction("TabFragmentTips");
		workObj.setCommand(command);
		workObj.view = this;
		queThread.enqueue(workObj);
	}

	private void loadMore()
	{
		locked = true;
		enqueue("GET_LIST");
	}

	@Override
	public void onQueThreadResult(QueThreadInfoObj newestItem)
	{
		onWorkResult((Work0A6Result) newestItem.result);
	}

	@Override
	public void onActivityMessage(String msg)
	{
		if (msg.equals("lockview_false"))
		{
			locked = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (!locked && (firstVisibleItem >= totalItemCount - visibleItemCount) && (totalItemCount != 0))
		{
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onDestroy()
	{
		try
		{
			queThread.stopWorker();
		}
		catch (Exception ex)
		{ }
		try
		{
			queThread.requestStop();
		}
		catch (Exception ex)
		{ }
		super.onDestroy();
	}

	public interface FragmentTipsListener
	{
		void onTipSelected(String id);
	}

	// Shows a fetched page; null means the fetch failed.
	public final void onWorkResult(Work0A6Result value)
	{
		try
		{
			listView.onRefreshComplete();
		}
		catch (Exception ex)
		{ }

		try
		{
			loadingLayout.setVisibility(LinearLayout.GONE);
			if (value == null || !value.isSuccess())
			{
				emptyLayout.setVisibility(LinearLayout.VISIBLE);
				locked = true;
				return;
			}
			int count = Integer.valueOf(value.getSecondValue());
			List<Work0A6Result.TipsListItem> tips = value.toTipsItems();
			// A count of -1 answers the newest-items query.
			if (-1 == count)
			{
				for (int i = tips.size(); i > 0; i--)
				{
					items.add(0, toObj(tips.get(i - 1)));
				}
			}
			else
			{
				for (int i = 0; i < tips.size(); i++)
				{
					items.add(toObj(tips.get(i)));
					lastItemId = tips.get(i).id;
				}
			}
			adapter.notifyDataSetChanged();
			locked = false;
			if (-1 != count && ((0 == count) || tips.size() == 0))
			{
				listView.getRefreshableView().removeFooterView(footerView);
				locked = true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private Obj toObj(Work0A6Result.TipsListItem tip)
	{
		Obj obj = new Obj();
		obj.setText(tip.title);
		obj.setId(tip.id);
		long value0 = Long.valueOf(tip.id);
		if (latestId < value0)
		{
			latestId = value0;
		}
		return obj;
	}

	// Fetches items older than the last loaded one (runs on the queue thread).
	public final Work0A6Result fetchList() throws Exception
	{
		return fetch(Long.valueOf(lastItemId));
	}

	// Fetches the newest items (runs on the queue thread).
	public final Work0A6Result fetchListUp() throws Exception
	{
		return fetch(-1L);
	}

	private Work0A6Result fetch(long toId) throws Exception
	{
		Work0A6WorkerParam workerParam = new Work0A6WorkerParam();
		workerParam.fromId = latestId;
		workerParam.toId = toId;
		workerParam.count = pageSize;

		TransBoxApplication tpApp = ((SC008Activity) context).getTransBoxApplicationContext();
		Work0A6Worker worker = new Work0A6Worker(tpApp, ((SC008Activity) context).getHandlerForTransBoxWork(), workerParam);
		worker.run();

		Work0A6Result result = worker.getResult();
		if (result.isSuccess())
		{
			return result;
		}
		if (result.isWc01OrWc02())
		{
			tpApp.showNotificationAndRestart(context);
		}
		return null;
	}

	class ListViewAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		ListViewAdapter(LayoutInflater inflater)
		{
			this.inflater = inflater;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			if (view == null)
			{
				view = inflater.inflate(R.layout.ctrl_tabfragment_faq_listitem, parent, false);
			}
			final Obj obj = items.get(position);
			((TextView) view.findViewById(R.id.textViewTitle)).setText(obj.getText());
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					tipsListener.onTipSelected(obj.getId());
				}
			});
			return view;
		}
	}
}
