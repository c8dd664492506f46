/*
 * Forwards each Java call to a native method, passing the integer handle supplied at construction
 * as the first argument so the native side can find its deck instance. The constructor runs the
 * native init at once, so every later call reaches an initialised instance, and dispose asks the
 * native side to release it. No Java-side state is kept besides the handle, so every getter reads
 * its value back from native code.
 */
package com.lannedor.audio;

public class DeckJni {

	/**
	 * Final, so one wrapper always addresses the same native instance, including after dispose.
	 */
	private final int handle;

	/**
	 * Rate and size reach the native init under the names samplerate and samplesperframe.
	 */
	public DeckJni(int handle, int preferredPlaybackRate, int preferredPlaybackSize)
	{
		this.handle = handle;
		initNative(handle, preferredPlaybackRate, preferredPlaybackSize);
	}

	/**
	 * The handle stays set afterwards and no flag records disposal on the Java side.
	 */
	public void dispose() {
		disposeNative(handle);
	}

	public void setEqualizer10BandEnabled(boolean enabled) {
		enableEqualizer10BandNative(handle, enabled);		
	}

	public boolean isEqualizer10BandEnabled() {
		return isEnabledEqualizer10BandNative(handle);		
	}

	public double getEqualizer10BandGain(int index) {
		return getEqualizer10BandGainNative(handle, index);		
	}

	public void setEqualizer10BandGain(int index, double gain) {
		setEqualizer10BandGainNative(handle, index, gain);		
	}

	public double getEqualizer3BandGain(int index) {
		return getEqualizer3BandGainNative(handle, index);		
	}

	public void setEqualizer3BandGain(int index, double gain) {
		setEqualizer3BandGainNative(handle, index, gain);		
	}

	public double getLowHighPassPercent() {
		return getLowHighPassPercentNative(handle);		
	}

	public void setLowHighPassPercent(double percent) {
		setLowHighPassPercentNative(handle, percent);		
	}

	public boolean isKeyLocked() {
		return isKeyLockedNative(handle);		
	}

	public void setKeyLocked(boolean locked) {
		setKeyLockedNative(handle, locked);		
	}

	public int getPitchShift() {
		return getPitchShiftNative(handle);		
	}

	public void setPitchShift(int semitones) {
		setPitchShiftNative(handle, semitones);		
	}

	public void flushTimeStretch() {
		flushTimeStretchNative(handle);		
	}

	/**
	 * Gain travels as a float here, unlike the double-valued equalizer and filter settings.
	 */
	public float getGain() {
		return getGainNative(handle);		
	}

	public void setGain(float gain) {
		setGainNative(handle, gain);		
	}

	/**
	 * Both arrays and the frame count go to native code as given; the Java side neither checks
	 * their lengths against frames nor copies them.
	 */
	public void process(float[] buffer, int frames, float[] seekBuffer, boolean seekOverride, double seekTarget) {
		processNative(handle, buffer, frames, seekBuffer, seekOverride, seekTarget);		
	}

	/**
	 * Takes the same buffer and frame count as process but no seek arguments.
	 */
	public void processFadeOut(float[] buffer, int frames) {
		processFadeOutNative(handle, buffer, frames);		
	}

	private native void initNative(int handle, int samplerate, int samplesperframe);
	private native void disposeNative(int handle);
	private native void enableEqualizer10BandNative(int handle, boolean enable);
	private native boolean isEnabledEqualizer10BandNative(int handle);
	private native double getEqualizer10BandGainNative(int handle, int index);
	private native void setEqualizer10BandGainNative(int handle, int index, double value);
	private native double getEqualizer3BandGainNative(int handle, int index);
	private native void setEqualizer3BandGainNative(int handle, int index, double value);
	private native double getLowHighPassPercentNative(int handle);
	private native void setLowHighPassPercentNative(int handle, double value);
	private native boolean isKeyLockedNative(int handle);
	private native void setKeyLockedNative(int handle, boolean enable);
	private native int getPitchShiftNative(int handle);
	private native void setPitchShiftNative(int handle, int value);
	private native void flushTimeStretchNative(int handle);
	private native float getGainNative(int handle);
	private native void setGainNative(int handle, float value);
	private native void processNative(int handle, float[] buffer, int frames, float[] seekBuffer, boolean seekOverride, double seekTarget);
	private native void processFadeOutNative(int handle, float[] buffer, int frames);

}
