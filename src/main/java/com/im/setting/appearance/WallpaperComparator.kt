/*
 * Orders wallpapers by a rank that each subclass supplies, lowest first. Ties between non-preset
 * wallpapers are broken by newest lastUpdated. The private constructor limits subclasses to the
 * two nested objects, and a null wallpaper always sorts after a non-null one.
 */
package com.im.setting.appearance

import im.WallPaper

abstract class WallpaperComparator private constructor(): Comparator<WallPaper> {
    protected abstract fun typeFlag(wallPaper: WallPaper): Int

    override fun compare(o1: WallPaper?, o2: WallPaper?): Int {
        if (o1 == null){
            return 1
        } else if (o2 == null){
            return -1
        }

        val typeFlag1: Int = this.typeFlag(o1)
        val typeFlag2: Int = this.typeFlag(o2)

        if (typeFlag1 != typeFlag2){
            // A lower rank comes first; for example, -2 against 0 returns -2.
            return typeFlag1 - typeFlag2
        } else if (!o1.preset){ //比较更新时间
            // Arguments are swapped so that a larger lastUpdated sorts earlier; ties between
            // presets return 0 and keep their input order.
            return o2.lastUpdated.compareTo(o1.lastUpdated)
        }
        return 0
    }

    object UserFirstComparator : WallpaperComparator() {

        /**
         * User wallpapers rank -2, light presets -1, and dark presets 0.
         */
        override fun typeFlag(wallPaper: WallPaper): Int {
            return if (!wallPaper.preset){ //用户上传的放在最前
                -2
            } else {
                if (!wallPaper.dark){ //浅色排在深色前
                    -1
                } else 0
            }
        }

    }

    object DarkFirstComparator: WallpaperComparator() {
        /**
         * The flags add up: dark user wallpapers rank -3, dark presets -2, light user wallpapers
         * -1, and light presets 0.
         */
        override fun typeFlag(wallPaper: WallPaper): Int {
            return  (if (wallPaper.dark){ //深色的放在最前
                -2
            } else 0 ) +
                    (if (!wallPaper.preset){ //用户上传的排在预置前
                        -1
                    }else 0)
        }
    }

}
