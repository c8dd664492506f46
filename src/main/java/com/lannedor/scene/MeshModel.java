/*
 * Builds one interleaved vertex array and one index array from shared points and the triangle and
 * quad parts that refer to them, and hands them out through MeshSource. Callers add points with
 * addPoint, then parts built from those point indices; each addPart recounts, resizes the arrays
 * when needed and rewrites the index data. update then copies every point's local coordinates into
 * world and runs them through the transform, rotates each part's center, and has each part write
 * nine floats per vertex: position, rotated center, packed color, u and v. Parts with null uvs are
 * left out of the counts and every write. Scale and rotation setters mark the vertices dirty for
 * the next update, while colour setters patch only the color slots in place when no refill is
 * pending.
 */
package com.lannedor.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

import java.util.ArrayList;

public abstract class MeshModel implements BoxShape, MeshSource {
   public static Vector3 tmp = new Vector3();

   /**
    * A shared vertex position: local is the input, world is overwritten from local on each
    * fillVertices, and parts read world through the index that addPoint returned.
    */
   public static class Point {
      public Vector3 local = new Vector3();
      public Vector3 world = new Vector3();
   }

   public static abstract class Part {
      public Vector3 center;
      /**
       * center passed through the transform's applyRotations in fillVertices, then written after
       * the position in every vertex of this part.
       */
      public Vector3 worldCenter = new Vector3();
      public Color color = Color.WHITE.cpy();
      /**
       * Kept in step with color by setColor and by the model's colour setters; this is the float
       * that lands in the seventh slot of each vertex.
       */
      public float packedColor = Color.WHITE.toFloatBits();
      /**
       * Two floats per corner, in corner order; when null the part writes no vertices, indices or
       * colors, and rebuildBuffers leaves it out of the counts.
       */
      public float[] uvs = null;
      public int vertexCount;
      public int[] indices;
      public int indexCount;
      Texture texture;

      /**
       * Writes this part's vertices into target starting at offset and returns the offset just
       * past them, so calls chain from part to part.
       */
      public abstract int writeVertices(int offset, ArrayList<Point> points, float[] target);

      /**
       * offset2 is the number of vertices written before this part; returns the next free slot in
       * target.
       */
      public abstract int writeIndices(int offset, int offset2, short[] target);

      public abstract Part copy();

      /**
       * Overwrites only the packed color slot of each vertex of this part, stepping over the same
       * span writeVertices fills, and returns the offset past the part.
       */
      public abstract int writeColors(int offset, ArrayList<Point> points, float[] target);

      Part(int vertexCount, int indexCount, Texture texture) {
         this.vertexCount = vertexCount;
         // Sized by vertexCount because it holds one point index per corner, not the index-buffer
         // entries counted by indexCount.
         this.indices = new int[vertexCount];
         this.indexCount = indexCount;
         this.texture = texture;
      }

      /**
       * Copies into the existing uvs array up to the shorter of the two lengths, so that array
       * must already exist; setRegion's eight values on a triangle fill only its six slots.
       */
      public Part setUvs(float[] uvs) {
         for (int i = 0; i < this.uvs.length && i < uvs.length; i++) {
            this.uvs[i] = uvs[i];
         }
         return this;
      }

      /**
       * Corner order is (u, v2), (u2, v2), (u2, v), (u, v), matching indices[0] to indices[3]; the
       * part's texture stays as constructed.
       */
      public Part setRegion(TextureRegion region) {
         setUvs(new float[]{region.getU(), region.getV2(),
                            region.getU2(), region.getV2(),
                            region.getU2(), region.getV(),
                            region.getU(), region.getV()});
         return this;
      }

      /**
       * Changes only this part's fields; vertexData keeps the old color until the model refills or
       * calls refreshColors.
       */
      public void setColor(Color color) {
         this.color.set(color);
         this.packedColor = color.toFloatBits();
      }
   }

   public static class TrianglePart extends Part {
      public TrianglePart(int v0, int v1, int v2, Vector3 center, Texture texture, float[] uvs) {
         super(3, 3, texture);

         indices[0] = v0;
         indices[1] = v1;
         indices[2] = v2;
         this.center = center;
         // Stores the given array itself, so later setUvs calls write into the caller's array;
         // copy clones it instead.
         this.uvs = uvs;
      }

