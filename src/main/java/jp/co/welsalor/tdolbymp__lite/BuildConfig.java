package jp.co.welsalor.tdolbymp__lite;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
