/*
 * Sends the bytes of an ActionScript ByteArray over the connection identified by a UUID string.
 * Returns true when a matching connection took them and false when none matched.
 */
package com.elsarix.extension.bluetooth.functions;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.bluetooth.BluetoothContext;
import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.connection.Connection;
import com.elsarix.extension.bluetooth.util.FREUtils;

public class WriteBytesFunction implements FREFunction
{
	public static String TAG = BluetoothExtension.ID + "::" + WriteBytesFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		
		FREObject result = null;
		
		try
		{
			BluetoothContext ctx = (BluetoothContext) context;
			
			String uuid = args[0].getAsString();
			FREByteArray data = (FREByteArray) args[1];
			// Acquire locks the ByteArray so its length and buffer can be read; release follows
			// once the bytes are copied.
			data.acquire();
			
			Connection connection = ctx.getConnection( uuid );
			if (connection != null)
			{
				// getLength returns a long, which is narrowed to int for the array size; get then
				// fills the whole array from the buffer.
				byte[] bytes = new byte[(int) data.getLength()];
				data.getBytes().get( bytes );
				connection.write( bytes );
				
				result = FREObject.newObject( true );
			}
			else
			{
				FREUtils.log( TAG, "ERROR::Connection not found" );
				result = FREObject.newObject( false );
			}
			data.release();
		}
		catch( Exception e )
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
	
	
}
