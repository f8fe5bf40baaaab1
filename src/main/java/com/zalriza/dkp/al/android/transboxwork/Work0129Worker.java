/*
 * Fetches a notice for param.code and fills that same param with the key id, type and encrypted
 * flag, a sameKey check against the stored config, and up to five payload byte arrays. Type "1"
 * payloads are plain Base64. For other types the payloads are decrypted with a common key
 * unwrapped by the device's private key, and only when the encrypted flag reads true. Every
 * outcome sets param.status and posts param through messageForRetry; messageForException is used
 * only when building the error status itself fails.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.R;
import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.eversafe.EversafeUtil;
import com.zalriza.dkp.al.android.eversafe.SessionTokenUpdateWorker;
import com.zalriza.dkp.al.android.util.ResourceStringUtil;
import com.zalriza.dkp.al.android.work.TransBoxConfigData;
import com.zalriza.dkp.al.android.work.TransBoxPki;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKey;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKeyAes128;
import com.zalriza.dkp.al.android.work.box.TransBoxDataKeyXor;
import com.zalriza.dkp.al.android.work.result.HttpWorkResult;
import com.zalriza.dkp.al.android.work.result.Work0129Result;

import org.spongycastle.util.encoders.Base64;

public class Work0129Worker extends Worker {

	private Work0129WorkerParam param;

	public Work0129Worker(TransBoxApplication application, Handler handler,
			Work0129WorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg;

		try {
			TransBoxAl al = application.getTransBoxAl();

			SessionTokenUpdateWorker tokenWorker = new SessionTokenUpdateWorker();
			tokenWorker.refreshToken(10077);
			EversafeUtil.getAndroidId();

			String code = param.code;
			Work0129Result result = new Work0129Result();
			al.sendNoticeRequest(result, code);

			if (result.isSuccess()) {

				param.keyId = result.getValueA();
				param.type = result.getValueB();
				param.encrypted = result.getValueC();
				TransBoxConfigData config = al.getConfigData();
				// Both values must be non-null and equal. For example, a keyId of "k1" with a
				// stored first part of "k1" gives true, while a null on either side gives false.
				if (config.getFirstPart() != null && param.keyId != null
						&& param.keyId.equals(config.getFirstPart())) {
					param.sameKey = true;
				} else {
					param.sameKey = false;
				}

				// The type is compared with the string "1", and a null type falls through to the
				// else branch.
				if (param.type != null && param.type.equals(String.valueOf(1))) {
					String value1 = result.getValueE();
					String value2 = result.getValueF();
					String value3 = result.getValueG();
					String value4 = result.getValueH();
					String value5 = result.getValueI();
					// Null or empty fields are skipped, so the matching dataPart keeps its
					// previous value, which is null on a fresh param.
					if (value1 != null && value1.length() > 0) {
						param.dataPart1 = Base64.decode(value1);
					}
					if (value2 != null && value2.length() > 0) {
						param.dataPart2 = Base64.decode(value2);
					}
					if (value3 != null && value3.length() > 0) {
						param.dataPart3 = Base64.decode(value3);
					}
					if (value4 != null && value4.length() > 0) {
						param.dataPart4 = Base64.decode(value4);
					}
					if (value5 != null && value5.length() > 0) {
						param.dataPart5 = Base64.decode(value5);
					}
				} else {
					// Boolean.valueOf is true only for "true" in any letter case, so any other
					// value, or null, leaves all five dataParts untouched.
					if (Boolean.valueOf(result.getValueC())) {
						// 暗号化
						try {
							TransBoxPki pki = al.getPki();
							String keyBody = result.getValueD();
							String value1 = result.getValueE();
							String value2 = result.getValueF();
							String value3 = result.getValueG();
							String value4 = result.getValueH();
							String value5 = result.getValueI();
							TransBoxDataKey commonKey;
							// The header of keyBody picks the key type, checking the Aes128 header
							// first and then the Xor header. Any other header throws, and the
							// outer catch reports that as a preview error.
							if (TransBoxDataKey.isAes128Header(keyBody)) {
								commonKey = new TransBoxDataKeyAes128()
										.decryptKey(keyBody, pki.getPrivateKey());
							} else if (TransBoxDataKey.isXorHeader(keyBody)) {
								commonKey = new TransBoxDataKeyXor()
										.decryptKey(keyBody, pki.getPrivateKey());
							} else {
								throw new Exception(
										"not implemented encrypt type : 129");
							}
							if (value1 != null && value1.length() > 0) {
								param.dataPart1 = commonKey.decodeBytes(value1);
							}
							if (value2 != null && value2.length() > 0) {
								param.dataPart2 = commonKey.decodeBytes(value2);
							}
							if (value3 != null && value3.length() > 0) {
								param.dataPart3 = commonKey.decodeBytes(value3);
							}
							if (value4 != null && value4.length() > 0) {
								param.dataPart4 = commonKey.decodeBytes(value4);
							}
							if (value5 != null && value5.length() > 0) {
								param.dataPart5 = commonKey.decodeBytes(value5);
							}
						} catch (Exception e) {
							// 復号失敗
							throw e;
						}
					}
				}

				// Status becomes "OK" only when no decryption failure occurred; a failure is
				// reported through the outer catch.
				param.status = "OK";
				msg = messageForRetry(param);

			} else {

				// A failed result still goes out through messageForRetry, with status holding a
				// readable message instead of "OK".
				param.status = errorMessage(result);
				msg = messageForRetry(param);
			}
		} catch (Exception e) {
			try {
				// The exception's toString fills the placeholder of the preview-error string, so
				// the receiver sees the failure text in status.
				String trm = ResourceStringUtil
						.replacePlaceholder(
								this.getResources().getString(R.string.worker_preview_error), e
										.toString());
				param.status = trm;
				msg = messageForRetry(param);
			} catch (Exception eex) {
				// If building that message fails too, the original exception e is reported, not
				// eex.
				msg = messageForException(e);
			}
		}

		handler.sendMessage(msg);
	}

	/**
	 * A rejected result takes precedence over every other flag, so a rejected result that also has
	 * canNotConnect set still gets the wait text. For example, waitSeconds 30 puts "30" into the
	 * template.
	 */
	private String errorMessage(HttpWorkResult result) {
		String msg;
		if (result.rejected) {
			int sec = result.waitSeconds;
			msg = ResourceStringUtil
					.replacePlaceholder(this.getResources().getString(
							R.string.worker_wait_seconds), String.valueOf(sec));
		} else {
			if (result.canNotConnect) {
				msg = this.getResources().getString(R.string.worker_communication_error);
			} else if (result.isHttpError()) {
				msg = this.getResources().getString(R.string.worker_server_error);
			} else if (result.isWc03()) {
				SessionTokenUpdateWorker.doNothing();
				msg = resolveStringResource(result.status);
			} else {
				msg = resolveStringResource(result.status);
			}
		}
		return msg;
	}

}
