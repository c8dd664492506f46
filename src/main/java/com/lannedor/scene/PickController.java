/*
 * Turns libGDX touch events into hit tests against the registered shapes. touchDown casts a camera
 * pick ray, tests each enabled shape by its hit shape code and grabs every hit for the pointer
 * until a filter takes the event. touchDragged and touchUp then act only on shapes grabbed by that
 * pointer. They pass PickQuery flags 2 for a drag, 3 for a release on the shape and 4 for a
 * cancelled or missed release. ray, dragPlane, hitPoint and triangleOut are reused across calls,
 * so each pick overwrites the previous result. dispatchMove cancels grabs outside the touch flow.
 */
package com.lannedor.scene;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.lannedor.geom.HitTest;

import java.util.ArrayList;

/**
 * Routes touch input to the registered nodes in list order. A pointer grabs a node through
 * setGrabPointer, and getGrabPointer reads it back; -1 means no pointer. Drag and release events
 * only reach the node grabbed by that pointer.
 */
public class PickController implements InputProcessor {
    PerspectiveCamera camera;
    private Ray ray;
    /**
     * Normal (0, 0, -1): with the libGDX plane equation n·p + d = 0 this is -z + d = 0, so setting
     * d to planeZ gives the plane z = planeZ.
     */
    private Plane dragPlane;
    /**
     * Returned by pickPlanePoint and overwritten by the next pick, so a point handed to a filter
     * changes later.
     */
    private Vector3 hitPoint;
    /**
     * Receives the hit from the triangle test; it is reset to zero for each shape and passed to
     * queries as the direction.
     */
    private Vector3 triangleOut;
    public ArrayList<BoxShape> nodes = new ArrayList<BoxShape>();

    /**
     * Largest drag offset allowed on x and on y, in world units, before touchDragged drops a
     * limited grab.
     */
    float tolerance;
    /**
     * Pointer indices at or above this are ignored by touchDown, touchDragged and touchUp.
     */
    int maxPointers = 5;


    public PickController(PerspectiveCamera camra) {
        setup(camra);
    }
    /**
     * Shapes are tested in the order they are added; a filter returning true stops the scan, so
     * earlier shapes take priority.
     */
    public void addNode(BoxShape node) {
        nodes.add(node);
    }
    private void setup(PerspectiveCamera camra){

        camera = camra;
        dragPlane = new Plane();
        // For example, planeZ 5 gives -z + 5 = 0, so z = 5.
        dragPlane.set(0, 0, -1, 0);
        hitPoint = new Vector3();
        triangleOut = new Vector3();
        ray = new Ray();
        tolerance = 20.0f;
        clearNodes();
    }


    /**
     * Removes entries from the end, one at a time, until the list is empty.
     */
    public void clearNodes(){
        while(nodes.size()>0){
            nodes.remove(nodes.size()-1);
        }

    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }


    /** @return The point where the ray crosses the plane z = planeZ.
     * The returned Vector3 is reused and should not be stored. */
    public Vector3 pickPlanePoint (Ray ray2, final float planeZ) {
        // Skips the intersection when both the ray and the plane z match the last call. A ray from
        // (0, 0, 10) pointing along (0, 0, -1) with planeZ 0 gives t = 10 and the point (0, 0, 0).
        if (!ray.equals(ray2) || hitPoint.z != planeZ) { // Prevent recalculation if values arent different
            ray.set(ray2);
            dragPlane.d = planeZ;
            Intersector.intersectRayPlane(ray, dragPlane, hitPoint);
        }
        return hitPoint;
    }



