/*
 * Requests that the device become discoverable for a given number of seconds by launching the
 * system discoverability prompt.
 */
package com.elsarix.extension.bluetooth.functions;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

/**
 * Sets the user device discoverability
 * 
 */
public class SetDiscoverableFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + SetDiscoverableFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		try
		{
			// Both arguments are read before the support check, so a bad argument ends in the
			// catch and a null result, even on unsupported hardware.
			Boolean discoverable = args[0].getAsBool();
			int seconds = args[1].getAsInt();
			
			if (BluetoothContext.isSupported())
			{
				BluetoothContext ctx = (BluetoothContext) context;
				ctx.initialise();
				
				// A false flag launches nothing, yet the function still returns true; it does not
				// turn discoverability off.
				if (discoverable)
				{
					Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
					// The duration goes to the system prompt as given; the user answers in that
					// prompt, and this call does not wait for the answer.
					discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, seconds);
					context.getActivity().startActivity(discoverableIntent);
				}
				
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
