// Stand-in for the AIR runtime's Java API, which can't be had here: a function that the runtime
// calls by the name a context registers it under.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call( FREContext context, FREObject[] args );
}
