package com.master.djsona.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.math.Vector3;
import com.master.djsona.GameScreen;
import com.master.djsona.GameScreen2;
import com.master.djsona.ScalePair;
import com.lannedor.animation.TweenGroup;
import com.lannedor.game.FrustumCuller;
import com.lannedor.game.GameUtils;
import com.lannedor.radial.Block;
import com.lannedor.radial.Box;
import com.lannedor.radial.ColumnLayout;
import com.lannedor.radial.Cylinder;
import com.lannedor.radial.TaperedBox;
import com.lannedor.radial.TintedTaperedBox;
import com.lannedor.radial.Wedge;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.BoxShape;
import com.lannedor.scene.Button;
import com.lannedor.scene.CompositeNode;
import com.lannedor.scene.GridSprite;
import com.lannedor.scene.PickController;
import com.lannedor.scene.SpritePair;
import com.lannedor.scene.TextureSprite;
import com.lannedor.scene.Transform;
import com.lannedor.timing.TimerQueue;
import com.lannedor.tween.Tween;

import java.util.ArrayList;

public class DeskScreen extends GameScreen2 {


    /**
     * Several entries share a value: accent, blue and accentBright are all 00a9ff, and gold and
     * amber are both ffd200. Each is its own Color instance, so changing one leaves the others as
     * they are.
     */
    public static class Palette {
        Color accent = Color.valueOf("00a9ff");
        /**
         * This is derived by taking 0.5 off each channel of accent, so accent must stay declared
         * above it. libGDX's Color constructor clamps channels to 0..1. Accent 00a9ff is about (0,
         * 0.663, 1), so this gives (0, 0.163, 0.5), with red clamped from -0.5 to 0.
         */
        Color accentDim = new Color(accent.r-0.5f,accent.g-0.5f,accent.b-0.5f,1f);
        Color shadow = Color.valueOf("002222");
        Color gold = Color.valueOf("ffd200");
        Color amber = Color.valueOf("ffd200");
        Color green = Color.valueOf("00FF00");
        Color lime = Color.valueOf("73ff00");
        Color white = Color.valueOf("FFFFFF");
        /**
         * Eight hex digits are read as RRGGBBAA, so the appended 88 sets alpha to 136/255, about
         * 0.53.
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

    public class Drift {
        Vector3 position = new Vector3();
        float angle = 0;
        float delta = 0;

        Drift(Vector3 position) {
            this.position.set(position);
        }

        /**
         * Turns movement of a point into a change of angle. Rightward or upward motion counts one
         * way or the other depending on which side of limitY or limitX the point is on.
         */
        public void update(Vector3 target, float limitX, float limitY) {

            float deltaX = target.x - position.x;
            float deltaY = target.y - position.y;

            // delta is reset on each call, so it holds only this step's change, while angle keeps
            // the running total.
            delta = 0;
            // Each axis adds 0.4 per unit moved, with the sign set by the side of the limit. For
            // example, a move from (0,0) to (10,0) with limitY 5 gives delta +4. The same move
            // with position.y at 8 gives -4.
            if (deltaX != 0) {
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

            // Snapping to the target makes the next call measure movement from here rather than
            // from the first position.
            position.set(target);
        }
    }

    Vector3 cameraUp;
    Vector3 baseTarget;

    // Camera controller
    CameraInputController cameraController;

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

    Button bounds;

    CompositeNode menuGroup;
    CompositeNode frontGroup;
    CompositeNode fxGroupRight;
    CompositeNode rearGroup;

    TextureSprite fxRoundLeft;
    TextureSprite fxRoundRight;

    float cellSize;
    GridSprite fxSlotLeft;
    GridSprite fxSlotRight;
    BitmapLabel fxNameLeft;
    BitmapLabel fxNameRight;
    ColumnLayout fxEnableLeft;
    ColumnLayout fxEnableRight;
    ColumnLayout[] leftIcons;
    ColumnLayout[] rightIcons;
    BitmapLabel[] leftLabels;
    BitmapLabel[] rightLabels;
    Cylinder leftAnchor;
    Cylinder rightAnchor;
    CompositeNode downStick;
    Vector3 fxHomeLeft;
    Vector3 fxDragLeft;
    Vector3 fxHomeRight;
    Vector3 fxDragRight;
    Vector3 samplerHomeLeft;
    Vector3 samplerDragLeft;
    Vector3 samplerHomeRight;
    Vector3 downStickPos;
    float[] fxBoundsLeft;
    float[] fxBoundsRight;
    float[] samplerBoundsLeft;
    float[] samplerBoundsRight;
    Block menuHeight;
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

