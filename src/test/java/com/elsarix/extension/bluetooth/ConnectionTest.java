/*
 * Drives the connection functions against Robolectric's Bluetooth shadows: each test enables the
 * adapter, links to one named peer by outgoing connect or incoming listen, and checks the returned
 * booleans, the status events and the sockets the extension opened. Data is pushed through the
 * shadow socket's streams and read back through readBytes and writeBytes. Because events arrive
 * from the extension's own threads, every check that follows a link waits on events or polls the
 * context's connection table rather than assuming an order.
 */
package com.elsarix.extension.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

public class ConnectionTest extends ExtensionTestBase
{
	private static final String	ADDRESS	= "00:11:22:33:44:55";
	/**
	 * The boolean third argument of connect, listen and close; one object is reused by every call.
	 */
	private static final FREObject	SECURE	= FREObject.newObject( true );

	/**
	 * JUnit makes a new instance for each test, so each test links on a fresh UUID.
	 */
	private final String		uuid	= UUID.randomUUID().toString();
	private BluetoothDevice		peer;
	private FREObject			device;

	/**
	 * JUnit runs the base class's load() first, so adapter and context are set before this runs.
	 */
	@Before
	public void power()
	{
		peer = adapter.getRemoteDevice( ADDRESS );
		shadowOf( peer ).setName( "Peer" );
		// The extension reads the peer's address from a property of this object; passing the
		// address as a plain string is refused, as argumentsOfTheWrongTypeAreRefused shows.
		device = str( "device" );
		device.setProperty( "address", str( ADDRESS ) );
		call( "enable" );
	}

	private BluetoothContext ctx()
	{
		return (BluetoothContext) context;
	}

	/** Connects and waits until the link is up; returns the socket that the extension opened. */
	private BluetoothSocket connect() throws Exception
	{
		assertTrue( call( "connect", device, str( uuid ), SECURE ).getAsBool() );
		awaitEvent( "bluetooth:connection:connected" );
		// The connected event alone is not waited on as proof; this polls for up to five seconds
		// (500 × 10 ms) until the context lists the connection under this UUID, so later calls
		// that look it up find it.
		for (int i = 0; i < 500 && ctx().getConnection( uuid ) == null; i++)
			Thread.sleep( 10 );
		return peer.createRfcommSocketToServiceRecord( UUID.fromString( uuid ) );
	}

	private static FREByteArray byteArray( byte[] bytes )
	{
		// Length must be set before put: the buffer wraps the array that length sizes, and a put
		// into the initial zero-length array would overflow.
		FREByteArray array = FREByteArray.newByteArray();
		array.setProperty( "length", FREObject.newObject( bytes.length ) );
		array.acquire();
		array.getBytes().put( bytes );
		array.release();
		return array;
	}

	@Test
	public void outgoingLink() throws Exception
	{
		BluetoothSocket socket = connect();
		// awaitEvent scans the whole event list from the start, so this finds the connecting event
		// even though connected has already arrived.
		awaitEvent( "bluetooth:connection:connecting" );
		assertTrue( awaitEvent( "bluetooth:connection:connected" ).contains( "<address>" + ADDRESS + "</address>" ) );
		assertTrue( socket.isConnected() );

		assertTrue( call( "disconnect", device, str( uuid ) ).getAsBool() );
		assertFalse( socket.isConnected() );
		// A second disconnect on a link already gone returns false rather than throwing.
		assertFalse( "already gone", call( "disconnect", device, str( uuid ) ).getAsBool() );
	}

	@Test
	public void incomingLink() throws Exception
	{
		assertTrue( call( "listen", str( uuid ), SECURE ).getAsBool() );
		awaitEvent( "bluetooth:connection:listening" );
		// Waiting until the listener blocks in accept, then reading its private server socket by
		// reflection, lets the shadow deliver an incoming peer to the accept call in progress.
		shadowOf( (BluetoothServerSocket) field( awaitAccepting( uuid ), "_serverSocket" ) ).deviceConnected( peer );
		assertTrue( awaitEvent( "bluetooth:connection:remote" ).contains( "<address>" + ADDRESS + "</address>" ) );

		assertTrue( call( "close", str( uuid ), SECURE ).getAsBool() );
		assertFalse( "already closed", call( "close", str( uuid ), SECURE ).getAsBool() );
	}

