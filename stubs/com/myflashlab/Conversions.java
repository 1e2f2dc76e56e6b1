// Replacement of the Conversions helper library (not served by any registry): converts between
// FREObject and Java values, catching the runtime's checked exceptions; a value that can't be
// converted gives null.
package com.myflashlab;

import com.adobe.fre.FREObject;

public class Conversions
{
	public static String AirToJava_String(FREObject $object)
	{
		try
		{
			return $object.getAsString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public static Double AirToJava_Double(FREObject $object)
	{
		try
		{
			return $object.getAsDouble();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public static Boolean AirToJava_Boolean(FREObject $object)
	{
		try
		{
			return $object.getAsBool();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public static FREObject JavaToAir_String(String $value)
	{
		try
		{
			return FREObject.newObject($value);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public static FREObject JavaToAir_Integer(int $value)
	{
		try
		{
			return FREObject.newObject($value);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public static FREObject JavaToAir_Boolean(boolean $value)
	{
		try
		{
			return FREObject.newObject($value);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
