/*
 * Wraps a label as a selector item keyed by the label id, with a fixed label icon as its head. It
 * also carries state that the label row holder fills in later: the dialog ids under the label, a
 * hint text and an init flag that marks that load as done.
 */
package com.im.search.select.bean;

import com.im.R;
import com.im.chat.label.Label;
import com.im.common.widget.imageview.HeadImageView;

import java.util.ArrayList;
import java.util.List;

public class LabelSelectorData implements ISelectorViewData<Label> {

    private final Label label;

    List<String> dialogIds;
    private String hint;
    private boolean isInit;

    public LabelSelectorData(Label label) {
        this.label = label;
    }

    /**
     * Returns a new empty list when none was set, so adding to that result changes nothing stored
     * here.
     */
    public List<String> getDialogIds() {
        return dialogIds == null ? new ArrayList<>() : dialogIds;
    }

    public String getHint() {
        return hint;
    }

    @Override
    public String getKey() {
        return label.getId();
    }

    public Label getLabel() {
        return label;
    }

    @Override
    public int getType() {
        return TYPE_LABEL;
    }

    @Override
    public boolean isDisableSelect() {
        return false;
    }

    public boolean isInit() {
        return isInit;
    }

    @Override
    public void loadHead(HeadImageView headImageView) {
        headImageView.setImageResource(R.drawable.ic_label);
    }

    public void setDialogIds(List<String> dialogIds) {
        this.dialogIds = dialogIds;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setInit(boolean init) {
        isInit = init;
    }

    @Override
    public Label getData() {
        return label;
    }
}
