/*
 * Carries the outcome of a billing call as a numeric response code and a message, with IAPResponse
 * as the table of known codes and their default texts.
 */
package net.zalvovan.m.billing.refer;

import net.zalvovan.m.common.Result;

public class IAPResult implements Result {
    public enum IAPResponse {
        RESPONSE_OK(0, "Success"),
        INITIALIZE_FAIL(1, "Initialize fail. Check your parameter if they are null."),
        PARAMETER_INVALIDATE(2, "Invailid intent data on purchase request activity. Check your parameter."),
        MARKET_ERROR(3, "Market error message here."),
        NO_SUPPORTED_API(4, "This API is not supported in this market."),
        PURCHASE_CANCELD(5, "Purchase is canceled."),
        EXCEPTION_OCCURE(6, "Exception description here."),
        NO_SUPPORTED_GOOGLEPLAY(7, "GooglePlay is not supported in app billing. Check your GooglePlay or Android OS version.");

        IAPResponse(int res, String msg) {
            response = res;
            message = msg;
        }

        public int getResponse() {
            return response;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Linear scan over the constants; code 5 gives "Purchase is canceled.", while an unknown
         * code such as 99 falls back to "UnKnown Error".
         */
        public static String getMessage(int response) {
            IAPResponse[] values = IAPResult.IAPResponse.values();

            for(int i = 0; i < values.length; i++) {
                if(values[i].getResponse() == response) {
                    return values[i].getMessage();
                }
            }

            return "UnKnown Error";
        }

        private int response;
        private String message;
    }

    /**
     * The message comes from the IAPResponse table, so codes outside it get the fallback text.
     */
    public IAPResult(int response) {
        this.response = response;
        this.message = IAPResponse.getMessage(response);
    }

    public IAPResult(IAPResponse response) {
        this.response = response.getResponse();
        this.message = response.getMessage();
    }

    /**
     * The supplied message replaces the table text, so store-specific error text passes through
     * unchanged.
     */
    public IAPResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only code 0 counts as success.
     */
    public boolean isSuccess() {
        return response == IAPResult.IAPResponse.RESPONSE_OK.getResponse();
    }

    int response;
    String message;
}
