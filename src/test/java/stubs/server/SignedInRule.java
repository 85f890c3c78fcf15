package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.recent.MessageTarget;
import com.im.common.network.tcp.ReqManager;
import com.im.common.widget.EditTextErrorTip;
import com.im.main.MainActivity;
import com.im.user.sign.LoginActivity;
import com.im.user.sign.LoginNextActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * The IM server replacement (ImServerRule) and a new user, signed up on it the way the app leads:
 * the launcher's MainActivity opens the login screen, "sign up" opens LoginNextActivity, where the
 * phone, the code that the server sent and a name create the account; the launcher's MainActivity
 * then comes back as the home page. For the tests of the jobs that need a signed-in user:
 * {@link #userId} is the account, {@link #home} the home page (chats, contacts and settings tabs).
 * {@link #waitFor} runs the main looper until the server's answers have arrived.
 */
public class SignedInRule extends ImServerRule {
    public static final String PHONE = "5550100";
    public int userId;
    public MainActivity home;
    /** The activities that the sign-up started, for {@link #toBackground}. */
    private final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();
    /** The launcher's MainActivity, which is the home page. */
    private ActivityController<MainActivity> launcher;

    @Override
    protected void before() throws Exception {
        super.before();
        // The launcher starts MainActivity as the root of the app's own task; signed out, it opens the
        // login screen, where "sign up", the agreement accepted, opens the sign-up screen.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(app, MainActivity.class));
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseActivity = launch.getComponent();
        shadowOf(task).setTaskInfo(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
        LoginActivity start = loginScreen.get();
        ((CheckBox) start.findViewById(com.zenlenix.R.id.checkbox)).setChecked(true);
        clickAgain(start.findViewById(R.id.sign_up));
        Intent signUp = shadowOf(start).getNextStartedActivity();
        ActivityController<LoginNextActivity> signUpScreen = Robolectric.buildActivity(LoginNextActivity.class, signUp).setup();
        LoginNextActivity screen = signUpScreen.get();
        EditTextErrorTip phone = screen.findViewById(R.id.input_phone);
        EditTextErrorTip code = screen.findViewById(R.id.input_code);
        EditTextErrorTip name = screen.findViewById(R.id.input_name);
        View next = screen.findViewById(R.id.btn_handle);

        phone.setText(PHONE);
        next.performClick();
        String login = phone.getCountryCode() + " " + PHONE;
        waitFor("the code screen", () -> code.getVisibility() == View.VISIBLE && server.store.codes.containsKey(login));

        code.setText(server.store.codes.get(login));
        clickAgain(next);
        waitFor("the name field", () -> name.getVisibility() == View.VISIBLE);

        name.setText("Alice");
        clickAgain(next);
        waitFor("the home page", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // It clears the login screens off the launcher's MainActivity, which takes the intent.
        userId = server.store.logins.get(login);
        home = launcher.newIntent(main).get();
        idle();
        started.add(signUpScreen);
        started.add(loginScreen);
        started.add(launcher);
        this.launcher = launcher;
    }

    /**
     * Hands this intent to the home page as Android hands an intent for MainActivity (CLEAR_TOP | SINGLE_TOP, from a
     * notification, a share or a link) to the running one: it pauses, takes the intent and resumes.
     */
    public void newIntent(Intent intent) {
        // Once signed up, the home page is the activity in front (the sign-up screen was the last one resumed here).
        com.zenlenix.BaseActivity.instance = home;
        launcher.newIntent(intent);
        idle();
    }

    /** The user leaves the app (home button): every activity that is still started stops, so the app runs in the background. */
    public void toBackground() {
        for (ActivityController<?> controller : started) controller.pause().stop();
        idle();
    }

    /** The user comes back to the app: the home page starts and resumes again. */
    public void toForeground() {
        launcher.restart().resume();
        idle();
    }

    /** Recreates the home page as Android does on a configuration change (night mode, font size); the new one is {@link #home}. */
    public MainActivity recreateHome() {
        home = launcher.recreate().get();
        idle();
        return home;
    }

    /** The sign-up button takes one click per half second of wall-clock time. */
    private static void clickAgain(View button) throws InterruptedException {
        Thread.sleep(510);
        idle();
        button.performClick();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger's tap on the middle of the view, as a user taps: after layout the view must be shown with a size inside
     * its window (one of no size can't be seen or tapped); the touch goes down through the window's views, at the
     * view's centre in window coordinates (the view's own scroll, such as a centred one-line text's, plays no part).
     */
    public static void tap(View view) {
        idle();
        ViewGroup root = (ViewGroup) view.getRootView();
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        Rect at = new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
        assertTrue(view + " has no size on the screen: " + at,
                view.isShown() && !at.isEmpty() && at.centerY() < root.getHeight() && at.centerX() < root.getWidth());
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        idle();
    }

    /**
     * Makes this tap until done holds, at most three times. The app takes no tap within 500 ms of its last
     * NoDoubleClickUtils check, which its own work makes too (the home page's permission request, and the call
     * manager's meeting fetch on background threads at start and when a group is joined): a tap that it drops is
     * made again, as a user would.
     */
    public static void tapUntil(Runnable tap, BooleanSupplier done) {
        for (int tries = 0; tries < 3 && !done.getAsBoolean(); tries++) {
            try {
                Thread.sleep(510);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            tap.run();
        }
    }

    /**
     * Opens the chat with this target on the home page, as the app's links and profiles do, and lets it settle. Each
     * opened chat is a new chat page, which takes the place of a chat that is already open.
     */
    public ChatWindowFragment openChat(MessageTarget target) throws InterruptedException {
        Object before = home.getVFragment();
        home.openChatActivity(userId, MainActivity.class, target, true);
        waitFor("the chat page", () -> home.getVFragment() instanceof ChatWindowFragment && home.getVFragment() != before);
        settle();
        return (ChatWindowFragment) home.getVFragment();
    }

    /**
     * Runs the main looper until the app is quiet: every request that it sent has its answer and nothing is due on the
     * main looper, for half a second of wall-clock time. A screen that reloads its rows when the server answers is
     * done with that before the test acts on a row.
     */
    public void settle() throws InterruptedException {
        ReqManager requests = ReqManager.getInstance(userId);
        long[] quietSince = {System.currentTimeMillis()};
        waitFor("the app to settle", () -> {
            long now = System.currentTimeMillis();
            if (requests.getSentRequestCount() > 0 || requests.getWaitingRequestCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) quietSince[0] = now;
            return now - quietSince[0] >= 500;
        });
    }

    /**
     * Runs the main looper until the condition holds: the server's answers come from network threads. The app's
     * clock runs at least as fast as the wall clock meanwhile (by 50 ms steps at the least), as on a device: its
     * heartbeat (a main-looper timer) keeps the link from going idle, which the network library judges by the wall
     * clock, and its queues and loaders work through delayed tasks.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long last = System.currentTimeMillis();
        for (long end = last + 60_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(50, now - last)));
            last = now;
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
