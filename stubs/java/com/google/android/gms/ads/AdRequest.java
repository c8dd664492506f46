/*
 * Stand-in for Google Mobile Ads' AdRequest (the ad service is not rebuilt here; see README).
 * A request carries nothing: no ad is ever served for it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The code that the stand-in's listeners receive: no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
