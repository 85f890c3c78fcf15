/*
 * Subclasses the AndroidX FileProvider unchanged and adds no behavior of its own.
 */
package com.im.common.media.picker.model;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
