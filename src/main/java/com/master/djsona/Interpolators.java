/*
 * Adapts libGDX power easing curves to Android's Interpolator interface, so Android animations can
 * ease the same way as the libGDX tweens. Each nested class forwards getInterpolation to one fixed
 * curve, with no state of its own.
 */
package com.master.djsona;

import android.view.animation.Interpolator;

import com.badlogic.gdx.math.Interpolation;

public class Interpolators {

    public static class Pow2InInterpolator implements Interpolator
    {
        @Override
        public float getInterpolation(float v)
        {
            // In curves start slowly and Out curves finish slowly: at 0.5, pow2In gives 0.25,
            // pow2Out 0.75, pow3Out 0.875 and pow4Out 0.9375.
            return Interpolation.pow2In.apply(v);
        }
    }

    public static class Pow3OutInterpolator implements Interpolator
    {
        @Override
        public float getInterpolation(float v)
        {
            return Interpolation.pow3Out.apply(v);
        }
    }

    public static class Pow4OutInterpolator implements Interpolator
    {
        @Override
        public float getInterpolation(float v)
        {
            return Interpolation.pow4Out.apply(v);
        }
    }




    public static class Pow2OutInterpolator implements Interpolator
    {
        @Override
        public float getInterpolation(float v)
        {
            return Interpolation.pow2Out.apply(v);
        }
    }
}
