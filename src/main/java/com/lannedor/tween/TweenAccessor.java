package com.lannedor.tween;

/**
 * Looked up by the target's exact class. The count returned by getValues fixes the length of the
 * arrays later passed to setValues.
 */
public interface TweenAccessor<T>
{
    /**
     * Gets one or many values from the target object. The 'returnValues' array has room
     * for at least four values, so you may store up to its length of values into the array.
     *
     * @return The amount of values written into the array. As a convention,
     * returning '1' means that the returnValues[0] value must be considered.
     */
    public int getValues(T target, int tweenType, float[] returnValues);

    /**
     * Sets one or many values into the target object.
     *
     * @param target
     *            The target object of the tween.
     * @param newValues
     *            Some new values.
     */
    public void setValues(T target, int tweenType, float[] newValues);

}
