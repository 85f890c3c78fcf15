/*
 * Slides an action menu up from the bottom of a chat screen, shows or hides its entries from the
 * session kind and the send limits, and runs the tapped entry (a picker, a creator screen or a
 * host call) once the panel has started sliding away. A Host passed to bindSession supplies every
 * chat fact and receives outgoing messages; show and the menu checks read it without a null check,
 * so bindSession has to run before show. A live camera preview floats above a placeholder inside
 * the media strip. CameraAnimator keeps the preview on that placeholder after layout and scroll,
 * and grows it to the full window or shrinks it back when the mode changes. Closing slides the
 * panel down, then closes the window, drops the user-change subscription and tells the host.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlenix.BaseActivity;
import com.zenlenix.BaseDialog;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.im.R;
import com.im.chat.call.ui.WindowCutoutUtils;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chathistorycontent.manager.MsgForwardHelper;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.helper.input.InputStateManager;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.more.FileSourceDialog;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.more.MoreJumpUtil;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.camera.CameraView;
import com.im.chat.chatwindow.widgets.panels.input.camera.CameraViewDefaults;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryCallbackHelper;
import com.im.chat.chatwindow.widgets.panels.input.gallery.PPictureActivity;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.chatwindow.widgets.panels.input.vote.ui.PollCreateActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.lottery.LotteryCreateActivity;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MsgActionEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.qiuckreply.QuickReplyRootActivity;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.BaseAndroidUtilities;

import app.comments.LinkedCommentsBean;

import java.util.List;

/**
 * Full-window transparent dialog. The constructor inflates and binds the views and subscribes to
 * user changes; bindSession then wires the session. The menu row, the media strip and the floating
 * camera preview share one root view, which doubles as the tap-outside-to-close area.
 */
public class BriefInputMoreDialog extends BaseDialog {

