/*
 * Runs requests from the screens on one background worker thread and hands each result back to the
 * requesting screen on the UI thread. enqueue stamps a QueThreadInfoObj with a millisecond
 * timestamp id, records that id in idHashMap, pushes it onto ActionQueue's stack and starts the
 * worker on first use. The Doit worker waits on the stack's monitor, pops the newest action, and
 * runs handleRequest. handleRequest switches on the request's action and command, then either
 * calls the matching view method or sets result codes on the same object. The worker then posts a
 * ViewDisplayerAct through the action's activity, which casts that activity to the type named by
 * the action and calls its result callback. The stack object is the lock shared by producers and
 * the worker, and stopWorker ends the loop by interrupting it.
 */
package com.zalriza.dkp.al.android.common.quethread;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

import com.zalriza.dkp.al.android.SC002Activity;
import com.zalriza.dkp.al.android.SC003Activity;
import com.zalriza.dkp.al.android.SC006Activity;
import com.zalriza.dkp.al.android.SC007Activity;
import com.zalriza.dkp.al.android.SC008Activity;
import com.zalriza.dkp.al.android.SC009Activity;
import com.zalriza.dkp.al.android.SC00AActivity;
import com.zalriza.dkp.al.android.SC00BActivity;
import com.zalriza.dkp.al.android.SC00CActivity;
import com.zalriza.dkp.al.android.SC00DActivity;
import com.zalriza.dkp.al.android.SC00EActivity;
import com.zalriza.dkp.al.android.SC00FActivity;
import com.zalriza.dkp.al.android.SC00GActivity;
import com.zalriza.dkp.al.android.SC00HActivity;
import com.zalriza.dkp.al.android.SC00IActivity;
import com.zalriza.dkp.al.android.SC00KActivity;
import com.zalriza.dkp.al.android.SC00NActivity;
import com.zalriza.dkp.al.android.SC00OActivity;
import com.zalriza.dkp.al.android.SC00PActivity;
import com.zalriza.dkp.al.android.SC00RActivity;
import com.zalriza.dkp.al.android.SC028Activity;
import com.zalriza.dkp.al.android.common.Utility;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.sc008.TabFragmentFaq;
import com.zalriza.dkp.al.android.sc008.TabFragmentTips;
import com.zalriza.dkp.al.android.sc009.FragmentAllBox;
import com.zalriza.dkp.al.android.sc009.FragmentMyBox;
import com.zalriza.dkp.al.android.sc009.FragmentPublic;
import com.zalriza.dkp.al.android.sc00a.AuthSetActivity;
import com.zalriza.dkp.al.android.sc00i.MessageEditActivity;
import com.zalriza.dkp.al.android.sc00i.NameEditActivity;
import com.zalriza.dkp.al.android.sc00k.DetailActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * One instance owns one worker thread, so all requests from one QueThread are processed one at a
 * time, newest first.
 */
public class QueThread {
	
	private Map<String,String> idHashMap;												//ids of enqueued requests
	/**
	 * Millisecond resolution, so two enqueue calls within the same millisecond produce equal id
	 * strings.
	 */
	private SimpleDateFormat idDateFormat;
	ActionQueue actionQueue;	
	Doit worker;
	private boolean forTerminate;
	
	/**
	 * Every enqueued action is delivered through this activity's runOnUiThread, and loadContacts
	 * reads through it, so it must be non-null for any result to reach a screen.
	 */
	private Activity activity;
	private Context context;
	private Handler handler;
	private Utility utility;
	
