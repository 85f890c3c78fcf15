/*
 * Image button that toggles a drop-down menu with four entries: create a group, add a friend, scan
 * a code and start a meeting. The popup is built on the first accepted click and shown
 * right-aligned under the button. Each entry calls closeMainMenu, opens its screen and dismisses
 * the popup. Opening rotates the button by 45 degrees, and the dismiss listener rotates it back,
 * so every way of closing the popup restores the icon.
 */
package com.im.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.chat.call.ui.CallLinkActivity;
import com.im.chat.group.ui.GroupCreateDialog;
import com.im.common.qrcode.ScanCodeActivity;
import com.im.contact.ui.AddFriendActivity;
import com.im.main.MainCallbacks;
import com.lorrotor.utilities.BaseAndroidUtilities;

/**
 * 点击后弹出主菜单（建群、加好友、扫码、会议）的按钮
 */
public class MainPopView extends AppCompatImageView {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Static and read once when the class is initialised, so it does not follow later
     * configuration changes.
     */
    private static final int POPUP_WIDTH = ApplicationUtil.getDimensionInt(R.dimen.dp_190);

    private PopupWindow popupWindow;

    public MainPopView(Context context) {
        super(context);
        bindClicks();
    }

    public MainPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindClicks();
    }

    public MainPopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindClicks();
    }

    private void closeMainMenu() {
        // Acts only when the hosting context implements MainCallbacks.
        if (getContext() instanceof MainCallbacks) {
            ((MainCallbacks) getContext()).isFolderShowing();
        }
    }

    private void initPopup() {
        // Builds the popup only once; later calls reuse the same window and listeners.
        if (popupWindow != null) {
            return;
        }

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.menu_activity_main, null);
        // The last argument makes the window focusable, so it receives key input such as back.
        popupWindow = new AccountAwarePopup(contentView, POPUP_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setOnDismissListener(this::onPopupDismissed);

        View createGroupChatView = contentView.findViewById(R.id.tv_create_groupchat);
        View addFriendView = contentView.findViewById(R.id.tv_add_friend);
        View scanView = contentView.findViewById(R.id.tv_scan);
        View meetingView = contentView.findViewById(R.id.tv_meeting);
        createGroupChatView.setOnClickListener(this::onCreateGroupClick);
        addFriendView.setOnClickListener(this::onAddFriendClick);
        scanView.setOnClickListener(this::onScanClick);
        meetingView.setOnClickListener(this::onMeetingClick);
    }

    private void bindClicks() {
        setOnClickListener(this::onAnchorClick);
    }

    private void onPopupDismissed() {
        rotateArrow(false);
    }

    private void onCreateGroupClick(View v) {
        closeMainMenu();
        // GroupCreateDialog is shown through a FragmentManager, so it needs a FragmentActivity
        // host. Otherwise only an error is logged, and the popup still closes.
        if (getContext() != null && getContext() instanceof FragmentActivity) {
            FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            new GroupCreateDialog().show(manager, GroupCreateDialog.class.getSimpleName());
        } else {
            LogUtils.error(TAG, "getContext() == null || !(getContext() instanceof FragmentActivity), getContext: " + getContext());
        }

        popupWindow.dismiss();
    }

    private void onAddFriendClick(View v) {
        closeMainMenu();
        AddFriendActivity.start(getContext());
        popupWindow.dismiss();
    }

    private void onScanClick(View v) {
        closeMainMenu();
        ScanCodeActivity.launch(getContext(), false);
        popupWindow.dismiss();
    }

    private void onMeetingClick(View v) {
        closeMainMenu();
        CallLinkActivity.start(getContext());
        popupWindow.dismiss();
    }

    private void onAnchorClick(View v) {
        // A click within 1000 ms of the previous one on this view is ignored, so a quick double
        // tap does not open and close the menu at once.
        if (NoDoubleClickUtils.isDoubleClickIdWithin(v.hashCode(), 1000L)) {
            return;
        }

        if (popupWindow == null) {
            initPopup();
        }

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // The x offset -POPUP_WIDTH + getWidth() lines up the popup's right edge with the
            // button's right edge, and +15dp moves it 15dp further right. For example, a 40dp
            // button gives -135dp. The y offset of -10dp lifts the popup so it overlaps the
            // button.
            popupWindow.showAsDropDown(this,
                    -POPUP_WIDTH + getWidth() + BaseAndroidUtilities.dp(15),
                    -BaseAndroidUtilities.dp(10));
            rotateArrow(true);
        }
    }

    private void rotateArrow(boolean expand) {
        // Opening turns from 0 to 45 degrees around the centre and keeps the end state through
        // fillAfter. Closing turns from 45 back to 0 without it, which leaves the view unrotated.
        // The overshoot interpolator makes each 200 ms turn swing slightly past its target.
        float fromDegrees = expand ? 0 : 45;
        float toDegrees = expand ? 45 : 0;
        Animation anim = new RotateAnimation(fromDegrees, toDegrees,
                getWidth() / 2, getHeight() / 2);
        if (expand) {
            anim.setFillAfter(true);
        }
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(200);
        startAnimation(anim);
    }
}
