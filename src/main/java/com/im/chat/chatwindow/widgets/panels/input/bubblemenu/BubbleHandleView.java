/*
 * Shows a full-screen send overlay over a wallpaper bitmap whose blur grows step by step. The
 * overlay holds a copy of the anchor view placed at the anchor's screen position, an optional
 * rounded preview of the message text, and a menu of send options. The constructor has a fixed
 * order: animators, blur loop, anchor measurement (which creates copyView), then the children are
 * added. setDelegate must run afterwards to wire the clicks, which become Item objects passed to
 * BubbleActionDelegate. onLayout places the three children by bubbleMode, and the inner effect
 * menu records a choice that the copy view's click carries as item.level.
 */
package com.im.chat.chatwindow.widgets.panels.input.bubblemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.item.Item;

import butterknife.ButterKnife;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.ConversationFlagHelper;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownSpanUtils;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BubbleItemAnimator;
import com.im.chat.chatwindow.widgets.ChatMsgAnimFakeRv;
import com.im.chat.chatwindow.widgets.VibratingItemAnimator;
import com.im.chat.chatwindow.widgets.panels.input.CopyView;
import com.im.chat.chatwindow.widgets.panels.input.ReceiptDialogHelper;
import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.ChatViewUtilities;
import com.im.common.view.SpoilerTextView;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.setting.manager.SettingManager;
import com.im.setting.utils.ColorUtils;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.ImageUtilities;

import app.util.ScreenUtil;

public class BubbleHandleView extends ChatMsgAnimFakeRv {

    /**
     * Shared debounced listener for the menu rows. It is built in setDelegate and also handed to
     * save2albumLayout by updateTranslateOption, so it stays null until setDelegate runs.
     */
    private DebouncedClickListener actionClickListener;
    /**
     * CopyView built from the anchor in measureAnchor; its click is the send action wired in
     * setDelegate.
     */
    private View copyView;
    private ViewGroup menuContainer;
    private ViewGroup textContainer;
    private TextView sendAsFileText;
    private TextView muteText;
    private TextView receiptText;
    private TextView scheduleText;
    private TextView save2albumText;
    private LinearLayout sendAsFileLayout;
    private LinearLayout muteLayout;
    private LinearLayout receiptLayout;
    private LinearLayout scheduleLayout;
    private LinearLayout msgEffectLayout;
    private LinearLayout save2albumLayout;
    private View muteSeparatorLine;
    /**
     * Inflated option list; hidden while msgEffectMenu is shown and made visible again by that
     * menu's back row.
     */
    private View maskView;
    private View anchorView;
    private BubbleMenuConfig config;
    private MsgEffectMenuView msgEffectMenu;
    /**
     * In MODE_ABOVE the menu sits above the anchor and no text bubble is built; in MODE_BELOW the
     * menu and text sit left of the copy, around its vertical center.
     */
    public static final int MODE_ABOVE = 1;
    public static final int MODE_BELOW = 2;
    private int bubbleMode = MODE_BELOW;
    /**
     * Given in dp and converted to pixels in the constructor; used as the gap between the copy,
     * the menu and the text bubble.
     */
    private int spacing = 8;
    /**
     * Blur radius for the next frame; the loop applies 2, 4, ..., 20 and stops once it reaches 22.
     */
    private int blurRadius = 2;
    private ConversationFlagHelper translateHelper;
    /**
     * Conversation key used for the flag helper, the conversation lookup and the group check; when
     * empty, the option rows that depend on it are not shown.
     */
    private final String sourceText;
    private VibratingItemAnimator flyAnimator;
    private BubbleItemAnimator snapshotFadeAnimator;
    private Runnable blurRunnable;
    private Bitmap wallpaperBitmap;
    /**
     * Screen position of the anchor; anchorY may be clamped upward in measureAnchor so the menu
     * has room below it.
     */
    private int anchorX;
    private int anchorY;

