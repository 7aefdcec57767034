/*
 * Starts listening for incoming connections on a service UUID. It reads the UUID string and a
 * secure flag, parses the UUID, then asks the shared BluetoothContext to listen and returns its
 * Boolean result. Each failing stage dispatches bluetooth:connection:listen:error with XML from
 * BluetoothHelper.connectionToXML, holding the UUID text and a reason, and clears success so the
 * listen call is skipped.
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

public class ListenFunction implements FREFunction
{
	
	public static String TAG = BluetoothExtension.ID + "::" + ListenFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		
		Boolean success = true;
		
		
		String uuid 	= "";
		// Defaults to a secure listen; the second argument overrides it.
		Boolean secure 	= true;
		try
		{
			uuid 	= args[0].getAsString();
			secure 	= args[1].getAsBool();
			FREUtils.log(TAG, String.format(Locale.UK, "listen( %s, %b )", uuid, secure));
		}
		catch (Exception e)
		{
			FREUtils.handleException(context, e);
			
			context.dispatchStatusEventAsync( "bluetooth:connection:listen:error", BluetoothHelper.connectionToXML(uuid, null, "invalid:parameters") );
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
			
			
			context.dispatchStatusEventAsync( "bluetooth:connection:listen:error", BluetoothHelper.connectionToXML(uuid, null, "invalid:uuid") );
			success = false;
		}
		
		
		
		FREObject result = null;
		try
		{
			if (success)
			{
				BluetoothContext ctx = (BluetoothContext) context;
				ctx.initialise();
				
				// The secure flag is passed through unchanged, and the Boolean from listen becomes
				// the returned value.
				success = ctx.listen( connectUUID, "", secure );
			}
			
			result = FREObject.newObject( success );
		}
		catch (Exception e)
		{
			FREUtils.handleException(context, e);
			
			// An exception from the cast, initialise or listen reports the reason unknown and
			// returns null.
			context.dispatchStatusEventAsync( "bluetooth:connection:listen:error", BluetoothHelper.connectionToXML(uuid, null, "unknown") );
		}
		
		return result;
	}
	
	
	
}