    /**
     * Walks the grabbed, enabled shapes. A shape that has a point filter and is not released on
     * move keeps its grab and is counted. Every other grabbed shape has its filter, if any, called
     * with flag 4 and then loses its grab.
     */
    public boolean dispatchMove(int x, int y, int scanX, int scanY) {
        int moveCount = 0;


        for (int i = 0; i < nodes.size(); i++) {
            // Scan all passed nodes for type and push hits to their listeners
            BoxShape node = nodes.get(i);

            if (node.isInputEnabled() !=true) {
                // skip nodes that don't accept input
                continue;
            }
            if (node.getGrabPointer() < 0) {
                // dont acknowledge items not selected to be moved
                continue;
            }

            BoxShape.PointFilter temp = node.getPointFilter();

            if (node.isReleasedOnMove() != true && temp != null) {

                moveCount++;
                continue;

            }
            if(temp!=null) {
                PickQuery found;
                // build a new pick query for any possible interface
                Vector3 point = null;
                // Pointer 0 uses (x, y); every other pointer uses (scanX, scanY) for the ray and
                // the query.
                if (node.getGrabPointer() == 0) {

                    Ray tempRay = camera.getPickRay(x, y);
                    point = pickPlanePoint(tempRay, node.getZ());

                    found = new PickQuery().setScreen(x, y).setRay(tempRay).setPointer(node.getGrabPointer());
                } else {

                    Ray tempRay = camera.getPickRay(scanX, scanY);
                    point = pickPlanePoint(tempRay, node.getZ());
                    found = new PickQuery().setScreen(scanX, scanY).setRay(tempRay).setPointer(node.getGrabPointer());
                }

                found.setFlags((short) 4);

                temp.test(node, point, found);
            }
            // Runs even when the shape has no point filter, so each uncounted grabbed shape is
            // released here.
            node.setGrabPointer(-1);

        }

        // True only when no node was skipped by the isReleasedOnMove check above.
        return moveCount == 0 ? true : false;
    }




    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {

        // Pointers at or above maxPointers return false before any shape is tested.
        if (pointer >= maxPointers){
            return false;
        }

        Vector3 point = null;
        Ray temp = camera.getPickRay(screenX, screenY);
        // One query is shared by all shapes; its flags, origin and direction are overwritten on
        // each hit.
        PickQuery found = new PickQuery().setScreen(screenX, screenY).setRay(temp).setPointer(pointer);
        boolean picked = false;


        for (int i = 0; i < nodes.size(); i++) {
            // Scan all passed nodes for type and push hits to their listeners
            BoxShape node = nodes.get(i);

            if (node.isInputEnabled() != true) {
                // skip nodes that don't accept input
                continue;
            }
            // Reset for each shape so a miss does not carry over the previous shape's point or
            // triangle hit.
            point = null;
            picked = false;
            triangleOut.set(0, 0, 0);

            // The hit shape comes from getHitShape. Types 0 and 3 test on the plane z = getZ();
            // types 1 and 2 test the ray against bounds or triangles.
            switch (node.getHitShape()) {
                case 0:
                    point = pickPlanePoint(temp, node.getZ());
                    // Passes the center minus half size as the corner: x 100 with half width 20
                    // and width 40 gives a left edge of 80 and a width of 40.
                    picked = HitTest.hitRect(node.getX() - node.getHalfWidth(),
                            node.getY() - node.getHalfHeight(),
                            node.getWidth(), node.getHeight(), point);
                    break;
                // Falls through to case 2: type 1 gets a plane point for the anchor and filter,
                // while the hit itself comes from the ray test.
                case 1:
                    point = pickPlanePoint(temp, node.getZ());

                case 2:
                    // A non-null box is used first; otherwise the ray is tested against the
                    // triangles in getVertexData, and the hit is written into triangleOut.
                    BoundingBox AABB = node.initBuffers();
                    if (AABB != null) {
                        if (Intersector.intersectRayBoundsFast(temp, AABB)) {
                            picked = true;
                        }
                    } else {
                        float[] tempFloats = node.getVertexData();
                        short[] tempShorts = node.getIndexData();
                        if (tempFloats != null && tempShorts != null) {
                            if(Intersector.intersectRayTriangles(temp, tempFloats, tempShorts, 9,  triangleOut)){
                                picked = true;
                            }
                        }
                    }
                    break;
                case 3:
                    point = pickPlanePoint(temp, node.getZ());
                    // The radius is half the larger side: width 40 and height 30 give 20. Codes
                    // outside 0 to 3 leave picked false.
                    picked = HitTest.hitCircle(node.getX(), node.getY(), (node.getWidth() > node.getHeight()) ? node.getWidth() / 2.0f : node.getHeight() / 2.0f, point);
                    break;
            }


            if (picked == true) {
                // Remember which pointer grabbed this node.
                node.setGrabPointer(pointer);

                found.setFlags((short) 1);
                found.setOrigin(point).setDirection(triangleOut);
                // Type 2 hits leave point null, so no drag anchor is stored for them.
                if (point!=null){
                    node.setDragAnchor(point);
                }

                BoxShape.PointFilter temp2 = node.getPointFilter();
                if(temp2!=null){
                    // A true result ends the scan. On false, later shapes are still tested and may
                    // also be grabbed by the same pointer.
                    if (temp2.test(node, point, found)) {
                        return true;
                    }
                }
                else{
                    // With no point filter, a non-null getFilter ends the scan with true, but that
                    // filter is not called here.
                    if(node.getFilter() != null){
                       return true;
                    }
                }
            }
        }

        // Returned when no filter took the touch, even if shapes were grabbed.
        return false;
    }
    /**
     * Both bounds are inclusive: 20 lies within -20 to 20 and 20.5 does not. NaN fails both
     * comparisons and returns true.
     */
    public static boolean isWithin(float toCheck, float lower, float upper) {
        if(toCheck < lower){
            return false;
        }
        if(toCheck > upper){
            return false;
        }
        return true;
    }

