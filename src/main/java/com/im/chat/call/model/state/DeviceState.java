package com.im.chat.call.model.state;

public enum DeviceState {
    /**
     * UNSUPPORTED, ON and OFF give availability; cameras also report which side faces.
     */
    UNSUPPORTED, ON, OFF,
    /** Camera front facing. */
    FRONT_FACING,
    /** Camera back facing. */
    BACK_FACING
}