	/**
	 * Builds the queue and the worker but does not start the worker; the first enqueue does.
	 * Utility comes from the activity when given, otherwise from the context, and stays null if
	 * both are null.
	 */
	public QueThread(Activity activity, Context context){
		handler = new Handler();
		utility = null;
		this.activity = activity;
		this.context = context;
		if( this.activity != null) {
			utility = new Utility( this.activity );
		}else if( this.context != null) {
			utility = new Utility ( this.context );
		}
		this.idHashMap = Collections.synchronizedMap(new WeakHashMap<String, String> () );
		this.idDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.KOREA);
		this.forTerminate = false;
		this.actionQueue = new ActionQueue();
		this.worker = new Doit();
		// One below Thread.NORM_PRIORITY, which is 5.
		this.worker.setPriority( 4 ); 
	}
	
	/**
	 * The same request object is filled in and handed back as the response, so callers must set
	 * action, command and, for branches that cast it, view before calling.
	 */
	public void enqueue(  QueThreadInfoObj request) {
		Date d = new Date();
		String id = idDateFormat.format( d );			//the request id is its enqueue time
		synchronized (idHashMap) {
			idHashMap.remove(id);						//an existing equal key would be kept, so replace it with this instance
			idHashMap.put(id, id);							//mark the id as live
		}
		// Uses the QueThread's own activity and context, not request.view, so results always go to
		// the screen this QueThread was built with.
		enqueue( activity, context, id, request );
	}
	
	private void enqueue( 
			Activity activity, 
			Context context, 
			String id, 
			 QueThreadInfoObj request  ) {

		actionQueue.removeById( id );									//drop any queued action with the same id before pushing
		
		ActionInfo action = new ActionInfo( activity, context, id, request); 
	    // notifyAll may only be called while holding this monitor, and it is the one the worker
	    // waits on, so the wake-up cannot fall between the worker's empty check and its wait.
	    synchronized (actionQueue.actions) {
	    	// Push and pop both work on the top, so the newest request runs first: if A then B are
	    	// queued while the worker is busy, B is handled before A.
	    	actionQueue.actions.push( action );
	    	actionQueue.actions.notifyAll();
	    }
	   
		// A Thread can be started only once, so the worker is started only while NEW; once it has
		// ended, later actions stay in the stack.
		if (worker.getState() == Thread.State.NEW) {
			worker.start();
		}
	}

	/**
	 * A pending wait() then throws InterruptedException, which run's outer catch swallows, ending
	 * the thread; a busy worker stops after its current action at the Thread.interrupted check.
	 */
	public void stopWorker() {
		try {
				worker.interrupt();
		}catch (Exception ex) {
			
		}
	}
	
	public void requestStop() {
		this.forTerminate = true;
	}	
	
	/**
	 * The only consumer of the stack, so once the size check finds an action, no other thread can
	 * pop it before this one does.
	 */
	class Doit extends Thread {
		@Override
		public void run() {
			try {
				while (true) {
					// The size check is made under the lock so a push cannot notify between the
					// check and the wait; the second check below guards against popping an empty stack.
					synchronized (actionQueue.actions) {
						if (actionQueue.actions.size() == 0) {
							// Waits for an action to be ready for
							// processing.
							actionQueue.actions.wait();
						}
					}

					if (actionQueue.actions.size() != 0) {
						try {
						ActionInfo action = null;
						synchronized (actionQueue.actions) {
							action = actionQueue.actions.pop();
						} 
						// The lookup uses String.equals, so any action whose id string is present
						// passes, including two actions stamped in the same millisecond.
						String liveId = idHashMap.get( action.id );
						if ( liveId != null && liveId.equals( action.id ) ) {
							
							QueThreadInfoObj request = action.request;
							QueThreadInfoObj response = handleRequest (
									 request );
							
							ViewDisplayerAct viewDisplayerAct = 
									new ViewDisplayerAct( action.activity, action.context, response );
							// Results are delivered through the action's activity, so an action
							// with a null activity throws here and is dropped by the catch below.
							action.activity.runOnUiThread( viewDisplayerAct );
							
						}
						} catch (RuntimeException ex) {
							// Only RuntimeException is caught per action, so a failure such as a
							// ClassCastException outside handleRequest's try blocks, or a null
							// action, is printed, and the loop goes on with the next action.
							ex.printStackTrace();
						}
					}
					
					if (Thread.interrupted()) {				//stop once the thread has been interrupted
						return;
					}
				}

			} 
			catch (Exception ex) {
			   }
			}
		}
	
	/**
	 * The Stack is both the work list and the monitor for wait/notify between enqueue and the
	 * worker.
	 */
	class ActionQueue {
		private Stack<ActionInfo> actions = new Stack<ActionInfo>();
		
		public void removeById(String id) {
			synchronized (this.actions) {
			int i = 0;
			while ( i < this.actions.size() ) {
				ActionInfo queued = this.actions.get( i );
				if ( queued.id == id) {							//ids are compared by reference
					this.actions.remove( i );
					// No increment: after remove(i) the next element sits at index i; with [a, b,
					// b, c] and id b, both b entries are removed at index 1 in turn, then c is
					// checked there.
					continue;
				}
				i++;
			}
			}
		}
	}
	
	/**
	 * Bundles what the worker needs for one request: the id checked against idHashMap, the
	 * activity that receives the result, and the request itself.
	 */
	private class ActionInfo {
		public String id;
		public Activity activity;
		public Context context;
		public QueThreadInfoObj request;
		
		public ActionInfo(Activity activity, Context context, String id, QueThreadInfoObj request) {
			this.id = id;
			this.activity = activity;
			this.context = context;
			this.request = request;
		}
	}
	
	/**
	 * Runs on the worker thread. Each branch either calls a method on request.view, cast to that
	 * screen's type, and stores its return in result, or only sets resultCode or nextPage. Unknown
	 * actions and commands return the request unchanged, and it is still delivered.
	 */
	private QueThreadInfoObj handleRequest(
			 QueThreadInfoObj request  
	)
	{
		 // An alias, not a copy: every change below is made on the caller's request object.
		 QueThreadInfoObj response = request;
		
		// A null action makes this switch throw NullPointerException, which Doit catches; the
		// default empty string reaches default.
		switch ( request.getAction() ) {
			case "SC00KActivity":
				if ( request.getCommand().equals( "GET_LIST" ) ) {
					try {
						// The cast is inside the try, so a wrong view type and a failing fetch
						// both become error plus resultCode CLIENT_ERROR via fail, and the worker
						// keeps running.
						response.result = ( ( SC00KActivity ) request.view).fetchList();
					}catch( Exception ex ) {
						ex.printStackTrace();
						response.fail( ex );
					}
				}else if ( request.getCommand().equals( "GET_LIST_UP" ) ) {
					try {
						 response.result = ( ( SC00KActivity ) request.view).fetchListUp();
					}catch( Exception ex ) {
						ex.printStackTrace();
						response.fail( ex );
					}
				}
				break;
			
			case "SC028Activity":
				if ( request.getCommand().equals( "GET_APPS" ) ) {
					try {
						( ( SC028Activity ) request.view ).loadInstalledApps();
					}catch( Exception ex ) {
						ex.printStackTrace();
						response.fail( ex );
					}
				}
				break;
				
		case "SC00OActivity":
			if ( request.getCommand().equals( "GET_DATA" ) ) {
				response.setResultCode( "DATA" );
			}
			
			break;
			
		case "SC00NActivity":
			if ( request.getCommand().equals( "GET_DATA" ) ) {
				response.setResultCode( "DATA" );
				// This cast runs outside any try, so a view of another type throws out of
				// handleRequest into Doit's catch, and no result is delivered.
				response.setNextPage( "market://details?id=" + ( ( SC00NActivity ) request.view ).getPackageName() );
			}
			break;
			
		case "SC00EActivity":
			if ( request.getCommand().equals( "GET_DATA" ) )
			{
				response.setResultCode( "DATA" );
			}
			else
			{
				request.getCommand().equals( "WHAT_TO_DO_DECRYPT" );
			}
			break;
			
		case "SC00GActivity":
			if ( request.getCommand().equals( "GET_LIST" ) ) {
				try {
				     response.result = ( ( ( SC00GActivity ) request.view ) ).fetchNextPage();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			else if ( request.getCommand().equals( "GET_LIST_UP" ) )
			{
				try {
					response.result = ( ( ( SC00GActivity ) request.view ) ).fetchFirstPage();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			break;
			
		case "SC00CActivity":
			
			if ( request.getCommand().equals( "GET_LIST" ) ) {
				try {
					response.result = ( ( ( SC00CActivity ) request.view ) ).fetchUpdates();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}else if ( request.getCommand().equals( "GET_LIST_UP" ) ) {
				try {
					response.result = ( ( ( SC00CActivity ) request.view ) ).fetchLatest();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}

			break;	
			
			case "AuthSetActivity":
			if ( request.getCommand().equals( "TRANSBOX_USERS" ) ) {

				// currentPage acts as a page counter: "0" answers nextPage "1" with MORE, "1"
				// answers "2" with MORE. "2" or any other value, including the default empty
				// string, gives NO_DATA and leaves nextPage as it was.
				if ( request.getCurrentPage().equals( "0" ) )
				{
					response.setNextPage( "1" );
					response.setNextAction( "MORE" );
					response.setResultCode( "DATA" );
				}
				else if ( request.getCurrentPage().equals( "1" ) )
				{
					response.setNextPage( "2" );
					response.setNextAction( "MORE" );
					response.setResultCode( "DATA" );
				}
				else if ( request.getCurrentPage().equals( "2" ) )
				{
					response.setResultCode( "NO_DATA" );
				}
				else
				{
					response.setResultCode( "NO_DATA" );
				}
			}
			else if ( request.getCommand().equals( "CONTACT_USERS" ) )
			{
				
				// loadContacts appends to the list passed in and returns it, so DATA is reported
				// whenever that list is non-empty, even if it already held entries and no contact
				// was read; a null list throws here, outside any try.
				ArrayList<Obj> o = loadContacts( request.getObjects() );
				if ( o.size() > 0 ) {
					response.setObjects( o );
					response.setResultCode( "DATA" );
				}
				else
				{
					response.setResultCode( "NO_DATA" );
				}
				
			}
			
			else if ( request.getCommand().equals( "SEND_TO_SERVER" ) )
			{
				response.setResultCode( "DATA" );
			}
			break;
			
		case "SC00BActivity":
			if ( request.getCommand().equals( "SEND_TO_SERVER" ) )
			{
				response.setResultCode( "DATA" );
			}
			break;
			
		case "SC009Activity":
			if ( request.getCommand().equals( "NOTICE" ) ) {
				try {
					response.result = ( ( ( SC009Activity ) request.view ) ).fetchNotice();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			
			break;

		case "FragmentAllBox":
			if ( request.getCommand().equals( "GET_LIST" ) ) {
				try {
					response.result = ( ( ( FragmentAllBox ) request.view ) ).fetchBoxList();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			else if ( request.getCommand().equals( "GET_LIST_UP" ) ) {
				try {
					response.result = ( ( ( FragmentAllBox ) request.view ) ).fetchLatestBoxList();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			
			else if ( request.getCommand().equals( "WHAT_TO_DO_DECRYPT" ) ) {
				try {
					// The pause holds the worker, so every queued action waits 150 ms longer. An
					// interrupt during sleep is recorded here with fail, and sleep clears the
					// interrupted status, so the loop's Thread.interrupted check does not see it.
					Thread.sleep( 150 );
					( ( ( FragmentAllBox ) request.view) ).decryptPreviewParam( ( FragmentAllBox.DecryptPreviewParam ) request.param );
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			break;

		case "FragmentMyBox":
			if ( request.getCommand().equals( "GET_LIST" ) ) {
				try {
					response.result = ( ( ( FragmentMyBox ) request.view ) ).fetchList();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			else if ( request.getCommand().equals( "GET_LIST_UP" ) ) {
				try {
					response.result = ( ( ( FragmentMyBox ) request.view ) ).fetchLatest();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			
			else if ( request.getCommand().equals( "WHAT_TO_DO_DECRYPT" ) ) {
				try {
					// Same pause and interrupt handling as the FragmentAllBox decrypt branch.
					Thread.sleep( 150 );
					( ( ( FragmentMyBox ) request.view ) ).decryptPreview( ( ( FragmentMyBox.DecryptPreviewParam ) request.param ) );
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			break;

		case "TabFragmentFaq":
			if ( request.getCommand().equals( "GET_LIST" ) ) {
				try {
					response.result = ( ( ( TabFragmentFaq ) request.view ) ).fetchOlder();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			else if ( request.getCommand().equals( "GET_LIST_UP" ) ) {
				try {
					response.result = ( ( ( TabFragmentFaq ) request.view ) ).fetchNewest();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			
			break;
			
		case "TabFragmentFeedbackQuestion":
			if ( request.getCommand().equals( "SEND_TO_SERVER" ) ) {
					response.setResultCode( "DATA" );
			}
			
			break;
			
		case "TabFragmentTips":
			if ( request.getCommand().equals( "GET_LIST" ) ) {
				try {
					response.result = ( ( ( TabFragmentTips) request.view ) ).fetchList();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			else if ( request.getCommand().equals( "GET_LIST_UP" ) ) {
				try {
					response.result = ( ( ( TabFragmentTips) request.view ) ).fetchListUp();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			
			break;
			
		case "FragmentPublic":
			if ( request.getCommand().equals( "GET_LIST" ) ) {
				try {
					response.result = ( ( ( FragmentPublic) request.view ) ).fetchPage();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			else if ( request.getCommand().equals( "GET_LIST_UP" ) ) {
				try {
					response.result = ( ( ( FragmentPublic) request.view ) ).fetchLatestPage();
				}
				catch( Exception ex ) {
					ex.printStackTrace();
					response.fail( ex );
				}
			}
			
			break;			
			
			// These screens get no background work: the request comes back unchanged and is only
			// routed to the screen's callback on the UI thread.
			case "SC00RActivity":
			
				break;	
				
			case "MessageEditActivity":
				
				break;	
				
			case "NameEditActivity":
				break;
			case "SC00IActivity":
				
				break;	
				
			case "SC007Activity":
				
				break;	
				
			case "SC00PActivity":
				
				break;	
				
			case "SC00FActivity":
				
				break;	
				
			case "SC00DActivity":
				
				break;	
				
			case "SC00HActivity":
				
				break;
				
			case "SC006Activity":
				
				break;
				
			case "SC003Activity":
				
				break;
				
			case "SC002Activity":
				
				break;
				
			case "SC00AActivity":
				
				break;
			case "DetailActivity":
				
				break;
		
			default:
				
				break;
		}
		
		return response;
		
	}
	
	/**
	 * Reads the device contacts through the QueThread's own activity, sorted by display name. Each
	 * contact whose HAS_PHONE_NUMBER is above zero gets a second query on the phone table, and
	 * only the first number returned is kept. Each kept contact is appended to data, and the same
	 * list is returned.
	 */
	private  ArrayList<Obj> loadContacts(ArrayList<Obj> data ) {
		
		ContentResolver cr = this.activity.getContentResolver();
		Cursor cur = cr.query( 
				ContactsContract.Contacts.CONTENT_URI,
		        null, 
		        null,
		        null, 
		        ContactsContract.Contacts.DISPLAY_NAME + " ASC"
		        );

		if ( cur.getCount() > 0) 
		{
			while ( cur.moveToNext() )
			{
		
				String hasPhone = cur.getString (cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER) );
				// A contact with 0 here adds no Obj.
				if ( Integer.parseInt( hasPhone ) > 0 ) {
			
					String cId = cur.getString (cur.getColumnIndex( ContactsContract.Contacts._ID) );
					String usName = cur.getString ( cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME) );
					
					Obj contact = new Obj();
					contact.setName ( usName );
					
					Cursor phonesCursor = cr.query( 
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
								   null, 
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", 
					new String[] { cId }, 
					null 
					);
					
					// moveToNext runs once, so a contact with two numbers keeps only the first
					// row's NUMBER; with no phone rows the Obj is still added with a name only.
					if ( phonesCursor.moveToNext() ) {
						String phone = phonesCursor.getString ( 
								phonesCursor.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER )    
								);
						contact.setPhoneNumber( phone );
						
					}
					
					phonesCursor.close();
					data.add(contact);														
					}
																						
			}
		}
		cur.close();
    
		return data;															//only contacts which have a phone number are added
	}
	
	/**
	 * Runs on the main thread via runOnUiThread, so the receiving screen may touch its views; it
	 * picks the callback by action name and casts the activity to the matching type.
	 */
	class ViewDisplayerAct implements Runnable {
	
		private  Activity activity   = null;
		private  Context context   = null;
		
		private  QueThreadInfoObj request   = null;
		
		public ViewDisplayerAct( Activity activity, Context context,  QueThreadInfoObj request ) {
			super();
			
			this.activity = activity;
			this.context = context;
			this.request = request;
			
		}
		
		@Override
		public void run() {
			
			try {
				if ( activity != null ) 
				{
					// Fragment actions go to their host activity: the three tab actions to
					// SC008Activity, and the box fragments plus SC009Activity to SC009Activity.
					if ( ( request.getAction() .equals( "TabFragmentFaq" ) ) ||  ( request.getAction() .equals( "TabFragmentTips" ) )  ||  ( request.getAction() .equals( "TabFragmentFeedbackQuestion" ) )  )
					{
						( ( SC008Activity ) activity ).dispatchQueThreadResult( request  );
					}
					else if ( ( request.getAction() .equals( "FragmentAllBox" ) ) ||  ( request.getAction() .equals( "FragmentMyBox" ) )  ||  ( request.getAction() .equals( "SC009Activity" ) )  ||  ( request.getAction() .equals( "FragmentPublic" ) ) )
					{
						( ( SC009Activity ) activity ).dispatchQueInfo( request  );
					}
					else if ( request.getAction() .equals( "SC00BActivity" ) )
					{
							( ( SC00BActivity ) activity ).onQueThreadResult( request  );
					}else if ( request.getAction() .equals( "SC002Activity" ) )
					{
							( ( SC002Activity ) activity ).onQueThreadResult( request  );
					}else if ( request.getAction() .equals( "SC003Activity" ) )
					{
							( ( SC003Activity ) activity ).onQueThreadResult( request  );
					}else if ( request.getAction() .equals( "SC006Activity" ) )
					{
							( ( SC006Activity ) activity ).handleThreadInfo( request  );
					}else if ( request.getAction() .equals( "SC00AActivity" ) )
					{
							( ( SC00AActivity ) activity ).onQueueInfoUpdated( request  );
					}else if ( request.getAction() .equals( "AuthSetActivity" ) )
					{
							( ( AuthSetActivity ) activity ).onThreadResult( request  );
					}else if ( request.getAction() .equals( "SC00CActivity" ) )
					{
							( ( SC00CActivity ) activity ).onQueThreadResult( request  );
					}else if ( request.getAction() .equals( "SC00HActivity" ) )
					{
							( ( SC00HActivity ) activity ).onQueInfo( request  );
					}else if ( request.getAction() .equals( "SC00DActivity" ) )
					{
							( ( SC00DActivity ) activity ).onQueueInfo( request  );
					}else if ( request.getAction() .equals( "SC00FActivity" ) )
					{
							( ( SC00FActivity ) activity ).handleQueueInfo( request  );
					}else if ( request.getAction() .equals( "SC00GActivity" ) )
					{
							( ( SC00GActivity ) activity ).onWorkResult( request  );
					}else if ( request.getAction() .equals( "SC00EActivity" ) )
					{
							( ( SC00EActivity ) activity ).onThreadInfo( request  );
					}else if ( request.getAction() .equals( "SC00NActivity" ) )
					{
							( ( SC00NActivity ) activity ).onQueThreadResult( request  );
					}else if ( request.getAction() .equals( "SC00OActivity" ) )
					{
							( ( SC00OActivity ) activity ).onQueThreadResult( request  );
					}else if ( request.getAction() .equals( "SC00PActivity" ) )
					{
							( ( SC00PActivity ) activity ).handleQueThreadInfo( request  );
					}else if ( request.getAction() .equals( "SC007Activity" ) )
					{
							( ( SC007Activity ) activity ).handleThreadInfo( request  );
					}else if ( request.getAction() .equals( "SC00IActivity" ) )
					{
							( ( SC00IActivity ) activity ).onQueueInfo( request  );
					}else if ( request.getAction() .equals( "NameEditActivity" ) )
					{
							( ( NameEditActivity ) activity ).onQueThreadInfo( request  );
					}else if ( request.getAction() .equals( "MessageEditActivity" ) )
					{
							( ( MessageEditActivity ) activity ).onQueThreadInfo( request  );
					}else if ( (request.getAction() .equals( "SC00RActivity" ) ))
					{
							( ( SC00RActivity ) activity ).handleQueThreadInfo( request  );
					}else if ( request.getAction() .equals( "SC00KActivity" ) )
					{
							( ( SC00KActivity ) activity ).onQueThreadResult( request  );
					}else if ( request.getAction() .equals( "SC028Activity" ) )
					{
							( ( SC028Activity  ) activity ).onQueThreadResult( request  );
					}else if ( request.getAction() .equals( "DetailActivity" ) )
					{
								( ( DetailActivity   ) activity ).onQueThreadInfo( request  );
					}
				}
			}
			catch ( Exception ex ) {
				// A ClassCastException from an activity whose type differs from its action name,
				// or any exception from a callback, is only printed here; an action name with no
				// branch is delivered nowhere.
				ex.printStackTrace();	
			}
	}

}
}
