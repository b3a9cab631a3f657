/*
 * Checks MainActivity's push calls: registering with GCM, storing the alarm setting and telling
 * the push server, whose replies are read from the push log tag. Each test gets a fresh activity
 * and a Wi-Fi MAC that no earlier test used. UnityHost.answerDevice answers the register and
 * unregister requests as GCM broadcasts.
 */
package com.ralnomex.zomnight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String ZALVOVAN = "[Singleton] Zalvovan|";
    /**
     * Counts devices across the tests of one run, giving each setup a different MAC ending: 01, 02
     * and so on.
     */
    private static int devices;

    private MainActivity activity;
    private ShadowApplication application;

    /** A device that the push server has not seen yet. */
    @Before
    public void newDevice() {
        activity = UnityHost.start().get();
        application = shadowOf(activity.getApplication());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress(String.format("02:00:00:00:01:%02x", ++devices));
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
    }

    @Test
    public void firstInitPushRegistersWithGcmThenTheServer() throws Exception {
        UnityHost.call(activity, "initPush", "1234");

        // With no stored id, initPush first asks GCM to register.
        assertEquals(GCMReceiver.ACTION_REGISTER, application.peekNextStartedService().getAction());
        assertEquals("true", PreferenceSaver.readAlarm(activity));
        // All-read and device info go out before the device is registered.
        assertEquals(List.of("errorCode: 404", "errorCode: 404"), serverAnswers());

        UnityHost.answerDevice(activity);
        List<String> answers = serverAnswers();
        // Once the id arrives, two more answers follow, both MessageID.
        assertEquals(4, answers.size());
        assertTrue(answers.get(2).startsWith("MessageID") && answers.get(3).startsWith("MessageID"));
    }

    @Test
    public void initPushWithAStoredIdSendsAtOnce() throws Exception {
        PreferenceSaver.writePushRegistrationId(activity, "stored-id");
        UnityHost.call(activity, "initPush", "1234");

        // A stored id means no GCM request is made at all.
        assertNull(application.peekNextStartedService());
        // All the answers are MessageID, four in all, with no 404 first.
        assertEquals(4, serverAnswers().stream().filter(answer -> answer.startsWith("MessageID")).count());
    }

    @Test
    public void alarmOffUnregisters() throws Exception {
        UnityHost.call(activity, "initPush", "1234");
        UnityHost.answerDevice(activity);

        UnityHost.call(activity, "changeAlarmPush", "false");
        // The new setting is echoed back to Unity before GCM answers.
        assertEquals("false", UnityHost.sent(ZALVOVAN + "OnChangeAlarmPush").get(0).getString("AlarmPush"));
        assertEquals(GCMReceiver.ACTION_UNREGISTER, application.peekNextStartedService().getAction());
        UnityHost.answerDevice(activity);
        // GCM's "unregistered" answer clears the stored id to the empty string.
        assertEquals("", PreferenceSaver.readPushRegistrationId(activity));

        UnityHost.call(activity, "getAlarmPush");
        // getAlarmPush reads the stored setting back as "false".
        assertEquals("false", UnityHost.sent(ZALVOVAN + "OnGetAlarmPush").get(0).getString("AlarmPush"));
    }

    @Test
    public void pushInfoForAnUnknownDeviceAsksGcmAgain() throws Exception {
        PreferenceSaver.writePushRegistrationId(activity, "stored-id");
        UnityHost.call(activity, "changeAlarmPush", "false");

        // The server's first answer is not MessageID, because this device's MAC is new to it
        // despite the stored id.
        assertFalse(serverAnswers().get(0).startsWith("MessageID"));
        // getNextStartedService removes each intent it returns, so the two calls read the
        // unregister request and then the register request, in that order.
        assertEquals(GCMReceiver.ACTION_UNREGISTER, application.getNextStartedService().getAction());
        assertEquals(GCMReceiver.ACTION_REGISTER, application.getNextStartedService().getAction());
    }

    /**
     * The server answers logged under the push tag, oldest first, with all other lines dropped.
     */
    private static List<String> serverAnswers() {
        List<String> answers = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity.ZombieNight.Push")) {
            if (item.msg.startsWith("MessageID") || item.msg.startsWith("errorCode")) {
                answers.add(item.msg);
            }
        }
        return answers;
    }
}
