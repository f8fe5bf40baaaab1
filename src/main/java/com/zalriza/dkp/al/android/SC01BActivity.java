/*
 * Lets the user edit an existing box, identified by the code passed in the launching intent. It
 * loads the box's settings and the people it can be shared with, lets the user change the period,
 * the alarm flag, the view mode and the set of checked users, and submits only what changed. Every
 * server step goes through doTransBoxWork with a request code, and each answer comes back in
 * onActivityResult, which routes it by code to a handler. Loading fills shared fields (boxType,
 * aesKey, the memo values, the saved period and alarm, the user key sets), and submitBoxChanges
 * and onOpenResult later compare these with the live UI state. Switching between type 1 and type 2
 * takes two round trips: 10058 opens the box, then 10057 or 10059 rewrites it; each successful
 * result updates the local box row through the content provider and broadcasts a refresh.
 */
package com.zalriza.dkp.al.android;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.support.v13.app.ActivityCompat;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.db.DBProvider;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.picload.PictureLoader;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.popup.PopupSelect;
import com.zalriza.dkp.al.android.common.processdlg.Progress;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.transboxwork.Work0ALifeWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AOWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0AQWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ARWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ASWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Work0ATWorkerParam;
import com.zalriza.dkp.al.android.transboxwork.Worker;
import com.zalriza.dkp.al.android.util.TransBoxUtil;
import com.zalriza.dkp.al.android.work.BoxDataKeyOwnerListItem;
import com.zalriza.dkp.al.android.work.PhoneContact;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContact;
import com.zalriza.dkp.al.android.work.SynchronizedTransBoxContactManager;
import com.zalriza.dkp.al.android.work.TransBoxPki;
import com.zalriza.dkp.al.android.work.TransBoxProfile;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudio;
import com.zalriza.dkp.al.android.work.box.TransBoxDataAudioName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDoc;
import com.zalriza.dkp.al.android.work.box.TransBoxDataDocName;
import com.zalriza.dkp.al.android.work.box.TransBoxDataImage;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKeyAes128;
import com.zalriza.dkp.al.android.work.box.TransBoxDataText;
import com.zalriza.dkp.al.android.work.box.TransBoxDataVideo;
import com.zalriza.dkp.al.android.work.box.TransBoxOpen;
import com.zalriza.dkp.al.android.work.result.Work00JResult;
import com.zalriza.dkp.al.android.work.result.Work0ALifeResult;
import com.zalriza.dkp.al.android.work.result.Work0AOResult;
import com.zalriza.dkp.al.android.work.result.Work0APResult;
import com.zalriza.dkp.al.android.work.result.Work0AQResult;
import com.zalriza.dkp.al.android.work.result.Work0ARResult;
import com.zalriza.dkp.al.android.work.result.Work0ATResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//공개박스 수정용
public class SC01BActivity extends BasicAppCompatActivity
{
	/**
	 * Kept so that anonymous listeners and the inner adapters can reach the activity as a Context.
	 */
	private Activity            activity                         = this;
	/**
	 * Assigned only by loadMoreUsers, so it stays null until then; dismissProgress swallows the
	 * exception that a null dialog raises.
	 */
	private Progress            progress;
	private Utility             utility                          = null;
	private Handler             handler                          = new Handler();
	
	/**
	 * Box identifier from the intent. onCreate closes the screen at once when it is null or empty,
	 * and every worker parameter and database row built later carries it.
	 */
	private String              transBoxCode                     = null;
	
	private TextView            listText                         = null;
	private ScrollView          listScroll                       = null;
	
	private Button              moreButton                       = null;
	private TextView            emptyTransBoxText                = null;
	private Button              extraButton                      = null;
	private TextView            shareText                        = null;
	private TextView            emptyContactsText                = null;
	
	private String              selectedSeq                      = "0";
	
	private RelativeLayout contentLayout = null;
	
	/**
	 * Period currently chosen in the UI, written by setPeriod and by the load result. It is
	 * compared with savedPeriodCode to decide whether the period changed. Recognised codes are
	 * MANUAL, 1YEAR, 1MONTH, 1WEEK, 1DAY, 1HOUR, 10MIN and SOON.
	 */
	private String              periodCode                       = "MANUAL";
	/**
	 * Period as loaded from the result and not changed afterwards. Every worker parameter sends
	 * "SAME" when periodCode still equals it.
	 */
	private String              savedPeriodCode                  = "";

	private TextView            periodText                       = null;
	private String              alarmFlag                        = "N"; // 'N', 'Y'
	/**
	 * Alarm flag as loaded; it is the baseline for alarmFlag, in the same way savedPeriodCode is
	 * for periodCode.
	 */
	private String              savedAlarmFlag                   = "";
	/**
	 * The button's tag holds the drawable id it shows, and its click handler reads the tag as the
	 * on/off state. applyPeriodState sets the tag for the first time.
	 */
	private ImageButton         alarmButton                      = null;
	
	/**
	 * The adapter holds this same list object, so rows appended in onContactsLoaded appear after
	 * notifyDataSetChanged without being handed over again.
	 */
	private ArrayList<Obj> transBoxUsers = null;//트렌스박스 등록 사용자들의 표시된 데이터
	private ListAdapterTransBoxUsersList  transBoxUsersAdapter = null;  //메인화면에 표시되는 정보의 리스트 어댑터
	private ListView transBoxUsersListView;

	/**
	 * Phone contacts that can be invited by SMS; each row keeps the name and the number. The list
	 * is shared with contactUsersAdapter in the same way.
	 */
	private ArrayList<Obj> contactUsers = null;//연락처 등록 사용자들의 표시된 데이터
	private ListAdapterContactUsersList contactUsersAdapter = null;  //메인화면에 표시되는 정보의 리스트 어댑터
	private ListView contactUsersListView;
	//----------------------------------------------------------
	//-------------------------------------------------------------------------
	//OnCreate----------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Wires all views first and starts the load last. Nothing that depends on the loaded state
		// runs until the load result arrives in onActivityResult.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc01b);
		
		utility = new Utility(activity);
		
		Intent intent = this.getIntent();
		transBoxCode = intent.getStringExtra("INTENT_EXTRA_KEY_TRANSBOX_CODE");
		
		// Without a box code nothing can be loaded or submitted, so the screen closes before any
		// view is wired.
		if(transBoxCode == null || transBoxCode.isEmpty() == true)
		{
			finish();
			return;
		}
  
