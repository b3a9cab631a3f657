/*
 * Stand-in for the push SDK (its push server is not rebuilt): the push server's answer to one
 * request. errorCode 0 means accepted, and msgId then names the answer.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class PushResponse implements Parcelable {
    public int errorCode;
    public String msgId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(errorCode);
        out.writeString(msgId);
    }
}
