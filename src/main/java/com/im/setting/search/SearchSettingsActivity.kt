/*
 * Settings search screen that shows recent searches while the query is blank and swaps the
 * RecyclerView to a results adapter once the trimmed query has text. Text edits and the keyboard
 * search action both go through applySearchFilter, which picks the adapter and calls
 * viewModel.doSearch; LiveData observers then feed the recent, result and loading states back into
 * the views. Opening a setting records it as recent, routes to it, and sets finishOnResume so an
 * application-wide lifecycle callback closes this screen shortly after another activity resumes.
 * viewModel.init is only called from onPageEnterAnimEnd.
 */
package com.im.setting.search

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.database.Conversation
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.common.activity.BaseUI
import com.im.common.ktx.DelayLoading
import com.im.common.ktx.SingleViewAdapter
import com.im.common.ktx.createLoadingWithDelay
import com.im.common.ktx.getContextColor
import com.im.common.ktx.getContextDimenPixelSize
import com.im.common.view.LineDividerDecoration
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.notification.AppNotificationManager
import com.lorrotor.ui.fits.FitsMode

class SearchSettingsActivity : BaseUI() {

    private val viewModel by lazy {
        ViewModelProvider(this).get(SearchSettingsViewModel::class.java)
    }

    private val settingsList by lazy {
        findViewById<RecyclerView>(R.id.settingsList)
    }

    /**
     * Set by openSetting and consumed once by lifecycleCallbacks, which tells them when the routed
     * page has appeared.
     */
    private var finishOnResume = false

    /**
     * Pending delayed loading indicator; each loading emission cancels it first, so an old timer
     * can never show the view after loading has ended.
     */
    private var loadingTimer: DelayLoading? = null

    /**
     * Child 0 is the header row and child 1 is the recent-settings adapter; the recentSearches
     * observer finds the list adapter by that index 1, so the order must not change.
     */
    private val recentAdapter by lazy {
        ConcatAdapter(buildHeaderAdapter(), SearchableSettingAdapter(viewModel.uid, true, object : SearchableSettingAdapter.SettingInteraction{
            override fun onItemClick(item: SearchableSetting) {
                openSetting(item)
            }

            override fun onItemDelete(item: SearchableSetting) {
                viewModel.clearRecentSearch(item)
            }
        }))
    }

    /**
     * Result items have no delete action, so onItemDelete does nothing here.
     */
    private val searchAdapter by lazy {
        SearchableSettingAdapter(viewModel.uid, false, object : SearchableSettingAdapter.SettingInteraction {
            override fun onItemClick(item: SearchableSetting) = openSetting(item)

            override fun onItemDelete(item: SearchableSetting) {}
        })
    }