	@Test
	public void dataBothWays() throws Exception
	{
		BluetoothSocket socket = connect();
		byte[] ping = "ping".getBytes( StandardCharsets.UTF_8 );
		assertTrue( call( "writeBytes", str( uuid ), byteArray( ping ) ).getAsBool() );
		awaitEvent( "bluetooth:connection:write:success" );
		byte[] sent = new byte[ping.length];
		assertEquals( ping.length, shadowOf( socket ).getOutputStreamSink().read( sent ) );
		assertArrayEquals( ping, sent );

		// Bytes written to this feeder are what the extension reads from the socket, so they play
		// the peer's side.
		OutputStream peerOut = shadowOf( socket ).getInputStreamFeeder();
		peerOut.write( "pong".getBytes( StandardCharsets.UTF_8 ) );
		peerOut.flush();
		awaitEvent( "bluetooth:connection:received:bytes" );
		FREByteArray received = (FREByteArray) call( "readBytes", str( uuid ) );
		received.acquire();
		assertEquals( "pong", StandardCharsets.UTF_8.decode( received.getBytes() ).toString() );
		received.release();
		received = (FREByteArray) call( "readBytes", str( uuid ) );
		// readBytes hands over everything pending and empties it: a second call right after
		// returns a zero-length array.
		assertEquals( "read once", 0, received.getLength() );

		// Ending the peer's stream makes the extension drop the link; once it has left the table,
		// readBytes on the UUID returns null.
		peerOut.close();
		awaitEvent( "bluetooth:connection:disconnected" );
		for (int i = 0; i < 500 && ctx().getConnection( uuid ) != null; i++)
			Thread.sleep( 10 );
		assertNull( call( "readBytes", str( uuid ) ) );
	}

	@Test
	public void bytesArrivingWhileReadingAreKept() throws Exception
	{
		BluetoothSocket socket = connect();
		OutputStream peerOut = shadowOf( socket ).getInputStreamFeeder();
		byte[] sent = new byte[100000];
		// Filling with (byte) i repeats 0..255, so a dropped or doubled 100-byte chunk misaligns
		// the pattern and fails the final comparison.
		for (int i = 0; i < sent.length; i++)
			sent[i] = (byte) i;
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// 100000 bytes in 100-byte chunks take 1000 writes (the last at offset 99900); iterations
		// past that only sleep 1 ms and read, bounding the drain to about 4000 more reads.
		for (int i = 0; i < 5000 && received.size() < sent.length; i++)
		{
			// Each chunk is sent while the extension may still be storing the one before.
			if (i * 100 < sent.length)
			{
				peerOut.write( sent, i * 100, 100 );
				peerOut.flush();
			}
			else
				Thread.sleep( 1 );
			// Only the first read waits for the received event; later reads may return zero bytes
			// and just add nothing.
			if (i == 0)
				awaitEvent( "bluetooth:connection:received:bytes" );
			FREByteArray bytes = (FREByteArray) call( "readBytes", str( uuid ) );
			bytes.acquire();
			byte[] chunk = new byte[(int) bytes.getLength()];
			bytes.getBytes().get( chunk );
			bytes.release();
			received.write( chunk );
		}
		assertArrayEquals( sent, received.toByteArray() );
	}

	@Test
	public void closeAllEndsEveryLink() throws Exception
	{
		String listenUuid = UUID.randomUUID().toString();
		call( "listen", str( listenUuid ), SECURE );
		awaitAccepting( listenUuid );
		BluetoothSocket socket = connect();

		assertTrue( call( "closeAll" ).getAsBool() );
		assertFalse( socket.isConnected() );
		// The four-argument lookup finds the listener by UUID with no device; null here shows
		// closeAll removed it as well as the outgoing link.
		assertNull( ctx().getConnection( null, UUID.fromString( listenUuid ), "", true ) );
		assertNull( ctx().getConnection( peer, UUID.fromString( uuid ), "", false ) );
		// Unlike disconnect and close, closeAll returns true when there is nothing left to close.
		assertTrue( "nothing left", call( "closeAll" ).getAsBool() );
	}

