/*
 * Lets the user pick an audio output for a call from the devices a CallAudioManager reports. The
 * constructor registers the dialog as the manager's device listener, and onDestroy removes it, so
 * device updates reach updateDevices for the dialog's whole life, even before its view exists.
 * onViewCreated builds the adapter and reads the manager's current selection and device list.
 * Tapping a row only changes the local selectedDevice and redraws the check marks. Confirm hands
 * the choice to the optional callback, or tells the manager to switch when there is no callback;
 * cancel drops the choice.
 */
package com.im.chat.call.views.dialog;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.im.R;
import com.im.chat.call.CallAudioManager;
import com.im.chat.call.model.state.AudioDevice;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.group.callback.DebouncedClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AudioOutputDialog extends AppCompatDialogFragment implements CallAudioManager.AudioDeviceListener {

    private RecyclerView recyclerView;
    private AudioDeviceAdapter adapter;
    private final CallAudioManager audioManager;
    private final CallbackUtils.Callback2<AudioDevice> callback;
    /**
     * Rows the adapter reads by position. The list is cleared and refilled in place, so the
     * adapter always reads this same list object.
     */
    private final List<AudioDevice> devices = new ArrayList<>();
    /**
     * The checked row. It is read from the manager in onViewCreated and after that is changed only
     * by row taps; nothing is applied until confirm.
     */
    private AudioDevice selectedDevice;

    public AudioOutputDialog(CallAudioManager audioManager) {
        this(audioManager, null);
    }

    /**
     * callback may be null; in that case confirm applies the choice to audioManager directly.
     */
    public AudioOutputDialog(CallAudioManager audioManager, CallbackUtils.Callback2<AudioDevice> callback) {
        this.callback = callback;
        this.audioManager = audioManager;
        audioManager.setAudioDeviceListener(this);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * With a callback the choice is only reported, and the caller decides whether to switch;
     * without one the manager switches at once.
     */
    private void onConfirmClick(View view) {
        if (callback != null) {
            callback.onCallBack(selectedDevice);
        } else {
            audioManager.selectAudioDevice(selectedDevice);
        }
        dismiss();
    }

    @Override
    public void onAudioDeviceChanged(AudioDevice selectedDevice, Set<AudioDevice> availableDevices) {
        updateDevices(availableDevices);
    }

    private void updateDevices(Collection<AudioDevice> availableDevices) {
        // Copied and sorted by natural order, so rows keep a fixed order whatever the set's
        // iteration order. The adapter is only notified once onViewCreated has created it.
        List<AudioDevice> list = new ArrayList<>(availableDevices);
        Collections.sort(list);
        devices.clear();
        devices.addAll(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_audio_out, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the manager stops calling updateDevices on a dialog that is gone.
        audioManager.setAudioDeviceListener(null);
    }

    @Override
    public void onStart() {
        // The window is sized here rather than in onCreateView because the dialog's window exists
        // by onStart. Its width is the screen width less BaseLayout.getDp32(), and its background
        // is a rounded rectangle whose corner radius is BaseLayout.getDp20(). super.onStart runs
        // after these settings.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - BaseLayout.getDp32();
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.CENTER);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(requireContext(), R.color.media_browse_bg));
        drawable.setCornerRadius(BaseLayout.getDp20());
        window.setBackgroundDrawable(drawable);
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter is assigned before updateDevices so that the first fill notifies it;
        // updateDevices skips the notify while adapter is null.
        recyclerView.setAdapter(adapter = new AudioDeviceAdapter());
        selectedDevice = audioManager.getSelectedAudioDevice();
        updateDevices(audioManager.getAvailableAudioDevices());
        view.findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);
    }

    private class AudioDeviceAdapter extends RecyclerView.Adapter<AudioDeviceViewHolder> {

        @NonNull
        @Override
        public AudioDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AudioDeviceViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_holder_audio_out, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AudioDeviceViewHolder viewHolder, int position) {
            TextView tvDesc = viewHolder.itemView.findViewById(R.id.tv_desc);
            ImageView ivSelect = viewHolder.itemView.findViewById(R.id.iv_select);
            View divider = viewHolder.itemView.findViewById(com.dorlalor.im.R.id.divider);
            // Labels come from string resources, except for BLUETOOTH, which shows the connected
            // device's name. Both a missing Bluetooth device and any unlisted device type get an
            // empty label.
            AudioDevice device = devices.get(position);
            if (device == AudioDevice.EARPIECE) {
                tvDesc.setText(R.string.av_call_phone);
            } else if (device == AudioDevice.SPEAKER) {
                tvDesc.setText(R.string.av_call_speaker);
            } else if (device == AudioDevice.BLUETOOTH) {
                BluetoothDevice bluetoothDevice = audioManager.getBluetoothDevice();
                tvDesc.setText(bluetoothDevice != null ? bluetoothDevice.getName() : "");
            } else if (device == AudioDevice.WIRED_HEADSET) {
                tvDesc.setText(R.string.av_call_headset);
            } else {
                tvDesc.setText("");
            }

            // A new listener is set on each bind, so each row's listener captures the device for
            // its current position.
            viewHolder.itemView.setOnClickListener(new DebouncedClickListener<Object>() {
                @Override
                protected void onSafeClick(View view) {
                    selectedDevice = device;
                    // 刷新选中状态
                    recyclerView.post(this::refresh);
                }

                private void refresh() {
                    notifyDataSetChanged();
                }
            });

            // The check mark is shown for the row equal to selectedDevice. If selectedDevice is
            // not in the list, no row is checked.
            ivSelect.setVisibility(device == selectedDevice ? View.VISIBLE : View.GONE);
            // With three devices, positions 0 and 1 show a divider and position 2 hides it, so no
            // line is drawn under the last row.
            divider.setVisibility(position == devices.size() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    private static class AudioDeviceViewHolder extends RecyclerView.ViewHolder {

        private AudioDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
