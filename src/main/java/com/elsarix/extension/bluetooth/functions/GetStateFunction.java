/*
 * Returns the adapter's current state as a string from BluetoothHelper.getStateString, or
 * state:not:available when Bluetooth is unsupported.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.util.FREUtils;

/**
 * Returns the current state of the Bluetooth adapter
 * 
 */
public class GetStateFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + GetStateFunction.class.getSimpleName();
	
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		try
		{
			// isSupported is checked before the cast and initialise, so an unsupported device
			// never touches the adapter.
			if (BluetoothContext.isSupported())
			{
				BluetoothContext ctx = (BluetoothContext) context;
				ctx.initialise();
				
				String state = BluetoothHelper.getStateString( ctx.adapter.getState() );
				result = FREObject.newObject( state  );
			}
			else
			{
				result = FREObject.newObject( "state:not:available" );
			}
		}
		catch (Exception e)
		{
			// An exception leaves the result null, which the caller sees instead of a state
			// string.
			FREUtils.handleException(context, e);
		}
		
		return result;
	}
	
	
}
