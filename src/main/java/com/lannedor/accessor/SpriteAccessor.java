package com.lannedor.accessor;

import com.badlogic.gdx.graphics.Color;
import com.lannedor.scene.BoxShape;
import com.lannedor.tween.TweenAccessor;

public class SpriteAccessor implements TweenAccessor
{
	// tween type ids handled by this accessor
	int TYPE_X = 0;
	int TYPE_Y = 1;
	int TYPE_Z = 2;
	
	int TYPE_XY = 3;
	int TYPE_XYZ = 4;
	
	int TYPE_R = 5;
	
	int TYPE_E = 6;
	int TYPE_F = 7;
	int TYPE_G = 8;
	
	int TYPE_EF = 9;
	int TYPE_EFG = 10;
	
	int TYPE_H = 11;
	int TYPE_I = 12;
	int TYPE_J = 13;
	
	int TYPE_HI = 14;
	int TYPE_HIJ = 15;
	
	int TYPE_H0 = 16;
	
	/**
	 * Each value matches a case label in the switches below; for example, 17 is the case that
	 * reads or writes four colour channels and returns 4.
	 */
	int TYPE_RGBA = 17;
	int TYPE_RGB = 18;
	
	int TYPE_K = 19;
	int TYPE_L = 20;
	
	int TYPE_M = 21;
	int TYPE_M_ALT = 21;
	int TYPE_KLM = 22;
	
	int TYPE_N = 23;
	int TYPE_O = 24;
	int TYPE_P = 25;
	
	int TYPE_NO = 26;
	int TYPE_NOP = 27;
	
	@Override
	public void setValues(Object target, int tweenType, float[] newValues)
	{
		setSpriteValues((BoxShape) target, tweenType, newValues);
	}

