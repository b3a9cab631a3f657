/* Stand-in for the push SDK (its push server is not rebuilt): thrown when a request is missing an object it needs. */
package com.ralnomex.zalvovan.push.exception;

public class NullPointerException extends Exception {
    public NullPointerException(String what) {
        super(what);
    }
}
