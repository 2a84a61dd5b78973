package com.dorberen.util;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class StringUtil {
	
	/**
	 * Changes the first letter of the first word to a capital and the first letter
	 * of any words following the delimiter to capitals.
	 * @param word The word to convert
	 * @param delimeter Character that delimits words
	 * @return The word passed in with the above applied.
	 */
	public static String capitaliseFirstLetters(String word, char delimeter) {
		if (word == null || word.length() == 0)
			return word;
		
		// The first character is upper-cased on its own; the delimiter search below starts at
		// index 1.
		word = (word.charAt(0) + "").toUpperCase() + word.substring( 1);
		
		if (word.length() == 1) {
			return word;
		}
		
		int pos = 0;
		// A delimiter in the last position has no following letter and is skipped. "hello_world"
		// with '_' gives "Hello_World".
		while ( ( pos = word.indexOf( delimeter, pos + 1)) != -1) {
			if ( pos + 1 < word.length()) {
				word = word.substring( 0,  pos + 1) + (word.charAt( pos + 1) + "").toUpperCase() + word.substring( pos + 2);
			}
		}
		return word;
	}
	
	/** Reads all the content from a source InputStream and returns a String.
	 * 
	 * @param is The input stream
	 * @return A String containing all the data within the input stream
	 */
	public static String pipeInputStreamToString( InputStream is) throws IOException {
		// An unknown charset name throws here before anything is read.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "LATIN-1"));
		final StringBuilder sb = new StringBuilder();
		try {
			String line;
			// Line terminators become '\n', and every line, including the last, gets one.
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				is.close();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		return sb.toString();
	}
	
	public static String readStringFromAssets( AssetManager assetManager, String assetFilename) throws IOException {
		return pipeInputStreamToString( assetManager.open( assetFilename));
	}
}
