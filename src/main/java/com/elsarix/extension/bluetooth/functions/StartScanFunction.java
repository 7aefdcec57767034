/*
 * Starts discovery of nearby devices on the adapter and returns whether it began.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

/**
 * Starts the discovery process to scan for other devices
 * 
 */
public class StartScanFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + StartScanFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		try
		{
			BluetoothContext ctx = (BluetoothContext) context;
			// initialise runs before the support check, unlike the functions that test isSupported
			// first.
			ctx.initialise();
			
			if (BluetoothContext.isSupported())
			{
				// A disabled adapter returns false with no event; unsupported hardware also
				// returns false but dispatches bluetooth:not:supported.
				if ( ctx.adapter.isEnabled() )
				{
					// startDiscovery only starts the scan; found devices are not part of this
					// return value.
					Boolean success = ctx.adapter.startDiscovery();
					result = FREObject.newObject( success );
				}
				else
				{
					result = FREObject.newObject( false );
				}
			}
			else
			{
				ctx.dispatchStatusEventAsync( "bluetooth:not:supported", "" );
				result = FREObject.newObject( false );
			}
			
		}
		catch (Exception e)
		{
			FREUtils.handleException(context, e);
		}
		
		return result;
	}
	
	
}
