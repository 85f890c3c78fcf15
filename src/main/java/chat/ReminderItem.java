/*
 * Mutable holder for one reminder entry: a label, detail text, attached ReminderData, a creation
 * timestamp and four flags for enabled, read, visible and sticky state. Each field has a plain
 * getter and setter, and no value is checked or tied to another, so changing one flag never
 * changes the rest.
 */
package chat;

import com.im.setting.reminder.data.ReminderData;

/**
 * 提示信息
 */
public class ReminderItem {

    /**
     * 标题
     */
    private String label;

    /**
     * 提示数据
     */
    private ReminderData reminderData;

    /**
     * 描述
     */
    private String detail;

    /**
     * 是否可用
     */
    private boolean enabled;

    /**
     * 是否已阅
     */
    private boolean read;

    /**
     * 是否可见
     */
    private boolean visible;

    /**
     * 创建时间
     */
    private long timestamp;

    /**
     * 置顶
     */
    private boolean sticky;

    /**
     * Leaves every flag false, the timestamp 0 and all references null.
     */
    public ReminderItem() {
    }

    public String getLabel() {
        return label;
    }

    public ReminderData getReminderData() {
        return reminderData;
    }

    public String getDetail() {
        return detail;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setReminderData(ReminderData reminderData) {
        this.reminderData = reminderData;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /**
     * Sets only the enabled flag; the other fields keep the same defaults as the no-argument
     * constructor.
     */
    public ReminderItem(boolean enabled) {
        this.enabled = enabled;
    }

}
