/*
 * Uncaught-exception handler that first logs the throwable's message under its own tag. It then
 * forwards the same thread and exception to the handler passed to its constructor.
 */
package com.evribex.error;

import com.evribex.utils.Logger;

public class CanvasExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
	private static final String TAG_NAME = "CanvasExceptionHandler";
	
	public CanvasExceptionHandler(Thread.UncaughtExceptionHandler pDefaultExceptionHandler) {
		mDefaultExceptionHandler = pDefaultExceptionHandler;
	}	
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		
		Logger.logError(e.getMessage(), TAG_NAME, true);
		
		// call original handler   
		mDefaultExceptionHandler.uncaughtException(t, e);
		ThreadGroup group = t.getThreadGroup();
		group.destroy();
		
		
	}	
}
