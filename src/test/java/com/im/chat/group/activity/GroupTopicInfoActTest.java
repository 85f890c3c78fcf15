package com.im.chat.group.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.recent.ConversationRouter;
import com.im.main.MainActivity;
import com.lorrotor.ui.fits.FitsMode;
import com.zenlenix.database.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/** Browse group topics: in a topic's chat, the title's topic icon opens the topic's info page, which shows the topic and its group. */
@RunWith(RobolectricTestRunner.class)
public class GroupTopicInfoActTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void topicIconOpensTopicInfo() throws Exception {
        String topicId = GroupTopicArchiveTest.topic(rule);

        MainActivity home = rule.home;
        Conversation topic = ConversationRouter.getInstance(rule.userId).getConversation(topicId, false);
        home.openConversation(topic, FitsMode.NORMAL, 0L, 0L, null);
        SignedInRule.waitFor("the topic's chat", () -> home.getVFragment() instanceof ChatWindowFragment && topicIcon(home.getWindow().getDecorView()) != null);
        topicIcon(home.getWindow().getDecorView()).performClick();

        Intent info = shadowOf(home).getNextStartedActivity();
        while (info != null && !GroupTopicInfoAct.class.getName().equals(info.getComponent().getClassName())) info = shadowOf(home).getNextStartedActivity();
        assertNotNull(info);
        GroupTopicInfoAct screen = Robolectric.buildActivity(GroupTopicInfoAct.class, info).setup().get();
        SignedInRule.waitFor("the topic's name and group", () -> "trails".contentEquals(((TextView) screen.findViewById(R.id.tv_topic_name)).getText())
                && "Hikers".contentEquals(((TextView) screen.findViewById(R.id.tv_topic_sub_name)).getText()));
    }

    private static ImageView topicIcon(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.topic_title_head) return (ImageView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = topicIcon(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
