/*
 * Callback that receives one result for a whole consumeItems call, covering every purchase in it.
 */
package net.zalvovan.m.billing.listener;

import net.zalvovan.m.billing.refer.IAPResult;

public interface OnConsumeItemsListener {
    void onConsumeItems(IAPResult result);
}
