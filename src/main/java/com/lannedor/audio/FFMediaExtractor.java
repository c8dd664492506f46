/*
 * Wraps a native media extractor selected by the integer handle and stream type given at
 * construction. setDataSource hands the path to native code and turns a negative result into an
 * IOException naming that path. The read, position, duration and seek methods return native values
 * unchanged, except where an int status is turned into a boolean.
 */
package com.lannedor.audio;

import java.io.IOException;

public class FFMediaExtractor {
	
	private final int handle;

	public FFMediaExtractor(int handle, int streamType)
	{
		this.handle = handle;
		initNative(handle, streamType);
	}

	public void release() {
		uninitNative(handle);
	}

	/**
	 * Only negative results throw, so 0 or any positive number is accepted silently.
	 */
	public void setDataSource(String path) throws IOException {
		if(setDataSourceNative(handle, path)<0)
			throw new IOException("MediaExtractor Exception - " + path);
	}
	
	/**
	 * Any value above zero counts as finished; 0 and negatives give false.
	 */
	public boolean isFinishedReading(){
		return isFinishedReadingNative(handle)>0;
	}

	public float[] readSamples(int frameCount) {
		return readSamplesNative(handle, frameCount);
	}
	
	public float[] readSamplesPartial(int frameCount)
	{
		return readSamplesPartialNative(handle, frameCount);
	}

	public float[] readAverage() {
		return readAverageNative(handle);
	}

	public double getCurrentPts(int streamIndex) {
		return getCurrentPtsNative(handle, streamIndex);
	}

	public double getApproxFrameDuration() {
		return getApproxFrameDurationNative(handle);
	}
	
	/**
	 * Unlike isFinishedReading, only exactly 1 gives true, so a native 2 returns false.
	 */
	public boolean isPartiallyDecoded(){
		return isPartiallyDecodedNative(handle)==1;
	}

	public double getCurrentPosition() {
		return getCurrentPositionNative(handle);
	}
	
	public double getDuration()
	{
		return getDurationNative(handle);
	}
	
	public long getDurationPts()
	{
		return getDurationPtsNative(handle);
	}

	/**
	 * The native method takes pts before handle, the reverse of most calls here; checkcount is
	 * passed as the third argument.
	 */
	public void seekToPts(long pts, int checkcount) {
		seekToPtsNative(pts, handle, checkcount);
	}

	/**
	 * Same pts-first argument order as seekToPts.
	 */
	public void seekToPtsBack(long pts, int checkcount) {
		seekToPtsBackNative(pts, handle, checkcount);
	}

	public double getPtsToSec() {
		return getPtsToSecNative(handle);
	}

	public double getSecToPts() {
		return getSecToPtsNative(handle);
	}

	private native void initNative(int handle, int streamType);
	private native void uninitNative(int handle);
	private native int setDataSourceNative(int handle, String path);
	private native int isFinishedReadingNative(int handle);
	private native float[] readSamplesNative(int handle, int framecount);
	private native float[] readSamplesPartialNative(int handle, int framecount);
	private native float[] readAverageNative(int handle);
	private native double getCurrentPtsNative(int handle, int streamIdx);
	private native double getApproxFrameDurationNative(int handle);
	private native int isPartiallyDecodedNative(int handle);
	private native double getCurrentPositionNative(int handle);
	private native double getDurationNative(int handle);
	private native long getDurationPtsNative(int handle);
	private native void seekToPtsNative(long streamPts, int handle, int ffranking);
	private native void seekToPtsBackNative(long streamPts, int handle, int ffranking);
	private native double getPtsToSecNative(int handle);
	private native double getSecToPtsNative(int handle);

}
