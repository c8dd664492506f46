package com.lannedor.scene;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.lang.reflect.Field;

/**
 * Textures that only know their size, made without a GL context: the engine's shapes read a
 * texture's width and height to place UVs and never draw here.
 */
public final class TestTextures {
    static class SizedTexture extends Texture {
        int width, height;

        SizedTexture() {
            super((String) null); // never runs: instances come from allocateInstance
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }

    public static Texture texture(int width, int height) {
        try {
            Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            SizedTexture t = (SizedTexture) unsafe.getClass().getMethod("allocateInstance", Class.class)
                    .invoke(unsafe, SizedTexture.class);
            t.width = width;
            t.height = height;
            return t;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static TextureRegion region(int width, int height) {
        return new TextureRegion(texture(width, height));
    }
}
