/*
 * Extends libGDX ModelBatch to merge textured meshes into a few large meshes before drawing. begin
 * rewinds to the chunks kept from earlier frames; batchRenderable appends each source's triangles
 * to the current chunk while texture and environment match and there is room, and otherwise
 * flushChunk submits the chunk as one Renderable and moves to the next chunk or a new one. Every
 * other render call, as well as flush and end, first submits the open chunk, so batched geometry
 * keeps its place in drawing order. Chunk meshes live until dispose.
 */
package com.lannedor.scene;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.graphics.g3d.utils.ShaderProvider;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public class MeshBatch extends ModelBatch {

    /**
     * One merged mesh with the Renderable and Material that draw it. The mesh keeps its capacity
     * across frames, and the counts track how much of it the current batch fills.
     */
    private class Chunk {
        Material material;
        Mesh mesh;
        Renderable renderable;
        Texture texture;
        int vertexCount = 0;
        int indexCount = 0;
    }

    private MeshBuilder meshBuilder = new MeshBuilder();
    ArrayList<Chunk> chunks = new ArrayList<>();
    /**
     * Capacity requests as (vertices, indices) pairs, taken in the order they were added, one by
     * each newly created chunk.
     */
    ArrayList<Vector2> reservations = new ArrayList<>();
    /**
     * Chunk being filled, or null when the next batch needs a new chunk.
     */
    Chunk current;
    /**
     * Default chunk capacity: 20 quads give 80 vertices and 120 indices.
     */
    private int quadCount = 20;
    private int maxVertices = quadCount * 4;
    private int maxIndices = quadCount * 6;
    /**
     * Position of current in chunks; begin resets it to 0, so the same chunks are refilled each
     * frame.
     */
    private int chunkIndex = 0;
    private boolean building = false;
    private boolean depthTest = true;

    /**
     * Read when a chunk starts filling, so a change applies from the next chunk onwards.
     */
    public void setDepthTest(final boolean value) {
        depthTest = value;
    }

    /**
     * Same as setDepthTest.
     */
    public void setEnabled(final boolean value) {
        setDepthTest(value);
    }

    /**
     * Can only raise a chunk's capacity above the default and the first source's size, and it is
     * used only when a chunk is created, not when one is reused.
     */
    public void reserveVertices(final int vertexCount, final int indexCount) {
        reservations.add(new Vector2(vertexCount, indexCount));
    }

    public MeshBatch() {
        super();
    }

    public MeshBatch(ShaderProvider shader, RenderableSorter renderable) {
        super(shader, renderable);
    }

    /**
     * Rewinds to the first cached chunk, or to null when there are none, so the first batch
     * creates one.
     */
    @Override
    public void begin(Camera camera) {
        chunkIndex = 0;
        if (chunks.size() > 0) {
            current = chunks.get(0);
        } else {
            current = null;
        }
        building = false;
        super.begin(camera);
    }

    public void batchRenderable(final MeshSource renderable, final Environment environment) {
        // Sources without a texture are ignored, as are those with fewer than 1 vertex or 3
        // indices.
        if (renderable.getTexture() != null) {
            int vertices = renderable.getVertexCount();
            int indices = renderable.getIndexCount();
            if (vertices < 1 || indices < 3) {
                return;
            }
            if (!building) {
                // current is null only when chunkIndex equals chunks.size(), so inserting at
                // chunkIndex appends.
                if (current == null) {
                    current = new Chunk();
                    // Capacity is the largest of the default, the source's needs and the next
                    // reservation: with the default 80 and 120, a source of 30 and 45, and a
                    // reservation of (200, 300), the mesh gets 200 vertices and 300 indices.
                    int vertexCount = maxVertices;
                    int indexCount = maxIndices;
                    if (vertexCount < vertices)
                        vertexCount = vertices;
                    if (indexCount < indices)
                        indexCount = indices;
                    if (reservations.size() > 0) {
                        Vector2 reserve = reservations.get(0);
                        reservations.remove(0);
                        if (vertexCount < reserve.x) {
                            vertexCount = (int) reserve.x;
                        }
                        if (indexCount < reserve.y) {
                            indexCount = (int) reserve.y;
                        }
                    }
                    current.mesh = new Mesh(false, vertexCount, indexCount,
                            VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.ColorPacked(),
                            VertexAttribute.TexCoords(0));
                    current.renderable = new Renderable();
                    chunks.add(chunkIndex, current);
                }
                // A reused chunk is refilled from the start, and its material is rebuilt from this
                // source's texture and cull-face flags.
                current.vertexCount = 0;
                current.indexCount = 0;
                current.renderable.environment = environment;
                current.texture = renderable.getTexture();
                current.material = new Material(TextureAttribute.createDiffuse(current.texture),
                        new BlendingAttribute(1.0f), IntAttribute.createCullFace(renderable.getFlags()));
                if (!depthTest)
                    current.material.set(new DepthTestAttribute(GL20.GL_NONE, false));
                current.renderable.material = current.material;
                meshBuilder.begin(current.mesh.getVertexAttributes());
                meshBuilder.part("3d", GL20.GL_TRIANGLES, current.renderable.meshPart);
                building = true;
            }
            // Counts are raised before the fit check and lowered again whenever the source is not
            // added.
            current.vertexCount += vertices;
            current.indexCount += indices;
            // Texture and environment are compared by reference.
            if (current.texture == renderable.getTexture() && current.renderable.environment == environment &&
                    current.vertexCount <= current.mesh.getMaxVertices() && current.indexCount <= current.mesh.getMaxIndices()) {
                float[] vertexData = renderable.getVertexData();
                short[] indexData = renderable.getIndexData();
                if (vertexData != null && indexData != null) {
                    meshBuilder.addMesh(vertexData, indexData);
                } else {
                    current.vertexCount -= vertices;
                    current.indexCount -= indices;
                }
            } else {
                // Submits the chunk and retries; with building now false, the retry starts the
                // next chunk from this source. A reused chunk too small for the source is flushed
                // in turn, until a new chunk sized to fit it is created.
                current.vertexCount -= vertices;
                current.indexCount -= indices;
                flushChunk();
                batchRenderable(renderable, environment);
            }
        }
    }

    /**
     * Ends the mesh, submits its Renderable to ModelBatch and advances to the next chunk; when no
     * chunk is open it does nothing.
     */
    public void flushChunk() {
        if (building) {
            building = false;
            meshBuilder.end(current.mesh);
            super.render(current.renderable);
            chunkIndex++;
            if (chunkIndex < chunks.size()) {
                current = chunks.get(chunkIndex);
            } else {
                current = null;
            }
        }
    }

    @Override
    public void flush() {
        flushChunk();
        super.flush();
    }

    /**
     * Frees every chunk mesh, then the resources ModelBatch holds.
     */
    @Override
    public void dispose() {
        for (Chunk chunk : chunks) {
            chunk.mesh.dispose();
        }
        chunks.clear();
        super.dispose();
    }

    /**
     * Submits the open chunk first, so batched geometry draws before this item and call order is
     * kept; the other render overloads do the same.
     */
    @Override
    public void render(Renderable renderable) {
        flushChunk();
        super.render(renderable);
    }

    @Override
    public void render(RenderableProvider renderableProvider) {
        flushChunk();
        super.render(renderableProvider);
    }

    @Override
    public <T extends RenderableProvider> void render(Iterable<T> renderableProviders) {
        flushChunk();
        super.render(renderableProviders);
    }

    @Override
    public void render(RenderableProvider renderableProvider, Environment environment) {
        flushChunk();
        super.render(renderableProvider, environment);
    }

    @Override
    public <T extends RenderableProvider> void render(Iterable<T> renderableProviders, Environment environment) {
        flushChunk();
        super.render(renderableProviders, environment);
    }

    @Override
    public void render(RenderableProvider renderableProvider, Shader shader) {
        flushChunk();
        super.render(renderableProvider, shader);
    }

    @Override
    public <T extends RenderableProvider> void render(Iterable<T> renderableProviders, Shader shader) {
        flushChunk();
        super.render(renderableProviders, shader);
    }

    @Override
    public void render(RenderableProvider renderableProvider, Environment environment, Shader shader) {
        flushChunk();
        super.render(renderableProvider, environment, shader);
    }

    @Override
    public <T extends RenderableProvider> void render(Iterable<T> renderableProviders, Environment environment, Shader shader) {
        flushChunk();
        super.render(renderableProviders, environment, shader);
    }

    /**
     * The last open chunk has to be submitted before ModelBatch.end draws.
     */
    @Override
    public void end() {
        flushChunk();
        super.end();
    }
}
