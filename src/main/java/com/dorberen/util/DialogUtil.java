package com.dorberen.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.Gravity;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * This class contains static helper methods for using dialog boxes in
 * Android applications.
 *
 */
public class DialogUtil {
	private static WeakReference<Context> mContext = new WeakReference<Context>(null); 
	/**
	 * Allows an activity context to be stored which can be used as a context for showing dialogs.
	 * Call this by passing in your main activity in its onCreate() event: a dialog needs an
	 * activity's window, so an application context cannot show one.
	 * 
	 * @param context Context to use as default for dialogs
	 */
	public static void setContext(Context context) {
		// Only a weak reference is kept, so this static field does not keep the activity alive.
		mContext = new WeakReference<Context>(context);
	}
	
	/**
	 * An explicit context always wins. Without one, the stored activity context is used; when
	 * that is also null, the message is logged and null is returned.
	 */
	private static Context configureContext(Context context, String title, String message) {
		if (context != null)
			return context;
		if (mContext.get() == null) {
			// Leave a note in debug logs explaining what the problem is
			System.err.println("Need to call DialogUtil.setApplicationContext before calling showMessage with null context");
			System.err.println("Message to be shown was: " + title + " - " + message);
		}
		System.out.println("Returning application context");
		return mContext.get();
	}
	
    /**
     * Display simple dialog box with neutral button option.
     * 
     * @param context context of application
     * @param title title of dialog box
     * @param message message to be shown in dialog box
     * @param cancelable allow dialog user to cancel message box
     * @param text  title of neutral button
     * @param clickListener event to be run on neutral button click
     */
    public static void showMessage(Context context, 
    							   String title, String message, 
    		                       boolean cancelable, 
                                   String text, 
                                   OnClickListener clickListener) {
    	context = configureContext(context, title, message);    	
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         builder.setTitle(title);
         builder.setMessage(message);
         builder.setCancelable(cancelable);
         builder.setNeutralButton(text, clickListener);
         AlertDialog alert = builder.create();
         // The message view exists only after show(), so centring has to come after it.
         alert.show();
         // Centre message by default
         ((TextView)alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
   }
    
    /**
     * Display simple dialog box with positive and negative button options.
     * 
     * @param context context of application
     * @param title title of dialog box
     * @param message message to be shown in dialog box
     * @param cancelable allow dialog user to cancel message box
     * @param positiveButton title of positive button
     * @param positiveClick event to be run on positive button click
     * @param negativeButton title of negative button
     * @param negativeClick event to be run on negative button click
     */
     public static void showMessage(Context context, 
    		 				 String title, String message, 
    		                 boolean cancelable, 
                             String positiveButton, 
                             OnClickListener positiveClick, 
                             String negativeButton, 
                             OnClickListener negativeClick) {
    	 context = configureContext(context, title, message);    	
         AlertDialog.Builder builder = new AlertDialog.Builder(context);
         builder.setTitle(title);
         builder.setMessage(message);
         builder.setCancelable(cancelable);
         // Set positive button and click handler if specified 
         if (positiveButton != null) {
        	 // A null listener becomes a no-op, and the button still dismisses the dialog. A null
        	 // label leaves that button out entirely.
        	 if (positiveClick == null) {
        		 positiveClick = new DialogInterface.OnClickListener() {
        			 public void onClick(DialogInterface dialog, int id) {}
				 };
        	 }
        	 builder.setPositiveButton(positiveButton, positiveClick);
         }
         // Set negative button and click handler if specified 
         if (negativeButton != null) {
	         if (negativeClick == null) {
	        	 negativeClick = new DialogInterface.OnClickListener() {
	        		 public void onClick(DialogInterface dialog, int id) {}
	        	 };
	         }
	         builder.setNegativeButton(negativeButton, negativeClick);
         }
         AlertDialog alert = builder.create();
         alert.show();
         // Centre message by default
         ((TextView)alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
   }
 /**
   * Display a modal progress dialog box.
   * 
   * @param  context   context of application
   * @param  title     title of dialog box
   * @param  message   message to be shown in dialog box
   */
  public static ProgressDialog makeBlockingProgressDialog(Context context, 
		  String title, String message) {
	 // Returned without being shown, so the caller shows and dismisses it. It is not cancelable,
	 // so back cannot close it. It is indeterminate, so it shows no progress amount.
	 ProgressDialog dialog = new ProgressDialog(context);
	 dialog.setTitle(title);
	 dialog.setMessage(message);
	 dialog.setCancelable(false);
	 dialog.setIndeterminate(true);
	 return dialog;
  }

}
