/*
 * Shows a full-window audio player that mirrors the state held by PlayerManager and
 * AudioPlayController. It registers as a listener in onCreate, and the playlist, completion and
 * item callbacks rebind the cover, titles, progress bar and playlist RecyclerView. User actions
 * flow the other way: previous, next, play/pause, seek, shuffle and repeat requests are forwarded
 * to PlayerManager. Tapping the cover toggles an expanded layout in which the cover grows and the
 * list slides out of view, using positions measured in the first global layout pass. Back or a
 * "close" label runs exitWithAnimation, which unregisters the listener and calls finish only after
 * a slide-out animation.
 */
package com.im.common.audio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.common.activity.BaseUI;
import com.im.common.audio.beans.AudioPlayItem;
import com.im.common.audio.beans.LabeledPlayItem;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.BoundsTransition;
import com.im.common.view.CommonSeekBar;
import com.im.common.view.OffsetSmoothScroller;
import com.im.common.widget.imageview.RectangleImageView;

import java.util.List;

import app.audio.playback.AudioPlayController;
import app.audio.playback.AudioPlayListeners;

public class PlayerActivity extends BaseUI implements AudioPlayListeners.PlaylistListener, AudioPlayListeners.CompletionListener, AudioPlayListeners.AudioSetListener {

    private FrameLayout backLayout;
    private RectangleImageView coverView;
    private ImageView orderButton;
    private ImageView loopButton;
    private RelativeLayout rootLayout;
    private ImageView lastButton;
    private ImageView nextButton;
    private ImageView playButton;
    private FrameLayout infoLayout;
    private TextView nameText;
    private TextView singerText;
    private TextView seekText;
    private TextView durationText;
    private CommonSeekBar progressBar;
    private RecyclerView playlistView;
    private PlaylistAdapter playlistAdapter;
    /**
     * Created during field initialisation with the activity as context. The same instance is
     * attached in init and is read by scrollToPosition and the scroll listener.
     */
    private LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    /**
     * Computed in the first global layout pass and zero until then. toggleExpand uses it as the
     * info panel height in expanded mode.
     */
    private int expandedTop;
    /**
     * The list's laid-out top, recorded in the first global layout pass. toggleExpand animates the
     * list's Y to or from this value.
     */
    private int collapsedTop;

    @Override
    protected boolean useSwipe() {
        return false;
    }

    @Override
    public void onPlaylistChanged(List<AudioPlayItem> playlist, boolean fromRequest) {
        // The adapter is rebuilt or refreshed before scrolling, so the index lookup sees the new
        // list. Only changes flagged fromRequest scroll; other updates leave the user's scroll
        // position alone.
        bindPlaylist(playlist);
        if(fromRequest){
            scrollToCurrentItem();
        }
    }

    @Override
    public void onItemCompleted(AudioPlayItem item) {
        // The adapter stays null until the first playlist arrives, so a completion that comes
        // earlier only affects the cover.
        if(playlistAdapter!=null){
            playlistAdapter.replaceItem(item);
        }
        // The cover is refreshed only when the completed item equals the one on screen. An item
        // without a bitmap gets the default artwork.
        if(currentItem.equals(item)){
           Bitmap bitmap =  currentItem.getMusic_cover();
           if(bitmap==null){
               coverView.setImageResource(R.drawable.music_default);
           }else {
               coverView.setImageBitmap(bitmap);
           }
        }
    }

    @Override
    public void onAudioSetChanged(LabeledPlayItem itemWithDetails) {
        if(itemWithDetails==null){
            return;
        }
        // The "close" label dismisses the player. Any other label rebinds only when the item is
        // present and is music.
        if(TextUtils.equals(itemWithDetails.getLabel(), "close")){
            exitWithAnimation();
        }else {
            if (itemWithDetails.item!=null&&itemWithDetails.item.isMusic()) {
                // Computed before bindItem replaces currentItem. Items are compared by uuid, so a
                // refreshed copy of the same track does not trigger the smooth scroll.
                boolean isNewItem = currentItem == null || !TextUtils.equals(currentItem.getUuid(), itemWithDetails.item.getUuid());
                bindItem(itemWithDetails.item);
                if (playlistAdapter != null) {
                    playlistAdapter.replaceItem(itemWithDetails.item);
                    if (isNewItem) {
                        // A smooth scroll keeps the newly playing row in view. scrollToPosition
                        // aligns position 0 with the top and uses the dp_58 offset elsewhere.
                        scrollToPosition(playlistAdapter.indexOfItem(itemWithDetails.item), true);
                    }
                }
            }
        }
    }

