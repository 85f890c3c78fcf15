/*
 * Builds the device-management settings list by turning each SettingMultipleItem's item type into
 * a row. The rows are titles, the user's own device, other devices, add-device or paper-key
 * entries, an auto-delete duration, divider lines, hints and a tip. Device rows share
 * DeviceViewHolder, which fills the name, address, last login and time range, and fades sealed
 * devices that are not available. Sealed, unavailable devices referred by the current user also
 * track a paper-key manager's progress through a listener added on bind and removed on rebind or
 * detach. The own-device row adds a log-off button driven by setShowLogOff, and other-device rows
 * register one shared SwipeManager for swipe-to-delete.
 */
package com.im.setting.adapter;

import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.SpanClickMovement;
import com.im.R;
import com.im.chat.chatwindow.widgets.span.SelectionClickSpan;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.SimpleViewHolder;
import com.im.common.network.tcp.TcpClient;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.contact.view.RoundBackgroundSpan;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingDisplayUtil;
import com.im.setting.manager.SettingManager;
import com.im.setting.utils.TimeFormatUtils;
import com.im.user.paperkey.PaperKeyManager;

import im.Device;

public class SettingDevicesAdapter extends BaseRecyclerAdapter<SettingMultipleItem> {

    /**
     * One manager is passed to every other-device holder, so all their swipe layouts are
     * registered with the same instance.
     */
    private final SwipeManager swipeManager = new SwipeManager();
    /**
     * Read on every bind of the own-device row; a change shows only after that row is bound again.
     */
    private boolean showLogOff;

    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each view type gets its own holder; the lost-hint row only registers its two buttons for
        // clicks and binds no data.
        if (SettingMultipleItem.LOST_HINT == viewType) {
            return new SimpleViewHolder(createView(R.layout.item_setting_lost_hint_layout, parent)) {
                @Override
                public void initView(View view) {
                    attachClickListener(view.findViewById(R.id.tv_get_app));
                    attachClickListener(view.findViewById(R.id.remove_iv));
                }
            };
        }

        if (SettingMultipleItem.DEVICES_TITLE == viewType) {
            // The title row's payload is the title string itself.
            return new SimpleViewHolder<SettingMultipleItem<String>>(createView(R.layout.item_setting_devices_title, parent)) {
                @Override
                public void bindData(int position, SettingMultipleItem<String> data) {
                    TextView tipsTv = itemView.findViewById(R.id.devices_title);
                    tipsTv.setText(data.getData());
                }
            };
        }
        if (SettingMultipleItem.DEVICES_MY == viewType) {
            return new MyDeviceViewHolder(createView(R.layout.item_setting_my_devices, parent));
        }

