/*
 * The common shape of an outcome: a numeric response code, its text and a success flag.
 */
package net.zalvovan.m.common;

/**
 * The outcome of a library call: a response code, its message, and whether it succeeded.
 */
public interface Result {
    int getResponse();

    String getMessage();

    boolean isSuccess();
}