    TintedTaperedBox barA;
    TintedTaperedBox barB;
    TintedTaperedBox pitchSlider;
    TintedTaperedBox tempoSliderLeft;
    TintedTaperedBox tempoSliderRight;
    TintedTaperedBox leftScroller;
    TintedTaperedBox rightScroller;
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

    TextureSprite leftBar2;
    TextureSprite leftBarRef;
    TextureSprite lidRight;
    TextureSprite lidRightShadow;
    TextureSprite rightSlotAnchor;
    GridSprite leftTrack;
    GridSprite rightTrack;
    TextureSprite[] leftKnobs;
    TextureSprite[] rightKnobs;
    TextureSprite[] cueMarkers;
    TextureSprite[] rightBars;
    TextureSprite leftSection;
    TextureSprite lidFrontShadow;
    TextureSprite[] leftLabels2;
    TextureSprite[] rightLabels2;
    TintedTaperedBox[] leftHandles;
    TintedTaperedBox[] rightHandles;

    ColumnLayout leftWheel;

    ColumnLayout cueLeft;

    ColumnLayout skipNextLeft;


    ColumnLayout skipPrevLeft;
    ColumnLayout leftTrim;
    ColumnLayout loopDelLeft;
    ColumnLayout reloopLeft;
    ColumnLayout pitchBendUpLeft;
    ColumnLayout pitchBendDownLeft;

    ColumnLayout noobKnob;

    ColumnLayout leftRim;
    ColumnLayout cueRight;
    ColumnLayout skipNextRight;

    TextureSprite progressTrack;
    TextureSprite progressLeft;
    TextureSprite volumeLightRight1;

    TextureSprite progressRight;
    TextureSprite horn;
    ColumnLayout bassKnobLeft;
    ColumnLayout bassKnobRight;

    ColumnLayout spotC;
    ColumnLayout spotD;
    ColumnLayout spotE;

    ColumnLayout midKnobLeft;
    ColumnLayout midKnobRight;

    ColumnLayout filterKnobLeft;
    ColumnLayout filterKnobRight;

    ColumnLayout gainKnobLeft;
    ColumnLayout gainKnobRight;

    ColumnLayout pitchKnobLeft;
    ColumnLayout pitchKnobRight;

    ColumnLayout nextLeft;
    ColumnLayout prevLeft;
    ColumnLayout playLeft;

    ColumnLayout nowPlayingButton;
    ColumnLayout browseButton;

    GridSprite leftPanel2;

    GridSprite presetBgRight;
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
    ColumnLayout brakeA;
    ColumnLayout brakeB;
    ColumnLayout reloopRight;

    ColumnLayout pitchBendUpRight;
    ColumnLayout pitchBendDownRight;

    Tween dialSweep;
    Tween wheelSpin;

    SpritePair shiftArrowLeft;
    SpritePair shiftArrowRight;
    SpritePair shiftArrowCenter;
    SpritePair shuffleLeft;
    SpritePair shuffleRight;

    TextureSprite counterA;
    TextureSprite durationLeft;
    TextureSprite hotCueLabelLeft;
    TextureSprite headerLabel;
    TextureSprite delLabelLeft;
    TextureSprite loopLabelLeft;
    TextureSprite reloopExitLabelLeft;
    TextureSprite repeatButtonRight;
    TextureSprite loadSongLeft;
    TextureSprite counterB;
    TextureSprite durationRight;
    TextureSprite boostFxA;
    GridSprite boostMeter;
    BitmapLabel boostFxB;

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

    TextureSprite[] floorTiles;
    TextureSprite floorSpotLight;
    TextureSprite djSign;
    TextureSprite djShadow;

    BitmapFont notoFont;
    TextureSprite centerLabel;
    BitmapLabel ghostA;
    BitmapLabel ghostB;
    BitmapLabel leftBpmLabel;
    BitmapLabel positionLabelRight;

    float pixelScale;
    float barOffset;
    float barHeight;
    float timeScale;
    float eqBarMargin;
    float tempoTravel;
    float barLength;
    float pitchDragYLeft;
    float pitchDragYRight;

    PickController background;

    double maxDb;
    double minDb;
    float labelScale;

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
    boolean jogModeLeft;
    boolean flagA;
    boolean brakeSignal;
    boolean flagB;

    double rangeStartA;
    double rangeEndA;
    double rangeStartB;
    double rangeEndB;

    int leftState;

    int loopModeRight;

    Tween leftBlinkAnim;
    Tween leftSignalAnim;
    Tween leftBlinkAlt;
    Tween rightBlinkAnim;
    Tween rightSignalAnim;
    Tween rightBlinkAlt;