    public BubbleHandleView(@NonNull Context context, int mode, View anchor, Bitmap bgBmp, CharSequence text, String source, BubbleMenuConfig menuConfig) {
        super(context);

        // Animators are created first so the effect menu can attach them whenever it is opened.
        initAnimators();
        spacing = BaseAndroidUtilities.dp(spacing);

        bubbleMode = mode;
        config = menuConfig;
        wallpaperBitmap = bgBmp;
        sourceText = source;

        // The flag helper exists only for a non-empty source; of its callbacks, only a lock change
        // does anything, which is to refresh the save-to-album row.
        if (!TextUtils.isEmpty(sourceText)) {
            translateHelper = new ConversationFlagHelper(CurrentUser.getUserId(), sourceText, new ConversationFlagHelper.ConversationFlagListener() {
                @Override
                public void onLockedChanged(boolean newLocked) {
                    updateTranslateOption();
                }

                @Override
                public void onHiddenChanged(boolean newHidden) {

                }

                @Override
                public void onSilencedChanged(boolean newSilenced) {

                }
            });
        }

        startBlurLoop();
        // Must run before the addView calls below, because it creates copyView and sets
        // anchorView.
        measureAnchor(anchor);

        // The copy is given the anchor's current pixel size, so the anchor must already be laid
        // out.
        addView(copyView, anchorView.getWidth(), anchorView.getHeight());
        buildTextBubble(text);
        if (textContainer != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The margins narrow the width the text bubble is measured with: the full width minus
            // the anchor width and 25dp on the left.
            lp.rightMargin = anchorView.getWidth();
            lp.leftMargin = BaseAndroidUtilities.dp(25.0F);
            addView(textContainer, lp);
        }
        buildMenu(sourceText);
        addView(menuContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The listener removes itself on the first global layout and does nothing else.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    // Increases the blur radius step by step until it exceeds 20
    private Runnable blurRunnable() {
        // The runnable is stored in the field so that it can repost itself by reference.
        return blurRunnable = new Runnable() {
            @Override
            public void run() {
                applyBlur(blurRadius);
                blurRadius += 2;
                // Trace: radii 2, 4, ..., 20 are applied, which is ten frames, one every 25 ms
                // after the first; after the radius-20 frame the value becomes 22 and the loop
                // ends.
                if (blurRadius <= 20) {
                    ApplicationUtil.postToMainDelayed(blurRunnable, 25L);
                }
            }
        };
    }

    private void startBlurLoop() {
        // The first blur frame runs 20 ms after construction.
        ApplicationUtil.postToMainDelayed(blurRunnable(), 20L);
    }

    private void applyBlur(int radius) {
        // Each frame blurs wallpaperBitmap itself, not the previous frame's result, so the radius
        // sets the whole strength of that frame.
        Drawable frostedGlass = new BitmapDrawable(ImageUtilities.blurWallpaper(wallpaperBitmap, radius));
        setBackground(frostedGlass);
    }

    /**
     * Shows the save-to-album row when config allows it and a source exists. When a helper is
     * present, the row's enabled look follows "not hidden" and its click listener is attached only
     * while the flag is hidden. It runs from setDelegate and again on every lock change.
     */
    private void updateTranslateOption() {
        if (config.showSave2Album && !TextUtils.isEmpty(sourceText)) {
            save2albumLayout.setVisibility(View.VISIBLE);
            if (translateHelper != null) {
                translateHelper.applyEnabledState(save2albumLayout, !translateHelper.isHidden());
                save2albumLayout.setOnClickListener(translateHelper.isHidden() ? actionClickListener : null);
            }
        }
    }

    private GradientDrawable createTextBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(BaseAndroidUtilities.dp(18.0F));
        bg.setColor(resolveBubbleColor((int) CurrentUser.getUserId()));
        return bg;
    }

    /**
     * Picks the dark or normal bubble variant of the account's theme color, following
     * config.darkStyle.
     */
    @ColorInt
    public int resolveBubbleColor(int account) {
        if (config.darkStyle) {
            return ColorUtils.getDarkBubbleColor(SettingManager.getInstance(account).getThemeColor());
        } else {
            return ColorUtils.getBubbleColor(SettingManager.getInstance(account).getThemeColor());
        }
    }

    /**
     * Later visibility rules override earlier ones. The custom-theme check hides the effect row
     * even when showMsgEffect is set, and scheduleMode, applied last, forces mute visible and
     * hides the receipt, schedule and effect rows. Rows no rule touches keep their visibility from
     * the layout.
     */
    private void buildMenu(String sourceText) {
        menuContainer = new FrameLayout(getContext());
        menuContainer.setBackground(createMenuBackground());
        maskView = LayoutInflater.from(getContext()).inflate(R.layout.layout_send_mask, null);

        // The option list is 250dp wide; showEffectMenu uses the same width, so swapping lists
        // keeps the menu width.
        menuContainer.addView(maskView, ApplicationUtil.getDimensionInt(R.dimen.dp_250), ViewGroup.LayoutParams.WRAP_CONTENT);
        sendAsFileLayout = maskView.findViewById(R.id.send_as_file_layout);
        muteLayout = maskView.findViewById(R.id.mute_layout);
        receiptLayout = maskView.findViewById(R.id.receipt_layout);
        scheduleLayout = maskView.findViewById(R.id.schedule_layout);
        save2albumLayout = maskView.findViewById(R.id.save2album_layout);
        msgEffectLayout = maskView.findViewById(R.id.msgeffect_layout);
        muteSeparatorLine = maskView.findViewById(R.id.mute_item_separator_line);

        // The conversation may be null; the schedule row then stays hidden.
        Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(sourceText, true);
        // Dark style or dark mode tints every icon white. The text view fields are assigned only
        // in this branch and stay null otherwise.
        if (config.darkStyle || SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources())) {
            ImageView sendAsFileIcon = maskView.findViewById(R.id.send_as_file_icon);
            ImageView muteIcon = maskView.findViewById(R.id.silence_icon);
            ImageView receiptIcon = maskView.findViewById(R.id.receipt_icon);
            ImageView scheduleIcon = maskView.findViewById(R.id.schedule_icon);
            ImageView save2albumIcon = maskView.findViewById(R.id.save2album_icon);
            ImageView msgEffectIcon = maskView.findViewById(R.id.msgeffect_icon);
            sendAsFileIcon.setColorFilter(Color.WHITE);
            muteIcon.setColorFilter(Color.WHITE);
            receiptIcon.setColorFilter(Color.WHITE);
            scheduleIcon.setColorFilter(Color.WHITE);
            save2albumIcon.setColorFilter(Color.WHITE);
            msgEffectIcon.setColorFilter(Color.WHITE);

            sendAsFileText = maskView.findViewById(R.id.sendasfile_textview);
            muteText = maskView.findViewById(R.id.mute_textview);
            receiptText = maskView.findViewById(R.id.receipt_textview);
            scheduleText = maskView.findViewById(R.id.schedule_textview);
            save2albumText = maskView.findViewById(R.id.save2album_textview);
            sendAsFileText.setTextColor(getResources().getColor(R.color.white_final));
            muteText.setTextColor(getResources().getColor(R.color.white_final));
            receiptText.setTextColor(getResources().getColor(R.color.white_final));
            scheduleText.setTextColor(getResources().getColor(R.color.white_final));
            save2albumText.setTextColor(getResources().getColor(R.color.white_final));
        }
        if (config.showReceipt && !TextUtils.isEmpty(sourceText)) {
            // This overrides the layout's receipt visibility only when showReceipt is set and a
            // source exists.
            receiptLayout.setVisibility(ChatMessageUtils.isGroupAccessible(sourceText)? View.VISIBLE : View.GONE);
        }
        if (config.showSchedule && !TextUtils.isEmpty(sourceText) && conversation != null && conversation.getSubscribeState() != 2) {
            scheduleLayout.setVisibility(View.VISIBLE);
        }
        if (config.showSendAsFile && !TextUtils.isEmpty(sourceText)) {
            sendAsFileLayout.setVisibility(View.VISIBLE);
        } else {
            // The separator is hidden whenever the send-as-file row is not shown.
            muteSeparatorLine.setVisibility(View.GONE);
        }
        if (config.showMsgEffect && !TextUtils.isEmpty(sourceText)) {
            msgEffectLayout.setVisibility(View.VISIBLE);
        }
        if (!ChatThemeUtils.isCustomTheme((int) CurrentUser.getUserId())) {
            msgEffectLayout.setVisibility(View.GONE);
        }
        if (config.scheduleMode) {
            muteLayout.setVisibility(View.VISIBLE);
            receiptLayout.setVisibility(View.GONE);
            scheduleLayout.setVisibility(View.GONE);
            msgEffectLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns early for empty text or MODE_ABOVE, leaving textContainer null; the constructor and
     * onLayout both test for that null.
     */
    private void buildTextBubble(CharSequence text)  {
        if (TextUtils.isEmpty(text) || bubbleMode == MODE_ABOVE) {
            return;
        }
        textContainer = new FrameLayout(getContext());
        SpoilerTextView textView = new SpoilerTextView(getContext());
        // Markdown in the text is turned into Android spans, then shown as a spannable, cut to at
        // most 4 lines with a trailing ellipsis.
        CharSequence cs = MarkdownSpanUtils.convertToAndroidSpans(text, false);
        textView.setText(cs, TextView.BufferType.SPANNABLE);
        textView.setTextColor(getResources().getColor(R.color.color_ff333333_ffffffff));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ApplicationUtil.getDimensionInt(R.dimen.dp_16));
        textView.setMaxLines(4);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setBackground(createTextBackground());
        textView.setPadding(ApplicationUtil.getDimensionInt(R.dimen.dp_11), ApplicationUtil.getDimensionInt(R.dimen.dp_8), ApplicationUtil.getDimensionInt(R.dimen.dp_11), ApplicationUtil.getDimensionInt(R.dimen.dp_8));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // END gravity pushes the bubble to the container's right edge, next to the copy.
        lp.gravity = Gravity.END;
        textContainer.addView(textView, lp);
    }

    /**
     * Records the anchor's on-screen position. In MODE_BELOW it clamps anchorY to display height
     * minus navigation bar minus 100dp. Example: height 2400, nav bar 120 and 100dp = 300px give a
     * limit of 1980, so an anchorY of 2100 becomes 1980.
     */
    private void measureAnchor(View anchor) {
        anchorView = anchor;
        copyView = new CopyView(getContext(), anchorView);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        anchorX = location[0];
        anchorY = location[1];
        int dp100 = BaseAndroidUtilities.dp(100.0F);
        int navHeight = StatusBarUtil.getNavigationBarHeight(getContext());
        int height = ChatViewUtilities.getDisplayHeight(getContext());
        if (anchorY > height - navHeight - dp100 && bubbleMode == MODE_BELOW) {
            anchorY = height - navHeight - dp100;
        }
    }

    private GradientDrawable createMenuBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(BaseAndroidUtilities.dp(14.0F));
        if (config.darkStyle) {
            bg.setColor(getResources().getColor(R.color.color_final_33ffffff));
        } else {
            bg.setColor(getResources().getColor(R.color.color_ffeeeeee_33ffffff));
        }
        return bg;
    }

