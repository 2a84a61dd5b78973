/*
 * Callbacks a share dialog uses to report the outcome to its caller.
 */
package com.ralmetro;

public interface SharedDialogProceed {
	
	public void onDone();
	
	public void onError();

}
