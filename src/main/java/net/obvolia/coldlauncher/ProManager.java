/*
 * Gives one shared object that answers whether the pro item has been bought, asking BillingService
 * on each call.
 */
package net.obvolia.coldlauncher;

import android.content.Context;

import com.android.vending.billing.BillingService;

/** Tells whether the user bought pro, as the app store's billing service answers. */
public class ProManager {
    static final String PRO_ITEM = "pro";

    private static ProManager instance;

    /**
     * The context is not used; the instance is made on the first call.
     */
    public static ProManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProManager();
        }
        return instance;
    }

    public boolean isPro() {
        return BillingService.isPurchased(PRO_ITEM);
    }
}
