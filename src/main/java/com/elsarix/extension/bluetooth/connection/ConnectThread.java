package com.elsarix.extension.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * This thread runs while we are attempting to create a connection 
 * with a device
 */
public class ConnectThread extends Thread 
{
	public static final String TAG = BluetoothExtension.ID +"::" 
									+ ConnectThread.class.getSimpleName();

	
	
	private final Connection		_connection;
	private final BluetoothSocket 	_socket;
	private final BluetoothDevice 	_device;
	private final Boolean			_secure;

	
	
    /**
     * Creates the RFCOMM socket up front, so a creation failure is reported through the connection
     * and the thread is never started.
     */
    public ConnectThread( Connection connection, BluetoothDevice device, UUID uuid, Boolean secure )
    {
    	FREUtils.log( TAG, String.format( Locale.UK, "ConnectThread( %s, %s, %b )", device.getName(), uuid.toString(), secure ) );
    	
        BluetoothSocket tmp = null;
        _connection = connection;
        _device = device;
        _secure = secure;
        
        try 
        {
            // Get a BluetoothSocket for a connection with the given BluetoothDevice
            if (_secure) 
            {
                tmp = _device.createRfcommSocketToServiceRecord(uuid);
            } 
            else 
            {
                tmp = _device.createInsecureRfcommSocketToServiceRecord(uuid);
            }
        } 
        catch (IOException e) 
        {
        	Log.e( TAG, "create socket error" );
            e.printStackTrace();
            _connection.socketCreateError( e );
        }
        // If socket creation failed, tmp stays null and the error has already been reported; run()
        // and cancel() must not be reached with a null socket, so the connection keeps no such thread.
        _socket = tmp;
    }

    
    
    public BluetoothSocket getSocket()
    {
    	return _socket;
    }

    
    
    /**
     * Runs the blocking connect off the caller's thread. On success, ownership of the socket
     * passes to the connection via manageConnection.
     */
    public void run() 
    {
        try
        {
            // Connect the device through the socket. This will block
            // until it succeeds or throws an exception
            _socket.connect();
        } 
        catch (IOException connectException) 
        {
            // Unable to connect; close the socket and get out
        	Log.e( TAG, "connect socket error" );
            connectException.printStackTrace();
            try 
            {
                // The socket is closed before connectFailed is reported, because connectFailed
                // cancels the connection and drops this thread.
                _socket.close();
            } 
            catch (IOException closeException) 
            { 
            	Log.e( TAG, "close socket error" );
                closeException.printStackTrace();
            }
            _connection.connectFailed( connectException );
            return;
        }

        // Do work to manage the connection (in a separate thread)
        _connection.manageConnection( _socket );
    }
    

    
    /**
     * Will cancel an in-progress connection, and close the socket
     */
    public void cancel() 
    {
        try 
        {
            _socket.close();
        } 
        catch (IOException e) 
        {
        	Log.e( TAG, "close socket error" );
        	e.printStackTrace();
        }
    }
    
    
}
