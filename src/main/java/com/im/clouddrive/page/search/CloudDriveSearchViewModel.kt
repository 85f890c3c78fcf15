/*
 * Backs the cloud drive search screen. A search call goes through the proxy model, which skips
 * empty keys and otherwise runs the repository query inside submitTask, posting the rows to
 * searchResults. The location picker works in two steps. showLocationSelectDialog posts a single
 * root entry. addLocationSelectItem expands a chosen entry into its sorted subfolders and posts
 * them with the clicked position so the list can place them. Every LiveData is updated with
 * postValue from inside submitTask.
 */
package com.im.clouddrive.page.search

import androidx.lifecycle.MutableLiveData
import app.drive.getRootNodeId
import com.zenlenix.database.RowDriveNodeBean
import com.im.clouddrive.adapter.FilePreviewAdapter.FilePreviewBean
import com.im.clouddrive.page.CloudDriveBaseViewModel
import com.im.clouddrive.utils.sort.SortManager
import com.im.common.ktx.getStringWithArgs

class CloudDriveSearchViewModel : CloudDriveBaseViewModel<SearchUiModel>() {

    override val repository = SearchRepository()
    val searchResults = MutableLiveData<List<RowDriveNodeBean>>()
    val locationItems = MutableLiveData<ArrayList<FilePreviewBean>>()
    val locationSelectResult = MutableLiveData<Pair<List<FilePreviewBean>, Int>>()

    override fun createModel(): SearchUiModelProxy {
        return SearchUiModelProxy()
    }

    fun search(parameter: SearchParameter) {
        // proxyModel is nullable, so this does nothing until a model is set.
        proxyModel?.search(parameter)
    }

    inner class SearchUiModelProxy : SearchUiModel {
        override fun search(parameter: SearchParameter) {
            // A null or empty key returns before any task is submitted. The repository repeats the
            // same check.
            if (parameter.key.isNullOrEmpty()) return
            submitTask {
                searchResults.postValue(repository.search(parameter))
            }
        }

    }


    fun showLocationSelectDialog() {
        submitTask {
            val items = ArrayList<FilePreviewBean>()
            val rootCount = repository.countChildren(getRootNodeId())
            var rootFolderCount = 0L
            // Folder children are counted only when the root has any children. Otherwise the
            // expand flag stays false.
            if (rootCount > 0L) {
                rootFolderCount = repository.countFolderChildren(getRootNodeId())
            }
            // The root entry uses the marker id ITEM_ID_ROOT at depth 0. addLocationSelectItem
            // maps that marker back to getRootNodeId.
            items.add(
                FilePreviewBean(
                    "ITEM_ID_ROOT",
                    0,
                    com.im.R.drawable.drive_file_check_root_ic,
                    getStringWithArgs(com.im.R.string.drive_my_drive),
                    rootFolderCount > 0L,
                    rootCount
                )
            )
            locationItems.postValue(items)
        }
    }

    fun addLocationSelectItem(bean: FilePreviewBean, position: Int) {
        submitTask {
            val children = if (bean.id == "ITEM_ID_ROOT")
                repository.listFolderChildren(getRootNodeId())
            else
                repository.listFolderChildren(bean.id)
            // Orders the children by the current SortManager.sortType before they are mapped.
            SortManager.sort(children, SortManager.sortType, null)
            val items = ArrayList<FilePreviewBean>(children.size)
            // Each child sits one level below the clicked entry, so a root child gets depth 1. It
            // is expandable only if it has subfolders.
            children.forEach {
                items.add(
                    FilePreviewBean(
                        it.node_id,
                        bean.depth + 1,
                        com.im.R.drawable.ic_file_folder,
                        it.name,
                        it.childFolderCount > 0L,
                        it.childCount
                    )
                )
            }
            // A folder with no subfolders posts nothing, so observers see no update for it.
            if (items.isNotEmpty()) locationSelectResult.postValue(Pair(items, position))
        }
    }

}
