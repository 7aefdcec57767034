/*
 * Native extension function that reports whether Bluetooth is supported, as a boolean runtime
 * object; it takes no arguments and does not initialise the context.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

public class BluetoothIsSupportedFunction implements FREFunction 
{
	public static String TAG = BluetoothExtension.ID +"::" 
								+ BluetoothIsSupportedFunction.class.getSimpleName();

	
	
	public BluetoothIsSupportedFunction()
	{
	}
	
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		FREUtils.log( TAG, "call" );
		
		// Remains null if wrapping fails, so callers must handle a null result as well as false.
		FREObject result = null;
		
		try
		{
			result = FREObject.newObject( BluetoothContext.isSupported() );
		}
		catch (Exception e) {
			FREUtils.handleException( context, e );
		}

		return result;
	}
	
}
