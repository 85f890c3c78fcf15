/*
 * Shows which voice-changer tuning is set for chat and for calls, and opens the list screen for
 * either one. The labels are read from UserSpManager in onResume, not onCreate, so a choice made
 * in the list screen is visible on return. Each stored type is an ordinal into
 * VoiceTuning.values(), and the label is that value's nameRes.
 */
package com.im.setting.laboratory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.user.uinfo.UserSpManager;

public class SettingVoiceChangerActivity extends BaseUI {

    private TextView chatVoiceTypeView;
    private TextView callVoiceTypeView;

    private void initToolbar() {
        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleRes = R.string.laboratory_voicechanger;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);
    }

    private void initViews() {
        chatVoiceTypeView = (TextView) findViewById(R.id.chat_voice_type_view);
        callVoiceTypeView = (TextView) findViewById(R.id.call_voice_type_view);

        // Each row opens the same list screen, with the menu constant telling it whether to read
        // and write the chat or the call setting.
        findViewById(R.id.chat_voice_layout).setOnClickListener(this::openChatVoicePicker);
        findViewById(R.id.call_voice_layout).setOnClickListener(this::openCallVoicePicker);
    }

    private void openChatVoicePicker(View v) {
        SettingVoiceChangerListActivity.start(SettingVoiceChangerActivity.this, SettingVoiceChangerListActivity.CHAT_VOICE_MENU);
    }

    private void openCallVoicePicker(View v) {
        SettingVoiceChangerListActivity.start(SettingVoiceChangerActivity.this, SettingVoiceChangerListActivity.CALL_VOICE_MENU);
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, SettingVoiceChangerActivity.class);
        context.startActivity(intent);
    }

    /**
     * The stored int is used directly as an index into VoiceTuning.values(), so it must be a valid
     * ordinal, which is what the list screen saves.
     */
    private void refreshVoiceLabels() {
        int chatVoiceMode = UserSpManager.getInstance().getChatVoiceChangerType();
        VoiceTuning chatTuning = VoiceTuning.values()[chatVoiceMode];
        chatVoiceTypeView.setText(chatTuning.nameRes);

        int callVoiceMode = UserSpManager.getInstance().getCallVoiceChangerType();
        VoiceTuning callTuning = VoiceTuning.values()[callVoiceMode];
        callVoiceTypeView.setText(callTuning.nameRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_changer);
        initToolbar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshVoiceLabels();
    }
}
