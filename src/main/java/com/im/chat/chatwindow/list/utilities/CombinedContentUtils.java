package com.im.chat.chatwindow.list.utilities;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.im.chat.message.model.DefaultImplMessage;
import com.util.GsonHelper;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the summaries of the messages inside a combined (merged) message. Each preview entry kept
 * in the message's extend data holds a JSON list written by CombinedSimpleData.obtain.
 */
public final class CombinedContentUtils {

    private CombinedContentUtils() {
    }

    @NonNull
    public static List<CombinedSimpleData> parseCombinedContents(@NonNull DefaultImplMessage message) {
        List<CombinedSimpleData> result = new ArrayList<>();
        for (DefaultImplMessage.CombinedChildPreviewData preview : message.getExtendDataBean().getCombinedChildPreviewDatas()) {
            try {
                List<CombinedSimpleData> list = (List<CombinedSimpleData>) GsonHelper.getInstance().fromJsonType(preview.previewInfo,
                        new TypeToken<List<CombinedSimpleData>>() {
                        }.getType());
                // One summary per child: toContent reads the child's parts from its list.
                if (list != null && !list.isEmpty()) {
                    result.add(new CombinedSimpleData(list));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return result;
    }
}
