/*
 * Shows a settings dialog for one media kind (photo, video or file) in one chat scope, with a
 * private-chat switch, a group-chat switch and a size limit. onCreate binds the views,
 * loadTypeSettings loads the switch states and attaches the dismiss handler, and initViews loads
 * the limit and then registers the listeners. Each switch change is written to SettingsManager at
 * once. A size picked on a limit view is only held in currentSize and is written when the dialog
 * is dismissed, and only if something differs from what was loaded.
 */
package com.im.setting.dataManager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.BaseDialog;
import com.im.R;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.BoldTextView;
import com.im.common.widget.MNewUISwitchButton;

import java.text.DecimalFormat;

/**
 * Listens to both switches and both limit views. Each read or write picks one SettingsManager
 * getter or setter by type and by whether chatScope equals 1.
 */
public class DataPickDialog extends BaseDialog implements MNewUISwitchButton.OnCheckedChangeListener,
        DataLimitViewParent.ChangeListener {
    /**
     * Bound with a com.zenlenix.R id, unlike the other views, which use com.im.R ids.
     */
    @BindView(com.zenlenix.R.id.tv_name)
    BoldTextView tvName;
    @BindView(R.id.mn_private_chat)
    MNewUISwitchButton mnPrivateChat;
    @BindView(R.id.mn_group_chat)
    MNewUISwitchButton mnGroupChat;
    @BindView(R.id.dlv_content)
    DataLimitView dlvContent;

    /**
     * Replaces dlvContent only for photos; both limit views get the same start size and report to
     * onCurSizeChanged.
     */
    @BindView(R.id.dlv_content_image)
    DataLimitViewForImage dlvContentImage;

    @BindView(R.id.tv_limit_size)
    TextView tvLimitSize;
    @BindView(R.id.ll_limit_size)
    LinearLayout llLimitSize;

    private Type type;
    private Context context;
    /**
     * A value of 1 selects the Primary settings; any other value selects the Secondary ones.
     */
    private int chatScope;

    public enum Type {photo, video, file}

    /**
     * Only used for the first label in loadTypeSettings; initViews then overwrites that text with
     * the formatSize output.
     */
    private String unitSuffix = " KB";
    /**
     * Holds the size last reported by a limit view; the dismiss handler truncates it to int, so
     * 12.7 is saved as 12.
     */
    private float currentSize = 0;
    /**
     * Switch states as loaded; on dismiss they are compared with privateChatSelected and
     * groupChatSelected to detect a change.
     */
    private boolean groupChatOn = false;
    private boolean privateChatOn = false;
    /**
     * Baseline for the dismiss check; onCurSizeChanged moves selectedLimit away from it.
     */
    private float initialLimit = 0;
    private boolean groupChatSelected = false;
    private boolean privateChatSelected = false;
    private float selectedLimit = 0;

    private int[] limitOptions = {0, 5, 10, 15, 20, 25, 30, 50};

    public DataPickDialog(@NonNull Context context, Type type, int chatScope) {
        super(context);
        this.type = type;
        this.context = context;
        this.chatScope = chatScope;
    }

    /**
     * Besides returning the stored limit, it resets initialLimit and selectedLimit to that value,
     * so it sets the baseline for the dismiss check. A null type matches no branch and gives 0.
     */
    private int readLimit() {
        int limit = 0;
        if (type == DataPickDialog.Type.photo) {
            if (chatScope == 1) {
                limit = SettingsManager.getInstance().getPrimaryPhotoLimit();
            } else {
                limit = SettingsManager.getInstance().getSecondaryPhotoLimit();
            }
        } else if (type == DataPickDialog.Type.video) {
            if (chatScope == 1) {
                limit = SettingsManager.getInstance().getPrimaryVideoLimit();
            } else {
                limit = SettingsManager.getInstance().getSecondaryVideoLimit();
            }
        } else if (type == DataPickDialog.Type.file) {
            if (chatScope == 1) {
                limit = SettingsManager.getInstance().getPrimaryFileLimit();
            } else {
                limit = SettingsManager.getInstance().getSecondaryFileLimit();
            }
        }
        initialLimit = limit;
        selectedLimit = initialLimit;
        return limit;
    }

    /**
     * Listeners are registered only after loadTypeSettings has already set the switches, so those
     * initial setChecked calls happen while this dialog is not yet listening.
     */
    private void initViews() {
        dlvContent.setChangeListener(this);
        dlvContentImage.setChangeListener(this);
        mnPrivateChat.setChangedListener(this);
        mnGroupChat.setChangedListener(this);

        int curLimit = readLimit();
        currentSize = curLimit;
        // Replaces the raw "value KB" text from loadTypeSettings; for example, a stored 2048 shows
        // as 2.0 MB.
        tvLimitSize.setText(formatSize(currentSize));
        dlvContent.setCurSize(curLimit);
        dlvContentImage.setCurSize(curLimit);
    }

    /**
     * Saves only the limit, because switch values were already stored in onCheckedChanged. A
     * switch change on its own still triggers a rewrite of the unchanged limit and a
     * saveCustomLimits call.
     */
    private void setupDismissListener() {
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (initialLimit != selectedLimit || privateChatOn != privateChatSelected || groupChatOn != groupChatSelected) {
                    saveLimit((int) currentSize);
                    // With any other host context, the limit is still saved but no activity is
                    // notified.
                    if (context instanceof DataUsingControlActivity) {
                        ((DataUsingControlActivity) context).saveCustomLimits();
                    }
                }

            }
        });
    }

    /**
     * Also installs the dismiss handler. For photos it swaps in the image limit view; for video
     * and file, the visibility from the layout is kept.
     */
    private void loadTypeSettings() {
        setupDismissListener();
        // type must not be null, because a switch on a null enum throws NullPointerException.
        switch (type) {
            case photo:
                tvName.setText(R.string.setting_data_photos);
                dlvContent.setVisibility(View.GONE);
                dlvContentImage.setVisibility(View.VISIBLE);
                if (chatScope == 1) {
                    privateChatOn = SettingsManager.getInstance().isPrimaryPhotoPrivateChat();
                    groupChatOn = SettingsManager.getInstance().isPrimaryPhotoGroupChat();
                    mnPrivateChat.setChecked(privateChatOn);
                    mnGroupChat.setChecked(groupChatOn);
                    tvLimitSize.setText(SettingsManager.getInstance().getPrimaryPhotoLimit() + unitSuffix);
                } else {
                    privateChatOn = SettingsManager.getInstance().isSecondaryPhotoPrivateChat();
                    groupChatOn = SettingsManager.getInstance().isSecondaryPhotoGroupChat();
                    mnPrivateChat.setChecked(privateChatOn);
                    mnGroupChat.setChecked(groupChatOn);
                    tvLimitSize.setText(SettingsManager.getInstance().getSecondaryPhotoLimit() + unitSuffix);
                }
                llLimitSize.setVisibility(View.VISIBLE);
                break;
            case video:
                tvName.setText(R.string.setting_data_videos);

                if (chatScope == 1) {
                    privateChatOn = SettingsManager.getInstance().isPrimaryVideoPrivateChat();
                    groupChatOn = SettingsManager.getInstance().isPrimaryVideoGroupChat();
                    mnPrivateChat.setChecked(privateChatOn);
                    mnGroupChat.setChecked(groupChatOn);
                    tvLimitSize.setText(SettingsManager.getInstance().getPrimaryVideoLimit() + unitSuffix);
                } else {
                    privateChatOn = SettingsManager.getInstance().isSecondaryVideoPrivateChat();
                    groupChatOn = SettingsManager.getInstance().isSecondaryVideoGroupChat();
                    mnPrivateChat.setChecked(privateChatOn);
                    mnGroupChat.setChecked(groupChatOn);
                    tvLimitSize.setText(SettingsManager.getInstance().getSecondaryVideoLimit() + unitSuffix);
                }
                llLimitSize.setVisibility(View.VISIBLE);
                break;
            case file:
                tvName.setText(R.string.setting_data_documents);

                if (chatScope == 1) {
                    privateChatOn = SettingsManager.getInstance().isPrimaryFilePrivateChat();
                    groupChatOn = SettingsManager.getInstance().isPrimaryFileGroupChat();
                    mnPrivateChat.setChecked(privateChatOn);
                    mnGroupChat.setChecked(groupChatOn);
                    tvLimitSize.setText(SettingsManager.getInstance().getPrimaryFileLimit() + unitSuffix);
                } else {
                    privateChatOn = SettingsManager.getInstance().isSecondaryFilePrivateChat();
                    groupChatOn = SettingsManager.getInstance().isSecondaryFileGroupChat();
                    mnPrivateChat.setChecked(privateChatOn);
                    mnGroupChat.setChecked(groupChatOn);
                    tvLimitSize.setText(SettingsManager.getInstance().getSecondaryFileLimit() + unitSuffix);
                }
                llLimitSize.setVisibility(View.VISIBLE);
                break;
        }

        privateChatSelected = privateChatOn;
        groupChatSelected = groupChatOn;
        // The size row shows only while at least one chat kind is on; onCheckedChanged applies the
        // same rule on every toggle.
        if (privateChatOn || groupChatOn) {
            llLimitSize.setVisibility(View.VISIBLE);
        } else {
            llLimitSize.setVisibility(View.GONE);
        }

    }


    /**
     * Units step by 1024. Below 1024 the value is truncated to whole KB (1023.9 gives 1023 KB). Up
     * to 1048576 it is divided once with one decimal (1536 gives 1.5 MB). From 1048576 up it is
     * divided by 1048576 (1048576 gives 1.0 GB). The decimal separator follows the default locale.
     */
    private String formatSize(float size) {
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        String str = "";
        if (size < 1024) {
            str = (int) size + " KB";
        } else if (size >= 1024 && size < 1024 * 1024) {
            str = decimalFormat.format(size / 1024) + " MB";
        } else {
            str = decimalFormat.format(size / (1024 * 1024)) + " GB";
        }

        return str;

    }

    /**
     * Writes the same setting that readLimit reads; a null type writes nothing.
     */
    private void saveLimit(int limit) {
        if (type == DataPickDialog.Type.photo) {
            if (chatScope == 1) {
                SettingsManager.getInstance().setPrimaryPhotoLimit(limit);
            } else {
                SettingsManager.getInstance().setSecondaryPhotoLimit(limit);
            }
        } else if (type == DataPickDialog.Type.video) {
            if (chatScope == 1) {
                SettingsManager.getInstance().setPrimaryVideoLimit(limit);
            } else {
                SettingsManager.getInstance().setSecondaryVideoLimit(limit);
            }

        } else if (type == DataPickDialog.Type.file) {
            if (chatScope == 1) {
                SettingsManager.getInstance().setPrimaryFileLimit(limit);
            } else {
                SettingsManager.getInstance().setSecondaryFileLimit(limit);
            }
        }
    }


    /**
     * Called by either limit view. It only updates state and the label; saving is left to the
     * dismiss handler.
     */
    @Override
    public void onCurSizeChanged(float curSize) {
        selectedLimit = curSize;
        currentSize = curSize;
        tvLimitSize.setText(formatSize(curSize));
    }


    /**
     * setContentView and ButterKnife.bind must come before loadTypeSettings and initViews, which
     * use the bound fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.data_pick_dialog);
        ButterKnife.bind(this);
        Window window = this.getWindow();
        int width = ChatViewUtilities.getDisplayWidth(this.getContext());
        // The dialog width is 90% of the display, so a 1080 px display gives 972; the height wraps
        // the content.
        window.setLayout((int) (width * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);
        loadTypeSettings();
        initViews();
    }

    /**
     * A view with another id changes no setting, but the size row visibility is still recomputed.
     */
    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.mn_private_chat:
                switch (type) {
                    case photo:
                        if (chatScope == 1) {
                            SettingsManager.getInstance().setPrimaryPhotoPrivateChat(isChecked);
                        } else {
                            SettingsManager.getInstance().setSecondaryPhotoPrivateChat(isChecked);
                        }
                        break;
                    case video:
                        if (chatScope == 1) {
                            SettingsManager.getInstance().setPrimaryVideoPrivateChat(isChecked);
                        } else {
                            SettingsManager.getInstance().setSecondaryVideoPrivateChat(isChecked);
                        }
                        break;
                    case file:
                        if (chatScope == 1) {
                            SettingsManager.getInstance().setPrimaryFilePrivateChat(isChecked);
                        } else {
                            SettingsManager.getInstance().setSecondaryFilePrivateChat(isChecked);
                        }
                        break;
                }

                privateChatSelected = isChecked;

                break;
            case R.id.mn_group_chat:
                switch (type) {
                    case photo:
                        if (chatScope == 1) {
                            SettingsManager.getInstance().setPrimaryPhotoGroupChat(isChecked);
                        } else {
                            SettingsManager.getInstance().setSecondaryPhotoGroupChat(isChecked);
                        }
                        break;
                    case video:
                        if (chatScope == 1) {
                            SettingsManager.getInstance().setPrimaryVideoGroupChat(isChecked);
                        } else {
                            SettingsManager.getInstance().setSecondaryVideoGroupChat(isChecked);
                        }
                        break;
                    case file:
                        if (chatScope == 1) {
                            SettingsManager.getInstance().setPrimaryFileGroupChat(isChecked);
                        } else {
                            SettingsManager.getInstance().setSecondaryFileGroupChat(isChecked);
                        }
                        break;
                }

                groupChatSelected = isChecked;
                break;

        }

        // Hiding the row does not reset the picked size; if it changed, it is still saved on
        // dismiss.
        if (privateChatSelected || groupChatSelected) {
            llLimitSize.setVisibility(View.VISIBLE);
        } else {
            llLimitSize.setVisibility(View.GONE);
        }

    }

}