    /**
     * A null delegate returns at once and leaves every row and the copy without listeners. The
     * copy's click sends index 4096 in scheduleMode and 0 otherwise, and sets level only while the
     * effect menu is visible with a non-zero choice.
     */
    public void setDelegate(BubbleActionDelegate delegate) {
        if (delegate == null) return;
        copyView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                Item item = new Item(config.scheduleMode ? 4096 : 0, null);
                if (msgEffectMenu != null && msgEffectMenu.getVisibility() == View.VISIBLE && msgEffectMenu.getSelectEffect() != 0) {
                    item.level = msgEffectMenu.getSelectEffect();
                }
                delegate.onAction(item);
            }
        });
        // In scheduleMode each row's index gets bit 0x1000 ORed in, the same value 4096 that the
        // copy click uses.
        actionClickListener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                switch (v.getId()) {
                    case R.id.send_as_file_layout:
                        Item item = new Item(65536, null);
                        if (config.scheduleMode) {
                            item.index = item.index | 0x1000;
                        }
                        delegate.onAction(item);
                        break;
                    case R.id.mute_layout:
                        Item muteItem = new Item(1, null);
                        if (config.scheduleMode) {
                            muteItem.index = muteItem.index | 0x1000;
                        }
                        delegate.onAction(muteItem);
                        break;
                    case R.id.receipt_layout:
                        // Once the receipt warning has been stored for this user, the item is sent
                        // at once. Otherwise a dialog is shown, and its confirm stores the flag
                        // and then sends the same item.
                        if (SpUtil.getHasReceiptWarnning(CurrentUser.getUserId())) {
                            Item receiptItem = new Item(16, null);
                            if (config.scheduleMode) {
                                receiptItem.index = receiptItem.index | 0x1000;
                            }
                            delegate.onAction(receiptItem);
                        } else {
                            ReceiptDialogHelper helper = new ReceiptDialogHelper();
                            CommonDialog receiptDialog = helper.showReceiptDialog(BaseActivity.instance, new ReceiptDialogHelper.ReceiptListener() {
                                @Override
                                public void onConfirm() {
                                    SpUtil.setHasReceiptWarnning(CurrentUser.getUserId());
                                    Item receiptItem = new Item(16, null);
                                    if (config.scheduleMode) {
                                        receiptItem.index = receiptItem.index | 0x1000;
                                    }
                                    delegate.onAction(receiptItem);
                                }
                            });
                            // The dialog is shown only while BaseActivity.instance is neither
                            // finishing nor destroyed; otherwise nothing is sent.
                            if (!BaseActivity.instance.isFinishing() && !BaseActivity.instance.isDestroyed()) {
                                receiptDialog.show();
                            }
                            break;
                        }
                        break;
                    case R.id.schedule_layout:
                        // The schedule row opens a time picker, and the chosen time in
                        // milliseconds travels as the data of an index-4096 item.
                        ScheduleHelper.showScheduleDialog(getContext(), new ScheduleTimeDialog.OnTimeSelectedListener() {
                            @Override
                            public void onTimeSelected(long timeMillis) {
                                delegate.onAction(new Item(4096, Long.valueOf(timeMillis)));
                            }
                        });
                        break;
                    case R.id.msgeffect_layout:
                        showEffectMenu();
                        break;
                    case R.id.save2album_layout:
                        delegate.onAction(new Item(1048576, null));
                        break;
                    default:
                        break;
                }
            }
        };
        // The save-to-album row is left out here; updateTranslateOption gives it the shared
        // listener below.
        sendAsFileLayout.setOnClickListener(actionClickListener);
        muteLayout.setOnClickListener(actionClickListener);
        receiptLayout.setOnClickListener(actionClickListener);
        scheduleLayout.setOnClickListener(actionClickListener);
        msgEffectLayout.setOnClickListener(actionClickListener);
        updateTranslateOption();
    }

    /**
     * Builds the two effect animators. Each draws the animated item's view into a new ARGB_8888
     * bitmap and hands that snapshot to the animator.
     */
    private void initAnimators() {
        flyAnimator = new VibratingItemAnimator(true, MyApplication.getInstance4().getResources().getDimensionPixelSize(R.dimen.dp_32), 3.0F, new VibratingItemAnimator.AnimationCallback() {

            private int[] location = new int[2];

            @Override
            public boolean shouldSkip(RecyclerView.ViewHolder holder) {
                return false;
            }

            @Override
            public @NonNull VibratingItemAnimator.TargetData getTargetData(@NonNull RecyclerView.ViewHolder holder) {
                Bitmap bubbleBitmap = Bitmap.createBitmap(holder.itemView.getWidth(), holder.itemView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bubbleBitmap);
                // Shifting the canvas by the negative scroll offsets puts the view's visible
                // content at the bitmap's origin.
                canvas.translate(-holder.itemView.getScrollX(), -holder.itemView.getScrollY());
                holder.itemView.draw(canvas);

                holder.itemView.getLocationOnScreen(location);
                // Trace with integer math: an overlay 1080 wide and a 400x100 item at screen y
                // 1600 give toX = 540 - 200 = 340 and toY = 800 - 50 = 750.
                float toX = BubbleHandleView.this.getWidth() / 2;
                float toY = location[1] / 2;
                toX = toX - holder.itemView.getWidth() / 2;
                toY = toY - holder.itemView.getHeight() / 2;

                // The flight starts at the item's current screen position and ends at the computed
                // (toX, toY).
                return new VibratingItemAnimator.TargetData(bubbleBitmap, location[0], location[1], toX, toY);
            }

            @Override
            public void moveView(@NonNull View view, float x, float y) {
                view.setTranslationX(x);
                view.setTranslationY(y);
            }
        });
        flyAnimator.setBubbleDecoration(new VibratingItemAnimator.BitmapDecoration());

        snapshotFadeAnimator = new BubbleItemAnimator(new BubbleItemAnimator.Listener() {
            @Override
            public boolean shouldSkip(RecyclerView.ViewHolder holder) {
                return false;
            }

            @Override
            public @NonNull BubbleItemAnimator.TargetData obtainTarget(@NonNull RecyclerView.ViewHolder holder) {
                Bitmap bubbleBitmap = Bitmap.createBitmap(
                        holder.itemView.getWidth(),
                        holder.itemView.getHeight(),
                        Bitmap.Config.ARGB_8888
                );
                Canvas canvas = new Canvas(bubbleBitmap);
                canvas.translate(-holder.itemView.getScrollX(), -holder.itemView.getScrollY());
                holder.itemView.draw(canvas);

                return new BubbleItemAnimator.TargetData(bubbleBitmap);
            }
        });
        snapshotFadeAnimator.setBubbleDecoration(new BubbleItemAnimator.BubbleDecoration());
    }

    /**
     * The effect menu is created once on first use and reused; opening it hides the option list in
     * the same container.
     */
    private void showEffectMenu() {
        if (msgEffectMenu == null) {
            msgEffectMenu = new MsgEffectMenuView(getContext());
            menuContainer.addView(msgEffectMenu, ApplicationUtil.getDimensionInt(R.dimen.dp_250), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        msgEffectMenu.setVisibility(View.VISIBLE);
        maskView.setVisibility(View.GONE);
        menuContainer.requestLayout();
    }

    /**
     * Places the children by hand using their measured sizes. In MODE_ABOVE the copy sits at the
     * anchor and the menu sits above it by spacing, either centered or right-aligned with the
     * anchor. In MODE_BELOW the menu and text go left of the copy. Any other mode leaves all three
     * at 0,0.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int msgX = 0, msgY = 0;
        int menuX = 0, menuY = 0;
        int textX = 0, textY = 0;

        if (bubbleMode == MODE_ABOVE) {
            msgX = anchorX;
            msgY = anchorY;
            menuX = config.centerMenu ? (getMeasuredWidth() - menuContainer.getMeasuredWidth()) / 2 : msgX + anchorView.getWidth() - menuContainer.getMeasuredWidth();
            menuY = anchorY - menuContainer.getMeasuredHeight() - spacing;
        } else if (bubbleMode == MODE_BELOW) {
            int navBarHeight = ScreenUtil.getNavigationBarHeight(getContext());
            int msgCenterY = anchorY + copyView.getMeasuredHeight() / 2;
            int bottomLimit = bottom - navBarHeight;
            // Example: bottom 2400 and nav bar 120 give a limit of 2280. An anchorY of 1800 with a
            // 200-tall copy puts the center at 1900, so spaceBelow is 380; a 500-tall menu with no
            // text does not fit, so menuY = 1780 and msgY = 1680.
            int spaceBelow = bottomLimit - msgCenterY;
            // With a text bubble present, half the spacing is added below the center to keep it
            // apart from the menu.
            int bubbleNeeded = textContainer == null ? 0 : spacing / 2;
            int menuNeeded = menuContainer.getMeasuredHeight() + bubbleNeeded;
            msgX = anchorX;
            menuX = msgX - spacing - menuContainer.getMeasuredWidth();
            if (textContainer != null) textX = msgX - spacing - textContainer.getMeasuredWidth();
            if (spaceBelow >= menuNeeded) {
                // Menu fits below the message center
                msgY = anchorY;
                menuY = msgCenterY + (textContainer == null ? 0 : spacing / 2) ;
                // The text ends half the spacing above the message center and the menu starts half
                // the spacing below it.
                if (textContainer != null) textY = msgCenterY - spacing / 2 - textContainer.getMeasuredHeight();
            } else {
                // Not enough room: pin the menu to the bottom and shift the message up
                menuY = bottomLimit - menuContainer.getMeasuredHeight();
                if (textContainer == null) {
                    msgY = menuY - copyView.getMeasuredHeight() / 2;
                } else {
                    msgY = menuY - copyView.getMeasuredHeight() / 2 - spacing / 2;
                    // The text bubble's bottom sits one full spacing above the pinned menu's top.
                    textY = menuY - spacing - textContainer.getMeasuredHeight();
                }
            }
        }
        copyView.layout(msgX, msgY, msgX + copyView.getMeasuredWidth(), msgY + copyView.getMeasuredHeight());
        menuContainer.layout(menuX, menuY, menuX + menuContainer.getMeasuredWidth(), menuY + menuContainer.getMeasuredHeight());
        if (textContainer != null) textContainer.layout(textX, textY, textX + textContainer.getMeasuredWidth(), textY + textContainer.getMeasuredHeight());
    }

    public void hideReceiptItem() {
        if (receiptLayout != null) {
            receiptLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters the flag helper's listeners; it does nothing when no source was given.
     */
    public void releaseTranslate() {
        if (translateHelper != null) {
            translateHelper.unregisterListeners();
        }
    }

    /**
     * Receives one Item for each action chosen, from either the copy view or a menu row.
     */
    public interface BubbleActionDelegate {
        void onAction(Item menuItem);
    }

    /**
     * Inner class, so it reads the outer textContainer, animators, maskView and msgEffectMenu
     * directly. selectedEffect is 0 for none, 1 after the slam row and 2 after the echo row. After
     * the back row, the copy's click ignores the choice, because it reads level only while this
     * menu is visible.
     */
    public class MsgEffectMenuView extends LinearLayout {

        private int selectedEffect = 0;

        public MsgEffectMenuView(Context context) {
            super(context);
            setupViews();
        }

        public MsgEffectMenuView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            setupViews();
        }

        public MsgEffectMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setupViews();
        }

        public int getSelectEffect() {
            return this.selectedEffect;
        }

        private void setupViews() {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_send_msgeffect_menu, this);
            ButterKnife.bind(view);

            View msgEffectSlamLayout = view.findViewById(R.id.msgeffect_slam_layout);
            View msgEffectEchoLayout = view.findViewById(R.id.msgeffect_echo_layout);
            View msgEffectBackLayout = view.findViewById(R.id.msgeffect_back_layout);
            ImageView msgEffectBackSelected = view.findViewById(R.id.msgeffect_back_selected);
            ImageView msgEffectSlamSelected = view.findViewById(R.id.msgeffect_slam_selected);
            ImageView msgEffectEchoSelected = view.findViewById(R.id.msgeffect_echo_selected);
            if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources()))  {
                msgEffectBackSelected.setColorFilter(Color.WHITE);
                msgEffectSlamSelected.setColorFilter(Color.WHITE);
                msgEffectEchoSelected.setColorFilter(Color.WHITE);
            }
            DebouncedClickListener effectClickListener = new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    switch (v.getId()) {
                        case R.id.msgeffect_slam_layout:
                            // Shows this row's check and hides the other one, then replays the fly
                            // animation on the text view when a text bubble exists.
                            msgEffectSlamSelected.setVisibility(View.VISIBLE);
                            msgEffectEchoSelected.setVisibility(View.INVISIBLE);
                            if (textContainer != null) {
                                attachAnimator(textContainer.getChildAt(0), flyAnimator);
                                restartAnimation();
                            }
                            selectedEffect = 1;
                            break;
                        case R.id.msgeffect_echo_layout:
                            msgEffectSlamSelected.setVisibility(View.INVISIBLE);
                            msgEffectEchoSelected.setVisibility(View.VISIBLE);
                            selectedEffect = 2;
                            if (textContainer != null) {
                                attachAnimator(textContainer.getChildAt(0), snapshotFadeAnimator);
                                restartAnimation();
                            }
                            break;
                        case R.id.msgeffect_back_layout:
                            // Going back keeps selectedEffect but hides this menu, so a send made
                            // after this carries no effect level.
                            msgEffectMenu.setVisibility(View.GONE);
                            maskView.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            };
            msgEffectSlamLayout.setOnClickListener(effectClickListener);
            msgEffectEchoLayout.setOnClickListener(effectClickListener);
            msgEffectBackLayout.setOnClickListener(effectClickListener);

        }
    }

}
