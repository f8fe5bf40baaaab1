/*
 * Adds nothing to the HTTP result; only an empty one can be built.
 */
package com.zalriza.dkp.al.android.work.result;

public class Work00MResult extends HttpWorkResult {
	public Work00MResult() {
		super();
	}
}
