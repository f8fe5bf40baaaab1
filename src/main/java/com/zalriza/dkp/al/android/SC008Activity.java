/*
 * Hosts three tabs (FAQ, feedback question, tips) in a swipeable pager and acts as the go-between
 * for their fragments. Tab selection and paging are kept in step in both directions, and the first
 * visit to a tab may send that tab's bridge a "lockview_false" message, depending on which tab the
 * screen opened on. Work results from doTransBoxWork come back through onActivityResult and are
 * passed to the matching fragment, but only while that fragment's tab is showing. Queue-thread
 * results are routed by their action name, and FAQ or tip selections open detail screens.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.CustomViewPager;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.db.DBHelper;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.sc008.ActivityToTabFragmentFaq;
import com.zalriza.dkp.al.android.sc008.ActivityToTabFragmentFeedbackQuestion;
import com.zalriza.dkp.al.android.sc008.ActivityToTabFragmentTips;
import com.zalriza.dkp.al.android.sc008.TabFragmentFaq;
import com.zalriza.dkp.al.android.sc008.TabFragmentFeedbackQuestion;
import com.zalriza.dkp.al.android.sc008.TabFragmentTips;
import com.zalriza.dkp.al.android.sc008.TabFragmentToActivity;
import com.zalriza.dkp.al.android.sc008.TabPagerAdapter;
import com.zalriza.dkp.al.android.transboxwork.Work00KWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.work.result.Work00KResult;
import com.zalriza.dkp.al.android.work.result.Work0A4Result;
import com.zalriza.dkp.al.android.work.result.Work0A6Result;

/**
 * Implements the fragments' listener interfaces, so the fragments call back into this activity to
 * submit feedback, open FAQ or tip details, or close the screen.
 */
