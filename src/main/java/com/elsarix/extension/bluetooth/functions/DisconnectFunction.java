/*
 * Handles a native disconnect call. It reads a device address and a connection UUID, parses the
 * UUID, then asks the shared BluetoothContext to disconnect that device and returns the outcome as
 * a Boolean. Each stage that fails dispatches bluetooth:connection:disconnect:error with the
 * reason as level, and clears success so the disconnect is skipped.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothDevice;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

import java.util.Locale;
import java.util.UUID;

public class DisconnectFunction implements FREFunction
{
	
	public static String TAG = BluetoothExtension.ID + "::" + DisconnectFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		
		// Starts true and is cleared by any failing stage; only a true value reaches the
		// disconnect call.
		Boolean success = true;
		
		
		String address	= "";
		String uuid 	= "";
		try
		{
			// The first argument is an object whose address property holds the device address; the
			// second is the UUID string.
			address   = args[0].getProperty("address").getAsString();
			uuid 	  = args[1].getAsString();
			FREUtils.log(TAG, String.format(Locale.UK, "disconnect( %s, %s )", address, uuid));
		}
		catch (Exception e)
		{
			FREUtils.handleException(context, e);
			
			context.dispatchStatusEventAsync( "bluetooth:connection:disconnect:error", "invalid:parameters" );
			success = false;
		}
		
		
		
		UUID connectUUID = null;
		try
		{
			connectUUID = UUID.fromString(uuid);
		}
		catch (Exception e)
		{
			FREUtils.handleException(context, e);
			
			context.dispatchStatusEventAsync( "bluetooth:connection:disconnect:error", "invalid:uuid" );
			success = false;
		}
		
		
		
		FREObject result = null;
		try
		{
			if (success)
			{
				BluetoothContext ctx = (BluetoothContext) context;
				ctx.initialise();
				
				// getRemoteDevice throws for a malformed address, which lands in the last catch:
				// an unknown error event and a null result.
				BluetoothDevice device = ctx.adapter.getRemoteDevice( address );
				success = ctx.disconnect( device, connectUUID );
			}
			
			result = FREObject.newObject( success );
		}
		catch (Exception e)
		{
			FREUtils.handleException(context, e);
			
			context.dispatchStatusEventAsync( "bluetooth:connection:disconnect:error", "unknown" );
		}
		
		return result;
	}
	
	
	
}
