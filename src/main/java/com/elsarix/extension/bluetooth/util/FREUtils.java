package com.elsarix.extension.bluetooth.util;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;

/**
 * Logging and exception reporting shared by the functions, threads and receivers.
 */
public class FREUtils
{
	public static String TAG = BluetoothExtension.ID + "::" + FREUtils.class.getSimpleName();


	public static void log( String tag, String message )
	{
		Log.d( tag, message );
	}
	
	
	/**
	 * Logs the exception and, when a context is given, reports it to the ActionScript side as an
	 * "error" status event carrying the exception's text.
	 */
	public static void handleException( FREContext context, Exception e )
	{
		Log.e( TAG, "exception", e );
		if (context != null)
		{
			// The level is e.toString(), for example "java.lang.IllegalStateException: type
			// mismatch: not a String".
			context.dispatchStatusEventAsync( "error", e.toString() );
		}
	}
	
}
