/*
 * Shows how much network traffic each content type has used on the mobile and Wi-Fi networks and
 * lets the user reset those counters. reloadUsage builds eight UsageItem records from
 * TrafficStatsManager byte counts, sorts them by the selected network and pushes them into three
 * places: the CacheChart in TitleView, the per-type rows in Tab and the totals in TotalUsageView.
 * Those views are created lazily by UsagePageAdapter and assigned to lateinit fields, so
 * reloadUsage checks each one before touching it. refreshWhenReady keeps re-posting itself until
 * the Tab exists. Picking a segment in Tab changes selectedIndex, which changes both the sort
 * order and the chart's data.
 */
package com.im.setting.dataManager

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.compat.ResourceCompat
import com.im.R
import com.im.chat.chatwindow.helper.LayoutParamsFactory
import com.im.chat.chatwindow.widgets.BaseLayout
import com.im.common.activity.BaseUI
import com.im.common.util.ChatViewUtilities
import com.im.common.util.ViewUtils
import com.im.common.widget.segment.Segmenter
import com.im.contact.utils.LastSeenTimeUtils
import com.lorrotor.components.ScalarView
import com.lorrotor.utilities.BaseAndroidUtilities

class NetUsageActivity: BaseUI() {
    /**
     * Flags handed to the chart with each entry, looked up by the entry's rank after sorting
     * rather than by content type; only indices 0 to 7 are read.
     */
    private val itemEnabled = booleanArrayOf(true, true, true, true,
        true, true, true, true, true, true)

    /**
     * Runnable that calls refreshWhenReady; it is posted from onCreate, re-posted by
     * refreshWhenReady itself and posted again when the totals view is created.
     */
    private var pendingLoad: Runnable? = null
    /**
     * These views are assigned only when UsagePageAdapter creates the matching row (cacheChart
     * inside TitleView's init), so code outside that path must check isInitialized first.
     */
    private lateinit var usageView: TotalUsageView
    private lateinit var titleView: TitleView
    private lateinit var recycleView: RecyclerView
    private lateinit var cacheChart: CacheChart
    /**
     * Assigned when the adapter creates the tab row; refreshWhenReady waits on this field before
     * the first reload runs.
     */
    lateinit var tab: Tab


    /**
     * Segment position that is currently selected: 0 for all networks, 1 for mobile, 2 for Wi-Fi.
     * It decides which total the chart shows and how UsageItem.compareTo orders the items.
     */
    private var selectedIndex = 0
    /**
     * Created in Tab's init and null until then; the scroll listener and Tab's measure and layout
     * code skip their segmenter work while it is null.
     */
    private var segmenter: Segmenter? = null
    /**
     * Chart entry i takes the i-th item of the already sorted list, so fList must hold at least
     * eight items; reloadUsage always supplies exactly eight.
     */
    private fun setMobileChart(total: Long, fList: ArrayList<NetUsageActivity.UsageItem>) {
        val entries = Array(8) {
            CacheChart.Entry.of(
                fList[it].getMobileTotal(),
                itemEnabled[it]
            )
        }
        this.cacheChart.setData(total, true, *entries)
    }

    /**
     * Same as setMobileChart, but it takes the Wi-Fi sum of each item and the Wi-Fi grand total.
     */
    private fun setWifiChart(total: Long, fList: ArrayList<NetUsageActivity.UsageItem>) {
        val entries = Array(8) {
            CacheChart.Entry.of(
                fList[it].getWifiTotal(),
                itemEnabled[it]
            )
        }
        this.cacheChart.setData(total, true, *entries)
    }

