/*
 * Holds a shared float sentinel constant for sticker scaling, set to -1.
 */
package transcode

object StickerConstants {
  const val INVALID_SCALE = -1f
}
