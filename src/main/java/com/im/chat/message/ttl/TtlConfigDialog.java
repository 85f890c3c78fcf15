/*
 * Confirmation dialog for turning a countdown on or off and choosing its length. The constructor
 * turns the starting seconds into a value and unit pair once; the inner content view shows a
 * switch and, while it is on, a TtlConfigView under it. On confirm, isOkBlocked compares the
 * switch and the chosen time with that starting pair and calls the listener with 0 or with the new
 * seconds. showDialog wraps the caller's listener so the choice goes to ConversationRouter first
 * and the caller hears it only after the router reports true.
 */
package com.im.chat.message.ttl;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.BaseTimeUnit;
import com.im.R;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.recent.ConversationRouter;
import com.im.common.util.ChatViewUtilities;
import com.im.common.widget.MNewUISwitchButton;

public class TtlConfigDialog extends ConfirmDialog<TtlConfigDialog.ShowContentView>{

    /**
     * Inner, non-static view that reads the dialog's selectedTime, so it has to be created after
     * the dialog constructor has assigned that field.
     */
    public class ShowContentView extends BaseLayout {
        private MNewUISwitchButton switchButton;
        private TtlConfigView timeConfigView;

        public ShowContentView(Context context) {
            super(context);
            initChildren(context);
            // updateViews runs after initChildren because it touches both children; the switch
            // starts on and the picker shows only when a starting time exists.
            updateViews();
        }

        private Pair2<Long, BaseTimeUnit> getSetTime(){
            return timeConfigView == null? null : timeConfigView.getSetTime();
        }

        private void updateViews(){
            boolean on = selectedTime != null;
            switchButton.setChecked(on);
            timeConfigView.setVisibility(on? VISIBLE : GONE);
        }

        private void initChildren(Context context){
            switchButton = new MNewUISwitchButton(context);
            switchButton.setChecked(false);
            addView(switchButton);

            timeConfigView = new TtlConfigView(context, selectedTime);
            timeConfigView.setVisibility(GONE);
            addView(timeConfigView);

            // The listener is attached last, so the setChecked(false) above cannot reach
            // onSwitchChanged.
            switchButton.setChangedListener(this::onSwitchChanged);

        }

        private boolean isSwitchOn(){
            return switchButton != null && switchButton.isChecked();
        }

