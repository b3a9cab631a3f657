/* Stand-in for the push SDK (its push server is not rebuilt): what a device tells the push server. */
package com.ralnomex.zalvovan.push.protocol;

public class MobileDeviceInfo {
    public final String firmwareVer;
    public final String udid;
    public final String model;
    public final String osVer;
    public final String mac;
    public final String carrierCode;

    public MobileDeviceInfo(String firmwareVer, String udid, String model, String osVer, String mac,
                            String carrierCode) {
        this.firmwareVer = firmwareVer;
        this.udid = udid;
        this.model = model;
        this.osVer = osVer;
        this.mac = mac;
        this.carrierCode = carrierCode;
    }
}
