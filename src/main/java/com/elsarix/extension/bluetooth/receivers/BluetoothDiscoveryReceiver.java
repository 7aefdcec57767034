package com.elsarix.extension.bluetooth.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;

import java.util.Locale;

/**
 * Turns adapter discovery broadcasts into status events sent through the shared extension context.
 */
public class BluetoothDiscoveryReceiver extends BroadcastReceiver
{
	
	public static String TAG
	        = BluetoothExtension.ID + "::" + BluetoothDiscoveryReceiver.class.getSimpleName();


	// ACTION_DISCOVERY_STARTED 	void 		Indicate that the discovery to find remote Bluetooth devices has started.
	// ACTION_DISCOVERY_FINISHED 	void 		Indicate that the discovery to find remote Bluetooth devices has finished.
	// ACTION_FOUND 				Intent 		Defines an action for an intent that is broadcast from the local Bluetooth adapter for each remote Bluetooth device discovered.
	@Override
	public void onReceive( Context context, Intent intent )
	{
		Log.d( TAG, String.format( Locale.UK, "%s", intent.getAction() ) );
		
		// Read on every broadcast; a receiver firing before the extension context is set would
		// throw here.
		BluetoothContext   ctx        = BluetoothExtension.context;
		final String       action     = intent.getAction();
		
		if ( BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals( action ) )
		{
			// Start and finish events carry an empty payload, so listeners get only the event
			// code.
			ctx.dispatchStatusEventAsync( "bluetooth:discovery:started", "" );
		}
		else if ( BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals( action ) )
		{
			ctx.dispatchStatusEventAsync( "bluetooth:discovery:finished", "" );
		}
		else if ( BluetoothDevice.ACTION_FOUND.equals( action ) )
		{
			// The class extra may be absent, so deviceToXML can receive a null class even when a
			// device is present.
			BluetoothDevice bluetoothDevice  = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothClass  bluetoothClass   = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
			ctx.dispatchStatusEventAsync( "bluetooth:device:found",		BluetoothHelper.deviceToXML( bluetoothDevice, bluetoothClass ) );
		}
		
	}
	
	
}
