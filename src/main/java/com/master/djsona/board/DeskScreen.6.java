package com.master.djsona.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.master.djsona.GameScreen2;
import com.lannedor.game.FrustumCuller;
import com.lannedor.game.GameUtils;
import com.lannedor.radial.ColumnLayout;
import com.lannedor.radial.RadialSprite;
import com.lannedor.radial.TintedCylinder;
import com.lannedor.radial.TintedTaperedBox;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.CompositeNode;
import com.lannedor.scene.PickController;
import com.lannedor.scene.SpritePair;
import com.lannedor.scene.TextureSprite;
import com.lannedor.tween.Tween;
import com.lannedor.timing.TimerQueue;

public class DeskScreen extends GameScreen2 {
    FrustumCuller batch2;

    CompositeNode frontGroup;
    CompositeNode fxGroupRight;
    CompositeNode rearGroup;

    TextureSprite fxRoundLeft, fxRoundRight;

    float cellSize;

    BitmapLabel fxNameLeft, fxNameRight;

    ColumnLayout fxEnableLeft, fxEnableRight;

    CompositeNode downStick;


    Vector3 fxDragLeft, fxDragRight, samplerDragLeft, downStickPos;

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

    TextureSprite[] cueMarkers, rightBars;

    TintedTaperedBox[] leftHandles, rightHandles;



    ColumnLayout bassKnobLeft;
    ColumnLayout bassKnobRight;
    ColumnLayout spotC, spotD, spotE,  midKnobLeft, midKnobRight,
            filterKnobLeft, filterKnobRight, gainKnobLeft, gainKnobRight,
            pitchKnobLeft, pitchKnobRight;


    ColumnLayout loopInLeft, loopOutLeft, loopInRight, loopOutRight;

    ColumnLayout autoFadeButton, eqButtonLeft, eqButtonRight;

    BitmapLabel dbLabelLeft, dbLabelRight;

    SpritePair shuffleRight;

    TextureSprite counterA, headerLabel,  counterB;


    Palette palette;



    public static class Palette {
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
    PickController background;
    boolean jogModeLeft, flagA,  brakeSignal, flagB;
    double rangeStartA, rangeEndA, rangeStartB, rangeEndB;
    int leftState, loopModeRight;

    float elapsedTotal;

    int activeCount;

    Environment environment;
    ColorAttribute ambientAttribute;


    public float frameTime = 1f / 60;
    float elapsed = 0;
    float accumulator = 0;

    Vector3 cameraPan, anchorY, anchor;

    Vector3 position = new Vector3();
    Vector3 pinchStart = new Vector3();

    int counter = 0;
    boolean dirty = false;
    boolean animating = false;
    boolean dirty2 = false;
    int gridSize;
    /**
     * Index 0 is the horizontal cell and index 1 the vertical one, as written by messages 81 and
     * 82.
     */
    int[] selectedCellA, selectedCellB;
    boolean selectingA, selectingB;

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

        Drift(Vector3 position) {
            this.position.set(position);
        }

