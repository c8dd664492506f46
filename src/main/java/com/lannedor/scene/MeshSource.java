/*
 * Read-only view of an interleaved mesh: texture, vertex and index arrays, their counts, flags.
 */
package com.lannedor.scene;

import com.badlogic.gdx.graphics.Texture;

public interface MeshSource {
   public Texture getTexture();
   public float[] getVertexData();
   public short[] getIndexData();
   public int getVertexCount();
   public int getIndexCount();
   public int getFlags();
}
