/*
 * Backs the picture page of the chat-background settings: it loads wallpapers, shows them in a
 * list, and copies the chosen one into chatBackgroundConfig.picture before redrawing the preview.
 * Loaded results wait in wallPapers and selectedWallpaperId until both the data and the page are
 * ready, then bindPictures pushes them into the adapter. New pictures come from a permission
 * request, then the photo launcher, then onPicturePicked. A long press can delete a wallpaper and
 * may clear and save the background. Blur and picture type are exposed to the layout through
 * binding.fragment.
 */
package com.im.setting.appearance.ui

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.IdRes
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.PopTipUtils
import com.im.R
import com.im.common.ktx.EventCompat
import com.im.common.ktx.unregisterOnDestroy
import com.im.common.ktx.createLoadingForFragment
import com.im.common.ktx.getColorRes
import com.im.common.media.picker.activity.CardDelegate
import com.im.contact.view.BottomOptionsDialog
import com.im.databinding.ChatBgPictureBinding
import com.im.permission.AndroidMPermissionHelper
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.ChatBackgroundBean
import com.im.setting.appearance.hiResFileKey
import com.im.setting.appearance.toWallPaper
import im.WallPaper

class PictureModifierFragment : SettingChatBackgroundActivity2.BaseModifierFragment(),
    PictureWallpaperAdapter.WallPaperListener {

    private lateinit var binding: ChatBgPictureBinding
    private lateinit var pickPhotoLauncher: ActivityResultLauncher<CardDelegate.Param>

    /**
     * True while the count of non-preset wallpapers is below max_custom_picture_size. If the limit
     * were 5 and four custom pictures exist, it is true, and adding a fifth makes it false. The
     * adapter observer recomputes it on every change.
     */
    var canAddPicture = MutableLiveData(true)

    /**
     * Created on first use, which requires chatBackgroundConfig to be non-null at that moment
     * because of the !!. The observer is registered here, so canAddPicture tracks changes from the
     * start.
     */
    private val adapter: PictureWallpaperAdapter by lazy {
        PictureWallpaperAdapter(uid, chatBackgroundConfig!!, this).also {
            it.registerAdapterDataObserver(adapterDataObserver)
        }
    }

    /**
     * The adapter is lazy, so this object is already initialized by the time the adapter is
     * created and registers it.
     */
    private val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        private fun updateCanAddPicture() {
            canAddPicture.value = adapter.wallPaperList.orEmpty().filter { !it.preset }.size <
                    resources.getInteger(R.integer.max_custom_picture_size)
        }

        override fun onChanged() = updateCanAddPicture()

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = updateCanAddPicture()

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateCanAddPicture()

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateCanAddPicture()
    }

    /**
     * Result of the last loadWallpapers callback, kept so bindPictures can run later when the page
     * is entered. Null until the first load finishes.
     */
    private var wallPapers: List<WallPaper>? = null
    private var selectedWallpaperId: String? = null

    override fun onPageEnter() {
        super.onPageEnter()
        bindPictures()
    }

    override fun loadData() {
        super.loadData()
        loadPictures()
    }

    private fun loadPictures() {
        // Runs from both loadData and onViewCreated. Any call that passes both checks starts a
        // load.
        if (!isDataLoaded || !isAttachedAndAlive()) {
            return
        }

        val dialog = createLoadingForFragment()
        // The callback dismisses the loading dialog, stores the selected id and the list, and then
        // tries to bind.
        appearanceManager.loadWallpapers(AppearanceManager.isNightModeResources(resources)) { selectedId, wallPapers ->
            dialog.dismiss()
            this.wallPapers = wallPapers
            this.selectedWallpaperId = selectedId
            bindPictures()
        }
    }

    private fun bindPictures() {
        // If the page has not been entered yet, the stored data stays in the fields until
        // onPageEnter calls this again.
        if (!isAttachedAndAlive() || !isPageEntered) {
            return
        }
        adapter.setWallPapers(wallPapers.orEmpty())
        adapter.selectedWallpaperId = selectedWallpaperId
        // Gives -1 when wallPapers is null or no item matches the saved id. In that case nothing
        // scrolls and the config is left as it was.
        val selectedIdx = wallPapers?.indexOfFirst { TextUtils.equals(it.wallpaperId, selectedWallpaperId) } ?: -1
        if (selectedIdx != -1) {
            binding.pictureList.scrollToPosition(selectedIdx)
            // Default arguments apply: the preview is redrawn and the list selection is set, but
            // nothing is saved.
            applyWallpaper(wallPapers!![selectedIdx])
        }
    }

    private fun onPicturePicked(hiFileId: String?) {
        // An empty or null file id leaves the config and list unchanged.
        if (TextUtils.isEmpty(hiFileId) || chatBackgroundConfig == null) {
            return
        }
        chatBackgroundConfig?.picture?.path = hiFileId
        chatBackgroundConfig?.picture?.hiFileId = hiFileId
        // The config, now pointing at the picked file through both path and hiFileId, is turned
        // into a WallPaper. Its generated id is copied back so the config and the new list item
        // agree.
        chatBackgroundConfig?.let { it.toWallPaper(uid, null) }?.apply {
            chatBackgroundConfig?.picture?.wallpaperId = wallpaperId
            invalidateDrawable()
            adapter.addWallPaper(this)
            adapter.selectedWallpaperId = wallpaperId
            binding.pictureList.scrollToPosition(0)
        }
    }

    /**
     * A null wallPaper clears wallpaperId, hiFileId and path together. With refresh=false, the
     * redraw and the list selection are skipped. With save=true, saveBackground runs after any
     * redraw.
     */
    private fun applyWallpaper(wallPaper: WallPaper?, save: Boolean = false, refresh: Boolean = true) {
        chatBackgroundConfig?.picture?.wallpaperId = wallPaper?.wallpaperId
        chatBackgroundConfig?.picture?.hiFileId = wallPaper?.photoSet?.hiRes?.fileId
        chatBackgroundConfig?.picture?.path = wallPaper?.hiResFileKey(uid)

        if (refresh) {
            invalidateDrawable(save)
            if (adapter.selectedWallpaperId != wallPaper?.wallpaperId) {
                adapter.selectedWallpaperId = wallPaper?.wallpaperId
            }
        }
        if (save) {
            saveBackground()
        }
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE before opening the picker. A denial does nothing. The state
     * is checked again inside onGranted because the callback can arrive after the fragment has
     * gone.
     */
    fun pickPhoto() {
        if (!isAttachedAndAlive()) {
            return
        }
        AndroidMPermissionHelper.requestPermissions(requireContext(),
            object : AndroidMPermissionHelper.PermissionCallback {
                override fun onGranted(firstTime: Boolean) {
                    if (!isAttachedAndAlive()) {
                        return
                    }
                    // If launching fails, the error is shown in a toast and logged instead of
                    // being thrown.
                    try {
                        pickPhotoLauncher.launch(CardDelegate.Param())
                    } catch (e: Exception) {
                        Toast.makeText(requireContext(), R.string.sdcard_not_enough_head_error, Toast.LENGTH_LONG)
                            .show()
                        LogUtils.errorWithThrowable("BF109", "start pick photo failed", e)
                    }
                }

                override fun onDenied() {}
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * A tap only previews the wallpaper; saving happens elsewhere.
     */
    override fun onWallPaperSelected(wallPaper: WallPaper) {
        LogUtils.verbose("BF109", "select wallpaper ${wallPaper.wallpaperId}")
        applyWallpaper(wallPaper)
    }

    override fun onWallPaperLongPress(wallPaper: WallPaper, position: Int): Boolean {
        // Returning false leaves the long press unconsumed when there is no config to edit.
        if (chatBackgroundConfig == null) {
            return false
        }
        val chatBackgroundConfig = ChatBackgroundBean().apply {
            color = chatBackgroundConfig?.color
            picture = chatBackgroundConfig?.picture?.clone()
            picture.wallpaperId = wallPaper.wallpaperId
            picture.hiFileId = wallPaper.photoSet.hiRes.fileId
            checkedTab = 2
        }
        // Taken at press time: whether the pressed item is the one highlighted in the list.
        val isSelected = TextUtils.equals(wallPaper.wallpaperId, adapter.selectedWallpaperId)
        val dialog = BottomOptionsDialog(requireActivity(), listOf(Unit), { getString(R.string.delete) })
        dialog.onOptionSelected = { _ ->
            PopTipUtils.showDefaultLoadingDialog()
            val toBeDeleted = adapter.wallPaperList?.getOrNull(position) ?: wallPaper
            AppearanceManager.getInstance(uid).deleteWallpaper(toBeDeleted) { success ->
                PopTipUtils.dismissLoadingDialogAsync()
                if (!success) {
                    return@deleteWallpaper
                }
                // Compares against the id from the last load, the saved wallpaper. If the
                // highlighted item is deleted, it is cleared and redrawn, and also saved only when
                // it was the saved one. If neither condition holds, only the list row is removed.
                val isDeleteSelected = TextUtils.equals(selectedWallpaperId, toBeDeleted.wallpaperId)
                if (isSelected) {
                    applyWallpaper(null, isDeleteSelected)
                } else if (isDeleteSelected) {
                    // the saved wallpaper was deleted: clear and save it without touching the list selection
                    applyWallpaper(null, true, false)
                }
                // The row is removed only while the fragment is still alive, since the callback
                // can come after it has gone.
                if (isAttachedAndAlive()) {
                    adapter.removeWallPaperAt(position)
                }
            }
        }
        // The single delete option is styled in the negative color.
        dialog.optionStyles = mapOf(
            Unit to BottomOptionsDialog.createStyle { textColor = getColorRes(R.color.negative) }
        )
        dialog.currentStyle = BottomOptionsDialog.createStyle { textTint = false }
        dialog.show()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher is registered in onCreate because it must exist before the fragment starts.
        // Its result goes straight to onPicturePicked.
        pickPhotoLauncher = registerForActivityResult(CardDelegate()) {
            onPicturePicked(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ChatBgPictureBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.unregisterAdapterDataObserver(adapterDataObserver)
        pickPhotoLauncher.unregister()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives the view, so its thumbnail cache is cleared whenever the view is
        // destroyed.
        adapter.clearThumbnailCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.lifecycleOwner = viewLifecycleOwner
        binding.fragment = this
        binding.pictureList.adapter = adapter
        loadPictures()
        // When an upload-success event carries an android.util.Pair whose second value is a
        // WallPaper, that wallpaper is previewed without saving. The observer is removed when the
        // view's lifecycle ends.
        EventCompat.createEventObserver(uid, listOf("WALLPAPER-UPLD-SUCC")) {
            ((it.payload as? android.util.Pair<*, *>)?.second as? WallPaper)?.let { paper -> applyWallpaper(paper) }
            false
        }.unregisterOnDestroy(viewLifecycleOwner)
    }

    /**
     * Falls back to default_picture_blur when there is no config. Setting a value with no config
     * only redraws.
     */
    var pictureBlur: Int
        get() = chatBackgroundConfig?.picture?.blur ?: resources.getInteger(R.integer.default_picture_blur)
        set(value) {
            chatBackgroundConfig?.picture?.blur = value
            invalidateDrawable()
        }

    @get:IdRes
    var checkedRadioId: Int
        get() = chatBackgroundConfig?.picture?.let {
            // Maps picture.type to a radio id through the two parallel arrays. For example, type 2
            // is index 2, which gives R.id.rb_stretch. The setter goes the other way: rb_tile is
            // index 3, which gives type 3. With no config, rb_full is reported.
            radioButtonIds[pictureTypeValues.indexOf(it.type)]
        } ?: radioButtonIds.first()
        set(value) {
            chatBackgroundConfig?.picture?.type = pictureTypeValues[radioButtonIds.indexOf(value)]
            invalidateDrawable()
        }

    companion object {
        /**
         * Index i of this array pairs with index i of pictureTypeValues, so both arrays must keep
         * the same order and length.
         */
        private val radioButtonIds = arrayOf(
            R.id.rb_full,
            R.id.rb_fit,
            R.id.rb_stretch,
            R.id.rb_tile
        )

        private val pictureTypeValues = arrayOf(
            0,
            1,
            2,
            3
        )
    }
}
