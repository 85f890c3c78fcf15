/*
 * Draws a floating menu header for one audio item by painting a rounded card and then rendering
 * the item view's cover, name, artist and size child views onto its own canvas at computed
 * offsets. Those views are never added as children here. The reported width and height come from
 * targetView's measured size, so targetView must be measured before this proxy is laid out or
 * drawn. The animation height is zero. findCachedView keeps each id lookup in viewCache until
 * clearViewCache empties it.
 */
package com.im.setting.dataManager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.im.R
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.setting.dataManager.CacheControlActivity.AudioItemView
import com.im.setting.dataManager.CacheControlActivity.AudioMenuDialog
import com.lorrotor.components.ScalarView

// 音频菜单中心代理
class AudioMenuCenterProxy(private val dialog: AudioMenuDialog, context: Context?, view: AudioItemView)
    : DialogCenterProxy<AudioItemView>(dialog, context, view) {

    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    init {
        // The background is transparent so that only the card drawn in onDraw shows, leaving the
        // dp16 margins on each side clear.
        setBackgroundColor(Color.TRANSPARENT)
    }

    override fun getAnimHeight(): Int {
        return 0
    }

    override fun getRealHeight(): Int {
        return targetView!!.getMeasuredHeight()
    }

    override fun getRealWidth(): Int {
        return targetView!!.getMeasuredWidth()
    }

    override fun onDraw(canvas: Canvas) {
        ScalarView.resetPaint()
        ScalarView.getPaint().setColor(ContextCompat.getColor(getContext(), R.color.color_ffffffff_ff212121))
        // The card is inset dp16 from the left and right edges, spans targetView's full height and
        // has dp18 corner radii.
        canvas.drawRoundRect(BaseLayout.getDp16().toFloat(), 0f, (measuredWidth - BaseLayout.getDp16()).toFloat(),
            targetView!!.getMeasuredHeight().toFloat(), BaseLayout.getDp18().toFloat(), BaseLayout.getDp18().toFloat(), ScalarView.getPaint());
        // The cover is drawn dp32 from the left and dp12 from the top, which puts it dp16 inside
        // the card's left edge.
        val coverLeft: Int = BaseLayout.getDp32()
        canvas.save()
        canvas.translate(coverLeft.toFloat(), BaseLayout.getDp12().toFloat())
        dialog.getItemView().getCoverView()!!.draw(canvas)
        canvas.restore()

        // The text column starts dp48 after the cover's left edge, at dp80 from the proxy's left.
        val nameLeft = coverLeft + (BaseLayout.getDp32() + BaseLayout.getDp16())
        // An empty artist line counts as zero height, so the name alone is centred vertically. For
        // example, a card height of 64, a name height of 20 and an artist height of 16 give
        // nameTop = (64 - 36) >> 1 = 14, and the artist line then starts at 34.
        val artistHeight = if (TextUtils.isEmpty(dialog.getItemView().getArtistView()!!.getText())) 0 else dialog.getItemView().getArtistView()!!.getMeasuredHeight()
        val nameTop: Int = (targetView!!.getMeasuredHeight() - (dialog.getItemView().getNameView()!!.getMeasuredHeight() +
                artistHeight)).shr(1)
        canvas.save()
        canvas.translate(nameLeft.toFloat(), nameTop.toFloat())
        dialog.getItemView().getNameView()!!.draw(canvas)
        canvas.restore()
        val artistTop = nameTop + dialog.getItemView().getNameView()!!.getMeasuredHeight()
        canvas.save()
        canvas.translate(nameLeft.toFloat(), artistTop.toFloat())
        dialog.getItemView().getArtistView()!!.draw(canvas)
        canvas.restore()
        // The size label is centred vertically on its own height and placed so that its right edge
        // sits dp32 from the proxy's right edge.
        val sizeTop: Int = (targetView!!.getMeasuredHeight() -
                dialog.getItemView().getSizeView()!!.getMeasuredHeight()).shr(1)
        val sizeLeft = measuredWidth -
                BaseLayout.getDp32() -
                dialog.getItemView().getSizeView()!!.getMeasuredWidth()
        canvas.save()
        canvas.translate(sizeLeft.toFloat(), sizeTop.toFloat())
        dialog.getItemView().getSizeView()!!.draw(canvas)
        canvas.restore()
    }

    override fun getAnchorX(): Int {
        return BaseLayout.getDp16()
    }

    override fun getAnchorY(): Int {
        return BaseLayout.getDp32()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * On a miss the view is looked up by id, and only a found view is stored. An id with no
     * matching view is therefore looked up again on every call.
     */
    fun findCachedView(id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById<View?>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
