/*
 * Receives the yes or no answer from a DeleteDialog.
 */
package com.ralmetro;

public interface DeleteDialogListener {

	void onPostiveClick();

	void onNegativeClick();

}
