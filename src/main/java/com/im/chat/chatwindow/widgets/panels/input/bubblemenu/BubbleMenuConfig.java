package com.im.chat.chatwindow.widgets.panels.input.bubblemenu;

/**
 * Which options the send bubble menu (BubbleHandleView) offers and how it looks. The callers build it
 * with the receipt and schedule options, and set the rest as fields.
 */
public class BubbleMenuConfig {
    public boolean showReceipt;
    public boolean showSchedule;
    public boolean showSendAsFile;
    public boolean showMsgEffect;
    public boolean showSave2Album;
    public boolean showExtraOption;
    public boolean showAll;
    public boolean darkStyle;
    public boolean centerMenu;
    public boolean scheduleMode;
    public boolean scheduled;
    public boolean scheduleSend;
    public boolean historyMode;
    public boolean inputEmpty;
    public boolean allowForward;
    public boolean receiptEnabled;
    public boolean edited;
    public boolean enabled = true;

    public BubbleMenuConfig(boolean showReceipt, boolean showSchedule) {
        this.showReceipt = showReceipt;
        this.showSchedule = showSchedule;
    }

    public BubbleMenuConfig(boolean showSendAsFile, boolean showReceipt, boolean showSchedule) {
        this(showReceipt, showSchedule);
        this.showSendAsFile = showSendAsFile;
    }
}
