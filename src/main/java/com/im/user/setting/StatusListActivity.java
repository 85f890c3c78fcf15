/*
 * Screen for editing the user's current status (trimmed text plus an emoji, custom emoji or
 * sticker) and managing a list of preset statuses shown as swipeable rows. The preset list is read
 * from cached user info into statusList and drawn into statusContainer. Each add, edit or delete
 * changes statusList first, then goes through syncToServer, loadStatusEntities on a worker thread
 * and saveToServer, whose observer runs UpdateCallback.commit or rollback on the UI thread. Row
 * edits and adds go to StatusEditActivity and come back through onActivityResult, while saveStatus
 * pushes currentStatus directly. onCreate registers three EventBus topics and a broadcast
 * receiver, and onDestroy releases them.
 */
package com.im.user.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.chat.emot.widget.emoji.Emoji;
import com.im.common.CustomException.ResponseException;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.dialog.EmojiPickerDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.StringUtils2;
import com.im.common.view.EmojiAppCompatEditText;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.DateUtils2;
import com.im.setting.appearance.AppearanceManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserInfoManager2;
import com.im.user.uinfo.util.UserSessionHelper;
import com.im.user.util.JsonUtils;

import app.user.callback.UserCallbacks;

import im.SharedPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the clear button, the emoji background, the add row and the
 * toolbar save text; the per-row edit, delete and body clicks use lambdas instead.
 */
public class StatusListActivity extends BaseUI implements View.OnClickListener {

    private static final String TAG = "StatusListActivity";

    /**
     * Budget in display-width units as measured by StringUtils2.getDisplayWidth, so it is not a
     * plain character count.
     */
    private static final int MAX_TEXT_LENGTH = 20;
    /**
     * Used for both edit and add launches; onActivityResult tells them apart by extras, not by
     * request code.
     */
    private static final int REQUEST_EDIT = 1;
    /**
     * One key shared by all three subscriptions, so onDestroy can unsubscribe each topic with the
     * same tag.
     */
    private static final String observerTag = EventBus.makeKey(StatusListActivity.class, "registerEventObserver");

    private LinearLayout statusContainer;
    private View addLayout, addIcon, addContent, emojiImageView;

    /**
     * Live preset list. Rows in statusContainer are built in the same order and carry the entity
     * id as their view id, which is how rows and entries are matched.
     */
    private List<StatusEntity> statusList;
    /**
     * contentChanged drives the save button; statusUpdated is set only after a successful list
     * sync that had a callback, and finish reads it.
     */
    private boolean contentChanged, statusUpdated;
    /**
     * Created lazily and only once by initCurrentStatus; holds the editor's emoji or sticker
     * choice and its saved description.
     */
    private StatusEntity currentStatus;
    private StatusReceiver statusReceiver;
    private TintTextView saveButton;
    private EmojiAppCompatEditText inputEdit;
    private StickerCustomEmojiView emojiView, customEmojiView;
    private View clearInputView;
    /**
     * Shared by every row's SwipeLayout; the click handlers use it to close, cancel or reset the
     * row recorded as current.
     */
    private final SwipeManager swipeManager = new SwipeManager();

    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Visibility is changed only when it differs from the wanted state, so repeated
            // keystrokes do not reset it.
            if (TextUtils.isEmpty(getInputText()) && clearInputView.getVisibility() != View.GONE) {
                clearInputView.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(getInputText()) && clearInputView.getVisibility() != View.VISIBLE) {
                clearInputView.setVisibility(View.VISIBLE);
            }
            String newDesc = getInputText();
            // Empty text, or text equal to the saved desc, does not count as changed. The save
            // button is refreshed on every text change.
            contentChanged = !TextUtils.isEmpty(newDesc) && !TextUtils.equals(newDesc, currentStatus.desc);
            updateSaveButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    // Limits the description to MAX_TEXT_LENGTH display-width units without splitting emoji
    private final InputFilter[] inputFilters = new InputFilter[]{(source, start, end, spanned, dstart, dend) -> {
        // An empty source is a deletion, which is always accepted unchanged.
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        // Width the field keeps after the replaced range is removed, e.g. existing width 5 with a
        // 2-wide selection being replaced gives 3, so left becomes 17.
        int displayWidth = (StringUtils2.getDisplayWidth(spanned.toString()) - StringUtils2.getDisplayWidth(spanned.subSequence(dstart, dend).toString()));
        // Length of the inserted text as measured by EmojiUtils2.countEmoji; compared below with
        // how many chars fit.
        int newWidth = EmojiUtils2.countEmoji(source.subSequence(start, end));
        int availableCount = 0;
        int count = 0;
        int left = MAX_TEXT_LENGTH - displayWidth;
        int len = source.length();
        // Adds each inserted char's width until the total passes left. If every char measures 1
        // and left is 2, inserting "abcd" stops at the third char with count 2.
        for (int i = 0; i < len; i++) {
            availableCount = availableCount + StringUtils2.getDisplayWidth(String.valueOf(source.charAt(i)));
            if (availableCount > left) {
                break;
            }
            count++;
        }
        // Nothing fits, so the insert is rejected entirely.
        if (count <= 0) {
            return "";
        }
        // Returning null keeps the insert as typed; otherwise it is cut to count chars with
        // substringSafe so an emoji is not split.
        return (count >= newWidth) ? null : EmojiUtils2.substringSafe(source, 0, count);
    }};

