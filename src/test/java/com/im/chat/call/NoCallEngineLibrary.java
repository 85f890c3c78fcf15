package com.im.chat.call;

import com.im.common.util.LibraryLoadChecker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The call engine is a stand-in without native code: the call screen finds its library already there. */
@Implements(LibraryLoadChecker.class)
public class NoCallEngineLibrary {
    @Implementation
    protected static boolean isLibraryLoaded(String key) {
        return "mediasoupclient_so".equals(key);
    }
}
