/*
 * Decides whether a message, or a video message, may be forwarded, based on the current network
 * state from NetworkUtil and switches read from the SettingsManager singleton on every call. Both
 * static methods branch the same way. A state of 1 selects the Wifi settings and 0 the Mobile
 * settings; any other state denies. A disabled master switch for that network denies at once.
 * Otherwise the session type picks the team or private flag. The video check also requires a
 * VideoAttachment whose size is within the configured limit.
 */
package com.im.chat.chathistorycontent.swipeItem;

import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.setting.dataManager.SettingsManager;
import app.util.NetworkUtil;

public class ForwardPermission {
    public static boolean isForwardAllowed(DefaultImplMessage message) {
        if (message == null) return false;
        // getWifiState is read separately for each branch test, so each comparison sees the value
        // current at that moment.
        if (NetworkUtil.getWifiState() == 1) {
            if (!SettingsManager.getInstance().isWifiForwardEnabled()) {
                return false;
            } else if (message.getSessionTypeEnum() == SessionTypeEnum.Team) {
                return SettingsManager.getInstance().isTeamForwardWifi();
            } else {
                // Every session type other than Team, including a null one, uses the private-chat
                // flag.
                return SettingsManager.getInstance().isPrivateForwardWifi();
            }
        } else if (NetworkUtil.getWifiState() == 0) {
            if (!SettingsManager.getInstance().isMobileForwardEnabled()) {
                return false;
            } else if (message.getSessionTypeEnum() == SessionTypeEnum.Team) {
                return SettingsManager.getInstance().isTeamForwardMobile();
            } else {
                return SettingsManager.getInstance().isPrivateForwardMobile();
            }
        } else {
            return false;
        }
    }

    public static boolean isVideoForwardAllowed(DefaultImplMessage message) {
        if (message == null) return false;
        if (NetworkUtil.getWifiState() == 1) {
            if (!SettingsManager.getInstance().isWifiForwardEnabled()) {
                return false;
            }

            // Non-video attachments, including a null attachment, skip this block and reach the
            // final false.
            Attachment attachment = message.getAttachment();
            if (attachment instanceof VideoAttachment) {
                VideoAttachment videoAttachment = (VideoAttachment) attachment;
                long size = videoAttachment.getSize();
                // The configured value is multiplied by 1024 before being compared with getSize().
                // For example, 50 gives 51200, and since the test is <=, a size of exactly 51200
                // still passes while 51201 fails.
                int limit = SettingsManager.getInstance().getVideoSizeLimitMb() * 1024;

                if (message.getSessionTypeEnum() == SessionTypeEnum.Team) {
                    return SettingsManager.getInstance().isTeamVideoWifi() && (size <= limit);
                } else {
                    return SettingsManager.getInstance().isPrivateVideoWifi() && (size <= limit);
                }
            }

        } else if (NetworkUtil.getWifiState() == 0) {
            if (!SettingsManager.getInstance().isMobileForwardEnabled()) {
                return false;
            }

            Attachment attachment = message.getAttachment();
            if (attachment instanceof VideoAttachment) {
                VideoAttachment videoAttachment = (VideoAttachment) attachment;
                long size = videoAttachment.getSize();
                int limit = SettingsManager.getInstance().getVideoSizeLimitMb() * 1024;

                if (message.getSessionTypeEnum() == SessionTypeEnum.Team) {
                    return SettingsManager.getInstance().isTeamVideoMobile() && (size <= limit);
                } else {
                    return SettingsManager.getInstance().isPrivateVideoMobile() && (size <= limit);
                }
            }
        }

        // Reached for an unknown network state, or for a message without a VideoAttachment.
        return false;
    }
}