    /**
     * Chart for the "all" segment: each entry is the item's four counters added together, and the
     * total is all bytes received plus sent.
     */
    private fun setAllChart(total: Long, fList: ArrayList<NetUsageActivity.UsageItem>) {
        val entries = Array(8) {
            CacheChart.Entry.of(
                fList[it].getTotal(),
                itemEnabled[it]
            )
        }
        this.cacheChart.setData(total, true, *entries)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Without the tab, reloadUsage would have nowhere to put the rows, so the same runnable is
     * posted again after 500 ms. This repeats until the adapter has created the Tab.
     */
    private fun refreshWhenReady() {
        if (!this::tab.isInitialized) {
            BaseAndroidUtilities.runOnUiThread(this.pendingLoad, 500)
            return
        }
        reloadUsage()
    }

    /**
     * Reads the eight per-type counters for network 0 (mobile) and network 1 (Wi-Fi) and fills one
     * UsageItem per type, adding up the running totals as it goes. It then sorts the list and
     * refreshes the chart, the tab rows and the totals. Each view is updated only if it already
     * exists.
     */
    fun reloadUsage() {
        var totalReceived = 0L
        var totalSent = 0L
        var mobileTotal = 0L
        var wifiTotal = 0L

        // network 0 is mobile, network 1 is wifi
        val fList = ArrayList<NetUsageActivity.UsageItem>()
        // Each block reads four values and adds each one to the item and to two running totals.
        // For example, mobile received 300, mobile sent 100, Wi-Fi received 500 and Wi-Fi sent 100
        // give the item a total of 1000 and a mobile total of 400. They also raise totalReceived
        // by 800, totalSent by 200, mobileTotal by 400 and wifiTotal by 600.
        UsageItem().apply {
            setType(0)
            TrafficStatsManager.getInstance().getReceivedBytes(0, 0).apply {
                totalReceived += this
                mobileTotal += this
                setMobileReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(0, 0).apply {
                totalSent += this
                mobileTotal += this
                setMobileSent(this)
            }
            TrafficStatsManager.getInstance().getReceivedBytes(1, 0).apply {
                totalReceived += this
                wifiTotal += this
                setWifiReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(1, 0).apply {
                totalSent += this
                wifiTotal += this
                setWifiSent(this)
            }
            fList.add(this)
        }
        UsageItem().apply {
            setType(1)
            TrafficStatsManager.getInstance().getReceivedBytes(0, 1).apply {
                totalReceived += this
                mobileTotal += this
                setMobileReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(0, 1).apply {
                totalSent += this
                mobileTotal += this
                setMobileSent(this)
            }
            TrafficStatsManager.getInstance().getReceivedBytes(1, 1).apply {
                totalReceived += this
                wifiTotal += this
                setWifiReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(1, 1).apply {
                totalSent += this
                wifiTotal += this
                setWifiSent(this)
            }
            fList.add(this)
        }
        UsageItem().apply {
            setType(2)
            TrafficStatsManager.getInstance().getReceivedBytes(0, 2).apply {
                totalReceived += this
                mobileTotal += this
                setMobileReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(0, 2).apply {
                totalSent += this
                mobileTotal += this
                setMobileSent(this)
            }
            TrafficStatsManager.getInstance().getReceivedBytes(1, 2).apply {
                totalReceived += this
                wifiTotal += this
                setWifiReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(1, 2).apply {
                totalSent += this
                wifiTotal += this
                setWifiSent(this)
            }
            fList.add(this)
        }
        UsageItem().apply {
            setType(3)
            TrafficStatsManager.getInstance().getReceivedBytes(0, 3).apply {
                totalReceived += this
                mobileTotal += this
                setMobileReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(0, 3).apply {
                totalSent += this
                mobileTotal += this
                setMobileSent(this)
            }
            TrafficStatsManager.getInstance().getReceivedBytes(1, 3).apply {
                totalReceived += this
                wifiTotal += this
                setWifiReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(1, 3).apply {
                totalSent += this
                wifiTotal += this
                setWifiSent(this)
            }
            fList.add(this)
        }
        UsageItem().apply {
            setType(4)
            TrafficStatsManager.getInstance().getReceivedBytes(0, 4).apply {
                totalReceived += this
                mobileTotal += this
                setMobileReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(0, 4).apply {
                totalSent += this
                mobileTotal += this
                setMobileSent(this)
            }
            TrafficStatsManager.getInstance().getReceivedBytes(1, 4).apply {
                totalReceived += this
                wifiTotal += this
                setWifiReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(1, 4).apply {
                totalSent += this
                wifiTotal += this
                setWifiSent(this)
            }
            fList.add(this)
        }
        UsageItem().apply {
            setType(5)
            TrafficStatsManager.getInstance().getReceivedBytes(0, 5).apply {
                totalReceived += this
                mobileTotal += this
                setMobileReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(0, 5).apply {
                totalSent += this
                mobileTotal += this
                setMobileSent(this)
            }
            TrafficStatsManager.getInstance().getReceivedBytes(1, 5).apply {
                totalReceived += this
                wifiTotal += this
                setWifiReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(1, 5).apply {
                totalSent += this
                wifiTotal += this
                setWifiSent(this)
            }
            fList.add(this)
        }
        // Type 7 is added before type 6, but the sort below decides the final order, so the order
        // in which items are added has no effect on what is shown.
        fList.add(UsageItem().apply {
            setType(7)
            TrafficStatsManager.getInstance().getReceivedBytes(0, 7).apply {
                totalReceived += this
                mobileTotal += this
                setMobileReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(0, 7).apply {
                totalSent += this
                mobileTotal += this
                setMobileSent(this)
            }
            TrafficStatsManager.getInstance().getReceivedBytes(1, 7).apply {
                totalReceived += this
                wifiTotal += this
                setWifiReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(1, 7).apply {
                totalSent += this
                wifiTotal += this
                setWifiSent(this)
            }
        })
        fList.add(UsageItem().apply {
            setType(6)
            TrafficStatsManager.getInstance().getReceivedBytes(0, 6).apply {
                totalReceived += this
                mobileTotal += this
                setMobileReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(0, 6).apply {
                totalSent += this
                mobileTotal += this
                setMobileSent(this)
            }
            TrafficStatsManager.getInstance().getReceivedBytes(1, 6).apply {
                totalReceived += this
                wifiTotal += this
                setWifiReceived(this)
            }
            TrafficStatsManager.getInstance().getSentBytes(1, 6).apply {
                totalSent += this
                wifiTotal += this
                setWifiSent(this)
            }
        })
        // Sorts in descending order of the total for the selected network (see compareTo). Both
        // the chart entries and the tab rows come from this single order, which is what lets a
        // chart index match a row index.
        fList.sort()
        // The grand total depends on the segment: all bytes for 0, only mobile for 1, only Wi-Fi
        // for 2. Any other selectedIndex leaves the chart unchanged.
        if (this@NetUsageActivity::cacheChart.isInitialized) {
            when (selectedIndex) {
                0 -> setAllChart(totalReceived + totalSent, fList)
                1 -> setMobileChart(mobileTotal, fList)
                2 -> setWifiChart(wifiTotal, fList)
            }
        }
        if (this@NetUsageActivity::tab.isInitialized) {
            // Every row's percentage is measured against the overall byte total, whichever segment
            // is selected.
            tab.updateUsage(fList, (totalReceived + totalSent))
            // The totals view is updated only inside the tab check, so it keeps its "0 B"
            // placeholders until the tab also exists.
            if (this@NetUsageActivity::usageView.isInitialized) {
                usageView.setTotals(totalReceived, totalSent)
            }
        }
    }

    /**
     * Builds the screen in code: a full-size RecyclerView with a back arrow laid over it in a
     * FrameLayout. It then posts the first load, which waits for the tab row to be created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val backView = AppCompatImageView(this).apply {
            setBackgroundResource(R.drawable.common_back_for_title)
            setOnClickListener(this@NetUsageActivity::onBackClick)
        }
        val bg = FrameLayout(this).apply {
            setBackgroundResource(R.color.color_fff6f6f6_ff121212)
        }
        // A vertical list of the five fixed page rows supplied by UsagePageAdapter.
        recycleView = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@NetUsageActivity, RecyclerView.VERTICAL, false)
            adapter = UsagePageAdapter()
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // keeps the segmenter pinned at the top while the tab scrolls out
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The segmenter is created together with the tab, so this null check also
                    // means tab is initialized before tab.top is read below.
                    if (segmenter == null) return
                    // Once the tab has scrolled far enough, the segmenter is pushed down to stay
                    // in view. If getDp42() is 42, getDp16() is 16 and tab.top is -100, the test
                    // value is -126. backView is then moved down by 100 so it sits at the list's
                    // top, and the segmenter, laid out at 16 within the tab, is moved down by 126,
                    // which puts it 42 from the top.
                    if (tab.top - BaseLayout.getDp42() + BaseLayout.getDp16() < 0) {
                        if (tab.top < 0) {
                            tab.backView.visibility = View.VISIBLE
                            tab.backView.translationY = tab.top * -1f
                        } else {
                            tab.backView.visibility = View.GONE
                        }
                        segmenter!!.translationY = ((tab.top - BaseLayout.getDp42() + BaseLayout.getDp16()) * -1).toFloat()
                    } else {
                        tab.backView.visibility = View.GONE
                        segmenter!!.translationY = 0f
                    }
                }
            })
        }
        // The back arrow is added after the list, so it is drawn above the list.
        bg.addView(recycleView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        bg.addView(backView,
            LayoutParamsFactory.createSizeGravityWithMargins(
                24, 24f, Gravity.TOP or Gravity.LEFT, 16f, 44f, 0f, 0f))
        setContentView(bg)
        // Must be assigned before it is posted, because refreshWhenReady and the adapter post this
        // same field again.
        this.pendingLoad = Runnable {
            refreshWhenReady()
        }
        BaseAndroidUtilities.runOnUiThread(pendingLoad)
    }

    /**
     * Byte counters for one content type on both networks. It is an inner class so that compareTo
     * can read the activity's selectedIndex.
     */
    inner class UsageItem: Comparable<NetUsageActivity.UsageItem> {
        private var type: Int = 0
        private var mobileReceived: Long = 0
        private var mobileSent: Long = 0
        private var wifiReceived: Long = 0
        private var wifiSent: Long = 0

        // descending by the usage of the selected network
        override fun compareTo(other: NetUsageActivity.UsageItem): Int {
            var c: Int
            // Any selectedIndex other than 1 or 2 compares the sum of all four counters.
            when (selectedIndex) {
                1 -> c = this.getMobileTotal().compareTo(other.getMobileTotal())
                2 -> c = this.getWifiTotal().compareTo(other.getWifiTotal())
                else -> c= this.getTotal().compareTo(other.getTotal())
            }
            // Flipping the sign of Long.compareTo puts the larger usage first, so a plain sort()
            // gives descending order.
            c *= -1
            return c
        }

        fun getType(): Int {
            return this.type
        }

        fun getMobileReceived(): Long {
            return this.mobileReceived
        }

        fun getWifiReceived(): Long {
            return this.wifiReceived
        }

        fun getMobileSent(): Long {
            return this.mobileSent
        }

        fun getWifiSent(): Long {
            return this.wifiSent
        }

        fun setType(type: Int) {
            this.type = type
        }

        fun setMobileReceived(bytes: Long) {
            this.mobileReceived = bytes
        }

        fun setWifiReceived(bytes: Long) {
            this.wifiReceived = bytes
        }

        fun setMobileSent(bytes: Long) {
            this.mobileSent = bytes
        }

        fun setWifiSent(bytes: Long) {
            this.wifiSent = bytes
        }

        /**
         * The derived totals below are sums of the stored counters, so they are never stored
         * themselves and always reflect the latest setter calls.
         */
        fun getTotalReceived(): Long {
            return mobileReceived + wifiReceived
        }

        fun getTotalSent(): Long {
            return mobileSent + wifiSent
        }

        fun getTotal(): Long {
            return mobileReceived + mobileSent + wifiReceived + wifiSent
        }

        fun getMobileTotal(): Long {
            return mobileReceived + mobileSent
        }

        fun getWifiTotal(): Long {
            return wifiReceived + wifiSent
        }
    }

    /**
     * The view type constants equal the adapter positions, because getItemViewType returns the
     * position: title, tab, tip, totals, reset.
     */
    companion object {
        private const val TYPE_TITLE = 0
        private const val TYPE_TAB = 1
        private const val TYPE_TIP = 2
        private const val TYPE_TOTAL = 3
        private const val TYPE_RESET = 4

        @JvmStatic
        fun start(context: Context?) {
            // A null context does nothing, so callers need no check of their own.
            if (context == null) return
            context.startActivity(Intent(context, NetUsageActivity::class.java))
        }
    }

    /**
     * Holds the segment selector and three stacked lists of per-type rows (all, mobile, Wi-Fi).
     * Only the first visible list is measured and laid out. It also owns backView, a band that the
     * scroll listener shows behind the pinned segmenter.
     */
    inner class Tab(context: Context): BaseLayout(context) {
        /**
         * Keeps the three segment items in the order they were added, so a segment's position is 0
         * for all, 1 for mobile and 2 for Wi-Fi.
         */
        var pager = arrayOfNulls<Segmenter.SegmentItem>(3)
        lateinit var allUsage: LinearLayout
        lateinit var mobileUsage: LinearLayout
        lateinit var wifiUsage: LinearLayout
        /**
         * Not lateinit, so Kotlin needs it assigned before init ends; it is assigned near the end
         * of init.
         */
        var backView: FrameLayout
        init {
            // Sets the activity's segmenter field; from this point the scroll listener starts
            // acting.
            segmenter = Segmenter(context)
            pager[0] = Segmenter.SegmentItem(
                context.getString(R.string.setting_data_chat_all), null)
            segmenter?.addSegment(pager[0])
            pager[1] = Segmenter.SegmentItem(
                context.getString(R.string.network_usage_mobile), null)
            segmenter?.addSegment(pager[1])
            pager[2] = Segmenter.SegmentItem(
                context.getString(R.string.setting_data_net_wifi), null)
            segmenter?.addSegment(pager[2])
            // The lists are created before the listener is set, because the listener touches
            // allUsage, mobileUsage and wifiUsage.
            initUsageViews()
            segmenter?.setOnSegmentSelectedListener(object : Segmenter.OnSegmentSelectedListener {
              override fun onSegmentUnselected(it: Segmenter.SegmentItem) {}
              // Shows the list for the picked segment and rewrites the title tip with a reset time
              // formatted as "yyyyMMdd HH:mm". Network 0's reset date is used for the mobile
              // segment, network 1's for the others.
              override fun onSegmentSelected(e: Segmenter.SegmentItem) {
                when (e.position) {
                    0 -> {
                        allUsage.visibility = View.VISIBLE
                        mobileUsage.visibility = View.GONE
                        wifiUsage.visibility = View.GONE
                        val time = TrafficStatsManager.getInstance().getResetDate(1)
                        val s = LastSeenTimeUtils.formatTime(time, "yyyyMMdd HH:mm")
                        titleView.setUsageText(context.getString(R.string.network_usage_tip, s))
                    }

                    1 -> {
                        allUsage.visibility = View.GONE
                        mobileUsage.visibility = View.VISIBLE
                        wifiUsage.visibility = View.GONE
                        val time = TrafficStatsManager.getInstance().getResetDate(0)
                        val s = LastSeenTimeUtils.formatTime(time, "yyyyMMdd HH:mm")
                        titleView.setUsageText(context.getString(R.string.network_usage_mobile_tip, s))

                    }

                    2 -> {
                        allUsage.visibility = View.GONE
                        mobileUsage.visibility = View.GONE
                        wifiUsage.visibility = View.VISIBLE
                        val time = TrafficStatsManager.getInstance().getResetDate(1)
                        val s = LastSeenTimeUtils.formatTime(time, "yyyyMMdd HH:mm")
                        titleView.setUsageText(context.getString(R.string.network_usage_wifi_tip, s))
                    }
                }
                // Set before reloadUsage so that the new sort order and chart total use the
                // segment just picked.
                selectedIndex = e.position
                reloadUsage()
              }
            })
            // Full-width band drawn behind the segmenter while it is pinned; the scroll listener
            // controls its visibility and vertical offset.
            backView = object : FrameLayout(context) {
                /**
                 *  构造函数
                 */
                init {
                    // FrameLayout does not call onDraw by default; without this, the band would
                    // stay blank.
                    setWillNotDraw(false)
                }

                /**
                 * 重新绘制视图
                 */
                override fun onDraw(canvas: Canvas?) {
                    super.onDraw(canvas)
                    ScalarView.resetPaint()
                    ScalarView.getPaint().color = ContextCompat.getColor(context,
                        R.color.color_ffffffff_ff212121)
                    // Fills the band's full width to a height of getDp78().
                    canvas?.drawRect(0f, 0f,
                        measuredWidth.toFloat(), BaseLayout.getDp78().toFloat(), ScalarView.getPaint())
                    // Draws a one-dp strip in a second colour along the bottom of the band, from
                    // getDp78() - getDp1() to getDp78().
                    ScalarView.getPaint().color = ContextCompat.getColor(context, R.color.color_26909399_26909399)
                    canvas?.drawRect(0f, (BaseLayout.getDp78() - BaseLayout.getDp1()).toFloat(),
                        measuredWidth.toFloat(), BaseLayout.getDp78().toFloat(), ScalarView.getPaint())
                }
            }
            // Starts hidden; the scroll listener shows it only once tab.top goes below zero.
            backView.visibility = View.GONE
            // backView is added before the segmenter, so the segmenter is drawn on top of the
            // band.
            addView(backView)
            this.addView(segmenter)
        }

        /**
         * Adds one row for item c to each of the three lists, in order. Each row shows the
         * relevant byte total, and when that total is above zero it also gets a percentage of l
         * and two hidden incoming and outgoing sub-rows. l is the grand total from reloadUsage,
         * which includes c, so a positive row total means l is positive too and the division
         * cannot be by zero.
         */
        private fun addUsageRow(c: NetUsageActivity.UsageItem, l: Long) {
            val view = StorageItemView(context)
            view.setIcon(getUsageIcon(c.getType()))
            view.setText(getUsageLabel(c.getType()))
            view.setSecondText(FormatUtils.formatSize(c.getTotal()))
            if (c.getTotal() > 0) {
                // For example, an item total of 250 with l = 1000 gives a percent of 0.25.
                view.setPercent(c.getTotal() * 1.0f / l, true)
                view.addSubItem(StorageItemView(context).apply {
                    visibility = View.GONE
                    thumb = true
                    setText(context.resources.getString(R.string.network_usage_incoming))
                    val drawable = ResourceCompat.getDrawable(
                        context, R.drawable.icon_storage_child_incoming)
                    ChatViewUtilities.colorize(drawable,
                        ContextCompat.getColor(context, R.color.color_ff000000_ffffffff))
                    setIcon(drawable)
                    setSecondText(FormatUtils.formatSize(c.getTotalReceived()))
                })
                view.addSubItem(StorageItemView(context).apply {
                    visibility = View.GONE
                    thumb = true
                    setText(context.resources.getString(R.string.network_usage_outgoing))
                    val drawable = ResourceCompat.getDrawable(
                        context, R.drawable.icon_storage_child_outgoing)
                    ChatViewUtilities.colorize(drawable,
                        ContextCompat.getColor(context, R.color.color_ff000000_ffffffff))
                    setIcon(drawable)
                    setSecondText(FormatUtils.formatSize(c.getTotalSent()))
                })
            }
            allUsage.addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            var v2 = StorageItemView(context).apply {
                setIcon(getUsageIcon(c.getType()))
                setText(getUsageLabel(c.getType()))
                setSecondText(FormatUtils.formatSize(c.getMobileTotal()))
            }
            // The mobile row is also divided by the overall total l, not by the mobile total, so
            // on the mobile list 250 mobile bytes out of 1000 overall shows as 0.25.
            if (c.getMobileTotal() > 0) {
                v2.setPercent(c.getMobileTotal() * 1.0f / l, true)
                v2.addSubItem(StorageItemView(context).apply {
                    visibility = View.GONE
                    thumb = true
                    setText(context.resources.getString(R.string.network_usage_incoming))
                    val drawable = ResourceCompat.getDrawable(
                        context, R.drawable.icon_storage_child_incoming)
                    ChatViewUtilities.colorize(drawable,
                        ContextCompat.getColor(context, R.color.color_ff000000_ffffffff))
                    setIcon(drawable)
                    setSecondText(FormatUtils.formatSize(c.getMobileReceived()))
                })
                v2.addSubItem(StorageItemView(context).apply {
                    visibility = View.GONE
                    thumb = true
                    setText(context.resources.getString(R.string.network_usage_outgoing))
                    val drawable = ResourceCompat.getDrawable(
                        context, R.drawable.icon_storage_child_outgoing)
                    ChatViewUtilities.colorize(drawable,
                        ContextCompat.getColor(context, R.color.color_ff000000_ffffffff))
                    setIcon(drawable)
                    setSecondText(FormatUtils.formatSize(c.getMobileSent()))
                })
            }
            mobileUsage.addView(v2, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            v2 = StorageItemView(context).apply {
                setIcon(getUsageIcon(c.getType()))
                setText(getUsageLabel(c.getType()))
                setSecondText(FormatUtils.formatSize(c.getWifiTotal()))
            }
            // Wi-Fi row: same pattern, using the Wi-Fi sums and the same l.
            if (c.getWifiTotal() > 0) {
                v2.setPercent(c.getWifiTotal() * 1.0f / l, true)
                v2.addSubItem(StorageItemView(context).apply {
                    visibility = View.GONE
                    thumb = true
                    setText(context.resources.getString(R.string.network_usage_incoming))
                    val drawable = ResourceCompat.getDrawable(
                        context, R.drawable.icon_storage_child_incoming)
                    ChatViewUtilities.colorize(drawable,
                        ContextCompat.getColor(context, R.color.color_ff000000_ffffffff))
                    setIcon(drawable)
                    setSecondText(FormatUtils.formatSize(c.getWifiReceived()))
                })
                v2.addSubItem(StorageItemView(context).apply {
                    visibility = View.GONE
                    thumb = true
                    setText(context.resources.getString(R.string.network_usage_outgoing))
                    val drawable = ResourceCompat.getDrawable(
                        context, R.drawable.icon_storage_child_outgoing)
                    ChatViewUtilities.colorize(drawable,
                        ContextCompat.getColor(context, R.color.color_ff000000_ffffffff))
                    setIcon(drawable)
                    setSecondText(FormatUtils.formatSize(c.getWifiSent()))
                })
            }
            wifiUsage.addView(v2, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        }

        /**
         * Maps the type numbers set in reloadUsage to icons; a number outside 0 to 7 gives null.
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        private fun getUsageIcon(type: Int): Drawable? {
            return when (type) {
                0 -> ResourceCompat.getDrawable(context, R.drawable.icon_storage_message)
                1 -> ResourceCompat.getDrawable(context, R.drawable.icon_storage_video)
                2 -> ResourceCompat.getDrawable(context, R.drawable.icon_storage_music)
                3 -> ResourceCompat.getDrawable(context, R.drawable.icon_storage_audio)
                4 -> ResourceCompat.getDrawable(context, R.drawable.icon_storage_photo)
                5 -> ResourceCompat.getDrawable(context, R.drawable.icon_storage_file)
                6 -> ResourceCompat.getDrawable(context, R.drawable.icon_storage_call)
                7 -> ResourceCompat.getDrawable(context, R.drawable.icon_storage_sticker)
                else -> null
            }
        }

        /**
         * Labels follow the same type numbering as getUsageIcon; any other number gives null.
         */
        private fun getUsageLabel(type: Int): String? {
            return when (type) {
                0 -> context.getString(R.string.search_message)
                1 -> context.getString(R.string.setting_data_videos)
                2 -> context.getString(R.string.local_file_music_name)
                3 -> context.getString(R.string.local_file_type_audio)
                4 -> context.getString(R.string.setting_storage_photos)
                5 -> context.getString(R.string.setting_storage_files)
                6 -> context.getString(R.string.setting_privacy_notice)
                7 -> context.getString(R.string.local_file_type_sticker)
                else -> null
            }
        }

        /**
         * The "all" list shows until a segment is picked; the mobile and Wi-Fi lists start hidden,
         * as picking the first segment leaves them.
         */
        private fun initUsageViews() {
            allUsage = LinearLayout(context).apply {
                setBackgroundResource(R.color.color_ffffffff_ff212121)
                orientation = LinearLayout.VERTICAL
            }
            this.addView(allUsage)
            mobileUsage = LinearLayout(context).apply {
                setBackgroundResource(R.color.color_ffffffff_ff212121)
                orientation = LinearLayout.VERTICAL
                visibility = View.GONE
            }
            this.addView(mobileUsage)
            wifiUsage = LinearLayout(context).apply {
                setBackgroundResource(R.color.color_ffffffff_ff212121)
                orientation = LinearLayout.VERTICAL
                visibility = View.GONE
            }
            this.addView(wifiUsage)
        }

        /**
         * Clears all three lists and rebuilds them in the order of the given list, so row
         * positions always match the chart entries built from that list.
         */
        fun updateUsage(list: ArrayList<NetUsageActivity.UsageItem>, total: Long) {
            allUsage.removeAllViews()
            mobileUsage.removeAllViews()
            wifiUsage.removeAllViews()
            for (item in list) addUsageRow(item, total)
        }

        /**
         * Places the segmenter getDp40() in from the left and getDp16() from the top. The first
         * visible list goes getDp16() below the segmenter, and backView at the tab's origin.
         */
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            val space = BaseLayout.getDp16()
            var offset = space
            if (segmenter != null) {
                segmenter!!.layout(BaseLayout.getDp40(), offset, BaseLayout.getDp40() + segmenter!!.measuredWidth, segmenter!!.measuredHeight + offset)
                offset += segmenter!!.measuredHeight + BaseLayout.getDp16()
            }
            // The checks run in the same order as in onMeasure, so the list laid out here is the
            // one that was measured.
            if (allUsage.visibility == VISIBLE) {
                allUsage.layout(0, offset, allUsage.measuredWidth, allUsage.measuredHeight + offset)
            } else if (mobileUsage.visibility == VISIBLE) {
                mobileUsage.layout(0, offset, mobileUsage.measuredWidth, mobileUsage.measuredHeight + offset)
            } else if (wifiUsage.visibility == VISIBLE) {
                wifiUsage.layout(0, offset, wifiUsage.measuredWidth, wifiUsage.measuredHeight + offset)
            }
            if (backView.visibility == VISIBLE) {
                backView.layout(0, 0, backView.measuredWidth, backView.measuredHeight)
            }
        }

        /**
         * Height is getDp16(), plus the segmenter height (exactly getDp32()), plus getDp16(), plus
         * the visible list's height. With 16, 32 and a 400-high list, that is 464. backView is
         * measured but not counted, because it only overlaps the top.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val space = BaseLayout.getDp16()
            var total = space
            if (segmenter != null) {
                // The segmenter is narrower than the tab by getDp40() on each side, which matches
                // the x offset used in onLayout.
                segmenter!!.measure(BaseLayout.makeExactSpec(getMeasureSize(widthMeasureSpec) - BaseLayout.getDp40() * 2), BaseLayout.makeExactSpec(BaseLayout.getDp32()))
                total += segmenter!!.measuredHeight
            }
            if (allUsage.visibility == VISIBLE) {
                // An unspecified height lets the list grow to fit every row it holds.
                allUsage.measure(widthMeasureSpec, makeUnspecifiedSpec())
                total += space + allUsage.measuredHeight
            } else if (mobileUsage.visibility == VISIBLE) {
                mobileUsage.measure(widthMeasureSpec, makeUnspecifiedSpec())
                total += space + mobileUsage.measuredHeight
            } else if (wifiUsage.visibility == VISIBLE) {
                wifiUsage.measure(widthMeasureSpec, makeUnspecifiedSpec())
                total += space + wifiUsage.measuredHeight
            }
            if (backView.visibility == VISIBLE) {
                backView.measure(
                    BaseLayout.makeExactSpec(getMeasureSize(widthMeasureSpec)),
                    BaseLayout.makeExactSpec(BaseLayout.getDp78()))
            }
            setMeasuredDimension(getMeasureSize(widthMeasureSpec), total)
        }

        /**
         * Called from the chart with an entry index. Because both the chart and the lists were
         * built from the same sorted list, the index picks the matching row in the visible list.
         * An index with no child, or a child that is not a StorageItemView, is ignored.
         */
        fun refreshChild(index: Int) {
            val child = when {
                allUsage.visibility == VISIBLE -> allUsage.getChildAt(index)
                mobileUsage.visibility == VISIBLE -> mobileUsage.getChildAt(index)
                wifiUsage.visibility == VISIBLE -> wifiUsage.getChildAt(index)
                else -> null
            }
            if (child is StorageItemView) child.startHighlight()
        }

    }


    /**
     * Five fixed rows, one view type per position. Creating a row stores its view in the matching
     * activity field, which is how reloadUsage and the scroll listener reach these views.
     */
    inner class UsagePageAdapter: RecyclerView.Adapter<PageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            if (viewType == TYPE_TITLE) {
                titleView = TitleView(parent.context)
                return PageViewHolder(titleView)
            }
            if (viewType == TYPE_TIP) {
                val tip = AppCompatTextView(parent.context).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseLayout.getSp14().toFloat())
                    setTextColor(ContextCompat.getColor(parent.context,
                        R.color.color_ff909399_99ffffff))
                    text = parent.context.getString(R.string.network_usage_tip_02)
                }
                ChatViewUtilities.setPaddingDp(tip, 16, 8, 16, 8)
                return PageViewHolder(tip)
            }
            if (viewType == TYPE_TAB) {
                tab = Tab(parent.context)
                return PageViewHolder(tab)
            }
            // Creating the totals row posts another load, so the totals are filled once this view
            // exists, provided the tab is ready too.
            if (viewType == TYPE_TOTAL) {
                usageView = TotalUsageView(parent.context)
                BaseAndroidUtilities.runOnUiThread(pendingLoad)
                return PageViewHolder(usageView)
            }
            if (viewType == TYPE_RESET) {
                val reset = ResetView(parent.context)
                return PageViewHolder(reset)
            }
            // Positions without a known type get an empty View.
            return PageViewHolder(View(parent.context))
        }

        override fun getItemCount(): Int { return 5 }
        override fun getItemViewType(position: Int): Int { return position }
        /**
         * Nothing to bind: each view fills itself, and reloadUsage updates it directly.
         */
        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {}
    }

    class PageViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    /**
     * Header with the chart, title and tip stacked and centred. Its init creates the activity's
     * cacheChart, so the chart exists only once this row has been created.
     */
    inner class TitleView(context: Context): BaseLayout(context) {
        private var titleLabel: AppCompatTextView
        private var tipText: AppCompatTextView
        init {
            cacheChart = object : CacheChart(context) {
                override fun onItemSelected(index: Int, enabled: Boolean) {
                    if (enabled) {
                        if (!this@NetUsageActivity::tab.isInitialized) return
                        // A tap during the chart's animation does not highlight a row; a tap on a
                        // disabled entry or before the tab exists is also ignored.
                        if (!cacheChart.isAnimating) {
                            tab.refreshChild(index)
                        }
                    }
                }
            }
            this.addView(cacheChart)
            titleLabel = AppCompatTextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseLayout.getSp22().toFloat())
                setTextColor(ContextCompat.getColor(context, R.color.color_ff333333_ffffffff))
                text = context.getString(R.string.setting_data_network_usage)
            }
            this.addView(titleLabel)
            tipText = AppCompatTextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseLayout.getSp12().toFloat())
                setTextColor(ContextCompat.getColor(context, R.color.color_ff909399_99ffffff))
                // The initial tip uses network 1's reset date, the same as the "all" segment,
                // which is selected first.
                val time = TrafficStatsManager.getInstance().getResetDate(1)
                val s = LastSeenTimeUtils.formatTime(time, "yyyyMMdd HH:mm")
                text = context.getString(R.string.network_usage_tip, s)
            }
            this.addView(tipText)
        }

        /**
         * Centred vertically stacked layout: the chart starts at getDp48(), then the title
         * getDp8() below it, then the tip getDp6() below that. With a 200-high chart, the title's
         * top is 48 + 200 + 8 = 256.
         */
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            var y = BaseLayout.getDp48()
            if (cacheChart.visibility == VISIBLE) {
                val x = (measuredWidth - cacheChart.measuredWidth) shr 1
                cacheChart.layout(x, y, x + cacheChart.measuredWidth,
                    y + cacheChart.measuredHeight)
                y += cacheChart.measuredHeight
            }
            if (titleLabel.visibility == VISIBLE) {
                y += BaseLayout.getDp8()
                var x = (measuredWidth - titleLabel.measuredWidth) shr 1
                titleLabel.layout(x, y, x + titleLabel.measuredWidth, y + titleLabel.measuredHeight)
                y += titleLabel.measuredHeight
            }
            if (tipText.visibility == VISIBLE) {
                y += BaseLayout.getDp6()
                val x = (measuredWidth - tipText.measuredWidth) shr 1
                tipText.layout(x, y, x + tipText.measuredWidth, y + tipText.measuredHeight)
            }
        }
        /**
         * Height matches onLayout: getDp48(), plus a fixed getDp200() square chart, plus each
         * visible text with its gap.
         */
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            var total = BaseLayout.getDp48()
            if (cacheChart.visibility == VISIBLE) {
                cacheChart.measure(
                    BaseLayout.makeExactSpec(BaseLayout.getDp200()),
                    BaseLayout.makeExactSpec(BaseLayout.getDp200()))
                total += cacheChart.measuredHeight
            }
            if (titleLabel.visibility == VISIBLE) {
                titleLabel.measure(widthMeasureSpec, heightMeasureSpec)
                total += BaseLayout.getDp8() + titleLabel.measuredHeight
            }
            if (tipText.visibility == VISIBLE) {
                tipText.measure(widthMeasureSpec, heightMeasureSpec)
                total += BaseLayout.getDp6() + tipText.measuredHeight
            }
            setMeasuredDimension(getMeasureSize(widthMeasureSpec), total)
        }

        fun setUsageText(sequence: CharSequence?) {
            tipText.text = sequence
        }
    }

    /**
     * Section under the list that shows bytes received and sent across both networks; it is filled
     * by reloadUsage through setTotals.
     */
    inner class TotalUsageView(context: Context): BaseLayout(context) {
        private var titleLabel: AppCompatTextView
        private var incomingView: StorageItemView
        private var outgoingView: StorageItemView
        init {
            titleLabel = AppCompatTextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseLayout.getSp14().toFloat())
                setTextColor(ContextCompat.getColor(context, R.color.color_ff909399_99ffffff))
                ViewUtils.setFakeBold(this)
            }
            ChatViewUtilities.setPaddingDp(titleLabel, 16, 8, 16, 8)
            titleLabel.text = context.resources.getString(R.string.network_usage_title)
            this.addView(titleLabel)
            incomingView = StorageItemView(context).apply {
                setText(context.resources.getString(R.string.network_usage_incoming))
                // Placeholder text until the first reloadUsage that runs with the tab ready.
                setSecondText("0 B")
                setBackgroundResource(R.color.color_ffffffff_ff212121)
                setIcon(ContextCompat.getDrawable(context, R.drawable.icon_storage_incoming))
            }
            this.addView(incomingView)
            outgoingView = StorageItemView(context).apply {
                setText(context.resources.getString(R.string.network_usage_outgoing))
                setSecondText("0 B")
                setBackgroundResource(R.color.color_ffffffff_ff212121)
                setIcon(ContextCompat.getDrawable(context, R.drawable.icon_storage_outgoing))
            }
            this.addView(outgoingView)
        }

        /**
         * Stacks the title and the two rows at x = 0, starting getDp10() from the top; a hidden
         * child takes no space.
         */
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            var y = BaseLayout.getDp10()
            if (titleLabel.visibility == VISIBLE) {
                titleLabel.layout(0, y, titleLabel.measuredWidth, y + titleLabel.measuredHeight)
                y += titleLabel.measuredHeight
            }
            if (incomingView.visibility == VISIBLE) {
                incomingView.layout(0, y, incomingView.measuredWidth, y + incomingView.measuredHeight)
                y += incomingView.measuredHeight
            }
            if (outgoingView.visibility == VISIBLE) {
                outgoingView.layout(0, y, outgoingView.measuredWidth, y + outgoingView.measuredHeight)
            }
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            var total = BaseLayout.getDp10()
            if (titleLabel.visibility == VISIBLE) {
                titleLabel.measure(widthMeasureSpec, heightMeasureSpec)
                total += titleLabel.measuredHeight
            }
            if (incomingView.visibility == VISIBLE) {
                incomingView.measure(widthMeasureSpec, heightMeasureSpec)
                total += incomingView.measuredHeight
            }
            if (outgoingView.visibility == VISIBLE) {
                outgoingView.measure(widthMeasureSpec, heightMeasureSpec)
                total += outgoingView.measuredHeight
            }
            setMeasuredDimension(getMeasureSize(widthMeasureSpec), total)
        }

        /**
         * Received and sent are the grand totals across every type and both networks.
         */
        fun setTotals(incoming: Long, outgoing: Long) {
            incomingView.setSecondText(FormatUtils.formatSize(incoming))
            outgoingView.setSecondText(FormatUtils.formatSize(outgoing))
        }
    }

    /**
     * Bottom row with a reset button; it clears the counters for both networks after the dialog
     * confirms.
     */
    inner class ResetView(context: Context): BaseLayout(context) {
        private var resetButton: AppCompatTextView
        init {
            resetButton = AppCompatTextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, BaseLayout.getSp14().toFloat())
                setBackgroundColor(ContextCompat.getColor(context, R.color.color_ffffffff_ff212121))
                setTextColor(
                    ContextCompat.getColor(context, R.color.color_day_ff5454)
                )
                gravity = Gravity.CENTER
                text = context.getString(R.string.setting_data_net_reset)
            }
            this.addView(resetButton)
            resetButton.setOnClickListener { view -> onResetClick(view) }
        }

        private fun onResetClick(v: View) {
            // The counters are cleared only in the dialog's callback, so the counters stay as they
            // are unless the dialog calls it.
            NetStatsResetDialog(v.context).showResetStatsDialog {
                resetStatsAndReload()
            }
        }

        private fun resetStatsAndReload() {
            // Clears network 0 (mobile) and network 1 (Wi-Fi) before reloading, so the reload
            // reads the counters after the reset.
            for (networkId in 0..1) {
                TrafficStatsManager.getInstance().resetStats(networkId)
            }
            reloadUsage()
        }

        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
            // Places the button getDp48() from the bottom. The view's height is getDp48() * 2 +
            // getDp56(), so the button ends up getDp48() from the top as well: with 48 and 56, y =
            // 152 - 56 - 48 = 48.
            val y = measuredHeight - resetButton.measuredHeight - BaseLayout.getDp48()
            resetButton.layout(0, y, resetButton.measuredWidth, y + resetButton.measuredHeight)
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val width = getMeasureSize(widthMeasureSpec)
            resetButton.measure(BaseLayout.makeExactSpec(width),
                BaseLayout.makeExactSpec(BaseLayout.getDp56()))
            setMeasuredDimension(width, BaseLayout.getDp48() * 2 + BaseLayout.getDp56())
        }
    }
}
