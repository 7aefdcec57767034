// Stand-in for the AIR runtime's Java API, which can't be had here. The runtime's part hands the
// context its activity and reads back the status events that the context dispatched, in order.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext
{
	private Activity				_activity	= null;
	private final List<String[]>	_events		= new ArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return _activity;
	}

	public void setActivity( Activity activity )
	{
		_activity = activity;
	}

	/**
	 * Events come from several threads; each is kept as { code, level }.
	 */
	public void dispatchStatusEventAsync( String code, String level )
	{
		// Only recorded here; AIR delivers the event to ActionScript.
		synchronized (_events)
		{
			_events.add( new String[] { code, level } );
		}
	}

	public List<String[]> getStatusEvents()
	{
		synchronized (_events)
		{
			return new ArrayList<String[]>( _events );
		}
	}
}
