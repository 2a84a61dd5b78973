package com.dorberen.util;

import android.app.Application;

public class MyApplication extends Application {
	/**
	 * This handler only prints the stack trace to stderr.
	 */
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler(){
		public void uncaughtException(Thread thread, Throwable exception) {
			System.err.println("Uncaught exception");
			exception.printStackTrace();
		}
	};
	
	public MyApplication()
	{
		// Installed in the constructor, so it is in place before onCreate and any later app code.
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
	}
}
