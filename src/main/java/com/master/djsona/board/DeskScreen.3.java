package com.master.djsona.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Vector3;
import com.master.djsona.GameScreen2;
import com.master.djsona.cue.CuePoint;
import com.lannedor.game.FrustumCuller;
import com.lannedor.radial.ColumnLayout;
import com.lannedor.radial.Cylinder;
import com.lannedor.radial.TintedTaperedBox;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.BoxShape;
import com.lannedor.scene.CompositeNode;
import com.lannedor.scene.GridSprite;
import com.lannedor.scene.PickController;
import com.lannedor.scene.SceneNode;
import com.lannedor.scene.TextureSprite;
import com.lannedor.timing.TimerQueue;
import com.lannedor.tween.Tween;
import com.lannedor.tween.TweenListener;

import java.util.ArrayList;

/**
 * Screen that draws the 3D DJ desk each frame: it moves the camera from the keyboard, refreshes
 * deck colors and blinkers from mode and cue state, and turns both decks' platters from the
 * playback position the game reports.
 */
public class DeskScreen extends GameScreen2 {

    PickController background;
    PickController hud;

    ArrayList<SceneNode> cards;
    ArrayList<BitmapLabel> extras;

    // Frustum culler for off-screen scene graph pruning
    FrustumCuller culler;

    PerspectiveCamera camera;
    Environment environment;
    DirectionalLight sunLight;

    // Board nodes
    CompositeNode menuGroup;
    BoxShape bounds;

    /**
     * One sixtieth of a second, about 0.0167; render itself advances everything by the dt it is
     * given.
     */
    public float frameTime = 1 / 60f;
    float elapsed = 0f;
    float accumulator = 0.0f;
    float elapsedTotal;

    /**
     * Degrees: x is the tilt kept between 0 and 80 by the arrow keys, and z is the turn kept
     * between 0 and 360.
     */
    Vector3 rotation;
    Vector3 cameraZeroOffset;
    Vector3 cameraPan;
    Vector3 pivot;
    Vector3 offset;
    Vector3 scratchPosition = new Vector3();
    Vector3 pinchCenter = new Vector3();

    /**
     * Some of these names differ from what they drive, for example leftRim shows the right deck's
     * state; match them by how render uses them.
     */
    ColumnLayout leftWheel, cueLeft, leftTrim, loopDelLeft, leftRim, cueRight, bassKnobLeft, bassKnobRight, midKnobLeft, midKnobRight, filterKnobLeft;
    ColumnLayout filterKnobRight, gainKnobLeft, gainKnobRight, spotC, spotD, spotE, brakeA, brakeB;
    ColumnLayout pitchKnobLeft, pitchKnobRight;
    ColumnLayout loopInLeft, loopOutLeft, loopInRight, loopOutRight;
    TextureSprite lampTop, lampBottom;
    TextureSprite needleMain, horn, barLeft, barRight, barTrackA, barTrackB, barFillA, barFillB, flasherA, flasherB;
    TextureSprite djSign, djShadow, auxA, auxB, auxC, auxD;
    GridSprite boostMeter;
    TextureSprite boostFxA;
    BitmapLabel boostFxB;
    TextureSprite floorSpotLight;
    TextureSprite[] floorTiles;
    ArrayList<TextureSprite> cueSprites;

    TintedTaperedBox barA, barB, pitchSlider;

    int counter = 0;
    int activeCount;
    Cylinder leftAnchor, rightAnchor;
    ArrayList<SceneNode> frontCards, sideCards, rearCards, roofCards;
    BitmapLabel fxNameLeft, fxNameRight;
    private boolean frontHidden;
    private boolean sideHidden;
    private boolean rearHidden;
    private boolean roofHidden;

    /**
     * Starts at 0, so the bar heights are first computed once the pitch slider reads something
     * other than 0.
     */
    private float lastThrottle;

    boolean jogModeLeft, flagA;
    int leftState;

    CompositeNode frontGroup, fxGroupRight, rearGroup, downStick;
    ArrayList<SceneNode> effectsList;
    ArrayList<SceneNode> overlayList;
    BitmapLabel ghostA, ghostB;

    // Wheel and dial animation tweens
    Tween wheelSpin, dialSweep;

    Tween leftBlinkAnim, leftSignalAnim, leftBlinkAlt;
    Tween rightBlinkAnim, rightSignalAnim, rightBlinkAlt;

    float frameDelta;

    BitmapLabel[] leftLabels, rightLabels;

    ColumnLayout[] leftTrims, rightTrims;

