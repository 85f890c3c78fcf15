/*
 * Holds a single string constant that names an event.
 */
package com.zenlenix;

/**
 * 事件常量管理类
 */
public class UnauthEvent {
    public static final String EVENT_NAME = "base_unauth_event";
}
