/*
 * Lets a user sign in on this device with a paper key. Started with a serialized UserInfo extra,
 * the activity first lists the user's sealed devices; tapping one opens password setup, reuses a
 * cached paper-key language and file id, or fetches them, and then swaps the container to an input
 * view showing that device's prompt and creation time. Typed text is checked against the prompt as
 * a prefix, and Done passes it to PaperKeyManager; the returned device secrets are stored, the
 * user info saved and a connect request sent, after which MainActivity is opened for that user.
 * Back from the input view returns to the list.
 */
package com.im.user.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.R;
import com.im.chat.chatwindow.list.WrapContentLinearLayoutManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.signal.SignalKeyHelper;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.view.tintview.TintTextView;
import com.im.main.CurrentUser;
import com.im.main.MainActivity;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.SettingDevicesActivity;
import com.im.setting.appearance.AppearanceManager;
import com.im.user.paperkey.PaperKeyManager;
import com.im.user.setting.SettingPasswordActivity;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserInfoManager2;
import com.im.user.uinfo.util.UserSessionHelper;

import app.user.callback.CallJoinCallback;
import app.user.callback.UserCallbacks;
import im.Device;
import im.account.DeviceSecrets;

public class PaperKeyActivity extends NotCareFontActivity {

    private static final String TAG = "APP_USER_DEBUG_TAG_" + PaperKeyActivity.class.getSimpleName();

    private TextView toolbarTitle;
    private FrameLayout contentContainer;
    private TintTextView doneButton;

    private View listLayout;

    private View inputLayout;
    private TextView titleView;
    private TextView detailView;
    private EditText inputEdit;
    private TextView errorTip;
    private View inputLine;

    /**
     * True while the device list is shown and false while the key input view is shown;
     * onBackPressed and setInputMode both read it.
     */
    private boolean inInputMode;
    /**
     * Set while a device tap is being handled so that further taps are ignored; every path out of
     * onDeviceClick and both getDeviceDetail callbacks clear it.
     */
    private boolean handlingDevice;
    private UserInfo userInfo;

    /**
     * Previous text seen by the watcher; empty means the field was empty before this change.
     */
    private String lastInput;
    /**
     * Mirrors whether the error tip is shown; updateDoneButtonState disables Done while it is
     * true.
     */
    private boolean inputInvalid;
    /**
     * Last colour applied to the underline, kept so the background is set only when the colour
     * actually changes.
     */
    private int lineColor;

    /**
     * Device picked in the list; the watcher, setErrorTipVisible, the input view and
     * submitPaperKey all read its prompt, so it must be set before the input view is shown.
     */
    private Device currentDevice;

    /**
     * Created once in initDeviceList and filled in handleIntent.
     */
    private BaseRecyclerAdapter<Device> deviceAdapter;
    private CommonDialog bindLimitDialog;

    /**
     * Request code for password setup; its OK result is handled in onActivityResult.
     */
    private final int REQUEST_CODE = 1;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // When text appears in an empty field, for example by pasting, the content is replaced
            // by its plain string so spans are dropped; the nested onTextChanged fired by setText
            // sees a non-empty lastInput and skips this branch, so it does not loop.
            if (TextUtils.isEmpty(lastInput) && !TextUtils.isEmpty(s) && !TextUtils.equals(lastInput, s)) {
                if (s instanceof Spannable) {
                    lastInput = s.toString();
                    inputEdit.setText(lastInput);
                    inputEdit.setSelection(lastInput.length());
                }
            }
            lastInput = s.toString();
            // Runs of whitespace collapse to one space, so "alpha  bravo" compares as "alpha
            // bravo".
            String normalizedInput = lastInput.replaceAll("\\s+", " ");

