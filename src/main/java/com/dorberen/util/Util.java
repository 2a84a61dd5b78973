package com.dorberen.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util {
	private static final String TAG = "com.dorberen.Util";
	
	public static boolean showDialogOnException = false;
	
	private static Context applicationContext;
	/**
	 * The log file path is built from this directory, so set it before any logging call.
	 */
	private static File applicationFilesDir;
	
	public static void setApplicationFilesDir( File applicationFilesDir) {
		Util.applicationFilesDir = applicationFilesDir;
		System.out.println( "Storing applications files in: " + applicationFilesDir);
		System.out.println( "Log file: " + getLogFilename() );
	}
	
	public static File getApplicationFilesDir() {
		return applicationFilesDir;
	}
	
	public static void setApplicationContext( Context context ) {
		Util.applicationContext = context;
	}
	
	public static Context getApplicationContext() {
		return Util.applicationContext;
	}
	
	/** Checks if a bitmap of the given size could be allocated while still
	 * leaving a margin of free memory (at least 4MB or 10% of the max memory).
	 * @param width Width of bitmap in pixels
	 * @param height Height of bitmap in pixels
	 * @param bytesPerDesiredPixel The number of required bytes per pixel
	 * @return true if the bitmap fits
	 */
	public static boolean checkBitmapFitsInMemory(long width, long height, int bytesPerDesiredPixel) {
		final long bytesOfDesiredAllocation = width * height * bytesPerDesiredPixel;
		// The margin is the larger of 4 MB and 10% of max memory: 64 MB max gives 6.4 MB.
		final long freeBytesDesiredInHeap = (long)Math.max( (1024f*1024f*4f), Runtime.getRuntime().maxMemory() * 0.10);
		
		// Free space is estimated as Java max memory minus the native heap allocation.
		final long currentlyFree = Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize();
		if ( currentlyFree - bytesOfDesiredAllocation > freeBytesDesiredInHeap) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns 32 lowercase hex digits, each byte zero-padded (0x0A becomes "0a"). Bytes use the
	 * platform default charset; "" is returned if MD5 is unavailable.
	 */
	public static String md5(String filename){
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(filename.getBytes());
            byte[] content = md.digest();
            StringBuffer sb = new StringBuffer();
            for(int x=0;x<content.length;x++){
                String hexVal = Integer.toHexString(0xFF & content[x]);
                while(hexVal.length()<2){
                    hexVal = "0" + hexVal;
                }
                sb.append(hexVal);
            }
            return sb.toString();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
	
	public static String md5_UUID(String filename, String UUID){
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(filename.getBytes());
            md.update(UUID.getBytes());
            byte[] content = md.digest();
            StringBuffer sb = new StringBuffer();
            for(int x=0;x<content.length;x++){
                String hexVal = Integer.toHexString(0xFF & content[x]);
                while(hexVal.length()<2){
                    hexVal = "0" + hexVal;
                }
                sb.append(hexVal);
            }
            return sb.toString();
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
	
	/** Checks if we are currently connected to the 'net either
	 *  over WiFi or regular connection.
	 * @return true if connected.
	 */
	public static boolean isConnected() {
		// Returns false rather than throwing when no context has been set.
		if ( applicationContext == null) {
			System.err.println( "You must call Util.setApplicationContext() before calling isConnected()");
			return false;
		}
		
		ConnectivityManager conn =
			(ConnectivityManager)applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        if (!info.isConnected()) {
            return false;
        }
        return true;
	}
	
	/** Checks if we are currently connected to the 'net over WiFi.
	 * @return true if connected over WiFi
	 */
	public static boolean isConnectedOnWifi() {
		if ( applicationContext == null) {
			System.err.println( "You must call Util.setApplicationContext() before calling isConnected()");
			return false;
		}
		
		ConnectivityManager conn =
			(ConnectivityManager)applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the device has no Wi-Fi interface, which counts as not connected.
		NetworkInfo info = conn.getNetworkInfo( ConnectivityManager.TYPE_WIFI);
        if (info == null) {
            return false;
        }
        if (!info.isConnected()) {
            return false;
        }
        return true;
	}
	
	public static void logHeap() {
		// Dividing by 1048576 (2^20) converts bytes to megabytes.
		Double allocatedMB = new Double(Debug.getNativeHeapAllocatedSize()) / new Double( 1048576.0);
		Double totalMB = new Double( Debug.getNativeHeapSize()) / new Double( 1048576.0);
		Double freeMB = new Double( Debug.getNativeHeapFreeSize()) / new Double( 1048576.0);

		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		
		Log.d("tag", "debug. =");
		Log.d("tag", "debug.heap native: allocated " + df.format(allocatedMB) + "MB of " + df.format(totalMB) + "MB (" + df.format(freeMB) + "MB free)");
		// Integer division happens before boxing, so these show whole megabytes with ".00".
		Log.d("tag", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
	}
	
	
	public static void setShowDialogOnException(boolean show) {
		Util.showDialogOnException = show;
	}
	
	private static String getTimeString() {
		Calendar c = Calendar.getInstance(); 
		// "kk" is the hour of day from 1 to 24.
		SimpleDateFormat sdf = new SimpleDateFormat( "kk:mm:ss");
		return sdf.format(c.getTime());
	}
	
	public static void logDate(String classTag) {
		Calendar c = Calendar.getInstance(); 
		SimpleDateFormat sdf = new SimpleDateFormat( "yy/MM/dd");
		Util.log(classTag, sdf.format(c.getTime()));
	}
	
	public static void reportException(Exception e, Context context) {
		// A null context shows nothing. Any failure building or showing the dialog is only logged.
		if (context == null) {
			return;
		}
		
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle( "Error");
			builder.setMessage( "Wer're really sorry, but there has been an error:\n\n" + e.getMessage() );
			builder.setCancelable(true);
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
			
			// Looked up after show(), when the dialog's content view exists.
			TextView textView = (TextView)alert.findViewById(android.R.id.message);
			textView.setGravity(Gravity.CENTER);
		}
		catch (Exception e2) {
			Log.d(TAG, "Error: " + e.getMessage());
		}
	}

	public static void logException(String classTag, Exception e) {
		logException( classTag, e, false);
	}
	
	private static String getLogFilename() {
		return getApplicationFilesDir() + "/log.txt";
	}
	
	private static void appendToLogFile(String classTag, String line) {
		try{
			File logFile = new File( getLogFilename());
			if ( logFile.exists() == false ){
				logFile.createNewFile();
			}
			// Opened in append mode, so earlier entries are kept.
			FileWriter logWriter = new FileWriter(logFile, true); 
			PrintWriter out = new PrintWriter(logWriter);
			
			// Leading newlines become blank lines so the timestamp stays on the text line. A lone
			// "\n" is still written with a timestamp.
			while ( line.length() > 1 && line.charAt(0) == '\n') {
				out.println();
				line = line.substring( 1);
			}
			
			out.println( getTimeString() + " " + line + " (" + classTag + ")");
			out.close();
			
			System.out.println( "Wrote to log.txt");
		}
		catch (IOException ioe) {
			System.err.println( ioe.getLocalizedMessage());
			ioe.printStackTrace();
		}
	}
	
	private static void appendToLogFile(String classTag, Exception e) {
		try{
			File logFile = new File( getLogFilename());
			if ( logFile.exists() == false ){
				logFile.createNewFile();
			}
			FileWriter logWriter = new FileWriter(logFile, true); 
			PrintWriter out = new PrintWriter(logWriter);

			
			out.println( getTimeString() + " " + e.getClass().getName() + " - " + e.getLocalizedMessage() + " (" + classTag + ")");
			
			// One indented line per stack frame after the summary line.
			for (int i=0; i<e.getStackTrace().length; ++i) {
				StackTraceElement ste = e.getStackTrace()[i];
				out.println( "   " + ste.getFileName() + ":" + ste.getLineNumber() + " - " + ste.getClassName() + "." + ste.getMethodName());
			}
			out.close();
		}
		catch (IOException ioe) {
			System.err.println( ioe.getLocalizedMessage());
			ioe.printStackTrace();
		}
	}
	

	/** Writes the log message to the Android log and also writes it to a log file in the applications
	 * private data files folder.
	 * @param classTag The class tag (For Android's Log)
	 * @param text The text to write
	 */
	
	public static void log(String classTag, String text) {
		Log.d(classTag, text);
		appendToLogFile( classTag, text);
	}
	
	/** Writes the exception to the Android log and also writes it to a log file in the applications
	 * private data files folder. If showDialog is true a dialog will be shown describing the
	 * error.
	 * @param classTag The class tag (For Android's Log)
	 * @param e The exception to output.
	 * @param showDialog If true a pop-up dialog with the error message will be displayed. 
	 */
	public static void logException(String classTag, Exception e, boolean showDialog) {
		Log.d(classTag, e.getClass().getName() + " - " + e.getLocalizedMessage() );
		e.printStackTrace();
		
		appendToLogFile( classTag, e);
		
		// Either the argument or the global flag triggers the dialog, but only if an application
		// context is set.
		if (showDialog == true  ||  Util.showDialogOnException == true) {
			if ( getApplicationContext() != null) {
				Util.reportException(e, getApplicationContext());
			}
		}
	}
	
	/** Reads the log file as a string.
	 * @return A String containing all the data within the log file
	 */
	public static String readLogFile() {
		// Never returns null; a missing or unreadable file yields a message string instead.
		String s = null;
		
		File logFile = new File( getLogFilename());
		if ( ! logFile.exists()) {
			s = "No log file found";
		}
		else {
			BufferedReader br = null;
	 
			try {
				br = new BufferedReader( new FileReader(logFile));
				StringBuilder text = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					text.append(line);
					text.append("\n");
				}
				
				s = text.toString();
			}
	 
			catch (IOException e) {
				System.err.println( e.getLocalizedMessage());
				e.printStackTrace();
				s = "Error reading log file";
			}
			finally {
				try {
					if (br != null)
					br.close();
				} catch (IOException ex) {
				}
			}
		}
		return s;
	}
}
