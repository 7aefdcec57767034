// Stand-in for the AIR runtime's Java API, which can't be had here. An object holds a string, a
// boolean or an int, and named properties; reading it as another type throws, as the runtime does.
package com.adobe.fre;

import java.util.HashMap;
import java.util.Map;

public class FREObject
{
	private final Object					_value;
	private final Map<String, FREObject>	_properties	= new HashMap<String, FREObject>();

	protected FREObject( Object value )
	{
		_value = value;
	}

	public static FREObject newObject( String value )
	{
		return new FREObject( value );
	}

	public static FREObject newObject( boolean value )
	{
		return new FREObject( value );
	}

	public static FREObject newObject( int value )
	{
		return new FREObject( value );
	}

	public String getAsString()
	{
		return as( String.class );
	}

	public boolean getAsBool()
	{
		return as( Boolean.class );
	}

	public int getAsInt()
	{
		return as( Integer.class );
	}

	public FREObject getProperty( String name )
	{
		return _properties.get( name );
	}

	public void setProperty( String name, FREObject value )
	{
		_properties.put( name, value );
	}

	@Override
	public String toString()
	{
		return String.valueOf( _value );
	}

	private <T> T as( Class<T> type )
	{
		if (!type.isInstance( _value ))
			throw new IllegalStateException( "type mismatch: not a " + type.getSimpleName() );
		return type.cast( _value );
	}
}
