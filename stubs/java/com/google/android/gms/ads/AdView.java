/*
 * Stand-in for Google Mobile Ads' AdView (the ad service is not rebuilt here; see README).
 * An empty view of the ad's size: every load reports that no ad was served.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener listener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** The ad's size, as the slot keeps it while no ad is shown. */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (adSize == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        setMeasuredDimension(resolveSize(adSize.getWidthInPixels(getContext()), widthSpec),
                resolveSize(adSize.getHeightInPixels(getContext()), heightSpec));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdListener.reportNoFill(listener);
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        listener = null;
    }
}
