// Stand-in for the AIR runtime's Java API, which can't be had here. Its "length" property sizes the
// bytes, which getBytes() gives as a ByteBuffer while the array is acquired.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject
{
	private byte[]	_bytes		= new byte[0];
	private boolean	_acquired	= false;

	private FREByteArray()
	{
		super( null );
	}

	public static FREByteArray newByteArray()
	{
		return new FREByteArray();
	}

	@Override
	public void setProperty( String name, FREObject value )
	{
		if ("length".equals( name ))
			_bytes = java.util.Arrays.copyOf( _bytes, value.getAsInt() );
		else
			super.setProperty( name, value );
	}

	public void acquire()
	{
		_acquired = true;
	}

	public void release()
	{
		_acquired = false;
	}

	public long getLength()
	{
		return _bytes.length;
	}

	public ByteBuffer getBytes()
	{
		if (!_acquired)
			throw new IllegalStateException( "byte array not acquired" );
		return ByteBuffer.wrap( _bytes );
	}
}
