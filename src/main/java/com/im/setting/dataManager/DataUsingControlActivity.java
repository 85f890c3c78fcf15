/*
 * Lets the user turn automatic media download on or off and set size limits for photos, videos and
 * files, for either cellular or Wi-Fi, as chosen by the launch extra. The mode is read once in
 * onCreate, and it then picks which SettingsManager getters and setters every method uses; in most
 * branches, any value other than MODE_CELLULAR falls to the Wi-Fi settings. refreshLimitTexts
 * shows the live limits, and the limit rows open DataPickDialog. The public applyPreset and
 * saveCustomLimits write preset or custom values back and refresh the display. saveCustomLimits
 * also copies non-default live values into a separate custom set, which level 3 of applyPreset
 * later restores, and refreshSectionView redraws the level slider from the stored level and custom
 * flag.
 */
package com.im.setting.dataManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.widget.MNewUISwitchButton;

/**
 * 自动下载并限制流量大小设置
 */
public class DataUsingControlActivity extends BaseUI implements  MNewUISwitchButton.OnCheckedChangeListener {

    /**
     * Launch-mode value for cellular settings. It is also the fallback when the intent has no
     * EXTRA_MODE, and most branches here treat any mode value not equal to it as Wi-Fi.
     */
    public static final int MODE_CELLULAR = 1; // 自动下载：蜂窝
    public static final int MODE_WIFI = 2; // 自动下载：wifi
    /**
     * Intent extra key carrying the mode; start writes it and initAutoDownloadState reads it.
     */
    public static final String EXTRA_MODE = "extra_mode";

    /**
     * Selects which of the paired cellular and Wi-Fi settings every read and write touches.
     * onCreate replaces it from the intent before any view is filled.
     */
    private int mode = MODE_CELLULAR;
    /**
     * Mirrors the switch for the current mode and decides whether the limit rows are shown and
     * whether their clicks open a picker. initAutoDownloadState overwrites this true default from
     * settings.
     */
    private boolean autoDownloadEnabled = true;

    /**
     * Bound fields are package-private because DataUsingControlActivity_ViewBinding assigns them
     * directly when ButterKnife.bind runs.
     */
    @BindView(R.id.mn_auto_download)
    MNewUISwitchButton mnAutoDownload;

    @BindView(R.id.tv_limit_photo)
    TextView tvLimitPhoto;
    @BindView(R.id.ll_limit_photo)
    LinearLayout llLimitPhoto;

    @BindView(R.id.tv_limit_video)
    TextView tvLimitVideo;
    @BindView(R.id.ll_limit_video)
    LinearLayout llLimitVideo;

    @BindView(R.id.tv_limit_file)
    TextView tvLimitFile;
    @BindView(R.id.ll_limit_file)
    LinearLayout llLimitFile;

    @BindView(R.id.ds_view)
    DataSectionView dsView;
    @BindView(R.id.ltv_view)
    LevelTextView ltvView;

    /**
     * Container for the three limit rows. While auto-download is off it is made INVISIBLE rather
     * than GONE, so it keeps its space in the layout.
     */
    @BindView(R.id.ll_auto_item)
    LinearLayout llAutoItem;

