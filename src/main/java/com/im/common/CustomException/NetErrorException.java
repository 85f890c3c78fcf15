package com.im.common.CustomException;

import com.zenlenix.BaseApplication;
import com.im.R;

public class NetErrorException extends Throwable {
    public NetErrorException() {
        // Reads the localized string when constructed, so BaseApplication.getInstance() must
        // already be available.
        super(BaseApplication.getInstance().getResources().getString(R.string.net_err));
    }
}
