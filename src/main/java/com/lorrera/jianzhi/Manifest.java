/*
 * Holds the app's custom push-receive permission name as a string constant.
 */
package com.lorrera.jianzhi;

public final class Manifest {
	
	/**
	 * 权限
	 */
	public static final class permission {
		public static final String MIPUSH_RECEIVE = "com.lorrera.jianzhi.permission.MIPUSH_RECEIVE";
	}
}
