/*
 * Checks what start-up alone sends to Unity: exactly one billing OnInitialize with response 0, and
 * exactly one Kakao OnCompleteLogin carrying an error, with no login call made.
 */
package com.ralnomex.zomnight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startInitializesBillingAndAuthorizesKakao() throws Exception {
        UnityHost.start();

        List<JSONObject> initialized = UnityHost.sent("[Singleton] Zalvovan|OnInitialize");
        assertEquals(1, initialized.size());
        assertEquals(0, initialized.get(0).getInt("response"));
        List<JSONObject> login = UnityHost.sent("[Singleton] Kakao|OnCompleteLogin");
        assertEquals(1, login.size());
        assertTrue(login.get(0).has("error"));
    }
}
