/*
 * Callback that receives a boolean check state.
 */
package com.branetix.bluetooth.util;

public interface OnChangedListener {
	public void OnChanged(boolean CheckState);
}