	@Override
	public int getValues(Object target, int tweenType, float[] returnValues)
	{
		return getSpriteValues((BoxShape) target, tweenType, returnValues);
	}
	/**
	 * Writes into returnValues from index 0 and returns the count written, from 1 to 4, or 0 for
	 * an unknown id. Ids 4, 10, 15, 22 and 27 fill three slots; for example, id 10 yields width,
	 * height and depth and returns 3.
	 */
	public int getSpriteValues(BoxShape target, int tweenType, float[] returnValues) 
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
		case 2:
			returnValues[0] = target.getZ();
			returnVal = 1;
			break;
		case 3:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			returnVal = 2;
			break;
		case 4:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			returnValues[2] = target.getZ();
			returnVal = 3;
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
		case 8:
			returnValues[0] = target.getDepth();
			returnVal = 1;
			break;
		case 9:
			returnValues[0] = target.getWidth();
			returnValues[1] = target.getHeight();
			returnVal = 2;
			break;
		case 10:
			returnValues[0] = target.getWidth();
			returnValues[1] = target.getHeight();
			returnValues[2] = target.getDepth();
			returnVal = 3;
			break;
		case 11:
			returnValues[0] = target.getScaleX();
			returnVal = 1;
			break;
		case 12:
			returnValues[0] = target.getScaleY();
			returnVal = 1;
			break;
		case 13:
			returnValues[0] = target.getScaleZ();
			returnVal = 1;
			break;
		case 14:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			returnVal = 2;
			break;
		case 15:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			returnValues[2] = target.getScaleZ();
			returnVal = 3;
			break;
		// Reads only scaleX and returns 1, while on the setter side id 16 passes that one value to
		// the one-argument setScale.
		case 16:
			returnValues[0] = target.getScaleX();
			returnVal = 1;
			break;
		case 17:
			Color colorRgba = target.getColor();
			returnValues[0] = colorRgba.r;
			returnValues[1] = colorRgba.g;
			returnValues[2] = colorRgba.b;
			returnValues[3] = colorRgba.a;
			returnVal = 4;
			break;
		case 18:
			Color colorRgb = target.getColor();
			returnValues[0] = colorRgb.r;
			returnValues[1] = colorRgb.g;
			returnValues[2] = colorRgb.b;
			returnVal = 3;
			break;
		case 19:
			returnValues[0] = target.getRotationX();
			returnVal = 1;
			break;
		case 20:
			returnValues[0] = target.getRotationY();
			returnVal = 1;
			break;  
		case 21:
			returnValues[0] = target.getRotationZ();
			returnVal = 1;
			break;
		case 22:
			returnValues[0] = target.getRotationX();
			returnValues[1] = target.getRotationY();
			returnValues[2] = target.getRotationZ();
			returnVal = 3;
			break;
		// Ids 23 to 27 read the half sizes, where ids 6 to 10 read the full ones.
		case 23:
			returnValues[0] = target.getHalfWidth();
			returnVal = 1;
			break;
		case 24:
			returnValues[0] = target.getHalfHeight();
			returnVal = 1;
			break;
		case 25:
			returnValues[0] = target.getHalfDepth();
			returnVal = 1;
			break;
		case 26:
			returnValues[0] = target.getHalfWidth();
			returnValues[1] = target.getHalfHeight();
			returnVal = 2;
			break;
		case 27:
			returnValues[0] = target.getHalfWidth();
			returnValues[1] = target.getHalfHeight();
			returnValues[2] = target.getHalfDepth();
			returnVal = 3;
			break;
		default:
			returnVal = 0;
		}
		return returnVal;
	}

	/**
	 * Consumes as many entries of newValues as the matching get case writes, so a buffer filled by
	 * getSpriteValues for the same id can be passed straight back.
	 */
	public void setSpriteValues(BoxShape target, int tweenType, float[] newValues) 
	{
		switch (tweenType) 
		{
		case 0:
			target.setX(newValues[0]);
			break;
		case 1:
			target.setY(newValues[0]);
			break;
		case 2:
			target.setZ(newValues[0]);
			break;
		case 3:
			// Id 3 calls setPositionXY with two values and leaves z alone, while id 4 calls the
			// three-argument setPosition.
			target.setPositionXY(newValues[0], newValues[1]);
			break;
		case 4:
			target.setPosition(newValues[0], newValues[1], newValues[2]);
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
		case 8:
			target.setDepth(newValues[0]);
			break;
		case 9:
			target.setWidthAndHeight(newValues[0], newValues[1]);
			break;
		case 10:
			target.setSize(newValues[0], newValues[1], newValues[2]);
			break;
		case 11:
			target.setScaleX(newValues[0]);
			break;
		case 12:
			target.setScaleY(newValues[0]);
			break;
		case 13:
			target.setScaleZ(newValues[0]);
			break;
		case 14:
			target.setScaleXY(newValues[0], newValues[1]);
			break;
		case 15:
			target.setScale(newValues[0], newValues[1], newValues[2]);
			break;
		case 16:
			target.setScale(newValues[0]);
			break;
		case 17:
			target.setColorRgba(newValues[0],newValues[1],newValues[2],newValues[3]);
			break;
		case 18:
			// Only three channels are passed here, unlike id 17, which passes four.
			target.setColorRgb(newValues[0],newValues[1],newValues[2]);
			break;
		case 19:
			target.setRotationX(newValues[0]);
			break;
		case 20:
			target.setRotationY(newValues[0]);
			break;
		case 21:
			target.setRotationZ(newValues[0]);
			break;
		case 22:
			target.setRotationAngles(newValues[0], newValues[1],newValues[2]);
			break;
		case 23:
			target.setHalfWidth(newValues[0]);
			break;
		case 24:
			target.setHalfHeight(newValues[0]);
			break;
		case 25:
			target.setHalfDepth(newValues[0]);
			break;
		case 26:
			target.setHalfWidthAndHeight(newValues[0], newValues[1]);
			break;
		case 27:
			// Id 27 sets all three half extents in one call, matching the three values case 27
			// reads.
			target.setHalfSize(newValues[0], newValues[1], newValues[2]);
			break;
		default:
		}
	}
}
