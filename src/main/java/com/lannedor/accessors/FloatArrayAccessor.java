package com.lannedor.accessors;

import com.lannedor.tween.TweenAccessor;

/**
 * A float[] to tween and the accessor for it in one class: every tween type reads and writes
 * values from slot 0 on. The no-argument form, with no values, is the instance to register.
 */
public class FloatArrayAccessor implements TweenAccessor
{
	public float[] values;

	public FloatArrayAccessor()
	{
		this(0);
	}

	public FloatArrayAccessor(int n)
	{
		values = new float[n];
	}

	@Override
	public int getValues(Object target, int tweenType, float[] returnValues)
	{
		float[] source = ((FloatArrayAccessor) target).values;
		for (int i = 0; i < source.length && i < returnValues.length; i++)
			returnValues[i] = source[i];
		return source.length;
	}

	@Override
	public void setValues(Object target, int tweenType, float[] newValues)
	{
		float[] dest = ((FloatArrayAccessor) target).values;
		for (int i = 0; i < dest.length && i < newValues.length; i++)
			dest[i] = newValues[i];
	}
}
