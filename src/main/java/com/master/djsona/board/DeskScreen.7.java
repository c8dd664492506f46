package com.master.djsona.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.master.djsona.GameScreen2;
import com.master.djsona.NamedIndex;
import com.master.djsona.ScalePair;
import com.lannedor.radial.Cylinder;
import com.lannedor.scene.SpritePair;
import com.lannedor.radial.TintedTaperedBox;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.GridSprite;
import com.lannedor.scene.NodeGroup;
import com.lannedor.scene.PickQuery;
import com.lannedor.scene.TextureSprite;
import com.lannedor.scene.Widget;
import com.lannedor.task.Tasks;
import com.lannedor.tween.Tween;
import com.lannedor.game.GameUtils;
import com.lannedor.game.Message;

import java.util.ArrayList;

public class DeskScreen extends GameScreen2 {
	TextureAtlas atlas2;
	
	SpritePair[] leftIcons;
	SpritePair[] rightIcons;
	BitmapLabel[] leftLabels;
	BitmapLabel[] rightLabels;
	
	Cylinder leftAnchor;
	Cylinder rightAnchor;
	TintedTaperedBox leftScroller;
	TintedTaperedBox rightScroller;
	
	TextureSprite leftPanel;
	TextureSprite rightPanel;
	TextureSprite leftBar;
	TextureSprite rightBar;
	
	TextureSprite rightSlotAnchor;
	GridSprite leftTrack;
	GridSprite rightTrack;

	GridSprite leftPanel2;

	GridSprite presetBgRight;
	TextureSprite leftSlotAnchor;
	SpritePair autoFadeButton;
	Widget eqOpenButton;
	
	Palette palette;
	
	Texture deskTexture;
	Texture rightTexture;
	Texture sharedTexture;
	Texture leftOverlayTexture;
	Texture rightOverlayTexture;
	
	TextureSprite auxA;
	TextureSprite auxB;
	TextureSprite auxC;
	TextureSprite auxD;

	TextureAtlas deskAtlas;
	
	float pixelScale;
	float barLength;

	NodeGroup firstGroup;
	NodeGroup secondGroup;

	float elapsedTotal;
	int activeCount;

	PerspectiveCamera camera;

	Vector3 tapPosition;
	Vector3 touchPosition;

	public float frameTime = 1/60f;

	float elapsed = 0;
	float accumulator = 0;

	float overlaySize = 582;

	Vector3 scratchPosition = new Vector3();
	Vector3 pinchCenter = new Vector3();

	int counter = 0;
	boolean dirty = false;
	boolean animating = false;
	boolean dirty2 = false;

	final float baseOffset;
	
	double leftTimeScale;
	double rightTimeScale;

	int leftModeApplied;
	int rightModeApplied;

	float swipeVelocity;

	ScalePair[] leftCues;
	ScalePair[] rightCues;

	ArrayList<TextureSprite> cueSprites;
	
	@Override
	public boolean isTransitioning() {
		if(super.isTransitioning())
			return true;
		
		return true;
	}

