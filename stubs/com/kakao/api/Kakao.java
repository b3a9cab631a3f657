/*
 * Stand-in for the Kakao SDK client (Kakao is a sign-in service and is not rebuilt). It keeps the
 * tokens that login or setTokens give it; login opens the sign-in screen, which the device answers,
 * and completes in onActivityResult. The signed-in account (user and friends) is the data handed
 * to setAccount; no request leaves the device.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kakao {
    public static final int LOGIN_REQUEST_CODE = 0x4b41;
    public static final String ACTION_LOGIN = "com.kakao.api.action.LOGIN";

    public enum LogLevel { Release }

    public interface KakaoTokenListener {
        void onSetTokens(String accessToken, String refreshToken);
    }

    private static JSONObject account = new JSONObject();

    private final String clientId;
    private final String redirectUri;
    private LogLevel logLevel;
    private KakaoTokenListener tokenListener;
    private String accessToken;
    private String refreshToken;

    public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    /** The account the service knows: user fields and its app_friends_info and friends_info lists. */
    public static void setAccount(JSONObject signedInAccount) {
        account = signedInAccount;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public void setTokenListener(KakaoTokenListener listener) {
        tokenListener = listener;
    }

    public boolean hasTokens() {
        return accessToken != null && refreshToken != null;
    }

    public void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public void authorize(KakaoResponseHandler handler) {
        if (authorized(handler)) {
            handler.onComplete(200, 0, new JSONObject());
        }
    }

    public void login(Activity activity, KakaoResponseHandler handler) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("client_id", clientId);
        intent.putExtra("redirect_uri", redirectUri);
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                 KakaoResponseHandler handler) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            error(handler, 401, "login canceled");
            return;
        }
        // The tokens are random UUIDs made on the device, whereas the Kakao SDK gets its tokens
        // from Kakao's servers.
        setTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        if (tokenListener != null) {
            tokenListener.onSetTokens(accessToken, refreshToken);
        }
        handler.onComplete(200, 0, new JSONObject());
    }

    public void logout(KakaoResponseHandler handler) {
        if (authorized(handler)) {
            setTokens(null, null);
            handler.onComplete(200, 0, new JSONObject());
        }
    }

    public void unregister(KakaoResponseHandler handler) {
        if (authorized(handler)) {
            setTokens(null, null);
            handler.onComplete(200, 0, new JSONObject());
        }
    }

    public void localUser(KakaoResponseHandler handler) {
        if (authorized(handler)) {
            JSONObject user = new JSONObject();
            for (Iterator<String> keys = account.keys(); keys.hasNext();) {
                String key = keys.next();
                if (!key.endsWith("friends_info")) {
                    put(user, key, account.opt(key));
                }
            }
            handler.onComplete(200, 0, user);
        }
    }

    public void friends(KakaoResponseHandler handler) {
        if (authorized(handler)) {
            JSONObject result = new JSONObject();
            for (String key : new String[] {"app_friends_info", "friends_info"}) {
                JSONArray list = account.optJSONArray(key);
                put(result, key, list != null ? list : new JSONArray());
            }
            handler.onComplete(200, 0, result);
        }
    }

    public void sendMessage(Context context, KakaoResponseHandler handler, String receiverId,
                            boolean directSend, String message, ArrayList<Map<String, String>> metaInfo) {
        if (!authorized(handler)) {
            return;
        }
        if (receiverId == null || receiverId.isEmpty() || message == null || message.isEmpty()) {
            error(handler, 400, "receiver and message are required");
            return;
        }
        JSONObject result = new JSONObject();
        put(result, "receiver_id", receiverId);
        put(result, "message", message);
        put(result, "metainfo", new JSONArray(metaInfo));
        handler.onComplete(200, 0, result);
    }

    public void sendPaymentInfo(KakaoResponseHandler handler, String market, float price, String currency) {
        if (authorized(handler)) {
            JSONObject result = new JSONObject();
            put(result, "market", market);
            put(result, "price", String.valueOf(price));
            put(result, "currency", currency);
            handler.onComplete(200, 0, result);
        }
    }

    private boolean authorized(KakaoResponseHandler handler) {
        if (!hasTokens()) {
            error(handler, 401, "not authorized");
        }
        return hasTokens();
    }

    private static void error(KakaoResponseHandler handler, int httpStatus, String message) {
        JSONObject result = new JSONObject();
        put(result, "error", message);
        handler.onError(httpStatus, -httpStatus, result);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
