/*
 * Screen that plays one audio file whose path arrives in the launching intent, under a toolbar
 * with a close icon and a fixed title. start builds that intent. onCreate binds the view, then
 * init plays the file if it exists and sets up the toolbar.
 */
package com.im.notebook.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.connection.ManagerRegistry;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.main.CurrentUser;
import com.im.notebook.ui.view.AudioPlayView;
import com.im.setting.manager.SettingManager;

import java.io.File;

public class AudioPlayActivity extends BaseUI {

    @BindView(R.id.audio_play_view)
    AudioPlayView mAudioPlayView;
    /**
     * Intent extra holding the file path: start writes it and init reads it.
     */
    public static final String AUDIO_PATH_KEY = "INTENT_KEY_AUDIO";

    @Override
    protected boolean allowSwipe() {
        // Turns off BaseUI's swipe handling for this screen.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set from the lock-screen state before super.onCreate, so the base class already has it
        // during its own creation.
        transactionAllowed = ManagerRegistry.INSTANCE.isScreenLocked();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_play_layout);
        // Binding must come before init, which uses mAudioPlayView.
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupToolbar() {
        // The toolbar is only built when none exists yet, so a repeated call adds nothing.
        if(getToolbar() == null) {
            TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
            titleBarBuilder.navIconRes = R.drawable.audio_play_close_icon;
            setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar,titleBarBuilder);
            TextView title = getToolbar().findViewById(R.id.tv_toolbar_title);
            title.setText(R.string.audio_play_act_title);
            FrameLayout rightContainer = getToolbar().findViewById(R.id.fl_title_right);
            // Empties the right-hand slot of the title bar, so it shows no extra views.
            rightContainer.removeAllViews();
            // In dark mode the close icon is tinted white.
            if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources())) {
                getToolbar().getNavigationIcon().setTint(getResources().getColor(R.color.white_final));
            }
        }
    }

    public static final void start(Context context, String path) {
        Intent intent = new Intent();
        intent.putExtra(AUDIO_PATH_KEY, path);
        intent.setClass(context, AudioPlayActivity.class);
        context.startActivity(intent);
    }

    private void init(){
        String audioPath = getIntent().getStringExtra(AUDIO_PATH_KEY);
        // An empty path or a missing file leaves the player idle, but the toolbar is still set up.
        if(!TextUtils.isEmpty(audioPath) && new File(audioPath).exists()) {
            mAudioPlayView.play(audioPath,null);
        }
        setupToolbar();
    }
}
