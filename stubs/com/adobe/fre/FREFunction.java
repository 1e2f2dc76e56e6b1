// Stand-in for the AIR runtime's FREFunction (the runtime can't be had here); same signature.
package com.adobe.fre;

public interface FREFunction
{
	FREObject call(FREContext $context, FREObject[] $params);
}