    private boolean expanded;
    private AudioPlayItem currentItem;

    public static void launch(Activity activity){
        // Opens with no window animation. CLEAR_TOP brings an existing instance forward by
        // clearing the activities above it.
        Intent intent = new Intent(activity,PlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses the expanded view. Only from the collapsed state does it close the
        // screen.
        if(expanded){
            toggleExpand();
        }else{
            exitWithAnimation();
        }
    }

    private void onNameClicked(View v){
        scrollToCurrentItem();
    }

    private void refreshItem(AudioPlayItem item){
        // Binds locally first, so currentItem is set before PlayerManager is asked to refresh its
        // playlist.
        bindItem(item);
        PlayerManager.getInstance().refreshPlayList();
    }
    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void toggleExpandDelayed(){
        toggleExpand();
    }
    private void onCoverClicked(View v) {
        // Requests layout, then posts the toggle to the view's queue, so the transition starts
        // after that layout rather than inside the click.
        backLayout.requestLayout();
        backLayout.post(this::toggleExpandDelayed);
    }
    private static void onLastClicked(View v) {
        PlayerManager.getInstance().previous();
    }
    private static void onNextClicked(View v) {
        PlayerManager.getInstance().playNext();
    }
    private void onPlayClicked(View v) {
        togglePlayback();
    }

    private void onOrderClicked(View v){
        // The current mode lives in the button's tag, seeded by initModeButtons. Modulo 3 cycles
        // 0→1→2→0; for example, tag 2 becomes 0 and shows the sequential icon.
        int shuffleMode = (int) orderButton.getTag();
        shuffleMode = (shuffleMode+1)%3;
        orderButton.setTag(shuffleMode);
        orderButton.setImageDrawable(orderDrawable(shuffleMode));
        PlayerManager.getInstance().setShuffleMode(shuffleMode);
    }
    private void onLoopClicked(View v){
        // Same cycle for repeat: tag 1 becomes 2 (the one-loop icon), and 2 wraps to 0, which
        // loopDrawable maps to the no-loop icon.
        int repeatMode = (int) loopButton.getTag();
        repeatMode = (repeatMode+1)%3;
        loopButton.setTag(repeatMode);
        loopButton.setImageDrawable(loopDrawable(repeatMode));
        PlayerManager.getInstance().setRepeatMode(repeatMode);
    }

    private void loadCurrentItem() {
        // With nothing current, the screen closes at once. Otherwise binding is handed to
        // ApplicationUtil.runOnMain.
        final AudioPlayItem item = PlayerManager.getInstance().getCurrentItem();
        if(item!=null) {
            ApplicationUtil.runOnMain(()-> refreshItem(item));
        }else {
            exitWithAnimation();
        }
    }
    private void scrollToCurrentItem() {
        AudioPlayItem playItem = this.currentItem;
        if (playItem != null&&playlistAdapter!=null) {
            int position = playlistAdapter.indexOfItem(playItem);
            // A position of -1 is skipped, leaving the list where it is.
            if((position != -1)){
                scrollToPosition(position,false);
            }
        }
    }

    /**
     * Created on the first smooth scroll and reused for all later ones.
     */
    private OffsetSmoothScroller scrollPopup;
    /**
     * Set once in exitWithAnimation, so repeated close requests start only one exit animation.
     */
    private boolean exiting;

    private void scrollToPosition(int position,boolean smooth) {
        if (!smooth) {
            // A jump scroll places the row the dp_58 dimension below the list's top edge.
            layoutManager.scrollToPositionWithOffset(position, ApplicationUtil.getDimensionInt(R.dimen.dp_58));
        } else {
            if (scrollPopup == null) {
                scrollPopup = new OffsetSmoothScroller(this);
            }
            int offset = position ==0?0:ApplicationUtil.getDimensionInt(R.dimen.dp_58);
            scrollPopup.scrollToPositionWithOffset(layoutManager,position,offset);
        }
    }

    /**
     * Captured in onStartTrackingTouch, so the progress timer is restarted after a seek only if
     * the item was playing when the drag began.
     */
    private boolean resumeAfterSeek;

    private void bindItem(AudioPlayItem item) {
        // The duration doubles as the seek bar maximum, so seek values share its units. Secondary
        // progress scales the fractional getProgress by that maximum; for example, 0.5 with a max
        // of 240000 gives 120000.
        durationText.setText(ChatImageUtils.formatMediaTime(item.getDuration(),false));
        progressBar.setMax((int) item.getDuration());
        progressBar.setProgress(item.getSeek());
        progressBar.setSecondaryProgress((int) (item.getProgress()*progressBar.getMax()));
        // 1: playing, 2: paused
        switch (item.getPlayStatus()){
            case 1:
                playButton.setImageResource(R.drawable.play_detail_pause);
                break;
            case 2:
                playButton.setImageResource(R.drawable.play_detail_play);
                break;
        }
        // This is a reference comparison. Only a different object triggers the scroll and the
        // title update, while the cover is rebound on every call.
        boolean newItem = currentItem!=item;
        currentItem = item;
        if(newItem) {
            scrollToCurrentItem();
            nameText.setText(item.getName());
            singerText.setText(item.getSinger());
        }
        Bitmap bitmap =  currentItem.getMusic_cover();
        if(bitmap==null){
            coverView.setImageResource(R.drawable.music_default);
        }else {
            coverView.setImageBitmap(bitmap);
        }
    }
    private void bindPlaylist(List<AudioPlayItem> item) {
        // The first call creates and attaches the adapter; later calls replace its items in place.
        if(playlistAdapter==null){
            playlistAdapter = new PlaylistAdapter(item);
            playlistView.setAdapter(playlistAdapter);
        }else{
            playlistAdapter.setItems(item);
            // nudge the list so a pending layout is applied
            if(playlistView.isLayoutRequested()){
                // The two scrollBy calls cancel out, so the visible offset ends where it started.
                playlistView.scrollBy(0, 1);
                playlistView.scrollBy(0, -1);
            }
            playlistAdapter.notifyDataSetChanged();
        }
    }
    private void togglePlayback() {
        // A tap before any item is bound is ignored. Otherwise the item's isPlaying state chooses
        // between pause and resume.
        if(currentItem==null){
            return;
        }
        if (currentItem.isPlaying()) {
            PlayerManager.getInstance().pause();
        } else {
            PlayerManager.getInstance().resume();
        }
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this::onBackClicked);
        coverView.setOnClickListener(this::onCoverClicked);
        // Previous and next use static references because they touch no activity state.
        lastButton.setOnClickListener(PlayerActivity::onLastClicked);
        nextButton.setOnClickListener(PlayerActivity::onNextClicked);
        playButton.setTag(true);
        playButton.setOnClickListener(this::onPlayClicked);
    }

