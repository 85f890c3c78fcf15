/*
 * Source-retained annotation holding the int state codes 1 to 8 that players store in playerState
 * and push to controllers through setPlayState.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PlayerState {
    int PLAYER_IDLE = 1;
    int PLAYER_PREPARING = 2;
    int PLAYER_PREPARED = 3;
    int PLAYER_RUNNING = 4;
    int PLAYER_COMPLETED =5;
    int PLAYER_ERROR = 6;
    int PLAYER_PAUSE=7;
    int PLAYER_STOP=8;
}
