package com.elsarix.extension.bluetooth;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.connection.ListenThread;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the AIR runtime's part: loads the extension, hands the context the app's activity and calls
 * its functions by name.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ExtensionTestBase
{
	protected Activity					activity;
	protected BluetoothExtension		extension;
	protected FREContext				context;
	protected Map<String, FREFunction>	functions;
	protected BluetoothAdapter			adapter;

	@Before
	public void load()
	{
		activity = Robolectric.buildActivity( Activity.class ).setup().get();
		extension = new BluetoothExtension();
		extension.initialize();
		context = extension.createContext( "" );
		// The activity is handed over before getFunctions and before any call.
		context.setActivity( activity );
		functions = context.getFunctions();
		// The tests shadow this adapter to set the state that the extension then reads.
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	protected FREObject call( String name, FREObject... args )
	{
		// A name that is not registered gives a NullPointerException.
		return functions.get( name ).call( context, args );
	}

	protected static FREObject str( String value )
	{
		return FREObject.newObject( value );
	}

	protected List<String> codes()
	{
		List<String> codes = new ArrayList<String>();
		for (String[] event : context.getStatusEvents())
			codes.add( event[0] );
		return codes;
	}

	/** Waits up to five seconds for an event with this code and returns its level. */
	protected String awaitEvent( String code ) throws InterruptedException
	{
		// 500 × 10 ms ≈ 5 s. The first match is returned, so an earlier event with the same code
		// hides a later one.
		for (int i = 0; i < 500; i++)
		{
			for (String[] event : context.getStatusEvents())
				if (event[0].equals( code ))
					return event[1];
			Thread.sleep( 10 );
		}
		// fail throws, so the null below is never returned.
		fail( "no event " + code + " in " + codes() );
		return null;
	}

	protected static Object field( Object owner, String name ) throws Exception
	{
		Field field = owner.getClass().getDeclaredField( name );
		field.setAccessible( true );
		return field.get( owner );
	}

	/** Waits until the listener for this UUID blocks in accept, so that closing it fails no accept. */
	protected ListenThread awaitAccepting( String uuid ) throws Exception
	{
		BluetoothContext ctx = (BluetoothContext) context;
		// A listener is stored with no device, "" and true.
		ListenThread thread = (ListenThread) field( ctx.getConnection( null, UUID.fromString( uuid ), "", true ), "_listenThread" );
		// Gives up after 5 s and returns the thread whatever its state.
		for (int i = 0; i < 500 && thread.getState() != Thread.State.WAITING; i++)
			Thread.sleep( 10 );
		return thread;
	}
}
