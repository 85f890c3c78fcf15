/*
 * Declares an empty final class that has no declared members.
 */
package com.im.common.audio;

public final class AudioPlaceholder {
}
