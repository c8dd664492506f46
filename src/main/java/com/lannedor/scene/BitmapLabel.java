/*
 * Draws a string as one Sprite3D per glyph, laid out by libGDX's GlyphLayout, and presents the
 * group as a single BoxShape. Changing the text, font, alignment or scale factor rebuilds the
 * glyph list in rebuildGlyphs. That method lays the text out at the font scale times the factor,
 * then reapplies the origin, rotation order, position, scale, rotation, colour and colour bits
 * stored on the label. Transform and colour setters store the value in the label's own fields and
 * forward it to each current glyph, so those fields must stay current for the next rebuild. Width
 * and height come from the last layout, and depth is always zero.
 */
package com.lannedor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;

import java.util.ArrayList;

public class BitmapLabel implements BoxShape {
    Object userData;
    GlyphLayout layout;
    public BitmapFont font;
    float lineHeight;
    /**
     * Base scale read from the font in setFont; rebuildGlyphs multiplies it by scaleFactor to get
     * the layout scale.
     */
    Vector2 scale;
    Vector2 scaleFactor;
    /**
     * Pivot that centerOrigin moves the glyphs against. It is created only once, from the first
     * layout's centre, so later text changes keep the earlier pivot.
     */
    Vector3 origin;
    Vector3 position;
    Vector3 rotation;
    /**
     * Sprite scale forwarded to each glyph, separate from the layout scale; rebuildGlyphs
     * reapplies it to the new sprites.
     */
    Vector3 scale3;
    Color color;
    int order = -1;
    int slot = -1;
    int blendMode = 0;
    boolean visible = true;
    boolean mirrored = false;
    short flags = 0;
    BitmapLabel.PointFilter behavior = null;
    BitmapLabel.Filter listener = null;
    String name = null;
    /**
     * Handed to each glyph's setCullFace and returned by getFlags; rebuildGlyphs reapplies it
     * after creating sprites.
     */
    private int colorBits = 1029;

    /**
     * One sprite per laid-out glyph, in run order; rebuildGlyphs clears and refills it, so sprites
     * obtained before a rebuild are no longer drawn.
     */
    ArrayList<Sprite3D> glyphs = new ArrayList<>();

    float targetWidth = 0;
    String text = "";
    public int align = Align.left;
    /**
     * Indices into glyphs that centerOrigin aligns to origin; both are -1 when the layout produced
     * no glyph, which makes centerOrigin do nothing.
     */
    int firstGlyph = -1;
    int lastGlyph = -1;
    
    public BitmapLabel(BitmapFont font) {
        setFont(font);
    }

    public BitmapLabel(BitmapFont font, String label) {
        // The text must be set before setFont, because setFont lays out whatever text is current.
        text = label;
        setFont(font);
    }

    /**
     * Resets colour to opaque white, position and rotation to zero, and scale3 and the scale
     * factor to one, then rebuilds. Origin, rotation order, mirror and colour bits set earlier are kept.
     * The base scale and line height are read from the font only here.
     */
    public void setFont(BitmapFont font) {
        this.font = font;
        color = new Color(1f, 1f, 1f, 1f);
        layout = new GlyphLayout();
        // Read before any rebuild, since rebuildGlyphs changes the font's scale only while laying
        // out and then puts the old scale back.
        scale = new Vector2(font.getScaleX(), font.getScaleY());
        lineHeight = font.getLineHeight();
        scaleFactor = new Vector2(1, 1);
        position = new Vector3(0, 0, 0);
        scale3 = new Vector3(1, 1, 1);
        rotation = new Vector3(0, 0, 0);
        rebuildGlyphs();
    }

