/*
 * Binds a label row in the selector list. It shows the label icon and name at once, then adds the
 * member count and a hint of member names once the label's dialog ids are loaded. The load runs
 * once per LabelSelectorData, and the results are stored on the item itself, so the init flag lets
 * later binds reuse them. A guard in the callback keeps a recycled holder from showing another
 * label's text.
 */
package com.im.search.select.viewhoder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.im.R;
import com.im.chat.label.LabelManger;
import com.im.chat.recent.ConversationRouter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.common.util.ViewUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.search.select.SelectorCallback;
import com.im.search.select.bean.LabelSelectorData;

import java.util.List;

public class LabelSelectorViewHolder extends BaseViewHolder2<MultiItem<LabelSelectorData>> {

    private final SelectorCallback selectController;
    protected ImageView selectIcon;
    protected HeadImageView headView;
    protected TextView nameView;
    protected TextView hintView;

    public LabelSelectorViewHolder(SelectorCallback selectController, ViewGroup viewGroup) {
        super(ViewUtils.inflateView(R.layout.layout_selectable_contact, viewGroup), true);
        this.selectController = selectController;
    }

    /**
     * Runs the callback at once when the item is already loaded. Otherwise it fetches the label's
     * dialog ids, stores hint, ids and init flag on the item, and only then calls back.
     */
    private void loadDialogIds(final LabelSelectorData checked, CallbackUtils.VoidCallback callback) {
        if (checked.isInit()) {
            callback.run2();
        } else {
            LabelManger.getInstance(stamp).fetchDialogIdsByLabel(checked.getLabel().getId(),
                    dialogIds -> {
                        StringBuilder share = new StringBuilder();
                        int count = 0;
                        // The hint joins at most 10 display names with commas. It skips ids with
                        // no conversation and conversations that have messages. For example, ids
                        // A, B and C where only B has messages give the names of A and C separated
                        // by a comma.
                        for (String dialogId : (List<String>) dialogIds) {
                            Conversation conversation = ConversationRouter.getInstance(stamp).queryConversation(dialogId, true);
                            if (conversation == null || conversation.isHasMessage()) {
                                continue;
                            }
                            if (count >= 10) {
                                break;
                            }
                            if (count != 0) {
                                share.append(",");
                            }
                            share.append(conversation.getDisplayName());
                            count++;
                        }
                        checked.setHint(share.toString());
                        checked.setDialogIds(dialogIds);
                        checked.setInit(true);
                        callback.run2();
                    });
        }
    }

    private void bindLabelText(LabelSelectorData labelSelectorData) {
        // The count covers every dialog id of the label, not only those named in the hint. For
        // example, a label "Work" with 12 ids shows "Work(12)".
        nameView.setText(labelSelectorData.getLabel().getName() + "(" + labelSelectorData.getDialogIds().size() + ")");
        hintView.setText(labelSelectorData.getHint());
    }

    @Override
    public void bindData(int position, MultiItem<LabelSelectorData> item) {
        setThrottleDisabled(true);
        LabelSelectorData labelSelectorData = data.getData();
        labelSelectorData.loadHead(headView);
        // Until the load finishes, only the bare name is shown.
        nameView.setText(labelSelectorData.getLabel().getName());
        loadDialogIds(labelSelectorData,
                () -> {
                    // The holder may be rebound to another item before the fetch returns. Only the
                    // item it still shows gets its text updated.
                    if (data.getData() == labelSelectorData) {
                        bindLabelText(labelSelectorData);
                    }
                });

        selectIcon.setVisibility(View.VISIBLE);
        updateSelectState();
    }


    @Override
    public void dispatchClick(View v, MultiItem<LabelSelectorData> item) {
        if (selectController.isSelected(item.getData())) {
            updateSelectState();
        }
    }

    @Override
    public void initView(View view) {
        selectIcon = view.findViewById(R.id.select_iv);
        headView = view.findViewById(R.id.img_head);
        nameView = view.findViewById(R.id.name_tv);
        hintView = view.findViewById(R.id.hint_tv);
    }

    /**
     * The icon's selected flag follows canSelect, as in the other selector rows.
     */
    private void updateSelectState() {
        selectIcon.setSelected(selectController.canSelect(data.getData()));
    }
}
