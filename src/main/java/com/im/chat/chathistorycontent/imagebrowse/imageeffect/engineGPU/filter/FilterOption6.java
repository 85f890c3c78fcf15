package com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter;

/**
 * Effect id 6; not offered in the effect list, so it keeps the picture as it is.
 */
public class FilterOption6 extends GPUFilter {
}
