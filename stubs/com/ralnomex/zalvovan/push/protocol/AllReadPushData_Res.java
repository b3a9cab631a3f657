/* Stand-in for the push SDK (its push server is not rebuilt): the answer to one kind of request. */
package com.ralnomex.zalvovan.push.protocol;

public class AllReadPushData_Res extends PushResponse {
}
