/*
 * Centered dialog where the user picks what kind of group to create, then launches
 * GroupCreateActivity with that choice. onCreateView builds the view through createDialogView,
 * which sizes the window, tints every option panel with the theme color, fills the topic panel
 * through setTopicOpen and wires the clicks in bindListeners. Tapping a collapsed option calls
 * applyMode, which expands that option's description, collapses the rest and records selectedType,
 * anonymous and topicMode. Inside the topic panel, setTopicOpen switches between two chips and
 * also writes selectedType. The Next button hands those three fields to the activity; they are the
 * dialog's only output.
 */
package com.im.chat.group.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.im.R;
import com.im.chat.group.activity.GroupCreateActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.ViewUtils;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.manager.SettingManager;

public class GroupCreateDialog extends DialogFragment {

    private final String TAG = GroupCreateDialog.class.getSimpleName();

    /**
     * Each option has an expanded description panel (…DesGroup) and a collapsed tappable panel
     * (shrink…). applyMode sets the visibility of all eight at once.
     */
    private ViewGroup encryptionDesGroup;
    private ViewGroup superGroupDesGroup;
    private ViewGroup shrinkEncryptionGroup;
    private ViewGroup shrinkSuperGroup;
    private ViewGroup encryptionAnonyDesGroup;
    private ViewGroup shrinkEncryptionAnonyGroup;
    private ViewGroup topicDesGroup;
    private ViewGroup shrinkTopicGroup;

    // 话题的内容
    private TextView topicEncryptionText;
    /**
     * The two selectable chips of the topic panel, plus three description texts that setTopicOpen
     * rewrites on every chip change.
     */
    private TextView topicSuperText;
    private TextView topicDesAboveText;
    private TextView topicDesAbove2Text;
    private TextView topicDesBelowText;

    /**
     * True means the first chip (type 0) is chosen. It starts true, so a tap on the collapsed
     * topic panel maps to type 0 until the second chip is picked.
     */
    private boolean topicOpen = true;       // 话题选中
    /**
     * Holds 0 or 1 and is written by both setTopicOpen and applyMode, so the last call wins.
     * Opening the dialog sets 0; tapping the second topic chip then sets 1 without touching
     * anonymous or topicMode.
     */
    private int selectedType = 0;          // 选中的类型
    private boolean anonymous;             // 是否匿名
    private boolean topicMode;             // 是否话题模式
    /**
     * Read once when the fragment is constructed; used for the SettingManager and
     * AppearanceManager theme-color lookups.
     */
    private final long userId = CurrentUser.getUserId();

