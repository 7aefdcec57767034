/*
 * Copies the bytes received on the connection identified by a UUID string into a new ActionScript
 * ByteArray, then empties that connection's buffer. Returns null when no connection matches or an
 * error occurs.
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

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ReadBytesFunction implements FREFunction
{
	
	public static String TAG = BluetoothExtension.ID + "::" + ReadBytesFunction.class.getSimpleName();
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );
		
		FREByteArray result = null;
		try
		{
			String uuid = args[0].getAsString();
			
			BluetoothContext ctx = (BluetoothContext) context;
			// The UUID string is used as given to look up the connection; it is not parsed here.
			Connection connection = ctx.getConnection( uuid );
			
			if (connection != null)
			{
				FREUtils.log( TAG, "Found connection" );
				
				// The reader thread appends under the same lock, so nothing arrives between the
				// copy and the clear.
				synchronized (connection)
				{
					int length = connection.getByteCount();
					FREUtils.log( TAG, String.format("byteCount = %d", length) );
					
					result = FREByteArray.newByteArray();
					
					// Setting length before acquire sizes the ByteArray so its buffer can take all
					// length bytes.
					result.setProperty( "length", FREObject.newObject(length) );
					result.acquire();
					
					// The buffer is valid only between acquire and release, and its position is
					// reset so the copy starts at index 0. The cast to Buffer keeps the position
					// call working on runtimes where ByteBuffer overrides it.
					ByteBuffer resultBuffer = result.getBytes();
					((Buffer) resultBuffer).position(0);
					resultBuffer.put( connection.getBytes(), 0, length );
					
					result.release();
					
					// Clearing after the copy means the next call returns only bytes that arrive
					// later.
					connection.clearBuffer();
				}
			}
			else
			{
				FREUtils.log( TAG, "No connection matching uuid" );
			}
			
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		
		return result;
	}
	
	
	
}