	@Override
	public boolean routeMessage(Message msg) {
		if(super.routeMessage(msg)) 
			return true;
		
		switch(msg.type) {
		case 23:
			if(msg.data != null) {
				if(deskTexture != null)
					deskTexture.dispose();
				
				// The tween on the old sprite must be killed before replacing it. Its listener
				// writes through the auxA field and would otherwise keep moving the new sprite's U
				// range.
				if(auxA != null)
					tweenManager.killTarget(auxA);

				deskTexture = (Texture) msg.data;
				auxA = new TextureSprite(deskTexture);
				
				auxA.setTint(palette.shadow);
				auxA.moveTo(leftPanel2.getX() - leftPanel2.getHalfWidth() + 10,
						leftPanel2.getY(),
						leftPanel2.getZ() + 2);

				// An x pivot of 0 keeps the left edge fixed when setSpanX narrows the sprite.
				auxA.setPivot(0, leftPanel2.getHalfHeight() - leftPanel2.getHeight() * 0.7f + auxA.getSpanY()/2f);
				auxA.setTilt(leftPanel2.getTilt());

				// This leaves 10 units of margin on each side, matching the +10 on the left edge.
				// A texture 300 wide in a 200-wide slot gets scale 0.667 and duration 100 * 0.0075
				// = 0.75 s. U then swings between 0 and 0.333, with U2 = U + 0.667.
				float width = leftPanel2.getWidth() - 20;

				if(width < auxA.getSpanX()) {
					float scale = width/auxA.getSpanX();
					float duration = (auxA.getSpanX() - width) * 0.0075f;
					auxA.setSpanX(width);
					
					// too wide to fit: scroll the visible part of the texture back and forth
					Tween.create(auxA, -1, duration)
					.setUserData(Float.valueOf(scale))
					.from(0).to(1).setYoyo(true).setRepeatCount(-1).setEasing(Interpolation.pow2)
					.setUpdateListener(new Tween.UpdateListener() {
						@Override
						public void onUpdate(Object owner, Tween tween, float[] values, float resume, float mode) {
							float scale = (Float) tween.getUserData();
							float u = (1 - scale) * values[0];
							auxA.setU(u);
							auxA.setU2(scale + u);

							auxA.setRoll(0);
						}
					}).startIn(tweenManager);
				}
			}

			return true;
		case 24:
			if(msg.data != null) {
				if(rightTexture != null)
					rightTexture.dispose();
				
				// Same steps as case 23, for the right preset panel.
				if(auxB != null)
					tweenManager.killTarget(auxB);

				rightTexture = (Texture) msg.data;
				auxB = new TextureSprite(rightTexture);

				auxB.setTint(palette.shadow);
				auxB.moveTo(presetBgRight.getX() - presetBgRight.getHalfWidth() + 10,
						presetBgRight.getY(), 
						presetBgRight.getZ() + 2);

				auxB.setPivot(0, presetBgRight.getHalfHeight() - presetBgRight.getHeight() * 0.7f + auxB.getSpanY()/2f);
				auxB.setTilt(presetBgRight.getTilt());

				float width = presetBgRight.getWidth() - 20;
				if(width < auxB.getSpanX()) {
					float scale = width/ auxB.getSpanX();
					float duration = (auxB.getSpanX() - width) * 0.0075f;
					auxB.setSpanX(width);
					
					Tween.create(auxB, -1, duration)
					.setUserData(Float.valueOf(scale))
					.from(0).to(1).setYoyo(true).setRepeatCount(-1).setEasing(Interpolation.pow2)
					.setUpdateListener(new Tween.UpdateListener() {
						@Override
						public void onUpdate(Object owner, Tween tween, float[] values, float resume, float mode) {
							float scale = (Float) tween.getUserData();
							float u = (1 - scale) * values[0];
							auxB.setU(u);
							auxB.setU2(scale + u);

							auxB.setRoll(0);
						}
					}).startIn(tweenManager);
				}
			}

			return true;
		case 25:
			if(msg.data != null) {
				if(sharedTexture != null)
					sharedTexture.dispose();
				
				sharedTexture = (Texture) msg.data;

				// This only fills an empty overlay slot, so an overlay already set by case 26 or
				// 27 is kept.
				if(auxC == null) {
					auxC = new TextureSprite(sharedTexture);
					auxC.setSpan(overlaySize, overlaySize);
					auxC.setPivot(overlaySize/2, overlaySize/2);
					// The overlay sits 5 units above the top face of the anchor cylinder and takes
					// its roll.
					auxC.moveTo(leftAnchor.posX(), leftAnchor.posY(),
							leftAnchor.posZ() + leftAnchor.getDepth() + 5);
					auxC.setRoll(leftAnchor.getRoll());
				}

				if(auxD == null) {
					auxD = new TextureSprite(sharedTexture);
					auxD.setSpan(overlaySize, overlaySize);
					auxD.setPivot(overlaySize/2, overlaySize/2);
					auxD.moveTo(rightAnchor.posX(), rightAnchor.posY(),
							rightAnchor.posZ() + rightAnchor.getDepth() + 5);
					auxD.setRoll(rightAnchor.getRoll());
				}
			}

			return true;
		case 26:
			if(msg.data != null) {
				if(leftOverlayTexture != null)
					leftOverlayTexture.dispose();
				
				leftOverlayTexture = (Texture) msg.data;
				auxC = new TextureSprite(leftOverlayTexture);
				auxC.setSpan(overlaySize, overlaySize);
				auxC.setPivot(overlaySize/2, overlaySize/2);
				auxC.moveTo(leftAnchor.posX(), leftAnchor.posY(),
						leftAnchor.posZ() + leftAnchor.getDepth() + 5);
				auxC.setRoll(leftAnchor.getRoll());
			}
			else {
				if(sharedTexture != null) {
					auxC = new TextureSprite(sharedTexture);
					auxC.setSpan(overlaySize, overlaySize);
					auxC.setPivot(overlaySize/2, overlaySize/2);
					auxC.moveTo(leftAnchor.posX(), leftAnchor.posY(),
							leftAnchor.posZ() + leftAnchor.getDepth() + 5);
					auxC.setRoll(leftAnchor.getRoll());
				}
			}

			return true;
		case 27:
			if(msg.data != null) {
				if(rightOverlayTexture != null)
					rightOverlayTexture.dispose();
				
				rightOverlayTexture = (Texture) msg.data;

				auxD = new TextureSprite(rightOverlayTexture);
				auxD.setSpan(overlaySize, overlaySize);
				auxD.setPivot(overlaySize/2, overlaySize/2);
				auxD.moveTo(rightAnchor.posX(), rightAnchor.posY(),
						rightAnchor.posZ() + rightAnchor.getDepth() + 5);
				auxD.setRoll(rightAnchor.getRoll());
			}
			else {
				if(sharedTexture != null) {
					auxD = new TextureSprite(sharedTexture);
					auxD.setSpan(overlaySize, overlaySize);
					auxD.setPivot(overlaySize/2, overlaySize/2);
					auxD.moveTo(rightAnchor.posX(), rightAnchor.posY(),
							rightAnchor.posZ() + rightAnchor.getDepth() + 5);
					auxD.setRoll(rightAnchor.getRoll());
				}
			}

			return true;
		case 39:
			autoFadeButton.getController().test(autoFadeButton, new Vector3(),
					new PickQuery().setFlags((short) 1));
			autoFadeButton.getController().test(autoFadeButton, new Vector3(),
					new PickQuery().setFlags((short) 3));

			return true;
		case 40:
			eqOpenButton.getController().test(eqOpenButton, new Vector3(),
					new PickQuery().setFlags((short) 3));
			return true;
			
		case 41:
			// buildCueSprites rebuilds both sides, so leftCues and rightCues must both be set
			// before either message arrives.
			leftCues = (ScalePair[]) msg.args;
			leftModeApplied = -1;
			buildCueSprites();
			return true;
		case 42:
			rightCues = (ScalePair[]) msg.args;
			rightModeApplied = -1;
			buildCueSprites();
			return true;
		case 45:
			NamedIndex[] leftOpts = (NamedIndex[]) msg.args;

			// leftOpts needs at least as many entries as leftLabels. The first space becomes a
			// line break, and the pivot is reset because the new text changes the span.
			for(int i = 0; i < leftLabels.length; i++) {
				leftLabels[i].setText(leftOpts[i].name.replaceFirst(" ", "\n"));
				leftLabels[i].setPivot(leftLabels[i].getSpanX()/2, leftLabels[i].getSpanY()/2);

				if(leftOpts[i].selected)
					leftIcons[i].setColor(palette.orange);
				else
					switch(leftOpts[i].index) {
					case 1:
						leftIcons[i].setColor(palette.brightGreen2);
						break;
					case 2:
						leftIcons[i].setColor(palette.yellow);
						break;
					case 3:
						leftIcons[i].setColor(palette.cyan);
						break;
					}
			}

			float leftPercent = ((Float) msg.data);

			// Scroller travel runs from 16 above the panel's posY to 16 below its top. With posY
			// 100, spanY 200 and percent 0.5, the scroller goes to 116 + 168 * 0.5 = 200.
			float leftBarMin = leftPanel.posY() + 16;
			float leftBarMax = leftBarMin + 
					(leftPanel.posY() + leftPanel.getSpanY() - 16 - leftBarMin) * leftPercent;

			leftScroller.setPosY(leftBarMax);

			// Kill any running tween on the bar first, so it cannot overwrite the new span.
			tweenManager.killTarget(leftBar);
			leftBar.setSpanY(leftPercent * barLength);

			return true;
		case 46:
			NamedIndex[] rightOpts = (NamedIndex[]) msg.args;

			for(int i = 0; i < rightLabels.length; i++) {
				rightLabels[i].setText(rightOpts[i].name.replaceFirst(" ", "\n"));
				rightLabels[i].setPivot(rightLabels[i].getSpanX()/2, rightLabels[i].getSpanY()/2);

				if(rightOpts[i].selected)
					rightIcons[i].setColor(palette.orange);
				else
					switch(rightOpts[i].index) {
					case 1:
						rightIcons[i].setColor(palette.brightGreen2);
						break;
					case 2:
						rightIcons[i].setColor(palette.yellow);
						break;
					case 3:
						rightIcons[i].setColor(palette.cyan);
						break;
					}
			}

			float rightPercent = ((Float) msg.data);

			// On this side the lower margin is 26 and the upper one 16.
			float rightBarMin = rightPanel.posY() + 26;
			float rightBarMax = rightBarMin + 
					(rightPanel.posY() + rightPanel.getSpanY() - 16 - rightBarMin) * rightPercent;

			rightScroller.setPosY(rightBarMax);

			tweenManager.killTarget(rightBar);
			rightBar.setSpanY(rightPercent * barLength);

			return true;
		}

		return false;
	}	
	
