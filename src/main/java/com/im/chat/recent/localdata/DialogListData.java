package com.im.chat.recent.localdata;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.List;

import im.Dialog;
import im.chat.ListDialogsResp;
import im.chat.ListLatestDialogsResp;

/**
 * One page of the dialog list as the server sent it: the dialogs, whether more pages remain and
 * the offset of the next page. The latest-dialogs answer is a single page that is not paged. The
 * fields are read by name ("dialogs", "has_remaining", "offset"), as the protocol schema names
 * them.
 */
public class DialogListData {
    private final List<Dialog> dialogs;
    private final boolean remaining;
    private final long nextOffset;
    private final boolean paged;

    private DialogListData(Message resp, boolean paged) {
        this.paged = paged;
        List<Dialog> list = new ArrayList<>();
        Object value = field(resp, "dialogs");
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                if (o instanceof Dialog) list.add((Dialog) o);
            }
        }
        dialogs = list;
        Object more = field(resp, "has_remaining");
        remaining = more instanceof Boolean && (Boolean) more;
        Object offset = field(resp, "offset");
        nextOffset = offset instanceof Number ? ((Number) offset).longValue() : 0;
    }

    private static Object field(Message resp, String name) {
        if (resp == null) {
            return null;
        }
        Descriptors.FieldDescriptor fd = resp.getDescriptorForType().findFieldByName(name);
        return fd == null ? null : resp.getField(fd);
    }

    public static DialogListData fromLatestDialogsResp(ListLatestDialogsResp resp) {
        return new DialogListData(resp, false);
    }

    public static DialogListData fromDialogsResp(ListDialogsResp resp) {
        return new DialogListData(resp, true);
    }

    public List<Dialog> getDialogs() {
        return dialogs;
    }

    public boolean hasRemaining() {
        return remaining;
    }

    public long getNextOffset() {
        return nextOffset;
    }

    public boolean isPaged() {
        return paged;
    }
}
