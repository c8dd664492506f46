/*
 * Wraps a native effects unit addressed by an integer handle, initialised in the constructor with
 * rate, reverb flag and frame size. Effects are chosen by numeric id on the native side, while
 * their names come from a fixed Java table, and getCurrentEffectName maps the native id back
 * through that same table.
 */
package com.lannedor.audio;

public class SoundEffectsJni {

	private final int handle;

	public SoundEffectsJni(int handle, int sampleRate, int withReverb, int samplesPerFrame)
	{
		this.handle = handle;
		initNative(handle, sampleRate, withReverb, samplesPerFrame);
	}

	public void dispose() {
		disposeNative(handle);
	}

	/**
	 * Always the four names for ids 0 to 3, in id order.
	 */
	public String[] getEffectNames(int deck) {
		return new String[] {
				effectName(0),
				effectName(1),
				effectName(2),
				effectName(3)
		};
	}
	
	/**
	 * Any id outside 0 to 3, for example 4 or -1, gives None.
	 */
	private String effectName(int type){
		switch (type) {
			case 0: return "Delay";
			case 1: return "Flanger";
			case 2: return "Vibrato";
			case 3: return "Cutter";
		}
		return "None";
	}
	
	public void selectEffect(int type) {
		selectEffectNative(handle, type);
	}

	/**
	 * The id read from native code goes through effectName, so an unknown id shows as None rather
	 * than failing.
	 */
	public String getCurrentEffectName() {
		return effectName(getEffectIdNative(handle));
	}

	public void setEnabled(boolean set){
		setEnabledNative(handle, set);
	}
	
	public boolean isEnabled(){
		return isEnabledNative(handle);
	}

	public double getEffectValue(){
		return getEffectValueNative(handle);
	}

	public double getVolumeValue(){
		return getVolumeValueNative(handle);
	}

	/**
	 * Both values go in one native call.
	 */
	public void setEffectVolume(double effectRatio, double volume) {
		setEffectVolumeNative(handle, effectRatio, volume);
	}

	private native void initNative(int handle, int sampleRate, int withReverb, int samplesPerFrame);
	private native void disposeNative(int handle);
	private native void selectEffectNative(int handle, int id);
	private native int getEffectIdNative(int handle);
	private native void setEnabledNative(int handle, boolean set);
	private native boolean isEnabledNative(int handle);
	private native double getEffectValueNative(int handle);
	private native double getVolumeValueNative(int handle);
	private native void setEffectVolumeNative(int handle, double effectRatio, double volume);

}
