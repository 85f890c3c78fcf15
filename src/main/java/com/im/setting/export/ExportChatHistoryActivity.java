/*
 * Lets the user set the export options and date range through the view model, and shows a progress
 * dialog while the exporter runs. onCreate creates the exporter for the current user's id, passes
 * it and the launch intent to the view model, registers this activity as its listener, and then
 * binds the layout. The dialog follows the listener callbacks: start shows it, progress reopens it
 * when needed, and end dismisses it, with a toast only for code 3. Options are saved on each
 * pause, and leaving the screen for good cancels the export.
 */
package com.im.setting.export;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.im.R;
import com.im.common.activity.BaseUI;
import com.im.databinding.ActivityExportChatHistoryBinding;
import com.im.main.CurrentUser;
import com.zenlenix.utils.PopTipUtils;

import java.util.Calendar;

/**
 * 导出聊天记录：选择导出的内容、单个文件的大小上限和时间范围，然后导出。
 * Started with the extras that ExportChatViewModel.init reads: dialogId, refId and group.
 */
public class ExportChatHistoryActivity extends BaseUI implements ChatExporter.ChatExportListener {
    private ExportChatViewModel viewModel;
    private ChatExporter exporter;
    private ExportProgressDialog progressDialog;

    public static void launch(Context context, String dialogId, long refId, boolean group) {
        Intent intent = new Intent(context, ExportChatHistoryActivity.class);
        intent.putExtra("dialogId", dialogId);
        intent.putExtra("refId", refId);
        intent.putExtra("group", group);
        context.startActivity(intent);
    }

    /**
     * Shows the date, or nothing while no date is chosen.
     */
    public static void bindTimeView(TextView view, Calendar date) {
        view.setText(date == null ? null : DateFormat.getDateFormat(view.getContext()).format(date.getTime()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logged-in user's id is the session id for both the exporter and the view model.
        long sessionId = CurrentUser.getUserId();
        viewModel = new ViewModelProvider(this).get(ExportChatViewModel.class);
        exporter = ChatExporterFactory.create(sessionId);
        viewModel.init(sessionId, getIntent(), exporter);
        exporter.addOnChatExportListener(this);
        // XActivity hosts the content inside its FitsLayout, so the layout is bound as inflated.
        ActivityExportChatHistoryBinding binding = ActivityExportChatHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.setLifecycleOwner(this);
        binding.setActivity(this);
        binding.setExportOptions(viewModel);
    }

    /**
     * Picks the start (true) or the end (false) date; the other end of the range stays.
     */
    public void showDatePicker(boolean start) {
        ExportConfig config = viewModel.getConfig();
        Calendar current = start ? config.getStartDate() : config.getEndDate();
        // If no date has been chosen yet, the picker opens at today.
        Calendar shown = current != null ? current : Calendar.getInstance();
        new DatePickerDialog(this, (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // A start date is set to 00:00:00 and an end date to 23:59:59, so both picked days are
            // included in full. Milliseconds keep the value from Calendar.getInstance.
            picked.set(year, month, day, start ? 0 : 23, start ? 0 : 59, start ? 0 : 59);
            // The other end of the range is read from config when the date is picked, not when the
            // picker opened.
            Calendar[] range = start ? new Calendar[]{picked, config.getEndDate()}
                    : new Calendar[]{config.getStartDate(), picked};
            viewModel.applyCalendarRange(range);
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.saveConfig();
    }

    @Override
    protected void onDestroy() {
        exporter.removeOnChatExportListener(this);
        // Only a real finish cancels the export. A destroy caused by a configuration change leaves
        // the export running.
        if (isFinishing()) {
            exporter.cancel();
        }
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onExportStart(ExportTaskConfig config) {
        if (progressDialog == null) {
            // The dialog is created once and reused, and its lambda cancels the export.
            progressDialog = new ExportProgressDialog(this, () -> exporter.cancel());
        }
        progressDialog.show();
    }

    @Override
    public void onExportProgress(ExportTaskConfig config, float progress) {
        // A progress update that arrives while no dialog is showing opens the dialog first, so
        // progress is never set on a missing or hidden dialog.
        if (progressDialog == null || !progressDialog.isShowing()) {
            onExportStart(config);
        }
        progressDialog.setProgress(progress);
    }

    @Override
    public void onExportEnd(ChatExporter.Result result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Cancel (1) and release (2) end quietly; only a failure shows a toast.
        if (result.code == 3) {
            PopTipUtils.showShortToastRes(R.string.general_fail);
        }
    }
}
