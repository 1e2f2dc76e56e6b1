// Stand-in for the AIR runtime's checked exception FREWrongThreadException.
package com.adobe.fre;

public class FREWrongThreadException extends Exception
{
}
