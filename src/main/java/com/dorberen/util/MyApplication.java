package com.dorberen.util;

import android.app.Application;

public class MyApplication extends Application {
	/** The platform's handler, which ends the process; kept before this class's one replaces it. */
	private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

	/**
	 * This handler prints the stack trace to stderr, then hands the exception on to the platform's handler.
	 */
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler(){
		public void uncaughtException(Thread thread, Throwable exception) {
			System.err.println("Uncaught exception");
			exception.printStackTrace();
			if (defaultHandler != null)
				defaultHandler.uncaughtException(thread, exception);
		}
	};
	
	public MyApplication()
	{
		// Installed in the constructor, so it is in place before onCreate and any later app code.
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
	}
}
