package com.im.chat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.MsgTypeTexts;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.main.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The line that stands in a 1:1 chat for a revoked message: "Me revoked a message" for one's own,
 * "The other party revoked a message" for the peer's; other chat kinds get the bare wording. Every
 * message kind has its preview label, plain and in privacy mode.
 */
@RunWith(RobolectricTestRunner.class)
public class RevokeTextTest {

    @Test
    public void revokedMessagesReadByWhoRevokedThem() {
        long me = CurrentUser.getUserId();
        assertEquals("Me revoked a message", RevokeTextUtils.getRevokeText(me, message(String.valueOf(me), SessionTypeEnum.P2P), ""));
        assertEquals("The other party revoked a message", RevokeTextUtils.getRevokeText(me, message("77", SessionTypeEnum.P2P), "77"));
        assertEquals(" revoked a message", RevokeTextUtils.getRevokeTeamText(me, "9", SessionTypeEnum.P2P, "77"));
    }

    @Test
    public void everyMessageKindHasItsPreviewLabel() {
        for (MsgTypeEnum type : MsgTypeEnum.values()) {
            assertNotNull(type.name(), MsgTypeTexts.getTypeText(type));
            assertNotNull(type.name(), MsgTypeTexts.getPrivacyTypeText(type));
        }
        assertEquals("", MsgTypeTexts.getTypeText(MsgTypeEnum.text));
        assertEquals("[Message revoked]", MsgTypeTexts.getTypeText(MsgTypeEnum.removke));
        assertEquals("[Photo]", MsgTypeTexts.getPrivacyTypeText(MsgTypeEnum.image));
        assertFalse(MsgTypeTexts.getTypeText(MsgTypeEnum.undef).contains("%"));
    }

    private static DefaultImplMessage message(String from, SessionTypeEnum type) {
        DefaultImplMessage message = new DefaultImplMessage(CurrentUser.getUserId());
        message.setDialogId("C-1");
        message.setSessionId(from);
        message.setFromUserId(from);
        message.setSessionTypeEnum(type);
        return message;
    }
}
