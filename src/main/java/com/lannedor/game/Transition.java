package com.lannedor.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;

public abstract class Transition {
	
	/**
	 * ScreenGame and BaseScreen read this as the transition length in seconds, not as a 0-1
	 * fraction. A value of 0 or less switches screens on the first ready frame.
	 */
	public float progress;

	/**
	 * Returns the progress
	 * @return
	 */
	public float getProgress() {
		return progress;
	}
	
	/**
	 * Blend two screens, shaders must be able to handle this
	 * @param currentScreenTex
	 * @param nextScreenTex
	 * @param percent	0-1
	 */
	public abstract void renderBlend(Batch batch, Texture currentScreenTex, Texture nextScreenTex, float percent);
	
	/**
	 * Shaders must be able to handle this
	 * @param currentScreenTex
	 * @param percent	0-1
	 */	
	public abstract void render(Batch batch, Texture currentScreenTex, float percent);
	
	
}
