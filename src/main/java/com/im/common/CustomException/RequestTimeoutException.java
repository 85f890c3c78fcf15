/*
 * Throwable whose message is the localized net_req_timeout string, resolved through the
 * application instance at construction, so that instance must already exist.
 */
package com.im.common.CustomException;

import com.zenlenix.BaseApplication;
import com.im.R;

public class RequestTimeoutException extends Throwable {
    public RequestTimeoutException() {
        super(BaseApplication.getInstance().getString(R.string.net_req_timeout));
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
