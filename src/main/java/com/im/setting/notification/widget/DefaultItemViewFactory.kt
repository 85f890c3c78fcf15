/*
 * Builds and binds the row views of the setting list. createView picks a view per view type and
 * sends every type other than 272, 273 and 275 through createContainer. createContainer wraps the
 * text row from createContentView in a SwipeLayout with a delete label, but only when
 * config.deletable is set. bindView fills header and action rows, and bindSelection restyles
 * entity rows through applyTextStyle: a checkbox at the start in multiselect mode, otherwise a
 * selected icon at the end. Dimensions and colors are resolved once per factory, and later binds
 * find views by the ItemViewFactory companion ids, so any overriding view must keep them.
 */
package com.im.setting.notification.widget

import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.im.R
import com.im.common.ktx.getColorRes
import com.im.common.ktx.getDimenPixelSize
import com.im.common.ktx.getStringWithArgs
import com.im.common.ktx.getThemeColor
import com.im.common.ktx.setPaddingFromArray
import com.im.common.view.EmojiAppCompatTextView
import com.im.common.widget.SwipeLayout
import com.im.setting.notification.widget.SettingListItem.ActionItem
import com.im.setting.notification.widget.SettingListItem.Entity
import com.im.setting.notification.widget.SettingListItem.HeaderItem

open class DefaultItemViewFactory<T> : ItemViewFactory<T> {

    /**
     * Resolved once at construction and used only as the fixed height of the view built for type
     * 272.
     */
    private val rowHeight = getDimenPixelSize(R.dimen.dp_10)

    private val paddingLarge = getDimenPixelSize(R.dimen.dp_16)
    private val paddingSmall = getDimenPixelSize(R.dimen.dp_8)

    private val titleColor = getColorRes(R.color.title_font_main)

    /**
     * iconSize is the resource id from ItemStyle, turned into pixels here; every selection
     * drawable is scaled to a square of this size.
     */
    private val iconSize = getDimenPixelSize(com.im.setting.notification.widget.iconSize)

    private val smallTextSize = getDimenPixelSize(R.dimen.sp_14)
    private val textSize = getDimenPixelSize(R.dimen.sp_16)

    private val backgroundColor = getColorRes(com.im.setting.notification.widget.backgroundColor)

    /**
     * Both arrays are built in init and passed to setPaddingFromArray; each has paddingLarge in
     * its first and third slots, and the emoji row uses paddingMedium in the other two slots where
     * plain text rows use paddingSmall.
     */
    private val contentPadding: IntArray

    private val emojiPadding: IntArray

    init {
        val paddingMedium = getDimenPixelSize(R.dimen.dp_12)
        contentPadding = intArrayOf(paddingLarge, paddingSmall, paddingLarge, paddingSmall)
        emojiPadding = intArrayOf(paddingLarge, paddingMedium, paddingLarge, paddingMedium)
    }

