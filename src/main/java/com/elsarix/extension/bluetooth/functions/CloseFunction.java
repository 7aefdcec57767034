/*
 * Closes one connection named by a UUID string and a secure flag, and returns whether it closed.
 * The arguments are read, the UUID is parsed, and ctx.close runs only if both steps succeeded;
 * each failing stage dispatches bluetooth:connection:close:error with its own reason.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.util.FREUtils;

import java.util.Locale;
import java.util.UUID;

public class CloseFunction implements FREFunction 
{
	public static String TAG = BluetoothExtension.ID + "::"
								+ CloseFunction.class.getSimpleName();
	

	
	public CloseFunction() 
	{ 
	}

	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		
		
		Boolean success = true;
		String uuid = "";
		Boolean secure = true;
		
		try
		{
			// args[0] is the UUID string and args[1] the secure flag; a missing or mistyped
			// argument leaves success false.
			uuid = args[0].getAsString();
			secure = args[1].getAsBool();
			
			FREUtils.log( TAG, String.format( Locale.UK, "close( %s, %s )", 
					uuid,
					(secure ? "true":"false") ) );
		}
		catch (Exception e) {
			FREUtils.handleException( context, e );
			context.dispatchStatusEventAsync( 
					"bluetooth:connection:close:error",
					BluetoothHelper.connectionToXML( uuid, null, "invalid:parameters" ) );
			success = false;
		}
		
		UUID connectUUID = null;
		try
		{
			// For example, "not-a-uuid" throws here, so an invalid:uuid event is sent, ctx.close
			// is skipped and the call returns false.
			connectUUID = UUID.fromString( uuid );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
			context.dispatchStatusEventAsync( 
					"bluetooth:connection:close:error",
					BluetoothHelper.connectionToXML( uuid, null, "invalid:uuid" ) );
			
			success = false;
		}
		
		try
		{
			if (success)
			{
				BluetoothContext ctx = (BluetoothContext) context;
				ctx.initialise();
				
				success = ctx.close( connectUUID, secure );
			}
			
			result = FREObject.newObject( success );
		}
		catch (Exception e) {
			// Errors from initialise, close or wrapping are reported as unknown, and the result is
			// null rather than false.
			FREUtils.handleException( context, e );
			context.dispatchStatusEventAsync( 
					"bluetooth:connection:close:error",
					BluetoothHelper.connectionToXML( uuid, null, "unknown" ) );
		}
		
		return result;
	}

	
	
}
