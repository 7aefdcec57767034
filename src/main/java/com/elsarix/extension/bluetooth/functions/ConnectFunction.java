/*
 * Opens a client connection to a device by address and service UUID, and returns whether the
 * context started it. It reads the arguments, parses the UUID, then looks up the device and calls
 * ctx.connect only if both earlier steps succeeded; each failing stage dispatches
 * bluetooth:connection:connect:error with a reason.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothDevice;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.util.FREUtils;

import java.util.Locale;
import java.util.UUID;

public class ConnectFunction implements FREFunction 
{
	public static String TAG = BluetoothExtension.ID + "::"
								+ ConnectFunction.class.getSimpleName();
	

	
	public ConnectFunction() 
	{ 
	}

	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		
		Boolean success = true;
		String address = "";
		String uuid = "";
		Boolean secure = true;
		
		try
		{
			// args[0] must be an object with an address property; args[1] is the UUID string and
			// args[2] the secure flag.
			address = args[0].getProperty( "address" ).getAsString();
			uuid = args[1].getAsString();
			secure = args[2].getAsBool();
			
			FREUtils.log( TAG, String.format( Locale.UK, "connect( %s, %s, %b )", 
					address,
					uuid, 
					secure ) );
		}
		catch (Exception e) {
			FREUtils.handleException( context, e );
			context.dispatchStatusEventAsync( 
					"bluetooth:connection:connect:error",
					BluetoothHelper.connectionToXML( uuid, null, "invalid:parameters" ) );
			success = false;
		}
		
		UUID connectUUID = null;
		try
		{
			connectUUID = UUID.fromString( uuid );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
			context.dispatchStatusEventAsync( 
					"bluetooth:connection:connect:error",
					BluetoothHelper.connectionToXML( uuid, null, "invalid:uuid" ) );
			
			success = false;
		}
		
		try
		{
			if (success)
			{
				BluetoothContext ctx = (BluetoothContext) context;
				ctx.initialise();

				// getRemoteDevice throws for a malformed address, which lands in the catch below
				// as unknown with a null result.
				BluetoothDevice device = ctx.adapter.getRemoteDevice( address );
				success = ctx.connect( device, connectUUID, secure );
			}
			
			// When an earlier stage failed, this wraps false without touching the context.
			result = FREObject.newObject( success );
		}
		catch (Exception e) {
			FREUtils.handleException( context, e );
			context.dispatchStatusEventAsync( 
					"bluetooth:connection:connect:error",
					BluetoothHelper.connectionToXML( uuid, null, "unknown" ) );
		}

		return result;
	}

	
	
}
