/*
 * Checkbox callback for one slot: it sets the slot's checked state, adds or subtracts its size
 * from usedSize (checking a slot of size 300 adds 300), then rebinds the sub-items on the UI
 * thread.
 */
package com.im.setting.dataManager

import com.lorrotor.utilities.BaseAndroidUtilities

internal class SingleItemToggle(
    private val cache: CacheControlActivity.CacheData,
    private val index: Int,
    private val items: CacheControlActivity.SubItems
) : (Boolean) -> Unit {

    override fun invoke(isChecked: Boolean) {
        cache.slots[index].setChecked(isChecked)
        cache.usedSize += cache.slots[index].getSize() * if (cache.slots[index].isChecked()) 1 else -1
        BaseAndroidUtilities.runOnUiThread { items.bindCache(cache) }
    }
}
