/*
 * Shows the call settings page, which has a main page with a join switch and a "who can share"
 * row, and a detail page for choosing host-only or all-participant sharing. It runs in one of two
 * modes. Built with a call id, it looks up the call controller and view model and sends each
 * change to the call through setJoinOptions. Built with a host flag and a result callback, it
 * hides the sharing rows and passes the switch value to that callback. The showingMainPage flag
 * drives both the back button and system back: on the detail page they return to the main page,
 * and on the main page they pop the fragment.
 */
package com.im.chat.call.ui.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallController;
import com.im.chat.call.CallManager;
import com.im.chat.call.ui.AbsCallActivity;
import com.im.chat.call.ui.CallBaseFragment;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.widget.MNewUISwitchButton;
import com.im.main.CurrentUser;

import app.user.callback.CallJoinCallback;

public class CallSettingFragment extends CallBaseFragment {

    private CallController callSession;
    private CallViewModel viewModel;

    private ImageView backButton;
    private TextView titleView;
    private TextView shareContentView;
    private TextView shareContentLargeView;
    private View onlyHostCheck;
    private View allParticipantsCheck;
    private View settingLayout;
    private View settingDetailLayout;
    private View shareScreenView;
    private View whoCanShareView;
    private MNewUISwitchButton joinSwitch;
    /**
     * Starts true and is rewritten by every showMainPage call; handleBack reads it to choose
     * between leaving the fragment and returning from the detail page.
     */
    private boolean showingMainPage = true;
    /**
     * Local copy of the sharing choice. updateOnlyHost writes it, and it is sent to the call
     * negated as the first setJoinOptions argument, so true means only the host may share.
     */
    private boolean onlyHost;
    /**
     * Set only by the callback constructor; the switch starts checked when this is false.
     */
    private boolean isHost;
    /**
     * Non-null selects callback mode, in which switch changes go here instead of to a call.
     */
    private CallbackUtils.Callback2<Boolean> resultCallback;

    /**
     * Call mode: the controller and view model are both fetched for the current user and this call
     * id, and resultCallback stays null.
     */
    public CallSettingFragment(String callId) {
        callSession = CallManager.getInstance().getRoomClientFor(CurrentUser.getUserId(), callId);
        viewModel = CallManager.getInstance().getViewModelFor(CurrentUser.getUserId(), callId);
    }

    /**
     * Callback mode: callSession and viewModel stay null here, and onViewCreated hides the share
     * rows that lead to the code paths reading them.
     */
    public CallSettingFragment(boolean isHost, CallbackUtils.Callback2<Boolean> resultCallback) {
        this.isHost = isHost;
        this.resultCallback = resultCallback;
    }

