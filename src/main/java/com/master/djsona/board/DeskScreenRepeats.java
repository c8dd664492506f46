/*
 * Not part of the build: pom.xml leaves this file out by name.
 *
 * The first commit split the screen com.master.djsona.board.DeskScreen over DeskScreen.java,
 * DeskScreen.2.java ... DeskScreen.7.java, each piece repeating the class header, fields and the
 * small nested types. The merged class (DeskScreen.java) is the one copy that is built:
 * it declares each field and nested type once, mostly as DeskScreen.java had it. This file keeps
 * the repeats that the merge left out, as the other pieces had them, grouped by piece:
 *  - field declarations that another piece declared again, some with another type (cards,
 *    leftIcons, eqOpenButton, leftCues, tweenGroup, ...) or without the initializer;
 *  - the copies of Drift (pieces 2, 4, 5 and 6) and the Palette variants (pieces 2, 4, 6 and 7).
 * Comments that the merge moved onto the kept declarations stand in DeskScreen.java and are not
 * repeated here; methods, the renamed LinearDrift and the kept DragRotation and Slider are there.
 */
package com.master.djsona.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Vector3;
import com.master.djsona.ScalePair;
import com.master.djsona.cue.CuePoint;
import com.lannedor.game.FrustumCuller;
import com.lannedor.game.GameUtils;
import com.lannedor.radial.Block;
import com.lannedor.radial.Box;
import com.lannedor.radial.ColumnLayout;
import com.lannedor.radial.Cylinder;
import com.lannedor.radial.TaperedBox;
import com.lannedor.radial.TintedTaperedBox;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.BoxShape;
import com.lannedor.scene.CompositeNode;
import com.lannedor.scene.GridSprite;
import com.lannedor.scene.PickController;
import com.lannedor.scene.SceneNode;
import com.lannedor.scene.SpritePair;
import com.lannedor.scene.TextureSprite;
import com.lannedor.scene.Widget;
import com.lannedor.timing.TimerQueue;
import com.lannedor.tween.Tween;
import com.lannedor.values.FloatValues;

import java.util.ArrayList;

/**
 * Holds only static nested classes, Piece2 to Piece7, with no methods at the top level. Because
 * each piece is static, it keeps no reference to a DeskScreenRepeats instance. A Drift or Palette
 * declared inside one piece is a separate type from the same name in another, so Piece2.Palette
 * and Piece4.Palette cannot be assigned to each other.
 */
class DeskScreenRepeats {
    // from DeskScreen.2.java
    static class Piece2 {
    float elapsedTime;
    float elapsed = 0f;
    float accumulator = 0f;
    /**
     * 1f/60f is float division, about 0.01667; written as 1/60 with two int literals it would be
     * integer division and give 0.
     */
    public float frameTime = 1f/60f;

    /**
     * Allocated with the object, so position is never null, unlike the Vector3 fields further down
     * that have no initializer and stay null until assigned.
     */
    Vector3 position = new Vector3();

    int counter = 0;
    boolean dirty = false;

    Color accentColor;

    // ── Bordered items and their border sprites ──
    ArrayList<BoxShape> borderedItems;
    ArrayList<BoxShape> borderElements;

    // ── Left panel ──
    TextureSprite progressTrack;
    TextureSprite progressLeft;
    GridSprite titlePanelLeft;
    TextureSprite repeatButtonLeft;
    TextureSprite loopStepsLeft;
    TextureSprite durationLeft;
    BitmapLabel bpmLabelLeft;
    BitmapLabel bpmLabelRight;

    // ── Right panel ──
    TextureSprite progressRight;
    GridSprite titlePanelRight;
    TextureSprite repeatButtonRight;
    TextureSprite loopStepsRight;
    TextureSprite durationRight;

    // ── Shared ──
    PerspectiveCamera camera;

    /**
     * None of these camera and light fields has an initializer: the references start null and
     * cameraDistance, nearClip and farClip start at 0f.
     */
    Vector3 cameraUp;
    DirectionalLight sunLight;
    ColorAttribute ambientAttribute;

