/*
 * Source-retained annotation holding negative integer error codes for data, network and file
 * failures.
 */
package com.im.common.media;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HeadImageError {
    //基础错误
    int DATA_ERROR = -1;//数据错误
    int NET_ERROR = -2;//网络错误
    int FILE_ERROR = -3;//文件错误
}
