package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which can't be had here: it answers unpaid for
 * every item until a test's own call marks one bought.
 */
public class BillingService {
    private static final Set<String> purchased = new HashSet<String>();

    public static boolean isPurchased(String item) {
        return purchased.contains(item);
    }

    /** For tests only. */
    public static void setPurchased(String item, boolean bought) {
        if (bought) {
            purchased.add(item);
        } else {
            purchased.remove(item);
        }
    }
}
