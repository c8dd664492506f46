package com.master.djsona.board;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.master.djsona.GameScreen2;
import com.lannedor.game.GameUtils;
import com.lannedor.radial.Block;
import com.lannedor.radial.Box;
import com.lannedor.radial.TaperedBox;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.CompositeNode;
import com.lannedor.scene.GridSprite;
import com.lannedor.scene.PickController;
import com.lannedor.scene.TextureSprite;
import com.lannedor.tween.Tween;
import com.lannedor.tween.TweenListener;

public class DeskScreen extends GameScreen2 {

	
	/**
	 * Tracks a point and turns its movement around a centre (x0, y0) into an accumulated angle.
	 */
	public class Drift {

		Vector3 position = new Vector3();
		float angle = 0;
		float delta = 0;

		Drift (Vector3 startPosition) {
			// Set start position only (drift angle starts at 0)
			position.set(startPosition);
		}

		/**
		 * The side test uses the previous position, so the position is replaced only after delta
		 * is computed. Example: position (10, 5), centre (0, 0), foot (12, 5) gives dx = 2 and
		 * position.y > y0, so delta = -0.8 and angle drops by 0.8.
		 */
		public void update(Vector3 foot, float x0, float y0) {
			// 1. Get change in drift
			float dx = foot.x - position.x;
			float dy = foot.y - position.y;

			// 2. Calculate drift angle
			delta = 0;
			if (dx != 0)
				if (position.y > y0)
					delta -= dx * .4f;
				else
					delta += dx * .4f;
			if (dy != 0)
				if (position.x > x0)
					delta += dy * .4f;
				else
					delta -= dy * .4f;
			angle += delta;

			// 3. Set position
			position.set(foot);
		}

	}
	
	
	
	Box groundPlane;
	TaperedBox centerPanel, deckLeftPanel, deckRightPanel;
	CompositeNode menuGroup;
	CompositeNode frontGroup, fxGroupRight, rearGroup, downStick;
	Vector3 fxHomeLeft, fxDragLeft;
	Vector3 fxHomeRight, fxDragRight;
	Vector3 samplerHomeLeft, samplerDragLeft;
	Vector3 samplerHomeRight;
	Vector3 downStickPos;
	Block menuHeight;
	Block fxPanelLeft, fxPanelRight, samplerPanelLeft, samplerPanelRight;
	TextureSprite leftBar2, leftBarRef, lidRight, lidRightShadow, leftSection, lidFrontShadow, boostFxA;
	GridSprite boostMeter;
	BitmapLabel boostFxB;
	PickController background, hud;
	Vector3 rotation, cameraPan, anchorY, anchor;
	
	public static class Palette {
		Color accent = Color.valueOf("00a9ff");
		Color shadow = Color.valueOf("002222");
		Color gold = Color.valueOf("ffd200");
		Color amber = Color.valueOf("ffd200");
		Color accentBright = Color.valueOf("00a9ff");
		Color blue = Color.valueOf("00a9ff");
		Color accentDim = new Color(accent.r - 0.5f, accent.g - 0.5f, accent.b - 0.5f, 1f);
		Color green = Color.valueOf("00FF00");
		Color activeGreen = Color.valueOf("00FF00");
		Color brightGreen = Color.valueOf("73ff00");
		Color whiteTranslucent = Color.valueOf("FFFFFF88");
		Color white = Color.valueOf("FFFFFF");
		Color brightGreen2 = Color.GREEN;
		Color yellow = Color.YELLOW;
		Color darkGreen = Color.valueOf("004400");
		Color darkRed = Color.valueOf("440000");
		Color orange = GameUtils.toColor(255, 85, 0);
		Color cyan = GameUtils.toColor(0, 204, 255);
	}
	
	/**
	 * Fixed step of 1/60 s, about 0.0167.
	 */
	public float frameTime = 1f / 60f;
	float elapsed = 0;
	float accumulator = 0f;
	Vector3 tempVector = new Vector3();
	int counter = 0;

	@Override
	public InputProcessor[] getInputProcessors() {
		return new InputProcessor[] { hud, background };
	}
	
	private void drawPanel(String text, boolean visible, float x, float y, float z) {
		drawPanel(text, visible, x, y, z, true);
	}
	
