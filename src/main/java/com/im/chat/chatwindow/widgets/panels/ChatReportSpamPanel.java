/*
 * Shows a white strip with add-friend and report-spam actions and a close button for a one-to-one
 * conversation, and hides it for group chats, trusted conversations and dialog IDs that start with
 * "quick_reply_dialogid_". The constructor builds the three children, hands a listener to the
 * conversation router and checks visibility once; each change callback after that runs the same
 * check again. Clicks go to abstract hooks that subclasses implement. Measure and layout pin the
 * close button to the right edge and centre each label in one half of the remaining width, and
 * onDraw adds a vertical divider and top and bottom hairlines.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.database.Conversation;
import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.common.util.ScreenUtils;

public abstract class ChatReportSpamPanel extends ChatEventLayout {
    /**
     * Kept in a final field so the same listener instance is used when registering and on detach;
     * every callback, whatever its dialog ID or removed flag, leads to updateVisibility.
     */
    private final DialogChangeListeners.RestrictedListener recentListener = this::onConversationChanged;

    /**
     * 对话状态更新回调
     * @param dialogId 目标会话 ID
     */
    private void onConversationChanged(String dialogId, boolean removed){
        // Both arguments are ignored; visibility is worked out again from this panel's own
        // conversation.
        updateVisibility();
    }

    private void registerRecentObserver() {
        // Registers recentListener with the router for the conversation's user, keyed by the
        // normalized dialog ID, with false as the flag.
        ConversationRouter.getInstance(conversation.getUserId())
            .queryConversationList(conversation.getNormalizedDialogId(),
                    false, recentListener);
    }


    private TextView addFriendView;
    private TextView reportSpamView;
    private ImageView closeView;
    /**
     * Static, so a single Paint serves every instance; onDraw therefore sets colour and stroke
     * width before each line it draws.
     */
    private static Paint linePaint;


    public ChatReportSpamPanel(Context context, Conversation conversation) {
        this(context, null, conversation);
    }

    public ChatReportSpamPanel(Context context, AttributeSet attrs, Conversation conversation) {
        super(context, attrs, conversation);
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setAntiAlias(true);
        }
        setBackgroundColor(getResources().getColor(R.color.white));
        // A ViewGroup skips onDraw unless this flag is cleared, and the dividers would then never
        // appear.
        setWillNotDraw(false);
        initViews(context);
        // Runs after initViews, and visibility is set right away instead of waiting for the first
        // change callback.
        registerRecentObserver();
        updateVisibility();
    }

    private void initViews(Context context) {
        addFriendView = new TextView(context);
        addFriendView.setTextAppearance(context,R.style.title_font_prompt_13);
        addFriendView.setCompoundDrawablePadding(BaseLayout.getSmallPadding());
        addFriendView.setOnClickListener(this::onAddFriendClick);
        ScreenUtils.setLeftDrawable(addFriendView, getResources().getDrawable(R.drawable.chat_add_friend));
        addFriendView.setText(R.string.contact_add_friend);
        addView(addFriendView);

        reportSpamView = new TextView(context);
        reportSpamView.setTextAppearance(context,R.style.title_font_prompt_13);
        reportSpamView.setCompoundDrawablePadding(BaseLayout.getSmallPadding());
        reportSpamView.setOnClickListener(this::onReportSpamClick);
        ScreenUtils.setLeftDrawable(reportSpamView, getResources().getDrawable(R.drawable.report_spam));
        reportSpamView.setText(R.string.report_spam);
        addView(reportSpamView);

        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.devices_delete);
        closeView.setOnClickListener(this::onCloseClick);
        // Padded on top, right and bottom only; onMeasure makes the button exactly icon size plus
        // one button padding wide.
        closeView.setPadding(0, BaseLayout.getButtonPadding(), BaseLayout.getButtonPadding(), BaseLayout.getButtonPadding());
        addView(closeView);
    }

    private void onAddFriendClick(View v) {
        onAddFriend();
    }
    protected abstract void onAddFriend();

    private void onReportSpamClick(View v){
        onReportSpam();
    }
    protected abstract void onReportSpam();

    private void onCloseClick(View v){
        onClose();
    }

    protected abstract void onClose();

    /**
     * Visible only for a non-group chat that is not trusted and whose dialog ID lacks the
     * quick-reply prefix; a trusted one-to-one chat, or a group chat, gives GONE.
     */
    public void updateVisibility() {
        if(!conversation.isGroupChat()){
            if(conversation.isTrustedState()
                    || conversation.getNormalizedDialogId().startsWith("quick_reply_dialogid_")){
                setVisibility(GONE);
            }else {
                setVisibility(VISIBLE);
            }
        }else {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passes the same listener and dialog ID that registration used.
        ConversationRouter.getInstance(conversation.getUserId())
                .queryUnreadCount(conversation.getNormalizedDialogId(), false, recentListener);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        linePaint.setColor(-2134061876);
        linePaint.setStrokeWidth(BaseLayout.getDividerWidth());
        // The divider's x is (closeLeft - dividerWidth) / 2 and it is iconSize tall, centred
        // vertically: closeLeft 600, divider 2, panel 48 and icon 24 give a line at x 299 from y
        // 12 to y 36.
        canvas.drawLine((closeView.getLeft() - BaseLayout.getDividerWidth()) / 2,
                (BaseLayout.getPanelHeight() - BaseLayout.getIconSize()) / 2,
                (closeView.getLeft() - BaseLayout.getDividerWidth()) / 2,
                (BaseLayout.getPanelHeight() + BaseLayout.getIconSize()) / 2,
                linePaint);

        linePaint.setColor(getResources().getColor(R.color.color_10_transparent));
        // Hairlines use half the divider width; the bottom one is raised by that half so its
        // stroke stays inside the panel.
        linePaint.setStrokeWidth(BaseLayout.getDividerWidth() >> 1);
        canvas.drawLine(0, 0,
                getMeasuredWidth(),
                0,
                linePaint);
        canvas.drawLine(0, BaseLayout.getPanelHeight() - (BaseLayout.getDividerWidth() >> 1),
                getMeasuredWidth(),
                BaseLayout.getPanelHeight() - (BaseLayout.getDividerWidth() >> 1),
                linePaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = BaseLayout.getPanelHeight();
        int width = 0;
        View viewR = closeView;
        if(viewR != null && viewR.getVisibility() != GONE){
            int thisWidth = viewR.getMeasuredWidth();
            // The right edge works out to getMeasuredWidth(), so the close button sits flush right
            // at full panel height.
            viewR.layout(getMeasuredWidth() - thisWidth, 0,
                    getMeasuredWidth() - thisWidth + thisWidth, w);
            width += thisWidth;
        }
        View viewC = addFriendView;
        if(viewC != null && viewC.getVisibility() != GONE){
            int thisWidth = viewC.getMeasuredWidth();
            int thisHeight = viewC.getMeasuredHeight();
            // Centres the label in the left half of the width left over after the close button:
            // width 720 and close 60 leave 660, half is 330, and a 100-wide label starts at 115,
            // centred on 165.
            viewC.layout(((getMeasuredWidth() - width) / 2 - thisWidth) / 2,
                    (getMeasuredHeight() - thisHeight) / 2,
                    ((getMeasuredWidth() - width) / 2 - thisWidth) / 2 + thisWidth,
                    (getMeasuredHeight() - thisHeight) / 2 + thisHeight);
        }
        viewC = reportSpamView;
        if(viewC != null && viewC.getVisibility() != GONE){
            int thisWidth = viewC.getMeasuredWidth();
            int thisHeight = viewC.getMeasuredHeight();
            // Centres the label on three quarters of the remaining width: with 660 left, the
            // centre is 495, so a 100-wide label starts at 445.
            viewC.layout((getMeasuredWidth() - width) * 3 / 4 - thisWidth / 2,
                    (getMeasuredHeight() - thisHeight) / 2,
                    (getMeasuredWidth() - width) * 3 / 4 - thisWidth / 2 + thisWidth,
                    (getMeasuredHeight() - thisHeight) / 2 + thisHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getMeasureSize(widthMeasureSpec);
        int w = BaseLayout.getPanelHeight();
        View viewR = closeView;
        if(viewR != null && viewR.getVisibility() != GONE){
            // The close button is measured at an exact icon-plus-padding width and the exact panel
            // height.
            int spec = MeasureSpec.makeMeasureSpec(BaseLayout.getIconSize() + BaseLayout.getButtonPadding(), MeasureSpec.EXACTLY);
            measureChild(closeView, spec, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY));
        }
        // Both labels get specs built by makeAtMostSpec from the panel height and the full width.
        int h = BaseLayout.makeAtMostSpec(w);
        int k = BaseLayout.makeAtMostSpec(width);
        View viewC = addFriendView;
        if(viewC != null && viewC.getVisibility() != GONE){
            measureChild(addFriendView, k, h);
        }
        viewC = reportSpamView;
        if(viewC != null && viewC.getVisibility() != GONE){
            measureChild(reportSpamView, k, h);
        }
        // The panel's height is the panel height whatever its children measured.
        setMeasuredDimension(width,
                w);
    }
}
