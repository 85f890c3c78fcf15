/*
 * Adapts an EventBus callback onto StickerEmojiSuggestHelper. Each delivered event goes to
 * onSuggestSettingChanged. An observer exception string is reported through EventUtils.onEvent,
 * with this listener as the source.
 */
package com.im.chat.chatwindow.helper.input;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;

/**
 * 将事件转交给 StickerEmojiSuggestHelper 处理的监听器
 */
public final class StickerEmojiSuggestListener implements EventBus.EventCallback {

    private final StickerEmojiSuggestHelper helper;

    public StickerEmojiSuggestListener(StickerEmojiSuggestHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onEvent(EventBus.Event event) {
        helper.onSuggestSettingChanged(event);
    }

    @Override
    public void onObserverException(String e) {
        EventUtils.onEvent(this, e);
    }
}