    private final EventBus.EventCallback eventListener = new EventBus.EventCallback() {
        @Override
        public void onEvent(EventBus.Event event) {
            // Only events whose delay field equals the current user's id are handled; the event
            // name is carried in target.
            if (CurrentUser.getUserId() != event.delay) return;

            String op = (String) event.target;
            if (TextUtils.equals(op, "user_info_updated")) {
                refreshUserInfo();
            } else if (TextUtils.equals("EVENT_USER_STATUS_EXPIRE_END", op)) {
                //当前状态到期清除input 和emoji
                emojiView.setImageResource(0);
                // Setting empty text fires inputWatcher, which hides the clear button and sets
                // contentChanged to false.
                inputEdit.setText("");
            } else if (TextUtils.equals("EVENT_USER_STATUS_UPDATED", op)) {
                // Reloads the cached list and redraws every row, which drops any open swipe state.
                statusList = UserAccountManager2.getInstance().getCachedUserInfo().getStatusEntities();
                if (statusList == null)
                    statusList = new ArrayList<>();
                rebuildList();
            }
        }

        @Override
        public void onObserverException(String errorInfo) {
            LogUtils.error(StatusListActivity.this.TAG, errorInfo);
        }
    };


    /**
     * Called for user_info_updated; does nothing without cached user info.
     */
    private void refreshUserInfo() {
        UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
        if (userInfo == null) return;
        //正在编辑时不刷新input
        initCurrentStatus();
        // Keeps a pending edit: the input and emoji are rewritten only when nothing has been
        // changed yet.
        if (contentChanged) return;
        currentStatus.init(userInfo);
        // setText in refreshInput fires inputWatcher, which recomputes contentChanged against the
        // reloaded desc.
        refreshInput();
    }