    public static boolean isWithinSymmetric(float toCheck, float upperAndLower) {
        return isWithin(toCheck, -upperAndLower, upperAndLower);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        if (pointer >= maxPointers){
            return false;
        }

        // No ray is set here; it is added later from temp, which stays null for hit shape 2.
        PickQuery found = new PickQuery().setScreen(screenX, screenY).setPointer(pointer);
        for (int i = 0; i < nodes.size(); i++) {
            // Scan all passed nodes for type and push hits to their listeners
            BoxShape node = nodes.get(i);
            if (node.isInputEnabled() != true) {
                // skip nodes that don't accept input
                continue;
            }
            if (pointer != node.getGrabPointer()) {
                // dont acknowledge items not selected to be moved
                continue;
            }

            Vector3 point = null;
            Ray temp = null;
            triangleOut.set(0, 0, 0);

            // Hit shape 2 gets no plane point, so its drag offset is not updated and a null point
            // goes to its filter.
            switch (node.getHitShape()) {
                case 0:
                case 1:
                case 3:
                    temp = camera.getPickRay(screenX, screenY);
                    point = pickPlanePoint(temp, node.getZ());
                    break;
            }

            if (point != null) {
                // Update the drag offset from the press point
                node.setDragPoint(point);
            }
            boolean fixPosition = false;
            BoxShape.PointFilter temp2 = node.getPointFilter();

            // When isDragLimited() is true or there is no point filter, an offset beyond ±tolerance on
            // x or y drops the grab.
            if (node.isDragLimited() == true || temp2 == null) {
                Vector3 temp3 = node.getDragDelta();
                // An anchor at (100, 50) dragged to (125, 50) gives an x offset of 25, which is
                // outside ±20, so the grab is dropped.
                if(!isWithinSymmetric(temp3.x, tolerance) || !isWithinSymmetric(temp3.y, tolerance)){
                    fixPosition = true;
                    node.setGrabPointer(-1);
                }
            }
            if (temp2 != null) {
                found.setRay(temp).setOrigin(point).setDirection(triangleOut);


                if (fixPosition) {

                    // The filter gets flag 4 and the method returns false at once, without
                    // checking later shapes.
                    temp2.test(node, point, found.setFlags((short) 4));

                    return false;
                } else {
                    // An ordinary drag sends flag 2; a true result ends the scan.
                    if (temp2.test(node,  point, found.setFlags((short) 2))) {
                        return true;
                    }
                }

            }

            // Reached with no point filter or when the filter returned false; a non-null getFilter
            // ends the scan, returning false if the grab was just dropped.
            if (node.getFilter() != null) {

                return !fixPosition;

            }


        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Pointers at or above maxPointers return false and leave their grabs untouched.
        if (pointer >= maxPointers){
            return false;
        }
        Vector3 point = null;
        PickQuery found = new PickQuery().setScreen(screenX, screenY).setPointer(pointer);
        for (int i = 0; i < nodes.size(); i++) {
            // Scan all passed nodes for type and push hits to their listeners
            BoxShape node = nodes.get(i);
            boolean picked = false;
            if (node.isInputEnabled() != true) {
                // skip nodes that don't accept input
                continue;
            }
            if (pointer != node.getGrabPointer()) {
                // dont acknowledge items not selected to be moved

                continue;
            } else {

                // The grab is released before the hit test, so the shape is freed whatever its
                // filters return.
                node.setGrabPointer(-1);
            }

            Ray temp = camera.getPickRay(screenX, screenY);
            point = null;
            triangleOut.set(0, 0, 0);

            // Same hit tests as touchDown, with the same fall-through from type 1 to type 2.
            switch (node.getHitShape()) {
                case 0:
                    point = pickPlanePoint(temp, node.getZ());

                    picked = HitTest.hitRect(node.getX() - node.getHalfWidth(),
                            node.getY() - node.getHalfHeight(), node.getWidth(), node.getHeight(), point);
                    break;
                case 1:
                    point = pickPlanePoint(temp, node.getZ());

                case 2:
                    BoundingBox AABB = node.initBuffers();
                    if (AABB != null) {

                        if (Intersector.intersectRayBoundsFast(temp, AABB)) {

                            picked = true;
                        }
                    } else {
                        float[] tempFloats = node.getVertexData();
                        short[] tempShorts = node.getIndexData();
                        if(tempFloats != null && tempShorts != null){
                            if(Intersector.intersectRayTriangles(temp, tempFloats, tempShorts, 9,  triangleOut)){

                                picked = true;
                            }
                        }
                    }


                    break;
                case 3:
                    point = pickPlanePoint(temp, node.getZ());
                    picked = HitTest.hitCircle(node.getX(), node.getY(), (node.getWidth() > node.getHeight()) ? node.getWidth() / 2.0f : node.getHeight() / 2.0f, point);
                    break;
            }


            boolean returnValue = false;
            BoxShape.PointFilter theFilter = node.getPointFilter();
            BoxShape.Filter f2 = node.getFilter();
            found.setRay(temp).setOrigin(point).setDirection(triangleOut);
            // On a hit both filters may run with flag 3, and getFilter's result replaces the point
            // filter's. On a miss only the point filter runs, with flag 4.
            if (picked == true) {
                if(theFilter !=null){
                    returnValue = theFilter.test(node, point,  found.setFlags((short) 3));
                }

                if(f2 != null){
                    returnValue = f2.test(node,  found.setFlags((short) 3));
                }


            } else {
                if (theFilter != null) {
                    returnValue = theFilter.test(node, point,  found.setFlags((short) 4));
                }

            }
            // The first true result returns, so later shapes grabbed by the same pointer keep
            // their grab.
            if (returnValue==true) {
                return true;

            }


        }
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
