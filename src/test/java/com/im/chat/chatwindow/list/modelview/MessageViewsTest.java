package com.im.chat.chatwindow.list.modelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;

import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.setting.dataManager.SettingsManager;
import com.im.setting.manager.Performance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Message views of a chat: a GIF in a private chat plays on Wi-Fi by the Wi-Fi setting of private
 * chats, and an unknown message is drawn by the simple renderer in the default (simple) layout.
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

    @Test
    public void unknownMessageUsesTheSimpleRendererInTheSimpleLayout() {
        DefaultImplMessage message = new DefaultImplMessage(7);
        message.setDialogId("C-7-9");
        message.setMsgServerId(100);
        // A content format above 8 is shown as an unknown message.
        message.setContentFormatVer(9);
        message.setContent("{\"data\":{\"content\":[{\"type\":\"text\",\"content\":\"hello\"}]}}");
        ModelInvalidView invalid = MessageItemModel.create(message, UiMode.MsgPlaceType.NORMAL, false).getInnerView(ModelInvalidView.class);
        List<List<Float>> shifts = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                shifts.add(List.of(dx, dy));
                super.translate(dx, dy);
            }
        };
        invalid.drawInner(UiMode.LayoutMode.SIMPLE, canvas);
        // The simple renderer draws the text at the view's left edge, with no 12dp inset, under the
        // 6dp top padding of a first inner without an avatar that its measure counts.
        assertEquals(List.of(List.of((float) invalid.offsetX(), (float) invalid.offsetY() + BaseLayout.getDp6())), shifts);
    }
}
