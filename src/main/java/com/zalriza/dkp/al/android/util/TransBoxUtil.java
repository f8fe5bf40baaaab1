/*
 * Static helpers for an Android app, with no shared state between calls. Box photos arrive as
 * Base64 strings; they are decoded into rounded images, with a default bitmap when no photo can be
 * decoded, and a Work00RWorker fetch is started when needed, whose Handler reacts to message code
 * 3. Notice and question popups are posted to the main looper and shown as overlay windows, with a
 * TYPE_TOAST retry. Other helpers format box codes with spaces, build share messages from string
 * resources, and write box delete or update rows through the content provider before broadcasting
 * a "Type" extra.
 */
package com.zalriza.dkp.al.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Base64;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriza.dkp.al.android.BasicAppCompatActivity;
import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.RoundedDrawable;
import com.zalriza.dkp.al.android.common.db.DBProvider;
import com.zalriza.dkp.al.android.common.popup.PopupNoti;
import com.zalriza.dkp.al.android.common.popup.PopupQuestion;
import com.zalriza.dkp.al.android.common.popup.PopupQuestionNotShowImage;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.transboxwork.Work00RWorker;
import com.zalriza.dkp.al.android.transboxwork.Work00RWorkerParam;
import com.zalriza.dkp.al.android.x.co.value.BoxGeneralInfo;

import java.util.ArrayList;
import java.util.List;

public class TransBoxUtil {

	/**
	 * A null or empty string skips decoding, and a decode that yields null also falls back, so
	 * both cases show defaultimage. The chosen bitmap is always wrapped in a RoundedDrawable
	 * before it is set.
	 */
	public static final void setRoundedImageFromBase64(ImageView iv, String image, Bitmap defaultimage) {
		Bitmap photo = null;
    	if(image!=null && image.length()>0){
    		photo = BitmapUtil.decodeSampled(Base64.decode(image.getBytes(),Base64.DEFAULT));
    	}
    	if(photo==null){
    		photo = defaultimage;
    	}
		RoundedDrawable drawable = new RoundedDrawable(photo);
		iv.setImageDrawable(drawable);		
	}	
	
