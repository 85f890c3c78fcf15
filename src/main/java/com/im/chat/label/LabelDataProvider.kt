/*
 * Keeps an in-memory cache of labels, indexed by id and by name alongside an ordered list, plus a
 * separate map from label id to the dialog ids carrying it. setLabelList replaces the whole label
 * set at once and reports which ids appeared and disappeared. The dialog map is filled by
 * addDialogs, pruned by removeDialogMappings and left untouched by clear. Label writes and
 * copyLabels lock on this object, while the dialog map is locked on itself.
 */
package com.im.chat.label

import com.zenlenix.utils.LogUtils

class LabelDataProvider {
    private val labelsById = HashMap<String, Label>()
    private val labelsByName = HashMap<String, Label>()
    private val labels = ArrayList<Label>()
    /**
     * An absent key and an empty set are told apart by hasDialogMapping.
     */
    private val dialogIdsByLabelId = HashMap<String, HashSet<String>>()

    fun hasLabelId(id: String): Boolean = labelsById.containsKey(id)
    fun hasLabelName(name: String): Boolean = labelsByName.containsKey(name)

    /**
     * Built from a snapshot, so the returned set does not follow later changes.
     */
    fun getLabelIds(): Set<String> = copyLabels().map { it.id }.toSet()

    /**
     * Returns the stored labels, in stored order, minus each one equal to an element of the
     * argument; labels only in the argument are not added.
     */
    fun mergeLabels(labels: List<Label>): List<Label> = copyLabels() - labels

    /**
     * Returns the live stored set, or null when no entry exists for the id.
     */
    fun getDialogIds(labelId: String): Set<String>? = dialogIdsByLabelId[labelId]

    fun getLabelById(id: String): Label? = labelsById[id]

    fun getLabelByName(name: String): Label? = labelsByName[name]

    fun copyLabels(): ArrayList<Label> = synchronized(this) { ArrayList(labels) }

    fun hasDialogMapping(labelId: String): Boolean {
        // An unknown label id counts as mapped, so true comes back without looking at the dialog
        // map.
        if (!hasLabelId(labelId)) return true
        synchronized(dialogIdsByLabelId) {
            return dialogIdsByLabelId[labelId] != null
        }
    }

    fun addDialogs(labelId: String, dialogs: List<String>): Set<String> {
        synchronized(dialogIdsByLabelId) {
            // Creates an empty set on first use and returns the stored set itself rather than a
            // copy.
            val set = dialogIdsByLabelId.getOrPut(labelId) { HashSet() }
            set.addAll(dialogs)
            return set
        }
    }

    fun removeDialogMappings(labelIds: HashSet<String>) {
        synchronized(dialogIdsByLabelId) {
            labelIds.forEach { dialogIdsByLabelId.remove(it) }
        }
    }

    // 清空标签数据（不含对话映射）
    fun clear() {
        synchronized(this) {
            labels.clear()
            labelsById.clear()
            labelsByName.clear()
        }
    }

    fun setLabelList(newLabels: List<Label>, callback: ((added: List<String>, removed: List<String>) -> Unit)? = null) {
        LogUtils.debug("LABEL","LabelDataProvider setLabelList :"+newLabels)
        val oldIds = copyLabels().map { it.id }
        val newIds = newLabels.map { it.id }
        // Example: old ids [a, b] and new ids [b, c] give removed [a] and added [c].
        val removed = oldIds-newIds.toSet()
        val added = newIds- oldIds.toSet()
        synchronized(this) {
            // clear takes this same lock again, which works because JVM monitors are reentrant.
            clear()
            newLabels.forEach { label ->
                labelsById[label.id] = label
                // If two labels share a name, the later one wins here, while both stay in labels.
                labelsByName[label.name] = label
                labels.add(label)
            }
        }
        // Runs after the lock is released, with the differences computed before the swap.
        callback?.invoke(added,removed)
    }

    fun release() {}
}
