/*
 * Settings screen with three switches that choose whether chat photos are saved for contacts,
 * non-contacts and groups, each backed by a flag in SettingsManager. onCreate inflates the layout,
 * lets ButterKnife fill the switch fields, then sets up the title bar and the switches. Each
 * switch starts from its stored flag, and every later toggle is written back through
 * onCheckedChanged, which dispatches on the view id.
 */
package com.im.setting.dataManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.widget.MNewUISwitchButton;

public class SaveChatPhotoActivity extends BaseUI implements MNewUISwitchButton.OnCheckedChangeListener {

    public static void start(Context context) {
        // A null context makes this a no-op instead of a failure.
        if (context == null) return;

        Intent starter = new Intent(context, SaveChatPhotoActivity.class);
        context.startActivity(starter);

    }

    @BindView(R.id.mn_for_contact)
    MNewUISwitchButton mnForContact;
    @BindView(R.id.mn_for_non_contact)
    MNewUISwitchButton mnForNoneContact;
    @BindView(R.id.mn_for_group)
    MNewUISwitchButton mnForGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_settings_save_chat_photo);
        // Must follow setContentView, because binding looks the switches up in the inflated
        // layout.
        ButterKnife.bind(this);

        initViews();
    }


    private void initViews() {
        setupToolbar();
        bindSwitchStates();
    }

    private void bindSwitchStates() {
        SettingsManager settingsManager = SettingsManager.getInstance();

        // States are set before the listeners are attached, so restoring them does not pass
        // through onCheckedChanged and write back.
        mnForContact.setChecked(settingsManager.isSaveForContact());
        mnForNoneContact.setChecked(settingsManager.isSaveForNonContact());
        mnForGroup.setChecked(settingsManager.isSaveForGroup());

        mnForContact.setChangedListener(this);
        mnForNoneContact.setChangedListener(this);
        mnForGroup.setChangedListener(this);

    }

    private void setupToolbar() {
        TitleBarBuilder titleBuilder = new DefaultTitleBarBuilder();
        titleBuilder.titleRes = R.string.setting_save_chat_pic;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBuilder);
    }


    @Override
    public void onCheckedChanged(View buttonView, boolean isChecked) {
        SettingsManager settingsManager = SettingsManager.getInstance();
        // Ids not listed here fall through without effect.
        switch (buttonView.getId()) {
            case R.id.mn_for_contact:
                settingsManager.setSaveForContact(isChecked);
                break;
            case R.id.mn_for_non_contact:
                settingsManager.setSaveForNonContact(isChecked);
                break;
            case R.id.mn_for_group:
                settingsManager.setSaveForGroup(isChecked);
                break;
        }
    }

}
