// Stand-in for the AIR runtime's FREObject (the runtime can't be had here): holds an ActionScript
// String, int, Number or Boolean and converts it as the runtime does.
package com.adobe.fre;

public class FREObject
{
	private final Object _value;
	
	private FREObject(Object $value)
	{
		_value = $value;
	}
	
	/**
	 * There is no thread check here, unlike AIR, which throws FREWrongThreadException on another
	 * thread.
	 */
	public static FREObject newObject(String $value) throws FREWrongThreadException
	{
		return new FREObject($value);
	}
	
	public static FREObject newObject(int $value) throws FREWrongThreadException
	{
		return new FREObject($value);
	}
	
	public static FREObject newObject(double $value) throws FREWrongThreadException
	{
		return new FREObject($value);
	}
	
	public static FREObject newObject(boolean $value) throws FREWrongThreadException
	{
		return new FREObject($value);
	}
	
	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
	{
		if (!(_value instanceof String)) throw new FRETypeMismatchException();
		return (String) _value;
	}
	
	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
	{
		if (!(_value instanceof Number)) throw new FRETypeMismatchException();
		return ((Number) _value).doubleValue();
	}
	
	public Boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
	{
		if (!(_value instanceof Boolean)) throw new FRETypeMismatchException();
		return (Boolean) _value;
	}
	
	/** The stand-in's: the value as the host prints it. */
	@Override
	public String toString()
	{
		return String.valueOf(_value);
	}
}
