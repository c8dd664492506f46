package com.master.djsona.run;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.graphics.Rect;
import android.view.View;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.master.djsona.AndroidLauncher;
import org.junit.Test;

/** The Tools row's buttons move the desk's view: a drag on its background turns or pans it, not while locked, and reset brings it back */
public class DeskViewTest extends AppHost
{
	/** Touches one of the launcher's Tools buttons where it shows */
	private void touch(String button) throws Exception
	{
		Rect at = new Rect();
		((View) getField(AndroidLauncher.instance, button)).getGlobalVisibleRect(at);
		act("touch:" + at.exactCenterX() + "," + at.exactCenterY());
	}

	@Test
	public void dragsOnTheBackgroundMoveTheView() throws Exception
	{
		launch(AndroidLauncher.class.getName(), null);
		frames(140); // the desk's intro has ended
		PerspectiveCamera camera = getField(AndroidLauncher.instance.bridge.getCurrentScreen(), "camera");
		act("tap:Tools");

		act("drag:330,280,430,280"); // rotate mode: 100 pixels right turn the view 40 degrees about the desk's centre
		assertTrue(camera.up.toString(), camera.up.epsilonEquals(0.643f, 0.766f, 0, 0.01f));
		assertTrue(camera.position.toString(), camera.position.epsilonEquals(0, 0, 2700, 0.1f));
		touch("centerIcon"); // reset view
		act("wait:1");
		assertTrue(camera.up.toString(), camera.up.epsilonEquals(0, 1, 0, 0.001f));

		touch("dmButton"); // drag mode: the desk follows the finger, about 4.1 units a pixel
		act("drag:330,280,430,330");
		assertTrue(camera.position.toString(), camera.position.epsilonEquals(-409, 205, 2700, 5));
		assertTrue(camera.up.toString(), camera.up.epsilonEquals(0, 1, 0, 0.001f));

		touch("bottomIcon"); // locked: a drag leaves the view
		act("drag:330,280,230,280");
		assertTrue(camera.position.toString(), camera.position.epsilonEquals(-409, 205, 2700, 5));
	}
}
