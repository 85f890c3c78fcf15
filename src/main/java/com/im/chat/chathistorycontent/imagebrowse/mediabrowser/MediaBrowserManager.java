/*
 * Holds process-wide browser state in one lazily created singleton: the list of beans being
 * browsed, the view provider listener, the loop-play flag and a progress recorder. getInstance
 * uses double-checked locking on the volatile field, so concurrent first calls still create only
 * one instance. The recorder remembers one video bean after start and, on saveProgress, hands that
 * bean's server file id and current progress to the play-while-download server, then resets
 * itself.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.text.TextUtils;

import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.MediaBrowseUtils;
import com.im.chat.chathistorycontent.imagebrowse.listener.ViewProvider;
import com.im.common.media.file.playwhiledown.PlayWhileDownServer;

import java.util.LinkedList;
import java.util.List;

public class MediaBrowserManager {
    private static volatile MediaBrowserManager instance;
    /**
     * Starts as an empty list rather than null; setVideoList replaces it with the caller's own
     * list.
     */
    private List<VideoImageBean> videoList = new LinkedList<>();
    private ViewProvider listener;

    private PlaybackProgressRecorder progressRecorder = new PlaybackProgressRecorder();

    private boolean loopPlayEnable;

    private MediaBrowserManager(){

    }

    public static MediaBrowserManager getInstance() {
        if (instance == null) {
            synchronized (MediaBrowserManager.class) {
                if (instance == null) {
                    instance = new MediaBrowserManager();
                }
            }
        }

        return instance;
    }

    public static class PlaybackProgressRecorder{

        /**
         * 0 means idle; start moves it to 1 only from 0, so a second start keeps the first bean,
         * while setStage can write any value.
         */
        private int stage;
        private VideoImageBean videoBean;

        public PlaybackProgressRecorder() {
        }

        public int getStage() {
            return stage;
        }

        public void start(VideoImageBean videoBean) {
            if(stage == 0){
                this.videoBean = videoBean;
                stage++;
            }
        }

        public void reset() {
            stage = 0;
            videoBean = null;
        }

        public void setStage(int newStage){
            this.stage = newStage;
        }

        public void saveProgress(){
            // Runs only when stage is above 0 and a bean is held; progress is passed on only for a
            // non-empty key on a video bean, but reset runs whenever the outer check passes, so an
            // image bean still clears the recorder.
            if(stage>0 && this.videoBean !=null){
                String key = MediaBrowseUtils.getServerFileId(videoBean,false);
                if(!TextUtils.isEmpty(key) && this.videoBean.getFileType() ==VideoImageBean.TYPE_VIDEO){
                    PlayWhileDownServer.getInstance().restartCellPlay(key,this.videoBean.getCurProgress());
                }
                reset();
            }
        }
    }

    public static void saveBeanProgress(VideoImageBean videoBean){
        if(videoBean == null){
            return;
        }
        // Uses a throwaway recorder forced to stage 1, so the shared recorder's bean and stage are
        // left untouched.
        PlaybackProgressRecorder recorder = new PlaybackProgressRecorder();
        recorder.videoBean = videoBean;
        recorder.stage = 1;
        recorder.saveProgress();
    }

    public List<VideoImageBean> getVideoList() {
        return videoList;
    }

    public ViewProvider getListener() {
        return listener;
    }

    public PlaybackProgressRecorder getProgressRecorder() {
        return progressRecorder;
    }

    public boolean isLoopPlayEnable() {
        return loopPlayEnable;
    }

    public void setVideoList(List<VideoImageBean> videoList) {
        this.videoList = videoList;
    }

    public void setListener(ViewProvider listener) {
        this.listener = listener;
    }

    public void setLoopPlayEnable(boolean loopPlayEnable) {
        this.loopPlayEnable = loopPlayEnable;
    }
}
