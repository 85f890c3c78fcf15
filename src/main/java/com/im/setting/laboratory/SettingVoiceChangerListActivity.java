/*
 * Lets the user pick a VoiceTuning for chat or for calls, chosen by the VOICE_MENU extra, which
 * defaults to chat. The list holds every VoiceTuning value, minus Slow for the call menu, with the
 * stored choice preselected. A tap saves the ordinal in UserSpManager, redraws the selection,
 * sends EVENT_CHAT_VOICE_CHANGE for the current user and closes the screen after 150 ms.
 */
package com.im.setting.laboratory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.main.CurrentUser;
import com.im.setting.adapter.VoiceTuningAdapter;
import com.im.user.uinfo.UserSpManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingVoiceChangerListActivity extends BaseUI {

    /**
     * Sent in the VOICE_MENU extra; any value other than CHAT_VOICE_MENU is treated as the call
     * menu.
     */
    public static int CHAT_VOICE_MENU = 1;
    public static int CALL_VOICE_MENU = 2;

    private static final String EXTRA_VOICE_MENU = "VOICE_MENU";


    private int menuType;

    /**
     * Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to allow remove
     * below.
     */
    private List<VoiceTuning> buildTuningList() {
        /**
         * 对于 slow, (1) 聊天支持； 通话时不支持 （注意语音通话）
         */
        final List<VoiceTuning> filterTunings = new ArrayList<>(Arrays.asList(VoiceTuning.values()));
        if (menuType != CHAT_VOICE_MENU) {
            filterTunings.remove(VoiceTuning.Slow);
        }
        return filterTunings;
    }

    private void initToolbar() {
        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        if (menuType == CHAT_VOICE_MENU)
            titleBarBuilder.titleRes = R.string.laboratory_chat_voice_changer;
        else
            titleBarBuilder.titleRes = R.string.call_voice_changer;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initList() {
        RecyclerView recyclerView = findViewById(R.id.voice_list);

        final VoiceTuningAdapter adapter = new VoiceTuningAdapter(buildTuningList());

        // The saved value is an ordinal of VoiceTuning, read from the chat or the call setting
        // according to menuType.
        int type;
        if (menuType == CHAT_VOICE_MENU)
            type = UserSpManager.getInstance().getChatVoiceChangerType();
        else
            type = UserSpManager.getInstance().getCallVoiceChangerType();
        VoiceTuning selected = VoiceTuning.values()[type];
        adapter.setSelectedTuning(selected);

        adapter.setListener(tuning -> onTuningSelected(adapter, tuning));

        recyclerView.setAdapter(adapter);
    }

    /**
     * Saves the ordinal, not the list position; for the call menu the list lacks Slow, so
     * positions and ordinals can differ and only the ordinal maps back through
     * VoiceTuning.values().
     */
    private void onTuningSelected(VoiceTuningAdapter adapter, VoiceTuning selected) {
        if (menuType == CHAT_VOICE_MENU)
            UserSpManager.getInstance().setChatVoiceChangerType(selected.ordinal());
        else
            UserSpManager.getInstance().setCallVoiceChangerType(selected.ordinal());

        adapter.setSelectedTuning(selected);
        adapter.notifyDataSetChanged();

        // The same event name is sent for both menus, so listeners are notified whichever setting
        // changed.
        com.zenlenix.utils.event.EventActionManager.sendEvent(new com.zenlenix.utils.event.EventActionManager
                .Event(CurrentUser.getUserId(), "EVENT_CHAT_VOICE_CHANGE"));
        // The 150 ms delay keeps the refreshed selection on screen briefly before finish closes
        // the activity.
        new Handler().postDelayed(this::finish, 150L);
    }

    public static void start(Activity activity, int type) {
        Intent starter = new Intent(activity, SettingVoiceChangerListActivity.class);
        starter.putExtra(EXTRA_VOICE_MENU, type);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_changer_list);

        // Read before initToolbar and initList, since both branch on menuType.
        menuType = getIntent().getIntExtra(EXTRA_VOICE_MENU, CHAT_VOICE_MENU);

        initToolbar();
        initList();
    }
}
