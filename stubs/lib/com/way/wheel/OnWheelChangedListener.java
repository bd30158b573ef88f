/*
 * A small stand-in for the wheel widget library's OnWheelChangedListener, written for this app from its
 * callers.
 */
package com.way.wheel;

public interface OnWheelChangedListener {
	/** Called when the current item of the wheel moved from oldValue to newValue. */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
