// Stand-in for the AIR runtime's checked exception FRETypeMismatchException.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception
{
}