            // The prompt is compared as a prefix in either direction: with prompt "alpha bravo",
            // input "alpha b" is shorter and a prefix, so no error; "alpha bravo charlie" is
            // longer and starts with the prompt, so no error; "alpha x" fails and shows the tip.
            // An empty prompt or empty input never shows the tip.
            if (TextUtils.isEmpty(currentDevice.getPrompt()) || TextUtils.isEmpty(normalizedInput)) {
                setErrorTipVisible(false);
            } else {
                if (normalizedInput.length() <= currentDevice.getPrompt().length()) {
                    setErrorTipVisible(!currentDevice.getPrompt().startsWith(normalizedInput));
                } else {
                    setErrorTipVisible(!normalizedInput.startsWith(currentDevice.getPrompt()));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after onTextChanged has updated inputInvalid, so the button reflects the latest
            // check.
            updateDoneButtonState();
        }
    };

    /**
     * Opens device settings; onActivityResult handles a reply with request and result code 2
     * carrying a bind_result extra.
     */
    private void onBindLimitConfirm(DialogInterface dialog, int which) {
        SettingDevicesActivity.startForBind(PaperKeyActivity.this);
    }

    /**
     * Declining the bind-limit dialog closes the activity.
     */
    private void onBindLimitCancel(DialogInterface dialog, int which) {
        finish();
    }

    private void registerEventListener() {
        EventActionManager.addObserver(eventListener);
    }

    /**
     * Builds the dialog once and reuses it, showing it only when it is not already visible.
     */
    private void showBindLimitDialog() {
        if (bindLimitDialog == null) {
            bindLimitDialog = new CommonDialog.Builder(this)
                    .setTitleRes(R.string.app_name)
                    .setMessageRes(R.string.bind_device_over_limit_tips)
                    .setLeftButtonRes(R.string.cancel, this::onBindLimitCancel)
                    .setRightButtonAction(R.string.ok, this::onBindLimitConfirm)
                    .build();
        }
        if (!bindLimitDialog.isShowing()) {
            bindLimitDialog.show();
        }
    }

    @Override
    protected boolean allowSwipe() {
        return false;
    }

    /**
     * The UserInfo goes into the EXTRA_USER_INFO_DATA extra, without which handleIntent finishes
     * the activity.
     */
    public static void start(Activity activity, UserInfo userInfo) {
        Intent intent = new Intent(activity, PaperKeyActivity.class);
        intent.putExtra("EXTRA_USER_INFO_DATA", userInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Password setup finished: copy any returned paper-key language and file id onto the held
        // UserInfo, then show the input view.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            UserInfo info = (UserInfo) data.getSerializableExtra("EXTRA_USER_INFO_DATA");
            if (info != null) {
                userInfo.setPaperKeyLang(info.getPaperKeyLang());
                userInfo.setPaperKeyFileId(info.getPaperKeyFileId());
            }
            setInputMode(false);
        } else if (requestCode == 2 && resultCode == 2) {
            if (data == null) {
                return;
            }
            boolean result = data.getBooleanExtra("bind_result", false);
            if (result) {
                if (bindLimitDialog != null && bindLimitDialog.isShowing()) {
                    bindLimitDialog.dismiss();
                }
                getDeviceDetail();
            } else {
                PopTipUtils.showShortToastRes(R.string.remove_bind_device_fail);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the list, back leaves the activity; on the input view it returns to the list.
        if (inInputMode) {
            super.onBackPressed();
        } else {
            setInputMode(true);
        }
    }

    private void updateDoneButtonState() {
        // Done is enabled only for non-empty text that passed the prefix check.
        if (!TextUtils.isEmpty(inputEdit.getText()) && !inputInvalid) {
            doneButton.setTextColor(AppearanceManager.getThemeColor());
            doneButton.setEnabled(true);
        } else {
            doneButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_font_secondary));
            doneButton.setEnabled(false);
        }
    }

    /**
     * Shows or hides the mismatch tip, tints the underline with the negative or grey colour to
     * match, and records the state in inputInvalid.
     */
    private void setErrorTipVisible(boolean visible) {
        if (!visible) {
            if (errorTip.getVisibility() != View.GONE) {
                errorTip.setVisibility(View.GONE);
            }
            int color = ContextCompat.getColor(getApplicationContext(), R.color.gray_line3);
            if (lineColor != color) {
                lineColor = color;
                inputLine.setBackgroundColor(color);
            }
        } else {
            if (errorTip.getVisibility() != View.VISIBLE) {
                errorTip.setVisibility(View.VISIBLE);
            }
            // The tip includes the expected prompt so the user can compare.
            errorTip.setText(getString(R.string.paper_key_contrast_tip, currentDevice.getPrompt()));
            int color = ContextCompat.getColor(getApplicationContext(), R.color.negative);
            if (lineColor != color) {
                lineColor = color;
                inputLine.setBackgroundColor(color);
            }
        }
        inputInvalid = visible;
    }