	@Override
	public void cleanup() {
		// Each field is nulled after disposal, so a second cleanup does not dispose the same asset
		// again.
		if(atlas2 != null)
			atlas2.dispose();
		atlas2 = null;
		
		if(deskAtlas != null)
			deskAtlas.dispose();
		deskAtlas = null;
		
		if(deskTexture != null)
			deskTexture.dispose();
		deskTexture = null;
		
		if(rightTexture != null)
			rightTexture.dispose();
		rightTexture = null;
		
		System.out.println("Unloaded Desk Screen Assets -  dispose() is calling");
	}

	private void buildCueSprites() {
		cueSprites.clear();
		
		TextureRegion miniPlus = GameUtils.shrinkRegion(atlas.findRegion("whitebox64"), 30);
		TextureSprite stand = new TextureSprite(atlas.createSprite("curcue"));
		
		ScalePair cue;
		TextureSprite tween;
		for(int i = 0; i < leftCues.length; i++) {
			cue = leftCues[i]; 

			// A negative primary draws nothing for that cue.
			if(cue.primary < 0)
				continue;

			tween = new TextureSprite(miniPlus);

			if(cue.paired) {
				tween.setPivot(0, 0);
				// Width is the time between primary and secondary converted to pixels. With
				// pixelScale 100, time scale 2, primary 1 and secondary 3, the span is 100 units,
				// placed 50 from the anchor.
				tween.setSpan((float) ((cue.secondary - cue.primary) * pixelScale / leftTimeScale), 
						leftTrack.getHeight());
				tween.setTint(palette.whiteTranslucent);
			}
			else {
				// Unpaired cues keep the region's own width and only stretch to the track height.
				tween.setSpanY(leftTrack.getHeight());
				tween.setPivotY(0);
				tween.setTint(palette.white);
			}

			tween.moveTo(
					(float) (leftSlotAnchor.posX() + cue.primary * pixelScale / leftTimeScale),
					leftTrack.getY(),
					leftSlotAnchor.posZ() + 2);

			if(cue.flag) {
				stand.setPivotY(0);
				// The flag marker hangs below the track, aligned with the cue's x.
				stand.moveTo(tween.posX(), leftTrack.getY() - stand.getSpanY(), tween.posZ());
				stand.setTint(palette.blue);
				cueSprites.add(stand);
			}

			cueSprites.add(tween);
		}
		
		stand = new TextureSprite(atlas.createSprite("curcue")); 
		
		for(int i = 0; i < rightCues.length; i++) {
			cue = rightCues[i]; 

			if(cue.primary < 0)
				continue;

			tween = new TextureSprite(miniPlus);

			if(cue.paired) {
				tween.setPivot(0, 0);
				tween.setSpan((float) ((cue.secondary - cue.primary) * pixelScale / rightTimeScale), rightTrack.getHeight());
			}
			else {
				tween.setSpanY(rightTrack.getHeight());
				tween.setPivotY(0);
			}
			tween.setTint(palette.white);
			
			tween.moveTo(
					(float) (rightSlotAnchor.posX() + cue.primary * pixelScale / rightTimeScale),
					rightTrack.getY(),
					rightSlotAnchor.posZ() + 2);
			
			if(cue.flag) {
				stand.setPivotY(0);
				stand.moveTo(tween.posX(), leftTrack.getY() - stand.getSpanY(), tween.posZ());
				stand.setTint(palette.blue);
				cueSprites.add(stand);
			}

			cueSprites.add(tween);
		}
	}

