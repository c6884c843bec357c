/*
 * Defines the callback that reports how a content refresh ended: a ResultCode, where negative
 * values are failures and zero or positive values are successes, plus an error key and error data.
 */
package com.selrelor.sync.callback;

public interface ContentRefreshListener {
    enum ResultCode {
        RESULT_FAILURE_ERROR_DB(-31),
        RESULT_FAILURE_NW_ERROR(-30),
        RESULT_FAILURE_INVALID_MPIN(-7),
        RESULT_FAILURE_NOT_VERIFIED(-6),
        RESULT_FAILURE_INVALID_TOKEN(-5),
        RESULT_FAILURE_DEVICE_NOT_FOUND(-2),
        RESULT_FAILURE(-1),
        RESULT_SUCCESS(0),
        RESULT_SUCCESS_NO_CHANGE(1),
        RESULT_SUCCESS_CACHE(2),
        RESULT_SUCCESS_INPROGRESS(3);

        private final int value;

        private ResultCode(int value) {
            this.value = value;
        }

        /**
         * Maps only 0, 1, -2, -5, -6 and -7 back to their constants; every other value, including
         * -30, -31, 2 and 3, becomes RESULT_FAILURE, so getEmun(2) returns RESULT_FAILURE rather
         * than RESULT_SUCCESS_CACHE.
         */
        public static ResultCode getEmun(int value) {
            switch (value) {
                case 0:
                    return RESULT_SUCCESS;
                case 1:
                    return RESULT_SUCCESS_NO_CHANGE;
                case -2:
                    return RESULT_FAILURE_DEVICE_NOT_FOUND;
                case -5:
                    return RESULT_FAILURE_INVALID_TOKEN;
                case -6:
                    return RESULT_FAILURE_NOT_VERIFIED;
                case -7:
                    return RESULT_FAILURE_INVALID_MPIN;
                default:
                    return RESULT_FAILURE;
            }
        }

        public final int getValue() {
            return value;
        }
    }

    public void onRefreshContentCompleted(ResultCode resultCode, String strErrorKey, Object errorData);
}
