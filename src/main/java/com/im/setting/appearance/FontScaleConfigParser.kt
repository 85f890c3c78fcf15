/*
 * Turns the fontScaleConfig attribute from a layout's app namespace into a pair of scale and
 * optional range. Results are memoized in an LRU cache of 50 entries, keyed by the raw attribute
 * string. A missing attribute gives null. A value that matches neither pattern also gives null and
 * is never cached, so it is parsed again on every call.
 */
package com.im.setting.appearance

import android.text.TextUtils
import android.util.AttributeSet
import android.util.LruCache
import android.util.Range
import com.zenlenix.utils.LogUtils

object FontScaleConfigParser {
    const val APP_NAMESPACE = "http://schemas.android.com/apk/res-auto"

    const val ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android"

    private const val FONT_SCALE_CONFIG_ATTR = "fontScaleConfig"

    /**
     * Matches "1.2" or "0.8:1.2" with exactly one digit on each side of the dot, so "1.25" and
     * "10.0" do not match.
     */
    private val FONT_SCALE_REGEX = """^(?:(\d\.\d):)?(\d\.\d)$""".toRegex()

    /**
     * Used with matchEntire, so the whole value must look like "16,12:32"; each number has one or
     * two digits, so 100 fails.
     */
    private val RANGE_CONFIG_REGEX = """^(\d{1,2}),(\d{1,2}):(\d{1,2})""".toRegex()

    private val cache = LruCache<String, Pair<Float, Range<Float>?>>(50)

    // a scale "X.X", a scale range "X.X:X.X" or font sizes "base,min:max"
    fun parse(attrs: AttributeSet): Pair<Float, Range<Float>?>? {
        return parseAttribute(attrs)
    }

    private fun parseAttribute(attributeSet: AttributeSet): Pair<Float, Range<Float>?>? {
        //从布局文件获取相关属性
        val fontConfig =
            attributeSet.getAttributeValue(APP_NAMESPACE, FONT_SCALE_CONFIG_ATTR)
                ?: return null  //不需要自适应字体大小, 直接返回

        return cache[fontConfig] ?: parseValue(fontConfig)
    }

    private fun parseValue(fontConfig: String): Pair<Float, Range<Float>?>? {
        var result: Pair<Float, Range<Float>?>? = null
        //try to parse a scale or a scale range split by ':'

        FONT_SCALE_REGEX.matchEntire(fontConfig)?.groupValues?.let {
            result = if (it.size != 3){
                null
            } else {
                // Group 1 is empty when there is no colon: "1.2" becomes (1.2, null) and "0.8:1.2"
                // becomes (-1, Range(0.8, 1.2)). Range throws if the lower bound exceeds the
                // upper, as in "1.2:0.8".
                if (TextUtils.isEmpty(it[1])){ //4.4
                    fontConfig.toFloat() to null
                } else { //0.8:1.2
                    -1f to Range(it[1].toFloat(), it[2].toFloat())
                }
            }
        }

        if (result == null){
            //check the specific config, split by ,
            RANGE_CONFIG_REGEX.matchEntire(fontConfig)?.groupValues?.let {
                //base, from, to
                result = -1f to AppearanceDefaults.computeFontScaleRange(it[1].toInt(), it[2].toInt(), it[3].toInt())
            }
        }

        // Only non-null results are cached and logged.
        return result?.also {
            cache.put(fontConfig, it)
            LogUtils.debug(AppearanceManager.getLogTag(), "put  $it for pattern \"$fontConfig\"")
        }
    }

}
