/*
 * Asks the user, through the system enable dialog, to turn Bluetooth on. Returns true when the
 * dialog was launched, and false when Bluetooth is unsupported or already on.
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
 * Uses a system UI to request the user to enable the Bluetooth hardware
 */
public class EnableWithUIFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + EnableWithUIFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		try
		{
			BluetoothContext ctx = (BluetoothContext) context;
			ctx.initialise();
			
			// The dialog is shown only when it can change something; the user's answer is not part
			// of the returned value.
			if ( BluetoothContext.isSupported() && ! ctx.adapter.isEnabled() )
			{
				
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				context.getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				
				result = FREObject.newObject( true );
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
	
	

	/**
	 * Request code passed with the enable intent; the activity's result callback receives it
	 * together with the user's choice.
	 */
	private final static int REQUEST_ENABLE_BT = 55033;
	
}
