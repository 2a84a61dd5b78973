/*
 * Shows a message with a Facebook share button and a "no" button. The share result is reported
 * through a SharedDialogProceed. The constructor only stores its arguments, and onCreate builds
 * the views. A share click registers a result callback on the supplied CallbackManager. Success or
 * failure shows a toast, calls onDone and dismisses the dialog. A cancel calls onError and leaves
 * the dialog open.
 */
package com.ralmetro;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

public class ShowDialog extends Dialog implements View.OnClickListener 
{
	
	ShareButton shareButton;
	CallbackManager callbackManager;
	
	Button no;
	
	Context context;
	
	String message;
	
	ShareLinkContent content;
	
	TextView message_tv;
	
	boolean hide;
	
	SharedDialogProceed proceed;
	
	/**
	 * The arguments are only kept here; they are not used until onCreate inflates the layout.
	 */
	public ShowDialog(Context context, ShareLinkContent shareLinkContent,String message, boolean hide, CallbackManager callbackManager, SharedDialogProceed proceed) 
	{
		super(context);
		
		this.context = context;
		this.content = shareLinkContent;
		this.message = message;
		this.hide = hide;
		this.callbackManager = callbackManager;
		this.proceed = proceed;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.achievement);
		setTitle("Share on Facebook");
		
		shareButton = (ShareButton) findViewById(R.id.btn_yes);
		shareButton.setOnClickListener(this);
		
		no = (Button) findViewById(R.id.btn_no);
		no.setOnClickListener(this);
		
		shareButton.setShareContent(content);
		
		message_tv = (TextView) findViewById(R.id.tv_message);
		message_tv.setText(message);
		
	}
	
	@Override
	public void onClick(View v) 
	{
		// Any click other than on btn_no, in practice the share button, starts sharing.
		if(v.getId() == R.id.btn_no)
			dismiss();
		else
			shareOnFacebook();
		
	}
	
	private void shareOnFacebook() 
	{
		shareButton.setShareContent(content);
		
		// A callback is registered on every share click. The Facebook SDK delivers the result only
		// after the host activity passes its activity results to this CallbackManager.
		shareButton.registerCallback(callbackManager, new FacebookCallback <Sharer.Result> () 
		{
			@Override
			public void onSuccess(Sharer.Result result) 
			{
				System.out.println("22 the result" + result.getPostId());
				Toast.makeText(context, "Story was published to your Facebook wall", Toast.LENGTH_LONG).show();
				
				proceed.onDone();
				dismiss();
			}
			
			@Override
			public void onCancel() {
				// A cancelled share does not dismiss, so the user can try again or press "no".
				proceed.onError();
				
				System.out.println("22 the result");
				
			}
			
			@Override
			public void onError(FacebookException error) {
				error.printStackTrace();
				
				System.out.println("22 the result" + error.getMessage() );
				
				Toast.makeText(context, "unable to share", Toast.LENGTH_SHORT).show();
				
				proceed.onDone();
				dismiss();
				
			}
		});
	}

}
