/*
 * Declares the Glide load options that switch off the animated decoders in this package: one per
 * format plus one for all formats. Each option defaults to false, so animation stays on unless a
 * request sets it to true. Because they are made with Option.memory, these flags do not enter disk
 * cache keys.
 */
package com.im.common.glide.aimage;

import com.bumptech.glide.load.Option;

public class AImageDecoderOptions {
    public static final Option<Boolean> disableWebpAnimation = Option.memory("com.im.common.glide.aimage.AImageDecoderOptions.DISABLE_ANIMATION_WEBP_DECODER", Boolean.FALSE);
    public static final Option<Boolean> disableApngAnimation = Option.memory("com.im.common.glide.aimage.AImageDecoderOptions.DISABLE_ANIMATION_APNG_DECODER", Boolean.FALSE);
    public static final Option<Boolean> disableLottieAnimation = Option.memory("com.im.common.glide.aimage.AImageDecoderOptions.DISABLE_ANIMATION_LOTTIE_DECODER", Boolean.FALSE);
    public static final Option<Boolean> disableWebmAnimation = Option.memory("com.im.common.glide.aimage.AImageDecoderOptions.DISABLE_ANIMATION_WEBM_DECODER", Boolean.FALSE);

    /**
     * Each decoder and model loader in this package checks this flag before its per-format flag,
     * and a true value overrides them.
     */
    public static final Option<Boolean> disableAllAnimation = Option.memory("com.im.common.glide.aimage.AImageDecoderOptions.DISABLE_ANIMATION_ALL_DECODER", Boolean.FALSE);
}
