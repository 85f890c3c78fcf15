/*
 * Builds a vertical list of three sync steps: compress, download and decrypt. Each step has a row
 * with a label on the left and a status slot on the right, followed by its own
 * SyncMsgProgressView. The status slot stacks a tint icon, a check circle and a spinner, and
 * applyState shows at most one of them. updateStep marks steps before the current one finished and
 * clears steps after it; the current step gets the given state. Getters expose the progress views
 * and the decrypt row's widgets, so callers can feed progress and position other views.
 */
package com.im.setting.dataManager.syncmsg;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.childiview.CheckCircleView;
import com.im.common.util.ViewUtils;
import com.im.common.view.tintview.TintImageView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class SyncStepLayout extends LinearLayout {

    /**
     * applyState maps these states to visibility. PROGRESSING shows the spinner, PAUSE and ERROR
     * show the icon with a matching drawable, FINISHED shows the check, and UNKNOWN hides all
     * three.
     */
    public enum ProgressState {
        UNKNOWN,
        PROGRESSING,
        PROGRESS_PAUSE,
        PROGRESS_FINISHED, // 完成
        PROGRESS_ERROR, // 错误
    };

    /**
     * Constants are declared in row order, and their values run from 1 to 4 in that order.
     */
    public enum TaskStep {
        TASK_COMPRESS(1), // 任务压缩
        TASK_DOWNLOAD(2), // 任务下载
        TASK_DECRYPT(3), // 任务解密
        TASK_FINISHED(4), // 任务完成
        ;

        private int value;

        TaskStep(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }
    }

    private View compressRow;
    private View downloadRow;
    private View decryptRow;

    private SyncMsgProgressView compressProgressView;
    private SyncMsgProgressView downloadProgressView;
    private SyncMsgProgressView decryptProgressView;

    /**
     * The icon, check and bar fields are assigned inside the create*Row builders, not in initRows.
     */
    private ImageView compressIcon;
    private ImageView downloadIcon;
    private ImageView decryptIcon;

    private CheckCircleView compressCheck;
    private CheckCircleView downloadCheck;
    private CheckCircleView decryptCheck;

    private ProgressBar compressBar;
    private ProgressBar downloadBar;
    private ProgressBar decryptBar;

    /**
     * Pixel sizes loaded in init; the row builders and styleLabel read them.
     */
    int topMargin = 0;
    int bottomMargin = 0;
    int sideMargin = 0;

    int progressMargin = 0;

    int iconSize = 0;

    public SyncStepLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SyncStepLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // These must be loaded before initRows, or the rows would be built with zero margins and a
        // zero icon size.
        topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_7);
        bottomMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_7);
        sideMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_7);
        progressMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
        iconSize = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
        this.setOrientation(VERTICAL);
        initRows(context);
    }

    private void initRows(Context context) {
        compressRow = createCompressRow(context);
        downloadRow = createDownloadRow(context);
        decryptRow = createDecryptRow(context);

        compressProgressView = new SyncMsgProgressView(context);
        LayoutParams compressPgLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The bottom margin separates each progress view from the next row.
        compressPgLayoutParams.setMargins(0,0,0,progressMargin);
        compressProgressView.setLayoutParams(compressPgLayoutParams);

        downloadProgressView = new SyncMsgProgressView(context);
        LayoutParams downloadPgLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        downloadPgLayoutParams.setMargins(0,0,0,progressMargin);
        downloadProgressView.setLayoutParams(downloadPgLayoutParams);

        decryptProgressView = new SyncMsgProgressView(context);
        LayoutParams decryptPgLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        decryptPgLayoutParams.setMargins(0,0,0,progressMargin);
        decryptProgressView.setLayoutParams(decryptPgLayoutParams);

        // Child order is row, then that row's progress view, for each of the three steps.
        addView(compressRow);
        addView(compressProgressView);
        addView(downloadRow);
        addView(downloadProgressView);
        addView(decryptRow);
        addView(decryptProgressView);

        // Only the compress progress view starts visible; the getters let callers show the others.
        downloadProgressView.setVisibility(GONE);
        decryptProgressView.setVisibility(GONE);

        compressRow.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        this.post(() -> onPosted());
    }

    /**
     * Row layout: the label takes the spare width through its weight, and the status slot sits
     * after it. The row's bottom margin comes from topMargin.
     */
    private LinearLayout createCompressRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(context);
        styleLabel(context,label,context.getString(R.string.setting_sync_msg_compress));

        row.addView(label);

        compressIcon = new TintImageView(context);
        compressCheck = new CheckCircleView(context, CheckCircleView.ViewType.SYNC, false);
        compressBar = new ProgressBar(context);
        // The spinner is tinted once, when the row is built.
        setProgressbarColor(compressBar);
        row.addView(createStatusLayout(context,compressIcon,compressCheck,compressBar));

        LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        rowLayoutParams.setMargins(0,0,0,topMargin);
        row.setLayoutParams(rowLayoutParams);

        return row;
    }

    /**
     * Same construction as the compress row, filling the decrypt fields.
     */
    private LinearLayout createDecryptRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(context);
        styleLabel(context,label,context.getString(R.string.setting_sync_msg_decrypt));

        row.addView(label);

        decryptIcon = new TintImageView(context);
        decryptCheck = new CheckCircleView(context, CheckCircleView.ViewType.SYNC, false);
        decryptBar = new ProgressBar(context);
        setProgressbarColor(decryptBar);
        row.addView(createStatusLayout(context,decryptIcon,decryptCheck,decryptBar));

        LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        rowLayoutParams.setMargins(0,0,0,topMargin);
        row.setLayoutParams(rowLayoutParams);

        return row;
    }

    /**
     * Same construction as the compress row, filling the download fields.
     */
    private LinearLayout createDownloadRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        TextView label = new TextView(context);
        styleLabel(context,label,context.getString(R.string.setting_sync_msg_download));

        row.addView(label);

        downloadIcon = new TintImageView(context);
        downloadCheck = new CheckCircleView(context, CheckCircleView.ViewType.SYNC, false);
        downloadBar = new ProgressBar(context);
        setProgressbarColor(downloadBar);
        row.addView(createStatusLayout(context,downloadIcon,downloadCheck,downloadBar));

        LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        rowLayoutParams.setMargins(0,0,0,topMargin);
        row.setLayoutParams(rowLayoutParams);

        return row;
    }

    private static void onPosted(){

    }

    /**
     * Stacks the three status views centred in one FrameLayout, each iconSize square. Later
     * children draw on top, so the spinner is above the check and the check is above the icon. The
     * instanceof tests fail only for null arguments, and then null is returned.
     */
    private FrameLayout createStatusLayout(Context context,ImageView ivStatus,CheckCircleView checkedStatus,ProgressBar prgStatus) {
        if (!(ivStatus instanceof ImageView) || !(prgStatus instanceof ProgressBar)) {
            return null;
        }
        FrameLayout pgLayout = new FrameLayout(context);
        FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        imgLayoutParams.gravity = Gravity.CENTER;
        ivStatus.setLayoutParams(imgLayoutParams);
        // Only the icon is hidden here; the check and spinner keep their initial visibility until
        // applyState runs.
        ivStatus.setVisibility(GONE);
        pgLayout.addView(ivStatus);

        FrameLayout.LayoutParams checkViewParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        checkViewParams.gravity = Gravity.CENTER;

        pgLayout.addView(checkedStatus,checkViewParams);

        FrameLayout.LayoutParams pgLayoutParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        pgLayoutParams.gravity = Gravity.CENTER;
        prgStatus.setLayoutParams(pgLayoutParams);
        pgLayout.addView(prgStatus);

        // The slot wraps its content and is vertically centred within the row.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        pgLayout.setLayoutParams(layoutParams);
        return pgLayout;
    }

    private void styleLabel(Context context,TextView label,String text) {
        if (!(label instanceof TextView)) {
            return;
        }
        int labelColor = ContextCompat.getColor(context, R.color.prompt_text);
        // The size is applied as raw pixels, so the value from getDimensionInt is used without
        // further scaling.
        float labelTextSize = ApplicationUtil.getDimensionInt(R.dimen.text_size_14);
        label.setTextColor(labelColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
        label.setText(text);
        label.setGravity(Gravity.CENTER_VERTICAL);

        // Zero width with weight 1 lets the label fill the row's remaining width, pushing the
        // status slot to the end.
        LayoutParams layoutParams = new LayoutParams(0,LayoutParams.WRAP_CONTENT,1);
        layoutParams.setMargins(0,topMargin,0,bottomMargin);
        label.setLayoutParams(layoutParams);
    }

    /**
     * Returns early when the icon, spinner or state is null. The check view is not tested and is
     * used in every branch.
     */
    private void applyState(ImageView ivStatus,CheckCircleView checkedStatus,ProgressBar prgStatus,ProgressState state) {
        if (ivStatus == null || prgStatus == null || state == null) {
            return;
        }

        if (state == ProgressState.PROGRESSING) {
            ivStatus.setVisibility(GONE);
            prgStatus.setVisibility(VISIBLE);
            checkedStatus.setVisibility(GONE);
        } else if (state == ProgressState.PROGRESS_PAUSE) {
            ViewUtils.setImageTint(ivStatus, Integer.MAX_VALUE);
            ivStatus.setVisibility(VISIBLE);
            ivStatus.setImageResource(R.drawable.sync_msg_pause);
            prgStatus.setVisibility(GONE);
            checkedStatus.setVisibility(GONE);
        } else if (state == ProgressState.PROGRESS_ERROR) {
            ViewUtils.setImageTint(ivStatus, Integer.MAX_VALUE);
            ivStatus.setVisibility(VISIBLE);
            ivStatus.setImageResource(R.drawable.sync_msg_err);
            prgStatus.setVisibility(GONE);
            checkedStatus.setVisibility(GONE);
        } else if (state == ProgressState.PROGRESS_FINISHED) {
            ivStatus.setVisibility(GONE);
            prgStatus.setVisibility(GONE);
            checkedStatus.setVisibility(VISIBLE);
        } else if (state == ProgressState.UNKNOWN) {
            ivStatus.setVisibility(GONE);
            prgStatus.setVisibility(GONE);
            checkedStatus.setVisibility(GONE);
        }
    }

    public SyncMsgProgressView getCompressPgView() {
        return compressProgressView;
    }

    public ProgressBar getCpDecryptStatus() {
        return decryptBar;
    }

    public SyncMsgProgressView getDecryptPgView() {
        return decryptProgressView;
    }

    /**
     * Bottom edge of the decrypt row relative to this layout; it reads 0 before the first layout
     * pass.
     */
    public int getDecryptViewBottom() {
        return decryptRow.getBottom();
    }

    public SyncMsgProgressView getDownloadPgView() {
        return downloadProgressView;
    }

    public ImageView getIvDecryptStatus() {
        return decryptIcon;
    }

    /**
     * For example, updateStep(TASK_DOWNLOAD, PROGRESS_ERROR) shows a check on compress, the error
     * icon on download and nothing on decrypt. Any step not matched below, such as TASK_FINISHED,
     * ignores state and shows all three finished.
     */
    public void updateStep(TaskStep step,ProgressState state) {
        if (step == null || state == null) {
            return;
        }
        if (step == TaskStep.TASK_COMPRESS) {
            applyState(compressIcon,compressCheck,compressBar,state);
            applyState(downloadIcon,downloadCheck,downloadBar,ProgressState.UNKNOWN);
            applyState(decryptIcon,decryptCheck,decryptBar,ProgressState.UNKNOWN);
        } else if (step == TaskStep.TASK_DOWNLOAD) {
            applyState(compressIcon,compressCheck,compressBar,ProgressState.PROGRESS_FINISHED);
            applyState(downloadIcon,downloadCheck,downloadBar,state);
            applyState(decryptIcon,decryptCheck,decryptBar,ProgressState.UNKNOWN);
        } else if (step == TaskStep.TASK_DECRYPT) {
            applyState(compressIcon,compressCheck,compressBar,ProgressState.PROGRESS_FINISHED);
            applyState(downloadIcon,downloadCheck,downloadBar,ProgressState.PROGRESS_FINISHED);
            applyState(decryptIcon,decryptCheck,decryptBar,state);
        } else {
            applyState(compressIcon,compressCheck,compressBar,ProgressState.PROGRESS_FINISHED);
            applyState(downloadIcon,downloadCheck,downloadBar,ProgressState.PROGRESS_FINISHED);
            applyState(decryptIcon,decryptCheck,decryptBar,ProgressState.PROGRESS_FINISHED);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Tints the indeterminate spinner with the current user's theme colour as read at call time; a
     * null bar is ignored.
     */
    public void setProgressbarColor(ProgressBar progressBar) {
        if(null == progressBar){
            return;
        }
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor()));
    }
}
