/*
 * Starts Android share intents to send text either by email or by SMS. sendEmail fires an email
 * intent straight away, while sendMessage sends email directly when recipients are given and
 * otherwise first asks the user to pick Email or SMS in a dialog. Both paths in sendMessage start
 * the activity directly when exactly one app can handle the intent and show a chooser otherwise,
 * and any exception it catches is passed to Util.reportException.
 */
package com.dorberen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds ACTION_SEND intents for email, or an ACTION_SENDTO intent for SMS, and starts them from
 * the given Activity.
 */
public class MessageUtil {
	/**
	 * The html flag only sets the MIME type; the body goes through unchanged. Null recipients
	 * leave EXTRA_EMAIL unset, and startActivity throws if no app handles the intent, since
	 * nothing here catches it.
	 */
	public static void sendEmail(String subject, String body, String[] recipients, boolean html, Activity activity)
	{
		final Intent messageIntent = new Intent(Intent.ACTION_SEND);
		if (recipients != null)
			messageIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		messageIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (html)
		{
			messageIntent.setType("text/html");
		}
		else
		{
			messageIntent.setType("text/plain");
		}
		messageIntent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(messageIntent);
	}

	public static void sendMessage(final String subject,
			final String plainTextBody, final String htmlTextBody,
			final String[] recipients, final Activity activity)
	{
		try
		{
			// Created before the user chooses so that the dialog's click listener can fill in this
			// same intent later.
			final Intent messageIntent = new Intent(Intent.ACTION_SEND);
			if (recipients != null)
			{
				messageIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
				messageIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				if (htmlTextBody != null)
				{
					messageIntent.setType("text/html");
					messageIntent.putExtra(Intent.EXTRA_TEXT, htmlTextBody);
				}
				else
				{
					messageIntent.setType("text/plain");
					messageIntent.putExtra(Intent.EXTRA_TEXT, plainTextBody);
				}
				// Exactly one match starts that app directly; zero or several go through the
				// chooser.
				if (activity.getPackageManager().queryIntentActivities(
						messageIntent, 0).size() == 1)
				{
					activity.startActivity(messageIntent);
				}
				else
				{
					activity.startActivity(Intent.createChooser(messageIntent,
							"Send your email in:"));
				}
			}
			else
			{
				// Use a dialog to ask user which messaging service to use.
				CharSequence[] items = { "Email", "SMS" };
				AlertDialog.Builder bldr = new AlertDialog.Builder(activity);
				bldr.setTitle("Gift to friends using");
				bldr.setItems(items, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int item)
					{
						switch (item)
						{
						case 0: // Email
							messageIntent.putExtra(Intent.EXTRA_SUBJECT,
									subject);
							if (htmlTextBody != null)
							{
								messageIntent.setType("text/html");
								messageIntent.putExtra(Intent.EXTRA_TEXT,
										htmlTextBody);
							}
							else
							{
								messageIntent.setType("text/plain");
								messageIntent.putExtra(Intent.EXTRA_TEXT,
										plainTextBody);
							}
							if (activity.getPackageManager()
									.queryIntentActivities(messageIntent, 0)
									.size() == 1)
							{
								activity.startActivity(messageIntent);
							}
							else
							{
								activity.startActivity(Intent.createChooser(
										messageIntent, "Send your email in:"));
							}
							break;
						case 1: // SMS
							// SMS always uses the plain body, even when an HTML body is given. An
							// "smsto:" address with no number opens an SMS composer.
							messageIntent.putExtra("sms_body",
									plainTextBody);
							// Switches the shared intent from ACTION_SEND to ACTION_SENDTO, and
							// the SMS path never sets a subject.
							messageIntent.setAction(Intent.ACTION_SENDTO).setData(Uri.parse("smsto:"));
							if (activity.getPackageManager()
									.queryIntentActivities(messageIntent, 0)
									.size() == 1)
							{
								activity.startActivity(messageIntent);
							}
							else
							{
								activity.startActivity(Intent.createChooser(
										messageIntent,
										"Send your message in:"));
							}
							break;
						}
					}
				});
				final AlertDialog userChoiceDialog = bldr.create();
				userChoiceDialog.show();
			}
		}
		catch (Exception err)
		{
			// Only covers failures up to showing the dialog, because the click handler runs later,
			// outside this try block.
			Util.reportException(err, activity);
		}
	}
}
