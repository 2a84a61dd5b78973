/*
 * Sends each message to Android's logcat and also appends it as one line to a per-day file named
 * "yyyy-MM-dd.log" in a "logs" folder under the app's files directory. setContext must be called
 * first: until then getLogDir returns null, so file writing, reading and deleting quietly do
 * nothing while logcat still gets every message. The one-argument overloads work out the tag from
 * the caller's stack frame using fixed frame depths, so those depths depend on the exact chain of
 * calls. readLogFile turns a day's file back into text, optionally filtered by level letter,
 * stripped of its prefix, or coloured as HTML.
 */
package com.dorberen.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Log
{
	/**
	 * Shared by every static method; a null value disables all file operations.
	 */
	private static Context mContext;
	/**
	 * Thirty spaces; tags shorter than this are padded out to 30 columns, and the thread id takes
	 * its left padding from here too. Longer tags are kept whole.
	 */
	private static final String SPACES_STRING = "                              ";

	public static void setContext(Context context)
	{
		mContext = context;
	}

	public static File getLogDir()
	{
		if (mContext == null)
			return null;
		// Only builds the path; the folder itself is created by appendToLogFile on the first
		// write.
		return new File(mContext.getFilesDir().getAbsolutePath() + "/logs/");
	}

	/**
	 * Counts back by calendar days in local time, so daysAgo 0 names today's file and 1 names
	 * yesterday's. Locale.UK keeps the digits in the name ASCII whatever the device locale.
	 */
	public static File getLogFile(int daysAgo)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -daysAgo);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.UK);
		String dateText = dateFormat.format(cal.getTime());
		File logDir = getLogDir();
		if (logDir == null)
			return null;
		return new File(logDir, dateText + ".log");

	}

	public static void deleteLogFilesOlderThanDays(int maxNumberOfDaysOld)
	{
		// Uses 24L so the product is a long: 30 days is 2,592,000,000 ms, which would overflow an
		// int.
		long dateToDeleteBefore = System.currentTimeMillis()
				- (maxNumberOfDaysOld * 24L * 60 * 60 * 1000);
		File logDir = getLogDir();
		if (logDir == null) return;
		File[] allLogFiles = logDir.listFiles();
		// The log directory may not exist yet
		if (allLogFiles == null) return;
		for (int i = 0; i < allLogFiles.length; i++)
		{
			// Judges age by the file's modification time, not the date in its name, and looks at
			// every file in the folder. The d calls below append to today's file, which keeps it
			// fresh.
			if (allLogFiles[i].lastModified() < dateToDeleteBefore)
			{
				d("Deleting log file: " + allLogFiles[i].getName());
				allLogFiles[i].delete();
			}
			else
			{
				d("Keeping log file: " + allLogFiles[i].getName());
			}
		}
	}

	public static void deleteLogFile(int daysAgo)
	{
		File logFile = getLogFile(daysAgo);
		if (logFile == null)
			return;
		if (logFile.exists())
		{
			logFile.delete();
		}
	}

	/**
	 * Opens the file in append mode, writes one line and closes it on every call. The line reads
	 * "level | thread | HH:mm:ss | padded tag | message".
	 */
	public static void appendToLogFile(String loggingLevel, String tag,
			String message)
	{
		if (mContext == null)
			return;
		File logFile = getLogFile(0);
		if (logFile == null)
			return;
		// Creates the logs folder on the first write of the app.
		if (!logFile.getParentFile().exists())
			logFile.getParentFile().mkdirs();
		try
		{
			PrintWriter writer = new PrintWriter(new BufferedWriter(
					new FileWriter(logFile, true), 1024));
			String realTag = tag;
			StringBuilder realTagBuilder = new StringBuilder(tag);
			// For example, a 10-character tag gets 20 spaces, giving a 30-character column.
			if (realTag.length() < SPACES_STRING.length())
			{
				realTagBuilder.append(SPACES_STRING
						.substring(realTag.length()));
				realTag = realTagBuilder.toString();
			}
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss",
					Locale.UK);
			String dateText = dateFormat.format(cal.getTime());

			String thread = Long.toString(Thread.currentThread().getId());

			// Ensure that the thread ID is at right aligned within 4 characters
			if (thread.length() < 4)
				thread = SPACES_STRING.substring(0, 4 - thread.length())
						+ thread;

			// With a 4-character thread id and a tag of at most 30 characters, the tag starts at
			// index 22, the '|' after it sits at 53 and the message starts at 55. readLogFile's
			// timestamp stripping relies on this layout.
			writer.println(loggingLevel + " | " + thread + " | " + dateText
					+ " | " + realTag + " | " + message);

			// Only opening the FileWriter can throw here, because PrintWriter suppresses its own
			// write errors.
			writer.close();
		}
		catch (IOException e)
		{
			System.err.println(e);
			System.err.println("Unable to append to log file: " + logFile);
		}

	}

	/**
	 * The one-letter level becomes the first character of the file line, which readLogFile's
	 * filter and colouring key on.
	 */
	public static void d(String tag, String message)
	{
		android.util.Log.d(tag, message);
		appendToLogFile("D", tag, message);
	}

	public static void i(String tag, String message)
	{
		android.util.Log.i(tag, message);
		appendToLogFile("I", tag, message);
	}

	public static void e(String tag, String message)
	{
		android.util.Log.e(tag, message);
		appendToLogFile("E", tag, message);
	}

	public static void w(String tag, String message)
	{
		android.util.Log.w(tag, message);
		appendToLogFile("W", tag, message);
	}

	public static String getTag(StackTraceElement traceElem)
	{
		return traceElem.getClassName() + "." + traceElem.getMethodName();
	}

	/**
	 * framesUp indexes the array from getStackTrace, so each wrapper method adds one to the depth.
	 * If the stack is too short, the tag falls back to this class's name.
	 */
	private static String getTag(int framesUp)
	{
		StackTraceElement[] traceElements = Thread.currentThread()
				.getStackTrace();
		if ((traceElements != null) && (traceElements.length > framesUp))
			return getTag(traceElements[framesUp]);
		return Log.class.getName();
	}

	private static String getClassAndLineNumber(StackTraceElement traceElem)
	{
		String className = traceElem.getClassName();
		className = className.substring(className.lastIndexOf('.') + 1);
		return traceElem.getMethodName() + "(" + className + ".java:"
				+ traceElem.getLineNumber() + ")";
	}

	private static String getClassAndLineNumber(int framesUp)
	{
		StackTraceElement[] traceElements = Thread.currentThread()
				.getStackTrace();
		if ((traceElements != null) && (traceElements.length > framesUp))
			return getClassAndLineNumber(traceElements[framesUp]);
		return "unknown file location";
	}

	public static void d(String message, int frameDepth)
	{
		try
		{
			// The +1 accounts for this method's own frame. Any failure while working out the tag
			// or logging falls back to printing the message on stdout.
			d(getTag(frameDepth + 1), message);
		}
		catch (Exception innerException)
		{
			System.out.println(message);
			innerException.printStackTrace();
		}
	}

	public static void i(String message, int frameDepth)
	{
		try
		{
			i(getTag(frameDepth + 1), message);
		}
		catch (Exception innerException)
		{
			System.out.println(message);
			innerException.printStackTrace();
		}
	}

	public static void w(String message, int frameDepth)
	{
		try
		{
			w(getTag(frameDepth + 1), message);
		}
		catch (Exception innerException)
		{
			System.out.println(message);
			innerException.printStackTrace();
		}
	}

	public static void e(String message, int frameDepth)
	{
		try
		{
			String tag = getTag(frameDepth + 1);
			// Writes two error entries under the same tag: the source location first, then the
			// message.
			e(tag, "Error logged in " + getClassAndLineNumber(frameDepth + 1));
			e(tag, message);
		}
		catch (Exception innerException)
		{
			System.out.println(message);
			innerException.printStackTrace();
		}
	}

	public static void e(Exception exception, boolean showStackTrace)
	{
		logException(exception, showStackTrace);
	}

	public static void e(Exception exception)
	{
		logException(exception, true);
	}

	/**
	 * The fixed depth of 5 assumes the call came through e(Exception) or e(Exception, boolean),
	 * which both add the same number of frames, so the tag names their caller.
	 */
	private static void logException(Exception exception, boolean showStackTrace)
	{
		try
		{
			String tag = getTag(5);
			if (exception == null)
			{
				e(tag, "null exception recieved by Logger");
				return;
			}
			if (exception != null)
			{
				e(tag, exception.getClass().getSimpleName() + " logged in "
						+ getClassAndLineNumber(5));
				// Falls back from the localized message to the plain message to toString(), so the
				// logged text is never null.
				String message = exception.getLocalizedMessage();
				if (message == null)
					message = exception.getMessage();
				if (message == null)
					message = exception.toString();
				e(tag, message);
				e(tag, "First local element "
						+ getFirstLocalElementClassAndLineNumber(exception
								.getStackTrace()));
				// With showStackTrace false the log stops at the first frame inside the app's own
				// package. Otherwise each frame becomes its own "E" entry, and the trace also goes
				// to stderr.
				if (!showStackTrace)
					return;

				e(tag, "Stack trace:");

				StackTraceElement[] traceElements = exception.getStackTrace();
				for (int i = 0; i < traceElements.length; i++)
				{
					e(tag, traceElements[i].toString());
				}

				exception.printStackTrace();

			}
		}
		catch (Exception logException)
		{
			// If logging itself fails, both the original exception and the logging failure go to
			// stderr.
			if (exception != null)
			{
				String message = exception.getLocalizedMessage();
				if (message == null)
					message = exception.getMessage();
				if (message == null)
					message = exception.toString();

				System.err.println(message);
				exception.printStackTrace();
			}
			System.err.println(logException.getLocalizedMessage());
			logException.printStackTrace();
		}
	}

	public static void d(String message)
	{
		// Depth 4 counts this wrapper plus d(String, int) and the stack lookup, so the tag names
		// whoever called d(String).
		d(message, 4);
	}

	public static void i(String message)
	{
		i(message, 4);
	}

	public static void e(String message)
	{
		e(message, 4);
	}

	public static void w(String message)
	{
		w(message, 4);
	}

	public static void timeStamp()
	{
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"E yyyy-MM-dd 'at' hh:mm:ss a zzz", Locale.UK);
		// Calls d(String, int) directly with the same depth as d(String), so the tag names
		// timeStamp's caller.
		d("Current time: " + dateFormat.format(cal.getTime()), 4);
	}

	/**
	 * Returns true and logs an error under the caller's tag when obj is null. For example, a null
	 * object named "user" logs "user == null".
	 */
	public static boolean logErrorIfNull(Object obj, String objectName)
	{
		if (obj == null)
		{
			e(objectName + " == null", 4);
			return true;
		}
		return false;
	}

	public static boolean logErrorIfNullOrZeroLength(String testString,
			String stringName)
	{
		// For example, "" named "token" logs "token is a zero length string" and returns true.
		if ((testString == null) || (testString.length() <= 0))
		{
			e(testString == null ? stringName + " == null" : stringName
					+ " is a zero length string", 4);
			return true;
		}
		return false;
	}

	public static String readLogFile()
	{
		return readLogFile(0, false, null, false);
	}

	public static String readLogFile(int daysAgo)
	{
		return readLogFile(daysAgo, false, null, false);
	}

	/**
	 * Errors come back as the returned text instead of being thrown, so callers always get a
	 * String.
	 */
	public static String readLogFile(int daysAgo, boolean stripTimeStamps,
			String filter, boolean createHTMLReport)
	{
		File logFile = Log.getLogFile(daysAgo);
		if (logFile == null)
		{
			if (createHTMLReport)
				return "Log filename is null";
			else
				return "Log filename is null";
		}
		if (!logFile.exists())
		{
			if (createHTMLReport)
				return "No log file found: " + logFile.getName();
			else
				return "No log file found: " + logFile.getName();
		}
		BufferedReader buffReader = null;
		try
		{
			buffReader = new BufferedReader(new FileReader(logFile));
			StringBuilder fileContents = new StringBuilder();

			String line = buffReader.readLine();

			while (line != null)
			{
				boolean skipLine = false;
				// A null or empty filter keeps every line. For example, filter "EW" keeps only
				// error and warning lines.
				if (filter != null)
				{
					if (filter.length() > 0)
					{
						// Skip the line unless its first character is one of
						// the letters in the filter.
						skipLine = true;
						for (int i = 0; i < filter.length(); i++)
						{
							if ((line.length() > 0)
									&& (filter.charAt(i) == line.charAt(0)))
							{
								skipLine = false;
								break;
							}
						}
					}
				}

				if (!skipLine)
				{
					// Empty lines get no span and so end with a plain line separator, even in HTML
					// mode.
					boolean spanOpened = createHTMLReport && line.length() > 0;
					if (createHTMLReport)
					{
						if (line.length() > 0)
						{
							if (line.charAt(0) == 'D')
								fileContents.append("<span style=\"color:blue\">");
							else if (line.charAt(0) == 'E')
								fileContents.append("<span style=\"color:red\">");
							else if (line.charAt(0) == 'W')
								fileContents.append("<span style=\"color:brown\">");
							else if (line.charAt(0) == 'I')
								fileContents.append("<span style=\"color:green\">");
							else
								fileContents.append("<span style=\"color:black\">");
						}
					}
					if (stripTimeStamps)
					{
						// Only lines longer than 25 characters are stripped. The search for '|'
						// starts past the level, thread and time fields, so it finds the separator
						// after the tag, and +2 lands on the message at index 55.
						if (line.length() > 25)
						{
							int preambleIndex = line.indexOf("|", 25);
							if (preambleIndex == -1)
							{
								line = ""; // Skip anything
							}
							else
							{
								preambleIndex += 2; // Skip the '|' and the
													// following
													// space character
								if (preambleIndex >= line.length())
									line = ""; // Skip anything with no other
												// characters
								else
									line = line.substring(preambleIndex);
							}
							// Turns each leading space into "&nbsp" text so HTML keeps the
							// indentation; a line made only of spaces becomes nothing but "&nbsp"
							// text.
							if (createHTMLReport)
							{
								String indentSpaces = "";
								for (int i = 0; i < line.length(); i++)
								{
									if (line.charAt(i) != ' ')
									{
										indentSpaces += line.substring(i);
										break;
									}
									indentSpaces += "&nbsp";
								}
								line = indentSpaces;
							}
						}
					}
					fileContents.append(line);
					// Lines that opened no span get a plain line separator instead of "</span><br>".
					if (spanOpened)
					{
						fileContents.append("</span><br>");
					}
					else
					{
						fileContents.append(System
								.getProperty("line.separator"));
					}
				}
				line = buffReader.readLine();
			}
			// With no filter the message reads "...matching: null".
			if (fileContents.length() == 0)
				return "There are no log entries matching: " + filter;
			else
				return fileContents.toString();
		}
		catch (Exception err)
		{
			System.err.println(err);
			err.printStackTrace();
			return "Error reading log file: " + err.toString();
		}
		finally
		{
			// The reader is closed on every path, including the early returns and errors.
			if (buffReader != null)
			{
				try
				{
					buffReader.close();
				}
				catch (IOException ioError)
				{
					System.err.println(ioError.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Picks the first frame whose class starts with "com.dorberen", otherwise the top frame. Expects
	 * at least one element.
	 */
	private static String getFirstLocalElementClassAndLineNumber(
			StackTraceElement[] traceElements)
	{
		for (int i = 0; i < traceElements.length; i++)
		{
			StackTraceElement traceElem = traceElements[i];
			if (traceElem.getClassName().startsWith("com.dorberen"))
				return getClassAndLineNumber(traceElem);
		}
		return getClassAndLineNumber(traceElements[0]);
	}

	/**
	 * Builds the message from the exception's text plus the first frame in the app's own package,
	 * for example "boom in bar(Foo.java:42)". With a null context nothing is shown. Any failure,
	 * including a null err, which leaves the text empty, goes only to stderr.
	 */
	public static void showExceptionDialog(final Context context,
			Exception err)
	{
		try
		{
			String errorText = "";
			if (err != null)
			{
				errorText = err.getLocalizedMessage();
				if (errorText == null)
					errorText = err.getMessage();
				if (errorText == null)
					errorText = err.toString();
			}

			if (err != null)
				errorText += " in "
					+ getFirstLocalElementClassAndLineNumber(err
							.getStackTrace());
			if (context != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Error");
				builder
						.setMessage("Wer're really sorry, but there has been an error:\n\n"
								+ errorText);
				builder.setCancelable(true);
				builder.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				// The message view is looked up after show(), because the dialog's views only
				// exist once it has been shown.
				TextView messageText = (TextView)alert.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
			}
		}
		catch (Exception exception)
		{
			System.err.println(exception);
		}
	}

	/**
	 * Logs the device model, the manufacturer, the SDK level string and the default display's size
	 * in pixels, all at debug level.
	 */
	public static void deviceStatus(Context context)
	{
		d("Device model: " + android.os.Build.MODEL);
		d("Device manufacturer: " + android.os.Build.MANUFACTURER);
		d("Android version: " + android.os.Build.VERSION.SDK);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		d("Screen size: " + display.getWidth() + "x" + display.getHeight());

	}

	/**
	 * If the app's own package can't be found, nothing is logged.
	 */
	public static void appStatus(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			d("Package name: " + packageInfo.packageName);
			d("Version code: " + packageInfo.versionCode);
			d("Version name: " + packageInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Nothing to do here
		}
	}
}
