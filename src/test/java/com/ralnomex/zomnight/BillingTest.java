/*
 * Drives MainActivity's billing calls against the test InAppBillingService and reads the JSON
 * messages sent to Unity's Zalvovan object. setPaying decides whether a purchase is paid or
 * canceled. Because it is static, a test that turns it on must turn it back off. The last test
 * checks IAPResult, StoreType and IAP directly.
 */
package com.ralnomex.zomnight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.refer.IAP;
import net.zalvovan.m.billing.refer.IAPResult;
import net.zalvovan.m.billing.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.refer.StoreType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The Unity object prefix; UnityHost.sent appends the method name to it.
     */
    private static final String ZALVOVAN = "[Singleton] Zalvovan|";

    @Test
    public void unpaidPurchaseIsCanceled() throws Exception {
        MainActivity activity = UnityHost.start().get();
        InAppBillingService.setPaying(false);

        UnityHost.call(activity, "purchase", "101", "gold_100");

        JSONObject answer = UnityHost.sent(ZALVOVAN + "OnPurchase").get(0);
        // Five is PURCHASE_CANCELD's code, as libraryRules confirms, so an unpaid purchase reports
        // as canceled rather than as a market error.
        assertEquals("5", answer.getString("Response"));
        assertEquals(0, answer.getJSONArray("Purchases").length());
    }

    @Test
    public void paidPurchasesRemainUntilConsumed() throws Exception {
        MainActivity activity = UnityHost.start().get();
        InAppBillingService.setPaying(true);
        // The finally resets the static flag even if a purchase call throws, so it cannot leak
        // into other tests.
        try {
            UnityHost.call(activity, "purchase", "201", "gold_100");
            UnityHost.call(activity, "purchase", "202", "gem_10");
        } finally {
            InAppBillingService.setPaying(false);
        }
        JSONObject bought = UnityHost.sent(ZALVOVAN + "OnPurchase").get(0);
        assertEquals("0", bought.getString("Response"));
        JSONObject purchase = bought.getJSONArray("Purchases").getJSONObject(0);
        // Transaction id 201 makes the round trip through the store's developer payload.
        assertEquals("201", purchase.getString("transactionId"));
        assertEquals("gold_100", new JSONObject(purchase.getString("purchaseData")).getString("productId"));
        assertFalse(purchase.getString("marketTID").isEmpty());

        UnityHost.call(activity, "getRemainTransactions");
        JSONArray remain = UnityHost.sent(ZALVOVAN + "OnGetRemainTransactions").get(0).getJSONArray("Purchases");
        assertTrue(ids(remain).contains("201") && ids(remain).contains("202"));

        // Only 201 is consumed, so 202 must still be listed afterwards.
        UnityHost.call(activity, "consumeItems", "201");
        JSONObject consumed = UnityHost.sent(ZALVOVAN + "OnConsumeItems").get(0);
        assertEquals("0", consumed.getString("Response"));
        assertEquals(List.of("201"), ids(consumed.getJSONArray("transactionIds")));

        UnityHost.call(activity, "getRemainTransactions");
        // Index 1 is the second OnGetRemainTransactions message in this test, the one sent after
        // the consume.
        remain = UnityHost.sent(ZALVOVAN + "OnGetRemainTransactions").get(1).getJSONArray("Purchases");
        assertFalse(ids(remain).contains("201"));
        assertTrue(ids(remain).contains("202"));

        // 202 is consumed elsewhere, so the store no longer holds what the game's list names.
        for (int i = 0; i < remain.length(); i++) {
            String token = new JSONObject(remain.getJSONObject(i).getString("purchaseData")).getString("purchaseToken");
            new InAppBillingService(activity).consumePurchase(token);
        }
        UnityHost.call(activity, "consumeItems", "202");
        consumed = UnityHost.sent(ZALVOVAN + "OnConsumeItems").get(1);
        // The store no longer knows 202's token, so consumeItems reports MARKET_ERROR rather than
        // an exception.
        assertEquals(Integer.toString(IAPResponse.MARKET_ERROR.getResponse()), consumed.getString("Response"));
    }

    @Test
    public void libraryRules() {
        // A code with no entry gets the fallback message.
        assertEquals("UnKnown Error", IAPResponse.getMessage(9));
        assertEquals(IAPResponse.PURCHASE_CANCELD.getMessage(), new IAPResult(5).getMessage());

        assertEquals(StoreType.TStore, StoreType.getType("tstore"));
        // Lookup is case-sensitive, so "TStore" finds nothing.
        assertNull(StoreType.getType("TStore"));

        // IAPFactory has no billing for TStore, so creation fails there, while GooglePlay
        // succeeds.
        assertFalse(IAP.createIAP(StoreType.TStore, false));
        assertTrue(IAP.createIAP(StoreType.GooglePlay, true));
        // A null context fails initialize before the helper is touched. The outcome is also
        // written to IAP's log, in the form that GooglePlayIAP's logIAP calls produce.
        IAP.initialize(null, "key", result -> assertEquals(IAPResponse.INITIALIZE_FAIL.getResponse(), result.getResponse()));
        assertTrue(IAP.getLog().contains("[GooglePlayIAP] initialize: " + IAPResponse.INITIALIZE_FAIL.getMessage()));
    }

    /**
     * The transaction ids of a Purchases array, in array order.
     */
    private static List<String> ids(JSONArray purchases) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < purchases.length(); i++) {
            ids.add(purchases.getJSONObject(i).getString("transactionId"));
        }
        return ids;
    }
}
