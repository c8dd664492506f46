/*
 * Base for screens drawn inside a parent GameScreen: the constructor keeps that screen and fills
 * the inherited batch, ui, tweenManager and entities fields, projecting the sprite batch through
 * the parent's camera.
 */
package com.master.djsona;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.utils.DefaultRenderableSorter;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.lannedor.game.BaseScreen;
import com.lannedor.scene.MeshBatch;
import com.lannedor.tween.TweenManager;

import java.util.ArrayList;

public abstract class GameScreen2 extends BaseScreen {
	public GameScreen screen;
	public GameScreen2(GameScreen screen) {
		super(screen);
		this.screen = screen;
		this.batch = new SpriteBatch();
		screen.orthoCamera.update();
		batch.setProjectionMatrix(screen.orthoCamera.combined);
		// The comparator reports every pair as equal, so the sorter imposes no ordering of its
		// own.
		this.ui = new MeshBatch(new DefaultShaderProvider(), new DefaultRenderableSorter() {
			@Override
			public int compare(Renderable o1, Renderable o2) { return 0; }			
		});
		this.tweenManager = new TweenManager();
		entities = new ArrayList<>();
	}
}
