/*
 * Runs a full-screen media picker for a chat: a gallery grid from MediaGalleryPanel, an album
 * (bucket) chooser, quality, group and spoiler toggles, and a send button whose result goes to a
 * GalleryHost. The host is handed in through start and kept in a static field. Every handler reads
 * it behind null checks, and finish clears it, so each launch needs its own start call. The host's
 * start mode decides which controls show and whether a selected-items list with captions is used.
 * Sending turns the selection into send items and picks a message type from the mode and the group
 * toggle, then closes the host tab and finishes.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.item.CommentItem;
import app.item.Item;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chathistorycontent.imagebrowse.childiview.MediaGlobalQualityOptionView;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageSizeEstimator;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.helper.input.ShortDelayInputHelper;
import com.im.chat.chatwindow.helper.input.msg.MediaItemConverter;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleHandleView;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuConfig;
import com.im.chat.chatwindow.widgets.panels.input.bubblemenu.BubbleMenuWindow;
import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.common.activity.BaseUI;
import com.im.common.media.MediaManager;
import com.im.common.media.file.FileUtil;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.tintview.TintSelectImageView;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds its whole screen in onCreate from the static host. It keeps no selection of its own: the
 * chosen media always lives in mediaPicker.mediaManager and is read back from there each time it
 * is needed.
 */
public class PPictureActivity extends BaseUI {
    private ViewGroup bucketButton;
    /**
     * Holds the bucket list while it is open and is empty while it is closed; its child count is
     * the only open/closed state that the bucket button and onBackPressed test.
     */
    private MaxFrameLayout bucketContent;
    private TextView albumNameView;
    private View arrowView;
    private View bottomCloseButton;
    private View topCloseButton;
    private ViewGroup contentContainer;
    private RelativeLayout bottomContainer;
    private MediaGlobalQualityOptionView qualityView;
    private TintSelectImageView groupIconView;
    private TintSelectImageView spoilerIconView;
    private TextView sendButton;
    private TextView selectedCountView;
    private ConstraintLayout selectedListContainer;
    private RecyclerView selectedListView;
    /**
     * Created only in selected-list mode (MULTI_DIRECT, PRIVATE, GROUP) and null in every other
     * mode, so any use of it must first check the mode or null.
     */
    private LocalMediaAdapter selectedAdapter;
    /**
     * Created by the first loadAlbum call and reused after that; later album changes only give it
     * a new result key.
     */
    private MediaGalleryPanel mediaPicker;
    /**
     * Created lazily on the first tap of the bucket button and reused after that, so its listener
     * and its only-image flag are fixed at that first tap.
     */
    private MediaBucketHolder bucketPopup;

    // Held statically because the activity is started with an empty intent
    private static GalleryHost hostCallback;

    /**
     * Callback contract for whoever opens the picker. The activity reads its mode, ids, quality,
     * comments and toggle states from it and reports selection, quality, group, spoiler, original
     * and edit changes back to it, along with the messages to send. Because the activity reaches
     * it only through the static field, every call is made after a null check.
     */
    public interface GalleryHost {
        String getDialogId();

        boolean isOnlyImage();

        String getTargetId();

        String getChatName();

        int getStartType();

        BrowserTab getBubbleHandler();

        boolean isQualityVisible();

        boolean isGroup();

        MediaUnifiedCommentsBean getMediaComments();

        void setMediaComments(MediaUnifiedCommentsBean comments);

        int getSelectedQuality();

        List<VideoImageBean> getSelectedMedia();

        List<String> getSelectedNames();

        void saveSelection(List<VideoImageBean> selection);

        void onMediaQualityChanged(int qualityIndex);

        int getSendTextResId();

        void sendMsg(MessageSender.SendItem item);

        boolean sendMsgList(List<MessageSender.SendItem> items, int msgType);

        void closeTab();

        void setSpoilerEnabled(boolean enabled);

        boolean isSpoilerEnabled();

        boolean isEditable();

        void updateEdit();

        void updateGroup(boolean enabled);

        void setOriginalEnabled(boolean enabled);
    }

