/*
 * Connects a search field, a one-column list and CloudDriveSearchViewModel. Each edit stores the
 * trimmed text in one reused SearchParameter and calls search. Each value posted to searchResults
 * replaces the adapter's data.
 */
package com.im.clouddrive.page.search

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.clouddrive.adapter.DriveNodeAdapter
import com.im.clouddrive.page.CloudDriveBaseActivity
import com.im.clouddrive.page.home.CloudDriveHomeActivity

/**
 * Searches the drive by name. Each change of the key runs the view model's search and the hits
 * fill the list; a folder opens in the drive, and in select mode a picked file ends the search.
 */
class CloudDriveSearchActivity : CloudDriveBaseActivity<CloudDriveSearchViewModel>() {

    private val adapter = DriveNodeAdapter()
    /**
     * One parameter object serves every search; only its key is changed here.
     */
    private val parameter = SearchParameter()

    override fun getLayoutId(): Int = R.layout.activity_cloud_drive_search

    override fun createViewModel(): CloudDriveSearchViewModel = ViewModelProvider(this)
        .get(CloudDriveSearchViewModel::class.java)

    override fun initView() {
        val list = findViewById<RecyclerView>(R.id.search_result_list)!!
        // A span count of 1 lays the results out as a single column.
        adapter.attachToRecyclerView(list, GridLayoutManager(this, 1))
        adapter.setOnFolderOpenListener { CloudDriveHomeActivity.startWithNode(this, it.node_id) }
        // Only with INTENT_START_SELECT true does an item tap finish with RESULT_OK, and it puts
        // no data in the result.
        if (intent.getBooleanExtra("INTENT_START_SELECT", false)) {
            adapter.setOnItemClickListener {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        findViewById<EditText>(R.id.search_input)!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable gives a null key, and "  ab " gives "ab"; clearing the field
                // still runs a search with an empty key.
                parameter.key = s?.toString()?.trim()
                viewModel.search(parameter)
            }
        })
    }

    override fun bindViewModel() {
        super.bindViewModel()
        // Observing with this activity as owner delivers results only while it is started.
        viewModel.searchResults.observe(this) { adapter.setData(it) }
    }
}