      @Override
      public Part copy() {
         // The copy shares texture and point indices, gets its own center and uvs, and starts
         // white because color is not carried over.
         return new TrianglePart(indices[0], indices[1], indices[2], center.cpy(), texture, uvs.clone());
      }

      @Override
      public int writeColors(int offset, ArrayList<Point> shapes, float[] target) {
         if (uvs != null) {
            // Each vertex is nine floats with color at position 6: from a part start of 0 this
            // writes slots 6, 15 and 24, then adds 3 to end at 27, the same offset writeVertices
            // returns.
            offset += 5 + 1;
            target[offset] = packedColor;
            offset += 8 + 1;
            target[offset] = packedColor;
            offset += 8 + 1;
            target[offset] = packedColor;
            offset += 3;
         }
         return offset;
      }

      @Override
      public int writeIndices(int offset, int indexOffset, short[] target) {
         // One triangle over the part's three vertices in the order they were written.
         target[offset++] = (short)(indexOffset + 0);
         target[offset++] = (short)(indexOffset + 1);
         target[offset++] = (short)(indexOffset + 2);
         return offset;
      }

      @Override
      public int writeVertices(int offset, ArrayList<Point> shapes, float[] target) {
         if (uvs != null) {
            // Per vertex: world position, worldCenter, packedColor, then that corner's u and v, so
            // three vertices advance offset by 27.
            Vector3 v0 = shapes.get(indices[0]).world;
            Vector3 v1 = shapes.get(indices[1]).world;
            Vector3 v2 = shapes.get(indices[2]).world;
            target[offset++] = v0.x;
            target[offset++] = v0.y;
            target[offset++] = v0.z;
            target[offset++] = worldCenter.x;
            target[offset++] = worldCenter.y;
            target[offset++] = worldCenter.z;
            target[offset++] = packedColor;
            target[offset++] = uvs[0];
            target[offset++] = uvs[1];
            target[offset++] = v1.x;
            target[offset++] = v1.y;
            target[offset++] = v1.z;
            target[offset++] = worldCenter.x;
            target[offset++] = worldCenter.y;
            target[offset++] = worldCenter.z;
            target[offset++] = packedColor;
            target[offset++] = uvs[2];
            target[offset++] = uvs[3];
            target[offset++] = v2.x;
            target[offset++] = v2.y;
            target[offset++] = v2.z;
            target[offset++] = worldCenter.x;
            target[offset++] = worldCenter.y;
            target[offset++] = worldCenter.z;
            target[offset++] = packedColor;
            target[offset++] = uvs[4];
            target[offset++] = uvs[5];
         }
         return offset;
      }
   }

   public static class QuadPart extends Part {
      TextureRegion region;

      public QuadPart(int v0, int v1, int v2, int v3, Vector3 center, TextureRegion region) {
         // With a null region the quad gets no texture and no uvs, so it stays out of every
         // buffer.
         super(4, 6, region == null ? null : region.getTexture());
         this.region = region;

         indices[0] = v0;
         indices[1] = v1;
         indices[2] = v2;
         indices[3] = v3;
         this.center = center;
         if (region != null) {
            // Same corner order as setRegion.
            uvs = new float[]{region.getU(), region.getV2(),
                              region.getU2(), region.getV2(),
                              region.getU2(), region.getV(),
                              region.getU(), region.getV()};
         }
      }

      @Override
      public Part copy() {
         // uvs are rebuilt from region, so values set later with setUvs do not reach the copy;
         // color is not copied either.
         return new QuadPart(indices[0], indices[1], indices[2], indices[3], center.cpy(), region);
      }

      @Override
      public int writeColors(int offset, ArrayList<Point> shapes, float[] target) {
         if (uvs != null) {
            // Color slots sit at 6, 15, 24 and 33 from the part start, then adding 3 ends at 36,
            // matching writeVertices for four vertices.
            offset += 5 + 1;
            target[offset] = packedColor;
            offset += 8 + 1;
            target[offset] = packedColor;
            offset += 8 + 1;
            target[offset] = packedColor;
            offset += 8 + 1;
            target[offset] = packedColor;
            offset += 3;
         }
         return offset;
      }

