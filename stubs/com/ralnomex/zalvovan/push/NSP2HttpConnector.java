/*
 * Stand-in for the push SDK's connector and the push server behind it (the server sends to devices
 * and is not rebuilt). Every server name, null included, reaches one in-memory server on this
 * device. Each request is checked, then answered through the given Handler with a Message whose
 * data holds the answer under "result". A device must be registered before its push info, device
 * info or all-read is accepted.
 */
package com.ralnomex.zalvovan.push;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralnomex.zalvovan.push.exception.InvalidParameterException;
import com.ralnomex.zalvovan.push.exception.NullPointerException;
import com.ralnomex.zalvovan.push.protocol.AllReadPushData_Res;
import com.ralnomex.zalvovan.push.protocol.MobileDeviceInfo;
import com.ralnomex.zalvovan.push.protocol.PushInfo;
import com.ralnomex.zalvovan.push.protocol.PushResponse;
import com.ralnomex.zalvovan.push.protocol.RegisterPushInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdateMobileDeviceInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdatePushInfo_Res;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class NSP2HttpConnector {
    public static final int ERROR_UNKNOWN_DEVICE = 404;

    private static final Map<String, MobileDeviceInfo> devices = new HashMap<String, MobileDeviceInfo>();
    private static final Map<String, PushInfo> pushInfos = new HashMap<String, PushInfo>();
    private static long lastMsgId;

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String generateDeviceKey(Context context, String mac) throws InvalidParameterException {
        check(mac, "mac");
        return UUID.nameUUIDFromBytes(mac.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static void sendPushRegistration(Context context, String server, MobileDeviceInfo deviceInfo,
                                            PushInfo pushInfo, Handler handler)
            throws NullPointerException, InvalidParameterException {
        require(deviceInfo, "deviceInfo");
        require(pushInfo, "pushInfo");
        require(handler, "handler");
        check(deviceInfo.udid, "udid");
        check(pushInfo.registrationId, "registrationId");
        devices.put(deviceInfo.udid, deviceInfo);
        pushInfos.put(deviceInfo.udid, pushInfo);
        answer(handler, new RegisterPushInfo_Res(), true);
    }

    public static void sendUpdatePushInfo(Context context, String server, String udid, PushInfo pushInfo,
                                          Handler handler) throws NullPointerException, InvalidParameterException {
        require(pushInfo, "pushInfo");
        require(handler, "handler");
        check(udid, "udid");
        check(pushInfo.registrationId, "registrationId");
        // A registration fills both maps, so only a registered device has push info to replace.
        answer(handler, new UpdatePushInfo_Res(), pushInfos.replace(udid, pushInfo) != null);
    }

    public static void sendUpdatePushDeviceInfo(Context context, String server, MobileDeviceInfo deviceInfo,
                                                Handler handler) throws NullPointerException, InvalidParameterException {
        require(deviceInfo, "deviceInfo");
        require(handler, "handler");
        check(deviceInfo.udid, "udid");
        answer(handler, new UpdateMobileDeviceInfo_Res(), devices.replace(deviceInfo.udid, deviceInfo) != null);
    }

    public static void sendAllReadPushData(Context context, String server, String serviceCode, String udid,
                                           Handler handler) throws NullPointerException, InvalidParameterException {
        require(handler, "handler");
        check(serviceCode, "serviceCode");
        check(udid, "udid");
        answer(handler, new AllReadPushData_Res(), devices.containsKey(udid));
    }

    private static void require(Object value, String name) throws NullPointerException {
        if (value == null) {
            throw new NullPointerException(name + " is missing");
        }
    }

    private static void check(String value, String name) throws InvalidParameterException {
        if (value == null || value.isEmpty()) {
            throw new InvalidParameterException(name + " is empty");
        }
    }

    private static synchronized void answer(Handler handler, PushResponse result, boolean accepted) {
        result.errorCode = accepted ? 0 : ERROR_UNKNOWN_DEVICE;
        result.msgId = accepted ? String.valueOf(++lastMsgId) : null;
        Bundle data = new Bundle();
        data.putParcelable("result", result);
        Message message = handler.obtainMessage();
        message.setData(data);
        handler.sendMessage(message);
    }
}
