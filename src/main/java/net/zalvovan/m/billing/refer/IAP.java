/*
 * Static façade over a store-specific billing implementation. createIAP picks the store and builds
 * the delegate through IAPFactory. The request methods remember their listener and forward to that
 * delegate, and the static on-methods later hand results back to the remembered listener. Every
 * call reaches one shared IAP through get(), so createIAP must run first and each on-callback
 * needs its matching request first.
 */
package net.zalvovan.m.billing.refer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;

import net.zalvovan.m.billing.IIAP;
import net.zalvovan.m.billing.Purchase;
import net.zalvovan.m.billing.impl.factory.IAPFactory;
import net.zalvovan.m.billing.impl.googleplay.IabHelper;
import net.zalvovan.m.billing.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.listener.OnInitializeListener;
import net.zalvovan.m.billing.listener.OnPurchaseListener;

public class IAP {
    /**
     * Per-thread cache of the shared instance, so get() takes the lock only on a thread's first
     * call.
     */
    static final ThreadLocal<IAP> perThreadInstance = new ThreadLocal<IAP>();
    static final Object lock = new Object();
    static IAP theInstance;

    private static final String VERSION = "1.7";
    /**
     * Set by createIAP; while false, logIAP neither logs nor buffers anything.
     */
    private static boolean isDebuggable = false;

    /**
     * Grows for as long as debug logging stays on; getLog returns everything appended so far.
     */
    private static StringBuffer logString = new StringBuffer();

    private IIAP iap = null;
    private StoreType type = null;

    private OnPurchaseListener purchaseListener = null;
    private OnGetRemainTransactionsListener getRemainTransactionListener = null;
    private OnConsumeItemsListener consumeListener = null;

    private IabHelper iabHelper;

    public static String getVersion() {
    	return VERSION;
    }
    
    public static String getVersion(StoreType type) {
        return type.getVersion();
    }

    /**
     * Returns false when the factory yields no delegate for the type, though the type is still
     * stored on the instance.
     */
    public static boolean createIAP(StoreType type, boolean debuggable) {
        isDebuggable = debuggable;

        IAP iap = IAP.get();
        if(iap != null) {
            iap.type = type;
            iap.iap = IAPFactory.create(type);

            return iap.iap != null;
        }

        return false;
    }

    public static void logIAP(String tag, String log) {
        if(isDebuggable) {

            Log.i(tag, log);

            // For example, tag "Billing" and log "start" append "[Billing] start" followed by a
            // newline.
            logString.append("["+ tag +"] "+log);
            logString.append("\n");
        }
    }

    public static String getLog() {
        return logString.toString();
    }

    public static void initialize(Context context, String key, OnInitializeListener listener) {
        IAP iap = IAP.get();

        // type and iap are read without null checks, so createIAP must have succeeded before this
        // call.
        if(iap.type.equals(StoreType.GooglePlay)) {

            // Releases the previous helper before replacing it, so repeated Google Play
            // initializations leave only the newest helper.
            if (iap.iabHelper != null) {
                iap.iabHelper.dispose();
            }

            iap.iabHelper = null;
            iap.iabHelper = new IabHelper(context);
        }

        iap.iap.initialize(context, key, listener);
    }

    public static void getRemainTransactions(Context context,
                                             OnGetRemainTransactionsListener listener) {
        IAP iap = IAP.get();

        iap.getRemainTransactionListener = listener;
        iap.iap.getRemainTransactions(context, listener);
    }

    /**
     * Null until initialize has run with the Google Play store type.
     */
    public static IabHelper getHelper() {
        IAP iap = IAP.get();
        return iap.iabHelper;
    }

    public static void purchase(Activity activity, long transactionId, String itemId, OnPurchaseListener listener) {
        IAP iap = IAP.get();

        iap.purchaseListener = listener;
        iap.iap.purchase(activity, transactionId, itemId, listener);
    }

    public static void consumeItems(Context context, List<Purchase> purchases,
                                    OnConsumeItemsListener listener) {
        IAP iap = IAP.get();
        iap.consumeListener = listener;
        iap.iap.consumeItems(context, purchases, listener);
    }

    /**
     * Uses the listener saved by the last purchase call; if purchase was never called, this
     * dereferences null.
     */
    public static void onPurchase(IAPResult result, Purchase purchase) {
        IAP iap = IAP.get();

        iap.purchaseListener.onPurchase(result, purchase);
    }

    public static void onGetRemainTransactions(IAPResult result, List<Purchase> purchases) {
        IAP iap = IAP.get();
        iap.getRemainTransactionListener.onGetRemainTransactions(result, purchases);
    }

    public static void onConsumeItems(IAPResult result) {
        IAP iap = IAP.get();
        iap.consumeListener.onConsumeItems(result);
    }

    private static IAP get() {
        IAP result = perThreadInstance.get();

        // The first call on any thread creates the instance under the lock; later threads read the
        // same object and cache it in their thread-local slot.
        if (result == null) {
            synchronized (lock) {
                result = theInstance;
                if (result == null) {
                    theInstance = result = new IAP();
                }
            }
            perThreadInstance.set(result);
        }

        return result;
    }
}
