/*
 * Wraps a native recorder identified by an integer handle: the constructor initialises it,
 * startRecording passes format, path, codec, rate and bitrate, the write methods pass sample
 * arrays, and stopRecording and release end it.
 */
package com.lannedor.audio;

public class FFAudioRecorder {

	private final int handle;

	public FFAudioRecorder(int handle)
	{
		this.handle = handle;
		initNative(handle);
	}

	public void release() {
		uninitNative(handle);
	}

	public int startRecording(int format, String path, int codec_id, int samplerate, int bitrate) {
		return startRecordingNative(handle, format, path, codec_id, samplerate, bitrate);
	}

	/**
	 * The native int result becomes true for any nonzero value, so 1 and -1 both give true.
	 */
	public boolean writeSamples(short[] samples) {
		return writesamplesNative(handle, samples)!=0;
	}

	public boolean writeSamplesFloat(float[] samples) {
		return writesamplesFloatNative(handle, samples)!=0;
	}

	public void stopRecording() {
		stopRecordingNative(handle);
	}
	
	private native void initNative(int handle) ;
	private native void uninitNative(int handle) ;
	private native int startRecordingNative(int handle, int format, String path, int codec_id, int samplerate, int bitrate) ;
	private native int writesamplesNative(int handle, short[] samples) ;
	private native int writesamplesFloatNative(int handle, float[] samples) ;
	private native void stopRecordingNative(int handle) ;
	
}
