/*
 * Stand-in for the headset display control of the VR glasses (a device). getVideoState reports
 * the state that a run sets: -1 error, 0 dark (headset off), 1 lit (headset on).
 */
package com.haijing.highglass;

public class HmdCtrl {
	private static volatile byte videoState = 1;

	public static byte getVideoState() {
		return videoState;
	}

	/** Sets the state the headset reports, as taking it off (0) or putting it on (1) does. */
	public static void setVideoState(byte state) {
		videoState = state;
	}
}
