package com.lannedor.accessor;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.lannedor.tween.TweenAccessor;

public class CameraAccessor implements TweenAccessor
{
	@Override
	public void setValues(Object target, int tweenType, float[] newValues)
	{
		setCameraValues((OrthographicCamera) target, tweenType, newValues);
	}

	@Override
	public int getValues(Object target, int tweenType, float[] returnValues)
	{
		return getCameraValues((OrthographicCamera) target, tweenType, returnValues);
	}
	/**
	 * Leaves z untouched; with id 3 it fills two slots and returns 2.
	 */
	public int getCameraValues(OrthographicCamera target, int tweenType, float[] returnValues) 
	{
		int returnVal;
		switch (tweenType) 
		{
		case 0:
			returnValues[0] = target.position.x;
			returnVal = 1;
			break;
		case 1:
			returnValues[0] = target.position.y;
			returnVal = 1;
			break;
		case 3:
			returnValues[0] = target.position.x;
			returnValues[1] = target.position.y;
			returnVal = 2;
			break;
		default:
			returnVal = 0;
		}
		return returnVal;
	}

	public void setCameraValues(OrthographicCamera target, int tweenType, float[] newValues) 
	{
		switch (tweenType) 
		{
		case 0:
			target.position.x = newValues[0];
			// update() recomputes the camera's matrices so the new position takes effect, which is
			// why each case calls it after its write.
			target.update();
			break;
		case 1:
			target.position.y = newValues[0];
			target.update();
			break;
		case 3:
			target.position.x = newValues[0];
			target.position.y = newValues[1];
			target.update();
			break;
		default:
		}
	}
}
