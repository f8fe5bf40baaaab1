package kr.co.zalvevik.eversafe;

public final class R {
	private R() {
	}
}