        /**
         * Turning on shows the picker and grows it vertically from 0 to full height over 300 ms;
         * turning off hides it at once. A change to or from GONE makes the view measure and lay
         * out again, so the height follows.
         */
        private void onSwitchChanged(View view, boolean checked) {
            if(checked){
                timeConfigView.setVisibility(VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(timeConfigView, "scaleY", 0F, 1F)
                        .setDuration(300);
                AnimatorSet set = new AnimatorSet();
                set.play(animator);
                set.start();
            }else{
                timeConfigView.setVisibility(GONE);
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Children stack below a 16dp top gap; the switch is centred, e.g. 100 px wide in 600
            // px gives left (600 - 100) / 2 = 250, and the picker sits under it from the left
            // edge.
            int top5 = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
            if(switchButton != null && switchButton.getVisibility() != GONE){
                int w = switchButton.getMeasuredWidth();
                int left5 = (getMeasuredWidth() - w) / 2;
                switchButton.layout(left5, top5, left5 + w, top5 + switchButton.getMeasuredHeight());
                top5 += switchButton.getMeasuredHeight();
            }
            if(timeConfigView != null && timeConfigView.getVisibility() != GONE){
                timeConfigView.layout(0, top5, timeConfigView.getMeasuredWidth(), top5 + timeConfigView.getMeasuredHeight());
            }

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height is the same 16dp gap plus each visible child's height, so a hidden picker
            // shrinks the view; children get the parent's specs and their measured-state bits are
            // merged.
            int w = getMeasureSize(widthMeasureSpec);
            int h = ApplicationUtil.getDimensionInt(R.dimen.dp_16);
            int flags = 0;
            if(switchButton != null && switchButton.getVisibility() != GONE){
                switchButton.measure(widthMeasureSpec, heightMeasureSpec);
                flags = combineMeasuredStates(flags, switchButton.getMeasuredState());
                h += switchButton.getMeasuredHeight();
            }
            if(timeConfigView != null && timeConfigView.getVisibility() != GONE){
                timeConfigView.measure(widthMeasureSpec, heightMeasureSpec);
                flags = combineMeasuredStates(flags, timeConfigView.getMeasuredState());
                h += timeConfigView.getMeasuredHeight();
            }
            setMeasuredDimensionWithFlags(w, h, flags);
        }
    }

    public interface TimeSetListener{
        void onTimeSelected(long seconds);
    }

    @StringRes
    private final int titleRes;
    /**
     * Starting countdown as a value and unit pair, or null when it starts off; being final, it is
     * the baseline every confirm is compared against.
     */
    private final Pair2<Long, BaseTimeUnit> selectedTime;
    private final TimeSetListener listener;

    public TtlConfigDialog(@NonNull Context context, int secs, TimeSetListener listener) {
        this(context, secs, R.string.count_down_settings, listener);
    }

    public TtlConfigDialog(@NonNull Context context, int secs, @StringRes int titleRes, TimeSetListener listener) {
        super(context);
        this.listener = listener;
        // Only positive seconds are converted; 0 or a negative value leaves the starting pair
        // null.
        if(secs > 0){
            selectedTime = ChatViewUtilities.getTimeAndUnit(secs);
        }else{
            selectedTime = null;
        }
        this.titleRes = titleRes;
    }

    private void adjustEllipsize(View view, int left, int top, int right, int bottom,
                                 int oldLeft, int oldTop, int oldRight, int oldBottom){
        // Runs on each layout change of the content view: once the window's decor height reaches
        // the screen width less 32dp, the message text is cut to four lines ending in an ellipsis.
        int h = getWindow().getDecorView().getMeasuredHeight();
        if(h >= (ChatViewUtilities.getScreenWidth() - BaseLayout.getDp32())){
            getMessageView().setEllipsize(TextUtils.TruncateAt.END);
            getMessageView().setMaxLines(4);
        }
    }

    @Override
    @StringRes
    protected int getMessageRes() {
        // The constructor's titleRes is shown as the message text, while getTitleRes below returns
        // a fixed string.
        return titleRes;
    }

    @Override
    @StringRes
    protected int getTitleRes() {
        return R.string.self_destruct;
    }

    @Override
    protected boolean isCancelBlocked() {
        return false;
    }

    @Override
    protected boolean isOkBlocked() {
        // Returns false on every path and reports the choice through the listener. With no view,
        // or off before and off now, nothing is sent; on before and off now sends 0; a null chosen
        // time sends nothing; on now sends the new seconds only when there was no starting pair or
        // the value or unit differs, so confirming (5, unit) against the same (5, unit) sends
        // nothing.
        ShowContentView contentView = getCustomView();
        if(contentView == null){
            return false;
        }
        if(selectedTime == null && !contentView.isSwitchOn()){
            return false;
        }
        if(selectedTime != null && !contentView.isSwitchOn()){
            listener.onTimeSelected(0L);
            return false;
        }
        Pair2<Long, BaseTimeUnit> newTime = contentView.getSetTime();
        if(newTime == null){
            return false;
        }
        if(contentView.isSwitchOn()){
            if(selectedTime == null || !selectedTime.first.equals(newTime.first) || !selectedTime.second.equals(newTime.second)){
                // A chosen value of Long.MAX_VALUE is reported as 10 seconds instead of going
                // through the unit's toSeconds.
                long secs = newTime.first == Long.MAX_VALUE? 10 :
                        newTime.second.toSeconds(newTime.first);
                listener.onTimeSelected(secs);
            }
        }
        return false;
    }

    @Override
    protected void onDismissed() {

    }

    @Override
    protected ShowContentView createCustomView() {
        ShowContentView contentView = new ShowContentView(getContext());
        // Hooks adjustEllipsize so the message line limit is checked after every layout of the
        // content.
        contentView.addOnLayoutChangeListener(this::adjustEllipsize);
        return contentView;
    }

    private static void updateTimeSetting(long user, String dialogId, TimeSetListener listener,  long secs){
        // Passes the seconds, narrowed to int, to ConversationRouter.queryPagedMessages with
        // false, and relays its Boolean result to notifyTimeChanged.
        ConversationRouter.getInstance(user).queryPagedMessages(dialogId, false, (int) secs,
                newState -> notifyTimeChanged(listener, secs, newState));
    }

    private static void notifyTimeChanged(TimeSetListener listener, long secs, Boolean newState) {
        // The caller's listener hears the seconds only when the router reports true.
        if(newState){
            listener.onTimeSelected(secs);
        }

    }

    public static Dialog showDialog(@NonNull Context context, String dialogId, long user, TimeSetListener listener){
        // The conversation's getUnreadMentionCount() value is passed to the dialog as its starting
        // seconds.
        Conversation conversation = ConversationRouter.getInstance(user).getConversation(dialogId, false);
        // The dialog gets this wrapper, so a confirmed choice goes through updateTimeSetting
        // before the caller's listener is told.
        TimeSetListener listener1 = secs -> updateTimeSetting(user, dialogId, listener, secs);
        Dialog dialog = new TtlConfigDialog(context, conversation.getUnreadMentionCount(), listener1);
        dialog.show();
        return dialog;
    }
}
