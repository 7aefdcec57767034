/*
 * Stops an in-progress device discovery and returns whether the adapter accepted the request, or
 * false when Bluetooth is unsupported or switched off.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

public class CancelScanFunction implements FREFunction 
{
	public static String TAG = BluetoothExtension.ID + "::"
								+ CancelScanFunction.class.getSimpleName();
	

	
	public CancelScanFunction() 
	{ 
	}

	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		
		try
		{
			BluetoothContext ctx = (BluetoothContext) context;
			// The context is initialised before its adapter field is read below.
			ctx.initialise();

			if (BluetoothContext.isSupported())
			{
				// A disabled adapter gives false without calling cancelDiscovery.
				if (ctx.adapter.isEnabled())
				{
					Boolean success = ctx.adapter.cancelDiscovery();
					result = FREObject.newObject( success );
				}
				else
				{
					result = FREObject.newObject( false );
				}
			}
			else
			{
				// Only the unsupported case dispatches an event; the disabled case returns false
				// silently.
				ctx.dispatchStatusEventAsync("bluetooth:not:supported", "");
				result = FREObject.newObject( false );
			}
		}
		catch (Exception e) {
			FREUtils.handleException( context, e );
		}

		return result;
	}

	
	
}
