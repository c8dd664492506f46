package com.master.djsona.run;

import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.view.View;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import gl.GlStandIn;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSystem;

/**
 * libGDX's Android graphics without EGL, which Robolectric lacks, and with this class playing the
 * GL thread: {@link #drawFrame} calls the backend's own onSurfaceChanged (once) and
 * onDrawFrame on the calling thread, with the GL stand-in installed as the
 * backend's onSurfaceCreated would install the device's GL. Needs
 * instrumentedPackages = "com.badlogic.gdx.backends.android".
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics
{
	private static final GL10 GL10_STAND_IN = GlStandIn.create(GL10.class, "OpenGL ES 2.0");

	@RealObject
	AndroidGraphics real;

	@Implementation
	protected boolean checkGL20()
	{
		return true;
	}

	/** The backend waits here for the GL thread's next frame to pause the game: that frame runs now */
	@Implementation
	protected void pause()
	{
		if (!(Boolean) getField(real, "running")) return;
		setField(real, "running", false);
		setField(real, "pause", true);
		real.onDrawFrame(GL10_STAND_IN);
	}

	/** As pause: the frame that disposes the game runs now */
	@Implementation
	protected void destroy()
	{
		setField(real, "running", false);
		if (!(Boolean) getField(real, "created")) return;
		setField(real, "destroy", true);
		real.onDrawFrame(GL10_STAND_IN);
	}

	/** The surface comes up at the GL view's size: the stand-in GL is set, then create() and resize() run */
	private static void surfaceCreated(AndroidGraphics g)
	{
		boolean es3 = ((AndroidApplicationConfiguration) getField(g, "config")).useGL30;
		GL20 gl = es3 ? GlStandIn.create(GL30.class, "OpenGL ES 3.0") : GlStandIn.create(GL20.class, "OpenGL ES 2.0");
		if (es3) g.setGL30((GL30) gl);
		else g.setGL20(gl);
		setField(g, "glVersion", new GLVersion(ApplicationType.Android, gl.glGetString(GL20.GL_VERSION), "", ""));
		View v = g.getView();
		int w = v.getWidth() > 0 ? v.getWidth() : v.getResources().getDisplayMetrics().widthPixels;
		int h = v.getHeight() > 0 ? v.getHeight() : v.getResources().getDisplayMetrics().heightPixels;
		g.onSurfaceChanged(GL10_STAND_IN, w, h);
	}

	/**
	 * One GL frame, the given seconds after the last: the surface comes up first if it is not yet up;
	 * then the app's runnables, the input events and render() run. Nothing before the app has made its GL view.
	 */
	public static void drawFrame(AndroidApplication app, float seconds)
	{
		AndroidGraphics g = (AndroidGraphics) app.getGraphics();
		if (g == null) return;
		if (!(Boolean) getField(g, "created")) surfaceCreated(g);
		setField(g, "lastFrameTime", ShadowSystem.nanoTime() - (long) (seconds * 1e9)); // the backend's clock: the looper's
		g.onDrawFrame(GL10_STAND_IN);
	}
}
