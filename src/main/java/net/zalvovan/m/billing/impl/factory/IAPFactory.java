/*
 * Maps a StoreType to its billing implementation. GooglePlay is the only type that has one, and
 * BillingTest's libraryRules shows IAP.createIAP returning false for TStore.
 */
package net.zalvovan.m.billing.impl.factory;

import net.zalvovan.m.billing.IIAP;
import net.zalvovan.m.billing.impl.googleplay.GooglePlayIAP;
import net.zalvovan.m.billing.refer.StoreType;

public class IAPFactory {
    /**
     * The billing for the store type, or null for a store type that this library has none for.
     */
    public static IIAP create(StoreType type) {
        if (type == StoreType.GooglePlay) {
            return new GooglePlayIAP();
        }
        return null;
    }
}
