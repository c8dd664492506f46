package com.master.djsona.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.master.djsona.GameScreen2;
import com.lannedor.game.FrustumCuller;
import com.lannedor.game.GameUtils;
import com.lannedor.radial.ColumnLayout;
import com.lannedor.radial.TintedCylinder;
import com.lannedor.radial.TintedTaperedBox;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.BoxShape;
import com.lannedor.scene.CompositeNode;
import com.lannedor.scene.GridSprite;
import com.lannedor.scene.MeshModel;
import com.lannedor.scene.TextureSprite;
import com.lannedor.tween.Tween;
import com.lannedor.values.FloatValues;

import java.util.ArrayList;

public class DeskScreen extends GameScreen2 {

    float elapsedTime;
    float elapsed = 0f;
    float accumulator = 0f;
    public float frameTime = 1f/60f;


    Vector3 position = new Vector3();
    Vector3 scratchVector = new Vector3();
    Vector3 scratchVector2 = new Vector3();

    int counter = 0;
    boolean dirty = false;

    Color accentColor;
    FrustumCuller frustumCuller;
    CompositeNode compositeNode;

    // ── Bordered items and their border sprites ──
    ArrayList<BoxShape> borderedItems;
    /**
     * Filled in step with borderedItems by setBorderState, so equal indexes belong together.
     */
    ArrayList<BoxShape> borderElements;

    // ── Left panel ──
    TextureSprite progressTrack;
    TextureSprite progressLeft;
    GridSprite leftPanel2;
    TextureSprite repeatButtonLeft;
    TextureSprite counterA;
    TextureSprite durationLeft;
    BitmapLabel leftBpmLabel;
    BitmapLabel positionLabelRight;

    // ── Right panel ──
    TextureSprite progressRight;
    GridSprite presetBgRight;
    TextureSprite repeatButtonRight;
    TextureSprite counterB;
    TextureSprite durationRight;

    // ── Shared ──
    PerspectiveCamera camera;

    Vector3 cameraUp;
    DirectionalLight sunLight;
    ColorAttribute ambientAttribute;

    float accentTime;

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
        Drift(Vector3 p) {
            position.set(p);
        }

        public void update(Vector3 p, float safeArea, float locX) {
            float dx = p.x - position.x;
            float dy = p.y - position.y;

            delta = 0;
            if (dx != 0) {
                // The sign of each contribution depends on which side of locX or safeArea the
                // previous position lies. For example, moving from (0,0) to (10,0) with locX=5
                // adds +4 to the angle.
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
            angle += delta;
            // Stored after the delta so the next call measures from here. The first call measures
            // from the constructor's position.
            position.set(p);
        }

    }