      @Override
      public int writeIndices(int offset, int indexOffset, short[] target) {
         // Two triangles, 0-1-2 and 2-3-0, share the diagonal between corners 0 and 2; with
         // indexOffset 4 this writes 4, 5, 6, 6, 7, 4.
         target[offset++] = (short)(indexOffset + 0);
         target[offset++] = (short)(indexOffset + 1);
         target[offset++] = (short)(indexOffset + 2);
         target[offset++] = (short)(indexOffset + 2);
         target[offset++] = (short)(indexOffset + 3);
         target[offset++] = (short)(indexOffset + 0);
         return offset;
      }

      @Override
      public int writeVertices(int offset, ArrayList<Point> shapes, float[] target) {
         if (uvs != null) {
            // Same per-vertex layout as the triangle, four vertices or 36 floats.
            Vector3 v0 = shapes.get(indices[0]).world;
            Vector3 v1 = shapes.get(indices[1]).world;
            Vector3 v2 = shapes.get(indices[2]).world;
            Vector3 v3 = shapes.get(indices[3]).world;
            target[offset++] = v0.x;
            target[offset++] = v0.y;
            target[offset++] = v0.z;
            target[offset++] = worldCenter.x;
            target[offset++] = worldCenter.y;
            target[offset++] = worldCenter.z;
            target[offset++] = packedColor;
            target[offset++] = uvs[0];
            target[offset++] = uvs[1];
            target[offset++] = v1.x;
            target[offset++] = v1.y;
            target[offset++] = v1.z;
            target[offset++] = worldCenter.x;
            target[offset++] = worldCenter.y;
            target[offset++] = worldCenter.z;
            target[offset++] = packedColor;
            target[offset++] = uvs[2];
            target[offset++] = uvs[3];
            target[offset++] = v2.x;
            target[offset++] = v2.y;
            target[offset++] = v2.z;
            target[offset++] = worldCenter.x;
            target[offset++] = worldCenter.y;
            target[offset++] = worldCenter.z;
            target[offset++] = packedColor;
            target[offset++] = uvs[4];
            target[offset++] = uvs[5];
            target[offset++] = v3.x;
            target[offset++] = v3.y;
            target[offset++] = v3.z;
            target[offset++] = worldCenter.x;
            target[offset++] = worldCenter.y;
            target[offset++] = worldCenter.z;
            target[offset++] = packedColor;
            target[offset++] = uvs[6];
            target[offset++] = uvs[7];
         }
         return offset;
      }
   }

   /**
    * Set to vertexCount times 9 by rebuildBuffers, the length vertexData is allocated with.
    */
   private int vertexFloatCount;
   /**
    * These counts cover parts with uvs only and decide when the arrays are reallocated.
    */
   private int vertexCount;
   private int indexCount;
   /**
    * Texture of the most recently added part that had one.
    */
   Texture texture;
   Object userData;

   private float[] vertexData;
   private short[] indexData;

   /**
    * Parts refer to points by list position, so removing or reordering points changes what each
    * part reads.
    */
   protected ArrayList<Point> points = new ArrayList<>();
   protected ArrayList<Part> parts = new ArrayList<>();

   /**
    * Hold what getWidth, getHeight and getDepth and the half-size getters return; their setters
    * only store the value and set positionDirty.
    */
   protected Vector3 position = new Vector3();
   protected Vector3 origin = new Vector3();

   Transform transform = new Transform();

   /**
    * positionDirty starts true so the first update runs rebuild; verticesDirty asks update for a
    * refill and also stops the colour setters from patching, since a refill writes colors anyway.
    */
   protected boolean positionDirty = true;
   protected boolean verticesDirty = true;
   private int flags = 1029;
   int groupId = -1;
   int materialId = -1;
   int slot = 0;
   boolean visible = true;
   boolean culling = false;
   boolean selected = false;
   short blendMode = 0;
   PointFilter depthFunc = null;
   Filter material = null;

   String name = null;

   /**
    * anchor is set by setDragAnchor, and delta is recomputed from it on each setDragPoint.
    */
   Vector3 delta = new Vector3();
   Vector3 anchor = new Vector3();
   boolean locked = false;
   boolean pickable = false;

   public int addPoint(Point p) {
      // The returned index is what part constructors take as v0 to v3.
      int idx = points.size();
      points.add(p);
      return idx;
   }

   public Point getPoint(int idx) {
      // High out-of-range indices give null; a negative index still reaches ArrayList.get and
      // throws.
      return idx < points.size() ? points.get(idx) : null;
   }

