/*
 * Declares the four billing steps a store implementation must offer: initialize with a key, list
 * the purchases the store still holds, buy an item for a game transaction id, and consume bought
 * items. Each step takes its own matching listener type.
 */
package net.zalvovan.m.billing;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.zalvovan.m.billing.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.listener.OnInitializeListener;
import net.zalvovan.m.billing.listener.OnPurchaseListener;

/**
 * One store's billing. IAP picks the implementation for its StoreType and forwards each call here.
 */
public interface IIAP {
    void initialize(Context context, String key, OnInitializeListener listener);

    void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener);

    void purchase(Activity activity, long transactionId, String itemId, OnPurchaseListener listener);

    void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener);
}
