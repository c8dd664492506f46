package com.lannedor.accessor;

import com.badlogic.gdx.physics.box2d.Body;
import com.lannedor.tween.TweenAccessor;

public class BodyAccessor implements TweenAccessor
{
	@Override
	public void setValues(Object target, int tweenType, float[] newValues)
	{
		setBodyValues((Body) target, tweenType, newValues);
	}

	@Override
	public int getValues(Object target, int tweenType, float[] returnValues)
	{
		return getBodyValues((Body) target, tweenType, returnValues);
	}
	public int getBodyValues(Body target, int tweenType, float[] returnValues) 
	{
		int returnVal;
		switch (tweenType) 
		{
		case 0:
			returnValues[0] = target.getPosition().x;
			returnValues[1] = target.getPosition().y;
			returnVal = 2;
			break;
		case 1:
			returnValues[0] = target.getAngle();
			returnVal = 1;
			break;
		case 2:
			returnValues[0] = target.getAngularVelocity();
			returnVal = 1;
			break;
		default:
			returnVal = 0;
		}
		return returnVal;
	}

	public void setBodyValues(Body target, int tweenType, float[] newValues) 
	{
		// Any exception thrown while applying a value, such as from a too-short newValues array,
		// is printed and swallowed, so the caller carries on.
		try
		{
			switch (tweenType) 
			{
			case 0:
				// setTransform takes position and angle together, so the current angle is passed
				// back to move the body without turning it; id 1 likewise reuses the current
				// position.
				target.setTransform(newValues[0], newValues[1], target.getAngle());
				break;
			case 1:
				target.setTransform(target.getPosition(), newValues[0]);
				break;
			case 2:
				target.setAngularVelocity(newValues[0]);
				break;
			default:
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
