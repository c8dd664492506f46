package com.lannedor.accessor;

import com.badlogic.gdx.math.Vector3;
import com.lannedor.tween.TweenAccessor;

public class Vector3Accessor implements TweenAccessor
{
	@Override
	public void setValues(Object target, int tweenType, float[] newValues)
	{
		setVector3Values((Vector3) target, tweenType, newValues);
	}

	@Override
	public int getValues(Object target, int tweenType, float[] returnValues)
	{
		return getVector3Values((Vector3) target, tweenType, returnValues);
	}
	public int getVector3Values(Vector3 target, int tweenType, float[] returnValues) 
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
		case 2:
			returnValues[0] = target.z;
			returnVal = 1;
			break;
		case 3:
			returnValues[0] = target.x;
			returnValues[1] = target.y;
			returnVal = 2;
			break;
		case 4:
			returnValues[0] = target.x;
			returnValues[1] = target.y;
			returnValues[2] = target.z;
			returnVal = 3;
			break;
		default:
			returnVal = 0;
		}
		return returnVal;
	}

	public void setVector3Values(Vector3 target, int tweenType, float[] newValues) 
	{
		switch (tweenType) 
		{
		case 0:
			target.x = newValues[0];
			break;
		case 1:
			target.y = newValues[0];
			break;
		case 2:
			target.z = newValues[0];
			break;
		// Id 3 changes only x and y and leaves z as it is; for example, (1, 2, 5) with values 4
		// and 6 becomes (4, 6, 5).
		case 3:
			target.x = newValues[0];
			target.y = newValues[1];
			break;
		case 4:
			target.x = newValues[0];
			target.y = newValues[1];
			target.z = newValues[2];
			break;
		default:
		}
	}
}