    double leftAngle, rightAngle;
    boolean leftActive, rightActive;
    boolean brakeSignal, flagB;
    int loopModeRight;

    /**
     * The applied copies let render recolor only when a mode changes, not every frame.
     */
    int leftMode, rightMode, leftModeApplied, rightModeApplied;
    float durationA, durationB;
    /**
     * Each side needs at least four cues, because the mode recoloring reads indexes 0 to 3.
     */
    CuePoint[] leftCues, rightCues;

    Palette palette;
    Color accentColor;

    boolean hideCards;
    boolean leftInstant, rightInstant;

    TimerQueue.Timer glState;

    // Turns drag movement around a center point into an accumulated rotation angle
    public class DragRotation {
        Vector3 lastPosition = new Vector3();
        float angle = 0.0F;
        float delta = 0.0F;

        DragRotation(Vector3 position) {
            lastPosition.set(position);
        }

        /**
         * Adds 0.4 degrees per unit of movement, with the sign set by which side of the center the
         * previous point was on. Moving right above the center turns negative and below it turns
         * positive. Moving down right of the center turns positive and left of it negative.
         * Example: dx = 10 with the last point above centerY gives delta = -4. delta holds only
         * the latest step, while angle keeps the total.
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
            // Must come after the deltas, since the side tests above read the previous point.
            lastPosition.set(position);
        }
    }

    @Override
    public void render(float dt) {
        frameDelta = dt;
        Gdx.gl.glClearColor(0f, 0f, 0f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        final float incr = 1f;
        final float range = 80f;
        boolean updated = false;
        if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
            // Steps of 1 only while inside the range, so the tilt stops at exactly 80 and 0
            // without a clamp.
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
            // Past either end the turn jumps to the far end, so both 0 and 360 can appear as
            // values.
            if (rotation.z < 0) {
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
        // Zoom along z has no limit, unlike x and y below.
        if (Gdx.input.isKeyPressed(Input.Keys.EQUALS)) {
            cameraPan.z -= pan;
            updated = true;
        } else if (Gdx.input.isKeyPressed(Input.Keys.MINUS)) {
            cameraPan.z += pan;
            updated = true;
        }

        if (Gdx.input.isKeyPressed(Input.Keys.A)) {
            cameraPan.x -= pan;
            // Pan x stays within the bounds' half width on either side of 0.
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
            // Pan y may go one half height below the bounds' center but two half heights above it.
            // Example: centerY 0 and half height 100 give a range of -100 to 200.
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

        // The camera is rebuilt only when a key moved something. The look-at below still runs
        // every frame.
        if (updated) {

            updateCamera();
        }

        // Light shines from the camera toward the look-at point, so it follows every camera move.
        sunLight.setDirection(new Vector3().set(cameraZeroOffset).sub(camera.position));

        camera.lookAt(cameraZeroOffset);
        // Needed after lookAt so the matrices used for culling and drawing match the new
        // direction.
        camera.update();

        // Render game content
        ui.setEnabled(true);
        ui.begin(camera);
        
        // Render static scene (frustum-culled tiles)
        activeCount = 0;
        while (activeCount < floorTiles.length) {
            TextureSprite tile = floorTiles[activeCount];
            // Only floor tiles are culled. Every other node is drawn even when off screen.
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
        if (!hideCards) {
            activeCount = 0;
            while (activeCount < cards.size()) {
                cards.get(activeCount).render(ui, environment);
                activeCount++;
            }
        }
        // Recoloring runs once per mode change. Any mode other than 0, 1 or 2 changes no colors
        // but still counts as applied.
        if (leftModeApplied != leftMode) {
            switch (leftMode) {
                // A trim shows its cue state: gold if the cue is invalid, amber if valid and
                // paired, green if valid and unpaired.
                case 0:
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
                    leftTrim.chainedItems.get(1).setColor(accentColor);
                    loopDelLeft.chainedItems.get(1).setColor(accentColor);
                    break;

                // Mode 1 shows all four trims in gold whatever the cue state, and turns leftTrim's
                // second item gold as well.
                case 1:
                    setTrackColor(leftTrims[0], palette.gold);
                    setTrackColor(leftTrims[1], palette.gold);
                    setTrackColor(leftTrims[2], palette.gold);
                    setTrackColor(leftTrims[3], palette.gold);
                    leftTrim.chainedItems.get(1).setColor(palette.gold);
                    loopDelLeft.chainedItems.get(1).setColor(accentColor);
                    break;

                // Same cue colors as mode 0, but loopDelLeft's second item is gold in place of the
                // accent.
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
                    leftTrim.chainedItems.get(1).setColor(accentColor);
                    loopDelLeft.chainedItems.get(1).setColor(palette.gold);
                    break;

                default:
                    break;
            }
            leftModeApplied = leftMode;
        }

        // The right deck follows the same rules as the left, with brakeA and brakeB in place of
        // leftTrim and loopDelLeft.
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
                    brakeA.chainedItems.get(1).setColor(accentColor);
                    brakeB.chainedItems.get(1).setColor(accentColor);
                    break;

                case 1:
                    setTrackColor(rightTrims[0], palette.gold);
                    setTrackColor(rightTrims[1], palette.gold);
                    setTrackColor(rightTrims[2], palette.gold);
                    setTrackColor(rightTrims[3], palette.gold);
                    brakeA.chainedItems.get(1).setColor(palette.gold);
                    brakeB.chainedItems.get(1).setColor(accentColor);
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
                    brakeA.chainedItems.get(1).setColor(accentColor);
                    brakeB.chainedItems.get(1).setColor(palette.gold);
                    break;

                default:
                    break;
            }
            rightModeApplied = rightMode;
        }

        // jogModeLeft takes priority over flagA. When neither is set, no left blinker advances and
        // the loop lights keep the last colors they were given.
        if (jogModeLeft) {
            // Each blinker is built on first use and then reused. It repeats forever and sets
            // colors only on each turn of its yoyo.
            if (leftBlinkAnim == null) {
                leftBlinkAnim = Tween.create(loopInLeft, -1, 0.4f)
                        .setYoyo(true)
                        .setRepeatCount(-1)
                        .setListener(new TweenListener() {
                            @Override
                            public void onRepeat(Tween source, int type) {
                                super.onRepeat(source, type);
                                Color next;
                                // The color follows the direction of the yoyo: amber after a turn
                                // into reverse, lime after a turn back to forward.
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
            // State 0 blinks both loop lights together every 0.4 s. Any other state uses the
            // faster 0.2 s blinker.
            if (leftState == 0) {
                leftBlinkAnim.update(frameDelta);
            } else {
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
                                    // State 1 blinks loop-in and holds loop-out on lime. Any other
                                    // nonzero state does the reverse.
                                    if (leftState == 1) {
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
        } else if (flagA) {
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
                                // This signal blinks only loop-in and holds loop-out on amber.
                                loopOutLeft.setColor(palette.amber);
                            }

                            @Override
                            public void onComplete(Tween source) {
                            }
                        }).startIn(null);
            }
            leftSignalAnim.update(frameDelta);
        }

        if (brakeSignal) {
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
            // Same rules as loopModeRight on the left deck: 0 blinks both lights, 1 blinks loop-in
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
        } else if (flagB) {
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
        Object spotEMsg = screen.game.query(45, null);
        if (spotEMsg != null) {
            Object[] p = (Object[]) spotEMsg;
            leftAngle = (double) p[0];
            leftActive = (boolean) p[1];
            if (!leftInstant) {
                // Eases the platter 10% of the remaining gap each frame toward position / duration
                // × -360, so one full duration is one full turn the negative way. Example: at 0
                // with a target of -90, this frame lands on -9. The step is per frame, not per
                // second, so how fast it eases depends on the frame rate.
                float newY = (float) (leftAnchor.getRotation() + 0.1 * (leftAngle / durationA * -360.0 - leftAnchor.getRotation()));
                // A zero duration makes the target NaN or infinite. Such a value is dropped here
                // so the old rotation stays.
                if (!Float.isNaN(newY) && !Float.isInfinite(newY)) {
                    leftAnchor.setRotation(newY);
                    // auxC copies the platter rotation after it is set.
                    if (auxC != null) auxC.setRotation(leftAnchor.getRotation());
                }
            } else {
                // The cast applies to leftAngle before the division, so this path divides in
                // float. A zero duration is not filtered on this path.
                float angleY = (float) leftAngle / durationA * -360.0f;
                leftAnchor.setRotation(angleY);
                if (auxC != null) auxC.setRotation(leftAnchor.getRotation());
            }
            updateProgressLeft((float) p[2]);
        }

        Object spotDMsg = screen.game.query(46, null);
        if (spotDMsg != null) {
            Object[] p = (Object[]) spotDMsg;
            rightAngle = (double) p[0];
            rightActive = (boolean) p[1];
            if (!rightInstant) {
                float newY = (float) (rightAnchor.getRotation() + 0.1 * (rightAngle / durationB * -360.0 - rightAnchor.getRotation()));
                if (!Float.isNaN(newY) && !Float.isInfinite(newY)) {
                    rightAnchor.setRotation(newY);
                    if (auxD != null) auxD.setRotation(rightAnchor.getRotation());
                }
            } else {
                float angleY = (float) rightAngle / durationB * -360.0f;
                rightAnchor.setRotation(angleY);
                if (auxD != null) auxD.setRotation(rightAnchor.getRotation());
            }
            updateProgressRight((float) p[2]);
        }

        // Only the first repeat sets colors, so the wheels show their starting colors for the
        // first 0.5 s.
        if (wheelSpin == null) {
            wheelSpin = Tween.create(leftWheel, -1, 0.5f)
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
                            // A deck that is playing with its cue light hidden holds bright green
                            // instead of blinking.
                            if (leftActive && !cueLeft.isVisible()) {
                                setTrackColors(leftWheel, palette.brightGreen, leftWheel.isVisible());
                            } else {
                                setTrackColors(leftWheel, next, leftWheel.isVisible());
                            }
                            // leftRim follows the right deck's active state and cue light.
                            if (rightActive && !cueRight.isVisible()) {
                                setTrackColors(leftRim, palette.brightGreen, leftRim.isVisible());
                            } else {
                                setTrackColors(leftRim, next, leftRim.isVisible());
                            }
                        }

                        @Override
                        public void onComplete(Tween source) {
                        }
                    }).startIn(null);
        }
        wheelSpin.update(frameDelta);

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
                            // A deck that is not playing blinks its cue light unless it is parked
                            // at the first cue marked with flag.
                            if (!leftActive) {
                                // Blinks unless the first flagged cue sits at the current position
                                boolean mismatch = true;
                                // Only the first flagged cue is compared, using exact equality
                                // with the position. With no flagged cue, mismatch stays true and
                                // the light blinks.
                                for (int i = 0; i < leftCues.length; i++) {
                                    CuePoint p = leftCues[i];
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
                                    setTrackColors(cueLeft, next, cueLeft.isVisible());
                                } else {
                                    setTrackColors(cueLeft, palette.accentBright, cueLeft.isVisible());
                                }
                            } else {
                                // While the deck is playing the cue light holds the bright accent.
                                setTrackColors(cueLeft, palette.accentBright, cueLeft.isVisible());
                            }
                            if (!rightActive) {
                                boolean mismatch = true;
                                for (int i = 0; i < rightCues.length; i++) {
                                    CuePoint p = rightCues[i];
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
                                    setTrackColors(cueRight, next, cueRight.isVisible());
                                } else {
                                    setTrackColors(cueRight, palette.accentBright, cueRight.isVisible());
                                }
                            } else {
                                setTrackColors(cueRight, palette.accentBright, cueRight.isVisible());
                            }

                        }

                        @Override
                        public void onComplete(Tween source) {
                        }
                    }).startIn(null);
        }
        dialSweep.update(frameDelta);

        activeCount = 0;
        while (activeCount < effectsList.size()) {
            SceneNode fx = effectsList.get(activeCount);
            fx.update(frameDelta);
            fx.render(ui, environment);
            activeCount++;
        }

        activeCount = 0;
        while (activeCount < cueSprites.size()) {
            TextureSprite s = cueSprites.get(activeCount);
            s.update(frameDelta);
            s.render(ui, environment);
            activeCount++;
        }

        // The bars are recomputed only when the slider value changes.
        if (lastThrottle != pitchSlider.getValue()) {
            lastThrottle = pitchSlider.getValue();
            // A positive gap shortens the left bar and a negative gap shortens the right bar, each
            // from 155. Example: slider 30 and needle 10 give heights 135 and 155.
            float YI = lastThrottle - needleMain.getValue();
            if (YI > 0.0f) {
                barLeft.setHeight(155.0f - YI);
                barRight.setHeight(155.0f);
            } else {
                barLeft.setHeight(155.0f);
                barRight.setHeight(155.0f + YI);
            }
            // Zero time applies the new heights without moving any animation forward.
            barLeft.update(0.0f);
            barRight.update(0.0f);
        }
        
        needleMain.render(ui, environment);
        lampTop.render(ui, environment);
        lampBottom.render(ui, environment);
        
        if (flasherA.isVisible()) {
            // Zero time refreshes the flasher without animating it. It is drawn only while
            // visible.
            flasherA.update(0.0f);
            flasherA.render(ui, environment);
        }
        
        barLeft.render(ui, environment);
        barRight.render(ui, environment);
        barTrackA.render(ui, environment);
        barTrackB.render(ui, environment);
        
        if (flasherB.isVisible()) {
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
        spotE.update(frameDelta);
        spotE.render(ui, environment);
        filterKnobLeft.update(frameDelta);
        filterKnobRight.update(frameDelta);
        bassKnobLeft.update(frameDelta);
        bassKnobRight.update(frameDelta);
        midKnobLeft.update(frameDelta);
        midKnobRight.update(frameDelta);
        spotC.update(frameDelta);
        spotD.update(frameDelta);
        gainKnobLeft.update(frameDelta);
        gainKnobRight.update(frameDelta);
        pitchKnobLeft.update(frameDelta);
        pitchKnobRight.update(frameDelta);
        filterKnobLeft.render(ui, environment);
        filterKnobRight.render(ui, environment);
        bassKnobLeft.render(ui, environment);
        bassKnobRight.render(ui, environment);
        midKnobLeft.render(ui, environment);
        midKnobRight.render(ui, environment);
        spotC.render(ui, environment);
        spotD.render(ui, environment);
        gainKnobLeft.render(ui, environment);
        gainKnobRight.render(ui, environment);
        pitchKnobLeft.render(ui, environment);
        pitchKnobRight.render(ui, environment);
        // A hidden group is neither updated nor drawn, so its animations pause until it is shown
        // again.
        if (!frontHidden) {
            frontGroup.update(frameDelta);
            activeCount = 0;
            while (activeCount < frontCards.size()) {
                frontCards.get(activeCount).render(ui, environment);
                activeCount++;
            }
        }
        if (!sideHidden) {
            fxGroupRight.update(frameDelta);
            activeCount = 0;
            while (activeCount < sideCards.size()) {
                sideCards.get(activeCount).render(ui, environment);
                activeCount++;
            }
        }
        if (!rearHidden) {
            rearGroup.update(frameDelta);
            activeCount = 0;
            while (activeCount < rearCards.size()) {
                rearCards.get(activeCount).render(ui, environment);
                activeCount++;
            }
        }
        if (!roofHidden) {
            downStick.update(frameDelta);
            activeCount = 0;
            while (activeCount < roofCards.size()) {
                roofCards.get(activeCount).render(ui, environment);
                activeCount++;
            }
        }

        if (boostMeter.isVisible()) {
            boostMeter.update(frameDelta);
            boostFxB.update(frameDelta);
            boostFxA.update(frameDelta);
            boostMeter.render(ui, environment);
            boostFxA.render(ui, environment);
            boostFxB.render(ui, environment);
        }

        // Uses the same hideCards switch as the cards drawn earlier, so extras hide and show with
        // them.
        if (!hideCards) {
            activeCount = 0;
            while (activeCount < extras.size()) {
                SceneNode card = extras.get(activeCount);
                card.render(ui, environment);
                activeCount++;
            }
        }

        activeCount = 0;
        while (activeCount < overlayList.size()) {
            SceneNode overlay = overlayList.get(activeCount);
            overlay.update(frameDelta);
            overlay.render(ui, environment);
            activeCount++;
        }

        ghostA.update(frameDelta);
        ghostA.render(ui, environment);
        ghostB.update(frameDelta);
        ghostB.render(ui, environment);

        // Name labels follow the visibility of their groups: fxNameLeft with front, fxNameRight
        // with side.
        if (!frontHidden) {
            fxNameLeft.render(ui, environment);
        }
        if (!sideHidden) {
            fxNameRight.render(ui, environment);
        }
        // The left labels follow the rear flag and the right labels the roof flag. dt is the same
        // value as frameDelta.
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

        // The aux sprites are optional, and each is drawn only if it was assigned.
        if (auxA != null) {
            auxA.update(frameDelta);
            auxA.render(ui, environment);
        }
        if (auxB != null) {
            auxB.update(frameDelta);
            auxB.render(ui, environment);
        }
        if (auxC != null) {
            auxC.update(frameDelta);
            auxC.render(ui, environment);
        }
        if (auxD != null) {
            auxD.update(frameDelta);
            auxD.render(ui, environment);
        }
        
        // Everything drawn this frame must come before end.
        ui.end();

        // These updates run after the scene is drawn, so any change they make shows on the next
        // frame.
        store.update(frameDelta);

        tweenManager.update(frameDelta);
        
        // Runs after the batch is closed, so the transition is drawn last.
        renderTransition(dt);
    }
}
