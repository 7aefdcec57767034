// Stand-in for the AIR runtime's Java API, which can't be had here. Its "length" property sizes the
// bytes, which getBytes() gives as a ByteBuffer.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject
{
	private byte[]	_bytes	= new byte[0];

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

	/**
	 * A no-op in this stub; in AIR, acquire locks the bytes until release.
	 */
	public void acquire()
	{
	}

	public void release()
	{
	}

	public long getLength()
	{
		return _bytes.length;
	}

	public ByteBuffer getBytes()
	{
		return ByteBuffer.wrap( _bytes );
	}
}
