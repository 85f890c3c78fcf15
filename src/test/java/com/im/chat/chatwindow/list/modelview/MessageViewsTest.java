package com.im.chat.chatwindow.list.modelview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.setting.dataManager.SettingsManager;
import com.im.setting.manager.Performance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Message views of a chat: a GIF in a private chat plays on Wi-Fi by the Wi-Fi setting of private
 * chats.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageViewsTest {

    @Test
    public void privateGifPlaysOnWifiByThePrivateWifiSetting() {
        // The battery reports 80 % (while power saving is on whatever the battery, so no toast is
        // shown), and then power saving is off, as it is by default: it turns auto-play off.
        Performance.PowerSaving.INSTANCE.setThreshold(Performance.PowerSaving.fullThreshold);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        shadowOf(Looper.getMainLooper()).idle();
        Performance.PowerSaving.INSTANCE.setThreshold(Performance.PowerSaving.emptyThreshold);
        SettingsManager settings = SettingsManager.getInstance();
        settings.reset();
        DefaultImplMessage message = new DefaultImplMessage(7);
        message.setDialogId("C-7-9");
        message.setMsgServerId(100);
        message.setMsgType(MsgTypeEnum.image.getValue());
        ImageAttachment gif = new ImageAttachment();
        gif.setExtension("gif");
        gif.setWidth(100);
        gif.setHeight(100);
        gif.setSize(1024);
        message.setAttachment(gif);
        ModelImageView image = MessageItemModel.create(message, UiMode.MsgPlaceType.NORMAL, false).getInnerView(ModelImageView.class);

        settings.setPhotoGroupCellular(false);
        assertTrue(image.isAltPlaybackEnabled());
        settings.setPhotoGroupCellular(true);
        settings.setPhotoPrivateWifi(false);
        assertFalse(image.isAltPlaybackEnabled());
        settings.setPhotoPrivateWifi(true);
    }
}
