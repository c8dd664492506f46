package com.lannedor.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

public abstract class ScreenGame implements ApplicationListener, InputProcessor {

	// Runtime/State variables
	private boolean transitioning;	
	private BaseScreen currentScreen;
	private BaseScreen nextScreen;
	private FrameBuffer fboCurrent;
	private FrameBuffer fboNext;
	private Batch batch;
	private float transitionTime;
	private Transition transition;
	
	
	/**
	 * Frame delta is capped at 0.04 s, so after a stall screens advance at most that far in one
	 * frame.
	 */
	private float maxDeltaTime = 0.04f;
		
	private float deltaTime = 0;
	public boolean paused = false;
	
	/**
	 * Setup new current screen or transition to a different screen
	 * @param screen
	 */
	public void setScreen(BaseScreen screen)
	{
		setScreen(screen, null);
	}	
	
	public void setScreen(BaseScreen screen, Transition transition)
	{						
		int width = Gdx.graphics.getWidth();
		int height = Gdx.graphics.getHeight();
		
		// Create FBOs
		if (fboCurrent == null)
		{
			// Both buffers are sized to the window at the first setScreen call and reused for all
			// later transitions.
			try
			{
				fboCurrent = new FrameBuffer(Pixmap.Format.RGB888, width, height, false);
				fboNext = new FrameBuffer(Pixmap.Format.RGB888, width, height, false);
			}
			catch (Exception e)
			{
				Gdx.app.error("ScreenGame", "Could not create frame buffers", e);
				if (fboCurrent != null)
					fboCurrent.dispose();
				fboCurrent = null;
				fboNext = null;
			}
		}
		
		// Create Batch
		if (batch == null)
			batch = new SpriteBatch();

		// Set Transitioning to false
		transitioning = false;
		
		// Show the screen for loading
		if (nextScreen != null)
			nextScreen.hide();
		nextScreen = screen;
		// show() runs the screen's initialize(), which is where assets get queued before render()
		// polls them.
		nextScreen.show();
		
		// If requiresLoading() is true, resize and mark it ready right away
		if (nextScreen.requiresLoading()) 
		{
			// Tell it to resize though
			nextScreen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());	
			
			// Notify screens
			if (currentScreen != null)
				currentScreen.onAssetsLoaded();
			
			// When requiresLoading() is true, setup() and the asset wait are skipped. Otherwise
			// render() polls the assets and calls setup() once they finish.
			nextScreen.onAssetsLoaded();
			
			// Mark it as ready
			transitioning = true;			
		}		
		
		// Clear input handler
		Gdx.input.setInputProcessor(null);
		
		// Setup transition
		this.transition = transition;
		// Reset here so each transition starts from 0 even if the previous one was cut short.
		transitionTime = 0;
	}

	@Override
	public void render() 
	{		
		// Every screen update in this frame uses this clamped value.
		deltaTime = Math.min(Gdx.graphics.getDeltaTime(), maxDeltaTime);
		
		// Normal Screen Render
		if (nextScreen == null)
		{
			if (currentScreen != null)
				currentScreen.render(deltaTime);
		}
		// Render for Loading & Transitioning
		else
		{
			// Render Loading Screen
			if (!transitioning)
			{
				// Render screen
				if (currentScreen != null)
					currentScreen.render(deltaTime);				
				
				// Check if loading is finished
				if (nextScreen.assets.update())
				{						
					// setup() runs before resize and onAssetsLoaded so both act on a fully built
					// screen.
					nextScreen.setup();							
					
					// Tell it to resize though
					nextScreen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());			
					
					// Notify screens
					if (currentScreen != null)
						currentScreen.onAssetsLoaded();
					
					nextScreen.onAssetsLoaded();
					
					// Mark it as ready
					transitioning = true;
				}
			}
			// Render for Transitioning
			else 
			{				
				float time = 0;
				
				// With no transition, time stays 0, so the next branch swaps screens on the first
				// ready frame.
				if (transition != null)
					time = transition.getProgress();
				
				// Increase transition reference
				transitionTime = Math.min(transitionTime+deltaTime, time);
				
				// If Transitioning
				if (transition != null && fboCurrent != null && !(transitionTime >= time))
				{
					// Render to FBO our current texture
					fboCurrent.begin();
					
					if (currentScreen != null)
						currentScreen.render(deltaTime);
					
					fboCurrent.end();
					
					// If transitioning render to other FBO
					if (transitioning)
					{
						// Start FBO
						fboNext.begin();
						// Both screens render every frame of the blend. Example: time 0.5 and
						// transitionTime 0.2 give percent 0.4.
						nextScreen.render(deltaTime);
						fboNext.end();
						
						// Calculate percentage
						float percent = transitionTime / time;
						
						// Render using the FBO's and notify transition has begun
						transition.renderBlend(batch, fboCurrent.getColorBufferTexture(), fboNext.getColorBufferTexture(), percent);								
					}
					else
					{
						// Render our screen first since we aren't transitioning yet
						render();
					}
				}
				// No transition or done transitioning
				else
				{		
					// Hide and Dispose of our current screen
					if (currentScreen != null)
						currentScreen.hide();					
					
					// Finish transition
					setInputProcessors(nextScreen.getInputProcessors());
					
					// After setting these, lets notify the new screen
					nextScreen.onTransitionStart();
					
					// Then proclaim it
					currentScreen = nextScreen;
					// Clearing nextScreen returns later frames to the plain render path.
					nextScreen = null;
					
					// Recall render and render new active screen immediately
					currentScreen.render(deltaTime);
				}
			}
		}
	}
	
	public void setInputProcessors(InputProcessor[] inputProcessors)
	{
		// Create multi-processor
		if (inputProcessors != null && inputProcessors.length > 0)
		{
			InputMultiplexer im = new InputMultiplexer();
			// The game is added first and sees input first. Its handlers all return false, so
			// events pass on to the screen's processors.
			im.addProcessor(this);
			
			// Add all processors
			for (InputProcessor p : inputProcessors)
				if (p != null)
					im.addProcessor(p);
							
			// Add it to the input
			Gdx.input.setInputProcessor(im);    
		}
		// Add our processor only
		else 
		{
			Gdx.input.setInputProcessor(this);
		}
	}
	
	public BaseScreen getCurrentScreen()
	{
		// During loading or a transition this returns the incoming screen, not the one still
		// drawn.
		return nextScreen == null ? currentScreen : nextScreen;
	}
	
	@Override
	public void resize(int width, int height) {
		// Resize both
		if (currentScreen != null)
			currentScreen.resize(width, height);

		if (nextScreen != null)
			nextScreen.resize(width, height);
	}

	@Override
	public void pause() {
		if (currentScreen != null)
			currentScreen.pause();
	}

	@Override
	public void resume() {
		if (currentScreen != null)
			currentScreen.resume();
	}

	@Override
	public void dispose() {
		// hide() on a BaseScreen disposes its resources and runs cleanup().
		if (currentScreen != null)
			currentScreen.hide();
		
		if (nextScreen != null)
			nextScreen.hide();
		
		if (fboCurrent != null)
		{
			fboCurrent.dispose();
			// fboNext is freed under the fboCurrent check because the two are always created
			// together.
			fboNext.dispose();
			
			fboCurrent = null;
			fboNext = null;
		}
		
		currentScreen = null;
		nextScreen = null;
		
		if (batch != null)
			batch.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

}