		Button clost = (Button) activity.findViewById(R.id.pop_clost);
		clost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(0);  // 파라미터가 0이다
			}
		});
		
		// OK starts submitBoxChanges, which decides from the loaded type and the current toggles
		// which request, if any, to send.
		Button ok = (Button) activity.findViewById(R.id.pop_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitBoxChanges();  //공개상자 변경 버튼 눌러
			}
		});
		
		listText = (TextView) activity.findViewById(R.id.text_viewtext);
		
		contentLayout = (RelativeLayout) activity.findViewById(R.id.content_layout);
		// The content stays hidden until a successful load result (10054 or 10062) makes it
		// visible in onActivityResult.
		contentLayout.setVisibility(View.INVISIBLE);
		
		listScroll = (ScrollView) activity.findViewById(R.id.text_scrollview);
		listScroll.setVisibility(View.INVISIBLE);
		
		RelativeLayout edit_box = (RelativeLayout) activity.findViewById(R.id.edit_box);
		edit_box.setVisibility(View.GONE);

        // The period row container is hidden here, while the period box inside the layout still
        // opens the period picker.
        LinearLayout period_lay = (LinearLayout) activity.findViewById(R.id.period_lay);
        period_lay.setVisibility(View.GONE);
        
        RelativeLayout period_box = (RelativeLayout) activity.findViewById(R.id.period_box);
        period_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPeriodPicker();
			}
		});

        periodText = (TextView) activity.findViewById(R.id.period_text);
        
        alarmButton = (ImageButton) activity.findViewById(R.id.alarm_button);
        alarmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawable id in the tag is the toggle state: down means alarm off ("N"), top
				// means alarm on ("Y"). Only alarmFlag changes here; nothing is sent until OK.
				if(((Integer) alarmButton.getTag()) == R.drawable.listlay_down_bt) {
					alarmButton.setImageResource(R.drawable.listlay_top_bt);
					alarmButton.setTag(R.drawable.listlay_top_bt);
					alarmFlag = "Y";
				} else {
					alarmButton.setImageResource(R.drawable.listlay_down_bt);
					alarmButton.setTag(R.drawable.listlay_down_bt);
					alarmFlag = "N";
				}	
			}
		});
        
        //사용자 목록 만들기(트랜스박스에 이며 등록된 사용자들....) -- START --
        transBoxUsers = new ArrayList<Obj>();
        contactUsers = new ArrayList<Obj>();
        
        //-------------------------------------------------------------------
        transBoxUsersAdapter = new ListAdapterTransBoxUsersList(activity.getApplicationContext(), transBoxUsers, null);
        contactUsersAdapter = new ListAdapterContactUsersList(activity.getApplicationContext(), contactUsers);
        
        transBoxUsersListView = (ListView) activity.findViewById(R.id.user_list);
        contactUsersListView = (ListView) activity.findViewById(R.id.contact_list);
		
        transBoxUsersListView.setAdapter(transBoxUsersAdapter);
        contactUsersListView.setAdapter(contactUsersAdapter);

		// Its click only shows a toast and a cancelable progress dialog. Each load hides the
		// button again.
		moreButton = (Button) activity.findViewById(R.id.prefer_more);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreUsers();
			}
		});
		
		moreButton.setVisibility(View.GONE);
		
		extraButton = (Button) activity.findViewById(R.id.contact_more);
		extraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		extraButton.setVisibility(View.GONE);
		
		emptyTransBoxText = (TextView) activity.findViewById(R.id.user_none);
		emptyTransBoxText.setVisibility(View.GONE);

		emptyContactsText = (TextView) activity.findViewById(R.id.contact_none);
		emptyContactsText.setVisibility(View.GONE);
		
		// The share text opens the system share chooser with the invite message, which is
		// independent of the contact rows' SMS invites.
		shareText = (TextView) activity.findViewById(R.id.share_text);
		shareText.setVisibility(View.VISIBLE);
		shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareInvite();
			}
		});
        //사용자 목록 만들기(트렌스박스에 등록된 사용자들....) --  END  --
        
        final ImageButton view_button = (ImageButton) activity.findViewById(R.id.view_button);
        // Toggles viewMode between 1 and 2, and the text and scroll views swap visibility to show
        // the chosen mode. submitBoxChanges compares viewMode with the loaded boxType, and a
        // difference means the box type will be converted.
        view_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(((Integer) view_button.getTag()) == R.drawable.listlay_down_bt) {
					view_button.setImageResource(R.drawable.listlay_top_bt);
					view_button.setTag(R.drawable.listlay_top_bt);
					listText.setVisibility(View.GONE);
					listScroll.setVisibility(View.VISIBLE);
					viewMode = 2;
				} else {
					view_button.setImageResource(R.drawable.listlay_down_bt);
					view_button.setTag(R.drawable.listlay_down_bt);
					listText.setVisibility(View.VISIBLE);
					listScroll.setVisibility(View.INVISIBLE);
					viewMode = 1;
				}	
			}
		});

        // The load is posted 100 ms after onCreate through the handler. An exception it raises is
        // printed and the content stays hidden.
        handler.postDelayed(new Runnable()
        {
        	@Override
        	public void run()
        	{
        		try
        		{
        			requestContactLoad();
				}
        		catch (Exception e)
        		{
					e.printStackTrace();
				}
        	}
		}, 100);
	}
	
	//선택된 기간 코드를 저장하고 표시한다
	private void setPeriod(String periodCode_)
	{
		// Unlike applyPeriodState there is no fallback: an unknown code is stored but leaves the
		// label unchanged. The picker only ever passes the eight known codes.
		periodCode = periodCode_;
		
		if(periodCode.equals("MANUAL")) {
	      	periodText.setText(getResources().getString(R.string.text_period_manual));
		}
      	else if(periodCode.equals("1YEAR")) {
	      	periodText.setText(getResources().getString(R.string.text_period_1year));
		}
      	else if(periodCode.equals("1MONTH")) {
	      	periodText.setText(getResources().getString(R.string.text_period_1month));
		}
      	else if(periodCode.equals("1WEEK")) {
	      	periodText.setText(getResources().getString(R.string.text_period_1week));
		}
      	else if(periodCode.equals("1DAY")) {
	      	periodText.setText(getResources().getString(R.string.text_period_1day));
		}
      	else if(periodCode.equals("1HOUR")) {
	      	periodText.setText(getResources().getString(R.string.text_period_1hour));
		}
      	else if(periodCode.equals("10MIN")) {
	      	periodText.setText(getResources().getString(R.string.text_period_10min));
		}
      	else if(periodCode.equals("SOON")) {
	      	periodText.setText(getResources().getString(R.string.text_period_soon));
		}  	
	}

	//기간 선택 팝업
	private void showPeriodPicker()
	{
	    // The eight labels map in order to MANUAL, 1YEAR, 1MONTH, 1WEEK, 1DAY, 1HOUR, 10MIN and
	    // SOON, and the last two slots get empty strings. Each choice posts setPeriod 50 ms later
	    // through the handler; cancel leaves the period as it was.
	    PopupSelect pop = new PopupSelect(activity, 
	    		                          getResources().getString(R.string.text_period_manual), 
	    		                          getResources().getString(R.string.text_period_1year), 
	    		                          getResources().getString(R.string.text_period_1month),  
	    		                          getResources().getString(R.string.text_period_1week),  
	    		                          getResources().getString(R.string.text_period_1day),  
	    		                          getResources().getString(R.string.text_period_1hour),  
	    		                          getResources().getString(R.string.text_period_10min),  
	    		                          getResources().getString(R.string.text_period_soon),
	    		                          "", "");
	    
	    pop.setSelect1Listener(new PopupSelect.OnClickListenerSelect1Tv()
	    {
			@Override
			public void onClickSelect1Tv()
			{
				// 수동으로 해라로 한다
		        handler.postDelayed(new Runnable()
		        {
		        	@Override
		        	public void run()
		        	{
		        		try
		        		{
		        			setPeriod("MANUAL");
						}
		        		catch (Exception e)
		        		{
							e.printStackTrace();
						}
		        	}
				}, 50);
			}
	    });
	    
	    pop.setSelect2Listener(new PopupSelect.OnClickListenerSelect2Tv()
	    {
			@Override
			public void onClickSelect2Tv()
			{
		        handler.postDelayed(new Runnable()
		        {
		        	@Override
		        	public void run()
		        	{
		        		try
		        		{
		        			setPeriod("1YEAR");
						}
		        		catch (Exception e)
		        		{
							e.printStackTrace();
						}
		        	}
				}, 50);
			}
	    });
	    
	    pop.setSelect3Listener(new PopupSelect.OnClickListenerSelect3Tv()
	    {
			@Override
			public void onClickSelect3Tv()
			{
		        handler.postDelayed(new Runnable()
		        {
		        	@Override
		        	public void run()
		        	{
		        		try
		        		{
		        			setPeriod("1MONTH");
						}
		        		catch (Exception e)
		        		{
							e.printStackTrace();
						}
		        	}
				}, 50);
			}
	    });
	    
	    pop.setSelect4Listener(new PopupSelect.OnClickListenerSelect4Tv()
	    {
			@Override
			public void onClickSelect4Tv()
			{
		        handler.postDelayed(new Runnable()
		        {
		        	@Override
		        	public void run()
		        	{
		        		try
		        		{
		        			setPeriod("1WEEK");
						}
		        		catch (Exception e)
		        		{
							e.printStackTrace();
						}
		        	}
				}, 50);
			}
	    });

	    pop.setSelect5Listener(new PopupSelect.OnClickListenerSelect5Tv()
	    {
			@Override
			public void onClickSelect5Tv()
			{
		        handler.postDelayed(new Runnable()
		        {
		        	@Override
		        	public void run()
		        	{
		        		try
		        		{
		        			setPeriod("1DAY");	
						}
		        		catch (Exception e)
		        		{
							e.printStackTrace();
						}
		        	}
				}, 50);
			}
	    });

	    pop.setSelect6Listener(new PopupSelect.OnClickListenerSelect6Tv()
	    {
			@Override
			public void onClickSelect6Tv()
			{
		        handler.postDelayed(new Runnable()
		        {
		        	@Override
		        	public void run()
		        	{
		        		try
		        		{
		        			setPeriod("1HOUR");
						}
		        		catch (Exception e)
		        		{
							e.printStackTrace();
						}
		        	}
				}, 50);
			}
	    });

	    pop.setSelect7Listener(new PopupSelect.OnClickListenerSelect7Tv()
	    {
			@Override
			public void onClickSelect7Tv()
			{
		        handler.postDelayed(new Runnable()
		        {
		        	@Override
		        	public void run()
		        	{
		        		try
		        		{
		        			setPeriod("10MIN");
						}
		        		catch (Exception e)
		        		{
							e.printStackTrace();
						}
		        	}
				}, 50);
			}
	    });

	    pop.setSelect8Listener(new PopupSelect.OnClickListenerSelect8Tv()
	    {
			@Override
			public void onClickSelect8Tv()
			{
		        handler.postDelayed(new Runnable()
		        {
		        	@Override
		        	public void run()
		        	{
		        		try
		        		{
		        			setPeriod("SOON");
						}
		        		catch (Exception e)
		        		{
							e.printStackTrace();
						}
		        	}
				}, 50);
			}
	    });
	    
	    pop.setCancelListener(new PopupSelect.OnClickListenerCancelBt()
	    {
			@Override
			public void onClickCancelBt()
			{
			}
	    });
	    
	    pop.setCancelable(false);
	    pop.show();
	}
	
	//저장된 박스 타입과 현재 보기 방식에 따라 요청할 작업을 고른다
	private void submitBoxChanges()
	{
		// Chooses the request from the loaded boxType and the chosen viewMode. Type 2 shown as 1,
		// or type 1 shown as 2, is a type conversion: both first send 10058 to open the box, and
		// onOpenResult carries on from there. With an unchanged type only the period, the alarm
		// and (for type 2) the checked users can change. If loading failed, boxType and viewMode
		// are still 0, no branch matches and OK does nothing.
		if(2 == boxType && 1 == viewMode)
		{								
			Work0ASWorkerParam param = new Work0ASWorkerParam();
			param.transBoxCode = transBoxCode;
			doTransBoxWork(10058, param);
		}
		else if(1 == boxType && 2 == viewMode)
		{
			Work0ASWorkerParam param = new Work0ASWorkerParam();
			param.transBoxCode = transBoxCode;
			doTransBoxWork(10058, param);
		}
		else if(1 == boxType && 1 == viewMode)
		{
			// Sends only what changed and puts the literal "SAME" in place of the other value. For
			// example, loaded 1WEEK/N and now 1DAY/N gives periodCode 1DAY and alarmFlag SAME as
			// 10060. If both are unchanged, or any of the four values is null, the else branch
			// shows the no-change notice, which closes the screen.
			if(periodCode != null && savedPeriodCode != null && (periodCode.equals(savedPeriodCode) == false) && 
			   alarmFlag != null && savedAlarmFlag != null && alarmFlag.equals(savedAlarmFlag)) //기간만 바꿨네?
			{
				Work0ALifeWorkerParam param = new Work0ALifeWorkerParam();
				param.transBoxCode = transBoxCode;
				param.periodCode = periodCode;
				param.alarmFlag = "SAME";
				doTransBoxWork(10060, param);
				
			}
			else if(periodCode != null && savedPeriodCode != null && periodCode.equals(savedPeriodCode) &&  //그 기간 바뀐적 없는데?, 알람만 바꼇네
					alarmFlag != null && savedAlarmFlag != null && (alarmFlag.equals(savedAlarmFlag) == false))
			{
				Work0ALifeWorkerParam param = new Work0ALifeWorkerParam();
				param.transBoxCode = transBoxCode;
				param.periodCode = "SAME";
				param.alarmFlag = alarmFlag;
				doTransBoxWork(10060, param);
				
			}
			else if(periodCode != null && savedPeriodCode != null && (periodCode.equals(savedPeriodCode) == false) &&  //기간이랑 알람을 바꼇구나
					alarmFlag != null && savedAlarmFlag != null && (alarmFlag.equals(savedAlarmFlag) == false))
			{
				Work0ALifeWorkerParam param = new Work0ALifeWorkerParam();
				param.transBoxCode = transBoxCode;
				param.periodCode = periodCode;
				param.alarmFlag = alarmFlag;
				doTransBoxWork(10060, param);
			}
			else
			{
				// No Change
				showNoChangeNotice();
			}	
		}
		else if(2 == boxType && 2 == viewMode)
		{
			// selectedUsers is the set shared at load and currentSelection is the live checked
			// set. Equal sets mean membership did not change, so this reduces to the type 1 period
			// and alarm logic.
			if(selectedUsers.equals(currentSelection))  //아 얘네 같은 거냐?
			{
				if(periodCode != null && savedPeriodCode != null && (periodCode.equals(savedPeriodCode) == false) && 
				   alarmFlag != null && savedAlarmFlag != null && alarmFlag.equals(savedAlarmFlag)) //기간만 바꿨다?
				{
					Work0ALifeWorkerParam param = new Work0ALifeWorkerParam();
					param.transBoxCode = transBoxCode;
					param.periodCode = periodCode;
					param.alarmFlag = "SAME";
					doTransBoxWork(10060, param);
				}
				else if(periodCode != null && savedPeriodCode != null && periodCode.equals(savedPeriodCode) &&  
						alarmFlag != null && savedAlarmFlag != null && (alarmFlag.equals(savedAlarmFlag) == false)) //이번엔 알람만 바꼇네?
				{
					Work0ALifeWorkerParam param = new Work0ALifeWorkerParam();
					param.transBoxCode = transBoxCode;
					param.periodCode = "SAME";
					param.alarmFlag = alarmFlag;
					doTransBoxWork(10060, param);
				}
				else if(periodCode != null && savedPeriodCode != null && (periodCode.equals(savedPeriodCode) == false) &&  //이번엔 둘다 바꼇네
						alarmFlag != null && savedAlarmFlag != null && (alarmFlag.equals(savedAlarmFlag) == false))
				{
					Work0ALifeWorkerParam param = new Work0ALifeWorkerParam();
					param.transBoxCode = transBoxCode;
					param.periodCode = periodCode;
					param.alarmFlag = alarmFlag;
					doTransBoxWork(10060, param);
				}
				else
				{
					// No Change
					showNoChangeNotice();
				}
			}
			else
			{
				// additions collects keys that were shared at load but are now unchecked, and
				// deletions collects keys now checked that were not shared at load. For example,
				// loaded {a,b} and now {b,c} give additions {a} and deletions {c}. sendQueryWorker
				// also sends the period and alarm, so 10060 is not used on this path.
				Set<String> additions = new HashSet<String>();
				for(String key : selectedUsers)
				{
					if(currentSelection.contains(key) == false)
						additions.add(key);
				}
				
				Set<String> deletions = new HashSet<String>();
				for(String key : currentSelection)
				{
					if(selectedUsers.contains(key) == false)
						deletions.add(key);
				}
				// Q
				sendQueryWorker(deletions, additions);
			}
		}
	}

	/**
	 * Opens a messaging app with the invite text and the number filled in, through a view intent
	 * with the SMS MIME type. If starting it throws, for example because no app handles it, the
	 * method retries through sendSmsViaIntent and ignores any further failure.
	 */
	private void sendSmsInvite(String phoneNumber)
	{
	    try
	    {
	        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
	        smsIntent.putExtra("sms_body", getResources().getString(R.string.text_share_message));
	        smsIntent.putExtra("address", phoneNumber);
	        smsIntent.setType("vnd.android-dir/mms-sms");
	        startActivity(smsIntent);
	    }
	    catch (Exception e)
	    {
	    	try
	    	{
	    		sendSmsViaIntent(activity, activity.getResources().getString(R.string.text_share_message), Collections.singletonList(phoneNumber));
	    	}
	    	catch (Exception ee)
	    	{
	    	}
	    }
	}
	
	/**
	 * Joins the addresses with commas into one sms: URI, so several recipients share one message.
	 * From KitKat on it uses ACTION_SENDTO and targets the default SMS app when the system reports
	 * one; when none is reported the system chooses the handler. Older versions use ACTION_VIEW
	 * with the SMS MIME type. A missing handler and any other exception are swallowed, so the
	 * method never throws.
	 */
	private void sendSmsViaIntent(Context context, String message, List<String> addresses)
	{
	    try
	    {
	        String addressString = TextUtils.join(",", addresses);
	        Uri telUri = Uri.parse("sms:" + addressString);
	        Intent intent = new Intent();
	        intent.setData(telUri);
	        intent.putExtra(Intent.EXTRA_TEXT, message);
	        intent.putExtra("sms_body", message);
	        intent.putExtra("address", addressString);
	        //현재 단말에 기본 설정된 메시지 앱으로 메시지를 보내거나 메시지 앱을 고를 수 있도록 설정
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	        {
	        	intent.setAction(Intent.ACTION_SENDTO);
	        	String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
	        	//기본 설정된 메시지 앱이 있다면 기본 설정된 메시지 앱으로 메시지 보내기
	        	if(defaultSmsPackageName != null)
	        	{
	        		intent.setPackage(defaultSmsPackageName);
	        	}  
	        }
	        else
	        {
	        	intent.setAction(Intent.ACTION_VIEW);
	        	intent.setType("vnd.android-dir/mms-sms");
	        }
	        try
	        {
	        	context.startActivity(intent);
	        }
	        catch (ActivityNotFoundException e)
	        {
	        }
	    }
	    catch(Exception e)
	    {
	    }
	}
	
	private void shareInvite()
	{
		try
		{
			// EasyBox lockShow runs before the chooser opens. A failure there is ignored, so
			// sharing still goes ahead.
			getTransBoxApplicationContext().getEasyBox().lockShow();
		}
		catch (Exception e)
		{
		}
		
	    try
	    {
	        String mimeType = "text/plain";
	        String title = "TransBox";
	        String msg = activity.getResources().getString(R.string.text_share_message);
	        // ShareCompat builds an ACTION_SEND intent of type text/plain and wraps it in a
	        // chooser titled TransBox.
	        ShareCompat.IntentBuilder.from(this).setText(msg).setType(mimeType).setChooserTitle(title).startChooser();
	    }
	    catch (Exception e)
	    {
	    }
	}
	
	/**
	 * Dismisses any earlier dialog first, so the field refers to only one dialog at a time. It
	 * then shows a cancelable progress dialog whose cancel is handled by cancelListener.
	 */
	private void loadMoreUsers()   //더 많은 사용자 로딩하기
	{
        utility.showShortCenteredToast("getList..TransBoxUsers..More");
        
  		dismissProgress();
  		
        progress = Progress.show(activity, "", "", false, true, cancelListener);
	}
	
	/**
	 * Cancelling the progress dialog posts dismissProgress 100 ms later. dismissProgress itself
	 * moves to the UI thread and swallows errors.
	 */
	DialogInterface.OnCancelListener	cancelListener					= new DialogInterface.OnCancelListener()
	{
		@Override
		public void onCancel(DialogInterface intf)
		{
	        handler.postDelayed(new Runnable()
	        {
	        	@Override
	        	public void run()
	        	{
	        		try
	        		{
	        			dismissProgress();
	        		}
	        		catch (Exception e)
	        		{
						e.printStackTrace();
	    			}
	        	}
	        }, 100);
		}
	};
	
	/**
	 * checkPermission belongs to the base class; when it returns true, the registered users are
	 * requested as 10054. Otherwise both lists show their "none" labels and are sized to their
	 * current, empty content. If the permission is granted later, onRequestPermissionsResult
	 * requests the same load as 10062.
	 */
	private void requestContactLoad()
	{
		if(checkPermission(PERMISSIONS_TYPE_READ_CONTACTS) == true)
		{
			Work0AOWorkerParam param = new Work0AOWorkerParam();
			param.transBoxCode = transBoxCode;
			doTransBoxWork(10054, param); //등록된 사용자 리스트 가져오기
		}
		else
		{
			moreButton.setVisibility(View.GONE);
			emptyTransBoxText.setVisibility(View.VISIBLE);
			transBoxUsersAdapter.notifyDataSetChanged();
			
			fitListViewHeight(transBoxUsersListView);
			
			emptyContactsText.setVisibility(View.VISIBLE);
			contactUsersAdapter.notifyDataSetChanged();
			fitListViewHeight(contactUsersListView);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * The user list adapter owns the PictureLoader made in its constructor, so it is released here
	 * before the activity is torn down.
	 */
	@Override
	protected void onDestroy()
	{
		if(transBoxUsersAdapter != null)
			transBoxUsersAdapter.pictureLoader.destroy();
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * Adapter over transBoxUsers. Each row shows the contact name, the two texts from the Obj, a
	 * photo loaded by user id, and a check box tied to the outer currentSelection. Tapping the
	 * photo opens the profile photo screen. Toggling the box edits currentSelection directly, and
	 * submitBoxChanges later compares it with selectedUsers.
	 */
	public class ListAdapterTransBoxUsersList extends BaseAdapter
	{
		private Context                context      = null;
		private LayoutInflater         inflater     = null;
		/**
		 * items is the caller's list itself, so rows appended to transBoxUsers show on the next
		 * notifyDataSetChanged.
		 */
		private List<Obj> 			   items        = null;
		private ArrayList<Obj> 		   itemsCopy    = null;

		/**
		 * Public so that the activity's onDestroy can release it.
		 */
		public PictureLoader           pictureLoader = null;

		public class ViewHolder
		{
			ImageView 	photo       = null;
			TextView 	nameText    = null;
			TextView 	firstText   = null;
			TextView 	secondText  = null;
			CheckBox 	checkBox    = null;
		}
		
		public ListAdapterTransBoxUsersList(Context context_, ArrayList<Obj> items_, HashMap<Integer, String> realImageSizeMap_)
		{
			context = context_;
			items = items_;
			
			inflater = LayoutInflater.from(context);
			
			itemsCopy = new ArrayList<Obj>();
			itemsCopy.addAll(items);
			
			//사진 이미지 로딩 도구
			String photoCachingDirPath = "transbox/image/cacheimg";
			String photoLoadingMode = "CACHE_AND_INTERNET";
			String photoViewMode = "ACTIVITY";
			String photoScreenSizeMode = "NO_HEIGHT_CONTROL";
			
			// The loader is built with a cache folder path and mode strings and is kept until
			// onDestroy. Row photos are loaded through TransBoxUtil instead.
			pictureLoader = new PictureLoader(context_, photoCachingDirPath, photoLoadingMode, photoViewMode, photoScreenSizeMode);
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
		public View getView(int position, View convertView, ViewGroup parent)
		{
		    ViewHolder holder = null;

		    // Uses the view holder pattern: a row view is inflated only when no recycled view is
		    // passed in, and its child views are looked up once and kept in the tag.
		    if(convertView == null) 
		    {
		        holder = new ViewHolder();

		        convertView = inflater.inflate(R.layout.listlay_transbox_user, parent, false);

		        holder.photo = (ImageView) convertView.findViewById(R.id.listprofile_photo);
		        holder.nameText = (TextView) convertView.findViewById(R.id.listletter_name);
		        holder.firstText = (TextView) convertView.findViewById(R.id.listletter_btext);
		        holder.secondText = (TextView) convertView.findViewById(R.id.listletter_mtext);
		        holder.checkBox = (CheckBox) convertView.findViewById(R.id.listopen_car);

		        convertView.setTag(holder);
		    }
		    else
		        holder = (ViewHolder) convertView.getTag();

		    // Fields as set in onContactsLoaded: name is the profile display name, sub text the
		    // profile avatar, install seq the profile user id (used as the photo key), contact
		    // name the phone contact name, and user key the key used for selection.
		    Obj item = items.get(position);
		    
		    final String firstText = item.getName();
		    final String secondText = item.getSubText();
		    item.getState();
		    item.getPhone();
		    final String photoData = item.getInstallSeq();
		    String nameText = item.getContactName();
		    final String userKey = item.getUserKey();
		    
		    holder.nameText.setText(nameText);
		    holder.firstText.setText(firstText);
		    holder.secondText.setText(secondText);

		    getTransBoxCore();

		    try
		    {
			    // The picture is loaded by user id into the row's image view. A failure is printed
			    // and the row is still bound.
			    TransBoxUtil.loadBoxImageFromActivity(SC01BActivity.this, photoData, holder.photo);
		    }
		    catch (Exception e)
		    {
				e.printStackTrace();
			}
		    
		    // The anonymous listeners below need a final reference to this row's holder.
		    final ViewHolder rowHolder = holder;
		    
		    holder.photo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The user id and row of the tapped photo are remembered before the photo
					// screen opens. onActivityResult ignores request code 9999, so nothing runs
					// when that screen returns.
					lastSelectedPhoto = new LastSelectedProfilePhotoInfo(photoData, rowHolder);

					Intent intent = new Intent(activity, SC00RActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					intent.putExtra("INTENT_EXTRA_KEY_INSTALL_SEQ", photoData);

					startActivityForResult(intent, 9999);
				}
			});
		    
		    // The check state is rebuilt from currentSelection on every bind, because rows are
		    // recycled and a reused check box would otherwise keep the previous row's state. The
		    // tag records the colour applied (red when checked, black when not), and the click
		    // listener reads it as the current state.
		    if(currentSelection.contains(userKey))
		    {
		    	holder.checkBox.setChecked(true);
	      		holder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.setColorRed));
	      		holder.checkBox.setTag(R.color.setColorRed);
		    }
		    else
		    {
		    	holder.checkBox.setChecked(false);
	      		holder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.colorBasicFontBlack));
	      		holder.checkBox.setTag(R.color.colorBasicFontBlack);
		    }
		    
		    // The tag, not the check box's own toggled state, decides the new state, and the box
		    // is then set explicitly so the two agree. A red tag unchecks the box and removes the
		    // user key; any other tag, or none, checks it and adds the key. HashSet ignores a
		    // duplicate add, so a key is stored at most once.
		    holder.checkBox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(rowHolder.checkBox.getTag() != null)
					{
						if(((Integer) rowHolder.checkBox.getTag()) == R.color.setColorRed) //변경을 해주어야 한다.
						{
					    	rowHolder.checkBox.setChecked(false);
				      		rowHolder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.colorBasicFontBlack));
				      		rowHolder.checkBox.setTag(R.color.colorBasicFontBlack);
				      		
				      		currentSelection.remove(userKey);
						}
						else
						{
					    	rowHolder.checkBox.setChecked(true);
				      		rowHolder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.setColorRed));
				      		rowHolder.checkBox.setTag(R.color.setColorRed);
				      		
				      		currentSelection.add(userKey);
						}
					}
					else
					{
				    	rowHolder.checkBox.setChecked(true);
			      		rowHolder.checkBox.setTextColor(ContextCompat.getColor(context, R.color.setColorRed));
			      		rowHolder.checkBox.setTag(R.color.setColorRed);
			      		
			      		currentSelection.add(userKey);
					}
				}
			});
		    
			return convertView;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
	}
	
	/**
	 * Adapter over contactUsers. Each row shows the contact name, and tapping the phone field
	 * sends an SMS invite to the number held in that row's Obj sub text.
	 */
	public class ListAdapterContactUsersList extends BaseAdapter
	{
		private Context                context      = null;
		private LayoutInflater         inflater     = null;
		private List<Obj> 			   items        = null;
		private ArrayList<Obj> 		   itemsCopy    = null;

		public class ViewHolder
		{
			TextView nameText  = null;
			TextView phoneText = null;
		}
		
		public ListAdapterContactUsersList(Context context_, ArrayList<Obj> items_)
		{
			context = context_;
			items = items_;
			
			inflater = LayoutInflater.from(context);
			
			itemsCopy = new ArrayList<Obj>();
			itemsCopy.addAll(items);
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
		public View getView(int position, View convertView, ViewGroup parent)
		{
		    ViewHolder holder = null;

		    if(convertView == null) 
		    {
		        holder = new ViewHolder();

		        convertView = inflater.inflate(R.layout.listlay_outcontacts, parent, false);

		        holder.nameText = (TextView) convertView.findViewById(R.id.contact_name);
		        holder.phoneText = (TextView) convertView.findViewById(R.id.contact_phone);

		        convertView.setTag(holder);
		    }
		    else
		        holder = (ViewHolder) convertView.getTag();

		    Obj item = items.get(position);

		    String nameText = item.getName();
			final String phone = item.getSubText();
		    
		    holder.nameText.setText(nameText);
			
			// The listener is set again on every bind, so a recycled row always invites the number
			// of the row it now shows.
			holder.phoneText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					sendSmsInvite(phone);
				}
			});
		    
			return convertView;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
	}
	
	/**
	 * Sets the list's height to fit all of its rows. Each row is inflated through adapter.getView
	 * with no recycled view and measured without limits (measure(0, 0) is UNSPECIFIED on both
	 * axes). For the user list this binding also starts picture loads and adds listeners to
	 * throwaway views. It must run after every notifyDataSetChanged, or the height stays at the
	 * old row count.
	 */
	private void fitListViewHeight (ListView listView)
	{
		ListAdapter adapter = listView.getAdapter();
		
		if (adapter == null)
		{
			return;
		}
		    
		int totalHeight = 0;
		
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The total is the sum of row heights plus a divider between each pair of rows. For
		// example, 3 rows of 60 px with 1 px dividers give 180 + 2 = 182. With no rows it gives 0.
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	
	/**
	 * Posts the dismissal to the UI thread, so callers on any thread can use it. Before the first
	 * loadMoreUsers the progress is null, and the exception this raises is swallowed.
	 */
	private void dismissProgress()
	{
        runOnUiThread(new Runnable()
        {
        	@Override
        	public void run()
        	{
            	try
            	{
            		progress.dismiss();
             	}
            	catch (Exception ee)
            	{
            	}
        	}
        });
	}
	
	/**
	 * Handles the 10054 and 10062 load results. It copies the box settings from the result into
	 * fields, builds the registered-user rows and the sets knownUserKeys, selectedUsers and
	 * currentSelection, builds the phone contact rows, and then applies the period, alarm and view
	 * state to the UI. An exception in a setup step, such as a non-numeric code, stops the rest of
	 * the method. Rows are appended to the existing lists, which are not cleared here.
	 */
	private void onContactsLoaded(Work0AOResult result)  //여기서 등록된 사용자들 목록 읽고
	{
		// The request token defaults to "Y", and only the value "N" leads to the leave question at
		// the end.
		String listRefresh = "Y";
  		
		try
  		{
  			listRefresh = result.getRequestToken();
  		}
		catch (Exception e)
		{
		}
		
		try
  		{
  			TransBoxAl transBoxCore = getTransBoxCore();
	        String myPhone = result.getPhone();
	        
  			ownerItems = result.parseKeyOwnerList();
  			
			// Saved box type; the branches elsewhere act on 1 or 2. viewMode starts equal to it,
			// so pressing OK at once sees no type change.
			boxType = Integer.parseInt(result.getCode());
			
			viewMode = boxType;
			
			// The box key and the five memo values are held so that later worker parameters and
			// database rows can send them back unchanged.
			aesKey = result.getDisplayName();
			
			memoOne = result.getEmail();
			memoTwo = result.getPhone();
			memoThree = result.getPhone0();
			memoFour = result.getPhone1();
			memoFive = result.getPhone2();
			
			// The live and saved period and alarm start equal. Any later difference is what
			// submitBoxChanges and the worker parameters report, with unchanged parts sent as
			// "SAME".
			savedPeriodCode = result.getAvatarUrl();
			periodCode = result.getAvatarUrl();
			
			savedAlarmFlag = result.getAccountId();
			alarmFlag = result.getAccountId();
			
			SynchronizedTransBoxContactManager transBoxUserManager = transBoxCore.getTransBoxContactManager();  
			
			Collection<SynchronizedTransBoxContact> transBoxUserAll = transBoxUserManager.getAllById();
			List<SynchronizedTransBoxContact> transBoxUserList = new ArrayList<SynchronizedTransBoxContact>(transBoxUserAll);
			
	        // A contact sorts by its phone contact name only when isBlocked() is true and its
	        // profile is not omitted. Every other contact sorts with an empty name, so all of
	        // those come first. An exception inside the try leaves the names as far as they were
	        // read.
	        Collections.sort(transBoxUserList, new Comparator<SynchronizedTransBoxContact>()
	        {
	            @Override
	            public int compare(SynchronizedTransBoxContact contact1, SynchronizedTransBoxContact contact2)
	            {
	            	String name1 = "";
	            	String name2 = "";
	            	
	            	try
	            	{
	            		if(contact1.isBlocked() == true && contact1.isProfileOmitted() == false)
	            		{
		 	        		PhoneContact phoneContact1 = contact1.getPhoneContact();  
		 	        		
		 	        		name1 = phoneContact1.getName();
	            		}
	            		
	            		if(contact2.isBlocked() == true && contact2.isProfileOmitted() == false)
	            		{
		 	        		PhoneContact phoneContact2 = contact2.getPhoneContact();  
		 	        		
		 	        		name2 = phoneContact2.getName();
	            		}
					}
	            	catch (Exception e)
	            	{
	            		e.printStackTrace();
	            	}  
	            	
	                return name1.compareTo(name2);
	            }
	        });

	        //--------------------------------------------------------------------------------------
			for(int i=0; i<transBoxUserList.size(); i++)
			{
				// Makes a row from each contact whose number differs from the user's own and whose
				// profile is present. equals is called on myPhone, so a null phone in the result
				// makes every row throw and be skipped by the catch for that row.
				SynchronizedTransBoxContact transBoxUser = transBoxUserList.get(i);
		
				try
		        {
			        final String phone = transBoxUser.getName();
			        final String userKey = transBoxUser.getDisplayName();
			        
			        if(myPhone.equals(phone) == false && transBoxUser.isProfileOmitted() == false)
			        {
				        TransBoxProfile profile = transBoxUser.getProfile();
				        
				        if(profile != null)
				        {
				        	final String name = profile.getDisplayName();
					        final String photo = profile.getAvatar();
				        	
							PhoneContact phoneContact = transBoxUser.getPhoneContact();  
							final String user = phoneContact.getName();
							
					        final String userId = transBoxUser.getProfile().getUserId();
							
							Obj changeFieldObj = new Obj();
							changeFieldObj.setName(name);
							changeFieldObj.setSubText(photo);
							changeFieldObj.setPhone(phone);
							changeFieldObj.setInstallSeq(userId);
							changeFieldObj.setContactName(user);
							changeFieldObj.setUserKey(userKey);
							
							transBoxUsers.add(changeFieldObj);
							
							// The owner lookup uses the profile user id, while the sets store the
							// user key. A found owner entry marks the key as known to the box, and
							// share state 1 also marks it as shared in both the load snapshot
							// (selectedUsers) and the live selection (currentSelection). Owners
							// with other states are known but start unchecked. selectedUsers is
							// filled only here, so each of its keys is also in knownUserKeys.
							BoxDataKeyOwnerListItem item = findOwnerItem(userId);
							
							if(item != null)
							{
								knownUserKeys.add(userKey); //박스 소유 목록에 있는 사용자
								
								int state = Integer.parseInt(item.getShareState());  //공유 상태 가져오기
								
								if(1 == state) // 공유 중
								{
									selectedUsers.add(userKey);
									currentSelection.add(userKey);
								}
							}
				        }
			        }
		        }
				catch (Exception e)
				{
					e.printStackTrace();
				}      
			}
	
			moreButton.setVisibility(View.GONE);
			
			// The "none" label reflects whether any row passed the filters above, not how many
			// contacts the manager held.
			if(transBoxUsers.size() > 0)
			{
				emptyTransBoxText.setVisibility(View.GONE);
			}
			else
			{
				emptyTransBoxText.setVisibility(View.VISIBLE);
			}
			
			//등록된 사용자들을 표시해 준다.
			transBoxUsersAdapter.notifyDataSetChanged();
			
			fitListViewHeight(transBoxUsersListView);

			//--------------------------------------------------------------------------------------
			
	        //사용자의 연락처에 등록되어 있는 주소 가져오기
	        List<SynchronizedTransBoxContact> accountList = transBoxUserManager.getList();

	        
	        // Sorts every contact by phone contact name. If reading either name fails, the error
	        // is printed and the pair compares by whatever names were read.
	        Collections.sort(accountList, new Comparator<SynchronizedTransBoxContact>()
	        {
	            @Override
	            public int compare(SynchronizedTransBoxContact contact1, SynchronizedTransBoxContact contact2)
	            {
	            	String name1 = "";
	            	String name2 = "";
	            	
	            	try
	            	{
	 	        		PhoneContact phoneContact1 = contact1.getPhoneContact();  
	 	        		
	 	        		name1 = phoneContact1.getName();
		
	 	        		PhoneContact phoneContact2 = contact2.getPhoneContact();  
		 	        		
		 	        	name2 = phoneContact2.getName();					
	            	}
	            	catch (Exception e)
	            	{
	            		e.printStackTrace();
	            	}  
	            	
	                return name1.compareTo(name2);
	            }
	        });
	        
			for(int i=0; i<accountList.size(); i++)
			{
				SynchronizedTransBoxContact account = accountList.get(i);
		
				try
		        {
			        PhoneContact phoneContact = account.getPhoneContact();
			        final String servePhone = phoneContact.getName();
			        final String servePhoneNumber = phoneContact.getNumber();//전송에 사용될 번호
				                  
					// The contact row keeps the name as its name and the number as its sub text,
					// which the contact adapter uses as the SMS address.
					Obj changeFieldObj = new Obj();
					changeFieldObj.setName(servePhone);
					changeFieldObj.setSubText(servePhoneNumber);
					contactUsers.add(changeFieldObj); 
		        }
				catch (Exception e)
				{
					e.printStackTrace();
				}      
			}
			
			if(contactUsers.size() > 0)
			{
				emptyContactsText.setVisibility(View.GONE);
			}
			else
			{
				emptyContactsText.setVisibility(View.VISIBLE);
			}

			contactUsersAdapter.notifyDataSetChanged();
			fitListViewHeight(contactUsersListView);

			// Gets boxType so that the view toggle starts out matching the saved type.
			applyPeriodState(boxType);
			
			// The leave question comes only after everything else is applied, and
			// showLeaveQuestion itself keeps it to one showing.
			if(listRefresh != null && listRefresh.equals("N") == true)
			{
				showLeaveQuestion();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Pairs the user id of the last tapped photo with the row holder it came from.
	 */
	private class LastSelectedProfilePhotoInfo
	{
		public String instSeq = "";
		public ListAdapterTransBoxUsersList.ViewHolder holder = null;

		public LastSelectedProfilePhotoInfo(String instSeq_, 	ListAdapterTransBoxUsersList.ViewHolder holder_)
		{
			instSeq = instSeq_;
			holder = holder_;
		}

	}

	private LastSelectedProfilePhotoInfo lastSelectedPhoto = null;

	/**
	 * Owner entries parsed from the load result. findOwnerItem walks this list, so
	 * onContactsLoaded must set it before any lookup.
	 */
	private List<BoxDataKeyOwnerListItem> ownerItems = null;
	private String aesKey = null;
	private String memoOne = null;
	private String memoTwo = null;
	private String memoThree = null;
	private String memoFour = null;
	private String memoFive = null;
	/**
	 * Stays 0 until the load result is parsed; submitBoxChanges and onOpenResult act only on 1 or
	 * 2.
	 */
	private int boxType = 0;
	
	/**
	 * Routes worker results by request code. For most codes, result 1 closes the screen, result 2
	 * closes it for the load codes and otherwise just returns, and RESULT_OK passes the parsed
	 * result to its handler. For 10058, result 1 returns without closing. Results for 10054,
	 * 10062, 10057, 10059 and 10058 are read from TransBoxWorkActivity's pending buffer, the rest
	 * from the returned intent. Any other result code falls out of the switch to a generic notice,
	 * and an exception is shown in a popup.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		//프로필 사진 화면에서 돌아온 경우는 처리하지 않는다
		if(requestCode == 9999)
			return;
		
		try
		{
			switch(requestCode)
		    {
			    case 10060:
					switch (resultCode)
					{
						case 1:
							finish();
							return;
						case 2:
							
							return;
						case Activity.RESULT_OK:
							String resultData = Worker.readResultFromIntent(data);
							onLifeResult(new Work0ALifeResult(resultData));
							
							return;
						default:
							break;
					}
			      break;
			    case 10054:
			    case 10062:
					switch (resultCode)
					{
						case 1:
							finish();
							return;
						case 2:
							finish();
							return;
						case Activity.RESULT_OK:
							StringBuilder sb = new StringBuilder(); 
							TransBoxWorkActivity.appendPendingResult(sb);
							String param = sb.toString();
							
							onContactsLoaded(new Work0AOResult(param));
							// The content becomes visible only here, after a successful load has
							// been applied.
							contentLayout.setVisibility(View.VISIBLE);
							
							return;
						default:
							break;
					}
			      break;
			    case 10055:
					switch (resultCode)
					{
						case 1:
							finish();
							return;
						case 2:
							
							return;
						case Activity.RESULT_OK:
							String resultData = Worker.readResultFromIntent(data);
							onPResult(new Work0APResult(resultData));
							
							return;
						default:
							break;
					}
			      break;
			    case 10056:
					switch (resultCode)
					{
						case 1:
							finish();
							return;
						case 2:
							
							return;
						case Activity.RESULT_OK:
							String resultData = Worker.readResultFromIntent(data);
							onQResult(new Work0AQResult(resultData)); //공유 요청
							
							return;
						default:
							break;
					}
			      break;
			    case 10059:
					switch (resultCode)
					{
						case 1:
							finish();
							return;
						case 2:
							
							return;
						case Activity.RESULT_OK:
							StringBuilder sb = new StringBuilder(); 
							TransBoxWorkActivity.appendPendingResult(sb);
							String param = sb.toString();
							
							onTResult(new Work0ATResult(param));
							
							return;
						default:
							break;
					}
			      break;
			    case 10057:
					switch (resultCode)
					{
						case 1:
							finish();
							return;
						case 2:
							
							return;
						case Activity.RESULT_OK:
							StringBuilder sb = new StringBuilder(); 
							TransBoxWorkActivity.appendPendingResult(sb);
							String param = sb.toString();
							
							onRResult(new Work0ARResult(param));
							
							return;
						default:
							break;
					}
			      break;
			    case 10058:
					switch (resultCode)
					{
						case 1:
							
							return;
						case 2:
							
							return;
						case Activity.RESULT_OK:
							StringBuilder sb = new StringBuilder(); 
							TransBoxWorkActivity.appendPendingResult(sb);
							String param = sb.toString();
							
							onOpenResult(new Work00JResult(param));
							
							return;
						default:
							break;
					}
			      break;
			    default:
			      break;
		    }
			
			//처리되지 않은 결과는 알림을 띄운다
			String message = activity.getResources().getString(R.string.sc00e_str14);
			showPopupNoti(activity, message, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			showPopupNoti(activity, e, null);
		}
	}

	/**
	 * Applies the loaded state to the UI. An unknown period code is reset to MANUAL in periodCode
	 * only, while savedPeriodCode keeps the loaded value, so the two then differ. For example, a
	 * loaded "XYZ" shows as manual, and OK would send periodCode MANUAL. A null periodCode throws
	 * here and ends onContactsLoaded in its catch.
	 */
	private void applyPeriodState(int viewState)
	{
		if(periodCode.equals("MANUAL")) {
	      	periodText.setText(getResources().getString(R.string.text_period_manual));
		}
      	else if(periodCode.equals("1YEAR")) {
	      	periodText.setText(getResources().getString(R.string.text_period_1year));
		}
      	else if(periodCode.equals("1MONTH")) {
	      	periodText.setText(getResources().getString(R.string.text_period_1month));
		}
      	else if(periodCode.equals("1WEEK")) {
	      	periodText.setText(getResources().getString(R.string.text_period_1week));
		}
      	else if(periodCode.equals("1DAY")) {
	      	periodText.setText(getResources().getString(R.string.text_period_1day));
		}
      	else if(periodCode.equals("1HOUR")) {
	      	periodText.setText(getResources().getString(R.string.text_period_1hour));
		}
      	else if(periodCode.equals("10MIN")) {
	      	periodText.setText(getResources().getString(R.string.text_period_10min));
		}
      	else if(periodCode.equals("SOON")) {
	      	periodText.setText(getResources().getString(R.string.text_period_soon));
		}
		else {
			periodCode = "MANUAL";
	      	periodText.setText(getResources().getString(R.string.text_period_manual));
		}

		// Any flag other than "Y" shows the off image, and alarmFlag itself is left as loaded.
		// Both image and tag are set because the alarm click handler reads the tag.
		if(alarmFlag.equals("Y")) {
			alarmButton.setImageResource(R.drawable.listlay_top_bt);
			alarmButton.setTag(R.drawable.listlay_top_bt);
		}
		else if(alarmFlag.equals("Y")) {
			alarmButton.setImageResource(R.drawable.listlay_down_bt);
			alarmButton.setTag(R.drawable.listlay_down_bt);
		}
		else {
			alarmButton.setImageResource(R.drawable.listlay_down_bt);
			alarmButton.setTag(R.drawable.listlay_down_bt);
		}

		final ImageButton view_button = (ImageButton) activity.findViewById(R.id.view_button);

		// States 1 and 2 set the view toggle's image, tag and visibility the same way its click
		// does; other values leave the views untouched.
		switch(viewState)
		{
			case 1:
		        view_button.setImageResource(R.drawable.listlay_down_bt);
		        view_button.setTag(R.drawable.listlay_down_bt);
				listText.setVisibility(View.VISIBLE);
				listScroll.setVisibility(View.GONE);
				break;
			case 2:
		        view_button.setImageResource(R.drawable.listlay_top_bt);
		        view_button.setTag(R.drawable.listlay_top_bt);
				listText.setVisibility(View.GONE);
				listScroll.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * Linear search by owner id that returns the first match or null. The share state of each
	 * entry passed is parsed along the way, so a non-numeric state throws before a later match is
	 * reached, and the caller's per-row catch then skips that user. A null key throws at equals.
	 */
	private final BoxDataKeyOwnerListItem findOwnerItem(String key)
	{
		for(int i=0; i<ownerItems.size(); i++)
		{
			BoxDataKeyOwnerListItem item = ownerItems.get(i);
			
			String target = item.getOwnerId();
			Integer.parseInt(item.getShareState());
			
			if(key.equals(target))
				return item;
		}
		
		return null;
	}
	
	/**
	 * Shows the message that nothing can be modified and closes the screen when the popup is
	 * dismissed.
	 */
	private final void showNoChangeNotice()
	{
		showPopupNoti(activity, getResources().getString(R.string.text_open_can_not_modify_message),
	            new DialogInterface.OnDismissListener()
	            {
	              @Override
	              public void onDismiss(DialogInterface dialog)
	              {
	                finish();
	              }
	            });
	}
	
	/**
	 * Handles 10060, a change to the period or alarm only. It writes a box row with the unchanged
	 * boxType, the five memo values in the content positions and the result's values after them,
	 * broadcasts a refresh, and calls finish(1) once the success popup is dismissed. completeKey
	 * and imageKey both come from the second value. An exception is printed and the screen stays
	 * open.
	 */
	private final void onLifeResult(Work0ALifeResult result)
	{		
        try
        {
    		String fileName = result.getFirstValue();
    		String completeKey = result.getSecondValue();
    		String imageKey = result.getSecondValue();
    		String periodCode_ = result.getThirdValue();

    		insertBoxRecordCopy(boxType, memoOne, memoTwo, memoThree, memoFour, memoFive, fileName, completeKey, imageKey, periodCode_);

        	broadcastBackRefresh();

    		showPopupNoti(activity,  getResources().getString(R.string.text_open_modify_success_message),
	              new DialogInterface.OnDismissListener()
	              {
	                @Override
	                public void onDismiss(DialogInterface dialog)
	                {
            			finish(1);
	                }
	              });
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Broadcasts a refresh and calls finish(1) after the success popup; no field of the result is
	 * read.
	 */
	private final void onPResult(Work0APResult result)
	{		
        try
        {
        	broadcastBackRefresh();
        	
    		showPopupNoti(activity,  getResources().getString(R.string.text_open_modify_success_message),
              new DialogInterface.OnDismissListener()
              {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                	finish(1);
                }
              });
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Handles 10056, a membership change, with the same steps as onLifeResult. The file name, the
	 * file key (twice) and the account id come from this result.
	 */
	private final void onQResult(Work0AQResult result)
	{
        try
        {
    		String fileName = result.getFileName();
    		String completeKey = result.getFileKey();
    		String imageKey = result.getFileKey();
    		String periodCode_ = result.getAccountId();

    		insertBoxRecordCopy(boxType, memoOne, memoTwo, memoThree, memoFour, memoFive, fileName, completeKey, imageKey, periodCode_);

        	broadcastBackRefresh();
        	
    		showPopupNoti(activity,  getResources().getString(R.string.text_open_modify_success_message),
              new DialogInterface.OnDismissListener()
              {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
            		finish(1);
                }
              });
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Handles 10057, the rewrite from type 2 to type 1. The returned previews and extras are
	 * stored with box type 1, a refresh is broadcast, and finish(2) runs after the popup. The
	 * local periodCode and alarmFlag hide the fields, so the stored values come from the result
	 * and not from the UI.
	 */
	private final void onRResult(Work0ARResult result)
	{
        try
        {
    		String textData = result.getTextPreview();
    		String imageData = result.getImagePreview();
    		String videoData = result.getVideoPreview();
    		String docData = result.getDocPreview();
    		String audioData = result.getAudioPreview();
    		
    		String periodCode = result.getExtra();
    		String alarmFlag = result.getExtra0();
    		String extra1 = result.getExtra1();
    		String photo = result.getImagePreview();

    		insertBoxRecord(1, textData, imageData, videoData, docData, audioData, periodCode, alarmFlag, extra1, photo);

        	broadcastBackRefresh();

        	showPopupNoti(activity, getResources().getString(R.string.text_open_modify_success_message),
      	              new DialogInterface.OnDismissListener()
      	              {
      	                @Override
      	                public void onDismiss(DialogInterface dialog)
      	                {
      	                	finish(2);
      	                }
      	              });
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Handles 10059, the rewrite from type 1 to type 2, in the same way as onRResult but storing
	 * the encrypted previews with box type 2.
	 */
	private final void onTResult(Work0ATResult result)
	{
        try
        {
    		String textData = result.getEncryptedTextPreview();
    		String imageData = result.getEncryptedImagePreview();
    		String videoData = result.getEncryptedVideoPreview();
    		String docData = result.getEncryptedDocPreview();
    		String audioData = result.getEncryptedAudioPreview();
    		
    		String periodCode = result.getExtra();
    		String alarmFlag = result.getExtra0();
    		String extra1 = result.getExtra1();
    		String photo = result.getEncryptedImagePreview();

    		insertBoxRecord(2, textData, imageData, videoData, docData, audioData, periodCode, alarmFlag, extra1, photo);

        	broadcastBackRefresh();

        	showPopupNoti(activity, getResources().getString(R.string.text_open_modify_success_message),
      	              new DialogInterface.OnDismissListener()
      	              {
      	                @Override
      	                public void onDismiss(DialogInterface dialog)
      	                {
      	                  	finish(2);
      	                }
      	              });
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * Handles 10058 by opening the box content with the user's PKI and sending all of it back for
	 * a rewrite under the new type. Text, document names and audio names are Base64-encoded from
	 * UTF-8 here, while images, videos, documents and audio use their own Base64 strings. The
	 * parameter goes through a static field on TransBoxWorkActivity and doTransBoxWork gets only
	 * the request code, so the field must be set before the call. An exception is printed and no
	 * second request is made.
	 */
	private final void onOpenResult(Work00JResult result)
	{
		try
		{
			TransBoxAl transBoxCore = getTransBoxCore();
			TransBoxPki pki = transBoxCore.getPki();

			TransBoxOpen open = result.openBox(pki);

			TransBoxDataText textData = open.getTextData();
			List<TransBoxDataImage> imageList = open.getImageList();
			List<TransBoxDataVideo> videoList = open.getVideoList();
			List<TransBoxDataDocName> docNameList = open.getDocNameList();
			List<TransBoxDataDoc> docList = open.getDocList();
			List<TransBoxDataAudioName> audioNameList = open.getAudioNameList();
			List<TransBoxDataAudio> audioList = open.getAudioList();

			// Type 2 shown as type 1: the content goes out with the existing key as 10057, and no
			// user key sets are sent.
			if(2 == boxType && 1 == viewMode)
			{
				Work0ARWorkerParam param = new Work0ARWorkerParam();
				
				param.transBoxCode = transBoxCode;
				
				//-------------------------------------------
				if(periodCode != null && savedPeriodCode != null && periodCode.equals(savedPeriodCode))
				{
					param.periodCode = "SAME"; //별 변경된 것 없음
				}
				else
				{
					param.periodCode = periodCode; //변경된 것만 알려주기
				}
				
				if(alarmFlag != null && savedAlarmFlag != null && alarmFlag.equals(savedAlarmFlag))
				{
					param.alarmFlag = "SAME";
				}
				else
				{
					param.alarmFlag = alarmFlag;
				}
				
				param.aesKey = aesKey;

				param.memoOne = memoOne;
				param.memoTwo = memoTwo;
				param.memoThree = memoThree;
				param.memoFour = memoFour;
				param.memoFive = memoFive;
				
				// text data
				param.text = (textData != null ? textData : new TransBoxDataText("")).encodeBase64("UTF-8");
				
				// image data
				for(int i=0; i<imageList.size(); i++)
				{
					TransBoxDataImage item = imageList.get(i);
					
					param.images.add(item.getBase64String());
				}

				// video data
				for(int i=0; i<videoList.size(); i++)
				{
					TransBoxDataVideo item = videoList.get(i);
					
					param.videos.add(item.getBase64String());
				}

				// doc name data
				for(int i=0; i<docNameList.size(); i++)
				{
					TransBoxDataDocName item = docNameList.get(i);
					
					param.docNames.add(item.encodeBase64("UTF-8"));
				}

				// doc data
				for(int i=0; i<docList.size(); i++)
				{
					TransBoxDataDoc item = docList.get(i);
					
					param.docs.add(item.getBase64String());
				}

				// audio name data
				for(int i=0; i<audioNameList.size(); i++)
				{
					TransBoxDataAudioName item = audioNameList.get(i);
					
					param.audioNames.add(item.encodeBase64("UTF-8"));
				}

				// audio data
				for(int i=0; i<audioList.size(); i++)
				{
					TransBoxDataAudio item = audioList.get(i);
					
					param.audios.add(item.getBase64String());
				}

				// Must be assigned before doTransBoxWork, which receives only the request code.
				TransBoxWorkActivity.retainedArWorkParam = param;
				
				doTransBoxWork(10057);
			}
			else if(1 == boxType && 2 == viewMode)
			{
				Set<String> additions = new HashSet<String>();
				
				for(String key : selectedUsers)
				{
					if(currentSelection.contains(key) == false)
						additions.add(key);
				}
				
				Set<String> deletions = new HashSet<String>();
				
				for(String key : currentSelection)
				{
					if(selectedUsers.contains(key) == false)
						deletions.add(key);
				}
				
				boolean needKey = false;
				
				//Key가 없으면 새롭게 생성하기
				String key = aesKey;
				// A missing or empty key gets a new AES-128 key wrapped with the user's own public
				// key. It is also stored in aesKey, so the database row written on success carries
				// it, and keyCreated tells the worker that the key is new.
				if(key == null || key.isEmpty() == true)
				{
					needKey = true;
					
					java.security.PublicKey publicKey = pki.getPublicKey();

					TransBoxDataKeyAes128 dataKeyAes = new TransBoxDataKeyAes128();
					aesKey = dataKeyAes.wrapWithPublicKey(publicKey);
					key = aesKey;
				}
				
				Set<String> deletionKeys = new HashSet<String>();
				Set<String> additionKeys = new HashSet<String>();
				Set<String> naKeys = new HashSet<String>();

				//---------------------------------------------------------------------------------
				partitionUsers(deletions, deletionKeys, additions, additionKeys, naKeys);
				//---------------------------------------------------------------------------------
				
				Work0ATWorkerParam param = new Work0ATWorkerParam();
			
				param.transBoxCode = transBoxCode;
				
				//-------------------------------------------
				if(periodCode != null && savedPeriodCode != null && periodCode.equals(savedPeriodCode))
				{
					param.periodCode = "SAME"; //별 변경된 것 없음
				}
				else
				{
					param.periodCode = periodCode; //변경된 것만 알려주기
				}
				
				if(alarmFlag != null && savedAlarmFlag != null && alarmFlag.equals(savedAlarmFlag))
				{
					param.alarmFlag = "SAME";
				}
				else
				{
					param.alarmFlag = alarmFlag;
				}
				
				param.aesKey = key;
				
				param.memoOne = memoOne;
				param.memoTwo = memoTwo;
				param.memoThree = memoThree;
				param.memoFour = memoFour;
				param.memoFive = memoFive;
				
				// text data
				if(textData == null)
				{
					// With no stored text, the text part is sent as an encoded empty string rather
					// than null. The 10057 branch above does the same.
					TransBoxDataText nullTextData = new TransBoxDataText("");
					param.text = nullTextData.encodeBase64("UTF-8");
				}
				else
				{
					param.text = textData.encodeBase64("UTF-8");
				}
				
				// image data
				for(int i=0; i<imageList.size(); i++)
				{
					TransBoxDataImage item = imageList.get(i);
					
					param.images.add(item.getBase64String());
				}
				
				// video data
				for(int i=0; i<videoList.size(); i++)
				{
					TransBoxDataVideo item = videoList.get(i);
					
					param.videos.add(item.getBase64String());
				}
				
				// doc name data
				for(int i=0; i<docNameList.size(); i++)
				{
					TransBoxDataDocName item = docNameList.get(i);
					
					param.docNames.add(item.encodeBase64("UTF-8"));
				}
				
				// doc data
				for(int i=0; i<docList.size(); i++)
				{
					TransBoxDataDoc item = docList.get(i);
					
					param.docs.add(item.getBase64String());
				}
				
				// audio name data
				for(int i=0; i<audioNameList.size(); i++)
				{
					TransBoxDataAudioName item = audioNameList.get(i);
					
					param.audioNames.add(item.encodeBase64("UTF-8"));
				}
				
				// audio data
				for(int i=0; i<audioList.size(); i++)
				{
					TransBoxDataAudio item = audioList.get(i);
					
					param.audios.add(item.getBase64String());
				}
				
				// newlyCheckedKeys receives the known keys now checked that were not shared at
				// load, uncheckedKeys the known keys shared at load that are now unchecked, and
				// unregisteredKeys the newly checked keys that have no owner entry.
				param.newlyCheckedKeys.addAll(deletionKeys);
				param.uncheckedKeys.addAll(additionKeys);
				param.unregisteredKeys.addAll(naKeys);
				
				param.keyCreated = needKey;
				
				// Assigned before the call for the same reason as the 10057 parameter above.
				TransBoxWorkActivity.retainedAtWorkParam = param;
				
				doTransBoxWork(10059);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one ContentValues row through bulkInsert on the box-type update URI. WHERE_CALL names
	 * this screen and value15 carries the box code. value20 takes the aesKey field and value21 the
	 * user's own key from the PKI, not any parameter. After the insert it broadcasts
	 * MYBOX_UPDATE_BOXTYPE on the allmybox action.
	 */
	private void insertBoxRecord(int boxType, final String encryptedTextString, final String encryptedImageStringArray, 
			                     final String encryptedVideoStringArray, final String encryptedDocStringArray, final String encryptedAudioStringArray, 
			                     String extra, String extra0, String extra1, String photo)
	{
        TransBoxAl transBoxCore = getTransBoxCore();
        
        TransBoxPki pki = transBoxCore.getPki();
	  	String userKey   = pki.getUserKey();  
	  	
		List<ContentValues>     values       = new ArrayList<ContentValues>();
		
		//db 데이터 저장
		ContentValues headerValues = new ContentValues();
		
		headerValues.put("WHERE_CALL",    "SC01BActivity");
		
		headerValues.put("value09",  String.valueOf(boxType));
		headerValues.put("value11",    encryptedTextString);
		headerValues.put("value12",    encryptedImageStringArray);
		headerValues.put("value22",    encryptedDocStringArray);
		headerValues.put("value20",  aesKey);
		headerValues.put("value21",  userKey);
		headerValues.put("value23",  encryptedVideoStringArray);
		headerValues.put("value24",  encryptedAudioStringArray);
		headerValues.put("value25",  extra);
		headerValues.put("value26",  extra0);
		headerValues.put("value33",  photo);
		
		headerValues.put("value15",  transBoxCode);
	 
		values.add(headerValues);
		
		ContentValues[]     entries      = new ContentValues[values.size()];
	
		values.toArray(entries);
		 
		activity.getContentResolver().bulkInsert(DBProvider.myboxUpdateBoxtypeUri, entries);
		
	    Intent broadcastIntent = new Intent();
	    broadcastIntent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
	    broadcastIntent.putExtra("Type", "MYBOX_UPDATE_BOXTYPE");
	    
	    activity.sendBroadcast(broadcastIntent);	  
    }

	/**
	 * Writes the same columns in the same way as insertBoxRecord; the 10060 and 10056 handlers use
	 * this variant.
	 */
	private void insertBoxRecordCopy(int boxType, final String encryptedTextString, final String encryptedImageStringArray, 
                                     final String encryptedVideoStringArray, final String encryptedDocStringArray, final String encryptedAudioStringArray, 
                                     String extra, String extra0, String extra1, String photo)
	{
        TransBoxAl transBoxCore = getTransBoxCore();
        
        TransBoxPki pki = transBoxCore.getPki();
	  	String userKey   = pki.getUserKey();  
	  	
		List<ContentValues>     values       = new ArrayList<ContentValues>();
		
		//Db 데이터 저장
		ContentValues headerValues = new ContentValues();
		
		headerValues.put("WHERE_CALL",    "SC01BActivity");
		
		headerValues.put("value09",  String.valueOf(boxType));
		headerValues.put("value11",    encryptedTextString);
		headerValues.put("value12",    encryptedImageStringArray);
		headerValues.put("value22",    encryptedDocStringArray);
		headerValues.put("value20",  aesKey);
		headerValues.put("value21",  userKey);
		headerValues.put("value23",  encryptedVideoStringArray);
		headerValues.put("value24",  encryptedAudioStringArray);
		headerValues.put("value25",  extra);
		headerValues.put("value26",  extra0);
		headerValues.put("value33",  photo);
		
		headerValues.put("value15",  transBoxCode);
	 
		values.add(headerValues);
		
		ContentValues[]     entries      = new ContentValues[values.size()];
	
		values.toArray(entries);
		 
		activity.getContentResolver().bulkInsert(DBProvider.myboxUpdateBoxtypeUri, entries);
		
	    Intent broadcastIntent = new Intent();
	    broadcastIntent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
	    broadcastIntent.putExtra("Type", "MYBOX_UPDATE_BOXTYPE");
	    
	    activity.sendBroadcast(broadcastIntent);	  
	}
	
	/**
	 * Sends BACK_DO_REFRESH on the backdo action; each success handler calls it before showing its
	 * popup.
	 */
	private void broadcastBackRefresh()
	{
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.zalriza.dkp.al.android.each.receiver.backdo");
        broadcastIntent.putExtra("Type", "BACK_DO_REFRESH");
        
        activity.sendBroadcast(broadcastIntent);
	}
	
    /**
     * First unlocks EasyBox showing and skips its next show, ignoring failures in each step. For
     * request 17, a granted contacts permission starts the user load as 10062. If the permission
     * was denied and shouldShowRequestPermissionRationale is true, a popup points to the settings
     * and closes the screen. If it is false and the permission is still missing, the base class's
     * mShouldShow chooses between that same popup and isShowGotoPermission. Other request codes go
     * to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
    	try
    	{
    		getTransBoxApplicationContext().getEasyBox().unlockShow();
    	}
    	catch (Exception e)
    	{
		}

    	try
    	{
    		getTransBoxApplicationContext().getEasyBox().skipNextShow();
    	}
    	catch (Exception e)
    	{
		}
    	
        switch (requestCode)
        {
            case 17: // PERMISSIONS_TYPE_READ_CONTACTS (not a constant in BasicAppCompatActivity)
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                {
        			//등록된 사용자 리스트 가져오기
        			Work0AOWorkerParam param = new Work0AOWorkerParam();
        			param.transBoxCode = transBoxCode;
        			doTransBoxWork(10062, param);
                }
                else
                {
                	boolean denied = false;
                	boolean uncheckDenied = false;
                    //여기서 권한감지
        			for (String permission : permissions)
        		 	{
        		        if (permission != null && permission.equals(Manifest.permission.READ_CONTACTS))
        		        {
        		        	if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission) == false)
        		        	{
    		            		if(ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)  //권한 갖고 있는지 체크
    		            		{
    		                        if(mShouldShow == false)  
    		                        {
    		        		        	uncheckDenied = true;
    		                        }
    		                        else
    		                        {
    		        		        	denied = true;
    		                        }
    		            		}
        		        	}
        		        	else
        		        	{
    		        		    denied = true;
        		        	}
        		        }        		    		
        		 	}
        			
        			if(denied == true)  //권한 확인 해주세요...
        			{
        				showPopupNoti(SC01BActivity.this, getResources().getString(R.string.text_goto_permission_setting), new DialogInterface.OnDismissListener()
        			    {
        			      @Override
        			      public void onDismiss(DialogInterface dialog)
        			      {
        			    	  finish();
        			      }
        			    });
        			}
        			else if(uncheckDenied == true)
        			{
        				isShowGotoPermission(getResources().getString(R.string.text_goto_permission_setting_detail));
        			}
        			
                }
                break;
                
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	/**
	 * Keys of users that have an entry in the box's owner list; partitionUsers splits changed keys
	 * by it.
	 */
	private HashSet<String> knownUserKeys = new HashSet<String>();
	/**
	 * Keys that were shared (state 1) when the box was loaded. It is not changed afterwards, so it
	 * is the baseline for working out membership changes.
	 */
	private HashSet<String> selectedUsers = new HashSet<String>();

	/**
	 * 1 or 2 as chosen with the view toggle, starting at the loaded boxType; 0 before loading.
	 */
	private int viewMode = 0;
	
	/**
	 * Keys checked in the UI now. It starts equal to selectedUsers and is changed by the user
	 * list's check boxes.
	 */
	private HashSet<String> currentSelection = new HashSet<String>();
	
	//박스 소유 목록에 있는 사용자와 없는 사용자로 나눈다
	private final void partitionUsers(final Set<String> deletions, Set<String> deletionKeys,
									  final Set<String> additions, Set<String> additionKeys,
									  Set<String> naKeys)
	{
		// Splits the change sets by knownUserKeys. For example, known {a,b}, deletions {a,c} and
		// additions {b} give deletionKeys {a}, naKeys {c} and additionKeys {b}. An unknown
		// addition would be dropped, but additions come from selectedUsers, whose keys are all
		// known. The output sets are added to, not cleared.
		for(String deletion : deletions)
		{						
			if(knownUserKeys.contains(deletion) == true)  
			{							
				deletionKeys.add(deletion);
			}
			else
			{
				naKeys.add(deletion);
			}
		}
		
		for(String addition : additions)
		{
			if(knownUserKeys.contains(addition) == true)
			{							
				additionKeys.add(addition);
			}
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------
	private final void sendQueryWorker(final Set<String> deletions, final Set<String> additions)
	{
		// Builds the 10056 request for a membership change on a type 2 box. It uses the same
		// "SAME" rule for period and alarm as onOpenResult, the existing box key and the three key
		// sets from partitionUsers, and sends no content. An exception is printed and no request
		// is made.
		try
		{
			Set<String> deletionKeys = new HashSet<String>();
			Set<String> additionKeys = new HashSet<String>();
			Set<String> naKeys = new HashSet<String>();
			
			partitionUsers(deletions, deletionKeys, additions, additionKeys, naKeys);
			
			Work0AQWorkerParam param = new Work0AQWorkerParam();
			
			param.transBoxCode = transBoxCode;
			
			//-------------------------------------------
			if(periodCode != null && savedPeriodCode != null && periodCode.equals(savedPeriodCode))
			{
				param.periodCode = "SAME"; //별 변경된 것 없음
			}
			else
			{
				param.periodCode = periodCode; //변경된 것만 알려주기
			}
			
			if(alarmFlag != null && savedAlarmFlag != null && alarmFlag.equals(savedAlarmFlag))
			{
				param.alarmFlag = "SAME";
			}
			else
			{
				param.alarmFlag = alarmFlag;
			}
			
			param.aesKey = aesKey;
			
			param.newlyCheckedKeys.addAll(deletionKeys);
			param.uncheckedKeys.addAll(additionKeys);
			param.unregisteredKeys.addAll(naKeys);
			
			doTransBoxWork(10056, param);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Starts SC029Activity with CLEAR_TOP; this screen is not finished here.
	 */
	private void openSC029Activity()
	{
		Intent intent = new Intent(this, SC029Activity.class)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);
	}

	/**
	 * Keeps the leave question to at most one showing per activity instance.
	 */
	private boolean questionShown = false;

	
	/**
	 * Yes opens SC029Activity; No and cancel do nothing, so the user stays on this screen.
	 */
	private void showLeaveQuestion()
	{
		if(questionShown == true)
			return;
		
		questionShown = true;
		String question = getResources().getString(R.string.text_box_leave_question_message);
		
		PopupQuestion pop = new PopupQuestion(activity, question);
		
		pop.setNoListener(new PopupQuestion.OnClickListenerButtonNo()
		{
			@Override
			public void onClickButtonNo()
			{
				//아무일도 하지 않음
			}
		});
		
		pop.setYesListener(new PopupQuestion.OnClickListenerButtonYes()
		{
			@Override
			public void onClickButtonYes()
			{
				openSC029Activity();
			}
		});
		
		pop.setCancelable(false);

		pop.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				//아무일도 하지 않음
			}
		});
		
		pop.show();
	}
	//------------------------------------------------------------------------------------------------------------------------
}
