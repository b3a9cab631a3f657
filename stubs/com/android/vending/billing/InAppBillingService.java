/*
 * Stand-in for the Google Play billing service (a billing service, not rebuilt). It answers
 * unpaid: every purchase comes back canceled by the buyer, unless a test's own call to
 * setPaying(true) makes the buyer pay. It holds what was bought, signed with its own key, until it
 * is consumed, and refuses to consume what it does not hold. Nothing leaves the device.
 */
package com.android.vending.billing;

import android.content.Context;
import android.os.Bundle;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    private static boolean paying = false;
    private static long lastOrder;
    /** Per package: each purchase token's purchase data and signature, until consumed. */
    private static final Map<String, Map<String, String[]>> held = new HashMap<String, Map<String, String[]>>();
    private static KeyPair keys;

    private final String packageName;

    /** Connects the given app to the store. */
    public InAppBillingService(Context context) {
        packageName = context.getPackageName();
    }

    /** For a test's own call only: whether the buyer pays for what it buys. */
    public static synchronized void setPaying(boolean pays) {
        paying = pays;
    }

    /**
     * Answers at once with the signed purchase data, whereas Google Play's getBuyIntent returns a
     * BUY_INTENT PendingIntent and the data arrives later in the activity result.
     */
    public synchronized Bundle buy(String sku, String developerPayload) {
        Bundle answer = new Bundle();
        if (!paying) {
            answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
            return answer;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("orderId", "GPA." + (++lastOrder));
            data.put("packageName", packageName);
            data.put("productId", sku);
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", 0);
            data.put("developerPayload", developerPayload);
            data.put("purchaseToken", UUID.randomUUID().toString());
            String text = data.toString();
            String[] purchase = {text, sign(text)};
            purchases().put(data.getString("purchaseToken"), purchase);
            answer.putInt(RESPONSE_CODE, RESULT_OK);
            answer.putString(INAPP_PURCHASE_DATA, purchase[0]);
            answer.putString(INAPP_DATA_SIGNATURE, purchase[1]);
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    public synchronized Bundle getPurchases() {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : purchases().values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        // Google Play's getPurchases bundle also carries INAPP_PURCHASE_ITEM_LIST and a
        // continuation token; this one omits both and returns every held purchase in one answer.
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return answer;
    }

    public synchronized int consumePurchase(String purchaseToken) {
        return purchases().remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    private Map<String, String[]> purchases() {
        if (!held.containsKey(packageName)) {
            held.put(packageName, new LinkedHashMap<String, String[]>());
        }
        return held.get(packageName);
    }

    private static String sign(String text) throws GeneralSecurityException {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        // The key pair is made once per process, so these signatures fail against the app's Google
        // Play public key, which real purchase signatures verify with.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
