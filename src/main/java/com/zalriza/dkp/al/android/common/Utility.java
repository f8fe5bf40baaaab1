/*
 * Collects helper routines for an Android app: reading the SIM or locale country, showing toasts
 * and HTML text, formatting durations and timestamps, building long repeated text lines, choosing
 * and clearing scratch files under a "transbox" folder, and launching the picture viewer.
 * Whichever constructor is used sets only one of the three owner fields, and most instance methods
 * reach through activity, so a helper built from a context or application gets the
 * caught-exception default (empty string, null or zero) from those methods. A second group parses
 * text from accessibility nodes or plain messages: it escapes every non-ASCII character, looks for
 * four escaped U+200D separators, and turns the runs of escaped U+200B and U+180E marks between
 * them into decimal IDs. It returns an Obj only when the second or third ID equals the user key in
 * the loaded config data. accumulatedText is the one piece of state kept between those calls.
 */
package com.zalriza.dkp.al.android.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.common.dirdelete.DirectoryCleaner;
import com.zalriza.dkp.al.android.common.obj.Obj;
import com.zalriza.dkp.al.android.common.obj.ObjSerializable;
import com.zalriza.dkp.al.android.common.obj.ObjSerializableWrapper;
import com.zalriza.dkp.al.android.common.picload.PictureLoaderSecure;
import com.zalriza.dkp.al.android.common.picone.PictureChoose;
import com.zalriza.dkp.al.android.common.picviewhscroll.PictureViewAllActivity;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.sc003.CountryNameNumberCode;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.box.TransBoxDataImage;
import com.zalriza.dkp.al.android.x.tb01.value.BoxContentsType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * <b>Purpose</b>  It is common utility
 * <b>Caution</b>
 * */
public class Utility
{
	// member variables =================================================================
	private Activity activity = null;
	/**
	 * Only the field matching the chosen constructor is set and the others stay null;
	 * getStringResource and the parse methods fall back from activity to context, while most other
	 * members use activity alone.
	 */
	private Context context = null;
	/**
	 * Filled lazily by the parse methods from activity or context when no application was passed
	 * in, then reused on every later call on the same instance.
	 */
	private TransBoxApplication application = null;
	
	/**
	 * Text gathered across calls to parseAccumulatedNode; each call appends one node's text and
	 * rescans the whole buffer, and no method in this class ever resets it, so a caller wanting a
	 * fresh scan must set it back to empty.
	 */
	public String accumulatedText = ""; 
	
	// constructor ======================================================================
	public Utility()
	{
	
	}
		
