/*
 * Opens a full-screen media viewer over chat messages. All three static starters go through
 * launch. launch puts the bean list and the ViewProvider into the MediaBrowserManager singleton
 * and sends the position, flags, play config and discussion info as extras. onCreate reads the
 * list back from that singleton and builds one MsgBrowseMaskView shared by all pages. showPage
 * then keeps the mask on the current page's bean. While the view is dragged vertically, the
 * background fades with the drag distance.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.HackyViewPager;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseState;
import com.im.chat.chathistorycontent.imagebrowse.MediaBrowseUtils;
import com.im.chat.chathistorycontent.imagebrowse.VPGestureView;
import com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo.PlayConfig;
import com.im.chat.chathistorycontent.imagebrowse.listener.ViewProvider;
import com.im.chat.discussion.entity.DiscussionSendInfo;
import com.im.chat.message.model.DefaultImplMessage;
import com.zenlenix.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Full-screen pager over the media of chat messages. Each page is a MsgBrowseContentView made by
 * MediaBrowserAdapter; one MsgBrowseMaskView on top shows the controls for the current page. The
 * list and the source-view finder are handed over through MediaBrowserManager, the rest through
 * intent extras. A vertical swipe or back closes it.
 */
public class MsgMediaBrowseActivity extends BaseActivity {

    /**
     * These keys are only used between launch and onCreate.
     */
    private static final String EXTRA_POSITION = "extra_msg_browse_position";
    private static final String EXTRA_SCHEDULE = "extra_msg_browse_schedule";
    private static final String EXTRA_ALLOW_EDIT = "extra_msg_browse_allow_edit";
    private static final String EXTRA_PLAY_CONFIG = "extra_msg_browse_play_config";
    private static final String EXTRA_DISCUSSION = "extra_msg_browse_discussion";

    /**
     * These four fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    FrameLayout browseContainer;
    FrameLayout flBg;
    VPGestureView vpGestureView;
    HackyViewPager vpBrowse;

    private Unbinder unbinder;
    private MsgBrowseMaskView maskView;
    /**
     * The list held by MediaBrowserManager, not a copy. showPage and the adapter index into it.
     */
    private List<VideoImageBean> beans;

    /**
     * Opens the browser on a list of media, starting at position. srcView is the view the media
     * was opened from; provider finds the view of another item for the closing transition.
     */
    public static void startBrowseList(Context context, List<VideoImageBean> beans, int position, boolean scheduleMode,
                                       View srcView, DiscussionSendInfo discussionInfo, boolean allowEdit, ViewProvider provider) {
        // A null or empty list returns silently and opens nothing.
        if (context == null || beans == null || beans.isEmpty()) {
            return;
        }
        // Out-of-range positions are clamped: 7 in a list of 5 opens index 4, and a negative
        // position opens 0.
        int start = Math.max(0, Math.min(position, beans.size() - 1));
        // Passes a copy, so later changes to the caller's list do not reach the viewer.
        launch(context, new ArrayList<>(beans), start, scheduleMode, allowEdit, null, discussionInfo, provider);
    }

    /**
     * Opens the media of one message, e.g. from the floating player: playback goes on at progress,
     * playing or not, with the given loop and speed settings.
     */
    public static void startBrowse(Context context, DefaultImplMessage message, View srcView, ViewProvider provider,
                                   boolean fromFloat, long progress, boolean playing, boolean looping, float speed) {
        if (context == null || message == null) {
            return;
        }
        VideoImageBean bean = MediaBrowseUtils.createBrowseBean(message);
        bean.setFromPipVideo(fromFloat);
        bean.setCurProgress(progress);
        bean.setVideoAutoPlay(playing);
        // Only this path sends a PlayConfig. The other starters pass null, so the mask gets none.
        PlayConfig config = new PlayConfig();
        config.autoPlay = playing;
        config.loopPlay = looping;
        config.speed = speed;
        List<VideoImageBean> list = new ArrayList<>();
        list.add(bean);
        // Editing is always allowed on this path.
        launch(context, list, 0, false, true, config, null, provider);
    }

    /**
     * Opens the media of one chat message. scheduleMode marks a scheduled message; editing and
     * forwarding follow allowForward; sourceType is kept on the bean.
     */
    public static void startBrowseWithSchedule(Context context, DefaultImplMessage message, View srcView, ViewProvider provider,
                                               boolean scheduleMode, long progress, boolean playing, boolean allowForward,
                                               DiscussionSendInfo discussionInfo, int sourceType) {
        if (context == null || message == null) {
            return;
        }
        // sourceType is the only field this path sets that the other starters do not.
        VideoImageBean bean = MediaBrowseUtils.createBrowseBean(message);
        bean.setCurProgress(progress);
        bean.setVideoAutoPlay(playing);
        bean.setSourceType(sourceType);
        List<VideoImageBean> list = new ArrayList<>();
        list.add(bean);
        // allowForward goes in as the allowEdit flag.
        launch(context, list, 0, scheduleMode, allowForward, null, discussionInfo, provider);
    }