	private void setLabelText(final BitmapLabel label, final String newText, float scaleX) {
		if(newText == null)
			return;

		// The values travel in the tag rather than in the captured parameters, and the task reads
		// them when the queue runs it. scaleX is the size passed to trimText.
		taskQueue.post(new Tasks.Task() {
			
			@Override
			public void run() {
				Object[] data = (Object[]) getTag();
				
				BitmapLabel label = (BitmapLabel) data[0];
				String newText = (String) data[1];
				float abSize = (Float) data[2];
				
				label.setText(newText);
				
				GameUtils.trimText(label, abSize);
				
			}
		}.setTag(new Object[] {label, newText, Float.valueOf(scaleX)}));
	}

	public class Slider {
		float minLimit;
		float maxLimit;
		float altPosition;
		float value;
		double ratio;
		Vector3 lastTouch = new Vector3();

		private float position = 0;
		private ArrayList<Double> stops = new ArrayList<Double>();

		private final float startPosition;
		private final float endPosition;

		private double adjustedEnd;
		private double stepSize;

		boolean vertical = true;
		String suffix = null;
		int multiplier = 1;
		
		
		/**
		 * stepCount counts the interior steps; two more are added for the ends. Stops are stored
		 * as pairs of edges: half a stop at each end and a full stop centred on each interior
		 * step. Their widths add up to (stepCount-1)*stopDiameter, which adjustedEnd takes off the
		 * usable length. Position ends at the lower edge of the last interior stop, or at the
		 * start when there is none.
		 */
		Slider(float position, float endPosition, int stepCount, float stopDiameter) {
			stepCount += 2;
			
			this.startPosition = position;
			this.endPosition = endPosition;
			this.adjustedEnd = endPosition - ((double) (stepCount - 1) * stopDiameter);
			
			this.position = position;

			// After the += 2 this fails only for stepCount below -2. A zero stopDiameter leaves
			// stops empty, and updateRatio then uses a plain linear ratio.
			if(stepCount > 0 && stopDiameter > 0) {
				double stopRadius = stopDiameter/2d;
				stepSize = (double) (endPosition - position) / (stepCount - 1);

				stops.add((double) position);
				stops.add((double) position + stopRadius);

				for(int i = 1; i <stepCount-1; i++) {
					stops.add(position + (i*stepSize) - stopRadius);
					stops.add(position + (i*stepSize) + stopRadius);

					this.position = (float) (position + (i*stepSize) - stopRadius);
				}

				stops.add(endPosition - stopRadius);
				stops.add((double) endPosition);
			}
		}

