/*
 * Shows and edits the conversation swipe actions for directions 0 and 1, keeping one observable
 * list per direction for data binding. The lists are filled from AppearanceManager on create, and
 * a direction's list is refilled whenever RAW_CHAT_SLIDING_OPERATIONS_UPDATED carries that
 * direction. The first snapshot of each direction is kept as a baseline. Tapping an item opens
 * SelectChatSlidingOperationActivity with a direction and position read from view tags. On back,
 * if any list differs from its baseline, a single CHAT_SLIDING_OPERATIONS_UPDATED event is
 * dispatched.
 */
package com.im.setting.appearance.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.BindingAdapter
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableArrayMap
import androidx.databinding.ObservableList
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.event.EventActionManager
import com.zenlenix.utils.event.EventHandler
import com.im.R
import com.im.chat.recent.ConversationOptionMenu
import com.im.common.activity.BaseUI
import com.im.common.ktx.EventCompat
import com.im.common.ktx.setupToolBarWithModifier
import com.im.databinding.ActivitySettingChatSlidingOperationBinding
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.SwipeDirection
import com.im.setting.appearance.widget.SettingClickable

/**
 * 设置聊天界面滑动操作
 */
class SettingChatSlidingOperationActivity : BaseUI() {

    private lateinit var binding: ActivitySettingChatSlidingOperationBinding

    //应用设置管理器
    private val appearanceManager by lazy {
        AppearanceManager.getInstance()
    }

    //源数据
    private var srcOperationsMap: MutableMap<Int, List<ConversationOptionMenu?>>? = null

    //各方向的滑动操作列表
    val operationLists = ObservableArrayMap<Int, ObservableList<ConversationOptionMenu>>()

    //更新滑动操作数据
    private fun updateOperations(@SwipeDirection vararg directions: Int) {
        directions.forEach {
            // The list instance is created only once per direction and then refilled in place, so
            // bound views keep observing the same object.
            operationLists[it] = operationLists[it] ?: ObservableArrayList()
            val operations = appearanceManager.getSlidingOperations(it)
            operationLists[it]?.apply {
                if(isNotEmpty()) {
                    clear()
                }
                addAll(operations)
            }
            //添加到源数据
            if(srcOperationsMap == null) {
                srcOperationsMap = mutableMapOf()
            }
            if(srcOperationsMap!![it] == null) {
                // Only the first snapshot per direction is stored, so later updates never move the
                // baseline off the state the page opened with.
                srcOperationsMap!![it] = operations.toList()
            }
            LogUtils.verbose("BF109", "update operations(${it}): ${operationLists[it]}")
        }
    }

    //编辑滑动操作
    fun editOperation(v: View) {
        //当前向编辑还是向右编辑
        val direction = ((v.parent as View).tag as? String)
            ?.toIntOrNull() ?: return

        //编辑前所在的位置
        val pos = (v.tag as? String)
            ?.toIntOrNull() ?: return

        // Both values come from String tags parsed as ints, the direction from the parent's tag
        // and the position from the view's own tag. A missing or non-numeric tag quietly aborts
        // the edit.
        SelectChatSlidingOperationActivity.start(this, direction, pos)
    }

    override fun onBackPressed() {
        super.onBackPressed()

        //当滑动操作前后不相同时,通知刷新滑动操作
        srcOperationsMap?.forEach {
            val source = it.value
            //更新
            if(operationLists[it.key]?.toList() != source) {
                EventCompat.dispatchEvent(appearanceManager.uid, "CHAT_SLIDING_OPERATIONS_UPDATED")
                return
            }
        }
    }

    //响应实际操作列表改变的通知
    class OperationListener(
        registeredOnMainThread: Boolean,
        private val activity: SettingChatSlidingOperationActivity
    ) : EventHandler(registeredOnMainThread) {

        override fun handle(e: EventActionManager.Event?) {
            // Events whose data is not an Int are ignored.
            val actualDirection = e?.data as? Int
            activity.updateOperations(actualDirection ?: return)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingChatSlidingOperationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolBarWithModifier(R.string.setting_sliding_operation)

        //获取滑动操作列表
        updateOperations(
            0,
            1
        )

        //绑定页面
        binding.activity = this
        binding.lifecycleOwner = this

        // The observer listens under the current user's id and is tied to this activity's
        // lifecycle. The handler is created with true for registeredOnMainThread.
        EventCompat.bindToLifecycle(
            EventActionManager.Observer(CurrentUser.getUserId())
                .addHandler("RAW_CHAT_SLIDING_OPERATIONS_UPDATED", OperationListener(
                    true, this)),
            lifecycle
        )
    }

    companion object {
        //滑动操作名称
        @JvmStatic
        @BindingAdapter("bindChatSlidingOperationName")
        fun bindOperationName(v: SettingClickable, menu: ConversationOptionMenu?) {
            // menu may be null here; the text comes from getDefaultConversationName called on the
            // nullable value.
            v.setSettingDisplayText(
                menu.getDefaultConversationName(v.context))
        }

        //启动设置聊天滑动操作Activity
        fun launch(ctx: Context) {
            ctx.startActivity(Intent(
                ctx, SettingChatSlidingOperationActivity::class.java))
        }
    }
}
