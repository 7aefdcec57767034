/*
 * Static helpers that turn Bluetooth adapter constants, devices and connections into strings, XML
 * documents or AIR objects for status events and function results. XML is written with Android's
 * pull serializer into a StringWriter. deviceToXML and connectionToXML both delegate the device
 * element to writeDeviceToXML, so the device markup is identical in both. Serialization errors are
 * printed, and whatever text was written up to that point is returned.
 */
package com.elsarix.extension.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.util.Xml;

import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.util.FREUtils;

import java.io.StringWriter;
import java.util.Locale;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

public class BluetoothHelper 
{

	/**
	 * Concatenate two bytearrays
	 * 
	 * @param a
	 * @param b
	 * @param aLen
	 * @param bLen
	 * @return 
	 */
	static public byte[] concatenateByteArrays( byte[] a, byte[] b, int aLen, int bLen ) 
	{
		// Copies the first aLen bytes of a and then the first bLen bytes of b. For example, aLen 3
		// and bLen 2 give a 5-byte array with b's bytes at indexes 3 and 4. A length larger than
		// its array makes arraycopy throw.
		byte[] c = new byte[aLen+bLen];
		System.arraycopy(a, 0, c, 0, aLen);
		System.arraycopy(b, 0, c, aLen, bLen);
		return c;

	}	
	
	
	/**
	 * Converts a state from an integer constant to a string
	 * 
	 * @param state
	 * @return 
	 */
	public static String getStateString( int state )
	{
		// Any value outside the four adapter states yields state:unknown.
		String s = "state:unknown";
		switch (state) 
		{
			case BluetoothAdapter.STATE_OFF: s = "state:off";
				break;
			case BluetoothAdapter.STATE_ON: s = "state:on";
				break;
			case BluetoothAdapter.STATE_TURNING_OFF: s = "state:turning:off";
				break;
			case BluetoothAdapter.STATE_TURNING_ON: s = "state:turning:on";
				break;
		}	
		return s;
	}
	
	/**
	 * Converts a scan mode from an integer constant to a string
	 * 
	 * @param mode
	 * @return 
	 */
	public static String getScanModeString( int mode )
	{
		// SCAN_MODE_NONE and any value that is not listed fall through to scan:mode:none.
		String s = "scan:mode:none";
		switch (mode) 
		{
			case BluetoothAdapter.SCAN_MODE_CONNECTABLE: s ="scan:mode:connectable";
				break;
			case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE: s ="scan:mode:connectable:discoverable";
				break;
		}			
		return s;
	}

