/* Stand-in for the push SDK (its push server is not rebuilt): thrown when a request carries a bad value. */
package com.ralnomex.zalvovan.push.exception;

public class InvalidParameterException extends Exception {
    public InvalidParameterException(String what) {
        super(what);
    }
}
