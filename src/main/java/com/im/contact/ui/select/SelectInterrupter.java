package com.im.contact.ui.select;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.im.contact.model.IContact;

import java.util.List;

/**
 * 选择监听器
 */
public interface SelectInterrupter {

    /**
     * 选择页面销毁或接收器注销时回调
     */
    void onDestroy();

    /**
     * 拦截回调确认后, 返回所选联系人
     * @param contacts
     */
    void onSelected(List<IContact> contacts);

    /**
     * 拦截, 返回回调接口, 使用者调用该接口, 选择结果将即时回传
     */
    void intercept(Context context, List<IContact> contacts, @NonNull CallbackUtils.Callback2<Boolean> callback2);
}