    private void setInputMode(boolean inputMode) {
        // Repeat calls with the same mode do nothing; since inInputMode starts false, the first
        // call with true builds the list.
        if (inInputMode == inputMode) {
            return;
        }
        inInputMode = inputMode;
        // Only one of the two layouts is in the container at a time.
        contentContainer.removeAllViews();
        if (inputMode) {
            // 进入选择设备列表页面
            scheduleHideKeyboard();
            initDeviceList();
            contentContainer.addView(listLayout);

            toolbarTitle.setText(R.string.select_paper_key);
            // Done is hidden while the list is shown.
            doneButton.setVisibility(View.GONE);
        } else {
            // A fresh input layout is inflated on each entry, so the view fields and the watcher
            // belong to the new layout.
            initInputView();

            toolbarTitle.setText(R.string.paper_key_title);
            doneButton.setVisibility(View.VISIBLE);

            titleView.setText(currentDevice.getPrompt());
            detailView.setText(DateUtils2.formatDateTime(currentDevice.getCreateTime()));
            // Clearing the text fires the watcher, which hides any tip and resets lastInput to
            // empty.
            inputEdit.setText("");
            inputEdit.setEnabled(false);
            inputEdit.setEnabled(true);
            inputEdit.requestFocus();
            waitForLayoutThenFocus(inputEdit);

            contentContainer.addView(inputLayout);
        }
    }

    /**
     * Requests paper-key detail for currentDevice and, on success, moves to the input view.
     */
    private void getDeviceDetail() {
        if (currentDevice == null) {
            //没有device id
            LogUtils.error(TAG, "getDeviceDetail mCurrentDevice is null");
            return;
        }
        UserInfoManager2.getInstance().getPaperKeyDetail(userInfo.getUserId(),
                currentDevice.getDeviceId(), null, null, true, userInfo,
                new UserCallbacks.UserFetchCallback() {
                    @Override
                    public void onError(UserException e) {
                        // On failure the chosen device ids are reset to -1 and the list stays;
                        // error code 2701 opens the bind-limit dialog, other errors show their
                        // message.
                        userInfo.setPaperKeyDeviceId(-1);
                        userInfo.setDevice(-1);
                        handlingDevice = false;
                        if (e.errorCode == 2701) {
                            showBindLimitDialog();
                        } else {
                            PopTipUtils.showShortToast(e.getMessage());
                        }
                    }

                    @Override
                    public void onFetched(UserInfo userInfo) {
                        handlingDevice = false;
                        // The fetched object is not used here; the view switches to input with the
                        // held userInfo.
                        setInputMode(false);
                    }
                });
    }