    /**
     * Binds the views and applies mode-based visibility. It then creates the gallery panel for the
     * all-media album and wires the listeners. The gallery panel must exist before the send button
     * and selected list are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);

        // Bind views
        bucketButton = findViewById(R.id.bucket);
        albumNameView = findViewById(com.dorlalor.im.R.id.name);
        arrowView = findViewById(com.dorlalor.im.R.id.arrow);
        bucketContent = (MaxFrameLayout) findView(R.id.bucket_content);
        contentContainer = (ViewGroup) findView(R.id.content);
        bottomCloseButton = (View) findView(R.id.bottom_close);
        topCloseButton = (View) findView(R.id.top_close);
        qualityView = (MediaGlobalQualityOptionView) findView(R.id.quality_view);
        groupIconView = findViewById(R.id.group_icon);
        spoilerIconView = findViewById(R.id.spoiler_icon);
        sendButton = (TextView) findView(com.dorlalor.im.R.id.send);
        selectedCountView = (TextView) findView(R.id.selected_count_textview);
        selectedListContainer = (ConstraintLayout) findView(R.id.selected_list_container);
        selectedListView = (RecyclerView) findView(R.id.selected_list);
        bottomContainer = (RelativeLayout) findView(R.id.bottom_container);

        // Initial visibility
        if (hostCallback != null && (hostCallback.getStartType() == GalleryMediaManager.MODE_MULTI_DIRECT
                || hostCallback.getStartType() == GalleryMediaManager.MODE_SCHEDULE
                || hostCallback.getStartType() == GalleryMediaManager.MODE_PRIVATE
                || hostCallback.getStartType() == GalleryMediaManager.MODE_ALBUM
                || hostCallback.getStartType() == GalleryMediaManager.MODE_GROUP)) {
            qualityView.setVisibility(View.GONE);
        }
        if (hostCallback != null && (hostCallback.getStartType() == GalleryMediaManager.MODE_SCHEDULE || hostCallback.getStartType() == GalleryMediaManager.MODE_PRIVATE
                || hostCallback.getStartType() == GalleryMediaManager.MODE_CAPTURE || hostCallback.getStartType() == GalleryMediaManager.MODE_ALBUM
                || hostCallback.getStartType() == GalleryMediaManager.MODE_GROUP)) {
            groupIconView.setVisibility(View.GONE);
        }
        // The spoiler toggle shows only in SINGLE and SCHEDULE modes; with a null host it is
        // hidden.
        spoilerIconView.setVisibility(hostCallback != null && (hostCallback.getStartType() == GalleryMediaManager.MODE_SINGLE
                || hostCallback.getStartType() == GalleryMediaManager.MODE_SCHEDULE) ? View.VISIBLE : View.GONE);
        if (hostCallback != null && hostCallback.isQualityVisible()) {
            qualityView.setVisibility(View.VISIBLE);
        }
        // Selected-list mode swaps the bottom close button for the top one and shows the
        // count/size summary, which can be tapped to open the list.
        if (hostCallback != null && isSelectedListMode()) {
            topCloseButton.setVisibility(View.VISIBLE);
            bottomCloseButton.setVisibility(View.GONE);
            selectedCountView.setVisibility(View.VISIBLE);
            // From API 30 the window keeps the keyboard hidden on entry and pans rather than
            // resizes, which is where the caption fields of the selected list are typed.
            if (Build.VERSION.SDK_INT >= 30) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        } else {
            topCloseButton.setVisibility(View.GONE);
            bottomCloseButton.setVisibility(View.VISIBLE);
            selectedCountView.setVisibility(View.GONE);
        }

        // Load initial album
        loadAlbum(MediaManager.INSTANCE.getAllMediaTitle());
        // Uses the same all-media title that loadAlbum just received; setAlbumTitle maps it to the
        // localized "all" label.
        setAlbumTitle(MediaManager.INSTANCE.getAllMediaTitle());

        // Bucket toggle
        bucketButton.setOnClickListener(new ShortDelayInputHelper() {
            @Override
            public void onThrottledClick(View view) {
                // The bucket selection listener reloads the grid for the chosen album and closes
                // the list. It re-adds the grid view to contentContainer after clearing the
                // container, so the grid always ends up as that container's only child.
                if (bucketPopup == null) {
                    bucketPopup = new MediaBucketHolder(getBaseContext(),
                            hostCallback == null ? false : hostCallback.isOnlyImage(),
                            new MediaBucketHolder.BucketSelectListener() {
                                @Override
                                public void onBucketSelected(String bucketName) {
                                    setArrowExpanded(true);
                                    loadAlbum(bucketName);
                                    setAlbumTitle(bucketName);
                                    contentContainer.removeAllViews();
                                    contentContainer.addView(mediaPicker.mediaView);
                                    bucketContent.removeAllViews();
                                }
                            });
                }
                // A tap with the list open closes it and sets the arrow rotation to 0. A tap with
                // it closed sets the rotation to 180, caps the list height and shows it.
                if (bucketContent.getChildCount() > 0) {
                    setArrowExpanded(true);
                    bucketContent.removeAllViews();
                } else {
                    setArrowExpanded(false);
                    // Integer division runs before the multiply, so for a 2400-pixel screen this
                    // gives 2400 / 3 * 2 = 1600, and for 2401 it also gives 800 * 2 = 1600.
                    bucketContent.setValue(getScreenHeight(getBaseContext()) / 3 * 2);
                    bucketContent.removeAllViews();
                    bucketContent.addView(bucketPopup.bucketView);
                }
            }
        });

        // mediaPicker is non-null here only because the loadAlbum call above constructs it on its
        // first run; moving this line above that call would throw.
        contentContainer.addView(mediaPicker.mediaView);

        // Close buttons
        ShortDelayInputHelper closeClick = new ShortDelayInputHelper() {
            @Override
            public void onThrottledClick(View view) {
                if (hostCallback != null) {
                    KeyboardUtils.hideKeyboard(getWindow());
                    if (hostCallback.getStartType() != GalleryMediaManager.MODE_SINGLE) {
                        closeAndFinish();
                    } else {
                        hostCallback.saveSelection(mediaPicker.mediaManager.getSelectedBeans());
                    }
                }
                finish();
            }
        };
        topCloseButton.setOnClickListener(closeClick);
        bottomCloseButton.setOnClickListener(closeClick);

        // Group icon toggle
        groupIconView.setSelected(hostCallback == null ? false : hostCallback.isGroup());
        groupIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupIconView.setSelected(!groupIconView.isSelected());
                if (hostCallback != null) {
                    hostCallback.updateGroup(groupIconView.isSelected());
                }
            }
        });

        // Spoiler icon toggle
        spoilerIconView.setSelected(hostCallback != null ? hostCallback.isSpoilerEnabled() : false);
        // After a flip the grid is refreshed, because the panel reads the spoiler state from this
        // icon through GalleryCallback.isSpoilerEnabled.
        spoilerIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spoilerIconView.setSelected(!spoilerIconView.isSelected());
                if (hostCallback != null) {
                    hostCallback.setSpoilerEnabled(spoilerIconView.isSelected());
                }
                mediaPicker.mediaView.refresh();
            }
        });

        // Runs once the panel exists so the first button state matches any preselection the
        // manager starts with.
        updateSendButton();

        // Send button
        sendButton.setOnClickListener(new ShortDelayInputHelper() {
            @Override
            public void onThrottledClick(View view) {
                // A bubble handler of type 4 routes the tap through the schedule dialog and sends
                // with 4096 and the picked time. Any other case sends at once with 0. sendSelected
                // skips the slow-mode check when bit 4096 of the item's index is set.
                if (hostCallback != null && hostCallback.getBubbleHandler() != null && hostCallback.getBubbleHandler().type == 4) {
                    ScheduleHelper.showScheduleDialog(PPictureActivity.this, new ScheduleTimeDialog.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(long scheduleTime) {
                            sendSelected(new Item(4096, scheduleTime));
                        }
                    });
                } else {
                    sendSelected(new Item(0));
                }
            }
        });

        // Quality view
        if (qualityView != null && hostCallback != null) {
            // The initial index comes from the host; this block is skipped when there is no host.
            qualityView.setQualityIndex(hostCallback != null ? hostCallback.getSelectedQuality() : NetworkUtils.isWifi() ? 2 : 1);
        }
        qualityView.setListener(new MediaGlobalQualityOptionView.QualityListener() {
            @Override
            public void onQualitySelected(int qualityIndex) {
                if (hostCallback != null) {
                    hostCallback.onMediaQualityChanged(qualityIndex);
                }
            }

            @Override
            public List<VideoImageBean> getVideoList() {
                return mediaPicker.mediaManager.getSelectedBeans();
            }
        });

        // Selected count click to expand list
        selectedCountView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (selectedListContainer.getVisibility() == View.VISIBLE) {
                    selectedListContainer.setVisibility(View.GONE);
                } else if (hostCallback != null && hostCallback.getStartType() != GalleryMediaManager.MODE_GROUP) {
                    List<VideoImageBean> selectedList = mediaPicker.mediaManager.getSelectedBeans();
                    if (selectedList != null && selectedList.size() > 0) {
                        showSelectedList(selectedList);
                    }
                }
            }
        });
        // Tapping the container area itself closes the list.
        selectedListContainer.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (selectedListContainer.getVisibility() == View.VISIBLE) {
                    selectedListContainer.setVisibility(View.GONE);
                }
            }
        });
        setupSelectedList();
        // Passing null formats the summary with a count of 0 and a size built from 0 bytes.
        updateSelectedSummary(null);
    }

    /**
     * Only selected-list modes get a layout manager and adapter. Removing a row deselects that
     * file by path, hides the list once nothing is left and refreshes the send button and summary.
     */
    private void setupSelectedList() {
        if (isSelectedListMode()) {
            selectedListView.setLayoutManager(new LinearLayoutManager(PPictureActivity.this, RecyclerView.VERTICAL, false));
            selectedAdapter = new LocalMediaAdapter(new LocalMediaAdapter.RemoveListener() {
                @Override
                public void onRemove(VideoImageBean videoBean) {
                    if (videoBean != null) {
                        mediaPicker.mediaManager.toggleSelection(videoBean.getFilePath(), false);
                        List<VideoImageBean> selectedList = mediaPicker.mediaManager.getSelectedBeans();
                        if (selectedList != null && selectedList.size() == 0) {
                            selectedListContainer.setVisibility(View.GONE);
                        }
                        updateSendButton();
                    }
                }
            });
            selectedListView.setAdapter(selectedAdapter);
        }
    }