	public static String getBondStateString( int state )
	{
		// Writes the raw constant as decimal text, for example 10 becomes "10"; the fixed
		// Locale.UK keeps the digits ASCII whatever the device's default locale is.
		return String.format( Locale.UK, "%d", state );
	}
	
	
	public static String getDeviceClassString( int deviceClass )
	{
		return String.format( Locale.UK, "%d", deviceClass );
	}
	
	
	public static String getMajorDeviceClassString( int majorDeviceClass )
	{
		return String.format( Locale.UK, "%d", majorDeviceClass );
	}	
	
	
	public static String deviceToXML( BluetoothDevice device, BluetoothClass bluetoothClass )
	{
		BluetoothClass btClass = bluetoothClass;
		if (btClass == null)
		{
			// Any exception while reading the class leaves btClass null, and the bluetoothClass
			// element is then left out.
			try {
				btClass = device.getBluetoothClass();
			} catch (Exception e) {}
		}
		
		StringWriter sw = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try 
		{
			serializer.setOutput(sw);
			serializer.startDocument("UTF-8", true);
			
			writeDeviceToXML( serializer, device, btClass );
			
			serializer.endDocument();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return sw.toString();
	}
	
	
	public static FREObject deviceToFREObject( BluetoothDevice device, BluetoothClass bluetoothClass )
	{
		BluetoothClass btClass = bluetoothClass;
		if (btClass == null)
		{
			try {
				btClass = device.getBluetoothClass();
			} catch (Exception e) {}
		}			
		
		FREObject object = null;
		try 
		{
			// Builds an instance of the named ActionScript class. Unlike the XML form, the class
			// values are set as numbers rather than strings.
			object = FREObject.newObject( "com.elsarix.extension.bluetooth.BluetoothDevice" );
		
			object.setProperty( "deviceName",	FREObject.newObject( device.getName() ) );
			object.setProperty( "address",		FREObject.newObject( device.getAddress() ) );
			object.setProperty( "state",		FREObject.newObject( getBondStateString( device.getBondState() ) ) );
			
			if (btClass != null)
			{
				FREObject classObject = FREObject.newObject( "com.elsarix.extension.bluetooth.BluetoothClass" );
				classObject.setProperty( "deviceClass",			FREObject.newObject( btClass.getDeviceClass() ) );
				classObject.setProperty( "majorDeviceClass",	FREObject.newObject( btClass.getMajorDeviceClass() ) );
				
				object.setProperty( "bluetoothClass", classObject );
			}
		}
		catch (Exception e) 
		{
			// Errors are passed to the static extension context, and the result may be null or
			// only partly filled.
			FREUtils.handleException( BluetoothExtension.context, e );
		}
		
		return object;
	}
	
	
	public static String connectionToXML( UUID connectionId, BluetoothDevice device, String message )
	{
		// connectionId must be non-null because toString is called on it.
		return BluetoothHelper.connectionToXML( connectionId.toString(), device, message );
	}
	
	
	public static String connectionToXML( String connectionId, BluetoothDevice device, String message )
	{
		StringWriter sw = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		try 
		{
			serializer.setOutput(sw);
			serializer.startDocument("UTF-8", true);
			
			serializer.startTag("", "connection");
			
			// A null id or message leaves out its element, while an empty message still writes an
			// empty message element.
			if (connectionId != null)
			{
				serializer.startTag("", "uuid");
				serializer.text(connectionId);
				serializer.endTag("", "uuid");
			}
			if (message != null)
			{
				serializer.startTag("", "message");
				serializer.text(message);
				serializer.endTag("", "message");
			}			
			
			if (device != null)
			{
				writeDeviceToXML( serializer, device, device.getBluetoothClass() );			
			}
			
			serializer.endTag("", "connection");
			
			serializer.endDocument();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return sw.toString();
	}
	
	
	public static void writeDeviceToXML( XmlSerializer serializer, BluetoothDevice device, BluetoothClass bluetoothClass )
	{
		// A null device writes nothing. Otherwise the output is a device element holding the name,
		// address and bond state, plus a bluetoothClass element when a class is given.
		if (device != null)
		{
			try 
			{
				serializer.startTag("", "device");

					serializer.startTag("", "deviceName");
					serializer.text( device.getName() );
					serializer.endTag("", "deviceName");
				
					serializer.startTag("", "address");
					serializer.text( device.getAddress() );
					serializer.endTag("", "address");

					serializer.startTag("", "state");
					serializer.text( BluetoothHelper.getBondStateString( device.getBondState() ) );
					serializer.endTag("", "state");

					if (bluetoothClass != null)
					{
						serializer.startTag("", "bluetoothClass");

							serializer.startTag("", "deviceClass");
							serializer.text( BluetoothHelper.getDeviceClassString( bluetoothClass.getDeviceClass() ) );
							serializer.endTag("", "deviceClass");

							serializer.startTag("", "majorDeviceClass");
							serializer.text( BluetoothHelper.getMajorDeviceClassString( bluetoothClass.getMajorDeviceClass() ) );
							serializer.endTag("", "majorDeviceClass");

						serializer.endTag("", "bluetoothClass");
					}

				serializer.endTag("", "device");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}	
	}
	

}
