/*
 * Turns on the Bluetooth adapter without user interaction and returns whether turning it on was
 * started.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

/**
 * Enables the Bluetooth hardware
 * 
 */
public class EnableFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + EnableFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		try
		{
			if (BluetoothContext.isSupported())
			{
				BluetoothContext ctx = (BluetoothContext) context;
				ctx.initialise();
				
				// An adapter that is already on yields false, so false does not by itself mean
				// Bluetooth is off.
				if ( ! ctx.adapter.isEnabled() )
				{
					// enable() reports whether turning on has begun; the adapter may still be
					// starting when this returns.
					Boolean success = ctx.adapter.enable();
					result = FREObject.newObject( success );
				}
				else
				{
					FREUtils.log( TAG, "Bluetooth already enabled" );
					result = FREObject.newObject( false );
				}
			}
			else
			{
				context.dispatchStatusEventAsync( "bluetooth:not:supported", "" );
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