    // Lays out the text and creates one sprite per glyph, then reapplies the label's transform and colour.
    private void rebuildGlyphs() {
        glyphs.clear();
        // Layout scale is base scale times factor. For example, font scale 1 and factor 2 give sx
        // 2, and the glyph sizes below use the same sx and sy.
        float sx = scale.x * scaleFactor.x;
        float sy = scale.y * scaleFactor.y;
        float pSx = 0;
        float pSy = 0;
        // The font is rescaled only when it differs from the wanted scale; pSx and pSy keep the
        // old scale so it can be restored after layout, and stay 0 otherwise.
        if (font.getScaleY() != sy || font.getScaleX() != sx) {
            pSx = font.getScaleX();
            pSy = font.getScaleY();
            font.getData().setScale(sx, sy);
        }
        // White is the base colour here; the label's own colour reaches the sprites later through
        // setColor.
        layout.setText(font, text, Color.WHITE, targetWidth, align, true);
        Sprite3D g;
        BitmapFont.Glyph glyph;
        firstGlyph = -1;
        lastGlyph = -1;
        Array<GlyphLayout.GlyphRun> runs = layout.runs;
        for (int ii = 0, n1 = layout.runs.size; ii < n1; ++ii) {
            GlyphLayout.GlyphRun run = layout.runs.get(ii);
            Array<BitmapFont.Glyph> r2 = run.glyphs;
            FloatArray xa = run.xAdvances;
            float color = run.color.toFloatBits();
            float rX = run.x;
            float rY = run.y;

            for (int jj = 0, n2 = r2.size; jj < n2; ++jj) {
                glyph = r2.get(jj);
                // rX walks along the run by each glyph's advance; a glyph's x offset shifts only
                // that glyph.
                rX += xa.get(jj);
                // Each glyph gets a new sprite on the texture of the font page that holds it.
                g = new Sprite3D(font.getRegion(glyph.page).getTexture(), glyph.u, glyph.v2, glyph.u2, glyph.v);
                g.setDoubleSided(mirror);
                g.setHalfWidthAndHeight(0, 0);
                // Run x and y come from a layout done at the scaled font, while glyph offsets and
                // sizes are in unscaled font units, so those are multiplied by sx and sy. For
                // example, xoffset 2 with sx 1.5 adds 3.
                float x = rX + glyph.xoffset * sx;
                float y = rY + glyph.yoffset * sy;
                float w = glyph.width * sx;
                float h = glyph.height * sy;
                // The glyph's negated corner is written into the sprite's half size; centerOrigin
                // later shifts these values by the label origin.
                g.setHalfWidthAndHeight(-x, -y);
                g.setWidthAndHeight(w, h);
                // At the first glyph of each run, firstGlyph moves to it, and lastGlyph keeps
                // whichever run start has the greater half width. For runs starting at x 4 and
                // then x 0, the half widths are -4 and 0, so lastGlyph moves to the second run.
                if (jj == 0) {
                    firstGlyph = glyphs.size();
                    if (lastGlyph != -1) {
                        Sprite3D c = glyphs.get(lastGlyph);
                        if (g.getHalfWidth() > c.getHalfWidth()) lastGlyph = glyphs.size();
                    } else {
                        lastGlyph = glyphs.size();
                    }
                }
                glyphs.add(g);
            }
        }
        // Restores the scale saved above, so the font keeps its own scale after the label is
        // built.
        if (pSx > 0) {
            font.getData().setScale(pSx, pSy);
        }
        if (origin == null) {
            // For a first layout of 120 by 30 this gives (60, 15, 0).
            origin = new Vector3(layout.width / 2, layout.height / 2, 0);
        }
        // Offsets are fixed first, then the stored transform and colour are pushed onto the new
        // sprites, which carry none of the old state.
        centerOrigin();
        setRotationOrder(rotationOrder);
        applyPosition();
        setScale(scale3);
        setRotationAngles(rotation);
        setColor(color);
        setColorBits(colorBits);
    }