    PickController hud;

    long loadStartMillis;

    TweenGroup tweenGroup;
    float frameDelta;
    float elapsedTotal;
    int activeCount;

    PerspectiveCamera camera;
    Environment environment;
    ColorAttribute ambientAttribute;
    DirectionalLight sunLight;

    Vector3 rotation;
    Vector3 cameraZeroOffset;
    Vector3 cameraPan;
    Vector3 anchorY;
    Vector3 anchor;

    public DeskScreen(GameScreen game) {
        super(game);
        // Clears to opaque black.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        this.assets2 = new TimerQueue();

    }

    float overlaySize = 582;

    Vector3 scratchPosition = new Vector3();
    Vector3 position = new Vector3();
    Vector3 pinchStart = new Vector3();
    Vector3 pinchCenter = new Vector3();

    public float frameTime = 1 / 60f;
    float elapsed = 0;
    float accumulator = 0;
    int counter = 0;
    boolean dirty = false;
    boolean animating = false;
    boolean dirty2 = false;

    final float baseOffset = 80f;

    final float minDepth = -500f;
    final float maxDepth = 2800f;

    ArrayList<BoxShape> boxes = new ArrayList<BoxShape>();
    ArrayList<BitmapLabel> labels = new ArrayList<BitmapLabel>();

    int gridSize = 20;
    int[] selectedCellA = new int[2];
    int[] selectedCellB = new int[2];

    boolean dragActiveA = false;
    boolean dragActiveB = false;
    boolean selectingA = false;
    boolean selectingB = false;

    ArrayList<BoxShape> frontCards = new ArrayList<BoxShape>();
    ArrayList<BoxShape> sideCards = new ArrayList<BoxShape>();
    ArrayList<BoxShape> rearCards = new ArrayList<BoxShape>();
    ArrayList<BoxShape> roofCards = new ArrayList<BoxShape>();

    private boolean leftBarOpen = false;
    private boolean rightBarOpen = false;
    private boolean slotAActive = false;
    private boolean frontHidden = true;
    private boolean slotBActive = false;
    private boolean sideHidden = true;
    private boolean muted = false;
    private boolean rearHidden = true;
    private boolean hidden = false;
    private boolean roofHidden = true;

    ArrayList<BoxShape> effectsList = new ArrayList<BoxShape>();
    ArrayList<BoxShape> overlayList = new ArrayList<BoxShape>();

    private float lastThrottle = -9999;
    private float progressA = 1;
    private float progressB = 1;
    private float sliderRatio = 0.5f;

    ColumnLayout[] leftTrims = new ColumnLayout[4];
    ColumnLayout[] rightTrims = new ColumnLayout[4];

    float selectorOffset = 0;

    ArrayList<BoxShape> borderedItems = new ArrayList<BoxShape>();

    ArrayList<BoxShape> borderElements = new ArrayList<BoxShape>();

    float cardSpacing = 10;
    float cardPadding = 5;

    double leftAngle = 0;
    double rightAngle = 0;

    double leftTimeScale = 111;
    double rightTimeScale = 111;
    double leftBpm = 1;
    double rightBpm = 1;
    float delayA = 0;
    float delayB = 0;
    boolean leftBpmPending = false;
    boolean loopB = false;
    int columnCount = 4;
    int rowCount = 4;

    Color accentColor = GameUtils.toColor(15, 15, 15);
    Color defaultColor = GameUtils.toColor(100, 100, 100);

    Transform cameraShake = new Transform();

    boolean leftActive = false;
    boolean rightActive = false;
    boolean leftVisible = true;
    boolean rightVisible = true;
    int leftMode = 0;
    int rightMode = 0;
    /**
     * These start at -1 while leftMode and rightMode start at 0, so each pair differs until
     * something assigns the applied value.
     */
    int leftModeApplied = -1;
    int rightModeApplied = -1;

    float durationA = 1f;
    float durationB = 1f;

    ScalePair[] leftCues = {new ScalePair(-1), new ScalePair(-1), new ScalePair(-1), new ScalePair(-1),};
    ScalePair[] rightCues = {new ScalePair(-1), new ScalePair(-1), new ScalePair(-1), new ScalePair(-1),};

    ArrayList<TextureSprite> cueSprites = new ArrayList<TextureSprite>();

    boolean menuOpen = false;
    boolean hideCards = true;
    boolean leftLocked = false;
    boolean rightLocked = false;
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
    float startAngle = 45f;
    float endAngle = 315f;


    @Override
    public boolean requiresLoading() {
        return true;
    }

