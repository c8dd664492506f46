package com.lannedor.scene;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;

/**
 * A Sprite3D carrying the bookkeeping that BoxShape asks for. Each setter writes one field that a
 * single getter returns: setAppIndex and getAppIndex share index, and setGrabPointer and
 * getGrabPointer share layer.
 */
public class TextureSprite extends Sprite3D implements BoxShape {

	Object userData;
	int index;
	int layer = -1;	
	int depth = 0;
	boolean visible = true;
	boolean enabled = false;
	boolean selected = false;
	short flags = 0;
	PointFilter category = null;
	String name = null;
	Filter listener = null;
	Vector3 delta = new Vector3();
	Vector3 anchor = new Vector3();
	boolean dragging = false;
	boolean hovered = false;
	
	/**
	 * index starts at -1 in both constructors, so getAppIndex reports -1 until setAppIndex is
	 * called.
	 */
	public TextureSprite(Texture texture) {
		super(texture);
		index = -1;
	}

	public TextureSprite(TextureRegion region) {
		super(region);
		index = -1;
	}	

	public TextureSprite setSelectedAll(boolean value) {
		super.setDoubleSided(value);
		return this;
	}

	@Override
	public int getAppIndex() {
		return index;
	}

	@Override
	public void setAppIndex(int index) {
		this.index = index;
	}

	@Override
	public boolean isOn() {
		return selected;
	}

	@Override
	public void setOn(boolean on) {
		this.selected = on;
	}
	
	@Override
	public boolean isInputEnabled() {
		return visible;
	}
	
	@Override
	public void setInputEnabled(boolean enabled) {
		this.visible = enabled;
	}

	@Override
	public int getGrabPointer() {
		return layer;
	}

	@Override
	public void setGrabPointer(int pointer) {
		this.layer = pointer;
	}

	@Override
	public BoundingBox initBuffers() {
		return null;
	}
	
	@Override
	public short getHitShape() {
		return flags;
	}

	@Override
	public BoxShape withHitShape(short hitShape) {
		flags = hitShape;
		return this;
	}

	@Override
	public PointFilter getPointFilter() {
		return category;
	}
	@Override
	public BoxShape withPointFilter(PointFilter category) {
		this.category = category;
		return this;				
	}
	public BoxShape setListener(Filter listener) {
		this.listener = listener;
		return this;
	}
	@Override
	public Filter getFilter() {
		return listener;
	}

	@Override
	public void setDragAnchor(Vector3 point) {
		anchor.set(point);		
	}

	
	/**
	 * The result is relative to the anchor last passed to setDragAnchor. An anchor of (10, 5,
	 * 0) and a drag point of (14, 2, 0) give (4, -3, 0) from getDragDelta.
	 */
	@Override
	public void setDragPoint(Vector3 point) {
		delta.set(point.x - anchor.x, point.y - anchor.y, point.z - anchor.z);
	}

	@Override
	public Vector3 getDragDelta() {
		return delta;
	}

	@Override
	public boolean isDragLimited() {
		return dragging;
	}

	@Override
	public BoxShape withDragLimited(boolean limited) {
		this.dragging = limited;
		return this;
	}

	@Override
	public boolean isReleasedOnMove() {
		return hovered;
	}

	@Override
	public BoxShape withReleasedOnMove(boolean released) {
		this.hovered = released;
		return this;
	}

	@Override
	public void setUserData(Object userData) {
		this.userData = userData;		
	}

	@Override
	public Object getUserData() {
		return userData;
	}	

	/**
	 * Rotation about z in degrees, as setRotationZ sets it.
	 */
	public void setRotation(float degrees) {
		setRotationZ(degrees);
	}
}
