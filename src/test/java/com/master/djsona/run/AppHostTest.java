package com.master.djsona.run;

import static org.junit.Assert.*;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** Throwaway: the host on a tiny libGDX activity, until the app's own launcher compiles */
public class AppHostTest extends AppHost
{
	static int creates, renders, touches, starts, disposes;
	static ShaderProgram shader;

	public static class Game extends ApplicationAdapter
	{
		Mesh mesh;
		Texture texture;
		SpriteBatch batch;

		@Override
		public void create()
		{
			creates++;
			shader = SpriteBatch.createDefaultShader();
			mesh = new Mesh(true, 3, 3, VertexAttribute.Position(), VertexAttribute.ColorUnpacked());
			mesh.setVertices(new float[21]);
			mesh.setIndices(new short[] { 0, 1, 2 });
			texture = new Texture(new Pixmap(4, 4, Pixmap.Format.RGBA8888));
			batch = new SpriteBatch();
			new FrameBuffer(Pixmap.Format.RGBA8888, 64, 64, true).dispose();
			Gdx.input.setInputProcessor(new InputAdapter()
			{
				@Override
				public boolean touchDown(int x, int y, int pointer, int button)
				{
					touches++;
					return true;
				}
			});
		}

		@Override
		public void dispose()
		{
			disposes++;
		}

		@Override
		public void render()
		{
			renders++;
			shader.bind();
			shader.setUniformi("u_texture", 0);
			mesh.render(shader, GL20.GL_TRIANGLES);
			batch.begin();
			batch.draw(texture, 0, 0);
			batch.end();
		}
	}

	public static class Launcher extends AndroidApplication
	{
		@Override
		protected void onCreate(Bundle state)
		{
			super.onCreate(state);
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			TextView label = new TextView(this);
			label.setText("Ready");
			label.setBackgroundColor(Color.BLUE);
			Button play = new Button(this);
			play.setText("Play");
			play.setId(android.R.id.button1);
			play.setOnClickListener(v -> {
				label.setText("Playing " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).list().length);
				startService(new Intent(this, Player.class));
			});
			root.addView(label);
			root.addView(play);
			root.addView(new EditText(this));
			root.addView(initializeForView(new Game(), new AndroidApplicationConfiguration()), new LinearLayout.LayoutParams(-1, 0, 1));
			setContentView(root);
		}
	}

	public static class Player extends Service
	{
		@Override
		public int onStartCommand(Intent intent, int flags, int id)
		{
			starts++;
			return START_STICKY;
		}

		@Override
		public IBinder onBind(Intent intent)
		{
			return null;
		}
	}

	@Test
	public void hostsTheGameAndTheViews() throws Exception
	{
		creates = renders = touches = starts = disposes = 0;
		File music = Files.createTempDirectory("music").toFile();
		Files.write(new File(music, "a.mp3").toPath(), new byte[] { 1 });
		launch(Launcher.class.getName(), music.getPath());
		assertEquals(1, creates);
		assertTrue(shader.isCompiled());
		assertTrue(shader.hasUniform("u_projTrans"));
		assertTrue(shader.getAttributeLocation("a_texCoord0") >= 0);
		frames(4);
		assertEquals(5, renders);

		act("tap:PLAY");
		act("tap:button1");
		assertEquals(2, starts);
		act("type:hello");
		act("touch:100,400");
		assertEquals(1, touches);
		assertTrue(screenText().startsWith("Playing 1 | PLAY | hello"));
		File png = new File("target/apphost.png");
		screenshot(png);
		int[] label = new int[2];
		find("Playing 1").getLocationInWindow(label);
		assertEquals(Color.BLUE, javax.imageio.ImageIO.read(png).getRGB(label[0] + 2, label[1] + 2));
		act("back");
		assertTrue(activity.isDestroyed());
		assertEquals(1, disposes);
	}
}
