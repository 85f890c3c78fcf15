/*
 * Pages through a history search as the list scrolls: near the end of the list it asks the
 * fragment's current search task for the next page, then sets the adapter's load state from
 * whether more data remains and whether the list can scroll.
 */
package com.im.search.glob

import androidx.recyclerview.widget.RecyclerView
import com.im.chat.chathistorycontent.HistoryFileFragment
import com.im.chat.chathistorycontent.sharemedia.ShareMediaRecyclerView

class HistoryFileScrollListener constructor(var fragment: HistoryFileFragment, var recyclerView: ShareMediaRecyclerView) : RecyclerView.OnScrollListener() {
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        fragment.searchTask?.let {
            val adapter = fragment.adapter
            val metaInfo = it.metaInfo

            //还有数据未加载
            if (it.metaInfo.hasMoreServerData && !metaInfo.loading) {
                val childCount = rv.childCount
                // With no visible children there is no last position to measure, so the event is
                // ignored and the load state below stays as it was.
                if (childCount <= 0) {
                    return
                }
                val lastPosition = rv.getChildAdapterPosition(rv.getChildAt(childCount - 1))
                val itemCount = adapter.getItemCount()
                // Loads when the last visible child is within 16 of the item count; with 50 items,
                // positions 34 and later trigger it, and the loading flag above blocks a second
                // request.
                if (lastPosition >= itemCount - 16.0) {
                    it.search(true) { result -> fragment.applySearchResults(result) }
                }
            }
            // Set on every scroll event: 1 while more data is reported, otherwise 2 if the list
            // scrolls either way and -1 if it does not scroll.
            if (metaInfo.hasMoreServerData == true) {
                adapter.setLoadState(1)
            } else {
                if (recyclerView.canScrollVertically(-1) || recyclerView.canScrollVertically(1)) {
                    adapter.setLoadState(2)
                } else {
                    adapter.setLoadState(-1)
                }
            }
        }
    }
}
