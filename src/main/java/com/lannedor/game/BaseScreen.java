package com.lannedor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.lannedor.scene.Actor;
import com.lannedor.scene.MeshBatch;
import com.lannedor.timing.TimerQueue;
import com.lannedor.tween.TweenManager;

import java.util.ArrayList;

/**
 * A screen is single-use: hide() disposes its batch, atlas and asset manager.
 */
public abstract class BaseScreen implements Screen {
		
	private FrameBuffer fbo;
	private BaseScreen nextScreen;
	private BaseScreen previousScreen;
	
	private boolean transitionIn;
	private float transitionTime;
	private boolean assetsLoaded;
	
	private Batch transitionBatch;
	
	// Asset Manager
	public AssetManager assets;
	
	public Batch batch;
	public MeshBatch ui;
	public ShapeRenderer shapeRenderer;
	public TextureAtlas atlas;
	public TimerQueue store;
	public ArrayList<Actor> entities;
	public TweenManager tweenManager;
	
	Transition transition;
	public ScreenGame game;
	public BaseScreen self;
		
	public BaseScreen(ScreenGame game)
	{		
		this.game = game;
		self = this;
		
		// Created in the constructor so initialize() can queue loads before setup() runs.
		assets = new AssetManager();
	}
		
	public abstract InputProcessor[] getInputProcessors();
	
	public abstract void initialize();
	
	public abstract void setup();
	
	public abstract void cleanup();
	
	public abstract boolean requiresLoading();	
	
	public void renderTransition(float delta)
	{
		if (nextScreen == null)
		{
			if (previousScreen != null)
				previousScreen.render(delta);
		}
		// Check for loading
		else if (!assetsLoaded)
		{
			// Check if loading is finished
			if (nextScreen.assets.update())
			{						
				// Same order as ScreenGame: setup, then resize, then both screens are notified.
				nextScreen.setup();							
				
				// Tell it to resize though
				nextScreen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());							
				
				// Notify screens
				onAssetsLoaded();						
				nextScreen.onAssetsLoaded();
				
				// Mark it as ready
				assetsLoaded = true;
			}			
		}
		else
		{			
			float time = 0;
			
			// No transition leaves time at 0, so the finishing branch runs on the next call.
			if (transition != null)
				time = transition.getProgress();
			
			// Increase transition reference
			transitionTime = Math.min(transitionTime+delta, time);
			
			// If Transitioning
			if (transition != null && !(transitionTime >= time))
			{
				// Start FBO
				fbo.begin();
				// Only the incoming screen is drawn into the buffer. When transitioning out the
				// percent is inverted, so 0.4 becomes 0.6.
				nextScreen.render(delta);
				fbo.end();
				
				// Calculate percentage
				float percent = transitionTime / time;
				
				// If transitioning out
				if (!transitionIn)
				{
					// Reverse
					percent = 1.0f - percent;
				}
				
				// Render our fbo texture
				transition.render(transitionBatch, fbo.getColorBufferTexture(), percent);				
			}
			// No transition or done transitioning
			else
			{		
				// Hide and Dispose of our current screen
				if (transitionIn)
				{
					// NULLIFY OLD SCREEN
					if (previousScreen != null)
						previousScreen.hide();
					
					// Finish transition
					game.setInputProcessors(nextScreen.getInputProcessors());
					
					// After setting these, lets notify screens of end
					onTransitionStart();
					nextScreen.onTransitionStart();
					
					// Then proclaim it
					previousScreen = nextScreen;
					// The incoming screen becomes previousScreen, so the recursive call renders it
					// through the first branch.
					nextScreen = null;
					
					// Recall render and render new active screen immediately
					renderTransition(delta);
				}
				else
				{
					// Notify current of start
					onTransitionStart();
					
					// Tell previous screen it finished
					previousScreen.hide();
					// Going out, the link is cleared and this screen takes input back.
					previousScreen = null;
					nextScreen = null;
					
					// Set input processors again
					game.setInputProcessors(getInputProcessors());
					
					// Nullify stuff
					fbo.dispose();
					fbo = null;
				}
				
				// Freed after either direction, so a later transition needs a new batch.
				transitionBatch.dispose();
				transitionBatch = null;
			}
		}
	}
	
	/**
	 * Cancels a transition, hiding the previous screen if there is one
	 */
	public void cancelTransition()
	{
		if (previousScreen != null)
		{
			// Input is restored to this screen only when a previous screen was linked.
			previousScreen.hide();
			game.setInputProcessors(getInputProcessors());
		}
		
		previousScreen = null;		
		nextScreen = null;
	}
	
	/**
	 * Transforms a message before its passed through the stack
	 * @param message
	 * @param data
	 * @return
	 */
	public Object transformMessage(int message, Object data)
	{
		// By default returns the data itself
		return data;
	}
	
	/**
	 * Handles a message before its passed through the stack
	 * @param message
	 * @param data
	 * @return
	 */
	public boolean handleMessage(int message, Object data)
	{
		// Not handled by default
		return false;
	}
	
	@Override
	public void show() {
		initialize();		
	}
	
	/**
	 * Returns if this Screen or its previous screen is transitioning
	 * @return
	 */
	public boolean isTransitioning()
	{
		return nextScreen != null || (previousScreen != null && previousScreen.isTransitioning());
	}
	
	/**
	 * Reroutes messages through the screen transition
	 * @param message
	 * @return	False is return if it was not handled
	 */
	public boolean routeMessage(Message message)
	{			
		// Passes the message down the previousScreen chain, and returns false when there is none.
		return previousScreen != null && previousScreen.routeMessage(message) ? true : false;
	}

	@Override
	public void hide() {
		// Links are cleared and the previous screen is hidden first. cleanup() runs after this
		// screen's resources are disposed, so it must not use them.
		cancelTransition();
		dispose();
		cleanup();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Called when Assets have finsihed loading
	 */
	public void onAssetsLoaded()
	{
	}
	
	/**
	 * Called at the start of the Transition
	 */
	public void onTransitionStart()
	{
	}	

	public void resize(int arg0, int arg1) {		
	}
	
	@Override
	public void dispose() {
		if (atlas != null)
			atlas.dispose();
		
		if (assets != null)
			assets.dispose();
		
		if (batch != null)
			batch.dispose();
		
		if (ui != null)
			ui.dispose();

		if (shapeRenderer != null)
			shapeRenderer.dispose();
		
		if (transitionBatch != null)
			transitionBatch.dispose();
		
		if (fbo != null)
			fbo.dispose();
	}

}