    /**
     * MULTI_DIRECT, PRIVATE and GROUP are the modes with the caption list. The same three modes
     * drive the summary in updateSendButton, and sendSelected uses this to choose between reading
     * captions and applying one quality.
     */
    private boolean isSelectedListMode() {
        return hostCallback != null && (hostCallback.getStartType() == GalleryMediaManager.MODE_MULTI_DIRECT || hostCallback.getStartType() == GalleryMediaManager.MODE_PRIVATE || hostCallback.getStartType() == GalleryMediaManager.MODE_GROUP);
    }

    /**
     * The title must be non-null, since equals is called on it. Only the manager's all-media title
     * is replaced by the localized label; every other bucket name is shown as given.
     */
    private void setAlbumTitle(String title) {
        String displayTitle = title.equals(MediaManager.INSTANCE.getAllMediaTitle()) ? getBaseContext().getString(R.string.albums_all_title) : title;
        albumNameView.setText(displayTitle);
    }

    /**
     * Hands the manager's current list to the adapter each time the list is opened.
     */
    private void showSelectedList(List<VideoImageBean> selectedList) {
        if (isSelectedListMode()) {
            selectedListContainer.setVisibility(View.VISIBLE);
            selectedAdapter.setItems(selectedList);
        }
    }

    /**
     * Does nothing when either argument is null. Otherwise it replaces any earlier host and starts
     * this activity with an explicit class intent that carries no extras.
     */
    public static void start(Context context, GalleryHost host) {
        if (context != null && host != null) {
            hostCallback = host;
            Intent intent = new Intent();
            intent.setClass(context, PPictureActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * true sets rotation 0 and is used whenever the bucket list is removed; false sets 180 and is
     * used while it is shown.
     */
    private void setArrowExpanded(boolean expanded) {
        if (expanded) {
            arrowView.setRotation(0);
        } else {
            arrowView.setRotation(180);
        }
    }

    /**
     * Counts every bean but adds only the lengths of paths that are regular files. Two beans, one
     * a 1000-byte file and one missing, give a count of 2 and 1000 bytes.
     */
    private void updateSelectedSummary(List<VideoImageBean> selectedList) {
        int selectedCount = 0;
        long selectedBytes = 0;
        if (selectedList != null) {
            selectedCount = selectedList.size();
            for (VideoImageBean bean : selectedList) {
                File file = new File(bean.getFilePath());
                if (file.isFile()) {
                    selectedBytes += file.length();
                }
            }
        }
        selectedCountView.setText(String.format(getString(R.string.setting_data_chat_all_selected), selectedCount, ChatViewUtilities.formatFileSize(selectedBytes)));
    }

    /**
     * Recomputes the send button's color, label and long-press menu from the current selection,
     * and the summary in multi modes. It returns early until the host, panel and manager all
     * exist.
     */
    private void updateSendButton() {
        if (hostCallback == null || mediaPicker == null || mediaPicker.mediaManager == null) {
            return;
        }
        List<VideoImageBean> selectedList = mediaPicker.mediaManager.getSelectedBeans();
        int count = selectedList.size();
        Context context = getBaseContext();
        boolean isMultiMode = false;
        if (hostCallback != null && (hostCallback.getStartType() == GalleryMediaManager.MODE_MULTI_DIRECT
                || hostCallback.getStartType() == GalleryMediaManager.MODE_PRIVATE
                || hostCallback.getStartType() == GalleryMediaManager.MODE_GROUP)) {
            updateSelectedSummary(selectedList);
            isMultiMode = true;
        }

        // With items selected, the button gets the theme color. A host label id above 0 wins, with
        // the count added in brackets, for example "(3)" for three items. Otherwise GROUP shows
        // the upload label, MULTI_DIRECT and PRIVATE keep the text they already had, and the
        // remaining modes show the send-with-count text.
        if (selectedList.size() > 0) {
            sendButton.setBackground(createSendBackground(true));
            if (hostCallback != null && hostCallback.getSendTextResId() > 0) {
                sendButton.setText(String.format(getResources().getString(hostCallback.getSendTextResId()) + "(%s)", "" + count));
            } else if (isMultiMode) {
                if (hostCallback.getStartType() == GalleryMediaManager.MODE_GROUP) {
                    sendButton.setText(StringUtils2.getStringResource(R.string.drive_file_upload));
                }
            } else {
                if (count > 0) {
                    sendButton.setText(String.format(context.getString(R.string.send_with_count), count + ""));
                } else {
                    sendButton.setText(context.getString(R.string.send));
                }
            }

            // These cases leave the long-press menu as it already is rather than attaching one: no
            // host, CAPTURE or ALBUM mode, a non-editable host, no bubble handler, or a type 4
            // handler.
            if (hostCallback == null || hostCallback.getStartType() == GalleryMediaManager.MODE_CAPTURE
                    || hostCallback.getStartType() == GalleryMediaManager.MODE_ALBUM || !hostCallback.isEditable()
                    || hostCallback.getBubbleHandler() == null || hostCallback.getBubbleHandler().type == 4) {
                return;
            }
            sendButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Handler types 3 and 4 count as flow and turn off the first menu option.
                    boolean isFlow = hostCallback.getBubbleHandler() != null && (hostCallback.getBubbleHandler().type == 3
                            || hostCallback.getBubbleHandler().type == 4);
                    boolean selectedItemEnabled = !isFlow;
                    // The ternary binds as (size > 1 && group) ? false : true. Three items with
                    // the group icon on give false; one item with it on gives true.
                    if (selectedItemEnabled && mediaPicker != null && mediaPicker.mediaManager != null) {
                        selectedItemEnabled = mediaPicker.mediaManager.getSelectedBeans().size() > 1
                                && groupIconView.isSelected() ? false : true;
                    }
                    boolean isSchedule = hostCallback.getBubbleHandler() != null
                            && hostCallback.getBubbleHandler() != null
                            && hostCallback.getBubbleHandler().type == 4;
                    // The second flag turns off in schedule or flow mode, or when the dialog is a
                    // quick-reply one.
                    BubbleMenuConfig menuConfig = new BubbleMenuConfig(selectedItemEnabled,
                            !isSchedule && !isFlow && !QuickReplyHelper.isQuickReplyDialog(hostCallback.getDialogId()));
                    if (hostCallback != null && (hostCallback.getStartType() == GalleryMediaManager.MODE_SINGLE || hostCallback.getStartType() == GalleryMediaManager.MODE_PRIVATE)) {
                        menuConfig.showExtraOption = true;
                    } else {
                        menuConfig.showExtraOption = false;
                    }
                    BubbleHandleView bubbleView = new BubbleHandleView(
                            sendButton.getContext(),
                            1,
                            sendButton,
                            ChatViewUtilities.getDecorInfo(getWindow().getDecorView()),
                            null,
                            hostCallback.getDialogId(),
                            menuConfig);
                    BubbleMenuWindow menuWindow = new BubbleMenuWindow(getWindow().getDecorView(), bubbleView);
                    // A menu choice sends with the chosen item and then dismisses the window;
                    // returning true consumes the long press so the normal click does not also
                    // fire.
                    menuWindow.setDelegate(new BubbleHandleView.BubbleActionDelegate() {
                        @Override
                        public void onAction(Item item) {
                            sendSelected(item);
                            menuWindow.dismiss();
                        }
                    });
                    return true;
                }
            });
            return;
        }

        // With nothing selected, the button turns grey and shows the host label or the upload/send
        // text. Its long-press listener is cleared, so no menu can open on an empty selection.
        sendButton.setBackground(createSendBackground(false));
        if (hostCallback != null && hostCallback.getSendTextResId() > 0) {
            sendButton.setText(getResources().getString(hostCallback.getSendTextResId()));
        } else {
            if (hostCallback.getStartType() == GalleryMediaManager.MODE_GROUP) {
                sendButton.setText(StringUtils2.getStringResource(R.string.drive_file_upload));
            } else {
                sendButton.setText(StringUtils2.getStringResource(R.string.send));
            }
        }
        sendButton.setOnLongClickListener(null);
    }

