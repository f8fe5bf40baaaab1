/*
 * A plain work result, not an HTTP one, that carries a Work00DResult set by the caller; the getter
 * returns null until then.
 */
package com.zalriza.dkp.al.android.work.result;

public class Work00EResult extends WorkResult {
	private Work00DResult work00DResult;
	public Work00EResult() {
		super();
	}

	public final Work00DResult getWork00DResult() {
		return work00DResult;
	}

	public final void setWork00DResult(Work00DResult b) {
		work00DResult = b;
	}
}
