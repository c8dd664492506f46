/*
 * Float array whose capacity can exceed the used length; growth copies into a larger array.
 */
package com.lannedor.audio;

import java.util.Arrays;

/**
 * growable sample buffer
 */
public class SampleBuffer {
	public float[] samples;
	public int length;
	/**
	 * Arguments (10, 4) give length 10 and 10 slots: capacity is the larger of the two.
	 */
	public SampleBuffer(int count, int length) {
		this.length=count;
		samples = new float[length>=count ? length : count];
	}
	public void setLength(int length){
		ensureCapacity(length);
		this.length=length;
	}
	public void ensureCapacity(int length)
	{
		int oldCapacity = samples.length;
		if (length > oldCapacity) {
			// Grows by half: capacity 100 asked for 120 becomes 150, asked for 200 becomes 200.
			int newCapacity = oldCapacity + (oldCapacity >> 1);
			if (newCapacity < length)
				newCapacity = length;
			if (newCapacity > Integer.MAX_VALUE - 8)
				newCapacity = Integer.MAX_VALUE - 8;
			samples = Arrays.copyOf(samples, newCapacity);
		}
	}
}
