package com.im.chat.recent;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.holder.ConversationOptionMenuView;
import com.im.chat.recent.folder.FolderMainFragment;

import java.time.Duration;

import stubs.server.SignedInRule;
import stubs.server.Store;

/** Test helper for the chat-list tests: a private chat with another user on the IM server replacement, pushed to the signed-in app. */
public final class ChatListFixture {
    private ChatListFixture() {
    }

    /** A new user who is a contact of the signed-in user, and a private chat with them that the server announces; returns the chat's id. */
    static String addChat(SignedInRule rule, String name) throws InterruptedException {
        return Store.privateDialogId(rule.userId, ChatFixture.addChat(rule, name));
    }

    /** The chat list of the home page's current folder. */
    public static RecyclerView chatList(SignedInRule rule) {
        for (Fragment fragment : rule.home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FolderMainFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page instanceof ConversationFragment && page.isResumed()) {
                        return page.getView().findViewById(com.dorlalor.im.R.id.recycler_view);
                    }
                }
            }
        }
        throw new AssertionError("no chat list on the home page");
    }

    /** Waits for the row of the home page's current folder that shows this name, and returns it. */
    public static View waitForRow(SignedInRule rule, String name) throws InterruptedException {
        SignedInRule.waitFor(name + "'s row", () -> row(chatList(rule), name) != null);
        return row(chatList(rule), name);
    }

    /** The row that shows this name, laid out on a phone-sized screen; null when there is none. */
    static View row(RecyclerView list, String name) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(com.im.R.id.tv_nickname);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** A finger's drag across the row, from one x to another (in the list's coordinates) at the row's middle, in 10 moves. */
    static void drag(RecyclerView list, View row, float fromX, float toX) {
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, toX, y, 0));
        SignedInRule.idle();
    }

    /** The swipe menu's action with this name in the row; null when there is none. */
    static ConversationOptionMenuView option(View view, String name) {
        if (view instanceof ConversationOptionMenuView && view.getVisibility() == View.VISIBLE
                && name.contentEquals(((ConversationOptionMenuView) view).getMName().getText())) {
            return (ConversationOptionMenuView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ConversationOptionMenuView found = option(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }
}