		public Slider configure(float minLimit, float maxLimit, boolean vertical) {
			this.minLimit = minLimit;
			this.maxLimit = maxLimit;
			this.vertical = vertical;

			return this;
		}
		
		public Slider setSuffix(String suffix, int multiplier) {
			this.suffix = suffix;
			this.multiplier = multiplier;
			
			return this;
		}
		
		public String formatValue() {
			return suffix == null ? GameUtils.toFixedString(value * multiplier, 2)
					: GameUtils.toFixedString(value * multiplier, 2) + suffix;
		}

		public float getDisplayPosition() {
			return vertical ? position : altPosition;
		}
		
		public float getDisplayOffset() {
			// The vertical offset reduces to (endPosition - startPosition) * ratio. The horizontal
			// offset is zero when altPosition sits at the midpoint.
			return vertical ? (float) (endPosition - (startPosition + (endPosition - startPosition) * (1 - ratio))) 
					: (endPosition - startPosition)/2f - (altPosition - startPosition);
		}

		public void setValue(float val) {
			if(val < minLimit)
				val = minLimit;
			else if(val > maxLimit)
				val = maxLimit;

			// Horizontal sliders are centred on zero: positive values fill the upper half of the
			// ratio and negative ones the lower half. With minLimit -10 and maxLimit 10, a value
			// of -5 gives 0.25 and 5 gives 0.75.
			ratio = vertical ? (val - minLimit)/(maxLimit - minLimit)
					: ((val > 0 ? (double) (val / maxLimit) : -val/minLimit) + 1) / 2d;
			this.value = val;

			setAltPosition(ratio);

			position = (float) (startPosition + (endPosition - startPosition) * (1 - ratio));
		}