	@Test
	public void badUuidsAreRefused() throws Exception
	{
		assertFalse( call( "connect", device, str( "" ), SECURE ).getAsBool() );
		assertFalse( call( "listen", str( "not-a-uuid" ), SECURE ).getAsBool() );
		assertFalse( call( "close", str( "1234" ), SECURE ).getAsBool() );
		// All three calls run before any check, which works because awaitEvent searches every
		// event dispatched so far.
		assertTrue( awaitEvent( "bluetooth:connection:connect:error" ).contains( "invalid:uuid" ) );
		assertTrue( awaitEvent( "bluetooth:connection:listen:error" ).contains( "invalid:uuid" ) );
		assertTrue( awaitEvent( "bluetooth:connection:close:error" ).contains( "invalid:uuid" ) );
	}

	@Test
	public void argumentsOfTheWrongTypeAreRefused() throws Exception
	{
		assertFalse( call( "connect", str( ADDRESS ), str( uuid ), SECURE ).getAsBool() );
		assertTrue( awaitEvent( "bluetooth:connection:connect:error" ).contains( "invalid:parameters" ) );
		assertFalse( call( "listen", str( uuid ), str( "secure" ) ).getAsBool() );
		assertTrue( awaitEvent( "bluetooth:connection:listen:error" ).contains( "invalid:parameters" ) );
		assertFalse( call( "disconnect", device, FREObject.newObject( 7 ) ).getAsBool() );
		// Here the level is compared whole: the disconnect error carries only the reason.
		assertEquals( "invalid:parameters", awaitEvent( "bluetooth:connection:disconnect:error" ) );
		// writeBytes signals a non-byte-array argument by returning null, not false.
		assertNull( call( "writeBytes", str( uuid ), str( "bytes" ) ) );
	}

	@Test
	public void socketThatCannotBeCreatedLeavesALinkThatCloses() throws Exception
	{
		// The adapter the extension holds stays on, while the device finds none and refuses a socket.
		ShadowBluetoothAdapter.setIsBluetoothSupported( false );
		assertTrue( call( "connect", device, str( uuid ), FREObject.newObject( false ) ).getAsBool() );
		awaitEvent( "bluetooth:connection:connect:error" );
		assertTrue( call( "closeAll" ).getAsBool() );
	}

	@Test
	public void unknownUuidHasNoData()
	{
		assertNull( call( "readBytes", str( uuid ) ) );
		assertFalse( call( "writeBytes", str( uuid ), byteArray( new byte[] { 1 } ) ).getAsBool() );
	}

	@Test
	public void secondLinkForTheSameUuidIsRefused() throws Exception
	{
		connect();
		assertFalse( call( "connect", device, str( uuid ), SECURE ).getAsBool() );
		assertTrue( awaitEvent( "bluetooth:connection:connect:error" ).contains( "connection:exists" ) );
		// A listener may share the UUID of an outgoing link, yet a second listener on it is
		// refused even with the other security flag.
		assertTrue( call( "listen", str( uuid ), SECURE ).getAsBool() );
		assertFalse( call( "listen", str( uuid ), FREObject.newObject( false ) ).getAsBool() );
		assertTrue( awaitEvent( "bluetooth:connection:listen:error" ).contains( "connection:exists" ) );
	}

	@Test
	public void adapterOffRefusesLinks()
	{
		call( "disable" );
		assertFalse( call( "connect", device, str( uuid ), SECURE ).getAsBool() );
		assertFalse( call( "listen", str( uuid ), SECURE ).getAsBool() );
		// The refusals raise no event at all, and neither did the enable in power().
		assertEquals( Arrays.asList(), codes() );
	}
}
