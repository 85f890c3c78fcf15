/*
 * Base bottom-sheet dialog that inflates a subclass layout in onCreate, can stretch it to full
 * screen height, and then calls initView and initData once the views exist. The sheet skips the
 * collapsed state and opens expanded on every show. It dismisses itself when dragged to hidden.
 * reloadData lets callers run initData again, but only after onCreate has finished.
 */
package com.im.clouddrive.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import app.util.ScreenUtil
import com.zenlenix.utils.StatusBarUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.im.common.dialog.BottomDialog

@Suppress("DEPRECATION")
abstract class BaseBottomSheetDialog(context:Context) : BottomDialog(context) {

    /**
     * Set only at the end of onCreate, so reloadData called before creation does nothing and
     * onCreate runs initData itself later.
     */
    private var viewCreated = false

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun initData()

    open fun isFullHeight(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = layoutInflater.inflate(getLayoutId(), null)
        setContentView(rootView)

        if (isFullHeight()) {
            if (StatusBarUtil.isPortrait(context)) {
                // In portrait the content is sized to the full screen height. In landscape it is
                // sized to the screen width minus the navigation bar height.
                rootView.layoutParams.height = ScreenUtil.getScreenHeight()
            } else {
                rootView.layoutParams.height =
                    ScreenUtil.getScreenWidth() - ScreenUtil.getNavigationBarHeight(context)
            }
        }

        behavior.setSkipCollapsed(true)
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // A sheet dragged fully hidden dismisses the dialog, so the dialog never stays
                // open with nothing visible.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }

        })
        initView()
        initData()
        viewCreated = true
    }

    override fun show() {
        super.show()
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun reloadData() {
        if (viewCreated) {
            initData()
        }
    }
}
