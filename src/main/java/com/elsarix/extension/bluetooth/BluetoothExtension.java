/*
 * Entry point of the native extension: each createContext call builds a new BluetoothContext and
 * keeps it in a static field for helpers, and dispose clears that field.
 */
package com.elsarix.extension.bluetooth;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class BluetoothExtension implements FREExtension
{

	public static String				ID			= "com.elsarix.Bluetooth";

	
	public static BluetoothContext		context		= null;

	
	
	@Override
	public void initialize() 
	{
	}

	@Override
	public FREContext createContext( String extId ) 
	{
		context = new BluetoothContext();		
		return context;
	}

	@Override
	public void dispose() 
	{
		context = null;
	}
}
