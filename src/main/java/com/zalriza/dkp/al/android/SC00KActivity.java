package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.sc00k.DetailActivity;
import com.zalriza.dkp.al.android.transboxwork.Work0A8Worker;
import com.zalriza.dkp.al.android.transboxwork.Work0A8WorkerParam;
import com.zalriza.dkp.al.android.work.result.Work0A8Result;

import java.util.ArrayList;
import java.util.List;

/**
 * Notice list with paging (Work0A8 run on the queue thread): pull-to-refresh fetches newer
 * notices, scrolling to the end fetches older ones. A row opens sc00k/DetailActivity.
 */
public class SC00KActivity extends BasicAppCompatActivity implements AbsListView.OnScrollListener {

    private Activity activity = this;
    private QueThread queThread = null;
    private PullToRefreshListView listView = null;
    private View footerView = null;
    private LinearLayout emptyLayout = null;
    private ArrayList<Work0A8Result.NoticeListItem> items = new ArrayList<Work0A8Result.NoticeListItem>();
    private BaseAdapter adapter = null;
    private static int pageSize = 20;
    private long lastItemId = -1;
    private long latestId = -1;
    private boolean locked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc00k);
        queThread = new QueThread(activity, activity.getApplicationContext());

        ((TextView) findViewById(R.id.header_tv_title)).setText(getResources().getString(R.string.sc00k_title));
        ((ImageButton) findViewById(R.id.btn_header_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.listView1);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                enqueue("GET_LIST_UP");
            }
        });
        final LayoutInflater inflater = getLayoutInflater();
        footerView = inflater.inflate(R.layout.ctrl_listview_loading, null, false);
        emptyLayout = (LinearLayout) footerView.findViewById(R.id.layoutEmpty);
        emptyLayout.setVisibility(View.GONE);
        footerView.findViewById(R.id.buttonRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setVisibility(View.GONE);
                loadMore();
            }
        });
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    view = inflater.inflate(R.layout.sc00k_row, parent, false);
                }
                final Work0A8Result.NoticeListItem item = items.get(position);
                ((TextView) view.findViewById(R.id.textViewTitle)).setText(item.title);
                ((TextView) view.findViewById(R.id.textViewDate)).setText(getTransBoxCore().formatDateTime(Long.parseLong(item.date)));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, DetailActivity.class);
                        intent.putExtra("INTENT_EXTRA_KEY_NOTICE_SEQ", item.id);
                        startActivity(intent);
                    }
                });
                return view;
            }
        };
        listView.getRefreshableView().addFooterView(footerView);
        listView.getRefreshableView().setOnScrollListener(this);
        listView.getRefreshableView().setAdapter(adapter);
        loadMore();
    }

    private void enqueue(String command) {
        QueThreadInfoObj workObj = new QueThreadInfoObj();
        workObj.setAction("SC00KActivity");
        workObj.setCommand(command);
        workObj.view = this;
        queThread.enqueue(workObj);
    }

    private void loadMore() {
        locked = true;
        enqueue("GET_LIST");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!locked && (firstVisibleItem >= totalItemCount - visibleItemCount) && (totalItemCount != 0)) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    // Shows the page fetched on the queue thread; a null result means the fetch failed.
    public void onQueThreadResult(QueThreadInfoObj info) {
        try {
            listView.onRefreshComplete();
        } catch (Exception ex) {
        }
        Work0A8Result value = (Work0A8Result) info.result;
        try {
            if (value == null) {
                emptyLayout.setVisibility(View.VISIBLE);
                return;
            }
            List<Work0A8Result.NoticeListItem> notices = value.toNoticeItems();
            if ("GET_LIST_UP".equals(info.getCommand())) {
                for (int i = notices.size(); i > 0; i--) {
                    items.add(0, notices.get(i - 1));
                    latestId = Math.max(latestId, Long.valueOf(notices.get(i - 1).id));
                }
                locked = false;
            } else {
                for (Work0A8Result.NoticeListItem notice : notices) {
                    items.add(notice);
                    lastItemId = Long.valueOf(notice.id);
                    latestId = Math.max(latestId, lastItemId);
                }
                locked = notices.size() == 0 || "0".equals(value.getSecondValue());
                if (locked) {
                    listView.getRefreshableView().removeFooterView(footerView);
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Older notices (runs on the queue thread).
    public Work0A8Result fetchList() throws Exception {
        return fetch(lastItemId);
    }

    // Newer notices (runs on the queue thread).
    public Work0A8Result fetchListUp() throws Exception {
        return fetch(-1L);
    }

    private Work0A8Result fetch(long toId) throws Exception {
        Work0A8WorkerParam param = new Work0A8WorkerParam();
        param.fromId = latestId;
        param.toId = toId;
        param.pageSize = pageSize;
        Work0A8Worker worker = new Work0A8Worker(getTransBoxApplicationContext(), getHandlerForTransBoxWork(), param);
        worker.run();
        Work0A8Result result = worker.getResult();
        return (result != null && result.isSuccess()) ? result : null;
    }

    @Override
    protected void onDestroy() {
        try {
            queThread.stopWorker();
        } catch (Exception ex) {
        }
        try {
            queThread.requestStop();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }
}
