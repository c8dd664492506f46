/*
 * Builds and runs a 3D two-deck music mixing desk. setup lays out the room, the three desk panels,
 * each deck's controls, the mixer, the slide-out FX and sampler panels and an equalizer menu, and
 * attaches touch filters that turn presses and drags into events sent through
 * screen.game.consumeEvent. Values coming back arrive through handleMessage and routeMessage,
 * which move faders, knobs, labels and textures; many of them queue a timer on store so the change
 * lands in the next render. Each render call reads the decks' platter angle and progress, applies
 * keyboard camera moves, repaints state-driven colors and blinkers, draws every scene list in a
 * fixed order, and then advances store and tweenManager. The camera orbits a panned target through
 * cameraPan and rotation, which touch drags, keys, animateCamera and the intro tweens all write
 * before calling updateCamera.
 */
package com.master.djsona.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.master.djsona.GameScreen;
import com.master.djsona.GameScreen2;
import com.master.djsona.Theme;
import com.master.djsona.Theme.NamedIndex;
import com.master.djsona.Theme.ScalePair;
import com.lannedor.accessors.FloatArrayAccessor;
import com.lannedor.game.FrustumCuller;
import com.lannedor.game.GameUtils;
import com.lannedor.game.Message;
import com.lannedor.radial.Block;
import com.lannedor.radial.Box;
import com.lannedor.radial.ColumnLayout;
import com.lannedor.radial.Cylinder;
import com.lannedor.radial.RadialSprite;
import com.lannedor.radial.TaperedBox;
import com.lannedor.radial.TintedCylinder;
import com.lannedor.radial.TintedTaperedBox;
import com.lannedor.radial.Wedge;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.BoxShape;
import com.lannedor.scene.Button;
import com.lannedor.scene.CompositeNode;
import com.lannedor.scene.GridSprite;
import com.lannedor.scene.MeshModel;
import com.lannedor.scene.PickController;
import com.lannedor.scene.PickQuery;
import com.lannedor.scene.SpritePair;
import com.lannedor.scene.TextureSprite;
import com.lannedor.scene.Transform;
import com.lannedor.timing.TimerQueue;
import com.lannedor.tween.Tween;
import com.lannedor.tween.TweenListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The assets, atlas, screen, ui, store and tweenManager members used throughout are inherited
 * rather than declared here.
 */
public class DeskScreen extends GameScreen2 {


    /**
     * Holds the desk's colors, parsed from hex strings or built from 0..255 channels; setup makes
     * one instance that every control shares.
     */
    public static class Palette {
        Color accent = Color.valueOf("00a9ff");
        /**
         * Takes 0.5 off each of accent's channels to get a dim version; libGDX's Color constructor
         * clamps any channel that goes below 0.
         */
        Color accentDim = new Color(accent.r-0.5f,accent.g-0.5f,accent.b-0.5f,1f);
        Color shadow = Color.valueOf("002222");
        Color gold = Color.valueOf("ffd200");
        Color amber = Color.valueOf("ffd200");
        Color green = Color.valueOf("00FF00");
        Color lime = Color.valueOf("73ff00");
        Color white = Color.valueOf("FFFFFF");
        /**
         * Eight hex digits are read as RRGGBBAA, so this is white at alpha 0x88, about 0.53; it
         * tints the FX crosshair lines and the pop-up shade.
         */
        Color whiteTranslucent = Color.valueOf("FFFFFF" + "88");
        Color blue = Color.valueOf("00a9ff");
        Color brightGreen = Color.valueOf("00FF00");
        Color darkGreen = Color.valueOf("004400");
        Color accentBright = Color.valueOf("00a9ff");
        Color darkRed = Color.valueOf("440000");
        Color brightGreen2 = Color.GREEN;
        Color yellow = Color.YELLOW;
        Color cyan = GameUtils.toColor(0, 204, 255);
        Color orange = GameUtils.toColor(255, 85, 0);
    }

    /**
     * Tracks one drag around a centre and turns each move into an angle step; the scratch filter
     * creates one for the left platter on press and feeds it every drag.
     */
    public class Drift {
        Vector3 position = new Vector3();
        float angle = 0;
        float delta = 0;

        Drift(Vector3 position) {
            this.position.set(position);
        }

        /**
         * Approximates the tangential part of a move. A sideways move counts against the angle
         * above the centre and for it below; an upright move counts for it right of the centre and
         * against it left; each counts at 0.4 per unit. A counterclockwise drag, seen with y up,
         * therefore turns positive. Example: from (0, 10) with the centre at the origin, a move to
         * (5, 10) gives delta -2.
         */
        public void update(Vector3 target, float limitX, float limitY) {

            float deltaX = target.x - position.x;
            float deltaY = target.y - position.y;

            // delta holds only this move's step, which the scratch filter adds to the platter's
            // rotation; angle keeps the running total that scratchTask reads.
            delta = 0;
            if (deltaX != 0) {
                // Which side of the centre applies is judged from the previous point, not the new
                // one.
                if (position.y > limitY)
                    delta -= 0.4f * deltaX;
                else
                    delta += 0.4f * deltaX;
            }
            if (deltaY != 0) {
                if (position.x > limitX)
                    delta += 0.4f * deltaY;
                else
                    delta -= 0.4f * deltaY;
            }

            angle += delta;

            // The new point becomes the reference for the next move, so each step measures only
            // the latest motion.
            position.set(target);
        }
    }

    // Turns drag movement around a center point into an accumulated rotation angle
    public class DragRotation {
        Vector3 lastPosition = new Vector3();
        float angle = 0.0F;
        float delta = 0.0F;

        DragRotation(Vector3 position) {
            lastPosition.set(position);
        }

        /**
         * Same rule and factor as Drift.update; the scratch filter uses this one for the right
         * platter. Example: a move of (0, 5) made right of the centre adds 2.
         */
        public void update(Vector3 position, float centerX, float centerY) {
            float dx = position.x - lastPosition.x;
            float dy = position.y - lastPosition.y;
            delta = 0.0F;
            if (dx != 0.0F) {
                if (lastPosition.y > centerY) {
                    delta -= dx * 0.4F;
                } else {
                    delta = dx * 0.4F + delta;
                }
            }
            if (dy != 0.0F) {
                if (lastPosition.x > centerX) {
                    delta += dy * 0.4F;
                } else {
                    delta -= dy * 0.4F;
                }
            }
            angle += delta;
            // Taking the new point as the reference keeps each step to the latest motion only.
            lastPosition.set(position);
        }
    }

	/**
	 * Maps a value onto a knob's travel between startPosition and endPosition (45 and 315 for
	 * every knob built here) through ratio, which is 1 at startPosition and 0 at endPosition. With
	 * vertical true the range minLimit..maxLimit maps linearly. With vertical false the range is
	 * centred on 0: minLimit, which is negative, sits at ratio 0, zero at 0.5 and maxLimit at 1.
	 * Optional stops are dead zones that the ratio skips.
	 */
	public class Slider {
		float minLimit;
		float maxLimit;
		/**
		 * The place derived from ratio by setAltPosition. It equals position unless stops exist;
		 * with stops, ratio leaves out the dead zones and the two differ.
		 */
		float altPosition;
		/**
		 * Current value; setValue clamps it to minLimit..maxLimit, and applyDrag derives it from
		 * ratio instead.
		 */
		float value;
		/**
		 * 1 at startPosition and 0 at endPosition; every position and value is derived from it.
		 */
		double ratio;
		Vector3 lastTouch = new Vector3();

		/**
		 * Raw place along travel. applyDrag moves it and clamps it to startPosition..endPosition;
		 * setValue derives it from ratio.
		 */
		private float position = 0;
		/**
		 * Start and end of each dead zone, stored in pairs in increasing order; updateRatio walks
		 * them two at a time.
		 */
		private ArrayList<Double> stops = new ArrayList<Double>();

		private final float startPosition;
		private final float endPosition;

		/**
		 * endPosition less the total width of all the stops, that is, where travel ends once the
		 * dead zones are left out.
		 */
		private double adjustedEnd;
		private double stepSize;

