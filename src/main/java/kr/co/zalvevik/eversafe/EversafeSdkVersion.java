package kr.co.zalvevik.eversafe;

public final class EversafeSdkVersion {
	/**
	 * The current version of the SDK.
	 */
	public static final String SDK_VERSION = "0.11.8";
}
