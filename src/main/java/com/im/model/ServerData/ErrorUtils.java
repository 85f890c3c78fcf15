/*
 * Turns numeric error codes into user-facing text. getErrorTipStrRes first checks its own switch
 * of codes and hands any code not listed there to getErrorLocal. It then resolves the chosen
 * string resource id through StringUtils2.getStringResource. getErrorLocal returns only a resource
 * id, ending in a generic unknown-error string for codes it does not match.
 */
package com.im.model.ServerData;

import com.zenlenix.utils.StringUtils2;
import com.im.R;

public class ErrorUtils {
    /**
     * Code 1 is mapped by getErrorLocal to the net_err message.
     */
    public static final int NET_ERROR = 1;
    /**
     * -1 matches no branch in either method, so it gets the generic unknown-error string.
     */
    public static final int UNKNOWN_ERROR = -1;

    /**
     * 获取本地错误提示
     */
    public static final int getErrorLocal(int errorCode) {

        // Codes 403, 404, 401, 400 and 6401 are also cases in getErrorTipStrRes, so these branches
        // only take effect when getErrorLocal is called directly; 6106 reaches its branch from
        // either path.
        if (403 == errorCode) {
            return R.string.chat_with_self_forbidden;
        } else if (404 == errorCode) {
            return R.string.chat_invalid_user;
        } else if (401 == errorCode) {
            return R.string.chat_limited_user;
        } else if (6101 == errorCode) {
            return R.string.chat_user_block;
        } else if (6102 == errorCode) {
            return R.string.chat_target_block;
        } else if (6104 == errorCode) {
            return R.string.chat_not_in_same_group;
        } else if (6103 == errorCode) {
            return R.string.chat_not_mutual_contact;
        } else if (400 == errorCode) {
            return R.string.chat_unsupported_user_refer_type;
        } else if (6401 == errorCode || 6106 == errorCode) {
            return R.string.chat_dialog_not_found;
        } else if (6105 == errorCode) {
            return R.string.chat_contact_required;
        } else if (NET_ERROR == errorCode) {
            return R.string.net_err;
        }

        // Any unmatched code, for example 999 or -1, gets this generic resource.
        return R.string.chat_net_req_unknown_error;
    }

    /**
     * 获取错误提示
     */
    public static String getErrorTipStrRes(int errorCode) {
        int strRes;
        // Example: 6405 picks its own resource here; 6102 is not a case, so default hands it to
        // getErrorLocal, which returns chat_target_block.
        switch (errorCode) {
            case 6405:
                strRes = R.string.chat_net_UNSUPPORTED_MESSAGE_TYPE;
                break;
            case 6406:
                strRes = R.string.chat_net_TARGET_NOT_FOUND;
                break;
            case 6407:
                strRes = R.string.chat_net_TIME_LIMIT_EXCEEDED;
                break;
            case 6408:
                strRes = R.string.chat_net_INVALID_CLIENT_MESSAGE_ID;
                break;
            case 6401:
                strRes = R.string.chat_net_DIALOG_NOT_FOUND;
                break;
            case 6501:
                strRes = R.string.chat_net_ORIGIN_MESSAGE_REVOKED;
                break;
            case 400:
                strRes = R.string.chat_net_BAD_REQUEST;
                break;
            case 401:
                strRes = R.string.chat_net_UNAUTHORIZED;
                break;
            case 403:
                strRes = R.string.chat_net_FORBIDDEN;
                break;
            case 404:
                strRes = R.string.chat_net_NOT_FOUND;
                break;
            case 412:
                strRes = R.string.chat_net_PRECONDITION_FAILED;
                break;
            case 429:
                strRes = R.string.chat_net_TOO_MANY_REQUESTS;
                break;
            case 500:
                strRes = R.string.chat_net_INTERNAL_SERVER_ERROR;
                break;
            case 501:
                strRes = R.string.chat_net_NOT_IMPLEMENTED;
                break;
            case 503:
                strRes = R.string.chat_net_SERVICE_UNAVAILABLE;
                break;
            case 505:
                strRes = R.string.chat_net_VERSION_NOT_SUPPORTED;
                break;
            default:
                strRes = getErrorLocal(errorCode);
                break;
        }

        // The lookup runs only after the id is chosen, so both paths share this one resolution
        // step.
        return StringUtils2.getStringResource(strRes);
    }

}