		boolean vertical = true;
		String suffix = null;
		int multiplier = 1;
		
		
		/**
		 * Two is added to stepCount for the half-width zones at each end. Stops are built only
		 * when stepCount and stopDiameter are both positive; every knob here passes 0 and 0, which
		 * leaves stops empty and adjustedEnd equal to endPosition. Example: 0 to 100 with
		 * stepCount 3 and diameter 4 gives zones [0,2], [23,27], [48,52], [73,77] and [98,100],
		 * and adjustedEnd 84.
		 */
		Slider(float position, float endPosition, int stepCount, float stopDiameter) {
			stepCount += 2;
			
			this.startPosition = position;
			this.endPosition = endPosition;
			this.adjustedEnd = endPosition - ((double) (stepCount - 1) * stopDiameter);
			
			this.position = position;

			if(stepCount > 0 && stopDiameter > 0) {
				double stopRadius = stopDiameter/2d;
				// Inner zones are centred every stepSize along travel, one stop radius to each
				// side; with the example above that is every 25.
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

		/**
		 * Returns this so it can be chained onto the constructor, as knob() does.
		 */
		public Slider configure(float minLimit, float maxLimit, boolean vertical) {
			this.minLimit = minLimit;
			this.maxLimit = maxLimit;
			this.vertical = vertical;

			return this;
		}
		
		/**
		 * Returns this for chaining; formatValue multiplies by multiplier before printing and
		 * appends the suffix.
		 */
		public Slider setSuffix(String suffix, int multiplier) {
			this.suffix = suffix;
			this.multiplier = multiplier;
			
			return this;
		}
		
		/**
		 * Prints value times multiplier with two decimals through GameUtils.toFixedString,
		 * followed by the suffix when one is set.
		 */
		public String formatValue() {
			return suffix == null ? GameUtils.toFixedString(value * multiplier, 2)
					: GameUtils.toFixedString(value * multiplier, 2) + suffix;
		}

		/**
		 * handleMessage(25) gives this to the knob body's setLength: position for a plain knob,
		 * altPosition for a centred one.
		 */
		public float getDisplayPosition() {
			return vertical ? position : altPosition;
		}
		
		/**
		 * The arc angle that handleMessage(25) sets. For a plain knob it is endPosition minus
		 * position, 0 to 270 here. For a centred knob it is signed around the middle of travel:
		 * with 45..315, a value of 0.5 gives ratio 0.75, altPosition 112.5 and an offset of 135 -
		 * 67.5 = 67.5; -0.5 gives -67.5, and 0 gives 0.
		 */
		public float getDisplayOffset() {
			return vertical ? (float) (endPosition - (startPosition + (endPosition - startPosition) * (1 - ratio))) 
					: (endPosition - startPosition)/2f - (altPosition - startPosition);
		}

		/**
		 * Clamps val, derives ratio, and then both positions from ratio, so position and
		 * altPosition always agree with value. Example for a plain 0..1 knob on 45..315: 0.25
		 * gives ratio 0.25, position 247.5 and altPosition 247.5.
		 */
		public void setValue(float val) {
			if(val < minLimit)
				val = minLimit;
			else if(val > maxLimit)
				val = maxLimit;

			// In the centred form a positive val is divided by maxLimit and a negative one by
			// minLimit, so each half of the range fills half of ratio; minLimit must be non-zero,
			// or a zero or negative val divides by zero. In the plain form maxLimit must differ
			// from minLimit.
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
		 * Maps ratio onto travel from endPosition backwards: ratio 0 is endPosition and 1 is
		 * startPosition, the same place that setValue gives position.
		 */
		public void setAltPosition(double ratio) {
			this.altPosition = (float) (endPosition - (endPosition - startPosition) * ratio);
		}

		/**
		 * Inverse of setValue's ratio. For a plain knob the value is minLimit plus the span times
		 * ratio. For a centred knob, 2 * ratio - 1 is scaled by maxLimit above zero and by
		 * -minLimit below it, so ratio 0.25 on -1..1 gives -0.5. Nothing is clamped here, because
		 * applyDrag keeps position within travel.
		 */
		public void setValueFromRatio(double ratio) {
			if(vertical)
				value = (float) (minLimit + (maxLimit - minLimit) * ratio);
			else {
				double tempValue = 2*ratio - 1;

				if(tempValue > 0)
					value = (float) (tempValue * maxLimit);
				else
					value = (float) (-tempValue * minLimit);
			}
		}

		/**
		 * Rebuilds ratio from position. Without stops it is the share of travel left before
		 * endPosition; position 247.5 on 45..315 gives 0.25.
		 */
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

				// A position inside a zone is snapped to the zone's start, so a drag across a zone
				// holds the ratio still until it leaves. Example with the constructor's zones:
				// position 50 passes [0,2] and [23,27] (gap 6) and snaps to 48 inside [48,52]; 48
				// - 6 is 42, and ratio is (84 - 42) / 84 = 0.5.
				if(tempPosition > stop1) {
					if(tempPosition > stop2)
						gap = gap + (stop2 - stop1 - 0);
					else
						tempPosition = stop1;

				} else
					break;
			}

			tempPosition = tempPosition - gap;

			// Measured against adjustedEnd, so full travel still runs from 1 to 0 once the zones
			// are removed.
			ratio = (adjustedEnd - tempPosition)/(adjustedEnd - startPosition);
		}

		/**
		 * The turn filter sets this on press, so the first drag step is measured from the touch
		 * point.
		 */
		public void setLastTouch(Vector3 touch) {
			lastTouch.set(touch);
		}

		/**
		 * The step of the last drag, recomputed from zero on each applyDrag.
		 */
		float velocity = 0;

		/**
		 * Same tangential rule as Drift.update, but at 0.2 per unit, and the step moves position
		 * instead of an angle. The turn filter passes the knob's centre x and y as rightEdge and
		 * leftEdge. A clockwise drag lowers position, which raises ratio and so the value. After
		 * the clamp, ratio, altPosition and value are rebuilt in that order, because each one
		 * reads the one before it.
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

			position = position + velocity;

			// Clamping before updateRatio keeps ratio within 0..1, which setValueFromRatio relies
			// on.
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

	/**
	 * Accumulates the same drag rule as Slider.applyDrag into offset, at 0.4 per unit and with no
	 * limits.
	 */
	public class LinearDrift {
		Vector3 lastTouch = new Vector3();
		float offset = 0;
		float velocity = 0;

		LinearDrift(Vector3 touch) {
			lastTouch.set(touch);
		}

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

    /**
     * Up vector before rotation; updateCamera turns it by rotation on every call.
     */
    Vector3 cameraUp;
    /**
     * The look-at point before panning; setup puts it at the origin and nothing here moves it.
     */
    Vector3 baseTarget;

    // Camera controller
    CameraInputController cameraController;

    /**
     * The eye's distance from the target at zero zoom, and the base that updateCamera measures the
     * clip-plane shift from.
     */
    float cameraDistance;
    float nearClip;
    float farClip;

    // Texture Atlas
    TextureAtlas atlas2;
    FrustumCuller batch2;

    // Meshes & Sprites
    Box groundPlane;

    TaperedBox centerPanel;
    TaperedBox deckLeftPanel;
    TaperedBox deckRightPanel;
    TextureSprite deckLeftEdge;
    TextureSprite deckLeftDivider;
    TextureSprite deckRightEdge;
    TextureSprite deckRightDivider;

    /**
     * A 3200 by 1000 by 80 box that is never drawn. picker tests it last, and its filter turns
     * drags that no control took into panning or orbiting. Its half sizes also bound the pan for
     * touch and keys.
     */
    Button bounds;

    CompositeNode menuGroup;
    CompositeNode fxGroupLeft;
    CompositeNode fxGroupRight;
    CompositeNode samplerGroupLeft;

    TextureSprite fxRoundLeft;
    TextureSprite fxRoundRight;

    /**
     * Side of one FX pad cell: 240 / (gridSize + 1), about 11.43 with gridSize 20.
     */
    float cellSize;
    GridSprite fxSlotLeft;
    GridSprite fxSlotRight;
    BitmapLabel fxNameLeft;
    BitmapLabel fxNameRight;
    ColumnLayout fxEnableLeft;
    ColumnLayout fxEnableRight;
    /**
     * Each deck's four sampler pads. onPress sends their index, and routeMessage(45/46) colors
     * them.
     */
    ColumnLayout[] leftIcons;
    ColumnLayout[] rightIcons;
    BitmapLabel[] leftLabels;
    BitmapLabel[] rightLabels;
    Cylinder leftAnchor;
    Cylinder rightAnchor;
    CompositeNode samplerGroupRight;
    /**
     * Rest position of the left FX group under the desk. fxDragLeft is where the group floats when
     * shown, and handleMessage(79) moves fxDragLeft after the panel is dragged.
     */
    Vector3 fxHomeLeft;
    Vector3 fxDragLeft;
    Vector3 fxHomeRight;
    Vector3 fxDragRight;
    Vector3 samplerHomeLeft;
    Vector3 samplerDragLeft;
    Vector3 samplerHomeRight;
    Vector3 samplerDragRight;
    float[] fxBoundsLeft;
    float[] fxBoundsRight;
    float[] samplerBoundsLeft;
    float[] samplerBoundsRight;
    Block menuBackdrop;
    Block fxPanelLeft;
    Block fxPanelRight;
    Block samplerPanelLeft;
    Block samplerPanelRight;
    TextureSprite fxGraphLeft;
    TextureSprite fxGraphRight;
    TextureSprite fxPointLeft;
    TextureSprite fxPointRight;
    TextureSprite fxLineHLeft;
    TextureSprite fxLineHRight;
    TextureSprite fxLineVLeft;
    TextureSprite fxLineVRight;

    SpritePair fadeTime20Button;
    SpritePair fadeTime6Button;
    SpritePair fadeTime10Button;
    BitmapLabel fadeTime20Label;
    BitmapLabel fadeTime6Label;
    BitmapLabel fadeTime10Label;

    /**
     * Channel fader handles; handleMessage(13/14) places them along barTrackA and barTrackB.
     */
    TintedTaperedBox barA;
    TintedTaperedBox barB;
    /**
     * The crossfader handle, which glState moves along needleMain.
     */
    TintedTaperedBox pitchSlider;
    TintedTaperedBox tempoSliderLeft;
    TintedTaperedBox tempoSliderRight;
    TintedTaperedBox leftScroller;
    TintedTaperedBox rightScroller;
    /**
     * The crossfader track, 412 wide; its usable run starts 51 in from its left edge and spans
     * 310.
     */
    TextureSprite needleMain;
    TextureSprite barTrackA;
    TextureSprite barTrackB;
    TextureSprite barFillA;
    TextureSprite barFillB;
    TextureSprite barLeft;
    TextureSprite barRight;
    TextureSprite lampTop;
    TextureSprite lampBottom;
    TextureSprite flasherA;
    TextureSprite flasherB;
    TextureSprite platterLeft;
    TextureSprite platterRight;
    TextureSprite tempoBarLeft;
    TextureSprite tempoBarRight;
    TextureSprite tempoFillLeft;
    TextureSprite tempoFillRight;
    TextureSprite keyLockLeft;
    TextureSprite keyLockRight;
    TextureSprite tempoLabelLeft;
    TextureSprite tempoLabelRight;
    TextureSprite leftPanel;
    TextureSprite rightPanel;
    TextureSprite leftBar;
    TextureSprite rightBar;
    ColumnLayout pitchResetLeft;
    ColumnLayout pitchResetRight;
    ColumnLayout syncLeft;
    ColumnLayout syncRight;
    ColumnLayout fx1Button;
    ColumnLayout fx2Button;
    ColumnLayout samplerButtonLeft;
    ColumnLayout samplerButtonRight;

    TextureSprite lidLeft;
    TextureSprite lidLeftShadow;
    TextureSprite lidRight;
    TextureSprite lidRightShadow;
    TextureSprite rightSlotAnchor;
    GridSprite leftTrack;
    GridSprite rightTrack;
    TextureSprite[] leftKnobs;
    TextureSprite[] rightKnobs;
    TextureSprite[] leftBars;
    TextureSprite[] rightBars;
    TextureSprite leftSection;
    TextureSprite lidFrontShadow;
    TextureSprite[] leftBandLabels;
    TextureSprite[] rightBandLabels;
    TintedTaperedBox[] leftHandles;
    TintedTaperedBox[] rightHandles;

    ColumnLayout playButtonLeft;

    ColumnLayout cueLeft;

    ColumnLayout skipNextLeft;


    ColumnLayout skipPrevLeft;
    ColumnLayout setButtonLeft;
    ColumnLayout loopDelLeft;
    ColumnLayout reloopLeft;
    ColumnLayout pitchBendUpLeft;
    ColumnLayout pitchBendDownLeft;

    ColumnLayout noobKnob;

    ColumnLayout playButtonRight;
    ColumnLayout cueRight;
    ColumnLayout skipNextRight;

    TextureSprite progressTrack;
    TextureSprite progressLeft;
    TextureSprite volumeLightRight1;

    TextureSprite progressRight;
    TextureSprite horn;
    ColumnLayout bassKnobLeft;
    ColumnLayout bassKnobRight;

    ColumnLayout fxKnobLeft;
    ColumnLayout fxKnobRight;
    ColumnLayout volumeKnob;

    ColumnLayout midKnobLeft;
    ColumnLayout midKnobRight;

    ColumnLayout hiKnobLeft;
    ColumnLayout hiKnobRight;

    ColumnLayout gainKnobLeft;
    ColumnLayout gainKnobRight;

    ColumnLayout filterKnobLeft;
    ColumnLayout filterKnobRight;

    ColumnLayout nextLeft;
    ColumnLayout prevLeft;
    ColumnLayout playLeft;

    ColumnLayout nowPlayingButton;
    ColumnLayout browseButton;

    GridSprite titlePanelLeft;

    GridSprite titlePanelRight;
    TextureSprite leftSlotAnchor;
    TextureSprite hotCueLabelRight;
    TextureSprite setLabelRight;
    TextureSprite delLabelRight;
    TextureSprite loopLabelRight;
    TextureSprite reloopExitLabelRight;
    TextureSprite repeatButtonLeft;
    TextureSprite loadSongRight;

    boolean hotCueHeldLeft;
    boolean durationHeldLeft;

    Wedge deckCoverLeft;

    Wedge deckCoverRight;

    ColumnLayout loopInLeft;
    ColumnLayout loopOutLeft;
    ColumnLayout loopInRight;
    ColumnLayout loopOutRight;

    ColumnLayout autoFadeButton;
    ColumnLayout eqButtonLeft;
    ColumnLayout eqButtonRight;
    SpritePair eqOpenButton;

    GridSprite leftField;
    GridSprite rightField;
    BitmapLabel dbLabelLeft;
    BitmapLabel dbLabelRight;
    TextureSprite bottomLabel;
    TextureSprite dbDownButton;

    ColumnLayout skipPrevRight;
    ColumnLayout setButtonRight;
    ColumnLayout loopDelRight;
    ColumnLayout reloopRight;

    ColumnLayout pitchBendUpRight;
    ColumnLayout pitchBendDownRight;

    // Wheel and dial animation tweens
    Tween dialSweep;
    Tween wheelSpin;

    SpritePair shiftArrowLeft;
    SpritePair shiftArrowRight;
    SpritePair shiftArrowCenter;
    SpritePair shuffleLeft;
    SpritePair shuffleRight;

    TextureSprite loopStepsLeft;
    TextureSprite durationLeft;
    TextureSprite hotCueLabelLeft;
    TextureSprite headerLabel;
    TextureSprite delLabelLeft;
    TextureSprite loopLabelLeft;
    TextureSprite reloopExitLabelLeft;
    TextureSprite repeatButtonRight;
    TextureSprite loadSongLeft;
    TextureSprite loopStepsRight;
    TextureSprite durationRight;
    TextureSprite popupShade;
    GridSprite popupPanel;
    BitmapLabel popupLabel;

    Palette palette;
    Texture leftTitleTexture;
    Texture rightTitleTexture;
    Texture sharedTexture;
    Texture leftOverlayTexture;
    Texture rightOverlayTexture;

    TextureSprite leftTitleSprite;
    TextureSprite rightTitleSprite;
    TextureSprite leftPlatterOverlay;
    TextureSprite rightPlatterOverlay;

    TextureAtlas deskAtlas;

    TextureSprite[] floorTiles;
    TextureSprite floorSpotLight;
    TextureSprite djSign;
    TextureSprite djShadow;

    BitmapFont notoFont;
    TextureSprite centerLabel;
    BitmapLabel deckLabelA;
    BitmapLabel deckLabelB;
    BitmapLabel bpmLabelLeft;
    BitmapLabel bpmLabelRight;

    /**
     * Track width, in world units, that one leftTimeScale or rightTimeScale of cue time covers;
     * buildCueSprites multiplies cue times by it.
     */
    float pixelScale;
    /**
     * Inset of each equalizer bar from the bottom of its background; barHeight is the background
     * height less twice this inset.
     */
    float barOffset;
    float barHeight;
    /**
     * Fill height of a channel fader at level 1: handleMessage(13/14) sets the fill to timeScale
     * times the level.
     */
    float timeScale;
    /**
     * Inset of the tempo fader's travel from each end of the 560-tall tempo bar; twice this plus
     * tempoTravel (520) makes the bar's height.
     */
    float eqBarMargin;
    float tempoTravel;
    /**
     * Height of a sampler volume bar at full volume.
     */
    float barLength;
    float pitchDragYLeft;
    float pitchDragYRight;

    /**
     * Takes the desk bounds and the equalizer menu's controls; hud takes the deck and mixer
     * controls.
     */
    PickController picker;

    /**
     * dB range of the equalizer, set by buildEqualizer; bar heights and handle values are scaled
     * into it.
     */
    double maxDb;
    double minDb;
    /**
     * Width that the equalizer preset labels are trimmed to.
     */
    float labelScale;

    /**
     * Running platter angle from the drag tracker while the platter is held. scratchLastLeft is
     * the angle scratchTask read last, so the difference between the two is the turn since its
     * previous run.
     */
    float scratchAngleLeft;
    float scratchDeltaLeft;
    float scratchLastLeft;
    float scratchAngleRight;
    float scratchDeltaRight;
    float scratchLastRight;
    long scratchTimeLeft;
    long scratchTimeRight;
    TimerQueue.Timer scratchTaskLeft;
    TimerQueue.Timer scratchTaskRight;
    /**
     * Set by handleMessage(41). While it is true, render blinks the loop lights by loopModeLeft;
     * loopInSetLeft is used only while it is false.
     */
    boolean loopingLeft;
    boolean loopInSetLeft;
    boolean loopingRight;
    boolean loopInSetRight;

    /**
     * Start and end of deck A's loop from handleMessage(41); the loop-move strip steps by a
     * quarter of their difference.
     */
    double rangeStartA;
    double rangeEndA;
    double rangeStartB;
    double rangeEndB;

    /**
     * The middle of the loop-move strip cycles it through 0, 1 and 2, and handleMessage(41) resets
     * it to 0 when looping turns on or off.
     */
    int loopModeLeft;

    int loopModeRight;

    /**
     * Loop-light blinkers, each made on first need. render advances them itself rather than
     * through tweenManager, so a blinker stops as soon as its state ends.
     */
    Tween leftBlinkAnim;
    Tween leftSignalAnim;
    Tween leftBlinkAlt;
    Tween rightBlinkAnim;
    Tween rightSignalAnim;
    Tween rightBlinkAlt;

    PickController hud;

    long loadStartMillis;

    /**
     * Six-value accessor (pan x, y, z and rotation x, y, z) that animateCamera reuses, so
     * killTarget can stop a running camera move before a new one starts.
     */
    FloatArrayAccessor tweenGroup;
    /**
     * dt of the current render call; scratchTask divides by it.
     */
    float frameDelta;
    float elapsedTotal;
    /**
     * Shared index for render's drawing loops, reset before each loop.
     */
    int activeCount;

    PerspectiveCamera camera;
    Environment environment;
    ColorAttribute ambientAttribute;
    DirectionalLight sunLight;

    /**
     * Camera orbit angles in degrees: x is the tilt, kept to 0..80 by touch and keys, and z the
     * turn, wrapped to 0..360.
     */
    Vector3 rotation;
    /**
     * The look-at point: baseTarget moved by cameraPan's x and y.
     */
    Vector3 cameraZeroOffset;
    /**
     * x and y pan the target; z is added to the eye's offset before rotation, so it zooms.
     */
    Vector3 cameraPan;
    /**
     * The eye's offset before rotation: cameraDistance along +z.
     */
    Vector3 anchorY;
    /**
     * View direction before rotation: toward -z.
     */
    Vector3 anchor;

    /**
     * Creates store, the timer queue that render advances every frame and that handleMessage and
     * the touch filters queue work on.
     */
    public DeskScreen(GameScreen game) {
        super(game);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        this.store = new TimerQueue();

    }

    /**
     * Side of the square platter overlays made by routeMessage(25/26/27).
     */
    float overlaySize = 582;

    Vector3 scratchPosition = new Vector3();
    Vector3 position = new Vector3();
    /**
     * Screen position of the previous bounds event; the next drag's turn and tilt are measured
     * from it.
     */
    Vector3 pinchStart = new Vector3();
    Vector3 pinchCenter = new Vector3();

    public float frameTime = 1 / 60f;
    float elapsed = 0;
    float accumulator = 0;
    int counter = 0;
    /**
     * Set by handleMessage(56): true makes a bounds drag pan, false makes it orbit.
     */
    boolean dirty = false;
    /**
     * Set by handleMessage(57): while it is true, bounds drags are ignored.
     */
    boolean animating = false;
    boolean dirty2 = false;

    final float baseOffset = 80f;

    final float minDepth = -500f;
    final float maxDepth = 2800f;

    ArrayList<BoxShape> boxes = new ArrayList<BoxShape>();
    ArrayList<BitmapLabel> labels = new ArrayList<BitmapLabel>();

    /**
     * One less than the number of cells on each side of the FX pad; pad values are mapped to cells
     * 0..gridSize.
     */
    int gridSize = 20;
    /**
     * Cell last shown on the left FX pad, written by handleMessage(81) as the volume cell and then
     * the amount cell.
     */
    int[] selectedCellA = new int[2];
    int[] selectedCellB = new int[2];

    boolean dragActiveA = false;
    boolean dragActiveB = false;
    boolean selectingA = false;
    boolean selectingB = false;

    /**
     * Everything drawn for the left FX panel; render draws it only while frontHidden is false.
     */
    ArrayList<BoxShape> fxCardsLeft = new ArrayList<BoxShape>();
    ArrayList<BoxShape> fxCardsRight = new ArrayList<BoxShape>();
    ArrayList<BoxShape> samplerCardsLeft = new ArrayList<BoxShape>();
    ArrayList<BoxShape> samplerCardsRight = new ArrayList<BoxShape>();

    /**
     * Whether the left lid is open; animateLeftBar checks it so a second open does not replay the
     * swing.
     */
    private boolean leftBarOpen = false;
    private boolean rightBarOpen = false;
    /**
     * True while the left FX panel is meant to be out. frontHidden turns false as soon as a show
     * starts and true only when a hide finishes, so the panel keeps drawing while it slides back.
     */
    private boolean slotAActive = false;
    private boolean frontHidden = true;
    private boolean slotBActive = false;
    private boolean sideHidden = true;
    /**
     * The left sampler panel's version of slotAActive, with rearHidden as its draw flag; hidden
     * and roofHidden do the same for the right sampler panel. transformMessage reports muted and
     * hidden for 86 and 87.
     */
    private boolean muted = false;
    private boolean rearHidden = true;
    private boolean hidden = false;
    private boolean roofHidden = true;

    /**
     * Desk panels, platters, track strips, titles and the progress track, updated and drawn early
     * in render.
     */
    ArrayList<BoxShape> effectsList = new ArrayList<BoxShape>();
    /**
     * Deck and mixer controls and labels, drawn late in render over the panels.
     */
    ArrayList<BoxShape> overlayList = new ArrayList<BoxShape>();

    /**
     * Crossfader x last used to size the curve bars. The start value differs from any x the handle
     * is given, so the first frame always sizes them.
     */
    private float lastThrottle = -9999;
    /**
     * Channel fader levels, 1 at the start; setup sends them through handleMessage(13/14).
     */
    private float progressA = 1;
    private float progressB = 1;
    /**
     * Crossfader position, 0..1, last applied by glState.
     */
    private float sliderRatio = 0.5f;

    /**
     * Deck A's four numbered cue buttons; setup replaces this array with the one it builds.
     */
    ColumnLayout[] leftTrims = new ColumnLayout[4];
    ColumnLayout[] rightTrims = new ColumnLayout[4];

    float selectorOffset = 0;

    ArrayList<BoxShape> borderedItems = new ArrayList<BoxShape>();

    ArrayList<BoxShape> borderElements = new ArrayList<BoxShape>();

    float cardSpacing = 10;
    float cardPadding = 5;

    /**
     * Deck position from event 45. render uses it for the platter's rotation, and the cue blinker
     * compares it with the flagged cue.
     */
    double leftAngle = 0;
    double rightAngle = 0;

    /**
     * Divides cue times when buildCueSprites places markers; handleMessage(10/11) sets it.
     */
    double leftTimeScale = 111;
    double rightTimeScale = 111;
    /**
     * Tempo factor from handleMessage(65), centred on 1; the BPM label shows delayA times this.
     */
    double leftBpm = 1;
    double rightBpm = 1;
    /**
     * Multiplied by leftBpm for deck A's BPM label; handleMessage(71) sets it.
     */
    float delayA = 0;
    float delayB = 0;
    /**
     * While true, deck A's BPM label shows BPM... instead of a number; loopB does the same for
     * deck B.
     */
    boolean leftBpmPending = false;
    boolean loopB = false;
    int columnCount = 4;
    int rowCount = 4;

    Color accentColor = GameUtils.toColor(15, 15, 15);
    Color defaultColor = GameUtils.toColor(100, 100, 100);

    Transform cameraShake = new Transform();

    /**
     * Deck A's playing state from event 45. It picks the play event (3 or 5) and holds the play
     * and cue lights steady.
     */
    boolean leftActive = false;
    boolean rightActive = false;
    boolean leftVisible = true;
    boolean rightVisible = true;
    /**
     * Cue-button mode: 0, 1 while SET is toggled on, or 2 while DEL is; each trim press sends it.
     * leftModeApplied is the mode render last painted, and -1 forces a repaint.
     */
    int leftMode = 0;
    int rightMode = 0;
    int leftModeApplied = -1;
    int rightModeApplied = -1;

    /**
     * Deck position per full platter turn, from handleMessage(43). It scales the platter's
     * rotation and the scratch tempo; at 0, render drops the rotation.
     */
    float durationA = 1f;
    float durationB = 1f;

    /**
     * Four cue slots made with ScalePair(-1); buildCueSprites skips any whose primary is negative,
     * and routeMessage(41) replaces the array.
     */
    ScalePair[] leftCues = {new ScalePair(-1), new ScalePair(-1), new ScalePair(-1), new ScalePair(-1),};
    ScalePair[] rightCues = {new ScalePair(-1), new ScalePair(-1), new ScalePair(-1), new ScalePair(-1),};

    /**
     * Markers for both decks' cues, rebuilt by buildCueSprites and drawn every frame.
     */
    ArrayList<TextureSprite> cueSprites = new ArrayList<TextureSprite>();

    boolean menuOpen = false;
    /**
     * True while the menu is fully down; render then skips cards and extras.
     */
    boolean hideCards = true;
    boolean leftLocked = false;
    boolean rightLocked = false;
    /**
     * When true, render sets the platter's rotation outright; otherwise the rotation eases 10% of
     * the way each frame.
     */
    boolean leftInstant = false;
    boolean leftRequested = false;
    boolean rightRequested = false;
    boolean rightInstant = false;
    float minScale = 1;
    float maxDistance = 800;
    float swayAmount = 0.5f;
    float swayLimit = 2.0f;
    float tiltMin = -10f;
    float tiltMax = 10f;
    /**
     * Knob travel runs from startAngle to endAngle, 270 degrees in all.
     */
    float startAngle = 45f;
    float endAngle = 315f;

    /**
     * Menu parts, drawn while the menu is up or moving; extras holds its text labels, which render
     * draws later.
     */
    ArrayList<BoxShape> cards;
    ArrayList<BitmapLabel> extras;

    // Frustum culler for off-screen scene graph pruning
    FrustumCuller culler;
    FrustumCuller frustumCuller;
    CompositeNode compositeNode;
    CompositeNode firstGroup;
    CompositeNode secondGroup;

    float accentTime;
    float progress;
    float minRange;
    float maxRange;
    float swipeVelocity;
    int state;
    Vector3 pivot;
    Vector3 offset;
    Vector3 panTarget;
    Vector3 rotationTarget;
    Vector3 tapPosition;
    Vector3 touchPosition;
    public float timeStep = 0.016666668f;
    float elapsedTime = 0f;
    Vector3 scratchVector = new Vector3();
    Vector3 scratchVector2 = new Vector3();
    Vector3 tempVector = new Vector3();
    Vector3 tmpVector = new Vector3();
    Vector3 tmpVector2 = new Vector3();
    int tick = 0;
    boolean active = false;
    boolean pending = false;


    @Override
    public boolean requiresLoading() {
        return true;
    }

    /**
     * Loads both atlases and the font, blocking on finishLoading so that setup can fetch them at
     * once.
     */
    @Override
    public void initialize() {

        loadStartMillis = System.currentTimeMillis();

        // Mipmaps with trilinear minification keep the doubled font smooth when the 3D view
        // shrinks or slants it.
        BitmapFontLoader.BitmapFontParameter params = new BitmapFontLoader.BitmapFontParameter();
        params.genMipMaps = true;
        params.magFilter = Texture.TextureFilter.Linear;
        params.minFilter = Texture.TextureFilter.MipMapLinearLinear;

        assets.load("deskscreen-TexAtlas.atlas", TextureAtlas.class);
        assets.load("room-TexAtlas.atlas", TextureAtlas.class);

        assets.load("Noto_Sans_Bold_s101_en.fnt", BitmapFont.class, params);

        assets.finishLoading();

        setup();

    }

    /**
     * Applies deck A's tempo queued by handleMessage(65); tag is the speed factor around 1.
     */
    TimerQueue.Timer onStartA = new TimerQueue.Timer() {
        @Override
        public void run() {

            // tag must hold a Double, because any other type fails the cast and null fails the
            // unboxing. The value is centred on 1, and the tempo range (Theme.ratio) either side of
            // it spans the bar.
            double value = (Double) tag;
            leftBpm = value;
            // Normalises the speed to 0..1 across 1 ± Theme.ratio. moveFader's tempo branch is the
            // inverse: a touch 130 of 520 up the travel gives 1 + ratio / 2, which becomes tempo
            // 0.75 here and puts the slider back 130 up.
            float tempo = MathUtils.clamp((float) ((value - 1) / (2 * Theme.ratio) + 0.5), 0, 1);
            // The fill height grows with the tempo, from 0 at the slow end of the range.
            float offset = (tempoTravel * (tempo));
            float top = tempoBarLeft.getY() + eqBarMargin;
            float bottom = tempoBarLeft.getY() + tempoBarLeft.getHeight() - eqBarMargin;
            float range = bottom - top;
            // Example: bar at y 100, height 400, margin 20 gives top 120, bottom 480 and range
            // 360. A tempo of 0.25 (value 0.92 in a range of 0.16) gives ratio 0.75 and slider y
            // 390. A tempo of 0 puts the slider at 480.
            float ratio = (1f - tempo);
            tempoSliderLeft.setY(top + range * ratio);
            // Stops any tween on the fill so it cannot overwrite the height set below.
            tweenManager.killTarget(tempoFillLeft);
            // The fill is anchored at the bar's inner bottom edge and reaches back by offset. With
            // tempoTravel 200 and tempo 0.25, offset is 50 and fillY is 430.
            float fillY = tempoBarLeft.getY() + tempoBarLeft.getHeight() - eqBarMargin - offset;
            tempoFillLeft.setY(fillY);
            tempoFillLeft.setHeight(offset);
            // leftBpm changed, so the BPM label is redrawn.
            updateBpmLabel(0);
        }

    };
    /**
     * Deck B's version of onStartA, run for handleMessage(66) with tempoBarRight, tempoSliderRight
     * and tempoFillRight.
     */
    TimerQueue.Timer onStartB = new TimerQueue.Timer() {
        @Override
        public void run() {

            double value = (Double) tag;
            rightBpm = value;
            float norm = MathUtils.clamp((float) ((value - 1) / (2 * Theme.ratio) + 0.5), 0, 1);
            float offset = (tempoTravel * (norm));
            float top = tempoBarRight.getY() + eqBarMargin;
            float bottom = tempoBarRight.getY() + tempoBarRight.getHeight() - eqBarMargin;
            float range = bottom - top;
            float ratio = (1f - norm);
            tempoSliderRight.setY(top + range * ratio);
            tweenManager.killTarget(tempoFillRight);
            float fillY = tempoBarRight.getY() + tempoBarRight.getHeight() - eqBarMargin - offset;
            tempoFillRight.setY(fillY);
            tempoFillRight.setHeight(offset);
            updateBpmLabel(1);
        }
    };

    /**
     * Places the crossfader handle for handleMessage(9); tag must be a Float in 0..1.
     */
    TimerQueue.Timer glState = new TimerQueue.Timer() {
        @Override
        public void run() {
            sliderRatio = (Float) tag;
            float left = needleMain.getX() - needleMain.getHalfWidth();
            // The usable run is 51 to 361 from the track's left edge, 310 wide, matching
            // moveFader's inverse. With the track at x 0 (left edge -206), 0.5 puts the handle at
            // x 0.
            float start = left + 51;
            float end = left + 361;
            float range = end - start;
            float x = start + (range * sliderRatio);
            pitchSlider.setX(x);
        }
    };
    /**
     * Builds the desk from the loaded atlases and font: camera and light, the room, the three desk
     * panels, each deck's controls, the mixer, the slide-out FX and sampler panels, the menu with
     * its equalizer, and the touch handlers of the controls.
     */
    @Override
    public void setup() {
        // The desk atlas also becomes the inherited atlas that the helper methods read.
        atlas = deskAtlas = assets.get("deskscreen-TexAtlas.atlas", TextureAtlas.class);
        atlas2 = assets.get("room-TexAtlas.atlas", TextureAtlas.class);
        notoFont = assets.get("Noto_Sans_Bold_s101_en.fnt", BitmapFont.class);
        // Doubles the glyph size of every label made from this font.
        notoFont.getData().setScale(2f);
        palette = new Palette();
        cards = new ArrayList<BoxShape>();
        extras = new ArrayList<BitmapLabel>();
        culler = new FrustumCuller();
        TextureRegion white = atlas.findRegion("whitebox64");
        Color dark = GameUtils.toColor(40, 40, 44);

        // The desk lies in the xy plane, front edge toward -y, and is seen from +z.
        camera = new PerspectiveCamera(40, screen.virtualWidth, screen.virtualHeight);
        // Eye distance and clip planes; updateCamera moves both planes by however much farther the
        // eye is than cameraDistance.
        cameraDistance = 2700;
        nearClip = 100;
        farClip = 6000;
        baseTarget = new Vector3();
        anchorY = new Vector3(0, 0, cameraDistance);
        anchor = new Vector3(0, 0, -1);
        cameraUp = new Vector3(0, 1, 0);
        rotation = new Vector3();
        cameraPan = new Vector3();
        cameraZeroOffset = new Vector3();
        // Sets the camera's position, direction and up from zero pan and rotation before anything
        // is picked.
        updateCamera();
        environment = new Environment();
        // Half-strength ambient light plus a directional light that render re-aims from the eye to
        // the target every frame.
        environment.set(ambientAttribute = new ColorAttribute(ColorAttribute.AmbientLight, 0.5f, 0.5f, 0.5f, 1f));
        environment.add(sunLight = new DirectionalLight().set(0.7f, 0.7f, 0.7f, 0f, 0f, -1f));
        hud = new PickController(camera);
        picker = new PickController(camera);
        bounds = new Button(white, null, null, null, null, null);
        // The half sizes put the box's anchor at its centre, so its half width of 1600 is also the
        // pan limit across.
        bounds.setSize(3200, 1000, 80);
        bounds.setHalfSize(1600, 500, 40);

        // A 6 by 6 grid of 1000-unit tiles centred on the origin: column i % 6 = 0 sits at x -2500
        // and column 5 at 2500, all at z -300 under the desk.
        floorTiles = new TextureSprite[36];
        for (int i = 0; i < floorTiles.length; i++)
            floorTiles[i] = sprite(atlas2.findRegion("floor"), 1000, 1000, (i % 6 - 2.5f) * 1000, (i / 6 - 2.5f) * 1000, -300, Color.WHITE);
        floorSpotLight = sprite(atlas2.findRegion("spot"), 4000, 2400, 0, 0, -299, Color.WHITE);
        djShadow = sprite(atlas2.findRegion("shadow"), 3400, 1200, 40, -40, -298, Color.WHITE);
        djSign = sprite(atlas2.findRegion("djSign"), 800, 200, 0, 1200, -200, Color.WHITE);

        // Three panels 1000 deep: the centre one 1200 wide and each deck's 1000 wide.
        centerPanel = new TaperedBox(0.02f, 0.02f, new Vector3(1200, 1000, 80), white, white);
        deckLeftPanel = new TaperedBox(0.02f, 0.02f, new Vector3(1000, 1000, 80), white, white);
        deckRightPanel = new TaperedBox(0.02f, 0.02f, new Vector3(1000, 1000, 80), white, white);
        // The panels' y is their front edge, so y + height is the back edge.
        TaperedBox[] panels = {deckLeftPanel, centerPanel, deckRightPanel};
        // Placed at x -1100, 0 and 1100 with their front edges at y -500, so each runs back to y
        // 500.
        for (int i = 0; i < 3; i++) {
            panels[i].setHalfHeight(0);
            panels[i].setPosition((i - 1) * 1100, -500, -40);
            panels[i].setColor(dark);
            effectsList.add(panels[i]);
        }

        // Passes every phase of a touch to onPress, which decides for each button which phases
        // matter.
        BoxShape.PointFilter press = new BoxShape.PointFilter() {
            @Override
            public boolean test(BoxShape node, Vector3 point, PickQuery query) {
                onPress(node, query.flags);
                return true;
            }
        };
        // Drags and releases both move the fader; flags 3 and above mark the value as final.
        BoxShape.PointFilter fader = new BoxShape.PointFilter() {
            @Override
            public boolean test(BoxShape node, Vector3 point, PickQuery query) {
                if (point != null) moveFader(node, point, query.flags >= 3);
                return true;
            }
        };
        // A touch on a platter scratches it: the drag around its centre turns it, and while it is
        // held its deck follows the hand (scratchTask); the release hands the deck back its tempo.
        scratchTaskLeft = scratchTask(true);
        scratchTaskRight = scratchTask(false);
        BoxShape.PointFilter scratch = new BoxShape.PointFilter() {
            @Override
            public boolean test(BoxShape node, Vector3 point, PickQuery query) {
                // On press, a fresh tracker starts at the touch, the angles reset, and scratchTask
                // starts feeding the deck's tempo.
                if (query.flags == 1) {
                    node.setUserData(node == leftAnchor ? new Drift(point) : new DragRotation(point));
                    if (node == leftAnchor) scratchTimeLeft = System.currentTimeMillis(); else scratchTimeRight = System.currentTimeMillis();
                    if (node == leftAnchor) scratchAngleLeft = scratchLastLeft = 0; else scratchAngleRight = scratchLastRight = 0;
                    store.addWithInterval(node == leftAnchor ? scratchTaskLeft : scratchTaskRight, 0.001f);
                } else if (query.flags == 2 && node == leftAnchor) {
                    Drift drift = (Drift) node.getUserData();
                    drift.update(point, node.getX(), node.getY());
                    scratchAngleLeft = drift.angle;
                    scratchDeltaLeft = drift.delta;
                    node.setRotationZ(node.getRotationZ() + drift.delta);
                } else if (query.flags == 2) {
                    DragRotation drag = (DragRotation) node.getUserData();
                    drag.update(point, node.getX(), node.getY());
                    scratchAngleRight = drag.angle;
                    scratchDeltaRight = drag.delta;
                    node.setRotationZ(node.getRotationZ() + drag.delta);
                } else {
                    store.remove(node == leftAnchor ? scratchTaskLeft : scratchTaskRight);
                    screen.game.consumeEvent(node == leftAnchor ? 7 : 8, new Object[] {1.0, true});
                }
                return true;
            }
        };
        // A knob turns by dragging around it (Slider.applyDrag); ids follow handleMessage(25).
        final ColumnLayout[] knobs = new ColumnLayout[12];
        BoxShape.PointFilter turn = new BoxShape.PointFilter() {
            @Override
            public boolean test(BoxShape node, Vector3 point, PickQuery query) {
                Slider slider = (Slider) node.getUserData();
                // Press seeds the drag start and drags turn the knob; every phase, release
                // included, reports the value.
                if (query.flags == 1) slider.setLastTouch(point);
                else if (query.flags == 2) slider.applyDrag(point, node.getX(), node.getY());
                if (node == volumeKnob) {
                    handleMessage(29, slider.value);
                    screen.game.consumeEvent(29, new Object[] {slider.value});
                } else {
                    // Knob ids are array index plus 1: 1 and 2 are the filter knobs, then bass,
                    // mid, hi, gain and fx, left before right, the same order handleMessage(25)
                    // maps back.
                    int id = Arrays.asList(knobs).indexOf(node) + 1;
                    handleMessage(25, new Object[] {id, slider.value});
                    screen.game.consumeEvent(25, new Object[] {id, slider.value, query.flags >= 3});
                }
                return true;
            }
        };
        // A touch on a deck's loop-step strip picks one of its eight loop lengths (handleMessage(15)).
        BoxShape.PointFilter loopStep = new BoxShape.PointFilter() {
            @Override
            public boolean test(BoxShape node, Vector3 point, PickQuery query) {
                // Only a press picks a step.
                if (query.flags != 1) return true;
                // The 480-wide strip is anchored at its left edge, so each of its eight cells is
                // 60 wide; a touch 200 in gives index 3. Deck B's strip uses id 20.
                int id = node == loopStepsLeft ? 15 : 20, index = MathUtils.clamp((int) ((point.x - node.getX()) / (node.getWidth() / 8)), 0, 7);
                handleMessage(id, index);
                screen.game.consumeEvent(id, new Object[] {index, true});
                return true;
            }
        };
        // A touch on a deck's loop-move strip (deck A's lies left of the centre), while the deck loops: its middle picks what
        // moves, shown by the loop lamps' blinking (0 the loop, 1 both its ends, 2 its end), its - and + ends move that back
        // or on by a quarter of the loop (19 / 24, where a positive step narrows the loop from both ends).
        BoxShape.PointFilter loopMove = new BoxShape.PointFilter() {
            @Override
            public boolean test(BoxShape node, Vector3 point, PickQuery query) {
                if (query.flags != 1) return true;
                boolean left = node.getX() < 0;
                // side is -1, 0 or 1 for the left, middle or right third. The strip's x is its
                // centre, so on the 300-wide strip a touch 120 left of it gives 30 / 100 = 0,
                // which is side -1.
                int mode = left ? loopModeLeft : loopModeRight, side = MathUtils.clamp((int) ((point.x - node.getX() + node.getHalfWidth()) / (node.getWidth() / 3)), 0, 2) - 1;
                if (side == 0 && left) loopModeLeft = (mode + 1) % 3;
                else if (side == 0) loopModeRight = (mode + 1) % 3;
                else screen.game.consumeEvent(left ? 19 : 24, new Object[] {mode, side * (mode == 1 ? -0.25 : 0.25) * (left ? rangeEndA - rangeStartA : rangeEndB - rangeStartB)});
                return true;
            }
        };
        // A touch on an effect pad sets the effect's amount (up) and volume (across), shown as handleMessage(81) shows them.
        BoxShape.PointFilter pad = new BoxShape.PointFilter() {
            @Override
            public boolean test(BoxShape node, Vector3 point, PickQuery query) {
                boolean left = node == fxGraphLeft;
                // The pad's x, y is its lower-left corner, so a touch 60 right and 180 up on the
                // 240 pad gives volume 0.25 and amount 0.75.
                double amount = MathUtils.clamp((point.y - node.getY()) / node.getHeight(), 0, 1), volume = MathUtils.clamp((point.x - node.getX()) / node.getWidth(), 0, 1);
                screen.game.consumeEvent(left ? 77 : 78, new Object[] {amount, volume});
                // Redraws the pad at once from these local values rather than waiting for the game
                // to send them back.
                handleMessage(left ? 81 : 82, new Object[] {(left ? fxEnableLeft : fxEnableRight).isOn(), (left ? fxNameLeft : fxNameRight).getText(), amount, volume});
                return true;
            }
        };
        // A drag on an open panel's frame moves the panel: its release puts it where the drag took it (handleMessage(79/80/88/89)) and sends that place.
        BoxShape.PointFilter panelMove = new BoxShape.PointFilter() {
            @Override
            public boolean test(BoxShape node, Vector3 point, PickQuery query) {
                // The press point is kept on the node until the release.
                if (query.flags == 1) node.setUserData(point.cpy());
                // The panel does not follow the drag live; only the release acts.
                if (query.flags < 3) return true;
                int id = node == fxPanelLeft ? 79 : node == fxPanelRight ? 80 : node == samplerPanelLeft ? 88 : 89;
                CompositeNode group = id == 79 ? fxGroupLeft : id == 80 ? fxGroupRight : id == 88 ? samplerGroupLeft : samplerGroupRight;
                Vector3 from = (Vector3) node.getUserData();
                // The new place is the group's position plus the drag's offset: a group at (-1360,
                // -700) dragged by (50, -20) gives "-1310.0,-720.0".
                String place = (group.getX() + point.x - from.x) + "," + (group.getY() + point.y - from.y);
                handleMessage(id, place);
                screen.game.consumeEvent(id, place);
                return true;
            }
        };

        // Both decks share one layout around deckX; slide-out panels are built with them.
        fxGroupLeft = new CompositeNode();
        fxGroupRight = new CompositeNode();
        samplerGroupLeft = new CompositeNode();
        samplerGroupRight = new CompositeNode();
        gridSize = 20;
        eqBarMargin = 20;
        tempoTravel = 520;
        timeScale = 200;
        pixelScale = 920;
        barLength = 260;
        // gridSize + 1 cells, about 11.43 each, across the 240 pad.
        cellSize = 240f / (gridSize + 1);
        leftIcons = new ColumnLayout[4];
        rightIcons = new ColumnLayout[4];
        leftLabels = new BitmapLabel[4];
        rightLabels = new BitmapLabel[4];
        // d = 0 builds deck A at x -1100 and d = 1 deck B at x 1100. Each part is held in a local
        // and copied into the matching left or right field at the end.
        for (int d = 0; d < 2; d++) {
            boolean left = d == 0;
            float deckX = left ? -1100 : 1100;
            GridSprite title = grid(960, 60, deckX, 455, 1, GameUtils.toColor(24, 24, 28));
            BitmapLabel bpm = label("BPM:0", deckX, 455, 3);
            GridSprite strip = grid(920, 40, deckX - 460, 380, 1, GameUtils.toColor(60, 60, 66));
            // Corner-anchored, so buildCueSprites can place markers from its left edge and base.
            strip.setHalfWidthAndHeight(0, 0);
            TextureSprite slot = sprite(white, 4, 40, deckX - 460, 400, 2, palette.accent);
            // steps is the eight-cell loop-length strip and step the highlighted cell over it;
            // both are anchored at their left edge for layoutStepMarker.
            TextureSprite steps = sprite(atlas.findRegion("loopSteps"), 480, 40, deckX - 460, 320, 1, Color.WHITE);
            steps.setHalfWidth(0);
            TextureSprite step = sprite(atlas.findRegion("loopSteps"), 60, 40, deckX - 460, 320, 1.1f, palette.accent);
            step.setHalfWidth(0);
            TextureSprite repeat = sprite(atlas.findRegion("btnRepeat"), 100, 60, deckX + 120, 320, 1, palette.accentDim);
            TextureSprite keyLock = sprite(white, 60, 30, deckX + 420, 300, 1, defaultColor);
            SpritePair shuffle = new SpritePair(atlas.createSprite("whitebox64"), atlas.createSprite("whitebox64"));
            shuffle.setWidthAndHeight(60, 30);
            shuffle.setHalfWidthAndHeight(30, 15);
            shuffle.setPosition(deckX + 280, 320, 1);
            shuffle.setColor(palette.accentDim);
            shuffle.secondary.setColor(palette.accent);
            Cylinder platter = new Cylinder(0, 291, 20, 48, atlas.findRegion("platter"), white);
            platter.setPosition(deckX - 30, -60, 0);
            // The deck's progress meter, bottom-anchored so that updateProgressLeft/Right grow it
            // upward.
            TextureSprite meter = sprite(white, 24, 560, deckX + 330, -330, 1.1f, palette.green);
            meter.setHalfHeight(0);
            TextureSprite tempoBar = sprite(white, 36, 560, deckX + 420, -330, 1, GameUtils.toColor(15, 15, 15));
            tempoBar.setHalfHeight(0);
            // Starts empty; onStartA/B size it.
            TextureSprite tempoFill = sprite(white, 20, 0, deckX + 420, -330, 1.5f, palette.accent);
            tempoFill.setHalfHeight(0);
            TintedTaperedBox tempoSlider = new TintedTaperedBox(0.1f, 0.4f, new Vector3(80, 36, 24), white, white, white, white);
            tempoSlider.setPosition(deckX + 420, -50, 4);
            ColumnLayout play = button("PLAY", deckX - 440, -440, press);
            ColumnLayout cue = button("CUE", deckX - 330, -440, press);
            ColumnLayout[] trims = new ColumnLayout[4];
            // Four numbered cue buttons, 110 apart, between CUE and SET.
            for (int i = 0; i < 4; i++)
                trims[i] = button("" + (i + 1), deckX - 220 + 110 * i, -440, press);
            ColumnLayout set = button("SET", deckX + 220, -440, press);
            ColumnLayout del = button("DEL", deckX + 330, -440, press);
            ColumnLayout sync = button("SYNC", deckX + 440, -440, press);
            ColumnLayout loopIn = lamp("IN", deckX - 440, 150);
            ColumnLayout loopOut = lamp("OUT", deckX - 440, 60);
            TextureSprite move = sprite(white, 300, 60, deckX - 340, 240, 1, palette.accentDim);
            BitmapLabel moveLabel = label("-    MOVE    +", deckX - 340, 240, 2);
            ColumnLayout pitchReset = lamp("RESET", deckX + 420, -365);
            // The loop lights, pitch reset, step strip and move strip go to hud; the two strips
            // get their own filters and the rest get press.
            for (BoxShape part : new BoxShape[] {loopIn, loopOut, pitchReset, steps, move}) hud.addNode(part.withPointFilter(part == steps ? loopStep : part == move ? loopMove : press));
            ColumnLayout fx = button("FX", deckX - 440, -60, press);
            ColumnLayout sampler = button("SMP", deckX - 440, -150, press);
            // The lid along the deck's front edge at y -500, stood up by setRotationX(90);
            // animateLeftBar/RightBar swing it open for the slide-out panels.
            TextureSprite lid = sprite(white, 1000, 40, deckX, -500, 0.5f, palette.shadow);
            lid.setHalfHeight(0);
            lid.setRotationX(90);
            TextureSprite lidShadow = sprite(white, 1000, 10, deckX, -500, 0.2f, Color.BLACK);

            // FX panel: an XY pad with its crosshair, pulsing ring, on switch and name.
            CompositeNode fxGroup = left ? fxGroupLeft : fxGroupRight;
            ArrayList<BoxShape> fxCards = left ? fxCardsLeft : fxCardsRight;
            // The FX group rests under the deck at z -60. Its parts are placed in world
            // coordinates from fxHome.
            Vector3 fxHome = new Vector3(deckX - 260, -340, -60);
            fxGroup.setPosition(fxHome);
            Block fxPanel = block(480, 300, fxHome, fxGroup, fxCards);
            TextureSprite graph = add(sprite(white, 240, 240, fxHome.x - 220, fxHome.y - 120, fxHome.z + 11, Color.BLACK), fxGroup, fxCards);
            graph.setHalfWidthAndHeight(0, 0);
            // The black square is the touch pad; pad turns touches on it into amount and volume.
            graph.withPointFilter(pad);
            TextureSprite lineH = add(sprite(white, 240, 3, fxHome.x - 100, fxHome.y, fxHome.z + 12, palette.whiteTranslucent), fxGroup, fxCards);
            TextureSprite lineV = add(sprite(white, 3, 240, fxHome.x - 100, fxHome.y, fxHome.z + 12, palette.whiteTranslucent), fxGroup, fxCards);
            TextureSprite point = add(sprite(white, 16, 16, fxHome.x - 100, fxHome.y, fxHome.z + 13, palette.accent), fxGroup, fxCards);
            TextureSprite round = add(sprite(atlas.findRegion("buttonBorder"), 48, 48, fxHome.x - 100, fxHome.y, fxHome.z + 13, palette.accent), fxGroup, fxCards);
            ColumnLayout fxEnable = add(button("ON", fxHome.x + 120, fxHome.y + 60, press), fxGroup, fxCards);
            fxEnable.setZ(fxHome.z + 11);
            BitmapLabel fxName = label("FX", fxHome.x + 120, fxHome.y - 60, fxHome.z + 11);
            fxGroup.addChild(fxName.withPointFilter(press));

            // Sampler panel: four pads with their names and a scroll bar.
            CompositeNode samplerGroup = left ? samplerGroupLeft : samplerGroupRight;
            ArrayList<BoxShape> samplerCards = left ? samplerCardsLeft : samplerCardsRight;
            // Rests at z -62, just under the FX group's -60.
            Vector3 samplerHome = new Vector3(deckX + 260, -340, -62);
            samplerGroup.setPosition(samplerHome);
            Block samplerPanel = block(480, 300, samplerHome, samplerGroup, samplerCards);
            TextureSprite padArea = add(sprite(white, 360, 260, samplerHome.x - 40, samplerHome.y - 130, samplerHome.z + 11, Color.BLACK), samplerGroup, samplerCards);
            padArea.setHalfHeight(0);
            ColumnLayout[] icons = left ? leftIcons : rightIcons;
            BitmapLabel[] names = left ? leftLabels : rightLabels;
            for (int i = 0; i < 4; i++) {
                // Pads sit in a 2 by 2 grid, 180 apart across and 124 down: index 0 is top-left
                // and 3 bottom-right.
                float x = samplerHome.x - 130 + (i % 2) * 180, y = samplerHome.y + 62 - (i / 2) * 124;
                icons[i] = new ColumnLayout(1);
                icons[i].setPosition(x, y, samplerHome.z + 12);
                icons[i].addStackedItem(sprite(white, 170, 112, x, y, samplerHome.z + 12, dark));
                add(icons[i], samplerGroup, samplerCards).withPointFilter(press);
                names[i] = label("PAD " + (i + 1), x, y, samplerHome.z + 13);
                samplerGroup.addChild(names[i]);
            }
            // Volume bar; its height is volume times barLength.
            TextureSprite bar = add(sprite(white, 16, 0, samplerHome.x + 200, samplerHome.y - 130, samplerHome.z + 11, palette.accent), samplerGroup, samplerCards);
            bar.setHalfHeight(0);
            TintedTaperedBox scroller = add(new TintedTaperedBox(0.1f, 0.4f, new Vector3(40, 24, 12), white, white, white, white), samplerGroup, samplerCards);
            scroller.setPosition(samplerHome.x + 200, samplerHome.y - 114, samplerHome.z + 14);
            // Dragging either panel's frame moves it, through panelMove.
            fxPanel.withPointFilter(panelMove);
            samplerPanel.withPointFilter(panelMove);
            hud.addNode(scroller.withPointFilter(fader));
            hud.addNode(fxGroup.withPointFilter(fxGroup));
            hud.addNode(samplerGroup.withPointFilter(samplerGroup));
            // Input stays off until the show animation completes.
            fxGroup.setInputEnabled(false);
            samplerGroup.setInputEnabled(false);

            hud.addNode(platter.withPointFilter(scratch));
            for (BoxShape track : new BoxShape[] {tempoBar, repeat, keyLock, shuffle, sync}) hud.addNode(track.withPointFilter(track == tempoBar ? fader : press));
            // Platters, track strips and title panels are drawn in render's first pass.
            effectsList.add(platter);
            effectsList.add(strip);
            effectsList.add(title);
            for (BoxShape item : new BoxShape[] {slot, steps, step, repeat, keyLock, shuffle, meter, tempoBar, tempoFill, tempoSlider, play, cue, set, del, sync, loopIn, loopOut, move, moveLabel, pitchReset, fx, sampler, lid, lidShadow, bpm})
                overlayList.add(item);
            for (ColumnLayout trim : trims) overlayList.add(trim);
            if (left) {
                titlePanelLeft = title; bpmLabelLeft = bpm; leftTrack = strip; leftSlotAnchor = slot; loopStepsLeft = steps; durationLeft = step;
                repeatButtonLeft = repeat; keyLockLeft = keyLock; leftAnchor = platter; progressLeft = meter; tempoBarLeft = tempoBar;
                tempoFillLeft = tempoFill; tempoSliderLeft = tempoSlider; playButtonLeft = play; cueLeft = cue; leftTrims = trims; setButtonLeft = set;
                loopDelLeft = del; syncLeft = sync; loopInLeft = loopIn; loopOutLeft = loopOut; fx1Button = fx; samplerButtonLeft = sampler; lidLeft = lid;
                // fxDragLeft is where the shown panel floats: 360 below its home and in front of
                // the desk at z 150.
                lidLeftShadow = lidShadow; fxHomeLeft = fxHome; fxDragLeft = new Vector3(deckX - 260, -700, 150); fxPanelLeft = fxPanel;
                fxGraphLeft = graph; fxLineHLeft = lineH; fxLineVLeft = lineV; fxPointLeft = point; fxRoundLeft = round;
                fxEnableLeft = fxEnable; fxNameLeft = fxName; samplerHomeLeft = samplerHome; samplerDragLeft = new Vector3(deckX + 260, -700, 160);
                samplerPanelLeft = samplerPanel; leftPanel = padArea; leftBar = bar; leftScroller = scroller; shuffleLeft = shuffle; pitchResetLeft = pitchReset;
            } else {
                titlePanelRight = title; bpmLabelRight = bpm; rightTrack = strip; rightSlotAnchor = slot; loopStepsRight = steps; durationRight = step;
                repeatButtonRight = repeat; keyLockRight = keyLock; rightAnchor = platter; progressRight = meter; tempoBarRight = tempoBar;
                tempoFillRight = tempoFill; tempoSliderRight = tempoSlider; playButtonRight = play; cueRight = cue; rightTrims = trims; setButtonRight = set;
                loopDelRight = del; syncRight = sync; loopInRight = loopIn; loopOutRight = loopOut; fx2Button = fx; samplerButtonRight = sampler; lidRight = lid;
                lidRightShadow = lidShadow; fxHomeRight = fxHome; fxDragRight = new Vector3(deckX - 260, -700, 150); fxPanelRight = fxPanel;
                fxGraphRight = graph; fxLineHRight = lineH; fxLineVRight = lineV; fxPointRight = point; fxRoundRight = round;
                fxEnableRight = fxEnable; fxNameRight = fxName; samplerHomeRight = samplerHome; samplerDragRight = new Vector3(deckX + 260, -700, 160);
                samplerPanelRight = samplerPanel; rightPanel = padArea; rightBar = bar; rightScroller = scroller; shuffleRight = shuffle; pitchResetRight = pitchReset;
            }
        }
        // Reference for both progress meters' height and V range; it is drawn with effectsList.
        progressTrack = sprite(white, 24, 560, -770, -330, 1, Color.BLACK);
        progressTrack.setHalfHeight(0);
        effectsList.add(progressTrack);

        // Mixer: knobs in three rows per deck, master volume, menu button, channel faders and the
        // crossfader with its curve bars and auto-fade switch.
        String[] knobNames = {"FILTER", "BASS", "MID", "HI", "GAIN", "FX"};
        // x distance from the centre and y for each name: FILTER sits at ±450, 40 and HI at ±300,
        // 380.
        float[] knobX = {450, 300, 300, 300, 450, 450}, knobY = {40, 40, 210, 380, 380, 210};
        // Even i is the left knob at -x and odd i the right one at +x. The first eight (filter,
        // bass, mid, hi) are centred on -1..1; gain and fx run 0..1.
        for (int i = 0; i < 12; i++)
            knobs[i] = knob(knobNames[i / 2], (i % 2 == 0 ? -1 : 1) * knobX[i / 2], knobY[i / 2], i < 8, turn);
        filterKnobLeft = knobs[0]; filterKnobRight = knobs[1]; bassKnobLeft = knobs[2]; bassKnobRight = knobs[3];
        midKnobLeft = knobs[4]; midKnobRight = knobs[5]; hiKnobLeft = knobs[6]; hiKnobRight = knobs[7];
        gainKnobLeft = knobs[8]; gainKnobRight = knobs[9]; fxKnobLeft = knobs[10]; fxKnobRight = knobs[11];
        minRange = startAngle;
        maxRange = endAngle;
        // Master volume, not centred, at the top middle.
        volumeKnob = knob("VOL", 0, 400, false, turn);
        horn = sprite(white, 140, 50, 0, 250, 1, palette.shadow);
        // The MENU button; a release toggles the equalizer menu through onPress.
        eqOpenButton = new SpritePair(atlas.createSprite("whitebox64"), atlas.createSprite("whitebox64"));
        eqOpenButton.setWidthAndHeight(160, 70);
        eqOpenButton.setHalfWidthAndHeight(80, 35);
        eqOpenButton.setPosition(0, 140, 1);
        eqOpenButton.setColor(palette.accentDim);
        eqOpenButton.withPointFilter(press);
        hud.addNode(eqOpenButton);
        overlayList.add(eqOpenButton);
        overlayList.add(label("MENU", 0, 140, 2));
        // Channel fader tracks, 226 tall with 13 kept at each end, which leaves 200 of travel.
        barTrackA = sprite(white, 30, 226, -120, -280, 1, GameUtils.toColor(15, 15, 15));
        barTrackB = sprite(white, 30, 226, 120, -280, 1, GameUtils.toColor(15, 15, 15));
        // Fills from 13 above the track's base; the height is timeScale times the level.
        barFillA = sprite(white, 16, 0, -120, -267, 1.5f, palette.accent);
        barFillB = sprite(white, 16, 0, 120, -267, 1.5f, palette.accent);
        barA = new TintedTaperedBox(0.1f, 0.4f, new Vector3(90, 34, 24), white, white, white, white);
        barB = new TintedTaperedBox(0.1f, 0.4f, new Vector3(90, 34, 24), white, white, white, white);
        barA.setZ(4);
        barB.setZ(4);
        // Drawn only while switched on.
        flasherA = sprite(white, 40, 20, -120, -20, 1, Color.RED);
        flasherB = sprite(white, 40, 20, 120, -20, 1, Color.RED);
        needleMain = sprite(white, 412, 40, 0, -430, 1, GameUtils.toColor(15, 15, 15));
        pitchSlider = new TintedTaperedBox(0.4f, 0.1f, new Vector3(50, 90, 30), white, white, white, white);
        pitchSlider.setPosition(0, -430, 4);
        // Crossfader curve bars, 155 tall at most; render shortens one as the crossfader moves off
        // centre.
        barLeft = sprite(white, 20, 155, -260, -490, 1, palette.accent);
        barRight = sprite(white, 20, 155, 260, -490, 1, palette.accent);
        lampTop = sprite(white, 412, 6, 0, -395, 1, palette.accentDim);
        lampBottom = sprite(white, 412, 6, 0, -465, 1, palette.accentDim);
        for (TextureSprite s : new TextureSprite[] {barTrackA, barTrackB, barFillA, barFillB, barLeft, barRight})
            s.setHalfHeight(0);
        for (BoxShape track : new BoxShape[] {barTrackA, barTrackB, needleMain}) hud.addNode(track.withPointFilter(fader));
        // Added only to overlayList; it belongs to no group.
        autoFadeButton = add(button("AUTO", -420, -320, press), null, overlayList);
        // These show "0s" until handleMessage(43/44/55) sets them.
        fadeTime20Label = label("0s", -230, -300, 2);
        fadeTime6Label = label("0s", 230, -300, 2);
        fadeTime10Label = label("0s", 0, -300, 2);
        deckLabelA = label("A", -565, 470, 2);
        deckLabelB = label("B", 565, 470, 2);
        // Under each fade label, a button that crossfades to its side: deck A, deck B, the centre (48 / 49 / 50).
        for (BitmapLabel time : new BitmapLabel[] {fadeTime20Label, fadeTime6Label, fadeTime10Label}) {
            SpritePair fade = new SpritePair(atlas.createSprite("whitebox64"), atlas.createSprite("whitebox64"));
            fade.setWidthAndHeight(120, 50);
            fade.setHalfWidthAndHeight(60, 25);
            fade.setPosition(time.getX(), time.getY(), 1);
            fade.setColor(palette.accentDim);
            hud.addNode(fade.withPointFilter(press));
            overlayList.add(fade);
            overlayList.add(time);
            if (time == fadeTime20Label) fadeTime20Button = fade; else if (time == fadeTime6Label) fadeTime6Button = fade; else fadeTime10Button = fade;
        }
        // The deck buttons and the auto-fade switch go to hud, followed by the trims.
        for (BoxShape button : new BoxShape[] {playButtonLeft, cueLeft, setButtonLeft, loopDelLeft, fx1Button, samplerButtonLeft, repeatButtonLeft, playButtonRight, cueRight, setButtonRight, loopDelRight, fx2Button, samplerButtonRight, repeatButtonRight, autoFadeButton})
            hud.addNode(button);
        for (int i = 0; i < 4; i++) {
            hud.addNode(leftTrims[i]);
            hud.addNode(rightTrims[i]);
        }

        // The value pop-up that drawPanel shows over an equalizer band.
        popupPanel = grid(120, 70, 0, 0, 0, palette.shadow);
        popupShade = sprite(white, 120, 70, 0, 0, 0, palette.whiteTranslucent);
        popupLabel = label("", 0, 0, 1);

        // Menu: it waits below the back of the centre panel, behind its lid, until animateMenu
        // raises it; buildEqualizer fills it with both decks' equalizers.
        menuBackdrop = new Block(new Vector3(1600, 600, 20), white, white, white, white, white, null);
        // Corner-anchored, so the group's position is the backdrop's lower-left corner.
        menuBackdrop.setHalfSize(0, 0, 0);
        menuBackdrop.setColor(GameUtils.toColor(24, 24, 28));
        menuGroup = new CompositeNode();
        menuGroup.addChild(menuBackdrop);
        cards.add(menuBackdrop);
        // Starts with its top 5 below the centre panel's back edge (y 500): 500 - 600 - 5 = -105.
        // animateMenu's hide uses the same formula with menuGroup.getHeight() in place of 600.
        menuGroup.setPosition(-800, centerPanel.getY() + centerPanel.getHeight() - 600 - 5, -30);
        // The menu's lid on the centre panel's back edge, stood up by setRotationX(-90);
        // animateMenu swings it.
        leftSection = sprite(white, 1600, 60, 0, 500, 0.5f, palette.shadow);
        leftSection.setHalfHeight(0);
        leftSection.setRotationX(-90);
        lidFrontShadow = sprite(white, 1620, 10, 0, 500, 0.2f, Color.BLACK);
        overlayList.add(leftSection);
        overlayList.add(lidFrontShadow);
        eqButtonLeft = button("EQ", 0, 0, press);
        eqButtonRight = button("EQ", 0, 0, press);
        leftField = grid(350, 60, 0, 0, 0, Color.WHITE);
        rightField = grid(350, 60, 0, 0, 0, Color.WHITE);
        leftField.setHalfWidth(0);
        rightField.setHalfWidth(0);
        dbLabelLeft = label("", 0, 0, 0);
        dbLabelRight = label("", 0, 0, 0);
        dbLabelLeft.setHalfWidth(0);
        dbLabelRight.setHalfWidth(0);
        bottomLabel = sprite(atlas.findRegion("dbMax"), 80, 24, 0, 0, 0, Color.WHITE);
        centerLabel = sprite(atlas.findRegion("dbZero"), 80, 24, 0, 0, 0, Color.WHITE);
        dbDownButton = sprite(atlas.findRegion("dbMin"), 80, 24, 0, 0, 0, Color.WHITE);
        // Layout: on-flags, band count, dB range, both decks' bands, gains, then preset names.
        Object[] eq = (Object[]) screen.game.dispatchEvent(30, null);
        if (eq != null)
            buildEqualizer((Boolean) eq[0], (Boolean) eq[1], (Integer) eq[2], (Double) eq[3], (Double) eq[4],
                    (double[]) eq[5], (double[]) eq[6], (String) eq[9], (String) eq[10], null, null);

        // Starting state: crossfader centred, both channel faders full, loop step 3 on each deck
        // and both tempos at 1.0.
        handleMessage(9, 0.5f);
        handleMessage(13, progressA);
        handleMessage(14, progressB);
        handleMessage(15, 3);
        handleMessage(20, 3);
        handleMessage(65, 1.0);
        handleMessage(66, 1.0);

        // Last in the list, the desk's bounds take the touches that no control took: unless the
        // view is locked (57), a drag pans the view in drag mode (56), keeping the touched point
        // under the finger, or else turns and tilts it. The limits are the arrow and pan keys'.
        picker.addNode(bounds.withPointFilter(new BoxShape.PointFilter() {
            @Override
            public boolean test(BoxShape node, Vector3 point, PickQuery query) {
                // Drags move the view only while it is not locked, but every event still records
                // pinchStart.
                if (query.flags == 2 && !animating) {
                    if (dirty) {
                        // In drag mode the view moves against the drag so the touched point stays
                        // under the finger. Pan x stays within the bounds' half width, and pan y
                        // runs from one half height below the bounds' centre to two above it, the
                        // same limits the A, D, W and S keys use.
                        cameraPan.sub(node.getDragDelta());
                        cameraPan.x = MathUtils.clamp(cameraPan.x, -bounds.getHalfWidth(), bounds.getHalfWidth());
                        cameraPan.y = MathUtils.clamp(cameraPan.y, bounds.getCenterY() - bounds.getHalfHeight(), bounds.getCenterY() + bounds.getHalfHeight() * 2f);
                    } else {
                        // A 10-pixel move changes tilt by 4 degrees, clamped to 0..80. Adding 360
                        // before % keeps the turn non-negative, since Java's % keeps the sign: 2 -
                        // 5 becomes 357.
                        rotation.x = MathUtils.clamp(rotation.x + (pinchStart.y - query.screenY) * 0.4f, 0, 80);
                        rotation.z = (rotation.z + (pinchStart.x - query.screenX) * 0.4f + 360) % 360;
                    }
                    updateCamera();
                    camera.update();
                }
                pinchStart.set(query.screenX, query.screenY, 0);
                return true;
            }
        }));
    }

    /**
     * Builds a centre-anchored sprite of the given size, position and tint and calls update(0)
     * once. Callers re-anchor with setHalfWidth or setHalfHeight(0) to pin an edge.
     */
    private TextureSprite sprite(TextureRegion region, float width, float height, float x, float y, float z, Color color) {
        TextureSprite s = new TextureSprite(region);
        s.setWidthAndHeight(width, height);
        s.setHalfWidthAndHeight(width / 2f, height / 2f);
        s.setPosition(x, y, z);
        s.setColor(color);
        s.update(0);
        return s;
    }

    /**
     * Builds a centre-anchored GridSprite from the white box with a centred column and row, then
     * sizes, places and tints it.
     */
    private GridSprite grid(float width, float height, float x, float y, float z, Color color) {
        GridSprite g = new GridSprite.GridBuilder(atlas.createSprite("whitebox64")).addCenteredColumn(2).addCenteredRow(2).build();
        g.setWidthAndHeight(width, height);
        g.setHalfWidthAndHeight(width / 2f, height / 2f);
        g.setPosition(x, y, z);
        g.setColor(color);
        return g;
    }

    private BitmapLabel label(String text, float x, float y, float z) {
        BitmapLabel l = new BitmapLabel(notoFont, text);
        l.setPosition(x, y, z);
        return l;
    }

    /**
     * stackedItems 0 and 1 are the body and face, chainedItems 0 and 1 the word and the light,
     * the parts that setTrackColor and animateLabelOffset use.
     */
    private ColumnLayout button(String word, float x, float y, BoxShape.PointFilter filter) {
        TextureRegion white = atlas.findRegion("whitebox64");
        ColumnLayout b = new ColumnLayout(1);
        b.setPosition(x, y, 1);
        b.addStackedItem(sprite(white, 100, 80, x, y, 1, palette.shadow));
        b.addStackedItem(sprite(white, 84, 64, x, y, 1, Color.BLACK));
        b.addItem(label(word, x, y + 8, 1));
        b.addItem(sprite(white, 70, 10, x, y - 24, 1, Color.BLACK));
        b.withPointFilter(filter);
        return b;
    }

    /**
     * A 100 by 60 amber block. Its word goes straight to overlayList, and the caller adds the lamp
     * itself to the lists.
     */
    private ColumnLayout lamp(String word, float x, float y) {
        ColumnLayout l = new ColumnLayout(1);
        l.setPosition(x, y, 1);
        l.addStackedItem(sprite(atlas.findRegion("whitebox64"), 100, 60, x, y, 1, palette.amber));
        overlayList.add(label(word, x, y, 2));
        return l;
    }

    /**
     * stackedItems 1 is the value arc and 3 the body whose tinted face points at the value, the
     * parts that handleMessage(25) and (29) turn; the user data is the knob's Slider.
     */
    private ColumnLayout knob(String word, float x, float y, boolean centred, BoxShape.PointFilter filter) {
        TextureRegion white = atlas.findRegion("whitebox64");
        ColumnLayout k = new ColumnLayout(1);
        k.setPosition(x, y, 1);
        k.addStackedItem(sprite(white, 130, 130, x, y, 1, palette.shadow));
        // The arc starts at 180, the middle of travel, for a centred knob and at endAngle for any
        // other.
        RadialSprite arc = new RadialSprite(58, centred ? (startAngle + endAngle) / 2f : endAngle, 24, white);
        arc.setPosition(x, y, 1);
        arc.setColor(palette.accent);
        k.addStackedItem(arc);
        k.addStackedItem(label(word, x, y - 82, 1));
        TintedCylinder body = new TintedCylinder(0.1f, 42, 30, 16, white, white, white, white);
        body.setPosition(x, y, 1);
        body.setColor(Color.DARK_GRAY);
        body.tintFaces(Color.WHITE);
        k.addStackedItem(body);
        // Each knob's Slider runs over 45..315 with no stops: centred knobs take -1..1 with
        // vertical false, the others 0..1.
        k.setUserData(new Slider(startAngle, endAngle, 0, 0).configure(centred ? -1 : 0, 1, !centred));
        k.withPointFilter(filter);
        hud.addNode(k);
        return k;
    }

    /**
     * A 20-deep dark block at the given position, added to the group and the list.
     */
    private Block block(float width, float height, Vector3 position, CompositeNode group, ArrayList<BoxShape> list) {
        TextureRegion white = atlas.findRegion("whitebox64");
        Block b = new Block(new Vector3(width, height, 20), white, white, white, white, white, null);
        b.setPosition(position);
        b.setColor(GameUtils.toColor(32, 32, 36));
        return add(b, group, list);
    }

    /**
     * Adds item to group when one is given and always to list, and returns it with its own type
     * for chaining.
     */
    private <T extends BoxShape> T add(T item, CompositeNode group, ArrayList<BoxShape> list) {
        if (group != null) group.addChild(item);
        list.add(item);
        return item;
    }

    /**
     * Touch side of the desk's buttons: query flag 1 is the press, 3 the release over the button
     * and 4 the release elsewhere.
     */
    private void onPress(BoxShape node, int flags) {
        // CUE acts on press (51 or 53) and on any release (52 or 54); drags are ignored.
        if (node == cueLeft || node == cueRight) {
            if (flags == 1) screen.game.consumeEvent(node == cueLeft ? 51 : 53, null);
            else if (flags != 2) screen.game.consumeEvent(node == cueLeft ? 52 : 54, true);
        }
        // Every other button acts only on a release over it.
        if (flags != 3) return;
        // The play event depends on whether the deck is playing: 3 or 5 for deck A, 4 or 6 for
        // deck B.
        if (node == playButtonLeft || node == playButtonRight) screen.game.consumeEvent(node == playButtonLeft ? (leftActive ? 3 : 5) : (rightActive ? 4 : 6), null);
        else if (node == syncLeft || node == syncRight) screen.game.consumeEvent(node == syncLeft ? 73 : 74, null);
        else if (node == pitchResetLeft || node == pitchResetRight) screen.game.consumeEvent(node == pitchResetLeft ? 67 : 68, null);
        else if (node == fadeTime20Button || node == fadeTime6Button || node == fadeTime10Button)
            screen.game.consumeEvent(node == fadeTime20Button ? 48 : node == fadeTime6Button ? 49 : 50, null);
        else if (node == setButtonLeft) leftMode = leftMode == 1 ? 0 : 1;
        else if (node == loopDelLeft) leftMode = leftMode == 2 ? 0 : 2;
        else if (node == setButtonRight) rightMode = rightMode == 1 ? 0 : 1;
        else if (node == loopDelRight) rightMode = rightMode == 2 ? 0 : 2;
        else if (node == eqOpenButton) animateMenu(!menuOpen);
        else if (node == fx1Button) animateTopLeftSlot(!slotAActive);
        else if (node == fx2Button) animateTopRightSlot(!slotBActive);
        else if (node == samplerButtonLeft || node == samplerButtonRight) {
            // An opening sampler panel asks for its deck's samples (the sampler add-on's, or its download).
            if (!(node == samplerButtonLeft ? muted : hidden)) screen.game.dispatchEvent(83, node == samplerButtonLeft ? 0 : 1);
            if (node == samplerButtonLeft) animateBottomLeftSlot(!muted); else animateBottomRightSlot(!hidden);
        }
        else if (node == loopInLeft || node == loopInRight) screen.game.consumeEvent(node == loopInLeft ? 17 : 22, null);
        else if (node == loopOutLeft || node == loopOutRight) screen.game.consumeEvent(node == loopOutLeft ? 18 : 23, null);
        else if (node == fxNameLeft || node == fxNameRight) screen.game.consumeEvent(node == fxNameLeft ? 81 : 82, null);
        else if (node == repeatButtonLeft || node == repeatButtonRight) {
            // Repeat cycles 0, 1, 2 from the icon's current appIndex; the new state is shown at
            // once and then sent.
            int id = node == repeatButtonLeft ? 63 : 64, mode = (node.getAppIndex() + 1) % 3;
            handleMessage(id, mode);
            screen.game.consumeEvent(id, mode);
        } else if (node == keyLockLeft || node == keyLockRight || node == shuffleLeft || node == shuffleRight) {
            int id = node == keyLockLeft ? 92 : node == keyLockRight ? 93 : node == shuffleLeft ? 61 : 62;
            // Toggles from the control's own on state, then shows and sends the new state.
            boolean on = !node.isOn();
            handleMessage(id, on);
            screen.game.consumeEvent(id, on);
        } else if (node == autoFadeButton || node == eqButtonLeft || node == eqButtonRight || node == fxEnableLeft || node == fxEnableRight) {
            // These switches flip, slide their label, and send the new state.
            ColumnLayout toggle = (ColumnLayout) node;
            toggle.setOn(!toggle.isOn());
            animateLabelOffset(toggle, true);
            screen.game.consumeEvent(node == autoFadeButton ? 47 : node == eqButtonLeft ? 33 : node == eqButtonRight ? 34
                    : node == fxEnableLeft ? 75 : 76, toggle.isOn());
        }
        // Trims send their index with the deck's current mode; sampler pads send their index.
        for (int i = 0; i < 4; i++) {
            if (node == leftTrims[i] || node == rightTrims[i])
                screen.game.consumeEvent(node == leftTrims[i] ? 39 : 40, new Object[] {i, node == leftTrims[i] ? leftMode : rightMode});
            if (node == leftIcons[i] || node == rightIcons[i])
                screen.game.consumeEvent(node == leftIcons[i] ? 84 : 85, i);
        }
    }

    /**
     * A fader follows the touch along its track: the crossfader sends the balance, a channel
     * fader its level and a tempo fader its speed, 1 ± the tempo range (Theme.ratio) over its
     * travel, each shown through handleMessage.
     */
    private void moveFader(BoxShape track, Vector3 point, boolean done) {
        if (track == needleMain) {
            // Inverse of glState: with the track at x 0, a touch at x 77.5 gives (77.5 + 206 - 51)
            // / 310 = 0.75.
            float ratio = MathUtils.clamp((point.x - needleMain.getX() + needleMain.getHalfWidth() - 51) / 310f, 0, 1);
            handleMessage(9, ratio);
            screen.game.consumeEvent(9, new Object[] {ratio, done});
        } else if (track == barTrackA || track == barTrackB) {
            // 13 is kept at each end of the 226 track, leaving 200 of travel; a touch 113 above
            // the base gives 0.5.
            float level = MathUtils.clamp((point.y - track.getY() - 13) / (track.getHeight() - 26), 0, 1);
            handleMessage(track == barTrackA ? 13 : 14, level);
            screen.game.consumeEvent(track == barTrackA ? 13 : 14, new Object[] {level, done});
        } else if (track == leftScroller || track == rightScroller) {
            // The sampler's volume, placed along its pad area as handleMessage(45/46) places it.
            BoxShape area = track == leftScroller ? leftPanel : rightPanel;
            // Deck A's run starts 16 above the pad area and spans 228 of its 260; deck B's starts
            // 26 up and spans 218. routeMessage(45/46) uses the same numbers.
            float low = area.getY() + (track == leftScroller ? 16 : 26), span = area.getY() + area.getHeight() - 16 - low, volume = MathUtils.clamp((point.y - low) / span, 0, 1);
            track.setY(low + span * volume);
            (track == leftScroller ? leftBar : rightBar).setHeight(volume * barLength);
            screen.game.consumeEvent(track == leftScroller ? 90 : 91, new Object[] {volume, done});
        } else {
            // The low end of travel is the fastest: a touch 20 above the bar's base gives 1 +
            // ratio and the top gives 1 - ratio.
            double speed = 1 + Theme.ratio * (1 - 2 * MathUtils.clamp((point.y - track.getY() - eqBarMargin) / tempoTravel, 0, 1));
            handleMessage(track == tempoBarLeft ? 65 : 66, speed);
            screen.game.consumeEvent(track == tempoBarLeft ? 65 : 66, speed);
        }
    }

    /**
     * Run each frame while a platter is held: its deck's tempo (7 / 8) is the pace of the turn since
     * the frame before, one turn the negative way being durationA / durationB seconds forward.
     */
    private TimerQueue.Timer scratchTask(final boolean left) {
        return new TimerQueue.Timer() {
            @Override
            public void run() {
                // turned is the change since the last run, so a run with no drag in between sends
                // speed 0.
                float turned = left ? scratchAngleLeft - scratchLastLeft : scratchAngleRight - scratchLastRight;
                if (left) scratchLastLeft = scratchAngleLeft; else scratchLastRight = scratchAngleRight;
                // The guard skips a zero frame time. Example: durationA 4 and a turn of -6 degrees
                // in a 1/60 s frame give 6/360 * 4 * 60 = speed 4.
                if (frameDelta > 0)
                    screen.game.consumeEvent(left ? 7 : 8, new Object[] {(double) (-turned / 360 * (left ? durationA : durationB) / frameDelta), false});
            }
        };
    }

    /**
     * Tweens pan and rotation together to the targets over durX seconds with ease-out, updating
     * the camera at each step. The single shared accessor lets a new call cancel the last.
     */
    private void animateCamera(final float durX,
                               final Vector3 targetPan, final Vector3 targetRot) {

        if (tweenGroup == null) {
            tweenGroup = new FloatArrayAccessor(6);
        }
        tweenManager.killTarget(tweenGroup);

        Tween.create(tweenGroup, -1, durX)
            .setEasing(Interpolation.pow2Out)
            .from(new float[]{cameraPan.x,cameraPan.y,cameraPan.z,rotation.x,rotation.y,rotation.z})
            .to(new float[]{targetPan.x,targetPan.y,targetPan.z,targetRot.x,targetRot.y,targetRot.z})
            .setUpdateListener(new Tween.UpdateListener() {
                @Override
                public void onUpdate(Object source, Tween tween, float[] values, float completed, float runTime) {
                    cameraPan.x = values[0];
                    cameraPan.y = values[1];
                    cameraPan.z = values[2];
                    rotation.x = values[3];
                    rotation.y = values[4];
                    rotation.z = values[5];
                    updateCamera();
                }
            })
            .startIn(tweenManager);
    }


    /**
     * Intro flight. Over the first second the view tilts to 55 and pulls back 3000; the turn then
     * spins from 360 to 0 over two seconds; from 3 s, tilt and zoom come back over one second.
     */
    private void startIntroTweens() {
        FloatArrayAccessor c = new FloatArrayAccessor(6);
        final float duration = 1.0f;
        float delay = 2.0f;
        // Stops a running animateCamera tween, which writes the same fields.
        tweenManager.killTarget(tweenGroup);
        Tween.create(c, 3, duration)
            .setEasing(Interpolation.pow2Out)
            .from(0f)
            .to(55f)
            .setUpdateListener(new Tween.UpdateListener() {
                @Override
                public void onUpdate(Object source, Tween tween, float[] values, float completed, float runTime) {
                    rotation.x = values[0];
                }
            }).startIn(tweenManager);

        Tween.create(c, 3, duration)
            .setEasing(Interpolation.pow2Out)
            .from(55f)
            .to(0f)
            .setDelay(delay + duration)
            .setUpdateListener(new Tween.UpdateListener() {
                @Override
                public void onUpdate(Object source, Tween tween, float[] values, float completed, float runTime) {
                    rotation.x = values[0];
                }
            }).startIn(tweenManager);


            Tween.create(c, 2, duration)
                .setEasing(Interpolation.pow2Out)
                .from(0f)
                .to(3000f)
                .setUpdateListener(new Tween.UpdateListener() {
                    @Override
                    public void onUpdate(Object source, Tween tween, float[] values, float completed, float runTime) {
                        cameraPan.z = values[0];
                        updateCamera();
                    }
                }).startIn(tweenManager);

            Tween.create(c, 2, duration)
                .setEasing(Interpolation.pow2Out)
                .from(3000f)
                .to(0f)
                .setDelay(delay + duration)
                .setUpdateListener(new Tween.UpdateListener() {
                    @Override
                    public void onUpdate(Object source, Tween tween, float[] values, float completed, float runTime) {
                        cameraPan.z = values[0];
                        updateCamera();
                    }
                }).startIn(tweenManager);

            Tween.create(c, 5, 2f)
                .setDelay(duration)
                .setEasing(Interpolation.pow2)
                .from(360f)
                .to(0f)
                .setUpdateListener(new Tween.UpdateListener() {
                    @Override
                    public void onUpdate(Object source, Tween tween, float[] values, float completed, float runTime) {
                        rotation.z = values[0];
                        updateCamera();
                    }
                })
                .startIn(tweenManager);
    }

    private void updateCamera() {
        // Orbit the eye around the panned target point
        cameraZeroOffset.set(baseTarget).add(cameraPan.x,cameraPan.y,0f);
        camera.position.set(GameUtils.rotateAround(camera.position
                .set(anchorY).add(cameraPan),cameraZeroOffset, rotation));
        // distance is how much farther than cameraDistance the eye sits, and both clip planes move
        // by it: 300 farther gives near 400 and far 6300. near is then kept within 50..1000.
        float distance = cameraZeroOffset.dst(camera.position)-cameraDistance;
        camera.near = nearClip + distance;
        camera.far = farClip + distance;
        if (camera.near < 50) {
            camera.near = 50;
        }else if (camera.near > 1000f) {
            camera.near = 1000f;
        }
        // Direction and up are the base vectors turned by the same rotation as the eye.
        camera.direction.set(GameUtils.rotateAround(new Vector3(anchor),null,
                rotation));
        camera.up.set(GameUtils.rotateAround(new Vector3(cameraUp),null,rotation));
    }

    /**
     * Sets a repeat button's icon and tint from type: 0 is the plain icon dimmed, 1 the repeat-one
     * icon lit, 2 the plain icon lit. type is kept as appIndex for onPress to cycle.
     */
    private void applyRepeatIcon(int repeatMode, int type) {
        TextureRegion region = null;
        // Mode 2 drives the right button here. Only types 0 to 2 pick a region, and the UVs below
        // are copied from it.
        if (repeatMode == 2) {
            repeatButtonRight.setAppIndex(type);
            switch (type) {
                case 0:
                    region = atlas.findRegion("btnRepeat");
                    repeatButtonRight.setColor(palette.accentDim);
                    break;
                case 1:
                    region = atlas.findRegion("btnRepeatOne");
                    repeatButtonRight.setColor(palette.accent);
                    break;
                case 2:
                    region = atlas.findRegion("btnRepeat");
                    repeatButtonRight.setColor(palette.accent);
                    break;
                default:
                    break;
            }
            // Copying the region's UVs swaps the icon without building a new sprite.
            repeatButtonRight.setU(region.getU());
            repeatButtonRight.setU2(region.getU2());
            repeatButtonRight.setV(region.getV());
            repeatButtonRight.setV2(region.getV2());
            repeatButtonRight.setScaleX(1f);
        } else {
            repeatButtonLeft.setAppIndex(type);
            switch (type) {
                case 0:
                    region = atlas.findRegion("btnRepeat");
                    repeatButtonLeft.setColor(palette.accentDim);
                    break;
                case 1:
                    region = atlas.findRegion("btnRepeatOne");
                    repeatButtonLeft.setColor(palette.accent);
                    break;
                case 2:
                    region = atlas.findRegion("btnRepeat");
                    repeatButtonLeft.setColor(palette.accent);
                    break;
                default:
                    break;
            }
            repeatButtonLeft.setU(region.getU());
            repeatButtonLeft.setU2(region.getU2());
            repeatButtonLeft.setV(region.getV());
            repeatButtonLeft.setV2(region.getV2());
            repeatButtonLeft.setScaleX(1f);
        }
    }

    private void layoutStepMarker(int repeatMode) {
        float u1 = loopStepsLeft.getU();
        float u2 = loopStepsLeft.getU2();
        // the counter strip is split into 8 equal cells
        float layoutWidth = (u2 - u1) / 8f;

        // 1 lays out deck A's marker and anything else deck B's.
        if (repeatMode == 1) {
            // Example: index 3 on the 480 strip with a 60-wide marker puts the marker 180 in,
            // showing the fourth eighth of the strip's U range.
            int index = loopStepsLeft.getAppIndex();
            durationLeft.setPosition(loopStepsLeft.getX() + (index * durationLeft.getWidth()),
                loopStepsLeft.getY(), loopStepsLeft.getZ() + 0.1f);
            durationLeft.setU(u1 + (index * layoutWidth));
            durationLeft.setU2(u1 + ((index + 1f) * layoutWidth));
            durationLeft.setScaleX(1f);
            durationLeft.update(0f);
        } else {
            int index = loopStepsRight.getAppIndex();
            durationRight.setPosition(loopStepsRight.getX() + (index * durationRight.getWidth()),
                loopStepsRight.getY(), loopStepsRight.getZ() + 0.1f);
            durationRight.setU(loopStepsRight.getU() + (index * layoutWidth));
            durationRight.setU2(loopStepsRight.getU() + ((index + 1f) * layoutWidth));
            durationRight.setScaleX(1f);
            durationRight.update(0f);
        }
    }

    /**
     * Colors the cylinder's first 2 * segments parts dim grey, one run of segments at a time.
     */
    public void dimCells(TintedCylinder face) {
        int startFace = face.segments;
        int endFace = face.segments + startFace;
        Color dim = GameUtils.toColor(80, 80, 80);
        for (int i = 0; i < face.segments; i++) {
            face.getPart(i).setColor(dim);
        }
        for (int i = face.segments; i < endFace; i++) {
            face.getPart(i).setColor(dim);
        }
    }

    /**
     * 0 is deck A and anything else deck B. The number is round(delay * bpm): delayA 128 with
     * leftBpm 1.05 shows BPM:134.
     */
    private void updateBpmLabel(int repeatMode) {
        if (repeatMode == 0) {
            if (leftBpmPending) {
                bpmLabelLeft.setText("BPM...");
            } else {
                bpmLabelLeft.setText("BPM:"+(int)Math.round(delayA * leftBpm));
            }
            // Right-aligns the label 20 in from the title panel's right edge.
            bpmLabelLeft.setX(titlePanelLeft.getX() - titlePanelLeft.getHalfWidth()
                + titlePanelLeft.getWidth() - bpmLabelLeft.getWidth() - 20f);
        } else {
            if (loopB) {
                bpmLabelRight.setText("BPM...");
            } else {
                bpmLabelRight.setText("BPM:" +(int)Math.round(delayB * rightBpm));
            }
            bpmLabelRight.setX(titlePanelRight.getX() - titlePanelRight.getHalfWidth()
                + titlePanelRight.getWidth() - bpmLabelRight.getWidth() - 20f);
        }
    }


    /**
     * Grows the bottom-anchored meter to the given share of the 560 track, and sets its V to the
     * point that share of the way from the track's V2 toward its V; 0.25 gives a height of 140.
     * Only values above 1 are clamped.
     */
    private void updateProgressLeft(float progress) {
        if (progress > 1f) progress = 1f;
        int w = (int) (progressTrack.getHeight() * progress);
        progressLeft.setV(progressTrack.getV2() + (progressTrack.getV() - progressTrack.getV2()) * progress);
        progressLeft.setHeight(w);
    }

    /**
     * Deck B's meter, by the same rule.
     */
    private void updateProgressRight(float progress) {
        if (progress > 1f) progress = 1f;
        int w = (int) (progressTrack.getHeight() * progress);
        progressRight.setV(progressTrack.getV2() + (progressTrack.getV() - progressTrack.getV2()) * progress);
        progressRight.setHeight(w);
    }

    /**
     * Colors a five-part handle mesh. When it is wider than tall, parts 0 and 2 take s2 and parts
     * 1 and 3 take s1; when taller, the two pairs swap; part 4 always takes s2. black gives black
     * and 0x333333, otherwise the accent and a version 0.2 darker per channel.
     */
    public void setStepColors(MeshModel mesh, boolean black) {
        Color s1 = Color.BLACK;
        Color s2 = GameUtils.toColor(51, 51, 51); // 0x333333
        if (!black) {
            s2 = palette.accent;
            s1 = new Color(s2.r - 0.2f, s2.g - 0.2f, s2.b - 0.2f, 1f);
        }
        if (mesh.getWidth() > mesh.getHeight()) {
            mesh.getPart(0).setColor(s2);
            mesh.getPart(2).setColor(s2);
            mesh.getPart(1).setColor(s1);
            mesh.getPart(3).setColor(s1);
            mesh.getPart(4).setColor(s2);
        } else {
            mesh.getPart(1).setColor(s2);
            mesh.getPart(3).setColor(s2);
            mesh.getPart(0).setColor(s1);
            mesh.getPart(2).setColor(s1);
            mesh.getPart(4).setColor(s2);
        }
    }

    // ── Track highlight — 2-state (enabled/disabled) ──
    public void setTrackColors(ColumnLayout item, Color s2,
                                boolean enabled) {
        if (enabled) {
            item.chainedItems.get(1).setColor(s2);
            item.stackedItems.get(0).setColor(s2);
        } else {
            item.chainedItems.get(1).setColor(Color.BLACK);
            item.stackedItems.get(0).setColor(s2);
        }
    }

    // ── Track highlight with the palette accent, dimmed when disabled ──
    public void setTrackHighlight(ColumnLayout item, boolean enabled) {
        if (enabled) {
            item.chainedItems.get(1).setColor(palette.accent);
            item.stackedItems.get(0).setColor(palette.accent);
        } else {
            Color cachedDim = new Color(palette.accent.r - 0.5f, palette.accent.g - 0.5f, palette.accent.b - 0.5f, 1f);
            item.chainedItems.get(1).setColor(Color.BLACK);
            item.stackedItems.get(0).setColor(cachedDim);
        }
    }

    // ── Track highlight with active state ──
    public void setTrackColor(ColumnLayout item, Color color) {
        // isStacked picks the lit look, with light and body both in color, or the dark one, with
        // the light in color and the body black.
        if (item.isStacked()) {
            item.chainedItems.get(1).setColor(color);
            item.stackedItems.get(0).setColor(color);
        } else {
            item.chainedItems.get(1).setColor(color);
            item.stackedItems.get(0).setColor(Color.BLACK);
        }
    }

    // ── Track highlight; disabled tracks get a black stacked item ──
    public void setTrackDimmed(ColumnLayout item, boolean enabled) {
        if (enabled) {
            item.chainedItems.get(1).setColor(palette.accent);
            item.stackedItems.get(0).setColor(palette.accent);
        } else {
            item.chainedItems.get(1).setColor(palette.accent);
            item.stackedItems.get(0).setColor(Color.BLACK);
        }
    }

    // ── Track highlight; disabled tracks get the accent color on the stacked item ──
    public void setTrackDefault(ColumnLayout item, boolean enabled) {
        if (enabled) {
            item.chainedItems.get(1).setColor(palette.accent);
            item.stackedItems.get(0).setColor(palette.accent);
        } else {
            item.chainedItems.get(1).setColor(palette.accent);
            item.stackedItems.get(0).setColor(accentColor);
        }
    }

    // ── Reset a step mesh to its dark colors ──
    public void resetStepColors(MeshModel item) {
        Color s1 = Color.BLACK;
        Color s2 = GameUtils.toColor(20, 20, 20); // 0x141414
        Color s3 = GameUtils.toColor(51, 51, 51); // 0x333333
        if (item.getWidth() > item.getHeight()) {
            item.getPart(0).setColor(s2);
            item.getPart(2).setColor(s2);
            item.getPart(1).setColor(s1);
            item.getPart(3).setColor(s1);
            item.getPart(4).setColor(s3);
        } else {
            item.getPart(1).setColor(s2);
            item.getPart(3).setColor(s2);
            item.getPart(0).setColor(s1);
            item.getPart(2).setColor(s1);
            item.getPart(4).setColor(s3);
        }
    }

    // ── Label offset animation (tween handles smooth transition) ──
    public void animateLabelOffset(ColumnLayout item, boolean animate) {
        // Per button(): stackedItems 0 is the body, stackedItems 1 the face and chainedItems 0 the
        // word.
        BoxShape cap = item.stackedItems.get(0);
        BoxShape m0 = item.stackedItems.get(1);
        BoxShape m1 = item.chainedItems.get(0);

        // New target X position
        float targetX;
        // Stacked slides the label to 30 right of the body's centre, otherwise to 30 left.
        if ((item.isStacked())) {
            targetX = cap.getX()+30f;
        } else {
            targetX = cap.getX()-30f;
        }

        if (animate) {
            // Tween X to new position
            tweenManager.killTarget(m1);
            // The tween moves the word, and its listener carries the face along.
            Tween.create(m1, 0, 0.5f)
                .to(targetX)
                .setUserData(m0)
                .setEasing(Interpolation.pow2Out)
                .setUpdateListener(new Tween.UpdateListener() {
                    @Override
                    public void onUpdate(Object source, Tween tween, float[] values, float completed, float runTime) {
                        ((BoxShape)tween.getUserData()).setX(values[0]);
                    }
                })
                .startIn(tweenManager);
        } else {
            m0.setX(targetX);
            m1.setX(targetX);
        }
    }

    /**
     * On the first call, gives a tapered handle a border sprite, kept as its user data and in
     * borderElements, and sets its four sides dim grey. Then enabled tints the faces and border
     * with the accent, while disabled blacks out sides and faces and dims the border.
     */
    public void setBorderState(TintedTaperedBox item, boolean enabled) {
        Object userData  = item.getUserData();
        BoxShape edge;
        if (userData == null) {
            TextureSprite s = new TextureSprite(atlas.findRegion("buttonBorder"));
            edge = s;
            s.setPosition(item.getPosition());
            item.setUserData(s);
            borderElements.add(s);
            borderedItems.add(item);
            Color cachedDim = GameUtils.toColor(51, 51, 51);
            for(int i = 0; i < 4; i++) {
                item.getPart(i).setColor(cachedDim);
            }
        } else {
            edge = (BoxShape) userData;
        }
        if (enabled) {
            item.tintFaces(palette.accent);
            edge.setColor(palette.accent);
        } else {
            for(int i = 0; i < 4; i++) {
                item.getPart(i).setColor(Color.BLACK);
            }
            Color cachedDim = new Color(palette.accent.r - 0.5f, palette.accent.g - 0.5f, palette.accent.b - 0.5f, 1f);
            item.tintFaces(Color.BLACK);
            edge.setColor(cachedDim);
        }
    }

    @Override
    public void onTransitionStart() {
        super.onTransitionStart();
    }

    @Override
    public void render(float dt) {
        // Kept for the timers and blinkers that run later in this frame.
        frameDelta = dt;
        Gdx.gl.glClearColor(0f, 0f, 0f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        final float incr = 1f;
        final float range = 80f;
        boolean updated = false;
        // Keys move the view one step per frame: up and down tilt within 0..80, left and right
        // turn with wrap-around, = and - zoom by 10, and A/D and W/S pan by 10 within the bounds
        // box.
        if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
            if (rotation.x < range) {
                rotation.x += incr;
                updated = true;
            }
        } else if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
            if (rotation.x > 0) {
                rotation.x -= incr;
                updated = true;
            }
        }

        if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
            rotation.z -= incr;
            if (rotation.z < 0) {
                // Wraps to 360 rather than 359; both ends are the same turn.
                rotation.z = 360;
            }
            updated = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
            rotation.z += incr;
            if (rotation.z > 360) {
                rotation.z = 0;
            }
            updated = true;
        }

        final float pan = 10.0f;
        if (Gdx.input.isKeyPressed(Input.Keys.EQUALS)) {
            cameraPan.z -= pan;
            updated = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.MINUS)) {
            cameraPan.z += pan;
            updated = true;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.A)) {
            cameraPan.x -= pan;
            float boxLeft = -bounds.getHalfWidth();
            if (cameraPan.x < boxLeft) {
                cameraPan.x = boxLeft;
            }
            updated = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.D)) {
            cameraPan.x += pan;
            float boxRight = bounds.getHalfWidth();
            if (cameraPan.x > boxRight) {
                cameraPan.x = boxRight;
            }
            updated = true;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.S)) {
            cameraPan.y -= pan;
            float bumpUp = bounds.getCenterY() - bounds.getHalfHeight();
            if (cameraPan.y < bumpUp) {
                cameraPan.y = bumpUp;
            }
            updated = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.W)) {
            cameraPan.y += pan;
            float bumpUp = bounds.getCenterY() + bounds.getHalfHeight() * 2.0f;
            if (cameraPan.y > bumpUp) {
                cameraPan.y = bumpUp;
            }
            updated = true;
        }

        // Only key moves trigger updateCamera here; touch drags and tweens call it themselves.
        if (updated) {

            updateCamera();
        }

        // Aims the light from the eye at the target, so the lit faces follow the view.
        sunLight.setDirection(new Vector3().set(cameraZeroOffset).sub(camera.position));

        // lookAt replaces the direction that updateCamera set with one pointing straight at the
        // pan target.
        camera.lookAt(cameraZeroOffset);
        camera.update();

        // Render game content
        ui.setEnabled(true);
        ui.begin(camera);
        
        // Render static scene (frustum-culled tiles)
        activeCount = 0;
        // Only floor tiles inside the camera frustum are drawn.
        while (activeCount < floorTiles.length) {
            TextureSprite tile = floorTiles[activeCount];
            if (culler.isVisible(camera, tile)) {
                tile.render(ui, environment);
            }
            activeCount++;
        }
        floorSpotLight.render(ui, environment);
        djSign.render(ui, environment);
        djShadow.render(ui, environment);
        
        // Render nodes every frame (not culled)
        menuGroup.update(frameDelta);
        // Menu cards draw from the start of a show until a hide completes.
        if (!hideCards) {
            activeCount = 0;
            while (activeCount < cards.size()) {
                cards.get(activeCount).render(ui, environment);
                activeCount++;
            }
        }
        // Trims are repainted only when the mode differs from the one last painted;
        // routeMessage(41) sets leftModeApplied to -1 to force a repaint after new cues.
        if (leftModeApplied != leftMode) {
            switch (leftMode) {
                case 0:
                    // Mode 0: a set cue shows amber if paired and green if single, and an unset
                    // slot shows gold; the SET and DEL lights are dark.
                    if (leftCues[0].isValid()) {
                        if (leftCues[0].paired) {
                            setTrackColor(leftTrims[0], palette.amber);
                        } else {
                            setTrackColor(leftTrims[0], palette.green);
                        }
                    } else {
                        setTrackColor(leftTrims[0], palette.gold);
                    }
                    if (leftCues[1].isValid()) {
                        if (leftCues[1].paired) {
                            setTrackColor(leftTrims[1], palette.amber);
                        } else {
                            setTrackColor(leftTrims[1], palette.green);
                        }
                    } else {
                        setTrackColor(leftTrims[1], palette.gold);
                    }
                    if (leftCues[2].isValid()) {
                        if (leftCues[2].paired) {
                            setTrackColor(leftTrims[2], palette.amber);
                        } else {
                            setTrackColor(leftTrims[2], palette.green);
                        }
                    } else {
                        setTrackColor(leftTrims[2], palette.gold);
                    }
                    if (leftCues[3].isValid()) {
                        if (leftCues[3].paired) {
                            setTrackColor(leftTrims[3], palette.amber);
                        } else {
                            setTrackColor(leftTrims[3], palette.green);
                        }
                    } else {
                        setTrackColor(leftTrims[3], palette.gold);
                    }
                    setButtonLeft.chainedItems.get(1).setColor(accentColor);
                    loopDelLeft.chainedItems.get(1).setColor(accentColor);
                    break;

                // Mode 1 shows all four trims in gold whatever the cue state, and turns setButtonLeft's
                // second item gold as well.
                case 1:
                    setTrackColor(leftTrims[0], palette.gold);
                    setTrackColor(leftTrims[1], palette.gold);
                    setTrackColor(leftTrims[2], palette.gold);
                    setTrackColor(leftTrims[3], palette.gold);
                    setButtonLeft.chainedItems.get(1).setColor(palette.gold);
                    loopDelLeft.chainedItems.get(1).setColor(accentColor);
                    break;

                // Mode 2 colors the trims as mode 0 does but lights DEL gold.
                case 2:
                    if (leftCues[0].isValid()) {
                        if (leftCues[0].paired) {
                            setTrackColor(leftTrims[0], palette.amber);
                        } else {
                            setTrackColor(leftTrims[0], palette.green);
                        }
                    } else {
                        setTrackColor(leftTrims[0], palette.gold);
                    }
                    if (leftCues[1].isValid()) {
                        if (leftCues[1].paired) {
                            setTrackColor(leftTrims[1], palette.amber);
                        } else {
                            setTrackColor(leftTrims[1], palette.green);
                        }
                    } else {
                        setTrackColor(leftTrims[1], palette.gold);
                    }
                    if (leftCues[2].isValid()) {
                        if (leftCues[2].paired) {
                            setTrackColor(leftTrims[2], palette.amber);
                        } else {
                            setTrackColor(leftTrims[2], palette.green);
                        }
                    } else {
                        setTrackColor(leftTrims[2], palette.gold);
                    }
                    if (leftCues[3].isValid()) {
                        if (leftCues[3].paired) {
                            setTrackColor(leftTrims[3], palette.amber);
                        } else {
                            setTrackColor(leftTrims[3], palette.green);
                        }
                    } else {
                        setTrackColor(leftTrims[3], palette.gold);
                    }
                    setButtonLeft.chainedItems.get(1).setColor(accentColor);
                    loopDelLeft.chainedItems.get(1).setColor(palette.gold);
                    break;

                default:
                    break;
            }
            leftModeApplied = leftMode;
        }

        // The right deck follows the same rules as the left, with setButtonRight and loopDelRight in place of
        // setButtonLeft and loopDelLeft.
        if (rightModeApplied != rightMode) {
            switch (rightMode) {
                case 0:
                    if (rightCues[0].isValid()) {
                        if (rightCues[0].paired) {
                            setTrackColor(rightTrims[0], palette.amber);
                        } else {
                            setTrackColor(rightTrims[0], palette.green);
                        }
                    } else {
                        setTrackColor(rightTrims[0], palette.gold);
                    }
                    if (rightCues[1].isValid()) {
                        if (rightCues[1].paired) {
                            setTrackColor(rightTrims[1], palette.amber);
                        } else {
                            setTrackColor(rightTrims[1], palette.green);
                        }
                    } else {
                        setTrackColor(rightTrims[1], palette.gold);
                    }
                    if (rightCues[2].isValid()) {
                        if (rightCues[2].paired) {
                            setTrackColor(rightTrims[2], palette.amber);
                        } else {
                            setTrackColor(rightTrims[2], palette.green);
                        }
                    } else {
                        setTrackColor(rightTrims[2], palette.gold);
                    }
                    if (rightCues[3].isValid()) {
                        if (rightCues[3].paired) {
                            setTrackColor(rightTrims[3], palette.amber);
                        } else {
                            setTrackColor(rightTrims[3], palette.green);
                        }
                    } else {
                        setTrackColor(rightTrims[3], palette.gold);
                    }
                    setButtonRight.chainedItems.get(1).setColor(accentColor);
                    loopDelRight.chainedItems.get(1).setColor(accentColor);
                    break;

                case 1:
                    setTrackColor(rightTrims[0], palette.gold);
                    setTrackColor(rightTrims[1], palette.gold);
                    setTrackColor(rightTrims[2], palette.gold);
                    setTrackColor(rightTrims[3], palette.gold);
                    setButtonRight.chainedItems.get(1).setColor(palette.gold);
                    loopDelRight.chainedItems.get(1).setColor(accentColor);
                    break;

                case 2:
                    if (rightCues[0].isValid()) {
                        if (rightCues[0].paired) {
                            setTrackColor(rightTrims[0], palette.amber);
                        } else {
                            setTrackColor(rightTrims[0], palette.green);
                        }
                    } else {
                        setTrackColor(rightTrims[0], palette.gold);
                    }
                    if (rightCues[1].isValid()) {
                        if (rightCues[1].paired) {
                            setTrackColor(rightTrims[1], palette.amber);
                        } else {
                            setTrackColor(rightTrims[1], palette.green);
                        }
                    } else {
                        setTrackColor(rightTrims[1], palette.gold);
                    }
                    if (rightCues[2].isValid()) {
                        if (rightCues[2].paired) {
                            setTrackColor(rightTrims[2], palette.amber);
                        } else {
                            setTrackColor(rightTrims[2], palette.green);
                        }
                    } else {
                        setTrackColor(rightTrims[2], palette.gold);
                    }
                    if (rightCues[3].isValid()) {
                        if (rightCues[3].paired) {
                            setTrackColor(rightTrims[3], palette.amber);
                        } else {
                            setTrackColor(rightTrims[3], palette.green);
                        }
                    } else {
                        setTrackColor(rightTrims[3], palette.gold);
                    }
                    setButtonRight.chainedItems.get(1).setColor(accentColor);
                    loopDelRight.chainedItems.get(1).setColor(palette.gold);
                    break;

                default:
                    break;
            }
            rightModeApplied = rightMode;
        }

        // loopingLeft takes priority over loopInSetLeft. When neither is set, no left blinker advances and
        // the loop lights keep the last colors they were given.
        if (loopingLeft) {
            if (leftBlinkAnim == null) {
                // Made once with startIn(null), so tweenManager never advances it; render calls
                // update only while this state holds. Each 0.4 s half cycle flips both lights
                // between amber and lime.
                leftBlinkAnim = Tween.create(loopInLeft, -1, 0.4f)
                        .setYoyo(true)
                        .setRepeatCount(-1)
                        .setListener(new TweenListener() {
                            @Override
                            public void onRepeat(Tween source, int type) {
                                super.onRepeat(source, type);
                                Color next;
                                if (source.isReversed()) {
                                    next = palette.amber;
                                } else {
                                    next = palette.lime;
                                }
                                loopInLeft.setColor(next);
                                loopOutLeft.setColor(next);
                            }

                            @Override
                            public void onComplete(Tween source) {
                            }
                        }).startIn(null);
            }
            if (loopModeLeft == 0) {
                leftBlinkAnim.update(frameDelta);
            } else {
                // A faster 0.2 s blinker for modes 1 and 2: mode 1 blinks loop-in with loop-out
                // steady lime, and mode 2 the reverse.
                if (leftBlinkAlt == null) {
                    leftBlinkAlt = Tween.create(loopInLeft, -1, 0.2f)
                            .setYoyo(true)
                            .setRepeatCount(-1)
                            .setListener(new TweenListener() {
                                @Override
                                public void onRepeat(Tween source, int type) {
                                    super.onRepeat(source, type);
                                    Color next;
                                    if (source.isReversed()) {
                                        next = palette.amber;
                                    } else {
                                        next = palette.lime;
                                    }
                                    if (loopModeLeft == 1) {
                                        loopInLeft.setColor(next);
                                        loopOutLeft.setColor(palette.lime);
                                    } else {
                                        loopInLeft.setColor(palette.lime);
                                        loopOutLeft.setColor(next);
                                    }
                                }

                                @Override
                                public void onComplete(Tween source) {
                                }
                            }).startIn(null);
                }
                leftBlinkAlt.update(frameDelta);
            }
        } else if (loopInSetLeft) {
            // While only the loop-in point is set, loop-in blinks and loop-out stays amber.
            if (leftSignalAnim == null) {
                leftSignalAnim = Tween.create(loopInLeft, -1, 0.4f)
                        .setYoyo(true)
                        .setRepeatCount(-1)
                        .setListener(new TweenListener() {
                            @Override
                            public void onRepeat(Tween source, int type) {
                                super.onRepeat(source, type);
                                Color next;
                                if (source.isReversed()) {
                                    next = palette.amber;
                                } else {
                                    next = palette.lime;
                                }
                                loopInLeft.setColor(next);
                                loopOutLeft.setColor(palette.amber);
                            }

                            @Override
                            public void onComplete(Tween source) {
                            }
                        }).startIn(null);
            }
            leftSignalAnim.update(frameDelta);
        }

        // Deck B's loop lights, by the same rules as deck A's.
        if (loopingRight) {
            if (rightBlinkAnim == null) {
                rightBlinkAnim = Tween.create(loopInRight, -1, 0.4f)
                        .setYoyo(true)
                        .setRepeatCount(-1)
                        .setListener(new TweenListener() {
                            @Override
                            public void onRepeat(Tween source, int type) {
                                super.onRepeat(source, type);
                                Color next;
                                if (source.isReversed()) {
                                    next = palette.amber;
                                } else {
                                    next = palette.lime;
                                }
                                loopInRight.setColor(next);
                                loopOutRight.setColor(next);
                            }

                            @Override
                            public void onComplete(Tween source) {
                            }
                        }).startIn(null);
            }
            // Same rules as loopModeLeft on the left deck: 0 blinks both lights, 1 blinks loop-in
            // only, and any other value blinks loop-out only.
            if (loopModeRight == 0) {
                rightBlinkAnim.update(frameDelta);
            } else {
                if (rightBlinkAlt == null) {
                    rightBlinkAlt = Tween.create(loopInRight, -1, 0.2f)
                            .setYoyo(true)
                            .setRepeatCount(-1)
                            .setListener(new TweenListener() {
                                @Override
                                public void onRepeat(Tween source, int type) {
                                    super.onRepeat(source, type);
                                    Color next;
                                    if (source.isReversed()) {
                                        next = palette.amber;
                                    } else {
                                        next = palette.lime;
                                    }
                                    if (loopModeRight == 1) {
                                        loopInRight.setColor(next);
                                        loopOutRight.setColor(palette.lime);
                                    } else {
                                        loopInRight.setColor(palette.lime);
                                        loopOutRight.setColor(next);
                                    }
                                }

                                @Override
                                public void onComplete(Tween source) {
                                }
                            }).startIn(null);
                }
                rightBlinkAlt.update(frameDelta);
            }
        } else if (loopInSetRight) {
            if (rightSignalAnim == null) {
                rightSignalAnim = Tween.create(loopInRight, -1, 0.4f)
                        .setYoyo(true)
                        .setRepeatCount(-1)
                        .setListener(new TweenListener() {
                            @Override
                            public void onRepeat(Tween source, int type) {
                                super.onRepeat(source, type);
                                Color next;
                                if (source.isReversed()) {
                                    next = palette.amber;
                                } else {
                                    next = palette.lime;
                                }
                                loopInRight.setColor(next);
                                loopOutRight.setColor(palette.amber);
                            }

                            @Override
                            public void onComplete(Tween source) {
                            }
                        }).startIn(null);
            }
            rightSignalAnim.update(frameDelta);
        }

        // Update anchor rotation from the deck playback state
        Object spotEMsg = screen.game.dispatchEvent(45, null);
        if (spotEMsg != null) {
            Object[] p = (Object[]) spotEMsg;
            leftAngle = (double) p[0];
            leftActive = (boolean) p[1];
            if (!leftInstant) {
                // Eases 10% of the way to the target each frame; each durationA of position is one
                // turn the negative way. Example: durationA 4 and position 1 give a target of -90,
                // so from 0 the first frame reaches -9. A NaN or infinite result, such as
                // durationA 0 gives, is dropped.
                float newY = (float) (leftAnchor.getRotation() + 0.1 * (leftAngle / durationA * -360.0 - leftAnchor.getRotation()));
                if (!Float.isNaN(newY) && !Float.isInfinite(newY)) {
                    leftAnchor.setRotation(newY);
                    // leftPlatterOverlay copies the platter rotation after it is set.
                    if (leftPlatterOverlay != null) leftPlatterOverlay.setRotation(leftAnchor.getRotation());
                }
            } else {
                float angleY = (float) leftAngle / durationA * -360.0f;
                leftAnchor.setRotation(angleY);
                if (leftPlatterOverlay != null) leftPlatterOverlay.setRotation(leftAnchor.getRotation());
            }
            // p[2] must be a Float.
            updateProgressLeft((float) p[2]);
        }

        // Event 46 gives deck B's state, handled by the same rules.
        Object spotDMsg = screen.game.dispatchEvent(46, null);
        if (spotDMsg != null) {
            Object[] p = (Object[]) spotDMsg;
            rightAngle = (double) p[0];
            rightActive = (boolean) p[1];
            if (!rightInstant) {
                float newY = (float) (rightAnchor.getRotation() + 0.1 * (rightAngle / durationB * -360.0 - rightAnchor.getRotation()));
                if (!Float.isNaN(newY) && !Float.isInfinite(newY)) {
                    rightAnchor.setRotation(newY);
                    if (rightPlatterOverlay != null) rightPlatterOverlay.setRotation(rightAnchor.getRotation());
                }
            } else {
                float angleY = (float) rightAngle / durationB * -360.0f;
                rightAnchor.setRotation(angleY);
                if (rightPlatterOverlay != null) rightPlatterOverlay.setRotation(rightAnchor.getRotation());
            }
            updateProgressRight((float) p[2]);
        }

        // The play lights blink between bright and dark green on a 0.5 s cycle; a playing deck
        // whose cue light is not drag-limited shows steady bright green.
        if (wheelSpin == null) {
            wheelSpin = Tween.create(playButtonLeft, -1, 0.5f)
                    .setYoyo(true)
                    .setRepeatCount(-1)
                    .setListener(new TweenListener() {
                        @Override
                        public void onRepeat(Tween source, int type) {
                            super.onRepeat(source, type);
                            Color next;
                            if (source.isReversed()) {
                                next = palette.brightGreen;
                            } else {
                                next = palette.darkGreen;
                            }
                            if (leftActive && !cueLeft.isDragLimited()) {
                                setTrackColors(playButtonLeft, palette.brightGreen, playButtonLeft.isDragLimited());
                            } else {
                                setTrackColors(playButtonLeft, next, playButtonLeft.isDragLimited());
                            }
                            // playButtonRight follows the right deck's active state and cue light.
                            if (rightActive && !cueRight.isDragLimited()) {
                                setTrackColors(playButtonRight, palette.brightGreen, playButtonRight.isDragLimited());
                            } else {
                                setTrackColors(playButtonRight, next, playButtonRight.isDragLimited());
                            }
                        }

                        @Override
                        public void onComplete(Tween source) {
                        }
                    }).startIn(null);
        }
        wheelSpin.update(frameDelta);

        // The cue lights blink between accentBright and darkRed on a 0.3 s cycle, and stay steady
        // accentBright while the deck plays.
        if (dialSweep == null) {
            dialSweep = Tween.create(cueLeft, -1, 0.3f)
                    .setYoyo(true)
                    .setRepeatCount(-1)
                    .setListener(new TweenListener() {
                        @Override
                        public void onRepeat(Tween source, int type) {
                            super.onRepeat(source, type);
                            Color next;
                            if (source.isReversed()) {
                                next = palette.accentBright;
                            } else {
                                next = palette.darkRed;
                            }
                            if (!leftActive) {
                                // Blinks unless the first flagged cue sits at the current position
                                boolean mismatch = true;
                                for (int i = 0; i < leftCues.length; i++) {
                                    ScalePair p = leftCues[i];
                                    if (p.flag) {
                                        if (leftAngle != p.primary) {
                                            mismatch = true;
                                        } else {
                                            mismatch = false;
                                        }
                                        break;
                                    }
                                }
                                if (mismatch) {
                                    setTrackColors(cueLeft, next, cueLeft.isDragLimited());
                                } else {
                                    setTrackColors(cueLeft, palette.accentBright, cueLeft.isDragLimited());
                                }
                            } else {
                                setTrackColors(cueLeft, palette.accentBright, cueLeft.isDragLimited());
                            }
                            if (!rightActive) {
                                boolean mismatch = true;
                                for (int i = 0; i < rightCues.length; i++) {
                                    ScalePair p = rightCues[i];
                                    if (p.flag) {
                                        if (rightAngle != p.primary) {
                                            mismatch = true;
                                        } else {
                                            mismatch = false;
                                        }
                                        break;
                                    }
                                }
                                if (mismatch) {
                                    setTrackColors(cueRight, next, cueRight.isDragLimited());
                                } else {
                                    setTrackColors(cueRight, palette.accentBright, cueRight.isDragLimited());
                                }
                            } else {
                                setTrackColors(cueRight, palette.accentBright, cueRight.isDragLimited());
                            }

                        }

                        @Override
                        public void onComplete(Tween source) {
                        }
                    }).startIn(null);
        }
        dialSweep.update(frameDelta);

        // First pass: panels, platters, strips and titles.
        activeCount = 0;
        while (activeCount < effectsList.size()) {
            BoxShape fx = effectsList.get(activeCount);
            fx.update(frameDelta);
            fx.render(ui, environment);
            activeCount++;
        }

        // Cue markers go over the track strips.
        activeCount = 0;
        while (activeCount < cueSprites.size()) {
            TextureSprite s = cueSprites.get(activeCount);
            s.update(frameDelta);
            s.render(ui, environment);
            activeCount++;
        }

        // The curve bars change only when the crossfader has moved. YI is the handle's offset from
        // the track's centre: at x 100 the left bar shrinks to 55 and the right one stays 155; at
        // -155 the right bar reaches 0.
        if (lastThrottle != pitchSlider.getX()) {
            lastThrottle = pitchSlider.getX();
            float YI = lastThrottle - needleMain.getX();
            if (YI > 0.0f) {
                barLeft.setHeight(155.0f - YI);
                barRight.setHeight(155.0f);
            } else {
                barLeft.setHeight(155.0f);
                barRight.setHeight(155.0f + YI);
            }
            barLeft.update(0.0f);
            barRight.update(0.0f);
        }
        
        needleMain.render(ui, environment);
        lampTop.render(ui, environment);
        lampBottom.render(ui, environment);
        
        // Flashers draw only while switched on.
        if (flasherA.isOn()) {
            flasherA.update(0.0f);
            flasherA.render(ui, environment);
        }
        
        barLeft.render(ui, environment);
        barRight.render(ui, environment);
        barTrackA.render(ui, environment);
        barTrackB.render(ui, environment);
        
        if (flasherB.isOn()) {
            flasherB.update(0.0f);
            flasherB.render(ui, environment);
        }
        barFillA.update(frameDelta);
        barFillB.update(frameDelta);
        barFillA.render(ui, environment);
        barFillB.render(ui, environment);
        horn.render(ui, environment);
        barA.update(frameDelta);
        barB.update(frameDelta);
        pitchSlider.update(frameDelta);
        barA.render(ui, environment);
        barB.render(ui, environment);
        pitchSlider.render(ui, environment);
        volumeKnob.update(frameDelta);
        volumeKnob.render(ui, environment);
        hiKnobLeft.update(frameDelta);
        hiKnobRight.update(frameDelta);
        bassKnobLeft.update(frameDelta);
        bassKnobRight.update(frameDelta);
        midKnobLeft.update(frameDelta);
        midKnobRight.update(frameDelta);
        fxKnobLeft.update(frameDelta);
        fxKnobRight.update(frameDelta);
        gainKnobLeft.update(frameDelta);
        gainKnobRight.update(frameDelta);
        filterKnobLeft.update(frameDelta);
        filterKnobRight.update(frameDelta);
        hiKnobLeft.render(ui, environment);
        hiKnobRight.render(ui, environment);
        bassKnobLeft.render(ui, environment);
        bassKnobRight.render(ui, environment);
        midKnobLeft.render(ui, environment);
        midKnobRight.render(ui, environment);
        fxKnobLeft.render(ui, environment);
        fxKnobRight.render(ui, environment);
        gainKnobLeft.render(ui, environment);
        gainKnobRight.render(ui, environment);
        filterKnobLeft.render(ui, environment);
        filterKnobRight.render(ui, environment);
        // Each slide-out panel draws only while its hidden flag is false, that is, from the start
        // of a show until a hide completes.
        if (!frontHidden) {
            fxGroupLeft.update(frameDelta);
            activeCount = 0;
            while (activeCount < fxCardsLeft.size()) {
                fxCardsLeft.get(activeCount).render(ui, environment);
                activeCount++;
            }
        }
        if (!sideHidden) {
            fxGroupRight.update(frameDelta);
            activeCount = 0;
            while (activeCount < fxCardsRight.size()) {
                fxCardsRight.get(activeCount).render(ui, environment);
                activeCount++;
            }
        }
        if (!rearHidden) {
            samplerGroupLeft.update(frameDelta);
            activeCount = 0;
            while (activeCount < samplerCardsLeft.size()) {
                samplerCardsLeft.get(activeCount).render(ui, environment);
                activeCount++;
            }
        }
        if (!roofHidden) {
            samplerGroupRight.update(frameDelta);
            activeCount = 0;
            while (activeCount < samplerCardsRight.size()) {
                samplerCardsRight.get(activeCount).render(ui, environment);
                activeCount++;
            }
        }

        // The dB pop-up draws only while drawPanel has it on.
        if (popupPanel.isOn()) {
            popupPanel.update(frameDelta);
            popupLabel.update(frameDelta);
            popupShade.update(frameDelta);
            popupPanel.render(ui, environment);
            popupShade.render(ui, environment);
            popupLabel.render(ui, environment);
        }

        // Menu labels go after the cards so they sit on top.
        if (!hideCards) {
            activeCount = 0;
            while (activeCount < extras.size()) {
                BoxShape card = extras.get(activeCount);
                card.render(ui, environment);
                activeCount++;
            }
        }

        // Deck and mixer controls and labels are drawn over everything before them.
        activeCount = 0;
        while (activeCount < overlayList.size()) {
            BoxShape overlay = overlayList.get(activeCount);
            overlay.update(frameDelta);
            overlay.render(ui, environment);
            activeCount++;
        }

        deckLabelA.update(frameDelta);
        deckLabelA.render(ui, environment);
        deckLabelB.update(frameDelta);
        deckLabelB.render(ui, environment);

        if (!frontHidden) {
            fxNameLeft.render(ui, environment);
        }
        if (!sideHidden) {
            fxNameRight.render(ui, environment);
        }
        // Sampler pad names draw with their panel.
        if (!rearHidden) {
            activeCount = 0;
            while (activeCount < leftLabels.length) {
                BitmapLabel label = leftLabels[activeCount];
                label.update(dt);
                label.render(ui, environment);
                activeCount++;
            }
        }
        if (!roofHidden) {
            activeCount = 0;
            while (activeCount < rightLabels.length) {
                BitmapLabel label = rightLabels[activeCount];
                label.update(dt);
                label.render(ui, environment);
                activeCount++;
            }
        }

        // Title sprites exist only after routeMessage(23/24) has delivered a texture.
        if (leftTitleSprite != null) {
            leftTitleSprite.update(frameDelta);
            leftTitleSprite.render(ui, environment);
        }
        if (rightTitleSprite != null) {
            rightTitleSprite.update(frameDelta);
            rightTitleSprite.render(ui, environment);
        }
        if (leftPlatterOverlay != null) {
            leftPlatterOverlay.update(frameDelta);
            leftPlatterOverlay.render(ui, environment);
        }
        if (rightPlatterOverlay != null) {
            rightPlatterOverlay.update(frameDelta);
            rightPlatterOverlay.render(ui, environment);
        }
        
        ui.end();

        // Timers and tweens run after drawing, so whatever they change shows next frame.
        store.update(frameDelta);

        tweenManager.update(frameDelta);
        
        renderTransition(dt);
    }

	/**
	 * hud, with the deck and mixer controls, is listed before picker, which holds the bounds and
	 * the menu.
	 */
	@Override
	public InputProcessor[] getInputProcessors() {
		return new InputProcessor[] { hud, picker };
	}
	
	private void drawPanel(String text, boolean visible, float x, float y, float z) {
		// Shows the pop-up with its shade.
		drawPanel(text, visible, x, y, z, true);
	}
	
	/**
	 * Shows or hides the dB pop-up. With text, the panel widens to the label's width plus 80; null
	 * text keeps the last text and size. The pop-up copies the camera's rotation angles.
	 */
	private void drawPanel(String text, boolean visible, float x, float y,
			float z, boolean enabled) {
		
		float alpha = 1;
		
		if (visible) {

			if (text != null) {
				popupLabel.setText(text);
				popupLabel.setHalfWidth(popupLabel.getWidth() / 2.0f);
				popupPanel.setWidth(popupLabel.getWidth() + 80);
				popupPanel.setHalfWidth(popupPanel.getWidth() / 2.0f);
			}
	
			// Position things
			popupPanel.setPosition(x, y, z);
			popupShade.setPosition(popupPanel.getPosition());
			popupLabel.setPosition(x, y, z + 1.0f);
	
			// Display things
			popupPanel.setRotationOrder(2);
			popupShade.setRotationOrder(2);
			popupLabel.setRotationOrder(2);
			popupPanel.setRotationAngles(rotation.x, rotation.y, rotation.z);
			popupShade.setRotationAngles(rotation.x, rotation.y, rotation.z);
			popupLabel.setRotationAngles(rotation.x, rotation.y, rotation.z);
			// alpha is always 1 here, so enabled only switches popupShade between fully shown and
			// hidden.
			popupShade.setAlpha(enabled ? alpha : 0.0f);
			
		}		
		
		// Only the meter's visibility changes; the label and popupShade keep their last state.
		popupPanel.setOn(visible);
		
	}
	
	// LEFT BAR 2
    
	private boolean animateLeftBar(boolean open, float delay) {
		
		// Opens deck A's lid when it is shut, or closes it after the delay once neither the FX
		// panel (slotAActive) nor the sampler panel (muted) is out. Returns true only when it
		// started a move, which callers use to wait 0.5 s for the lid before sliding a panel.
		boolean success = false;
		
		if (open) {
			if (!leftBarOpen) {
				// Open bar
				Tween.create(lidLeft, 19, 0.5f)
					.to(270-45)
					.setEasing(Interpolation.pow2Out)
					.startIn(tweenManager);
				// Lifts the lid 0.2 above its shadow while it is open; closing lowers it to 0.1
				// below.
				lidLeft.setY(lidLeftShadow.getY() + 0.1f + 0.1f);
			
				leftBarOpen = true;
				success = true; // bar was just opened
			}
		} else {
			if (!slotAActive && !muted) {
				// Close bar
				leftBarOpen = false;
				
				Tween.create(lidLeft, 19, 0.5f)
				.setDelay(delay)
				.to(90 + 0)
				.setEasing(Interpolation.pow2Out)
				.startIn(tweenManager);
	
				Tween.create(lidLeft, 1, 0.5f)
					.setDelay(delay)
					.to(lidLeftShadow.getY() - 0.1f)
					.setEasing(Interpolation.pow5In)
					.startIn(tweenManager);
				success = true;
			}
		}
		
		return success;
		
	}
	
    
	/**
	 * Deck B's lid, by the same rules; it stays open while slotBActive or hidden is true.
	 */
	private boolean animateRightBar(boolean open, float delay) {
		
		boolean success = false;
		
		if (open) {
			if (!rightBarOpen) {
				// Open bar
				Tween.create(lidRight, 19, 0.5f)
					.to(270-45)
					.setEasing(Interpolation.pow2Out)
					.startIn(tweenManager);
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
				.startIn(tweenManager);
	
				Tween.create(lidRight, 1, 0.5f)
					.setDelay(delay)
					.to(lidRightShadow.getY() - 0.1f)
					.setEasing(Interpolation.pow5In)
					.startIn(tweenManager);
				success = true;
			}
		}
		
		return success;
		
	}
	
    
	/**
	 * Shows or hides fxGroupLeft beside lidLeft. The right and bottom slot methods follow the same
	 * timeline with their own group, panel and home/drag points.
	 */
	private void animateTopLeftSlot(boolean showing) {
		
		if (showing) {
			
			// Cancels tweens from either direction, so a toggle in mid-move starts from wherever
			// the panel is.
			tweenManager.killTarget(fxGroupLeft);
			tweenManager.killTarget(lidLeft);
			

			// Set the latches
			slotAActive = true;
			// Drawing starts now; input waits for the end of the move.
			frontHidden = false;
			
			
			// Tween endpoints
			float zEnd = fxDragLeft.z;
			// zMid is a third of the way to the floating depth: from -60 to 150 that is 10.
			float zMid = fxGroupLeft.getZ() + (zEnd - fxGroupLeft.getZ()) / 3;
			
			// 1. Slide panel out
			float startDelay = 0f;
			if (animateLeftBar(true, 0f)) // if bar not open,
				startDelay = 0.5f; // delay panel slightly until bar opens.
			// The steps: drop under the deck's front edge (0.25 s), drop half a panel more while
			// rising a third of the way (0.25 s), then glide to fxDragLeft (0.5 s). With the
			// deck's edge at -500 and a 300 panel, that is -800 and then -950.
			Tween.create(fxGroupLeft, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckLeftPanel.getY() - fxPanelLeft.getHeight())
				.setEasing(Interpolation.linear)
				.startIn(tweenManager);
			startDelay += 0.25f;
			Tween.create(fxGroupLeft, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckLeftPanel.getY() - fxPanelLeft.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2Out)
				.startIn(tweenManager);
			
			Tween.create(fxGroupLeft, 2, 0.25f)
				.setDelay(startDelay)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(tweenManager);
			
			startDelay += 0.25f;
				
			// 2. Slide faceplate closer to cam
			Tween.create(fxGroupLeft, 3, 0.5f)
				.setDelay(startDelay)
				.to(fxDragLeft.x, fxDragLeft.y)
				.setEasing(Interpolation.pow2Out)
				.startIn(tweenManager);
	
			Tween.create(fxGroupLeft, 2, 0.5f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(tweenManager)
				.setListener(new TweenListener() {
					@Override
					public void onComplete(Tween tween) {
						// Input turns on only when the last move finishes.
						fxGroupLeft.setInputEnabled(true);
					}
				});
			
			startDelay += 0.5f;
		
		} else {
			
			// Hiding plays the show steps backwards: to -950 under the home x while sinking two
			// thirds of the way, then up to -800 at home depth, then to the home y. The lid closes
			// after the 1 s total.
			tweenManager.killTarget(fxGroupLeft);
			tweenManager.killTarget(lidLeft);
			

			// Set the latches
			slotAActive = false;
			
			// Set endpoints
			float zEnd = fxHomeLeft.z;
			// From 150 down to -60, zMid is 150 - 210 * 0.66 = 11.4.
			float zMid = fxGroupLeft.getZ() - ((fxGroupLeft.getZ() - zEnd) * 0.66f);

			// Drop
			Tween.create(fxGroupLeft, 3, 0.5f)
				.setDelay(0f)
				.to(fxHomeLeft.x, deckLeftPanel.getY() - fxPanelLeft.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2)
				.startIn(tweenManager);
			Tween.create(fxGroupLeft, 2, 0.5f)
				.setDelay(0f)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(tweenManager);

			float startDelay = 0f + 0.5f;
			Tween.create(fxGroupLeft, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckLeftPanel.getY() - fxPanelLeft.getHeight())
				.setEasing(Interpolation.pow2In)
				.startIn(tweenManager);
			Tween.create(fxGroupLeft, 2, 0.25f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(tweenManager);

			startDelay += 0.25f;
			Tween.create(fxGroupLeft, 1, 0.25f)
				.setDelay(startDelay)
				.to(fxHomeLeft.y)
				.setEasing(Interpolation.linear)
				.startIn(tweenManager)
				.setListener(new TweenListener() {

					@Override
					public void onComplete(Tween tween) {
						// frontHidden turns true only once the panel is home, which ends its
						// drawing.
						frontHidden = true;
					}
					
				});
			
			startDelay += 0.25f;
			animateLeftBar(false, startDelay);				
			
			// Input stops at once, before the panel has moved.
			fxGroupLeft.setInputEnabled(false);
			
		}
		
	}
	
    
	/**
	 * Deck B's FX panel, on the same timeline as animateTopLeftSlot.
	 */
	private void animateTopRightSlot(boolean showing) {
		
		if (showing) {
			
			tweenManager.killTarget(fxGroupRight);
			tweenManager.killTarget(lidRight);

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
				.startIn(tweenManager);
			startDelay += 0.25f;
			Tween.create(fxGroupRight, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckRightPanel.getY() - fxPanelRight.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2Out)
				.startIn(tweenManager);
			
			Tween.create(fxGroupRight, 2, 0.25f)
				.setDelay(startDelay)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(tweenManager);
			
			startDelay += 0.25f;
				
			// 2. Slide faceplate closer to cam
			Tween.create(fxGroupRight, 3, 0.5f)
				.setDelay(startDelay)
				.to(fxDragRight.x, fxDragRight.y)
				.setEasing(Interpolation.pow2Out)
				.startIn(tweenManager);
	
			Tween.create(fxGroupRight, 2, 0.5f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(tweenManager)
				.setListener(new TweenListener() {
					@Override
					public void onComplete(Tween tween) {
						fxGroupRight.setInputEnabled(true);
					}
				});
			
			startDelay += 0.5f;
		
		} else {
			
			tweenManager.killTarget(fxGroupRight);
			tweenManager.killTarget(lidRight);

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
				.startIn(tweenManager);
			Tween.create(fxGroupRight, 2, 0.5f)
				.setDelay(0f)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(tweenManager);

			float startDelay = 0f + 0.5f;
			Tween.create(fxGroupRight, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckRightPanel.getY() - fxPanelRight.getHeight())
				.setEasing(Interpolation.pow2In)
				.startIn(tweenManager);
			Tween.create(fxGroupRight, 2, 0.25f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(tweenManager);

			startDelay += 0.25f;
			Tween.create(fxGroupRight, 1, 0.25f)
				.setDelay(startDelay)
				.to(fxHomeRight.y)
				.setEasing(Interpolation.linear)
				.startIn(tweenManager)
				.setListener(new TweenListener() {

					@Override
					public void onComplete(Tween tween) {
						sideHidden = true;
					}
					
				});
			
			startDelay += 0.25f;
			animateRightBar(false, startDelay);				
			
			fxGroupRight.setInputEnabled(false);
			
		}
		
	}
	
    
	/**
	 * Deck A's sampler panel, latched by muted and rearHidden, on the same timeline.
	 */
	private void animateBottomLeftSlot(boolean showing) {
		
		if (showing) {
			
			tweenManager.killTarget(samplerGroupLeft);
			tweenManager.killTarget(lidLeft);

			// Set the latches
			muted = true;
			rearHidden = false;
			
			// Tween endpoints
			float zEnd = samplerDragLeft.z;
			float zMid = samplerGroupLeft.getZ() + (zEnd - samplerGroupLeft.getZ()) / 3;
			
			// 1. Slide panel out
			float startDelay = 0f;
			if (animateLeftBar(true, 0f)) // if bar not open,
				startDelay = 0.5f; // delay panel slightly until bar opens.
			Tween.create(samplerGroupLeft, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckLeftPanel.getY() - samplerPanelLeft.getHeight())
				.setEasing(Interpolation.linear)
				.startIn(tweenManager);
			startDelay += 0.25f;
			Tween.create(samplerGroupLeft, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckLeftPanel.getY() - samplerPanelLeft.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2Out)
				.startIn(tweenManager);
			
			Tween.create(samplerGroupLeft, 2, 0.25f)
				.setDelay(startDelay)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(tweenManager);
			
			startDelay += 0.25f;
				
			// 2. Slide faceplate closer to cam
			Tween.create(samplerGroupLeft, 3, 0.5f)
				.setDelay(startDelay)
				.to(samplerDragLeft.x, samplerDragLeft.y)
				.setEasing(Interpolation.pow2Out)
				.startIn(tweenManager);
	
			Tween.create(samplerGroupLeft, 2, 0.5f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(tweenManager)
				.setListener(new TweenListener() {
					@Override
					public void onComplete(Tween tween) {
						samplerGroupLeft.setInputEnabled(true);
					}
				});
			
			startDelay += 0.5f;
		
		} else {
			
			tweenManager.killTarget(samplerGroupLeft);
			tweenManager.killTarget(lidLeft);

			// Set the latches
			muted = false;
			
			// Set endpoints
			float zEnd = samplerHomeLeft.z;
			float zMid = samplerGroupLeft.getZ() - ((samplerGroupLeft.getZ() - zEnd) * 0.66f);
			
			// Drop
			Tween.create(samplerGroupLeft, 3, 0.5f)
				.setDelay(0f)
				.to(samplerHomeLeft.x, deckLeftPanel.getY() - samplerPanelLeft.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2)
				.startIn(tweenManager);
			Tween.create(samplerGroupLeft, 2, 0.5f)
				.setDelay(0f)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(tweenManager);

			float startDelay = 0f + 0.5f;
			Tween.create(samplerGroupLeft, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckLeftPanel.getY() - samplerPanelLeft.getHeight())
				.setEasing(Interpolation.pow2In)
				.startIn(tweenManager);
			Tween.create(samplerGroupLeft, 2, 0.25f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(tweenManager);

			startDelay += 0.25f;
			Tween.create(samplerGroupLeft, 1, 0.25f)
				.setDelay(startDelay)
				.to(samplerHomeLeft.y)
				.setEasing(Interpolation.linear)
				.startIn(tweenManager)
				.setListener(new TweenListener() {

					@Override
					public void onComplete(Tween tween) {
						rearHidden = true;
					}
					
				});
			
			startDelay += 0.25f;
			animateLeftBar(false, startDelay);				
			
			samplerGroupLeft.setInputEnabled(false);
			
		}
		
	}

    
	/**
	 * Deck B's sampler panel, latched by hidden and roofHidden, on the same timeline.
	 */
	private void animateBottomRightSlot(boolean showing) {
		
		if (showing) {
			
			tweenManager.killTarget(samplerGroupRight);
			tweenManager.killTarget(lidRight);
			
			// Set the latches
			hidden = true;
			roofHidden = false;
			
			// Tween endpoints
			float zEnd = samplerDragRight.z;
			float zMid = samplerGroupRight.getZ() + (zEnd - samplerGroupRight.getZ()) / 3;
			
			// 1. Slide panel out
			float startDelay = 0f;
			if (animateRightBar(true, 0f)) // if bar not open,
				startDelay = 0.5f; // delay panel slightly until bar opens.
			Tween.create(samplerGroupRight, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckRightPanel.getY() - samplerPanelRight.getHeight())
				.setEasing(Interpolation.linear)
				.startIn(tweenManager);
			startDelay += 0.25f;
			Tween.create(samplerGroupRight, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckRightPanel.getY() - samplerPanelRight.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2Out)
				.startIn(tweenManager);
			
			Tween.create(samplerGroupRight, 2, 0.25f)
				.setDelay(startDelay)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(tweenManager);
			
			startDelay += 0.25f;
				
			// 2. Slide faceplate closer to cam
			Tween.create(samplerGroupRight, 3, 0.5f)
				.setDelay(startDelay)
				.to(samplerDragRight.x, samplerDragRight.y)
				.setEasing(Interpolation.pow2Out)
				.startIn(tweenManager);
	
			Tween.create(samplerGroupRight, 2, 0.5f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(tweenManager)
				.setListener(new TweenListener() {
					@Override
					public void onComplete(Tween tween) {
						samplerGroupRight.setInputEnabled(true);
					}
				});
			
			startDelay += 0.5f;
		
		} else {
			
			tweenManager.killTarget(samplerGroupRight);
			tweenManager.killTarget(lidRight);
			
			// Set the latches
			hidden = false;
			
			// Set endpoints
			float zEnd = samplerHomeRight.z;
			float zMid = samplerGroupRight.getZ() - ((samplerGroupRight.getZ() - zEnd) * 0.66f);

			// Drop
			Tween.create(samplerGroupRight, 3, 0.5f)
				.setDelay(0f)
				.to(samplerHomeRight.x, deckRightPanel.getY() - samplerPanelRight.getHeight() * 1.5f)
				.setEasing(Interpolation.pow2)
				.startIn(tweenManager);
			Tween.create(samplerGroupRight, 2, 0.5f)
				.setDelay(0f)
				.to(zMid)
				.setEasing(Interpolation.pow3In)
				.startIn(tweenManager);

			float startDelay = 0f + 0.5f;
			Tween.create(samplerGroupRight, 1, 0.25f)
				.setDelay(startDelay)
				.to(deckRightPanel.getY() - samplerPanelRight.getHeight())
				.setEasing(Interpolation.pow2In)
				.startIn(tweenManager);
			Tween.create(samplerGroupRight, 2, 0.25f)
				.setDelay(startDelay)
				.to(zEnd)
				.setEasing(Interpolation.pow3Out)
				.startIn(tweenManager);

			startDelay += 0.25f;
			Tween.create(samplerGroupRight, 1, 0.25f)
				.setDelay(startDelay)
				.to(samplerHomeRight.y)
				.setEasing(Interpolation.linear)
				.startIn(tweenManager)
				.setListener(new TweenListener() {

					@Override
					public void onComplete(Tween tween) {
						roofHidden = true;
					}
					
				});
			
			startDelay += 0.25f;
			animateRightBar(false, startDelay);				
			
			samplerGroupRight.setInputEnabled(false);
			
		}
		
	}
	

		
	/**
	 * Raises or lowers the equalizer menu behind the centre panel, swinging its lid and panning
	 * the camera to fit it.
	 */
	private void animateMenu(boolean show) {
		
		if (show) {
			
			// Clear animations on the menu group, for restarting hide/show anims mid-stream.
			tweenManager.killTarget(menuGroup);
			tweenManager.killTarget(leftSection);
			
			// Home latch
			menuOpen = true;
			// Cards draw from the start of the show, so the menu is seen rising.
			hideCards = false;
			
			// Open latch
			Tween.create(leftSection, 19, 0.5f)
				.to(-225)
				.setEasing(Interpolation.pow2Out)
				.startIn(tweenManager);
			// Sets the lid 0.2 below its shadow's y while it is open.
			leftSection.setY(lidFrontShadow.getY() - 0.1f - 0.1f);
			
			// Show menu
			Tween.create(menuGroup, 1, 2).setDelay(.5f)
					.to(centerPanel.getY() + centerPanel.getHeight())
					.setEasing(Interpolation.pow2Out).setListener(new TweenListener() {

						@Override
						public void onComplete(Tween tween) {
							// Menu controls take input only once the menu is fully up.
							int count = menuGroup.getChildCount();
							for (int n = 0; n < count; n++) {
								menuGroup.getChild(n).setInputEnabled(true);
							}
						}

					}).startIn(tweenManager);
			
			// Pan cam to fit menu
			Tween.create(menuGroup, -1, 1)
				.setDelay(.5f)
				.from(cameraPan.y)
				.to((centerPanel.getHeight() + menuBackdrop.getHeight()) / 2.6f)
				.setEasing(Interpolation.pow2Out)
				.setUpdateListener(new Tween.UpdateListener() {
					
					@Override
					public void onUpdate(Object target, Tween tween, float[] value, float delta, float elapsed) {
						// Pan goes to (1000 + 600) / 2.6, about 615, for a centre panel 1000 deep
						// and a backdrop 600 high. The tween targets menuGroup, so
						// killTarget(menuGroup) on the next toggle stops it too.
						cameraPan.y = value[0];
						updateCamera();
					}
				})
				.startIn(tweenManager);
				
		} else {

			// Clear animations on the menu group, for restarting hide/show anims mid-stream.
			tweenManager.killTarget(menuGroup);
			tweenManager.killTarget(leftSection);
			
			// Home latch
			menuOpen = false;
			
			// Close latch
			Tween.create(leftSection, 19, 0.5f)
				.setDelay(2f)
				.to(90-180+0)
				.setEasing(Interpolation.pow2Out)
				.startIn(tweenManager);

			// The lid closes 2 s later, once the menu's 2 s drop has run.
			Tween.create(leftSection, 1, 0.5f)
				.setDelay(2f)
				.to(lidFrontShadow.getY() + 0.1f)
				.setEasing(Interpolation.pow5In)
				.startIn(tweenManager);
			
			// Hide menu cards and menu
			Tween.create(menuGroup, 1, 2)
				.to(centerPanel.getY() + centerPanel.getHeight() - menuGroup.getHeight() - 5)
				.setEasing(Interpolation.pow2Out)
				.setListener(new TweenListener() {
	
					@Override
					public void onComplete(Tween tween) {
						
						// Cards stop drawing and controls lose input only after the menu is down.
						hideCards = true;
						int count = menuGroup.getChildCount();
						for (int n = 0; n < count; n++) {
							menuGroup.getChild(n).setInputEnabled(false);
						}
					}
	
				}).startIn(tweenManager);
			
			// Pan cam to return to top.
			Tween.create(menuGroup, -1, 1)
				.setDelay(0.5f)
				.from(cameraPan.y)
				.to(0)
				.setEasing(Interpolation.pow2Out)
				.setUpdateListener(new Tween.UpdateListener() {
					
					@Override
					public void onUpdate(Object target, Tween tween, float[] value, float delta, float elapsed) {
						// Pan returns to 0 after 0.5 s.
						cameraPan.y = value[0];
						updateCamera();
					}
				})
				.startIn(tweenManager);

		}
		
	}
	

	/**
	 * Lays out both equalizer decks inside menuBackdrop and wires their input. hz has 10 names, so
	 * count must be 10 or less, and initialLeft and initialRight need at least count entries.
	 */
	private void buildEqualizer(boolean leftEnabled, boolean rightEnabled, int count, double minDb, double maxDb,
			double[] initialLeft, double[] initialRight,
			String labelLeft, String labelRight,
			String okayLabel, String cancelLabel) {
		// Stored for the slider filter and handleMessage(35/36).
		this.maxDb = maxDb;
		this.minDb = minDb;
		TextureRegion bg = atlas.findRegion("eqBarBg");
		// The two decks need count band backgrounds each, so 2 * count widths in all, with 30
		// between each.
		float midWidth = bg.getRegionWidth() * count * 2f;
		float midPadding = 30f * count * 2f;

		bottomLabel.setHalfHeight(bottomLabel.getHeight());
		dbDownButton.setHalfHeight(0f);
		GameUtils.halveSize(true, false, bottomLabel, centerLabel, dbDownButton);

		// The total is bands plus scale labels plus gaps plus a 75 margin at each side; maxInside
		// is the span across the deck panels less 50.
		float totalWidth = midWidth + bottomLabel.getWidth() + midPadding + 75f + 75f;
		float maxInside = (deckRightPanel.getX() + deckRightPanel.getWidth() - deckLeftPanel.getX()) - 50f;
		float spaceX;
		if (totalWidth > maxInside) { //width of equalizer tabs is bigger than the spacing above decks
			// The gaps absorb the overflow. Example: bands 40 wide, count 10 and labels 40 give
			// 800 + 40 + 600 + 150 = 1590, which fits, so spaceX stays 30.
			midPadding -= totalWidth - maxInside;
			spaceX = midPadding / (count * 2f);
		} else {
			spaceX = 30f;
			maxInside = totalWidth;
		}

		// The backdrop widens and the group recentres when needed; otherwise the spare width
		// spreads into the gaps, and (1600 - 1590 + 600) / 20 gives 30.5.
		if (maxInside > menuBackdrop.getWidth()) {
			menuBackdrop.setWidth(maxInside);
			menuGroup.setX(-menuBackdrop.getWidth() / 2f);
		} else {
			spaceX = (menuBackdrop.getWidth() - maxInside + midPadding) / (count * 2f);
		}

		// Centre of the backdrop, with the controls' z 5 above its top face.
		float buttonX = menuBackdrop.getX() + menuBackdrop.getWidth() / 2f;
		float range = menuBackdrop.getZ() + menuBackdrop.getDepth() + 5f;
		float eqLogoY = menuBackdrop.getY() + menuBackdrop.getHeight() - 110f;

		// The EQ buttons sit 20 to either side of the centre, 110 below the backdrop's top.
		eqButtonLeft.setPosition(buttonX - eqButtonLeft.getHalfWidth() - 20f, eqLogoY, range);
		eqButtonRight.setPosition(buttonX + eqButtonRight.getHalfWidth() + 20f, eqLogoY, range);

		// Initial on states, shown without animation.
		eqButtonLeft.setOn(leftEnabled);
		eqButtonRight.setOn(rightEnabled);
		animateLabelOffset(eqButtonLeft, false);
		animateLabelOffset(eqButtonRight, false);
		menuGroup.addChild(eqButtonLeft);
		cards.add(eqButtonLeft);
		menuGroup.addChild(eqButtonRight);
		cards.add(eqButtonRight);

		labelScale = (350f - 68f) + dbLabelLeft.getHalfWidth();
		dbLabelLeft.setText(labelLeft);
		dbLabelRight.setText(labelRight);
		GameUtils.trimText(dbLabelLeft, labelScale);
		GameUtils.trimText(dbLabelRight, labelScale);

		leftField.setWidth(350f);
		rightField.setWidth(350f);
		// Preset fields sit 20 outside each EQ button; the left field is left-anchored, so it ends
		// 20 before its button.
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

		// The menu's controls go to picker.
		picker.addNode(eqButtonLeft);
		picker.addNode(eqButtonRight);
		picker.addNode(leftField);
		picker.addNode(rightField);

		// The lid matches the backdrop's width, and its shadow is 20 wider.
		leftSection.setWidth(menuBackdrop.getWidth());
		lidFrontShadow.setWidth(leftSection.getWidth() + 20f);

		leftSection.setHalfWidth(leftSection.getWidth() / 2f);
		lidFrontShadow.setHalfWidth(lidFrontShadow.getWidth() / 2f);

		leftField.withPointFilter(new BoxShape.PointFilter() {

			@Override
			public boolean test(BoxShape node, Vector3 relPos, PickQuery pointer) {
				// Press highlights. A release over the field (3) dispatches message 30 with the
				// touch's screen position, then falls into case 4 to clear the highlight; a
				// release elsewhere only clears it.
				switch (pointer.flags) {
					case 1:
						leftField.setColor(palette.accent);
						dbLabelLeft.setColor(palette.accent);
						break;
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
				// Same as the left field, with message 31.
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

		BoxShape.PointFilter sliderFilter = new BoxShape.PointFilter() {

			@Override
			public boolean test(BoxShape node, Vector3 relPos, PickQuery query) {
				// One filter serves every band: appIndex picks the band, 0..count-1 on deck A and
				// count..2*count-1 on deck B.
				int index = node.getAppIndex();
				// The touch height is clamped to 23 inside each end of the band, then scaled into
				// minDb..maxDb. Example: on -12..12, a touch three quarters up gives 6 dB.
				float min = node.getY() + 23f, max = node.getY() + node.getHeight() - 23f;
				boolean isLeft = true;
				if (index >= leftKnobs.length) {
					index -= leftKnobs.length;
					isLeft = false;
				}

				float level = relPos.y;
				if (level < min) level = min;
				else if (level > max) level = max;
				float factor = (level - min) / (max - min);
				double db = factor * (DeskScreen.this.maxDb - DeskScreen.this.minDb);
				db += DeskScreen.this.minDb;
				String label = GameUtils.truncateDecimals(db, 2) + "db";

				// Press and drag move the handle, ease the bar to its new height, show the pop-up
				// and send the value with a false final flag; a release sends it with true and
				// hides the pop-up.
				switch (query.flags) {
					case 1:
					case 2:
						if (isLeft) {
							leftHandles[index].setY(level);

							tweenManager.killTarget(leftBars[index]);
							Tween.create(leftBars[index], 7, 0.5f).to(barHeight * factor).setEasing(
									Interpolation.pow2Out).startIn(tweenManager);

							drawPanel(label, true, leftHandles[index].getX(), leftHandles[index].getY(),
									leftHandles[index].getZ() + leftHandles[index].getDepth());
							screen.game.consumeEvent(31, new Object[] { db, index, false });
						} else {
							rightHandles[index].setY(level);

							tweenManager.killTarget(rightBars[index]);
							Tween.create(rightBars[index], 7, 0.5f).to(barHeight * factor).setEasing(
									Interpolation.pow2Out).startIn(tweenManager);

							drawPanel(label, true, rightHandles[index].getX(), rightHandles[index].getY(),
									rightHandles[index].getZ() + rightHandles[index].getDepth());
							screen.game.consumeEvent(32, new Object[] { db, index, false });
						}
						break;
					case 3:
					case 4:
						if (isLeft)
							screen.game.consumeEvent(31, new Object[] { db, index, true });
						else
							screen.game.consumeEvent(32, new Object[] { db, index, true });
						drawPanel(null, false, 0f, 0f, 0f);
						break;
				}
				return true;
			}
		};

		leftKnobs = new TextureSprite[count];
		rightKnobs = new TextureSprite[count];
		leftBars = new TextureSprite[count];
		rightBars = new TextureSprite[count];
		leftBandLabels = new TextureSprite[count];
		rightBandLabels = new TextureSprite[count];

		leftHandles = new TintedTaperedBox[count];
		rightHandles = new TintedTaperedBox[count];

		// Handle size, copied for each handle.
		Vector3 box = new Vector3(100f, 40f, 80f);
		TextureRegion sideOverlay = atlas.findRegion("sliderNoobTopOverlay");
		TextureRegion frontOverlay = atlas.findRegion("sliderNoobSideOverlayV");
		TextureRegion white = atlas.findRegion("whitebox64");
		// The overlays are trimmed by 8 on two sides and the white box by 30 for the handle faces.
		sideOverlay = GameUtils.shrinkRegion(sideOverlay, 8, 0, 8, 0);
		frontOverlay = GameUtils.shrinkRegion(frontOverlay, 8, 0, 8, 0);
		white = GameUtils.shrinkRegion(white, 30);
		barOffset = 13f;

		float xLeft = menuBackdrop.getX() + menuBackdrop.getWidth() / 2f;
		// Bands start 110 above the backdrop's base.
		float eqBarDepth = menuBackdrop.getY() + 110f;
		// Scale marks at the bottom, middle and top of the band height.
		dbDownButton.setPosition(xLeft, eqBarDepth, range);
		centerLabel.setPosition(xLeft, bg.getRegionHeight() / 2f + eqBarDepth, range);
		bottomLabel.setPosition(xLeft, bg.getRegionHeight() + eqBarDepth, range);

		menuGroup.addChild(dbDownButton);
		cards.add(dbDownButton);
		menuGroup.addChild(centerLabel);
		cards.add(centerLabel);
		menuGroup.addChild(bottomLabel);
		cards.add(bottomLabel);

		// Deck B's bands start past the scale labels and one gap.
		float xRight = xLeft + (bottomLabel.getHalfWidth() + spaceX);
		TextureRegion rail = atlas.findRegion("eqBar");
		rail = GameUtils.shrinkRegion(rail, 0, 9, 0, 9);

		// Set from the first band's height; every band shares it.
		barHeight = 0f;

		// Band label regions; count must not exceed these ten.
		String[] hz = { "hz31", "hz63", "hz125", "hz250", "hz500", "khz1", "khz2", "khz4", "khz8", "khz16" };
		for (int i = 0; i < count; i++) {
			leftKnobs[i] = new TextureSprite(bg);
			rightKnobs[i] = new TextureSprite(bg);
			leftBars[i] = new TextureSprite(rail);
			rightBars[i] = new TextureSprite(rail);
			leftHandles[i] = new TintedTaperedBox(0.1f, 0.4f, new Vector3(box), white, white, frontOverlay, sideOverlay);
			rightHandles[i] = new TintedTaperedBox(0.1f, 0.4f, new Vector3(box), white, white, frontOverlay, sideOverlay);
			leftBandLabels[i] = new TextureSprite(atlas.findRegion(hz[i]));
			rightBandLabels[i] = new TextureSprite(atlas.findRegion(hz[i]));
			leftBandLabels[i].setHalfWidthAndHeight(leftBandLabels[i].getWidth() / 2f, 0f);
			rightBandLabels[i].setHalfWidthAndHeight(leftBandLabels[i].getHalfWidth(), 0f);

			leftKnobs[i].setHalfHeight(0f);
			leftBars[i].setHalfHeight(0f);
			rightKnobs[i].setHalfHeight(0f);
			rightBars[i].setHalfHeight(0f);

			// appIndex tells the shared filter which band and deck a touch is on.
			leftKnobs[i].setAppIndex(i);
			rightKnobs[i].setAppIndex(count + i);

			// Deck A's bands run right from 75 inside the backdrop's left edge, one band width
			// plus spaceX apart.
			float x = menuBackdrop.getX() + 75f + leftKnobs[i].getHalfWidth() + (leftKnobs[i].getWidth() + spaceX) * i;
			float y = eqBarDepth;
			leftKnobs[i].setPosition(x, y, range);
			rightKnobs[i].setPosition(rightKnobs[i].getHalfWidth() + xRight + (leftKnobs[i].getWidth() + spaceX) * i, eqBarDepth, range);

			leftBars[i].setPosition(leftKnobs[i].getX(), leftKnobs[i].getY() + barOffset, 1f + range);
			rightBars[i].setPosition(rightKnobs[i].getX(), rightKnobs[i].getY() + barOffset, 1f + range);

			// Band labels sit 20 below their band.
			leftBandLabels[i].setPosition(//
					leftKnobs[i].getX(), //
					leftKnobs[i].getY() - leftBandLabels[i].getHeight() - 20f, //
					leftKnobs[i].getZ());
			rightBandLabels[i].setPosition(rightKnobs[i].getX(), leftBandLabels[i].getY(), leftBandLabels[i].getZ());

			leftBars[i].setColor(palette.accent);
			rightBars[i].setColor(palette.accent);

			setStepColors(leftHandles[i], true);
			setStepColors(rightHandles[i], true);

			if (barHeight == 0f)
				barHeight = leftKnobs[i].getHeight() - barOffset - barOffset;

			// Example: on -12..12, an initial 0 fills half of barHeight.
			float factor = (float) ((initialLeft[i] - minDb) / (maxDb - minDb));
			leftBars[i].setHeight(factor * barHeight);

			factor = (float) ((initialRight[i] - minDb) / (maxDb - minDb));
			rightBars[i].setHeight(factor * barHeight);

			// Handles sit on top of their bars.
			leftHandles[i].setPosition(leftBars[i].getX(), leftBars[i].getY() + leftBars[i].getHeight(), leftBars[i].getZ() + 6f);
			rightHandles[i].setPosition(rightBars[i].getX(), rightBars[i].getY() + rightBars[i].getHeight(), rightBars[i].getZ() + 6f);

			menuGroup.addChild(leftKnobs[i]);
			cards.add(leftKnobs[i]);
			menuGroup.addChild(rightKnobs[i]);
			cards.add(rightKnobs[i]);
			menuGroup.addChild(leftBars[i]);
			cards.add(leftBars[i]);
			menuGroup.addChild(rightBars[i]);
			cards.add(rightBars[i]);
			menuGroup.addChild(leftHandles[i]);
			cards.add(leftHandles[i]);
			menuGroup.addChild(rightHandles[i]);
			cards.add(rightHandles[i]);
			menuGroup.addChild(leftBandLabels[i]);
			cards.add(leftBandLabels[i]);
			menuGroup.addChild(rightBandLabels[i]);
			cards.add(rightBandLabels[i]);

			leftKnobs[i].withPointFilter(sliderFilter);
			rightKnobs[i].withPointFilter(sliderFilter);

			picker.addNode(leftKnobs[i]);
			picker.addNode(rightKnobs[i]);
		}

		// Menu controls take no input until animateMenu raises the menu.
		for (int i = 0, n = menuGroup.getChildCount(); i < n; i++)
			menuGroup.getChild(i).setInputEnabled(false);
	}

	@Override
	public Object transformMessage(int message, Object payload) {
		// 59 returns the view as six comma-separated values (pan x, y, z, then rotation x, y, z),
		// the format handleMessage(59) parses; 86 and 87 say whether the left and right sampler
		// panels are out. Anything else goes to the superclass.
		switch (message) {
			case 59:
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

    @Override
    public boolean handleMessage(int message, Object tag) {
        // Returns false for ids not handled here. Several cases queue a timer on store, so the
        // change is applied during render's store.update.
        boolean handled = true;

        switch (message) {

            case 9: {
                // Removing before adding keeps only one crossfader update pending; a newer value
                // replaces one not yet applied.
                store.remove(glState);
                store.add(glState.setTag(tag));
                break;
            }

            case 10: {
                try {
                    // tag must be a Double; anything else is printed and ignored, leaving the old
                    // scale.
                    leftTimeScale = (double) tag;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            }

            case 11: {
                try {
                    rightTimeScale = (double) tag;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            }


            case 13: {
                // tag must be a Float. Example: a track base of -280 and level 0.5 put the handle
                // at -280 + 13 + 100 = -167 and the fill 100 high.
                progressA = (float) tag;

                float TRACK_TOP = barTrackA.getY() + 13;
                float TRACK_BOTTOM = barTrackA.getY() + barTrackA.getHeight() - 13;

                float newY = TRACK_TOP + (TRACK_BOTTOM - TRACK_TOP) * progressA;
                barA.setY(newY);

                barFillA.setHeight(timeScale * progressA);

                break;
            }

            case 14: {
                progressB = (float) tag;

                float TRACK_TOP = barTrackB.getY() + 13;
                float TRACK_BOTTOM = barTrackB.getY() + barTrackB.getHeight() - 13;
                float newY = TRACK_TOP + (TRACK_BOTTOM - TRACK_TOP) * progressB;
                barB.setY(newY);

                barFillB.setHeight(timeScale * progressB);

                break;
            }

            case 15: {
                // tag is the step index, 0..7; the marker is laid out at once.
                int index = (int) tag;
                loopStepsLeft.setAppIndex(index);
                layoutStepMarker(1);

                break;
            }

            case 20: {
                int index = (int) tag;
                loopStepsRight.setAppIndex(index);
                layoutStepMarker(2);

                break;
            }


            case 25: {
                // pairs of (knob id, value)
                Object[] data = (Object[]) tag;
                for (int i = 0; i < data.length; i+=2) {
                    int which = (int) data[i];
                    ColumnLayout knob = null;

                    // Values must be Floats; ids outside 1..12 are skipped.
                    float p = (float) data[i + 1];


                    switch (which) {
                        case 1: {
                            knob = filterKnobLeft;
                            break;
                        }
                        case 2: {
                            knob = filterKnobRight;
                            break;
                        }
                        case 3: {
                            knob = bassKnobLeft;
                            break;
                        }
                        case 4: {
                            knob = bassKnobRight;
                            break;
                        }
                        case 5: {
                            knob = midKnobLeft;
                            break;
                        }
                        case 6: {
                            knob = midKnobRight;
                            break;
                        }
                        case 7: {
                            knob = hiKnobLeft;
                            break;
                        }
                        case 8: {
                            knob = hiKnobRight;
                            break;
                        }
                        case 9: {
                            knob = gainKnobLeft;
                            break;
                        }
                        case 10: {
                            knob = gainKnobRight;
                            break;
                        }
                        case 11: {
                            knob = fxKnobLeft;
                            break;
                        }
                        case 12: {
                            knob = fxKnobRight;
                            break;
                        }

                    }

                    if (knob != null) {
                        TintedCylinder shadow = (TintedCylinder) knob.stackedItems.get(3);
                        RadialSprite track = (RadialSprite) knob.stackedItems.get(1);

                        Slider slider = (Slider) knob.getUserData();
                        // setValue clamps the value, and the body's length and the arc's angle
                        // follow it: a plain knob at 0.25 gets length 247.5 and angle 67.5, and a
                        // centred knob at 0 gets angle 0.
                        slider.setValue(p);

                        float length = slider.getDisplayPosition();
                        shadow.setLength(length);

                        float angle = slider.getDisplayOffset();
                        track.setAngle(angle);
					}
				}
            }

            break;

            case 29: {
                // Master volume: the arc angle is 270 * p and the body's length 315 minus that, so
                // p 0.5 gives 135 and 180.
                float p = (float) tag;

                TintedCylinder shadow = (TintedCylinder) volumeKnob.stackedItems.get(3);
                RadialSprite track = (RadialSprite) volumeKnob.stackedItems.get(1);

                Slider slider = (Slider) volumeKnob.getUserData();

                float angle = (maxRange - minRange) * p;

                track.setAngle(angle);
                slider.setValue(p);

				shadow.setLength(maxRange - angle);

                break;
            }


            case 35: {
                // Deck A's preset: data[0] is the label text, trimmed through a queued timer, and
                // data[1] the band levels; the EQ switch is turned on if it was off.
                Object[] data = (Object[]) tag;
                setLabelText(dbLabelLeft, (String) data[0], labelScale);
                double[] dbCues = (double[]) data[1];

                for (int i = 0; i < dbCues.length; i++) {
                    // Normalizes each level into minDb..maxDb with no clamping. With minDb -60 and
                    // maxDb 0, a level of -15 gives 0.75 of barHeight. maxDb must differ from
                    // minDb, and dbCues must not be longer than leftBars or leftHandles.
                    float scale = (float) ((dbCues[i] - minDb) / (maxDb - minDb));
                    leftBars[i].setHeight(scale * barHeight);
                    leftHandles[i].setY(leftBars[i].getY() + leftBars[i].getHeight());
                }

                if (!eqButtonLeft.isOn()) {
                    eqButtonLeft.setOn(true);
                    animateLabelOffset(eqButtonLeft, true);
                }

                break;
            }
            case 36: {
                // Deck B's preset, by the same rules.
                Object[] data = (Object[]) tag;
                setLabelText(dbLabelRight, (String) data[0], labelScale);


                double[] dbCues = (double[]) data[1];


                for (int i = 0; i < dbCues.length; i++) {
                    float scale = (float) ((dbCues[i] - minDb) / (maxDb - minDb));

                    rightBars[i].setHeight(scale * barHeight);
                    rightHandles[i].setY(rightBars[i].getY() + rightBars[i].getHeight());
                }

                if (!eqButtonRight.isOn()) {
                    eqButtonRight.setOn(true);
                    animateLabelOffset(eqButtonRight, true);
                }

                break;
            }

            case 37: {

                break;
            }


            case 38: {

                break;
            }


            case 41: {
                // data holds looping, whether loop-in is set and, while looping, the loop's start
                // and end as Doubles.
                Object[] data = (Object[]) tag;

                boolean loopingLeft = (boolean) data[0];
                loopInSetLeft = (boolean) data[1];

                if (loopingLeft) {
                    rangeStartA = (double) data[2];
                    rangeEndA = (double) data[3];
                }

                // The field is compared before it is overwritten below, so loopModeLeft resets only
                // when the mode actually changes. The local variable shadows the field, which is
                // why the assignment uses this.
                if (this.loopingLeft != loopingLeft) {
                    loopModeLeft = 0;
                }

                this.loopingLeft = loopingLeft;

                // Lights reset to amber; the blinkers recolor them on their next half cycle.
                loopInLeft.setColor(palette.amber);
                loopOutLeft.setColor(palette.amber);

                break;
            }


            case 42: {
                // Deck B's loop state, by the same rules.
                Object[] data = (Object[]) tag;

                boolean loopingRight = (boolean) data[0];
                loopInSetRight = (boolean) data[1];

                if (loopingRight) {
                    rangeStartB = (double) data[2];
                    rangeEndB = (double) data[3];
                }

                if (this.loopingRight != loopingRight) {
                    loopModeRight = 0;
                }

                this.loopingRight = loopingRight;

                loopInRight.setColor(palette.amber);
                loopOutRight.setColor(palette.amber);

                break;
            }

            case 43: {

                // Deck A's turn time, shown with decimals between 0 and 2 (1.5 gives "1.5s") and
                // truncated otherwise (12.7 gives "12s"); tag must be a Float.
                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        durationA = (float) this.tag;
                        if (durationA > 0 && durationA < 2.0) {
                            fadeTime20Label.setText(durationA + "s");
                        } else {
                            fadeTime20Label.setText(((int) (durationA)) + "s");
                        }
                        fadeTime20Label.setHalfWidth(fadeTime20Label.getWidth() / 2);
                    }
                }.setTag(tag));


                break;
            }

            case 44: {

                // Deck B's turn time, by the same rules.
                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        durationB = (float) this.tag;
                        if (durationB > 0 && durationB < 2) {
                            fadeTime6Label.setText(durationB + "s");
                        } else {
                            fadeTime6Label.setText(((int) (durationB)) + "s");
                        }
                        fadeTime6Label.setHalfWidth(fadeTime6Label.getWidth() / 2);

                    }
                }.setTag(tag));


                break;
            }

            case 47: {
                // Sets the auto-fade switch and its label without animation and without sending an
                // event back.
                autoFadeButton.setOn((boolean) tag);
                animateLabelOffset(autoFadeButton, false);

                break;
            }

            case 55: {

                // A third time label, always shown in whole seconds.
                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        float t = (float) this.tag;
                        fadeTime10Label.setText(((int) (t)) + "s");
                        fadeTime10Label.setHalfWidth(fadeTime10Label.getWidth() / 2);

                    }
                }.setTag(tag));


                break;
            }

            case 56: {
                dirty = (boolean) tag;

                break;
            }


            case 57: {

                animating = (boolean) tag;

                break;
            }

            case 58: {

                // Returns the view to zero pan and rotation over 0.5 s.
                animateCamera(.5f, new Vector3(0, 0, 0), new Vector3(0, 0, 0));

                break;
            }

            case 59: {
                // tag is {"px,py,pz,rx,ry,rz", force}, as transformMessage(59) builds it.
                try {
                    if (tag != null) {
                        boolean ignoreDelay = (boolean) ((Object[]) tag)[1];

                        String[] array = ((String) ((Object[]) tag)[0]).split(",");
                        float[] posFloat = {Float.parseFloat(array[0]), Float.parseFloat(array[1]), Float.parseFloat(array[2]),
                                Float.parseFloat(array[3]), Float.parseFloat(array[4]), Float.parseFloat(array[5])};


                        boolean zeroValues = true;


                        for (float aPosFloat : posFloat) {
                            if (aPosFloat != 0) {
                                zeroValues = false;
                                break;
                            }
                        }

                        // an all-zero camera target without the force flag replays the intro instead
                        if (zeroValues && !ignoreDelay) {

                            startIntroTweens();

                        }
                        else {
                            animateCamera(.5f, new Vector3(posFloat[0], posFloat[1], posFloat[2]), new Vector3(posFloat[3], posFloat[4], posFloat[5]));
                        }
                    }
                } catch (Exception ex) {
                    // malformed camera values are ignored
                }
                break;
            }


            case 61: {
                // Shuffle lights for decks A and B.
                shuffleLeft.setOn((boolean) tag);

                break;
            }

            case 62: {
                shuffleRight.setOn((boolean) tag);

                break;
            }

            case 63: {
                // Repeat state 0..2 for deck A; 64 does the same for deck B.
                applyRepeatIcon(1, (int) tag);

                break;
            }

            case 64: {

                applyRepeatIcon(2, (int) tag);

                break;
            }

            case 65: {

                // Like case 9: only one tempo update stays pending per deck.
                store.remove(onStartA);
                store.add(onStartA.setTag(tag));

                break;
            }


            case 66: {

                store.remove(onStartB);
                store.add(onStartB.setTag(tag));

                break;
            }




            case 71: {
                // data holds the BPM base and the pending flag; deck A's label is redrawn.
                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        Object[] tagArray = (Object[]) this.tag;
                        delayA = (float) tagArray[0];
                        leftBpmPending = (boolean) tagArray[1];

                        updateBpmLabel(0);

                    }
                }.setTag(tag));


                break;
            }

            case 72: {
                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        Object[] tagArray = (Object[]) this.tag;
                        delayB = (float) tagArray[0];
                        loopB = (boolean) tagArray[1];

                        updateBpmLabel(1);

                    }
                }.setTag(tag));


                break;
            }

            case 79: {

                // "x,y" from panelMove's release or from the game. (0, 0) is ignored; the group
                // jumps there at once only while the panel is out, and otherwise the next show
                // glides to it.
                if (tag != null) {
                    try {
                        String[] array = ((String) tag).split(",");
                        float[] posFloat = {Float.parseFloat(array[0]), Float.parseFloat(array[1])};

                        if (posFloat[0] != 0 || posFloat[1] != 0) {
                            fxDragLeft.x = posFloat[0];
                            fxDragLeft.y = posFloat[1];

                            if (slotAActive) {
                                fxGroupLeft.setPositionXY(fxDragLeft.x, fxDragLeft.y);
                            }
                        }
                    } catch (Exception ex) {
                        // malformed positions are ignored
                    }

                }
                break;
            }

            case 80: {
                // Deck B's FX panel, by the same rules.
                if (tag != null) {
                    try {
                        String[] array = ((String) tag).split(",");
                        float[] posFloat = {Float.parseFloat(array[0]), Float.parseFloat(array[1])};

                        if (posFloat[0] != 0 || posFloat[1] != 0) {
                            fxDragRight.x = posFloat[0];
                            fxDragRight.y = posFloat[1];

                            if (slotBActive) {
                                fxGroupRight.setPositionXY(fxDragRight.x, fxDragRight.y);
                            }
                        }
                    } catch (Exception ex) {
                        // malformed positions are ignored
                    }
                }
                break;
            }

            case 81: {
                // {on, name, amount, volume}. On starts a pulsing ring (scale 1 to 0.75 over 0.25
                // s, back and forth); off fades the ring out over 0.5 s. The pad point is then
                // placed from amount and volume.
                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        Object[] tagArray = (Object[]) this.tag;

                        if ((boolean) tagArray[0]) {
                            fxEnableLeft.setOn(true);
                            animateLabelOffset(fxEnableLeft, false);


                            tweenManager.killTarget(fxRoundLeft);
                            fxRoundLeft.setAlpha(1);


                            Tween.create(fxRoundLeft, 14, .25f).from(1, 1).to(.75f, .75f)
                                    .setYoyo(true).setRepeatCount(-1)
                                    .setEasing(Interpolation.pow2)
                                    .startIn(tweenManager);

                        } else {
                            fxEnableLeft.setOn(false);
                            animateLabelOffset(fxEnableLeft, false);

                            selectingA = false;

                            tweenManager.killTarget(fxRoundLeft);

                            Tween.create(fxRoundLeft, 5, .5f).to(0)
                                    .startIn(tweenManager);

                        }

                        fxNameLeft.setText((String) tagArray[1]);


                        // Values 0..1 map to cells 0..20, and 1.0 gives 21, clamped to 20. amount
                        // picks the cell up the pad and volume the cell across: 0.75 and 0.25 give
                        // cells 15 and 5, so the point sits about 177 up and 63 across.
                        int x = (int) ((double) tagArray[2] * (gridSize + 1));
                        int y = (int) ((double) tagArray[3] * (gridSize + 1));

                        if (y > gridSize) {
                            y = gridSize;
                        }

                        if (x > gridSize) {
                            x = gridSize;
                        }

                        selectedCellA[0] = y;
                        selectedCellA[1] = x;

                        TextureSprite pointA = fxPointLeft;

                        pointA.setPositionXY(fxGraphLeft.getX() + y * cellSize + cellSize / 2, fxGraphLeft.getY() + x * cellSize + cellSize / 2);

                        fxLineHLeft.setY(pointA.getY());
                        fxLineVLeft.setX(pointA.getX());


                        fxRoundLeft.setPositionXY(pointA.getX(), pointA.getY());

                    }
                }.setTag(tag));


                break;
            }

            case 82: {

                // Deck B's FX state, by the same rules.
                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        Object[] tagArray = (Object[]) this.tag;

                        if ((boolean) tagArray[0]) {
                            fxEnableRight.setOn(true);
                            animateLabelOffset(fxEnableRight, false);

                            tweenManager.killTarget(fxRoundRight);
                            fxRoundRight.setAlpha(1);


                            Tween.create(fxRoundRight, 14, .25f).from(1, 1).to(.75f, .75f)
                                    .setYoyo(true).setRepeatCount(-1)
                                    .setEasing(Interpolation.pow2)
                                    .startIn(tweenManager);

                        } else {
                            fxEnableRight.setOn(false);
                            animateLabelOffset(fxEnableRight, false);

                            selectingB = false;


                            tweenManager.killTarget(fxRoundRight);

                            Tween.create(fxRoundRight, 5, .5f).to(0)
                                    .startIn(tweenManager);

                        }

                        fxNameRight.setText((String) tagArray[1]);

                        int x = (int) ((double) tagArray[2] * (gridSize + 1));
                        int y = (int) ((double) tagArray[3] * (gridSize + 1));

                        if (y > gridSize) {
                            y = gridSize;
                        }

                        if (x > gridSize) {
                            x = gridSize;
                        }

                        selectedCellB[0] = y;
                        selectedCellB[1] = x;

                        TextureSprite pointB = fxPointRight;

                        pointB.setPositionXY(fxGraphRight.getX() + y * cellSize + cellSize / 2, fxGraphRight.getY() + x * cellSize + cellSize / 2);

                        fxLineHRight.setY(pointB.getY());
                        fxLineVRight.setX(pointB.getX());

                        fxRoundRight.setPositionXY(pointB.getX(), pointB.getY());
                    }
                }.setTag(tag));

                break;
            }

            case 88: {

                // Deck A's sampler panel position, by the same rules as case 79.
                if (tag != null) {
                    try {
                        String[] array = ((String) tag).split(",");
                        float[] posFloat = {Float.parseFloat(array[0]), Float.parseFloat(array[1])};

                        if (posFloat[0] != 0 || posFloat[1] != 0) {
                        samplerDragLeft.x = posFloat[0];
                        samplerDragLeft.y = posFloat[1];

                            if (muted) {
                                samplerGroupLeft.setPositionXY(samplerDragLeft.x, samplerDragLeft.y);
                            }
                        }
                    } catch (Exception ex) {
                        // malformed positions are ignored
                    }
                }

                break;
            }

            case 89: {
                if (tag != null) {
                    try {
                        String[] array = ((String) tag).split(",");
                        float[] posFloat = {Float.parseFloat(array[0]), Float.parseFloat(array[1])};

                        // (0, 0) is ignored. The position is stored even while samplerGroupRight stays
                        // put.
                        if (posFloat[0] != 0 || posFloat[1] != 0) {
                            samplerDragRight.x = posFloat[0];
                            samplerDragRight.y = posFloat[1];

                            if (hidden) {
                                samplerGroupRight.setPositionXY(samplerDragRight.x, samplerDragRight.y);
                            }
                        }
                    } catch (Exception ex) {
                        // malformed positions are ignored
                    }
                }

                break;
            }

            case 92: {

                // tag must be a Boolean.
                keyLockLeft.setOn((boolean) tag);

                // Visibility is set first. The result of isOn then chooses between the
                // accent color and defaultColor.
                if (keyLockLeft.isOn()) {
                    keyLockLeft.setColor(palette.accent);
                } else {
                    keyLockLeft.setColor(defaultColor);
                }

                break;
            }

            case 93: {

                keyLockRight.setOn((boolean) tag);

                if (keyLockRight.isOn()) {
                    keyLockRight.setColor(palette.accent);
                } else {
                    keyLockRight.setColor(defaultColor);
                }

                break;
            }

            default: {
                handled = false;
            }
        }

        return handled;
    }

	@Override
	public boolean isTransitioning() {
		if(super.isTransitioning())
			return true;
		
		return false;
	}

	@Override
	public boolean routeMessage(Message msg) {
		// Handles asset and list messages after the superclass declines them, returning true for
		// each id handled here.
		if(super.routeMessage(msg)) 
			return true;
		
		switch(msg.type) {
		case 23:
			// New title texture for deck A: the old texture is disposed, and a new sprite,
			// left-anchored 10 inside the title panel, replaces the old one.
			if(msg.data != null) {
				if(leftTitleTexture != null)
					leftTitleTexture.dispose();
				
				// The tween on the old sprite must be killed before replacing it. Its listener
				// writes through the leftTitleSprite field and would otherwise keep moving the new sprite's U
				// range.
				if(leftTitleSprite != null)
					tweenManager.killTarget(leftTitleSprite);

				leftTitleTexture = (Texture) msg.data;
				leftTitleSprite = new TextureSprite(leftTitleTexture);
				
				leftTitleSprite.setColor(palette.shadow);
				leftTitleSprite.setPosition(titlePanelLeft.getX() - titlePanelLeft.getHalfWidth() + 10,
						titlePanelLeft.getY(),
						titlePanelLeft.getZ() + 2);

				leftTitleSprite.setHalfWidthAndHeight(0, titlePanelLeft.getHalfHeight() - titlePanelLeft.getHeight() * 0.7f + leftTitleSprite.getHeight()/2f);
				leftTitleSprite.setRotationX(titlePanelLeft.getRotationX());

				float width = titlePanelLeft.getWidth() - 20;

				// A title wider than the panel less 20 is clipped and scrolled. Example: 1340
				// against 940 gives a scale of about 0.70, a 3 s pass, and a U window sliding from
				// 0 to 0.30.
				if(width < leftTitleSprite.getWidth()) {
					float scale = width/leftTitleSprite.getWidth();
					float duration = (leftTitleSprite.getWidth() - width) * 0.0075f;
					leftTitleSprite.setWidth(width);
					
					// too wide to fit: scroll the visible part of the texture back and forth
					Tween.create(leftTitleSprite, -1, duration)
					.setUserData(Float.valueOf(scale))
					.from(0).to(1).setYoyo(true).setRepeatCount(-1).setEasing(Interpolation.pow2)
					.setUpdateListener(new Tween.UpdateListener() {
						@Override
						public void onUpdate(Object owner, Tween tween, float[] values, float resume, float mode) {
							float scale = (Float) tween.getUserData();
							// The window keeps its width, scale, and slides across the unseen 1 -
							// scale.
							float u = (1 - scale) * values[0];
							leftTitleSprite.setU(u);
							leftTitleSprite.setU2(scale + u);

							leftTitleSprite.setRotation(0);
						}
					}).startIn(tweenManager);
				}
			}

			return true;
		case 24:
			// Deck B's title, by the same rules.
			if(msg.data != null) {
				if(rightTitleTexture != null)
					rightTitleTexture.dispose();
				
				if(rightTitleSprite != null)
					tweenManager.killTarget(rightTitleSprite);

				rightTitleTexture = (Texture) msg.data;
				rightTitleSprite = new TextureSprite(rightTitleTexture);

				rightTitleSprite.setColor(palette.shadow);
				rightTitleSprite.setPosition(titlePanelRight.getX() - titlePanelRight.getHalfWidth() + 10,
						titlePanelRight.getY(), 
						titlePanelRight.getZ() + 2);

				rightTitleSprite.setHalfWidthAndHeight(0, titlePanelRight.getHalfHeight() - titlePanelRight.getHeight() * 0.7f + rightTitleSprite.getHeight()/2f);
				rightTitleSprite.setRotationX(titlePanelRight.getRotationX());

				float width = titlePanelRight.getWidth() - 20;
				if(width < rightTitleSprite.getWidth()) {
					float scale = width/ rightTitleSprite.getWidth();
					float duration = (rightTitleSprite.getWidth() - width) * 0.0075f;
					rightTitleSprite.setWidth(width);
					
					Tween.create(rightTitleSprite, -1, duration)
					.setUserData(Float.valueOf(scale))
					.from(0).to(1).setYoyo(true).setRepeatCount(-1).setEasing(Interpolation.pow2)
					.setUpdateListener(new Tween.UpdateListener() {
						@Override
						public void onUpdate(Object owner, Tween tween, float[] values, float resume, float mode) {
							float scale = (Float) tween.getUserData();
							float u = (1 - scale) * values[0];
							rightTitleSprite.setU(u);
							rightTitleSprite.setU2(scale + u);

							rightTitleSprite.setRotation(0);
						}
					}).startIn(tweenManager);
				}
			}

			return true;
		case 25:
			// A shared platter texture, used for both decks unless a deck has its own.
			if(msg.data != null) {
				if(sharedTexture != null)
					sharedTexture.dispose();
				
				sharedTexture = (Texture) msg.data;

				// This fills an empty overlay slot or one drawn from the shared texture, so an
				// overlay already set by case 26 or 27 is kept.
				if(leftPlatterOverlay == null || leftPlatterOverlay.getTexture() != leftOverlayTexture) {
					leftPlatterOverlay = new TextureSprite(sharedTexture);
					leftPlatterOverlay.setWidthAndHeight(overlaySize, overlaySize);
					leftPlatterOverlay.setHalfWidthAndHeight(overlaySize/2, overlaySize/2);
					leftPlatterOverlay.setPosition(leftAnchor.getX(), leftAnchor.getY(),
							leftAnchor.getZ() + leftAnchor.getDepth() + 5);
					leftPlatterOverlay.setRotation(leftAnchor.getRotation());
				}

				if(rightPlatterOverlay == null || rightPlatterOverlay.getTexture() != rightOverlayTexture) {
					rightPlatterOverlay = new TextureSprite(sharedTexture);
					rightPlatterOverlay.setWidthAndHeight(overlaySize, overlaySize);
					rightPlatterOverlay.setHalfWidthAndHeight(overlaySize/2, overlaySize/2);
					rightPlatterOverlay.setPosition(rightAnchor.getX(), rightAnchor.getY(),
							rightAnchor.getZ() + rightAnchor.getDepth() + 5);
					rightPlatterOverlay.setRotation(rightAnchor.getRotation());
				}
			}

			return true;
		case 26:
			// Deck A's own platter texture, placed 5 above the platter's top face at the platter's
			// rotation; null data falls back to the shared texture when there is one.
			if(msg.data != null) {
				if(leftOverlayTexture != null)
					leftOverlayTexture.dispose();
				
				leftOverlayTexture = (Texture) msg.data;
				leftPlatterOverlay = new TextureSprite(leftOverlayTexture);
				leftPlatterOverlay.setWidthAndHeight(overlaySize, overlaySize);
				leftPlatterOverlay.setHalfWidthAndHeight(overlaySize/2, overlaySize/2);
				leftPlatterOverlay.setPosition(leftAnchor.getX(), leftAnchor.getY(),
						leftAnchor.getZ() + leftAnchor.getDepth() + 5);
				leftPlatterOverlay.setRotation(leftAnchor.getRotation());
			}
			else {
				if(sharedTexture != null) {
					leftPlatterOverlay = new TextureSprite(sharedTexture);
					leftPlatterOverlay.setWidthAndHeight(overlaySize, overlaySize);
					leftPlatterOverlay.setHalfWidthAndHeight(overlaySize/2, overlaySize/2);
					leftPlatterOverlay.setPosition(leftAnchor.getX(), leftAnchor.getY(),
							leftAnchor.getZ() + leftAnchor.getDepth() + 5);
					leftPlatterOverlay.setRotation(leftAnchor.getRotation());
				}
			}

			return true;
		case 27:
			// Deck B's own platter texture, by the same rules.
			if(msg.data != null) {
				if(rightOverlayTexture != null)
					rightOverlayTexture.dispose();
				
				rightOverlayTexture = (Texture) msg.data;

				rightPlatterOverlay = new TextureSprite(rightOverlayTexture);
				rightPlatterOverlay.setWidthAndHeight(overlaySize, overlaySize);
				rightPlatterOverlay.setHalfWidthAndHeight(overlaySize/2, overlaySize/2);
				rightPlatterOverlay.setPosition(rightAnchor.getX(), rightAnchor.getY(),
						rightAnchor.getZ() + rightAnchor.getDepth() + 5);
				rightPlatterOverlay.setRotation(rightAnchor.getRotation());
			}
			else {
				if(sharedTexture != null) {
					rightPlatterOverlay = new TextureSprite(sharedTexture);
					rightPlatterOverlay.setWidthAndHeight(overlaySize, overlaySize);
					rightPlatterOverlay.setHalfWidthAndHeight(overlaySize/2, overlaySize/2);
					rightPlatterOverlay.setPosition(rightAnchor.getX(), rightAnchor.getY(),
							rightAnchor.getZ() + rightAnchor.getDepth() + 5);
					rightPlatterOverlay.setRotation(rightAnchor.getRotation());
				}
			}

			return true;
		case 39:
			// Presses and releases the auto-fade switch through its own filter, as a touch would,
			// so its event is sent too.
			autoFadeButton.getPointFilter().test(autoFadeButton, new Vector3(),
					new PickQuery().setFlags((short) 1));
			autoFadeButton.getPointFilter().test(autoFadeButton, new Vector3(),
					new PickQuery().setFlags((short) 3));

			return true;
		case 40:
			// A release on the MENU button toggles the menu.
			eqOpenButton.getPointFilter().test(eqOpenButton, new Vector3(),
					new PickQuery().setFlags((short) 3));
			return true;
			
		case 41:
			// New cue slots for deck A: the trims repaint next frame and the markers are rebuilt.
			leftCues = (ScalePair[]) msg.args;
			leftModeApplied = -1;
			buildCueSprites();
			return true;
		case 42:
			// New cue slots for deck B, handled the same way.
			rightCues = (ScalePair[]) msg.args;
			rightModeApplied = -1;
			buildCueSprites();
			return true;
		case 45:
			// Sampler pads for deck A. Each name has its first space turned into a line break; a
			// selected pad is colored orange, otherwise the color follows index 1, 2 or 3, and any
			// other index keeps the old color. data sets the volume position. args needs at least
			// four entries.
			NamedIndex[] leftOpts = (NamedIndex[]) msg.args;

			for(int i = 0; i < leftLabels.length; i++) {
				leftLabels[i].setText(leftOpts[i].name.replaceFirst(" ", "\n"));
				leftLabels[i].setHalfWidthAndHeight(leftLabels[i].getWidth()/2, leftLabels[i].getHeight()/2);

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

			// Same 16 / 228 run as moveFader: a value of 0.5 puts the scroller 114 above the low
			// end and the bar at 130.
			float leftBarMin = leftPanel.getY() + 16;
			float leftBarMax = leftBarMin + 
					(leftPanel.getY() + leftPanel.getHeight() - 16 - leftBarMin) * leftPercent;

			leftScroller.setY(leftBarMax);

			tweenManager.killTarget(leftBar);
			leftBar.setHeight(leftPercent * barLength);

			return true;
		case 46:
			// Deck B's pads, with the run starting 26 up.
			NamedIndex[] rightOpts = (NamedIndex[]) msg.args;

			for(int i = 0; i < rightLabels.length; i++) {
				rightLabels[i].setText(rightOpts[i].name.replaceFirst(" ", "\n"));
				rightLabels[i].setHalfWidthAndHeight(rightLabels[i].getWidth()/2, rightLabels[i].getHeight()/2);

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

			float rightBarMin = rightPanel.getY() + 26;
			float rightBarMax = rightBarMin + 
					(rightPanel.getY() + rightPanel.getHeight() - 16 - rightBarMin) * rightPercent;

			rightScroller.setY(rightBarMax);

			tweenManager.killTarget(rightBar);
			rightBar.setHeight(rightPercent * barLength);

			return true;
		}

		return false;
	}	
	
	@Override
	public void cleanup() {
		// Disposes both atlases and every texture received through routeMessage, nulling each one
		// so a second call skips it.
		if(atlas2 != null)
			atlas2.dispose();
		atlas2 = null;
		
		if(deskAtlas != null)
			deskAtlas.dispose();
		deskAtlas = null;
		
		if(leftTitleTexture != null)
			leftTitleTexture.dispose();
		leftTitleTexture = null;
		
		if(rightTitleTexture != null)
			rightTitleTexture.dispose();
		rightTitleTexture = null;
		
		if(sharedTexture != null)
			sharedTexture.dispose();
		sharedTexture = null;
		
		if(leftOverlayTexture != null)
			leftOverlayTexture.dispose();
		leftOverlayTexture = null;
		
		if(rightOverlayTexture != null)
			rightOverlayTexture.dispose();
		rightOverlayTexture = null;
		
		System.out.println("Unloaded Desk Screen Assets -  dispose() is calling");
	}

	/**
	 * Rebuilds every cue marker for both decks from leftCues and rightCues, skipping slots with a
	 * negative primary.
	 */
	private void buildCueSprites() {
		cueSprites.clear();
		
		// A small white square, shrunk by 30, for the markers.
		TextureRegion miniPlus = GameUtils.shrinkRegion(atlas.findRegion("whitebox64"), 30);
		TextureSprite stand = new TextureSprite(atlas.createSprite("curcue"));
		
		ScalePair cue;
		TextureSprite tween;
		for(int i = 0; i < leftCues.length; i++) {
			cue = leftCues[i]; 

			if(cue.primary < 0)
				continue;

			tween = new TextureSprite(miniPlus);

			if(cue.paired) {
				tween.setHalfWidthAndHeight(0, 0);
				// A paired cue is a translucent span from primary to secondary. x is the slot's x
				// plus primary * 920 / the time scale, so with the default 111 a primary of 55.5
				// lands 460 in.
				tween.setWidthAndHeight((float) ((cue.secondary - cue.primary) * pixelScale / leftTimeScale), 
						leftTrack.getHeight());
				tween.setColor(palette.whiteTranslucent);
			}
			else {
				// A single cue is a marker the track's full height.
				tween.setHeight(leftTrack.getHeight());
				tween.setHalfHeight(0);
				tween.setColor(palette.white);
			}

			tween.setPosition(
					(float) (leftSlotAnchor.getX() + cue.primary * pixelScale / leftTimeScale),
					leftTrack.getY(),
					leftSlotAnchor.getZ() + 2);

			// A flagged cue also gets the blue stand below the track.
			if(cue.flag) {
				stand.setHalfHeight(0);
				stand.setPosition(tween.getX(), leftTrack.getY() - stand.getHeight(), tween.getZ());
				stand.setColor(palette.blue);
				cueSprites.add(stand);
			}

			cueSprites.add(tween);
		}
		
		// A new stand for deck B.
		stand = new TextureSprite(atlas.createSprite("curcue")); 
		
		for(int i = 0; i < rightCues.length; i++) {
			cue = rightCues[i]; 

			if(cue.primary < 0)
				continue;

			tween = new TextureSprite(miniPlus);

			if(cue.paired) {
				tween.setHalfWidthAndHeight(0, 0);
				tween.setWidthAndHeight((float) ((cue.secondary - cue.primary) * pixelScale / rightTimeScale), rightTrack.getHeight());
			}
			else {
				tween.setHeight(rightTrack.getHeight());
				tween.setHalfHeight(0);
			}
			tween.setColor(palette.white);
			
			tween.setPosition(
					(float) (rightSlotAnchor.getX() + cue.primary * pixelScale / rightTimeScale),
					rightTrack.getY(),
					rightSlotAnchor.getZ() + 2);
			
			if(cue.flag) {
				stand.setHalfHeight(0);
				stand.setPosition(tween.getX(), rightTrack.getY() - stand.getHeight(), tween.getZ());
				stand.setColor(palette.blue);
				cueSprites.add(stand);
			}

			cueSprites.add(tween);
		}
	}

	/**
	 * Queues a text change on store and ignores null text. The label, text and width travel in the
	 * timer's tag, and the text is trimmed to the width when the timer runs.
	 */
	private void setLabelText(final BitmapLabel label, final String newText, float scaleX) {
		if(newText == null)
			return;

		store.add(new TimerQueue.Timer() {
			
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
}
