/*
 * Static holder class with one hook that receives a letter-change listener.
 */
package com.im.common.widget.letterindex;

public final class LetterIndexEvents {

    public static void notifyListener(LetterIndexView.OnTouchingLetterChangedListener listener) {

    }

}
