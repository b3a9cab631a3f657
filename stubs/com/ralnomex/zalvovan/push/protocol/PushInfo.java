/* Stand-in for the push SDK (its push server is not rebuilt): a device's push registration for a service. */
package com.ralnomex.zalvovan.push.protocol;

public class PushInfo {
    public final String registrationId;
    public final int type;
    public final String serviceCode;
    public final String appVersion;
    public String userKey;

    public PushInfo(String registrationId, int type, String serviceCode, String appVersion) {
        this.registrationId = registrationId;
        this.type = type;
        this.serviceCode = serviceCode;
        this.appVersion = appVersion;
    }
}