        if (SettingMultipleItem.DEVICES_COMMON == viewType) {
            return new OtherDeviceViewHolder(createView(R.layout.item_setting_other_devices, parent), swipeManager);
        }
        if (SettingMultipleItem.ADD_DEVICES == viewType) {
            return new SimpleViewHolder<SettingMultipleItem<Integer>>(createView(R.layout.item_setting_add_devices, parent), true) {
                TextView title;
                TextView hint;

                @Override
                public void initView(View view) {
                    title = view.findViewById(butterknife.R.id.title);
                    hint = view.findViewById(R.id.add_hint);
                }

                @Override
                public void bindData(int position, SettingMultipleItem<Integer> data) {
                    // A payload of ADD_DEVICES_TYPE_NORMAL shows the add-device title with the
                    // scan hint; any other value, such as ADD_DEVICES_TYPE_PAPER_KEY, shows the
                    // paper-key title and hides the hint.
                    if (data.getData() == SettingMultipleItem.ADD_DEVICES_TYPE_NORMAL) {
                        title.setText(R.string.add_device);
                        hint.setVisibility(View.VISIBLE);
                        hint.setText(R.string.device_scan_tip);
                    } else {
                        title.setText(R.string.create_paperkey);
                        hint.setVisibility(View.GONE);
                    }
                }
            };
        }
        if (SettingMultipleItem.DEVICES_AUTO_DELETE == viewType) {
            return new SimpleViewHolder<SettingMultipleItem<Integer>>(createView(R.layout.item_setting_auto_delete, parent), true) {
                TextView tvDeleteTime;

                @Override
                public void initView(View view) {
                    tvDeleteTime = view.findViewById(R.id.tv_delete_time);
                }

                @Override
                public void bindData(int position, SettingMultipleItem<Integer> data) {
                    // The payload is a duration, turned into text by the same helper used for mute
                    // durations.
                    tvDeleteTime.setText(SettingDisplayUtil.getMuteDurationText(itemView.getContext(), data.getData()));
                }
            };
        }
        if (SettingMultipleItem.DEVICES_LINE == viewType) {
            // The divider is built in code as a full-width image whose height is the dp_05
            // dimension. Its white background shows through the left padding, so the gray line
            // appears indented.
            ImageView line = new ImageView(parent.getContext());
            line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ApplicationUtil.getDimensionInt(R.dimen.dp_05)));
            line.setPadding(ApplicationUtil.getDimensionInt(R.dimen.common_margin_left_right), 0, 0, 0);
            line.setBackgroundColor(ApplicationUtil.getColorWithContext(R.color.white, parent.getContext()));
            line.setImageResource(R.color.gray_line);
            return new SimpleViewHolder<>(line);
        }
        if (SettingMultipleItem.DEVICES_HINT == viewType) {
            return new TipViewHolder(parent);
        }


        // View types with no branch above get no holder.
        return null;
    }

    public void setShowLogOff(boolean showLogOff) {
        this.showLogOff = showLogOff;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
        // Runs after the base bind on every bind, so the own-device row's log-off button always
        // follows the current showLogOff.
        super.onBindViewHolder(holder, position);
        if (holder instanceof MyDeviceViewHolder) {
            ((MyDeviceViewHolder) holder).setLogOffVisible(showLogOff);
        }
    }

    private static class DeviceViewHolder extends BaseViewHolder2<SettingMultipleItem<Device>> {
        ImageView iconView;
        TextView nameView;
        TextView ipView;
        TextView lastLoginView;
        TextView intervalView;
        View lineView;
        View deleteView;
        ProgressBar progressBar;

        private PaperKeyManager paperKeyManager;
        /**
         * Held in one field so addListener and removeListener get the same object; a lambda built
         * per call would be a different instance each time.
         */
        private PaperKeyManager.PaperKeyListener progressListener = (type, text, progress, progressStop, finished) ->
                updateProgress(type, text, progress, progressStop, finished);

        /**
         * Type 6 hides the bar; any other update shows it, red when stopped and in the theme color
         * otherwise. The progress fraction is scaled to the bar's maximum and capped at 99: with a
         * maximum of 100, 0.5 gives 50 and 1.0 gives 99, so this path never draws a full bar.
         */
        private void updateProgress(int type, String text, float progress, boolean stop, boolean finished) {
            if (type == 6) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                int currentProgress = (int) Math.min(progress * progressBar.getMax(), 99);
                if (stop) {
                    progressBar.setProgressTintList(ColorStateList.valueOf(ApplicationUtil.getColor(R.color.color_day_ff5454)));
                } else {
                    progressBar.setProgressTintList(ColorStateList.valueOf(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()));
                }
                progressBar.setProgress(currentProgress);
            }
        }

        public DeviceViewHolder(View view) {
            super(view, false);
        }

        @Override
        public void onDetached() {
            if (null != paperKeyManager) {
                // Only rows whose device is referred by the current user's sid may have added the
                // listener in bindData, so only those remove it here.
                if (data.getData().getReferer() == CurrentUser.getUserSid()) {
                    paperKeyManager.removeListener(progressListener);
                }
            }
        }

        @Override
        public void bindData(int position, SettingMultipleItem<Device> multipleItem) {
            Device device = multipleItem.getData();
            // Progress is tracked only for a sealed, not yet available device referred by the
            // current user. Every other bind removes the listener and hides the bar, so a recycled
            // holder stops getting updates meant for its previous device.
            if (paperKeyManager != null && device.getSealed() && !device.getAvailable() && device.getReferer() == CurrentUser.getUserSid()) {
                paperKeyManager.addListener(progressListener);
            } else {
                if (paperKeyManager != null) {
                    paperKeyManager.removeListener(progressListener);
                }
                progressBar.setVisibility(View.GONE);
            }

            iconView.setImageResource(SettingDisplayUtil.getDeviceIcon(device));
            nameView.setText(buildNameText(device, multipleItem.getItemType()));

            // An empty or null address name falls back to the undefined string; the line shows the
            // IP, a space, then that name.
            String ipName = TextUtils.isEmpty(device.getIpAddress()) ? ApplicationUtil.getResString(R.string.str_undef) : device.getIpAddress();
            ipView.setText(device.getIp() + " " + ipName);
            // Sealed devices hide both the address line and the last-login line.
            ipView.setVisibility(device.getSealed() ? View.GONE : View.VISIBLE);

            lastLoginView.setText(TimeFormatUtils.formatRelativeTime(device.getTimestamp()));
            lastLoginView.setVisibility(device.getSealed() ? View.GONE : View.VISIBLE);

            // The subtitle gives the time range built by buildSubtitle.
            intervalView.setText(buildSubtitle(device));

            applyDisabledAlpha(device);

            // The divider is hidden at adapter positions 1 and 3 and shown at all others, whatever
            // the item type.
            if (position == 1 || position == 3) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
        }

        private SpannableStringBuilder buildNameText(Device device, int itemType) {
            // Sealed devices are named from the paper-key string, a dash and the device prompt;
            // others join model and OS, e.g. model X and OS Y give "X, Y".
            String name = device.getSealed()
                    ? ApplicationUtil.getResString(R.string.paper_key) + '-' + device.getPrompt()
                    : device.getDeviceModel() + ", " + device.getOs();
            SpannableStringBuilder nameText = new SpannableStringBuilder(name);
            // devices added within the last week get a "NEW" badge
            if (itemType == SettingMultipleItem.DEVICES_COMMON && TcpClient.getInstance(CurrentUser.getUserId()).getServerTime() < (device.getCreateTime() + 7 * 24 * 60 * 60 * 1000)) {
                // The week is 7*24*60*60*1000 = 604,800,000 ms added to the creation time and
                // compared with the server time from TcpClient. Own-device rows never get the
                // badge because only DEVICES_COMMON is checked.
                nameText.append(" ");
                // The badge range starts after the space, so the spans cover only the three
                // letters; e.g. a 10-character name gives start 11 and end 14.
                int badgeStart = nameText.length();
                nameText.append("NEW");
                int badgeEnd = nameText.length();
                // Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, so the badge style doesn't spread to
                // text added at either edge.
                nameText.setSpan(new AbsoluteSizeSpan((int) getContext4().getResources().getDimension(R.dimen.sp_13), false), badgeStart, badgeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A rounded background span with two resource colors covers the same range as the
                // size span, drawing the badge behind the letters.
                nameText.setSpan(new RoundBackgroundSpan(getContext4().getResources().getColor(R.color.group_join_anonymous_bg), getContext4().getResources().getColor(R.color.white)), badgeStart, badgeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return nameText;
        }

        /**
         * Starts from the creation time. Unsealed devices add " - " and their last timestamp, so
         * sealed devices show a single time.
         */
        private static String buildSubtitle(Device device) {
            String subtitle = TimeFormatUtils.formatDuration(device.getCreateTime());
            if (!device.getSealed()) {
                subtitle += " - " + TimeFormatUtils.formatDuration(device.getTimestamp());
            }
            return subtitle;
        }

        /**
         * Alpha is set in both branches because holders are recycled; a faded row rebound to an
         * available device returns to full opacity.
         */
        private void applyDisabledAlpha(Device device) {
            if (device.getSealed() && !device.getAvailable()) {
                iconView.setAlpha(0.4F);
                nameView.setAlpha(0.4F);
                ipView.setAlpha(0.4F);
                lastLoginView.setAlpha(0.4F);
                intervalView.setAlpha(0.4F);
            } else {
                iconView.setAlpha(1F);
                nameView.setAlpha(1F);
                ipView.setAlpha(1F);
                lastLoginView.setAlpha(1F);
                intervalView.setAlpha(1F);
            }
        }

        @Override
        public void initView(View view) {
            nameView = view.findViewById(com.zenlenix.R.id.tv_name);
            progressBar = view.findViewById(com.dorlalor.im.R.id.progress);
            ipView = view.findViewById(R.id.tv_ip);
            lastLoginView = view.findViewById(R.id.tv_lastLogin);
            deleteView = view.findViewById(R.id.delete_iv);
            View contentView = view.findViewById(R.id.devices_content);
            // The content area and the delete button both report clicks through the adapter's
            // shared click dispatch.
            attachClickListener(contentView);
            attachClickListener(deleteView);
            iconView = view.findViewById(butterknife.R.id.icon);
            lineView = view.findViewById(R.id.v_line);
            intervalView = view.findViewById(R.id.tv_interval);
            try {
                // The manager is looked up for the current user; the null checks in bindData and
                // onDetached keep the row working if this lookup throws.
                paperKeyManager = PaperKeyManager.getInstance(CurrentUser.getUserId());
            } catch (Exception e) {
                // without a paper key manager no progress is shown
            }
        }
    }

    private static class MyDeviceViewHolder extends DeviceViewHolder {
        View logOffView;

        public MyDeviceViewHolder(View view) {
            super(view);
            logOffView = view.findViewById(R.id.tv_log_off);
            // The log-off button is registered for clicks like the other row views;
            // setLogOffVisible decides whether it shows.
            attachClickListener(logOffView);
        }

        @Override
        public void bindData(int position, SettingMultipleItem<Device> multipleItem) {
            super.bindData(position, multipleItem);
            // The own device can't be deleted from its row, so the delete button is hidden after
            // every bind.
            deleteView.setVisibility(View.GONE);
        }

        public void setLogOffVisible(boolean visible) {
            logOffView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    private static class OtherDeviceViewHolder extends DeviceViewHolder {
        private final SwipeManager swipeManager;
        private final SwipeLayout swipeLayout;
        private final View swipeDeleteView;

        OtherDeviceViewHolder(View view, SwipeManager swipeManager) {
            super(view);
            this.swipeManager = swipeManager;
            swipeLayout = itemView.findViewById(com.dorlalor.im.R.id.swipeLayout);
            // Registers this row's swipe layout with the adapter-wide manager passed in.
            swipeLayout.setSwipeManager(swipeManager);
            swipeDeleteView = itemView.findViewById(R.id.swipe_delete);
            swipeDeleteView.setOnClickListener(this::onSwipeDeleteClick);
        }

        /**
         * Sends the swipe-delete view and the bound item through dispatchClick, like other row
         * clicks, then closes the open swipe and clears the manager's current entry.
         */
        private void onSwipeDeleteClick(View view) {
            dispatchClick(view, data);
            swipeManager.closeCurrent();
            swipeManager.clearCurrent();
        }
    }

    private static class TipViewHolder extends BaseViewHolder2<SettingMultipleItem<Integer>> {
        TextView tipView;

        public TipViewHolder(ViewGroup parent) {
            super(createTipView(parent), false);
        }

        /**
         * Built in code rather than inflated: full width, wrapping height, padding from two
         * dimensions and the prompt text color. The size is set in raw pixels from the value
         * AppearanceHelper returns, so no further sp scaling is applied.
         */
        private static TextView createTipView(ViewGroup parent) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            int paddingH = ApplicationUtil.getDimensionInt(R.dimen.common_margin_left_right);
            int paddingV = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
            textView.setPadding(paddingH, paddingV, paddingH, paddingV);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.sp_13));
            textView.setTextColor(ApplicationUtil.getColorWithContext(R.color.prompt_text, textView.getContext()));
            return textView;
        }

        @Override
        public void bindData(int position, SettingMultipleItem<Integer> data) {
            int type = data.getData();
            // Only payload 0 fills the tip; other values leave the text as it was.
            if (type == 0) {
                // The first sentence is formatted with the user's device level, and the clickable
                // second part is appended to it.
                SpannableStringBuilder tipText = new SpannableStringBuilder(ApplicationUtil.getResStringFormatted(R.string.devices_tip_01, SettingManager.getInstance(CurrentUser.getUserId()).getDeviceLevel()));
                SpannableStringBuilder tip = new SpannableStringBuilder(ApplicationUtil.getResString(R.string.devices_tip_02));
                // The whole second part is one click span in the theme color; a tap opens a fixed
                // address through the current browser setting.
                tip.setSpan(new SelectionClickSpan(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor(), false) {
                    @Override
                    public void onClick(@NonNull View view) {
                        SettingManager.getCurrentBrowserSetting().openUrl("https://im.example");
                    }
                }, 0, tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipText.append(tip);
                tipView.setText(tipText);
                // Installs the movement method that passes taps on the text to the click span.
                tipView.setMovementMethod(SpanClickMovement.getInstance());
            }
        }

        @Override
        public void initView(View view) {
            // The item view is itself the text view, so no lookup is needed.
            tipView = (TextView) view;
        }
    }
}
