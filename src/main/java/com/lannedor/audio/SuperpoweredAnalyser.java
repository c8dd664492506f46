/*
 * The constructor passes bpmHz, fStartMs and deck to a native init; every other method is itself
 * native and takes no handle, returning loudness, gain, beat start, BPM, waveform and key straight
 * from native code.
 */
package com.lannedor.audio;

public class SuperpoweredAnalyser {
	
	public SuperpoweredAnalyser(double bpmHz, float fStartMs, int deck) {
		init(bpmHz, fStartMs, deck);
	}
	
	private native void init(double bpmHz, float fStartMs, int deck);
	public native void dispose();
	public native void processSamples(float[] floatAudio, int frames, double levelCoef);
	public native void calculateResults();
	public native float getLoudness();
	public native float getGain();
	public native float getBeatStartMs();
	public native float getBPM();
	public native short[] getWaveForm();
	public native int getKey();
}