    @Override
    public void initialize() {

        // This is taken before the blocking load below, so time measured from it includes loading.
        loadStartMillis = System.currentTimeMillis();

        // These mipmap and filter settings go only to the font load; the two atlases use default
        // parameters.
        BitmapFontLoader.BitmapFontParameter params = new BitmapFontLoader.BitmapFontParameter();
        params.genMipMaps = true;
        params.magFilter = Texture.TextureFilter.MipMapLinearLinear;
        params.minFilter = Texture.TextureFilter.MipMapLinearLinear;

        assets.load("deskscreen-TexAtlas.atlas", TextureAtlas.class);
        assets.load("room-TexAtlas.atlas", TextureAtlas.class);

        assets.load("Noto_Sans_Bold_s101_en.fnt", BitmapFont.class, params);

        // Blocks until all three queued assets are loaded, so setup() can fetch them straight from
        // the manager.
        assets.finishLoading();

        setup();

    }

    /**
     * Moves the left tempo slider and fill to the value carried in tag, then refreshes the left
     * BPM label.
     */
    TimerQueue.Timer onStartA = new TimerQueue.Timer() {
        @Override
        public void run() {

            // tag must hold a Double, because any other type fails the cast and null fails the
            // unboxing. The value is centred on 0.5.
            double value = (Double) tag;
            leftBpm = value;
            float tempo = (float) (value - 0.5);
            // The fill height grows with distance above 0.5. Below 0.5 the offset, and so the
            // height, is negative.
            float offset = (tempoTravel * (tempo));
            float top = tempoBarLeft.getY() + eqBarMargin;
            float bottom = tempoBarLeft.getY() + tempoBarLeft.getHeight() - eqBarMargin;
            float range = bottom - top;
            // Example: bar at y 100, height 400, margin 20 gives top 120, bottom 480 and range
            // 360. A value of 0.75 gives tempo 0.25, ratio 0.75 and slider y 390. A value of 0.5
            // puts the slider at 480.
            float ratio = (1f - tempo);
            tempoSliderLeft.setY(top + range * ratio);
            tweenManager.register(tempoFillLeft);
            // The fill is anchored at the bar's inner bottom edge and reaches back by offset. With
            // tempoTravel 200 and value 0.75, offset is 50 and fillY is 430.
            float fillY = tempoBarLeft.getY() + tempoBarLeft.getHeight() - eqBarMargin - offset;
            tempoFillLeft.setY(fillY);
            tempoFillLeft.setHeight(offset);
            // Runs after leftBpm is stored; 0 selects the left deck.
            updateBpmLabel(0);
        }

    };
    /**
     * Same mapping as onStartA, applied to the right deck's bar, slider and fill, with rightBpm
     * and label index 1.
     */
    TimerQueue.Timer onStartB = new TimerQueue.Timer() {
        @Override
        public void run() {

            // tag must hold a Double here as well; null or another type fails before anything
            // moves.
            double value = (Double) tag;
            rightBpm = value;
            float norm = (float) (value - 0.5);
            float offset = (tempoTravel * (norm));
            float top = tempoBarRight.getY() + eqBarMargin;
            float bottom = tempoBarRight.getY() + tempoBarRight.getHeight() - eqBarMargin;
            float range = bottom - top;
            float ratio = (1f - norm);
            tempoSliderRight.setY(top + range * ratio);
            tweenManager.register(tempoFillRight);
            float fillY = tempoBarRight.getY() + tempoBarRight.getHeight() - eqBarMargin - offset;
            tempoFillRight.setY(fillY);
            tempoFillRight.setHeight(offset);
            updateBpmLabel(1);
        }
    };

    /**
     * Places pitchSlider horizontally along needleMain from the ratio carried in tag.
     */
    TimerQueue.Timer glState = new TimerQueue.Timer() {
        @Override
        public void run() {
            // tag must hold a Float. It is stored in sliderRatio before the slider moves, so the
            // field keeps the last ratio even if the move below fails.
            sliderRatio = (Float) tag;
            // needleMain's x is treated as its centre, so subtracting half the width gives its
            // left edge.
            float left = needleMain.getX() - needleMain.getHalfWidth();
            float start = left + 51;
            float end = left + 361;
            float range = end - start;
            // A ratio of 0 puts the slider 51 units in from that edge and 1 puts it 361 units in,
            // a 310-unit span. A ratio of 0.5 gives the left edge plus 206. Ratios outside 0..1
            // are not clamped and place the slider outside the span.
            float x = start + (range * sliderRatio);
            pitchSlider.setX(x);
        }
    };


}
