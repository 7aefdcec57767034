/*
 * Manages one Bluetooth RFCOMM link for a UUID, as either a client or a listener. The constructor
 * starts a ConnectThread or a ListenThread, and when that thread succeeds it calls
 * manageConnection, which starts a ConnectedThread that owns the streams. The worker threads
 * report through the callbacks, each of which turns its outcome into a status event with XML for
 * the UUID and device; the failure callbacks also call cancel. The synchronized methods share this
 * object's monitor with ConnectedThread's buffer appends.
 */
package com.elsarix.extension.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.elsarix.extension.bluetooth.BluetoothExtension;
import com.elsarix.extension.bluetooth.BluetoothHelper;

import java.util.UUID;

public class Connection
{

	/**
	 * For a listener this is replaced by the accepted client's device in manageConnection.
	 */
	private BluetoothDevice			_device		= null;
	private BluetoothSocket			_socket		= null;

	private final Boolean 			_secure;
	private final UUID				_uuid;
	private final String			_name;
	private final Boolean			_listener;
	
	/**
	 * The constructor sets at most one of the connect and listen threads.
	 */
	private ConnectThread			_connectThread	= null;
	private ListenThread			_listenThread	= null;
	private ConnectedThread			_connectedThread 		= null;
	/**
	 * True only between manageConnection and cancel.
	 */
	private Boolean					_connected		= false;
	
	
	
	public Connection ( BluetoothDevice device, BluetoothAdapter adapter, UUID uuid, String name, Boolean secure, Boolean listen ) 
	{
		_device = device;
		_secure = secure;
		_uuid = uuid;
		_name = name;
		_listener = listen;

		// The thread starts inside the constructor, so callbacks may run on it before the
		// constructor returns. A socket that could not be created has been reported already, and
		// no thread is kept without one.
		if (_listener)
		{
			_listenThread = new ListenThread( this, adapter, _uuid, _name, _secure );
			if (_listenThread.getServerSocket() != null)
				_listenThread.start();
			else
				_listenThread = null;
		}
		else
		{
	        _connectThread = new ConnectThread( this, _device, _uuid, _secure );
	        if (_connectThread.getSocket() != null)
	        	_connectThread.start();
	        else
	        	_connectThread = null;
		}
	}
	
	
	
	public BluetoothDevice getDevice()
	{
		return _device;
	}
	
	
	
	public UUID getUUID()
	{
		return _uuid;
	}
	
	
	
	public Boolean getSecure()
	{
		return _secure;
	}
	
	
	
	public Boolean isConnected()
	{
		return _connected;
	}
	
	
	
	public  ConnectedThread getConnectedThread()
	{
		return _connectedThread;
	}
	
	
	
	public String getName()
	{
		return _name;
	}
	
	
	
	/**
	 * @return the _listener
	 */
	public Boolean isListener()
	{
		return _listener;
	}
	
	
	
	/**
	 * These buffer accessors read the connected thread directly, so before manageConnection or
	 * after cancel they throw a NullPointerException.
	 */
	public int getByteCount()
	{
		return _connectedThread.byteCount;
	}
	
	
	/**
	 * The array can be longer than the count: after a first 10-byte read it is a 1024-byte copy
	 * with byteCount 10.
	 */
	public byte[] getBytes()
	{
		return _connectedThread.bytes;
	}
	
	
	
	public void clearBuffer()
	{
		_connectedThread.clearBuffer();
	}
	
	
	
	/**
	 * Start the ConnectedThread to begin managing a Bluetooth connection
	 * 
	 * @param socket The BluetoothSocket on which the connection was made
	 */
	public synchronized void manageConnection( BluetoothSocket socket ) 
	{
		_socket = socket;
		
		if (isListener())
		{
			_device = _socket.getRemoteDevice();
			// A listener learns its peer only here; a client already has its device and reports
			// connected instead.
			BluetoothExtension.context.dispatchStatusEventAsync( 
					"bluetooth:connection:remote", 
					BluetoothHelper.connectionToXML( _uuid, _device, "" ) );
		}
		else
		{
			BluetoothExtension.context.dispatchStatusEventAsync( 
					"bluetooth:connection:connected", 
					BluetoothHelper.connectionToXML( _uuid, _device, "" ) );
		}
		
		// Start the thread to manage the connection and perform transmissions
        _connectedThread = new ConnectedThread( this, _socket, _secure );
        // The monitor is held while the thread starts, so its first append and readSuccess wait
        // until _connected is set below.
        _connectedThread.start();
        
        _connectThread = null;
        
        _connected = true;
	}
	
	
	
