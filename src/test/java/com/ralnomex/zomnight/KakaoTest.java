/*
 * Exercises MainActivity's Kakao calls with the test Kakao account and checks the JSON that
 * reaches Unity's Kakao object. Kakao.setAccount sets the account a test signs in as. signedIn
 * gives a fresh activity after login, with its sign-in screen already answered.
 */
package com.ralnomex.zomnight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kakao.api.Kakao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KakaoTest {
    private static final String KAKAO = "[Singleton] Kakao|";

    @Test
    public void loginHandsTokensToUnityAndSetTokensSkipsAuthorize() throws Exception {
        MainActivity activity = UnityHost.start().get();
        UnityHost.call(activity, "login");
        UnityHost.answerDevice(activity);

        // These are the tokens that the second activity below passes to setTokens.
        JSONObject tokens = UnityHost.sent(KAKAO + "OnCompleteSetTokens").get(0);
        assertFalse(tokens.getString("access_token").isEmpty());
        assertFalse(tokens.getString("refresh_token").isEmpty());
        // Index 0 is the start's own OnCompleteLogin, which carries an error as StartTest shows;
        // index 1 is the login's answer.
        assertTrue(UnityHost.sent(KAKAO + "OnCompleteLogin").get(1).has("status"));

        ActivityController<MainActivity> next = UnityHost.start();
        UnityHost.call(next.get(), "setTokens", tokens.getString("access_token"), tokens.getString("refresh_token"));
        next.pause().resume();
        // Three messages: the first start's, the login's and the second start's. The resume after
        // setTokens adds none.
        assertEquals(3, UnityHost.sent(KAKAO + "OnCompleteLogin").size());
    }

    @Test
    public void userAndFriendsIdsGoOutAsStrings() throws Exception {
        Kakao.setAccount(new JSONObject("{\"user_id\":1234,\"nickname\":\"zed\","
                + "\"app_friends_info\":[{\"user_id\":55},\"not an object\"],\"friends_info\":[{\"user_id\":66}]}"));
        MainActivity activity = signedIn();

        UnityHost.call(activity, "localUser");
        JSONObject user = UnityHost.sent(KAKAO + "OnCompleteLocalUser").get(0);
        // The numeric user_id 1234 arrives as the string "1234".
        assertEquals("1234", user.get("user_id"));
        UnityHost.answerDevice(activity);
        // Once localUser's device requests are answered, a push registration id is stored.
        assertFalse(PreferenceSaver.readPushRegistrationId(activity).isEmpty());

        UnityHost.call(activity, "friends");
        JSONObject friends = UnityHost.sent(KAKAO + "OnCompleteFriends").get(0);
        JSONArray appFriends = friends.getJSONArray("app_friends_info");
        assertEquals("55", appFriends.getJSONObject(0).get("user_id"));
        // Entries that are not objects pass through unchanged.
        assertEquals("not an object", appFriends.get(1));
        assertEquals("66", friends.getJSONArray("friends_info").getJSONObject(0).get("user_id"));
    }

    @Test
    public void messageAndPaymentInfo() throws Exception {
        MainActivity activity = signedIn();

        UnityHost.call(activity, "sendMessage", "66", "come play");
        // An empty message is answered with an error instead of a message.
        UnityHost.call(activity, "sendMessage", "66", "");
        assertEquals("come play", UnityHost.sent(KAKAO + "OnCompleteSendMessage").get(0).getString("message"));
        assertTrue(UnityHost.sent(KAKAO + "OnCompleteSendMessage").get(1).has("error"));

        UnityHost.call(activity, "sendPaymentInfo", "1.99", "USD");
        JSONObject payment = UnityHost.sent(KAKAO + "OnCompleteSendPaymentInfo").get(0);
        // The market is reported as "google", and the currency is passed through as given.
        assertEquals("google", payment.getString("market"));
        assertEquals("USD", payment.getString("currency"));
    }

    @Test
    public void logoutAndUnregisterDropTheSignIn() throws Exception {
        MainActivity activity = signedIn();
        UnityHost.call(activity, "logout");
        assertFalse(UnityHost.sent(KAKAO + "OnCompleteLogout").get(0).has("error"));
        UnityHost.call(activity, "localUser");
        // After logout the user lookup fails, so the sign-in is gone.
        assertTrue(UnityHost.sent(KAKAO + "OnCompleteLocalUser").get(0).has("error"));

        activity = signedIn();
        UnityHost.call(activity, "unregister");
        assertFalse(UnityHost.sent(KAKAO + "OnCompleteUnregister").get(0).has("error"));
    }

    /**
     * Starts a new activity, calls login and answers the sign-in screen with RESULT_OK before
     * returning.
     */
    private static MainActivity signedIn() throws Exception {
        MainActivity activity = UnityHost.start().get();
        UnityHost.call(activity, "login");
        UnityHost.answerDevice(activity);
        return activity;
    }
}
