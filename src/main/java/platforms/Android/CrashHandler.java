package platforms.Android;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import norrolio.common.logger.LogLevel;
import norrolio.common.logger.RemoteLogger;

/**
 * Handles uncaught exceptions and logs them into our remote service for later checking and resolution. 
 *
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler 
{
	// prevents the crashHandler from running more than once. (if an exception occurs during the running of this code).
    private boolean reported = false;

	/**
	 * The stack trace goes both to logcat and to the remote log.
	 */
	private static void reportCrash(Throwable ex)
	{
		Log.e("SolonGame", "CRASH - UNHANDLED EXCEPTION", ex);
				
		StringWriter stringWriter = new StringWriter();
	    PrintWriter printWriter = new PrintWriter(stringWriter);
	    ex.printStackTrace(printWriter);
	    String stackTrace = stringWriter.toString();
	    printWriter.close();

	    String message = String.format("CRASH - UNCAUGHT EXCEPTION message = %s, stacktrace = %s", ex.getMessage(), stackTrace);
		
		RemoteLogger.getInstance().log(LogLevel.ERROR, null, message, null, false);
	}
    
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) 
    {    
    	try
    	{
    		// A crash raised while reporting comes back here and is skipped.
    		if (this.reported)
	        {
	            return;
	        }
    		
	        this.reported = true;
	        reportCrash(ex);
    	}
    	catch(Throwable ignored)
    	{
    	}
    	finally
    	{
			// exit the game if one is running, else let the platform's handler end the process
			if (SolonGame.instance != null)
			{		
			    SolonGame.instance.scheduleExit();
			}
			else if (GameApplication.defaultHandler != null)
			{
			    GameApplication.defaultHandler.uncaughtException(thread, ex);
			}
    	}
	}
}
