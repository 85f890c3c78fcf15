/*
 * Wraps one MusicPlayerController in an Android Binder so that a client bound to the music service
 * can reach the player.
 */
package com.dorlalor.im.common.musicservice.binder;

import android.os.Binder;

import com.dorlalor.im.common.musicservice.MusicPlayerController;

/**
 * 提供给activity操作音乐服务的Binder
 */
public class MusicBinderProvider {

    public static class MusicBinder extends Binder {
        /**
         * Set once by the constructor and kept for the binder's whole life.
         */
        private final MusicPlayerController controller;

        public MusicBinder(MusicPlayerController controller) {
            this.controller = controller;
        }
    }
}