    private static void launch(Context context, List<VideoImageBean> beans, int position, boolean scheduleMode, boolean allowEdit,
                               PlayConfig config, DiscussionSendInfo discussionInfo, ViewProvider provider) {
        // The list and provider go through the singleton, while only small values go in the
        // intent. Whatever the last launch set is what onCreate finds.
        MediaBrowserManager.getInstance().setVideoList(beans);
        MediaBrowserManager.getInstance().setListener(provider);
        Intent intent = new Intent(context, MsgMediaBrowseActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_SCHEDULE, scheduleMode);
        intent.putExtra(EXTRA_ALLOW_EDIT, allowEdit);
        if (config != null) {
            intent.putExtra(EXTRA_PLAY_CONFIG, config);
        }
        if (discussionInfo != null) {
            intent.putExtra(EXTRA_DISCUSSION, discussionInfo);
        }
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        // onCreate sets the content view itself.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_media_browse);
        // Binding must follow setContentView so the bound views exist.
        unbinder = ButterKnife.bind(this);
        beans = MediaBrowserManager.getInstance().getVideoList();
        // With no list to show, the activity closes at once.
        if (beans == null || beans.isEmpty()) {
            finish();
            return;
        }
        Intent intent = getIntent();
        // The extra is clamped again against the list actually found.
        int position = Math.max(0, Math.min(intent.getIntExtra(EXTRA_POSITION, 0), beans.size() - 1));
        boolean scheduleMode = intent.getBooleanExtra(EXTRA_SCHEDULE, false);
        // When the extra is missing, editing is allowed by default.
        boolean allowEdit = intent.getBooleanExtra(EXTRA_ALLOW_EDIT, true);
        // These casts yield null when launch did not add the extra.
        PlayConfig config = (PlayConfig) intent.getSerializableExtra(EXTRA_PLAY_CONFIG);
        DiscussionSendInfo discussionInfo = (DiscussionSendInfo) intent.getSerializableExtra(EXTRA_DISCUSSION);

        // One mask serves all pages. It is added over the pager, and the same instance goes to the
        // adapter.
        maskView = new MsgBrowseMaskView(this, vpGestureView, allowEdit, config, discussionInfo, scheduleMode);
        browseContainer.addView(maskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        vpBrowse.setAdapter(new MediaBrowserAdapter(beans, maskView));
        // The jump is made without animation. showPage is called directly because the page
        // listener is only added afterwards and does not fire for this first page.
        vpBrowse.setCurrentItem(position, false);
        showPage(position);
        vpBrowse.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                showPage(index);
            }
        });
        vpGestureView.setOnSwipeListener(new VPGestureView.SwipeListener() {
            @Override
            public void onSwipeEnded() {
                // When a swipe ends without dismissing, the background returns to full opacity.
                flBg.setAlpha(1f);
            }

            @Override
            public void onSwipeDismiss() {
                finish();
            }

            @Override
            public void onSwiping(float dy) {
                // Fades by the dragged share of the height, never below 0.2: 400 px on a 2000 px
                // view gives 0.8. Math.max(1, …) avoids dividing by zero before layout.
                flBg.setAlpha(Math.max(0.2f, 1f - Math.abs(dy) / Math.max(1, vpGestureView.getHeight())));
            }
        });
    }

    /** Points the mask at the bean of the page now shown. */
    private void showPage(int index) {
        // Indexes outside the list are ignored.
        if (index < 0 || index >= beans.size()) {
            return;
        }
        // The index is recorded in the ImageBrowseState singleton as the last one shown.
        ImageBrowseState.getInstance().setLastIndex(index);
        maskView.setData(beans.get(index));
        maskView.setBrowseIndexVisibility(beans.size() > 1);
        // The page counter appears only when there is more than one item.
        if (beans.size() > 1) {
            // The counter is 1-based: the third of five reads 3/5.
            maskView.setTopIndex((index + 1) + "/" + beans.size());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // maskView is null when onCreate finished early for lack of a list.
        if (maskView != null) {
            maskView.r0();
        }
    }

    @Override
    protected void onDestroy() {
        // Called before unbinding and before super.onDestroy.
        if (maskView != null) {
            maskView.s0();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
}