		public float getPosition() {
			return position;
		}

		/**
		 * Ratio 1 puts altPosition at startPosition and ratio 0 at endPosition, the same direction
		 * as position.
		 */
		public void setAltPosition(double ratio) {
			this.altPosition = (float) (endPosition - (endPosition - startPosition) * ratio);
		}

		public void setValueFromRatio(double ratio) {
			if(vertical)
				value = (float) (minLimit + (maxLimit - minLimit) * ratio);
			else {
				// This is the inverse of the horizontal mapping in setValue. With minLimit -10,
				// ratio 0.25 gives tempValue -0.5 and value 0.5 * -10 = -5.
				double tempValue = 2*ratio - 1;

				if(tempValue > 0)
					value = (float) (tempValue * maxLimit);
				else
					value = (float) (-tempValue * minLimit);
			}
		}

		public void updateRatio() {
			if(stops.size() == 0) {
				ratio = (endPosition - position)/(endPosition - startPosition);
				return;
			}

			double tempPosition = position;
			double gap = 0d;

			// stops come in pairs; the span inside each pair passed is left out of the ratio
			for(int i = 0; i < stops.size(); i = i+2) {
				double stop1 = stops.get(i);
				double stop2 = stops.get(i+1);

				// A position inside a pair is pulled back to the pair's lower edge, so the ratio
				// holds still while the thumb crosses a stop. The loop ends at the first pair not
				// yet reached.
				if(tempPosition > stop1) {
					if(tempPosition > stop2)
						gap = gap + (stop2 - stop1 - 0);
					else
						tempPosition = stop1;

				} else
					break;
			}

			tempPosition = tempPosition - gap;

			// Ratio runs from 1 at startPosition to 0 at endPosition, measured over the track with
			// the stop widths removed. With start 0, end 100, one step and diameter 10, the stops
			// are (0,5),(45,55),(95,100) and adjustedEnd is 80. Position 50 then gives gap 5,
			// tempPosition 45 - 5 = 40 and ratio 0.5.
			ratio = (double) (adjustedEnd - tempPosition)/(adjustedEnd - startPosition);
		}

