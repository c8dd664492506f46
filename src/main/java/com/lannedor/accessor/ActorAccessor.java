/*
 * Lets the tween layer read and write an Actor's animatable properties through integer type ids.
 * getValues and setValues cast the target to Actor and hand it to getActorValues and
 * setActorValues. Both switches pair each id with the same property, so a value read under one id
 * can be written back under that id. Ids with no case, such as 2, 4 or 8, read nothing and return
 * 0, and writing them changes nothing.
 */
package com.lannedor.accessor;

import com.badlogic.gdx.graphics.Color;
import com.lannedor.scene.Actor;
import com.lannedor.tween.TweenAccessor;

public class ActorAccessor implements TweenAccessor
{
	@Override
	public void setValues(Object target, int tweenType, float[] newValues)
	{
		// The cast throws ClassCastException if this accessor is used for a target that is not an
		// Actor.
		setActorValues((Actor) target, tweenType, newValues);
	}

	@Override
	public int getValues(Object target, int tweenType, float[] returnValues)
	{
		return getActorValues((Actor) target, tweenType, returnValues);
	}
	/**
	 * Fills returnValues from index 0 and returns how many slots it filled, so the array must hold
	 * at least that many; id 17 needs four slots and returns 4.
	 */
	public int getActorValues(Actor target, int tweenType, float[] returnValues) 
	{
		int returnVal;
		switch (tweenType) 
		{
		case 0:
			returnValues[0] = target.getX();
			returnVal = 1;
			break;
		case 1:
			returnValues[0] = target.getY();
			returnVal = 1;
			break;
		case 3:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			returnVal = 2;
			break;
		case 5:
			returnValues[0] = target.getAlpha();
			returnVal = 1;
			break;
		case 6:
			returnValues[0] = target.getWidth();
			returnVal = 1;
			break;
		case 7:
			returnValues[0] = target.getHeight();
			returnVal = 1;
			break;
		case 9:
			returnValues[0] = target.getWidth();
			returnValues[1] = target.getHeight();
			returnVal = 2;
			break;
		case 11:
			returnValues[0] = target.getScaleX();
			returnVal = 1;
			break;
		case 12:
			returnValues[0] = target.getScaleY();
			returnVal = 1;
			break;
		case 14:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			returnVal = 2;
			break;
		case 17:
			Color colorRgba = target.getColor();
			returnValues[0] = colorRgba.r;
			returnValues[1] = colorRgba.g;
			returnValues[2] = colorRgba.b;
			returnValues[3] = colorRgba.a;
			returnVal = 4;
			break;
		// Same colour as id 17 but without alpha: r, g and b go into slots 0 to 2 and the result
		// is 3.
		case 18:
			Color colorRgb = target.getColor();
			returnValues[0] = colorRgb.r;
			returnValues[1] = colorRgb.g;
			returnValues[2] = colorRgb.b;
			returnVal = 3;
			break;
		case 21:
			returnValues[0] = target.getRotation();
			returnVal = 1;
			break;
		case 23:
			returnValues[0] = target.getOriginX();
			returnVal = 1;
			break;
		case 24:
			returnValues[0] = target.getOriginY();
			returnVal = 1;
			break;
		case 26:
			returnValues[0] = target.getOriginX();
			returnValues[1] = target.getOriginY();
			returnVal = 2;
			break;
		default:
			returnVal = 0;
		}
		return returnVal;
	}

	/**
	 * Reads only as many entries from newValues as the matching get case writes; an unknown id
	 * falls through to the empty default.
	 */
	public void setActorValues(Actor target, int tweenType, float[] newValues) 
	{
		switch (tweenType) 
		{
		case 0:
			target.setX(newValues[0]);
			break;
		case 1:
			target.setY(newValues[0]);
			break;
		case 3:
			target.setPosition(newValues[0], newValues[1]);
			break;
		case 5:
			target.setAlpha(newValues[0]);
			break;
		case 6:
			target.setWidth(newValues[0]);
			break;
		case 7:
			target.setHeight(newValues[0]);
			break;
		case 9:
			target.setSize(newValues[0], newValues[1]);
			break;
		case 11:
			target.setScaleX(newValues[0]);
			break;
		case 12:
			target.setScaleY(newValues[0]);
			break;
		case 14:
			target.setScale(newValues[0], newValues[1]);
			break;
		case 17:
			target.setColor(newValues[0], newValues[1], newValues[2], newValues[3]);
			break;
		case 18:
			// keeps the current alpha
			target.setColor(newValues[0], newValues[1], newValues[2], target.getAlpha());
			break;    	
		case 21:
			target.setRotation(newValues[0]);
			break;
		case 23:
			// Origin is set as a pair, so the current Y is passed back in to move only X; id 24
			// does the same for Y.
			target.setOrigin(newValues[0], target.getOriginY());
			break;
		case 24:
			target.setOrigin(target.getOriginX(), newValues[0]);
			break;
		case 26:
			target.setOrigin(newValues[0], newValues[1]);
			break;
		default:
		}
	}
}
