/*
 * Stacks decorations above the chat input vertically: a scam warning, a frame holding the link
 * preview header, and a chat info bar. setConversation binds the warning and info bar to a
 * conversation and inserts a ChatFrePanel into the same frame behind the header. The header may
 * animate only while no such panel exists or it is not shown.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.AppLinkHeadView;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.setting.appearance.AppearanceHelper;

public class InputPanelTopDecorContainer extends LinearLayout {

    private ScamWarningView scamWarningView;
    private FrameLayout headContainer;
    private AppLinkHeadView appLinkHeadView;

    /**
     * Null until setConversation runs; each call replaces it with a new panel.
     */
    private ChatFrePanel frePanel;
    private PanelContainerView chatInfoBar;

    public InputPanelTopDecorContainer(@NonNull Context context) {
        super(context);
        initViews();
    }

    public InputPanelTopDecorContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InputPanelTopDecorContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void onScamWarningChanged(View view, int visibility) {}

    /**
     * -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the add order fixes the top-to-bottom order of
     * warning, header frame and info bar.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        scamWarningView = new ScamWarningView(getContext());
        addView(scamWarningView, -1, -2);
        headContainer = new FrameLayout(getContext());
        addView(headContainer, -1, -2);

        appLinkHeadView = new AppLinkHeadView(getContext());
        appLinkHeadView.setDelegate(new AppLinkHeadView.HeadViewDelegate() {
            @Override
            public boolean canAnimate() {
                // True when no panel has been bound yet or the panel is not currently shown.
                return frePanel == null || !frePanel.isPanelShown();
            }

            @Override
            public void onVisibilityToggled(boolean visible) {}
        });
        headContainer.addView(appLinkHeadView, -1, -2);

        chatInfoBar = new PanelContainerView(getContext());
        addView(chatInfoBar, -1, -2);
    }

    public void setLinkText(String text) {
        if (appLinkHeadView != null) {
            appLinkHeadView.parseLink(text);
        }
    }

    public ChatFrePanel getFrePanelView() {
        return frePanel;
    }

    public LinkPreviewInfo getLinkPreviewInfo() {
        if (appLinkHeadView != null) {
            return appLinkHeadView.getLinkPreviewInfo();
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-applies a font scale of 1.0 to this container on every attach.
        AppearanceHelper.applyFontScale(this, 1.0f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Must run before getFrePanelView returns a panel. Index 0 puts the new panel first in the
     * frame, so the link header draws over it; each call adds one more panel.
     */
    public void setConversation(ChatWindowFragment.ChatIntent args) {
        chatInfoBar.bindConversation(args);
        scamWarningView.bind(args, new ScamWarningView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                onScamWarningChanged(scamWarningView, visibility);
            }
        });

        ChatFrePanel panel = new ChatFrePanel(getContext(), args);
        this.frePanel = panel;
        panel.setDialogId(args.conversation.getNormalizedDialogId());
        headContainer.addView(panel, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
