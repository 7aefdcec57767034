/*
 * Android side of an AIR native extension context that exposes Bluetooth operations to the host
 * runtime through a map from function names to function objects. It owns the default adapter, two
 * broadcast receivers and one list holding both outbound connections and listeners. initialise
 * must run before any connection method, because it creates the list, fetches the adapter and
 * registers the receivers. dispose reverses this by closing every connection and unregistering the
 * receivers. Outbound connections are keyed by device address plus UUID and listeners by UUID
 * alone. connect and listen report progress and duplicates as asynchronous status events whose
 * payload is XML built by BluetoothHelper.
 */
package com.elsarix.extension.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.bluetooth.connection.Connection;
import com.elsarix.extension.bluetooth.functions.BluetoothImplementationFunction;
import com.elsarix.extension.bluetooth.functions.BluetoothIsSupportedFunction;
import com.elsarix.extension.bluetooth.functions.BluetoothVersionFunction;
import com.elsarix.extension.bluetooth.functions.CancelScanFunction;
import com.elsarix.extension.bluetooth.functions.CloseAllFunction;
import com.elsarix.extension.bluetooth.functions.CloseFunction;
import com.elsarix.extension.bluetooth.functions.ConnectFunction;
import com.elsarix.extension.bluetooth.functions.DisableFunction;
import com.elsarix.extension.bluetooth.functions.DisconnectFunction;
import com.elsarix.extension.bluetooth.functions.EnableFunction;
import com.elsarix.extension.bluetooth.functions.EnableWithUIFunction;
import com.elsarix.extension.bluetooth.functions.GetPairedDevices;
import com.elsarix.extension.bluetooth.functions.GetScanModeFunction;
import com.elsarix.extension.bluetooth.functions.GetStateFunction;
import com.elsarix.extension.bluetooth.functions.IsDiscoverableFunction;
import com.elsarix.extension.bluetooth.functions.IsEnabledFunction;
import com.elsarix.extension.bluetooth.functions.ListenFunction;
import com.elsarix.extension.bluetooth.functions.ReadBytesFunction;
import com.elsarix.extension.bluetooth.functions.SetDiscoverableFunction;
import com.elsarix.extension.bluetooth.functions.ShowSettingsFunction;
import com.elsarix.extension.bluetooth.functions.StartScanFunction;
import com.elsarix.extension.bluetooth.functions.VDKFunction;
import com.elsarix.extension.bluetooth.functions.WriteBytesFunction;
import com.elsarix.extension.bluetooth.receivers.BluetoothDiscoveryReceiver;
import com.elsarix.extension.bluetooth.receivers.BluetoothStateReceiver;
import com.elsarix.extension.bluetooth.util.FREUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BluetoothContext extends FREContext
{
	/**
	 * The log tag looks like "com.elsarix.Bluetooth::BluetoothContext".
	 */
	public static String			TAG						= BluetoothExtension.ID + "::" + BluetoothContext.class.getSimpleName();
	public static String			VERSION					= "1.4";
	public static String			IMPLEMENTATION			= "Android";
	
	
	////////////////////////////////////////////////////
	//
	// PROPERTIES
	//
	//

	public boolean 					v						= false;

	/**
	 * Fetched once by initialise. connect and listen read its state, so they fail with a
	 * NullPointerException if initialise has not run.
	 */
	public BluetoothAdapter 		adapter					= null;				

	/**
	 * Non-null only after registerReceivers has registered it on the activity; the null check
	 * there avoids registering twice, and dispose uses it to decide whether to unregister.
	 */
	public BluetoothStateReceiver	stateReceiver 			= null;
	
	public BluetoothDiscoveryReceiver	discoveryReceiver	= null;

	/**
	 * Created by initialise; because the field is private, every change to it happens inside this
	 * class's synchronized methods.
	 */
	private List<Connection> 		_connections			= null;


	
	
	///////////////////////////////////////////////////////////////////////////
	//
	//
	//
	//
	//		OVERRIDES
	//
	//
	///////////////////////////////////////////////////////////////////////////

	
	public void dispose()
	{
		// Connections are cancelled and dropped first. The null checks then skip receivers that
		// were never registered, because unregisterReceiver throws for a receiver that is not
		// registered.
		closeAll();
		if (stateReceiver != null)
		{
			getActivity().unregisterReceiver( stateReceiver );
		}
		if (discoveryReceiver != null)
		{
			getActivity().unregisterReceiver( discoveryReceiver );
		}
	}
	
	
	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		// The keys are the names the ActionScript side calls; each call builds a new map with new
		// function objects.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put( "isSupported",				new BluetoothIsSupportedFunction() );
		functionMap.put( "version",					new BluetoothVersionFunction() );
		functionMap.put( "implementation",			new BluetoothImplementationFunction() );
		functionMap.put( "vV2",					    new VDKFunction() );
		functionMap.put( "showSettings",			new ShowSettingsFunction() );
		functionMap.put( "isEnabled",				new IsEnabledFunction() );
		functionMap.put( "enable",					new EnableFunction() );
		functionMap.put( "enableWithUI",			new EnableWithUIFunction() );
		functionMap.put( "disable",					new DisableFunction() );
		functionMap.put( "getState",				new GetStateFunction() );
		functionMap.put( "getScanMode",				new GetScanModeFunction() );
		functionMap.put( "getPairedDevices",		new GetPairedDevices() );
		functionMap.put( "startScan",				new StartScanFunction() );
		functionMap.put( "cancelScan",				new CancelScanFunction() );
		functionMap.put( "setDeviceDiscoverable",	new SetDiscoverableFunction() );
		functionMap.put( "isDiscoverable",			new IsDiscoverableFunction() );
		functionMap.put( "connect",					new ConnectFunction() );
		functionMap.put( "disconnect",				new DisconnectFunction() );
		functionMap.put( "listen",					new ListenFunction() );
		functionMap.put( "close",					new CloseFunction() );
		functionMap.put( "closeAll",				new CloseAllFunction() );
		functionMap.put( "readBytes",				new ReadBytesFunction() );
		functionMap.put( "writeBytes",				new WriteBytesFunction() );		
		return functionMap;
	}

	

	///////////////////////////////////////////////////////////////////////////
	//
	//
	//
	//
	//		STATIC METHODS
	//
	//
	///////////////////////////////////////////////////////////////////////////
	
	
	public static Boolean isSupported()
	{
		// getDefaultAdapter returns null on hardware without Bluetooth, and that is the only thing
		// tested here.
		return BluetoothAdapter.getDefaultAdapter() != null;
	}
	
	
	
	///////////////////////////////////////////////////////////////////////////
	//
	//
	//
	//
	//		INITIALISATION / CLEANUP
	//
	//
	///////////////////////////////////////////////////////////////////////////	

	public void initialise()
	{
		// Every step is guarded by a null check, so calling initialise again keeps the existing
		// list, adapter and receivers.
		if (_connections == null) 
		{
			_connections = new ArrayList<Connection>();
		}
		
		if (adapter == null)
			adapter = BluetoothAdapter.getDefaultAdapter();
		
		registerReceivers();
	}

	
	public void registerReceivers()
	{
		// State, scan-mode, bond and ACL-disconnect broadcasts go to one receiver, and the
		// discovery broadcasts below go to a second one.
		if (stateReceiver == null)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction( BluetoothAdapter.ACTION_STATE_CHANGED );
			filter.addAction( BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			filter.addAction( BluetoothDevice.ACTION_BOND_STATE_CHANGED );
			filter.addAction( BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED );
			filter.addAction( BluetoothDevice.ACTION_ACL_DISCONNECTED );
		
			stateReceiver = new BluetoothStateReceiver();
			getActivity().registerReceiver( stateReceiver, filter );
		}
		
		if (discoveryReceiver == null)
		{
			IntentFilter discoveryFilter = new IntentFilter();
			discoveryFilter.addAction( BluetoothDevice.ACTION_FOUND );
			discoveryFilter.addAction( BluetoothAdapter.ACTION_DISCOVERY_STARTED );
			discoveryFilter.addAction( BluetoothAdapter.ACTION_DISCOVERY_FINISHED );

			discoveryReceiver = new BluetoothDiscoveryReceiver();
			getActivity().registerReceiver( discoveryReceiver, discoveryFilter );
		}
	}
	
	
	/**
	 * Initiate a connection to a remote device
	 * 
	 * @param device
	 * @param connectionUUID
	 * @param secure
	 * @return 
	 */
	public synchronized Boolean connect( BluetoothDevice device, UUID connectionUUID, Boolean secure )
	{
		// Returns false without sending any event unless the adapter is fully on, so it also
		// returns false while the adapter is still turning on.
		if (adapter.getState() != BluetoothAdapter.STATE_ON)
			return false;	
		
		// An outbound connection already tracked for the same device address and UUID (compared
		// case-insensitively) is refused with a connection:exists error event.
		Connection conn = getConnection(device, connectionUUID, "", false);
		if (conn != null) 
		{
			dispatchStatusEventAsync( "bluetooth:connection:connect:error", BluetoothHelper.connectionToXML( conn.getUUID(), conn.getDevice(), "connection:exists" ) );
			return false;
		}
		
		// An active scan slows connection setup on Android, so discovery is cancelled before the
		// connection is created.
		adapter.cancelDiscovery();

		conn = new Connection( device, adapter, connectionUUID, "", secure, false );
		
		// The connection is tracked at once, so a second connect to the same device and UUID is
		// refused even before this one is established.
		_connections.add(conn);
		dispatchStatusEventAsync( "bluetooth:connection:connecting", BluetoothHelper.connectionToXML( conn.getUUID(), conn.getDevice(), "" ) );
		return true;
	}

	/**
	 * Disconnect from a device.
	 * 
	 * @param device
	 * @param uuid
	 * @return 
	 */
	public synchronized Boolean disconnect( BluetoothDevice device, UUID uuid )
	{
		// Only outbound connections match here, and listeners are closed through close instead.
		// Returns false when nothing matches; uuid must be non-null because it is logged.
		FREUtils.log( TAG, String.format("disconnect( %s )", uuid.toString()) );
		
		Boolean success = false;
		Connection conn	= getConnection(device, uuid, "", false);
		if (conn != null) 
		{
			conn.cancel();
			_connections.remove(conn);
			success = true;
		}
		
		return success;
	}	
	
	public synchronized Boolean listen( UUID uuid, String name, Boolean secure )
	{
		if (adapter.getState() != BluetoothAdapter.STATE_ON)
			return false;
		
		// Listeners are keyed by UUID alone, so a second listen on the same UUID fails with a
		// listen:error event whatever its name or secure flag.
		Connection conn = getConnection(null, uuid, "", true);
		if (conn != null) 
		{
			dispatchStatusEventAsync( "bluetooth:connection:listen:error", BluetoothHelper.connectionToXML( uuid, null, "connection:exists" ) );
			return false;
		}
		
		adapter.cancelDiscovery();
		
		// A listener has no device; its name and secure flag are passed to the Connection, which
		// is marked as a listener.
		conn = new Connection( null, adapter, uuid, name, secure, true );
		_connections.add( conn );

		dispatchStatusEventAsync( "bluetooth:connection:listening", BluetoothHelper.connectionToXML( conn.getUUID(), conn.getDevice(), "" ) );
		
		return true;
	}
	
	public synchronized Boolean close( UUID connectionUUID, Boolean secure )
	{
		FREUtils.log( TAG, String.format("close( %s )", connectionUUID.toString()) );
		
		Boolean success = false;
		// Looks up the listener by UUID only, so an outbound connection that uses the same UUID is
		// left untouched.
		Connection conn	= getConnection(null, connectionUUID, "", true);
		if (conn != null) 
		{
			conn.cancel();
			_connections.remove( conn );
			success = true;
		}		
		return success;
	}	
	
	public synchronized Boolean closeAll()
	{
		FREUtils.log( TAG, "closeAll()" );
		// Cancels every connection, then empties the list. Always returns true.
		// Iterates over a copy, since cancel() removes the connection from _connections.
		for (Connection conn : new ArrayList<Connection>( _connections )) 
		{
			conn.cancel();
		}
		_connections.clear();
		return true;	
	}
	
	
	public synchronized void cleanupConnection( UUID connectionUUID )
	{
		FREUtils.log( TAG, String.format("cleanupConnection( %s )", connectionUUID.toString()) );
		// Drops the first connection with a matching UUID without cancelling it, and does nothing
		// when no UUID matches. The break right after remove stops the for-each from advancing
		// over the changed list, which would throw ConcurrentModificationException.
		for (Connection conn : _connections) 
		{
			if ( compareUUID( conn.getUUID(), connectionUUID) )
			{
				_connections.remove( conn );
				break;
			}
		}
	}	

	
	/**
	 * Looks up a connection matching the parameters supplied
	 * 
	 * @param device
	 * @param connectionUUID
	 * @param name
	 * @param listen
	 * @return 
	 */
	public Connection getConnection( BluetoothDevice device, UUID connectionUUID, String name, Boolean listen )
	{
		for (Iterator<Connection> i = _connections.iterator(); i.hasNext(); ) 
		{
			Connection conn = i.next();
			// Listener lookups compare only the UUID. Outbound lookups also compare device
			// addresses, so device must be non-null then, and two different BluetoothDevice
			// objects with the same address still match.
			if ( listen ? 
				(conn.isListener() && compareUUID( conn.getUUID(), connectionUUID)) :
				(!conn.isListener() 
						&& conn.getDevice().getAddress().equals( device.getAddress() ) 
						&& compareUUID(conn.getUUID(), connectionUUID)) )
			{
				return conn;
			}
		}
		// Callers take null to mean no conflicting connection exists.
		return null;
	}
	
	/**
	 * Looks up a connected connection by its UUID string
	 * 
	 * @param UUID
	 * @return 
	 */
	public Connection getConnection( String UUID )
	{
		FREUtils.log( TAG, String.format("getConnection( %s )", UUID) );
		
		for (Iterator<Connection> i = _connections.iterator(); i.hasNext(); ) 
		{
			Connection conn = i.next();
			// Unlike the lookup above, this one ignores the device and the listener flag but skips
			// connections that are not yet connected. The first connected match by UUID is
			// returned.
			if ( compareUUID( conn.getUUID(), UUID) && conn.isConnected())
			{
				return conn;
			}
		}
		
		return null;
	}

	

	/**
	 * Perform UUID comparison in a safe case insensitive way
	 * 
	 * @param first
	 * @param second
	 * @return 
	 */
	public boolean compareUUID( UUID first, UUID second )
	{
		// Lowercasing with Locale.ENGLISH avoids locale-specific case rules; both arguments must
		// be non-null.
		return (first.toString().toLowerCase(Locale.ENGLISH).equals( second.toString().toLowerCase(Locale.ENGLISH)) );
	}
	
	/**
	 * Perform UUID comparison in a safe case insensitive way
	 * 
	 * @param first
	 * @param second
	 * @return 
	 */
	public boolean compareUUID( UUID first, String second )
	{
		// Lets a caller's string match in any letter case, for example an uppercase UUID string
		// equals a UUID, whose toString gives lowercase hex.
		return (first.toString().toLowerCase(Locale.ENGLISH).equals( second.toLowerCase(Locale.ENGLISH)) );
	}
	
	

}
