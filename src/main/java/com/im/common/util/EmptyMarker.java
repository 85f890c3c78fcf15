/*
 * An empty final class that declares no members at all.
 */
package com.im.common.util;

public final class EmptyMarker {}