    Vector3 rotation;
    Vector3 cameraZeroOffset;
    Vector3 cameraPan;
    Vector3 anchorY;
    Vector3 baseTarget;
    Vector3 anchor;
    float cameraDistance;
    float nearClip, farClip;

    // ── Accumulates a rotation angle from successive positions ──
    public class Drift {
        Vector3 position = new Vector3();
        float angle = 0;
        float delta = 0;
        /**
         * set copies the components, so later changes to the caller's vector do not move the
         * stored position; angle starts at 0.
         */
        Drift(Vector3 p) {
            position.set(p);
        }

        /**
         * safeArea is compared with the stored x and locX with the stored y. Example: stored
         * (0,0), safeArea 5, locX 5, p (2,1): dx 2 and y 0 is not above 5, so delta += 0.8; dy 1
         * and x 0 is not above 5, so delta -= 0.4; delta 0.4, angle 0.4.
         */
        public void update(Vector3 p, float safeArea, float locX) {
            float dx = p.x - position.x;
            float dy = p.y - position.y;

            // Resetting delta means it holds only this call's step, and a call with p equal to the
            // stored position adds nothing to angle.
            delta = 0;
            if (dx != 0) {
                // The side test reads the stored previous position, not p, so a move that crosses
                // the split line is scored by the side it started from.
                if (position.y > locX) {
                    delta -= dx * 0.4f;
                } else {
                    delta += dx * 0.4f;
                }
            }
            if (dy != 0) {
                if (position.x > safeArea) {
                    delta += dy * 0.4f;
                } else {
                    delta -= dy * 0.4f;
                }
            }
            // angle is neither wrapped nor clamped; it keeps growing past any full turn.
            angle += delta;
            // Storing p must come last, because the next call measures dx and dy from it; doing it
            // before the differences would make both zero.
            position.set(p);
        }

    }

    // ── Material palette ──
    public static class Palette {
        /**
         * Color.valueOf reads six hex digits with alpha 1, so accent is about (0, 0.663, 1, 1).
         */
        Color accent = Color.valueOf("00a9ff");
        /**
         * This line must stay below accent, since field initializers run in textual order.
         * Channels: 0 - 0.5 is clamped to 0 by the Color constructor, 0.663 - 0.5 is about 0.163
         * and 1 - 0.5 is 0.5.
         */
        Color accentDim = new Color(accent.r - 0.5f, accent.g - 0.5f, accent.b - 0.5f, 1);
        Color shadow = Color.valueOf("002222");
        Color gold = Color.valueOf("ffd200");
        /**
         * gold and amber parse the same hex but are separate mutable Color objects, so changing
         * one in place leaves the other as it is.
         */
        Color amber = Color.valueOf("ffd200");
        /**
         * These fields have no initializer; the instance initializer block below runs after the
         * field initializers above it during construction, so all of them are set by the time the
         * constructor returns.
         */
        Color green;
        Color lime;
        Color white, whiteTranslucent;
        Color blue;
        Color brightGreen;
        Color darkGreen;
        Color accentBright;
        Color darkRed;
        Color brightGreen2;
        Color yellow;
        Color cyan;
        Color orange;
        {
            green = Color.valueOf("00FF00");
            lime = Color.valueOf("73ff00");
            white = Color.valueOf("FFFFFF");
            // With eight hex digits the last pair is alpha: 0x88 is 136/255, about 0.533.
            whiteTranslucent = Color.valueOf("FFFFFF88");
            blue = Color.valueOf("00a9ff");
            brightGreen = Color.valueOf("00FF00");
            darkGreen = Color.valueOf("004400");
            accentBright = Color.valueOf("00a9ff");
            darkRed = Color.valueOf("440000");
            // brightGreen2 and yellow point to the library's shared static constants rather than
            // copies, so changing them in place would change Color.GREEN and Color.YELLOW
            // everywhere.
            brightGreen2 = Color.GREEN;
            yellow = Color.YELLOW;
            // cyan and orange come from GameUtils.toColor with integer channel arguments instead
            // of hex strings.
            cyan = GameUtils.toColor(0, 204, 255);
            orange = GameUtils.toColor(255, 85, 0);
        }
    }
    /**
     * Declaring the nested Palette type creates no instance; palette stays null until assigned.
     */
    Palette palette;

