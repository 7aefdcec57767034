/*
 * Asks the Bluetooth adapter to turn off and returns the boolean from disable, or false with a
 * bluetooth:not:supported event when Bluetooth is unsupported.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

public class DisableFunction implements FREFunction 
{
	public static String TAG = BluetoothExtension.ID + "::"
								+ DisableFunction.class.getSimpleName();
	

	
	public DisableFunction() 
	{ 
	}

	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		
		try
		{
			// Support is checked before the cast and initialise, so the unsupported path
			// dispatches through the plain context.
			if (BluetoothContext.isSupported())
			{
				BluetoothContext ctx = (BluetoothContext) context;
				ctx.initialise();
				
				Boolean success = ctx.adapter.disable();
				result = FREObject.newObject( success );
			}
			else
			{
				context.dispatchStatusEventAsync( "bluetooth:not:supported", "");
				result = FREObject.newObject( false );
			}
		}
		catch (Exception e) {
			// On an exception the result stays null.
			FREUtils.handleException( context, e );
		}

		return result;
}

	
	
}