   public Part addPart(Part part) {
      if (part != null) {
         // Only a non-null texture replaces the model's, so untextured parts keep the previous
         // one.
         if (part.texture != null) {
            this.texture = part.texture;
         }
         parts.add(part);
      }
      // Runs even for a null part and marks vertices dirty, so the next update writes the new
      // layout.
      rebuildBuffers();
      return part;
   }

   public Part getPart(int idx) {
      return idx < parts.size() ? parts.get(idx) : null;
   }

   public int getPartCount() {
      return parts.size();
   }


   private void rebuildBuffers() {
      int offset = 0;
      boolean expand = false;
      int vertexCount = 0;
      int indexCount = 0;
      // Counting only parts with uvs must match writeVertices and writeIndices, which write
      // nothing for the others.
      for (Part part : parts) {
         if (part.uvs != null) {
            vertexCount += part.vertexCount;
            indexCount += part.indexCount;
         }
      }
      vertexFloatCount = vertexCount * 9;
      // Reallocates only when the vertex count changes; the new array is zero-filled until
      // fillVertices runs, which the verticesDirty set below requests.
      if (vertexData == null || this.vertexCount != vertexCount) {
         vertexData = new float[vertexFloatCount];
         this.vertexCount = vertexCount;
         expand = true;
      }
      // Index data is rewritten with any vertex reallocation. offset2 is the running vertex base:
      // a triangle then a quad give bases 0 and 3, so the quad writes 3, 4, 5, 5, 6, 3. Bases are
      // cast to short, so vertex totals must stay within short range.
      if (indexData == null || this.indexCount != indexCount || expand) {
         indexData = new short[indexCount];
         this.indexCount = indexCount;
         int offset2 = 0;
         for (Part part : parts) {
            if (part.uvs != null) {
               offset = part.writeIndices(offset, offset2, indexData);
               offset2 += part.vertexCount;
            }
         }
      }
      verticesDirty = true;
   }

   /**
    * Same refill as the dirty path of update, but also clears positionDirty.
    */
   public void rebuild() {
      fillVertices();
      positionDirty = false;
      verticesDirty = false;
   }

   private void fillVertices() {
      // Points go first because writeVertices reads each point's world.
      for (Point p : points) {
         transform.transform(p.world.set(p.local));
      }
      int offset = 0;
      for (Part part : parts) {
         transform.applyRotations(part.worldCenter.set(part.center));
         // Offsets chain in list order, the same order rebuildBuffers used for the index bases, so
         // each part's indices point at its own vertices.
         offset = part.writeVertices(offset, points, vertexData);
      }
   }

   public void refreshColors() {
      // Touches only color slots, relying on vertexData already holding the layout fillVertices
      // wrote for the same parts.
      int offset = 0;
      for (Part part : parts) {
         offset = part.writeColors(offset, points, vertexData);
      }
   }

   @Override
   public void update(float delta) {
      // Both branches refill; positionDirty wins and is cleared through rebuild.
      if (positionDirty) {
         rebuild();
      } else {
         if (verticesDirty) {
            fillVertices();
            verticesDirty = false;
         }
      }
   }

   @Override
   public void render(MeshBatch batch, Environment environment) {
      batch.batchRenderable(this, environment);
   }

   @Override
   public float getX() {
      return transform.getTranslationX();
   }

   @Override
   public float getY() {
      return transform.getTranslationY();
   }

   @Override
   public float getZ() {
      return transform.getTranslationZ();
   }

   @Override
   public Vector3 getPosition() {
      return transform.getTranslation();
   }

   @Override
   public void setX(float x) {
      // Passes 9 as the float stride of vertexData; unlike the scale and rotation setters, no
      // dirty flag is set here.
      transform.translateVerticesX(x, vertexData, 9);
   }

   @Override
   public void setY(float y) {
      transform.translateVerticesY(y, vertexData, 9);
   }

   @Override
   public void setZ(float z) {
      transform.translateVerticesZ(z, vertexData, 9);
   }

   @Override
   public void setPositionXY(float x, float y) {
      transform.translateVerticesXY(x, y, vertexData, 9);
   }

   @Override
   public void setPosition(float x, float y, float z) {
      transform.translateVerticesXYZ(x, y, z, vertexData, 9);
   }

