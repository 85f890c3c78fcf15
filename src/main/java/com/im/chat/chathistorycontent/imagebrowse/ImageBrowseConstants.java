/*
 * An empty final class that declares no constants, fields or methods.
 */
package com.im.chat.chathistorycontent.imagebrowse;

public final class ImageBrowseConstants {
}
