/*
 * Adds a progress report, an int and a data object, to Callback's completion hook.
 */
package com.dorberen.util;

public interface AsyncTaskCallback extends Callback {
	void progress(int progress, Object dataObj);
}
