// Stand-in for the AIR runtime's Java API, which can't be had here: an array that holds its elements.
package com.adobe.fre;

public class FREArray extends FREObject
{
	private final FREObject[]	_elements;

	private FREArray( int length )
	{
		super( null );
		_elements = new FREObject[length];
	}

	public static FREArray newArray( int length )
	{
		return new FREArray( length );
	}

	public long getLength()
	{
		return _elements.length;
	}

	public FREObject getObjectAt( long index )
	{
		return _elements[(int) index];
	}

	public void setObjectAt( long index, FREObject value )
	{
		_elements[(int) index] = value;
	}

	@Override
	public String toString()
	{
		return java.util.Arrays.toString( _elements );
	}
}
