import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothExtension;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the AIR runtime's part on Android under Robolectric: loads the extension, calls its functions
 * by name as an AIR app does, and prints each answer and then every status event.
 * Run: mvn -q test -Dtest=BluetoothExample [-Daddress=..] [-Duuid=..] [-Dtext=..]
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothExample
{
	private FREContext					context;
	private Map<String, FREFunction>	functions;

	@Test
	public void run() throws Exception
	{
		// Defaults apply when no -D property is given. The address must be a well-formed Bluetooth
		// address, or getRemoteDevice throws IllegalArgumentException.
		String address = System.getProperty( "address", "00:11:22:33:44:55" );
		String uuid = System.getProperty( "uuid", "00001101-0000-1000-8000-00805F9B34FB" );
		// UTF-8 bytes. The default "hello" gives 5 bytes, which sets the byte array's length
		// below.
		byte[] text = System.getProperty( "text", "hello" ).getBytes( StandardCharsets.UTF_8 );

		// The peer, as the Bluetooth hardware knows it: named and paired.
		BluetoothDevice peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice( address );
		shadowOf( peer ).setName( "Peer" );
		shadowOf( BluetoothAdapter.getDefaultAdapter() ).setBondedDevices( Collections.singleton( peer ) );

		Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
		BluetoothExtension extension = new BluetoothExtension();
		extension.initialize();
		context = extension.createContext( "" );
		context.setActivity( activity );
		functions = context.getFunctions();

		call( "isSupported" );
		call( "version" );
		call( "enable" );
		call( "getState" );
		call( "getPairedDevices" );
		call( "startScan" );
		// connect takes an object with an "address" property; a plain address string is refused as
		// invalid parameters.
		FREObject device = FREObject.newObject( "device" );
		device.setProperty( "address", FREObject.newObject( address ) );
		call( "connect", device, FREObject.newObject( uuid ), FREObject.newObject( true ) );
		// Polls for up to 500 × 10 ms = 5 s. If no connected event arrives, the run goes on
		// anyway.
		for (int i = 0; i < 500 && !connected(); i++)
			Thread.sleep( 10 );
		// The runtime hands an event to the app on a later frame.
		Thread.sleep( 20 );

		FREByteArray bytes = FREByteArray.newByteArray();
		// The length is set before the bytes are put, because it sizes the buffer; putting more
		// bytes than that overflows.
		bytes.setProperty( "length", FREObject.newObject( text.length ) );
		bytes.acquire();
		bytes.getBytes().put( text );
		bytes.release();
		call( "writeBytes", FREObject.newObject( uuid ), bytes );
		call( "closeAll" );

		// Printed after closeAll, so this lists every event dispatched up to then, in dispatch
		// order.
		for (String[] event : context.getStatusEvents())
			System.out.println( "event " + event[0] + " " + event[1] );

		context.dispose();
		extension.dispose();
	}

	private void call( String name, FREObject... args )
	{
		// A name that is not registered gives a NullPointerException here.
		System.out.println( name + " -> " + functions.get( name ).call( context, args ) );
	}

	private boolean connected()
	{
		for (String[] event : context.getStatusEvents())
			if (event[0].equals( "bluetooth:connection:connected" ))
				return true;
		return false;
	}
}
