/*
 * Hosts the game's screens: create fits a virtual area to the display, builds cameras over it,
 * registers tween accessors and then picks the first screen from the handler's answer to event 60.
 * The virtual height stays at 1600 and the virtual width follows the display's aspect ratio.
 * dispatch passes messages to the listener, which the constructor sets to the handler. accept only
 * queues a message in pendingActions, and render drains that queue after the current screen draws,
 * so messages reach a screen on the render pass after they arrive.
 */
package com.master.djsona;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.master.djsona.board.BlankScreen;
import com.master.djsona.board.DeskScreen;
import com.lannedor.accessor.ActorAccessor;
import com.lannedor.accessor.SpriteAccessor;
import com.lannedor.game.Message;
import com.lannedor.game.ScreenGame;
import com.lannedor.timing.TimerQueue;
import com.lannedor.tween.Tween;

import java.util.ArrayList;

public class GameScreen extends ScreenGame implements Message.MessageFilter {
    public int virtualWidth = 2845;
    public int virtualHeight = 1600;

    public float worldWidth = virtualWidth*0.01f;
    public float worldHeight = virtualHeight*0.01f;

    public boolean desktop = false;

    public boolean running = false;
    public boolean dragging = false;

    private int pendingCount = 0;

    public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<TimerQueue.Timer> pendingActions = new ArrayList<TimerQueue.Timer>();

    public int selectedIndex = -1;

    public OrthographicCamera orthoCamera;
    public PerspectiveCamera perspectiveCamera;

    public float zoomX = 0.7f;
    public float zoomY = 0.7f;

    public EventHandler game;
    public Message.MessageFilter listener;

    public GameScreen(EventHandler game)
    {
        this.game = game;
        this.listener = game;
    }

    @Override
    public void create()
    {
        // The width is derived so that the virtual height stays 1600; the int product is divided
        // with truncation, e.g. 1920x1080 gives 1920*1600/1080 = 2844.
        virtualWidth = Gdx.graphics.getWidth()*virtualHeight/Gdx.graphics.getHeight();
        // baseScale is screen pixels per virtual unit and scale is its inverse: at 1080 pixels
        // high they are 0.675 and about 1.48.
        Theme.baseScale = ((float)Gdx.graphics.getHeight())/virtualHeight;
        Theme.scale = ((float)virtualHeight)/Gdx.graphics.getHeight();
        // Only the width needs recomputing, because virtualHeight, and with it worldHeight, is
        // unchanged.
        worldWidth = virtualWidth*0.01f;

        orthoCamera = createOrthoCamera();
        perspectiveCamera = createPerspectiveCamera();


        if (Gdx.app.getType() == Application.ApplicationType.Android)
        {
            desktop = false;
        }

        registerSerializers();

        // The result is cast and unboxed, so a null or non-Boolean reply throws here, before any
        // screen is set.
        boolean validated = (Boolean)game.dispatchEvent(60,true);

        if (validated)
        {
            setScreen(new DeskScreen(this));

            dispatch(new Message(0,null));
        }
        else
        {
            setScreen(new BlankScreen(this));
        }
    }



    @Override
    public void render()
    {
        // The screen renders first, then queued actions run in order. Each one is removed just
        // before it runs, and actions queued while running are handled in this same frame.
        super.render();
        // If one action throws, the loop stops for this frame; that action has already been
        // removed, and the rest wait for the next render.
        try
        {
            while (pendingActions.size()>0)
            {
                pendingActions.remove(0).run();
            }
        }
        catch (Exception ex){ Gdx.app.error("GameScreen", "queued action failed", ex); }
    }

    // Queues the message so it is routed to the current screen on the next render
    @Override
    public boolean accept(Message msg)
    {
        // The message rides in the timer's tag and is read back in run; the current screen is
        // looked up only when run executes, so a screen set after accept still gets it.
        TimerQueue.Timer runnable = new TimerQueue.Timer()
        {
            @Override
            public void run()
            {
                Message msg = (Message)this.tag;
                // If no screen is current, this call throws, and the catch in render logs it.
                getCurrentScreen().routeMessage(msg);
            }
        };

        runnable.tag = msg;
        pendingActions.add(runnable);

        // True is returned at once, although delivery only happens during a later render.
        return true;
    }

