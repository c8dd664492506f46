package com.master.djsona.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.master.djsona.GameScreen2;
import com.master.djsona.Theme;
import com.lannedor.game.GameUtils;
import com.lannedor.game.Message;
import com.lannedor.radial.Block;
import com.lannedor.radial.Box;
import com.lannedor.radial.ColumnLayout;
import com.lannedor.radial.TaperedBox;
import com.lannedor.radial.TintedTaperedBox;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.BoxShape;
import com.lannedor.scene.CompositeNode;
import com.lannedor.scene.GridSprite;
import com.lannedor.scene.PickController;
import com.lannedor.scene.PickQuery;
import com.lannedor.scene.TextureSprite;
import com.lannedor.tween.Tween;

import java.util.ArrayList;

public class DeskScreen extends GameScreen2 {

	Vector3 baseTarget;
	Box groundPlane;

	TaperedBox deckLeftPanel, deckRightPanel;

	CompositeNode menuGroup;
	Block menuHeight;
	TextureSprite[] leftKnobs, rightKnobs, cueMarkers, rightBars;
	TextureSprite leftSection, lidFrontShadow;
	TextureSprite[] leftLabels2, rightLabels2;
	TintedTaperedBox[] leftHandles, rightHandles;
	ColumnLayout eqButtonLeft, eqButtonRight;
	GridSprite leftField, rightField;
	BitmapLabel dbLabelLeft, dbLabelRight;
	TextureSprite bottomLabel, dbDownButton, headerLabel;
	Palette palette;
	TextureSprite centerLabel;
	float barOffset, barHeight;

	PickController background;

	float progress;
	int state;
	Vector3 rotation;
	Vector3 cameraPan;
	Vector3 panTarget;
	Vector3 rotationTarget;
	public float timeStep = 0.016666668f;
	float accumulator = 0f;
	float elapsedTime = 0f;
	Vector3 tmpVector = new Vector3();
	Vector3 tmpVector2 = new Vector3();
	int tick = 0;
	boolean active = false;
	boolean pending = false;
	ArrayList<BoxShape> cards;
	ArrayList<BitmapLabel> extras;
	private boolean muted;
	private boolean hidden;

	public class Drift {
		Vector3 position = new Vector3();
		float angle = 0f, delta = 0f;

		Drift(Vector3 original) {
			position.set(original);
		}

		/**
		 * Sideways motion above ySplit turns one way and below it the other way; vertical motion
		 * likewise depends on xSplit. Above the split, dx = 10 gives delta -4.
		 */
		public void update(Vector3 offset, float xSplit, float ySplit) {
			// Turns the movement around the split point into a rotation step.
			float dx = offset.x - position.x;
			float dy = offset.y - position.y;
			delta = 0f;
			if (dx != 0f) {
				if (position.y > ySplit)
					delta -= dx * 0.4f;
				else
					delta += dx * 0.4f;
			}
			if (dy != 0f) {
				if (position.x > xSplit)
					delta += dy * 0.4f;
				else
					delta -= dy * 0.4f;
			}
			angle += delta;
			position.set(offset);
		}
	}

