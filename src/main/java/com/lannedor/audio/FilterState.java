/*
 * Holds private history arrays and a flag; construction is package-private.
 */
package com.lannedor.audio;

public class FilterState {
	
	private double[] history = new double[4];
	private boolean initialized = true;
	int channels = 2;
	/**
	 * Field initialisers run in order, so channels is already 2 here, giving lengths 4 and 2.
	 */
	private double[] inputHistory = new double[channels*2];
	private double[] outputHistory = new double[channels];

	FilterState() {
	}
	
}
