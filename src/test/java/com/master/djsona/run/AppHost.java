package com.master.djsona.run;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.lannedor.scene.BitmapLabel;
import com.lannedor.scene.MeshBatch;
import com.master.djsona.AndroidLauncher;
import com.master.djsona.DiscDjHelper;
import com.master.djsona.TrackAnalyser;
import com.master.djsona.board.DeskScreen;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric as the app's host: starts an activity as Android would, plays libGDX's GL thread
 * ({@link ShadowAndroidGraphics}) and its renderer (the screen is drawn each frame), starts the
 * services and activities that the app starts, applies a user's actions to the top activity, and
 * reports the screen's texts and a screenshot. Tests extend it to share its setup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-land-mdpi", shadows = { ShadowAndroidGraphics.class, ShadowPacedAudioTrack.class, AppHost.ShadowBitmapLabel.class }, instrumentedPackages = "com.badlogic.gdx.backends.android")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppHost
{
	static final long FRAME_MS = 33;

	protected Activity activity;
	private ActivityController<? extends Activity> controller;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>(); // bottom first
	private final Map<String, ServiceController<?>> services = new HashMap<>();
	private final List<float[]> held = new ArrayList<>(); // the fingers held down by down:X,Y, first first
	private long heldSince;
	private int logsShown;
	private Bitmap screen;
	protected final List<Intent> outside = new ArrayList<>(); // the activities started that no activity of the app's takes (e.g. a share)
	private static final List<String> deskDrawing = new ArrayList<>(); // the texts of the desk's labels drawn so far in this GL frame
	private String deskTexts = "";
	private boolean albumArt; // the device's MediaStore has its column (from the first launch on)

	@Before
	public void realViewAnimations()
	{
		ShadowView.setUseRealViewAnimations(true);
	}

	@After
	public void robolectricViewAnimations()
	{
		ShadowView.setUseRealViewAnimations(false);
	}

	/**
	 * Ends what the test started, the activities top first (those below are stopped already), then the
	 * services, and the analysis of its tracks, as the end of the app's process would: none runs on into the next test
	 */
	@After
	public void end() throws Exception
	{
		for (int i = stack.size() - 1; i >= 0; i--)
			if (!stack.get(i).get().isDestroyed()) (i == stack.size() - 1 ? stack.get(i).pause().stop() : stack.get(i)).destroy();
		for (ServiceController<?> s : services.values())
			s.destroy();
		stack.clear(); // a launch after this is the app's next start
		services.clear();
		TrackAnalyser.stopped = true; // it stops after its current track
		Thread analyser = getStaticField(TrackAnalyser.class, "analyserThread");
		if (analyser != null) analyser.join(60000);
	}

	/** Starts the activity through its lifecycle with the manifest's permissions granted and music in the device's music folder */
	protected Activity launch(String activityClass, String musicDir) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		String[] wanted = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (wanted != null) shadowOf(app).grantPermissions(wanted);
		if (app.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) // as Android starts the app's process: a file:// URI leaving the app kills it
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(StrictMode.getVmPolicy()).detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (Boolean.getBoolean("app.sampler")) installSampler();
		DiscDjHelper.lastScanTime = 0; // as in a new app process: its statics don't outlive an earlier test's app
		File[] music = musicDir == null ? null : new File(musicDir).listFiles();
		if (music != null)
		{
			File to = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC); // as on a device
			to.mkdirs();
			for (File f : music)
				if (f.isFile()) Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// the albums of a device's MediaStore have an album_art column, which Robolectric's lacks
		if (!albumArt)
		try (ContentProviderClient media = app.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY))
		{
			((SQLiteDatabase) callInstanceMethod(getField(media.getLocalContentProvider(), "dbSupplier"), "get")).execSQL("ALTER TABLE files ADD COLUMN album_art TEXT");
			albumArt = true;
		}
		newLogs();
		stack.add(controller = Robolectric.buildActivity(Class.forName(activityClass).asSubclass(Activity.class)).setup());
		activity = controller.get();
		ShadowLooper.idleMainLooper();
		frames(1);
		return activity;
	}

	/** Installs the sampler add-on's stand-in (stubs/samplerdd, packaged by the build) as another app with its resources */
	protected static void installSampler()
	{
		PackageInfo addOn = new PackageInfo();
		addOn.packageName = "com.gameg.samplerdd";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(addOn);
		AssetManager assets = new AssetManager();
		assets.addAssetPath(new File("target/samplerdd.apk").getAbsolutePath());
		Resources app = RuntimeEnvironment.getApplication().getResources();
		ShadowPackageManager.resources.put(addOn.packageName, new Resources(assets, app.getDisplayMetrics(), app.getConfiguration()));
	}

	/**
	 * Advances the main looper and draws a GL frame, n times, starting the services and activities
	 * that the app started (an activity on top of the one below, which pauses, stops and hides), and
	 * takes a finishing top activity through pause, stop and destroy, resuming the one below; the
	 * windows that it leaves (e.g. a dialog not dismissed) go with it, as Android closes them
	 */
	protected void frames(int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			ShadowLooper.idleMainLooper(FRAME_MS, TimeUnit.MILLISECONDS);
			Intent started;
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
			{
				if (started.getComponent() == null) continue;
				ServiceController<?> s = services.get(started.getComponent().getClassName());
				if (s == null)
				{
					s = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class), started).create();
					services.put(started.getComponent().getClassName(), s);
				}
				s.withIntent(started).startCommand(0, services.size());
			}
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			{
				if (started.getComponent() == null)
				{
					outside.add(started);
					continue;
				}
				ActivityController<? extends Activity> below = controller.pause();
				stack.add(controller = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup());
				below.stop().get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
				activity = controller.get();
			}
			Activity launcher = stack.get(0).get();
			if (launcher instanceof AndroidApplication && !launcher.isDestroyed())
			{
				deskDrawing.clear();
				ShadowAndroidGraphics.drawFrame((AndroidApplication) launcher, FRAME_MS / 1000f);
				// the decks' titles, drawn last, are textures of the launcher's title views
				Object desk = launcher instanceof AndroidLauncher ? ((AndroidLauncher) launcher).bridge.getCurrentScreen() : null;
				if (desk instanceof DeskScreen && getField(desk, "leftTitleSprite") != null)
					deskDrawing.add(shown((TextView) getField(launcher, "labelPrimary")));
				if (desk instanceof DeskScreen && getField(desk, "rightTitleSprite") != null)
					deskDrawing.add(shown((TextView) getField(launcher, "labelSecondary")));
				deskTexts = String.join(" | ", deskDrawing);
			}
			draw();
			if (activity.isFinishing() && !activity.isDestroyed())
			{
				ActivityController<? extends Activity> gone = controller.pause();
				if (stack.size() > 1)
				{
					stack.remove(gone);
					activity = (controller = stack.get(stack.size() - 1).restart().resume().visible()).get();
				}
				gone.stop().destroy();
				WindowManagerGlobal.getInstance().closeAll(gone.get().getActivityToken(), gone.get().getClass().getName(), "Activity");
			}
		}
	}

	/**
	 * Applies one action: tap:TEXT_OR_ID, touch:X,Y, drag:X0,Y0,X1,Y1, down:X,Y, up:X,Y, type:TEXT,
	 * key:NAME, back, wait:SECONDS. A finger held by down stays on the screen, so that the touches
	 * and drags that follow are a second finger, until up lifts it.
	 */
	protected void act(String action) throws Exception
	{
		String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
		String arg = action.substring(verb.length() + (action.contains(":") ? 1 : 0));
		String[] xy = arg.split(",");
		switch (verb)
		{
		case "tap":
			View v = find(arg);
			if (v == null) throw new IllegalArgumentException("nothing shown as " + arg);
			Rect seen = new Rect(); // where it shows on the screen now, e.g. while a popup scales in
			v.getGlobalVisibleRect(seen);
			press(v.getRootView(), seen.exactCenterX(), seen.exactCenterY());
			break;
		case "touch":
			finger(MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			frames(2);
			finger(MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			break;
		case "drag": // down, ten moves along the line, up
			finger(MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			for (int i = 1; i <= 10; i++)
			{
				frames(1);
				finger(MotionEvent.ACTION_MOVE, Float.parseFloat(xy[0]) + (Float.parseFloat(xy[2]) - Float.parseFloat(xy[0])) * i / 10,
					Float.parseFloat(xy[1]) + (Float.parseFloat(xy[3]) - Float.parseFloat(xy[1])) * i / 10);
			}
			frames(1);
			finger(MotionEvent.ACTION_UP, Float.parseFloat(xy[2]), Float.parseFloat(xy[3]));
			break;
		case "down":
			finger(MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			held.add(new float[] { Float.parseFloat(xy[0]), Float.parseFloat(xy[1]) });
			break;
		case "up":
			if (held.isEmpty()) throw new IllegalArgumentException("no finger held");
			held.remove(held.size() - 1);
			finger(MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			break;
		case "type":
			View field = top().findFocus();
			for (View f : shownViews(top(), new ArrayList<>()))
				if (!(field instanceof EditText) && f instanceof EditText) field = f;
			if (!(field instanceof EditText)) throw new IllegalArgumentException("no text field shown");
			field.requestFocus();
			((EditText) field).append(arg);
			break;
		case "back":
			arg = "BACK";
		case "key":
			int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			break;
		case "wait": // in real time too, for the app's own threads and the sound: each frame at its time
			long start = System.nanoTime() / 1_000_000;
			for (long i = 1; i <= Math.round(Float.parseFloat(arg) * 1000 / FRAME_MS); i++)
			{
				Thread.sleep(Math.max(0, start + i * FRAME_MS - System.nanoTime() / 1_000_000));
				frames(1);
			}
			return;
		default:
			throw new IllegalArgumentException("unknown action " + action);
		}
		frames(3);
	}

	private void press(View root, float x, float y) throws Exception
	{
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(2);
		root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Sends the activity a touch event of one more finger than those held (a second finger's down
	 * and up while one is held), the held ones staying where they were put down
	 */
	private void finger(int action, float x, float y)
	{
		int n = held.size() + 1;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++)
		{
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i < n - 1 ? held.get(i)[0] : x;
			at[i].y = i < n - 1 ? held.get(i)[1] : y;
			at[i].pressure = at[i].size = 1;
		}
		long t = SystemClock.uptimeMillis();
		if (n == 1 && action == MotionEvent.ACTION_DOWN) heldSince = t;
		if (n > 1 && action != MotionEvent.ACTION_MOVE)
			action = (action == MotionEvent.ACTION_DOWN ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP) | (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		MotionEvent e = MotionEvent.obtain(heldSince, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * The shown windows, bottom first: each activity's own in the order they were added, each with
	 * its dialogs and popups above it, as added
	 */
	protected static List<View> windows()
	{
		List<View> all = WindowManagerGlobal.getInstance().getWindowViews(), shown = new ArrayList<>();
		for (View w : all)
			if (w.isShown()) shown.add(w);
		shown.sort(Comparator.comparingInt((View w) -> all.indexOf(base(w, all))).thenComparing(w -> base(w, all) != w));
		return shown;
	}

	/** The activity's own window that a window belongs to: a dialog's activity's, a popup's parent's; else the window itself */
	private static View base(View w, List<View> all)
	{
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
		for (View o : all)
		{
			WindowManager.LayoutParams q = (WindowManager.LayoutParams) o.getLayoutParams();
			if (o != w && p.token != null && (p.token == o.getWindowToken() || p.type != q.type && q.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && p.token == q.token)) return base(o, all);
		}
		return w;
	}

	private static View top()
	{
		List<View> w = windows();
		if (w.isEmpty()) throw new IllegalArgumentException("no window shown");
		return w.get(w.size() - 1);
	}

	/** The shown views of a tree that are at least partly inside its window, in drawing order */
	private static List<View> shownViews(View v, List<View> out)
	{
		if (v.isShown() && v.getGlobalVisibleRect(new Rect())) out.add(v);
		for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			shownViews(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** The topmost shown view whose text, description or id name is the given name */
	protected static View find(String name)
	{
		List<View> w = windows();
		for (int i = w.size() - 1; i >= 0; i--)
		{
			List<View> shown = shownViews(w.get(i), new ArrayList<>());
			Collections.reverse(shown);
			for (View v : shown)
				if (name.equals(String.valueOf(v.getContentDescription())) || (v instanceof TextView && name.equals(shown((TextView) v)))
					|| (v.getId() > 0xFFFFFF && name.equals(v.getResources().getResourceEntryName(v.getId())))) return v;
		}
		return null;
	}

	/** The visible texts of each shown window, in order, one line a window; a described view's word in brackets */
	protected static String screenText()
	{
		StringBuilder out = new StringBuilder();
		for (View w : windows())
		{
			List<String> texts = new ArrayList<>();
			for (View v : shownViews(w, new ArrayList<>()))
				if (v instanceof TextView && !shown((TextView) v).isEmpty()) texts.add(shown((TextView) v));
				else if (!(v instanceof TextView) && v.getContentDescription() != null) texts.add("[" + v.getContentDescription() + "]");
			out.append(String.join(" | ", texts)).append('\n');
		}
		return out.toString();
	}

	/** The texts of the desk's labels drawn in the last GL frame, in drawing order */
	protected String deskText()
	{
		return deskTexts;
	}

	/** The desk's labels: each one drawn adds its text to the GL frame's desk texts */
	@Implements(value = BitmapLabel.class, isInAndroidSdk = false)
	public static class ShadowBitmapLabel
	{
		@RealObject
		BitmapLabel label;

		@Implementation
		protected void render(MeshBatch batch, com.badlogic.gdx.graphics.g3d.Environment environment)
		{
			if (!label.getText().trim().isEmpty()) deskDrawing.add(label.getText().trim().replace('\n', ' '));
			reflector(LabelDrawing.class, label).render(batch, environment);
		}
	}

	@ForType(BitmapLabel.class)
	interface LabelDrawing
	{
		@Direct
		void render(MeshBatch batch, com.badlogic.gdx.graphics.g3d.Environment environment);
	}

	/** A text view's text as shown (e.g. in capitals), or its hint while it is empty */
	private static String shown(TextView t)
	{
		CharSequence s = t.length() > 0 ? t.getText() : t.getHint();
		if (s != null && t.getTransformationMethod() != null) s = t.getTransformationMethod().getTransformation(s, t);
		return s == null ? "" : s.toString().trim().replace('\n', ' ');
	}

	/** The errors logged since the last call */
	protected String newLogs()
	{
		StringBuilder out = new StringBuilder();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (ShadowLog.LogItem l : logs.subList(logsShown, logs.size()))
			if (l.type >= Log.ERROR || l.throwable != null)
				out.append("log ").append(l.tag).append(": ").append(l.msg).append(l.throwable == null ? "" : "\n" + Log.getStackTraceString(l.throwable)).append('\n');
		logsShown = logs.size();
		return out.toString();
	}

	/**
	 * Draws the shown windows, each where it stands on the screen, at the frame's time, as the
	 * device's renderer draws them each frame: the views' own animations run on these draws
	 */
	private Bitmap draw()
	{
		List<View> w = windows();
		if (w.isEmpty()) return null;
		View base = w.get(0);
		if (screen == null || screen.getWidth() != base.getWidth() || screen.getHeight() != base.getHeight())
			screen = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
		screen.eraseColor(0);
		Canvas c = new Canvas(screen);
		for (View v : w)
		{
			Object attached = getField(v, "mAttachInfo");
			if (attached != null) setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
			int[] at = new int[2];
			v.getLocationOnScreen(at);
			c.save();
			c.translate(at[0], at[1]);
			v.draw(c);
			c.restore();
		}
		return screen;
	}

	/** The screen, drawn now, into a PNG */
	protected void screenshot(File png) throws Exception
	{
		Bitmap b = draw();
		if (b == null) return;
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png))
		{
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
