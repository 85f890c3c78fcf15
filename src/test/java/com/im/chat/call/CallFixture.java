package com.im.chat.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.call.ui.CallAnswerActivity;
import com.im.chat.call.ui.main.CallActivity;
import com.im.chat.chatwindow.ChatFixture;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import im.Meeting;
import im.Message;
import im.content.Content;
import im.content.MeetingInvite;
import im.notif.MeetingUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/** Test helper for the incoming-call tests: a phone that may ring, and a call from another user on the IM server replacement. */
public final class CallFixture {
    private CallFixture() {
    }

    /**
     * The phone: the call permissions and the overlay permission granted, and a ringtone (a short sound the
     * media player knows; the platform builds it over the media player from Android 13).
     */
    public static void phone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        ShadowSettings.setCanDrawOverlays(true);
        Uri tone = Uri.parse("content://media/internal/audio/media/1");
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE, tone);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), tone), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /**
     * A 1:1 call from the other user of a private chat (ChatFixture.addChat), as CREATE_MEETING leaves it: the
     * call's meeting message with its key in the chat, the meeting with the caller's device in it and the
     * signed-in user invited by the caller, and the meeting-updated push that rings the signed-in user.
     */
    public static void incomingCall(SignedInRule rule, int from, String meetingId) throws Exception {
        Content invite = Content.newBuilder().setMeetingInvite(MeetingInvite.newBuilder()
                .setKey(ByteString.copyFrom(new byte[32])).setNonce("a1b2c3d4e5f6")).build();
        Message call = ChatFixture.receive(rule, from, invite, m -> m.setType(Message.Type.MEETING).setMeeting(Meeting.newBuilder()
                .setMeetingId(meetingId).setDialogId(m.getDialogId()).setMessageId(m.getMessageId()).setPrivate(true)
                .addAttendees(Meeting.Attendee.newBuilder().setUserId(from).setUserNick(rule.server.store.account(from).name).setStatus(Meeting.Attendee.Status.ACTIVE).setActiveDeviceId(1))
                .addAttendees(Meeting.Attendee.newBuilder().setUserId(rule.userId).setStatus(Meeting.Attendee.Status.INVITING).setInviter(from))));
        Store store = rule.server.store;
        Meeting meeting;
        synchronized (store) {
            meeting = call.getMeeting().toBuilder().setLastUpdated(store.tick()).build();
            store.meetings.put(meetingId, meeting);
        }
        rule.server.push(rule.userId, -1, 121, MeetingUpdatedNotif.newBuilder().setMeeting(meeting).build());
    }

    /**
     * Answers the ringing call ("Answer") on the answer screen that the app opened for it, and opens the call screen that
     * the answer starts; returns it once this device has joined the meeting on the server.
     */
    public static CallActivity answer(SignedInRule rule, String meetingId) throws InterruptedException {
        CallAnswerActivity ringing = Robolectric.buildActivity(CallAnswerActivity.class, next(CallAnswerActivity.class)).setup().get();
        SignedInRule.tap(shown(ringing.getWindow().getDecorView(), ringing.getString(R.string.av_call_answer)));
        CallActivity call = Robolectric.buildActivity(CallActivity.class, next(CallActivity.class)).setup().get();
        SignedInRule.waitFor("this device in the meeting", () -> attendee(rule, meetingId).getStatus() == Meeting.Attendee.Status.ACTIVE);
        return call;
    }

    /** The signed-in user's attendee entry in the server's meeting; null when there is none. */
    public static Meeting.Attendee attendee(SignedInRule rule, String meetingId) {
        synchronized (rule.server.store) {
            for (Meeting.Attendee a : rule.server.store.meetings.get(meetingId).getAttendeesList()) {
                if (a.getUserId() == rule.userId) return a;
            }
            return null;
        }
    }

    /**
     * A finger's swipe to the left across a row of a list (from near its end to near its start), as a user opens the
     * row's swipe menu; waits until the menu's action with these words shows and returns it.
     */
    public static View swipeOpen(View list, View row, String action) throws InterruptedException {
        float y = row.getTop() + row.getHeight() / 2f;
        float from = list.getWidth() * 0.9f;
        float to = list.getWidth() * 0.1f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, to, y, 0));
        View[] found = {null};
        SignedInRule.waitFor("\"" + action + "\" swiped into view", () -> {
            found[0] = shown(row, action);
            android.graphics.Rect seen = new android.graphics.Rect();
            return found[0] != null && found[0].getGlobalVisibleRect(seen) && seen.width() == found[0].getWidth();
        });
        return found[0];
    }

    /** The view under root that shows these words where it is laid out, on the screen; null when there is none. */
    public static View shown(View root, CharSequence words) {
        return find(root, v -> v instanceof android.widget.TextView && words.toString().contentEquals(((android.widget.TextView) v).getText()));
    }

    /** The view under root, on the screen, whose image is described by these words (an image control's name); null when none. */
    public static View described(View root, CharSequence words) {
        return find(root, v -> words.toString().contentEquals(v.getContentDescription() == null ? "" : v.getContentDescription()));
    }

    private static View find(View root, java.util.function.Predicate<View> what) {
        if (root.isShown() && what.test(root) && root.getGlobalVisibleRect(new android.graphics.Rect())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the app to start this screen (screens started before are passed over); returns its intent. */
    public static Intent next(Class<?> screen) throws InterruptedException {
        Intent[] found = {null};
        SignedInRule.waitFor(screen.getSimpleName(), () -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
