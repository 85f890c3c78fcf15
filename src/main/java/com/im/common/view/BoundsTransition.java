package com.im.common.view;

import android.transition.ChangeBounds;

/**
 * The transition that animates size and position changes of views.
 */
public class BoundsTransition extends ChangeBounds {
}
