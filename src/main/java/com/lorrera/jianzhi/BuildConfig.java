package com.lorrera.jianzhi;

public final class BuildConfig {
	
	/**
	 * 指示 DEBUG 模式是开启还是关闭
	 * true或false：开启或关闭
	 */
	public static final boolean DEBUG = true;
}