   @Override
   public void setPosition(Vector3 pos) {
      transform.translateVerticesXYZ(pos.x, pos.y, pos.z, vertexData, 9);
   }

   @Override
   public float getWidth() {
      return position.x;
   }

   @Override
   public float getHeight() {
      return position.y;
   }

   @Override
   public float getDepth() {
      return position.z;
   }

   @Override
   public void setWidth(float w) {
      position.x = w;
      positionDirty = true;
   }

   @Override
   public void setHeight(float h) {
      position.y = h;
      positionDirty = true;
   }

   @Override
   public void setDepth(float d) {
      position.z = d;
      positionDirty = true;
   }

   @Override
   public void setWidthAndHeight(float w, float h) {
      position.x = w;
      position.y = h;
      positionDirty = true;
   }

   @Override
   public void setSize(float w, float h, float d) {
      position.x = w;
      position.y = h;
      position.z = d;
      positionDirty = true;
   }

   @Override
   public float getScaleX() {
      return transform.getScaleX();
   }

   @Override
   public float getScaleY() {
      return transform.getScaleY();
   }

   @Override
   public float getScaleZ() {
      return transform.getScaleZ();
   }

   @Override
   public void setScaleX(float scaleX) {
      // Marks vertices dirty so the next update runs the points and centers through the changed
      // transform.
      transform.setScaleX(scaleX);
      verticesDirty = true;
   }

   @Override
   public void setScaleY(float scaleY) {
      transform.setScaleY(scaleY);
      verticesDirty = true;
   }

   @Override
   public void setScaleZ(float scaleZ) {
      transform.setScaleZ(scaleZ);
      verticesDirty = true;
   }

   @Override
   public void setScaleXY(float scaleX, float scaleY) {
      transform.setScale(scaleX, scaleY);
      verticesDirty = true;
   }

   @Override
   public void setScale(float scaleX, float scaleY, float scaleZ) {
      transform.setScale(scaleX, scaleY, scaleZ);
      verticesDirty = true;
   }

   @Override
   public void setScale(float scale) {
      transform.setScale(scale);
      verticesDirty = true;
   }

   @Override
   public float getRotationX() {
      return transform.getRotationX();
   }

   @Override
   public float getRotationY() {
      return transform.getRotationY();
   }

   @Override
   public float getRotationZ() {
      return transform.getRotationZ();
   }

   @Override
   public int getRotationOrder() {
      return transform.getRotationOrder();
   }

   @Override
   public void setRotationX(float degrees) {
      transform.setRotationX(degrees);
      verticesDirty = true;
   }

   @Override
   public void setRotationY(float degrees) {
      transform.setRotationY(degrees);
      verticesDirty = true;
   }

   @Override
   public void setRotationZ(float degrees) {
      transform.setRotationZ(degrees);
      verticesDirty = true;
   }

   /**
    * Rotation about z in degrees, the same value as getRotationZ and setRotationZ.
    */
   public float getRotation() {
      return getRotationZ();
   }

   public void setRotation(float degrees) {
      setRotationZ(degrees);
   }

   @Override
   public void setRotationAngles(float rx, float ry, float rz) {
      transform.setRotation(rx, ry, rz);
      verticesDirty = true;
   }

