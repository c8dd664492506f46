/*
 * Stand-in for the app-store billing client (the store is not rebuilt here; see README).
 * It always answers unpaid: nothing is ever purchased through it.
 */
package com.lannedor.billing;

import android.app.Activity;
import android.content.Context;

public class BillingBase {

    public BillingBase(Context context) {}

    /** Always false: no product is owned. */
    public boolean isPurchased(String productId) {
        return false;
    }

    /** No store answers here, so no purchase starts; returns false. */
    public boolean purchase(Activity activity, String productId) {
        return false;
    }

    public void dispose() {}
}
