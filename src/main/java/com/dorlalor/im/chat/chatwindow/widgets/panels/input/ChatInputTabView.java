/*
 * Hosts a chat input tab strip of four checkable buttons and, below it, the panel for the selected
 * tab. It tracks whether a tab, the soft keyboard or nothing is active. Button taps and keyboard
 * events go through toggleTab or onKeyboardToggle, which record the previous and current tab in
 * the shared TabState. updateTabPanels then adds or removes panel views, and updateTabButtons
 * syncs the checked states and the indicator. Panels are created lazily in showPanel and pass
 * selections and show/hide events to a TabDelegate, which must be set before any panel can appear.
 * onMeasure reserves room for the button row plus the active panel or keyboard, and publishes
 * those heights through getters.
 */
package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorlalor.baselib.utils.ToastUtils;
import com.dorlalor.baselib.utils.ScreenUtils;
import com.dorlalor.im.R;
import com.dorlalor.im.chat.chathistorycontent.bean.MediaSendBean;
import com.dorlalor.im.chat.chatwindow.beans.ChatConfig;
import com.dorlalor.im.chat.chatwindow.helper.input.ChatActionHelper;
import com.dorlalor.im.chat.chatwindow.helper.input.ViewClickListener;
import com.dorlalor.im.chat.chatwindow.helper.input.media.InputDataHelper;
import com.dorlalor.im.chat.chatwindow.widgets.panels.ChatEventLayout;
import com.dorlalor.im.chat.chatwindow.widgets.panels.LifecycleListener;
import com.dorlalor.im.chat.chatwindow.widgets.panels.input.camera.CameraView;
import com.dorlalor.im.chat.emot.widget.emoji.EmojiPanelView;
import com.dorlalor.im.chat.emoji.listener.EmojiListener;
import com.dorlalor.im.chat.emoji.model.EmojiItem;
import com.dorlalor.im.chat.macall.MACallManager;
import com.dorlalor.im.chat.message.constant.SessionTypeEnum;
import com.dorlalor.im.chat.message.imMsgCenter.MsgActionEnum;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.main.MyApplication;
import com.dorlalor.im.permission.PermissionUtils;
import com.google.android.material.internal.CheckableImageButton;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class ChatInputTabView extends ChatEventLayout implements LifecycleListener {
    /**
     * Height of the button row in dp. onMeasure converts it to pixels as tabClickHeight, which is
     * also the top edge of every panel in onLayout.
     */
    private final int tabHeightDp = 53;

    /**
     * Set from outside through setKeyboardHeight. panelHeight returns it for the keyboard
     * pseudo-tab, so the view reserves that much space while the keyboard is up. It is zero until
     * set.
     */
    private int keyboardHeight;

    private CheckableImageButton pictureButton;
    private CheckableImageButton cameraButton;
    private CheckableImageButton emojiButton;
    private CheckableImageButton moreButton;

    /**
     * The indicator is drawn under the checked button. indicatorAnchor (the picture button) fixes
     * the indicator's left and bottom edges in onLayout.
     */
    private ChatInputTabIndicator tabIndicator;
    private View indicatorAnchor;

    /**
     * All three are recomputed on every onMeasure. tabPlaceHolderHeight is the space below the
     * button row, and tabViewHeight is the row height plus that space.
     */
    private int tabPlaceHolderHeight;
    private int tabViewHeight;
    private int tabClickHeight;

    /**
     * Tab ids kept in TabState. tabNone means nothing is open. tabKeyboard stands for the soft
     * keyboard being up and has no panel view of its own.
     */
    private final int tabNone = 0;
    private final int tabPicture = 1;
    private final int tabCamera = 2;
    private final int tabEmoji = 3;
    private final int tabMore = 4;
    private final int tabKeyboard = 5;

    /**
     * Built on first show. The picture, emoji and more views are kept and reused after removal.
     * hidePanel drops cameraView, so a new CameraView is built on every camera open.
     */
    private PictureView pictureView;
    private CameraView cameraView;
    private EmojiPanelView emojiPanel;
    private MoreView morePanel;

    /**
     * Read and written by every transition method. initTabButtons replaces it with a freshly reset
     * instance.
     */
    private TabState tabState = new TabState();

    private TabDelegate delegate;

    /**
     * showPanel only adds a view that is not already a child, so calling this again for a visible
     * tab adds nothing twice.
     */
    private void showCurrentPanel() {
        showPanel(tabState.currentTab);
    }

    /**
     * Hides before showing, so that switching from emoji to more leaves only the more panel
     * attached.
     */
    private void switchToCurrentPanel() {
        hidePanel(tabState.previousTab);
        showPanel(tabState.currentTab);
    }

    // Applies the transition from the previous tab to the current one.
    private void updateTabPanels() {
        if (tabState.updating) return;

        // Example: with emoji open, tapping more sets previous=emoji and current=more. That
        // reaches the last else branch, which swaps the panels.
        if (tabState.previousTab == tabNone) {
            // Going from nothing to the keyboard adds no view; only the reserved height changes,
            // so a new measure pass is enough.
            if (tabState.currentTab == tabKeyboard) {
                relayoutForPicture();
            } else {
                showCurrentPanelDirect();
            }
        } else if (tabState.previousTab == tabKeyboard) {
            if (tabState.currentTab == tabNone) {
                relayoutOnly();
            } else if (tabState.currentTab == tabKeyboard) {
                relayoutForCamera();
            } else {
                // From the keyboard to a panel tab, no panel is added here. The delegate is asked
                // for input focus instead. The panel appears later, when onKeyboardToggle(false)
                // runs tryShowPanel while that tab is still current.
                if (delegate != null) delegate.onInputFocusRequested();
            }
        } else {
            // From an open panel, both the keyboard and none just remove the previous panel; the
            // keyboard has no view to add.
            if (tabState.currentTab == tabKeyboard) {
                hidePreviousPanel();
            } else if (tabState.currentTab == tabNone) {
                hidePreviousPanelDirect();
            } else {
                switchToCurrentPanel();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private void initTabButtons() {
        final Context context = getContext();
        tabState = new TabState();
        tabState.reset();

        pictureButton = new CheckableImageButton(context);
        pictureButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selector_input_panel_tab_picture));
        pictureButton.setBackgroundColor(0);
        pictureButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The picture tab toggles only inside the permission callback. onDenied is empty,
                // so a refusal leaves the tab state untouched.
                PermissionUtils.request(context, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean permissionStatus) {
                        toggleTab(tabPicture);
                    }

                    @Override
                    public void onDenied() {

                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        addView(pictureButton);

        cameraButton = new CheckableImageButton(context);
        cameraButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selector_input_panel_tab_camera));
        cameraButton.setBackgroundColor(0);
        cameraButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // During an ongoing call the camera tab is refused with a toast before any state
                // changes.
                if (MACallManager.getInstance().isCallOngoing()) {
                    ToastUtils.show(R.string.audio_call_ongoing);
                    return;
                }
                // Tapping the camera button while camera is open closes it at once, skipping the
                // device and permission checks.
                if (tabState.currentTab == tabCamera) {
                    closeTabPanel();
                } else {
                    PackageManager packageManager = MyApplication.getInstance().getPackageManager();
                    // On a device without a camera feature, a toast is shown and the state is
                    // unchanged.
                    if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                        ToastUtils.show(R.string.no_camera);
                        return;
                    }
                    PermissionUtils.PermissionCallback callback = new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onResult(boolean permissionStatus) {
                            toggleTab(tabCamera);
                        }

                        @Override
                        public void onDenied() {

                        }
                    };
                    // Storage, camera and audio are requested in one call. The tab toggles only
                    // from onResult.
                    PermissionUtils.request(context, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
                }
            }
        });
        addView(cameraButton);

        emojiButton = new CheckableImageButton(context);
        emojiButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selector_input_panel_tab_emoji));
        emojiButton.setBackgroundColor(0);
        emojiButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                toggleTab(tabEmoji);
            }
        });
        addView(emojiButton);

        moreButton = new CheckableImageButton(context);
        moreButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selector_input_panel_tab_more));
        moreButton.setBackgroundColor(0);
        moreButton.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                toggleTab(tabMore);
            }
        });
        addView(moreButton);

        // onLayout aligns the indicator's left edge and bottom with this view.
        indicatorAnchor = pictureButton;
        tabIndicator = new ChatInputTabIndicator(context);
        tabIndicator.addItem(new ChatInputTabIndicator.TabItem(pictureButton));
        tabIndicator.addItem(new ChatInputTabIndicator.TabItem(cameraButton));
        tabIndicator.addItem(new ChatInputTabIndicator.TabItem(emojiButton));
        tabIndicator.addItem(new ChatInputTabIndicator.TabItem(moreButton));
        // The 3 dp offset matches the 3 dp gap onLayout leaves between buttons, so indicator
        // positions line up with the buttons.
        tabIndicator.setItemOffset(DisplayUtils.dp2px(3.0F));
        addView(tabIndicator);
    }

    /**
     * Returns false only while the keyboard is still the current tab. For a panel tab it shows
     * that panel. For tabNone it returns true, but showPanel finds no matching branch and adds
     * nothing.
     */
    private boolean tryShowPanel() {
        if (tabState.currentTab != tabKeyboard) {
            showCurrentPanel();
            return true;
        }
        return false;
    }

    private void showCurrentPanelDirect() {
        showPanel(tabState.currentTab);
    }

    /**
     * These three helpers only request a measure and layout. Because onMeasure reads currentTab,
     * the reserved height follows the new state: keyboardHeight for tabKeyboard, 0 for tabNone.
     */
    private void relayoutOnly() {
        requestLayout();
    }

    private void relayoutForPicture() {
        requestLayout();
    }

    private void relayoutForCamera() {
        requestLayout();
    }

    /**
     * Both hide helpers remove the previous tab's panel in the same way.
     */
    private void hidePreviousPanelDirect() {
        hidePanel(tabState.previousTab);
    }

    private void hidePreviousPanel() {
        hidePanel(tabState.previousTab);
    }

    /**
     * While the delegate is null, showPanel and hidePanel return at once, so no panel can be shown
     * or removed.
     */
    public void setDelegate(TabDelegate delegate) {
        this.delegate = delegate;
    }

    @SuppressLint("RestrictedApi")
    private void updateTabButtons() {
        // Guard against calls made before the buttons exist. All four buttons are unchecked first,
        // so at most one ends up checked.
        if (pictureButton != null && cameraButton != null && emojiButton != null && moreButton != null) {
            pictureButton.setChecked(false);
            cameraButton.setChecked(false);
            emojiButton.setChecked(false);
            moreButton.setChecked(false);

            // Tab ids map to indicator positions: picture 0, camera 1, emoji 2, more 3.
            if (tabState.currentTab == tabPicture) {
                pictureButton.setChecked(true);
                tabIndicator.setPosition(0);
            } else if (tabState.currentTab == tabCamera) {
                tabIndicator.setPosition(1);
                cameraButton.setChecked(true);
            } else if (tabState.currentTab == tabEmoji) {
                tabIndicator.setPosition(2);
                emojiButton.setChecked(true);
            } else if (tabState.currentTab == tabMore) {
                tabIndicator.setPosition(3);
                moreButton.setChecked(true);
            } else {
                // For tabNone and tabKeyboard every button stays unchecked and the indicator is
                // hidden.
                tabIndicator.hideIndicator();
            }
        }

    }

    /**
     * When the keyboard appears, the old tab is saved as previous, so any open panel is removed in
     * updateTabPanels.
     */
    public void onKeyboardToggle(boolean keyboard) {
        if (keyboard) {
            tabState.previousTab = tabState.currentTab;
            tabState.currentTab = tabKeyboard;
            updateTabPanels();
            updateTabButtons();
        } else if (!tryShowPanel()) {
            toggleTab(tabNone);
        }

    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    /**
     * Selecting the current tab again closes it. Example: with current=emoji, toggleTab(emoji)
     * sets previous=emoji and current=none, then hides the emoji panel. toggleTab(more) would
     * instead set current=more and swap the panels.
     */
    private void toggleTab(int tab) {
        tabState.previousTab = tabState.currentTab;
        if (tabState.currentTab == tab) {
            tabState.currentTab = tabNone;
        } else {
            tabState.currentTab = tab;
        }
        updateTabPanels();
        updateTabButtons();
    }



    /**
     * Does nothing unless the tab is current. Otherwise toggling the same id moves the state to
     * tabNone.
     */
    public void hideIfSelected(int tab) {
        if (tabState.currentTab != tab) {
            return;
        }
        toggleTab(tabState.currentTab);
    }

    public void refreshPictures() {
        if (pictureView != null) {
            pictureView.refresh();
        }
    }

    /**
     * Closes only real panels; the keyboard and none states are left as they are.
     */
    public void closeTabPanel() {
        if (tabState.currentTab != tabKeyboard && tabState.currentTab != tabNone) {
            toggleTab(tabState.currentTab);
        }
    }

    /**
     * Returns true only when nothing is open; every other state acts and returns false. The
     * keyboard state asks the delegate for focus. The camera closes only if cameraView.canClose()
     * agrees, and nothing happens while cameraView is null. Other panels close.
     */
    public boolean handleBackPress() {
        boolean backPressed = false;
        if (tabState.currentTab == tabNone) {
            backPressed = true;
        } else if (tabState.currentTab == tabKeyboard) {
            if (delegate != null) delegate.onInputFocusRequested();
        } else if (tabState.currentTab == tabCamera) {
            if (cameraView != null) {
                if (cameraView.canClose()) {
                    closeTabPanel();
                }
            }
        } else {
            closeTabPanel();
        }
        return backPressed;
    }

    /**
     * Returns null if the picture panel was never created. hidePanel keeps pictureView, so its
     * selections can still be read after the panel closes.
     */
    public List<File> getPictureFiles() {
        if (pictureView != null) {
            return pictureView.getFile();
        }
        return null;
    }

    public List<MediaSendBean> getSendList() {
        return pictureView != null ? pictureView.getSendList() : null;
    }

    public boolean hasPicturesPending() {
        if (pictureView != null) {
            return pictureView.hasSelected();
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Trace: on a screen where 53 dp is 159 px and the keyboard is current with keyboardHeight
        // 800, each button measures 68 dp by 159 px. The placeholder is 800, and tabViewHeight is
        // 959.
        tabClickHeight = DisplayUtils.dp2px(tabHeightDp);

        int keyWidth = DisplayUtils.dp2px(68f);
        int keyHeight = tabClickHeight;

        int keyWidthMeasure = View.MeasureSpec.makeMeasureSpec(keyWidth, View.MeasureSpec.EXACTLY);
        int keyHeightMeasure = View.MeasureSpec.makeMeasureSpec(keyHeight, View.MeasureSpec.EXACTLY);

        if (pictureButton.getVisibility() != GONE) {
            pictureButton.measure(keyWidthMeasure, keyHeightMeasure);
        }
        if (cameraButton.getVisibility() != GONE) {
            cameraButton.measure(keyWidthMeasure, keyHeightMeasure);
        }
        if (emojiButton.getVisibility() != GONE) {
            emojiButton.measure(keyWidthMeasure, keyHeightMeasure);
        }
        if (moreButton.getVisibility() != GONE) {
            moreButton.measure(keyWidthMeasure, keyHeightMeasure);
        }

        // Both variables come from the same call: ScreenUtils.getPanelHeight for the four panel
        // tabs, keyboardHeight for tabKeyboard, and 0 for tabNone.
        int panelMaxHeight = panelHeight(tabState.currentTab);
        int panelHeightWrapMeasure = 0;
        panelHeightWrapMeasure = panelHeight(tabState.currentTab);

        // Panels get the parent's full width and exactly the tab's panel height.
        int panelWidthMeasure = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY);
        int panelHeightExactMeasure = View.MeasureSpec.makeMeasureSpec(panelHeightWrapMeasure, View.MeasureSpec.EXACTLY);

        if (pictureView != null && pictureView.getVisibility() != View.GONE) {
            pictureView.measure(panelWidthMeasure, panelHeightExactMeasure);
        }
        if (emojiPanel != null && emojiPanel.getVisibility() != View.GONE) {
            emojiPanel.measure(panelWidthMeasure, panelHeightExactMeasure);
        }

        if (morePanel != null && morePanel.getVisibility() != View.GONE) {
            morePanel.measure(panelWidthMeasure, panelHeightExactMeasure);
        }
        tabPlaceHolderHeight = panelHeightWrapMeasure;

        // The camera is measured up to the parent's height instead. Its measured height replaces
        // the placeholder, so the camera panel can be taller or shorter than the other panels.
        if (cameraView != null && cameraView.getVisibility() != View.GONE) {
            panelHeightExactMeasure = View.MeasureSpec
                    .makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.AT_MOST);
            cameraView.measure(panelWidthMeasure, panelHeightExactMeasure);
            tabPlaceHolderHeight = cameraView.getMeasuredHeight();
        }

        tabViewHeight = tabClickHeight + tabPlaceHolderHeight;
        if (tabIndicator != null && tabIndicator.getVisibility() != GONE) {
            // Each indicator item is as wide as a button, and the indicator is measured with
            // unspecified specs.
            int childWidth = pictureButton.getMeasuredWidth();
            tabIndicator.setItemWidth(childWidth);
            tabIndicator.measure(0, 0);
        }
        setMeasuredDimension(widthMeasureSpec, tabViewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Buttons sit in a row at the top, and panels span the width below the row.
        int l = 0;
        int t = 0;
        int r = 0;
        int b = 0;

        if (pictureButton.getVisibility() != GONE) {
            l = 0;
            t = 0;
            r = l + pictureButton.getMeasuredWidth();
            b = t + pictureButton.getMeasuredHeight();
            pictureButton.layout(l, t, r, b);
        }
        if (cameraButton.getVisibility() != GONE) {
            // Uses getRight of the button laid out just above, so these blocks must run in button
            // order. Each button starts 3 dp to the right of the previous one.
            l = pictureButton != null ? pictureButton.getRight() + DisplayUtils.dp2px(3.0F) : 0;
            t = 0;
            r = l + cameraButton.getMeasuredWidth();
            b = t + cameraButton.getMeasuredHeight();
            cameraButton.layout(l, t, r, b);
        }
        if (emojiButton.getVisibility() != GONE) {
            l = cameraButton != null ? cameraButton.getRight() + DisplayUtils.dp2px(3.0F) : 0;
            t = 0;
            r = l + emojiButton.getMeasuredWidth();
            b = t + emojiButton.getMeasuredHeight();
            emojiButton.layout(l, t, r, b);
        }
        if (moreButton.getVisibility() != GONE) {
            l = emojiButton != null ? emojiButton.getRight() + DisplayUtils.dp2px(3.0F) : 0;
            t = 0;
            r = l + moreButton.getMeasuredWidth();
            b = t + moreButton.getMeasuredHeight();
            moreButton.layout(l, t, r, b);
        }

        // Every panel starts directly under the button row, at tabClickHeight.
        int panelTop = tabClickHeight;
        if (pictureView != null && pictureView.getVisibility() != GONE) {
            l = 0;
            t = panelTop;
            r = l + pictureView.getMeasuredWidth();
            b = t + pictureView.getMeasuredHeight();
            pictureView.layout(l, t, r, b);
        }
        if (cameraView != null && cameraView.getVisibility() != GONE) {
            l = 0;
            t = panelTop;
            r = l + cameraView.getMeasuredWidth();
            b = t + cameraView.getMeasuredHeight();
            cameraView.layout(l, t, r, b);
        }
        if (emojiPanel != null && emojiPanel.getVisibility() != GONE) {
            l = 0;
            t = panelTop;
            r = l + emojiPanel.getMeasuredWidth();
            b = t + emojiPanel.getMeasuredHeight();
            emojiPanel.layout(l, t, r, b);
        }
        if (morePanel != null && morePanel.getVisibility() != GONE) {
            l = 0;
            t = panelTop;
            r = l + morePanel.getMeasuredWidth();
            b = t + morePanel.getMeasuredHeight();
            morePanel.layout(l, t, r, b);
        }
        if (tabIndicator != null && tabIndicator.getVisibility() != GONE) {
            // The indicator's bottom matches the anchor button's bottom, so it overlays the lower
            // edge of the button row.
            if (indicatorAnchor != null && indicatorAnchor.getVisibility() != GONE) {
                int indicatorBottom = indicatorAnchor.getBottom();
                l = indicatorAnchor.getLeft();
                t = indicatorBottom - tabIndicator.getMeasuredHeight();
                r = tabIndicator.getMeasuredWidth();
                b = indicatorBottom;
                tabIndicator.layout(l, t, r, b);
            }
        }
    }

    /**
     * Supplies the height onMeasure reserves, and also the camera view's panelHeight callback.
     */
    private int panelHeight(int tab) {
        Context context = getContext();
        if (tab == tabPicture) {
            return ScreenUtils.getPanelHeight(context);
        } else if (tab == tabCamera) {
            return ScreenUtils.getPanelHeight(context);
        } else if (tab == tabEmoji) {
            return ScreenUtils.getPanelHeight(context);
        } else if (tab == tabMore) {
            return ScreenUtils.getPanelHeight(context);
        } else if (tab == tabKeyboard) {
            return keyboardHeight;
        }
        return 0;
    }

    /**
     * These getters return values from the last onMeasure; they are zero before the first measure.
     */
    public int getTabClickHeight() {
        return tabClickHeight;
    }

    public int getTabPlaceHolderHeight() {
        return tabPlaceHolderHeight;
    }

    public int getTabViewHeight() {
        return tabViewHeight;
    }

    /**
     * Builds the panel for the tab on first use and wires its callbacks to the delegate. It
     * attaches the panel only if it is not already a child. Nothing happens while the delegate is
     * null.
     */
    private void showPanel(int tab) {
        if (delegate == null) {
            return;
        }
        final Context context = getContext();
        View panel = null;

        if (tab == tabPicture) {
            if (pictureView == null) {
                pictureView = new PictureView(context);
                pictureView.setDelegate(new PictureView.PictureListener() {
                    @Override
                    public String getTitle() {
                        // chatConfig is read at call time, so an empty title is returned while it
                        // is null.
                        return chatConfig != null ? chatConfig.getTitle() : "";
                    }

                    @Override
                    public void onPanelHidden() {
                        if (delegate != null) delegate.onPanelHidden();
                    }

                    @Override
                    public void closePanel() {
                        ChatInputTabView.this.closeTabPanel();
                    }

                    @Override
                    public void onMediaSelected(List<InputDataHelper.InputItem> medias, boolean fullImages) {
                        if (delegate != null) {
                            delegate.onMediaSelected(medias, fullImages);
                        }
                    }
                });
            }
            // The indexOfChild check keeps the same view from being added twice.
            if (indexOfChild(pictureView) < 0) {
                panel = pictureView;
            }
        } else if (tab == tabCamera) {
            if (cameraView == null) {
                cameraView = new CameraView(context);
            }
            // Unlike the other panels, the camera listener is set again on every show.
            cameraView.setDelegate(new CameraView.CameraListener() {
                @Override
                public int panelHeight() {
                    return ChatInputTabView.this.panelHeight(tabCamera);
                }

                @Override
                public void close() {
                    ChatInputTabView.this.closeTabPanel();
                }

                @Override
                public int getMaxHeight() {
                    // Returns 0 when no delegate is set.
                    return delegate != null ? delegate.getMaxPanelHeight() : 0;
                }

                @Override
                public void onRecordToggle(boolean recording) {
                    // Reports the inverted recording flag for the RecordVideo action of this
                    // chat's dialog.
                    if (chatConfig != null) {
                        ChatActionHelper.getInstance()
                                .updateAction(chatConfig.getDialogId(), MsgActionEnum.RecordVideo, !recording);
                    }
                }

                @Override
                public void onMediaSelected(List<InputDataHelper.InputItem> medias, boolean fullImages) {
                    if (delegate != null) {
                        delegate.onMediaSelected(medias, fullImages);
                    }
                }
            });
            if (indexOfChild(cameraView) < 0) {
                panel = cameraView;
            }
        } else if (tab == tabEmoji) {
            if (emojiPanel == null) {
                emojiPanel = new EmojiPanelView(context);
                emojiPanel.setDelegate(new EmojiListener() {
                    @Override
                    public void onTextSelected(String text) {
                        // Null or empty text is dropped before it reaches the delegate.
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }
                        if (delegate != null) {
                            delegate.onTextInserted(text);
                        }
                    }

                    @Override
                    public void onEmojiSelected(EmojiItem item) {
                        if (item == null) {
                            return;
                        }
                        if (delegate != null) {
                            // A chosen emoji is sent as a one-item media list with fullImages
                            // false.
                            InputDataHelper.InputItem im = InputDataHelper.fromEmoji(item);
                            delegate.onMediaSelected(Collections.singletonList(im), false);
                        }
                    }
                });
            }

            if (indexOfChild(emojiPanel) < 0) {
                panel = emojiPanel;
            }
        } else if (tab == tabMore) {
            if (morePanel == null) {
                morePanel = new MoreView(context);
                morePanel.setDelegate(new MoreView.MoreListener() {
                    @Override
                    public void onMediaSelected(List<InputDataHelper.InputItem> medias, boolean fullImages) {
                        if (delegate != null) {
                            delegate.onMediaSelected(medias, fullImages);
                        }
                    }

                    @Override
                    public Dialog getDialog() {
                        return delegate.getDialog();
                    }

                    @Override
                    public boolean isTeamSession() {
                        return chatConfig != null && chatConfig.getSession_type() == SessionTypeEnum.Team;
                    }

                    @Override
                    public boolean hasStorage() {
                        // Returns false when the chat config or its conversation config is
                        // missing.
                        return chatConfig != null && chatConfig.getConversationConfig() != null ? chatConfig.getConversationConfig().isMyStorage() : false;
                    }

                    @Override
                    public void closePanel() {
                        ChatInputTabView.this.closeTabPanel();
                    }

                    @Override
                    public String getSessionId() {
                        return chatConfig != null ? chatConfig.getSession_id() : "";
                    }

                    @Override
                    public boolean isRemoteCertified() {
                        return chatConfig != null && chatConfig.getRemoteContact() != null ? chatConfig.getRemoteContact().isCertified() : false;
                    }

                    @Override
                    public boolean isRemoteNormalUser() {
                        return chatConfig != null && chatConfig.getRemoteContact() != null && chatConfig.getRemoteContact().getUserType() == 1;
                    }

                    @Override
                    public String getTitle() {
                        return chatConfig != null ? chatConfig.getTitle() : "";
                    }
                });
            }
            if (indexOfChild(morePanel) < 0) {
                panel = morePanel;
            }
        }
        // The panel is made visible before it is added, and the delegate is then told a panel is
        // shown.
        if (panel != null) {
            panel.setVisibility(VISIBLE);
            addView(panel);
            if (delegate != null) delegate.onPanelShown();
        }
    }

    /**
     * Removes the tab's panel if it is attached. Only the picture panel notifies the delegate's
     * onPanelHidden.
     */
    private void hidePanel(int tab) {
        if (delegate == null) {
            return;
        }
        View panel = null;

        if (tab == tabPicture) {
            if (indexOfChild(pictureView) >= 0) {
                if (delegate != null) delegate.onPanelHidden();
                panel = pictureView;
            }
        } else if (tab == tabCamera) {
            if (indexOfChild(cameraView) >= 0) {
                panel = cameraView;
                // The camera reference is cleared so the next open builds a fresh CameraView.
                cameraView = null;
            }
        } else if (tab == tabEmoji) {
            if (indexOfChild(emojiPanel) >= 0) {
                panel = emojiPanel;
            }
        } else if (tab == tabMore) {
            if (indexOfChild(morePanel) >= 0) {
                panel = morePanel;
            }
        }

        if (panel != null) {
            // The removed view is also set to GONE, so onMeasure and onLayout skip it even while
            // its reference is kept.
            panel.setVisibility(GONE);
            removeView(panel);
        }
    }

    /**
     * Lifecycle events reach only attached children that implement LifecycleListener. Panels
     * removed by hidePanel miss them.
     */
    @Override
    public void onResume() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof LifecycleListener) {
                ((LifecycleListener) child).onResume();
            }
        }
        // A new layout pass follows resume so the reserved heights are measured again.
        requestLayout();
    }

    @Override
    public void onPause() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof LifecycleListener) {
                ((LifecycleListener) child).onPause();
            }
        }
    }

    @Override
    public void onStop() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof LifecycleListener) {
                ((LifecycleListener) child).onStop();
            }
        }
    }

    @Override
    public void onDismiss() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof LifecycleListener) {
                ((LifecycleListener) child).onDismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof LifecycleListener) {
                ((LifecycleListener) child).onDestroy();
            }
        }
        // The picture view is released even when it is not attached, since hidePanel keeps the
        // reference.
        if (pictureView != null) {
            pictureView.release();
        }
    }

    /**
     * Buttons and tab state are built right after the superclass constructor, so the view starts
     * with nothing open.
     */
    public ChatInputTabView(Context context, ChatConfig config) {
        super(context, config);
        initTabButtons();
    }

    public ChatInputTabView(Context context, AttributeSet attrs, ChatConfig config) {
        super(context, attrs, config);
        initTabButtons();
    }

    /**
     * Implemented by the chat window. It receives inserted text and selected media, panel show and
     * hide events, and focus requests. It also supplies a dialog and the maximum panel height.
     */
    public interface TabDelegate {
        void onPanelHidden();

        void onTextInserted(String text);

        void onMediaSelected(List<InputDataHelper.InputItem> medias, boolean fullImages);

        Dialog getDialog();

        void onPanelShown();

        int getMaxPanelHeight();

        void onInputFocusRequested();
    }

    /**
     * Holds the previous and current tab that each transition compares. previous is set before
     * current changes, so updateTabPanels can tell which panel to remove.
     */
    private class TabState {
        private int previousTab;
        private int currentTab;
        private boolean updating;

        private void reset() {
            previousTab = tabNone;
            currentTab = tabNone;
            updating = false;
        }
    }
}
