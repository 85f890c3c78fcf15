/*
 * Lets the user edit the chat background through three tab fragments that all work on one shared
 * ChatBackgroundBean, with a ChatBackgroundDrawable as the live preview. The config's checkedTab
 * decides which fragment is shown and which refresh method the drawable runs. Fragments reach back
 * into the activity for the config and the uid, and to trigger preview refreshes or saving. When
 * TCP is not connected, data loads into every fragment at once; otherwise a reload is requested
 * and the fragments load when the WALLPAPER-SYNC-FINISHED event fires. The toolbar modifier action
 * saves the config and then finishes the page.
 */
package com.im.setting.appearance.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.common.activity.BaseUI
import com.im.common.ktx.EventCompat
import com.im.common.ktx.unregisterOnDestroy
import com.im.common.ktx.setupToolBarWithModifier
import com.im.common.network.tcp.TcpClient
import com.im.databinding.ActivitySettingChatBackgroundBinding
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.ChatBackgroundBean
import com.im.setting.appearance.widget.ChatBackgroundDrawable
import com.im.setting.appearance.widget.preview.FakeMessageContainer

class SettingChatBackgroundActivity2 : BaseUI() {

    private lateinit var binding: ActivitySettingChatBackgroundBinding

    //当前聊天背景配置
    private val backgroundConfig by lazy {
        // The config is fetched lazily for this uid, and every fragment and the drawable edit this
        // same object, so changes pile up until saveBackground. uid is declared below, but it is
        // set during construction, before onCreate first reads this.
        AppearanceManager.getInstance(uid).getChatBackground()
    }

    //用于展示最终效果的预览
    private val preview by lazy {
        findViewById<FakeMessageContainer>(R.id.preview)
    }

    //背景Drawable
    val backgroundDrawable: ChatBackgroundDrawable by lazy {
        ChatBackgroundDrawable(backgroundConfig).apply {
            setKeepCache(true)
        }
    }

    //各标签页的编辑Fragments
    private val fragments: Map<Int, BaseModifierFragment> by lazy {
        // Keys are tab indices that match checkedTab: 0 colour, 1 pattern, 2 picture. switchTab
        // uses !! on the lookup, so any other index throws.
        mapOf(
            0 to ColorPickerFragment(),
            1 to PatternModifierFragment(),
            2 to PictureModifierFragment()
        )
    }

    //用户ID
    private val uid = CurrentUser.getUserId()

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
        useAppearance = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySettingChatBackgroundBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.lifecycleOwner = this

