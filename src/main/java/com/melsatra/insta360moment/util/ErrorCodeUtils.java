/*
 * Turns a numeric error code from the server or a request into the string resource id of the
 * message to show. It is one stateless lookup, so callers resolve the id with their own context.
 */
package com.melsatra.insta360moment.util;

import com.melsatra.insta360moment.R;

/**
 * The message shown for an error code of the server or of a request.
 */
public class ErrorCodeUtils {

    /**
     * Returns a resource id, not text. Any code without a case below, such as 0, 1007 or 2000,
     * reaches the default and gives the generic unknown-error message.
     */
    public static int getMsgId(int errorCode) {
        switch (errorCode) {
            case -9998:
                return R.string.network_error;
            case -18000:
                return R.string.cancel_authorization;
            case 1001:
                return R.string.error_account_not_exist;
            case 1002:
                return R.string.error_account_exists;
            case 1003:
                return R.string.error_password_wrong;
            case 1004:
                return R.string.error_bad_request;
            case 1005:
                return R.string.error_login_expired;
            case 1006:
                return R.string.error_captcha_wrong;
            case 1008:
                return R.string.error_user_not_exist;
            case 1009:
                return R.string.error_already_bound;
            case 1010:
                return R.string.account_check_serial_fail;
            case 3001:
                return R.string.error_activation_refused;
            default:
                return R.string.error_unknown;
        }
    }
}
