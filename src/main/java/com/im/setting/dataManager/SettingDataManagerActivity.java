/*
 * Main data and storage settings screen. onCreate inflates the layout, then setupViews routes
 * clicks on every row through one listener to onClick, which opens the matching screen by view id,
 * and initSwitchImpl loads the toggles from SettingsManager and listens for changes, which are
 * written straight back. onResume rebuilds the cellular and Wi-Fi auto-download summaries and the
 * reset button's colour. The call-network and browser labels are refreshed from the results of the
 * two screens launched for result. The reset action restores the auto-download defaults only when
 * isAutoDownloadCustomized reports a difference.
 */
package com.im.setting.dataManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.CommonDialog;
import com.im.common.widget.MNewUISwitchButton;
import com.im.main.CurrentUser;
import com.im.setting.SettingBrowserActivity;
import com.im.setting.SettingPowerSavingActivity;
import com.im.setting.browser.BrowserInfo;
import com.im.setting.dataManager.downloadchatfile.DownloadCFActivity;
import com.im.setting.dataManager.indexman.IndexManRootActivity;
import com.im.setting.dataManager.syncfile.SyncFileActivity;
import com.im.setting.dataManager.syncfile.SyncFileManager;
import com.im.setting.dataManager.syncmsg.SyncMsgActivity;
import com.im.setting.manager.SettingManager;
import com.im.setting.search.ViewIdSearchableSettingsActivity;
import com.im.user.uinfo.UserAccountManager2;

public class SettingDataManagerActivity extends ViewIdSearchableSettingsActivity implements MNewUISwitchButton.OnCheckedChangeListener {
    /**
     * Request codes that let onActivityResult tell which of the two screens launched for result
     * has returned.
     */
    private static final int REQUEST_CALL_NET = 17;
    private static final int REQUEST_BROWSER = 18;

    private TextView tvUseCellular, tvUseWifi, tvResetAutoDownload, tvCurrentBrowser;

    private TextView callLessData;


    private LinearLayout llChatFile;
    private LinearLayout llChatIndexManager;

    private void initSwitchImpl() {
        MNewUISwitchButton mnSaveEditedMedia = (MNewUISwitchButton) findViewById(R.id.mn_save_edited_media);
        MNewUISwitchButton mnSaveChatCamera = (MNewUISwitchButton) findViewById(R.id.mn_save_chat_camera);
        MNewUISwitchButton mnAutoPlayLivePhoto = (MNewUISwitchButton) findViewById(R.id.mn_auto_play_live_photo);
        MNewUISwitchButton callOptimizedLine = (MNewUISwitchButton) findViewById(R.id.call_optimized_line);

        mnSaveEditedMedia.setChangedListener(this);
        mnSaveChatCamera.setChangedListener(this);
        mnAutoPlayLivePhoto.setChangedListener(this);
        callOptimizedLine.setChangedListener(this);

        mnSaveEditedMedia.setChecked(SettingsManager.getInstance().isSaveEditedMedia());
        mnSaveChatCamera.setChecked(SettingsManager.getInstance().isSaveChatCamera());
        mnAutoPlayLivePhoto.setChecked(SettingsManager.getInstance().isAutoPlayLivePhoto());
        callOptimizedLine.setChecked(SettingsManager.getInstance().isCallOptimizedLine());
        // Works only because setupViews has already looked up callLessData; an empty stored option
        // leaves its text as the layout sets it.
        updateCallLessDataText(SettingsManager.getInstance().getCallNetOption());
    }

    private void setupViews() {
        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleRes = R.string.setting_data_manager;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);

        tvUseCellular = (TextView) findViewById(R.id.tv_use_cellular);
        tvUseWifi = (TextView) findViewById(R.id.tv_use_wifi);
        tvResetAutoDownload = (TextView) findViewById(R.id.tv_reset_auto_download);