	/**
	 * The meter is sized around the label: a label 120 wide gives a meter 200 wide with half-width
	 * 100. When text is null, the previous size is kept.
	 */
	private void drawPanel(String text, boolean visible, float x, float y,
			float z, boolean enabled) {
		
		float alpha = 1;
		
		if (visible) {

			if (text != null) {
				boostFxB.setText(text);
				boostFxB.setHalfWidth(boostFxB.getWidth() / 2.0f);
				boostMeter.setWidth(boostFxB.getWidth() + 80);
				boostMeter.setHalfWidth(boostMeter.getWidth() / 2.0f);
			}
	
			// Position things
			boostMeter.setPosition(x, y, z);
			boostFxA.setPosition(boostMeter.getPosition());
			// The label sits 1 unit nearer in z than the meter so that it draws over it.
			boostFxB.setPosition(x, y, z + 1.0f);
	
			// Display things
			boostMeter.setVertexOffset(2);
			boostFxA.setVertexOffset(2);
			boostFxB.setBlendMode(2);
			boostMeter.setRotationAngles(rotation.x, rotation.y, rotation.z);
			boostFxA.setRotationAngles(rotation.x, rotation.y, rotation.z);
			boostFxB.setRotationAngles(rotation.x, rotation.y, rotation.z);
			// alpha is always 1 here, so enabled only switches boostFxA between fully shown and
			// hidden.
			boostFxA.setAlpha(enabled ? alpha : 0.0f);
			
		}		
		
		// Only the meter's visibility changes; the label and boostFxA keep their last state.
		boostMeter.setVisible(visible);
		
	}
	
	// LEFT BAR 2
    private boolean leftBarOpen;
    
	/**
	 * Returns true only when a tween was started. The slot methods use true to hold their panel
	 * back 0.5 s, which matches the bar's 0.5 s opening tween.
	 */
	private boolean animateLeftBar(boolean open, float delay) {
		
		boolean success = false;
		
		if (open) {
			if (!leftBarOpen) {
				// Open bar
				Tween.create(leftBar2, 19, 0.5f)
					.to(270-45)
					.setEasing(Interpolation.pow2Out)
					.startIn(gr);
				// The open Y is set at once, while the closing Y is tweened after the delay.
				leftBar2.setY(leftBarRef.getY() + 0.1f + 0.1f);
			
				// Opening is skipped when the flag is already set, so a bar that is already open
				// adds no wait.
				leftBarOpen = true;
				success = true; // bar was just opened
			}
		} else {
			// The bar is shared by the top-left and bottom-left slots. It closes only when both
			// are inactive, so callers must clear their own latch before asking for a close.
			// Closing does not check leftBarOpen.
			if (!slotAActive && !muted) {
				// Close bar
				leftBarOpen = false;
				
				Tween.create(leftBar2, 19, 0.5f)
				.setDelay(delay)
				.to(90 + 0)
				.setEasing(Interpolation.pow2Out)
				.startIn(gr);
	
				Tween.create(leftBar2, 1, 0.5f)
					.setDelay(delay)
					.to(leftBarRef.getY() - 0.1f)
					.setEasing(Interpolation.pow5In)
					.startIn(gr);
				success = true;
			}
		}
		
		return success;
		
	}
	
    private boolean rightBarOpen;
    
	/**
	 * Mirrors animateLeftBar for lidRight, which is shared by the two right-hand slots
	 * (slotBActive and hidden).
	 */
	private boolean animateRightBar(boolean open, float delay) {
		
		boolean success = false;
		
		if (open) {
			if (!rightBarOpen) {
				// Open bar
				Tween.create(lidRight, 19, 0.5f)
					.to(270-45)
					.setEasing(Interpolation.pow2Out)
					.startIn(gr);
				lidRight.setY(lidRightShadow.getY() + 0.1f + 0.1f);
			
				rightBarOpen = true;
				success = true; // bar was just opened
			}
		} else {
			if (!slotBActive && !hidden) {
				// Close bar
				rightBarOpen = false;
				
				Tween.create(lidRight, 19, 0.5f)
				.setDelay(delay)
				.to(90 + 0)
				.setEasing(Interpolation.pow2Out)
				.startIn(gr);
	
				Tween.create(lidRight, 1, 0.5f)
					.setDelay(delay)
					.to(lidRightShadow.getY() - 0.1f)
					.setEasing(Interpolation.pow5In)
					.startIn(gr);
				success = true;
			}
		}
		
		return success;
		
	}
	
