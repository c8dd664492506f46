/*
 * Native init on construction, native uninit on release; no handle kept.
 */
package com.lannedor.audio;

public class FFsmoother {
	
	public FFsmoother()
	{
		initNative();
	}

	public void release() {
		uninitNative();
	}

	private native void initNative() ;
	private native void uninitNative() ;
	
}
