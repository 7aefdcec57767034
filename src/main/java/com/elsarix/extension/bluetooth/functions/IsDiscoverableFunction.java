/*
 * Reports whether other devices can currently discover this one, judged from the adapter's scan
 * mode.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothAdapter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

/**
 * Checks if the device is discoverable
 * 
 */
public class IsDiscoverableFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + IsDiscoverableFunction.class.getSimpleName();
	
	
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
				
				// Only SCAN_MODE_CONNECTABLE_DISCOVERABLE counts; a mode that is connectable but
				// not discoverable, or neither, gives false.
				Boolean discoverable = ( ctx.adapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE );
				result = FREObject.newObject( discoverable );
			}
			else
			{
				// Unsupported hardware both dispatches bluetooth:not:supported and returns false,
				// so callers can tell it apart from a non-discoverable adapter through the event.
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