    // ── Tween management ──
    FloatValues tweenGroup;

    Vector3 scratchPosition = new Vector3();

    double leftBpm, rightBpm;
    float delayA, delayB;
    boolean leftBpmPending;
    boolean loopB;
    boolean dirty2 = false;
    }

    // from DeskScreen.3.java
    static class Piece3 {
    /**
     * picker and hud are two separate PickController references, both null until assigned.
     */
    PickController picker;
    PickController hud;

    ArrayList<SceneNode> cards;

    PerspectiveCamera camera;
    Environment environment;
    DirectionalLight sunLight;

    // Board nodes
    CompositeNode menuGroup;
    BoxShape bounds;

    public float frameTime = 1 / 60f;
    float elapsed = 0f;
    float accumulator = 0.0f;
    float elapsedTotal;

    Vector3 rotation;
    Vector3 cameraZeroOffset;
    Vector3 cameraPan;

    Vector3 scratchPosition = new Vector3();
    Vector3 pinchCenter = new Vector3();

    /**
     * Spreading these ColumnLayout names over several declarations changes nothing: each is a
     * plain reference that starts null.
     */
    ColumnLayout playButtonLeft, cueLeft, setButtonLeft, loopDelLeft, playButtonRight, cueRight, bassKnobLeft, bassKnobRight, midKnobLeft, midKnobRight, hiKnobLeft;
    ColumnLayout hiKnobRight, gainKnobLeft, gainKnobRight, fxKnobLeft, fxKnobRight, volumeKnob, setButtonRight, loopDelRight;
    ColumnLayout filterKnobLeft, filterKnobRight;
    ColumnLayout loopInLeft, loopOutLeft, loopInRight, loopOutRight;
    TextureSprite lampTop, lampBottom;
    TextureSprite needleMain, horn, barLeft, barRight, barTrackA, barTrackB, barFillA, barFillB, flasherA, flasherB;
    TextureSprite djSign, djShadow, leftTitleSprite, rightTitleSprite, leftPlatterOverlay, rightPlatterOverlay;
    GridSprite popupPanel;
    TextureSprite popupShade;
    BitmapLabel popupLabel;
    TextureSprite floorSpotLight;
    /**
     * Only the array reference is declared; it must be allocated before any element is read.
     */
    TextureSprite[] floorTiles;
    ArrayList<TextureSprite> cueSprites;

    TintedTaperedBox barA, barB, pitchSlider;

    int counter = 0;
    int activeCount;
    Cylinder leftAnchor, rightAnchor;
    ArrayList<SceneNode> fxCardsLeft, fxCardsRight, samplerCardsLeft, samplerCardsRight;
    BitmapLabel fxNameLeft, fxNameRight;
    /**
     * These private flags start false and are reachable only from code inside Piece3.
     */
    private boolean frontHidden;
    private boolean sideHidden;
    private boolean rearHidden;
    private boolean roofHidden;

    private float lastThrottle;

    boolean loopingLeft, loopInSetLeft;
    int loopModeLeft;

    CompositeNode fxGroupLeft, fxGroupRight, samplerGroupLeft, samplerGroupRight;
    ArrayList<SceneNode> effectsList;
    ArrayList<SceneNode> overlayList;
    BitmapLabel deckLabelA, deckLabelB;

    Tween wheelSpin, dialSweep;

    Tween leftBlinkAnim, leftSignalAnim, leftBlinkAlt;
    Tween rightBlinkAnim, rightSignalAnim, rightBlinkAlt;

    float frameDelta;

    BitmapLabel[] leftLabels, rightLabels;

    ColumnLayout[] leftTrims, rightTrims;

    double leftAngle, rightAngle;
    boolean leftActive, rightActive;
    boolean loopingRight, loopInSetRight;
    int loopModeRight;

