/*
 * Wraps image picking, uploading and download-and-display for alternate photos behind three
 * internal entry points. An upload sends a local file through `PhotoUploadTask` and turns the two
 * resulting download tasks into a `BasicInfo`, or passes null on failure. A load downloads by the
 * profile's uid, using a key decoded from the profile's email field. It then shows the result
 * circle-cropped through Glide, but only if the view's tag still holds that uid. The picker dialog
 * is set up for a single cropped image that is not saved to the album.
 */
package com.im.setting.privacy.ui

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.zenlenix.database.UserRecord
import com.zenlenix.utils.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.im.R
import com.im.common.ktx.decodeBase64
import com.im.common.ktx.encodeBase64
import com.im.common.media.HeadImageManager
import com.im.common.media.PhotoUploadTask
import com.im.common.media.file.fileupdownload.DownloadTask
import com.im.common.media.file.fileupdownload.FileTranslateHelper
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener
import com.im.common.media.picker.PickImageDialog
import com.im.contact.utils.ContactUtils

internal object AlternativePhotoUtils {
    fun showHeadImageOptions(context: Context, pickerRequestCode: Int, onClick: (() -> Unit)?) {
        showHeadImageDialog(context, pickerRequestCode, onClick)
    }

    /**
     * `cb` receives null when the upload fails or when either download task is missing.
     */
    fun uploadHeadImage(userId: Long, filePath: String, cb: (UserRecord.BasicInfo?) -> Unit) {
        uploadImage(userId, filePath, cb)
    }

    fun loadAlternativePhoto(view: ImageView, userId: Long, data: UserRecord.UserDetail) {
        loadImage(view, userId, data)
    }

    /**
     * 上传头像
     * @param userId 用户id
     * @param uri 本地头像图片路径
     * @param callBack 上传回调
     */
    private fun uploadImage(userId: Long, uri: String, callBack: (UserRecord.BasicInfo?) -> Unit) {
        PhotoUploadTask(userId, uri, object : PhotoUploadTask.UploadCallback() {
            override fun onSuccess9(data: DownloadTask?, low: DownloadTask?, name: String?, url: String?) {
                if (data == null || low == null) {
                    callBack.invoke(null)
                    return
                }
                // The low task goes first and the full task second, each with its file id, the
                // literal "5" and its Base64-encoded key. A null key stays null.
                val basic = UserRecord.BasicInfo(
                    low.fileId, "5", low.key?.encodeBase64(),
                    data.fileId, "5", data.key?.encodeBase64()
                )
                callBack.invoke(basic)
            }

            override fun onFail2(err: String?) {
                LogUtils.error("BF109", "failed to upload image, err=${err}")
                callBack.invoke(null)
            }
        }).upload()
    }

    private fun loadImage(imageView: ImageView, userId: Long, data: UserRecord.UserDetail) {
        val uid = data.profile?.uid
        // Without a uid the view is left untouched, and its tag is not updated either.
        if (uid.isNullOrEmpty()) {
            return
        }

        // Decoding returns null when the email field is null, and that null is passed on as the
        // download key.
        val key = data.profile?.email?.decodeBase64()
        val savePath = HeadImageManager.getInstance().obtainStorageHeaderCachePathForCurrentUser(userId, uid)
        // The uid is stored in the tag before the download starts so that a late callback can tell
        // whether the view has since been rebound.
        imageView.tag = uid
        FileTranslateHelper.downloadWithKeys(userId, uid, null, savePath, null, key, 5, object : FileDownloadListener() {
            override fun onSuccess(info: DownloadTask) {
                // Results that arrive after the hosting activity is gone are dropped.
                if (ContactUtils.isActivityGone(imageView.context as Activity)) {
                    return
                }
                val curUrl = info.fileId
                val viewUrl = imageView.tag as? String
                // For example, suppose the view was bound to uid A, recycled and rebound to B, and
                // A's download then finishes. The tag holds B, so A's image is discarded.
                if (!TextUtils.equals(curUrl, viewUrl)) {
                    return
                }

                // Glide is started through `post` so it runs on the view's UI thread, and the
                // default avatar is shown until the image is ready.
                imageView.post {
                    val options = RequestOptions.bitmapTransform(CircleCrop())
                        .placeholder(R.drawable.im_avatar_default)
                    Glide.with(imageView.context)
                        .load(info.savePath)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .apply(options)
                        .into(imageView)
                }
            }

            // Progress and failures are ignored, so on failure the view keeps whatever it was
            // showing before.
            override fun onProgress(info: DownloadTask, currentSize: Long, totalSize: Long, speed: Long) {
            }

            override fun onFail(info: DownloadTask, status: Int, e: String) {
            }
        })
    }

    private fun showHeadImageDialog(context: Context, requestCode: Int, onClick: (() -> Unit)? = null) {
        val options = PickImageDialog.PickOptions()
        options.titleRes = R.string.set_head_image
        options.needCrop = true
        options.multiSelect = false
        options.saveAlbum = false
        // The boolean flag and the click listener are passed only when `onClick` is given, and the
        // listener simply invokes it.
        PickImageDialog.showWithListener(
            context, requestCode, options, onClick != null,
            if (onClick != null) View.OnClickListener { onClick.invoke() } else null
        )
    }
}
