package com.master.djsona;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewTreeObserver;

import com.lannedor.timing.TimerQueue;

/**
 * Waits for the text view to be laid out, then reads its size ratio once and draws it into a
 * bitmap once.
 */
class AndroidLauncher$1
        implements ViewTreeObserver.OnGlobalLayoutListener {
    final AndroidLauncher launcher;

    AndroidLauncher$1(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onGlobalLayout() {
        if (this.launcher.textRatioPending) {
            // Before layout the view has zero size. Returning keeps the flag set so a later layout
            // pass retries, and it skips the bitmap step as well.
            if (this.launcher.textMeasureView.getWidth() < 1 || this.launcher.textMeasureView.getHeight() < 1) {
                return;
            }
            DiscDjHelper.textSizeRatio = this.launcher.textMeasureView.getTextSize() / this.launcher.textMeasureView.getHeight();
            this.launcher.textRatioPending = false;
        }
        if (this.launcher.textTexturePending && this.launcher.textMeasureView.getWidth() >= 1 && this.launcher.textMeasureView.getHeight() >= 1) {
            int width = this.launcher.textMeasureView.getWidth();
            // Width is capped at 2048 pixels, so anything past that edge is cut off.
            Bitmap bitmap = Bitmap.createBitmap(width > 2048 ? 2048 : width, this.launcher.textMeasureView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            this.launcher.textMeasureView.draw(canvas);
            // the bitmap is turned into a texture later, on the render thread
            TimerQueue.Timer timer = new AndroidLauncher$1$1(this);
            timer.tag = bitmap;
            this.launcher.game.pendingActions.add(timer);
            this.launcher.textTexturePending = false;
        }
    }

}