	/**
	 * Closing the connected socket makes its pending read fail, so readError calls cancel again;
	 * the null checks let that second pass skip threads already released, though cleanupConnection
	 * runs on each pass.
	 */
	public void cancel()
	{
		if (_connectThread != null)
		{
			_connectThread.cancel();
			_connectThread = null;
		}
		
        if (_connectedThread != null)
        {
            _connectedThread.cancel();
            _connectedThread = null;
        }
		
		if (_listenThread != null)	
		{
			_listenThread.cancel();
			_listenThread = null;
		}
			
		_connected = false;
		
		BluetoothExtension.context.cleanupConnection( _uuid );
	}
	
	
	
	/**
	 * Writes the bytes to the Connected Thread
	 * 
	 * @param buffer
	 */
	public void write(byte[] buffer)
	{
		// Writes made before the connection exists or after cancel are dropped without any event.
		if (_connectedThread != null && _connected)
		{
			_connectedThread.write( buffer );
		}
	}
	
	
	
	/**
	 * Indicate that the connection attempt failed.
	 */
    public synchronized void connectFailed(Exception e) 
    {
    	BluetoothExtension.context.dispatchStatusEventAsync( 
    			"bluetooth:connection:connect:failed", 
    			BluetoothHelper.connectionToXML( _uuid, _device, e.getMessage() ) );
    	
    	cancel();
    }
	
    
    
    /**
     * Also reached when cancel closes the server socket while accept is waiting.
     */
    public synchronized void serverSocketAcceptError( Exception e ) 
    {
       	BluetoothExtension.context.dispatchStatusEventAsync( 
    			"bluetooth:connection:listen:failed", 
    			BluetoothHelper.connectionToXML( _uuid, _device, e.getMessage() ) );
       	
       	cancel();
    }

    
    
	/**
	 * Sent when writing to the output stream was successful
	 */
    public synchronized void writeSuccess() 
    {
    	BluetoothExtension.context.dispatchStatusEventAsync( 
    			"bluetooth:connection:write:success", 
    			BluetoothHelper.connectionToXML( _uuid, _device, "" ) );
    }

    
    
	/**
	 * A write failure only reports the error and does not cancel.
	 */
	public synchronized void writeError( String message ) 
    {
    	BluetoothExtension.context.dispatchStatusEventAsync( 
    			"bluetooth:connection:write:error", 
    			BluetoothHelper.connectionToXML( _uuid, _device, message ) );
    }

    
	
    public synchronized void readSuccess() 
    {
    	BluetoothExtension.context.dispatchStatusEventAsync( 
    			"bluetooth:connection:received:bytes", 
    			BluetoothHelper.connectionToXML( _uuid, _device, "" ) );
    }

	
    
    public synchronized void readError() 
    {
    	// End of stream lands here too, so a peer hang-up ends in a full cancel.
    	BluetoothExtension.context.dispatchStatusEventAsync( 
    			"bluetooth:connection:disconnected", 
    			BluetoothHelper.connectionToXML( _uuid, _device, "" ) );
    	cancel();
    }

    
	
    /**
     * These two run inside the constructor, which then drops the thread that has no socket; unlike
     * the other failure callbacks they do not cancel.
     */
    public void serverSocketCreateError( Exception e )
    {
    	BluetoothExtension.context.dispatchStatusEventAsync( 
    			"bluetooth:connection:listen:error", 
    			BluetoothHelper.connectionToXML( _uuid, _device, e.getMessage() ) );
    }
    

	
    public void socketCreateError( Exception e )
    {
    	BluetoothExtension.context.dispatchStatusEventAsync( 
    			"bluetooth:connection:connect:error", 
    			BluetoothHelper.connectionToXML( _uuid, _device, e.getMessage() ) );
    }

    
    
}
