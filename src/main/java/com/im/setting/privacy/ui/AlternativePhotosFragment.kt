/*
 * Loads the current user's alterPhotos group, shows its entries in the adapter, and lets the user
 * add, replace, remove or edit photos or toggle the group's enabled flag. Adding and replacing go
 * through the image picker, upload and onActivityResult, while editing goes through the alert
 * settings screen and its result. Each flow first changes the shared alterPhotos object in place,
 * then sends the whole group through syncAlterPhotos. The adapter is refreshed only after the
 * server reports success. selectedPosition carries the clicked row from the click handler to the
 * later activity result.
 */
package com.im.setting.privacy.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.BaseActivity
import com.zenlenix.database.UserRecord
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.main.CurrentUser
import com.im.setting.laboratory.UserFeatures
import com.im.setting.privacy.PrivacyRangeHelper
import com.im.user.uinfo.UserAccountManager2
import im.feature.Feature

class AlternativePhotosFragment : Fragment(R.layout.fragment_alternative_photos),
    AlternativePhotoAdapter.AlternativePhotoListener {

    companion object {
        /**
         * Internal so AddPhotoClickListener can use it; the three codes tell onActivityResult
         * which flow has returned.
         */
        internal const val REQUEST_ADD_PHOTO = 1024
        private const val REQUEST_REPLACE_PHOTO = 1025
        private const val REQUEST_EDIT_PHOTO = 1026
        /**
         * PhotoCountObserver hides the add button once the adapter holds this many items.
         */
        internal const val MAX_PHOTO_COUNT = 5
    }

    private val userId = CurrentUser.getUserId()
    internal val adapter: AlternativePhotoAdapter = AlternativePhotoAdapter(userId, this)
    /**
     * Set in onViewCreated, which returns before setting it when the feature is off.
     */
    private lateinit var alterPhotos: UserRecord.UserDetailGroup
    private var isSyncing = false
    private var pendingSync = false
    /**
     * -1 until a photo or description is clicked; onActivityResult reads it to pick the entry to
     * replace or edit.
     */
    private var selectedPosition: Int = -1

    /**
     * Only one sync runs at a time. A call made while another is in flight returns at once and
     * is sent again once the running one finishes.
     */
    @Synchronized
    private fun syncAlterPhotos(alterPhotos: UserRecord.UserDetailGroup) {
        // Calls are merged, so three calls during one running update lead to a single resend.
        if (isSyncing) {
            pendingSync = true
            return
        }
        isSyncing = true
        LogUtils.debug("BF109", "sync alter photos, size = ${alterPhotos.entries?.size}")
        val uinfoManager = UserAccountManager2.getInstance()
        uinfoManager.updateUserById(userId, alterPhotos, false) { b, _ ->
            val resend = synchronized(this) {
                isSyncing = false
                val pending = pendingSync
                pendingSync = false
                pending
            }
            if (resend) {
                // Every caller passes the fragment's own alterPhotos object, so the resend carries
                // all edits made meanwhile. The loading dialog stays up until the last update
                // ends.
                syncAlterPhotos(alterPhotos)
                return@updateUserById
            }
            PopTipUtils.dismissLoadingDialogAsync()
            LogUtils.info("BF109", "on alter photos sync finished: $b")
            if (b && !isDetached) {
                // A copy is stored, so later edits to alterPhotos.entries do not reach the adapter
                // until the next successful sync.
                adapter.photos = alterPhotos.entries?.toList()
            }
        }
    }

    override fun onPhotoClick(item: UserRecord.UserDetail, position: Int) {
        if (isDetached) return
        selectedPosition = position
        // The callback is the remove action; it drops the entry at position and syncs.
        AlternativePhotoUtils.showHeadImageOptions(
            requireContext(), REQUEST_REPLACE_PHOTO) {
            if (isDetached) return@showHeadImageOptions
            PopTipUtils.showActivityLoadingDialog(requireActivity() as BaseActivity)
            val entries = alterPhotos.entries?.toMutableList() ?: arrayListOf()
            // An out-of-range position leaves the list unchanged, but the group is still synced.
            if (position in entries.indices) entries.removeAt(position)
            alterPhotos.entries = entries
            syncAlterPhotos(alterPhotos)
        }
    }

    override fun onDescClick(item: UserRecord.UserDetail, position: Int) {
        if (isDetached) return
        selectedPosition = position
        // The result comes back to onActivityResult under REQUEST_EDIT_PHOTO.
        PrivacyRangeHelper.startPhotoAlertSetting(requireActivity(), REQUEST_EDIT_PHOTO, item)
    }

    override fun onShowToNonContactChanged(isSaved: Boolean) {
        if (isDetached) return
        PopTipUtils.showActivityLoadingDialog(requireActivity() as BaseActivity)
        // Only the flag changes; the entries are sent unchanged.
        alterPhotos.enabled = isSaved
        syncAlterPhotos(alterPhotos)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (isDetached) return
        // Skips results when onViewCreated returned early and never loaded the group.
        if (!::alterPhotos.isInitialized) return
        if (resultCode != Activity.RESULT_OK) return
        // && binds tighter than ||, so an add always passes. A replace passes only for a valid
        // row: with 3 entries, selectedPosition 3 fails here and also misses the edit branch, so
        // nothing happens.
        if (requestCode == REQUEST_ADD_PHOTO ||
            requestCode == REQUEST_REPLACE_PHOTO &&
            selectedPosition in (alterPhotos.entries?.indices ?: IntRange.EMPTY)) {
            // A missing path returns before any loading dialog is shown.
            val filePath = data?.getStringExtra("file_path") ?: return
            LogUtils.debug("BF109", "get alter photo path:$filePath")
            PopTipUtils.showActivityLoadingDialog(requireActivity() as BaseActivity)
            AlternativePhotoUtils.uploadHeadImage(userId, filePath) { uploadResult ->
                LogUtils.debug("BF109", "on alter photo uploaded:${uploadResult != null}")
                // A failed upload only closes the dialog; the list is left unchanged.
                if (uploadResult == null) {
                    PopTipUtils.dismissLoadingDialogAsync()
                    return@uploadHeadImage
                }
                // Entries are read again after the upload, so edits made while it ran are kept.
                val entries = alterPhotos.entries?.toMutableList() ?: arrayListOf()
                if (requestCode == REQUEST_ADD_PHOTO) {
                    entries.add(UserRecord.UserDetail(uploadResult))
                } else {
                    val oldValue = entries.getOrNull(selectedPosition)
                    // Only the image changes; the friend, group and label lists of the old entry
                    // are copied into the new one.
                    entries[selectedPosition] = UserRecord.UserDetail(uploadResult,
                        oldValue?.friendIds?.toMutableList(),
                        oldValue?.groupIds?.toMutableList(),
                        oldValue?.labels?.toMutableList())
                }
                alterPhotos.entries = entries
                syncAlterPhotos(alterPhotos)
            }
        } else if (requestCode == REQUEST_EDIT_PHOTO) {
            val newEntries = PrivacyRangeHelper.buildUpdatedAlerts(
                    selectedPosition, data, alterPhotos) ?: return
            alterPhotos.entries = newEntries
            PopTipUtils.showActivityLoadingDialog(requireActivity() as BaseActivity)
            syncAlterPhotos(alterPhotos)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val accountFeatures = UserFeatures.forUser(userId)
        // 如果没有打开替身照片
        if (!accountFeatures.isEnabled(Feature.ALTERNATIVE_PHOTOS)) {
            // Hides the whole section, and no adapter or listeners are set up.
            view.isVisible = false
            return
        }
        val alternativePhotosRV = view.findViewById<RecyclerView>(R.id.alternativePhotos)
        alternativePhotosRV.adapter = adapter
        alternativePhotosRV.itemAnimator = null
        view.findViewById<View>(R.id.addAlternativePhoto)
            .setOnClickListener(AddPhotoClickListener(300L, this))
        val uInfo = UserAccountManager2.getInstance().getUserInfoById(userId)
        // A user with no saved group starts with an empty one.
        alterPhotos = uInfo.alterPhotos ?: UserRecord.UserDetailGroup()
        adapter.photos = alterPhotos.entries?.toList()
        val lifecycle = viewLifecycleOwner.lifecycle
        val photoCountObserver = PhotoCountObserver(view, this)
        // The observer must be registered to keep the add button's visibility in step with the
        // item count.
        adapter.registerAdapterDataObserver(photoCountObserver)
        // Drop the data observer together with the view lifecycle
        lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    adapter.unregisterAdapterDataObserver(photoCountObserver)
                    source.lifecycle.removeObserver(this)
                }
            }
        })
    }
}