  private static final String LOG_TAG = "briefMoreDialogLog";
  /**
   * Milliseconds shared by the panel slide in, the slide out and both camera scale animations.
   */
  private static final long ANIMATION_DURATION = 250;
  /**
   * Preview sits on the placeholder in the media strip and is clipped to the panel area.
   */
  private static final int MODE_DEFAULT = 1;
  /**
   * Preview fills the window with no clip, and the back key goes to the camera first.
   */
  private static final int MODE_CAMERA_FULL = 2;
  /**
   * Start offset in pixels for the slide in, converted from dp once when the class loads; dismiss
   * uses the measured scroll view height instead.
   */
  private static final int PANEL_HEIGHT = BaseAndroidUtilities.dp(440);
  private ViewGroup rootView;
  /**
   * Built lazily by getEventKey and used as the subscriber key for both subscribe and unsubscribe.
   */
  private String sessionKey;
  private Host host;
  private ChatWindowFragment.ChatIntent session;
  /**
   * Changed only through setCameraMode, which also requires an opened camera; CameraAnimator reads
   * it to choose clip bounds and to skip snapping.
   */
  private int mode = MODE_DEFAULT;
  /**
   * Copied from the host in bindSession and 0 before that; it selects the InputStateManager and
   * SlowSendManager instances.
   */
  private long userId = 0;
  /**
   * Stays false until the slide in has ended; updateCameraVisibility needs it, so the preview
   * cannot appear while the panel is still moving up.
   */
  private volatile boolean shown = false;
  /**
   * Written by the media strip's updateCount; while above 0 the camera delegate hands out no media
   * callback and the menu row is hidden.
   */
  private volatile int selectedMediaCount = 0;
  /**
   * Set by ButterKnife.bind in initWindow, so these fields are null until the constructor has
   * called it.
   */
  @BindView(R.id.menu_container) LinearLayout mMenuContainer;
  @BindView(R.id.brief_more_contact) LinearLayout mContactView;
  @BindView(R.id.brief_more_call) LinearLayout mCallView;
  @BindView(R.id.brief_more_quick_reply) LinearLayout mQRView;
  @BindView(R.id.brief_more_album) LinearLayout mAlbumView;
  @BindView(R.id.brief_media_view) BriefMediaView mMediaView;
  @BindView(R.id.cameraview_container_root) FrameLayout mCameraContainerRoot;
  @BindView(R.id.cameraview_container) CardView mCameraContainer;
  @BindView(R.id.cameraview) CameraView mCameraView;
  @BindView(R.id.brief_more_file) LinearLayout mFileView;
  @BindView(R.id.brief_more_vote) LinearLayout mVoteView;
  @BindView(R.id.brief_more_lottery) LinearLayout mLotteryView;
  @BindView(R.id.brief_more_location) LinearLayout mLocationView;
  @BindView(R.id.brief_more_selftdestroy) LinearLayout mSelfDestroyView;
  @BindView(R.id.brief_more_cancel) LinearLayout mCancelView;
  @BindView(R.id.more_container_scrollView) BriefScrollView mScrollView;
  @BindView(R.id.more_container) LinearLayout mMoreContainer;
  /**
   * Kept in a field so dismiss can remove the exact listener that initWindow added.
   */
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
  private MoreActionHandler actionHandler;
  /**
   * Created at the end of the constructor, after initWindow; the listeners initWindow installs
   * only dereference it when they fire later.
   */
  private final CameraAnimator cameraAnimator;
  /**
   * Preview offset captured by animateOpen before it zeroes the translation; animateClose uses it
   * as the pivot and restores it when the shrink ends or is cancelled.
   */
  private float savedTranslationX;
  private float savedTranslationY;
  /**
   * Records an input-state action for this conversation in the per-user InputStateManager; it does
   * nothing until a session with a conversation is bound.
   */
  protected void notifyMsgAction(MsgActionEnum action, boolean hot) {
    if (session != null && session.conversation != null) {
      InputStateManager.getInstance(this.userId).addInputState(session.conversation.getNormalizedDialogId(), action, hot);
    }
  }
  /**
   * Built from the current user id, the class simple name and this instance's hash code, so two
   * dialogs get different keys; the value is cached and rebuilt only while it is empty.
   */
  private String getEventKey() {
    if (TextUtils.isEmpty(sessionKey)) {
      sessionKey = CurrentUser.getUserId() + this.getClass().getSimpleName() + this.hashCode();
    }
    return sessionKey;
  }
  /**
   * Runs when the slide out ends, so the window closes only after the panel has left the screen.
   * Resetting the scroll position makes the next show start at the top. The host hears about it 50
   * ms later on the main thread.
   */
  private void onDismissFinished() {
    super.dismiss();
    mScrollView.scrollTo(0, 0);
    ApplicationUtil.postToMainDelayed(new Runnable() {
      @Override
      public void run() {
        host.onDismissed();
      }
    }, 50);
    EventBus.getInstance().unsubscribe("EVENT_CURRENT_USER_CHANGED", getEventKey());
  }
  /**
   * ButterKnife.bind must follow setContentView, since it finds the annotated views by id in the
   * content just set. The window is made transparent, edge to edge, bottom-aligned and full size
   * before the listeners are attached.
   */
  private void initWindow() {
    rootView = (ViewGroup) LayoutInflater.from(getContext())
                                         .inflate(R.layout.layout_brief_input_more_dialog, null);
    setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    ButterKnife.bind(this);
    Window window = getWindow();
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    // These layout flags let the content draw behind the status and navigation bars; the bottom
    // inset is added back as padding below.
    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.setStatusBarColor(Color.TRANSPARENT);
    window.setNavigationBarColor(Color.TRANSPARENT);
    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.gravity = Gravity.BOTTOM;
    // -1 is MATCH_PARENT, so the window covers the whole screen.
    lp.width = -1;
    lp.height = -1;
    // The cutout mode field exists from API 28, hence the version check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowCutoutUtils.setCutoutMode(lp, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
    }
    window.setAttributes(lp);
    ViewGroup decorView = (ViewGroup) window.getDecorView();
    decorView.setFitsSystemWindows(false);
    // Posted so it runs after the decor view is attached and its root insets exist; the bottom
    // padding equal to the navigation bar height keeps the panel above that bar.
    decorView.post(new Runnable() {
      @Override
      public void run() {
        WindowInsetsCompat insetsCompat = ViewCompat.getRootWindowInsets(decorView);
        int bottom = insetsCompat.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
        int top = insetsCompat.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        decorView.setPadding(0, 0, 0, bottom);
        LogUtils.error(LOG_TAG,
            "padding set: \n" + insetsCompat.getInsets(WindowInsetsCompat.Type.statusBars()) + '\n' + insetsCompat.getInsets(WindowInsetsCompat.Type.ime()));
      }
    });
    // 监听滚动，同步更新内部Camera View位置
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // The preview is a sibling of the scroll view rather than a child, so every scroll offset is
      // applied to it by hand through moveCamera, which subtracts it from translationY.
      mScrollView.setScrollListener(new BriefScrollView.ScrollListener() {
        @Override
        public void onScrolled(int xOffset, int yOffset) {
          cameraAnimator.moveCamera(0, yOffset);
        }
      });
    }
    // Taps that reach the root, outside the panel, close the dialog; the debounced listener drops
    // rapid repeat taps.
    rootView.setClickable(true);
    rootView.setOnClickListener(new DebouncedClickListener() {
      @Override
      protected void onSafeClick(View v) {
        dismiss();
      }
    });
    // After every layout pass the preview is moved back onto the placeholder, because the
    // placeholder can shift as the media strip lays out.
    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        cameraAnimator.snapToFakeView();
      }
    };
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
  }
  /**
   * True only when a host and its message context exist and the context type is 12; without a host
   * the input counts as unrestricted.
   */
  private boolean isRestrictedInput() {
    return host != null && host.getMessageContext() != null && host.getMessageContext().type == 12;
  }
  /**
   * The preview needs all three: the caller's permission, a finished slide in, and either a
   * quick-reply dialog or media that SlowSendManager does not restrict. For example, during the
   * slide in shown is false, so even true from the caller leaves the root GONE.
   */
  private void updateCameraVisibility(boolean showCameraFromAction) {
    boolean shouldShowCamera = showCameraFromAction && shown &&
        (QuickReplyHelper.isDialogTag(host.getDialogId()) ||
            !SlowSendManager.getInstance(userId).isMediaRestricted(host.getTargetId()));
    mCameraContainerRoot.setVisibility(shouldShowCamera ? View.VISIBLE : View.GONE);
  }
  /**
   * Runs on every show, so the media, file, vote and lottery entries follow the current
   * SlowSendManager state. Quick-reply dialogs skip the media and document limits. Vote and
   * lottery also need a group that is not a discussion session and a context type other than 4.
   */
  private void updateMenuVisibility() {
    final boolean isQuickReply = QuickReplyHelper.isDialogTag(host.getDialogId());
    boolean showAlbumFromState = isQuickReply || !SlowSendManager.getInstance(userId).isMediaRestricted(host.getTargetId());
    if (!QuickReplyHelper.isDialogTag(host.getDialogId())) {
      SlowSendManager.getInstance(userId).isDocumentRestricted(host.getTargetId());
    }
    mAlbumView.setVisibility(showAlbumFromState ? View.VISIBLE : View.GONE);
    updateCameraVisibility(showAlbumFromState);
    mMediaView.setVisibility(showAlbumFromState ? View.VISIBLE : View.GONE);
    boolean fileRestricted = !isQuickReply && SlowSendManager.getInstance(userId).isDocumentRestricted(host.getTargetId());
    mFileView.setVisibility(fileRestricted ? View.GONE: View.VISIBLE);
    // Unlike updateVoteLotteryVisibility, this path checks neither quick reply nor
    // isRestrictedInput for the vote entry.
    boolean showVoteLotteryFromState = SlowSendManager.getInstance(userId).isPollAllowed(host.getTargetId());
    boolean showVoteFromState = showVoteLotteryFromState;
    mVoteView.setVisibility((showVoteFromState && host.isGroup() && !isDiscussionSession() && host.getMessageContext().type != 4) ? View.VISIBLE : View.GONE);
    boolean showLotteryFromState = SlowSendManager.getInstance(userId).isLotteryAllowed(host.getTargetId());
    mLotteryView.setVisibility((showLotteryFromState && host.isGroup() && !isDiscussionSession() && host.getMessageContext().type != 4) ? View.VISIBLE : View.GONE);
  }
  /**
   * Reached through onVoteStateChanged. The vote entry is additionally hidden in quick-reply
   * dialogs and for restricted input. Lottery follows the same rule as in updateMenuVisibility.
   */
  private void updateVoteLotteryVisibility() {
    final boolean isQuickReply = QuickReplyHelper.isDialogTag(host.getDialogId());
    boolean showVoteLotteryFromState = !isQuickReply && SlowSendManager.getInstance(userId).isPollAllowed(host.getTargetId());
    boolean showVoteFromAction = !isRestrictedInput() && showVoteLotteryFromState;
    mVoteView.setVisibility((showVoteFromAction && host.isGroup() && !isDiscussionSession() && host.getMessageContext().type != 4) ? View.VISIBLE : View.GONE);
    boolean showLotteryFromState = SlowSendManager.getInstance(userId).isLotteryAllowed(host.getTargetId());
    mLotteryView.setVisibility((showLotteryFromState && host.isGroup() && !isDiscussionSession() && host.getMessageContext().type != 4) ? View.VISIBLE : View.GONE);
  }
  /**
   * Stores the session and host, caches the user id, builds the action handler, hides entries that
   * do not apply, wires the camera and the media strip, and sizes the preview to the placeholder.
   * These rules only hide entries; showing them again is left to updateMenuVisibility and the
   * setters.
   */
  public void bindSession(final ChatWindowFragment.ChatIntent session, Host host) {
    this.session = session;
    this.host = host;
    this.userId = host.getUserId();
    // Must come after host is assigned: the handler's isSpecialType field reads the host while the
    // handler is being constructed.
    actionHandler = new MoreActionHandler();
    // With restricted input, self-destroy, call, lottery, vote and quick reply are removed; album,
    // file, contact and location are left as they are.
    if (isRestrictedInput()) {
      mSelfDestroyView.setVisibility(View.GONE);
      mCallView.setVisibility(View.GONE);
      mLotteryView.setVisibility(View.GONE);
      mVoteView.setVisibility(View.GONE);
      mQRView.setVisibility(View.GONE);
    } else {
      // Quick reply is dropped in history mode and when this conversation is itself a quick-reply
      // dialog; session.conversation is dereferenced here without a check.
      if (session.isHistoryMode() || QuickReplyHelper.isDialogTag(session.conversation.getNormalizedDialogId())) {
        mQRView.setVisibility(View.GONE);
      }
      // In groups self-destroy is hidden. Type 4 or a discussion session also loses call, vote and
      // lottery, and type 3 loses lottery alone.
      if (host.isGroup()) {
        mSelfDestroyView.setVisibility(View.GONE);
        if (host.getMessageContext().type == 4 || isDiscussionSession()) {
          mCallView.setVisibility(View.GONE);
          mVoteView.setVisibility(View.GONE);
          mLotteryView.setVisibility(View.GONE);
        }
        if (host.getMessageContext().type == 3) {
          mLotteryView.setVisibility(View.GONE);
        }
        // 群组不存在、类型为 1 或会议群组时隐藏通话入口
        IMTeam team = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), host.getTargetId(), true);
        if ((team == null) || (team.getGroupType() == 1) || team.isForMeeting()) {
          mCallView.setVisibility(View.GONE);
        }
      } else {
        // One-to-one chats get neither vote nor lottery.
        mVoteView.setVisibility(View.GONE);
        mLotteryView.setVisibility(View.GONE);
      }
    }
    // Adapts the camera view to this dialog: sends go to the host, and the recording panel state
    // goes to the input state. Submitting a capture shrinks the preview back to the strip.
    mCameraView.setDelegate(new CameraView.CameraDelegate() {
      @Override
      public void sendMsg(MessageSender.SendItem item) {
        host.sendMsg(item);
      }
      @Override
      public BrowserTab getInputPanel() {
        return host.getMessageContext();
      }
      @Override
      public int getMode() {
        return 3;
      }
      @Override
      public Conversation getConversation() {
        return session != null ? session.conversation : null;
      }
      @Override
      public LinkedCommentsBean getMediaCallback() {
        // 已选中媒体时不返回回调
        return ( selectedMediaCount > 0 ) ? null : host.getPanelCallback();
      }
      @Override
      public void onCameraClosed() {
      }
      @Override
      public void onSendFinished() {
        BriefInputMoreDialog.this.dismiss();
      }
      @Override
      public void setPanelVisible(boolean visible) {
        // Passes the inverse of visible as the hot flag for the RecordVideo state.
        notifyMsgAction(MsgActionEnum.RecordVideo, !visible);
      }
      @Override
      public long getDiscussionId() {
        // -1 is returned when the session has no discussion.
        return session.hasDiscuss() ? session.getDiscussId() : -1;
      }
      @Override
      public long getTargetId() {
        return host.getTargetId();
      }
      @Override
      public long getUserId() {
        return userId;
      }
      @Override
      public void submitCapture() {
        // setCameraMode ignores this if the preview is already in default mode or the camera is
        // not open.
        setCameraMode(MODE_DEFAULT);
      }
      @Override
      public void onFlashChanged(boolean on) {
        CameraViewDefaults.setRecording(this, on);
      }
      @Override
      public void onPanelAnimated(boolean shown) {
      }
      @Override
      public void onPanelAnimating() {
        CameraViewDefaults.release(this);
      }
    });
    // The media strip reports its selection count, placeholder moves and reset requests. A reset
    // grows the preview to the full window.
    mMediaView.bind(host, new BriefMediaView.MediaCallback() {
      @Override
      public MediaUnifiedCommentsBean getUnifiedComments() {
        return host.getUnifiedComments();
      }
      @Override
      public void updateCount(int count) {
        selectedMediaCount = count;
        // Any selection hides the menu row so the strip's own controls take its place; clearing it
        // brings the row back.
        mMenuContainer.setVisibility((count > 0) ? View.GONE : View.VISIBLE);
      }
      @Override
      public void setCameraSize(int width, int height) {
        // moveCamera treats these as offsets: width is subtracted from translationX and height
        // from translationY.
        cameraAnimator.moveCamera(width, height);
      }
      @Override
      public void setCameraPosition(Point point, int width, int height) {
        // The point and size passed in are unused; snapToFakeView reads the placeholder geometry
        // from the media strip again.
        cameraAnimator.snapToFakeView();
      }
      @Override
      public void dismiss() {
        BriefInputMoreDialog.this.dismiss();
      }
      @Override
      public void onReset() {
        setCameraMode(MODE_CAMERA_FULL);
      }
    });
    // Has no effect if the media strip has no placeholder size yet; the global layout listener
    // aligns the preview later.
    cameraAnimator.fitCameraToFakeView();
  }
  /**
   * Checks only the flag and group membership, not discussion sessions or the context type.
   */
  public void setLotteryEnabled(boolean enabled) {
    mLotteryView.setVisibility((enabled && host.isGroup()) ? View.VISIBLE : View.GONE);
  }
  /**
   * Slides the scroll view down by its own measured height. The layout listener is removed first
   * so snapToFakeView cannot show the preview again mid-slide. The window itself closes in
   * onDismissFinished when the slide ends. Root taps, user changes, finished sends and menu taps
   * all come through here.
   */
  @Override
  public void dismiss() {
    mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    int height = mScrollView.getMeasuredHeight();
    Animation animation = new TranslateAnimation(0, 0, 0, height);
    animation.setDuration(ANIMATION_DURATION);
    animation.setInterpolator(new DecelerateInterpolator());
    mScrollView.startAnimation(animation);
    // The animation begins on the next drawn frame, so a listener set just after startAnimation
    // still gets onAnimationStart.
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        mCameraContainer.setVisibility(View.GONE);
        // Removing the camera view from its card stops it drawing while the panel moves.
        mCameraContainer.removeView(mCameraView);
        updateCameraVisibility(false);
      }
      @Override
      public void onAnimationEnd(Animation animation) {
        onDismissFinished();
      }
      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
  }
  /**
   * In full mode the camera gets the back key first; if it consumes it, the dialog stays open,
   * otherwise the base dialog decides.
   */
  @Override
  protected boolean isBackBlocked() {
    if (mode == MODE_CAMERA_FULL && mCameraView.handleBackPress()) {
      return true;
    }
    return super.isBackBlocked();
  }

  /**
   * Refreshes the entries, then slides the scroll view's parent up from PANEL_HEIGHT pixels below
   * to its place. The preview stays hidden until the slide ends, when shown is set and visibility
   * is checked again.
   */
  @Override
  public void show() {
    super.show();
    updateMenuVisibility();
    int height = PANEL_HEIGHT;
    Animation animation = new TranslateAnimation(0, 0, height, 0);
    animation.setDuration(ANIMATION_DURATION);
    animation.setInterpolator(new DecelerateInterpolator());
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        updateCameraVisibility(false);
      }
      @Override
      public void onAnimationEnd(Animation animation) {
        shown = true;
        updateCameraVisibility(true);
      }
      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    ((ViewGroup) mScrollView.getParent()).startAnimation(animation);
  }

  /**
   * Every tap starts the slide out at once and runs the action 200 ms later on the main thread,
   * before the 250 ms slide has finished. Call and cancel run even while the host locks the menu;
   * the others are dropped then. Cancel has no case in onMenuItemSelected, so it only closes.
   */
  @OnClick({ R.id.brief_more_call,
      R.id.brief_more_quick_reply,
      R.id.brief_more_contact,
      R.id.brief_more_selftdestroy,
      R.id.brief_more_vote,
      R.id.brief_more_file,
      R.id.brief_more_location,
      R.id.brief_more_album,
      R.id.brief_more_lottery,
      R.id.brief_more_cancel
  })
  public void onclick(View view) {
    dismiss();
    ApplicationUtil.postToMainDelayed(new Runnable() {
      @Override
      public void run() {
        if (R.id.brief_more_call == view.getId()
            || R.id.brief_more_cancel == view.getId()
            || !host.isMenuLocked()) {
          actionHandler.onMenuItemSelected(view.getId());
        }
      }
    }, 200);
  }

  /**
   * 更多菜单事件处理
   */
  private class MoreActionHandler {
    /**
     * Evaluated once when bindSession creates the handler (false if no host yet) and passed to the
     * contact, cloud drive and local file pickers.
     */
    boolean isSpecialType = host != null && host.getMessageContext().type == 4;

    private void openCallDetail() {
      // Hands group flag, dialog id, target id and chat name to MoreJumpUtil, which starts the
      // call or send flow.
      MoreJumpUtil.startCallOrSend(getContext(), host.isGroup(), host.getDialogId(), host.getTargetId(), host.getChatName());
    }

    private void openContactPicker() {
      // Launches from BaseActivity.instance and passes the target id as text; closeTab, sendMsg
      // and sendMsgList are relayed straight to the host.
      MoreJumpUtil.selectContactAndSend(BaseActivity.instance, host.isGroup(), host.getTargetId() + "", host.getDialogId(), host.getChatName(), isSpecialType,new MoreJumpUtil.SendCallback() {
        @Override
        public void closeTab() {
          host.closeTab();
        }
        @Override
        public void sendMsg(MessageSender.SendItem item) {
          host.sendMsg(item);
        }
        @Override
        public void sendMsgList(List<MessageSender.SendItem> items, int size) {
          host.sendMsgList(items, size);
        }
      });
    }

    private void openLocationPicker() {
      // Same forwarding callback as the contact picker, with no session details passed.
      MoreJumpUtil.sendLocation(BaseActivity.instance,new MoreJumpUtil.SendCallback() {
        @Override
        public void closeTab() {
          host.closeTab();
        }
        @Override
        public void sendMsg(MessageSender.SendItem item) {
          host.sendMsg(item);
        }
        @Override
        public void sendMsgList(List<MessageSender.SendItem> items, int size) {
          host.sendMsgList(items, size);
        }
      });
    }

    private void openAlbumPicker() {
      // Adapts the host to the gallery screen. Several hooks do nothing or return fixed values,
      // the rest forward to the host, and some of them check it for null.
      PPictureActivity.start(getContext(), new PPictureActivity.GalleryHost() {
        @Override
        public BrowserTab getBubbleHandler() {
          return host != null ? host.getMessageContext() : null;
        }
        @Override
        public void saveSelection(List<VideoImageBean> result) {
        }
        @Override
        public String getChatName() {
          return host.getChatName();
        }
        @Override
        public String getDialogId() {
          return host.getDialogId();
        }
        @Override
        public int getSelectedQuality() {
          // Fixed choice: 2 on Wi-Fi, 1 otherwise; the host's getSelectedQuality is not consulted.
          return NetworkUtils.isWifi() ? 2 : 1;
        }
        @Override
        public void onMediaQualityChanged(int quality) {
        }
        @Override
        public String getTargetId() {
          return host.getTargetId() + "";
        }
        @Override
        public int getStartType() {
          return host.getStartType();
        }
        @Override
        public boolean isGroup() {
          return host.isGroup();
        }
        @Override
        public boolean isOnlyImage() {
          return false;
        }
        @Override
        public boolean isEditable() {
          // Editing follows host.canSendMedia and is off without a host.
          return host != null && host.canSendMedia();
        }
        @Override
        public void updateGroup(boolean isGroup) {
        }
        @Override
        public void closeTab() {
        }
        @Override
        public MediaUnifiedCommentsBean getMediaComments() {
          return host != null ? host.getCommentsBean() : null;
        }
        @Override
        public void updateEdit() {
        }
        @Override
        public boolean sendMsgList(List<MessageSender.SendItem> list, int num) {
          // Reports true only when a host took the list.
          if (host != null) {
            host.sendMsgList(list, num);
            return true;
          }
          return false;
        }
        @Override
        public void sendMsg(MessageSender.SendItem msg) {
          if (host != null) {
            host.sendMsg(msg);
          }
        }
        @Override
        public List<VideoImageBean> getSelectedMedia() {
          return null;
        }
        @Override
        public List<String> getSelectedNames() {
          // The GalleryCallbackHelper statics receive this adapter as their argument.
          return GalleryCallbackHelper.getSelectedNames(this);
        }
        @Override
        public int getSendTextResId() {
          return GalleryCallbackHelper.getSendTextResId(this);
        }
        @Override
        public boolean isQualityVisible() {
          return GalleryCallbackHelper.isQualityVisible(this);
        }
        @Override
        public boolean isSpoilerEnabled() {
          return GalleryCallbackHelper.isSpoilerEnabled(this);
        }
        @Override
        public void setSpoilerEnabled(boolean enabled) {
          GalleryCallbackHelper.setSpoilerEnabled(this, enabled);
        }
        @Override
        public void setOriginalEnabled(boolean enabled) {
          GalleryCallbackHelper.setOriginalEnabled(this, enabled);
        }
        @Override
        public void setMediaComments(MediaUnifiedCommentsBean comments) {
          GalleryCallbackHelper.setMediaComments(this, comments);
        }
      });
    }

    private void openQuickReply() {
      // Target and dialog come from the host and the discussion id from the session, along with
      // whether a reply is pending and its id.
      QuickReplyRootActivity.start(getContext(), new QRTargetDialogInfo(
          BriefInputMoreDialog.this.host.getTargetId(), BriefInputMoreDialog.this.host.getDialogId(),
          BriefInputMoreDialog.this.session.getDiscussId(), BriefInputMoreDialog.this.host.hasPendingReply(),
          BriefInputMoreDialog.this.host.getReplyId()));
    }

    private void openPollCreate() {
      // The poll screen reads the message context and ids from the host and sends the finished
      // poll through sendDefaultMessage.
      PollCreateActivity.start(getContext(), new PollCreateActivity.PollSessionProvider() {
        @Override
        public BrowserTab getPollInfo() {
          return host.getMessageContext();
        }

        @Override
        public void deliverMessage(DefaultImplMessage message) {
          host.sendDefaultMessage(message);
        }

        @Override
        public String getDialogId() {
          return host.getDialogId();
        }

        @Override
        public long getTargetId() {
          return host.getTargetId();
        }
      });
    }

    private void openFileChooser() {
      // Source 2 opens the cloud drive picker and source 1 the local file picker; any other value
      // does nothing.
      new FileSourceDialog(getContext(), new FileSourceDialog.SourceListener() {
        @Override
        public void onSourceSelected(int action) {
          if (action == 2) {
            MoreJumpUtil.pickCloudDriveFiles(BaseActivity.instance, isSpecialType, new MoreJumpUtil.SendCallback() {
              @Override
              public void closeTab() {
                // closeTab is moved to the main thread because the host's tab is a UI change and
                // the picker may call back from another thread.
                ApplicationUtil.runOnMain(new Runnable() {
                  @Override
                  public void run() {
                    host.closeTab();
                  }
                });

              }

              @Override
              public void sendMsg(MessageSender.SendItem item) {
                host.sendMsg(item);
              }
              @Override
              public void sendMsgList(List<MessageSender.SendItem> items, int size) {
                host.sendMsgList(items, size);
              }
            });
          } else if (action == 1) {
            openFilePicker();
          }
        }
      }).show();
    }

    private void openFilePicker() {
      // Arguments fall back to null without a host, but the callbacks below use the host directly.
      MoreJumpUtil.pickLocalFiles(getContext(), isSpecialType, host != null ? host.getChatName() : null,
          host != null ? host.getDialogId() : null,
          host != null ? host.getMessageContext() : null,
          new MoreJumpUtil.SendCallback() {
            @Override
            public void closeTab() {
              ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                  host.closeTab();
                }
              });
            }
            @Override
            public void sendMsg(MessageSender.SendItem item) {
              host.sendMsg(item);
            }
            @Override
            public void sendMsgList(List<MessageSender.SendItem> items, int size) {
              host.sendMsgList(items, size);
            }
          });
    }

    private void openLotteryCreate() {
      // Session type is Team for groups and P2P otherwise; the finished lottery goes out through
      // sendDefaultMessage.
      LotteryCreateActivity.launch(getContext(), new LotteryCreateActivity.LotteryCreateCallback() {
        @Override public SessionTypeEnum getSessionType() {
          return host.isGroup() ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
        }

        @Override public String getSenderName() {
          // Returns the target id as text, not the chat name.
          return host.getTargetId() + "";
        }

        @Override public String getDialogId() {
          return host.getDialogId();
        }

        @Override public void sendMessage(DefaultImplMessage message) {
          host.sendDefaultMessage(message);
        }
      });
    }

    /**
     * Maps a tapped entry id to its action; self-destroy is handled by the host. Cancel and
     * unknown ids reach default and do nothing.
     */
    public void onMenuItemSelected(int id) {
      switch (id) {
      case R.id.brief_more_call:
        openCallDetail();
        break;
      case R.id.brief_more_contact:
        openContactPicker();
        break;
      case R.id.brief_more_album:
        openAlbumPicker();
        break;
      case R.id.brief_more_quick_reply:
        openQuickReply();
        break;
      case R.id.brief_more_file:
        openFileChooser();
        break;
      case R.id.brief_more_selftdestroy:
        host.openSelfDestroy();
        break;
      case R.id.brief_more_location:
        openLocationPicker();
        break;
      case R.id.brief_more_vote:
        openPollCreate();
        break;
      case R.id.brief_more_lottery:
        openLotteryCreate();
        break;
      default:
        break;
      }
    }
  }

  /**
   * Contract the chat screen implements: it supplies ids, chat state and the message context,
   * receives sends and the dismissal notice, and owns the tab.
   */
  public interface Host {
    long getTargetId();
    long getUserId();
    String getDialogId();
    long getReplyId();
    void closeTab();
    boolean isMenuLocked();
    String getChatName();
    boolean isGroup();
    boolean isSecretMode();
    int getStartType();
    boolean canSendMedia();
    boolean isOnlyImage();
    MediaUnifiedCommentsBean getCommentsBean();
    void updateGroup(boolean isGroup);
    void updateEdit();
    void onDismissed();
    void sendDefaultMessage(DefaultImplMessage msg);
    boolean hasPendingReply();
    MediaUnifiedCommentsBean getUnifiedComments();
    int getSelectedQuality();
    void onMediaQualityChanged(int quality);
    List<String> getSelectedPaths();
    List<VideoImageBean> getSelectedImages();
    BrowserTab getMessageContext();
    LinkedCommentsBean getPanelCallback();
    boolean sendMsgList(List<MessageSender.SendItem> items, int total);
    void sendMsg(MessageSender.SendItem msg);
    void openSelfDestroy();
  }

  /**
   * Drives mCameraContainer's layout size, translation, scale and pivot and the root's clip
   * bounds. In default mode the card has the placeholder's size and position and is clipped to the
   * panel. In full mode it has the root's size, zero translation and no clip.
   */
  public class CameraAnimator {
    /**
     * Uses measured sizes, so the root must have been laid out; the new size takes effect on the
     * next layout pass.
     */
    private void fitCameraToContainer() {
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCameraContainer.getLayoutParams();
      layoutParams.width = rootView.getMeasuredWidth();
      layoutParams.height = rootView.getMeasuredHeight();
      mCameraContainer.setLayoutParams(layoutParams);
    }

    /**
     * Scale is reset to 1 because animateClose leaves the card scaled down; without a placeholder
     * size nothing changes.
     */
    private void fitCameraToFakeView() {
      Size cameraSize = mMediaView.getFakeCameraViewSize();
      if (cameraSize != null) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCameraContainer.getLayoutParams();
        layoutParams.width = cameraSize.getWidth();
        layoutParams.height = cameraSize.getHeight();
        mCameraContainer.setLayoutParams(layoutParams);
        mCameraContainer.setScaleX(1f);
        mCameraContainer.setScaleY(1f);
      }
    }

    /**
     * The order matters. Clip bounds are removed and capture mode 4 is set; the pivot is read
     * while the card is still on screen; the translation is saved and zeroed; the card is resized
     * to the root. getWidth still reports the old laid-out size, so the scale starts at old over
     * new. For example, a 300x400 card in a 1080x2200 root starts at 0.278 by 0.182 and grows to
     * 1.
     */
    public void animateOpen() {
      // 设置剪切区域
      cameraAnimator.updateClipBounds(mode);
      mCameraView.setCaptureMode(4);
      int[] location = new int[2];
      mCameraContainer.getLocationOnScreen(location);
      int toX = location[0];
      // The pivot is the card's left edge and vertical centre in screen coordinates, taken before
      // the translation is zeroed.
      int toY = location[1] + mCameraContainer.getHeight() / 2;
      // 把相机放回初始位置
      savedTranslationX = mCameraContainer.getTranslationX();
      savedTranslationY = mCameraContainer.getTranslationY();
      mCameraContainer.setTranslationX(0);
      mCameraContainer.setTranslationY(0);
      fitCameraToContainer();
      FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCameraContainer.getLayoutParams();
      ObjectAnimator scaleX = ObjectAnimator.ofFloat(mCameraContainer, "scaleX",
          mCameraContainer.getWidth() * 1.0f / layoutParams.width, 1.0f);
      ObjectAnimator scaleY = ObjectAnimator.ofFloat(mCameraContainer, "scaleY",
          mCameraContainer.getHeight() * 1.0f / layoutParams.height, 1.0f);
      mCameraContainer.setPivotX(toX);
      mCameraContainer.setPivotY(toY);
      AnimatorSet set = new AnimatorSet();
      set.playTogether(scaleX, scaleY);
      set.setInterpolator(new DecelerateInterpolator());
      set.setDuration(ANIMATION_DURATION);
      set.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }
        @Override
        public void onAnimationEnd(Animator animation) {
          // Taps reach the preview once the grow has ended or been cancelled.
          mCameraView.setClickable(true);
        }
        @Override
        public void onAnimationCancel(Animator animation) {
          mCameraView.setClickable(true);
        }
        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });
      set.start();
    }

    /**
     * In default mode the clip starts 8 dp from the left and at the panel's top edge (scroll view
     * top plus its parent's top), reaching the root's measured width and height, so the preview is
     * hidden above the panel. Full mode clears the clip; any other value leaves it as it is.
     */
    public void updateClipBounds(int mode) {
      switch (mode) {
      case MODE_DEFAULT:
        int leftMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        mCameraContainerRoot.setClipBounds(new Rect(
            leftMargin,
            mScrollView.getTop() + ((ViewGroup)mScrollView.getParent()).getTop(),
            mCameraContainerRoot.getMeasuredWidth(),
            mCameraContainerRoot.getMeasuredHeight()));
        break;
      case MODE_CAMERA_FULL:
        mCameraContainerRoot.setClipBounds(null);
        break;
      }
    }

    /**
     * Shrinks the full-window card from scale 1 toward placeholder over current size, using the
     * saved translation as the pivot. For example, 1080x2200 to a 300x400 placeholder ends at
     * 0.278 by 0.182. When it ends or is cancelled, capture mode 3, the saved translation,
     * placeholder size, scale 1 and the clip are restored.
     */
    public void animateClose() {
      rootView.setClickable(true);
      // Taps are blocked during and after the shrink, because the end and cancel handlers also set
      // the preview unclickable.
      mCameraView.setClickable(false);
      int width = mCameraContainer.getWidth();
      int height = mCameraContainer.getHeight();
      Size cameraSize = mMediaView.getFakeCameraViewSize();
      ObjectAnimator scaleX = ObjectAnimator.ofFloat(mCameraContainer, "scaleX",
          1.0f,
          cameraSize.getWidth() * 1.0f / width);
      ObjectAnimator scaleY = ObjectAnimator.ofFloat(mCameraContainer, "scaleY", 1.0f,
          cameraSize.getHeight() * 1.0f / height);
      mCameraContainer.setPivotX(savedTranslationX);
      mCameraContainer.setPivotY(savedTranslationY + cameraSize.getHeight() / 2);

      AnimatorSet set = new AnimatorSet();
      set.playTogether(scaleX, scaleY);
      set.setInterpolator(new AccelerateInterpolator());
      set.setDuration(ANIMATION_DURATION);
      set.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }
        @Override
        public void onAnimationEnd(Animator animation) {
          mCameraView.setCaptureMode(3);
          mCameraContainer.setTranslationX(savedTranslationX);
          mCameraContainer.setTranslationY(savedTranslationY);
          fitCameraToFakeView();
          cameraAnimator.updateClipBounds(mode);
          mCameraView.setClickable(false);
        }
        @Override
        public void onAnimationCancel(Animator animation) {
          mCameraView.setCaptureMode(3);
          mCameraContainer.setTranslationX(savedTranslationX);
          mCameraContainer.setTranslationY(savedTranslationY);
          fitCameraToFakeView();
          cameraAnimator.updateClipBounds(mode);
          mCameraView.setClickable(false);
        }
        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      });
      set.start();
    }

    /**
     * Offsets add up: a translationY of 600 with a y offset of 40 becomes 560. snapToFakeView
     * later sets an absolute value.
     */
    public void moveCamera(int offsetX, int offsetY) {
      float translationX = mCameraContainer.getTranslationX();
      translationX -= offsetX;
      float translationY = mCameraContainer.getTranslationY();
      translationY -= offsetY;
      mCameraContainer.setTranslationX(translationX);
      mCameraContainer.setTranslationY(translationY);
    }

    /**
     * Skipped in full mode so layout passes do not drag the full-window preview back. Without
     * placeholder geometry the preview is hidden. Otherwise the clip is refreshed and visibility
     * requested (still subject to updateCameraVisibility's checks), and the card is moved and
     * sized onto the placeholder.
     */
    public void snapToFakeView() {
      if (mode == MODE_CAMERA_FULL) {
        // camera full window
        return;
      }
      Size cameraSize = mMediaView.getFakeCameraViewSize();
      Point cameraPos = mMediaView.getFakeCameraViewPos();
      if (cameraSize != null && cameraPos != null) {
        cameraAnimator.updateClipBounds(mode);
        updateCameraVisibility(true);
        FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) ((ViewGroup) mCameraContainer.getParent()).getLayoutParams();
        // The placeholder x is reduced by the parent's left margin: x 120 with a 16 px margin
        // gives translationX 104.
        mCameraContainer.setTranslationX(cameraPos.x - containerLayoutParams.leftMargin);
        mCameraContainer.setTranslationY(cameraPos.y);
        ViewGroup.LayoutParams layoutParams = mCameraContainer.getLayoutParams();
        // Resizing only when the size differs matters: setLayoutParams requests layout, which
        // fires the global layout listener, which calls this method again.
        if (layoutParams.width != cameraSize.getWidth() ||
            layoutParams.height != cameraSize.getHeight()) {
          layoutParams.width = cameraSize.getWidth();
          layoutParams.height = cameraSize.getHeight();
          mCameraContainer.setLayoutParams(layoutParams);
        }
      } else {
        updateCameraVisibility(false);
      }
    }
  }

  /**
   * initWindow runs first so the views are bound, then the dialog subscribes to user changes under
   * its own key so that a user switch closes it. Observer errors are passed to EventUtils. The
   * animator is created last.
   */
  public BriefInputMoreDialog(Context context) {
    super(context);
    initWindow();
    EventBus.getInstance().subscribe("EVENT_CURRENT_USER_CHANGED", getEventKey(), false, new EventBus.EventCallback() {
      @Override
      public void onEvent(EventBus.Event event) throws InterruptedException {
        BriefInputMoreDialog.this.dismiss();
      }
      @Override
      public void onObserverException(String msg) {
        EventUtils.onEvent(this, msg);
      }
    });
    cameraAnimator = new CameraAnimator();
  }

  /**
   * Empty: the emoji panel state has no effect here.
   */
  public void onEmojiShown(boolean shown) {

  }

  /**
   * Empty: the keyboard state has no effect here.
   */
  public void onKeyboardShown(boolean shown) {

  }

  /**
   * Empty: the audio panel state has no effect here.
   */
  public void onAudioShown(boolean shown) {

  }

  /**
   * Empty: text changes have no effect here.
   */
  public void onTextChanged(boolean shown) {

  }

  /**
   * The flag is ignored; the vote and lottery entries are re-evaluated from current state.
   */
  public void onVoteStateChanged(boolean shown) {
    updateVoteLotteryVisibility();
  }

  /**
   * Does nothing when the mode is unchanged or the camera is not open, and then the mode stays as
   * it was. The field is updated before the animation because updateClipBounds and snapToFakeView
   * read it. Default mode gets 8 dp corners and shrinks; full mode gets square corners and grows.
   */
  private void setCameraMode(int mode) {
    if (this.mode != mode && mCameraView.isCameraOpened()) {
      this.mode = mode;
      switch (mode) {
      case MODE_DEFAULT:
        mCameraContainer.setRadius(ApplicationUtil.getDimensionInt(R.dimen.dp_8));
        cameraAnimator.animateClose();
        break;
      case MODE_CAMERA_FULL:
        mCameraContainer.setRadius(0);
        cameraAnimator.animateOpen();
        break;
      }
    }
  }

  public void onPanelHidden(boolean anim) {

  }

  /**
   * A direct override of the file entry; the next show recomputes it from SlowSendManager.
   */
  public void setFileHidden(boolean restricted) {
    mFileView.setVisibility(restricted ? View.GONE : View.VISIBLE);
  }

  /**
   * Hides or shows album, media strip and preview together; the preview still needs a finished
   * slide in and unrestricted media to appear.
   */
  public void setMediaHidden(boolean restricted) {
    mAlbumView.setVisibility(restricted ? View.GONE : View.VISIBLE);
    mMediaView.setVisibility(restricted ? View.GONE : View.VISIBLE);
    updateCameraVisibility(!restricted);
  }

  /**
   * Empty: the preview open state has no effect here.
   */
  public void onCameraPreviewOpened(boolean opened) {
  }

  /**
   * A discussion session is a conversation MsgForwardHelper treats as anonymous; without a session
   * the answer is false.
   */
  public boolean isDiscussionSession() {
    return session != null && MsgForwardHelper.isAnonymousConversation(session.conversation);
  }
}