    @Override
    public boolean keyUp(int keyCode)
    {
        // BACK and key code 131 take the same branch and act only when a screen is current.
        switch(keyCode) {
            case Keys.BACK:
            case 131:
                if (getCurrentScreen()!=null) getCurrentScreen().isTransitioning();
                break;
            // Shift+D and Shift+R behave the same: off Android each replaces the current screen
            // with a new DeskScreen.
            case Keys.D:
                if ((Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT) ) && Gdx.app.getType() != Application.ApplicationType.Android) {
                    setScreen(new DeskScreen(GameScreen.this));
                }
                break;
            case Keys.R:
                if ((Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT) ) && Gdx.app.getType() != Application.ApplicationType.Android) {
                    setScreen(new DeskScreen(GameScreen.this));
                }
                break;
        }

        // Every key, handled above or not, is still passed on to the superclass.
        return super.keyUp(keyCode);
    }

    public boolean dispatch(Message message)
    {
        listener.accept(message);
        return true;
    }

    public OrthographicCamera createOrthoCamera()
    {
        OrthographicCamera cam = new OrthographicCamera();

        // With yDown false, y grows upward and the camera is centred on the virtual area, covering
        // 0..virtualWidth by 0..virtualHeight.
        cam.setToOrtho(false, virtualWidth, virtualHeight);

        cam.update();

        return cam;
    }

    public PerspectiveCamera createPerspectiveCamera()
    {
        // The 40 passed here must match fov below, or the distance would no longer fit the view.
        PerspectiveCamera cam = new PerspectiveCamera(40, this.virtualWidth, this.virtualHeight);

        final float fov = 40;

        // The distance makes the vertical field of view span exactly virtualHeight at z=0:
        // tan(20°) ≈ 0.364, so z ≈ 800/0.364 ≈ 2198 for a height of 1600.
        final float z = (float)(virtualHeight/2f / (Math.tan((float)(Math.PI * fov / 360f))));

        cam.position.set(this.virtualWidth/2f, this.virtualHeight/2f, z);
        cam.lookAt(this.virtualWidth/2f, this.virtualHeight/2f, 0);

        // near 1 and far 10000 keep the z=0 plane, about 2200 units away, inside the clip range.
        cam.near = 1f;
        cam.far = 10000f;

        cam.update();

        return cam;
    }


    private void registerSerializers()
    {
        // One accessor instance serves every actor and wrapper type: the Actor interface, its
        // base Element and the wrappers below. FloatArrayAccessor acts as its own accessor.
        final ActorAccessor __actorAccessor = new ActorAccessor();

        Tween.registerAccessor(com.lannedor.game.Element.class,__actorAccessor);
        Tween.registerAccessor(com.lannedor.scene.Actor.class,__actorAccessor);
        Tween.registerAccessor(com.lannedor.accessors.FloatArrayAccessor.class,new com.lannedor.accessors.FloatArrayAccessor());
        Tween.registerAccessor(Body.class,new com.lannedor.accessor.BodyAccessor());
        Tween.registerAccessor(Vector2.class,new com.lannedor.accessor.Vector2Accessor());
        Tween.registerAccessor(Vector3.class,new com.lannedor.accessor.Vector3Accessor());
        Tween.registerAccessor(OrthographicCamera.class,new com.lannedor.accessor.CameraAccessor());

        Tween.registerAccessor(com.master.djsona.wrapper.ActorWrapper.class,__actorAccessor);
        Tween.registerAccessor(com.master.djsona.wrapper.SpriteWrapper.class,__actorAccessor);
        Tween.registerAccessor(com.master.djsona.wrapper.ImageWrapper.class,__actorAccessor);
        Tween.registerAccessor(com.master.djsona.wrapper.TextureWrapper.class,__actorAccessor);
        Tween.registerAccessor(com.master.djsona.wrapper.LabelWrapper.class,__actorAccessor);
        Tween.registerAccessor(com.master.djsona.wrapper.ShapeWrapper.class,__actorAccessor);

        // Sprite and node types share a single SpriteAccessor, just as the actor types above share
        // one ActorAccessor.
        final SpriteAccessor __spriteAccessor = new SpriteAccessor();

        Tween.registerAccessor(com.lannedor.scene.TextureSprite.class,__spriteAccessor);
        Tween.registerAccessor(com.lannedor.scene.CompositeNode.class,__spriteAccessor);
        Tween.registerAccessor(com.lannedor.scene.NodeWrapper.class,__spriteAccessor);
        Tween.registerAccessor(com.lannedor.scene.GridSprite.class,__spriteAccessor);
        Tween.registerAccessor(com.master.djsona.sprite.PhysicsSprite.class,__spriteAccessor);
        Tween.registerAccessor(com.master.djsona.sprite.LayeredSprite.class,__spriteAccessor);
        Tween.registerAccessor(com.lannedor.radial.TintedTaperedBox.class,__spriteAccessor);
        Tween.registerAccessor(com.lannedor.radial.ColumnLayout.class,__spriteAccessor);
        Tween.registerAccessor(com.lannedor.scene.BitmapLabel.class,__spriteAccessor);
    }
}
