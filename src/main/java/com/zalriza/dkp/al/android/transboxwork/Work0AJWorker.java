/*
 * Sends three strings through TransBoxAl's sendCommentFields. On success it takes the returned
 * first value as a token and decrypts it with an AES-128 key manager whose key is the SHA-256 hex
 * of the third string. It stores the plain text as the result's second value, then posts the
 * result's JSON to the handler. A reported failure gets a messageForHttpResult message and any
 * outer exception gets a messageForException message.
 */
package com.zalriza.dkp.al.android.transboxwork;

import android.os.Handler;
import android.os.Message;

import com.zalriza.dkp.al.android.TransBoxApplication;
import com.zalriza.dkp.al.android.core.TransBoxAl;
import com.zalriza.dkp.al.android.secure.ShaCrypt;
import com.zalriza.dkp.al.android.work.TransBoxKeyManagementAes128;
import com.zalriza.dkp.al.android.work.result.Work0AJResult;

public class Work0AJWorker extends Worker {

	private Work0AJWorkerParam param;

	public Work0AJWorker(TransBoxApplication application, Handler handler,
			Work0AJWorkerParam param) {
		super(application, handler);
		this.param = param;
	}

	@Override
	public void run() {
		Message msg = null;

		try {
			TransBoxAl transBoxAl = this.application.getTransBoxAl();

			String part1 = this.param.firstValue;
			String part2 = this.param.secondValue;
			String part3 = this.param.thirdValue;

			Work0AJResult work0AJResult = new Work0AJResult();

			transBoxAl.sendCommentFields(work0AJResult, part1, part2, part3);

			// The success branch comes first here because it does extra work before building the
			// message.
			if (work0AJResult.isSuccess()) {
				String token = work0AJResult.getFirstValue();
				
				// A decryption failure is caught here and does not reach the outer catch, so the
				// caller still gets a success message.
				try {
					// the decryption key is derived from the third request part
					String secretKey = ShaCrypt.sha256Hex(String.valueOf(part3));
					
					// The hex digest is the key text, so the same third value always gives the
					// same key.
					TransBoxKeyManagementAes128 keyManagement = new TransBoxKeyManagementAes128(secretKey);
					work0AJResult.setSecondValue(keyManagement.decrypt(token));
				} catch (Exception e) {
					e.printStackTrace();
					// After a failed decrypt the second value is cleared to null, so the JSON
					// carries no plain text for the token.
					work0AJResult.setSecondValue(null);
				}

				msg = messageForResult(work0AJResult.toJson());
			} else {
				msg = messageForHttpResult(work0AJResult);
			}
			
		} catch (Exception e) {
			msg = messageForException(e);
		}

		this.handler.sendMessage(msg);
	}
}
