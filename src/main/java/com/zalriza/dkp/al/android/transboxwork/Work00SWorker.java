/*
 * Gathers optional device details and IP-based location, then sends them with the parameter values
 * as a media request through TransBoxAl. It posts one Message with the outcome. Device model and
 * MAC are read only when deviceFlag equals "YES", and location is looked up only when ipFlag
 * equals "YES". Both lookups swallow their own errors, so the request is still sent. Only the
 * final request step can produce an HTTP-failure or exception message.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.work.result.Work00SResult;
import com.zalriza.dkp.al.android.x.co.di.XDeviceInfo;
import com.zalriza.dkp.al.android.x.co.di.XDeviceIpInfo;

import org.json.JSONObject;

public class Work00SWorker extends Worker
{
    private Work00SWorkerParam param;
	
	public Work00SWorker(TransBoxApplication app, Handler handler, Work00SWorkerParam param)
	{
		super(app, handler);
		this.param = param;
	}

	public void run()
	{
		// These empty strings are what gets sent when the device step is off or fails.
		String deviceModel = "";
		String deviceMac   = "";
		
		// The match is case-sensitive, so "yes" or null skips this step.
		if (this.param.deviceFlag != null && this.param.deviceFlag.equals("YES"))
		{
			try
			{
				// If this read throws, both values stay empty. If only the next read throws, the
				// model is kept and the MAC stays empty.
				deviceModel = XDeviceInfo.getInfo(this.application, XDeviceInfo.Device.DEVICE_HARDWARE_MODEL);
				deviceMac   = XDeviceInfo.getInfo(this.application, XDeviceInfo.Device.DEVICE_MAC_ADDRESS);
			}
			catch (Exception e)
			{
				
			}
		}

		String ipCountryCode = "";
		String ipCountryName = "";
		String ipRegionName  = "";
		String ipCity        = "";
		String ipTimeZone    = "";
		
		if (this.param.ipFlag != null && this.param.ipFlag.equals("YES"))
		{
			try
			{
				String sResponse = new XDeviceIpInfo().fetch("http://api.ipstack.com/check?access_key=YOUR_ACCESS_KEY");
				JSONObject json = null;
				// A failed fetch or a response that is not a JSON object lands in the outer catch,
				// leaving all five values empty.
				json = new JSONObject(sResponse);

				try
				{
					// getString throws on the first missing key. With no region_name, for example,
					// country code and name are kept, while region, city and time zone stay empty.
					ipCountryCode = json.getString("country_code");
					ipCountryName = json.getString("country_name");
					ipRegionName  = json.getString("region_name");
					ipCity        = json.getString("city");
					ipTimeZone    = json.getString("time_zone");
				}
				catch (Exception e2)
				{
					// values not read so far stay empty
				}
			}
			catch (Exception e)
			{
				
			}
		}
		
		Message msg;
	
		try
		{
			TransBoxAl al = this.application.getTransBoxAl();

			Work00SResult workResult = new Work00SResult();
			// Both flags are also sent as given, so the receiver can tell a skipped lookup from
			// one that failed.
			al.sendMediaRequest(workResult, this.param.transBoxCode
					                            , deviceModel
					                            , deviceMac
					                            , ipCountryCode
					                            , ipCountryName
					                            , ipRegionName
					                            , ipCity
					                            , ipTimeZone
					                            , this.param.opi
					                            , this.param.deviceFlag
					                            , this.param.eco
					                            , this.param.ipFlag); 

			if (!workResult.isSuccess())
			{
				msg = this.messageForHttpResult(workResult);
			}
			else
			{
				msg = this.messageForResult(workResult.toJson());
			}
		}
		catch (Exception e)
		{
			msg = this.messageForException(e);
		}
	
		this.handler.sendMessage(msg);
	}
}
