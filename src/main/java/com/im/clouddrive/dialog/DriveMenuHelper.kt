/*
 * Builds and shows an anchored popup of action and sort menus, picked by a mode string, and
 * reports each choice to a listener. showMenu dispatches on the mode stored by setMode. Each show
 * method builds a ListMenu of actions, and the trash and home menus also add a sort menu seeded
 * from SortManager. Selections come back as indices. Action indices map to listener callbacks.
 * Sort indices map to sort-type strings, which go to the listener and are then written back to
 * SortManager, so the next popup opens on the same choice.
 */
package com.im.clouddrive.dialog

import android.view.View
import app.label.IconRes
import app.label.LabeledCode
import app.label.TitleRes
import app.menu.IndexMenu
import app.menu.ListMenu
import app.menu.ToggleMenu
import com.im.R
import com.im.clouddrive.utils.sort.SortManager
import com.im.common.view.menupop.MenuPopupDialog

class DriveMenuHelper {

    /**
     * Starts in home mode; showMenu ignores any value other than its three handled modes and shows
     * nothing.
     */
    private var mode: String = "HOME_MODE"

    /**
     * With no listener set, action taps do nothing, while sort choices still update SortManager.
     */
    var listener: MenuActionListener? = null

    fun setMode(mode: String) {
        this.mode = mode
    }

    private fun showTrashMenu(view: View) {
        // Trash offers only edit and sync, so onTrashMenuAction handles just indices 0 and 1.
        val actions = listOf(
            LabeledCode(R.drawable.ic_edit, R.string.drive_edit),
            LabeledCode(R.drawable.note_sync, R.string.drive_sync_key)
        )

        val actionMenu = ListMenu(
            R.string.note_title_action,
            actions,
            this::onTrashMenuAction
        )

        val sortOptions = listOf(
            IconRes(R.string.drive_recently_deleted),
            IconRes(R.string.drive_earliest_deleted)
        )

        // Only the ascending delete-time type selects the second option; any other stored value
        // highlights the first, most-recent option.
        val currentSort =
            when (SortManager.recycleSortType) {
                "SORT_DELETE_TIME_ASC" -> 1
                else -> 0
            }

        val sortMenu = IndexMenu(
            R.string.note_sort_by,
            sortOptions,
            currentSort,
            this::onTrashSortSelected
        )

        MenuPopupDialog(
            view.context,
            listOf(actionMenu, sortMenu)
        ).showAsAnchor(view)
    }

    /**
     * The index is the position in the actions list, so reordering that list means changing these
     * branches too.
     */
    private fun onTrashMenuAction(index: Int) {
        when (index) {
            0 -> listener?.onEditClick()
            1 -> listener?.onSyncClick()
        }
    }

    private fun onTrashSortSelected(index: Int) {
        val sort = when (index) {
            1 -> "SORT_DELETE_TIME_ASC"
            else -> "SORT_DELETE_TIME_DESC"
        }

        // The listener runs before SortManager is updated: it gets the new type as its argument
        // while SortManager still holds the old one.
        listener?.onSortChanged(sort)
        SortManager.recycleSortType = sort
    }

    /**
     * True only for the four descending types; any other stored value, including an unrecognised
     * one, counts as ascending.
     */
    private fun isDescending(): Boolean {
        return listOf(
            "SORT_UPDATE_TIME_DESC",
            "SORT_CREATE_TIME_DESC",
            "SORT_NAME_DESC",
            "SORT_SIZE_DESC"
        ).contains(SortManager.sortType)
    }

    private fun showHomeMenu(view: View) {
        val actions = listOf(
            LabeledCode(R.drawable.ic_edit, R.string.drive_edit),
            LabeledCode(R.drawable.note_sync, R.string.drive_sync_key),
            LabeledCode(R.drawable.common_setting, R.string.drive_setting)
        )

        val actionMenu = ListMenu(
            R.string.note_title_action,
            actions,
            this::onHomeMenuAction
        )

        val sortOptions = listOf(
            TitleRes(R.string.drive_modification_time),
            TitleRes(R.string.drive_creation_time),
            TitleRes(R.string.drive_by_title),
            TitleRes(R.string.drive__by_filesize)
        )

        // The ascending and descending lists line up with sortOptions by position, e.g. index 2
        // (by title) becomes SORT_NAME_ASC or SORT_NAME_DESC.
        val ascOptions = listOf(
            "SORT_UPDATE_TIME_ASC",
            "SORT_CREATE_TIME_ASC",
            "SORT_NAME_ASC",
            "SORT_SIZE_ASC"
        )

        val descOptions = listOf(
            "SORT_UPDATE_TIME_DESC",
            "SORT_CREATE_TIME_DESC",
            "SORT_NAME_DESC",
            "SORT_SIZE_DESC"
        )

        val isDesc = isDescending()

        // indexOf gives -1 when the stored type appears in neither list.
        val currentIndex = if (isDesc) {
            descOptions.indexOf(SortManager.sortType)
        } else {
            ascOptions.indexOf(SortManager.sortType)
        }

        val sortMenu = ToggleMenu(
            R.string.note_sort_by,
            sortOptions,
            currentIndex,
            isDesc,
            { index, descending ->
                onHomeSortSelected(
                    descOptions,
                    ascOptions,
                    index,
                    descending
                )
            }
        )

        MenuPopupDialog(
            view.context,
            listOf(actionMenu, sortMenu)
        ).showAsAnchor(view)
    }

    private fun onHomeMenuAction(index: Int) {
        when (index) {
            0 -> listener?.onEditClick()
            1 -> listener?.onSyncClick()
            2 -> listener?.onSettingClick()
        }
    }

    private fun onHomeSortSelected(
        descOptions: List<String>,
        ascOptions: List<String>,
        index: Int,
        descending: Boolean
    ) {
        // The index must be 0..3 or the list lookup throws; the toggle direction picks the list,
        // so index 1 with descending true gives SORT_CREATE_TIME_DESC.
        val sort = if (descending) {
            descOptions[index]
        } else {
            ascOptions[index]
        }

        listener?.onSortChanged(sort)
        SortManager.sortType = sort
    }

    /**
     * Recent mode shows only the three actions, with no sort menu.
     */
    private fun showRecentMenu(view: View) {
        val actions = listOf(
            LabeledCode(R.drawable.ic_edit, R.string.drive_edit),
            LabeledCode(R.drawable.note_sync, R.string.drive_sync_key),
            LabeledCode(R.drawable.common_setting, R.string.drive_setting)
        )

        val actionMenu = ListMenu(
            R.string.note_title_action,
            actions,
            this::onRecentMenuAction
        )

        MenuPopupDialog(
            view.context,
            listOf(actionMenu)
        ).showAsAnchor(view)
    }

    private fun onRecentMenuAction(index: Int) {
        when (index) {
            0 -> listener?.onEditClick()
            1 -> listener?.onSyncClick()
            2 -> listener?.onSettingClick()
        }
    }

    fun showMenu(view: View) {
        when (mode) {
            "TRASH_MODE" -> showTrashMenu(view)
            "HOME_MODE" -> showHomeMenu(view)
            "RECENT_MODE" -> showRecentMenu(view)
        }
    }

    interface MenuActionListener {
        fun onEditClick()

        fun onSyncClick()

        fun onSettingClick()

        fun onSortChanged(sort: String)
    }
}
