/*
 * Pairs each message category with a SearchApi full-text type and a string resource. The hint
 * property looks up that resource each time it is read.
 */
package com.im.search.model

import com.zenlenix.database.search.SearchApi
import com.zenlenix.utils.ApplicationUtil
import com.im.R
import java.io.Serializable

enum class MessageType(val type: SearchApi.FtsMsgType, private val hintResId: Int) : Serializable {
    FILE(SearchApi.FtsMsgType.allFile, R.string.history_content_file),
    LINK(SearchApi.FtsMsgType.allLinker, R.string.history_content_link),
    IMAGE(SearchApi.FtsMsgType.allImage, R.string.setting_data_photos),
    VIDEO(SearchApi.FtsMsgType.allVideo, R.string.privacy_videos),
    MUSIC(SearchApi.FtsMsgType.allMusic, R.string.local_file_music_name);

    val hint: String
        get() = ApplicationUtil.getResString(hintResId)
}