	double maxDb;
	double minDb;
	float labelScale;
	/**
	 * Lays out both equalizer decks inside menuHeight and wires their input. hz has 10 names, so
	 * count must be 10 or less, and initialLeft and initialRight need at least count entries.
	 */
	private void buildEqualizer(boolean leftEnabled, boolean rightEnabled, int count, double minDb, double maxDb,
			double[] initialLeft, double[] initialRight,
			String labelLeft, String labelRight,
			String okayLabel, String cancelLabel) {
		this.maxDb = maxDb;
		this.minDb = minDb;
		TextureRegion bg = atlas.findRegion("eqBarBg");
		// Both decks together hold count*2 bars. With a 40-wide bar region and count 5, the bars
		// take 400 and the gaps 300.
		float midWidth = bg.getRegionWidth() * count * 2f;
		float midPadding = 30f * count * 2f;

		bottomLabel.setBaseline(bottomLabel.getHeight());
		dbDownButton.setBaseline(0f);
		GameUtils.halveSize(true, false, bottomLabel, centerLabel, dbDownButton);

		// The 75 on each side is the outer margin, the same 75 added to the first knob's x below.
		float totalWidth = midWidth + bottomLabel.getWidth() + midPadding + 75f + 75f;
		float maxInside = (deckRightPanel.getX() + deckRightPanel.getWidth() - deckLeftPanel.getX()) - 50f;
		float spaceX;
		// When too wide, only the gaps shrink by the overflow, so bars and margins keep their
		// size.
		if (totalWidth > maxInside) { //width of equalizer tabs is bigger than the spacing above decks
			midPadding -= totalWidth - maxInside;
			spaceX = midPadding / (count * 2f);
		} else {
			spaceX = 30f;
			maxInside = totalWidth;
		}

		if (maxInside > menuHeight.getWidth()) {
			menuHeight.setWidth(maxInside);
			menuGroup.setX(-menuHeight.getWidth() / 2f);
		} else {
			// Spreads the spare panel width over the count*2 gaps, so the bars fill a panel wider
			// than needed.
			spaceX = (menuHeight.getWidth() - maxInside + midPadding) / (count * 2f);
			menuHeight.getWidth();
		}

		float buttonX = menuHeight.getX() + menuHeight.getWidth() / 2f;
		float range = menuHeight.getZ() + menuHeight.getDepth() + 5f;
		float eqLogoY = menuHeight.getY() + menuHeight.getHeight() - 110f;

		eqButtonLeft.setPosition(buttonX - eqButtonLeft.getHalfWidth() - 20f, eqLogoY, range);
		eqButtonRight.setPosition(buttonX + eqButtonRight.getHalfWidth() + 20f, eqLogoY, range);

		eqButtonLeft.setVisible(leftEnabled);
		eqButtonRight.setVisible(rightEnabled);
		animateLabelOffset(eqButtonLeft, false);
		animateLabelOffset(eqButtonRight, false);
		menuGroup.addChild(eqButtonLeft);
		cards.add(eqButtonLeft);
		menuGroup.addChild(eqButtonRight);
		cards.add(eqButtonRight);

		// The text limit is the 350 field width minus 68, plus the label's half width.
		labelScale = (350f - 68f) + dbLabelLeft.getHalfWidth();
		dbLabelLeft.setText(labelLeft);
		dbLabelRight.setText(labelRight);
		GameUtils.trimText(dbLabelLeft, labelScale);
		GameUtils.trimText(dbLabelRight, labelScale);

		leftField.setWidth(350f);
		rightField.setWidth(350f);
		// The left field sits 20 to the left of the left button and the right field 20 to the
		// right of the right button, on the same y and z.
		leftField.setPosition(eqButtonLeft.getX() - eqButtonLeft.getHalfWidth() - leftField.getWidth() - 20f, eqButtonLeft.getY(), eqButtonLeft.getZ());
		rightField.setPosition(eqButtonRight.getX() + eqButtonRight.getHalfWidth() + 20f, eqButtonRight.getY(), eqButtonRight.getZ());

		dbLabelLeft.setPosition(leftField.getX(), leftField.getY(), leftField.getZ() + 1f);
		dbLabelRight.setPosition(rightField.getX(), dbLabelLeft.getY(), dbLabelLeft.getZ());

		menuGroup.addChild(leftField);
		cards.add(leftField);
		menuGroup.addChild(rightField);
		cards.add(rightField);
		menuGroup.addChild(dbLabelLeft);
		extras.add(dbLabelLeft);
		menuGroup.addChild(dbLabelRight);
		extras.add(dbLabelRight);

		background.addNode(eqButtonLeft);
		background.addNode(eqButtonRight);
		background.addNode(leftField);
		background.addNode(rightField);

		leftSection.setWidth(menuHeight.getWidth());
		lidFrontShadow.setWidth(leftSection.getWidth() + 20f);

		// Half widths are set explicitly after resizing; setWidth alone does not update them here.
		leftSection.setHalfWidth(leftSection.getWidth() / 2f);
		lidFrontShadow.setHalfWidth(lidFrontShadow.getWidth() / 2f);

		leftField.withPointFilter(new BoxShape.PointFilter() {

			@Override
			public boolean test(BoxShape node, Vector3 relPos, PickQuery pointer) {
				switch (pointer.flags) {
					case 1:
						leftField.setColor(palette.accent);
						dbLabelLeft.setColor(palette.accent);
						break;
					// After dispatching, this case falls through into case 4, so the field is also
					// reset to white.
					case 3:
						int dw = (int) (node.getWidth() * Theme.baseScale), dh = (int) (node.getHeight() * Theme.baseScale);
						screen.dispatch(new Message(30,
								new Object[] { pointer.screenX, pointer.screenY, 0, 0 }));
					case 4:
						leftField.setColor(Color.WHITE);
						dbLabelLeft.setColor(Color.WHITE);
						break;
				}
				return true;
			}
		});
		rightField.withPointFilter(new BoxShape.PointFilter() {

			@Override
			public boolean test(BoxShape node, Vector3 relPos, PickQuery pointer) {
				switch (pointer.flags) {
					case 1:
						rightField.setColor(palette.accent);
						dbLabelRight.setColor(palette.accent);
						break;
					case 3:
						screen.dispatch(new Message(31,
								new Object[] { pointer.screenX, pointer.screenY, 0, 0 }));
					case 4:
						rightField.setColor(Color.WHITE);
						dbLabelRight.setColor(Color.WHITE);
						break;
				}
				return true;
			}
		});

		// The filter reads the arrays and barHeight from fields at call time, so it sees the
		// arrays allocated below.
		BoxShape.PointFilter sliderFilter = new BoxShape.PointFilter() {

			@Override
			public boolean test(BoxShape node, Vector3 relPos, PickQuery query) {
				int index = node.getVertexCount2();
				float min = node.getY() + 23f, max = node.getY() + node.getHeight() - 23f;
				boolean isLeft = true;
				// Indices at or above the left count address the right deck, so the index is
				// rebased to start at zero.
				if (index >= leftKnobs.length) {
					index -= leftKnobs.length;
					isLeft = false;
				}

				// The pointer is clamped 23 inside the bar's ends, and the factor maps it linearly
				// to a gain. With minDb -12 and maxDb 12, a factor of 0.25 gives -6db.
				float level = relPos.y;
				if (level < min) level = min;
				else if (level > max) level = max;
				float factor = (level - min) / (max - min);
				double db = factor * (DeskScreen.this.maxDb - DeskScreen.this.minDb);
				db += DeskScreen.this.minDb;
				String label = GameUtils.truncateDecimals(db, 2) + "db";

				switch (query.flags) {
					// Flags 1 and 2 move the handle, animate the bar and send a provisional value,
					// with the last argument false.
					case 1:
					case 2:
						if (isLeft) {
							leftHandles[index].setY(level);

							tweenManager.add(cueMarkers[index]);
							Tween.create(cueMarkers[index], 7, 0.5f).to(barHeight * factor).setEasing(
									Interpolation.pow2Out).startIn(tweenManager);

							drawPanel(label, true, leftHandles[index].getX(), leftHandles[index].getY(),
									leftHandles[index].getZ() + leftHandles[index].getDepth());
							screen.game.handleMessage(31, new Object[] { db, index, false });
						} else {
							rightHandles[index].setY(level);

							tweenManager.add(rightBars[index]);
							Tween.create(rightBars[index], 7, 0.5f).to(barHeight * factor).setEasing(
									Interpolation.pow2Out).startIn(tweenManager);

							drawPanel(label, true, rightHandles[index].getX(), rightHandles[index].getY(),
									rightHandles[index].getZ() + rightHandles[index].getDepth());
							screen.game.handleMessage(32, new Object[] { db, index, false });
						}
						break;
					// Flags 3 and 4 send the final value with true and hide the value panel.
					case 3:
					case 4:
						if (isLeft)
							screen.game.handleMessage(31, new Object[] { db, index, true });
						else
							screen.game.handleMessage(32, new Object[] { db, index, true });
						drawPanel(null, false, 0f, 0f, 0f);
						break;
				}
				return true;
			}
		};

		leftKnobs = new TextureSprite[count];
		rightKnobs = new TextureSprite[count];
		cueMarkers = new TextureSprite[count];
		rightBars = new TextureSprite[count];
		leftLabels2 = new TextureSprite[count];
		rightLabels2 = new TextureSprite[count];

		leftHandles = new TintedTaperedBox[count];
		rightHandles = new TintedTaperedBox[count];

		Vector3 box = new Vector3(100f, 40f, 80f);
		TextureRegion sideOverlay = atlas.findRegion("sliderNoobTopOverlay");
		TextureRegion frontOverlay = atlas.findRegion("sliderNoobSideOverlayV");
		TextureRegion white = atlas.findRegion("whitebox64");
		sideOverlay = GameUtils.shrinkRegion(sideOverlay, 8, 0, 8, 0);
		frontOverlay = GameUtils.shrinkRegion(frontOverlay, 8, 0, 8, 0);
		white = GameUtils.shrinkRegion(white, 30);
		barOffset = 13f;

		float xLeft = menuHeight.getX() + menuHeight.getWidth() / 2f;
		float eqBarDepth = menuHeight.getY() + 110f;
		dbDownButton.setPosition(xLeft, eqBarDepth, range);
		centerLabel.setPosition(xLeft, bg.getRegionHeight() / 2f + eqBarDepth, range);
		bottomLabel.setPosition(xLeft, bg.getRegionHeight() + eqBarDepth, range);

		menuGroup.addChild(dbDownButton);
		cards.add(dbDownButton);
		menuGroup.addChild(centerLabel);
		cards.add(centerLabel);
		menuGroup.addChild(bottomLabel);
		cards.add(bottomLabel);

		// The right deck starts half the bottom label's width plus one gap right of centre.
		float xRight = xLeft + (bottomLabel.getHalfWidth() + spaceX);
		TextureRegion rail = atlas.findRegion("eqBar");
		rail = GameUtils.shrinkRegion(rail, 0, 9, 0, 9);

		barHeight = 0f;

		String[] hz = { "hz31", "hz63", "hz125", "hz250", "hz500", "khz1", "khz2", "khz4", "khz8", "khz16" };
		for (int i = 0; i < count; i++) {
			leftKnobs[i] = new TextureSprite(bg);
			rightKnobs[i] = new TextureSprite(bg);
			cueMarkers[i] = new TextureSprite(rail);
			rightBars[i] = new TextureSprite(rail);
			leftHandles[i] = new TintedTaperedBox(0.1f, 0.4f, new Vector3(box), white, white, frontOverlay, sideOverlay);
			rightHandles[i] = new TintedTaperedBox(0.1f, 0.4f, new Vector3(box), white, white, frontOverlay, sideOverlay);
			leftLabels2[i] = new TextureSprite(atlas.findRegion(hz[i]));
			rightLabels2[i] = new TextureSprite(atlas.findRegion(hz[i]));
			leftLabels2[i].setHalfWidthAndHeight(leftLabels2[i].getWidth() / 2f, 0f);
			// Both label rows use the same region names, so the right label copies the left one's
			// half width.
			rightLabels2[i].setHalfWidthAndHeight(leftLabels2[i].getHalfWidth(), 0f);

			leftKnobs[i].setBaseline(0f);
			cueMarkers[i].setBaseline(0f);
			rightKnobs[i].setBaseline(0f);
			rightBars[i].setBaseline(0f);

			// Left knobs get flags 0..count-1 and right knobs count..2*count-1, the same split the
			// slider filter uses for its index.
			leftKnobs[i].setFlags(i);
			rightKnobs[i].setFlags(count + i);

			float x = menuHeight.getX() + 75f + leftKnobs[i].getHalfWidth() + (leftKnobs[i].getWidth() + spaceX) * i;
			float y = eqBarDepth;
			leftKnobs[i].setPosition(x, y, range);
			rightKnobs[i].setPosition(rightKnobs[i].getHalfWidth() + xRight + (leftKnobs[i].getWidth() + spaceX) * i, eqBarDepth, range);

			cueMarkers[i].setPosition(leftKnobs[i].getX(), leftKnobs[i].getY() + barOffset, 1f + range);
			rightBars[i].setPosition(rightKnobs[i].getX(), rightKnobs[i].getY() + barOffset, 1f + range);

			leftLabels2[i].setPosition(//
					leftKnobs[i].getX(), //
					leftKnobs[i].getY() - leftLabels2[i].getHeight() - 20f, //
					leftKnobs[i].getZ());
			rightLabels2[i].setPosition(rightKnobs[i].getX(), leftLabels2[i].getY(), leftLabels2[i].getZ());

			cueMarkers[i].setColor(palette.accent);
			rightBars[i].setColor(palette.accent);

			setStepColors(leftHandles[i], true);
			setStepColors(rightHandles[i], true);

			// barHeight is taken once from the first knob, trimmed by barOffset at both ends. A
			// 200-high knob gives 174.
			if (barHeight == 0f)
				barHeight = leftKnobs[i].getHeight() - barOffset - barOffset;

			// The initial gain is not clamped, so a value outside minDb..maxDb draws the bar
			// outside its track.
			float factor = (float) ((initialLeft[i] - minDb) / (maxDb - minDb));
			cueMarkers[i].setHeight(factor * barHeight);

			factor = (float) ((initialRight[i] - minDb) / (maxDb - minDb));
			rightBars[i].setHeight(factor * barHeight);

			// Each handle rests on the top of its bar, 6 in front of it.
			leftHandles[i].setPosition(cueMarkers[i].getX(), cueMarkers[i].getY() + cueMarkers[i].getHeight(), cueMarkers[i].getZ() + 6f);
			rightHandles[i].setPosition(rightBars[i].getX(), rightBars[i].getY() + rightBars[i].getHeight(), rightBars[i].getZ() + 6f);

			menuGroup.addChild(leftKnobs[i]);
			cards.add(leftKnobs[i]);
			menuGroup.addChild(rightKnobs[i]);
			cards.add(rightKnobs[i]);
			menuGroup.addChild(cueMarkers[i]);
			cards.add(cueMarkers[i]);
			menuGroup.addChild(rightBars[i]);
			cards.add(rightBars[i]);
			menuGroup.addChild(leftHandles[i]);
			cards.add(leftHandles[i]);
			menuGroup.addChild(rightHandles[i]);
			cards.add(rightHandles[i]);
			menuGroup.addChild(leftLabels2[i]);
			cards.add(leftLabels2[i]);
			menuGroup.addChild(rightLabels2[i]);
			cards.add(rightLabels2[i]);

			leftKnobs[i].withPointFilter(sliderFilter);
			rightKnobs[i].withPointFilter(sliderFilter);

			background.addNode(leftKnobs[i]);
			background.addNode(rightKnobs[i]);
		}

		// Every child added to menuGroup, including those added before this method, starts
		// disabled.
		for (int i = 0, n = menuGroup.getChildCount(); i < n; i++)
			menuGroup.getChild(i).setEnabled(false);
	}

	@Override
	public Object transformMessage(int message, Object payload) {
		switch (message) {
			case 59:
				// Six comma-separated values: the three pan components, then the three rotation
				// components.
				return cameraPan.x + "," + cameraPan.y + "," + cameraPan.z + "," + rotation.x + "," + rotation.y + "," + rotation.z;
			case 86:
				return muted;
			case 87:
				return hidden;
			default:
				break;
		}
		return super.transformMessage(message, payload);
	}
}
