/*
 * Reports whether the Bluetooth adapter is switched on.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

/**
 * Checks if the Bluetooth hardware is enabled
 * 
 */
public class IsEnabledFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + IsEnabledFunction.class.getSimpleName();
	
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		try
		{
			// There is no isSupported check here; the function relies on the adapter null test
			// below instead.
			BluetoothContext ctx = (BluetoothContext) context;
			ctx.initialise();
			
			// A null adapter gives false instead of a NullPointerException from isEnabled.
			if (ctx.adapter != null)
			{
				result = FREObject.newObject( ctx.adapter.isEnabled() );
			}
			else
			{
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