    int leftMode, rightMode, leftModeApplied, rightModeApplied;
    float durationA, durationB;
    /**
     * leftCues and rightCues are CuePoint arrays here and start null.
     */
    CuePoint[] leftCues, rightCues;

    Palette palette;
    Color accentColor;

    boolean hideCards;
    boolean leftInstant, rightInstant;

    TimerQueue.Timer glState;
    }

    // from DeskScreen.4.java
    static class Piece4 {
	/**
	 * Same stepping rule as the Piece2 Drift, under the parameter names foot, x0 and y0, and again
	 * an inner class that needs an enclosing Piece4.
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
		 * Example: stored (4,6), x0 3, y0 5, foot (4,8): dx is 0 and is skipped; dy is 2 and x 4
		 * is above 3, so delta is +0.8 and angle grows by 0.8.
		 */
		public void update(Vector3 foot, float x0, float y0) {
			// 1. Get change in drift
			float dx = foot.x - position.x;
			float dy = foot.y - position.y;

			// 2. Calculate drift angle
			delta = 0;
			// Without braces each else binds to the nearest if, the inner one, so the pairing
			// matches the braced versions; adding a second statement under an if without braces
			// would change which lines it guards.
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
	CompositeNode fxGroupLeft, fxGroupRight, samplerGroupLeft, samplerGroupRight;
	Vector3 fxHomeLeft, fxDragLeft;
	Vector3 fxHomeRight, fxDragRight;
	Vector3 samplerHomeLeft, samplerDragLeft;
	Vector3 samplerHomeRight;
	Vector3 samplerDragRight;
	Block menuBackdrop;
	Block fxPanelLeft, fxPanelRight, samplerPanelLeft, samplerPanelRight;
	TextureSprite lidLeft, lidLeftShadow, lidRight, lidRightShadow, leftSection, lidFrontShadow, popupShade;
	GridSprite popupPanel;
	BitmapLabel popupLabel;
	PickController picker, hud;
	Vector3 rotation, cameraPan, anchorY, anchor;

	/**
	 * Every field here is initialized inline, and accentDim at its own line still comes after
	 * accent, so it reads the parsed value.
	 */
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
		/**
		 * In this palette brightGreen is 73ff00, while green and activeGreen both parse 00FF00.
		 */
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

	public float frameTime = 1f / 60f;
	float elapsed = 0;
	float accumulator = 0f;

	int counter = 0;

    private boolean leftBarOpen;

    private boolean rightBarOpen;

    private boolean slotAActive;
    private boolean frontHidden;

    private boolean slotBActive;
    private boolean sideHidden;

    private boolean muted;
    private boolean rearHidden;

    private boolean hidden;
    private boolean roofHidden;

	/**
	 * In this multi-name declaration only dirty and dirty2 have initializers; menuOpen and
	 * hideCards get the default false anyway.
	 */
	boolean menuOpen, hideCards, dirty = false, dirty2 = false;
    }

    // from DeskScreen.5.java
    static class Piece5 {
	Vector3 baseTarget;
	Box groundPlane;

	TaperedBox deckLeftPanel, deckRightPanel;

	CompositeNode menuGroup;
	Block menuBackdrop;
	TextureSprite[] leftKnobs, rightKnobs, leftBars, rightBars;
	TextureSprite leftSection, lidFrontShadow;
	TextureSprite[] leftBandLabels, rightBandLabels;
	TintedTaperedBox[] leftHandles, rightHandles;
	ColumnLayout eqButtonLeft, eqButtonRight;
	GridSprite leftField, rightField;
	BitmapLabel dbLabelLeft, dbLabelRight;
	TextureSprite bottomLabel, dbDownButton, headerLabel;
	Palette palette;
	TextureSprite centerLabel;
	float barOffset, barHeight;

	PickController picker;

	float progress;

	Vector3 rotation;
	Vector3 cameraPan;

	float accumulator = 0f;

	ArrayList<BitmapLabel> extras;
	private boolean muted;
	private boolean hidden;

	/**
	 * angle and delta are declared in one statement, both starting at 0f.
	 */
	public class Drift {
		Vector3 position = new Vector3();
		float angle = 0f, delta = 0f;

