package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

/**
 * The developer key check, whose outcome is BluetoothContext.v. No key scheme is held here, so no
 * key is accepted: v stays false and false is returned. Bad arguments return null.
 */
public class VDKFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + VDKFunction.class.getSimpleName();

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		FREObject result = null;
		try
		{
			BluetoothContext ctx = (BluetoothContext) context;
			// Read only so that a key that is not a string throws; its value is otherwise unused.
			args[0].getAsString();
			result = FREObject.newObject( ctx.v );
		}
		catch (Exception e)
		{
			FREUtils.handleException(context, e);
		}
		// Null when the cast or the argument read fails, after an "error" event.
		return result;
	}
}
