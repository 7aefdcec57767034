/*
 * Native extension function that returns BluetoothContext.IMPLEMENTATION as a runtime object and
 * ignores its arguments.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

public class BluetoothImplementationFunction implements FREFunction 
{
	public static String TAG = BluetoothExtension.ID +"::" 
								+ BluetoothImplementationFunction.class.getSimpleName();

	
	public BluetoothImplementationFunction()
	{
	}
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		FREUtils.log( TAG, "call" );
		
		// Stays null when newObject throws, after handleException has dealt with the error, so the
		// caller receives null instead of a value.
		FREObject result = null;
		
		try
		{
			result = FREObject.newObject( BluetoothContext.IMPLEMENTATION );
		}
		catch (Exception e) {
			FREUtils.handleException( context, e );
		}

		return result;
	}
	
}
