/*
 * Closes every connection held by the context and returns the boolean from closeAll.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

public class CloseAllFunction implements FREFunction 
{
	public static String TAG = BluetoothExtension.ID + "::"
								+ CloseAllFunction.class.getSimpleName();
	

	
	public CloseAllFunction() 
	{ 
	}

	
	
	@Override
	public FREObject call( FREContext context, FREObject[] args ) 
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		
		// The true default is never returned: closeAll overwrites it, and if anything throws, the
		// result stays null.
		Boolean success = true;
		
		try
		{
			BluetoothContext ctx = (BluetoothContext) context;
			// initialise runs before closeAll on every call.
			ctx.initialise();
			
			success = ctx.closeAll();
			
			result = FREObject.newObject( success );
		}
		catch (Exception e) {
			FREUtils.handleException( context, e );
		}
		
		return result;
	}

	
	
}
