/*
 * Calendar screen that inflates its layout and passes a title, a right text resource and select as
 * callback to configureToolBar. It binds its views only after setContentView and gives the list a
 * WrapContentLinearLayoutManager but no adapter.
 */
package com.im.common.calendar

import androidx.recyclerview.widget.RecyclerView
import android.os.Bundle
import android.widget.TextView
import com.im.R
import com.im.chat.chatwindow.list.WrapContentLinearLayoutManager
import com.im.common.activity.BaseUI
import com.im.common.ktx.configureToolBar

/**
 * 日历页面
 */
class CalendarActivity : BaseUI() {
    private lateinit var contentList: RecyclerView
    private lateinit var handleButton: TextView
    private var calendarDataHelper: CalendarDataHelper? = null
    private fun setupRecyclerView() {
        contentList.layoutManager = WrapContentLinearLayoutManager(this)
    }

    private fun select() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        configureToolBar(
            R.string.calendar_date,
            callBack = ::select,
            rightTextRes = R.string.multiple_selection,
        )
        contentList = findViewById(R.id.recyclerview)
        // Must follow the contentList assignment; setupRecyclerView reads that lateinit field and
        // would otherwise throw UninitializedPropertyAccessException.
        setupRecyclerView()
        handleButton = findViewById(R.id.button_handle)
    }
}
