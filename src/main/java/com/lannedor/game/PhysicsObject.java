package com.lannedor.game;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Disposable;
import com.lannedor.physics.BodyConfig;
import com.lannedor.scene.BoxShape;

/**
 * Shared state behind BoxShape. The object owns its Box2D body and releases it on dispose.
 */
public abstract class PhysicsObject implements Disposable, BoxShape {
	public int index;
	public int layer;
	public boolean visible;
	public boolean enabled;
	short categoryBits;
	public BoxShape.ShapeType shapeType;
	public BoxShape.Controller controller;
	public Object userData;
	public World world;
	public Body body;
	public BodyConfig config;
	Vector3 offset;
	Vector3 anchor;
	boolean stationary;
	boolean passive;

	/**
	 * User data is cleared before the body is destroyed so nothing reading the body can reach this
	 * object. A second call does nothing because body is nulled. The world must be set whenever
	 * body is.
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
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled=enabled;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible=visible;
	}

	@Override
	public int getLayer() {
		return layer;
	}

	@Override
	public void setLayer(int layer) {
		this.layer=layer;
	}

	@Override
	public int getIndex() {
		return index;
	}

	@Override
	public void setIndex(int index) {
		this.index=index;
	}

	@Override
	public BoxShape setCategoryBits(short categoryBits) {
		this.categoryBits=categoryBits;
		return this;
	}

	@Override
	public BoxShape.ShapeType getShapeType() {
		return shapeType;
	}

	@Override
	public BoxShape setShapeType(BoxShape.ShapeType shapeType) {
		this.shapeType=shapeType;
		return this;
	}

	@Override
	public BoxShape.Controller getController() {
		return controller;
	}

	/**
	 * Copies into the existing anchor, so anchor must be created first; the caller's vector is not
	 * kept.
	 */
	@Override
	public void setAnchor(Vector3 vector) {
		anchor.set(vector);
	}

	//stores the given position relative to the anchor
	@Override
	public void updateOffset(Vector3 vector) {
		offset.set(vector.x-anchor.x, vector.y-anchor.y, vector.z-anchor.z);
	}

	/**
	 * Returns the stored vector itself, so changes by the caller change the offset.
	 */
	@Override
	public Vector3 getOffset() {
		return offset;
	}

	@Override
	public boolean isStationary() {
		return stationary;
	}

	@Override
	public BoxShape setStationary(boolean stationary) {
		this.stationary=stationary;
		return this;
	}

	@Override
	public boolean isPassive() {
		return passive;
	}

	@Override
	public BoxShape setPassive(boolean passive) {
		this.passive=passive;
		return this;
	}

	/**
	 * Every physics object reports the same priority.
	 */
	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public short getCategoryBits() {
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
