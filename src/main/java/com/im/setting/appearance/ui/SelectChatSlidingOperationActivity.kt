/*
 * Lets the user pick which conversation action fills one slot of the chat swipe menu for one
 * direction. start passes the direction and slot as extras, and onCreate checks them before
 * building the list. The list holds every ConversationOptionMenu value plus a none entry, disables
 * options already used by the direction's other slots, and preselects the slot's current value.
 * Picking an entry writes the updated slot list back to AppearanceManager for the current user.
 */
package com.im.setting.appearance.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.chat.recent.ConversationOptionMenu
import com.im.common.activity.BaseUI
import com.im.common.ktx.configureToolBar
import com.im.common.ktx.getContextDimenPixelSize
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.SwipeDirection
import com.im.setting.notification.widget.SettingItemListener
import com.im.setting.notification.widget.SettingListItem
import com.im.setting.notification.widget.SingleSelectSettingListAdapter

class SelectChatSlidingOperationActivity : BaseUI() {

    companion object {
        /**
         * direction goes in as "type" and optionSlot as "data"; both are read back lazily and fall
         * back to -1 when missing.
         */
        fun start(ctx: Context, @SwipeDirection direction: Int, optionSlot: Int) {
            ctx.startActivity(Intent(ctx, SelectChatSlidingOperationActivity::class.java).apply {
                putExtra("type", direction)
                putExtra("data", optionSlot)
            })
        }
    }

    private val createdAt: Long = CurrentUser.getUserId()

    // 0 configures the right swipe, 1 the left swipe
    private val direction by lazy { intent?.getIntExtra("type", -1) ?: -1 }
    private val optionSlot by lazy { intent?.getIntExtra("data", -1) ?: -1 }

    // The list's "none" entry, standing for an empty slot.
    private object NoneOption

    private fun noneOption(): Any = NoneOption

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycler_view)
        // Anything other than direction 0 or 1 and slot 0, 1 or 2, including the -1 fallback for a
        // missing extra, cancels with a failure toast before any list is built.
        if ((direction != 0 && direction != 1) || optionSlot !in 0..2) {
            setResult(Activity.RESULT_CANCELED)
            PopTipUtils.showShortToastRes(R.string.general_fail)
            finish()
            return
        }
        configureToolBar(R.string.setting_swipe_right.takeIf { direction == 0 }
            ?: R.string.setting_swipe_left)
        val adapter = SingleSelectSettingListAdapter<Any>()
        val rv: RecyclerView = findViewById(R.id.recyclerView)
        (rv.layoutParams as ViewGroup.MarginLayoutParams)
            .apply {
                topMargin = getContextDimenPixelSize(R.dimen.dp_10)
                rv.layoutParams = this
            }
        rv.adapter = adapter
        val enabledConfig = AppearanceManager.getInstance(createdAt).getSlidingOperations(direction)
        // Options held by the other slots of this direction; this slot's own value and empty
        // (null) slots are left out. For example, slot 2 with config [A, null, B] gives [A].
        val excludedOptions: List<ConversationOptionMenu?> = enabledConfig
            .filterIndexed { i, _ -> i != optionSlot }
            .filterNotNull()
        val items: MutableList<SettingListItem.Entity<Any>> = ArrayList(enabledConfig.size)
        ConversationOptionMenu.values().toMutableList<Any>().apply {
            add(noneOption())
        }.mapTo(items) {
            // Each entry is enabled unless it is an option in excludedOptions, so the none entry
            // is always selectable; in the example above A is greyed out while B and none stay
            // enabled.
            SettingListItem.Entity(
                (it as? ConversationOptionMenu).getDefaultConversationName(this),
                it,
                it !is ConversationOptionMenu || !excludedOptions.contains(it)
            )
        }
        adapter.setEntities(items)
        // An empty (null) slot preselects the none entry.
        adapter.setSelection(enabledConfig[optionSlot] ?: noneOption())
        adapter.itemListener = object : SettingItemListener<Any> {
            override fun onValueSelected(value: Any, entity: SettingListItem.Entity<Any>) {
                // Reads the stored list again rather than enabledConfig, so picks made earlier on
                // this screen are kept. It replaces only optionSlot and stores the list; the none
                // entry casts to null and so clears the slot.
                AppearanceManager.getInstance(createdAt)
                    .getSlidingOperations(direction).toMutableList()
                    .apply {
                        set(optionSlot, value as? ConversationOptionMenu)
                    }
                    .also { AppearanceManager.getInstance(createdAt).setSlidingOperations(direction, it) }
            }

            // The list is not deletable, so nothing is ever removed.
            override fun onValueRemoved(value: Any, entity: SettingListItem.Entity<Any>) {
            }
        }
    }
}