    /**
     * Registered on the Application, so it also sees other activities resume, not just this one.
     */
    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            if (finishOnResume) {
                finishOnResume = false//避免多次取消
                // The flag is cleared before the type check, so if this activity itself resumes
                // first, the pending close is dropped rather than kept for later.
                if (activity !is SearchSettingsActivity && !isFinishing && !isDestroyed) {
                    //延迟关闭此页面
                    window.decorView.postDelayed({
                        // The 500 ms delay lets the routed page show before this one goes;
                        // finishIfAlive checks again because the screen may have closed meanwhile.
                        finishIfAlive(this@SearchSettingsActivity)
                    }, 500)
                }
            }
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }

        private fun finishIfAlive(activity: SearchSettingsActivity) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                activity.finish()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_settings)

        findViewById<View>(com.dorlalor.im.R.id.cancel).setOnClickListener {
            finish()
        }
        // A null item animator makes adapter swaps and list updates appear without animation.
        settingsList.itemAnimator = null
        settingsList.adapter = recentAdapter
        settingsList.addItemDecoration(object : LineDividerDecoration(
            getContextDimenPixelSize(R.dimen.dp_52)
        ) {
            override fun shouldDrawDivider(position: Int, itemCount: Int): Boolean {
                return if(settingsList.adapter == recentAdapter){
                    // While recents are shown, position 0 (header) and position 1 (first recent
                    // item) get no divider; the results list keeps the default rule.
                    position != 0 && position != 1
                } else {
                    super.shouldDrawDivider(position, itemCount)
                }
            }
        })

        val clear = findViewById<View>(R.id.clear)
        val search = findViewById<EditText>(R.id.search)
        clear.setOnClickListener {
            // Setting empty text fires the TextWatcher, so this also switches back to the recent
            // list.
            search.setText("", TextView.BufferType.NORMAL)
        }

        search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                applySearchFilter()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        //处理软键盘上的搜索
        search.setOnEditorActionListener { v, actionId, event ->
            if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Re-runs the filter on the current text and returns true to consume the search
                // action.
                applySearchFilter()
                true
            } else {
                false
            }
        }
        search.requestFocus()

        viewModel.recentSearches.observe(this) { list ->
            val adapter = recentAdapter.adapters.getOrNull(1) as? SearchableSettingAdapter?
            adapter?.settings = list
            // Recents only control visibility while their adapter is attached; an empty recent
            // list hides the whole list instead of showing only the header.
            if(settingsList.adapter == recentAdapter) settingsList.visibility = if(list.isEmpty()) View.GONE else View.VISIBLE
        }

        viewModel.searchResults.observe(this) { list ->
            LogUtils.verbose(tag, "finish search, result: ${with(AppNotificationManager) { list.describeCollection() }}")
            // Results always make the list visible, and the empty view appears only when the
            // result list is empty.
            settingsList.visibility = View.VISIBLE
            searchAdapter.settings = list
            val emptyView = findViewById<View>(R.id.emptyView)
            emptyView.visibility = if(list.isEmpty()){
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        viewModel.loading.observe(this) { loading ->
            loadingTimer?.cancel()
            if(loading){
                loadingTimer = createLoadingWithDelay { activity, show ->
                    val loadingView = activity?.findViewById<View>(R.id.loadingView)
                    loadingView?.visibility = if(show) View.VISIBLE else View.GONE
                }
            }
        }

        // Paired with the unregister in onDestroy so the Application does not keep this activity's
        // callback.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseResources()
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    override fun openConversation(
        conversation: Conversation,
        mode: FitsMode?,
        beginId: Long,
        endId: Long,
        extra: String?
    ) {
        // Conversations are never opened from this screen; any call to this override throws.
        throw UnsupportedOperationException("do not start chat from this activity")
    }

    override fun onPageEnterAnimEnd() {
        // The user id comes from CurrentUser only after the enter animation ends, so searches and
        // recents load after that point.
        viewModel.init(CurrentUser.getUserId(), this)
    }

    /**
     * The label takes all spare width through weight 1, which pushes the clear text to the end;
     * tapping it calls clearRecentSearch with no argument.
     */
    private fun buildHeaderAdapter(): SingleViewAdapter {
        val horizontalLinearLayout = LinearLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.HORIZONTAL
            val horizontalPadding = getContextDimenPixelSize(R.dimen.dp_16)

            val verticalPadding = getContextDimenPixelSize(R.dimen.dp_8)
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

        }

        horizontalLinearLayout.addView(TextView(this).apply {
            text = getString(R.string.select_recent)
            isAllCaps = true
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getContextDimenPixelSize(R.dimen.sp_14).toFloat())
            setTextColor(getContextColor(R.color.prompt_text))
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            weight = 1f
        })

        horizontalLinearLayout.addView(TextView(this).apply {
            text = getString(R.string.clear_empty)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getContextDimenPixelSize(R.dimen.sp_14).toFloat())
            setTextColor(AppearanceManager.getThemeColorDefault())
            setOnClickListener{
                viewModel.clearRecentSearch()
            }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = getContextDimenPixelSize(R.dimen.dp_8)
        })

        return SingleViewAdapter(horizontalLinearLayout)
    }

    /**
     * Example: "  " trims to "", so searching is false and recents are shown; " wifi " trims to
     * "wifi", so the results adapter is shown.
     */
    private fun applySearchFilter() {
        findViewById<View>(R.id.emptyView).visibility = View.GONE
        val search = findViewById<EditText>(R.id.search)
        //keyword可能为空
        val keyword = search.text?.trim()?.toString()
        // TextUtils.isEmpty is true for both null and "", so a null keyword counts as not
        // searching.
        val searching = !TextUtils.isEmpty(keyword)
        findViewById<View>(R.id.clear).visibility = if(searching) View.VISIBLE else View.GONE

        val adapter = if(searching){
            searchAdapter
        } else {
            recentAdapter
        }
        // The adapter is only reassigned when it actually changes, not on every keystroke.
        if(settingsList.adapter != adapter){
            settingsList.adapter = adapter
            // The recentSearches observer only runs on a new emission, so the list has to be
            // hidden here when recents are missing or empty.
            if(adapter == recentAdapter) {
                //当切换回最近历史时，如果没有历史记录，应该立即隐藏视图
                val list = viewModel.recentSearches.value
                //列表未载入，要隐藏列表
                if(list.isNullOrEmpty()){
                    settingsList.visibility = View.GONE
                }
            }
        }
        // The keyword is passed on even when null or blank, so the results adapter and doSearch
        // also see the cleared state.
        searchAdapter.keyword = keyword
        viewModel.doSearch(keyword)
    }

    private fun openSetting(item: SearchableSetting){
        viewModel.recordRecentSearch(item)
        // The search is recorded before routing, so it shows up in recents even though this screen
        // is about to close.
        item.route(viewModel.uid, this)

        //其他页面恢复时再关闭此界面
        finishOnResume = true
    }

    companion object {
        @JvmStatic
        fun start(ctx: Activity) {
            val intent = Intent(ctx, SearchSettingsActivity::class.java)
            ctx.startActivity(intent)
            ctx.overridePendingTransition(0, 0)
        }
    }
}
