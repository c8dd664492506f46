/*
 * Holds a private six-element double array, all zeros, with an empty constructor.
 */
package com.lannedor.audio;

public class FilterCoefficients {
	
	public FilterCoefficients()
	{
		
	}
	
	private double[] coefficients = {0,0,0,0,0,0};
	
}