    private void initModeButtons() {
        // Icons and tags are seeded from PlayerManager's current modes before the click listeners
        // are set, because both handlers cast the tag to int.
        int shuffleMode = PlayerManager.getInstance().getShuffleMode();
        int repeatMode = PlayerManager.getInstance().getRepeatMode();
        orderButton.setImageDrawable(orderDrawable(shuffleMode));
        loopButton.setImageDrawable(loopDrawable(repeatMode));
        orderButton.setTag(shuffleMode);
        loopButton.setTag(repeatMode);
        orderButton.setOnClickListener(this::onOrderClicked);
        loopButton.setOnClickListener(this::onLoopClicked);
    }

    private void layoutNameView() {
        // Expanded, the name sits below the cover, centred, with a dp_31 margin and larger text.
        // Collapsed, it sits right of the cover. The rules persist on the same LayoutParams, so
        // each branch removes what the other adds.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
        if(expanded){
            lp.addRule(RelativeLayout.BELOW,R.id.iv_icon);
            lp.removeRule(RelativeLayout.RIGHT_OF);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin=ApplicationUtil.getDimensionInt(R.dimen.dp_31);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ApplicationUtil.getDimensionInt(R.dimen.dp_19));
        }else{
            lp.removeRule(RelativeLayout.BELOW);
            lp.addRule(RelativeLayout.RIGHT_OF,R.id.iv_icon);
            lp.topMargin=0;
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,ApplicationUtil.getDimensionInt(R.dimen.dp_15));
        }
        nameText.setLayoutParams(lp);
    }
    private void layoutSingerView() {
        // Switches the singer text between centred with a dp_8 top margin and right of the cover
        // with no margin. As with the name, each branch undoes the other's rules.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) singerText.getLayoutParams();
        if(expanded){
            lp.removeRule(RelativeLayout.RIGHT_OF);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin=ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        }else{
            lp.addRule(RelativeLayout.RIGHT_OF,R.id.iv_icon);
            lp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin=0;
        }
        singerText.setLayoutParams(lp);
    }
    private void toggleExpand() {
        // The flag flips first, so every size and rule below reads the new state.
        // beginDelayedTransition must come before the changes for BoundsTransition to animate them
        // over 200 ms.
        expanded = !expanded;
        Transition bounds = new BoundsTransition();
        bounds.setDuration(200);
        TransitionManager.beginDelayedTransition(backLayout,bounds);
        backLayout.setBackgroundColor(ContextCompat.getColor(this,expanded?R.color.transparent:R.color.color_10_transparent));
        ChatViewUtilities.setSizePx(infoLayout,-1,expanded?expandedTop: ApplicationUtil.getDimensionInt(R.dimen.dp_69));
        // Expanded, the cover is a square of screen height minus twice dp_15; for example, 2000 px
        // and a 45 px dp_15 give 1910. Collapsed, it returns to dp_54, the same value as its
        // corner radius.
        int size = expanded?ChatViewUtilities.getScreenHeight()-ApplicationUtil.getDimensionInt(R.dimen.dp_15)*2:ApplicationUtil.getDimensionInt(R.dimen.dp_54);
        ChatViewUtilities.setSizePx(coverView, size,size);
        layoutNameView();
        layoutSingerView();
        // The list moves through its Y property, not its layout. Expanding slides it from
        // collapsedTop down to its own bottom, out of view; collapsing reverses this.
        ObjectAnimator.ofFloat(playlistView,View.Y,expanded?collapsedTop:playlistView.getBottom(),expanded?playlistView.getBottom():collapsedTop).setDuration(200).start();
    }

    private void init() {
        backLayout = findViewById(R.id.fl_back);
        coverView = findViewById(R.id.iv_icon);
        // The corner radius equals the collapsed cover size dp_54.
        coverView.setRadius(ApplicationUtil.getDimensionInt(R.dimen.dp_54));
        orderButton = findViewById(R.id.iv_order);
        loopButton =  findViewById(R.id.iv_loop);
        rootLayout = findViewById(R.id.ll_root);
        lastButton = findViewById(R.id.iv_last);
        nextButton = findViewById(R.id.iv_next);
        playButton = findViewById(R.id.iv_play);
        infoLayout = findViewById(R.id.fl_infos);
        // This view id comes from the com.zenlenix R class, not this module's.
        nameText = findViewById(com.zenlenix.R.id.tv_name);
        nameText.setOnClickListener(this::onNameClicked);
        singerText = findViewById(R.id.tv_singer);
        seekText = findViewById(R.id.tv_seek);
        durationText = findViewById(R.id.tv_duration);
        progressBar = findViewById(R.id.mp_progress);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While the bar is being dragged, non-user progress changes are ignored, so the
                // time label tracks the thumb.
                if (progressBar.isDragging() && !fromUser) {
                    return;
                }
                if(PlayerActivity.this.currentItem!=null&&PlayerActivity.this.currentItem.isMusic()){
                    seekText.setText(ChatImageUtils.formatMediaTime(progress,true));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Whether to resume is decided before the progress timer stops for the drag.
                PlayerActivity.this.resumeAfterSeek = PlayerActivity.this.currentItem != null && PlayerActivity.this.currentItem.isPlaying();
                progressBar.setDragging(true);
                PlayerManager.getInstance().stopProgressTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressBar.setDragging(false);
                // Dragging is cleared first, so the flag resets even when the item is missing or
                // not music and no seek happens.
                if (PlayerActivity.this.currentItem==null||!PlayerActivity.this.currentItem.isMusic()) {
                    return;
                }
                int newProgress = seekBar.getProgress();
                // The timer restarts in the seek callback only if playback was running when the
                // drag began, so a paused item stays paused.
                PlayerManager.getInstance().seekTo(PlayerActivity.this.currentItem.getUuid(), newProgress, animated -> {
                    if (PlayerActivity.this.resumeAfterSeek) {
                       PlayerManager.getInstance().startProgressTimer();
                    }
                });

            }
        });
        playlistView = findViewById(R.id.rv_list);
        // Item and layout animations are disabled, so replaceItem and notifyDataSetChanged redraw
        // without animating.
        playlistView.setItemAnimator(null);
        playlistView.setLayoutAnimation(null);
        playlistView.setLayoutManager(layoutManager);
        playlistView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging fires on exact positions combined with scroll direction. Moving up while
                // the first visible row is index 2 loads earlier items; moving down with the last
                // row visible loads later ones.
                if(layoutManager.findFirstVisibleItemPosition()==2&&dy<0){
                    PlayerManager.getInstance().loadPreviousItems(false);
                }
                if(layoutManager.findLastVisibleItemPosition()==playlistAdapter.getItemCount()-1&&dy>0){
                    PlayerManager.getInstance().loadNextItems(false);
                }

            }
        });
        initModeButtons();
        bindListeners();
        if(currentItem!=null) {
            bindItem(currentItem);
        }
    }

    private void exitWithAnimation() {
        // The listener is removed before the exiting check, so callbacks stop even if an exit is
        // already running. finish and the zero transition follow only once the animation ends.
        AudioPlayController.getInstance().removeListener(this);
        if (!exiting) {
            exiting = true;
            final AnimatorSet anim = new AnimatorSet();
            anim.playTogether(
                    ObjectAnimator.ofFloat(backLayout, View.ALPHA,1,0),
                    ObjectAnimator.ofFloat(rootLayout, View.Y,rootLayout.getTop(),rootLayout.getBottom()),
                    ObjectAnimator.ofFloat(playlistView, View.Y,playlistView.getTop(),playlistView.getBottom())
            );
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                    overridePendingTransition(0,0);
                }
            });
            anim.start();
        }
    }

    public Drawable loopDrawable(int mode){
        // Modes 1 and 2 pick specific icons; every other value, including 0, falls back to the
        // no-loop icon.
        if(1==mode){
            return getResources().getDrawable(R.drawable.common_play_loop);
        }else if(2==mode){
            return getResources().getDrawable(R.drawable.common_one_loop);
        }else {
            return getResources().getDrawable(R.drawable.common_play_no_loop);
        }
    }

    public Drawable orderDrawable(int mode){
        // 0 and 1 pick the sequential and random icons; every other value, including those outside
        // 0–2, shows the reverse icon.
        if(mode==0){
            return getResources().getDrawable(R.drawable.common_play_sequential);
        }else if (1==mode){
            return getResources().getDrawable(R.drawable.common_play_random);
        }else {
            return getResources().getDrawable(R.drawable.common_play_reverse);
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters here as well for destruction paths that never run exitWithAnimation.
        AudioPlayController.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set; the content-transition feature
        // is requested before super.onCreate.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setSharedElementsUseOverlay(true);
        super.onCreate(savedInstanceState);
        try {
            // Any exception from this request is swallowed, so a failure leaves the window as it
            // was.
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception ignore) {
        }
        Window window = getWindow();
        // Clears the translucent flags and draws edge to edge behind a transparent status bar with
        // light-mode status icons.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View layout = LayoutInflater.from(this).inflate(R.layout.player_dialog, null);
        setContentView(layout);
        // init binds the views before the listener is registered. loadCurrentItem then either
        // binds the current item or closes the screen.
        init();
        AudioPlayController.getInstance().addListener(this);
        loadCurrentItem();

        // once laid out, record the list positions and slide the panels in
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the measurements and the enter animation each
                // happen once.
                getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                AnimatorSet anim = new AnimatorSet();
                // Sums the root's top, the info panel's bottom and the list height, minus dp_19.
                // For example, 100 + 300 + 800 − 57 = 1143, which becomes the info panel height
                // when expanded.
                expandedTop = rootLayout.getTop()+infoLayout.getBottom()+playlistView.getHeight()-ApplicationUtil.getDimensionInt(R.dimen.dp_19);
                collapsedTop = playlistView.getTop();
                // Mirrors exitWithAnimation: fades in the backdrop and slides the root and the
                // list up from their bottoms to their tops over 200 ms.
                anim.playTogether(
                        ObjectAnimator.ofFloat(backLayout, View.ALPHA,0,1),
                        ObjectAnimator.ofFloat(rootLayout, View.Y,rootLayout.getBottom(),rootLayout.getTop()),
                        ObjectAnimator.ofFloat(playlistView, View.Y,playlistView.getBottom(),playlistView.getTop())
                );
                anim.setDuration(200).start();
            }
        });
    }
}
