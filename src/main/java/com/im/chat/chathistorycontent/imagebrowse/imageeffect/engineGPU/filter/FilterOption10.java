package com.im.chat.chathistorycontent.imagebrowse.imageeffect.engineGPU.filter;

/**
 * Effect id 10; not offered in the effect list, so it keeps the picture as it is.
 */
public class FilterOption10 extends GPUFilter {
}
