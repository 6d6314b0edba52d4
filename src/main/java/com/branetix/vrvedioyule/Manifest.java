/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.branetix.vrvedioyule;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.branetix.vrvedioyule.permission.JPUSH_MESSAGE";
	}
}