    /**
     * Re-reads every limit and enable flag from SettingsManager on each call, so calling it after
     * any write brings the texts back in line. For each media type, the private and group flags
     * choose one of four strings: both on gives the for_all text; only one gives the private or
     * group text with the formatted size; neither gives the invalid text with no size. For
     * example, cellular photo with private on, group off and limit 1024 shows the for_private text
     * filled with the formatted 1024.
     */
    private void refreshLimitTexts() {
        // Reads autoDownloadEnabled, so callers must update that field before calling.
        llAutoItem.setVisibility(autoDownloadEnabled ? View.VISIBLE : View.INVISIBLE);
        // Any mode other than MODE_CELLULAR takes the Wi-Fi branch below.
        if (mode == MODE_CELLULAR) {
            String photoSize = FormatUtils.formatSizeFloat(SettingsManager.getInstance().getPhotoLimitCellular());
            // The both-on case is tested first; otherwise the private-only test below would catch
            // it and show it as private only.
            if (SettingsManager.getInstance().isPhotoPrivateCellular() && SettingsManager.getInstance().isPhotoGroupCellular()) {
                tvLimitPhoto.setText(String.format(getString(R.string.setting_auto_limit_for_all), photoSize));
            } else if (SettingsManager.getInstance().isPhotoPrivateCellular()) {
                tvLimitPhoto.setText(String.format(getString(R.string.setting_auto_limit_for_private), photoSize));
            } else if (SettingsManager.getInstance().isPhotoGroupCellular()) {
                tvLimitPhoto.setText(String.format(getString(R.string.setting_auto_limit_for_group), photoSize));
            } else {
                tvLimitPhoto.setText(R.string.setting_auto_for_all_invalid);
            }

            String videoSize = FormatUtils.formatSizeFloat(SettingsManager.getInstance().getVideoLimitCellular());
            if (SettingsManager.getInstance().isVideoPrivateCellular() && SettingsManager.getInstance().isVideoGroupCellular()) {
                tvLimitVideo.setText(String.format(getString(R.string.setting_auto_limit_for_all), videoSize));
            } else if (SettingsManager.getInstance().isVideoPrivateCellular()) {
                tvLimitVideo.setText(String.format(getString(R.string.setting_auto_limit_for_private), videoSize));
            } else if (SettingsManager.getInstance().isVideoGroupCellular()) {
                tvLimitVideo.setText(String.format(getString(R.string.setting_auto_limit_for_group), videoSize));
            } else {
                tvLimitVideo.setText(R.string.setting_auto_for_all_invalid);
            }

            String fileSize = FormatUtils.formatSizeFloat(SettingsManager.getInstance().getFileLimitCellular());
            if (SettingsManager.getInstance().isFilePrivateCellular() && SettingsManager.getInstance().isFileGroupCellular()) {
                tvLimitFile.setText(String.format(getString(R.string.setting_auto_limit_for_all), fileSize));
            } else if (SettingsManager.getInstance().isFilePrivateCellular()) {
                tvLimitFile.setText(String.format(getString(R.string.setting_auto_limit_for_private), fileSize));
            } else if (SettingsManager.getInstance().isFileGroupCellular()) {
                tvLimitFile.setText(String.format(getString(R.string.setting_auto_limit_for_group), fileSize));
            } else {
                tvLimitFile.setText(R.string.setting_auto_for_all_invalid);
            }

        } else {
            // Same four-way choice as the cellular branch, using the Wi-Fi getters.
            String photoSize = FormatUtils.formatSizeFloat(SettingsManager.getInstance().getPhotoLimitWifi());
            if (SettingsManager.getInstance().isPhotoPrivateWifi() && SettingsManager.getInstance().isPhotoGroupWifi()) {
                tvLimitPhoto.setText(String.format(getString(R.string.setting_auto_limit_for_all), photoSize));
            } else if (SettingsManager.getInstance().isPhotoPrivateWifi()) {
                tvLimitPhoto.setText(String.format(getString(R.string.setting_auto_limit_for_private), photoSize));
            } else if (SettingsManager.getInstance().isPhotoGroupWifi()) {
                tvLimitPhoto.setText(String.format(getString(R.string.setting_auto_limit_for_group), photoSize));
            } else {
                tvLimitPhoto.setText(R.string.setting_auto_for_all_invalid);
            }

            String videoSize = FormatUtils.formatSizeFloat(SettingsManager.getInstance().getVideoLimitWifi());
            if (SettingsManager.getInstance().isVideoPrivateWifi() && SettingsManager.getInstance().isVideoGroupWifi()) {
                tvLimitVideo.setText(String.format(getString(R.string.setting_auto_limit_for_all), videoSize));
            } else if (SettingsManager.getInstance().isVideoPrivateWifi()) {
                tvLimitVideo.setText(String.format(getString(R.string.setting_auto_limit_for_private), videoSize));
            } else if (SettingsManager.getInstance().isVideoGroupWifi()) {
                tvLimitVideo.setText(String.format(getString(R.string.setting_auto_limit_for_group), videoSize));
            } else {
                tvLimitVideo.setText(R.string.setting_auto_for_all_invalid);
            }

            String fileSize = FormatUtils.formatSizeFloat(SettingsManager.getInstance().getFileLimitWifi());
            if (SettingsManager.getInstance().isFilePrivateWifi() && SettingsManager.getInstance().isFileGroupWifi()) {
                tvLimitFile.setText(String.format(getString(R.string.setting_auto_limit_for_all), fileSize));
            } else if (SettingsManager.getInstance().isFilePrivateWifi()) {
                tvLimitFile.setText(String.format(getString(R.string.setting_auto_limit_for_private), fileSize));
            } else if (SettingsManager.getInstance().isFileGroupWifi()) {
                tvLimitFile.setText(String.format(getString(R.string.setting_auto_limit_for_group), fileSize));
            } else {
                tvLimitFile.setText(R.string.setting_auto_for_all_invalid);
            }

        }
    }

