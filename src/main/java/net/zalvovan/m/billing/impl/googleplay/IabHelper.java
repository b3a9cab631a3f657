/*
 * Holds a Context and the InAppBillingService made from it. startSetup creates the service and
 * dispose drops both, so after dispose getService returns null and startSetup can no longer
 * succeed on this helper.
 */
package net.zalvovan.m.billing.impl.googleplay;

import android.content.Context;

import com.android.vending.billing.InAppBillingService;

/**
 * The connection to the Google Play billing service. IAP.initialize makes a new one for each
 * initialize and disposes of the one before; GooglePlayIAP reaches the store through it.
 */
public class IabHelper {
    private Context context;
    private InAppBillingService service;

    public IabHelper(Context context) {
        this.context = context;
    }

    /**
     * Connects to the store. This is false when there is no context to connect from.
     */
    boolean startSetup() {
        if (context != null) {
            service = new InAppBillingService(context);
        }
        // Calling startSetup again makes a fresh service and drops the earlier one.
        return service != null;
    }

    /**
     * The store, or null before startSetup or after dispose.
     */
    InAppBillingService getService() {
        return service;
    }

    public void dispose() {
        service = null;
        context = null;
    }
}