    /**
     * Runs from onCreateView, which DialogFragment calls after onCreateDialog, so getDialog()
     * already has a window here. The width is fixed at 93% of the display; the height starts as
     * WRAP_CONTENT and is replaced after the first layout.
     */
    private View createDialogView(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_group_create, null);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        // Example: on a 1080 px wide display, (int) (1080 * 0.93f) gives a window width of 1004
        // px.
        getDialog().getWindow().setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.93f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_common);

        encryptionDesGroup = dialogView.findViewById(R.id.vg_encryption_des);
        shrinkEncryptionGroup = dialogView.findViewById(R.id.vg_shrink_encryption_group);
        superGroupDesGroup = dialogView.findViewById(R.id.vg_super_group_des);
        shrinkSuperGroup = dialogView.findViewById(R.id.vg_shrink_super_group);
        encryptionAnonyDesGroup = dialogView.findViewById(R.id.vg_encryption_anony_des);
        shrinkEncryptionAnonyGroup = dialogView.findViewById(R.id.vg_shrink_encryption_anony_group);
        topicDesGroup = dialogView.findViewById(R.id.vg_topic_des);
        shrinkTopicGroup = dialogView.findViewById(R.id.vg_shrink_topic_group);

        topicEncryptionText = dialogView.findViewById(R.id.tv_topic_encryption);
        topicSuperText = dialogView.findViewById(R.id.tv_topic_super);

        topicDesAboveText = dialogView.findViewById(R.id.tv_topic_des_above);
        topicDesAbove2Text = dialogView.findViewById(R.id.tv_topic_des_above2);
        topicDesBelowText = dialogView.findViewById(R.id.tv_topic_des_below);

        // 设置主题颜色
        ViewUtils.setBackgroundTint(encryptionDesGroup, SettingManager.getInstance(userId).getThemeColor());
        ViewUtils.setBackgroundTint(shrinkEncryptionGroup, SettingManager.getInstance(userId).getThemeColor());
        ViewUtils.setBackgroundTint(superGroupDesGroup, SettingManager.getInstance(userId).getThemeColor());
        ViewUtils.setBackgroundTint(shrinkSuperGroup, SettingManager.getInstance(userId).getThemeColor());
        ViewUtils.setBackgroundTint(encryptionAnonyDesGroup, SettingManager.getInstance(userId).getThemeColor());
        ViewUtils.setBackgroundTint(shrinkEncryptionAnonyGroup, SettingManager.getInstance(userId).getThemeColor());
        ViewUtils.setBackgroundTint(topicDesGroup, SettingManager.getInstance(userId).getThemeColor());
        ViewUtils.setBackgroundTint(shrinkTopicGroup, SettingManager.getInstance(userId).getThemeColor());
        // force is needed because topicOpen already starts true. Without it, setTopicOpen would
        // return early and the chips and description texts would stay unstyled and empty.
        setTopicOpen(true, true); // 默认选中端到端加密区
        bindListeners(dialogView);

        ViewGroup root = dialogView.findViewById(R.id.vg_content);
        // Runs once after the first layout. It resizes the window to the measured height of
        // vg_content plus the dp_73 dimension, keeping the 93% width.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Unregistering first keeps this to a single run. Later visibility changes from
                // applyMode do not resize the window through this listener.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getDialog().getWindow().setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.93f),
                        root.getHeight() + context.getResources().getDimensionPixelSize(R.dimen.dp_73));
            }
        });
        AppearanceHelper.applyFontScale(dialogView.findViewById(com.dorlalor.im.R.id.root), 1.0f);
        return dialogView;
    }

    /**
     * Maps each collapsed panel to an applyMode call: encryption (0, plain), super (1), anonymous
     * (0, anonymous), topic (type from the current chip, topic mode). Cancel only dismisses; Next
     * dismisses and starts the creation activity.
     */
    private void bindListeners(View dialogView) {
        shrinkEncryptionGroup.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                applyMode(0, false, false);
            }
        });

        shrinkSuperGroup.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                applyMode(1, false, false);
            }
        });

        shrinkEncryptionAnonyGroup.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                applyMode(0, true, false);
            }
        });

        shrinkTopicGroup.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Topic mode takes its type from the chip last chosen in setTopicOpen. For
                // example, if the second chip is selected, this becomes applyMode(1, false, true).
                applyMode(topicOpen ? 0 : 1, false, true);
            }
        });

        dialogView.findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupCreateDialog.this.dismiss();
            }
        });

        dialogView.findViewById(R.id.tv_next).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupCreateDialog.this.dismiss();

                // selectedType, anonymous and topicMode are read at click time, so they reflect
                // the latest applyMode or setTopicOpen call.
                getContext().startActivity(GroupCreateActivity.createIntent(getContext(), selectedType, anonymous, topicMode));

            }
        });

        topicEncryptionText.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                setTopicOpen(true, false);
            }
        });

        topicSuperText.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                setTopicOpen(false, false);
            }
        });

        ViewGroup root = dialogView.findViewById(R.id.vg_content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getDialog().getWindow().setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.93f),
                        root.getHeight() + root.getContext().getResources().getDimensionPixelSize(R.dimen.dp_73));
            }
        });
    }

    /**
     * Builds a rounded chip background. For true, it uses a translucent theme-color fill with a
     * solid theme-color stroke. For false, it derives both fill and stroke from the prompt_text
     * color. The stroke width is dp_05 and the corner radius is dp_20.
     */
    private Drawable createBackground(boolean imageBackground) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        Resources resources = getContext().getResources();
        int themeColor = imageBackground ? AppearanceManager.getThemeColor(userId) : resources.getColor(R.color.prompt_text);
        // Keeps the low 24 RGB bits and forces the alpha byte to 0x19. Example: a theme color
        // 0xFF2196F3 gives a fill of 0x192196F3, while the selected chip's stroke stays
        // 0xFF2196F3.
        int backColor = (0x19000000 | (0xffffff & themeColor));
        int borderColor = imageBackground ? themeColor : backColor;
        gradientDrawable.setColor(backColor);
        gradientDrawable.setStroke(resources.getDimensionPixelSize(R.dimen.dp_05), borderColor);
        gradientDrawable.setCornerRadius(resources.getDimensionPixelSize(R.dimen.dp_20));
        return gradientDrawable;
    }

    /**
     * open=true selects the first chip (type 0) and false selects the second (type 1). Without
     * force, choosing the chip that is already selected returns after updating selectedType only,
     * so no view is restyled.
     */
    private void setTopicOpen(boolean open, boolean force) {
        // Written before the early return. After applyMode(1, false, false), tapping the
        // already-selected first chip still sets selectedType back to 0 without any visual change.
        selectedType = open ? 0 : 1;
        if (!force) {
            if (this.topicOpen == open)
                return;
        }
        this.topicOpen = open;
        String tipTopicOpen;
        String tipTopic;
        TextView selectedTextView;
        TextView unSelectedTextView;

        int themeColor = AppearanceManager.getThemeColor(userId);
        Resources resources = getContext().getResources();
        // The first two description lines (the open tip and the TLS tip) are the same for both
        // chips. Only tipTopic, the lower text, differs: four newline-joined strings for the first
        // chip and three for the second.
        String tipTls = resources.getString(R.string.cts_tip_tls);
        tipTopicOpen = resources.getString(R.string.topic_open_tip);
        if (open) {
            selectedTextView = topicEncryptionText;
            unSelectedTextView = topicSuperText;
            tipTopic = resources.getString(R.string.cts_member_limit) + "\n" +
                    resources.getString(R.string.cts_tip_ete) + "\n" +
                    resources.getString(R.string.cts_tip_limit) + "\n" +
                    resources.getString(R.string.cts_private);
        } else {
            selectedTextView = topicSuperText;
            unSelectedTextView = topicEncryptionText;

            tipTopic = resources.getString(R.string.cts_member_limit_super) + "\n" +
                    resources.getString(R.string.cts_msg_view_range_tip) + "\n" +
                    resources.getString(R.string.cts_private_publicity);
        }

        // The selected chip gets the theme-tinted background and theme text color. The other chip
        // gets the neutral background and the secondary title color, so each switch restyles both
        // chips.
        selectedTextView.setBackground(createBackground(true));
        selectedTextView.setTextColor(themeColor);
        unSelectedTextView.setBackground(createBackground(false));
        unSelectedTextView.setTextColor(resources.getColor(R.color.title_font_secondary));

        topicDesAboveText.setText(tipTopicOpen);
        topicDesAbove2Text.setText(tipTls);
        topicDesBelowText.setText(tipTopic);
    }

    /**
     * isTopic is tested first, so in topic mode type does not affect visibility but is still
     * stored. Otherwise, type 0 splits on isAnony and any other type value takes the super branch.
     * Every branch sets all eight panels, showing one description and hiding only that option's
     * collapsed panel. Example: (0, true, false) shows the anonymous description and leaves the
     * encryption, super and topic collapsed panels visible.
     */
    private void applyMode(int type, boolean isAnony, boolean isTopic) {
        if (isTopic) {
            encryptionAnonyDesGroup.setVisibility(View.GONE);
            superGroupDesGroup.setVisibility(View.GONE);
            encryptionDesGroup.setVisibility(View.GONE);
            topicDesGroup.setVisibility(View.VISIBLE);
            shrinkEncryptionAnonyGroup.setVisibility(View.VISIBLE);
            shrinkSuperGroup.setVisibility(View.VISIBLE);
            shrinkEncryptionGroup.setVisibility(View.VISIBLE);
            shrinkTopicGroup.setVisibility(View.GONE);
        } else if (type == 0) { // 普通群聊
            if (isAnony) { // 匿名群
                encryptionAnonyDesGroup.setVisibility(View.VISIBLE);
                superGroupDesGroup.setVisibility(View.GONE);
                encryptionDesGroup.setVisibility(View.GONE);
                topicDesGroup.setVisibility(View.GONE);
                shrinkEncryptionAnonyGroup.setVisibility(View.GONE);
                shrinkSuperGroup.setVisibility(View.VISIBLE);
                shrinkEncryptionGroup.setVisibility(View.VISIBLE);
                shrinkTopicGroup.setVisibility(View.VISIBLE);
            } else { // 加密群
                encryptionDesGroup.setVisibility(View.VISIBLE);
                superGroupDesGroup.setVisibility(View.GONE);
                encryptionAnonyDesGroup.setVisibility(View.GONE);
                topicDesGroup.setVisibility(View.GONE);
                shrinkEncryptionGroup.setVisibility(View.GONE);
                shrinkSuperGroup.setVisibility(View.VISIBLE);
                shrinkEncryptionAnonyGroup.setVisibility(View.VISIBLE);
                shrinkTopicGroup.setVisibility(View.VISIBLE);
            }
        } else { // 超级群
            superGroupDesGroup.setVisibility(View.VISIBLE);
            encryptionDesGroup.setVisibility(View.GONE);
            encryptionAnonyDesGroup.setVisibility(View.GONE);
            topicDesGroup.setVisibility(View.GONE);
            shrinkSuperGroup.setVisibility(View.GONE);
            shrinkEncryptionGroup.setVisibility(View.VISIBLE);
            shrinkEncryptionAnonyGroup.setVisibility(View.VISIBLE);
            shrinkTopicGroup.setVisibility(View.VISIBLE);
        }
        // Stored after the panels are updated; the Next handler reads these three fields when it
        // builds the activity intent.
        anonymous = isAnony;
        selectedType = type;
        topicMode = isTopic;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // setStyle runs before super.onCreateDialog so that the DialogNoWindowAnim theme is used
        // for the dialog that super creates.
        setStyle(STYLE_NORMAL, R.style.DialogNoWindowAnim);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater argument goes unused; the view is built from this fragment's context so
        // that createDialogView can also size the window.
        return createDialogView(getContext());
    }
}
