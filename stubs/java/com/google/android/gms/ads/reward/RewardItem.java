/*
 * Stand-in for Google Mobile Ads' RewardItem (the ad service is not rebuilt here; see README).
 * The stand-in never grants a reward, so nothing ever creates one.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
