/*
 * Gives each file category a drawable icon, a localized display label and a short lowercase type
 * key. getName fetches the label from resources through ApplicationUtil.getResources2() on every
 * call, while getTypeString returns a fixed key, or null for folders.
 */
package com.im.clouddrive

import com.zenlenix.utils.ApplicationUtil
import com.im.R

enum class SelectItemType(val icon: Int) {
    PDF(R.drawable.category_pdf_icon),
    DOCS(R.drawable.category_docs_icon),
    EXCEL(R.drawable.category_excel_icon),
    PHOTO(R.drawable.category_photo_icon),
    /**
     * MEDIA reuses the photo icon, so PHOTO and MEDIA look alike and differ only by label.
     */
    MEDIA(R.drawable.category_photo_icon),
    VIDEO(R.drawable.category_video_icon),
    AUDIO(R.drawable.category_audio_icon),
    APK(R.drawable.category_apk_icon),
    ARCHIVE(R.drawable.category_archive_icon),
    FOLDER(R.drawable.ic_file_folder),
    OTHER(R.drawable.category_other_icon),
    /**
     * FILE reuses the docs icon and NEW_FOLDER the folder icon.
     */
    FILE(R.drawable.category_docs_icon),
    NEW_FOLDER(R.drawable.ic_file_folder);

    /**
     * The when covers all thirteen constants with no else, so adding a constant fails compilation
     * until it gets a label here.
     */
    fun getName():String{
        return when(this){
            PDF -> ApplicationUtil.getResources2().getString(R.string.drive_fdf)
            DOCS -> ApplicationUtil.getResources2().getString(R.string.drive_docs)
            EXCEL -> ApplicationUtil.getResources2().getString(R.string.drive_form)
            PHOTO -> ApplicationUtil.getResources2().getString(R.string.drive_image)
            VIDEO -> ApplicationUtil.getResources2().getString(R.string.drive_videos)
            AUDIO -> ApplicationUtil.getResources2().getString(R.string.drive_audios)
            APK -> ApplicationUtil.getResources2().getString(R.string.drive_apk)
            ARCHIVE -> ApplicationUtil.getResources2().getString(R.string.drive_archive)
            MEDIA -> ApplicationUtil.getResources2().getString(R.string.media)
            FOLDER -> ApplicationUtil.getResources2().getString(R.string.drive_folders)
            OTHER -> ApplicationUtil.getResources2().getString(R.string.drive_others)
            FILE -> ApplicationUtil.getResources2().getString(R.string.drive_local_files)

            NEW_FOLDER -> {
                ApplicationUtil.getResources2().getString(R.string.drive_new_folder)
            }

        }
    }

    /**
     * 获取类型字符串
     */
    fun getTypeString(): String? {
        // The else branch maps MEDIA, OTHER, FILE and NEW_FOLDER to "unknown", and any new
        // constant silently joins them.
        return when (this) {
            PDF -> "pdf"
            DOCS -> "doc"
            EXCEL -> "xls"
            PHOTO -> "image"
            VIDEO -> "video"
            AUDIO -> "music"
            APK -> "apk"
            ARCHIVE -> "compress"
            // FOLDER is the only case returning null, so callers must handle a null key.
            FOLDER -> null // 文件夹不分类
            else -> "unknown"
        }
    }

}
