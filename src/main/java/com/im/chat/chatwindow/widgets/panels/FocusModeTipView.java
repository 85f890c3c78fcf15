/*
 * Shows a one-line focus-mode tip for a single contact in a chat window: a fixed status string
 * with an icon and the contact's name in bold, middle-ellipsized to fit. setConversation passes a
 * contact id to updateForContact, which subscribes to that contact's name and focus events plus
 * the database-init event, then shows or hides the view according to ContactUtils.isFocused. The
 * text can only be laid out once onMeasure has set maxTextWidth, so text that arrives earlier is
 * parked in pendingText and replayed from onMeasure or from a one-shot global-layout callback.
 * Detaching unsubscribes and resets the contact id.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.im.R;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;

import io.reactivex.annotations.NonNull;

class FocusModeTipView extends EmojiAppCompatTextView {
    private static final String TIP_FORMAT = "  %s ";
    /**
     * subscribeEvents compares against this value to skip resubscribing to the same contact, and
     * onDetachedFromWindow sets it back to -1.
     */
    private long contactId = -1L;
    private String cacheKey;
    /**
     * Text waiting for a non-zero maxTextWidth; null means nothing is pending.
     */
    private CharSequence pendingText;
    /**
     * Set when an update arrived before the contact database was ready, so that the database-init
     * event runs updateForContact once more.
     */
    private boolean needsRefresh;
    /**
     * Width left for the name: the measured width minus tipWidth and the horizontal padding; it
     * stays 0 until the first onMeasure.
     */
    private int maxTextWidth;
    /**
     * Static, so it is measured once from the first instance's paint and shared by every later
     * instance: the width of the tip with an empty name, plus the icon size.
     */
    private static int tipWidth;
    private static int iconSize;

    /**
     * Applied in onMeasure as the exact height of the view.
     */
    private final int measureWidth;

    private final EventBus.EventCallback eventListener = new EventBus.EventCallback() {
        @Override
        public void onEvent(EventBus.Event event) {
            // Events with an empty target are dropped, and so are events whose delay field differs
            // from the current user id.
            String c = (String) event.target;
            if (!TextUtils.isEmpty(c)) {
                if (event.delay != CurrentUser.getUserId()) {
                    return;
                }
                // The database-init event matters only if an earlier update bailed out. Any other
                // topic refreshes the view with the event's ContactBean when one is attached;
                // otherwise updateForContact reloads the contact from ContactManager.
                if (TextUtils.equals("CTT-DATABASE_INIT", c)) {
                    if (needsRefresh) {
                        updateForContact(contactId, null);
                        needsRefresh = false;
                    }
                } else {
                    ContactBean bean = null;
                    if (event.payload instanceof ContactBean) {
                        bean = (ContactBean) event.payload;
                    }
                    updateForContact(contactId, bean);
                }
            }
        }

        @Override
        public void onObserverException(String event) {
            EventUtils.onObserverException(this, event);
        }
    };

    FocusModeTipView(Context context) {
        super(context);

        final Resources resources = getResources();
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.sp_12));
        setBackgroundColor(resources.getColor(R.color.white));
        setTextColor(resources.getColor(R.color.contact_mode_focus));
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
        if (!isInEditMode()) {
            int padding = resources.getDimensionPixelSize(R.dimen.dp_16);
            setPadding(padding, 0, padding, 0);
        }
        // iconSize doubles as the already-measured flag for both statics. buildTipText("") formats
        // TIP_FORMAT to three spaces inside the status string, so tipWidth covers the fixed text
        // plus the icon that is drawn over it.
        if (iconSize == 0) {
            iconSize = resources.getDimensionPixelSize(R.dimen.dp_10);
            tipWidth = (int) (getPaint().measureText(buildTipText("", getResources()).toString()) + iconSize);
        }

        // Runs after the first layout and then removes itself; if onMeasure has already produced a
        // width while text is still parked, it shows that text.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (pendingText != null && maxTextWidth != 0) {
                    showEllipsizedText(pendingText);
                }
            }
        });
        measureWidth = resources.getDimensionPixelSize(R.dimen.dp_38);
    }

    private void showEllipsizedText(CharSequence text) {
        // With no width yet, the text is parked and nothing is drawn; onMeasure or the layout
        // callback calls back here later.
        pendingText = maxTextWidth == 0 ? text : null;
        if (pendingText != null) {
            return;
        }
        // Only the name is ellipsized, against a width that already excludes the fixed tip text.
        // For example, with maxTextWidth at 120 px, a longer name keeps its start and end on
        // either side of an ellipsis.
        text = TextUtils.ellipsize(text, getPaint(), maxTextWidth, TextUtils.TruncateAt.MIDDLE);
        text = buildSpannedTip(text, getResources());
        setText(text);
        setVisibility(VISIBLE);
        pendingText = null;
    }

    private void updateForContact(long contactId, @Nullable ContactBean bean) {
        subscribeEvents(contactId);
        // subscribeEvents has already run above, so the database-init event reaches this view and
        // triggers the deferred refresh.
        if (!ContactManager.getInstance(CurrentUser.getUserId()).isDbReady()) {
            setVisibility(GONE);
            needsRefresh = true;
            return;
        }
        if (bean == null) {
            bean = ContactManager.getInstance(CurrentUser.getUserId()).getContact(contactId);
        }
        // Visibility follows isFocused; the name is laid out only when the contact is focused.
        boolean ok = ContactUtils.isFocused(CurrentUser.getUserId(), bean);
        if (ok) {
            showEllipsizedText(bean.getDisplayName());
        }
        setVisibility(ok ? VISIBLE : GONE);
    }

    private static CharSequence buildSpannedTip(@NonNull CharSequence tipName, Resources resources) {
        // The span offsets assume the formatted name sits at the start of the string. Index 0 is
        // TIP_FORMAT's first space, which the icon replaces, and bold starts at index 2, after
        // both spaces. For the name "Ann", the text "  Ann " gets bold on indices 2 to 5.
        SpannableString tip = new SpannableString(buildTipText(tipName, resources));
        Drawable focusModeDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_chat_contact_focus_mode, null);
        if (focusModeDrawable != null) {
            // ImageSpan draws the drawable at its bounds, so these bounds make it an iconSize
            // square.
            focusModeDrawable.setBounds(0, 0, iconSize, iconSize);
            ImageSpan imageSpan = new ImageSpan(focusModeDrawable, ImageSpan.ALIGN_BASELINE);
            tip.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tip.setSpan(new StyleSpan(Typeface.BOLD), 2, 2 + tipName.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return tip;
    }

    private static String buildCacheKey(long contactId) {
        // For user 7 and contact 42, the key is the class's canonical name followed by "7_42",
        // which gives each user and contact pair its own subscriber key.
        return FocusModeTipView.class.getCanonicalName() + CurrentUser.getUserId() + '_' + contactId;
    }

    private static CharSequence buildTipText(@NonNull CharSequence tipName, Resources resources) {
        return resources.getString(R.string.status_chat_tip, String.format(TIP_FORMAT, tipName));
    }

    private void subscribeEvents(long contactId) {
        // When the contact changes, the old contact's three topics are dropped before the id
        // changes, because unsubscribeEvents builds the topic names from this.contactId.
        if (contactId == this.contactId) {
            return;
        }
        if (cacheKey != null) {
            unsubscribeEvents();
        }

        this.contactId = contactId;
        cacheKey = buildCacheKey(contactId);

        EventBus.getInstance().subscribe("CTT-DATABASE_INIT", cacheKey,
                false, eventListener);
        EventBus.getInstance().subscribe(
                contactId + "-CTT-UPDT-NAME", cacheKey, false, eventListener);
        EventBus.getInstance().subscribe(
                contactId + "-CTT-UPDT-FOCUS-UNTIL", cacheKey, false, eventListener);
    }

    private void unsubscribeEvents() {
        EventBus.getInstance().unsubscribe("CTT-DATABASE_INIT", cacheKey);
        EventBus.getInstance().unsubscribe(contactId + "-CTT-UPDT-NAME", cacheKey);
        EventBus.getInstance().unsubscribe(contactId + "-CTT-UPDT-FOCUS-UNTIL", cacheKey);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unsubscribeEvents();
        // Reset so that a later setConversation for the same contact subscribes again.
        contactId = -1L;
        cacheKey = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly the dp_38 dimension whatever the parent asks for; the
        // width is measured normally, and the space left for the name is recomputed on every pass.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        maxTextWidth = getMeasuredWidth() - tipWidth - getPaddingLeft() - getPaddingRight();
        // Replays text that arrived before a width was known.
        if (!TextUtils.isEmpty(pendingText)) {
            showEllipsizedText(pendingText);
        }
    }

    public void setConversation(@Nullable Conversation conversation) {
        // Null or group conversations hide the tip; otherwise conversation.getReadTime() is passed
        // on as the contact id.
        if (conversation == null || conversation.isGroupChat()) {
            setVisibility(GONE);
        } else {
            updateForContact(conversation.getReadTime(), null);
        }
    }
}