public class SC008Activity extends  BasicAppCompatActivity
        implements TabFragmentFaq.FragmentFaqListener,
        TabFragmentFeedbackQuestion.FragmentFeedBackListener,
        TabFragmentTips.FragmentTipsListener,
        TabFragmentToActivity {

    private Activity activity = this;
    private Utility utility=null;

    /**
     * Bridges used to push messages and queue-thread results into each tab fragment. They must be
     * non-null before a tab is selected or a result is dispatched.
     */
    public ActivityToTabFragmentFaq fragmentFaqBridge;
    public ActivityToTabFragmentFeedbackQuestion feedbackBridge;
    public ActivityToTabFragmentTips tipsBridge;

    private Handler handler = new Handler();
    private CustomViewPager viewPager;

    /**
     * Per-tab first-visit flags. Once a flag is true, later selections of that tab send no lock
     * message.
     */
    private boolean faqTabVisited = false;
    private boolean feedbackTabVisited = false;
    private boolean tipsTabVisited = false;

    /**
     * Tab index from the "SetItem" extra, defaulting to 0. It selects the opening tab and decides
     * which first visits unlock a view.
     */
    private int initialItem = 0;
    /**
     * Direct fragment references taken in onCreate so onActivityResult can hand work results to
     * them without going through the bridges.
     */
    private TabFragmentFaq faqFragment = null;
    private TabFragmentFeedbackQuestion feedbackFragment = null;
    private TabFragmentTips tipsFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc008);

        //준비작업
        utility=new Utility(activity);
        DBHelper db= new DBHelper(activity.getApplicationContext());

        //Intent로 전달받은 Parameter
        initialItem = this.getIntent().getIntExtra("SetItem", 0);

        //화면의 제목바
        TextView tv02;
        tv02 = (TextView) this.findViewById(R.id.textViewTitle);
        tv02.setText(utility.getStringResource(R.string.item_set00008_01));

        //뒤로가기 버튼누르면 창 닫기
        ImageButton routeBackBtn;
        routeBackBtn = (ImageButton) activity.findViewById(R.id.toolbar_routeback);
        routeBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //레이아웃 처리
        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(utility.getStringResource(R.string.tab_sc08_faq)));
        tabLayout.addTab(tabLayout.newTab().setText(utility.getStringResource(R.string.tab_sc08_feedback)));
        tabLayout.addTab(tabLayout.newTab().setText(utility.getStringResource(R.string.tab_sc08_tips)));

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.setPagingEnabled(true);
        // Swiping the pager updates the selected tab, and the listener below moves the pager when
        // a tab is tapped, so both stay on the same index.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    int pos = tab.getPosition();
                    viewPager.setCurrentItem(pos);
                    // Leaving the feedback tab for FAQ hides the keyboard through the feedback
                    // bridge.
                    if(pos == 0){
                        feedbackBridge.onActivityMessage("hidekeyboard");

                        // On the first FAQ visit, FAQ is unlocked only when the screen opened on
                        // another tab. For example, with initialItem 1 the first tap on FAQ sends
                        // "lockview_false" once, while with initialItem 0 only the flag is set.
                        if(faqTabVisited == false && initialItem == 0){
                            faqTabVisited = true;
                        }else if(faqTabVisited == false && initialItem == 1){
                            faqTabVisited = true;
                            fragmentFaqBridge.onActivityMessage("lockview_false");
                        }else if(faqTabVisited == false && initialItem == 2){
                            faqTabVisited = true;
                            fragmentFaqBridge.onActivityMessage("lockview_false");
                        }
                    }else if(pos == 1){
                        // Feedback only records its first visit; no message is sent for any
                        // initial item.
                        if(feedbackTabVisited == false && initialItem == 0){
                            feedbackTabVisited = true;
                        }else if(feedbackTabVisited == false && initialItem == 1){
                            feedbackTabVisited = true;
                        }else if(feedbackTabVisited == false && initialItem == 2){
                            feedbackTabVisited = true;
                        }
                    }else if(pos == 2){

                        tipsBridge.onActivityMessage("hidekeyboard");

                        // Tips is unlocked on its first visit when the screen opened on tab 0 or
                        // 1. With initialItem 2, only the flag is set.
                        if(tipsTabVisited == false && initialItem == 0){
                            tipsTabVisited = true;
                            tipsBridge.onActivityMessage("lockview_false");
                        }else if(tipsTabVisited == false && initialItem == 1){
                            tipsTabVisited = true;
                            tipsBridge.onActivityMessage("lockview_false");
                        }else if(tipsTabVisited == false && initialItem == 2){
                            tipsTabVisited = true;
                        }
                    }
                } catch (Exception e) {
                    // Any failure here, such as a bridge that is still null, is only printed, and
                    // the tab switch already made by setCurrentItem stays in effect.
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0) {
                }else if(tab.getPosition() == 1) {
                }else if(tab.getPosition() == 2) {
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Instantiating all three pages inside one start/finish update gives this activity
        // references to the fragments before the user visits them. The casts assume the adapter
        // returns pages in FAQ, feedback, tips order.
        adapter.startUpdate(viewPager);
        faqFragment = (TabFragmentFaq) adapter.instantiateItem(viewPager,0);
        feedbackFragment = (TabFragmentFeedbackQuestion) adapter.instantiateItem(viewPager,1);
        tipsFragment = (TabFragmentTips) adapter.instantiateItem(viewPager,2);
        adapter.finishUpdate(viewPager);

        //전달받은 초기 탭으로 이동
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The jump to the requested tab runs 100 ms after onCreate. When initialItem
                    // is 0 the pager is already on that page.
                    viewPager.setCurrentItem(initialItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },100);
    }

    //queue thread의 실행결과 처리과정
    public void dispatchQueThreadResult(QueThreadInfoObj obj) {
        // Results are routed by the action string naming the fragment. Any other action is
        // ignored.
        if (obj.getAction().equals("TabFragmentFaq")) {
            fragmentFaqBridge.onQueThreadResult(obj);
        } else if (obj.getAction().equals("TabFragmentTips")) {
            tipsBridge.onQueThreadResult(obj);
        }else if (obj.getAction().equals("TabFragmentFeedbackQuestion")) {
            feedbackBridge.onQueThreadResult(obj);
        }
    }

    /**
     * Lets the fragments read which tab the screen opened on.
     */
    public int getInitialItem(){
        return initialItem;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes work results to a fragment only when its tab is current. A known request code that
     * arrives while another tab is showing is dropped without a message.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String tmpMsg;
        try {
            // activity 코드가 같은 경우
            if (requestCode == 10014) {
                if (viewPager.getCurrentItem() == 1) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            // Reads the JSON result from the returned intent and wraps it in the
                            // result type the feedback fragment expects.
                            String jsonData=Worker.readResultFromIntent(data);

                            if(feedbackFragment != null){
                                feedbackFragment.onWorkResult(new Work00KResult(jsonData));
                            }
                            break;
                        // Result code 1 is ignored. Code 2 passes a null result so the fragment
                        // can handle the outcome without data.
                        case 1:
                            break;
                        case 2:
                            if(feedbackFragment != null)
                                feedbackFragment.onWorkResult((Work00KResult) null);
                            break;
                        default:
                    }
                }
            } else if (requestCode == 10034) {
                // Same routing for request 10034, delivered to the FAQ fragment through showResult
                // when tab 0 is current.
                if (viewPager.getCurrentItem() == 0) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            String jsonData=Worker.readResultFromIntent(data);

                            if(faqFragment != null){
                                faqFragment.showResult(new Work0A4Result(jsonData));
                            }
                            break;
                        case 1:
                            break;
                        case 2:
                            if(faqFragment != null)
                                faqFragment.showResult((Work0A4Result) null);
                            break;
                        default:
                    }
                }
            } else if (requestCode == 10036) {
                // Same routing for request 10036, delivered to the tips fragment when tab 2 is
                // current.
                if (viewPager.getCurrentItem() == 2) {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            String jsonData=Worker.readResultFromIntent(data);

                            if(tipsFragment != null){
                                tipsFragment.onWorkResult(new Work0A6Result(jsonData));
                            }
                            break;
                        case 1:
                            break;
                        case 2:
                            if(tipsFragment != null)
                                tipsFragment.onWorkResult((Work0A6Result) null);
                            break;
                        default:
                    }
                }
            } else {
                // Any request code other than the three above shows the generic load-error popup.
                tmpMsg = activity.getResources().getString(R.string.oper_err_load2);
                showPopupNoti(activity, tmpMsg, null);
            }

        } catch (Exception e) {
            // Parse or delivery failures are printed and also shown to the user as a popup.
            e.printStackTrace();
            showPopupNoti(activity, e, null);
        }
    }

    //1:1 문의하기 요청
    @Override
    public void submitFeedback(final String type, final String content) {
        // Sends the feedback type and content as request 10014, whose result onActivityResult
        // hands to the feedback fragment.
        Work00KWorkerParam parm=new Work00KWorkerParam();
        parm.type = type;
        parm.content = content;
        doTransBoxWork(10014, parm);
    }

    //Faq 선택시 화면 오픈
    @Override
    public void onFaqSelected(final String faqSeq) {
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing detail activity in the task by clearing the
        // activities above it. The selected sequence goes in the extra.
        Intent intent = new Intent(SC008Activity.this, SC00TActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_FAQ_SEQ", faqSeq);
        startActivity(intent);
    }

    // Tips 선택시 화면 오픈
    @Override
    public void onTipSelected(final String tipsSeq) {
        // Same as the FAQ path, but it opens the tip detail screen with the tip sequence.
        Intent intent = new Intent(SC008Activity.this, SC00UActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_TIPS_SEQ", tipsSeq);
        startActivity(intent);
    }

    /**
     * Called by a fragment to close the whole screen, not just the tab.
     */
    @Override
    public void onClose() {
        //Fragment 안에서 닫기 일때
        //Host가 되는 Activity 전체가 닫힘
        finish();
    }
}
