/*
 * Holds the image browser's session data for the whole process: the bean list, start and last
 * indexes, the browse mode, the video and paused flags, and the preload counters. addPreload and
 * removePreload change loadedCount together with the preloading flag. disabled makes the preload
 * getters report nothing without clearing the stored values.
 */
package com.im.chat.chathistorycontent.imagebrowse;

import com.im.chat.chathistorycontent.bean.VideoImageBean;

import java.util.LinkedList;
import java.util.List;

public class ImageBrowseState {
    private static volatile ImageBrowseState instance;
    private List<VideoImageBean> beans = new LinkedList<>();
    private int loadedCount;
    private int loadingCount;
    private int lastIndex = 0;
    private boolean isPreloading;
    private int preloadSize;
    private boolean wasPreloaded;
    private boolean disabled;
    private int currentMode = 1;
    private int startPosition;

    private boolean videoMode;
    //是否暂停阅览
    private boolean paused;

    public static ImageBrowseState getInstance(){
        if (instance == null){
            synchronized (ImageBrowseState.class){
                if (instance == null){
                    instance = new ImageBrowseState();
                }
            }
        }
        return instance;
    }

    /**
     * Returns loadingCount only while preloading or after a preload has happened. It returns 0
     * when disabled or when neither flag is set.
     */
    public int getPreloadCount() {
        if (disabled){
            return 0;
        } else if(wasPreloaded || isPreloading){
            return loadingCount;
        }
        return 0;
    }

    public List<VideoImageBean> getBeans() {
        return beans;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    public int getPreloadSize() {
        if (disabled){
            return 0;
        }
        return preloadSize;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public boolean isPreloading(){
        if (disabled){
            return false;
        }
        return isPreloading;
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setLoadingCount(int loadingCount) {
        this.loadingCount = loadingCount;
    }

    /**
     * Stores the caller's list itself, replacing the default empty LinkedList.
     */
    public void setBeans(List<VideoImageBean> beans) {
        this.beans = beans;
    }

    public void setLoadedCount(int loadedCount) {
        this.loadedCount = loadedCount;
    }

    /**
     * Does nothing when more is already loaded than count. Example: from 0, addPreload(20) sets
     * loadedCount and preloadSize to 20. A following addPreload(10) is ignored because 20 > 10,
     * while addPreload(20) again makes loadedCount 40.
     */
    public void addPreload(int count){
        if (loadedCount > count){
            return;
        }
        isPreloading = true;
        preloadSize = count;
        loadedCount+= count;
    }

    /**
     * Does nothing when fewer than count are loaded; otherwise it clears the preloading flag.
     * Example: with 40 loaded, removePreload(20) leaves 20, and removePreload(50) changes nothing.
     */
    public void removePreload(int count){
        if (loadedCount < count){
            return;
        }
        isPreloading = false;
        loadedCount-= count;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setWasPreloaded(boolean wasPreloaded) {
        this.wasPreloaded = wasPreloaded;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
    }

    /**
     * The media menu's show-message action sets this to false when ActivityStack's previous top is
     * a ChatHistoryContentActivity.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