    /**
     * Builds the text row for entities; an override must return a TextView carrying
     * ItemViewFactory.contentId, because createContainer rejects any other id and bindSelection
     * looks the text up by it.
     */
    protected open fun createContentView(
        parent: ViewGroup,
        config: Config<T>,
        multiselect: Boolean
    ): View {
        val context = parent.context
        val view = EmojiAppCompatTextView(context).apply {
            setPaddingFromArray(emojiPadding)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@DefaultItemViewFactory.textSize.toFloat())
            background = DividerDrawable()
            // Multiselect rows get the wider gap, with the checkbox drawn before the text;
            // single-select rows use the smaller gap before their end icon.
            compoundDrawablePadding = if (multiselect) paddingLarge else paddingSmall
            id = ItemViewFactory.contentId
        }
        return view.ensureLayoutParams()
    }

    protected open fun createContainer(
        parent: ViewGroup,
        config: Config<T>,
        multiselect: Boolean
    ): View {
        val context = parent.context
        val content = this.createContentView(parent, config, multiselect)
        // Checked here because bindSelection finds the text only through contentId; without it
        // every bind would quietly do nothing.
        if (content.id != ItemViewFactory.contentId) {
            throw IllegalArgumentException("content view must have a specific ID_DISPLAY_CONTENT")
        }
        // Non-deletable rows return the content view itself with no wrapper, so the row view and
        // its content are the same object.
        if (config.deletable.not()) {
            return content
        }
        // Deletable rows hold the content first, then the delete label tagged deleteId, which is
        // as wide as its text and as tall as the row.
        val container = SwipeLayout(context)
        container.addView(content)
        container.id = ItemViewFactory.swipeLayoutId
        TextView(context, null, 0, R.style.contact_delete_text).apply {
            id = ItemViewFactory.deleteId
            text = getStringWithArgs(R.string.delete)
            setBackgroundColor(getColorRes(R.color.negative))
            container.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        return container.ensureLayoutParams()
    }

    /**
     * 绑定选中状态
     *
     * 多选模式使用[bindCheckbox]；
     * 单选模式使用[bindSelectedIcon]；
     */
    override fun bindSelection(
        view: View,
        viewType: Int,
        entity: Entity<T>,
        selected: Boolean,
        multiselect: Boolean
    ) {
        if (multiselect) {
            this.bindCheckbox(view, entity, selected)
        } else {
            this.bindSelectedIcon(view, entity, selected)
        }
    }

    /**
     * 绑定Checkbox选中状态
     */
    private fun bindCheckbox(view: View, entity: Entity<T>, selected: Boolean) {
        val color: Int?
        val drawable: Int
        // Selected gives the checked box tinted with the theme color; unselected gives the
        // unchecked box with a null tint, which clears a tint left by an earlier bind of a reused
        // view.
        if (selected) {
            color = getThemeColor()
            drawable = R.drawable.im_contact_checkbox_checked_green
        } else {
            color = null
            drawable = R.drawable.im_contact_checkbox_unchecked
        }
        view.findViewById<TextView>(ItemViewFactory.contentId)?.applyTextStyle(
            text = entity.displayText,
            textColor = titleColor,
            textSize = textSize,
            drawableStartRes = drawable,
            drawableTint = color,
            drawableSize = iconSize,
            enable = entity.selectable
        )
    }

    /**
     * 绑定单选Icon选中状态
     */
    private fun bindSelectedIcon(view: View, entity: Entity<T>, selected: Boolean) {
        val color: Int?
        val drawable: Int
        // An unselected row passes drawable 0, so applyTextStyle finds no drawable and removes all
        // compound drawables, hiding the icon.
        if (selected) {
            color = getThemeColor()
            drawable = R.drawable.language_selected
        } else {
            color = null
            drawable = 0
        }
        view.findViewById<TextView>(ItemViewFactory.contentId)?.applyTextStyle(
            text = entity.displayText,
            textColor = titleColor,
            textSize = textSize,
            drawableEndRes = drawable,
            drawableTint = color,
            drawableSize = iconSize,
            enable = entity.selectable
        )
    }

    /**
     * 未设置LayoutParams时使用宽度MATCH_PARENT、高度WRAP_CONTENT
     */
    private fun View.ensureLayoutParams(): View {
        // Only fills in missing params, so the fixed-height params set on the 272 view survive.
        if (layoutParams == null) {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return this
    }

    /**
     * Runs the same styling steps as applyTextStyle but has no enable flag; it styles header and
     * action rows.
     */
    private fun TextView.render(
        text: String,
        @ColorInt textColor: Int? = null,
        allCaps: Boolean = false,
        @Px textSize: Int? = null,
        @DrawableRes drawableStartRes: Int = 0,
        @DrawableRes drawableEndRes: Int = 0,
        @ColorInt drawableTint: Int? = null,
        drawableSize: Int? = null
    ) {
        setText(text)
        this.setAllCaps(allCaps)
        if (textColor != null) {
            this.setTextColor(textColor)
        }
        // A null or non-positive size keeps the view's current text size.
        if (textSize != null && textSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        }
        val drawableStart = if (drawableStartRes == 0) null else ContextCompat.getDrawable(context, drawableStartRes)
        val drawableEnd = if (drawableEndRes == 0) null else ContextCompat.getDrawable(context, drawableEndRes)
        // There are three cases: with no drawable, all four slots are cleared. With a size, each
        // drawable becomes a drawableSize square in the left and right slots. Otherwise, the
        // drawables keep their intrinsic size in the start and end slots.
        if (drawableStart == null && drawableEnd == null) {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, 0, 0, 0, 0)
        } else if (drawableSize != null) {
            drawableStart?.setBounds(0, 0, drawableSize, drawableSize)
            drawableEnd?.setBounds(0, 0, drawableSize, drawableSize)
            setCompoundDrawables(drawableStart, null, drawableEnd, null)
        } else {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(this, drawableStart, null, drawableEnd, null)
        }
        // Clearing the tint when none is given stops a reused row from keeping an earlier tint.
        if (drawableTint != null) {
            TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(drawableTint))
        } else {
            TextViewCompat.setCompoundDrawableTintList(this, null)
        }
    }

    // ItemViewFactory

    override fun createView(
        parent: ViewGroup,
        viewType: Int,
        config: Config<T>,
        multiselect: Boolean
    ): View {
        val context = parent.context
        // The result of every branch passes through ensureLayoutParams, so views without params
        // become full width and wrap their height.
        return when (viewType) {

            // Padded text view with the content id and no background.
            273 -> TextView(context).apply {
                setPaddingFromArray(this@DefaultItemViewFactory.contentPadding)
                id = ItemViewFactory.contentId
            }

            // Carries addId, the id the ActionItem case of bindView looks up; it starts with a
            // solid backgroundColor that bindView may replace with a divider.
            275 -> TextView(context).apply {
                setPaddingFromArray(this@DefaultItemViewFactory.contentPadding)
                compoundDrawablePadding = paddingLarge
                setBackgroundColor(backgroundColor)
                id = ItemViewFactory.addId
            }

            // Spacer with no text, full width and rowHeight tall.
            272 -> View(context).apply {
                id = ItemViewFactory.contentId
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight)
            }

            else -> this.createContainer(parent, config, multiselect)

        }.ensureLayoutParams()
    }

    /**
     * Only HeaderItem and ActionItem are handled; other elements leave the view untouched, and
     * entity text is set by bindSelection.
     */
    override fun bindView(view: View, viewType: Int, element: SettingListItem) {
        when (element) {
            is HeaderItem -> (view as? TextView)?.render(
                text = element.text,
                textColor = element.color,
                allCaps = element.caps,
                textSize = smallTextSize
            )
            is ActionItem -> {
                // One theme color serves as both the text color and the icon tint.
                val color = getThemeColor()
                view.findViewById<TextView>(ItemViewFactory.addId)?.apply {
                    render(
                        text = element.text,
                        textColor = color,
                        textSize = this@DefaultItemViewFactory.textSize,
                        drawableStartRes = element.drawableStart ?: 0,
                        drawableTint = color
                    )
                    // The divider background is set only when addAfterEntity is false; otherwise
                    // the solid background from createView stays.
                    if (element.addAfterEntity.not()) {
                        background = DividerDrawable()
                    }
                }
            }
            else -> Unit
        }
    }

    /**
     * 负责绘制背景及分隔线的Drawable
     */
    private class DividerDrawable : Drawable() {

        /**
         * Reused by every draw call.
         */
        private val bounds = RectF()

        private val dividerInset = getDimenPixelSize(R.dimen.dp_16)
        private val dividerColor = getColorRes(R.color.divider)
        private val backgroundColor = getColorRes(com.im.setting.notification.widget.backgroundColor)

        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        /**
         * Fills the bounds with backgroundColor, then strokes a line along the bottom edge from
         * dividerInset right of the left edge to the right edge; with bounds 0 to 360 wide, the
         * line runs from x = dividerInset to 360.
         */
        override fun draw(canvas: Canvas) {
            bounds.set(getBounds())
            paint.color = backgroundColor
            paint.style = Paint.Style.FILL
            canvas.drawRect(bounds, paint)
            paint.color = dividerColor
            paint.style = Paint.Style.STROKE
            canvas.drawLine(
                bounds.left + dividerInset,
                bounds.bottom,
                bounds.right,
                bounds.bottom,
                paint
            )
        }

        /**
         * Alpha and color filters are ignored, so fading or filtering this background has no
         * effect.
         */
        override fun setAlpha(alpha: Int) {
            // NOP
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            // NOP
        }

        /**
         * Reported opaque; draw fills the full bounds before adding the divider.
         */
        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity(): Int {
            return PixelFormat.OPAQUE
        }
    }

}
