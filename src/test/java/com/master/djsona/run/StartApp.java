package com.master.djsona.run;

import android.content.Intent;
import java.io.File;
import org.junit.Test;

/**
 * The start command (README): launches the app under Robolectric, applies the actions given in
 * app.actions ("tap:Text or id;touch:x,y;drag:x0,y0,x1,y1;down:x,y;up:x,y;type:text;key:ENTER;back;wait:2"),
 * prints the screen's texts and the desk's after the start and after each action, and writes a screenshot of the last screen shown
 * (app.screenshot). app.activity names the activity, app.music a folder of music files for the
 * device's music storage, app.frames the GL frames drawn after the start.
 */
public class StartApp extends AppHost
{
	private final File png = new File(System.getProperty("app.screenshot", "target/screen.png"));

	@Test
	public void start() throws Exception
	{
		png.delete();
		launch(System.getProperty("app.activity", "com.master.djsona.AndroidLauncher"), System.getProperty("app.music"));
		frames(Integer.getInteger("app.frames", 30));
		show("start");
		for (String action : System.getProperty("app.actions", "").split(";"))
			if (!action.trim().isEmpty())
			{
				try
				{
					act(action.trim());
				}
				catch (IllegalArgumentException e)
				{
					System.out.println("!! " + e.getMessage());
				}
				show(action.trim());
			}
		if (png.exists()) System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private void show(String after) throws Exception
	{
		String screen = screenText();
		System.out.print("== " + after + " ==\n" + newLogs());
		for (Intent i : outside)
			System.out.println("started " + i.getAction() + " " + i.getType() + " " + i.getExtras().get(Intent.EXTRA_STREAM));
		outside.clear();
		System.out.print((screen.isEmpty() ? "(closed)\n" : screen) + "desk: " + deskText() + "\n");
		System.out.flush();
		screenshot(png);
		newLogs(); // drawing's own, e.g. a ripple that a software canvas skips
	}
}
