/*
 * Shows a preview strip above the message input for the first in-app link found in the typed text.
 * parseLinkWithFlag drops any queued parse and submits a ParseLinkTask, which asks AppLinkParser
 * for an entity, swaps it into mPreviewEntity and reloads it. The entity's change listener then
 * calls refreshContentSafely, which moves to the main thread to set the texts and show or hide the
 * strip. While the view is attached, a message-center listener forwards delete, edit, recall and
 * revoke events to a message-link entity. The delegate decides whether height changes animate and
 * is told about visibility changes.
 */
package com.im.chat.chatwindow.widgets.panels.input.appinnerlink;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity.LinkPreviewEntity;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.entity.MessageLinkEntity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.view.SpoilerTextView;
import com.im.common.view.tintview.TintImageView;
import com.im.common.view.tintview.TintTextView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.List;

/**
 * 功能描述： 应用内消息输入框上方链接预览界面
 */
public class AppLinkHeadView extends RelativeLayout {
    /**
     * One tag is shared by every parse submission, so parseLinkWithFlag can remove queued parses
     * before adding the newest one.
     */
    public static final String PARSE_TASK_TAG = "app_link_parse_tp";
    /**
     * The ParseLinkTask worker thread replaces or clears this entity, and refreshContent reads it
     * on the main thread.
     */
    private LinkPreviewEntity mPreviewEntity;
    private HeadViewDelegate mDelegate;
    /**
     * Created once and reused across attach cycles, so the instance removed on detach is the same
     * one that was added.
     */
    private MsgCenter.MsgCenterListener mMsgListener;
    @BindView(R.id.app_link_head_icon) TintImageView mIconImage;
    @BindView(R.id.app_link_head_close_icon) ImageView mCloseImage;
    @BindView(R.id.app_link_head_sperateline) View mSeparateView;
    @BindView(R.id.app_link_head_top_textview) TintTextView mTopTextView;
    @BindView(R.id.app_link_head_bottom_textview) SpoilerTextView mBottomTextView;
    @BindView(com.dorlalor.im.R.id.divider) View mDivider;
    @BindView(com.dorlalor.im.R.id.root) View mRootView;

    public AppLinkHeadView(Context context) {
        super(context);
        initViews();
    }

    public AppLinkHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AppLinkHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Hides the strip and blanks both texts when there is no entity, when its info is marked
     * disabled, or when the entity reports itself invalid; otherwise shows the title and summary.
     */
    private void refreshContent() {
        if (mPreviewEntity == null || mPreviewEntity.getPreviewInfo().mIsDisable || !mPreviewEntity.isValid()) {
            setVisibilityWithAnim(false);
            mTopTextView.setText("");
            mBottomTextView.setText("");
        } else {
            setVisibilityWithAnim(true);
            mTopTextView.setText("" + mPreviewEntity.getTitle());
            mBottomTextView.setText(mPreviewEntity.getSummary());
        }
    }