		Drift(Vector3 original) {
			position.set(original);
		}

		/**
		 * Example: stored (0,0), xSplit 0, ySplit 0, offset (-1,0): dx is -1 and y 0 is not above
		 * 0, so delta += -0.4 and becomes -0.4; dy is 0 and is skipped.
		 */
		public void update(Vector3 offset, float xSplit, float ySplit) {
			// Turns the movement around the split point into a rotation step.
			float dx = offset.x - position.x;
			float dy = offset.y - position.y;
			delta = 0f;
			if (dx != 0f) {
				// The strict > puts a stored position lying exactly on the split line in the else
				// branch.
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

	/**
	 * maxDb and minDb start at 0.0 and labelScale at 0f until assigned.
	 */
	double maxDb;
	double minDb;
	float labelScale;
    }

    // from DeskScreen.6.java
    static class Piece6 {
    FrustumCuller batch2;

    CompositeNode fxGroupLeft;
    CompositeNode fxGroupRight;
    CompositeNode samplerGroupLeft;

    TextureSprite fxRoundLeft, fxRoundRight;

    float cellSize;

    BitmapLabel fxNameLeft, fxNameRight;

    ColumnLayout fxEnableLeft, fxEnableRight;

    CompositeNode samplerGroupRight;

    Vector3 fxDragLeft, fxDragRight, samplerDragLeft, samplerDragRight;

    TextureSprite fxGraphLeft, fxGraphRight;
    TextureSprite fxPointLeft, fxPointRight;
    TextureSprite fxLineHLeft, fxLineHRight;
    TextureSprite fxLineVLeft, fxLineVRight;

    BitmapLabel fadeTime20Label;
    BitmapLabel fadeTime6Label;
    BitmapLabel fadeTime10Label;

    TintedTaperedBox barA, barB;
    TextureSprite barTrackA, barTrackB, barFillA, barFillB;

    TextureSprite keyLockLeft, keyLockRight;

    TextureSprite[] leftBars, rightBars;

    TintedTaperedBox[] leftHandles, rightHandles;

    ColumnLayout bassKnobLeft;
    ColumnLayout bassKnobRight;
    ColumnLayout fxKnobLeft, fxKnobRight, volumeKnob,  midKnobLeft, midKnobRight,
            hiKnobLeft, hiKnobRight, gainKnobLeft, gainKnobRight,
            filterKnobLeft, filterKnobRight;

    ColumnLayout loopInLeft, loopOutLeft, loopInRight, loopOutRight;

    ColumnLayout autoFadeButton, eqButtonLeft, eqButtonRight;

    BitmapLabel dbLabelLeft, dbLabelRight;

    SpritePair shuffleRight;

    TextureSprite loopStepsLeft, headerLabel,  loopStepsRight;

    Palette palette;

    public static class Palette {
        /**
         * One declaration lists every colour, and its declarators still initialize left to right,
         * so accentDim reads accent after accent is set.
         */
        Color
        accent = Color.valueOf("00a9ff"),
        accentDim = new Color(accent.r - .5f, accent.g - .5f, accent.b - .5f, 1),
        shadow = Color.valueOf("002222"),
        gold = Color.valueOf("ffd200"),
        amber = Color.valueOf("ffd200"),
        green = Color.valueOf("00FF00"),
        lime = Color.valueOf("73ff00"),
        white = Color.valueOf("FFFFFF"),
        whiteTranslucent = Color.valueOf("FFFFFF88"),
        blue = Color.valueOf("00a9ff"),
        brightGreen = Color.valueOf("00FF00"),
        darkGreen = Color.valueOf("004400"),
        accentBright = Color.valueOf("00a9ff"),
        darkRed = Color.valueOf("440000"),
        brightGreen2 = Color.GREEN,
        yellow = Color.YELLOW,
        cyan = GameUtils.toColor(0, 204, 255),
        orange = GameUtils.toColor(255, 85, 0);
    }

    double maxDb, minDb;
    float labelScale;

    float barHeight, timeScale;
    PickController picker;
    boolean loopingLeft, loopInSetLeft,  loopingRight, loopInSetRight;
    double rangeStartA, rangeEndA, rangeStartB, rangeEndB;
    int loopModeLeft, loopModeRight;

    float elapsedTotal;

    int activeCount;

    Environment environment;
    ColorAttribute ambientAttribute;

    /**
     * 1f / 60 has a float numerator, so the division is float, about 0.01667.
     */
    public float frameTime = 1f / 60;
    float elapsed = 0;
    float accumulator = 0;

    Vector3 cameraPan, anchorY, anchor;

    /**
     * position and pinchStart are allocated with the object and never start null.
     */
    Vector3 position = new Vector3();
    Vector3 pinchStart = new Vector3();

    int counter = 0;
    boolean dirty = false;
    boolean animating = false;
    boolean dirty2 = false;
    int gridSize;
    int[] selectedCellA, selectedCellB;
    boolean selectingA, selectingB;

    /**
     * These private flags default to false, and progressA and progressB default to 0f.
     */
    private boolean slotAActive;
    private boolean slotBActive;

    private boolean muted;
    private boolean hidden;
    private float progressA;
    private float progressB;

	double leftTimeScale, rightTimeScale;
	float delayA, delayB;
	boolean leftBpmPending, loopB;

    Color defaultColor;
    float durationA, durationB, minRange, maxRange;

    /**
     * The Timer references start null until a timer is assigned.
     */
    TimerQueue.Timer onStartA;
    TimerQueue.Timer onStartB;
    TimerQueue.Timer glState;

    /**
     * Accumulates a rotation angle from successive drag positions around the pivot (fix, fix2).
     */
    public class Drift {
        Vector3 position = new Vector3();
        float angle = 0;
        float delta = 0;

        /**
         * The parameter shadows the field, so this.position is required; position.set(position)
         * would copy the argument onto itself and leave the field at zero.
         */
        Drift(Vector3 position) {
            this.position.set(position);
        }

        /**
         * fix is compared with the stored x in the dy branch and fix2 with the stored y in the dx
         * branch. Example: stored (2,3), fix 1, fix2 4, target (5,3): dx 3 and y 3 is not above 4,
         * so delta is +1.2.
         */
        public void update(Vector3 target, float fix, float fix2) {
            float dx = target.x - position.x;
            float dy = target.y - position.y;


            delta = 0;

            if (dx != 0) {
                if (position.y > fix2) {
                    delta -= dx *.4f;
                } else {
                    delta += dx *.4f;
                }
            }

            if (dy != 0) {
                if (position.x > fix) {
                    delta += dy *.4f;
                } else {
                    delta -= dy*.4f;
                }
            }

            angle += delta;

            // This must follow the differences above; the next call measures its movement from
            // this stored target.
            position.set(target);
        }
    }
    }

    // from DeskScreen.7.java
    static class Piece7 {
	TextureAtlas atlas2;

	/**
	 * Icons are SpritePair arrays and labels are BitmapLabel arrays; all four start null.
	 */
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

	GridSprite titlePanelLeft;

	GridSprite titlePanelRight;
	TextureSprite leftSlotAnchor;
	SpritePair autoFadeButton;
	Widget eqOpenButton;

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

	float pixelScale;
	float barLength;

	float elapsedTotal;
	int activeCount;

	PerspectiveCamera camera;

	/**
	 * The int 1 is promoted because 60f is float, so the result is about 0.01667 and not 0.
	 */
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

	/**
	 * leftCues and rightCues are typed as ScalePair arrays here.
	 */
	ScalePair[] leftCues;
	ScalePair[] rightCues;

	ArrayList<TextureSprite> cueSprites;

	/**
	 * The same values appear under the names accentDark, highlight, highlight2 and accent2.
	 * accentDark takes the clamped channels (0, about 0.163, 0.5, 1), and it must stay below
	 * accent.
	 */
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
		/**
		 * cyan and orange come from GameUtils.rgb, called with integer channel arguments.
		 */
		Color cyan = GameUtils.rgb(0, 204, 255);
		Color orange = GameUtils.rgb(255, 85, 0);
	}
    }
}