	/**
	 * Needed by the toasts, the file and path helpers, getSimCountryCode, findCountryInfo,
	 * getPhoneNumber and the viewer launchers, which all read activity directly.
	 */
	public Utility(Activity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * With only a context, activity stays null, so methods that use activity without a fallback
	 * return their caught default; clearVideoCaches and clearTempDir use the context in their
	 * internal-storage branches.
	 */
	public Utility(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Sets application directly, so the parse methods skip the lookup through activity or context;
	 * activity and context stay null, leaving getStringResource with an empty result.
	 */
	public Utility(TransBoxApplication application)
	{
		this.application = application;
	}
	
	// public methods ===================================================================
	/**
	 * <b>Purpose</b> Get country code from Sim Card
	 * <b>Caution</b>
	 * @return the country code
	*/
	public String getSimCountryCode()
	{
		// Starts empty so that a missing telephony service falls straight through to the
		// default-locale lookup below.
		String simcountry = "";
		
		TelephonyManager telManager = null;
								
		try
		{			
			// A null activity throws here; the catch leaves telManager null and only the locale
			// fallback runs.
			telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		if (telManager != null)
		{
			try
			{
				// The SIM value may come back empty or null; both cases lead to the locale
				// fallback below, and an exception resets it to empty for the same effect.
				simcountry = telManager.getSimCountryIso(); 
			}
			catch(Exception e)
			{
				// do nothing
				simcountry = "";
			}
		}
		
		try
		{
			// Example: "us" from the SIM becomes "US"; an empty or null value is not touched here
			// and is replaced by the locale country next.
			if (simcountry != null && !simcountry.equals(""))
				simcountry = simcountry.toUpperCase(Locale.US);
			
			// The null and the empty branch do the same lookup, so the result is the SIM country
			// when present, else the default locale's country, e.g. "FR" for a French default
			// locale, or empty if the locale has no country.
			if (simcountry == null)
			{
				simcountry = Locale.getDefault().getCountry();
				if (simcountry != null)
					simcountry = simcountry.toUpperCase();
			}
			else if (simcountry != null && simcountry.equals(""))
			{
				simcountry = Locale.getDefault().getCountry();
				if (simcountry != null)
					simcountry = simcountry.toUpperCase();
			}
		}
		catch(Exception e)
		{
			// Any failure in the fallback gives an empty string rather than a partly processed
			// value.
			simcountry = "";
		}
		
		return simcountry;
		
	}// end getSimCountryCode().....................................................................
		
	/**
	 * <b>Purpose</b> Get country code from Sim Card
	 * <b>Caution</b>
	 * @return the country code
	*/
	public String getSimCountryCodeFrom(Context mContext)
	{
		// Same steps as getSimCountryCode, but the telephony service comes from the context passed
		// in, so it works on helpers that hold no activity.
		String simcountry = "";
		
		TelephonyManager telManager = null;

		try
		{
			// A null mContext throws here and is caught, leaving only the locale fallback.
			telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		if (telManager != null)
		{
			try
			{
				simcountry = telManager.getSimCountryIso(); 
			}
			catch(Exception e)
			{
				// do nothing
				simcountry = "";
			}
		}
		
		
		try
		{
			// Upper-case the SIM value first; null or empty then falls back to the default
			// locale's country, e.g. empty SIM and a German default locale give "DE".
			if (simcountry != null && !simcountry.equals(""))
				simcountry = simcountry.toUpperCase(Locale.US);
			
			if (simcountry == null)
			{
				simcountry = Locale.getDefault().getCountry();
				if (simcountry != null)
					simcountry = simcountry.toUpperCase();
			}
			else if (simcountry != null && simcountry.equals(""))
			{
				simcountry = Locale.getDefault().getCountry();
				if (simcountry != null)
					simcountry = simcountry.toUpperCase();
			}
		}
		catch(Exception e)
		{
			// Any failure yields an empty country code.
			simcountry = "";
		}
		
		return simcountry;
		
	}// end getSimCountryCodeFrom().....................................................................
	
	/**
	 * <b>Purpose</b> Find country info in a string array resource
	 * <b>Caution</b>
	 * @return the country name, number code, country code
	*/
	public CountryNameNumberCode findCountryInfo()
	{
		// All three start empty, so a country not found in the array yields empty name and number
		// but still carries the upper-cased country code.
		String simcountry = "";
		String name = "";
		String number = "";
		
		TelephonyManager telManager = null;
							
		try
		{			
			// Needs the activity constructor; without an activity the SIM step is skipped and the
			// locale country is used, though the resource lookup below then fails too.
			telManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		if (telManager != null)
		{
			try
			{
				// Unlike getSimCountryCode, a failure here leaves simcountry at its empty starting
				// value, which the locale fallback then replaces.
				simcountry = telManager.getSimCountryIso(); 
			}
			catch(Exception e)
			{
				// do nothing
			}
			
		}
		
		try
		{
			// Same SIM-then-locale resolution as getSimCountryCode, e.g. an empty SIM code and a
			// default locale of France give "FR" before the table search.
			if (simcountry != null && !simcountry.equals(""))
				simcountry = simcountry.toUpperCase(Locale.US);
			
			if (simcountry == null)
			{
				simcountry = Locale.getDefault().getCountry();
				if (simcountry != null)
					simcountry = simcountry.toUpperCase();
			}
			else if (simcountry != null && simcountry.equals(""))
			{
				simcountry = Locale.getDefault().getCountry();
				if (simcountry != null)
					simcountry = simcountry.toUpperCase();
			}
			
			if (simcountry != null)
			{
				// each entry is "name,number code,country code"
				String[] list = activity.getResources().getStringArray(R.array.list_of_countries);
				// Linear scan that stops at the first entry whose third field, trimmed, equals the
				// country code; e.g. an entry "Alpha,12,AA" gives name "Alpha" and number "12" for
				// code "AA".
				for(int ii = 0; ii < list.length; ii++)
				{
					// An entry with fewer than three comma-separated fields makes item[2] throw,
					// which ends the scan in the catch below with name and country code emptied.
					String[] item = list[ii].split(",");
					if (item[2].trim().equals(simcountry.trim()))
					{
						name = item[0];
						number = item[1];
						break;
					}
				}// end for loop
			}// end if (simcountry != null)
			else
			{
				simcountry = "";
				name = "";
				number = "";
			}
			
		}
		catch(Exception e)
		{
			simcountry = "";
			name = "";
		}
		
		// Arguments go in the order name, number code, country code; any of them may be empty.
		return new CountryNameNumberCode(name, number, simcountry);
		
	}// end findCountryInfo().....................................................................
	
	/**
	 * <b>Purpose</b> find Cell phone number
	 * <b>Caution</b>
	 * @return 
	*/
	public String getPhoneNumber()
	{
		try
		{
			// The outer try turns any failure, including a null activity, into an empty string.
			TelephonyManager tMgr = (TelephonyManager)activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			String phoneNumber = "";
			boolean permission = false;
			
			try
			{
				// Before Android M permissions are granted at install, so only newer versions need
				// the runtime READ_PHONE_STATE check; without the grant no number is read.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
						|| ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
				            == PackageManager.PERMISSION_GRANTED) 
				{
					permission = true;
				}
			}
			catch(Exception e)
			{
				// do nothing
			}
			
			if (permission)
			{
				try
				{
					// A failed read only prints the stack trace; phoneNumber keeps its empty or
					// null value, which isNumeric rejects, so the method returns "".
					phoneNumber=tMgr.getLine1Number();
				}
				catch(Exception e)
				{
					try
					{
						e.printStackTrace();
					}
					catch(Exception ex)
					{
						// do nothing
					}					
				}
			}
			// end if (permission)
			
			if (isNumeric(phoneNumber))
				return phoneNumber;
			else
				return "";
		}
		catch(Exception e)
		{
			return "";
		}
			
	}// end getPhoneNumber()........................................................................................ 
	
	/**
	 * <b>Purpose</b> Confirm Whether value is Number 
	 * <b>Caution</b>
	 * @return
	*/
	public boolean isNumeric(String value)
	{
		// Stays false for null or empty input and for any character outside 0 to 9 after an
		// optional leading minus.
		boolean result = false;
		
		try
		{
			if(value != null && !"".equals(value))
			{
				int length = value.length();
				// Skip one leading '-', so "-42" passes; a lone "-" leaves nothing for the loop to
				// test and is reported as numeric.
				int i = (value.charAt(0) == '-' ? 1 : 0);
				while (i < length)
				{
				   // The post-increment inside the second comparison advances i, so each character
				   // is tested once; e.g. "12a" fails on 'a', and a leading '+', spaces or dots
				   // also fail, so a phone number like "+4412" is rejected.
				   if ('0' <= value.charAt(i) && '9' >= value.charAt(i++))
				   	continue;
				   else
				   	return result;
				}
				result = true;
			}
		}
		catch(Exception e)
		{
			//do nothing
		}
		return result;
		
	}// end isNumeric()..........................................................................................

	/**
	 * <b>Purpose</b> Get value of Edit Text
	 * <b>Caution</b>
	 * @param activity
	 * @param editTextViewId
	 * @return value of Edit Text
	*/
	public String getEditTextValue(Activity activity, int editTextViewId)
	{
		String result = "";
		
		// findViewById with a wrong id gives null and a view of another type fails the cast;
		// neither is caught here, so the caller sees the exception.
		result = ((EditText)activity.findViewById(editTextViewId)).getText().toString().trim();
		
		if (result == null)
			return "";
		
		return result;
		
	}// end getEditTextValue()...........................................................................
	
	/**
	 * <b>Purpose</b> Get value of Edit Text
	 * <b>Caution</b>
	 * @param editText
	 * @return value of Edit Text
	*/
	public String getTrimmedText(EditText editText)
	{
		String result = "";
		
		// A null editText throws; otherwise the text comes back with leading and trailing
		// whitespace removed.
		result = editText.getText().toString().trim();
		
		if (result == null)
			return "";
		
		return result;
		
	}// end getTrimmedText()...........................................................................
	
	/**
	 * <b>Purpose</b> Find EditText View 
	 * <b>Caution</b>
	 * @param activity
	 * @param editTextViewId
	 * @return EditText
	*/
	public EditText findEditText(Activity activity, int editTextViewId)
	{		
		// The cast assumes the id names an EditText; a failed lookup returns null.
		return ((EditText)activity.findViewById(editTextViewId));
		
	}// end findEditText()...........................................................................
	
	/**
	 * <b>Purpose</b> Show long centered toast
	 * <b>Caution</b>
	 * @param message
	*/
	public void showLongCenteredToast(String message)
	{
		try
		{
			// Needs the activity constructor; a null activity, or a call on a thread without a
			// Looper, throws inside and the catch means no toast appears.
			Toast t = Toast.makeText(activity, message, Toast.LENGTH_LONG);
			// Gravity CENTER with zero offsets places the toast in the middle of the screen
			// instead of the default position near the bottom.
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}			
		catch(Exception e)
		{
			// do nothing
		}
		
	}// end showLongCenteredToast()...........................................................................
	
	/**
	 * <b>Purpose</b> Show short centered toast
	 * <b>Caution</b>
	 * @param message
	*/
	public void showShortCenteredToast(String message)
	{
		try
		{
			// Same as showLongCenteredToast but with the short duration.
			Toast t = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}			
		catch(Exception e)
		{
			// do nothing
		}
		
	}// end showShortCenteredToast()...........................................................................
	/**
	 * <b>Purpose</b> Show short toast
	 * <b>Caution</b>
	 * @param message
	*/
	public void showShortToast(String message)
	{
		try
		{
			// Default position and short duration; errors are ignored as in the centered versions.
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}			
		catch(Exception e)
		{
			// do nothing
		}
		
	}// end showShortToast()...........................................................................

	/**
	 * internal method to get string by given resource type
     * @param which resource id 
     * @return String
     */	
	public String getStringResource(int which)
	{
		// Prefers activity, then context; with neither set (the application constructor) the
		// result stays empty, and an unknown id throws from getString without being caught.
		String result = "";
		
		if (activity != null)
			result = activity.getResources().getString(which);
		else if (context != null)
			result = context.getResources().getString(which);
		
		if (result == null)
			return "";
		    		
   		return result;
   		
	}// end getStringResource() ................................................................................
	
	/**
	 * <b>Purpose</b> Format Days Hours Minutes Seconds 
	 * <b>Caution</b>
	 * @param since milliseconds
	*/
	public String formatDaysHoursMinutesSeconds(long since)
	{
		String time = "";		
		// since is milliseconds. Example: 90061000 ms gives 90061 s, so 1 second, 1501 minutes mod
		// 60 = 1 minute, 25 hours mod 24 = 1 hour, and 1 day.
		int seconds = (int)(since/1000) % 60;
		int minutes = (int)((since / (1000*60)) % 60);
		int hours = (int)((since / (1000*60*60)) % 24);
		// 1000*60*60*24 is computed in int as 86400000, which fits, and the division itself
		// happens in long.
		int days = (int)(since / (1000*60*60*24));
		// space stays empty until some unit is written, so the first part has no leading blank and
		// later ones are separated by one space.
		String space = "";
		
		// unit suffixes: day, hour, minute, second
		if (days > 0)
		{
			// Each unit suffix comes from a string resource, so its text follows the app language;
			// units that are zero are left out, e.g. 3600000 ms gives only the hour part.
			time = days + getStringResource(R.string.time_unit_days);
			space = " ";
			
		}
		if (hours > 0)
		{
			// The extra + before hours is a unary plus and does not change the value.
			time = time + space +  + hours + getStringResource(R.string.time_unit_hours);
			space = " ";
		}
		if (minutes > 0)
		{
			time = time + space + minutes + getStringResource(R.string.time_unit_minutes);
			space = " ";
		}
		if (seconds > 0)
		{
			// Under one second, including 0, every part is skipped and an empty string is
			// returned.
			time = time + space +  + seconds + getStringResource(R.string.time_unit_seconds);
		}
		
		return time;
		
	}// end formatDaysHoursMinutesSeconds()......................................................................................
	
	/**
	 * <b>Purpose</b> Format Days Hours
	 * <b>Caution</b>
	 * @param since minutes
	*/
	public String formatDaysHours(long since)	
	{
		String time = "";		
		
		// since is in minutes here, not milliseconds. Example: 1500 minutes gives 25 hours mod 24
		// = 1 hour and 1500/1440 = 1 day.
		int hours = (int)((since / 60L) % 24L);
		int days = (int)(since / 1440L);
		String space = "";
		
		// Leftover minutes are dropped, so any value under 60 minutes returns an empty string.
		if (days > 0)
		{
			time = days + getStringResource(R.string.time_unit_days);
			space = " ";
			
		}
		if (hours > 0)
		{
			time = time + space + hours + getStringResource(R.string.time_unit_hours);
		}		
		
		return time;
		
	}// end formatDaysHours()......................................................................................
	
	/**
	 * <b>Purpose</b> Format minutes Seconds
	 * <b>Caution</b>
	 * @param since
	*/
	public String formatMinutesSeconds(long since)
	{				
		// since is milliseconds and hours are discarded by the mod 60, e.g. 3725000 ms (1 h 2 min
		// 5 s) prints "02:05".
		int seconds = (int)(since/1000) % 60;
		int minutes = (int)((since / (1000*60)) % 60);
		StringBuilder time = new StringBuilder();
		
		// Single digits get a leading zero so each field is always two characters, e.g. 65000 ms
		// becomes "01:05".
		if (10 > minutes)
		   time.append("0");
		time.append(minutes);
										
		time.append(":");
		
		if (10 > seconds)
		   time.append("0");
		time.append(seconds);
		
		String result = time.toString();
		
		return result;
		
	}// end formatMinutesSeconds()......................................................................................
	
	/** 
	 * The method is to copy input stream to output stream
	* */		
	public static void copyStream(InputStream input, OutputStream output)
	{
		try
		{
			// Copies in 1 KB chunks until read returns -1; an error stops the copy partway and is
			// swallowed, so the caller cannot tell a short copy from a full one.
			byte[] buffer = new byte[1024];
			int bytesRead;
			while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1)
			{
				output.write(buffer, 0, bytesRead);
			}
		}
		catch(Exception e)
		{
			// do nothing
		}
		// InputStream and OutputStream are not closed here
	 
	}// end copyStream()............................................................................
	
	/**
	 * <b>Purpose</b> get Application Language
	 * <b>Caution</b>
	 * @return
	*/
	public String getAppLanguage()
	{
		// Falls back to "en" when activity is missing, the application is not a
		// TransBoxApplication, or the core object or its locale is null.
		String result = "en";
		
		try
		{
			TransBoxApplication app = (TransBoxApplication)activity.getApplicationContext();
			if (app != null)
			{
				// Takes only the language part of the app's own locale, lower-cased, e.g. "ko" for
				// a ko_KR locale; this source can differ from the device default used by the date
				// formatters below.
				String language = app.getTransBoxAl().getLocale().getLanguage();
				if (language != null)
					result = language.toLowerCase();				
			}
		}
		catch(Exception e)
		{
			// do nothing
		}
			
		return result;
		
	}// end getAppLanguage()..................................................
	
	/**
	 * <b>Purpose</b> Set Html Text using String resource
	 * <b>Caution</b>
	 * @param textView
	 * @param which
	*/
	@SuppressWarnings("deprecation")
	public void setHtmlTextFromResource(TextView textView, int which)
	{
		// The overload with flags exists from API 24 (N); older versions use the one-argument
		// form, and FROM_HTML_MODE_LEGACY keeps parsing the same on both.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
			textView.setText(Html.fromHtml(getStringResource(which)));
		else
			textView.setText(Html.fromHtml(getStringResource(which), Html.FROM_HTML_MODE_LEGACY));
		
	}// end setHtmlTextFromResource()..................................................
	
	/**
	 * <b>Purpose</b> Set Html Text 
	 * <b>Caution</b>
	 * @param textView
	 * @param text
	*/
	@SuppressWarnings("deprecation")
	public void setHtmlText(TextView textView, String text)
	{
		// Same version split as setHtmlTextFromResource, applied to text supplied by the caller.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
			textView.setText(Html.fromHtml(text));
		else
			textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
		
	}// end setHtmlText()..................................................
	
	/**
	 * <b>Purpose</b> Set Html Text at CheckBox
	 * <b>Caution</b>
	 * @param checkBox
	 * @param text
	*/
	@SuppressWarnings("deprecation")
	public void setCheckBoxHtml(CheckBox checkBox, String text)
	{
		// CheckBox extends TextView, so this matches setHtmlText apart from the parameter type.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
			checkBox.setText(Html.fromHtml(text));
		else
			checkBox.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
		
	}// end setCheckBoxHtml()..................................................
	
	/**
	 * <b>Purpose</b> Copy to Photo File
	 * <b>Caution</b>
	 * @param source
	 * @return
	*/
	public File copyToPhotoFile(String source)
	{
		File newFile = null;
		
		FileInputStream fin = null;
		FileOutputStream fout = null;
		
		try
		{
			// A second-resolution timestamp names the copy in the form PHOTO_yyyyMMdd_HHmmss.jpg,
			// so two copies made within the same second share one name.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new java.util.Date());
			
			// External storage root when mounted, otherwise the activity's private files
			// directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				newFile = new File(Environment.getExternalStorageDirectory(), "PHOTO_" + timeStamp + ".jpg");
			else
				newFile = new File(activity.getFilesDir(), "PHOTO_" + timeStamp + ".jpg");	
			
			File originalFile = new File(source);
			
			fin = new FileInputStream(originalFile);
			fout = new FileOutputStream(newFile);
			
			 // The copy uses PictureChoose.copyStream rather than this class's own copyStream.
			 PictureChoose.copyStream(fin, fout);
			fout.close();
			fin.close();
			
		}
		catch(Exception e)
		{
			// do nothing
		}
			
		finally
		{
			try
			{
				if (fout != null)
					fout.close();
			}
			catch(Exception e)
			{
				// do nothing
			}
			try
			{
				if (fin != null)
					fin.close();
			}
			catch(Exception e)
			{
				// do nothing
			}
		}
		// newFile is returned even when the copy failed, so callers should check that the file
		// exists; it is null only if building the name or path threw.
		return newFile;
		
	}// end copyToPhotoFile()......................................................................
	/**
	 * <b>Purpose</b> getTempPhotoFile
	 * <b>Caution</b>
	 * @param 
	*/
	public File getTempPhotoFile()
	{
		// The name is fixed, so every caller gets the same path and each new photo written there
		// replaces the last one.
		File tempFile = null;
		
		try
		{					
			// Mounted external storage wins; otherwise the activity's files directory, and a null
			// activity in that branch leaves the result null.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				tempFile = new File(Environment.getExternalStorageDirectory(), "temp_transbox_photo.jpg" );
			else
				tempFile = new File(activity.getFilesDir(), "temp_transbox_photo.jpg" );
		}
		catch(Exception e)
		{
			// do nothing
		}			
	
		return tempFile;
		
	}// end getTempPhotoFile()............................................................................
	/**
	 * <b>Purpose</b> getTempTiffFile
	 * <b>Caution</b>
	 * @param 
	*/
	public File getTempTiffFile()
	{
		// Same storage choice as getTempPhotoFile, with a fixed .tiff name.
		File tempFile = null;
		
		try
		{					
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				tempFile = new File(Environment.getExternalStorageDirectory(), "temp.tiff" );
			else
				tempFile = new File(activity.getFilesDir(), "temp.tiff" );
		}
		catch(Exception e)
		{
			// do nothing
		}			
	
		return tempFile;
		
	}// end getTempTiffFile()............................................................................
	
	/**
	 * <b>Purpose</b> Delete File
	 * <b>Caution</b>
	 * @param filePath
	*/
	public void deleteFile(String filePath)
	{
		try
		{
			// A missing file is skipped and a failed delete is ignored; the caller gets no result
			// to check.
			File Temp = new File(filePath);
			if (Temp.exists())
				Temp.delete();
		}
		catch(Exception e)
		{
			// do nothing
		}
		
	}// end deleteFile()..............................................................................
	
	/** 
	 * Convert dp to pixels
	 **/
	public int dpToPx(int value)
	{
		int px = 0;
		try
		{
			// Scales by display density and truncates toward zero, e.g. 10 dp at density 2.625
			// gives 26.25 and so 26 px; without an activity the result is 0.
			px = (int) TypedValue.applyDimension(
		    		TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics() );
		}
		catch(Exception e)
		{
			// do nothing
		}
			    
		return px;
		
	}// end dpToPx().................................................................
		
	/**
	 * <b>Purpose</b> Show Picture Viewer
	 * <b>Caution</b>
	 * @param imgUri
	*/
	public void showPictureViewer(String imgUri, String fromWhere, String options)
	{
		// Wraps the single path in a one-item list so the viewer receives the same extras shape as
		// from showSecurePictures.
		ArrayList<ObjSerializable> data = new ArrayList<ObjSerializable>();
		ObjSerializable obj = new ObjSerializable();
		
		obj.setImagePath(imgUri);
		data.add(obj);
		
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing viewer in the task to the front and finishes
		// the activities above it instead of stacking another copy.
		Intent intent = new Intent(activity, PictureViewAllActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ObjSerializableWrapper wrapper = new ObjSerializableWrapper(data);
				
		// The list travels as a serializable wrapper under "data"; options goes under "watermark"
		// and fromWhere under "NoPicType", the same keys showSecurePictures uses.
		intent.putExtra("data", wrapper);
		// Picture numbering starts at 1 and the total here is always 1.
		intent.putExtra("WhichPictureNumber", 1);
		intent.putExtra("TotalPictureNumber", data.size());
		intent.putExtra("NoPicType", fromWhere);
		intent.putExtra("watermark", options);
		
		activity.startActivity(intent);
		
	}// end showPictureViewer()......................................................................
	

	/**
	 * <b>Purpose</b> show Picture Viewer
	 * <b>Caution</b>
	 * @param images
	 * @param whichNumber
	 * @param fromWhere
	 * @param watermark
	 * @param antiCamera
	*/
	public void showSecurePictures(List<TransBoxDataImage> images, int whichNumber, String fromWhere, boolean watermark, String antiCamera)
	{
		// Image bytes are not put in the intent; each one is parked in a static field of
		// PictureLoaderSecure and the list carries only that field's name, e.g. the third image
		// goes to imgStatic3 with path "imgStatic3".
		ArrayList<ObjSerializable> data = new ArrayList<ObjSerializable>();
		
		for(int ii = 0; ii < images.size(); ii++)
		{
			TransBoxDataImage image = images.get(ii);
			ObjSerializable obj = new ObjSerializable();
			
			// Only forty slots exist; from the forty-first image on, obj gets no path but is still
			// added below, so TotalPictureNumber counts it.
			if (ii == 0)			
			{		
				obj.setImagePath("imgStatic1");				
				PictureLoaderSecure.imgStatic1 = image.getData();
			}
			else if (ii == 1)
			{
				obj.setImagePath("imgStatic2");
				PictureLoaderSecure.imgStatic2 = image.getData();
			}
			else if (ii == 2)
			{
				obj.setImagePath("imgStatic3");
				PictureLoaderSecure.imgStatic3 = image.getData();
			}
			else if (ii == 3)
			{
				obj.setImagePath("imgStatic4");
				PictureLoaderSecure.imgStatic4 = image.getData();
			}
			else if (ii == 4)
			{
				obj.setImagePath("imgStatic5");
				PictureLoaderSecure.imgStatic5 = image.getData();
			}
			else if (ii == 5)
			{
				obj.setImagePath("imgStatic6");
				PictureLoaderSecure.imgStatic6 = image.getData();
			}
			else if (ii == 6)
			{
				obj.setImagePath("imgStatic7");
				PictureLoaderSecure.imgStatic7 = image.getData();
			}
			else if (ii == 7)
			{
				obj.setImagePath("imgStatic8");
				PictureLoaderSecure.imgStatic8 = image.getData();
			}
			else if (ii == 8)
			{
				obj.setImagePath("imgStatic9");
				PictureLoaderSecure.imgStatic9 = image.getData();
			}
			else if (ii == 9)
			{
				obj.setImagePath("imgStatic10");
				PictureLoaderSecure.imgStatic10 = image.getData();
			}
			else if (ii == 10)
			{
				obj.setImagePath("imgStatic11");
				PictureLoaderSecure.imgStatic11 = image.getData();
			}
			else if (ii == 11)
			{
				obj.setImagePath("imgStatic12");
				PictureLoaderSecure.imgStatic12 = image.getData();
			}
			else if (ii == 12)
			{
				obj.setImagePath("imgStatic13");
				PictureLoaderSecure.imgStatic13 = image.getData();
			}
			else if (ii == 13)
			{
				obj.setImagePath("imgStatic14");
				PictureLoaderSecure.imgStatic14 = image.getData();
			}
			else if (ii == 14)
			{
				obj.setImagePath("imgStatic15");
				PictureLoaderSecure.imgStatic15 = image.getData();
			}
			else if (ii == 15)
			{
				obj.setImagePath("imgStatic16");
				PictureLoaderSecure.imgStatic16 = image.getData();
			}
			else if (ii == 16)
			{
				obj.setImagePath("imgStatic17");
				PictureLoaderSecure.imgStatic17 = image.getData();
			}
			else if (ii == 17)
			{
				obj.setImagePath("imgStatic18");
				PictureLoaderSecure.imgStatic18 = image.getData();
			}
			else if (ii == 18)
			{
				obj.setImagePath("imgStatic19");
				PictureLoaderSecure.imgStatic19 = image.getData();
			}
			else if (ii == 19)
			{
				obj.setImagePath("imgStatic20");
				PictureLoaderSecure.imgStatic20 = image.getData();
			}
			else if (ii == 20)
			{
				obj.setImagePath("imgStatic21");
				PictureLoaderSecure.imgStatic21 = image.getData();
			}
			else if (ii == 21)
			{
				obj.setImagePath("imgStatic22");
				PictureLoaderSecure.imgStatic22 = image.getData();
			}
			else if (ii == 22)
			{
				obj.setImagePath("imgStatic23");
				PictureLoaderSecure.imgStatic23 = image.getData();
			}
			else if (ii == 23)
			{
				obj.setImagePath("imgStatic24");
				PictureLoaderSecure.imgStatic24 = image.getData();
			}
			else if (ii == 24)
			{
				obj.setImagePath("imgStatic25");
				PictureLoaderSecure.imgStatic25 = image.getData();
			}
			else if (ii == 25)
			{
				obj.setImagePath("imgStatic26");
				PictureLoaderSecure.imgStatic26 = image.getData();
			}
			else if (ii == 26)
			{
				obj.setImagePath("imgStatic27");
				PictureLoaderSecure.imgStatic27 = image.getData();
			}
			else if (ii == 27)
			{
				obj.setImagePath("imgStatic28");
				PictureLoaderSecure.imgStatic28 = image.getData();
			}
			else if (ii == 28)
			{
				obj.setImagePath("imgStatic29");
				PictureLoaderSecure.imgStatic29 = image.getData();
			}
			else if (ii == 29)
			{
				obj.setImagePath("imgStatic30");
				PictureLoaderSecure.imgStatic30 = image.getData();
			}
			else if (ii == 30)
			{
				obj.setImagePath("imgStatic31");
				PictureLoaderSecure.imgStatic31 = image.getData();
			}
			else if (ii == 31)
			{
				obj.setImagePath("imgStatic32");
				PictureLoaderSecure.imgStatic32 = image.getData();
			}
			else if (ii == 32)
			{
				obj.setImagePath("imgStatic33");
				PictureLoaderSecure.imgStatic33 = image.getData();
			}
			else if (ii == 33)
			{
				obj.setImagePath("imgStatic34");
				PictureLoaderSecure.imgStatic34 = image.getData();
			}
			else if (ii == 34)
			{
				obj.setImagePath("imgStatic35");
				PictureLoaderSecure.imgStatic35 = image.getData();
			}
			else if (ii == 35)
			{
				obj.setImagePath("imgStatic36");
				PictureLoaderSecure.imgStatic36 = image.getData();
			}
			else if (ii == 36)
			{
				obj.setImagePath("imgStatic37");
				PictureLoaderSecure.imgStatic37 = image.getData();
			}
			else if (ii == 37)
			{
				obj.setImagePath("imgStatic38");
				PictureLoaderSecure.imgStatic38 = image.getData();
			}
			else if (ii == 38)
			{
				obj.setImagePath("imgStatic39");
				PictureLoaderSecure.imgStatic39 = image.getData();
			}
			else if (ii == 39)
			{
				obj.setImagePath("imgStatic40");
				PictureLoaderSecure.imgStatic40 = image.getData();
			}
			// Added even when no slot matched, so list positions stay equal to image positions.
			data.add(obj);
			
		}// end for -- loop of images -----------------------------------------------------------------------------
	
		// The statics are all written before startActivity, so they already hold the data when the
		// viewer starts loading.
		Intent intent = new Intent(activity, PictureViewAllActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ObjSerializableWrapper wrapper = new ObjSerializableWrapper(data);
				
		intent.putExtra("data", wrapper);
		// whichNumber selects the starting picture; showPictureViewer passes 1 for the first.
		intent.putExtra("WhichPictureNumber", whichNumber);
		intent.putExtra("TotalPictureNumber", data.size());
		// NoPicType is fixed to "TRANSBOXSECURE" here, while the fromWhere argument travels under
		// "watermark" and the boolean watermark argument under "isMyBox".
		intent.putExtra("NoPicType", "TRANSBOXSECURE");
		intent.putExtra("watermark", fromWhere);
		intent.putExtra("isMyBox", watermark);
		// antiCamera is passed through unchanged under its own key.
		intent.putExtra("INTENT_EXTRA_KEY_ANTI_CAMERA", antiCamera);
		
		activity.startActivity(intent);
		
	}// end showSecurePictures()...................................................................................
	
	/**
	 * <b>Purpose</b> Format Number (add comma)
	 * <b>Caution</b>
	 * @param number
	 * @return
	*/
	public String formatNumber(String number)
	{
		// Groups digits with the default locale's separator, e.g. "1234567" becomes "1,234,567" in
		// an English locale; decimals, values beyond int range and null come back unchanged.
		String result = number;
		
		try
		{			
			if (number != null)
				result = NumberFormat.getInstance().format(Integer.parseInt(number));
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		return result;
		
	}// end formatNumber()......................................................................................
	
	
	/**
	 * return default value of zero("0"), if the value is empty("") or null
	 * otherwise return the value itself
	*/
	public String defaultIfEmpty(String data)
	{
		// null, empty, and the exact texts "null" and "NULL" map to "0"; other spellings such as
		// "Null", or whitespace, are returned as they are.
		String defaultValue = data;
		try
		{
			if (data == null)
				defaultValue = "0";
			else if (data.equals(""))
				defaultValue = "0";
			else if (data.equals("null"))
				defaultValue = "0";
			else if (data.equals("NULL"))
				defaultValue = "0";
		}
		catch(Exception e)
		{
			defaultValue = "0";
		}
		
		return defaultValue;
		
	}// end defaultIfEmpty()........................................................................................
	
	// get Video Camera Directory
	public File getVideoCameraDir()
	{
		File videoFolder = null;
		
		try
		{			
			// Always under external storage, unlike createVideoThumbnailPath, which falls back to
			// the files directory; mkdirs creates both transbox and videocamera if missing and its
			// result is not checked.
			videoFolder = new File(Environment.getExternalStorageDirectory(), "transbox/" + "videocamera");
			videoFolder.mkdirs();
		}
		catch(Exception e)
		{
			// do nothing
		}
	
		return videoFolder;
		
	}// end getVideoCameraDir().......................................................................
	
	/**
	 * <b>Purpose</b> create Video Thumbnail Path
	 * <b>Caution</b>
	 * @return
	*/
	public String createVideoThumbnailPath()
	{
		// Locale.US keeps the digits ASCII whatever the device language, giving names in the form
		// THUMB_yyyyMMdd_HHmmss.jpg.
		String fileName = "THUMB_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new java.util.Date()) + ".jpg" ;
	
		File videoFolder = null;
		
		try
		{
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				videoFolder = new File(Environment.getExternalStorageDirectory(), "transbox/" + "videothumb");
			else
				videoFolder = new File(activity.getFilesDir(), "transbox/" + "videothumb");
			// mkdir creates only the last level, so the transbox folder must already exist; the
			// path is returned whether or not the folder was made.
			videoFolder.mkdir();
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		// With unmounted storage and no activity, videoFolder is still null here and this line
		// throws to the caller.
		return videoFolder.getPath() + "/" + fileName;
		
	}// end createVideoThumbnailPath()...................................................................
	
	// createVideoThumbnail
	public Bitmap createVideoThumbnail(String videoFilePath, String thumnailFilePath)
	{
		OutputStream fileOutputStream = null; 
		Bitmap image = null;  
		
		try
		{
		      // MINI_KIND asks for a reduced-size frame; when none can be read the result is null,
		      // compress then throws into the catch, and null is returned.
		      image = ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.MINI_KIND);  
		      File file = new File(thumnailFilePath);  
		      file.createNewFile();  
		      fileOutputStream = new FileOutputStream(file);
		      // Quality 100 writes the largest JPEG, and the same bitmap is returned so the caller
		      // can show it without reading the file back.
		      image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);   
		} 
		catch(Exception e)
		{  
		      e.printStackTrace();  
		} 
		finally
		{  
		      try
		      {  
		            // The finally closes the stream on both success and failure; a failed close
		            // only prints the trace.
		            if (fileOutputStream != null)
		                  fileOutputStream.close();  
		      } 
		      catch (IOException e1)
		      {  
		            e1.printStackTrace();  
		      }  
		}
	
		return image;
		
	}// end createVideoThumbnail()...............................................................
	
	// clear caches 
	public static void clearVideoCaches(Context context)
	{
		// Static so it can run without a Utility instance; it clears the folders that
		// getVideoCameraDir and createVideoThumbnailPath fill.
		String storageState = "";
		
		try
		{
			storageState = android.os.Environment.getExternalStorageState();
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		// With no known storage state both the external and the internal copies are cleared, since
		// either could hold files.
		if(storageState == null)
		{
			try
			{
				File originVideo = new File( android.os.Environment.getExternalStorageDirectory(), "transbox/" + "videocamera");
				// DirectoryCleaner empties the folder first because File.delete removes only an
				// empty directory.
				new DirectoryCleaner(originVideo).clean();
				originVideo.delete();
			}
			catch(Exception e)
			{
				// do nothing
			}
			
			try
			{
				File videoThum = new File( android.os.Environment.getExternalStorageDirectory(), "transbox/" + "videothumb");
				new DirectoryCleaner(videoThum).clean();
				videoThum.delete();
			}
			catch(Exception e)
			{
				// do nothing
			}
			
			try
			{
				File originVideo = new File( context.getFilesDir(), "transbox/" +  "videocamera");
				new DirectoryCleaner(originVideo).clean();
				originVideo.delete();
			}
			catch(Exception e)
			{
				// do nothing
			}
			
			try
			{
				File videoThumb = new File( context.getFilesDir(), "transbox/" +  "videothumb");
				new DirectoryCleaner(videoThumb).clean();
				videoThumb.delete();
			}
			catch(Exception e)
			{
				// do nothing
			}
			
		} 
		else if (android.os.Environment.MEDIA_MOUNTED.equals(storageState))
		{
			try
			{
				// Mounted: only the external folders are cleared and the internal copies are left.
				File originVideo = new File( android.os.Environment.getExternalStorageDirectory(), "transbox/" + "videocamera");
				new DirectoryCleaner(originVideo).clean();
				originVideo.delete();
			}
			catch(Exception e)
			{
				// do nothing
			}
			
			try
			{
				File videoThumb = new File( android.os.Environment.getExternalStorageDirectory(), "transbox/" + "videothumb");
				new DirectoryCleaner(videoThumb).clean();
				videoThumb.delete();
			}
			catch(Exception e)
			{
				// do nothing
			}
			
		} 
		else 
		{
			try
			{
				// Not mounted: only the copies under the files directory are cleared, which needs
				// a non-null context.
				File originVideo = new File( context.getFilesDir(), "transbox/" +  "videocamera");
				new DirectoryCleaner(originVideo).clean();
				originVideo.delete();
			}
			catch(Exception e)
			{
				// do nothing
			}
			
			try
			{
				File videoThumb = new File( context.getFilesDir(), "transbox/" +  "videothumb");
				new DirectoryCleaner(videoThumb).clean();
				videoThumb.delete();
			}
			catch(Exception e)
			{
				// do nothing
			}
			
		}
	
	}// end clearVideoCaches().......................................................................
	
	/**
	 * <b>Purpose</b> can Draw Overlay
	 * <b>Caution</b>
	 * @param context
	 * @return
	*/
	@SuppressLint("NewApi")
	public static boolean canDrawOverlay(Context context)
	{
		// Starts true, so below Lollipop and on any unexpected exception the overlay counts as
		// allowed.
		boolean result = true;
		
		try
		{
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			{
				try
				{
					// Settings.canDrawOverlays was added in API 23; on 21 and 22 the call throws
					// NoSuchMethodError, an Error rather than an Exception, hence its own catch.
					result = Settings.canDrawOverlays(context);
				}
				catch(NoSuchMethodError e)
				{
					// Falls back to the reflective app-ops check when the settings method is
					// missing.
					result = checkOverlayOpsPermission(context);
				}
			}
		}
		catch (Exception e)
		{
			// do nothing
		}
		
		return result;
		
	}// end canDrawOverlay().................................................
	
	public static boolean checkOverlayOpsPermission(Context context)
	{
		// Starts false, so any failure in the reflective call denies the permission, the opposite
		// default to canDrawOverlay.
		boolean result = false;
		
		try
		{
			boolean permitted = true;
			
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			// The int-based checkOp is reached by reflection because it is hidden from the public
			// SDK.
			Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
			
			// 24 is the app-op code for drawing over other apps
			int alertWindowPermission = ((Integer) checkOp.invoke(manager, Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()), context.getApplicationContext().getPackageName())).intValue();
			
			// Only MODE_ALLOWED counts; MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give
			// false.
			if (alertWindowPermission != AppOpsManager.MODE_ALLOWED)
				permitted = false;
			
			result = permitted; 
			
		}
		catch (Exception e)
		{
			// do nothing
		}
		
		
		return result;
		
	}// end checkOverlayOpsPermission()..............................................
	
	/**
	 * <b>Purpose</b> pad With Timestamp Long
	 * <b>Caution</b>
	 * @param msg
	 * @return
	*/
	public final String padWithTimestampLong(String msg)
	{		
		String result = "";
		boolean which = false; 
		
		try
		{
			// Spaces become U+00A0 no-break spaces so the text is laid out as one unbroken run; a
			// null msg stays null and later concatenation turns it into the text "null".
			msg = msg.replaceAll(" ", "\u00A0");
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		String timestamp = "";		
		
		try
		{
			Locale locale = Locale.getDefault();
			
			// Korea, or Korean with no country, uses year-first order; every other locale is
			// day-first.
			if (!Locale.KOREA.equals(locale) && !Locale.KOREAN.equals(locale))
			{	
				// not korea, format is "dd/MM/yyyy HH:mm:ss" 
				SimpleDateFormat sdfNow = new SimpleDateFormat("dd/MM/yyyy\u00A0HH:mm:ss", locale);
				// Date and time are also joined with a no-break space, so the timestamp never
				// wraps.
				timestamp = sdfNow.format(new java.util.Date());
			}	
			else
			{	
				// korea, format is "yyyy.MM.dd HH:mm:ss"
				SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy.MM.dd\u00A0HH:mm:ss", locale);
				timestamp = sdfNow.format(new java.util.Date());
			}
			
		}	
		catch(Exception e)
		{
			// do nothing
		}
		
		try
		{			
			result = msg;
			// which records whether a timestamp was appended and picks how many doubling passes
			// run below.
			if (timestamp != null && !timestamp.equals(""))
			{
				result = result + "\u00A0" + "\u00A0" + "\u00A0" + "\u00A0" + timestamp;
				which = true;
			}
			else
				which = false;
			
			if (which == false)
			{
				// Each pass appends four no-break spaces and the whole current result, doubling
				// it; with a timestamp 6 passes give 2^6 = 64 copies of msg plus timestamp,
				// without one 8 passes give 256 copies of msg.
				for(int ii = 0; ii < 8; ii++)
				{
					result = result + "\u00A0" + "\u00A0" + "\u00A0" + "\u00A0" + result;
				}
			}
			else if (which == true)
			{
				for(int ii = 0; ii < 6; ii++)
				{
					result = result + "\u00A0" + "\u00A0" + "\u00A0" + "\u00A0" + result;
				}
			}
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		return result;
		
	}// end padWithTimestampLong()............................................................................
	
	/**
	 * <b>Purpose</b> pad With Timestamp Short
	 * <b>Caution</b>
	 * @param msg
	 * @return
	*/
	public final String padWithTimestampShort(String msg)
	{		
		String result = "";
		boolean which = false; 
		
		try
		{
			// Same steps as padWithTimestampLong with fewer doubling passes, giving a shorter
			// repeated line.
			msg = msg.replaceAll(" ", "\u00A0");
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		String timestamp = "";		
		
		try
		{
			Locale locale = Locale.getDefault();
			
			if (!Locale.KOREA.equals(locale) && !Locale.KOREAN.equals(locale))
			{	
				// not korea, format is "dd/MM/yyyy HH:mm:ss" 
				SimpleDateFormat sdfNow = new SimpleDateFormat("dd/MM/yyyy\u00A0HH:mm:ss", locale);
				timestamp = sdfNow.format(new java.util.Date());
			}	
			else
			{	
				// korea, format is "yyyy.MM.dd HH:mm:ss"
				SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy.MM.dd\u00A0HH:mm:ss", locale);
				timestamp = sdfNow.format(new java.util.Date());
			}
			
		}	
		catch(Exception e)
		{
			// do nothing
		}
		
		try
		{			
			result = msg;
			if (timestamp != null && !timestamp.equals(""))
			{
				result = result + "\u00A0" + "\u00A0" + "\u00A0" + "\u00A0" + timestamp;
				which = true;
			}
			else
				which = false;
			
			if (which == false)
			{
				// Same doubling with fewer passes: 3 passes without a timestamp give 8 copies, and
				// 2 with one give 4 copies.
				for(int ii = 0; ii < 3; ii++)
				{
					result = result + "\u00A0" + "\u00A0" + "\u00A0" + "\u00A0" + result;
				}
			}
			else			
			if (which == true)
			{
				for(int ii = 0; ii < 2; ii++)
				{
					result = result + "\u00A0" + "\u00A0" + "\u00A0" + "\u00A0" + result;
				}
			}
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		return result;
		
	}// end padWithTimestampShort()............................................................................
	
	/**
	 * <b>Purpose</b> Build Information Line
	 * <b>Caution</b>
	 * @param timestamp
	*/
	public final String buildInfoLine(String timestamp)
	{
		String userId = "";
		String imei = "";
		String datetime = "";
		String result = "";
	
		try
		{
			try
			{
				// userId stays empty if requireUserId throws; the line is then built from the
				// remaining parts.
				userId = ((TransBoxApplication)activity.getApplicationContext()).requireUserId();
			}
			catch(Exception e)
			{
				// do nothing
			}	
			
			((TransBoxApplication)activity.getApplicationContext()).getMacAddress();
			((TransBoxApplication)activity.getApplicationContext()).getLocalIp();
			((TransBoxApplication)activity.getApplicationContext()).getClientIp();			
			// A failure here or in the calls just above lands in the outer catch while result is
			// still empty, so an empty line is returned.
			imei = ((TransBoxApplication)activity.getApplicationContext()).getImei();
							
			if (userId != null && !userId.equals(""))
			{
				result += userId;
			}
			
			if (timestamp != null && !timestamp.equals(""))
			{
				try
				{
					// timestamp is Unix seconds as text, so it is multiplied by 1000 for
					// milliseconds, e.g. "1000" becomes 1000000 ms; non-numeric text leaves
					// datetime empty.
					datetime += formatDateTime(Long.parseLong(timestamp) * 1000L);
				}
				catch(Exception e)
				{
					// do nothing
				}
			}
			else
			{
				try
				{
					// With no timestamp the current time is formatted instead.
					datetime += formatDateTime(new java.util.Date());
				}
				catch(Exception e)
				{
					// do nothing
				}
			}	
			
			
			// count is the number of parts added after userId; fewer parts give more doubling
			// passes below.
			int count = 0;
			if (datetime != null && !datetime.equals(""))
			{
				count++;
				result += "\u00A0" + "\u00A0" + "\u00A0" + "\u00A0" + datetime;
			}
			
			if (imei != null && !imei.equals(""))
			{
				count++;
				result += "\u00A0" + "\u00A0" + "\u00A0" + "\u00A0" + imei;
			}
			
			if (count == 0)
			{
				// Doubling as in padWithTimestampLong: no extra parts give 2^6 = 64 copies, one
				// part gives 16, and two parts give 4.
				for(int ii = 0; ii < 6; ii++)
				{
					result += "\u00A0" + "\u00A0" + "\u00A0" + "\u00A0" + result;
				}
			}
			else if (count == 1)
			{
				for(int ii = 0; ii < 4; ii++)
				{
					result += "\u00A0" + "\u00A0" + "\u00A0" + "\u00A0" + result;
				}
			}
			else if (count == 2)
			{
				for(int ii = 0; ii < 2; ii++)
				{
					result += "\u00A0" + "\u00A0" + "\u00A0" + "\u00A0" + result;
				}
			}
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		return result;
				
	}// end buildInfoLine()..............................................................................................
	
	/*
	 * <b>Purpose</b> format date-time
	 * <b>Caution</b>
	 * @param timeMillis
	 * @return formatted datetime
	 */
	public final String formatDateTime(long timeMillis)
	{
		// if country is korea
		// e.g. 2014.06.23 PM 11:30
		// else
		// e.g. 23/06/2014 11:30 PM
		
		String result = "";
		// Uses 12-hour hh with an AM/PM marker a whose text comes from the default locale; the
		// Korean pattern puts the marker before the time.
		Locale locale = Locale.getDefault();
		
		if (!Locale.KOREA.equals(locale) && !Locale.KOREAN.equals(locale))
		{	
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy\u00A0hh:mm\u00A0a", locale);
			// SimpleDateFormat.format(Object) accepts the long as a Number and treats it as epoch
			// milliseconds.
			result = sdf.format(timeMillis);
		}	
		else
		{	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd\u00A0a\u00A0hh:mm", locale);
			result = sdf.format(timeMillis);
		}
		
		return result;
		
	}// end formatDateTime()............................................................................................
	
	/*
	 * <b>Purpose</b> format date-time
	 * <b>Caution</b>
	 * @param date
	 * @return formatted datetime
	 */
	public final String formatDateTime(java.util.Date date)
	{
		// if country is korea
		// e.g. 2014.06.23 PM 11:30
		// else
		// e.g. 23/06/2014 11:30 PM
		
		String result = "";
		Locale locale = Locale.getDefault();
		
		// Same locale choice and patterns as the long overload, applied to a Date.
		if (!Locale.KOREA.equals(locale) && !Locale.KOREAN.equals(locale))
		{	
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy\u00A0hh:mm\u00A0a", locale);
			result = sdf.format(date);
		}	
		else
		{	
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd\u00A0a\u00A0hh:mm", locale);
			result = sdf.format(date);
		}
		
		return result;
		
	}// end formatDateTime()............................................................................................
	
	/**
	 * <b>Purpose</b> Save Box File to Sd Card
	 * <b>Caution</b>
	*/
	public String saveBoxFile(BoxContentsType boxType, String boxName, String dataToInsert)
	{
		String fullPath = "";
		
		try
		{
			// A null or empty name becomes "transbox"; otherwise boxType decides how the name is
			// cleaned before ".box" is added.
			String fileName = boxName;
			if (fileName == null)
			{
				fileName = "transbox";
			}
			else if (fileName.equals(""))
			{
				fileName = "transbox";	
			}
			else
			{				
				if (boxType == null)
				{					
					// With no type, only the last extension is dropped, e.g. "photo.v2.jpg"
					// becomes "photo.v2".
					int pos = fileName.lastIndexOf('.');
					if (pos > -1)
						fileName = fileName.substring(0, fileName.lastIndexOf('.'));
				}
				else
				{					
					switch (boxType)
					{
						case MESSAGE:
						
							// Message names may span lines: each run of newlines becomes one space
							// through the placeholder and the ends are trimmed, e.g.
							// "hi\n\nthere\n" becomes "hi there".
							fileName = fileName.replaceAll("\\n+", "EPO!4E08");
							fileName = fileName.replaceAll("EPO!4E08", " ");
							fileName = fileName.trim();						
							
							break;
							
						case IMAGE:
						case VIDEO:	
						case PDF: 
						case AUDIO:
						case FILE:
						case TEXT_FILE:
						
							// File-like types lose their last extension so the saved name ends
							// only in .box, e.g. "report.pdf" gives "report.box".
							int pos = fileName.lastIndexOf('.');
							if (pos > -1)
								fileName = fileName.substring(0, fileName.lastIndexOf('.'));	
							
							break;	
						
						// Other types keep the name as given.
						default: break;
					}
					
				}	
			}
					
			// save to sd card
			File boxFolder = new File(Environment.getExternalStorageDirectory(), "transbox/" + "boxes");
								
			// Always writes to external storage with no mounted check, creating transbox/boxes on
			// first use.
			if (!boxFolder.exists())
				boxFolder.mkdirs();
						
			// An existing file with the same name is replaced, because FileOutputStream truncates
			// it on open.
			fullPath = boxFolder.getPath() + "/" + fileName + ".box";
			
			FileOutputStream fos = null;		
			
			try
			{
				fos = new FileOutputStream(fullPath);
				// getBytes uses the platform default charset, the same one readFileAsString
				// decodes with.
				byte[] bytes = dataToInsert.getBytes();
				fos.write(bytes, 0, bytes.length);
				fos.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				// An empty path tells the caller the write failed.
				fullPath = "";
			}
			catch (IOException e)
			{
				e.printStackTrace();
				fullPath = "";
			}
			finally
			{				
				// On success fos was already closed above; closing a FileOutputStream again has no
				// further effect.
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch(Exception e)
					{
						// do nothing
					}
				}
			}
						
		}			
		catch(Exception e)
		{					
			fullPath = "";
		}
	
		return fullPath;
		
	}// saveBoxFile()........................................................................

	/**
	 * <b>Purpose</b> read File As String
	 * <b>Caution</b>
	 * @param path
	 * @return 
	*/
	public String readFileAsString(String path)
	{
		String result = "";
		FileInputStream fis = null;
		
		try
		{
			fis = new FileInputStream(path);
			// The buffer is sized from File.length cast to int, so the whole file is read into
			// memory at once.
			int size = (int) (new File(path)).length();			
			byte[] buffer = new byte[size];
			fis.read(buffer, 0, size);
			fis.close();
			
			// Decoded with the platform default charset, matching saveBoxFile.
			result = new String(buffer);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			result = "";
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = "";					
		}
		catch (Exception e)
		{
			// Any other exception also gives an empty string, so empty means either a failure or
			// an empty file.
			result = "";
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch(Exception e)
				{
					// do nothing
				}
			}
		}
	
		return result;
		
	}// readFileAsString()............................................................................
		
	/**
	 * <b>Purpose</b> extract YH---LY characters
	 * <b>Caution</b>
	 * @param input
	 * @return 
	*/	
	public String extractYhLyText(String input)
	{
		String yhLyText = "";
		
		if (input != null)
		{
			try
			{
				// All whitespace is removed first so markers split by spaces or line breaks still
				// match.
				input = input.replaceAll("\\s+", ""); // remove all white spaces
				
				if (input != null)
				{
					int index1 = input.indexOf("YH");
					if ((-1) < index1)
					{
						// index2 is counted from the first "YH", so index1 + index2 is the
						// absolute position of the first "LY" after it.
						int index2 = input.substring(index1).indexOf("LY");
						if ((-1) < index2)
						{
							yhLyText = input.substring(index1-1, index1+index2+3);
							// An empty pattern matches between every character, so after trim the
							// characters are separated by single spaces, e.g. "ABC" becomes "A B
							// C".
							yhLyText = yhLyText.replaceAll("", " ").trim();
						}
					}
				}
				
			}
			catch(Exception e)
			{
				
			}
			
		}
		
		// Empty when input is null, when either marker is missing, or when the slice falls outside
		// the string and throws.
		return yhLyText;
		
	}// extractYhLyText()..................................................................
	
	/**
	 * <b>Purpose</b> date To Unix Time
	 * <b>Caution</b>
	 * @param date
	 * @return unix timestamp
	*/
	public final long dateToUnixTime(Date date, long dateTimeDuration)
	{
		long unixTime = 0;
		
		try
		{
			// dateTimeDuration is milliseconds added before converting; dividing by 1000
			// truncates, so 1999 ms after the epoch gives 1, and a null date returns 0.
			Date _dateTime = new Date(date.getTime() + dateTimeDuration);
			unixTime = _dateTime.getTime() / 1000;
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		return unixTime;
		
	}// end dateToUnixTime()......................................................................................
	
	/**
	 * <b>Purpose</b> year Month Day To Unix Timestamp 
	 * <b>Caution</b>
	 * @param year	yyyy
	 * @param month	0-11
	 * @param day	1-31
	 * @return 
	*/
	public final long ymdToUnixTime(int year, int month, int day)
	{
		long unixTime = 0;
		
		// Starts from the current time in the default time zone and overwrites every field down to
		// milliseconds, so the result is local midnight of the given day.
		Calendar cal = Calendar.getInstance();
		try
		{
			cal.set(Calendar.YEAR, year);
			// month is 0-based, so 0 is January; the lenient Calendar rolls out-of-range values
			// over, e.g. day 32 of month 0 becomes the first of month 1.
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0); 
			
			java.util.Date date = cal.getTime();
			Date _date = new Date(date.getTime());			
			// Seconds since the epoch; the copy into a second Date keeps the same value.
			unixTime = _date.getTime() / 1000;
		}
		catch(Exception e)
		{
			// do nothing
		}		
		
		return unixTime;
		
	}// end ymdToUnixTime().........................................................................................
	
	/**
	 * <b>Purpose</b> compare unix time with input value
	 * <b>Caution</b>
	 * @param inputUnixTime
	 * @return true: current unix time is same or after input value
	 *         false: current unix time is before input value	
	 */
	public final boolean isNotBefore(long inputUnixTime)
	{
		// Starts true, so an error counts as already reached; equal times also give true.
		boolean result = true;
		
		try
		{
			// Compares in whole seconds, so the current time is truncated before the test.
			long netUnixTime = dateToUnixTime(new Date(), 0);			
			if (netUnixTime < inputUnixTime)
				result = false;
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		return result;
		
	}// end isNotBefore()......................................................................................
	
	/*
	 * <b>Purpose</b> put a space between every character
	 * <b>Caution</b>
	 * @param inputString
	 * @return modified string
	 */
	public String trimEdgeChars(String inputString)
	{
		// null and empty input come back unchanged.
		String modified = inputString;
		
		try
		{
			if (inputString != null)
			{
				if (!inputString.equals(""))
				{
					String temp = null;
					// The empty pattern matches at every boundary, so "ab" becomes " a b ", and
					// cutting the first and last character then gives "a b".
					temp = inputString.replaceAll("", " "); // insert a space before, between and after all characters
					
					try
					{
						// drop the leading and trailing space
						modified = temp.substring(1, temp.length() - 1);					
					}
					catch(Exception e)
					{
						modified = temp;
					}
					
				}
				
			}
				
		}
		catch(Exception e)
		{
			modified = inputString;
		}
	
		return modified;
		
	}// end trimEdgeChars()..............................................................................................

	/*
	 * <b>Purpose</b> scale By density
	 * <b>Caution</b>
	 * @param context
	 * @param inputDimension(float)
	 * @return modified dimension(float)
	 */
	public static float scaleByDensity(Context context, float inputDimension)
	{	
		// Multiplies by the display density without rounding, e.g. 10 at density 3.0 gives 30.0; a
		// null context leaves the input unchanged.
		float modifiedDimension = inputDimension;
		
		try
		{
			final float scale = context.getResources().getDisplayMetrics().density;
			modifiedDimension = inputDimension * scale;
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		return modifiedDimension;
		
	}// end scaleByDensity().........................................................................................
	
	/*
	 * <b>Purpose</b> bitmap To jpeg byte[]
	 * <b>Caution</b>
	 * @param bitmap
	 * @return
	 */
	public byte[] bitmapToJpegBytes(Bitmap bitmap)
	{
		// Encodes at quality 100 into memory; nothing here catches a failure, so a null bitmap
		// throws to the caller.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , baos);
	
		return baos.toByteArray();
		
	}// end bitmapToJpegBytes()....................................................................................	
	/**
	 * <b>Purpose</b> get Temp File Path
	 * <b>Caution</b>
	 * @param originalFilePath
	 * @return 
	*/
	public String getTempFilePath(String originalFilePath)
	{
		String fileName = null;
		String extension = null;
		
		if (originalFilePath != null)
		{
			// Keeps the text from the last dot on, so "/a/b/photo.JPG" gives the name "tmps_.jpg";
			// every file with one extension maps to the same temp path.
			int pos = originalFilePath.lastIndexOf(".");
			if (pos > -1)
				extension = originalFilePath.substring(pos, originalFilePath.length());
		}		
		
		// Without a dot the whole original value is used as the name, including any directories in
		// it.
		if (extension != null)
			fileName = "tmps_" + extension.toLowerCase();
		else
			fileName = originalFilePath;
			
		String applicationStorage = "";
		
		try
		{
			applicationStorage = android.os.Environment.getExternalStorageState();
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		// A null state means the storage state could not be read; the internal files directory is
		// then used.
		if(applicationStorage == null) 
		{
			try
			{
				File parentDir = new File(activity.getFilesDir(), "transbox/" + "tmp");
				if(!parentDir.exists()) {
					parentDir.mkdirs();
				}
			}
			catch(Exception e) {
				// do nothing
			}
			
			try
			{
				// The path is returned even if mkdirs failed; a null activity throws here instead,
				// and the catch leads to the empty result at the end.
				return activity.getFilesDir() + "/" + "transbox/" +  "tmp/" + fileName;
			}
			catch(Exception e) {
				// do nothing
			}
					
		} 
		else if (android.os.Environment.MEDIA_MOUNTED.equals(applicationStorage)) 
		{
			try
			{
				File parentDir = new File(android.os.Environment.getExternalStorageDirectory(), "transbox/" + "tmp" );
				if(!parentDir.exists()) {
					parentDir.mkdirs();
				}
			}
			catch(Exception e) {
				// do nothing
			}
			
			try
			{
				// Mounted external storage puts the file under transbox/tmp at the storage root.
				return android.os.Environment.getExternalStorageDirectory() + "/" + "transbox/" +  "tmp/" + fileName;
			}
			catch(Exception e) {
				// do nothing
			}
			
		}
		else 
		{
			try
			{
				File parentDir = new File(activity.getFilesDir(),"transbox/" +  "tmp");
				if(!parentDir.exists()) {
					parentDir.mkdirs();
				}
			}
			catch(Exception e) {
				// do nothing
			}
			
			try
			{
				return activity.getFilesDir() + "/" + "transbox/" + "tmp/" + fileName;
			}
			catch(Exception e) {
				// do nothing
			}						
		}
		
		// Reached only when the chosen branch threw; callers then get an empty string, not null.
		return "";
		
	}// end getTempFilePath().......................................................................
	
	/*
	 * <b>Purpose</b> get Tmp Bin Path
	 * <b>Caution</b>
	 * @return
	 */
	public String getTmpBinPath()
	{
		// Same storage choice and folder creation as getTempFilePath, but the file name is always
		// tmp_bin.
		String applicationStorage = "";
		
		try
		{
			applicationStorage = android.os.Environment.getExternalStorageState();
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		if(applicationStorage == null) 
		{
			try
			{
				File parentDir = new File(activity.getFilesDir(), "transbox/" + "tmp");
				if(!parentDir.exists()) {
					parentDir.mkdirs();
				}
			}
			catch(Exception e) {
				// do nothing
			}
			
			try
			{
				return activity.getFilesDir() + "/" + "transbox/" +  "tmp/tmp_bin";
			}
			catch(Exception e) {
				// do nothing
			}
		
		} 
		else if (android.os.Environment.MEDIA_MOUNTED.equals(applicationStorage)) 
		{
			try
			{
				File parentDir = new File(android.os.Environment.getExternalStorageDirectory(), "transbox/" + "tmp" );
				if(!parentDir.exists()) {
					parentDir.mkdirs();
				}
			}
			catch(Exception e) {
				// do nothing
			}
			
			try
			{
				return android.os.Environment.getExternalStorageDirectory() + "/" + "transbox/" +  "tmp/tmp_bin";
			}
			catch(Exception e) {
				// do nothing
			}
		}
		else 
		{ 
			try
			{
				File parentDir = new File(activity.getFilesDir(),"transbox/" +  "tmp");
				if(!parentDir.exists()) {
					parentDir.mkdirs();
				}
			}
			catch(Exception e) {
				// do nothing
			}
			
			try
			{
				return activity.getFilesDir() + "/" + "transbox/" + "tmp/tmp_bin";
			}
			catch(Exception e) {
				// do nothing
			}
			
		}
		
		return "";
		
	}// end getTmpBinPath().........................................................................
	
	/*
	 * <b>Purpose</b> get tmp bin file path
	 * <b>Caution</b>
	 * @return
	*/
	public String getTmpBinFilePath()
	{
		// Gives the same path as getTmpBinPath in every branch.
		String applicationStorage = "";
		
		try
		{
			applicationStorage = android.os.Environment.getExternalStorageState();
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		if(applicationStorage == null) 
		{
			try
			{
				File parentDir = new File(activity.getFilesDir(), "transbox/" + "tmp");
				if(!parentDir.exists()) {
					parentDir.mkdirs();
				}
			}
			catch(Exception e) {
				// do nothing
			}
			
			try
			{			
				return activity.getFilesDir() + "/" + "transbox/" +  "tmp/tmp_bin";
			}
			catch(Exception e) {
				// do nothing
			}
		
		} 
		else if (android.os.Environment.MEDIA_MOUNTED.equals(applicationStorage)) 
		{
			try
			{
				File parentDir = new File(android.os.Environment.getExternalStorageDirectory(), "transbox/" + "tmp" );
				if(!parentDir.exists()) {
					parentDir.mkdirs();
				}
			}
			catch(Exception e) {
				// do nothing
			}
			
			try
			{
				return android.os.Environment.getExternalStorageDirectory() + "/" + "transbox/" +  "tmp/tmp_bin";
			}
			catch(Exception e) {
				// do nothing
			}
			
		}
		else 
		{ 
			try
			{
				File parentDir = new File(activity.getFilesDir(),"transbox/" +  "tmp");
				if(!parentDir.exists()) {
					parentDir.mkdirs();
				}
			}
			catch(Exception e) {
				// do nothing
			}
			
			try
			{
				return activity.getFilesDir() + "/" + "transbox/" + "tmp/tmp_bin";
			}
			catch(Exception e) {
				// do nothing
			}
			
		}
		
		return "";
		
	}// end getTmpBinFilePath().......................................................................
	
	/*
	 * <b>Purpose</b> clear Temp Directory
	 * <b>Caution</b>
	 */
	public void clearTempDir()
	{
		// Clears the folder that getTempFilePath and getTmpBinPath write to; the internal branches
		// use context, not activity, so they need the context constructor.
		String applicationStorage = "";
		
		try
		{
			applicationStorage = android.os.Environment.getExternalStorageState();
		}
		catch(Exception e)
		{
			// do nothing
		}
		
		if(applicationStorage == null) 
		{
			try
			{
				File parentDir = new File(context.getFilesDir(), "transbox/" + "tmp");
				// The folder is emptied before delete because File.delete removes only empty
				// directories; the next temp path call creates it again.
				new DirectoryCleaner(parentDir).clean();
				parentDir.delete();
			}
			catch(Exception e) {
				// do nothing
			}
					
		} 
		else if (android.os.Environment.MEDIA_MOUNTED.equals(applicationStorage)) 
		{
			try
			{
				File parentDir = new File(android.os.Environment.getExternalStorageDirectory(), "transbox/" + "tmp" );
				new DirectoryCleaner(parentDir).clean();
				parentDir.delete();
			}
			catch(Exception e) {
				// do nothing
			}
			
		}
		else 
		{ 
			try
			{
				File parentDir = new File(context.getFilesDir(), "transbox/" +  "tmp");
				new DirectoryCleaner(parentDir).clean();			
				parentDir.delete();
			}
			catch(Exception e) {
				// do nothing
			}
			
		}
		
	}// end clearTempDir()........................................................................................
	
	/*
	 * <b>Purpose</b> get Node Text
	 * <b>Caution</b>
	 * @param node
	 * @return
	 */
	public final String getNodeText(AccessibilityNodeInfo node)
	{
		// Text is tried first, then the content description, so nodes that only carry a
		// description still yield text; a null node or both values null give an empty string.
		String text = "";
		
		if(node != null)
		{
			try 
			{
				CharSequence sequence = node.getText();
				if (sequence != null)
				{
					text = sequence.toString();
				}
				else
				{
					sequence = node.getContentDescription();			
					if (sequence != null)
						text = sequence.toString();
				}
			}
			catch(Exception e) 
			{
				// do nothing
			}
			
		}
		
		return text;
		
	}// end getNodeText().............................................................................
	
	/*
	 * <b>Purpose</b> parse Accumulated Node
	 * <b>Caution</b>
	 * @param msg
	 * @return 
	 */
	public final Obj parseAccumulatedNode(AccessibilityNodeInfo msg)
	{
		Obj obj = null;
		
		try
		{
			String cleanText = "";
			
			// Because accumulatedText keeps growing, text split over several nodes can complete
			// the pattern on a later call.
			if (accumulatedText == null)
				accumulatedText = "";
		
			accumulatedText = accumulatedText + getNodeText(msg);
			
			cleanText = accumulatedText;				
		
			cleanText = normalizeUtf8(escapeNonAscii(cleanText));
			
			// The %04x escapes are already lower case; lower-casing the rest keeps all text in one
			// case for the lower-case patterns.
			cleanText = cleanText.toLowerCase();		

			// count separators, up to four
			Pattern pattern = Pattern.compile("\\\\u200d");
			Matcher matcher = pattern.matcher(cleanText);
			int number = 0;
			while (matcher.find())
			{
				number++;
				if(number == 4)
					break;
			}
			
			// The loop stops counting at four, so text with four or more separators enters here.
			if (number == 4)
			{
				// Splitting puts the text before the first separator at index 0 and the three
				// fields between separators at 1 to 3; anything after the fourth separator is
				// ignored.
				String[] item = cleanText.split("\\\\u200d");
				
				// Each field decodes to a decimal string, or to empty when its length or content
				// does not fit the digit scheme.
				String firstId = decodeNumericId(item[1]);
				String secondId = decodeNumericId(item[2]);
				String thirdId = decodeNumericId(item[3]);
			
				String currentUserId = null;
				try
				{
					// The application is looked up once and kept in the field; a context that is
					// not a TransBoxApplication throws ClassCastException, caught below as no
					// current user.
					if (application == null)
					{
						if (activity != null)
						{
							application = (TransBoxApplication)activity.getApplicationContext();
						}
						else if (context != null) 
						{
							application = (TransBoxApplication)context.getApplicationContext();
						}
					}
					
					TransBoxAl al = application.getTransBoxAl();
					if (al != null)
					{
						try
						{
							TransBoxConfigData configData = al.getConfigData();
							if (configData != null)
							{
								currentUserId = configData.getKeyC();
							}
							else
							{
								// When no config is loaded yet, the config file is set up and
								// loaded and the read is tried once more.
								al.initConfigFile();
								al.loadConfig();
								
								configData = al.getConfigData();
								if (configData != null)
								{
									currentUserId = configData.getKeyC();
								}		
							}
												
						}
						catch(Exception e)
						{
							// do nothing
							currentUserId = null;
						}
					}
					
				}
				catch(Exception e)
				{
					currentUserId = null;
				}
				
						
				if (currentUserId != null && !currentUserId.equals(""))
				{
					if (secondId != null)
					{
						if (!secondId.equals(""))
						{
							if (thirdId != null)
							{
								if (!thirdId.equals(""))
								{
									// A match needs a non-empty current user key equal to the
									// second or third ID; the first ID is carried along but never
									// compared.
									if (currentUserId.equals(secondId) || currentUserId.equals(thirdId))
									{
										obj = new Obj();
										
										obj.setFirstId(firstId);
										obj.setSecondId(secondId);
										obj.setThirdId(thirdId);
										// The Obj holds the whole accumulated buffer, not just the
										// latest node's text.
										obj.setSourceText(accumulatedText);
									}
								}
							}
						}
					}
				}
	
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// null means no match or a failure; accumulatedText is kept either way.
		return obj;
		
	}// end parseAccumulatedNode()...........................................................................................
	
	/*
	 * <b>Purpose</b> parse Node Information
	 * <b>Caution</b>
	 * @param msg
	 * @return 
	 */
	public final Obj parseNodeInfo(AccessibilityNodeInfo msg)
	{
		Obj obj = null;
		
		try
		{
			// Same steps as parseAccumulatedNode on a single node's text, so accumulatedText is
			// neither read nor changed.
			String nodeText = getNodeText(msg);
								
			String cleanText = normalizeUtf8(escapeNonAscii(nodeText));
			cleanText = cleanText.toLowerCase();		

			// count separators, up to four
			Pattern pattern = Pattern.compile("\\\\u200d");
			Matcher matcher = pattern.matcher(cleanText);
			int number = 0;
			while (matcher.find())
			{
				number++;
				if(number == 4)
					break;
			}
			
			if (number == 4)
			{
				String[] item = cleanText.split("\\\\u200d");
				
				String firstId = decodeNumericId(item[1]);
				String secondId = decodeNumericId(item[2]);
				String thirdId = decodeNumericId(item[3]);
						
				String currentUserId = null;
				try
				{
					if (application == null)
					{
						if (activity != null)
						{
							application = (TransBoxApplication)activity.getApplicationContext();
						}
						else if (context != null) 
						{
							application = (TransBoxApplication)context.getApplicationContext();
						}
					}
					
					TransBoxAl al = application.getTransBoxAl();
					if (al != null)
					{
						try
						{
							TransBoxConfigData configData = al.getConfigData();
							if (configData != null)
							{
								currentUserId = configData.getKeyC();
							}
							else
							{
								al.initConfigFile();
								al.loadConfig();
								
								configData = al.getConfigData();
								if (configData != null)
								{
									currentUserId = configData.getKeyC();
								}		
							}
												
						}
						catch(Exception e)
						{
							// do nothing
							currentUserId = null;
						}
					}
					
				}
				catch(Exception e)
				{
					currentUserId = null;
				}
				
				if (currentUserId != null && !currentUserId.equals(""))
				{
					if (secondId != null)
					{
						if (!secondId.equals(""))
						{
							if (thirdId != null)
							{
								if (!thirdId.equals(""))
								{
									if (currentUserId.equals(secondId) || currentUserId.equals(thirdId))
									{							
										obj = new Obj();
										
										obj.setFirstId(firstId);
										obj.setSecondId(secondId);
										obj.setThirdId(thirdId);
										// The source text is the raw node text, before escaping
										// and lower-casing.
										obj.setSourceText(nodeText);									
									}
								}							
							}
						}
					}							
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return obj;
		
	}// end parseNodeInfo()...........................................................................................
	
	/**
	 * <b>Purpose</b> parse Text Message
	 * <b>Caution</b>
	 * @param msg
	 * @return
	*/
	public final Obj parseTextMessage(String msg)
	{
		Obj obj = null;
		
		try
		{
			String cleanText = "";
			
			// Same parsing on a plain string; a null msg throws inside escapeNonAscii and is
			// caught, returning null.
			cleanText = msg;
			
			cleanText = normalizeUtf8(escapeNonAscii(cleanText));
			
			cleanText = cleanText.toLowerCase();		

			// count separators, up to four
			Pattern pattern = Pattern.compile("\\\\u200d");
			Matcher matcher = pattern.matcher(cleanText);
			int number = 0;
			while (matcher.find())
			{
				number++;
				if(number == 4)
					break;
			}
			
			if (number == 4)
			{
				String[] item = cleanText.split("\\\\u200d");
				
				String firstId = decodeNumericId(item[1]);
				String secondId = decodeNumericId(item[2]);
				String thirdId = decodeNumericId(item[3]);
			
				String currentUserId = null;
				try
				{
					if (application == null)
					{
						if (activity != null)
						{
							application = (TransBoxApplication)activity.getApplicationContext();
						}
						else if (context != null) 
						{
							application = (TransBoxApplication)context.getApplicationContext();
						}
					}
					
					TransBoxAl al = application.getTransBoxAl();
					if (al != null)
					{
						try
						{
							TransBoxConfigData configData = al.getConfigData();
							if (configData != null)
							{
								currentUserId = configData.getKeyC();
							}
							else
							{
								al.initConfigFile();
								al.loadConfig();
								
								configData = al.getConfigData();
								if (configData != null)
								{
									currentUserId = configData.getKeyC();
								}		
							}
												
						}
						catch(Exception e)
						{
							// do nothing
							currentUserId = null;
						}
					}
					
				}
				catch(Exception e)
				{
					currentUserId = null;
				}
				
				
				if (currentUserId != null && !currentUserId.equals(""))
				{
					if (secondId != null)
					{
						if (!secondId.equals(""))
						{
							if (thirdId != null)
							{
								if (!thirdId.equals(""))
								{
									if (currentUserId.equals(secondId) || currentUserId.equals(thirdId))
									{
										obj = new Obj();
										
										obj.setFirstId(firstId);
										obj.setSecondId(secondId);
										obj.setThirdId(thirdId);
										// The original message, not the cleaned copy, is stored.
										obj.setSourceText(msg);
									}
								}							
							}
						}
					}
				}
					
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return obj;
		
	}// end parseTextMessage()...........................................................................................
	
	/**
	 * <b>Purpose</b> escape Non Ascii
	 * <b>Caution</b>
	 * @param string1
	 * @return
	*/
	private String escapeNonAscii(String string1)
	{
		StringBuilder builder = new StringBuilder(string1.length());
		// The Formatter writes straight into builder, so escapes and plain characters stay in
		// their original order.
		Formatter formatter = new Formatter(builder);
		for (char c : string1.toCharArray())
		{
			if (c < 128)
			{
				builder.append(c);
			}
			else
			{
				formatter.format("\\u%04x", (int) c);
			}
		}
		return builder.toString();
		
	}// end escapeNonAscii()..........................................................................................
	
	/**
	 * <b>Purpose</b> normalize utf8 encoding text
	 * <b>Caution</b>
	 * @param msg
	 * @return
	*/
	public String normalizeUtf8(String msg)
	{
		String s = "";
		try
		{
			// Input from escapeNonAscii is pure ASCII, so encoding to UTF-8 and decoding back
			// returns the same text.
			byte[] r = msg.getBytes("UTF8");
			s = new String(r, "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		// On an encoding error an empty string is returned, which contains no separators, so
		// parsing finds no match.
		return s;
		
	}// end normalizeUtf8()...........................................................................................
	
	/**
	 * <b>Purpose</b> decode Numeric ID
	 * <b>Caution</b>
	 * @param numId
	 * @return 
	*/
	private final String decodeNumericId(String numId)
	{
		// Returns a digit string only when every chunk maps fully to digits and the joined text
		// parses as a long; otherwise empty.
		String number = "";
		
		try
		{
			String p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11;
			p1 = p2 = p3 = p4 = p5 = p6 = p7 = p8 = p9 = p10 = p11 = "";
			
			if (numId == null)
			{
				return number;
			}
			else
			{
				if (numId.equals(""))
					return number;
			}
			
			// each 24 characters encode one digit
			if (numId.length() == 24)
				p1 = replaceZeroWidthDigits(numId.substring(0, 24));
			else if (numId.length() == 48)
			{
				// Each chunk is 24 characters: four escaped marks of six characters each
				// (backslash, u, four hex digits) standing for one digit, so lengths 24 to 264 in
				// steps of 24 allow one to eleven digits and any other length returns empty.
				p1 = replaceZeroWidthDigits(numId.substring(0, 24));
				p2 = replaceZeroWidthDigits(numId.substring(24, 48));				
			}
			else if (numId.length() == 72)
			{
				p1 = replaceZeroWidthDigits(numId.substring(0, 24));
				p2 = replaceZeroWidthDigits(numId.substring(24, 48));
				p3 = replaceZeroWidthDigits(numId.substring(48, 72));
			}
			else if (numId.length() == 96)
			{
				p1 = replaceZeroWidthDigits(numId.substring(0, 24));
				p2 = replaceZeroWidthDigits(numId.substring(24, 48));
				p3 = replaceZeroWidthDigits(numId.substring(48, 72));
				p4 = replaceZeroWidthDigits(numId.substring(72, 96));
			}
			else if (numId.length() == 120)
			{
				p1 = replaceZeroWidthDigits(numId.substring(0, 24));
				p2 = replaceZeroWidthDigits(numId.substring(24, 48));
				p3 = replaceZeroWidthDigits(numId.substring(48, 72));
				p4 = replaceZeroWidthDigits(numId.substring(72, 96));
				p5 = replaceZeroWidthDigits(numId.substring(96, 120));
			}
			else if (numId.length() == 144)
			{
				p1 = replaceZeroWidthDigits(numId.substring(0, 24));
				p2 = replaceZeroWidthDigits(numId.substring(24, 48));
				p3 = replaceZeroWidthDigits(numId.substring(48, 72));
				p4 = replaceZeroWidthDigits(numId.substring(72, 96));
				p5 = replaceZeroWidthDigits(numId.substring(96, 120));
				p6 = replaceZeroWidthDigits(numId.substring(120, 144));
			}
			else if (numId.length() == 168)
			{
				p1 = replaceZeroWidthDigits(numId.substring(0, 24));
				p2 = replaceZeroWidthDigits(numId.substring(24, 48));
				p3 = replaceZeroWidthDigits(numId.substring(48, 72));
				p4 = replaceZeroWidthDigits(numId.substring(72, 96));
				p5 = replaceZeroWidthDigits(numId.substring(96, 120));
				p6 = replaceZeroWidthDigits(numId.substring(120, 144));
				p7 = replaceZeroWidthDigits(numId.substring(144, 168));
			}
			else if (numId.length() == 192)
			{
				p1 = replaceZeroWidthDigits(numId.substring(0, 24));
				p2 = replaceZeroWidthDigits(numId.substring(24, 48));
				p3 = replaceZeroWidthDigits(numId.substring(48, 72));
				p4 = replaceZeroWidthDigits(numId.substring(72, 96));
				p5 = replaceZeroWidthDigits(numId.substring(96, 120));
				p6 = replaceZeroWidthDigits(numId.substring(120, 144));
				p7 = replaceZeroWidthDigits(numId.substring(144, 168));
				p8 = replaceZeroWidthDigits(numId.substring(168, 192));
			}
			else if (numId.length() == 216)
			{
				p1 = replaceZeroWidthDigits(numId.substring(0, 24));
				p2 = replaceZeroWidthDigits(numId.substring(24, 48));
				p3 = replaceZeroWidthDigits(numId.substring(48, 72));
				p4 = replaceZeroWidthDigits(numId.substring(72, 96));
				p5 = replaceZeroWidthDigits(numId.substring(96, 120));
				p6 = replaceZeroWidthDigits(numId.substring(120, 144));
				p7 = replaceZeroWidthDigits(numId.substring(144, 168));
				p8 = replaceZeroWidthDigits(numId.substring(168, 192));
				p9 = replaceZeroWidthDigits(numId.substring(192, 216));
			}
			else if (numId.length() == 240)
			{
				p1 = replaceZeroWidthDigits(numId.substring(0, 24));
				p2 = replaceZeroWidthDigits(numId.substring(24, 48));
				p3 = replaceZeroWidthDigits(numId.substring(48, 72));
				p4 = replaceZeroWidthDigits(numId.substring(72, 96));
				p5 = replaceZeroWidthDigits(numId.substring(96, 120));
				p6 = replaceZeroWidthDigits(numId.substring(120, 144));
				p7 = replaceZeroWidthDigits(numId.substring(144, 168));
				p8 = replaceZeroWidthDigits(numId.substring(168, 192));
				p9 = replaceZeroWidthDigits(numId.substring(192, 216));
				p10 = replaceZeroWidthDigits(numId.substring(216, 240));
			}
			else if (numId.length() == 264)
			{
				p1 = replaceZeroWidthDigits(numId.substring(0, 24));
				p2 = replaceZeroWidthDigits(numId.substring(24, 48));
				p3 = replaceZeroWidthDigits(numId.substring(48, 72));
				p4 = replaceZeroWidthDigits(numId.substring(72, 96));
				p5 = replaceZeroWidthDigits(numId.substring(96, 120));
				p6 = replaceZeroWidthDigits(numId.substring(120, 144));
				p7 = replaceZeroWidthDigits(numId.substring(144, 168));
				p8 = replaceZeroWidthDigits(numId.substring(168, 192));
				p9 = replaceZeroWidthDigits(numId.substring(192, 216));
				p10 = replaceZeroWidthDigits(numId.substring(216, 240));
				p11 = replaceZeroWidthDigits(numId.substring(240, 264));
			}
			else
				return "";
			
			// Unused parts stay empty, so joining all eleven yields just the decoded digits in
			// order, e.g. chunks for 4, 0 and 2 give "402".
			String temp = p1 + p2 + p3 + p4 + p5 + p6 + p7 + p8 + p9 + p10 + p11;
			
			try
			{
				// Parsing only validates: a chunk that matched no pattern keeps escape text and
				// fails here, while the text itself is returned, so leading zeros as in "007" are
				// kept.
				long ignored = Long.parseLong(temp);
				number = temp;
			}
			catch(Exception e)
			{
				number = "";
			}									
		}
		catch(Exception e)
		{
			e.printStackTrace();
			number = "";
		}	
		
		return number;
		
	}// end decodeNumericId()........................................................................................
	
	private final String replaceZeroWidthDigits(String chunk)
	{
		// A null or empty chunk gives an empty string, which contributes nothing to the joined
		// number.
		String d = "";
		
		try
		{
			if (chunk == null)
				return d;
			
			if (chunk.equals(""))
				return d;
		
			// A chunk is exactly one digit's four marks, so exactly one pattern can match it; a
			// chunk that fits none keeps its escape text, which fails the later parse.
			d = chunk.replaceAll(digitZero, "0")
					  .replaceAll(digitOne, "1")
					  .replaceAll(digitTwo, "2")
					  .replaceAll(digitThree, "3")
					  .replaceAll(digitFour, "4")
					  .replaceAll(digitFive, "5")
					  .replaceAll(digitSix, "6")
					  .replaceAll(digitSeven, "7")
					  .replaceAll(digitEight, "8")
					  .replaceAll(digitNine, "9");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			d = "";
		}
		
		return d;
				
	}// end replaceZeroWidthDigits().........................................................................................
	
	// variables -- mask characters ==========================================================
	private String sepZeroWidthSpace = "\\\\u200b";
	/**
	 * Both marks are regex fragments for the six-character escaped text made by escapeNonAscii, so
	 * the digit patterns only work on escaped, lower-cased input.
	 */
	private String sepMongolianVowel = "\\\\u180e";
	
	/**
	 * Each digit is four marks read as binary with the U+180E mark as 1 and U+200B as 0: zero is
	 * 0000, one is 0001, and so on up to nine as 1001.
	 */
	private String digitZero = sepZeroWidthSpace+sepZeroWidthSpace+sepZeroWidthSpace+sepZeroWidthSpace;
	private String digitOne = sepZeroWidthSpace+sepZeroWidthSpace+sepZeroWidthSpace+sepMongolianVowel;
	private String digitTwo = sepZeroWidthSpace+sepZeroWidthSpace+sepMongolianVowel+sepZeroWidthSpace;
	private String digitThree = sepZeroWidthSpace+sepZeroWidthSpace+sepMongolianVowel+sepMongolianVowel;
	private String digitFour = sepZeroWidthSpace+sepMongolianVowel+sepZeroWidthSpace+sepZeroWidthSpace;
	private String digitFive = sepZeroWidthSpace+sepMongolianVowel+sepZeroWidthSpace+sepMongolianVowel;
	private String digitSix = sepZeroWidthSpace+sepMongolianVowel+sepMongolianVowel+sepZeroWidthSpace;
	private String digitSeven = sepZeroWidthSpace+sepMongolianVowel+sepMongolianVowel+sepMongolianVowel;	
	private String digitEight = sepMongolianVowel+sepZeroWidthSpace+sepZeroWidthSpace+sepZeroWidthSpace;
	/**
	 * Four-mark patterns beyond nine, such as 1010, have no entry, so they stay unreplaced and
	 * make decodeNumericId return empty.
	 */
	private String digitNine = sepMongolianVowel+sepZeroWidthSpace+sepZeroWidthSpace+sepMongolianVowel;	
	
	
	public String nullToEmpty(String input) 
	{
		// Only null is replaced; empty and whitespace strings are returned as they are.
		String out = "";
		
		if(input == null) 
		{
			out = "";
		} 
		else 
		{
			out = input;
		}
		
		return out;
		
	}// end nullToEmpty().........................................................................

	/**
	 * The watermark line of a preview shown to someone else: the viewer's name with the date and
	 * time it was shown.
	 */
	public String getWatermarkText(String profileName) {
		String when = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault()).format(new java.util.Date());
		return (profileName == null ? "" : profileName) + " " + when;
	}

}// end class
