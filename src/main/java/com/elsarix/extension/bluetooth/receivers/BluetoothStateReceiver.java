/*
 * Turns Android Bluetooth adapter and device broadcasts into status events sent through the shared
 * context held on BluetoothExtension. onReceive matches the intent action against adapter state,
 * scan mode, bond state and ACL disconnect actions, converting integer extras to strings via
 * BluetoothHelper or the device to XML. Other actions send nothing. BluetoothExtension.context is
 * read on each broadcast, so it must be set before the receiver gets any.
 */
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

public class BluetoothStateReceiver extends BroadcastReceiver
{

	public static String TAG
	        = BluetoothExtension.ID + "::" + BluetoothStateReceiver.class.getSimpleName();
	
	
	@Override
	public void onReceive( Context context, Intent intent )
	{
		final String action = intent.getAction();
		Log.d( TAG, String.format( Locale.UK, "%s", action ) );
	
		BluetoothContext ctx = BluetoothExtension.context;
		
		if ( BluetoothAdapter.ACTION_STATE_CHANGED.equals( action ) )
		{
			// A missing state extra yields BluetoothAdapter.ERROR, which is still passed to
			// getStateString and dispatched.
			int state = intent.getIntExtra( BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR );
			String stateString = BluetoothHelper.getStateString( state );
			ctx.dispatchStatusEventAsync( "bluetooth:state:changed", stateString );
		}
		else if ( BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals( action ) )
		{
			int mode = intent.getIntExtra( BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.ERROR );
			String modeString = BluetoothHelper.getScanModeString( mode );
			ctx.dispatchStatusEventAsync( "bluetooth:scan:mode:changed", modeString );
		}
		else if ( BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals( action ) )
		{
			// The -1 default matches no case, so a missing extra, like any bond state other than
			// bonding or bonded, dispatches nothing.
			int state = intent.getIntExtra( BluetoothDevice.EXTRA_BOND_STATE, -1 );
			
			switch (state)
			{
				case BluetoothDevice.BOND_BONDING:
				{
					ctx.dispatchStatusEventAsync( "bluetooth:device:bonding", "" );
				}
				break;
				
				case BluetoothDevice.BOND_BONDED:
				{
					// Only the bonded case sends device details; bonding sends an empty payload.
					final BluetoothDevice	bluetoothDevice		= intent.getParcelableExtra( BluetoothDevice.EXTRA_DEVICE );
					final BluetoothClass	bluetoothClass		= intent.getParcelableExtra( BluetoothDevice.EXTRA_CLASS );
					ctx.dispatchStatusEventAsync( "bluetooth:device:bonded", BluetoothHelper.deviceToXML( bluetoothDevice, bluetoothClass ) );
				}
				break;
				
			}

		}
		else if ( BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals( action ) )
		{
			// Disconnect events carry no device details, so listeners cannot tell which device
			// they concern.
			ctx.dispatchStatusEventAsync( "bluetooth:device:disconnect:requested", "" );
		}
		else if ( BluetoothDevice.ACTION_ACL_DISCONNECTED.equals( action ) )
		{
			ctx.dispatchStatusEventAsync( "bluetooth:device:disconnected", "" );
		}
		
	}
	
	
}
