/*
 * Screen with three checkable rows for the archive auto-unarchive settings. Data flows both ways:
 * the view model's LiveData pushes loaded values into the binding, and user toggles go through the
 * binding's change listener to updateArchiveSetting. Both properties are lazy. loadData in
 * onCreate is the first access to viewModel, so that call is also what registers the observers.
 */
package com.im.chat.recent.archive

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.im.R
import com.im.common.activity.BaseUI
import com.im.common.ktx.setupToolBarWithModifier
import com.im.databinding.ArchiveSettingBinding

class ArchiveSettingActivity : BaseUI() {

    private val viewModel: ArchiveSettingViewModel by lazy {
        ViewModelProvider(this)[ArchiveSettingViewModel::class.java].apply {

            // Feeds the loading flag into the binding's checked variable. The flag starts true and
            // becomes false once settings arrive.
            this.loadingState.observe(this@ArchiveSettingActivity) { binding.checked = it }

            this.dialogState.observe(this@ArchiveSettingActivity) {
                // Loaded values are applied with setCheckedWithoutNotify rather than through the
                // change-listener path below, which is the path that sends updates.
                binding.checkableBottom.setCheckedWithoutNotify(it)
            }

            this.mutedState.observe(this@ArchiveSettingActivity) {
                binding.checkableMiddle.setCheckedWithoutNotify(it)
            }

            this.folderState.observe(this@ArchiveSettingActivity) {
                binding.checkableTop.setCheckedWithoutNotify(it)
            }

        }
    }

    private val binding: ArchiveSettingBinding by lazy {
        ArchiveSettingBinding.inflateDefault(layoutInflater).apply {
            // Any checkable that is neither the bottom nor the middle row is handled as the top
            // row.
            this.setCheckedChangeListener { checkable, isChecked ->
                if (checkable == checkableBottom) {

                    viewModel.updateArchiveSetting(ArchiveSettingType.AUTO_UNARCHIVE_DIALOG_, isChecked)

                } else if (checkable == checkableMiddle) {

                    viewModel.updateArchiveSetting(
                        ArchiveSettingType.AUTO_UNARCHIVE_MUTED_DIALOG_,
                        isChecked
                    )

                } else {
                    //checkableTop
                    viewModel.updateArchiveSetting(
                        ArchiveSettingType.AUTO_UNARCHIVE_DIALOG_IN_FOLDER_,
                        isChecked
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(binding.root)

        setupToolBarWithModifier(R.string.archived_settings)
        viewModel.loadData(this)
    }

}
