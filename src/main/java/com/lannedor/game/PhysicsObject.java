/*
 * Abstract base for Box2D-backed shapes that meets the BoxShape contract by keeping each property
 * in a plain field, often under another name, such as the grab pointer in layer, on in visible and
 * the hit shape in categoryBits. Disposal destroys the body in its world. Drag support needs
 * setDragAnchor before setDragPoint, since the point is stored relative to the anchor.
 */
package com.lannedor.game;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Disposable;
import com.lannedor.physics.BodyConfig;
import com.lannedor.scene.BoxShape;

public abstract class PhysicsObject implements Disposable, BoxShape {
	public int index;
	public int layer;
	public boolean visible;
	public boolean enabled;
	short categoryBits;
	public BoxShape.PointFilter shapeType;
	public BoxShape.Filter controller;
	public Object userData;
	public World world;
	public Body body;
	public BodyConfig config;
	Vector3 offset;
	Vector3 anchor;
	boolean stationary;
	boolean passive;

	/**
	 * Clears the body's user data and then destroys it; because body ends up null, later calls,
	 * including dispose, skip the world.
	 */
	public void destroyBody() {
		if (body!=null) {
			body.setUserData(null);
			world.destroyBody(body);
		}
		body=null;
	}

	@Override
	public void dispose() {
		destroyBody();
	}

	@Override
	public boolean isInputEnabled() {
		return enabled;
	}

	@Override
	public void setInputEnabled(boolean enabled) {
		this.enabled=enabled;
	}

	@Override
	public boolean isOn() {
		return visible;
	}

	@Override
	public void setOn(boolean on) {
		this.visible=on;
	}

	@Override
	public int getGrabPointer() {
		return layer;
	}

	@Override
	public void setGrabPointer(int pointer) {
		this.layer=pointer;
	}

	@Override
	public int getAppIndex() {
		return index;
	}

	@Override
	public void setAppIndex(int index) {
		this.index=index;
	}

	@Override
	public BoxShape withHitShape(short hitShape) {
		this.categoryBits=hitShape;
		return this;
	}

	@Override
	public BoxShape.PointFilter getPointFilter() {
		return shapeType;
	}

	@Override
	public BoxShape withPointFilter(BoxShape.PointFilter shapeType) {
		this.shapeType=shapeType;
		return this;
	}

	@Override
	public BoxShape.Filter getFilter() {
		return controller;
	}

	@Override
	public void setDragAnchor(Vector3 point) {
		anchor.set(point);
	}

	//stores the given position relative to the anchor
	@Override
	public void setDragPoint(Vector3 point) {
		// For example, anchor (10, 5, 0) and point (12, 8, 0) store (2, 3, 0).
		offset.set(point.x-anchor.x, point.y-anchor.y, point.z-anchor.z);
	}

	@Override
	public Vector3 getDragDelta() {
		// Returns the stored vector itself, so changes made by callers alter this object's drag
		// state.
		return offset;
	}

	@Override
	public boolean isDragLimited() {
		return stationary;
	}

	@Override
	public BoxShape withDragLimited(boolean limited) {
		this.stationary=limited;
		return this;
	}

	@Override
	public boolean isReleasedOnMove() {
		return passive;
	}

	@Override
	public BoxShape withReleasedOnMove(boolean released) {
		this.passive=released;
		return this;
	}

	/**
	 * Every physics object reports rotation order 0 (zyx, the Transform default).
	 */
	@Override
	public int getRotationOrder() {
		return 0;
	}

	@Override
	public short getHitShape() {
		return categoryBits;
	}

	@Override
	public void setUserData(Object userData) {
		this.userData=userData;
	}

	@Override
	public Object getUserData() {
		return userData;
	}
}
