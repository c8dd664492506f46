/*
 * A screen that needs no loading and registers no input processors. Each frame it only clears the
 * colour and depth buffers to opaque black, and its lifecycle hooks do nothing.
 */
package com.master.djsona.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.master.djsona.GameScreen;
import com.lannedor.game.BaseScreen;

public class BlankScreen extends BaseScreen {

    public BlankScreen(GameScreen game){
        super(game);
    }

    @Override
    public void initialize() {
    }

    @Override
    public boolean requiresLoading() {
        return false;
    }

    @Override
    public void setup() {
    }

    @Override
    public InputProcessor[] getInputProcessors() {
        // Returns an empty array rather than null.
        return new InputProcessor[0];
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void render(float deltaTime) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // Clearing depth as well as colour stops earlier depth values from carrying into later
        // frames.
        Gdx.gl.glClear(Gdx.gl.GL_COLOR_BUFFER_BIT | Gdx.gl.GL_DEPTH_BUFFER_BIT);
    }
}
