package com.dorberen.util;

/**
 * Callback interface allowing callback methods to be passed around
 */
public interface Callback {
	/**
	 * Callback method to be executed after an action has completed.
	 * 
	 * @param resultCode integer code that identifies the operation being completed
	 * @param result object that gives extra details
	 */
	void whenDone(int resultCode, Object result);
}
