package com.lannedor.scene;

import com.badlogic.gdx.graphics.Color;

/**
 * A 2D actor: position, size, colour, scale, rotation and origin, as ActorAccessor tweens them
 * and the wrappers forward them.
 */
public interface Actor {
	float getX();
	float getY();
	void setX(float x);
	void setY(float y);
	void setPosition(float x, float y);
	float getWidth();
	float getHeight();
	void setWidth(float width);
	void setHeight(float height);
	void setSize(float width, float height);
	Color getColor();
	void setColor(float r, float g, float b, float a);
	float getAlpha();
	void setAlpha(float alpha);
	float getScaleX();
	float getScaleY();
	void setScaleX(float scaleX);
	void setScaleY(float scaleY);
	void setScale(float scaleX, float scaleY);
	float getRotation();
	void setRotation(float degrees);
	void setOrigin(float x, float y);
	float getOriginX();
	float getOriginY();
}
