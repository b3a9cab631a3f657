/*
 * Callback for the result and the unconsumed purchases the store reported.
 */
package net.zalvovan.m.billing.listener;

import java.util.List;

import net.zalvovan.m.billing.Purchase;
import net.zalvovan.m.billing.refer.IAPResult;

public interface OnGetRemainTransactionsListener {
    void onGetRemainTransactions(IAPResult result, List<Purchase> purchases);
}
