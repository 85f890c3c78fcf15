/*
 * Screen for creating or editing a color theme, with a live chat preview. onCreate loads the theme
 * passed in the "data" extra, or the current theme when none is passed, into the color picker,
 * then wires the views in initViews. Each picker change rebuilds the preview's appearance with the
 * picker's theme. Segment selection switches the picker between mode 0 (theme) and mode 1
 * (bubble). The confirm button applies the theme, updates the history list and finishes with a
 * result telling whether a new entry was added.
 */
package com.im.setting.appearance.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.widget.segment.Segmenter;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppAppearance;
import com.im.setting.appearance.AppearanceDefaults;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.ColorThemeBean;
import com.im.setting.appearance.widget.ChatBackgroundDrawable;
import com.im.setting.appearance.widget.CustomColorPickerWidget;
import com.im.setting.appearance.widget.preview.FakeMessageContainer;

import java.util.ArrayList;
import java.util.List;

public class SettingColorThemeActivity extends BaseUI {

    /**
     * Read once when the activity is constructed; every AppearanceManager call here uses this
     * account.
     */
    private final long accountId = CurrentUser.getUserId();
    private ImageView backgroundImage;
    private CustomColorPickerWidget colorPicker;
    private TextView confirmButton;
    /**
     * 需要修改的，若为空，则表示添加原始对象。
     */
    private ColorThemeBean originalTheme;
    private FakeMessageContainer previewContainer;

    public static void dispatchSegmentSelected(SettingColorThemeActivity activity, Segmenter segmenter,
                                               Segmenter.SegmentItem item) {
        activity.handleSegmentSelected(segmenter, item);
    }

    /**
     * Must run after onCreate has found the views, since it uses the confirm button, picker and
     * background image. The segmenter listener is attached even when the segment group is hidden
     * outside bubble mode.
     */
    private void initViews() {
        confirmButton.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View v) {
                saveColorTheme();
            }
        });
        if(AppearanceManager.getInstance(accountId).isBubbleMode()) {
            ChatBackgroundDrawable drawable = AppearanceManager.getInstance(accountId).getChatBackgroundWidget();
            if (backgroundImage != null) {
                backgroundImage.setImageDrawable(drawable);
            }
        } else {
            findViewById(R.id.radioGroup).setVisibility(View.GONE);
        }

        colorPicker.setOnColorChangedListener(color ->
                onPreviewColorChanged(color));


        final Segmenter segmenter = findViewById(R.id.radioGroup);
        segmenter.setOnSegmentSelectedListener(new ColorThemeSegmentListener(this, segmenter));
    }
    /**
     * Applies the picker's theme, then edits a copy of the history. A new theme, or an edit of a
     * built-in default, is inserted at the front. An edit of a saved theme replaces the first
     * entry equal to it by color. If that entry is not found, the history is saved unchanged. The
     * boolean "data" result extra reports whether an entry was added.
     */
    private void saveColorTheme() {

        ColorThemeBean theme = colorPicker.getColorTheme();
        AppearanceManager.getInstance(accountId).applyColorTheme(theme);
        List<ColorThemeBean> colors = new ArrayList<>(AppearanceManager.getInstance(accountId).getColorThemeHistory());
        //需要添加
        boolean needAdd = AppearanceDefaults.colorThemes.contains(originalTheme) || originalTheme == null;
        if (needAdd) {
            colors.add(0, theme);
        } else {
            int indexOf = colors.indexOf(originalTheme);
            if (indexOf != -1) {
                colors.set(indexOf, theme);
            }

        }
        AppearanceManager.getInstance(accountId).saveColorThemeHistory(colors);
        setResult(RESULT_OK, new Intent().putExtra("data", needAdd));
        finish();
    }


    /**
     * Pushes the color into the picker before reading its theme, so the theme reflects the new
     * color. The confirm text is tinted only in theme mode. The preview is rebuilt from the stored
     * appearance with only the theme swapped, so text sizes, bubble mode and corners stay as
     * saved.
     */
    private void onPreviewColorChanged(int color) {
        colorPicker.setChangedColor(color);
        ColorThemeBean theme = colorPicker.getColorTheme();

        int type = colorPicker.getColorModeType();
        // 0: theme mode
        if (type == 0) {
            confirmButton.setTextColor(color);
        }

        //更新preview背景
        AppAppearance rawAppearance = AppearanceManager.getInstance(accountId).createAppAppearance();
        AppAppearance newAppearance = new AppAppearance(
                rawAppearance.rawListTextSize,
                rawAppearance.rawChatTextSize,
                rawAppearance.textSizeFollowSystem,
                rawAppearance.bubbleMode,
                theme,
                rawAppearance.rawMessageCorners
        );
        previewContainer.applyAppearance(newAppearance);
    }

    /**
     * Maps the selected segment view to the picker mode; any other id leaves the mode unchanged.
     */
    private void handleSegmentSelected(Segmenter segmenter, Segmenter.SegmentItem item) {
        int memberId = segmenter.getSelectedViewId();
        // 0: theme mode, 1: bubble mode
        if (memberId == R.id.rbTheme) {
            colorPicker.setColorModeType(0);
        } else if (memberId == R.id.rbBubble) {
            colorPicker.setColorModeType(1);
        }
    }

    /**
     * theme may be null, which opens the screen to add a new theme; the caller receives the result
     * under requestCode.
     */
    public static void start(final Activity activity, ColorThemeBean theme, int requestCode) {
        Intent intent = new Intent(activity, SettingColorThemeActivity.class);
        intent.putExtra("data", theme);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_color_theme_activity);

        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.setting_appearance_color_theme;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);


        backgroundImage = findViewById(R.id.content_bg);

        colorPicker = findViewById(R.id.customColorPickerWidget);
        previewContainer = findViewById(R.id.preview);
        previewContainer.applyChatAppearance(accountId, false);

        confirmButton = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        confirmButton.setText(R.string.common_set);
        originalTheme = (ColorThemeBean) getIntent().getSerializableExtra("data");
        // The picker gets a clone, so it works on a separate object from originalTheme, which
        // saveColorTheme later looks up in the history by value.
        colorPicker.setColorTheme(originalTheme != null ? originalTheme.clone() :
                AppearanceManager.getInstance(accountId).getColorTheme(true));
        initViews();

    }
}
