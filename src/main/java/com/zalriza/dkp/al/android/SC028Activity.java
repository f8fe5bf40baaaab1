/*
 * Shows the device's launcher apps in a grid where the user picks some, then stores the chosen
 * package names through TransBoxApplication. onCreate builds the screen with a loading overlay.
 * 100 ms later, requestAppList hands a GET_APPS job to the QueThread, and onQueThreadResult then
 * runs showAppGrid on the UI thread. loadInstalledApps fills the shared whichappObjs list, which
 * showAppGrid sorts and binds to the adapter. saveSelectedApps reads the selections back from that
 * adapter's items before finishing. Errors are either swallowed or turned into a notice popup, and
 * dismissing that popup closes the screen.
 */
package com.zalriza.dkp.al.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.quethread.QueThread;
import com.zalriza.dkp.al.android.common.quethread.QueThreadInfoObj;
import com.zalriza.dkp.al.android.common.whichapps.WhichappGridView;
import com.zalriza.dkp.al.android.common.whichapps.WhichappGridViewAdapter;
import com.zalriza.dkp.al.android.common.whichapps.WhichappObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SC028Activity extends BasicAppCompatActivity
{
	private Activity activity = this;
	private Utility utility = null;
	private Handler handler = new Handler();
	/**
	 * Shared between loadInstalledApps, which appends to it, and showAppGrid, which sorts it in
	 * place and hands it to the adapter; nothing in this class clears it.
	 */
	private ArrayList<WhichappObj> whichappObjs = new ArrayList<WhichappObj>();
	private WhichappGridView gridView = null;
	private RelativeLayout Main_RL_1 = null;
	private RelativeLayout ll_loading = null;
	private Button WhichappActivity_BT_2 = null;
	private WhichappGridViewAdapter whichappGridViewAdapter = null;
	/**
	 * Read from the INTENT_EXTRA_KEY_FROMEASYBOX extra; when true, a save with at least one
	 * selected app also sends the KILL_AFTER_SELECTAPP broadcast.
	 */
	private boolean bFromEasyBox = false;
	/**
	 * Takes the GET_APPS job; it is stopped in onDestroy.
	 */
	private QueThread queThread = null; // 지연로딩
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a018_whichapp);
		
		// 설치된 어플리케이션 전체를 보여주고 전송 어플리케이션을 선택하는 Activity
		
		// Init
		utility = new Utility(activity);
		queThread = new QueThread(activity, activity.getApplicationContext());
		bFromEasyBox = getIntent().getBooleanExtra("INTENT_EXTRA_KEY_FROMEASYBOX", false);
		Main_RL_1 = (RelativeLayout)activity.findViewById(R.id.Main_RL_1);
		ll_loading = (RelativeLayout)activity.findViewById(R.id.ll_loading);
		// The overlay stays visible until showAppGrid finishes or fails.
		ll_loading.setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.Main_TV_Title)).setText(getResources().getString(R.string.sAbs_Which_Apps));
		((ImageButton)findViewById(R.id.Main_IB_Back)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
		
		WhichappActivity_BT_2 = (Button)activity.findViewById(R.id.WhichappActivity_BT_2);
		WhichappActivity_BT_2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				saveSelectedApps();
			}
		});
		gridView = (WhichappGridView)findViewById(R.id.WhichappActivity_GV_1);
		
		// 이벤트 핸들러
		
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Posted with a 100 ms delay, so the request is made after onCreate has
					// returned and the loading overlay has been made visible.
					requestAppList();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, 100);
	}
	
	// =================================================================================================================================
	//
	// 지연로딩으로 실제 앱 목록 가져오기를 Thread 수행한다.
	//
	// =================================================================================================================================
	
	/**
	 * 실제 앱 목록을 가져오기 위해 지연로딩 Queue 에 Enqueue 한다.<br>
	 */
	private void requestAppList()
	{
		try
		{
			// onQueThreadResult checks for the GET_APPS command, and the activity itself is passed
			// as the view. If enqueueing throws, the error is ignored and the loading overlay is
			// left showing.
			QueThreadInfoObj qtio = new QueThreadInfoObj();
			qtio.setAction("SC028Activity");
			qtio.setCommand("GET_APPS");
			qtio.view = activity;
			queThread.enqueue(qtio);
		}
		catch (Exception e)
		{
		}
	} // 끝 / requestAppList() /
	
	/**
	 * 지연로딩한 결과가 담긴 객체를 처리한다.<br>
	 * 지연로딩을 시작한 쪽에서 처리해주어야 한다.<br>
	 * <br>
	 * 
	 * @param qtio QueThreadInfoObj
	 */
	public void onQueThreadResult(QueThreadInfoObj qtio)
	{
		// Only GET_APPS results are handled; any other command is ignored. showAppGrid changes
		// views, so it is posted through runOnUiThread.
		if (qtio.getCommand().equals("GET_APPS") == true)
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						showAppGrid();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	} // 끝 / onQueThreadResult(QueThreadInfoObj qtio) /
	
	// =================================================================================================================================
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// Each stop call has its own try, so a failure in stopWorker does not skip requestStop.
		try
		{
			queThread.stopWorker();
		}
		catch (Exception e)
		{
		}
		try
		{
			queThread.requestStop();
		}
		catch (Exception e)
		{
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * 런처에 표시되는 설치된 어플리케이션 목록을 읽어 whichappObjs 에 담는다.<br>
	 * 같은 패키지는 한 번만 담고, 자기 자신은 제외한다.<br>
	 */
	public void loadInstalledApps()
	{
		// Any exception ends the loop silently, so whichappObjs keeps only the entries added
		// before it.
		try
		{
			// Queries activities that answer MAIN with the LAUNCHER category, the ones a home
			// screen lists.
			PackageManager pm = activity.getPackageManager();
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			List<ResolveInfo> appList;
			appList = pm.queryIntentActivities(mainIntent, 0);
			
			if (appList.size() > 0)
			{
				// Package names saved earlier decide which entries start out selected; a null set
				// leaves every entry unselected.
				Set<String> sWhichappList = ((TransBoxApplication)getApplicationContext()).getWhichAppList();
				Set<String> duplicateCheckList = new HashSet<String>();
				for (int i = 0; i < appList.size(); i++)
				{
					ApplicationInfo applicationInfo = appList.get(i).activityInfo.applicationInfo;
					
					// Disabled apps and entries without ApplicationInfo are skipped.
					if (appList != null && applicationInfo != null && applicationInfo.enabled == true)
					{
						// An app with several launcher activities appears several times in
						// appList. The scan over duplicateCheckList keeps only the first one, e.g.
						// two entries for the same package give one WhichappObj built from the
						// first activity.
						boolean dupchk = false;
						
						for (String PacageName : duplicateCheckList)
						{
							if (PacageName.equals(applicationInfo.packageName))
							{
								dupchk = true;
								break;
							}
						} // 끝 / for (String PacageName : duplicateCheckList) /
						
						// Entries from this app's own package are excluded from the grid.
						if (dupchk == false && applicationInfo.packageName.equals("com.zalriza.dkp.al.android") == false)
						{
							String currentPacgaName = appList.get(i).activityInfo.applicationInfo.packageName;
							boolean bSelect = false;
							
							if (sWhichappList != null)
							{
								Iterator<String> itor = sWhichappList.iterator(); // Iterator 생성
								while (itor.hasNext())
								{
									String recivedPacgaName = itor.next(); // String 읽기
									
									if (currentPacgaName != null && currentPacgaName.equals(recivedPacgaName) == true)
									{
										bSelect = true; // Set 에 등록되어 있으면 True
										break;
									}
								} // 끝 / while (itor.hasNext()) /
							}
							
							// 패키지명과, 액티비티명을 저장한다.
							WhichappObj whichappObj = new WhichappObj();
							whichappObj.setPackageName(appList.get(i).activityInfo.applicationInfo.packageName);
							// The activity name is kept as well as the package, because
							// showAppGrid sorts on it.
							whichappObj.setActivityName(appList.get(i).activityInfo.name);
							whichappObj.setIcon(appList.get(i).loadIcon(pm));
							whichappObj.setLabel(appList.get(i).loadLabel(pm).toString());
							whichappObj.setSelected(bSelect);
							
							whichappObjs.add(whichappObj);
							
							duplicateCheckList.add(applicationInfo.packageName);
						}
					}
				} // 끝 / for (int i = 0; i < appList.size(); i++) /
				
				duplicateCheckList.clear();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	// =================================================================================================================================
	//
	// 가져온 어플리케이션의 리스트로 Grid view 를 보여준다.
	//
	// =================================================================================================================================
	
	// Setup the GridView
	public void showAppGrid()
	{
		try
		{
			// An empty list hides both the overlay and the main layout and shows a notice;
			// dismissing it finishes the activity.
			if (whichappObjs.size() <= 0)
			{
				try
				{
					ll_loading.setVisibility(View.GONE);
					Main_RL_1.setVisibility(View.GONE);
					String tmpMsg = activity.getResources().getString(R.string.f022_transfer_installed_application_empty);
					showPopupNoti(activity, tmpMsg, new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							finish();
						}
					}, false, new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							
						}
					});
				}
				catch (Exception e)
				{
				}
				return;
			}
			
			// Selected items come first, then the rest, ordered by activity name. Comparing the
			// strings the reversed way puts selected first: with obj1 selected and obj2 not,
			// "false".compareTo("true") is negative, so obj1 sorts ahead.
			Collections.sort(whichappObjs, new Comparator()
			{
				@Override
				public int compare(Object arg0, Object arg1)
				{
					return compareItems((WhichappObj)arg0, (WhichappObj)arg1);
				}
				
				public int compareItems(WhichappObj obj1, WhichappObj obj2)
				{
					String compDesc1 = Boolean.toString(obj1.isSelected()); // 리스트에 있는 객체 중 선택 여부 필드값
					String compDesc2 = Boolean.toString(obj2.isSelected());
					int descResult = compDesc2.compareTo(compDesc1); // 선택된 항목이 앞에 오게
					if (descResult != 0)
					{
						return descResult;
					}
					// Ties within the same selection state are ordered by the activity class name,
					// not by the shown label.
					return obj1.getActivityName().compareTo(obj2.getActivityName());
				}
			});
			
			// saveSelectedApps reads selections from this adapter's items; until it is set, a save
			// stores an empty selection.
			whichappGridViewAdapter = new WhichappGridViewAdapter(activity, whichappObjs, R.color.sc00a_agreecheckbox_col111);
			gridView.setAdapter(whichappGridViewAdapter);
			gridView.setExpanded(true);
			gridView.setFocusable(false); // 포커스를 받지 않게
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
				}
			});
			
			// Hidden only once the adapter is in place; an exception above takes the catch path
			// instead.
			ll_loading.setVisibility(View.GONE);
		}
		catch (Exception e)
		{
			try
			{
				// Any failure while building the grid gives a close-on-dismiss popup with a
				// generic message.
				ll_loading.setVisibility(View.GONE);
				Main_RL_1.setVisibility(View.GONE);
				String tmpMsg = activity.getResources().getString(R.string.f037_sorry_not_completed);
				showPopupNoti(activity, tmpMsg, new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						finish();
					}
				}, false, new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						
					}
				});
			}
			catch (Exception ex)
			{
			}
		}
	}
	
	// =================================================================================================================================
	/**
	 * 선택된 앱들의 리스트를 저장한다.<br>
	 */
	private void saveSelectedApps()
	{
		try
		{
			Set<String> sWhichappList = new HashSet<String>();
			
			// With no adapter yet or an empty item list, the outer else saves an empty selection
			// and turns the feature off.
			if (whichappGridViewAdapter != null && whichappGridViewAdapter.items != null && whichappGridViewAdapter.items.size() > 0)
			{
				for (int i = 0; whichappGridViewAdapter.items.size() > i; i++)
				{
					if (whichappGridViewAdapter.items.get(i).isSelected() == true)
					{
						sWhichappList.add(whichappGridViewAdapter.items.get(i).getPackageName());
					}
				}
				
				// At least one package is selected: the feature flag is stored as on together with
				// the set, e.g. two checked apps store their two package names.
				if (sWhichappList.size() > 0)
				{
					((TransBoxApplication)getApplicationContext()).saveIsOnWhichApp(true);
					((TransBoxApplication)getApplicationContext()).saveWhichAppList(sWhichappList);
					
					if (bFromEasyBox == true)
					{
						Intent tmpIntent = new Intent();
						tmpIntent.setAction("KILL_AFTER_SELECTAPP");
						activity.sendBroadcast(tmpIntent);
					}
					
					String lwStr1 = activity.getResources().getString(R.string.f039_save_selected_application_suc);
					utility.showLongCenteredToast(lwStr1);
				}
				else
				{
					((TransBoxApplication)getApplicationContext()).saveIsOnWhichApp(false);
					((TransBoxApplication)getApplicationContext()).saveWhichAppList(sWhichappList);
					// Nothing selected: the feature flag is stored as off with an empty set, and
					// the static amFlag is cleared.
					TransBoxApplication.amFlag = false;
				}
			}
			else
			{
				((TransBoxApplication)getApplicationContext()).saveIsOnWhichApp(false);
				((TransBoxApplication)getApplicationContext()).saveWhichAppList(sWhichappList);
				TransBoxApplication.amFlag = false;
			}
			sWhichappList.clear();
			// Every save path ends here; an exception above is swallowed and leaves the activity
			// open.
			finish();
		}
		catch (Exception e)
		{
		}
	}
}