   @Override
   public float getHalfWidth() {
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
   public void setHalfWidth(float w) {
      origin.x = w;
      positionDirty = true;
   }

   @Override
   public void setHalfHeight(float h) {
      origin.y = h;
      positionDirty = true;
   }

   @Override
   public void setHalfDepth(float d) {
      origin.z = d;
      positionDirty = true;
   }

   @Override
   public void setHalfWidthAndHeight(float w, float h) {
      origin.x = w;
      origin.y = h;
      positionDirty = true;
   }

   @Override
   public void setHalfSize(float w, float h, float d) {
      origin.set(w, h, d);
      positionDirty = true;
   }

   @Override
   public void setColorRgb(float r, float g, float b) {
      // Alpha is forced to 1, and every part gets the same color.
      Color color = new Color(r, g, b, 1);
      float packed = color.toFloatBits();
      for (Part part : parts) {
         part.color.set(color);
         part.packedColor = packed;
      }
      // A pending refill writes packedColor itself, so only an up-to-date buffer is patched here.
      if (!verticesDirty) {
         refreshColors();
      }
   }

   @Override
   public void setColorRgba(float r, float g, float b, float a) {
      Color color = new Color(r, g, b, a);
      float packed = color.toFloatBits();
      for (Part part : parts) {
         part.color.set(color);
         part.packedColor = packed;
      }
      if (!verticesDirty) {
         refreshColors();
      }
   }

   @Override
   public void setColor(Color color) {
      float packed = color.toFloatBits();
      for (Part part : parts) {
         part.color.set(color);
         part.packedColor = packed;
      }
      if (!verticesDirty) {
         refreshColors();
      }
   }

   @Override
   public Color getColor() {
      // Returns the first part's own Color object, or null with no parts; changing it does not
      // update packedColor.
      for(Part part : parts) {
         return part.color;
      }
      return null;
   }

   @Override
   public float getAlpha() {
      // First part's alpha, or 1 when there are no parts.
      for(Part part : parts) {
         return part.color.a;
      }
      return 1f;
   }

   @Override
   public void setAlpha(float a) {
      // Keeps each part's own rgb and replaces only alpha before repacking.
      for (Part part : parts) {
         part.color.a = a;
         part.packedColor = part.color.toFloatBits();
      }
      if (!verticesDirty) {
         refreshColors();
      }
   }

   @Override
   public Texture getTexture() {
      return texture;
   }

   @Override
   public float[] getVertexData() {
      return vertexData;
   }

   @Override
   public short[] getIndexData() {
      return indexData;
   }

   @Override
   public int getVertexCount() {
      // Counts only parts with uvs, as laid out in vertexData.
      return vertexCount;
   }

   @Override
   public int getIndexCount() {
      return indexCount;
   }

   @Override
   public int getFlags() {
      return flags;
   }

   @Override
   public int getAppIndex() {
      // Backed by materialId, which starts at -1.
      return materialId;
   }

   @Override
   public void setAppIndex(int index) {
      this.materialId = index;
   }

   // BoxShape

   @Override
   public boolean isOn() {
      // BoxShape state lives in fields with other names: on is selected, input enabled is visible,
      // grab pointer is groupId, hit shape is blendMode, point filter is depthFunc, filter is
      // material, drag limited is locked, released on move is pickable.
      return selected;
   }

   @Override
   public void setOn(boolean on) {
      this.selected = on;
   }

   @Override
   public boolean isInputEnabled() {
      return visible;
   }

   @Override
   public void setInputEnabled(boolean enabled) {
      this.visible = enabled;
   }

   @Override
   public int getGrabPointer() {
      return groupId;
   }

   @Override
   public void setGrabPointer(int pointer) {
      this.groupId = pointer;
   }

   @Override
   public BoundingBox initBuffers() {
      // Returns no bounding box.
      return null;
   }

   @Override
   public short getHitShape() {
      return blendMode;
   }

   @Override
   public BoxShape withHitShape(short hitShape) {
      blendMode = hitShape;
      // Returns this so calls can chain, as the other with methods do.
      return this;
   }

   @Override
   public PointFilter getPointFilter() {
      return depthFunc;
   }

   @Override
   public BoxShape withPointFilter(PointFilter value) {
      depthFunc = value;
      return this;
   }

   @Override
   public Filter getFilter() {
      return material;
   }

   public BoxShape setFilter(Filter filter) {
      material = filter;
      return this;
   }


   @Override
   public void setDragAnchor(Vector3 point) {
      anchor.set(point);
   }

   @Override
   public void setDragPoint(Vector3 point) {
      // Offset from the anchor set by setDragAnchor. With anchor (1,2,3) and point (4,4,4), delta
      // is (3,2,1).
      delta.set(point.x - anchor.x, point.y - anchor.y, point.z - anchor.z);
   }

   @Override
   public Vector3 getDragDelta() {
      // Returns the stored vector itself, so a caller that modifies it changes the model's delta.
      return delta;
   }

   @Override
   public boolean isDragLimited() {
      return locked;
   }

   @Override
   public BoxShape withDragLimited(boolean limited) {
      this.locked = limited;
      return this;
   }

   @Override
   public boolean isReleasedOnMove() {
      return pickable;
   }

   @Override
   public BoxShape withReleasedOnMove(boolean released) {
      this.pickable = released;
      return this;
   }

   @Override
   public void setUserData(Object value) {
      userData = value;
   }

   @Override
   public Object getUserData() {
      return userData;
   }
}