        llChatFile = (LinearLayout) findViewById(R.id.ll_chat_file);
        llChatIndexManager = (LinearLayout) findView(R.id.ll_chat_index_manager);

        callLessData = (TextView) findViewById(R.id.call_less_data);
        tvCurrentBrowser = (TextView) findView(R.id.tv_current_browser);

        // One listener instance is shared by every row, so onClick must tell the rows apart by
        // view id.
        final DebouncedClickListener<Object> dcl = new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View v) {
                SettingDataManagerActivity.this.onClick(v);
            }
        };
        findViewById(R.id.ll_storage_usage).setOnClickListener(dcl);
        findViewById(R.id.ll_network_usage).setOnClickListener(dcl);
        findViewById(R.id.ll_chat_record).setOnClickListener(dcl);
        findViewById(R.id.ll_chat_file).setOnClickListener(dcl);
        llChatIndexManager.setOnClickListener(dcl);
        tvResetAutoDownload.setOnClickListener(dcl);
        findViewById(R.id.ll_use_cellular).setOnClickListener(dcl);
        findViewById(R.id.ll_use_wifi).setOnClickListener(dcl);
        findViewById(R.id.ll_save_chat_pic).setOnClickListener(dcl);
        findViewById(R.id.layout_use_data_for_call).setOnClickListener(dcl);
        findViewById(R.id.ll_default_browser).setOnClickListener(dcl);
        findViewById(R.id.keep_message).setOnClickListener(dcl);
        // The GIF and video auto-play entries are handled as plain clicks, not switch changes;
        // onClick sends both to the power-saving screen.
        findViewById(R.id.mn_auto_play_gif).setOnClickListener(dcl);
        findViewById(R.id.mn_auto_play_video).setOnClickListener(dcl);
        findViewById(R.id.ll_power_saving).setOnClickListener(dcl);
        MNewUISwitchButton switchBtn = (MNewUISwitchButton) findViewById(R.id.mn_edit_markdown);
        switchBtn.setChangedListener(this);
        TextView markdownTip = (TextView) findViewById(R.id.tv_markdown_tip);
        String source = ApplicationUtil.getResString(R.string.setting_data_item_markdown_tip);
        // Falls back to the plain resource string when applyMarkdownSpans returns null.
        Spannable markdownSource = ChatMessageUtils.applyMarkdownSpans(source);
        if (markdownSource != null) {
            markdownTip.setText(markdownSource);
        } else {
            markdownTip.setText(source);
        }
        switchBtn.setChecked(SettingsManager.getInstance().isEditMarkdown());

        // Reads the selected browser from the per-user SettingManager, a different manager from
        // the SettingsManager singleton used for the other options.
        updateBrowserText();
    }

    private void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.ll_storage_usage) {
            CacheControlActivity.start(this);
        } else if (id == R.id.ll_network_usage) {
            NetUsageActivity.start(this);
        } else if (id == R.id.ll_chat_record) {
            SyncMsgActivity.start(this);
        } else if (id == R.id.ll_chat_file) {
            onChatFileClicked();
        } else if (id == R.id.ll_chat_index_manager) {
            openIndexManager();
        } else if (id == R.id.tv_reset_auto_download) {
            // Reset does nothing when the settings already match the defaults. Otherwise it writes
            // them and refreshes the summaries, which also repaints the button grey.
            if(isAutoDownloadCustomized()){
                resetAutoDownloadSettings();
                updateAutoDownloadSummary();
            }
        } else if (id == R.id.ll_use_cellular) {
            DataUsingControlActivity.start(this, 1);
        } else if (id == R.id.ll_use_wifi) {
            DataUsingControlActivity.start(this, 2);
        } else if (id == R.id.ll_save_chat_pic) {
            SaveChatPhotoActivity.start(this);
        } else if (id == R.id.layout_use_data_for_call) {
            // Opened for result; the chosen option comes back in onActivityResult under
            // REQUEST_CALL_NET.
            SettingCallNetActivity.start(this, REQUEST_CALL_NET);
        } else if (id == R.id.ll_default_browser) {
            SettingBrowserActivity.start(this, REQUEST_BROWSER);
        } else if (id == R.id.keep_message) {
            KeepMessageActivity.start(this);
        } else if (id == R.id.mn_auto_play_gif || id == R.id.mn_auto_play_video|| id == R.id.ll_power_saving) {
            SettingPowerSavingActivity.start(this);
        }
    }

    // True when the auto-download settings differ from their defaults
    private static boolean isAutoDownloadCustomized() {
        // Compares only six values with their defaults: roaming and background off, cellular and
        // Wi-Fi on, cellular mode 1 and Wi-Fi mode 2. Any difference returns true. The per-type
        // flags and maximum sizes are not compared, so changing only a size leaves the result
        // false. For example, if only the Wi-Fi mode is changed from 2 to 1, the last test returns
        // true.
        if (SettingsManager.getInstance().isRoamingAutoDownloadEnabled() || SettingsManager.getInstance().isBackgroundAutoDownloadEnabled() ||
                !SettingsManager.getInstance().isCellularAutoDownloadEnabled() || !SettingsManager.getInstance().isWifiAutoDownloadEnabled() ||
                SettingsManager.getInstance().getCellularAutoDownloadMode() != 1 ||
                SettingsManager.getInstance().getWifiAutoDownloadMode() != 2
        ) {
            return true;
        } else {
            return false;
        }
    }

    private void updateResetButtonColor() {
        if (isAutoDownloadCustomized()) {
            // Uses the user's theme colour to show that reset is available, and grey when there is
            // nothing to reset.
            tvResetAutoDownload.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        } else {
            tvResetAutoDownload.setTextColor(ContextCompat.getColor(this, R.color.gray_line2_image_browse));
        }
    }

    private void onClearConfirmed(DialogInterface dialog, int which) {
        // Sets both limits to 0, which the dialog in onChatFileClicked shows as the keep-forever
        // entry, then continues to the file screen.
        DataManagerConfig.getInstance().setPrivateChatMediaLimitTime(UserAccountManager2.getInstance().getUserId4(), 0);
        DataManagerConfig.getInstance().setGroupChatMediaLimitTime(UserAccountManager2.getInstance().getUserId4(), 0);
        openChatFileScreen();
    }

    private void onClearCancelled(DialogInterface dialog, int which) {
        // Ignoring the prompt leaves both limits as they are but still opens the file screen.
        openChatFileScreen();
    }

    private void onChatFileClicked() {
        int userPrivateValue = DataManagerConfig.getInstance().getPrivateChatMediaLimitTime(UserAccountManager2.getInstance().getUserId4());
        int userGroupValue = DataManagerConfig.getInstance().getGroupChatMediaLimitTime(UserAccountManager2.getInstance().getUserId4());
        // Both limits at 0 skips the dialog and goes straight to the file screen.
        if (userPrivateValue != 0 || userGroupValue != 0) {
            String[] userValues = {
                    getString(R.string.setting_keep_media_forever),
                    getString(R.string.setting_data_chat_one_month),
                    getString(R.string.setting_data_chat_one_week),
                    getString(R.string.setting_data_chat_one_day)
            };
            // The stored limits index userValues: 0 keep forever, 1 one month, 2 one week, 3 one
            // day. For example, private 2 and group 0 fill the message with the one-week and
            // keep-forever strings.
            String message = String.format(getString(R.string.setting_data_chat_limit_tips), userValues[userPrivateValue], userValues[userGroupValue]);
            // Both buttons end on the file screen; only the right button clears the limits first.
            new CommonDialog.Builder(this)
                    .setMessageText(message)
                    .setTitleText(getString(R.string.setting_keep_media))
                    .setRightButtonAction(R.string.setting_data_chat_never_clear, (dialog, which) -> {
                        onClearConfirmed(dialog, which);
                    })
                    .setLeftButtonRes(R.string.setting_data_chat_ignore, (dialog, which) -> {
                        onClearCancelled(dialog, which);
                    })
                    .setCancelable3(true)
                    .show();
        } else {
            // Opens the sync screen while this user's files are syncing, and the download screen
            // otherwise, the same choice that openChatFileScreen makes.
            if (SyncFileManager.getInstance(UserAccountManager2.getInstance().getUserId4()).isSyncing()) {
                SyncFileActivity.launch(llChatFile.getContext());
            } else {
                DownloadCFActivity.launch(llChatFile.getContext());
            }
        }
    }

    private void openIndexManager() {
        IndexManRootActivity.launch(this);
    }

    private static void resetAutoDownloadSettings() {
        // Writes the same values that isAutoDownloadCustomized compares, so it returns false
        // afterwards. It also restores every per-type flag to true and each maximum size.
        SettingsManager.getInstance().setCellularPhotoGroupAutoDownload(true);
        SettingsManager.getInstance().setCellularPhotoPrivateAutoDownload(true);

        SettingsManager.getInstance().setCellularPhotoMaxSize(1024);
        SettingsManager.getInstance().setCellularVideoGroupAutoDownload(true);
        SettingsManager.getInstance().setCellularVideoPrivateAutoDownload(true);
        SettingsManager.getInstance().setCellularVideoMaxSize(2560);
        SettingsManager.getInstance().setCellularFileGroupAutoDownload(true);
        SettingsManager.getInstance().setCellularFilePrivateAutoDownload(true);
        SettingsManager.getInstance().setCellularFileMaxSize(1024);
        SettingsManager.getInstance().setWifiPhotoGroupAutoDownload(true);
        SettingsManager.getInstance().setWifiPhotoPrivateAutoDownload(true);
        SettingsManager.getInstance().setWifiPhotoMaxSize(3072);

        SettingsManager.getInstance().setWifiVideoGroupAutoDownload(true);
        SettingsManager.getInstance().setWifiVideoPrivateAutoDownload(true);
        SettingsManager.getInstance().setWifiVideoMaxSize(15360);
        SettingsManager.getInstance().setWifiFileGroupAutoDownload(true);
        SettingsManager.getInstance().setWifiFilePrivateAutoDownload(true);
        SettingsManager.getInstance().setWifiFileMaxSize(3072);
        SettingsManager.getInstance().setCellularAutoDownloadEnabled(true);
        SettingsManager.getInstance().setWifiAutoDownloadEnabled(true);
        SettingsManager.getInstance().setRoamingAutoDownloadEnabled(false);
        SettingsManager.getInstance().setBackgroundAutoDownloadEnabled(false);
        SettingsManager.getInstance().setCellularAutoDownloadMode(1);
        SettingsManager.getInstance().setWifiAutoDownloadMode(2);
    }

    private void openChatFileScreen() {
        if (SyncFileManager.getInstance(UserAccountManager2.getInstance().getUserId4()).isSyncing()) {
            SyncFileActivity.launch(llChatFile.getContext());
        } else {
            DownloadCFActivity.launch(llChatFile.getContext());
        }
    }

    private void updateCallLessDataText(String data) {
        // An empty or unknown option leaves the label unchanged.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        if (TextUtils.equals("never", data)) {
            callLessData.setText(R.string.never_real);
        } else if (TextUtils.equals("mobile", data)) {
            callLessData.setText(R.string.mobile_network);
        } else if (TextUtils.equals("always", data)) {
            callLessData.setText(R.string.always);
        }
    }

    private void updateBrowserText(){
        BrowserInfo browserInfo = SettingManager.getInstance(CurrentUser.getUserId()).getBrowserSetting().getSelectedBrowser();
        tvCurrentBrowser.setText(browserInfo.getName());
    }


    @NonNull
    @Override
    public ViewGroup getScrollContainer() {
        // Returns the scroll root from the data_settings layout.
        return (ViewGroup) findViewById(R.id.scrollRoot);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_settings);
        // setupViews must come before initSwitchImpl, which writes to callLessData.
        setupViews();
        initSwitchImpl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made in screens that are not launched for
        // result, such as DataUsingControlActivity.
        updateAutoDownloadSummary();
    }

    public void updateAutoDownloadSummary() {
        // The colour update is posted to run on a later pass of the UI thread, while the summary
        // texts below are set right away.
        getWindow().getDecorView().post(() -> {
            updateResetButtonColor();
        });

        SettingsManager settingsManager = SettingsManager.getInstance();
        if (!settingsManager.isCellularAutoDownloadEnabled()) {
            tvUseCellular.setText(getString(R.string.setting_data_auto_download_disabled));
        } else {
            final int cellularImageMaxSize = settingsManager.getCellularPhotoMaxSize();
            final String cellularImageSizeStr = FormatUtils.formatSizeFloat(cellularImageMaxSize);
            // A type counts as on only when group or private download is enabled and its maximum
            // size is above 0.
            final boolean isCellularImageChecked = (settingsManager.isCellularPhotoGroupAutoDownload() || settingsManager.isCellularPhotoPrivateAutoDownload()) && cellularImageMaxSize > 0;

            final int cellularVideoMaxSize = settingsManager.getCellularVideoMaxSize();
            final String cellularVideoSizeStr = FormatUtils.formatSizeFloat(cellularVideoMaxSize);
            final boolean isCellularVideoChecked = (settingsManager.isCellularVideoGroupAutoDownload() || settingsManager.isCellularVideoPrivateAutoDownload()) && cellularVideoMaxSize > 0;

            final int cellularFileMaxSize = settingsManager.getCellularFileMaxSize();
            final String cellularFileSizeStr = FormatUtils.formatSizeFloat(cellularFileMaxSize);
            final boolean isCellularFileChecked = (settingsManager.isCellularFileGroupAutoDownload() || settingsManager.isCellularFilePrivateAutoDownload()) && cellularFileMaxSize > 0;

            // The last listed item drops its trailing separator
            String cellularPhotoSummary = String.format(getString(R.string.setting_data_photo_desc), cellularImageSizeStr);
            // Photo is the last item only when video and file are both off; its format string then
            // loses its final character.
            if (isCellularImageChecked && !isCellularVideoChecked && !isCellularFileChecked) {
                cellularPhotoSummary = cellularPhotoSummary.substring(0, cellularPhotoSummary.length() - 1);
            }
            String cellularVideoSummary = String.format(getString(R.string.setting_data_video_desc), cellularVideoSizeStr);
            // Video is last whenever file is off, whatever the photo state is.
            if (isCellularVideoChecked && !isCellularFileChecked) {
                cellularVideoSummary = cellularVideoSummary.substring(0, cellularVideoSummary.length() - 1);
            }

            // The file entry is always last when present, so it is never trimmed and has no space
            // appended.
            String cellularFileSummary = String.format(getString(R.string.setting_data_file_desc), cellularFileSizeStr);
            StringBuilder cellularSummary = new StringBuilder();

            if (isCellularImageChecked) {
                cellularSummary.append(cellularPhotoSummary).append(" ");
            }

            if (isCellularVideoChecked) {
                cellularSummary.append(cellularVideoSummary).append(" ");
            }
            if (isCellularFileChecked) {
                cellularSummary.append(cellularFileSummary);
            }
            // Download is enabled but every type is off, so the text says disabled, the same as
            // when download is switched off.
            if (cellularSummary.length() == 0) {
                tvUseCellular.setText(getString(R.string.setting_data_auto_download_disabled));
            } else {
                tvUseCellular.setText(cellularSummary.toString());
            }
        }
        if (!settingsManager.isWifiAutoDownloadEnabled()) {
            tvUseWifi.setText(getString(R.string.setting_data_auto_download_disabled));
        } else {
            final int wifiImageMaxSize = settingsManager.getWifiPhotoMaxSize();
            final boolean isWifiImageChecked = (settingsManager.isWifiPhotoGroupAutoDownload() || settingsManager.isWifiPhotoPrivateAutoDownload()) && wifiImageMaxSize > 0;
            final String wifiImageSizeStr = FormatUtils.formatSizeFloat(wifiImageMaxSize);
            final int wifiVideoMaxSize = settingsManager.getWifiVideoMaxSize();
            final boolean isWifiVideoChecked = (settingsManager.isWifiVideoGroupAutoDownload() || settingsManager.isWifiVideoPrivateAutoDownload()) && wifiVideoMaxSize > 0;
            final String wifiVideoSizeStr = FormatUtils.formatSizeFloat(wifiVideoMaxSize);
            final int wifiFileMaxSize = settingsManager.getWifiFileMaxSize();
            final boolean isWifiFileChecked = (settingsManager.isWifiFileGroupAutoDownload() || settingsManager.isWifiFilePrivateAutoDownload()) && wifiFileMaxSize > 0;
            final String wifiFileSizeStr = FormatUtils.formatSizeFloat(wifiFileMaxSize);
            String wifiPhotoSummary = String.format(getString(R.string.setting_data_photo_desc), wifiImageSizeStr);
            // Same trimming rules as the cellular branch, with an extra non-empty check before the
            // character is cut.
            if (isWifiImageChecked && !isWifiVideoChecked && !isWifiFileChecked && !TextUtils.isEmpty(wifiPhotoSummary)) {
                wifiPhotoSummary = wifiPhotoSummary.substring(0, wifiPhotoSummary.length() - 1);
            }
            String wifiVideoSummary = String.format(getString(R.string.setting_data_video_desc), wifiVideoSizeStr);
            if (isWifiVideoChecked && !isWifiFileChecked) {
                wifiVideoSummary = wifiVideoSummary.substring(0, wifiVideoSummary.length() - 1);
            }
            String wifiFileSummary = String.format(getString(R.string.setting_data_file_desc), wifiFileSizeStr);
            final StringBuilder wifiSummary = new StringBuilder();
            if (isWifiImageChecked) {
                wifiSummary.append(wifiPhotoSummary).append(" ");
            }
            if (isWifiVideoChecked) {
                wifiSummary.append(wifiVideoSummary).append(" ");
            }
            if (isWifiFileChecked) {
                wifiSummary.append(wifiFileSummary);
            }
            if (wifiSummary.length() == 0) {
                tvUseWifi.setText(getString(R.string.setting_data_auto_download_disabled));
            } else {
                tvUseWifi.setText(wifiSummary.toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or SettingCallNetActivity closing with no selection, returns here
        // before data is read.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CALL_NET) {
            // The key must match the extra that SettingCallNetActivity.finish puts into the
            // result.
            updateCallLessDataText(data.getStringExtra("EXTRA_CALL_LESS_DATA"));
        } else if (requestCode == REQUEST_BROWSER) {
            // The browser result's extras are not read; the label is rebuilt from the stored
            // setting.
            updateBrowserText();
        }
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        // Each switch writes its new state to SettingsManager at once; an id that matches none of
        // these is ignored.
        final int id = view.getId();
        if (id == R.id.mn_save_edited_media) {
            SettingsManager.getInstance().setSaveEditedMedia(isChecked);
        } else if (id == R.id.mn_save_chat_camera) {
            SettingsManager.getInstance().setSaveChatCamera(isChecked);
        } else if (id == R.id.mn_auto_play_live_photo) {
            SettingsManager.getInstance().setAutoPlayLivePhoto(isChecked);
        } else if (id == R.id.mn_edit_markdown) {
            SettingsManager.getInstance().setEditMarkdown(isChecked);
        } else if (id == R.id.call_optimized_line) {
            SettingsManager.getInstance().setCallOptimizedLine(isChecked);
        }
    }
}
