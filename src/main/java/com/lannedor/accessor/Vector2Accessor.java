package com.lannedor.accessor;

import com.badlogic.gdx.math.Vector2;
import com.lannedor.tween.TweenAccessor;

public class Vector2Accessor implements TweenAccessor
{
	@Override
	public void setValues(Object target, int tweenType, float[] newValues)
	{
		setVector2Values((Vector2) target, tweenType, newValues);
	}

	@Override
	public int getValues(Object target, int tweenType, float[] returnValues)
	{
		return getVector2Values((Vector2) target, tweenType, returnValues);
	}
	public int getVector2Values(Vector2 target, int tweenType, float[] returnValues) 
	{
		int returnVal;
		switch (tweenType) 
		{
		case 0:
			returnValues[0] = target.x;
			returnVal = 1;
			break;
		case 1:
			returnValues[0] = target.y;
			returnVal = 1;
			break;
		case 3:
			returnValues[0] = target.x;
			returnValues[1] = target.y;
			returnVal = 2;
			break;
		default:
			returnVal = 0;
		}
		return returnVal;
	}

	public void setVector2Values(Vector2 target, int tweenType, float[] newValues) 
	{
		switch (tweenType) 
		{
		case 0:
			target.x = newValues[0];
			break;
		case 1:
			target.y = newValues[0];
			break;
		// Id 3 reads two slots, so newValues must hold at least two entries.
		case 3:
			target.x = newValues[0];
			target.y = newValues[1];
			break;
		default:
		}
	}
}
