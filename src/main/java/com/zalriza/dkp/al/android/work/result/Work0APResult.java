/*
 * Reply type that adds nothing to HttpWorkResult; only its constructors are declared.
 */
package com.zalriza.dkp.al.android.work.result;

import org.json.JSONException;

public class Work0APResult extends HttpWorkResult {

	public Work0APResult() {
	}

	public Work0APResult(String data) throws JSONException {
		super(data);
	}

}