		public void setLastTouch(Vector3 touch) {
			lastTouch.set(touch);
		}

		float velocity = 0;

		/**
		 * Velocity holds only this event's movement, at 0.2 track units per touch unit. The sign
		 * on each axis depends on which side of the edge the previous touch lay, so moving around
		 * the edges in one direction keeps adding with the same sign.
		 */
		public void applyDrag(Vector3 new_touch, float rightEdge, float leftEdge) {
			float swipedDisplay = new_touch.x - lastTouch.x;
			float swipedTrack = new_touch.y - lastTouch.y;

			velocity = 0;
			if(swipedDisplay != 0f) {

				if(lastTouch.y > leftEdge)
					velocity = (velocity - 0.2f * swipedDisplay);
				else
					velocity = (velocity + 0.2f * swipedDisplay);
			}

			if(swipedTrack != 0f) {
				if(lastTouch.x > rightEdge)
					velocity = (velocity + 0.2f * swipedTrack);
				else
					velocity = (velocity - 0.2f * swipedTrack);
			}

			// Clamp before updateRatio, so that ratio, altPosition and value all come from a
			// position on the track.
			position = position + velocity;

			if(position > endPosition)
				position = endPosition;
			else if(position < startPosition)
				position = startPosition;

			lastTouch.set(new_touch);

			updateRatio();
			setAltPosition(ratio);
			setValueFromRatio(ratio);
		}
	}

	public class Drift {
		Vector3 lastTouch = new Vector3();
		float offset = 0;
		float velocity = 0;

		Drift(Vector3 touch) {
			lastTouch.set(touch);
		}

		/**
		 * Same drag rule as Slider.applyDrag at twice the gain and with no clamp, so offset can
		 * grow without bound.
		 */
		public void applyDrag(Vector3 newTouch, float rightEdge, float leftEdge) {
			float swipedDisplay = newTouch.x - lastTouch.x;
			float swipedTrack = newTouch.y - lastTouch.y;

			velocity = 0;
			if(swipedDisplay != 0f) {
				if(lastTouch.y > leftEdge)
					velocity = (velocity - 0.4f * swipedDisplay);
				else
					velocity = (velocity + 0.4f * swipedDisplay);
			}

			if(swipedTrack != 0f) {
				if(lastTouch.x > rightEdge)
					velocity = (velocity + 0.4f * swipedTrack);
				else
					velocity = (velocity - 0.4f * swipedTrack);
			}

			offset = offset + velocity;

			lastTouch.set(newTouch);
		}
	}

	public static class Palette {
		Color accent = Color.valueOf("00a9ff");
		Color accentDark = new Color(accent.r - 0.5f, accent.g - 0.5f, accent.b - 0.5f, 1f);
		Color shadow = Color.valueOf("002222");
		Color highlight = Color.valueOf("ffd200");
		Color highlight2 = Color.valueOf("ffd200");
		Color green = Color.valueOf("00FF00");
		Color lime = Color.valueOf("73ff00");
		Color white = Color.valueOf("FFFFFF");
		Color whiteTranslucent = Color.valueOf("FFFFFF88");
		Color blue = Color.valueOf("00a9ff");
		Color brightGreen = Color.valueOf("00FF00");
		Color darkGreen = Color.valueOf("004400");
		Color accent2 = Color.valueOf("00a9ff");
		Color darkRed = Color.valueOf("440000");
		Color brightGreen2 = Color.GREEN;
		Color yellow = Color.YELLOW;
		Color cyan = GameUtils.rgb(0, 204, 255);
		Color orange = GameUtils.rgb(255, 85, 0);
	}
}
