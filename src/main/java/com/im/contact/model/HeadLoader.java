/*
 * Single-method callback that loads an avatar into an ImageView.
 */
package com.im.contact.model;

import android.widget.ImageView;

public interface HeadLoader {
    void loadHead(ImageView imageView);
}
