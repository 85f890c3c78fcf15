/*
 * Package-private holder for one search request's message, time, keyword and mode flags.
 */
package com.im.search.chat;

import android.os.Message;

class MessageViewState {
    Message message;
    long searchTime;

    boolean nextPage;
    boolean remote;
    boolean global;
    boolean extraFlag;
    boolean byContact;
    boolean memberListSearch;

    String keyword;
}
