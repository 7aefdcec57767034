/*
 * Checks the extension's non-connection functions through the same runtime harness: the exact set
 * of registered function names, fixed facts, the developer key, adapter power and visibility, the
 * system screens it launches, paired devices as XML and the status events its receivers raise for
 * system broadcasts. It also covers a phone without Bluetooth, where queries answer defaults and
 * actions refuse, and how unloading ends links and receivers. Broadcasts are sent through the
 * activity and delivered by idling the main looper, so their events are present as soon as
 * broadcast returns.
 */
package com.elsarix.extension.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import air.bg.lan.Monopoli.GetVersionCode;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;

public class ExtensionTest extends ExtensionTestBase
{
	private static final String	ADDRESS	= "00:11:22:33:44:55";

	/**
	 * Named so that the XML built for the device carries a deviceName as well as the address.
	 */
	private BluetoothDevice peer()
	{
		BluetoothDevice device = adapter.getRemoteDevice( ADDRESS );
		shadowOf( device ).setName( "Peer" );
		return device;
	}

	private void broadcast( Intent intent )
	{
		activity.sendBroadcast( intent );
		// Idling the main looper delivers the queued broadcast to registered receivers before this
		// returns, which lets callers compare codes() at once.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void loadAndUnloadClosesLinksAndReceivers() throws Exception
	{
		// The exact set of 23 names: adding, renaming or dropping a function breaks this line.
		assertEquals( new HashSet<String>( Arrays.asList( "isSupported", "version", "implementation", "vV2",
				"showSettings", "isEnabled", "enable", "enableWithUI", "disable", "getState", "getScanMode",
				"getPairedDevices", "startScan", "cancelScan", "setDeviceDiscoverable", "isDiscoverable", "connect",
				"disconnect", "listen", "close", "closeAll", "readBytes", "writeBytes" ) ), functions.keySet() );
		call( "enable" );
		String uuid = UUID.randomUUID().toString();
		assertTrue( call( "listen", str( uuid ), FREObject.newObject( true ) ).getAsBool() );
		// Waiting until the listener blocks in accept means disposing the context closes an accept
		// in progress instead of racing its start.
		awaitAccepting( uuid );

		context.dispose();
		// The extension's static context outlives the context's dispose, so the lookup still works
		// and shows the listener gone.
		assertNull( BluetoothExtension.context.getConnection( null, UUID.fromString( uuid ), "", true ) );
		int events = codes().size();
		broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_STARTED ) );
		broadcast( new Intent( BluetoothAdapter.ACTION_STATE_CHANGED ).putExtra( BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON ) );
		// No new events after dispose shows the broadcast receivers were unregistered.
		assertEquals( events, codes().size() );
		extension.dispose();
		// Only the extension's dispose clears its static context.
		assertNull( BluetoothExtension.context );
	}

	@Test
	public void extensionFacts()
	{
		assertTrue( call( "isSupported" ).getAsBool() );
		assertEquals( "1.4", call( "version" ).getAsString() );
		assertEquals( "Android", call( "implementation" ).getAsString() );
	}

	@Test
	public void developerKeyAcceptsNoKey()
	{
		assertFalse( call( "vV2", str( "any-key" ) ).getAsBool() );
		assertFalse( BluetoothExtension.context.v );
		// A non-string key makes getAsString throw; the function reports it and returns null
		// instead of false.
		assertNull( call( "vV2", FREObject.newObject( 1 ) ) );
	}

	@Test
	public void powerSwitchesTheAdapter()
	{
		// The Robolectric adapter starts off, so the first query answers false.
		assertFalse( call( "isEnabled" ).getAsBool() );
		assertTrue( call( "enable" ).getAsBool() );
		assertTrue( call( "isEnabled" ).getAsBool() );
		assertEquals( "state:on", call( "getState" ).getAsString() );
		// enable answers false when the adapter is already on.
		assertFalse( "already on", call( "enable" ).getAsBool() );
		assertTrue( call( "disable" ).getAsBool() );
		assertFalse( call( "isEnabled" ).getAsBool() );
		shadowOf( adapter ).setState( BluetoothAdapter.STATE_TURNING_OFF );
		assertEquals( "state:turning:off", call( "getState" ).getAsString() );
	}

	@Test
	public void visibility()
	{
		shadowOf( adapter ).setScanMode( BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE );
		assertEquals( "scan:mode:connectable:discoverable", call( "getScanMode" ).getAsString() );
		assertTrue( call( "isDiscoverable" ).getAsBool() );
		shadowOf( adapter ).setScanMode( BluetoothAdapter.SCAN_MODE_CONNECTABLE );
		assertEquals( "scan:mode:connectable", call( "getScanMode" ).getAsString() );
		assertFalse( call( "isDiscoverable" ).getAsBool() );

		assertTrue( call( "setDeviceDiscoverable", FREObject.newObject( true ), FREObject.newObject( 120 ) ).getAsBool() );
		Intent request = shadowOf( activity ).getNextStartedActivity();
		assertEquals( BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction() );
		assertEquals( 120, request.getIntExtra( BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0 ) );
		// Asking not to be discoverable still returns true but starts no activity.
		assertTrue( call( "setDeviceDiscoverable", FREObject.newObject( false ), FREObject.newObject( 0 ) ).getAsBool() );
		assertNull( shadowOf( activity ).getNextStartedActivity() );
	}

	@Test
	public void systemScreens()
	{
		assertTrue( call( "showSettings" ).getAsBool() );
		assertEquals( Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf( activity ).getNextStartedActivity().getAction() );
		assertTrue( call( "enableWithUI" ).getAsBool() );
		ShadowActivity.IntentForResult request = shadowOf( activity ).getNextStartedActivityForResult();
		assertEquals( BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction() );
		// The request code is only checked as given, not interpreted.
		assertEquals( 55033, request.requestCode );
		call( "enable" );
		// Once the adapter is on, enableWithUI refuses rather than showing the screen.
		assertFalse( "already on", call( "enableWithUI" ).getAsBool() );
	}

	@Test
	public void pairedDevicesAsXml()
	{
		shadowOf( adapter ).setBondedDevices( Collections.singleton( peer() ) );
		FREArray devices = (FREArray) call( "getPairedDevices" );
		assertEquals( 1, devices.getLength() );
		String xml = devices.getObjectAt( 0 ).getAsString();
		// Name comes before address in each device's XML string.
		assertTrue( xml, xml.contains( "<deviceName>Peer</deviceName><address>" + ADDRESS + "</address>" ) );
	}

	@Test
	public void scanning() throws Exception
	{
		// startScan refuses while the adapter is off.
		assertFalse( "adapter off", call( "startScan" ).getAsBool() );
		call( "enable" );
		assertTrue( call( "startScan" ).getAsBool() );
		assertTrue( adapter.isDiscovering() );
		assertTrue( call( "cancelScan" ).getAsBool() );
		assertFalse( adapter.isDiscovering() );

		broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_STARTED ) );
		broadcast( new Intent( BluetoothDevice.ACTION_FOUND ).putExtra( BluetoothDevice.EXTRA_DEVICE, peer() ) );
		broadcast( new Intent( BluetoothAdapter.ACTION_DISCOVERY_FINISHED ) );
		// The exact list also shows that startScan and cancelScan raised no events themselves;
		// only the three broadcasts did.
		assertEquals( Arrays.asList( "bluetooth:discovery:started", "bluetooth:device:found", "bluetooth:discovery:finished" ), codes() );
		assertTrue( awaitEvent( "bluetooth:device:found" ).contains( "<address>" + ADDRESS + "</address>" ) );
	}

	@Test
	public void adapterBroadcasts() throws Exception
	{
		// Only this query runs before the broadcasts, so every event below comes from the
		// receivers.
		call( "isEnabled" );
		broadcast( new Intent( BluetoothAdapter.ACTION_STATE_CHANGED ).putExtra( BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON ) );
		broadcast( new Intent( BluetoothAdapter.ACTION_SCAN_MODE_CHANGED ).putExtra( BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_NONE ) );
		broadcast( new Intent( BluetoothDevice.ACTION_BOND_STATE_CHANGED ).putExtra( BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDING ) );
		// The BOND_NONE broadcast raises no event: the expected list goes from bonding straight to
		// bonded.
		broadcast( new Intent( BluetoothDevice.ACTION_BOND_STATE_CHANGED ).putExtra( BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE ) );
		broadcast( new Intent( BluetoothDevice.ACTION_BOND_STATE_CHANGED ).putExtra( BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED )
				.putExtra( BluetoothDevice.EXTRA_DEVICE, peer() ) );
		// The two ACL broadcasts carry no device extra and still yield events.
		broadcast( new Intent( BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED ) );
		broadcast( new Intent( BluetoothDevice.ACTION_ACL_DISCONNECTED ) );

		assertEquals( Arrays.asList( "bluetooth:state:changed", "bluetooth:scan:mode:changed", "bluetooth:device:bonding",
				"bluetooth:device:bonded", "bluetooth:device:disconnect:requested", "bluetooth:device:disconnected" ), codes() );
		assertEquals( "state:turning:on", awaitEvent( "bluetooth:state:changed" ) );
		assertEquals( "scan:mode:none", awaitEvent( "bluetooth:scan:mode:changed" ) );
		assertTrue( awaitEvent( "bluetooth:device:bonded" ).contains( "<deviceName>Peer</deviceName>" ) );
	}

	@Test
	public void phoneWithoutBluetooth() throws Exception
	{
		ShadowBluetoothAdapter.setIsBluetoothSupported( false );
		assertFalse( call( "isSupported" ).getAsBool() );
		assertFalse( call( "isEnabled" ).getAsBool() );
		assertEquals( "state:not:available", call( "getState" ).getAsString() );
		assertEquals( "scan:mode:none", call( "getScanMode" ).getAsString() );
		for (String name : new String[] { "enable", "disable", "startScan", "cancelScan", "showSettings", "isDiscoverable" })
			assertFalse( name, call( name ).getAsBool() );
		assertFalse( call( "setDeviceDiscoverable", FREObject.newObject( true ), FREObject.newObject( 60 ) ).getAsBool() );
		assertFalse( call( "enableWithUI" ).getAsBool() );
		// The list must hold exactly seven not:supported codes and nothing else, so adding or
		// dropping such an event on any call here breaks it.
		assertEquals( Collections.nCopies( 7, "bluetooth:not:supported" ), codes() );
	}

	@Test
	public void argumentsOfTheWrongTypeAreRefused() throws Exception
	{
		assertNull( call( "setDeviceDiscoverable", str( "yes" ), FREObject.newObject( 60 ) ) );
		assertNull( call( "setDeviceDiscoverable", FREObject.newObject( true ), str( "60" ) ) );
		assertNull( call( "readBytes", FREObject.newObject( 3 ) ) );
		// Each refused call returns null and reports one "error" event.
		assertEquals( Collections.nCopies( 3, "error" ), codes() );
	}

	@Test
	public void appVersion()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output printed by main is captured; the finally block restores System.out even if main
		// throws, so later tests still print normally.
		System.setOut( new PrintStream( printed, true ) );
		try
		{
			GetVersionCode.main( new String[0] );
		}
		finally
		{
			System.setOut( out );
		}
		// The version must be printed alone on one line, followed by the platform's line
		// separator.
		assertEquals( "2.8.3" + System.lineSeparator(), printed.toString() );
	}
}
