/*
 * Records an outcome as a status string, where only "1" means success and the default "0" means
 * failure.
 */
package com.zalriza.dkp.al.android.work.result;

public class WorkResult {
	public String status = "0";

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSuccess() {
		status = "1";
	}

	/**
	 * Calling equals on the literal keeps a null status from throwing; it simply counts as
	 * failure.
	 */
	public boolean isSuccess() {
		return "1".equals(status);
	}

	public void setFailure() {
		status = "0";
	}

}
