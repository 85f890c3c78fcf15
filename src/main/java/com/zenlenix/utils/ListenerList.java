package com.zenlenix.utils;

/** Registered listeners in the order they came, safe to walk while a listener adds or removes itself. */
public class ListenerList<T> extends ObserverList<T> {
}
