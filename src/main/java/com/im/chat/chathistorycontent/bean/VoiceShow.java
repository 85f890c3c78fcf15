/*
 * A voice-message entry in the chat history that switches its play or pause icon and keeps a
 * sender-name label up to date. The show methods set the state code inherited from MediaShow and
 * redraw the icon through a soft reference, so they only change the code once that view has been
 * collected. As a ChatInfoManager listener, it rewrites the name label when the name map changes.
 * It passes certified, user-type and suspicious map changes on to ChatInfoNotifier and ignores
 * logic-id map changes.
 */
package com.im.chat.chathistorycontent.bean;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.im.chat.chathistorycontent.itemview.VoiceHeadDrawable;
import com.im.common.view.EmojiAppCompatTextView;

import java.lang.ref.SoftReference;
import java.util.Map;

public class VoiceShow extends MediaShow implements ChatInfoManager.ChatInfoListener {

    private final String TAG = VoiceShow.class.getSimpleName();

    /**
     * Held softly so this object does not keep the label alive. It must be set through setTvName
     * before onNameMapChanged runs, because that method dereferences it outside its try block.
     */
    private SoftReference<EmojiAppCompatTextView> tvName;

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    private String  sendTime;
    private String duration;

    public String getDuration(){
        return duration;
    }

    public void setDuration(String duration){
        this.duration = duration;
    }

    @Override
    public void showDefault(){
        // The state code is 0 here, 1 in showPause and 2 in showPlay.
        state = 0;
        if (this.showPauseOrPlayViewSoft != null && this.showPauseOrPlayViewSoft.get() != null) {
            ImageView voiceIv = (ImageView) this.showPauseOrPlayViewSoft.get();
            voiceIv.setBackground(new VoiceHeadDrawable(VoiceHeadDrawable.AUDIO_STATUS.play, voiceIv));
        }
    }

    @Override
    public void showPause() {
        state = 1;
        if (this.showPauseOrPlayViewSoft != null && this.showPauseOrPlayViewSoft.get() != null) {
            ImageView voiceIv = (ImageView) this.showPauseOrPlayViewSoft.get();
            voiceIv.setBackground(new VoiceHeadDrawable(VoiceHeadDrawable.AUDIO_STATUS.pause, voiceIv));
        }
    }

    @Override
    public void showPlay() {
        state = 2;
        if (this.showPauseOrPlayViewSoft != null && this.showPauseOrPlayViewSoft.get() != null) {
            ImageView voiceIv = (ImageView) this.showPauseOrPlayViewSoft.get();
            voiceIv.setBackground(new VoiceHeadDrawable(VoiceHeadDrawable.AUDIO_STATUS.play, voiceIv));
        }

    }

    @Override
    public void onAppLogicIdMapChanged(@NonNull String s, @NonNull Map<Integer, String> map) {

    }

    @Override
    public void onCertifiedMapChanged(String s, Map map) {
        ChatInfoNotifier.notifyCertifiedMapChanged(this, s, map);
    }

    @Override
    public void onUserTypeMapChanged(String s, Map map) {
        ChatInfoNotifier.notifyUserTypeMapChanged(this, s, map);
    }

    @Override
    public void onNameMapChanged(@NonNull String s, @NonNull Map<Integer, String> map) {
        LogUtils.debug(TAG,"onNameMapChanged dialogId:"+s);
        // The sender id string is parsed into the Integer key of the map. A non-numeric id, or any
        // other exception inside the try, is swallowed and leaves the label unchanged.
        EmojiAppCompatTextView nickNameView = tvName.get();
        try {
            if (nickNameView != null) {
                String userName = map.get(Integer.parseInt(defaultImplMessage.getFromUserId()));
                LogUtils.debug(TAG,"onNameMapChanged userid:"+defaultImplMessage.getFromUserId()+ " username:"+userName);
                // A missing or empty name keeps the current label text.
                if (!TextUtils.isEmpty(userName)) {
                    // The label is the duration string followed by the name with no separator, so
                    // "0:12" and "Name" give "0:12Name".
                    nickNameView.setText(getDuration() + userName);
                }
            }
        } catch (Exception ignore){}
    }

    @Override
    public void onSuspiciousMapChanged(String s, Map map) {
        ChatInfoNotifier.notifySuspiciousMapChanged(this, s, map);
    }

    public void setTvName(SoftReference<EmojiAppCompatTextView> tvName) {
        this.tvName = tvName;
    }

}
