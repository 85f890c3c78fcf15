package com.im.chat.call.model;

/**
 * The device details that a call participant's entry carries. Nothing reads its fields yet; it is
 * kept with the CallDevice it belongs to.
 */
public class DeviceInfo {
}
