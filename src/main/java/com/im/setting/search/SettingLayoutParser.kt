/*
 * Walks compiled setting layouts and turns tagged views into Setting entries for search.
 * parseSettings opens the root layout through parseLayout, which hands each start tag to
 * parseStartTag. Include-like tags recurse into the layout they reference, group tags fill a
 * nested builder from the same parser, and other tags with both a name and an id become plain
 * settings. All entries go into one Setting.SettingsBuilder, each keyed by a hash of its resource
 * names.
 */
package com.im.setting.search

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import androidx.annotation.LayoutRes
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentContainerView
import com.zenlenix.utils.LogUtils
import com.im.setting.appearance.widget.SettingGroup
import java.util.Objects
import org.xmlpull.v1.XmlPullParser

object SettingLayoutParser {

    private const val SETTING_NAME_ATTR = "settingName"
    private const val SETTING_HINT_ATTR = "settingHint"
    private const val SETTING_GROUP_LABEL_ATTR = "settingGroupLabel"
    private const val LAYOUT_ATTR = "layout"
    private const val SEARCHABLE_LAYOUT_ATTR = "searchableLayout"
    private const val RES_AUTO_NAMESPACE = "http://schemas.android.com/apk/res-auto"
    private val RESOURCE_ID_PATTERN = Regex("@[0-9]+$")
    private val GROUP_TAGS = listOf(SettingGroup::class.java.canonicalName)
    private val INCLUDE_TAGS =
        listOf("include", "fragment", FragmentContainerView::class.java.canonicalName)

    private fun XmlPullParser.getResourceAttribute(
        attr: String,
        ns: String? = RES_AUTO_NAMESPACE
    ): Int {
        if (TextUtils.isEmpty(attr)) {
            return 0
        }

        val value = getAttributeValue(ns, attr) ?: ""
        if (!RESOURCE_ID_PATTERN.matches(value)) {
            return 0
        }
        return value.substringAfter("@").toIntOrNull() ?: 0
    }

    /**
     * Hashes resource names instead of raw ids, so the key follows the names; a 0 id adds an empty
     * name, e.g. a setting with no hint hashes (idName, settingName, "").
     */
    private fun computeSettingKey(resources: Resources, vararg res: Int): Int {
        val name = res.map { lookupResourceName(resources, it) }
        return Objects.hash(*name.toTypedArray())
    }

    private fun parseStartTag(
        rs: Setting.SettingsBuilder,
        psr: XmlPullParser,
        resources: Resources,
        @LayoutRes layoutId: Int
    ) {
        if (psr.eventType != XmlPullParser.START_TAG) {
            return
        }
        // The layout attribute is read with no namespace, as include declares it, and
        // searchableLayout from res-auto is the fallback; the referenced layout's settings go into
        // the same builder.
        if (INCLUDE_TAGS.contains(psr.name)) {
            var layoutRes = psr.getResourceAttribute(LAYOUT_ATTR, null)
            if (layoutRes == Resources.ID_NULL) {
                layoutRes = psr.getResourceAttribute(SEARCHABLE_LAYOUT_ATTR)
            }
            if (layoutRes == Resources.ID_NULL) {
                return
            }
            parseLayout(rs, resources, layoutRes)
            return
        }

        var settingName = psr.getResourceAttribute(SETTING_NAME_ATTR)
        val androidId =
            psr.getResourceAttribute("id", "http://schemas.android.com/apk/res/android")
        // A name without an android:id is only logged, and the next check then drops the tag,
        // since every entry needs a view id.
        if (settingName != 0 && androidId == 0) {
            LogUtils.warn(
                SearchLogTags.TAG,
                "a tag with $SETTING_NAME_ATTR must also have an ${"id"}, at layout ${
                    lookupResourceName(
                        resources, layoutId
                    )
                }, line=${psr.lineNumber}"
            )
        }
        if (androidId == 0) {
            return
        }
        // Groups fall back to settingGroupLabel when settingName is absent; a group with neither
        // is skipped, and the enclosing loop then still reaches its children as ordinary tags.
        if (GROUP_TAGS.contains(psr.name)) {
            if (settingName == 0) {
                settingName = psr.getResourceAttribute(SETTING_GROUP_LABEL_ATTR)
            }
            if (settingName == 0) {
                return
            }
            val hint = psr.getResourceAttribute(SETTING_HINT_ATTR)
            rs.addNestedGroup(
                computeSettingKey(
                    resources,
                    androidId,
                    settingName,
                    hint
                ), settingName, androidId, hint
            ) {
                // 解析分组内的子标签，直到遇到该分组的结束标签
                val name = psr.name
                val depth = psr.depth
                psr.next()
                while (!(psr.shouldFinish(name) && psr.depth == depth)) {
                    if (psr.eventType == XmlPullParser.START_TAG) {
                        parseStartTag(this, psr, resources, layoutId)
                    }
                    psr.next()
                }
            }
        } else {
            if (settingName == 0) {
                return
            }
            val hint = psr.getResourceAttribute(SETTING_HINT_ATTR)
            rs.addSetting(
                computeSettingKey(resources, androidId, settingName, hint),
                settingName,
                androidId,
                hint
            )
        }
    }

    private fun XmlPullParser.shouldFinish(name: String?): Boolean {
        return eventType == XmlPullParser.END_TAG && this.name == name
    }

    /**
     * Feeds each start tag to parseStartTag until END_DOCUMENT; the parser is closed in finally
     * even when parsing throws.
     */
    private fun parseLayout(
        rs: Setting.SettingsBuilder,
        resources: Resources,
        @LayoutRes layoutId: Int
    ) {
        val psr = resources.getLayout(layoutId)
        try {
            while (psr.eventType != XmlPullParser.END_DOCUMENT) {
                if (psr.eventType == XmlPullParser.START_TAG) {
                    parseStartTag(rs, psr, resources, layoutId)
                }
                psr.next()
            }
        } finally {
            psr.close()
        }
    }

    /**
     * Yields an empty string for id 0 or when lookup fails, logging the failure, so key hashing
     * and log messages carry on with a missing resource.
     */
    private fun lookupResourceName(resources: Resources, res: Int): String {
        try {
            return if (res != 0) resources.getResourceName(res) else ""
        } catch (e: Exception) {
            LogUtils.errorWithThrowable(SearchLogTags.TAG, "failed to parse resName", e)
        }
        return ""
    }

    /**
     * Java-facing entry point that forwards to the extension below.
     */
    @WorkerThread
    @JvmName("parseCategorySettings")
    fun parseSettings(category: SettingCategory, context: Context, @LayoutRes layoutId: Int): List<Setting> =
        category.parseSettings(context, layoutId)

    @WorkerThread
    fun SettingCategory.parseSettings(
        context: Context,
        @LayoutRes layoutId: Int
    ): List<Setting> {
        // SettingsBuilder's scope supplies the build extension used on this category; the whole
        // layout tree is parsed inside it before the count is logged.
        val list = with(Setting.SettingsBuilder) {
            this@parseSettings.build {
                val resources = context.resources
                parseLayout(this, resources, layoutId)
            }
        }
        val size = list.size
        val resources = context.resources
        LogUtils.verbose(
            SearchLogTags.TAG,
            "parse $size settings from ${lookupResourceName(resources, layoutId)}"
        )
        return list
    }

}
