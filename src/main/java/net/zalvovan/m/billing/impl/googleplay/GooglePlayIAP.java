/*
 * Carries the game's billing calls to the store service held by IAP.getHelper(). Each call reads
 * the service's Bundle answer and turns its response code into an IAPResult. It then parses the
 * store's purchase JSON into Purchase objects and reports through IAP's static onPurchase,
 * onGetRemainTransactions or onConsumeItems; only initialize uses its listener argument. Every
 * method except initialize needs startSetup to have succeeded first, because getService() returns
 * null until then.
 */
package net.zalvovan.m.billing.impl.googleplay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.IIAP;
import net.zalvovan.m.billing.Purchase;
import net.zalvovan.m.billing.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.listener.OnInitializeListener;
import net.zalvovan.m.billing.listener.OnPurchaseListener;
import net.zalvovan.m.billing.refer.IAP;
import net.zalvovan.m.billing.refer.IAPResult;
import net.zalvovan.m.billing.refer.IAPResult.IAPResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Billing through Google Play, reached through IAP.getHelper(). The game's transaction id goes to
 * the store as the developer payload, so each purchase the store holds names the transaction it
 * was bought for. Answers go back through IAP's stored listeners.
 */
public class GooglePlayIAP implements IIAP {
    private static final String TAG = "GooglePlayIAP";

    @Override
    public void initialize(Context context, String key, OnInitializeListener listener) {
        IAP.logIAP(TAG, "initialize key=" + key);
        // Checks in order: a null context or key fails without touching the helper; otherwise the
        // result is whatever startSetup returns.
        IAPResult result = new IAPResult(context != null && key != null && IAP.getHelper().startSetup()
                ? IAPResponse.RESPONSE_OK : IAPResponse.INITIALIZE_FAIL);
        IAP.logIAP(TAG, "initialize: " + result.getMessage());
        listener.onInitialize(result);
    }

    @Override
    public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        IAP.logIAP(TAG, "getRemainTransactions");
        Bundle answer = IAP.getHelper().getService().getPurchases();
        List<String> data = answer.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = answer.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        List<Purchase> purchases = new ArrayList<Purchase>();
        IAPResult result = storeResult(answer.getInt(InAppBillingService.RESPONSE_CODE));
        try {
            // isSuccess is tested before data.size(), so a failed answer leaves the list empty
            // without reading the data list. The data and signature lists are read at the same
            // index, so they must be equally long and in the same order.
            for (int i = 0; result.isSuccess() && i < data.size(); i++) {
                purchases.add(toPurchase(data.get(i), signatures.get(i)));
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop. Purchases parsed before it stay in the list, but
            // the result reports the exception.
            result = exception(e);
        }
        IAP.logIAP(TAG, "getRemainTransactions: " + result.getMessage() + " " + purchases.size());
        IAP.onGetRemainTransactions(result, purchases);
    }

    @Override
    public void purchase(Activity activity, long transactionId, String itemId, OnPurchaseListener listener) {
        IAP.logIAP(TAG, "purchase transactionId=" + transactionId + " itemId=" + itemId);
        // The transaction id travels as decimal text in the developer payload, and toPurchase
        // parses it back: transaction 201 goes out as "201" and returns as 201.
        Bundle answer = IAP.getHelper().getService().buy(itemId, Long.toString(transactionId));
        IAPResult result = storeResult(answer.getInt(InAppBillingService.RESPONSE_CODE));
        // Stays null on a cancel or an error, so the game's message then carries an empty
        // Purchases array, as BillingTest's unpaid case shows.
        Purchase purchase = null;
        try {
            if (result.isSuccess()) {
                purchase = toPurchase(answer.getString(InAppBillingService.INAPP_PURCHASE_DATA),
                        answer.getString(InAppBillingService.INAPP_DATA_SIGNATURE));
            }
        } catch (JSONException e) {
            result = exception(e);
        }
        IAP.logIAP(TAG, "purchase: " + result.getMessage());
        IAP.onPurchase(result, purchase);
    }

    /**
     * Consumes each purchase. The result is RESPONSE_OK only when the store held and consumed all
     * of them.
     */
    @Override
    public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener) {
        IAP.logIAP(TAG, "consumeItems count=" + purchases.size());
        IAPResult result = new IAPResult(IAPResponse.RESPONSE_OK);
        try {
            for (Purchase purchase : purchases) {
                // The token inside the purchase data names the purchase to the store; data without
                // it throws and jumps to the catch.
                String token = new JSONObject(purchase.getPurchaseData()).getString("purchaseToken");
                int code = IAP.getHelper().getService().consumePurchase(token);
                IAP.logIAP(TAG, "consume transactionId=" + purchase.getTransactionId() + " code=" + code);
                // A failure does not stop the loop: later purchases are still consumed, and a
                // later success never resets MARKET_ERROR.
                if (code != InAppBillingService.RESULT_OK) {
                    result = new IAPResult(IAPResponse.MARKET_ERROR);
                }
            }
        } catch (JSONException e) {
            // Purchases consumed before the bad entry stay consumed, even though the whole call
            // reports EXCEPTION_OCCURE.
            result = exception(e);
        }
        IAP.logIAP(TAG, "consumeItems: " + result.getMessage());
        IAP.onConsumeItems(result);
    }

    /**
     * RESULT_USER_CANCELED maps to PURCHASE_CANCELD, and every other non-OK code becomes
     * MARKET_ERROR, so the store's own code is not passed on.
     */
    private static IAPResult storeResult(int code) {
        if (code == InAppBillingService.RESULT_OK) {
            return new IAPResult(IAPResponse.RESPONSE_OK);
        }
        return new IAPResult(code == InAppBillingService.RESULT_USER_CANCELED
                ? IAPResponse.PURCHASE_CANCELD : IAPResponse.MARKET_ERROR);
    }

    /** EXCEPTION_OCCURE, carrying the exception's own description as the message. */
    private static IAPResult exception(JSONException e) {
        return new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), e.getMessage());
    }

    private static Purchase toPurchase(String data, String signature) throws JSONException {
        // developerPayload must hold the decimal text that purchase wrote. productId becomes the
        // item id, orderId becomes the market id, and the raw data is kept for consumeItems.
        JSONObject json = new JSONObject(data);
        return new Purchase(Long.parseLong(json.getString("developerPayload")), json.getString("productId"),
                json.getString("orderId"), data, signature);
    }
}
