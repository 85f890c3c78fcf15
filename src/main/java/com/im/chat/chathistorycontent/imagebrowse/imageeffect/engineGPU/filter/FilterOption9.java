package com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter;

/**
 * Effect id 9; not offered in the effect list, so it keeps the picture as it is.
 */
public class FilterOption9 extends GPUFilter {
}