    private View createStatusView(StatusEntity statusEntity, int index) {
        // Stores the row position and assigns the entity its id before the id is used as the view
        // id below.
        statusEntity.viewIndex = index;
        statusEntity.setId();
        LogUtils.debug(TAG, "createView statusEntity setId emoji = " + statusEntity.emoji + " content = " + statusEntity.getContent() + " des = " + statusEntity.desc);
        // Inflated with a null parent; the caller adds it to statusContainer.
        View root = LayoutInflater.from(this).inflate(R.layout.item_status, null);
        View line = root.findViewById(com.dorlalor.im.R.id.line);
        SwipeLayout swipeLayout = root.findViewById(R.id.swipe_layout);
        swipeLayout.setSwipeManager(swipeManager);
        TextView desc = root.findViewById(R.id.desc);
        desc.setTextColor(ContextCompat.getColor(this, R.color.title_font_main));
        desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_15));
        line.setBackgroundColor(ContextCompat.getColor(this, R.color.back_gray_normal));

        StickerCustomEmojiView emojiImg = root.findViewById(R.id.custom_emoji);
        TextView edit = root.findViewById(R.id.btn_edit);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_14));
        // Both buttons capture this entity instance, so a later list change does not retarget an
        // existing row.
        edit.setOnClickListener((v) -> onEditClick(statusEntity, v));
        TextView deleteBtn = root.findViewById(R.id.btn_delete);
        deleteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.sp_14));
        deleteBtn.setOnClickListener((v) -> onDeleteClick(statusEntity, v));
        root.findViewById(R.id.info).setOnClickListener((v) -> onInfoClick(swipeLayout, v));
        bindStatusView(statusEntity, desc, emojiImg);
        // The view id equals the entity id; removeStatusView finds the row this way.
        root.setId(statusEntity.getId());
        return root;
    }

    /**
     * Does nothing when the list is null or empty, or when no entry matches.
     */
    private void deleteStatus(StatusEntity statusEntity) {
        if (statusList == null || statusList.isEmpty()) {
            return;
        }
        int index = statusList.indexOf(statusEntity);
        // indexOf can miss when the entity is a copy, such as one read from a result Intent, so it
        // falls back to matching getId; with equal ids the last match wins.
        if (index < 0) {
            for (int i = 0; i < statusList.size(); i++) {
                if (statusEntity.getId() == statusList.get(i).getId()) {
                    index = i;
                }
            }
            if (index < 0) {
                return;
            }
        }
        // Removed before syncing so the uploaded snapshot excludes it; the row stays on screen
        // until commit.
        StatusEntity removeStatus = statusList.remove(index);
        final int removeIndex = index;
        syncToServer(true, new UpdateCallback() {
            @Override
            void commit() {
                removeStatusView(statusEntity);
                saveListLocally();
            }

            @Override
            void rollback() {
                super.rollback();
                // Puts the entry back at its old position; the row was never removed, so list and
                // rows line up again.
                statusList.add(removeIndex, removeStatus);
            }
        });
    }

    /**
     * Scans children for the view whose id equals the entity id, keeping the last match, then
     * refreshes the add row.
     */
    private void removeStatusView(StatusEntity statusEntity) {
        if (statusContainer == null || statusList == null) {
            return;
        }
        if (statusContainer.getChildCount() == 0) {
            return;
        }
        int index = -1;
        for (int i = 0; i < statusContainer.getChildCount(); i++) {
            if (statusContainer.getChildAt(i).getId() == statusEntity.getId()) {
                index = i;
            }
        }
        statusContainer.removeViewAt(index);
        updateAddVisibility();
    }


    private int getStatusCount() {
        // Treats a null list as zero entries.
        return (statusList == null || statusList.isEmpty()) ? 0 : statusList.size();
    }

    private String getInputText() {
        Editable editable = inputEdit.getText();
        if (editable == null) {
            return "";
        } else {
            // Trimmed, so whitespace-only input counts as empty for canSave and contentChanged.
            return editable.toString().trim();
        }
    }

    // Copies the list on a worker thread, refreshing stale custom emoji and clearing expiry
    private void loadStatusEntities(CallbackUtils.Callback2<List<StatusEntity>> callback) {
        // Copies the list on the calling thread so the worker does not iterate statusList while
        // the UI changes it; the entries themselves are shared, so the custom emoji refresh below
        // changes the list's own entries.
        final List<StatusEntity> snapshot = statusList == null ? null : new ArrayList<>(statusList);
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                List<StatusEntity> list = new ArrayList<>();
                if (snapshot != null && !snapshot.isEmpty()) {

                    for (StatusEntity statusEntity : snapshot) {
                        if (statusEntity == null) {
                            continue;
                        }
                        if (statusEntity.customEmoji != null && statusEntity.customEmoji.needUpdate()) {
                            statusEntity.customEmoji.updateWithRowCustomEmoji(GlobalStickerLoader.getCustomEmoji(statusEntity.customEmoji.packId,
                                    statusEntity.customEmoji.customEmojiId, true));
                        }
                        // Each entry is copied into a fresh entity with expire set to -1, so the
                        // uploaded list has no expiry.
                        StatusEntity curStatus = new StatusEntity();
                        curStatus.update(statusEntity);
                        curStatus.expire = -1;
                        list.add(curStatus);
                    }
                }
                // Called on the worker thread, so saveToServer starts the request off the UI
                // thread.
                callback.onCallBack(list);
            }
        }.start();
    }

    private void loadStatusList() {
        // Without cached user info statusList stays null; later add and delete calls then return
        // early.
        UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
        if (userInfo == null)
            return;
        statusList = userInfo.getStatusEntities();
        if (statusList == null)
            statusList = new ArrayList<>();
        updateAddVisibility();
        initCurrentStatus();
        // A pending sync is pushed with no toast and no callback, and the flag is cleared at once
        // without waiting for the reply.
        if (userInfo.isStatusNeedUpdateToServer()) {
            syncToServer(false, null);
            userInfo.setStatusNeedUpdateToServer(false);
        }
    }

    private void initCurrentStatus() {
        // Later calls keep the existing object; refreshUserInfo relies on this before reloading
        // it.
        if (currentStatus != null) return;
        UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
        currentStatus = new StatusEntity();
        currentStatus.init(userInfo);
        // For a fast status the editor starts blank: desc, emoji and sticker fields are cleared.
        if (userInfo.isFastStatus()) {
            currentStatus.desc = "";
            currentStatus.emoji = null;
            currentStatus.sticker = null;
            currentStatus.orgStickerInfo = null;
        }
    }

    private void refreshAll() {
        // Rows first, then the editor; both read state set by loadStatusList.
        rebuildList();
        refreshInput();
    }

    private void initViews() {
        emojiImageView = findViewById(R.id.emoji_image);
        emojiView = findViewById(R.id.emoji);
        customEmojiView = findViewById(R.id.custom_emoji);
        inputEdit = findViewById(R.id.input);
        clearInputView = findViewById(R.id.clear_input);
        statusContainer = findViewById(R.id.layout_default);
        addLayout = findViewById(R.id.layout_add);
        addIcon = findViewById(com.zenlenix.R.id.add);
        addContent = findViewById(R.id.add_content);

        clearInputView.setOnClickListener(this);
        findViewById(R.id.background_emoji).setOnClickListener(this);
        findViewById(R.id.layout_add).setOnClickListener(this);

        inputEdit.addTextChangedListener(inputWatcher);
        // Any IME action only hides the keyboard and is consumed; it does not save.
        inputEdit.setOnEditorActionListener((v, actionId, event) -> {
            scheduleHideKeyboard();
            return true;
        });
        // The save button is the toolbar's right text view, so setupToolbarWithConfig must run
        // before initViews.
        saveButton = (TintTextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        saveButton.setText(R.string.common_save);
        saveButton.setTextTint(false);
        saveButton.setOnClickListener(this);
        inputEdit.setFilters(inputFilters);
        // The input is empty here, so canSave returns false before it reads currentStatus, which
        // is still null until loadStatusList.
        updateSaveButton();
    }

    private boolean canSave() {
        // All three are needed, e.g. text "Busy" with an emoji set but unchanged from the saved
        // status still returns false.
        return !TextUtils.isEmpty(getInputText()) && currentStatus.hasEmojiOrSticker() && contentChanged;
    }

    private void onEditClick(StatusEntity statusEntity, View view) {
        // Closes the open row before leaving so it is not left open on return.
        swipeManager.closeCurrent(true);
        swipeManager.clearCurrent();
        StatusEditActivity.launch(this, REQUEST_EDIT, statusEntity);
    }

    private void onDeleteClick(StatusEntity statusEntity, View view) {
        // Deletion starts at once; the row disappears only when the server call commits.
        swipeManager.cancelCurrentSwipe();
        swipeManager.clearCurrent();
        deleteStatus(statusEntity);
    }

    private void onInfoClick(SwipeLayout swipeLayout, View view) {
        // Tapping the row body records it as current, then closes it if open or resets it
        // otherwise.
        swipeManager.setCurrent(swipeLayout);
        if (swipeLayout.isOpened()) {
            swipeManager.cancelCurrentSwipe();
            swipeManager.clearCurrent();
        } else {
            swipeManager.resetCurrent();
        }
    }

    private void saveToServer(boolean showTost, UpdateCallback callback, List<StatusEntity> entities) {
        // Sends the whole list as JSON under the "UserStatusListSetting" key of the USER_STATUS
        // type, stamped with the server-time clock.
        ReqManager.getInstance(CurrentUser.getUserId())
                .updateSharedPreferencesV2(SharedPreference.Type.USER_STATUS, "UserStatusListSetting",
                        JsonUtils.toJson(entities), DateUtils2.getServerNowMillis(), new TcpReqObserver<Object>(showTost) {
                            private void reportSuccess() {
                                // statusUpdated is set only when a callback exists, so the
                                // background sync from loadStatusList does not mark a result.
                                if (callback != null) {
                                    statusUpdated = true;
                                    callback.commit();
                                }
                                if (showTost) {
                                    PopTipUtils.showShortToastRes(R.string.group_operate_success);
                                }
                            }

                            // Static, so it receives callback and toast flag as arguments instead
                            // of reading them from the enclosing scope.
                            private static void reportException(UpdateCallback callback, boolean showTost, Throwable throwable) {
                                if (callback != null) {
                                    callback.rollback();
                                }
                                if (showTost) {
                                    PopTipUtils.showShortToast(UserSessionHelper.getErrorMessage(throwable));
                                }
                            }

                            private void reportError(int code) {
                                LogUtils.error(StatusListActivity.this.TAG, "updateToServer onError " + code);
                                if (callback != null) {
                                    callback.rollback();
                                }
                                if (showTost) {
                                    PopTipUtils.showShortToast(UserSessionHelper.getErrorMessageByCode(code));
                                }
                            }

                            @Override
                            public void onError(int code, Packet packet) {
                                super.onError(code, packet);
                                // Network callbacks may arrive off the UI thread; all view and
                                // list changes are posted with runOnUiThread.
                                runOnUiThread(() -> reportError(code));
                            }

                            @Override
                            public void onException(Throwable throwable, boolean requestFailed) {
                                super.onException(throwable, requestFailed);
                                LogUtils.logException(throwable);
                                runOnUiThread(() -> reportException(callback, showTost, throwable));
                            }

                            @Override
                            public Object parseFromPB(Packet packet) {
                                // The reply body is not used; onSuccess receives null.
                                return null;
                            }

                            @Override
                            public void onSuccess(Object result) {
                                runOnUiThread(this::reportSuccess);
                            }
                        });
    }

    private void updateAddVisibility() {
        // The add row, icon and text hide once the list holds seven or more entries and show again
        // below that, e.g. deleting from 7 to 6 shows them; the visibility check skips redundant
        // calls.
        if (getStatusCount() >= 7 && addLayout.getVisibility() == View.VISIBLE) {
            addLayout.setVisibility(View.GONE);
            addIcon.setVisibility(View.GONE);
            addContent.setVisibility(View.GONE);
        } else if (getStatusCount() < 7 && addLayout.getVisibility() == View.GONE) {
            addLayout.setVisibility(View.VISIBLE);
            addIcon.setVisibility(View.VISIBLE);
            addContent.setVisibility(View.VISIBLE);
        }
    }

    private void registerStatusReceiver() {
        // Unregistered in onDestroy when it was created.
        statusReceiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RECEIVER_STATUS_EXPIRE");
        registerReceiver(statusReceiver, filter);
    }

    private void saveStatus() {
        if (!canSave()) {
            return;
        }
        if (TextUtils.isEmpty(getInputText())) {
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            return;
        }
        // The trimmed text becomes currentStatus.desc before the push, so the stored text has no
        // surrounding spaces.
        currentStatus.desc = getInputText();
        // On success the result extra is set and the screen closes; on error only a toast is shown
        // and the pending edits stay.
        UserInfoManager2.getInstance().setUserStatus(currentStatus, true, new UserCallbacks.ResultCallback<Object>() {
            @Override
            public void onError(ResponseException error) {
                PopTipUtils.showShortToast(error.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                Intent intent = new Intent();
                intent.putExtra("EXTRA_STATUS_UPDATED", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void bindStatusView(StatusEntity entity, TextView desc, StickerCustomEmojiView emojiImg) {
        if (entity == null || desc == null || emojiImg == null)
            return;
        // Shows the status's emoji or sticker in the row image view.
        entity.show(emojiImg, null);
        // descTime is computed from expire but only desc is shown in the row.
        entity.descTime = UserInfoManager2.getInstance().formatStatusExpire(entity.expire);
        desc.setText(entity.desc);
    }

    private void showEmojiPicker() {
        hideKeyboard();
        EmojiPickerDialog emojiPickerDialog = new EmojiPickerDialog(this);
        emojiPickerDialog.setOnInputListener(new EmojiPickerDialog.EmojiPickerListener() {
            @Override
            public void onStickerSelected(StickerInfo stickerInfo, boolean isBlur) {
                // contentChanged is replaced by whether this pick changed the status; the preview
                // and save button refresh only when it did.
                contentChanged = currentStatus.updateSticker(stickerInfo);
                LogUtils.debug(StatusListActivity.this.TAG, "input sticker stickerId = " + stickerInfo.getFileId() + " stickerPid = " + stickerInfo.getPid() + " isChanged = " + contentChanged);
                if (contentChanged) {
                    // The three-argument form also updates the placeholder image view, unlike
                    // refreshInput's call.
                    currentStatus.showEmojiOrSticker(emojiView, customEmojiView, emojiImageView);
                    updateSaveButton();
                }
            }

            @Override
            public void onCustomEmojiSelected(Emoji emoji, long packId, int customEmojiId, String customEmoji) {
                contentChanged = currentStatus.updateCustomEmoji(packId, customEmojiId, customEmoji);
                LogUtils.debug(StatusListActivity.this.TAG, "input custom emoji packId = " + packId + " emojiId = " + customEmojiId + " emoji = " + customEmoji + " isChanged = " + contentChanged);
                if (contentChanged) {
                    currentStatus.showEmojiOrSticker(emojiView, customEmojiView, emojiImageView);
                    updateSaveButton();
                }
            }

            @Override
            public void onEmojiSelected(String emoji) {
                contentChanged = currentStatus.updateEmoji(emoji);
                LogUtils.debug(StatusListActivity.this.TAG, "input emoji content = " + emoji + " isChanged = " + contentChanged);
                if (contentChanged) {
                    currentStatus.showEmojiOrSticker(emojiView, customEmojiView, emojiImageView);
                    updateSaveButton();
                }
            }
        });
        if (!emojiPickerDialog.isShowing()) {
            emojiPickerDialog.show();
        }
    }

    /**
     * Opened for a result; the caller receives RESULT_OK with EXTRA_STATUS_UPDATED when
     * statusUpdated is set or a status is saved.
     */
    public static void start(Activity activity, int reqId) {
        activity.startActivityForResult(new Intent(activity, StatusListActivity.class), reqId);
    }

    private void updateSaveButton() {
        final boolean flag = canSave();
        // Enabled state and colour follow canSave: theme colour of the current user when enabled,
        // secondary font colour otherwise.
        saveButton.setEnabled(flag);
        if (flag) {
            saveButton.setTextColor(AppearanceManager.getThemeColor(CurrentUser.getUserId()));
        } else {
            saveButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.title_font_secondary));
        }
    }


    /**
     * Matches by getId and copies the new fields into the list's own entry, keeping the entry's
     * identity; returns its index or -1.
     */
    private int updateEntityInList(StatusEntity statusEntity) {
        if (statusList == null || statusList.isEmpty() || statusEntity == null)
            return -1;
        for (int i = 0; i < getStatusCount(); i++) {
            StatusEntity entity = statusList.get(i);
            LogUtils.debug(TAG, "updateEditData entityId=" + statusEntity.getId() + " list entityId=" + entity.getId() + "end");
            if (entity.getId() == statusEntity.getId()) {
                entity.update(statusEntity);
                return i;
            }
        }
        return -1;
    }

    private void saveListLocally() {
        // Called from commit paths, so the cached list changes only after the server accepts it.
        UserAccountManager2.getInstance().setStatusEntities(statusList);
    }

    private void addOrEditStatus(StatusEntity statusEntity, boolean add) {
        if (add) {
            if (statusList == null) {
                return;
            }
            // Appended before the sync so the snapshot includes it; the row is added only on
            // commit, at the last index.
            statusList.add(statusEntity);
            syncToServer(true, new UpdateCallback() {
                @Override
                void commit() {
                    saveListLocally();
                    statusContainer.addView(createStatusView(statusEntity, statusList.size() - 1));
                    updateAddVisibility();
                }

                @Override
                void rollback() {
                    super.rollback();
                    // Removes this exact entity that was appended above.
                    statusList.remove(statusEntity);
                }
            });

        } else {
            // The entry is changed in place before the server call.
            int index = updateEntityInList(statusEntity);
            if (index < 0) {
                PopTipUtils.showShortToastRes(R.string.common_data_error);
                LogUtils.error(TAG, "edit ui fail,index = " + index + " entityId = " + statusEntity.getId());
                return;
            }
            syncToServer(true, new UpdateCallback() {
                @Override
                void commit() {
                    saveListLocally();
                    // Replaces the row at the same index, relying on rows and list entries sharing
                    // order.
                    statusContainer.removeViewAt(index);
                    statusContainer.addView(createStatusView(statusEntity, index), index);
                }
            });
        }
    }

    private void syncToServer(boolean showTost, UpdateCallback callback) {
        // The snapshot is built on a worker thread and then passed straight to saveToServer.
        loadStatusEntities(list -> saveToServer(showTost, callback, list));
    }

    private void refreshInput() {
        // setText fires inputWatcher; since the text equals currentStatus.desc, contentChanged
        // becomes false.
        inputEdit.setText(currentStatus.desc);
        // The placeholder image shows only when no emoji, sticker or custom emoji is set.
        if (TextUtils.isEmpty(currentStatus.emoji) && currentStatus.sticker == null && currentStatus.customEmoji == null) {
            emojiImageView.setVisibility(View.VISIBLE);
        } else {
            emojiImageView.setVisibility(View.GONE);
        }
        currentStatus.showEmojiOrSticker(emojiView, customEmojiView);
        // Moves the cursor to the end of any restored text.
        if (inputEdit.getText() != null && !TextUtils.isEmpty(inputEdit.getText())) {
            inputEdit.setSelection(inputEdit.getText().length());
        }
    }

    private void rebuildList() {
        // Every row is recreated, so viewIndex and ids are assigned again in list order.
        statusContainer.removeAllViews();
        int count = getStatusCount();
        for (int i = 0; i < count; i++) {
            StatusEntity entity = statusList.get(i);
            statusContainer.addView(createStatusView(entity, i));
        }
    }

    @Override
    public void finish() {
        // Reports a list change on every exit, including back, once any sync with a callback
        // succeeded.
        if (statusUpdated) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_STATUS_UPDATED", true);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any OK result carrying a status entity is handled.
        if (resultCode != RESULT_OK || data == null) return;
        StatusEntity statusEntity = (StatusEntity) data.getSerializableExtra("EXTRA_STATUS_ENTITY");
        if (statusEntity == null)
            return;
        LogUtils.debug(TAG, "onActivityResult statusEntity id = " + statusEntity.getId());
        boolean delete = data.getBooleanExtra("EXTRA_STATUS_DELETE", false);
        boolean add = data.getBooleanExtra("EXTRA_STATUS_ADD", false);
        // Delete together with add means a new entry was discarded in the editor, so the list is
        // left alone; add appends and neither flag means edit.
        if (delete) {
            if (!add) {
                deleteStatus(statusEntity);
            }
        } else {
            addOrEditStatus(statusEntity, add);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear_input:
                inputEdit.setText("");
                break;
            case R.id.background_emoji:
                showEmojiPicker();
                break;
            case R.id.layout_add:
                if (swipeManager != null) {
                    swipeManager.cancelCurrentSwipe();
                    swipeManager.clearCurrent();
                }
                // Opens the editor with a new, empty entity and the add flag; the result returns
                // through onActivityResult.
                StatusEditActivity.launchWithAddFlag(StatusListActivity.this, REQUEST_EDIT, new StatusEntity(), true);
                break;
            case com.dorlalor.im.R.id.action_bar_right_clickable_textview:
                // Save does nothing unless canSave is true.
                saveStatus();
        }
    }

    // Runs on the UI thread after the server answers: commit on success, rollback on failure
    private abstract static class UpdateCallback {
        abstract void commit();

        void rollback() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_list);
        TitleBarBuilder titleBar = new DefaultTitleBarBuilder();
        titleBar.titleRes = R.string.status;
        // Toolbar setup must come before initViews, which looks up the save button inside it.
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBar);
        initViews();
        // Must run before refreshAll, which reads statusList and currentStatus.
        loadStatusList();
        refreshAll();
        registerStatusReceiver();
        EventBus.getInstance().subscribe("EVENT_USER_STATUS_EXPIRE_END", observerTag, false, eventListener);
        EventBus.getInstance().subscribe("user_info_updated", observerTag, false, eventListener);
        EventBus.getInstance().subscribe("EVENT_USER_STATUS_UPDATED", observerTag, false, eventListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver field is null only if registerStatusReceiver never ran.
        if (statusReceiver != null) unregisterReceiver(statusReceiver);
        EventBus.getInstance().unsubscribe("user_info_updated", observerTag);
        EventBus.getInstance().unsubscribe("EVENT_USER_STATUS_EXPIRE_END", observerTag);
        EventBus.getInstance().unsubscribe("EVENT_USER_STATUS_UPDATED", observerTag);
    }
}
