package com.lordaren.android.module;

/**
 * Implemented by the controller bases, which call onCustomerDataChange on resume when the
 * anonymous state flips.
 */
public interface Controller {
	
	/**
	 * Called by controller when current anonymous customer state changed.
	 */
	public abstract void onCustomerDataChange();

}