    /**
     * The handlers check autoDownloadEnabled at click time, so these listeners are bound only once
     * and need no rebinding when the switch changes.
     */
    private void bindClickListeners() {
        llLimitPhoto.setOnClickListener(this::onPhotoLimitClick);
        llLimitVideo.setOnClickListener(this::onVideoLimitClick);
        llLimitFile.setOnClickListener(this::onFileLimitClick);
    }

    /**
     * Must run after ButterKnife.bind because it sets the switch, and before initViews because the
     * title, texts and section all depend on mode.
     */
    private void initAutoDownloadState() {
        // A missing extra yields MODE_CELLULAR; any other int is kept as given.
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_CELLULAR);
        boolean enabled;
        if (mode == MODE_CELLULAR) {
            enabled = SettingsManager.getInstance().isAutoDownloadCellular();
        } else {
            enabled = SettingsManager.getInstance().isAutoDownloadWifi();
        }
        autoDownloadEnabled = enabled;
        // The switch is set here before bindSwitchListener registers this activity, so this
        // initial setChecked cannot reach onCheckedChanged and write the value back to settings.
        mnAutoDownload.setChecked(enabled);
    }

    /**
     * Moves the level slider to the stored level and chooses between default and custom label
     * placement. Unlike the other mode checks, the Wi-Fi custom flag is read only when mode equals
     * MODE_WIFI exactly; any other non-cellular value counts as not custom.
     */
    private void refreshSectionView() {
        int curSection = getCurrentSection();
        boolean useCustomLimit;
        if (mode == MODE_CELLULAR) {
            useCustomLimit = SettingsManager.getInstance().isCustomLevelCellular();
        } else {
            useCustomLimit = mode == MODE_WIFI && SettingsManager.getInstance().isCustomLevelWifi();
        }
        // The custom path finishes later through a posted task, while setCurSection below runs
        // immediately.
        if (useCustomLimit) {
            applyCustomLevels();
        } else {
            ltvView.setCustom(false);
        }
        dsView.setCurSection(curSection);
    }

    /**
     * The activity itself is the listener; onCheckedChanged filters by view id.
     */
    private void bindSwitchListener() {
        mnAutoDownload.setChangedListener(this);
    }

    /**
     * Only MODE_WIFI gets the Wi-Fi title; every other mode, including unexpected values, gets the
     * cellular title.
     */
    private void setupToolbar() {
        int titleRes = mode == MODE_WIFI
                ? R.string.setting_data_control_title_wifi
                : R.string.setting_data_control_title_cellular;
        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();
        titleBarBuilder.titleRes = titleRes;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);
    }

    /**
     * Called once from onCreate, after mode and autoDownloadEnabled are known; the two refresh
     * calls read both fields.
     */
    private void initViews() {
        setupToolbar();
        bindClickListeners();
        bindSwitchListener();
        refreshLimitTexts();
        refreshSectionView();
    }

    /**
     * Returns the stored level for the current mode; applyPreset and saveCustomLimits here write
     * values from 0 to 3. Non-cellular modes read the Wi-Fi level.
     */
    private int getCurrentSection() {
        return mode == MODE_CELLULAR
                ? SettingsManager.getInstance().getLevelCellular()
                : SettingsManager.getInstance().getLevelWifi();
    }

    /**
     * True when any flag is off or any limit differs from a fixed reference set; false only when
     * all nine values match it. Cellular is compared with the level 1 values from applyPreset: 1 *
     * 1024 = 1024 for photos, 2 * 1024 + 512 = 2560 for videos and 1024 for files. Wi-Fi is
     * compared with 3072, 15360 and 3072, the values applyPreset writes for Wi-Fi level 2.
     */
    private boolean isNotDefaultLimit(boolean isMobile) {
        if (isMobile) {
            // Stops at the first mismatch; for example, a cellular video limit of 3072 makes the
            // result true even with every flag on.
            return !SettingsManager.getInstance().isPhotoPrivateCellular()
                    || !SettingsManager.getInstance().isPhotoGroupCellular()
                    || SettingsManager.getInstance().getPhotoLimitCellular() != 1 * 1024
                    || !SettingsManager.getInstance().isVideoPrivateCellular()
                    || !SettingsManager.getInstance().isVideoGroupCellular()
                    || SettingsManager.getInstance().getVideoLimitCellular() != 2 * 1024 + 512
                    || !SettingsManager.getInstance().isFilePrivateCellular()
                    || !SettingsManager.getInstance().isFileGroupCellular()
                    || SettingsManager.getInstance().getFileLimitCellular() != 1 * 1024;
        } else {
            return !SettingsManager.getInstance().isPhotoPrivateWifi()
                    || !SettingsManager.getInstance().isPhotoGroupWifi()
                    || SettingsManager.getInstance().getPhotoLimitWifi() != 3 * 1024
                    || !SettingsManager.getInstance().isVideoPrivateWifi()
                    || !SettingsManager.getInstance().isVideoGroupWifi()
                    || SettingsManager.getInstance().getVideoLimitWifi() != 15 * 1024
                    || !SettingsManager.getInstance().isFilePrivateWifi()
                    || !SettingsManager.getInstance().isFileGroupWifi()
                    || SettingsManager.getInstance().getFileLimitWifi() != 3 * 1024;
        }
    }

    /**
     * Ignored while auto-download is off; otherwise opens a photo picker for the current mode,
     * built from the clicked view's context.
     */
    private void onPhotoLimitClick(View v) {
        if (!autoDownloadEnabled) {
            return;
        }
        new DataPickDialog(v.getContext(), DataPickDialog.Type.photo, mode).show();
    }

    /**
     * Same guard as the photo row, with the video type.
     */
    private void onVideoLimitClick(View v) {
        if (!autoDownloadEnabled) {
            return;
        }
        new DataPickDialog(v.getContext(), DataPickDialog.Type.video, mode).show();
    }

    /**
     * Same guard as the photo row, with the file type.
     */
    private void onFileLimitClick(View v) {
        if (!autoDownloadEnabled) {
            return;
        }
        new DataPickDialog(v.getContext(), DataPickDialog.Type.file, mode).show();
    }

    /**
     * Switches the slider labels to custom placement by moving the medium and high labels to the x
     * positions of the section view's second and third small circles, pos[1] and pos[2]. The work
     * is posted to dsView, so it runs on a later pass of the UI thread rather than inside the
     * caller.
     */
    private void applyCustomLevels() {
        dsView.post(new Runnable() {
            @Override
            public void run() {
                // Runs first so dsView is in its three-section form before the circle positions
                // are read; the array must hold at least three entries or pos[2] throws.
                resetSectionLayout();
                ltvView.setCustom(true);
                float[] pos = dsView.getArrSmallCircleX();
                ltvView.setMediumX(pos[1]);
                ltvView.setHighX(pos[2]);
                // Both views are invalidated because the steps above changed drawing state in
                // each.
                ltvView.invalidate();
                dsView.invalidate();
            }
        });
    }

    private void resetSectionLayout() {
        dsView.useThreeSections();
    }

    /**
     * Launches the screen for the given mode; a null context does nothing. The mode is passed on
     * as given, so values other than the two constants reach initAutoDownloadState unchanged.
     */
    public static void start(Context ctx, int mode) {
        if (ctx == null) {
            return;
        }

        Intent i = new Intent(ctx, DataUsingControlActivity.class);
        i.putExtra(EXTRA_MODE, mode);
        ctx.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before ButterKnife.bind, which looks up each bound view by
        // id and fails on any that is missing.
        setContentView(R.layout.data_settings_using_control);

        ButterKnife.bind(this);

        // State is set before views because initViews reads mode and autoDownloadEnabled.
        initAutoDownloadState();
        initViews();
    }

    /**
     * Persists the switch state for the current mode and refreshes the limit rows, which shows or
     * hides them and gates their clicks. Only the auto-download switch is handled; changes from
     * any other view id are ignored.
     */
    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        if (view.getId() == R.id.mn_auto_download) {
            if (mode == MODE_CELLULAR) {
                SettingsManager.getInstance().setAutoDownloadCellular(isChecked);
            } else {
                SettingsManager.getInstance().setAutoDownloadWifi(isChecked);
            }
            // Updated before refreshLimitTexts, which reads it to set the rows' visibility.
            autoDownloadEnabled = isChecked;
            refreshLimitTexts();
        }
    }

    /**
     * Writes one of four preset levels into the live settings of the current mode, then refreshes
     * the texts. Levels 0 to 2 write fixed values; level 3 copies back the custom set stored by
     * saveCustomLimits. Any other level writes nothing and only refreshes. It does not redraw the
     * section view or change the custom-level flag.
     */
    public void applyPreset(int level) {
        switch (level) {
            // Level 0 turns photos on for private and group chats with a limit of 0 + 512 = 512,
            // and turns videos and files off, leaving their limits as they were.
            case 0:
                if (mode == MODE_CELLULAR) {
                    SettingsManager.getInstance().setPhotoPrivateCellular(true);
                    SettingsManager.getInstance().setPhotoGroupCellular(true);
                    SettingsManager.getInstance().setPhotoLimitCellular(0 + 512);
                    SettingsManager.getInstance().setVideoPrivateCellular(false);
                    SettingsManager.getInstance().setVideoGroupCellular(false);
                    SettingsManager.getInstance().setFilePrivateCellular(false);
                    SettingsManager.getInstance().setFileGroupCellular(false);
                    SettingsManager.getInstance().setLevelCellular(0);
                } else {
                    SettingsManager.getInstance().setPhotoPrivateWifi(true);
                    SettingsManager.getInstance().setPhotoGroupWifi(true);
                    SettingsManager.getInstance().setPhotoLimitWifi(0 + 512);
                    SettingsManager.getInstance().setVideoPrivateWifi(false);
                    SettingsManager.getInstance().setVideoGroupWifi(false);
                    SettingsManager.getInstance().setFilePrivateWifi(false);
                    SettingsManager.getInstance().setFileGroupWifi(false);
                    SettingsManager.getInstance().setLevelWifi(0);
                }
                break;

            // Level 1 turns everything on. Cellular limits are 1024, 2560 and 1024; Wi-Fi uses 10
            // * 1024 = 10240 for video, the only value that differs between the two modes at this
            // level.
            case 1:
                if (mode == MODE_CELLULAR) {
                    SettingsManager.getInstance().setPhotoPrivateCellular(true);
                    SettingsManager.getInstance().setPhotoGroupCellular(true);
                    SettingsManager.getInstance().setPhotoLimitCellular(1 * 1024);
                    SettingsManager.getInstance().setVideoPrivateCellular(true);
                    SettingsManager.getInstance().setVideoGroupCellular(true);
                    SettingsManager.getInstance().setVideoLimitCellular(2 * 1024 + 512);
                    SettingsManager.getInstance().setFilePrivateCellular(true);
                    SettingsManager.getInstance().setFileGroupCellular(true);
                    SettingsManager.getInstance().setFileLimitCellular(1 * 1024);
                    SettingsManager.getInstance().setLevelCellular(1);
                } else {
                    SettingsManager.getInstance().setPhotoPrivateWifi(true);
                    SettingsManager.getInstance().setPhotoGroupWifi(true);
                    SettingsManager.getInstance().setPhotoLimitWifi(1 * 1024);
                    SettingsManager.getInstance().setVideoPrivateWifi(true);
                    SettingsManager.getInstance().setVideoGroupWifi(true);
                    SettingsManager.getInstance().setVideoLimitWifi(10 * 1024);
                    SettingsManager.getInstance().setFilePrivateWifi(true);
                    SettingsManager.getInstance().setFileGroupWifi(true);
                    SettingsManager.getInstance().setFileLimitWifi(1 * 1024);
                    SettingsManager.getInstance().setLevelWifi(1);
                }
                break;

            // Level 2 turns everything on with 3072 for photos and files and 15 * 1024 = 15360 for
            // video, the same for both modes.
            case 2:
                if (mode == MODE_CELLULAR) {
                    SettingsManager.getInstance().setPhotoPrivateCellular(true);
                    SettingsManager.getInstance().setPhotoGroupCellular(true);
                    SettingsManager.getInstance().setPhotoLimitCellular(3 * 1024);
                    SettingsManager.getInstance().setVideoPrivateCellular(true);
                    SettingsManager.getInstance().setVideoGroupCellular(true);
                    SettingsManager.getInstance().setVideoLimitCellular(15 * 1024);
                    SettingsManager.getInstance().setFilePrivateCellular(true);
                    SettingsManager.getInstance().setFileGroupCellular(true);
                    SettingsManager.getInstance().setFileLimitCellular(3 * 1024);
                    SettingsManager.getInstance().setLevelCellular(2);
                } else {
                    SettingsManager.getInstance().setPhotoPrivateWifi(true);
                    SettingsManager.getInstance().setPhotoGroupWifi(true);
                    SettingsManager.getInstance().setPhotoLimitWifi(3 * 1024);
                    SettingsManager.getInstance().setVideoPrivateWifi(true);
                    SettingsManager.getInstance().setVideoGroupWifi(true);
                    SettingsManager.getInstance().setVideoLimitWifi(15 * 1024);
                    SettingsManager.getInstance().setFilePrivateWifi(true);
                    SettingsManager.getInstance().setFileGroupWifi(true);
                    SettingsManager.getInstance().setFileLimitWifi(3 * 1024);
                    SettingsManager.getInstance().setLevelWifi(2);
                }
                break;

            // Level 3 restores the nine custom values; if saveCustomLimits never stored them,
            // whatever the custom getters return is used.
            case 3:
                if (mode == MODE_CELLULAR) {
                    SettingsManager.getInstance().setPhotoPrivateCellular(SettingsManager.getInstance().isCustomPhotoPrivateCellular());
                    SettingsManager.getInstance().setPhotoGroupCellular(SettingsManager.getInstance().isCustomPhotoGroupCellular());
                    SettingsManager.getInstance().setPhotoLimitCellular(SettingsManager.getInstance().getCustomPhotoLimitCellular());
                    SettingsManager.getInstance().setVideoPrivateCellular(SettingsManager.getInstance().isCustomVideoPrivateCellular());
                    SettingsManager.getInstance().setVideoGroupCellular(SettingsManager.getInstance().isCustomVideoGroupCellular());
                    SettingsManager.getInstance().setVideoLimitCellular(SettingsManager.getInstance().getCustomVideoLimitCellular());
                    SettingsManager.getInstance().setFilePrivateCellular(SettingsManager.getInstance().isCustomFilePrivateCellular());
                    SettingsManager.getInstance().setFileGroupCellular(SettingsManager.getInstance().isCustomFileGroupCellular());
                    SettingsManager.getInstance().setFileLimitCellular(SettingsManager.getInstance().getCustomFileLimitCellular());
                    SettingsManager.getInstance().setLevelCellular(3);
                } else {
                    SettingsManager.getInstance().setPhotoPrivateWifi(SettingsManager.getInstance().isCustomPhotoPrivateWifi());
                    SettingsManager.getInstance().setPhotoGroupWifi(SettingsManager.getInstance().isCustomPhotoGroupWifi());
                    SettingsManager.getInstance().setPhotoLimitWifi(SettingsManager.getInstance().getCustomPhotoLimitWifi());
                    SettingsManager.getInstance().setVideoPrivateWifi(SettingsManager.getInstance().isCustomVideoPrivateWifi());
                    SettingsManager.getInstance().setVideoGroupWifi(SettingsManager.getInstance().isCustomVideoGroupWifi());
                    SettingsManager.getInstance().setVideoLimitWifi(SettingsManager.getInstance().getCustomVideoLimitWifi());
                    SettingsManager.getInstance().setFilePrivateWifi(SettingsManager.getInstance().isCustomFilePrivateWifi());
                    SettingsManager.getInstance().setFileGroupWifi(SettingsManager.getInstance().isCustomFileGroupWifi());
                    SettingsManager.getInstance().setFileLimitWifi(SettingsManager.getInstance().getCustomFileLimitWifi());
                    SettingsManager.getInstance().setLevelWifi(3);
                }
                break;
        }
        // Runs for every level, including values that match no case.
        refreshLimitTexts();
    }

    /**
     * Called after the live limits change. It refreshes the texts; then, if the live values differ
     * from the reference set in isNotDefaultLimit, it marks the mode as custom, sets its level to
     * 3 and copies all nine live values into the custom slots so applyPreset(3) can restore them.
     * When the values match the reference set, nothing is stored, the level stays as it was and
     * the custom flag is not cleared. refreshSectionView then redraws from the stored level in
     * either case.
     */
    public void saveCustomLimits() {
        refreshLimitTexts();
        // 是否自定义配置了流量
        if (mode == MODE_CELLULAR) {
            if (isNotDefaultLimit(true)) {
                SettingsManager.getInstance().setCustomLevelCellular(true);
                // Level 3 is the level that applyPreset restores from the custom values copied
                // below.
                SettingsManager.getInstance().setLevelCellular(3);
                SettingsManager.getInstance().setCustomPhotoPrivateCellular(SettingsManager.getInstance().isPhotoPrivateCellular());
                SettingsManager.getInstance().setCustomPhotoGroupCellular(SettingsManager.getInstance().isPhotoGroupCellular());
                SettingsManager.getInstance().setCustomPhotoLimitCellular(SettingsManager.getInstance().getPhotoLimitCellular());

                SettingsManager.getInstance().setCustomVideoPrivateCellular(SettingsManager.getInstance().isVideoPrivateCellular());
                SettingsManager.getInstance().setCustomVideoGroupCellular(SettingsManager.getInstance().isVideoGroupCellular());
                SettingsManager.getInstance().setCustomVideoLimitCellular(SettingsManager.getInstance().getVideoLimitCellular());

                SettingsManager.getInstance().setCustomFilePrivateCellular(SettingsManager.getInstance().isFilePrivateCellular());
                SettingsManager.getInstance().setCustomFileGroupCellular(SettingsManager.getInstance().isFileGroupCellular());
                SettingsManager.getInstance().setCustomFileLimitCellular(SettingsManager.getInstance().getFileLimitCellular());
            }
        } else {
            // The Wi-Fi check compares against the 3072, 15360 and 3072 reference set.
            if (isNotDefaultLimit(false)) {
                SettingsManager.getInstance().setCustomLevelWifi(true);
                SettingsManager.getInstance().setLevelWifi(3);
                SettingsManager.getInstance().setCustomPhotoPrivateWifi(SettingsManager.getInstance().isPhotoPrivateWifi());
                SettingsManager.getInstance().setCustomPhotoGroupWifi(SettingsManager.getInstance().isPhotoGroupWifi());
                SettingsManager.getInstance().setCustomPhotoLimitWifi(SettingsManager.getInstance().getPhotoLimitWifi());

                SettingsManager.getInstance().setCustomVideoPrivateWifi(SettingsManager.getInstance().isVideoPrivateWifi());
                SettingsManager.getInstance().setCustomVideoGroupWifi(SettingsManager.getInstance().isVideoGroupWifi());
                SettingsManager.getInstance().setCustomVideoLimitWifi(SettingsManager.getInstance().getVideoLimitWifi());

                SettingsManager.getInstance().setCustomFilePrivateWifi(SettingsManager.getInstance().isFilePrivateWifi());
                SettingsManager.getInstance().setCustomFileGroupWifi(SettingsManager.getInstance().isFileGroupWifi());
                SettingsManager.getInstance().setCustomFileLimitWifi(SettingsManager.getInstance().getFileLimitWifi());
            }
        }
        // 确定档位
        refreshSectionView();
    }
}