    // ── Material palette ──
    public static class Palette {
        Color accent = Color.valueOf("00a9ff");
        /**
         * Declared after accent because field initializers run in textual order. Channels below
         * zero are clamped, so 00a9ff dims to roughly (0, 0.16, 0.5).
         */
        Color accentDim = new Color(accent.r - 0.5f, accent.g - 0.5f, accent.b - 0.5f, 1);
        Color shadow = Color.valueOf("002222");
        Color gold = Color.valueOf("ffd200");
        Color amber = Color.valueOf("ffd200");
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
            // The eighth and ninth hex digits are alpha: 0x88 gives about 0.53.
            whiteTranslucent = Color.valueOf("FFFFFF88");
            blue = Color.valueOf("00a9ff");
            brightGreen = Color.valueOf("00FF00");
            darkGreen = Color.valueOf("004400");
            accentBright = Color.valueOf("00a9ff");
            darkRed = Color.valueOf("440000");
            brightGreen2 = Color.GREEN;
            yellow = Color.YELLOW;
            cyan = GameUtils.toColor(0, 204, 255);
            orange = GameUtils.toColor(255, 85, 0);
        }
    }
    Palette palette;

    // ── Tween management ──
    FloatValues tweenGroup;
    private void animateCamera(final float durX,
                               final Vector3 targetPan, final Vector3 targetRot) {

        if (tweenGroup == null) {
            // Created once with six slots and reused on every later call.
            tweenGroup = new FloatValues(6);
        }
        tweenManager.add(tweenGroup);

        // Starts from the current pan and rotation, so a call made mid-animation continues from
        // where the camera is. Slots 0-2 hold the pan and 3-5 hold the rotation.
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


    private void startIntroTweens() {
        FloatValues c = new FloatValues(6);
        final float duration = 1.0f;
        float delay = 2.0f;
        tweenManager.add(tweenGroup);
        // Intro timeline: pitch to 55 and zoom out to 3000 over 1s, hold for 2s, then return over
        // 1s starting at t=3s. The roll spins from 360 to 0 between t=1s and t=3s.
        Tween.create(c, 3, duration)
            .setEasing(Interpolation.pow2Out)
            .from(0f)
            .to(55f)
            .setUpdateListener(new Tween.UpdateListener() {
                @Override
                public void onUpdate(Object source, Tween tween, float[] values, float completed, float runTime) {
                    // This listener does not call updateCamera. The new rotation.x shows up when
                    // the cameraPan.z tween, running over the same span, refreshes the camera.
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

    Vector3 scratchPosition = new Vector3();
    private void updateCamera() {
        // Orbit the eye around the panned target point
        cameraZeroOffset.set(baseTarget).add(cameraPan.x,cameraPan.y,0f);
        // The eye starts at anchorY plus the full pan and is rotated about the panned target,
        // which takes only the x and y of the pan. The pan's z therefore acts as a zoom along the
        // unrotated axis.
        camera.position.set(GameUtils.rotateAround(camera.position
                .set(anchorY).add(cameraPan),cameraZeroOffset, rotation));
        // Clip planes shift by however far the eye sits beyond cameraDistance from the pivot. For
        // example, nearClip 100 with the eye 3000 beyond gives a near plane of 3100, which the
        // clamp below caps at 1000.
        float distance = cameraZeroOffset.dst(camera.position)-cameraDistance;
        camera.near = nearClip + distance;
        camera.far = farClip + distance;
        // Only the near plane is clamped, to the range 50..1000. The far plane follows the
        // distance unclamped.
        if (camera.near < 50) {
            camera.near = 50;
        }else if (camera.near > 1000f) {
            camera.near = 1000f;
        }
        // Fresh copies are passed so that anchor and cameraUp keep their base values, whatever
        // rotateAround does to its argument.
        camera.direction.set(GameUtils.rotateAround(new Vector3(anchor),null,
                rotation));
        camera.up.set(GameUtils.rotateAround(new Vector3(cameraUp),null,rotation));
    }

    private void applyRepeatIcon(int repeatMode, int type) {
        TextureRegion region = null;
        // Mode 1 drives the right button here. Only types 0 to 2 pick a region, and the UVs below
        // are copied from it.
        if (repeatMode == 1) {
            repeatButtonRight.setFlags(type);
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
            repeatButtonRight.setU(region.getU());
            repeatButtonRight.setU2(region.getU2());
            repeatButtonRight.setV(region.getV());
            repeatButtonRight.setV2(region.getV2());
            repeatButtonRight.setRotationX(1f);
        } else {
            repeatButtonLeft.setFlags(type);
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
            repeatButtonLeft.setRotationX(1f);
        }
    }

    private void layoutStepMarker(int repeatMode) {
        float u1 = counterA.getU();
        float u2 = counterA.getU2();
        // the counter strip is split into 8 equal cells
        float layoutWidth = (u2 - u1) / 8f;

        // Here mode 1 drives the left marker. Cell example: u1=0.5 and u2=0.9 give a width of
        // 0.05, so index 3 spans u 0.65 to 0.70.
        if (repeatMode == 1) {
            int index = counterA.getVertexCount2();
            durationLeft.setPosition(counterA.getX() + (index * durationLeft.getWidth()),
                counterA.getY(), counterA.getZ() + 0.1f);
            durationLeft.setU(u1 + (index * layoutWidth));
            durationLeft.setU2(u1 + ((index + 1f) * layoutWidth));
            durationLeft.setRotationX(1f);
            durationLeft.update(0f);
        } else {
            int index = counterB.getVertexCount2();
            durationRight.setPosition(counterB.getX() + (index * durationRight.getWidth()),
                counterB.getY(), counterB.getZ() + 0.1f);
            durationRight.setU(counterB.getU() + (index * layoutWidth));
            durationRight.setU2(counterB.getU() + ((index + 1f) * layoutWidth));
            durationRight.setRotationX(1f);
            durationRight.update(0f);
        }
    }

    public void dimCells(TintedCylinder face) {
        int startFace = face.segments;
        int endFace = face.segments + startFace;
        Color dim = GameUtils.toColor(80, 80, 80);
        // Covers faces 0 to 2*segments-1, so the cylinder must have at least that many faces.
        for (int i = 0; i < face.segments; i++) {
            face.getFace(i).setColor(dim);
        }
        for (int i = face.segments; i < endFace; i++) {
            face.getFace(i).setColor(dim);
        }
    }

    double leftBpm, rightBpm;
    float delayA, delayB;
    boolean leftBpmPending;
    boolean loopB;
    boolean dirty2 = false;
    private void updateBpmLabel(int repeatMode) {
        // Mode 0 drives the left label.
        if (repeatMode == 0) {
            if (leftBpmPending) {
                leftBpmLabel.setText("BPM...");
            } else {
                // The displayed value is rounded. For example, delayA 1.0 with leftBpm 127.6 shows
                // "BPM:128".
                leftBpmLabel.setText("BPM:"+(int)Math.round(delayA * leftBpm));
            }
            // The text is set first so the width used here is the new one. The label's right edge
            // sits 20 units inside the panel's right edge. For example, x=200 and width 300 put
            // the right edge at 350, so an 80-wide label lands at 250.
            leftBpmLabel.setX(leftPanel2.getX() - leftPanel2.getHalfWidth()
                + leftPanel2.getWidth() - leftBpmLabel.getWidth() - 20f);
        } else {
            if (loopB) {
                positionLabelRight.setText("BPM...");
            } else {
                positionLabelRight.setText("BPM:" +(int)Math.round(delayB * rightBpm));
            }
            positionLabelRight.setX(presetBgRight.getX() - presetBgRight.getHalfWidth()
                + presetBgRight.getWidth() - positionLabelRight.getWidth() - 20f);
        }
    }


    private void updateProgressLeft(float progress) {
        // Only the upper end is clamped; a negative progress passes through.
        if (progress > 1f) progress = 1f;
        int w = (int) (progressTrack.getHeight() * progress);
        // V runs from V2 at 0 toward V at 1, and the height is truncated to whole units. For
        // example, a 200-high track at 0.5 gives 100.
        progressLeft.setV(progressTrack.getV2() + (progressTrack.getV() - progressTrack.getV2()) * progress);
        progressLeft.setHeight(w);
    }

    private void updateProgressRight(float progress) {
        if (progress > 1f) progress = 1f;
        int w = (int) (progressTrack.getHeight() * progress);
        progressRight.setV(progressTrack.getV2() + (progressTrack.getV() - progressTrack.getV2()) * progress);
        progressRight.setHeight(w);
    }

    public void setStepColors(MeshModel mesh, boolean black) {
        Color s1 = Color.BLACK;
        Color s2 = GameUtils.toColor(51, 51, 51); // 0x333333
        if (!black) {
            s2 = palette.accent;
            // Each channel is darkened by 0.2 and clamped at zero.
            s1 = new Color(s2.r - 0.2f, s2.g - 0.2f, s2.b - 0.2f, 1f);
        }
        // Wider-than-tall meshes colour parts 0 and 2 with s2; taller ones swap which pairs get
        // s1. Part 4 always takes s2, and the mesh needs at least five parts.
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
            // Needs at least two chained items and one stacked item. When enabled is false, only
            // the chained item changes.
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
            // Rebuilt on every call from the current accent, so it tracks palette changes.
            Color cachedDim = new Color(palette.accent.r - 0.5f, palette.accent.g - 0.5f, palette.accent.b - 0.5f, 1f);
            item.chainedItems.get(1).setColor(Color.BLACK);
            item.stackedItems.get(0).setColor(cachedDim);
        }
    }

    // ── Track highlight with active state ──
    public void setTrackColor(ColumnLayout item, Color color) {
        // Stacked items keep the colour on both parts. Otherwise the stacked part goes black.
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
        // Uses the same part layout as setStepColors, with dark greys in place of accent shades.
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
        BoxShape cap = item.stackedItems.get(0);
        BoxShape m0 = item.stackedItems.get(1);
        BoxShape m1 = item.chainedItems.get(0);

        // New target X position
        float targetX;
        // The label moves 30 units to the right of the cap when stacked and 30 to the left
        // otherwise.
        if ((item.isStacked())) {
            targetX = cap.getX()+30f;
        } else {
            targetX = cap.getX()-30f;
        }

        if (animate) {
            // Tween X to new position
            tweenManager.add(m1);
            // The tween is registered on m1, and the listener copies each value onto m0, which is
            // passed as user data.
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
            // Without animation, both parts jump to the target at once.
            m0.setX(targetX);
            m1.setX(targetX);
        }
    }

    public void setBorderState(TintedTaperedBox item, boolean enabled) {
        Object userData  = item.getUserData();
        BoxShape edge;
        // The first call creates the border sprite, keeps it as the item's user data and starts
        // the faces dark grey. Later calls reuse the sprite, so user data must be null or a
        // BoxShape.
        if (userData == null) {
            TextureSprite s = new TextureSprite(atlas.findRegion("buttonBorder"));
            edge = s;
            s.setPosition(item.getPosition());
            item.setUserData(s);
            // Both lists grow together, so the same index pairs an item with its border.
            borderElements.add(s);
            borderedItems.add(item);
            Color cachedDim = GameUtils.toColor(51, 51, 51);
            for(int i = 0; i < 4; i++) {
                item.getFace(i).setColor(cachedDim);
            }
        } else {
            edge = (BoxShape) userData;
        }
        if (enabled) {
            item.tintFaces(palette.accent);
            edge.setColor(palette.accent);
        } else {
            for(int i = 0; i < 4; i++) {
                item.getFace(i).setColor(Color.BLACK);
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
}
