/*
 * Drives the proxy settings with Robolectric, which records started activities instead of
 * launching them. A bare host starts the "more" page in proxy mode, and the page is built from the
 * captured intent. The page starts the editor for a result, and the editor's result is passed back
 * to the page by hand. ProxyManager keeps the list, the selection and the switch for the whole
 * process, so each test ends with the switch off. collect gathers the editor's text fields in
 * layout order, and StoreWait polls the main looper until the store's answer arrives.
 */
package com.im.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.network.tcp.proxy.ProxyManager;
import com.zenlenix.database.ProxyAddressBean;
import com.im.setting.appearance.widget.SettingLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Set up proxies: the proxy page (the "more" page in proxy mode) shows only the proxy rows; "add"
 * opens the editor, whose SOCKS5 address comes back to the page, is stored, listed and selected,
 * and the switch "Use proxy" turns proxying on and shows "Use proxy for calls".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ProxySettingTest {

    /** The proxy settings outlive the test in this process: proxying is switched off again. */
    @After
    public void switchProxyingOff() {
        // This runs after every test, even a failing one; without it a later test in the same
        // process would start with proxying already on.
        ProxyManager.INSTANCE.setProxySwitch(false);
    }

    @Test
    public void addedSocks5ProxyIsListedAndSelected() {
        // The plain Activity is only a launch context: startForProxy's intent is recorded on it,
        // then read back, so the page gets the proxy-mode extras.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingMoreActivity.startForProxy(host);
        Intent proxyPage = shadowOf(host).getNextStartedActivity();
        SettingMoreActivity more = Robolectric.buildActivity(SettingMoreActivity.class, proxyPage).setup().get();
        // This runs the work the page posted during setup, so row visibility is final before the
        // rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = ((SettingLayout) more.findViewById(R.id.scrollRoot)).getContentView();
        // This counts the visible children of the scroll content; exactly one may be visible, and
        // it must be the proxySetting row. For example, three children with two GONE give shown =
        // 1.
        int shown = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown++;
                assertEquals(R.id.proxySetting, content.getChildAt(i).getId());
            }
        }
        assertEquals(1, shown);

        SettingsPagesTest.tapText(more, more.getString(R.string.lp_proxy_add));
        // The editor is started for a result, so it is in the for-result queue;
        // getNextStartedActivity would not return it.
        ShadowActivity.IntentForResult add = shadowOf(more).getNextStartedActivityForResult();
        assertNotNull("no proxy editor", add);
        assertEquals(ProxyEditActivity.class.getName(), add.intent.getComponent().getClassName());

        ProxyEditActivity editor = Robolectric.buildActivity(ProxyEditActivity.class, add.intent).setup().get();
        // SOCKS5 is picked before the fields are filled, and the stored bean later reports it as
        // type 0.
        editor.findViewById(R.id.socks5).performClick();
        List<EditText> fields = new ArrayList<>();
        // The traversal is depth-first, so index 0 is the first EditText in layout order (the
        // address) and index 1 is the second (the port); reordering the layout would swap them.
        collect(editor.findViewById(R.id.type).getRootView(), fields);
        fields.get(0).setText("proxy.example.org");
        fields.get(1).setText("1080");
        // This advances the main looper's clock by 100 ms, so tasks posted with a delay up to that
        // run before done's enabled state is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View done = editor.findViewById(R.id.action_bar_right_clickable_textview);
        assertTrue("done stays off for a full address", done.isEnabled());
        done.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        assertTrue(editor.isFinishing());

        // Robolectric does not carry results between built activities, so the editor's result code
        // and intent are delivered here against the original request intent.
        shadowOf(more).receiveResult(add.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        RecyclerView list = more.findViewById(R.id.proxy_list);
        // Both conditions are needed: the adapter can report one item before the RecyclerView has
        // laid out that row's view.
        StoreWait.until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        ProxyAddressBean stored = ProxyManager.INSTANCE.getProxyList().getFirst();
        assertEquals("proxy.example.org", stored.getProxyIp());
        assertEquals(1080, stored.getProxyPort());
        assertEquals(0, stored.getType());
        assertEquals(stored.getId(), ProxyManager.INSTANCE.getSelectedProxy().getId());

        // The user switches "Use proxy" on; "Use proxy for calls" then shows.
        assertFalse(ChatFixture.withText(more.getWindow().getDecorView(), more.getString(R.string.setting_proxy_call_switch)).isShown());
        // toggle taps until the switch flips, then idles 300 ms so the row below can show.
        SettingsPagesTest.toggle(more, more.getString(R.string.setting_proxy_switch));
        assertTrue(ProxyManager.INSTANCE.isProxySwitchOn());
        assertTrue(ChatFixture.withText(more.getWindow().getDecorView(), more.getString(R.string.setting_proxy_call_switch)).isShown());
    }

    @Test
    public void portPastTheNumberRangeKeepsDoneOff() {
        // The editor is built without an intent, on its own.
        ProxyEditActivity editor = Robolectric.buildActivity(ProxyEditActivity.class).setup().get();
        List<EditText> fields = new ArrayList<>();
        collect(editor.findViewById(R.id.type).getRootView(), fields);
        fields.get(0).setText("proxy.example.org");
        // An eleven-digit port exceeds the int maximum of 2147483647 (ten digits), so done must
        // stay disabled.
        fields.get(1).setText("99999999999");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertFalse(editor.findViewById(R.id.action_bar_right_clickable_textview).isEnabled());
    }

    /** The proxy rows leave the page and come back (their view is made again): "add" still opens the editor. */
    @Test
    public void addOpensTheEditorOnceTheRowsAreShownAgain() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingMoreActivity.startForProxy(host);
        SettingMoreActivity more = Robolectric.buildActivity(SettingMoreActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        FragmentManager fragments = more.getSupportFragmentManager();
        SettingProxyFragment rows = (SettingProxyFragment) fragments.findFragmentById(R.id.proxySetting);
        // Detaching and re-attaching destroys and recreates the fragment's view but keeps the
        // fragment instance; commitNow makes each step finish before the next one runs.
        fragments.beginTransaction().detach(rows).commitNow();
        fragments.beginTransaction().attach(rows).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsPagesTest.tapText(more, more.getString(R.string.lp_proxy_add));
        ShadowActivity.IntentForResult add = shadowOf(more).getNextStartedActivityForResult();
        // The class name is compared, or null, so a tap that starts nothing fails with this
        // message rather than a NullPointerException.
        assertEquals("add does nothing", ProxyEditActivity.class.getName(), add == null ? null : add.intent.getComponent().getClassName());
    }

    /**
     * This walks the tree pre-order and appends the EditTexts in child order.
     */
    private static void collect(View view, List<EditText> out) {
        if (view instanceof EditText) out.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The store writes on a worker thread and answers on the main thread. */
    private static final class StoreWait {
        static void until(java.util.function.BooleanSupplier condition) {
            // The deadline is 5 s of wall-clock time. Each pass idles the main looper so the
            // store's answers run there, then checks the condition, then sleeps 10 ms to let the
            // worker thread progress.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.getAsBoolean()) return;
                // An interrupt ends the wait as a test failure.
                try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
            throw new AssertionError("timed out");
        }
    }
}
