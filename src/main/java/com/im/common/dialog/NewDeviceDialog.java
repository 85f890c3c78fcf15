/*
 * A centered dialog that lists devices which recently signed in to the account. "View" opens
 * device settings, and "ignore" only dismisses. Callers fill a Builder. create() binds it before
 * the layout exists, so that first bind only stores the builder, and initViews binds again once
 * views are found. updateDevices appends to the builder's list and rebinds, which rebuilds every
 * row. A global-layout listener caps the message area at half the screen height, and dismiss
 * unregisters it. A missing or empty device list shows an error toast and dismisses instead.
 */
package com.im.common.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseDialog;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.util.ScreenUtils;
import com.im.common.util.ViewUtils;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.SettingDevicesActivity;
import com.im.setting.manager.SettingDisplayUtil;
import com.im.user.TargetIntent;
import com.im.user.UserIntentHelper;
import com.im.user.uinfo.UserAccountManager2;
import com.util.DialogListeners;
import com.lorrotor.utilities.BaseAndroidUtilities;

import im.Device;

import java.util.List;

public class NewDeviceDialog extends BaseDialog {
    private Builder builder;
    private TextView titleView, messageView, leftButton, rightButton;
    private LinearLayout messageContent;
    private ViewGroup messageLayout;
    // Caps the message area at half the screen height
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (messageLayout.getHeight() > ScreenUtils.getDisplayHeight(getContext()) / 2) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) messageLayout.getLayoutParams();
                params.height = ScreenUtils.getDisplayHeight(getContext()) / 2;
                messageLayout.setLayoutParams(params);
            }
        }
    };

    public NewDeviceDialog(@NonNull Context context) {
        this(context, R.style.Dialog);
    }

    public NewDeviceDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    protected NewDeviceDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initViews() {
        titleView = findViewById(com.dorlalor.im.R.id.tv_title);
        messageView = findViewById(R.id.message);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        messageContent = findViewById(R.id.layout_message_content);
        messageLayout = findViewById(R.id.layout_message);

        leftButton.setSelected(true);
        rightButton.setSelected(true);

        // Registered before bind adds the device rows, so the first layout that includes them is
        // checked.
        messageLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // create() stored the builder before onCreate, so binding here fills the now-found views.
        if (builder != null) {
            bind(builder);
        }
    }

    private void openDevices() {
        if (builder == null) {
            return;
        }
        TargetIntent intent = new TargetIntent(SettingDevicesActivity.class);
        // An Activity context can start the screen in its own task. Any other context needs
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity outside an
        // Activity.
        if (builder.context instanceof Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        UserIntentHelper.startMainActivity(builder.context, builder.userId, intent);
    }

    private void bind(Builder builder) {
        this.builder = builder;
        // Before onCreate there are no views, so only the builder is kept; initViews calls bind
        // again later.
        if (titleView == null) {
            return;
        }
        // A null list and an empty list are handled the same way. This check is reached only after
        // views exist, so dismiss runs on a created dialog.
        if (builder.devices == null || builder.devices.isEmpty()) {
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            dismiss();
            return;
        }
        if (TextUtils.isEmpty(builder.title)) {
            // The default title is written back into the builder, so later rebinds reuse it.
            builder.title = builder.context.getString(R.string.new_login);
        }
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(builder.title);
        // A stroke width together with FILL_AND_STROKE thickens the title glyphs.
        titleView.getPaint().setStrokeWidth(ApplicationUtil.getResources().getDimensionPixelSize(R.dimen.text_bold_stroke_with));
        titleView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        if (TextUtils.isEmpty(builder.nickname)) {
            // With no nickname, the app id for builder.userId is used and stored in the builder.
            builder.nickname = UserAccountManager2.getInstance().getAppIdForUser(builder.userId);
        }

        // An explicit message is shown as is. Otherwise the template is built with the nickname in
        // bold.
        if (TextUtils.isEmpty(builder.message)) {
            messageView.setText(buildMessage(builder));
        } else {
            messageView.setText(builder.message);
        }

        leftButton.setText(R.string.view);
        // View opens device settings before dismissing, so builder.context is still used while the
        // dialog is open.
        leftButton.setOnClickListener(new DebouncedClickListener<Builder>(builder) {
            @Override
            protected void onSafeClick(View v) {
                openDevices();
                NewDeviceDialog.this.dismiss();
            }
        });

        rightButton.setText(R.string.ignore);
        ViewUtils.setFakeBold(rightButton);
        rightButton.setTextColor(ContextCompat.getColor(builder.context, R.color.negative));
        rightButton.setOnClickListener(new DebouncedClickListener<Builder>(builder) {
            @Override
            protected void onSafeClick(View v) {
                NewDeviceDialog.this.dismiss();
            }
        });

        // Clearing first keeps a rebind from updateDevices from showing rows twice.
        messageContent.removeAllViews();
        for (Device device : builder.devices) {
            messageContent.addView(createDeviceView(device, builder.context), createItemParams());
        }

        // The cancel listener and cancelable flag (true by default) are reapplied on every bind.
        DialogListeners.setCancelListenerCompat(this, builder.cancelListener);
        setCancelable(builder.cancelable);
    }

    /**
     * Bolds the nickname at the "%1$s" position. For example, with "%1$s" at index 4 and a
     * 3-character nickname, characters 4–7 are bold. On any exception it falls back to unstyled
     * text, then to a single-space nickname when none is known.
     */
    private SpannableStringBuilder buildMessage(Builder builder) {
        // recentLogin chooses the recent-login text over the new-device text.
        int tipRes = builder.recentLogin ? R.string.notify_recent_login_content : R.string.new_device_tip;
        try {
            String content = builder.context.getString(tipRes);
            // The index comes from the unformatted template. If the template has no "%1$s", index
            // is -1, setSpan throws, and the catch returns unstyled text.
            int index = content.indexOf("%1$s");
            String fullStr = builder.context.getString(tipRes, builder.nickname);
            SpannableStringBuilder spStr = EmojiTextHelper.toSpannable(fullStr);
            StyleSpan colorSpan = new StyleSpan(Typeface.BOLD);
            // A null nickname throws here as well and takes the same fallback path.
            spStr.setSpan(colorSpan, index, index + builder.nickname.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return spStr;
        } catch (Exception e) {
            try {
                if (TextUtils.isEmpty(builder.nickname)) {
                    // The second attempt fills an empty nickname with the current app id before
                    // formatting.
                    builder.nickname = UserAccountManager2.getInstance().getCurrentAppId();
                }
                return EmojiTextHelper.toSpannable(builder.context.getString(tipRes, builder.nickname));
            } catch (Exception e1) {
                // As a last resort, formatting uses a single space when the nickname is still
                // empty.
                String s = TextUtils.isEmpty(builder.nickname) ? " " : builder.nickname;
                return new SpannableStringBuilder(builder.context.getString(tipRes, s));
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private View createDeviceView(Device device, Context context) {
        // Inflated without a parent; its row layout params come from createItemParams when it is
        // added.
        View view = LayoutInflater.from(context).inflate(R.layout.item_device, null);
        ImageView icon = view.findViewById(butterknife.R.id.icon);
        TextView deviceName = view.findViewById(R.id.device_name);
        TextView deviceWhere = view.findViewById(R.id.device_where);
        TextView deviceTime = view.findViewById(R.id.device_time);
        int iconRes = SettingDisplayUtil.getDeviceIcon(device);
        icon.setImageResource(iconRes);
        // Shown as "model,os", with the IP and its location on the next line.
        deviceName.setText(device.getDeviceModel() + "," + device.getOs());
        deviceWhere.setText(device.getIp() + " " + device.getIpAddress());
        deviceTime.setText(DateUtils2.formatDateTime(device.getTimestamp()));
        return view;
    }

    @Override
    public void dismiss() {
        // messageLayout is null if onCreate never ran. Removing the listener stops the height cap
        // from firing after the dialog closes.
        if (messageLayout != null) {
            messageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }
        setContentView(R.layout.dialog_new_device);
        if (window != null) {
            // Width is 90% of the display; the message area's own cap limits the height.
            window.setLayout((int) (ScreenUtils.getDisplayWidth(getContext()) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        initViews();
    }

    private LinearLayout.LayoutParams createItemParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows are full width and 10 dp apart.
        params.bottomMargin = BaseAndroidUtilities.dp(10f);
        return params;
    }

    void updateDevices(List<Device> devices) {
        // addDevices appends into the list first given to the builder, so a caller-owned list
        // grows too. The rebind then redraws every row.
        builder.addDevices(devices);
        bind(builder);
    }

    Context getBuilderContext() {
        return builder.context;
    }

    /**
     * Holds the dialog settings. Every create() builds a new dialog from this one builder, and
     * bind may write a default title and nickname back into it.
     */
    public static class Builder {
        private final Context context;
        private long userId;
        private List<Device> devices;
        private String message;
        private String nickname;
        private DialogInterface.OnCancelListener cancelListener;
        private String title;
        private boolean cancelable = true;
        private boolean recentLogin;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setRecentLogin(boolean recentLogin) {
            this.recentLogin = recentLogin;
            return this;
        }

        public Builder setDevices(List<Device> devices) {
            this.devices = devices;
            return this;
        }

        /**
         * Each call creates and shows a new dialog.
         */
        public void show() {
            create().show();
        }

        public Builder setMessageRes(@StringRes int message) {
            // The string is resolved immediately with the builder's context.
            this.message = context.getString(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setTitleRes(@StringRes int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public Builder setNickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder addDevices(List<Device> devices) {
            // With no list yet, the given list is used as is rather than copied.
            if (this.devices == null) {
                this.devices = devices;
            } else {
                this.devices.addAll(devices);
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * bind here only stores the builder, since views do not exist until onCreate.
         */
        public NewDeviceDialog create() {
            NewDeviceDialog dialog = new NewDeviceDialog(context);
            dialog.bind(this);
            return dialog;
        }
    }
}