    /**
     * Inflates the layout into this view, binds the fields and starts hidden, so the strip appears
     * only after a parsed entity refreshes it.
     */
    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_app_link_head_view, this);
        ButterKnife.bind(rootView);
        setVisibility(GONE);
        // The close button marks the current entity disabled and collapses the strip; the
        // debounced listener ignores rapid repeat taps.
        mCloseImage.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View arg0) {
                // 关闭预览界面，同时把当前预览禁止
                mPreviewEntity.disable();
                setVisibilityWithAnim(false);
            }
        });
        // 根据当前用户主题设置当前分隔线颜色
        mSeparateView.setBackgroundColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
    }

    /**
     * Writes the animator's current integer into the layout height, so animating 0 to 120 grows
     * the view step by step over 200 ms. Nothing happens while the view has no layout params.
     */
    private void applyAnimatedHeight(ValueAnimator animator) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = (Integer) animator.getAnimatedValue();
            setLayoutParams(layoutParams);
        }
    }

    private void registerMsgListener() {
        if (mMsgListener == null) {
            // Each handler acts only when the current entity's type is 3, and casts it to
            // MessageLinkEntity.
            mMsgListener = new MsgCenter.MsgCenterListener(null) {
                @Override
                public void deleteMsgSucc(String dialogId, List<String> list, boolean isFromPush) {
                    if (mPreviewEntity != null && mPreviewEntity.getType() == 3) {
                        ((MessageLinkEntity) mPreviewEntity).onUuidsRemoved(dialogId, list);
                    }
                }

                @Override
                public void editMsgSuccess(DefaultImplMessage msg) {
                    if (mPreviewEntity != null && mPreviewEntity.getType() == 3) {
                        ((MessageLinkEntity) mPreviewEntity).onMessageUpdated(msg);
                    }
                }

                @Override
                public void needDeleteMsgBySender(long peerId) {
                    if (mPreviewEntity != null && mPreviewEntity.getType() == 3) {
                        ((MessageLinkEntity) mPreviewEntity).onUserRecalled(peerId);
                    }
                }

                @Override
                public void onMsgEdited(DefaultImplMessage newMsg) {
                    if (mPreviewEntity != null && mPreviewEntity.getType() == 3) {
                        ((MessageLinkEntity) mPreviewEntity).onMessageUpdated(newMsg);
                    }
                }

                @Override
                public void onMsgRevoked(String dialogId, List<Long> revokeIDList) {
                    // Revoked ids are handed to the entity on a separate TaskRunner thread rather
                    // than on the callback's thread.
                    if (mPreviewEntity != null && mPreviewEntity.getType() == 3) {
                        final String did = dialogId;
                        final List<Long> revokeIDs = revokeIDList;
                        new TaskRunner.ThreadTask() {
                            @Override
                            public void run() {
                                ((MessageLinkEntity) mPreviewEntity).onMessagesDeleted(did, revokeIDs);
                            }
                        }.start();
                    }
                }
            };
        }
        // Adding the listener on every attach depends on mMsgListener being the single instance
        // created above.
        MsgCenter.getInstance(CurrentUser.getUserId(), false).addOnMsgCenterListener(mMsgListener);
    }

    private void unregisterMsgListener() {
        MsgCenter.getInstance(CurrentUser.getUserId(), false).removeOnMsgCenterListener(mMsgListener);
    }

    /**
     * ParseLinkTask and entity listeners can call this from worker threads, so view updates are
     * posted to the main looper when needed.
     */
    private void refreshContentSafely() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    refreshContent();
                }
            });
        } else {
            refreshContent();
        }
    }


    /**
     * 获取当前Link的预览信息
     */
    public LinkPreviewInfo getLinkPreviewInfo() {
        // Returns null before any link has been parsed, or after the latest text had no usable
        // link.
        return mPreviewEntity != null ? mPreviewEntity.getPreviewInfo() : null;
    }

    /**
     * 解析连接
     */
    public void parseLink(String text) {
        parseLinkWithFlag(text, false);
    }

    /**
     * 解析连接
     */
    public void parseLinkWithFlag(String text, boolean isDisable) {
        // Removing pending tasks first means only the latest text is parsed. The new task runs
        // asynchronously, so the strip updates later.
        ExecutorsManager.removeTasks(PARSE_TASK_TAG);
        TaskRunner.submit(PARSE_TASK_TAG, new ParseLinkTask(text, isDisable));
    }

    /**
     * 重置颜色
     */
    public void resetColors() {
        // A colour of 0 is fully transparent, so the root and divider lose their backgrounds; the
        // bottom text becomes opaque white.
        mRootView.setBackgroundColor(0);
        mDivider.setBackgroundColor(0);
        mBottomTextView.setTextColor(0xffffffff);
    }

    /**
     * 条用次方法时说明View已经attach到window
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The message listener is registered only while the view is attached.
        registerMsgListener();
    }

    /**
     * 条用次方法时说明View已经从window中detach
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterMsgListener();
        if (mPreviewEntity != null) {
            // The entity gets the same refresh call that ParseLinkTask makes when an entity is
            // replaced or dropped.
            mPreviewEntity.refresh();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only VISIBLE reports true; INVISIBLE and GONE both report false.
        mDelegate.onVisibilityToggled(visibility == VISIBLE);
    }

    public void setDelegate(HeadViewDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public void setVisibilityWithAnim(final boolean show) {
        // When the delegate forbids animation, visibility switches at once, and the height resets
        // to WRAP_CONTENT so a fixed height left by an earlier animation does not stick.
        if (mDelegate != null && !mDelegate.canAnimate()) {
            setVisibility(show ? View.VISIBLE : View.GONE);
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                if (lp.height != LayoutParams.WRAP_CONTENT) {
                    lp.height = LayoutParams.WRAP_CONTENT;
                    setLayoutParams(lp);
                }
            }
            measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            return;
        }
        ValueAnimator valueAnim = null;
        // When showing, the view is made visible before measuring so the measured height is real.
        // For example, a measured 96 px animates the height from 0 to 96. When hiding, the last
        // measured height animates down to 0. If the strip is already in the requested state, no
        // animator is created.
        if (show && getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            valueAnim = ValueAnimator.ofInt(0, this.getMeasuredHeight());
        } else if (!show && getVisibility() == VISIBLE) {
            valueAnim = ValueAnimator.ofInt(this.getMeasuredHeight(), 0);
        }
        if (valueAnim != null) {
            valueAnim.setDuration(200);
            valueAnim.setInterpolator(new DecelerateInterpolator());
            //设置刷新监听
            valueAnim.addUpdateListener(animator -> applyAnimatedHeight(animator));
            valueAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the animation the layout height stays at its final animated value,
                    // either 0 or the measured pixel height, not WRAP_CONTENT.
                    setVisibility(show ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnim.start();
        }
    }

    /**
     * Runs on a TaskRunner worker. It decides whether the parsed entity replaces the current one
     * or only updates its info.
     */
    private class ParseLinkTask extends TaskRunner.TaskCallback {
        private String mLink;
        private boolean mForceDisable;

        public ParseLinkTask(String text, boolean isDisable) {
            super();
            this.mLink = text;
            mForceDisable = isDisable;
        }

        @Override
        public Object run(Object lastResult) throws InterruptedException {
            LinkPreviewEntity previewEntity = AppLinkParser.parseFirstEntity(mLink);
            if (previewEntity != null) {
                // A forced disable is written into the new info before the URL comparison, so it
                // also reaches the update-only path.
                if (mForceDisable && previewEntity.getPreviewInfo() != null) {
                    previewEntity.getPreviewInfo().mIsDisable = true;
                }
                // The same non-empty URL, ignoring case, keeps the loaded entity and copies over
                // only the new info, which holds the disable flag and the new text offsets.
                boolean justUpdate = mPreviewEntity != null && !mPreviewEntity.getUrl().isEmpty() && mPreviewEntity.getUrl().equalsIgnoreCase(previewEntity.getUrl());
                if (!justUpdate) {
                    final LinkPreviewEntity oldPreview = mPreviewEntity;
                    // The new entity is swapped in before the old one is refreshed, so the old
                    // entity is never current while it refreshes.
                    mPreviewEntity = previewEntity;
                    if (oldPreview != null) {
                        oldPreview.refresh();
                    }
                    // The listener is set before reload so that reload's outcome triggers
                    // refreshContentSafely; on this path the strip is not refreshed directly.
                    mPreviewEntity.setListener(new LinkPreviewEntity.UpdateListener() {
                        @Override
                        public void onChanged() {
                            refreshContentSafely();
                        }
                    });
                    mPreviewEntity.reload();
                } else {
                    // 只更新禁止信息
                    mPreviewEntity.setPreviewInfo(previewEntity.getPreviewInfo());
                }
            } else {
                // When the text has no usable link, the current entity is refreshed and dropped,
                // and the strip is hidden.
                if (mPreviewEntity != null) {
                    mPreviewEntity.refresh();
                    mPreviewEntity = null;
                }
                AppLinkHeadView.this.refreshContentSafely();
            }
            return null;
        }

        @Override
        public void onInterrupted(Object lastResult) {
        }

        @Override
        public void onResult(Object result) {
        }
    }

    /**
     * The host supplies this interface. canAnimate selects the instant or animated path in
     * setVisibilityWithAnim.
     */
    public interface HeadViewDelegate {
        /**
         * 是否可以动画
         */
        boolean canAnimate();

        /**
         * 预览区域可见性变化
         */
        void onVisibilityToggled(boolean visible);
    }
}
