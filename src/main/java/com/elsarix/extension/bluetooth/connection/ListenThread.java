package com.elsarix.extension.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.util.FREUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * Accepts exactly one incoming connection for the UUID and then stops listening.
 */
public class ListenThread extends Thread
{

	public static final String 			TAG = BluetoothExtension.ID +"::" 
											+ ListenThread.class.getSimpleName();

	
	
	private final BluetoothServerSocket 	_serverSocket;
	private final Connection				_connection;
	private final UUID						_uuid;
	private final Boolean					_secure;
	private final String					_name;

	
	
    public ListenThread( Connection connection, BluetoothAdapter adapter, UUID uuid, String name, Boolean secure ) 
    {
    	FREUtils.log( TAG, String.format( Locale.UK, "ListenThread( %s, %b )", uuid.toString(), secure ) );
    	
        _connection = connection;
        _uuid = uuid;
        _name = name;
        _secure = secure;
        
        // Use a temporary object that is later assigned to _serverSocket,
        // because _serverSocket is final
        BluetoothServerSocket tmp = null;
        try 
        {
            if (secure)
            {
            	tmp = adapter.listenUsingRfcommWithServiceRecord( _name, _uuid );
            }
            else
            {
            	tmp = adapter.listenUsingInsecureRfcommWithServiceRecord( _name, _uuid );
            }
        } 
        catch (IOException e) 
        { 
        	_connection.serverSocketCreateError( e );
        }
        _serverSocket = tmp;
    }

    
    
    public void run() 
    {
        try 
        {
            BluetoothSocket socket;
            // Keep listening until exception occurs or a socket is returned
            do
            {
                // accept blocks until a client connects; a close from cancel() makes it throw and
                // ends the thread through the error path.
                socket = _serverSocket.accept();
            }
            while (socket == null);
            
            // Do work to manage the connection (in a separate thread)
            _connection.manageConnection( socket );
            
            // Close server socket, as we are not to be taking any further connections
            _serverSocket.close();
        } 
        catch (IOException e) 
        {
        	_connection.serverSocketAcceptError( e );
        }
    }

    
    
    /**
     * Will cancel the listening socket, and cause the thread to exit
     */
    public void cancel() 
    {
        // Failures on close are ignored; the aim is only to unblock accept.
        try 
        {
            _serverSocket.close();
        } 
        catch (IOException e) { }
    }
    
    
    
    public BluetoothServerSocket getServerSocket()
    {
    	return _serverSocket;
    }
    
    
    
    public UUID getUUID()
    {
    	return _uuid;
    }
    
    
    
    public Boolean getSecure()
    {
    	return _secure;
    }
    
    
}