        /**
         * Each axis change is weighted by .4. Its sign depends on which side of the pivot the
         * previous position lies, so circling the pivot keeps turning one way. Above fix2, dx 10
         * subtracts 4. The angle is never wrapped.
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

            // The next call measures its change from this target.
            position.set(target);
        }
    }


    /**
     * Returns false only for ids outside the switch. Ids 37, 38 and 61 do nothing but still count
     * as handled.
     */
    @Override
    public boolean handleMessage(int message, Object tag) {
        boolean handled = true;

        switch (message) {

            case 9: {
                // The single timer instance is removed and then re-added, so it holds only the
                // newest tag.
                store.remove(glState);
                store.add(glState.setTag(tag));
                break;
            }

            case 10: {
                try {
                    // Only a Double tag is accepted. Any other type is caught and printed, and the
                    // previous time scale is kept.
                    leftTimeScale = (double) tag;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            }

            case 11: {
                try {
                    // Only a Double tag is accepted. Otherwise the previous value stays.
                    rightTimeScale = (double) tag;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            }


            case 13: {
                progressA = (float) tag;

                float TRACK_TOP = barTrackA.getY() + 13;
                float TRACK_BOTTOM = barTrackA.getY() + barTrackA.getHeight() - 13;

                // Maps progress across the track inset by 13 on each end, with no clamping. A
                // track at y 100 with height 226 spans 113..313, so 0.5 gives 213.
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
                int index = (int) tag;
                counterA.setFlags(index);
                layoutStepMarker(1);

                break;
            }

            case 20: {
                int index = (int) tag;
                counterB.setFlags(index);
                layoutStepMarker(2);

                break;
            }


            case 25: {
                // pairs of (knob id, value)
                Object[] data = (Object[]) tag;
                // The tag is a flat run of (id, value) pairs. An odd length throws on the last id.
                // Ids without a knob are skipped, but their value must still be a Float.
                for (int i = 0; i < data.length; i+=2) {
                    int which = (int) data[i];
                    ColumnLayout knob = null;

                    float p = (float) data[i + 1];


                    switch (which) {
                        case 1: {
                            knob = pitchKnobLeft;
                            break;
                        }
                        case 2: {
                            knob = pitchKnobRight;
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
                            knob = filterKnobLeft;
                            break;
                        }
                        case 8: {
                            knob = filterKnobRight;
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
                            knob = spotC;
                            break;
                        }
                        case 12: {
                            knob = spotD;
                            break;
                        }

                    }

                    if (knob != null) {
                        // Every knob must keep a TintedCylinder at child 3, a RadialSprite at
                        // child 1 and a Slider as user data. Otherwise the casts throw.
                        TintedCylinder shadow = (TintedCylinder) knob.stackedItems.get(3);
                        RadialSprite track = (RadialSprite) knob.stackedItems.get(1);

                        Slider slider = (Slider) knob.getUserData();
                        // The value is set before reading the display position and offset, so the
                        // geometry reflects the new value.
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
                float p = (float) tag;

                TintedCylinder shadow = (TintedCylinder) spotE.stackedItems.get(3);
                RadialSprite track = (RadialSprite) spotE.stackedItems.get(1);

                Slider slider = (Slider) spotE.getUserData();

                // The angle is the fraction of the span maxRange - minRange, and the shadow takes
                // what is left up to maxRange. With minRange 30, maxRange 300 and p 1, the angle
                // is 270 and the shadow 30. Unlike case 25, the slider's display values are not
                // used here.
                float angle = (maxRange - minRange) * p;

                track.setAngle(angle);
                slider.setValue(p);

				shadow.setLength(maxRange - angle);

                break;
            }


            case 35: {
                Object[] data = (Object[]) tag;
                setLabelText(dbLabelLeft, (String) data[0], labelScale);
                double[] dbCues = (double[]) data[1];

                for (int i = 0; i < dbCues.length; i++) {
                    // Normalizes each level into minDb..maxDb with no clamping. With minDb -60 and
                    // maxDb 0, a level of -15 gives 0.75 of barHeight. maxDb must differ from
                    // minDb, and dbCues must not be longer than cueMarkers or leftHandles.
                    float scale = (float) ((dbCues[i] - minDb) / (maxDb - minDb));
                    cueMarkers[i].setHeight(scale * barHeight);
                    // The handle sits on the top edge of its marker, so the marker height has to
                    // be set first.
                    leftHandles[i].setY(cueMarkers[i].getY() + cueMarkers[i].getHeight());
                }

                // The button is revealed and animated only the first time levels arrive. Later
                // messages leave it as it is.
                if (!eqButtonLeft.isVisible()) {
                    eqButtonLeft.setVisible(true);
                    animateLabelOffset(eqButtonLeft, true);
                }

                break;
            }
            case 36: {
                Object[] data = (Object[]) tag;
                setLabelText(dbLabelRight, (String) data[0], labelScale);


                double[] dbCues = (double[]) data[1];


                for (int i = 0; i < dbCues.length; i++) {
                    // Same normalization as the left deck. dbCues must not be longer than
                    // rightBars or rightHandles.
                    float scale = (float) ((dbCues[i] - minDb) / (maxDb - minDb));

                    rightBars[i].setHeight(scale * barHeight);
                    rightHandles[i].setY(rightBars[i].getY() + rightBars[i].getHeight());
                }

                if (!eqButtonRight.isVisible()) {
                    eqButtonRight.setVisible(true);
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
                Object[] data = (Object[]) tag;

                boolean jogModeLeft = (boolean) data[0];
                flagA = (boolean) data[1];

                // The range is read only while the mode is on. Otherwise the previous rangeStartA
                // and rangeEndA stay as they were, and the tag may then hold just two elements.
                if (jogModeLeft) {
                    rangeStartA = (double) data[2];
                    rangeEndA = (double) data[3];
                }

                // The field is compared before it is overwritten below, so leftState resets only
                // when the mode actually changes. The local variable shadows the field, which is
                // why the assignment uses this.
                if (this.jogModeLeft != jogModeLeft) {
                    leftState = 0;
                }

                this.jogModeLeft = jogModeLeft;

                loopInLeft.setColor(palette.amber);
                loopOutLeft.setColor(palette.amber);

                break;
            }


            case 42: {
                Object[] data = (Object[]) tag;

                boolean brakeSignal = (boolean) data[0];
                flagB = (boolean) data[1];

                if (brakeSignal) {
                    rangeStartB = (double) data[2];
                    rangeEndB = (double) data[3];
                }

                // Same order as the left deck: compare with the old field first, then store, so
                // loopModeRight resets only on a change.
                if (this.brakeSignal != brakeSignal) {
                    loopModeRight = 0;
                }

                this.brakeSignal = brakeSignal;

                loopInRight.setColor(palette.amber);
                loopOutRight.setColor(palette.amber);

                break;
            }

            case 43: {

                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        durationA = (float) this.tag;
                        // Durations strictly between 0 and 2 keep their decimals, so 1.5 shows
                        // "1.5s". Anything else is truncated, so 2.7 shows "2s" and 0 shows "0s".
                        if (durationA > 0 && durationA < 2.0) {
                            fadeTime20Label.setText(durationA + "s");
                        } else {
                            fadeTime20Label.setText(((int) (durationA)) + "s");
                        }
                        // The half width is recomputed after the text changes, because the width
                        // depends on the text.
                        fadeTime20Label.setHalfWidth(fadeTime20Label.getWidth() / 2);
                    }
                }.setTag(tag));


                break;
            }

            case 44: {

                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        durationB = (float) this.tag;
                        // Same formatting rule as the other fade label: decimals only strictly
                        // between 0 and 2.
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
                autoFadeButton.setVisible((boolean) tag);
                animateLabelOffset(autoFadeButton, false);

                break;
            }

            case 55: {

                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        float t = (float) this.tag;
                        // This label is always truncated to whole seconds, so 1.5 shows "1s".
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

                animateCamera(.5f, new Vector3(0, 0, 0), new Vector3(0, 0, 0));

                break;
            }

            case 59: {
                try {
                    if (tag != null) {
                        // The tag is {"x,y,z,x,y,z", Boolean}. Too few fields, a bad number or a
                        // wrong type falls to the catch and leaves the camera unchanged.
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

                break;
            }

            case 62: {
                shuffleRight.setVisible((boolean) tag);

                break;
            }

            case 63: {
                applyRepeatIcon(1, (int) tag);

                break;
            }

            case 64: {

                applyRepeatIcon(2, (int) tag);

                break;
            }

            case 65: {

                // The shared timer is taken out before it is re-added with the new tag.
                store.remove(onStartA);
                store.add(onStartA.setTag(tag));

                break;
            }


            case 66: {

                // Same reuse of one timer instance as onStartA.
                store.remove(onStartB);
                store.add(onStartB.setTag(tag));

                break;
            }




            case 71: {
                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        Object[] tagArray = (Object[]) this.tag;
                        // The fields are set before the label refresh for deck 0.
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

                if (tag != null) {
                    try {
                        String[] array = ((String) tag).split(",");
                        float[] posFloat = {Float.parseFloat(array[0]), Float.parseFloat(array[1])};

                        // A (0, 0) pair is ignored and the previous position is kept. Only the
                        // first two fields are parsed. The position is stored even when the group
                        // is not moved now.
                        if (posFloat[0] != 0 || posFloat[1] != 0) {
                            fxDragLeft.x = posFloat[0];
                            fxDragLeft.y = posFloat[1];

                            if (slotAActive) {
                                frontGroup.setPositionXY(fxDragLeft.x, fxDragLeft.y);
                            }
                        }
                    } catch (Exception ex) {
                        // malformed positions are ignored
                    }

                }
                break;
            }

            case 80: {
                if (tag != null) {
                    try {
                        String[] array = ((String) tag).split(",");
                        float[] posFloat = {Float.parseFloat(array[0]), Float.parseFloat(array[1])};

                        // Same rule as the left slot: (0, 0) is ignored, and the value is stored
                        // whether or not the group moves.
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
                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        Object[] tagArray = (Object[]) this.tag;

                        if ((boolean) tagArray[0]) {
                            fxEnableLeft.setVisible(true);
                            animateLabelOffset(fxEnableLeft, false);


                            tweenManager.add(fxRoundLeft);
                            // Alpha is restored before the pulse starts, because disabling fades
                            // the ring to 0.
                            fxRoundLeft.setAlpha(1);


                            // Pulses between 1 and .75 forever, going back and forth.
                            Tween.create(fxRoundLeft, 14, .25f).from(1, 1).to(.75f, .75f)
                                    .setYoyo(true).setRepeatCount(-1)
                                    .setEasing(Interpolation.pow2)
                                    .startIn(tweenManager);

                        } else {
                            fxEnableLeft.setVisible(false);
                            animateLabelOffset(fxEnableLeft, false);

                            selectingA = false;

                            tweenManager.add(fxRoundLeft);

                            Tween.create(fxRoundLeft, 5, .5f).to(0)
                                    .startIn(tweenManager);

                        }

                        fxNameLeft.setText((String) tagArray[1]);


                        // The fraction is scaled by gridSize + 1 and truncated, then capped at
                        // gridSize, so 1.0 still lands in the last cell. With gridSize 4, 0.5
                        // gives 2 and 1.0 gives 5, capped to 4.
                        int x = (int) ((double) tagArray[2] * (gridSize + 1));
                        int y = (int) ((double) tagArray[3] * (gridSize + 1));

                        if (y > gridSize) {
                            y = gridSize;
                        }

                        if (x > gridSize) {
                            x = gridSize;
                        }

                        // The value computed as y is stored at index 0 and drives the horizontal
                        // offset, and x drives the vertical one. Both must keep this pairing with
                        // selectedCellA.
                        selectedCellA[0] = y;
                        selectedCellA[1] = x;

                        TextureSprite pointA = fxPointLeft;

                        // Centers the point inside its cell. With cellSize 20 and cell 2, it sits
                        // 50 units from the graph edge.
                        pointA.setPositionXY(fxGraphLeft.getX() + y * cellSize + cellSize / 2, fxGraphLeft.getY() + x * cellSize + cellSize / 2);

                        fxLineHLeft.setY(pointA.getY());
                        fxLineVLeft.setX(pointA.getX());


                        fxRoundLeft.setPositionXY(pointA.getX(), pointA.getY());

                    }
                }.setTag(tag));


                break;
            }

            case 82: {

                store.add(new TimerQueue.Timer() {
                    @Override
                    public void run() {
                        Object[] tagArray = (Object[]) this.tag;

                        if ((boolean) tagArray[0]) {
                            fxEnableRight.setVisible(true);
                            animateLabelOffset(fxEnableRight, false);

                            tweenManager.add(fxRoundRight);
                            // Alpha is restored before pulsing, since the disabled branch fades
                            // the ring out.
                            fxRoundRight.setAlpha(1);


                            Tween.create(fxRoundRight, 14, .25f).from(1, 1).to(.75f, .75f)
                                    .setYoyo(true).setRepeatCount(-1)
                                    .setEasing(Interpolation.pow2)
                                    .startIn(tweenManager);

                        } else {
                            fxEnableRight.setVisible(false);
                            animateLabelOffset(fxEnableRight, false);

                            selectingB = false;


                            tweenManager.add(fxRoundRight);

                            Tween.create(fxRoundRight, 5, .5f).to(0)
                                    .startIn(tweenManager);

                        }

                        fxNameRight.setText((String) tagArray[1]);

                        // Same mapping as the left deck: scale by gridSize + 1, truncate, cap at
                        // gridSize.
                        int x = (int) ((double) tagArray[2] * (gridSize + 1));
                        int y = (int) ((double) tagArray[3] * (gridSize + 1));

                        if (y > gridSize) {
                            y = gridSize;
                        }

                        if (x > gridSize) {
                            x = gridSize;
                        }

                        // As on the left, index 0 holds the horizontal cell and index 1 the
                        // vertical one.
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

                if (tag != null) {
                    try {
                        String[] array = ((String) tag).split(",");
                        float[] posFloat = {Float.parseFloat(array[0]), Float.parseFloat(array[1])};

                        // (0, 0) is ignored. The position is stored even while the group stays
                        // put.
                        if (posFloat[0] != 0 || posFloat[1] != 0) {
                        samplerDragLeft.x = posFloat[0];
                        samplerDragLeft.y = posFloat[1];

                            if (muted) {
                                rearGroup.setPositionXY(samplerDragLeft.x, samplerDragLeft.y);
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

                        // (0, 0) is ignored. The position is stored even while downStick stays
                        // put.
                        if (posFloat[0] != 0 || posFloat[1] != 0) {
                            downStickPos.x = posFloat[0];
                            downStickPos.y = posFloat[1];

                            if (hidden) {
                                downStick.setPositionXY(downStickPos.x, downStickPos.y);
                            }
                        }
                    } catch (Exception ex) {
                        // malformed positions are ignored
                    }
                }

                break;
            }

            case 92: {

                keyLockLeft.setVisible((boolean) tag);

                // Visibility is set first. The result of rebuildMesh then chooses between the
                // accent color and defaultColor.
                if (keyLockLeft.rebuildMesh()) {
                    keyLockLeft.setColor(palette.accent);
                } else {
                    keyLockLeft.setColor(defaultColor);
                }

                break;
            }

            case 93: {

                keyLockRight.setVisible((boolean) tag);

                if (keyLockRight.rebuildMesh()) {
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


}
