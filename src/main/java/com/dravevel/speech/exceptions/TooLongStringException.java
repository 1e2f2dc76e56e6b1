/*
 * AirCommand returns this checked exception's simple class name when speak or textToWaveFile
 * throws it.
 */
package com.dravevel.speech.exceptions;

public class TooLongStringException extends Exception
{
}
