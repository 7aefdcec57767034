/*
 * Native extension function that returns BluetoothContext.VERSION as a runtime object; arguments
 * are ignored and nothing is initialised.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

public class BluetoothVersionFunction implements FREFunction 
{
	public static String TAG = BluetoothExtension.ID +"::" 
								+ BluetoothVersionFunction.class.getSimpleName();

	
	public BluetoothVersionFunction()
	{
	}
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] passedArgs) 
	{
		FREUtils.log( TAG, "call" );
		
		// Null is returned when newObject throws; the exception goes to handleException and does
		// not reach the caller.
		FREObject result = null;
		
		try
		{
			result = FREObject.newObject( BluetoothContext.VERSION );
		}
		catch (Exception e) {
			FREUtils.handleException( context, e );
		}

		return result;
	}
	
}
