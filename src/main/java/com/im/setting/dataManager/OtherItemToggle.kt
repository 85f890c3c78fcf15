package com.im.setting.dataManager

import com.lorrotor.utilities.BaseAndroidUtilities

internal class OtherItemToggle(
    private val cache: CacheControlActivity.CacheData,
    private val items: CacheControlActivity.SubItems
) : (Boolean) -> Unit {

    override fun invoke(isChecked: Boolean) {
        // Every slot from index 4 onward is toggled together and its size added or removed
        for (i in 4 until cache.slots.size) {
            cache.slots[i].setChecked(isChecked)
            // The sign follows each slot's state after setChecked, so setChecked must stay before
            // this size update.
            cache.usedSize += cache.slots[i].getSize() * if (cache.slots[i].isChecked()) 1 else -1
        }

        items.otherItem.setThumbChecked(isChecked)
        BaseAndroidUtilities.runOnUiThread { items.bindCache(cache) }
    }
}
