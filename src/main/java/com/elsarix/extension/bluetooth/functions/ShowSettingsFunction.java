/*
 * Opens the system Bluetooth settings screen and returns true, or dispatches
 * bluetooth:not:supported and returns false when Bluetooth is unsupported.
 */
package com.elsarix.extension.bluetooth.functions;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

/**
 * Opens the bluetooth settings on the device
 * 
 */
public class ShowSettingsFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + ShowSettingsFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		try
		{
			// The adapter is never initialised or read here; only the support check gates the
			// launch.
			if (BluetoothContext.isSupported())
			{
				Intent intentBluetooth = new Intent();
				intentBluetooth.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				// startActivity returns as soon as the screen is requested, so true means
				// launched, not that the user changed anything.
				context.getActivity().startActivity(intentBluetooth);
				
				result = FREObject.newObject( true );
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