	/**
	 * Always starts a worker fetch, even when a photo path already exists. The image is set only
	 * when the worker's handler gets message 3, which re-reads the path from the core. Any
	 * exception while setting up the request is caught here and dropped, so the caller never sees
	 * it despite the throws clause.
	 */
	public static final void loadBoxImageFromActivity(final BasicAppCompatActivity context,final String boxCode,final ImageView iv) throws Exception{
		try {
			final TransBoxApplication tba = context.getTransBoxApplicationContext();
			final TransBoxAl core = context.getTransBoxCore();
			core.loadPhotoPath(boxCode);
			Work00RWorkerParam parameter = new Work00RWorkerParam();
			parameter.value = boxCode;
			// new Handler() binds to the calling thread's Looper. A caller thread without one
			// makes this throw, which the outer catch swallows, so no image is loaded.
			new Work00RWorker(tba,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Only message code 3 is acted on; every other code from the worker is
					// ignored.
					switch (msg.what) {
						// result code of the image-only retrieve request
						case 3:
							try {
								final  String photopath = core.loadPhotoPath(boxCode);
								// The handler runs on whatever thread created it, so the ImageView
								// update is forced onto the UI thread; runOnUiThread runs at once
								// if already there.
								context.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											setRoundedImageFromBase64(iv,photopath,BitmapFactory.decodeResource(context.getResources(),
													R.drawable.mini_all_shine_avatar));
										}catch (Exception e2){
											e2.printStackTrace();
										}
									}
								});
							}catch (Exception e1){
								e1.printStackTrace();
							}
							break;
					}
				}
			},parameter).start();
		}catch(Exception e){

		}
	}
	
	/**
	 * Uses the stored photo path right away when loadPhotoPath returns non-null. Only a null path
	 * starts a worker fetch. An empty non-null path takes the else branch and shows the default
	 * avatar. Unlike the activity variant, exceptions from the first loadPhotoPath reach the
	 * caller.
	 */
	public static final void loadBoxImageFromApp(final TransBoxApplication tba,final String boxCode,final ImageView iv) throws Exception{
		final TransBoxAl core = tba.getTransBoxAl();
		final String photopath = core.loadPhotoPath(boxCode);
		if(photopath==null){
			Work00RWorkerParam parameter = new Work00RWorkerParam();
			parameter.value = boxCode;
			new Work00RWorker(tba,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// result code of the image-only retrieve request
					case 3:
						try {
							final  String photopath = core.loadPhotoPath(boxCode);
							// Set directly inside handleMessage with no UI-thread hop, so the
							// ImageView is touched on the thread whose Looper created this
							// Handler.
							setRoundedImageFromBase64(iv,photopath,BitmapFactory.decodeResource(tba.getResources(),
									R.drawable.mini_all_shine_avatar));
						}catch (Exception e2){
							e2.printStackTrace();
						}
					}
				}
			},parameter).start();
		}else {
	    	setRoundedImageFromBase64(iv,photopath,BitmapFactory.decodeResource(tba.getResources(),
					R.drawable.mini_all_shine_avatar));
		}
	}

	
	/**
	 * Returns "?" when the package lookup fails with NameNotFoundException.
	 */
	public static final String getAppVersionName(final Activity context) {
		String vn = "?";
		try {
			vn = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vn;
	}
	
	/**
	 * A null or empty url tries the market: scheme first and then the https Play Store page for
	 * this package. Any other url is tried first, then the same two fallbacks. The last fallback
	 * in each chain is not caught, so an ActivityNotFoundException from it reaches the caller.
	 */
	public static final void openUrlOrMarket(final Activity context,
			final String url, final boolean closeCaller) {
		final String packageName = context.getPackageName();
		if (url == null || url.equals("")) {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException ex) {
				context.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ packageName)));
			} finally {
				// The finally block runs even when the web fallback throws, so with closeCaller
				// true the activity is finished before that exception propagates.
				if (closeCaller) {
					try {
						context.finish();
					} catch (Exception e) {
					}
				}
			}
		} else {
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(url)));
			} catch (ActivityNotFoundException ex) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException ex2) {
					context.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ packageName)));
				}
			} finally {
				if (closeCaller) {
					try {
						context.finish();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Shorthand: a cancelable notice with no dismiss or cancel listener.
	 */
	public static final void showNoti(final Context context,final String message){
		showPopupNoti(context,message,null,true,null);
	}
	
	/**
	 * Returns before the popup appears, because creation and show() run later on the main thread.
	 */
	public static final void showPopupNoti(final Context context, final String message,
			final DialogInterface.OnDismissListener dismissListener, final boolean cancelable,
			final DialogInterface.OnCancelListener cancelListener) {
		Handler h;
		// Posting to the main Looper lets this be called from background threads, since dialogs
		// must be created and shown on a thread with a Looper.
		h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			public void run() {
				try {
					PopupNoti pop_noti = new PopupNoti(context, message);
					pop_noti.setOnDismissListener(dismissListener);
					pop_noti.setCancelable(cancelable);
					pop_noti.setOnCancelListener(cancelListener);
					// API 26 and later use TYPE_APPLICATION_OVERLAY; older versions use
					// TYPE_SYSTEM_ALERT.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						pop_noti.getWindow().setType(
								WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
					} else {
						pop_noti.getWindow().setType(
								WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					}
					pop_noti.show();
				} catch (Exception e) {					
					e.printStackTrace();
					// If setType or show() throws, a fresh popup is built with the same settings
					// and shown as TYPE_TOAST. A second failure is only logged, so the message may
					// silently not appear.
					try{
						PopupNoti pop_noti = new PopupNoti(context, message);
						pop_noti.setOnDismissListener(dismissListener);
						pop_noti.setCancelable(cancelable);
						pop_noti.setOnCancelListener(cancelListener);
						pop_noti.getWindow().setType(
								WindowManager.LayoutParams.TYPE_TOAST);
						pop_noti.show();
					}catch(Exception e2){
						e2.printStackTrace();
					}
				}
			}
		});
	}
	
	
	/**
	 * Same main-looper post, overlay window type and TYPE_TOAST retry as showPopupNoti. The
	 * yes/no, dismiss and cancel listeners are attached before show() on both attempts.
	 */
	public static final void showPopupQuestion(final Context context, final String message,
			final DialogInterface.OnDismissListener dismissListener, final boolean cancelable,
			final DialogInterface.OnCancelListener cancelListener, 
			final PopupQuestion.OnClickListenerButtonNo onClickListenerButtonNo,
			final PopupQuestion.OnClickListenerButtonYes onClickListenerButtonYes) {
		Handler h;
		h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			public void run() {
				try {
					PopupQuestion pop_question = new PopupQuestion(context,message);
					pop_question.setNoListener(onClickListenerButtonNo);
					pop_question.setYesListener(onClickListenerButtonYes);
					pop_question.setOnDismissListener(dismissListener);
					pop_question.setOnCancelListener(cancelListener);					
					pop_question.setCancelable(cancelable);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						pop_question.getWindow().setType(
								WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
					} else {
						pop_question.getWindow().setType(
								WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					}
					pop_question.show();
				} catch (Exception e) {
					e.printStackTrace();
					try{
						PopupQuestion pop_question = new PopupQuestion(context,message);
						pop_question.setNoListener(onClickListenerButtonNo);
						pop_question.setYesListener(onClickListenerButtonYes);
						pop_question.setOnDismissListener(dismissListener);
						pop_question.setOnCancelListener(cancelListener);					
						pop_question.setCancelable(cancelable);				
						pop_question.getWindow().setType(
								WindowManager.LayoutParams.TYPE_TOAST);
						pop_question.show();
					}catch(Exception e2){
						e2.printStackTrace();
					}
				}
			}
		});
	}	
	
	/**
	 * Same flow as showPopupQuestion, for the popup variant that takes a title and button text.
	 * Each attempt constructs a new popup from the same arguments.
	 */
	public static final void showPopupQuestionNotShowImage(final Context context,final String title, final String message,final String textbutton,
			final DialogInterface.OnDismissListener dismissListener, final boolean cancelable,
			final DialogInterface.OnCancelListener cancelListener, 
			final PopupQuestionNotShowImage.OnClickListenerButtonNo onClickListenerButtonNo,
			final PopupQuestionNotShowImage.OnClickListenerButtonYes onClickListenerButtonYes) {
		Handler h;
		h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
			public void run() {
				try {
					PopupQuestionNotShowImage popup = new PopupQuestionNotShowImage(context,title,message,textbutton);
					popup.setButtonNoListener(onClickListenerButtonNo);
					popup.setButtonYesListener(onClickListenerButtonYes);
					popup.setOnDismissListener(dismissListener);
					popup.setOnCancelListener(cancelListener);					
					popup.setCancelable(cancelable);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						popup.getWindow().setType(
								WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
					} else {
						popup.getWindow().setType(
								WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					}
					popup.show();
				} catch (Exception e) {
					e.printStackTrace();
					try{
						PopupQuestionNotShowImage popup = new PopupQuestionNotShowImage(context,title,message,textbutton);
						popup.setButtonNoListener(onClickListenerButtonNo);
						popup.setButtonYesListener(onClickListenerButtonYes);
						popup.setOnDismissListener(dismissListener);
						popup.setOnCancelListener(cancelListener);					
						popup.setCancelable(cancelable);					
						popup.getWindow().setType(
								WindowManager.LayoutParams.TYPE_TOAST);
						popup.show();
					}catch(Exception e2){
						e2.printStackTrace();
					}
				}
			}
		});
	}	
		

	
 	@SuppressWarnings("deprecation")
	public static final void setHtmlText(final TextView textview,final String html){
		// Below API 24 only the one-argument fromHtml exists; FROM_HTML_MODE_LEGACY is used from
		// API 24 on.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			textview.setText(Html.fromHtml(html));
		} else {
			textview.setText(Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY));
		}	
	}	
 	
	/**
	 * The single-line form: characters separated by spaces with no line break.
	 */
	public static final String formatBoxInfoCode(final String boxCode,final Context context) {
		return TransBoxUtil.formatSpacedBoxCode(boxCode, false, context);
	}	

	/**
	 * A null boxCode returns "". Otherwise the spaced code from parseBoxGeneralInfo is used when
	 * present, and all spaces are removed. The string is cut to 24 characters, then rebuilt with
	 * one space between characters. With newLine, the character at index length/2 is preceded by
	 * "\n" instead of a space: "ABCDEF" gives "A B C\nD E F", and a one-character code gives
	 * "\nA".
	 */
	public static final String formatSpacedBoxCode(final String boxCode,final boolean newLine,final Context context) {
		String result = "";
		if (boxCode != null) {			
			// The application context must be a TransBoxApplication; any other type fails this
			// cast with ClassCastException.
			TransBoxApplication tba = (TransBoxApplication) context.getApplicationContext();
			BoxGeneralInfo info = tba.parseBoxGeneralInfo(boxCode);
			String _boxCode = boxCode;
            if(info.getSpacedCode() != null){
            	_boxCode = info.getSpacedCode();
            }
			_boxCode = _boxCode.replaceAll(" ", "");			
			// Example: a 30-character code without spaces keeps only its first 24 characters;
			// shorter codes pass through whole.
			if (_boxCode.length() >= 24) {
				_boxCode = _boxCode.substring(0, 24);
			}			
			StringBuilder outputBuilder = new StringBuilder();
			for(int i=0;i<_boxCode.length();i++){
				if(newLine==false){
					if(i>0){
						outputBuilder.append(" ");	
					}					
				}else{
					if((_boxCode.length()/2==i)){
						outputBuilder.append("\n");
					}else if(i>0){
						outputBuilder.append(" ");
					}
				}
				outputBuilder.append(_boxCode.charAt(i));	
			}			
			result = outputBuilder.toString();
		}
		return result;		
	}		
	
	/**
	 * Inputs are trimmed and null or empty names become "". The template set is picked by
	 * isPcMobile: the *_pc_mobile resources are chosen when it is true, using getShortUrlFlag, and
	 * the plain resources otherwise, using getShortUrlInclude. With the short-URL value 1, the
	 * template gets first and last names, plus the middle name when present. Otherwise a missing
	 * middle name selects a first-name-only template that differs for WhatsApp, and a present
	 * middle name fills a two-placeholder template with first and middle names.
	 */
	public static final String buildShareMessage(final String middleName,
			final String firstName, final String lastName,final Context context,final AccessibilityNodeInfo info) {
		String message = ""; 
		boolean isWhatsApp = false;
		try{
			// A null node or any exception while reading its package leaves isWhatsApp false. The
			// match is case-insensitive and accepts exactly "com.whatsapp" or "com.whatsapp.w4b".
			if(info!=null){
				CharSequence cs = info.getPackageName();
				if(cs!=null && (cs.toString().toLowerCase().equals("com.whatsapp") || cs.toString().toLowerCase().equals("com.whatsapp.w4b"))){
					isWhatsApp = true;
				}
			}
		}catch(Exception e){
			
		}
		if(((TransBoxApplication)context.getApplicationContext()).isPcMobile()){
			String _firstName = "";		
			String _lastName = "";
			String _middleName = "";
			if (firstName != null && firstName.length() > 0) {
				_firstName = _firstName + firstName.trim();				
			}
			// Trimming happens after the length check, so a middle name of "  " becomes "" and is
			// treated as absent by the equals("") tests below.
			if (middleName != null && middleName.length() > 0) {
				_middleName = _middleName + middleName.trim();
			}
			if (lastName != null && lastName.length() > 0) {
				_lastName = _lastName + lastName.trim();
			}	
			if(((TransBoxApplication)context.getApplicationContext()).getShortUrlFlag() == 1){
				if (_middleName.equals("")) {
					message = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.share_message_shorturl2_pc_mobile), new String[]{_firstName, _lastName});
				} else {
					message = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.share_message_shorturl3_pc_mobile), new String[]{_firstName, _middleName, _lastName});
				}
			}else{
				if (_middleName.equals("")) {
					if(isWhatsApp){
						message = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.share_message1_pc_mobile), new String[]{_firstName});
					}else{
						message = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.share_message_3_pc_mobile), new String[]{_firstName});
					}				
				} else {
					message = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.share_message_shorturl2_pc_mobile), new String[]{_firstName, _middleName});				
				}	
			}					
		}else{
			String _firstName = "";		
			String _lastName = "";
			String _middleName = "";
			if (firstName != null && firstName.length() > 0) {
				_firstName = _firstName + firstName.trim();				
			}
			if (middleName != null && middleName.length() > 0) {
				_middleName = _middleName + middleName.trim();
			}
			if (lastName != null && lastName.length() > 0) {
				_lastName = _lastName + lastName.trim();
			}	
			if(((TransBoxApplication)context.getApplicationContext()).getShortUrlInclude() == 1){
				if (_middleName.equals("")) {
					message = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.share_message_short2), new String[]{_firstName, _lastName});
				} else {
					message = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.share_message_short3), new String[]{_firstName, _middleName, _lastName});
				}
			}else{
				if (_middleName.equals("")) {
					if(isWhatsApp){
						message = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.share_message_3), new String[]{_firstName});
					}else{
						message = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.share_message_2), new String[]{_firstName});
					}				
				} else {
					message = ResourceStringUtil.replacePlaceholders(context.getResources().getString(R.string.share_message_short2), new String[]{_firstName, _middleName});				
				}	
			}					
		}
		return message;
	}
	

	/**
	 * Writes one row holding WHERE_CALL and the box code under value15 to the destroy URI for the
	 * user's boxes; what the provider does with it is decided there. bulkInsert returns before the
	 * broadcast is sent, so receivers are notified only after the provider call completes.
	 */
	public static final void insertMyBoxDelete(final Activity context,
			final String boxcode, final String whereCall) {
		List<ContentValues> valueList = new ArrayList<ContentValues>();
		ContentValues values = null;
		
		values = new ContentValues();
		values.put("WHERE_CALL", whereCall);
		values.put("value15", boxcode);
		valueList.add(values);		

		// bulkInsert takes an array, so the one-element list is copied into an array of the same
		// size.
		ContentValues[] valueArray = new ContentValues[valueList.size()];
		valueList.toArray(valueArray);
		context.getContentResolver().bulkInsert(DBProvider.myboxUpdateDestroyUri, valueArray);		
		
		Intent intent = new Intent();
		intent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
		intent.putExtra("Type", "MYBOX_DELETE");
		context.sendBroadcast(intent);

	}
	
	/**
	 * Same insert-then-broadcast order as insertMyBoxDelete, with the public-share value added
	 * under value32 and sent to the public-share update URI.
	 */
	public static final void insertMyBoxUpdatePublicShare(final Activity context,
			final String boxcode, final String publicShareValue,final String whereCall) {
		List<ContentValues> valueList = new ArrayList<ContentValues>();
		ContentValues values = null;
		
		values = new ContentValues();
		values.put("WHERE_CALL", whereCall);
		values.put("value32", publicShareValue);
		values.put("value15", boxcode);
		valueList.add(values);		

		ContentValues[] valueArray = new ContentValues[valueList.size()];
		valueList.toArray(valueArray);
		context.getContentResolver().bulkInsert(DBProvider.myboxUpdatePublicshareUri, valueArray);
		
		Intent intent = new Intent();
		intent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
		intent.putExtra("Type", "MYBOX_UPDATE_PUBLICSHARE");
		context.sendBroadcast(intent);

	}	

	
	/**
	 * Targets the allbox destroy URI instead of the mybox one. All three methods send the same
	 * broadcast action, so receivers tell them apart only by the "Type" extra.
	 */
	public static final void insertBookmarkDelete(final Activity context,
			final String boxcode,final String whereCall) {
		List<ContentValues> valueList = new ArrayList<ContentValues>();
		ContentValues values = null;
		
		values = new ContentValues();
		values.put("WHERE_CALL", whereCall);
		values.put("value15", boxcode);
		valueList.add(values);		

		ContentValues[] valueArray = new ContentValues[valueList.size()];
		valueList.toArray(valueArray);
		context.getContentResolver().bulkInsert(DBProvider.allboxUpdateDestroyUri, valueArray);	
		
		Intent intent = new Intent();
		intent.setAction("com.zalriza.dkp.al.android.each.receiver.allmybox");
		intent.putExtra("Type", "BOOKMARK_DELETE");
		context.sendBroadcast(intent);
	}		
	
}