    public Vector2 getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float factor) {
        setScaleFactorXY(factor, factor);
    }

    public void setScaleFactorXY(float x, float y) {
        // Changes the layout scale, not scale3, so the rebuild changes glyph sizes and advances
        // and getWidth and getHeight follow.
        scaleFactor.set(x, y);
        rebuildGlyphs();
    }

    public void setLineHeight(float height) {
        // Converts a wanted line height into a uniform factor against the line height read in
        // setFont. For example, line height 20 and height 30 give factor 1.5.
        float factor = height/lineHeight;
        setScaleFactor(factor);
    }

    public void setAlign(int align) {
        // Takes a libGDX Align value, used when laying the text out within targetWidth.
        this.align = align;
        rebuildGlyphs();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Every call rebuilds all glyph sprites, even when the text is unchanged.
        this.text = text;
        rebuildGlyphs();
    }

    // Shifts all glyphs so that the origin is measured from the first line's glyph positions.
    private void centerOrigin() {
        if (firstGlyph > -1 && lastGlyph > -1) {
            Sprite3D g = glyphs.get(firstGlyph);
            // dx comes from the lastGlyph sprite and dy from the firstGlyph sprite, so after the
            // shift those values equal origin. For example, half width -4 and origin.x 60 give dx
            // -64, adding 64 to every glyph. A second call with the same origin then shifts by
            // zero.
            float dx = glyphs.get(lastGlyph).getHalfWidth() - origin.x;
            float dy = g.getHalfHeight() - origin.y;
            for (int ii = 0; ii < glyphs.size(); ii++) {
                g = glyphs.get(ii);
                // Also writes origin.z into each glyph's half depth.
                g.setHalfSize(g.getHalfWidth()-dx, g.getHalfHeight()-dy, origin.z);
            }
        }
    }

    @Override
    public void update(float delta) {
        for (int ii = 0; ii < glyphs.size(); ii++) {
            Sprite3D g = glyphs.get(ii);
            g.update(delta);
        }
    }

    @Override
    public void render(MeshBatch batch, Environment environment) {
        // The label has no vertex data or texture of its own, so it is drawn only through its
        // glyphs, in layout order.
        for (int ii = 0; ii < glyphs.size(); ii++) {
            Sprite3D g = glyphs.get(ii);
            g.render(batch, environment);
        }
    }

    public void setMirrored(boolean mirrored) {
        // Stored in mirror, which rebuildGlyphs reads when it makes new sprites.
        mirror = mirrored;
        Sprite3D g;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            g = glyphs.get(ii);
            g.setDoubleSided(mirrored);
        }
    }

    /**
     * Field initializers run before the constructor body, so mirror and rotationOrder already hold their
     * defaults when setFont first rebuilds.
     */
    boolean mirror = false;
    private void applyPosition() {
        for (int ii = 0; ii < glyphs.size(); ii++) {
            // Every glyph gets the same position; the layout offsets live in their half sizes.
            glyphs.get(ii).setPosition(position);
        }
    }

    @Override
    public float getX() {
        return position.x;
    }

    @Override
    public float getY() {
        return position.y;
    }

    @Override
    public float getZ() {
        return position.z;
    }

    @Override
    public Vector3 getPosition() {
        // Returns the live vector; writing to it directly moves no glyph until one of the position
        // setters runs.
        return position;
    }
    @Override
    public void setX(float x) {
        position.x = x;
        applyPosition();
    }

    @Override
    public void setY(float y) {
        position.y = y;
        applyPosition();
    }

    @Override
    public void setZ(float z) {
        position.z = z;
        applyPosition();
    }

    @Override
    public void setPositionXY(float x, float y) {
        position.x = x;
        position.y = y;
        applyPosition();
    }

    @Override
    public void setPosition(float x, float y, float z) {
        position.x = x;
        position.y = y;
        position.z = z;
        applyPosition();
    }

    @Override
    public void setPosition(Vector3 position) {
        this.position.set(position);
        applyPosition();
    }

    @Override
    public float getWidth() {
        // Size of the last layout in layout-scaled units, not multiplied by scale3.
        return layout.width;
    }

    @Override
    public float getHeight() {
        return layout.height;
    }

    @Override
    public float getDepth() {
        return 0;
    }

    @Override
    public void setWidth(float width) {

    }

    @Override
    public void setHeight(float height) {

    }

    @Override
    public void setDepth(float depth) {

    }

    @Override
    public void setWidthAndHeight(float width, float height) {

    }

    @Override
    public void setSize(float width, float height, float depth) {

    }

    @Override
    public float getScaleX() {
        return scale3.x;
    }

    @Override
    public float getScaleY() {
        return scale3.y;
    }

    @Override
    public float getScaleZ() {
        return scale3.z;
    }

    @Override
    public void setScaleX(float scaleX) {
        // Stored in scale3 as well so a rebuild reapplies it; the same holds for each scale setter
        // below.
        scale3.x = scaleX;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setScaleX(scaleX);
        }
    }

    @Override
    public void setScaleY(float scaleY) {
        scale3.y = scaleY;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setScaleY(scaleY);
        }
    }

    @Override
    public void setScaleZ(float scaleZ) {
        scale3.z = scaleZ;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setScaleZ(scaleZ);
        }
    }

    @Override
    public void setScaleXY(float scaleX, float scaleY) {
        scale3.x = scaleX;
        scale3.y = scaleY;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setScaleXY(scaleX, scaleY);
        }
    }

    @Override
    public void setScale(float scaleX, float scaleY, float scaleZ) {
        scale3.x = scaleX;
        scale3.y = scaleY;
        scale3.z = scaleZ;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setScale(scaleX, scaleY, scaleZ);
        }
    }

    public void setScale(Vector3 scale) {
        // rebuildGlyphs calls this with scale3 itself to reapply the stored scale.
        this.scale3.set(scale);
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setScale(scale);
        }
    }

    @Override
    public void setScale(float scale) {
        scale3.x = scale;
        scale3.y = scale;
        scale3.z = scale;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setScale(scale);
        }
    }

    @Override
    public float getRotationX() {
        return rotation.x;
    }

    @Override
    public float getRotationY() {
        return rotation.y;
    }

    @Override
    public float getRotationZ() {
        return rotation.z;
    }

    /**
     * Kept on the label so that rebuilt glyphs get the same order as the ones they replace.
     */
    int rotationOrder = 0;

    @Override
    public int getRotationOrder() {
        return rotationOrder;
    }

    public void setRotationOrder(int order) {
        rotationOrder = order;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setRotationOrder(order);
        }
    }

    @Override
    public void setRotationX(float degrees) {
        rotation.x = degrees;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setRotationX(degrees);
        }
    }

    @Override
    public void setRotationY(float degrees) {
        rotation.y = degrees;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setRotationY(degrees);
        }
    }

    @Override
    public void setRotationZ(float degrees) {
        rotation.z = degrees;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setRotationZ(degrees);
        }
    }

    @Override
    public void setRotationAngles(float x, float y, float z) {
        // Stored in rotation, which rebuildGlyphs passes back to new sprites.
        rotation.set(x, y, z);
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setRotationAngles(rotation);
        }
    }

    public void setRotationAngles(Vector3 v) {
        rotation.set(v);
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setRotationAngles(v);
        }
    }

    @Override
    public float getHalfWidth() {
        // The half size accessors read and write the label origin. The setters re-run centerOrigin
        // so the aligned glyph lands on the new origin.
        return origin.x;
    }

    @Override
    public float getHalfHeight() {
        return origin.y;
    }

    @Override
    public float getHalfDepth() {
        return origin.z;
    }

    @Override
    public void setHalfWidth(float width) {
        origin.x = width;
        centerOrigin();
    }

    @Override
    public void setHalfHeight(float height) {
        origin.y = height;
        centerOrigin();
    }

    @Override
    public void setHalfDepth(float depth) {
        // Depth is not part of centerOrigin's shift, so it is forwarded to each glyph directly.
        origin.z = depth;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setHalfDepth(depth);
        }
    }

    @Override
    public void setHalfWidthAndHeight(float width, float height) {
        origin.x = width;
        origin.y = height;
        centerOrigin();
    }

    @Override
    public void setHalfSize(float width, float height, float depth) {
        origin.set(width, height, depth);
        centerOrigin();
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        // Copies into the label's own colour object, which rebuildGlyphs passes back in after each
        // rebuild.
        this.color.set(color);
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setColor(color);
        }
    }

    @Override
    public void setColorRgb(float r, float g, float b) {
        // Alpha is left as it is.
        color.r = r;
        color.g = g;
        color.b = b;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setColorRgb(r, g, b);
        }
    }

    @Override
    public void setColorRgba(float r, float g, float b, float a) {
        color.set(r, g, b, a);
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setColor(color);
        }
    }

    @Override
    public float getAlpha() {
        return color.a;
    }

    @Override
    public void setAlpha(float a) {
        color.a = a;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setAlpha(a);
        }
    }

    @Override
    public Texture getTexture() {
        return null;
    }

    @Override
    public float[] getVertexData() {
        return null;
    }

    @Override
    public short[] getIndexData() {
        return null;
    }

    @Override
    public int getVertexCount() {
        return 0;
    }

    @Override
    public int getIndexCount() {
        return 0;
    }

    @Override
    public int getFlags() {
        // Reports the colour bits, not the hit shape.
        return colorBits;
    }

    public void setColorBits(int colorBits) {
        this.colorBits = colorBits;
        for (int ii = 0; ii < glyphs.size(); ii++) {
            glyphs.get(ii).setCullFace(colorBits);
        }
    }

    @Override
    public int getAppIndex() {
        // slot and order start at -1 until set.
        return slot;
    }

    @Override
    public int getGrabPointer() {
        return order;
    }

    @Override
    public void setAppIndex(int index) {
        slot = index;
    }

    @Override
    public void setGrabPointer(int pointer) {
        order = pointer;
    }

    @Override
    public boolean isInputEnabled() {
        // Backed by visible, which render does not read.
        return visible;
    }

    @Override
    public boolean isOn() {
        return false;
    }

    @Override
    public void setOn(boolean on) {
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        this.visible = enabled;
    }

    @Override
    public BoundingBox initBuffers() {
        return null;
    }

    @Override
    public short getHitShape() {
        return flags;
    }

    @Override
    public BoxShape withHitShape(short hitShape) {
        // Returns this so the call can be chained.
        flags = hitShape;
        return this;
    }

    @Override
    public BitmapLabel.PointFilter getPointFilter() {
        return behavior;
    }

    @Override
    public BitmapLabel.Filter getFilter() {
        return listener;
    }

    @Override
    public BoxShape withPointFilter(BitmapLabel.PointFilter behavior) {
        this.behavior = behavior;
        return this;
    }

    /**
     * Nothing is resized. The components are copied into previous, which setDragPoint
     * subtracts from.
     */
    @Override
    public void setDragAnchor(Vector3 point) {
        previous.set(point);
    }

    /**
     * Stores the difference from the vector last given to setDragAnchor, readable through
     * getDragDelta. With previous (1, 2, 3) and point (4, 4, 4), delta becomes (3, 2, 1). The
     * glyphs are not rotated.
     */
    @Override
    public void setDragPoint(Vector3 point) {
        delta.set(point.x-previous.x, point.y-previous.y, point.z - previous.z);
    }

    /**
     * Both start at zero, so a setDragPoint before any setDragAnchor measures from the zero
     * vector.
     */
    Vector3 delta = new Vector3();
    Vector3 previous = new Vector3();

    @Override
    public Vector3 getDragDelta() {
        return delta;
    }

    @Override
    public boolean isDragLimited() {
        // Backed by selected, which only withDragLimited sets; isReleasedOnMove likewise reads
        // hovered.
        return selected;
    }

    @Override
    public boolean isReleasedOnMove() {
        return hovered;
    }

    boolean selected = false;
    boolean hovered = false;

    @Override
    public BoxShape withDragLimited(boolean limited) {
        selected = limited;
        return this;
    }

    @Override
    public BoxShape withReleasedOnMove(boolean released) {
        hovered = released;
        return this;
    }

    @Override
    public void setUserData(Object userData) {
        // Stored as given and returned by getUserData.
        this.userData = userData;
    }

    @Override
    public Object getUserData() {
        return userData;
    }

}