    public CallSettingFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_setting, container, false);

        backButton = view.findViewById(com.dorlalor.im.R.id.back);
        titleView = view.findViewById(butterknife.R.id.title);
        shareContentView = view.findViewById(R.id.who_can_share_content);
        shareContentLargeView = view.findViewById(R.id.who_can_share_content_l);
        onlyHostCheck = view.findViewById(R.id.only_host_check);
        allParticipantsCheck = view.findViewById(R.id.all_participants_check);


        settingLayout = view.findViewById(R.id.layout_setting);
        settingDetailLayout = view.findViewById(R.id.layout_setting_detail);
        joinSwitch = view.findViewById(R.id.setting_join_switch);
        shareScreenView = view.findViewById(R.id.share_screen);
        whoCanShareView = view.findViewById(R.id.who_can_share);


        // 防止点击穿透
        view.findViewById(com.zenlenix.R.id.container).setOnClickListener(CallSettingFragment::onContainerClicked);
        titleView.setSelected(true);

        backButton.setOnClickListener(new DebouncedClickListener<Long>() {
            @Override
            protected void onSafeClick(View v) {
                handleBack();
            }
        });

        whoCanShareView.setOnClickListener(new DebouncedClickListener<Long>() {
            @Override
            protected void onSafeClick(View v) {
                showMainPage(false);
            }
        });
        view.findViewById(R.id.only_host).setOnClickListener(new DebouncedClickListener<Long>() {
            @Override
            protected void onSafeClick(View v) {
                updateOnlyHost(true, true);
            }
        });
        view.findViewById(R.id.all_participants).setOnClickListener(new DebouncedClickListener<Long>() {
            @Override
            protected void onSafeClick(View v) {
                updateOnlyHost(false, true);
            }
        });

        // Registered with the view lifecycle owner, so system back goes through handleBack only
        // while this view exists, and the callback is removed when the view is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                CallSettingFragment.this.handleBack();
            }
        });
        shareContentView.setSelected(true);
        joinSwitch.applyThemeStyle(true, false);

        // Every change the switch reports is forwarded to applyJoinSetting.
        joinSwitch.setChangedListener(this::onJoinSwitchChanged);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((AbsCallActivity) requireActivity()).initStatusBar(true, R.color.navigationBarColor);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ((AbsCallActivity) requireActivity()).initStatusBar(true, R.color.navigationBarColor);
        // The main page is set first so the back icon and title match the initial showingMainPage
        // value before either mode is applied.
        showMainPage(true);
        // Recreated through the empty constructor, neither mode is set, so the page closes.
        if (resultCallback == null && viewModel == null) {
            getParentFragmentManager().popBackStack();
            return;
        }
        // Callback mode: the switch starts checked for non-hosts, and the sharing rows are hidden.
        if (resultCallback != null) {
            shareScreenView.setVisibility(View.GONE);
            whoCanShareView.setVisibility(View.GONE);
            joinSwitch.setCheckedAnimated(!isHost, false);
        } else {
            // Call mode: the share text is posted so its width check runs after layout. The switch
            // shows the inverse of isSpeakerphoneOn, the same inversion applyJoinSetting undoes
            // when it sends.
            postShareText(TextUtils.equals("all", viewModel.getCallIdLiveData().getValue()));
            joinSwitch.setCheckedAnimated(!viewModel.isSpeakerphoneOn(), false);
            shareScreenView.setVisibility(View.VISIBLE);
            whoCanShareView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新onlyHost状态并同步到服务器
     *
     * @param newValue     是否仅主持人
     * @param updateOnRoom 是否同步到会议
     */
    private void updateOnlyHost(boolean newValue, boolean updateOnRoom) {
        // 避免重复请求
        if (newValue == onlyHost && updateOnRoom) return;
        // Local refreshes (updateOnRoom false) always redraw the checkmarks, even for an unchanged
        // value, because the detail page reloads whatever the view model holds.
        onlyHost = newValue;
        if (newValue) {
            onlyHostCheck.setVisibility(View.VISIBLE);
            allParticipantsCheck.setVisibility(View.GONE);
        } else {
            onlyHostCheck.setVisibility(View.GONE);
            allParticipantsCheck.setVisibility(View.VISIBLE);
        }
        // onlyHost and the checkmarks change before the server answers. Only a success updates the
        // main-page text and returns to that page; a failure restores the previous value.
        if (!updateOnRoom) return;
        // The loading indicator stays up until either callback answers; both paths hide it.
        showLoading();
        // The first argument is the inverse of onlyHost, so "all participants" is sent as true;
        // the second resends the current speakerphone state unchanged. Example: tapping only_host
        // sets onlyHost to true and sends false, isSpeakerphoneOn().
        callSession.setJoinOptions(!onlyHost, viewModel.isSpeakerphoneOn(), new CallJoinCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                // The share text is built from the value just sent, not re-read from the view
                // model.
                postShareText(!onlyHost); // 更新文本显示
                runOnUi(() -> showMainPage(true));
            }

            @Override
            public void onFailure() {
                hideLoading();
                PopTipUtils.showShortToastRes(R.string.str_option_fail);
                // Runs on the UI thread because it touches views. Reverting with updateOnRoom
                // false redraws the old checkmarks without starting another request, so a failure
                // cannot loop.
                runOnUi(() -> updateOnlyHost(!newValue, false));
            }
        });
    }

    /**
     * 切换并显示当前页面
     *
     * @param showMainPage true显示主页面，false显示详情页
     */
    private void showMainPage(boolean showMainPage) {
        // The main page shows a close icon and the detail page a back arrow, matching what
        // handleBack does on each.
        if (showMainPage) {
            backButton.setImageResource(R.drawable.close_white);
            titleView.setText(R.string.settings);
            settingLayout.setVisibility(View.VISIBLE);
            settingDetailLayout.setVisibility(View.GONE);
        } else {
            backButton.setImageResource(R.drawable.av_call_participant_back);
            titleView.setText(R.string.call_share_setting_01);
            settingLayout.setVisibility(View.GONE);
            settingDetailLayout.setVisibility(View.VISIBLE);
            // Entering the detail page reloads the checkmarks from the view model without a server
            // call: "host" selects only-host, and any other value, including null, selects all
            // participants.
            String value = viewModel.getCallIdLiveData().getValue();
            updateOnlyHost(TextUtils.equals("host", value), false);
        }
        showingMainPage = showMainPage;
    }

    /**
     * 同步加入开关设置，无会议时交给回调处理
     */
    private void applyJoinSetting(boolean checked) {
        // Without a call controller (callback mode), the switch value is passed to resultCallback
        // unchanged and nothing is sent.
        if (callSession == null) {
            if (resultCallback != null) {
                resultCallback.onCallBack(checked);
            }
            return;
        }
        // Checked maps to false for the second join option, and the current onlyHost choice is
        // resent with it; the outcome is shown only as a toast.
        callSession.setJoinOptions(!onlyHost, !checked, new CallJoinCallback() {
            @Override
            public void onSuccess() {
                hideLoading();
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
            }

            @Override
            public void onFailure() {
                hideLoading();
                PopTipUtils.showShortToastRes(R.string.str_option_fail);
            }
        });
    }

    /**
     * Consumes taps on the root container so they do not reach views beneath this fragment.
     */
    private static void onContainerClicked(View v) {
        // 此处不应有任何 dismiss 逻辑，作为防穿透层
    }

    private void onJoinSwitchChanged(View v, boolean checked) {
        applyJoinSetting(checked);
    }

    private void handleBack() {
        if (showingMainPage) {
            getParentFragmentManager().popBackStack();
        } else {
            showMainPage(true);
        }
    }

    /**
     * share文本逻辑，显示不同的share内容，开始是呈现在一行显示，如果查过一行的显示，改为2行显示
     */
    private void updateShareText(boolean isALL) {
        // Example: if the text measures 320 px and shareContentView is 280 px wide, the
        // single-line view is hidden and the two-line view shows the text; at 280 px or less, the
        // single-line view is used.
        String value = getString(isALL ? R.string.meeting_all_participants : R.string.call_share_setting_option_only);
        float rawW = shareContentView.getPaint().measureText(value);
        // getWidth returns 0 before layout, which is why callers go through postShareText.
        if (rawW > shareContentView.getWidth()) {
            // 文字长度超出一行
            shareContentView.setVisibility(View.GONE);
            shareContentLargeView.setVisibility(View.VISIBLE);
            shareContentLargeView.setText(value);
        } else {
            // 单行显示
            shareContentView.setVisibility(View.VISIBLE);
            shareContentLargeView.setVisibility(View.GONE);
            shareContentView.setText(value);
        }
    }

    private void postShareText(boolean isAll) {
        // Posting to the view's message queue delays the measurement until pending layout is done,
        // so getWidth has a real value.
        shareContentView.post(() -> updateShareText(isAll));
    }
}
