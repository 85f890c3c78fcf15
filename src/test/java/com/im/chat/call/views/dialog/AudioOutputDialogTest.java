/*
 * Drives one call audio manager, taken from the CallFloatController singleton, through a choice in
 * the output dialog, a direct switch and headset plug broadcasts, checking the platform
 * AudioManager's mode and speakerphone flag after each step. Main-looper idles after each
 * broadcast or dialog action let queued work run before anything is asserted. Releasing the
 * manager at the end puts the system audio mode back to normal.
 */
package com.im.chat.call.views.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.call.CallAudioManager;
import com.im.chat.call.CallFloatController;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.chatwindow.ChatFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SignedInRule;

/**
 * Choose audio output: the call's audio manager starts on the earpiece, the output dialog lists
 * the phone and the speaker, and picking the speaker and confirming turns the speakerphone on.
 * A wired headset then takes over, and unplugging it falls back to the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioOutputDialogTest {

    @Test
    public void pickSpeakerThenHeadsetPlugAndUnplug() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the audio manager is created, so it is built on a device that reports
        // telephony.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        AudioManager system = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        CallViewModel viewModel = new CallViewModel(app);
        // Both dialogs below get this same instance, so a choice made in a dialog shows up in this
        // object's selected device.
        CallAudioManager audio = CallFloatController.getInstance().initCallAudioManager(app, viewModel, AudioDevice.EARPIECE);
        assertEquals(AudioDevice.EARPIECE, audio.getSelectedAudioDevice());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, system.getMode());
        assertFalse(system.isSpeakerphoneOn());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // AppCompat dialog views need an AppCompat theme on their host.
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        AudioOutputDialog dialog = new AudioOutputDialog(audio);
        dialog.show(host.getSupportFragmentManager(), "AudioOut");
        // Runs the fragment transaction queued by show, so getView no longer returns null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerView);
        // Robolectric does no layout pass on its own, and a RecyclerView creates its row views
        // only when laid out; without this the child count is zero.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getChildCount());
        // Rows in the devices' fixed order: the phone's earpiece, then the speaker.
        assertEquals(host.getString(R.string.av_call_phone),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(host.getString(R.string.av_call_speaker),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_desc)).getText().toString());

        android.view.View window = dialog.getDialog().getWindow().getDecorView();
        SignedInRule.tap(ChatFixture.withText(window, host.getString(R.string.av_call_speaker)));
        // Tapping the speaker row only marks it; the confirm tap is what switches the output.
        SignedInRule.tap(ChatFixture.withText(window, host.getString(R.string.common_confirm)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioDevice.SPEAKER, audio.getSelectedAudioDevice());
        // The switch is also recorded in the view model, not only in the audio manager.
        assertEquals(AudioDevice.SPEAKER, viewModel.getAudioDevice());
        assertTrue(system.isSpeakerphoneOn());

        // Back to the phone, then a headset is plugged in: it takes the audio; unplugged: speaker.
        audio.switchAudioDevice(AudioDevice.EARPIECE);
        // A direct switch, with no dialog, turns the speakerphone back off.
        assertFalse(system.isSpeakerphoneOn());
        // In ACTION_HEADSET_PLUG the "state" extra is 1 for plugged and 0 for unplugged.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioDevice.WIRED_HEADSET, audio.getSelectedAudioDevice());
        // While the headset is in, the earpiece is not offered as an output.
        assertFalse(audio.getAvailableAudioDevices().contains(AudioDevice.EARPIECE));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // On unplug the selection becomes the speaker, not the earpiece that was chosen before the
        // plug.
        assertEquals(AudioDevice.SPEAKER, audio.getSelectedAudioDevice());
        assertTrue(system.isSpeakerphoneOn());

        // A headset plugged in after the dialog is built but before it shows: it lists both outputs.
        AudioOutputDialog early = new AudioOutputDialog(audio);
        // Sent after this dialog is built but before it is shown, so its rows must reflect the
        // plug; the headset now replaces the earpiece.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        early.show(host.getSupportFragmentManager(), "AudioOutEarly");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView earlyList = early.getView().findViewById(R.id.recyclerView);
        earlyList.measure(1000, 2000);
        earlyList.layout(0, 0, 1000, 2000);
        assertEquals(2, earlyList.getChildCount());

        CallFloatController.getInstance().releaseCallAudioManager();
        // Release must come last: once it runs, the selections checked above no longer hold.
        assertEquals(AudioManager.MODE_NORMAL, system.getMode());
    }
}
