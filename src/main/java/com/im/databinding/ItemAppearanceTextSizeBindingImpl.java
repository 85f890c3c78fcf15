/*
 * Pushes a sample conversation row and a font size into the views of one text-size preview item.
 * setTextSizeItem, setFontSize and invalidateAll set bits in mDirtyFlags and request a rebind;
 * executeBindings snapshots and clears those bits under the lock. Item fields are then read with
 * null-safe defaults, display values such as visibility flags, an unread-count string and a
 * read-drawable id are derived from them, and each group is applied only when its mask matches.
 * Item changes and font-size changes touch separate view groups, so setting one does not rebind
 * the other.
 */
package com.im.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.im.R;
import com.im.common.view.BadgeView;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.tintview.TintTextView;

public class ItemAppearanceTextSizeBindingImpl extends ItemAppearanceTextSizeBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Root layout from slot 0 of the bindings array.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Bit 0x1 is the item, 0x2 the font size and 0x4 full invalidation. The initial -1L is
     * replaced by 0x4 when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The two Flow helpers have no expressions and are reached by id, in slots 9 and 10.
        sViewsWithIds.put(R.id.hintFlow, 9);
        sViewsWithIds.put(R.id.contentFlow, 10);
    }

    public ItemAppearanceTextSizeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the array size, covering slots 0 to 10.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private ItemAppearanceTextSizeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base constructor's parameter order; the 0 means no observable
        // local fields.
        super(bindingComponent, root, 0, (BadgeView) bindings[3], (Flow) bindings[10], (EmojiAppCompatTextView) bindings[6],
                (ImageView) bindings[1], (Flow) bindings[9], (EmojiAppCompatTextView) bindings[8], (TextView) bindings[7],
                (ImageView) bindings[5], (TintTextView) bindings[2], (BadgeView) bindings[4]);
        // Each expression-bound view's tag is reset to null after mapBindings has located it.
        this.badgeStart.setTag(null);
        this.titleText.setTag(null);
        this.icon.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.subtitleText.setTag(null);
        this.valueText.setTag(null);
        this.checkIcon.setTag(null);
        this.tintedText.setTag(null);
        this.badgeEnd.setTag(null);
        setRootTag(root);
        // Starts the first pass with bit 0x4, which both masks in executeBindings match.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock, so setter calls made during this pass
        // schedule another pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.im.setting.appearance.ui.AppearanceTextSizeActivity.TextSizeViewModel.FakeConversationSample textSizeItem = this.textSizeItem;
        Integer fontSize = this.fontSize;
        // fontSize.toFloat()
        float fontSizeToFloat = 0f;
        int fontSizeUnboxed = 0;
        java.lang.String textSizeItemContent = null;
        // textSizeItem.unreadCountValue
        int textSizeItemUnreadCountValue = 0;
        int textSizeItemNameDrawStartValue = 0;
        java.lang.String textSizeItemSenderOrNull = null;
        boolean textSizeItemIsPinnedValue = false;
        java.lang.String textSizeItemDisplayName = null;
        boolean textSizeItemUnreadCountValueEquals0 = false;
        java.lang.String textSizeItemTimeText = null;
        boolean textSizeItemIsReadValue = false;
        boolean textSizeItemIsAtMention = false;
        java.lang.String textSizeItemUnreadCountValueJavaLangString = null;
        float fontSizeToFloat1 = 0f;
        int textSizeItemReadDrawRes = 0;
        boolean textSizeItemSenderOrNullEqualsNull = false;
        // !textSizeItem.isAtMention
        boolean textSizeItemIsAtMentionBooleanNot = false;
        // !textSizeItem.isPinnedValue
        boolean textSizeItemIsPinnedValueBooleanNot = false;


        // Mask 0x5 matches an item change or invalidation. A null item leaves every string null,
        // counts at 0 and flags false.
        if ((dirtyFlags & 0x5L) != 0) {



                    // read textSizeItem != null
                    boolean textSizeItemJavaLangObjectNull = (textSizeItem) != (null);
                    // read textSizeItem != null ? textSizeItem.getDisplayName() : null
                    textSizeItemDisplayName = ((textSizeItemJavaLangObjectNull) ? (textSizeItem.getName()) : (null));
                    // read textSizeItem != null ? textSizeItem.getContent() : null
                    textSizeItemContent = ((textSizeItemJavaLangObjectNull) ? (textSizeItem.getContent()) : (null));
                    // read textSizeItem != null ? textSizeItem.isReadValue() : false
                    textSizeItemIsReadValue = ((textSizeItemJavaLangObjectNull) ? (textSizeItem.isRead()) : (false));
                    // read textSizeItem != null ? textSizeItem.getTimeText() : null
                    textSizeItemTimeText = ((textSizeItemJavaLangObjectNull) ? (textSizeItem.getTime()) : (null));
                    // read textSizeItem != null ? textSizeItem.isAtMention() : false
                    textSizeItemIsAtMention = ((textSizeItemJavaLangObjectNull) ? (textSizeItem.isAt()) : (false));
                    // read textSizeItem != null ? textSizeItem.getUnreadCountValue() : 0
                    textSizeItemUnreadCountValue = ((textSizeItemJavaLangObjectNull) ? (textSizeItem.getUnreadCount()) : (0));
                    // read textSizeItem != null ? textSizeItem.getSenderOrNull() : null
                    textSizeItemSenderOrNull = ((textSizeItemJavaLangObjectNull) ? (textSizeItem.getSender()) : (null));
                    // read textSizeItem != null ? textSizeItem.getNameDrawStartValue() : 0
                    textSizeItemNameDrawStartValue = ((textSizeItemJavaLangObjectNull) ? (textSizeItem.getNameDrawStart()) : (0));
                    // read textSizeItem != null ? textSizeItem.isPinnedValue() : false
                    textSizeItemIsPinnedValue = ((textSizeItemJavaLangObjectNull) ? (textSizeItem.isPinned()) : (false));
            if((dirtyFlags & 0x5L) != 0) {
                if(textSizeItemIsReadValue) {
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }

                    // read textSizeItem.isReadValue() ? @drawable/common_msg_read : 0
                    textSizeItemReadDrawRes = ((textSizeItemIsReadValue) ? (com.im.R.drawable.common_msg_read) : (0));



                    // Not an at-mention gives true, which is passed to bindGoneIfTrue for
                    // badgeStart.
                    textSizeItemIsAtMentionBooleanNot = !textSizeItemIsAtMention;
                    // read textSizeItem.unreadCountValue == 0
                    textSizeItemUnreadCountValueEquals0 = ((textSizeItemUnreadCountValue) == (0));
                    // read String.valueOf(textSizeItem.getUnreadCountValue())
                    textSizeItemUnreadCountValueJavaLangString = java.lang.String.valueOf(textSizeItemUnreadCountValue);
                    textSizeItemIsPinnedValueBooleanNot = !textSizeItemIsPinnedValue;
                    // read textSizeItem.senderOrNull == null
                    textSizeItemSenderOrNullEqualsNull = ((textSizeItemSenderOrNull) == (null));
        }
        // Mask 0x6 matches a font-size change or invalidation. safeUnbox turns null into 0, so
        // both floats are 0f; a size of 24 makes both 24f.
        if ((dirtyFlags & 0x6L) != 0) {

                    fontSizeUnboxed = androidx.databinding.ViewDataBinding.safeUnbox(fontSize);
                    // read fontSize.toFloat()
                    fontSizeToFloat = fontSizeUnboxed;
                    // read fontSize.toFloat()
                    fontSizeToFloat1 = fontSizeUnboxed;
        }
        if ((dirtyFlags & 0x5L) != 0) {

            com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.badgeStart, textSizeItemIsAtMentionBooleanNot);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, textSizeItemDisplayName);
            // The name-draw-start value goes to the title's start drawable, with 0 as the second
            // argument.
            com.im.contact.ui.usercard.UserCardBindingAdapters.bindFixedDrawableStart(titleText, textSizeItemNameDrawStartValue, 0);
            // The avatar is built from the display name alone, with id 0L and a null last
            // argument.
            com.im.contact.utils.ProfileBindingAdapters.bindAvatarRef(this.icon, 0L, textSizeItemDisplayName, null);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, textSizeItemContent);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.valueText, textSizeItemSenderOrNull);
            com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.valueText, textSizeItemSenderOrNullEqualsNull);
            com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.checkIcon, textSizeItemIsPinnedValueBooleanNot);
            // The raw time string is passed to bindLocalizedTime for formatting.
            com.im.setting.appearance.widget.BindingAdapters.bindLocalizedTime(this.tintedText, textSizeItemTimeText);
            com.im.contact.ui.usercard.UserCardBindingAdapters.bindFixedDrawableStart(tintedText, textSizeItemReadDrawRes, 0);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.badgeEnd, textSizeItemUnreadCountValueJavaLangString);
            com.im.contact.utils.ProfileBindingAdapters.bindGoneIfTrue(this.badgeEnd, textSizeItemUnreadCountValueEquals0);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            // Width and height come from the same font size, so a size of 24 gives the icon 24f on
            // both sides.
            app.binding.BindingAdapters.setLayoutWidth(this.icon, fontSizeToFloat1);
            app.binding.BindingAdapters.setLayoutHeight(this.icon, fontSizeToFloat);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs; bit 0x4 is in both masks, so every view group is rebound.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 43 maps to the item and 16 to the font size; any other id returns false and changes
        // nothing.
        if (43 == variableId) {
            setTextSizeItem((com.im.setting.appearance.ui.AppearanceTextSizeActivity.TextSizeViewModel.FakeConversationSample) variable);
        }
        else if (16 == variableId) {
            setFontSize((Integer) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTextSizeItem(@Nullable com.im.setting.appearance.ui.AppearanceTextSizeActivity.TextSizeViewModel.FakeConversationSample TextSizeItem) {
        // Sets only bit 0x1, so the next pass runs the item group and skips the font-size group.
        this.textSizeItem = TextSizeItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }
    /**
     * True while any dirty bit is still waiting for executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so there is never a field change to react to.
        return false;
    }
    @Override
    public void setFontSize(@Nullable Integer FontSize) {
        this.fontSize = FontSize;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
}