    /**
     * A missing intent or UserInfo closes the activity.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            LogUtils.error(TAG, "handleIntent error,intent is null");
            finish();
            return;
        }
        userInfo = (UserInfo) intent.getSerializableExtra("EXTRA_USER_INFO_DATA");
        if (userInfo == null) {
            LogUtils.error(TAG, "userInfo is null");
            finish();
            return;
        }
        // initToolbar must run before setData2: it calls setInputMode(true), which creates
        // deviceAdapter through initDeviceList. On a later intent the adapter already exists and
        // only its data changes.
        initToolbar();
        deviceAdapter.setData2(userInfo.getSealedDevices());
    }

    private void initInputView() {
        inputLayout = LayoutInflater.from(this).inflate(R.layout.layout_paper_key_input, null);
        titleView = inputLayout.findViewById(butterknife.R.id.title);
        detailView = inputLayout.findViewById(R.id.detail);
        inputEdit = inputLayout.findViewById(R.id.input);
        errorTip = inputLayout.findViewById(R.id.error_tip);
        inputLine = inputLayout.findViewById(R.id.input_line);

        inputEdit.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.final_cccccc));
        inputEdit.addTextChangedListener(textWatcher);
    }

    private void initDeviceList() {
        // The list and adapter are built once; later entries into list mode reuse them.
        if (listLayout != null) {
            return;
        }
        listLayout = LayoutInflater.from(this).inflate(R.layout.layout_paper_key_list, null);
        RecyclerView deviceList = listLayout.findViewById(R.id.content_list);

        LinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        deviceList.setLayoutManager(manager);

        deviceAdapter = new BaseRecyclerAdapter<Device>() {
            @NonNull
            @Override
            public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new BaseViewHolder2<Device>(createView(R.layout.layout_paper_key, parent), true) {
                    private TextView titleText;
                    private TextView tipText;

                    @Override
                    public void initView(View itemView) {
                        titleText = itemView.findViewById(R.id.title_paper);
                        tipText = itemView.findViewById(R.id.tip_paper);
                    }

                    @Override
                    public void bindData(int pos, Device data) {
                        titleText.setText(data.getPrompt());
                        tipText.setText(DateUtils2.formatDateTime(data.getCreateTime()));
                    }

                    @Override
                    public void dispatchClick(View widget, Device data) {
                        super.dispatchClick(widget, data);
                        // After the base click handling, forwards the tapped device to
                        // onDeviceClick.
                        onDeviceClick(data);
                    }
                };
            }
        };
        deviceList.setAdapter(deviceAdapter);
    }

    private void initToolbar() {
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.select_paper_key;

        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
        toolbarTitle = findViewById(R.id.tv_toolbar_title);
        doneButton = findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);

        contentContainer = findViewById(R.id.content_container);

        doneButton.setText(R.string.done);
        doneButton.setTextTint(false);
        // Any exception thrown while submitting is logged instead of propagating out of the click.
        doneButton.setOnClickListener(new DebouncedClickListener<View>() {
            @Override
            protected void onSafeClick(View widget) {
                try {
                    submitPaperKey();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        // The screen opens on the device list.
        setInputMode(true);
    }

    /**
     * Bound to the user id current when the activity is constructed; registered in onCreate and
     * removed in onDestroy. A paper-key success event copies language, file id and the
     * openPassword flag onto the held UserInfo, then shows the input view.
     */
    private final EventActionManager.Observer eventListener = new EventActionManager.Observer(CurrentUser.getUserId())
            .addHandler("EVENT_PAPER_KEY_GET_SUCCESS", new EventHandler(true) {
                @Override
                protected void handle(EventActionManager.Event event) {
                    UserInfo paperKeyInfo = (UserInfo) event.getData();
                    if (paperKeyInfo != null) {
                        userInfo.setPaperKeyLang(paperKeyInfo.getPaperKeyLang());
                        userInfo.setPaperKeyFileId(paperKeyInfo.getPaperKeyFileId());
                        userInfo.openPassword = paperKeyInfo.openPassword;
                    }
                    setInputMode(false);
                }
            });

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before handleIntent, which looks up the toolbar and container
        // views.
        setContentView(R.layout.activity_paper_key);
        handleIntent(getIntent());
        setSwipeable(false);
        registerEventListener();
    }

    @Override
    protected void onDestroy() {
        EventActionManager.removeObserver(eventListener);
        super.onDestroy();
    }

    /**
     * Repeats the prefix check on the raw text, without collapsing whitespace, and shows the tip
     * instead of submitting when it fails; an empty field also shows the tip.
     */
    private void submitPaperKey() throws Exception {
        String input = inputEdit.getText().toString();
        if (TextUtils.isEmpty(input)) {
            setErrorTipVisible(true);
            return;
        }
        if (!TextUtils.isEmpty(currentDevice.getPrompt()) && input.length() <= currentDevice.getPrompt().length() && !currentDevice.getPrompt().startsWith(input)) {
            setErrorTipVisible(true);
            return;
        }
        if (!TextUtils.isEmpty(currentDevice.getPrompt()) && input.length() > currentDevice.getPrompt().length() && !input.startsWith(currentDevice.getPrompt())) {
            setErrorTipVisible(true);
            return;
        }

        dismissLoadingDialog();
        // Old data for this user is cleared before the key is validated.
        UserSessionHelper.clearOldUserData(userInfo.getUserId());
        // validateAndGet takes the typed text together with the language and file id obtained for
        // the chosen device.
        PaperKeyManager.getInstance(userInfo.getUserId()).validateAndGet(inputEdit.getText().toString(),
                userInfo.getPaperKeyLang(), userInfo.getPaperKeyFileId(), new CallbackUtils.CodeResultCallback<DeviceSecrets>() {
                    @Override
                    public void onError(int errorCode) {
                        dismissWaitDialogAsync();
                        LogUtils.error(TAG, "validateAndGet onError errorCode = " + errorCode);
                        PopTipUtils.showShortToastRes(R.string.paper_key_error);
                    }

                    @Override
                    public void onResult(DeviceSecrets deviceSecrets) {
                        // Storing the secrets yields the identity and signed pre-key versions
                        // saved on the UserInfo; a null pair ends with an error toast.
                        SignalKeyHelper.KeyVersionPair storeKey = SignalKeyHelper.storeDeviceSecrets(deviceSecrets);
                        LogUtils.debug(TAG, "validateAndGet onSuccess SignalUtils.storeKeys storeKey = " + storeKey);
                        dismissWaitDialogAsync();
                        if (storeKey != null) {
                            userInfo.setIv(storeKey.identityKeyVersion);
                            userInfo.setSv(storeKey.signedPreKeyVersion);
                            // The channel opened before sign-in is not authenticated yet: the account's requests
                            // wait on it until the handshake (sendConnect, below) has signed the device in.
                            TcpClient.getDefaultInstance().setConnectState(TcpClient.ConnectState.businessHandshake, false, false);
                            // Once the user info is saved, MainActivity is opened for this user;
                            // sendConnect below is called right after saveUserInfo returns, not
                            // from its callback.
                            UserSessionHelper.saveUserInfo(userInfo, new CallJoinCallback() {
                                @Override
                                public void onFailure() {
                                    PopTipUtils.showShortToastRes(R.string.paper_key_error);
                                }

                                @Override
                                public void onSuccess() {
                                    startActivity(MainActivity.createChangeUserIntent(PaperKeyActivity.this, userInfo.getUserId()));
                                }
                            });
                            ReqManager.getInstance(userInfo.getUserId()).sendConnect();
                        } else {
                            PopTipUtils.showShortToastRes(R.string.paper_key_error);
                        }
                    }
                });
    }

    /**
     * Chooses what to do for a tapped device: with openPassword set, opens password setup; if the
     * device matches the stored paper-key device and its language and file id are already known,
     * goes straight to input; otherwise fetches the detail. Each branch records the device id on
     * the UserInfo first.
     */
    private void onDeviceClick(final Device item) {
        // Ignores taps while a previous tap is still being handled.
        if (handlingDevice) {
            LogUtils.error(TAG, "current handle click,return");
            return;
        }
        handlingDevice = true;
        currentDevice = item;
        if (userInfo.openPassword) {
            userInfo.setPaperKeyDeviceId(item.getDeviceId());
            userInfo.setDevice(item.getDeviceId());
            SettingPasswordActivity.startForSetup(this, userInfo, REQUEST_CODE);
            handlingDevice = false;
            return;
        }
        if (userInfo.getPaperKeyDeviceId() == item.getDeviceId() && !TextUtils.isEmpty(userInfo.getPaperKeyLang())
                && !TextUtils.isEmpty(userInfo.getPaperKeyFileId())) {
            userInfo.setPaperKeyDeviceId(item.getDeviceId());
            userInfo.setDevice(item.getDeviceId());
            setInputMode(false);
            handlingDevice = false;
            return;
        }
        userInfo.setPaperKeyDeviceId(item.getDeviceId());
        userInfo.setDevice(item.getDeviceId());
        getDeviceDetail();
    }

}
