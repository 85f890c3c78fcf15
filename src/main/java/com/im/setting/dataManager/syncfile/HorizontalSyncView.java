/*
 * Abstract banner built in code: a left column holds an index view, and a right column holds a
 * title, a rounded progress line and a status line. Subclasses give the title, the page to open on
 * click and a callback made in initCallback, then drive the banner through updateStatus with an
 * integer state and a fraction from 0 to 1. States 2 to 4 show a label with a floored percent,
 * while 5 and 6 show pause or error text. The setVisibility override also changes the layout
 * height, so a hidden banner shrinks to 1 px.
 */
package com.im.setting.dataManager.syncfile;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.view.BoldTextView;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.dataManager.syncmsg.SyncMsgIndexView;
import com.im.setting.dataManager.syncmsg.SyncMsgRoundLineView;

public abstract class HorizontalSyncView extends FrameLayout {
    private SyncMsgIndexView indexView;
    private SyncMsgRoundLineView roundLineView;
    private TextView statusText;
    protected boolean syncFinished;
    protected boolean syncHidden;
    /**
     * Labels are read once per instance, when the view is created.
     */
    private final String compressText = ApplicationUtil.getResString(R.string.conversation_sync_msg_compress);
    private final String downloadText = ApplicationUtil.getResString(R.string.conversation_sync_msg_download);
    private final String decryptText = ApplicationUtil.getResString(R.string.conversation_sync_msg_decrypt);
    private final String pauseText = ApplicationUtil.getResString(R.string.conversation_sync_msg_pause);
    private final String errorText = ApplicationUtil.getResString(R.string.conversation_sync_msg_error);
    private int minHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_72);
    private final String className = getClass().getSimpleName();
    /**
     * Set before the constructor body runs, so subclasses can use it in initCallback and
     * onAttachedToWindow.
     */
    protected final long currentUserId = CurrentUser.getUserId();

    public HorizontalSyncView(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * The child views are created first because buildLayout adds them, and initCallback and the
     * click listener come after the layout. getSyncTitle and initCallback are called from the
     * constructor, so subclass overrides run before the subclass's own field initializers.
     */
    private void initViews(Context context) {
        indexView = new SyncMsgIndexView(context);
        roundLineView = new SyncMsgRoundLineView(context);
        statusText = new TextView(context);
        buildLayout(context);
        initCallback();
        setupClickListener();
    }

    protected abstract void initCallback();

    private void setupClickListener() {
        setOnClickListener(this::onViewClicked);
    }

    // 2: compress, 3: download, 4: decrypt
    private boolean isProgressState(int state) {
        return state == 2 || state == 3 || state == 4;
    }

    /**
     * The sync page opens on every click; the banner hides itself only if syncHidden or
     * syncFinished is set.
     */
    private void onViewClicked(View view) {
        openSyncPage();
        if (syncHidden || syncFinished) {
            setVisibility(GONE);
        }
    }

    /**
     * Each call makes the banner visible. The line view gets every state, but the percent is
     * passed to it only in progress states.
     */
    protected void updateStatus(int state, float percent) {
        setVisibility(VISIBLE);
        indexView.refresh();
        roundLineView.applyState(state);
        if (isProgressState(state)) {
            roundLineView.setProgress(percent);
        }
        String textString = buildStatusText(state, percent);
        statusText.setText(textString);
    }

    protected abstract int getSyncTitle();

    /**
     * State 3 with 0.427 gives the download label, then " 42% ", then the sync tip; states outside
     * 2 to 6 give an empty string.
     */
    private String buildStatusText(int state, float percent) {
        StringBuilder sb = new StringBuilder();
        switch (state) {
            case 2: // compress
                sb.append(compressText);
                sb.append(" " + formatPercent(percent) + "% ");
                sb.append(getResources().getString(R.string.setting_sync_chat_tip));
                break;
            case 3: // download
                sb.append(downloadText);
                sb.append(" " + formatPercent(percent) + "% ");
                sb.append(getResources().getString(R.string.setting_sync_chat_tip));
                break;
            case 4: // decrypt
                sb.append(decryptText);
                sb.append(" " + formatPercent(percent) + "% ");
                sb.append(getResources().getString(R.string.setting_sync_chat_tip));
                break;
            case 5: // pause
                sb.append(pauseText);
                break;
            case 6: // error
                sb.append(errorText);
                break;
        }
        return sb.toString();
    }

    private String formatPercent(float percent) {
        // The value is floored, so 0.999 shows 99 and only 1.0 shows 100.
        return "" + (int) (Math.floor(percent * 100));
    }

    private void buildLayout(Context context) {
        int lineStartMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_84);
        // root layout
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setMinimumHeight(minHeight);
        // vertical linearlayout
        LinearLayout verticalLayout = new LinearLayout(context);
        verticalLayout.setOrientation(LinearLayout.VERTICAL);
        verticalLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView title = new BoldTextView(context);
        title.setText(getSyncTitle());
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(ContextCompat.getColor(context, R.color.color_ff333333_ffffffff));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.text_size_17));
        verticalLayout.addView(title);

        // linear round line
        int toPx = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        int topPx = ApplicationUtil.getDimensionInt(R.dimen.dp_4);
        int lineHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_4);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
        linearParams.topMargin = toPx;
        linearParams.bottomMargin = topPx;
        verticalLayout.addView(roundLineView, linearParams);

        statusText = new TextView(context);
        statusText.setText(R.string.conversation_sync_msg_compress);
        statusText.setTextColor(ContextCompat.getColor(context, R.color.color_ff909399_ff909399));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppearanceHelper.getDimensionPx(R.dimen.text_size_14));
        verticalLayout.addView(statusText);

        // The text column starts after lineStartMargin, the same width given to the index frame
        // below, so the two columns do not overlap.
        LinearLayout.LayoutParams verticalParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        verticalParmas.leftMargin = lineStartMargin;
        addView(verticalLayout, verticalParmas);

        // add index layoutParmas width == height
        int indexSize = ApplicationUtil.getDimensionInt(R.dimen.dp_46);
        FrameLayout indexLayout = new FrameLayout(context);
        indexLayout.setBackgroundResource(R.color.white);
        indexLayout.setId(R.id.sync_msg_index);
        FrameLayout.LayoutParams indexParmas = new FrameLayout.LayoutParams(indexSize, indexSize);
        indexParmas.gravity = Gravity.CENTER;
        indexLayout.addView(indexView, indexParmas);

        FrameLayout.LayoutParams indexViewParmas = new FrameLayout.LayoutParams(lineStartMargin, FrameLayout.LayoutParams.MATCH_PARENT);
        indexParmas.gravity = Gravity.CENTER;
        addView(indexLayout, indexViewParmas);
        int height = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        int right = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
        // Top and bottom padding are dp_8 and right padding is dp_16; there is no left padding
        // because the index column starts at the edge.
        setPadding(0, height, right, height);
    }

    @Override
    public void setVisibility(int visibility) {
        // The height changes only on a real visibility change: VISIBLE restores WRAP_CONTENT, and
        // any other value sets a height of 1 px instead of 0.
        if (getVisibility() != visibility) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params != null) {
                params.height = (visibility == View.VISIBLE) ? ViewGroup.LayoutParams.WRAP_CONTENT : 1;
            }
        }
        super.setVisibility(visibility);
    }

    protected abstract void openSyncPage();

    public HorizontalSyncView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
}
