/*
 * Lets the user tune note font size, line height and paragraph spacing with three seek bars and
 * previews the result on sample text. Every progress change writes the value to NoteSettings for
 * accountId and re-renders the sample through applyExampleStyle. The reset button moves the bars
 * to 3, 3 and 5 and refreshes the sample itself. The toolbar's done view has a debounced handler
 * that does nothing.
 */
package com.im.notebook.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.connection.ManagerRegistry;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StringUtils2;
import com.dorlalor.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.main.CurrentUser;
import com.im.notebook.ui.view.SeekBarView;
import com.im.notebook.utils.NoteSettings;

/**
 * The note setting page. This activity provides controls for font size,
 * spacing and related display preferences for the notebook.
 */
public class NoteSettingActivity extends BaseUI implements SeekBar.OnSeekBarChangeListener {
    private SeekBarView spaceSeekBar;
    private AppCompatTextView exampleView;
    private AppCompatTextView exampleTitleView;
    private SeekBarView fontSeekBar;
    private SeekBarView heightSeekBar;

    private void setupToolbar() {
        setupToolbarWithConfig(R.id.toolbar, new DefaultTitleBarBuilder());
        TextView title = (TextView) getToolbar().findViewById(com.im.R.id.tv_toolbar_title);
        title.setText(com.im.R.string.settings);

        TextView done = (TextView) getToolbar().findViewById(R.id.action_bar_right_clickable_textview);
        done.setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View view) {

            }
        });
    }

    private void initViews() {
        exampleView = (AppCompatTextView) findViewById(com.im.R.id.example_view);
        exampleTitleView = findViewById(com.im.R.id.example_title);

        fontSeekBar = (SeekBarView) findViewById(com.im.R.id.font_seekbar);
        fontSeekBar.setOnSeekBarChangeListener(this);
        // setProgressAndMax takes the maximum first and the saved value second; each bar is filled
        // from the value stored for accountId.
        fontSeekBar.setProgressAndMax(NoteSettings.getMaxFontSize(),NoteSettings.getFontSize(accountId));


        heightSeekBar = (SeekBarView) findViewById(com.im.R.id.height_seekbar);
        heightSeekBar.setOnSeekBarChangeListener(this);
        heightSeekBar.setProgressAndMax(NoteSettings.MAX_SIZE,NoteSettings.getHeightSize(accountId));

        spaceSeekBar = (SeekBarView) findViewById(com.im.R.id.space_seekbar);
        spaceSeekBar.setOnSeekBarChangeListener(this);
        spaceSeekBar.setProgressAndMax(NoteSettings.getMaxSpaceSize(),NoteSettings.getSpaceSize(accountId));

        TextView title= (TextView) findViewById(com.im.R.id.example_title);
        title.setText(StringUtils2.getStringResource(com.im.R.string.ns_rocks));

        findViewById(com.im.R.id.reset_all).setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View view) {
                // These reset positions go through setProgress, and refreshExample is then called
                // directly so the sample updates even if no change callback fires.
                fontSeekBar.setProgress(3);
                heightSeekBar.setProgress(3);
                spaceSeekBar.setProgress(5);
                refreshExample();
            }
        });

        refreshExample();
    }
    public static void launch(Context context) {
        Intent intent = new Intent(context, NoteSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void refreshExample() {
        applyExampleStyle(this.exampleView);
    }


    /**
     * Derives sizes from the font setting. For example, a setting of 3 gives 15 sp body text and a
     * 19 dp bold title. Extra line spacing is the body size times getLineHeight; a multiplier of
     * 0.5 would add 7.5 px.
     */
    private void applyExampleStyle(AppCompatTextView tv) {
        float bold = (float) (NoteSettings.getFontSize(accountId) + 16);
        float normal = (float) (NoteSettings.getFontSize(accountId) + 12);
        float lineHeight = normal * NoteSettings.getLineHeight(accountId);
        float spacing = NoteSettings.getParagraphSpacing(accountId);

        tv.setTextSize(normal);
        tv.setLineSpacing(lineHeight, 1.0f);

        StringBuilder builder = new StringBuilder(getString(com.im.R.string.ns_rocks));
        // Every newline is followed by a carriage return. That second character is the slot the
        // loop below covers with a spacer, so the title separator and each newline in the example
        // text need it.
        builder.append("\n\r");
        builder.append(getString(com.im.R.string.note_setting_example).replaceAll("\n", "\n\r"));
        int firstLine = builder.indexOf("\n");
        Spannable spannable = new SpannableString(builder);
        // make the first line bold
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, firstLine, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan((int) bold, true), 0, firstLine, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The loop walks each newline and puts a transparent ImageSpan over the following
        // character; the span's height sets the paragraph gap. For example, a 40 px line height
        // and spacing 1 give a 60 px gap. indexOf returns -1 once no newline is left, which ends
        // the loop and applies the text.
        int i = 0;
        while (true) {
            i = builder.indexOf("\n", i);
            if (i <= 0) {
                tv.setText(spannable);
                return;
            } else {
                // space paragraph
                float sizeDp = tv.getLineHeight() * (spacing + 0.5f);
                Drawable d = new ColorDrawable(Color.TRANSPARENT);
                d.setBounds(0, 0, 1, (int) sizeDp);
                ImageSpan span = new ImageSpan(d);
                spannable.setSpan(span, i + 1, i + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i++;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        transactionAllowed = ManagerRegistry.INSTANCE.isScreenLocked();
        super.onCreate(savedInstanceState);
        setContentView(com.im.R.layout.activity_note_setting);

        accountId = ManagerRegistry.INSTANCE.isScreenLocked() ? 1L : CurrentUser.getUserId();
        setupToolbar();
        initViews();

    }

    /**
     * Persists the value for whichever bar moved and then redraws the sample. This happens for
     * programmatic changes as well as user drags.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogUtils.debug("signal--", "onProgressChanged: " + progress);
        if (seekBar == fontSeekBar) {
            NoteSettings.setFontSize(accountId, progress);
        } else if (seekBar == heightSeekBar) {
            NoteSettings.setHeightSize(accountId, progress);
        } else if (seekBar == spaceSeekBar) {
            NoteSettings.setSpaceSize(accountId, progress);
        }
        refreshExample();

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    @Override
    protected void onSwipeFinish() {
        super.onSwipeFinish();
        finish();
    }
}
