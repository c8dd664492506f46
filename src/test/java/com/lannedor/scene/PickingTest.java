/*
 * Picks TextureSprites through PickController's touch handlers and through CompositeNode.test, and
 * logs each point-filter call in events as "name:flags". Gdx.graphics is set to a dynamic proxy
 * that answers 800 and 600 for getWidth and getHeight, the sizes the camera's project and
 * getPickRay read. touch turns world points into the y-down integer coordinates that the handlers
 * take, and clear empties events before each test.
 */
package com.lannedor.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A camera at z 500 looks at the origin of an 800 x 600 screen; shapes are picked through
 * PickController as the screens register them, and through a CompositeNode's own test.
 */
public class PickingTest {
    static PerspectiveCamera camera;
    final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void screen() {
        GdxNativesLoader.load();
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(),
                new Class<?>[]{Graphics.class},
                (p, m, a) -> m.getName().equals("getWidth") ? 800 : m.getName().equals("getHeight") ? 600 : null);
        camera = new PerspectiveCamera(67, 800, 600);
        camera.position.set(0, 0, 500);
        camera.lookAt(0, 0, 0);
        camera.near = 1;
        camera.far = 2000;
        camera.update();
    }

    @AfterClass
    public static void noScreen() {
        Gdx.graphics = null;
    }

    @Before
    public void clear() {
        events.clear();
    }

    TextureSprite sprite(final String name, int size, float x, float y, float z) {
        TextureSprite s = new TextureSprite(TestTextures.region(size, size));
        s.setPosition(x, y, z);
        s.setInputEnabled(true);
        s.withPointFilter((shape, point, query) -> events.add(name + ":" + query.flags));
        s.update(0);
        return s;
    }

    /** Touch coordinates (y down) of a world point. */
    static int[] touch(float x, float y, float z) {
        Vector3 p = camera.project(new Vector3(x, y, z));
        // project gives y-up window coordinates; 600 − y turns them into touch order, and rounding
        // gives the ints that touchDown and touchUp take.
        return new int[]{Math.round(p.x), Math.round(600 - p.y)};
    }

    @Test
    public void pressPicksTheFirstShapeUnderThePointAndReleaseReachesIt() {
        PickController picker = new PickController(camera);
        TextureSprite front = sprite("front", 100, 0, 0, 10);
        TextureSprite back = sprite("back", 200, 0, 0, 0);
        picker.addNode(front);
        picker.addNode(back);

        int[] centre = touch(0, 0, 0);
        // The 100-square at z 10 is nearer the camera at 500 than the 200-square at z 0. Only the
        // nearer square gets the press, with flags 1, and it holds pointer 0 while the back one
        // stays at −1.
        assertTrue(picker.touchDown(centre[0], centre[1], 0, 0));
        assertEquals("[front:1]", events.toString());
        assertEquals(0, front.getGrabPointer());
        assertEquals(-1, back.getGrabPointer());

        assertTrue(picker.touchUp(centre[0], centre[1], 0, 0));
        assertEquals("[front:1, front:3]", events.toString());
        assertEquals(-1, front.getGrabPointer());

        events.clear();
        // World x 80 is past the front square's half-width of 50 but inside the back's 100, so
        // pointer 1 lands on the back.
        int[] edge = touch(80, 0, 0);
        assertTrue(picker.touchDown(edge[0], edge[1], 1, 0));
        assertEquals("[back:1]", events.toString());

        events.clear();
        int[] outside = touch(300, 0, 0);
        assertFalse(picker.touchDown(outside[0], outside[1], 2, 0));
        assertEquals("[]", events.toString());
    }

    @Test
    public void releaseAwayFromTheGrabbedShapeIsAMiss() {
        PickController picker = new PickController(camera);
        TextureSprite shape = sprite("shape", 100, 0, 0, 0);
        shape.withHitShape((short) 3);
        picker.addNode(shape);

        int[] centre = touch(0, 0, 0);
        picker.touchDown(centre[0], centre[1], 0, 0);
        // inside the square's corner but outside its circle
        int[] corner = touch(45, 45, 0);
        picker.touchUp(corner[0], corner[1], 0, 0);
        // Ending off the shape reports flags 4, where the first test's release on the shape
        // reported 3.
        assertEquals("[shape:1, shape:4]", events.toString());
    }

    @Test
    public void compositeMovesItsChildrenAndPicksTheChildUnderTheRay() {
        CompositeNode group = new CompositeNode();
        TextureSprite left = sprite("left", 20, -150, 0, 0);
        TextureSprite right = sprite("right", 20, 0, 0, 0);
        left.withHitShape((short) 1);
        right.withHitShape((short) 1);
        group.addChild(left).addChild(right);

        // Moving the group offsets each child by (10, 4): left goes from −150 to −140 and right
        // from 0 to 10.
        group.setPosition(10, 4, 0);
        assertEquals(-140, left.getX(), 0);
        assertEquals(10, right.getX(), 0);
        assertEquals(4, right.getY(), 0);

        left.update(0);
        right.update(0);
        int[] onRight = touch(10, 4, 0);
        PickQuery query = new PickQuery().setFlags((short) 1).setRay(camera.getPickRay(onRight[0], onRight[1]))
                .setDirection(new Vector3());
        // The ray passes through (10, 4, 0), inside right's 20-wide sprite and 150 away from left,
        // so only right's filter runs.
        assertTrue(group.test(group, new Vector3(10, 4, 0), query));
        assertEquals("[right:1]", events.toString());
    }
}