    private boolean slotAActive;
    private boolean frontHidden;
    
	/**
	 * Shows or hides frontGroup beside leftBar2. The right and bottom slot methods follow the same
	 * timeline with their own group, panel and home/drag points.
	 */
	private void animateTopLeftSlot(boolean showing) {
		
		if (showing) {
			
			// Cancels running tweens on the group and bar so that a show can interrupt a hide
			// without tweens stacking on the same values.
			gr.killTarget(frontGroup);
			gr.killTarget(leftBar2);
			

			// Set the latches
			slotAActive = true;
			// frontHidden goes false at once but true only after the hide finishes, so it stays
			// false for the whole slide.
			frontHidden = false;
			
			
			// Tween endpoints
			float zEnd = fxDragLeft.z;
			// The first z leg covers a third of the way. Example: z 0 to zEnd 9 gives zMid 3.
			float zMid = frontGroup.getZ() + (zEnd - frontGroup.getZ()) / 3;
			
			// 1. Slide panel out
			float startDelay = 0f;
			if (animateLeftBar(true, 0f)) // if bar not open,
				startDelay = 0.5f; // delay panel slightly until bar opens.
			// Timeline from startDelay s (0, or 0.5 when the bar had to open): y to panel top
			// minus height over 0.25 s; then y to minus 1.5 heights plus z to zMid over 0.25 s;
			// then x/y to the drag point plus z to zEnd over 0.5 s. The total is 1.0 s, or 1.5 s.
			Tween.create(frontGroup, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckLeftPanel.getY() - fxPanelLeft.getHeight())
				.setEasing(Interpolation.linear)
				.startIn(gr);
			startDelay += 0.25f;
			Tween.create(frontGroup, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckLeftPanel.getY() - fxPanelLeft.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2Out)
				.startIn(gr);
			
			Tween.create(frontGroup, 2, 0.25f)
				.setDelay(startDelay)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(gr);
			
			startDelay += 0.25f;
				
			// 2. Slide faceplate closer to cam
			Tween.create(frontGroup, 3, 0.5f)
				.setDelay(startDelay)
				.to(fxDragLeft.x, fxDragLeft.y)
				.setEasing(Interpolation.pow2Out)
				.startIn(gr);
	
			Tween.create(frontGroup, 2, 0.5f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(gr)
				.setListener(new TweenListener() {
					@Override
					public void onComplete(Tween tween) {
						// Input is enabled only when the final z leg completes, so the group
						// cannot be used while it moves.
						frontGroup.setEnabled(true);
					}
				});
			
			startDelay += 0.5f;
		
		} else {
			
			gr.killTarget(frontGroup);
			gr.killTarget(leftBar2);
			

			// Set the latches
			slotAActive = false;
			
			// Set endpoints
			float zEnd = fxHomeLeft.z;
			// Covers 66% of the remaining z in the first leg. Example: z 9 to zEnd 0 gives zMid
			// 3.06.
			float zMid = frontGroup.getZ() - ((frontGroup.getZ() - zEnd) * 0.66f);

			// Drop
			Tween.create(frontGroup, 3, 0.5f)
				.setDelay(0f)
				.to(fxHomeLeft.x, deckLeftPanel.getY() - fxPanelLeft.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2)
				.startIn(gr);
			Tween.create(frontGroup, 2, 0.5f)
				.setDelay(0f)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(gr);

			float startDelay = 0f + 0.5f;
			Tween.create(frontGroup, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckLeftPanel.getY() - fxPanelLeft.getHeight())
				.setEasing(Interpolation.pow2In)
				.startIn(gr);
			Tween.create(frontGroup, 2, 0.25f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(gr);

			startDelay += 0.25f;
			Tween.create(frontGroup, 1, 0.25f)
				.setDelay(startDelay)
				.to(fxHomeLeft.y)
				.setEasing(Interpolation.linear)
				.startIn(gr)
				.setListener(new TweenListener() {

					@Override
					public void onComplete(Tween tween) {
						frontHidden = true;
					}
					
				});
			
			startDelay += 0.25f;
			// The bar's close waits 1.0 s, until the panel is home.
			animateLeftBar(false, startDelay);				
			
			// Disabled at once, unlike the show, which enables at the end.
			frontGroup.setEnabled(false);
			
		}
		
	}
	
    private boolean slotBActive;
    private boolean sideHidden;
    
	private void animateTopRightSlot(boolean showing) {
		
		if (showing) {
			
			gr.killTarget(fxGroupRight);
			gr.killTarget(lidRight);

			// Set the latches
			slotBActive = true;
			sideHidden = false;
			
			// Tween endpoints
			float zEnd = fxDragRight.z;
			float zMid = fxGroupRight.getZ() + (zEnd - fxGroupRight.getZ()) / 3;
			
			// 1. Slide panel out
			float startDelay = 0f;
			if (animateRightBar(true, 0f)) // if bar not open,
				startDelay = 0.5f; // delay panel slightly until bar opens.
			Tween.create(fxGroupRight, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckRightPanel.getY() - fxPanelRight.getHeight())
				.setEasing(Interpolation.linear)
				.startIn(gr);
			startDelay += 0.25f;
			Tween.create(fxGroupRight, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckRightPanel.getY() - fxPanelRight.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2Out)
				.startIn(gr);
			
			Tween.create(fxGroupRight, 2, 0.25f)
				.setDelay(startDelay)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(gr);
			
			startDelay += 0.25f;
				
			// 2. Slide faceplate closer to cam
			Tween.create(fxGroupRight, 3, 0.5f)
				.setDelay(startDelay)
				.to(fxDragRight.x, fxDragRight.y)
				.setEasing(Interpolation.pow2Out)
				.startIn(gr);
	
			Tween.create(fxGroupRight, 2, 0.5f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(gr)
				.setListener(new TweenListener() {
					@Override
					public void onComplete(Tween tween) {
						fxGroupRight.setEnabled(true);
					}
				});
			
			startDelay += 0.5f;
		
		} else {
			
			gr.killTarget(fxGroupRight);
			gr.killTarget(lidRight);

			// Set the latches
			slotBActive = false;
			
			// Set endpoints
			float zEnd = fxHomeRight.z;
			float zMid = fxGroupRight.getZ() - ((fxGroupRight.getZ() - zEnd) * 0.66f);

			// Drop
			Tween.create(fxGroupRight, 3, 0.5f)
				.setDelay(0f)
				.to(fxHomeRight.x, deckRightPanel.getY() - fxPanelRight.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2)
				.startIn(gr);
			Tween.create(fxGroupRight, 2, 0.5f)
				.setDelay(0f)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(gr);

			float startDelay = 0f + 0.5f;
			Tween.create(fxGroupRight, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckRightPanel.getY() - fxPanelRight.getHeight())
				.setEasing(Interpolation.pow2In)
				.startIn(gr);
			Tween.create(fxGroupRight, 2, 0.25f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(gr);

			startDelay += 0.25f;
			Tween.create(fxGroupRight, 1, 0.25f)
				.setDelay(startDelay)
				.to(fxHomeRight.y)
				.setEasing(Interpolation.linear)
				.startIn(gr)
				.setListener(new TweenListener() {

					@Override
					public void onComplete(Tween tween) {
						sideHidden = true;
					}
					
				});
			
			startDelay += 0.25f;
			animateRightBar(false, startDelay);				
			
			fxGroupRight.setEnabled(false);
			
		}
		
	}
	
    private boolean muted;
    private boolean rearHidden;
    
	private void animateBottomLeftSlot(boolean showing) {
		
		if (showing) {
			
			gr.killTarget(rearGroup);
			gr.killTarget(leftBar2);

			// Set the latches
			muted = true;
			rearHidden = false;
			
			// Tween endpoints
			float zEnd = samplerDragLeft.z;
			float zMid = rearGroup.getZ() + (zEnd - rearGroup.getZ()) / 3;
			
			// 1. Slide panel out
			float startDelay = 0f;
			if (animateLeftBar(true, 0f)) // if bar not open,
				startDelay = 0.5f; // delay panel slightly until bar opens.
			Tween.create(rearGroup, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckLeftPanel.getY() - samplerPanelLeft.getHeight())
				.setEasing(Interpolation.linear)
				.startIn(gr);
			startDelay += 0.25f;
			Tween.create(rearGroup, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckLeftPanel.getY() - samplerPanelLeft.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2Out)
				.startIn(gr);
			
			Tween.create(rearGroup, 2, 0.25f)
				.setDelay(startDelay)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(gr);
			
			startDelay += 0.25f;
				
			// 2. Slide faceplate closer to cam
			Tween.create(rearGroup, 3, 0.5f)
				.setDelay(startDelay)
				.to(samplerDragLeft.x, samplerDragLeft.y)
				.setEasing(Interpolation.pow2Out)
				.startIn(gr);
	
			Tween.create(rearGroup, 2, 0.5f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(gr)
				.setListener(new TweenListener() {
					@Override
					public void onComplete(Tween tween) {
						rearGroup.setEnabled(true);
					}
				});
			
			startDelay += 0.5f;
		
		} else {
			
			gr.killTarget(rearGroup);
			gr.killTarget(leftBar2);

			// Set the latches
			muted = false;
			
			// Set endpoints
			float zEnd = samplerHomeLeft.z;
			float zMid = rearGroup.getZ() - ((rearGroup.getZ() - zEnd) * 0.66f);
			
			// Drop
			Tween.create(rearGroup, 3, 0.5f)
				.setDelay(0f)
				.to(samplerHomeLeft.x, deckLeftPanel.getY() - samplerPanelLeft.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2)
				.startIn(gr);
			Tween.create(rearGroup, 2, 0.5f)
				.setDelay(0f)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(gr);

			float startDelay = 0f + 0.5f;
			Tween.create(rearGroup, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckLeftPanel.getY() - samplerPanelLeft.getHeight())
				.setEasing(Interpolation.pow2In)
				.startIn(gr);
			Tween.create(rearGroup, 2, 0.25f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(gr);

			startDelay += 0.25f;
			Tween.create(rearGroup, 1, 0.25f)
				.setDelay(startDelay)
				.to(samplerHomeLeft.y)
				.setEasing(Interpolation.linear)
				.startIn(gr)
				.setListener(new TweenListener() {

					@Override
					public void onComplete(Tween tween) {
						rearHidden = true;
					}
					
				});
			
			startDelay += 0.25f;
			animateLeftBar(false, startDelay);				
			
			rearGroup.setEnabled(false);
			
		}
		
	}

    private boolean hidden;
    private boolean roofHidden;
    
	private void animateBottomRightSlot(boolean showing) {
		
		if (showing) {
			
			gr.killTarget(downStick);
			gr.killTarget(lidRight);
			
			// Set the latches
			hidden = true;
			roofHidden = false;
			
			// Tween endpoints
			float zEnd = downStickPos.z;
			float zMid = downStick.getZ() + (zEnd - downStick.getZ()) / 3;
			
			// 1. Slide panel out
			float startDelay = 0f;
			if (animateRightBar(true, 0f)) // if bar not open,
				startDelay = 0.5f; // delay panel slightly until bar opens.
			Tween.create(downStick, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckRightPanel.getY() - samplerPanelRight.getHeight())
				.setEasing(Interpolation.linear)
				.startIn(gr);
			startDelay += 0.25f;
			Tween.create(downStick, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckRightPanel.getY() - samplerPanelRight.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2Out)
				.startIn(gr);
			
			Tween.create(downStick, 2, 0.25f)
				.setDelay(startDelay)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(gr);
			
			startDelay += 0.25f;
				
			// 2. Slide faceplate closer to cam
			Tween.create(downStick, 3, 0.5f)
				.setDelay(startDelay)
				.to(downStickPos.x, downStickPos.y)
				.setEasing(Interpolation.pow2Out)
				.startIn(gr);
	
			Tween.create(downStick, 2, 0.5f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(gr)
				.setListener(new TweenListener() {
					@Override
					public void onComplete(Tween tween) {
						downStick.setEnabled(true);
					}
				});
			
			startDelay += 0.5f;
		
		} else {
			
			gr.killTarget(downStick);
			gr.killTarget(lidRight);
			
			// Set the latches
			hidden = false;
			
			// Set endpoints
			float zEnd = samplerHomeRight.z;
			float zMid = downStick.getZ() - ((downStick.getZ() - zEnd) * 0.66f);

			// Drop
			Tween.create(downStick, 3, 0.5f)
				.setDelay(0f)
				.to(samplerHomeRight.x, deckRightPanel.getY() - samplerPanelRight.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2)
				.startIn(gr);
			Tween.create(downStick, 2, 0.5f)
				.setDelay(0f)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(gr);

			float startDelay = 0f + 0.5f;
			Tween.create(downStick, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckRightPanel.getY() - samplerPanelRight.getHeight())
				.setEasing(Interpolation.pow2In)
				.startIn(gr);
			Tween.create(downStick, 2, 0.25f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(gr);

			startDelay += 0.25f;
			Tween.create(downStick, 1, 0.25f)
				.setDelay(startDelay)
				.to(samplerHomeRight.y)
				.setEasing(Interpolation.linear)
				.startIn(gr)
				.setListener(new TweenListener() {

					@Override
					public void onComplete(Tween tween) {
						roofHidden = true;
					}
					
				});
			
			startDelay += 0.25f;
			animateRightBar(false, startDelay);				
			
			downStick.setEnabled(false);
			
		}
		
	}
	

	float progress;
	boolean menuOpen, hideCards, dirty = false, dirty2 = false;
		
	/**
	 * Show and hide both cancel tweens on menuGroup and leftSection first. The camera pan uses
	 * menuGroup as its target too, so it is cancelled with them.
	 */
	private void animateMenu(boolean show) {
		
		if (show) {
			
			// Clear animations on the menu group, for restarting hide/show anims mid-stream.
			gr.killTarget(menuGroup);
			gr.killTarget(leftSection);
			
			// Home latch
			menuOpen = true;
			hideCards = false;
			
			// Open latch
			Tween.create(leftSection, 19, 0.5f)
				.to(-225)
				.setEasing(Interpolation.pow2Out)
				.startIn(gr);
			// Set at once on open; on close the Y is tweened back after 2 s.
			leftSection.setY(lidFrontShadow.getY() - 0.1f - 0.1f);
			
			// Show menu
			Tween.create(menuGroup, 1, 2).setDelay(.5f)
					.to(centerPanel.getY() + centerPanel.getHeight())
					.setEasing(Interpolation.pow2Out).setListener(new TweenListener() {

						@Override
						public void onComplete(Tween tween) {
							int count = menuGroup.getChildCount();
							for (int n = 0; n < count; n++) {
								menuGroup.getChild(n).setEnabled(true);
							}
						}

					}).startIn(gr);
			
			// Pan cam to fit menu
			Tween.create(menuGroup, -1, 1)
				.setDelay(.5f)
				.from(cameraPan.y)
				.to((centerPanel.getHeight() + menuHeight.getHeight()) / 2.6f)
				.setEasing(Interpolation.pow2Out)
				.setUpdateListener(new Tween.UpdateListener() {
					
					@Override
					public void onUpdate(Object target, Tween tween, float[] value, float delta, float elapsed) {
						// Every step writes cameraPan.y and rebuilds the camera, so the camera
						// follows the tween.
						cameraPan.y = value[0];
						updateCamera();
					}
				})
				.startIn(gr);
				
		} else {

			// Clear animations on the menu group, for restarting hide/show anims mid-stream.
			gr.killTarget(menuGroup);
			gr.killTarget(leftSection);
			
			// Home latch
			menuOpen = false;
			
			// Close latch
			Tween.create(leftSection, 19, 0.5f)
				.setDelay(2f)
				.to(90-180+0)
				.setEasing(Interpolation.pow2Out)
				.startIn(gr);

			Tween.create(leftSection, 1, 0.5f)
				.setDelay(2f)
				.to(lidFrontShadow.getY() + 0.1f)
				.setEasing(Interpolation.pow5In)
				.startIn(gr);
			
			// Hide menu cards and menu
			Tween.create(menuGroup, 1, 2)
				.to(centerPanel.getY() + centerPanel.getHeight() - menuGroup.getHeight() - 5)
				.setEasing(Interpolation.pow2Out)
				.setListener(new TweenListener() {
	
					@Override
					public void onComplete(Tween tween) {
						
						hideCards = true;
						int count = menuGroup.getChildCount();
						for (int n = 0; n < count; n++) {
							menuGroup.getChild(n).setEnabled(false);
						}
					}
	
				}).startIn(gr);
			
			// Pan cam to return to top.
			Tween.create(menuGroup, -1, 1)
				.setDelay(0.5f)
				.from(cameraPan.y)
				.to(0)
				.setEasing(Interpolation.pow2Out)
				.setUpdateListener(new Tween.UpdateListener() {
					
					@Override
					public void onUpdate(Object target, Tween tween, float[] value, float delta, float elapsed) {
						cameraPan.y = value[0];
						updateCamera();
					}
				})
				.startIn(gr);

		}
		
	}
	
}
