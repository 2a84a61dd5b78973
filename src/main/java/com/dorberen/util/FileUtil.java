package com.dorberen.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class contains static helper methods for working with file storage.
 *
 */
public class FileUtil {
	/**
	 * Recursively show details of all files and directories created by application.
	 * 
	 * @param context context of application
	 * @param fileOrDirectory directory to list
	 * @param indent current indentation for hierarchical display
	 * @param buffer buffer appended to
	 */
	public static void listApplicationFiles(Context context, File fileOrDirectory, String indent, StringBuffer buffer) {
		// listFiles returns null for a plain file or an unreadable path, so only directories may
		// be passed.
		File[] files = fileOrDirectory.listFiles(); 	
		// Add each file/directory to output
		for(int i=0;i<files.length;i++) {
			buffer.append(indent);
			buffer.append(files[i].getName());
			   if (files[i].isDirectory()) {
				   buffer.append("/\n");
				   // Each level adds three spaces in front of the caller's indent: root entries
				   // get two spaces, their children five.
				   listApplicationFiles(context, files[i], "   " + indent, buffer);
			   } else {
				   buffer.append("\n");
			   }
		}
	}
	
	/**
	 * Create simple textual listing of all application files and directories.
	 *  
	 * @param context context of application
	 * @return string representing directory listing 
	 */
	public static String listApplicationFiles(Context context) {
		// Lists only the app's private files directory.
		File rootDirectory = new File(context.getFilesDir().getAbsolutePath());
		StringBuffer output = new StringBuffer();
		listApplicationFiles(context, rootDirectory, "  ", output);
		return output.toString();
	}
	
	/**
	 * Recursively write details of all files and directories created by application to debug stream.
	 * 
	 * @param context context of application
	 * @param fileOrDirectory directory to list
	 * @param indent current indentation for hierarchical display
	 */
	public static void logApplicationFiles(Context context, File fileOrDirectory, String indent) {
		File[] files = fileOrDirectory.listFiles(); 	
		// Add each file/directory to output to debug stream
		for(int i=0;i<files.length;i++) {
			String filePath = indent + files[i].getName();
			   if (files[i].isDirectory()) {
				   // Add trailing slash on directories 
				   Log.d(filePath + "/");		
				   // Nesting is shown by adding "..." per level: root entries get none, their
				   // children "...", the next level "......".
				   logApplicationFiles(context, files[i], "..." + indent);
			   } else {
				   Log.d(filePath);
			   }
		}
	}
	
	/**
	 * Output directory listing of file system and all files to debug stream.
	 *  
	 * @param context context of application
	 */
	public static void logApplicationFiles(Context context) {
		Log.d("------------------------");
		Log.d("Application File System");
		Log.d("------------------------");
		File rootDirectory = new File(context.getFilesDir().getAbsolutePath());
		logApplicationFiles(context, rootDirectory, "");
	}
	
	/**
	 * Show contents of a file in debug stream output.
	 * 
	 * @param context context of application
	 * @param filename relative name of file within filesystem
	 */
	public static void logFile(Context context, String filename) {
		logFile(new File(context.getFilesDir().getAbsolutePath(), filename));
	}
	
	public static void logFile(File filename) {
		// Print the contents of the file to the debug stream 
		try {
			FileInputStream fis = new FileInputStream(filename);
			String contents = StringUtil.pipeInputStreamToString(fis);
			Log.d(contents);
		} catch (IOException e) {
			// A missing file raises FileNotFoundException, a kind of IOException, so it is only
			// printed here.
			e.printStackTrace();
		}		
	}
	
}
