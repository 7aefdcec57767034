/*
 * Lists the devices bonded with the local adapter as an ActionScript array, with one XML string
 * per device built by BluetoothHelper.deviceToXML.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothDevice;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.util.FREUtils;

/**
 * Returns a list of paired devices
 * 
 *
 */
public class GetPairedDevices implements FREFunction
{
	
	public static String TAG = BluetoothExtension.ID + "::" + GetPairedDevices.class.getSimpleName();
	
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call()" );
		
		FREArray result = null;
		try
		{
			BluetoothContext ctx = (BluetoothContext) context;
			ctx.initialise();
			
			// Copying the bonded set to an array gives indexed access for setObjectAt; with no
			// bonded devices the result is an empty array.
			BluetoothDevice[] pairedDevices = ctx.adapter.getBondedDevices().toArray(new BluetoothDevice[0]);
			
			result = FREArray.newArray( pairedDevices.length );
			for (int i = 0; i < pairedDevices.length; i++)
			{
				FREObject deviceString = FREObject.newObject( BluetoothHelper.deviceToXML( pairedDevices[i], null ) );
				result.setObjectAt( i, deviceString );
			}
		}
		catch (Exception e)
		{
			// If the failure happens before the array is created, the caller receives null.
			FREUtils.handleException(context, e);
		}
		
		return result;
	}
	
	
	
}