    private boolean checkSlowModeBlocked() {
        // The target id must parse as a long, or Long.valueOf throws. Sending is blocked only when
        // slow mode is on and the sender has no bypass: quality view hidden, not exempt, and
        // bubble mode not 4, 2 or 5. A null bubble handler counts as none of those modes.
        if (hostCallback != null && !TextUtils.isEmpty(hostCallback.getTargetId())) {
            boolean slowSendEnabled = SlowSendManager.getInstance(accountId).isSlowModeEnabled(Long.valueOf(hostCallback.getTargetId()));
            boolean slowAdminBypass = !hostCallback.isQualityVisible()
                    && !SlowSendManager.getInstance(accountId).isOwnerOrManager(Long.valueOf(hostCallback.getTargetId()).longValue())
                    && (hostCallback.getBubbleHandler() == null
                    || (hostCallback.getBubbleHandler().type != 4
                    && hostCallback.getBubbleHandler().type != 2
                    && hostCallback.getBubbleHandler().type != 5));
            // The toast is shown here, so callers only need to abort when this returns true.
            if (slowSendEnabled && slowAdminBypass) {
                PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.group_permissions_slowmode_tip_03), true);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new drawable on each call: a rectangle with 25dp corners, filled with the account's
     * theme color when enabled and with fixed grey when not.
     */
    private GradientDrawable createSendBackground(boolean enabled) {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(BaseAndroidUtilities.dp(25));
        int disabledColor = Color.parseColor("#c6c6c9");
        bg.setColor(enabled ? SettingManager.getInstance(accountId).getThemeColor() : disabledColor);
        return bg;
    }

    /**
     * Sends the current selection using the bubble item's flags. It aborts with a toast when
     * nothing is selected and silently when the host is null. Every path that sends also ends in
     * closeAndFinish.
     */
    private void sendSelected(Item bubbleItem) {
        if (hostCallback == null) {
            return;
        }
        if (mediaPicker.mediaManager.getSelectedBeans().isEmpty()) {
            PopTipUtils.showShortToastRes(R.string.media_select_empty);
            return;
        }
        List<VideoImageBean> selectedList = mediaPicker.mediaManager.getSelectedBeans();
        if (selectedList == null || selectedList.size() == 0) {
            return;
        }
        boolean isSelectedListMode = isSelectedListMode();
        // Outside list mode one quality index is applied to every selected item, 1 when there is
        // no quality view. In list mode the caption text in each row is copied onto its bean
        // instead.
        if (!isSelectedListMode) {
            ImageSizeEstimator.setQualityForAll(selectedList, qualityView != null ? qualityView.getQualityIndex() : 1);
        } else if (selectedAdapter != null) {
            // Only rows currently attached as children of the list are visited. Each row is
            // matched to a bean by identity, not equality.
            for (int i = 0; i < selectedListView.getChildCount(); i++) {
                LocalMediaAdapter.ItemHolder holder = (LocalMediaAdapter.ItemHolder) selectedListView.getChildViewHolder(selectedListView.getChildAt(i));
                for (VideoImageBean bean : selectedList) {
                    if (holder.item == bean) {
                        bean.setmComments(holder.captionEdit.getText());
                        break;
                    }
                }
            }
        }

        // The slow-mode check applies only to MULTI_DIRECT and SINGLE sends that are not grouped
        // and not scheduled. Grouped sends and sends flagged with bit 4096 skip it.
        if (hostCallback != null && (hostCallback.getStartType() == GalleryMediaManager.MODE_MULTI_DIRECT
                || hostCallback.getStartType() == GalleryMediaManager.MODE_SINGLE)
                && !(selectedList.size() <= 0
                || groupIconView == null
                || groupIconView.isSelected()
                || (bubbleItem.index & 4096) > 0)) {
            if (checkSlowModeBlocked()) {
                return;
            }
        }

        // Copies the bubble item's index, selected state and timestamp into a CommentItem that
        // also carries the host's comments. The spoiler toggle becomes its flagged state.
        Item scheduleItem = new CommentItem(bubbleItem.index, bubbleItem.selected, bubbleItem.timestamp, hostCallback.getMediaComments());
        scheduleItem.flagged = spoilerIconView.isSelected();
        List<MessageSender.SendItem> sendItems = MediaItemConverter.toMediaItems(selectedList, isSelectedListMode, scheduleItem);
        // PRIVATE mode gives type 8 whatever the toggle says; otherwise the group icon gives 10,
        // and 9 when it is off.
        int msgType = hostCallback.getStartType() == GalleryMediaManager.MODE_PRIVATE ? 8
                : groupIconView.isSelected() ? 10
                : 9;
        // The boolean result is not used here, so the picker closes even when the host reports
        // failure; the panel's own sendMsgList closes only on success.
        hostCallback.sendMsgList(sendItems, msgType);
        closeAndFinish();
    }

    /**
     * Tells the host to close its tab and resets the picker. The reset flag is true in every mode
     * except MULTI_DIRECT and GROUP, and also when the host is null. The decor view is hidden
     * before finish, and finish then clears the static host.
     */
    private void closeAndFinish() {
        if (hostCallback != null) {
            hostCallback.closeTab();
        }
        mediaPicker.mediaManager.reset(hostCallback == null || (hostCallback.getStartType() != GalleryMediaManager.MODE_MULTI_DIRECT
                && hostCallback.getStartType() != GalleryMediaManager.MODE_GROUP));
        getWindow().getDecorView().setVisibility(View.GONE);
        finish();
    }

    /**
     * The key pairs the only-image flag with the bucket name. The first call builds the panel with
     * the host's mode, falling back to SINGLE and empty ids when there is no host. Later calls
     * only swap in the new key.
     */
    private void loadAlbum(String bucketName) {
        boolean onlyImage = hostCallback != null ? hostCallback.isOnlyImage() : false;
        Pair2<Boolean, String> resultKey = new Pair2<>(onlyImage, bucketName);
        if (mediaPicker != null) {
            mediaPicker.setResultListener(resultKey);
        } else {
            mediaPicker = new MediaGalleryPanel(
                    this,
                    hostCallback == null ? GalleryMediaManager.MODE_SINGLE : hostCallback.getStartType(),
                    true,
                    hostCallback == null ? "" : hostCallback.getDialogId(),
                    hostCallback == null ? "" : hostCallback.getTargetId(),
                    hostCallback == null ? "" : hostCallback.getChatName(),
                    resultKey,
                    new MediaGalleryPanel.GalleryCallback() {
                        @Override
                        public BrowserTab getInputPanelConfig() {
                            return hostCallback != null ? hostCallback.getBubbleHandler() : null;
                        }

                        @Override
                        public List<String> getRecentUsers() {
                            // Always a new empty list.
                            return new ArrayList<>();
                        }

                        @Override
                        public boolean isLongClickEnabled() {
                            return hostCallback != null ? hostCallback.isEditable() : false;
                        }

                        @Override
                        public boolean isSpoilerEnabled() {
                            return spoilerIconView != null ? spoilerIconView.isSelected() : false;
                        }

                        @Override
                        public void setBurnHidden(boolean enabled) {
                            if (spoilerIconView != null) {
                                spoilerIconView.setSelected(enabled);
                            }
                        }

                        @Override
                        public boolean isSendGroupMedia() {
                            return groupIconView != null ? groupIconView.isSelected() : false;
                        }

                        @Override
                        public void setSendOriginal(boolean enabled) {
                            if (hostCallback != null) {
                                hostCallback.setOriginalEnabled(enabled);
                            }
                        }

                        @Override
                        public boolean sendMsgList(List<MessageSender.SendItem> items, int msgType) {
                            if (hostCallback != null) {
                                int finalMsgType = groupIconView.isSelected() ? 10 : msgType;
                                if (hostCallback.sendMsgList(items, finalMsgType)) {
                                    closeAndFinish();
                                    return true;
                                }
                            }
                            return false;
                        }

                        @Override
                        public void sendMsg(MessageSender.SendItem item) {
                            if (hostCallback != null) {
                                hostCallback.sendMsg(item);
                            }
                            closeAndFinish();
                        }

                        @Override
                        public List<VideoImageBean> getBrowseBeans() {
                            return hostCallback != null ? hostCallback.getSelectedMedia() : null;
                        }

                        @Override
                        public MediaUnifiedCommentsBean getComments() {
                            return hostCallback != null ? hostCallback.getMediaComments() : null;
                        }

                        @Override
                        public void setComments(MediaUnifiedCommentsBean comments) {
                            if (hostCallback != null) {
                                hostCallback.setMediaComments(comments);
                            }
                        }

                        @Override
                        public void setQualityLevel(int qualityLevel) {
                            qualityView.setSelectedOption(qualityLevel);
                        }

                        @Override
                        public int getQualityLevel() {
                            return qualityView.getQualityIndex();
                        }

                        @Override
                        public boolean isOnlyImage() {
                            if (hostCallback != null) {
                                return hostCallback.isOnlyImage();
                            }
                            return false;
                        }

                        @Override
                        public boolean isEditable() {
                            return true;
                        }

                        @Override
                        public void updateEdit() {
                            if (hostCallback != null) {
                                hostCallback.updateEdit();
                            }
                        }

                        @Override
                        public void onPreviewDismissed() {
                            updateSendButton();
                            if (mediaPicker != null && mediaPicker.mediaView != null) {
                                mediaPicker.mediaView.refresh();
                            }
                        }
                    });
        }
    }

    /**
     * Clearing the static host here means every later read in this activity sees null, and a new
     * launch needs start with a host again.
     */
    @Override
    public void finish() {
        hostCallback = null;
        super.finish();
    }

    /**
     * Back first closes the open bucket list and stops there. Otherwise it saves the selection to
     * the host and runs the inherited back handling.
     */
    @Override
    public void onBackPressed() {
        if (bucketContent.getChildCount() > 0) {
            setArrowExpanded(true);
            bucketContent.removeAllViews();
            return;
        } else {
            if (hostCallback != null) {
                hostCallback.saveSelection(mediaPicker.mediaManager.getSelectedBeans());
            }
            super.onBackPressed();
        }
        // hostCallback is read again after super.onBackPressed. Since finish clears it,
        // closeAndFinish runs only if the activity was not finished by then.
        if (hostCallback != null && hostCallback.getStartType() != GalleryMediaManager.MODE_SINGLE) {
            closeAndFinish();
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Applies a fixed font scale of 1.0 to the bottom bar and passes the send button's id
        // separately, before the base class handles the attach.
        AppearanceHelper.applyFontScale(bottomContainer, 1.0f, new int[]{com.dorlalor.im.R.id.send}, true);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns false to the base class's swipe hook for this screen.
     */
    @Override
    protected boolean allowSwipe() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
