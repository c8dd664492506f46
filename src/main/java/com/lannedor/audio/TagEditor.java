/*
 * Reads the tag fields of one audio file through native code keyed by an integer handle. open
 * records the path and stores in valid whether the native init returned nonzero; the constructor
 * calls it, and it can be called again to point the same handle at another file. Each getter
 * returns the native value, with getBpm turning the native text into a float.
 */
package com.lannedor.audio;

public class TagEditor {
	
	int handle;
	String path;
	boolean valid=false;

	public TagEditor(String path, int handle) {
		this.handle = handle;
		// open already sets valid, so this assignment stores the same value again.
		this.valid = open(path);
	}
	
	public boolean open(String path){
		this.path=path;
		this.valid = initNative(handle, path)!=0;
		return this.valid;
	}
	
	public String getTitle() {
		return getTitleNative(handle);
	}

	public String getArtist() {
		return getArtistNative(handle);
	}

	public String getAlbum() {
		return getAlbumNative(handle);
	}

	public String getGenre() {
		return getGenreNative(handle);
	}

	public String getComposer() {
		return getComposerNative(handle);
	}

	public float getBpm() {
		String bpm = getBpmNative(handle);
		// Null or empty text gives 0; Float.parseFloat trims surrounding whitespace, so " 120.5 "
		// gives 120.5.
		if(bpm!=null && bpm.length()>0){
			// Non-numeric text gives 0 here. "NaN" and "Infinity" do parse,
			// hence the check below.
			float bpmf;
			try { bpmf = Float.parseFloat(bpm); } catch(NumberFormatException e) { return 0; }
			if(Float.isNaN(bpmf) || Float.isInfinite(bpmf)) return 0;
			return bpmf;
		}
		return 0;
	}

	public String getKey() {
		return getKeyNative(handle);
	}

	public int getYear() {
		return getYearNative(handle);
	}

	public int getTrack() {
		return getTrackNative(handle);
	}

	public int getDuration() {
		return getDurationNative(handle);
	}

	private native int initNative(int handle, String path);
	private native String getTitleNative(int handle);
	private native String getArtistNative(int handle);
	private native String getAlbumNative(int handle);
	private native String getGenreNative(int handle);
	private native String getComposerNative(int handle);
	private native String getBpmNative(int handle);
	private native String getKeyNative(int handle);
	private native int getYearNative(int handle);
	private native int getTrackNative(int handle);
	private native int getDurationNative(int handle);
}
