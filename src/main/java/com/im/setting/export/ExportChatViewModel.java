/*
 * Holds export-screen state across recreation. That state is the dialog identity read from the
 * launching intent, the editable ExportConfig loaded from the exporter, and a fallback date range
 * from the slider. startExport builds an ExportTaskConfig from a copy of the config, so later
 * edits on screen do not reach a running task.
 */
package com.im.setting.export;

import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.zenlenix.utils.LogUtils;

import java.util.Calendar;

/**
 * <h1>导出历史视图模型</h1><br/>
 * <p>
 * 1   接管Activity、Fragment实例销毁后的任务数据保存 <br/>
 * 2   接管导出任务的启动操作 <br/>
 */
public class ExportChatViewModel extends ViewModel {
    private static final String TAG = "BF109_" + ExportChatViewModel.class.getSimpleName();
    private long sessionId;
    private String dialogId;
    private long refId;
    private boolean isGroup;
    private ExportConfig config;
    private ChatExporter exporter;
    private Calendar[] calendarRange;

    @Override
    protected void onCleared() {
        super.onCleared();
        this.exporter = null;
    }

    String getDialogId() {
        return dialogId;
    }

    public ExportConfig getConfig() {
        return config;
    }

    /**
     * 只应该调用一次，传递启动参数，例如从哪个群组导出。
     *
     * @param sessionId 当前账号 ID
     * @param arg       Fragment 或 Activity 的参数
     * @param exporter  执行导出的导出器
     */
    void init(long sessionId, Intent arg, ChatExporter exporter) {
        this.exporter = exporter;
        this.sessionId = sessionId;
        dialogId = arg.getStringExtra("dialogId");
        refId = arg.getLongExtra("refId", -1);
        isGroup = arg.getBooleanExtra("group", false);
        config = this.exporter.getOptions();

        // refId defaults to -1 when the extra is absent, so a missing refId fails this check;
        // isGroup is not validated. The options have already been loaded by the time this throws.
        if (TextUtils.isEmpty(dialogId) || refId == -1) {
            throw new IllegalArgumentException(ExportChatHistoryActivity.class.getSimpleName()
                    + " cannot be started without existing Input or specific dialogId, refId and isGroup");
        }
    }

    void saveConfig() {
        if (exporter != null) {
            exporter.setOptions(config);
        }
    }

    /**
     * Each call replaces the stored range; only the first call is logged.
     */
    void setCalendarRange(Calendar start, Calendar end) {
        if (null == calendarRange) {
            LogUtils.verbose(TAG, "calendarRange initialized:" + start.getTimeInMillis() + " - " + end.getTimeInMillis());
        }
        calendarRange = new Calendar[]{start, end};
    }

    /**
     * range[0] becomes the start date and range[1] the end date.
     */
    void applyCalendarRange(Calendar[] range) {
        config.setDateRange(range);
    }

    public void startExport() {
        // A second export is refused with only a warning while one is running.
        if (exporter.isExporting()) {
            LogUtils.warn(TAG, "cannot call startExport when there is already a exporting process");
            return;
        }
        // As for calendar range, use user-specified if there is, or else try select from slider
        Calendar start = getConfig().getStartDate();
        if (null == start) {
            if (calendarRange != null) {
                start = calendarRange[0];
            }
        }
        // Only the start date falls back to the slider range. The end date comes from the config
        // alone and may be null.
        Calendar end = getConfig().getEndDate();

        // copyWith clones the dates, so the task's Calendars are not shared with the screen's
        // config.
        exporter.setTask(new ExportTaskConfig(sessionId, dialogId, refId, isGroup,
                getConfig().copyWith(start, end)));
    }
}
