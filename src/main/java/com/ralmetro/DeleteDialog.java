/*
 * Asks the user to confirm deleting the named item. The choice is passed to the listener given at
 * construction, and the dialog closes after either answer.
 */
package com.ralmetro;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DeleteDialog extends Dialog implements android.view.View.OnClickListener {

	private DeleteDialogListener dialogListener;
	private Context context;
	Button yes;
	Button no;
	TextView message_tv;
	String message;

	public DeleteDialog(Context context, DeleteDialogListener dialogListener, String message) {
		super(context);
		this.dialogListener = dialogListener;
		this.context = context;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deletedialog);
		setTitle("Delete Hunt");
		this.yes = (Button) findViewById(R.id.btn_yes);
		yes.setOnClickListener(this);
		this.no = (Button) findViewById(R.id.btn_no);
		no.setOnClickListener(this);
		this.message_tv = (TextView) findViewById(R.id.tv_message);
		// The message is concatenated into the prompt, so a null message shows as the text null.
		message_tv.setText("Do you want to delete " + message + " ?");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_no:
			dialogListener.onNegativeClick();
			dismiss();

			break;

		// Every click other than btn_no, including btn_yes, is taken as a positive answer.
		default:
			dialogListener.onPostiveClick();
			dismiss();
			break;

		}

	}
}