        setupToolBarWithModifier(R.string.setting_appearance_chat_bg) {
            saveBackground()
            finish()
        }
        //绑定页面
        binding.activity = this
        //切换到当前选中的标签页
        switchTab(backgroundConfig.checkedTab)
        //刷新预览的颜色
        preview.applyChatAppearance(uid, false)
        //监听
            EventCompat.createEventObserver(
                uid,
                listOf(
                    "WALLPAPER-SYNC-FINISHED"
                )
            ) {
                fragments.values.forEach { fragment ->
                    fragment.loadData()
                }
                false
            }.unregisterOnDestroy(this)
        //初始化数据
        if (TcpClient.getInstance(uid).connectState != TcpClient.ConnectState.connected) {
            // With no connection the fragments load at once; when connected, loading waits for the
            // sync event observed above.
            fragments.values.forEach { fragment ->
                fragment.loadData()
            }
        } else {
            AppearanceManager.getInstance(uid).reload()
        }
    }

    override fun onPageEnterAnimEnd() {
        super.onPageEnterAnimEnd()
        fragments.values.forEach { fragment ->
            fragment.onPageEnter()
        }
    }

    //设置图案是否选中改变
    fun setPatternChecked(isChecked: Boolean) {
        //预期的标签页
        val targetTab = when{
            // Checking the pattern option always picks tab 1. Unchecking it falls back to colour
            // when the checkbox is visible, else to picture; for example isChecked=false with a
            // visible checkbox gives 0.
            isChecked ->
                1
            binding.checkBox.visibility == View.VISIBLE ->
                0
            else ->
                2
        }

        //标签页无变化
        if(targetTab == backgroundConfig.checkedTab) return

        switchTab(targetTab)
    }

    //设置纯色是否选中改变
    fun setBackgroundTab(checked: Int) {
        //预期的标签页
        val targetTab = when{
            //图片选中
            checked == 1 ->
                2
            //图案选中
            binding.checkBox.isChecked ->
                1
            //纯色选中
            else ->
                0
        }

        //标签页无变化
        if(targetTab == backgroundConfig.checkedTab) return

        // checked==1 picks picture; otherwise the pattern checkbox decides between 1 and 0. For
        // example checked=0 with the checkbox checked gives tab 1, and nothing happens if that tab
        // is already current.
        switchTab(targetTab)
    }

    //切换选项卡
    private fun switchTab(tabIndex: Int) {
        //更新配置
        backgroundConfig.checkedTab = tabIndex

        //显示选中的标签页
        if (!(isDestroyed || isFinishing)) {
            // The fragment transaction is skipped on a finishing or destroyed activity, but the
            // config update and the preview refresh below still run.
            val fragmentResult = supportFragmentManager.beginTransaction()
            //首选添加UI,然后再显示和隐藏
            val targetFragment = fragments[tabIndex]!!
            // On first use the fragment is added to the container; after that it is only shown, so
            // its state survives tab switches.
            if (!targetFragment.isAdded) {
                fragmentResult.disallowAddToBackStack()
                fragmentResult.add(R.id.modifierFragmentContainer, targetFragment)
            } else {
                fragmentResult.show(targetFragment)
            }
            //隐藏非选中的标签页
            fragments.values.forEach { fragment ->
                if (fragment != targetFragment
                    && fragment.isAdded
                ) {
                    fragmentResult.hide(fragment)
                }
            }
            // Allowing state loss lets a tab switch commit even after the activity state has been
            // saved.
            fragmentResult.commitAllowingStateLoss()
        }

        //标签页改变
        notifyTabChanged(backgroundConfig.checkedTab, false)
    }

    //标签页改变
    private fun notifyTabChanged(tabIndex: Int, force: Boolean) {
        //更新预览背景
        when (tabIndex) {
            0 ->
                backgroundDrawable.refreshColor()
            1 ->
                backgroundDrawable.refreshPattern()
            2 ->
                backgroundDrawable.refreshImage()
        }
        // Only invalidateDrawable passes force=true, so a plain tab switch refreshes the drawable
        // without telling the fragments.
        if(force) {
            fragments.values.forEach {
                it.onTabChanged(tabIndex)
            }
        }
    }

    //保存预览的背景
    private fun saveBackground() {
        // Persists the shared config and marks the result RESULT_OK for the caller.
        AppearanceManager.getInstance(uid).saveChatBackground(backgroundConfig)
        setResult(RESULT_OK, Intent())
        LogUtils.verbose("BF109", "save chat background changes")
    }

    //背景选中图案选项卡
    fun isPatternTabChecked(): Boolean {
        return backgroundConfig.checkedTab == 1
    }

    //显示模式
    fun getDisplayMode(): Int {
        // Returns 1 only for the picture tab (2); colour and pattern both give 0.
        return if(backgroundConfig.checkedTab == 2) 1
            else 0
    }

    sealed class BaseModifierFragment : Fragment() {
        //启用页面
        private var pageEntered = false

        //数据加载完毕
        private var dataLoaded = false

        //当前应用设置
        protected val appearanceManager: AppearanceManager
            get() = AppearanceManager.getInstance(uid)

        //当前聊天背景配置
        protected val chatBackgroundConfig: ChatBackgroundBean?
            get() {
                // Returns null when the fragment is detached or not added, so callers must handle
                // a missing config.
                if(!isAttachedAndAlive()) return null
                return (requireActivity() as SettingChatBackgroundActivity2)
                    .backgroundConfig
            }

        //是否是启用页面
        protected val isPageEntered: Boolean
            get() = pageEntered

        //拥有者id,上下文无效时使用当前用户
        protected val uid: Long
            get() = (activity as? SettingChatBackgroundActivity2)?.uid ?: CurrentUser.getUserId()

        //数据是否加载完毕
        protected val isDataLoaded: Boolean
            get() = dataLoaded

        //通知预览效果页面需要刷新
        protected fun invalidateDrawable(save: Boolean = false) {
            if(save) {
                saveBackground()
            }
            // Saving above runs before this check. The preview is refreshed only while this
            // fragment is attached, using the activity's current tab.
            val activity = (activity as? SettingChatBackgroundActivity2) ?: return
            if(isAttachedAndAlive()) {
                activity.notifyTabChanged(activity.backgroundConfig.checkedTab, true)
            }
        }

        //保存背景
        protected fun saveBackground() {
            (activity as? SettingChatBackgroundActivity2)?.saveBackground()
        }

        //必要条件
        protected fun isAttachedAndAlive(): Boolean {
            return !isDetached && isAdded
        }

        //标签Id发生改变
        open fun onTabChanged(tabId: Int) {
        }

        //启用Fragment
        @CallSuper
        open fun onPageEnter() {
            pageEntered = true
        }

        //加载数据
        @CallSuper
        open fun loadData() {
            dataLoaded = true
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
