package com.master.djsona;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.lannedor.game.Message;
import com.lannedor.timing.TimerQueue;

/**
 * Builds a texture from the measured-text bitmap and hands it to the game as message 23.
 */
class AndroidLauncher$1$1
        extends TimerQueue.Timer {
    final AndroidLauncher$1 listener;

    AndroidLauncher$1$1(AndroidLauncher$1 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Bitmap bitmap = (Bitmap)this.tag;
        // A recycled bitmap has no pixels to upload, so in that case the timer does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            // Keeps the bitmap's aspect ratio at the launcher's texture height; e.g. 400x100 at
            // height 64 gives width 256.
            int width = (int)(this.listener.launcher.textureHeight * bitmap.getWidth() / bitmap.getHeight());
            Texture texture = new Texture(width, (int)this.listener.launcher.textureHeight, Pixmap.Format.RGBA8888);
            GLES20.glBindTexture(3553, texture.getTextureObjectHandle());
            GLES20.glTexParameterf(3553, 10241, 9729.0f);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLUtils.texImage2D(3553, 0, bitmap, 0);
            GLES20.glBindTexture(3553, 0);
            // The pixels now live in the texture, so the bitmap can be freed.
            bitmap.recycle();
            // the texture is released if nobody takes it
            if (!this.listener.launcher.game.getMessageQueue().offer(new Message(23, texture))) {
                texture.dispose();
            }
        }
    }
}
