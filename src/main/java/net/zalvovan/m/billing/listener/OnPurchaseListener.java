/*
 * Callback for one purchase attempt; GooglePlayIAP passes a null purchase unless the result
 * succeeded.
 */
package net.zalvovan.m.billing.listener;

import net.zalvovan.m.billing.Purchase;
import net.zalvovan.m.billing.refer.IAPResult;

public interface OnPurchaseListener {
    void onPurchase(IAPResult result, Purchase purchase);
}
