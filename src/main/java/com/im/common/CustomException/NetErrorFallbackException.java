/*
 * Carries the same localized net_err message as NetErrorException, read through getString, as a
 * separate type that catch clauses can tell apart.
 */
package com.im.common.CustomException;

import com.zenlenix.BaseApplication;
import com.im.R;

public class NetErrorFallbackException extends Throwable {
    public NetErrorFallbackException() {
        super(BaseApplication.getInstance().getString(R.string.net_err));
    }
}
