/*
 * A read-only view of a TransBoxConfigData's install id, read from the config on each call so
 * later changes there are seen.
 */
package com.zalriza.dkp.al.android.work;

public final class TransBoxInstallId {

	private TransBoxConfigData configData;

	public TransBoxInstallId(TransBoxConfigData configData) {
		this.configData = configData;
	}

	/**
	 * Null and the empty string that createEmpty sets both count as no install id.
	 */
	public final boolean hasInstallId() {
		String installId = configData.getInstallId();
		if (installId == null) {
			return false;
		}
		return (installId.length() != 0);
	}

	public final String getInstallId() {
		return configData.getInstallId();
	}

}
