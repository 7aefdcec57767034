/*
 * Returns the adapter's current scan mode as a string from BluetoothHelper.getScanModeString, or
 * scan:mode:none when Bluetooth is unsupported.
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
 * Returns the current scan mode set on the Bluetooth adapter
 * 
 */
public class GetScanModeFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + GetScanModeFunction.class.getSimpleName();
	
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		try
		{
			// An unsupported device dispatches no status event here; the fixed string is the only
			// signal.
			if (BluetoothContext.isSupported())
			{
				BluetoothContext ctx = (BluetoothContext) context;
				ctx.initialise();
				
				String scanMode = BluetoothHelper.getScanModeString( ctx.adapter.getScanMode() );
				result = FREObject.newObject( scanMode  );
			}
			else
			{
				result = FREObject.newObject( "scan:mode:none" );
			}
		}
		catch (Exception e)
		{
			// On an exception the function returns null rather than a mode string.
			FREUtils.handleException(context, e);
		}
		
		return result;
	}
	
}
