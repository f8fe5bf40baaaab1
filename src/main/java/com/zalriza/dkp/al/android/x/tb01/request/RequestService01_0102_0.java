package com.zalriza.dkp.al.android.x.tb01.request;

import com.zalriza.dkp.al.android.x.tb01.JsonResult;
import com.zalriza.dkp.al.android.x.tb01.ResponseInfo;
import com.zalriza.dkp.al.android.x.tb01.TB01HttpUtil;

import org.json.JSONObject;

import cz.msebera.android.httpclient.HttpResponse;

/**
 * Registers this install's device information ("a".."t" in argument order) and reads back the
 * auth type code and auth value.
 */
public class RequestService01_0102_0 {

	final String path = "/01/01/02/0";

	/** JsonResponse */
	public JsonResult status;

	public String authTypeCode;
	public String authValue;

	public RequestService01_0102_0(String installId, String countryCode, String languageCode,
			String deviceName, String hardwareModel, String googleAdId, String macAddress, String deviceUuid,
			String deviceSerial, String ipv4Address, String ipv6Address, String networkOperator, String clientIp,
			String ipCountryCode, String ipCountryName, String ipRegionCode, String ipRegionName, String ipCity,
			String ipTimeZone, String appVersion) throws Exception {
		String[] values = {installId, countryCode, languageCode, deviceName, hardwareModel, googleAdId,
				macAddress, deviceUuid, deviceSerial, ipv4Address, ipv6Address, networkOperator, clientIp,
				ipCountryCode, ipCountryName, ipRegionCode, ipRegionName, ipCity, ipTimeZone, appVersion};
		JSONObject data = new JSONObject();
		for (int i = 0; i < values.length; i++) {
			data.put(String.valueOf((char) ('a' + i)), values[i]);
		}
		HttpResponse httpResponse = TB01HttpUtil.post(path, data);
		ResponseInfo responseInfo = new ResponseInfo(httpResponse);
		TB01HttpUtil.checkResponse(responseInfo);
		status = new JsonResult(responseInfo.getBody());
		if (status.isSuccess()) {
			authTypeCode = status.getString("a");
			authValue = status.getString("b");
		}
	}
}
