/*
 * Immutable pairing of a user id string with an audio level, set once in the constructor and
 * exposed through getters and toString.
 */
package com.im.chat.call.model;

public class AudioLevel {
    /**
     * 用户Id
     */
    private final String userId;
    /**
     *  音量
     */
    private final int audioLevel;

    public AudioLevel(String userId, int audioLevel){
        this.userId = userId;
        this.audioLevel = audioLevel;
    }

    public int getAudioLevel() {
        return audioLevel;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "AudioLevel{" +
                "userId='" + userId + '\'' +
                ", audioLevel=" + audioLevel +
                '}';
    }
}
