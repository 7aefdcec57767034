package com.elsarix.extension.bluetooth.connection;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;
import com.elsarix.extension.bluetooth.util.FREUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * This thread runs during a connection with a remote device. 
 * It handles all incoming and outgoing transmissions.
 */
public class ConnectedThread extends Thread 
{
	public static final String 	TAG = BluetoothExtension.ID + "::" 
										+ ConnectedThread.class.getSimpleName();

	
	
	private final BluetoothSocket 	_socket;
	private final InputStream 		_inStream;
	private final OutputStream 		_outStream;
	
	private final Connection 		_connection;

	/**
	 * Accumulated received data; only the first byteCount bytes are meaningful. Read directly by
	 * Connection, not copied.
	 */
	public byte[]					bytes;
	public int						byteCount;
	

	
	
	/**
	 * Construction
	 * 
	 * @param connection
	 * @param socket
	 * @param secure
	 */
	public ConnectedThread( Connection connection, BluetoothSocket socket, Boolean secure )
	{
		// If getting the streams fails, both stay null and the error is only logged; the first
		// read or write will then fail.
		_connection = connection;
		_socket = socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		// Get the input and output streams, using temp objects
		// because member streams are final
		try 
		{
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} 
		catch (IOException e) 
		{
			Log.e( TAG, "Streams not created", e );
		}

		_inStream = tmpIn;
		_outStream = tmpOut;
		
		// Resets only the count. bytes is still null here, so the first read fills it afresh.
		clearBuffer();
	}

	
	
	public void run()
	{	
		FREUtils.log( TAG, "Begin thread" );
		
		byte[] loadedBytes = new byte[1024];
		int loadedByteCount;

		// Keep listening to the InputStream while connected
		while (true)
		{
			try 
			{
				// read blocks until data arrives; -1 at end of stream means the peer dropped, which
				// is handled as a read failure. For example, reads of 10 then 5 bytes give byteCount 15.
				loadedByteCount = _inStream.read( loadedBytes );
				if (loadedByteCount < 0)
					throw new IOException( "end of stream" );
				
				// Appended under the connection's lock, which readBytes holds while it copies and
				// clears the buffer, so no byte arrives between the two.
				synchronized (_connection)
				{
					if (bytes != null)
					{
						bytes = BluetoothHelper.concatenateByteArrays( bytes, loadedBytes, byteCount, loadedByteCount );
						byteCount += loadedByteCount;
					}
					else
					{
						byteCount = loadedByteCount;
						// Copy, as the read buffer is reused for the next read
						bytes = loadedBytes.clone();
					}
				}
				
				FREUtils.log( TAG, String.format( Locale.UK, "Received %d bytes", byteCount ) );
				_connection.readSuccess();
			} 
			catch (IOException e) 
			{
				// Any read failure, including a close from cancel(), is treated as a disconnect
				// and ends the loop.
				FREUtils.log( TAG, String.format( "Disconnected::%s", e.getMessage() ) );
				_connection.readError();
				break;
			}
		}
	}

	
	
	/**
	 * Write to the connected OutStream.
	 * 
	 * @param buffer
	 */
	public void write(byte[] buffer)
	{
		try 
		{
			// Runs on the caller's thread, not this thread; success or failure is reported
			// synchronously through the connection.
			_outStream.write( buffer );
			_connection.writeSuccess();
		} 
		catch (IOException e) 
		{
			Log.e( TAG, "Failed to write to output stream", e);
			_connection.writeError( e.toString() );
		}
	}

	
	
	/**
	 * Cancels connection
	 */
	public void cancel() 
	{
		try 
		{
			// Closing the socket unblocks the pending read in run(), which then reports readError.
			_socket.close();
		} 
		catch (Exception e) 
		{
			Log.e( TAG, "Connected socket close failed", e);
		}
	}

	
	
	/**
	 * Clears the incoming buffer
	 */
	public void clearBuffer()
	{
		byteCount = 0;
	}

	
}
