/*
 * Row model for the contact list, with three kinds of row: A-Z section labels, fixed labels and
 * contact entries. The natural order sorts by label with # last, then by item type, then by
 * content specific to each kind, so a section's label precedes its contacts. contentHash gives
 * each item the key the index cache uses to find its position.
 */
package com.im.contact.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.common.widget.adapter.MultiItemEntity;
import com.im.contact.model.ContactBean;

/**
 * 通过{@link ContactEntryItem#getContact()}获取联系人实体，本类不实现Equals方法
 */
public abstract class ContactUIItem implements MultiItemEntity, Comparable<ContactUIItem> {
    /**
     * Marks ints meant to hold one of the TYPE_ constants below.
     */
    @interface Type {
    }

    /**
     * A-Z首字母标签
     */
    public static final int TYPE_ABC_LABEL = 1088;

    /**
     * 联系人信息
     */
    public static final int TYPE_CONTACT = TYPE_ABC_LABEL + 1;

    /**
     * 不变标签/固定标签/吸顶标签
     */
    public static final int TYPE_STABLE_LABEL = TYPE_ABC_LABEL + 2;

    /**
     * 类型
     */
    @Type
    private final int itemType;

    /**
     * 所属分组
     */
    @Nullable
    private final String label;

    protected ContactUIItem(@Type int itemType, @Nullable String label) {
        this.itemType = itemType;
        this.label = label;
    }

    /**
     * 比较两个标签,#放最后
     *
     * @param label1 标签1
     * @param label2 标签2
     * @return 小于0，等于0，大于0，表示标签1小于等于大于标签2
     */
    public static int compareLabels(String label1, String label2) {
        // A null label compares equal to every label, so such items are ordered by type and
        // content alone.
        if (label1 == null || label2 == null) {
            return 0;
        }
        final boolean l1 = label1.equals("#");
        final boolean l2 = label2.equals("#");
        // # sorts after every other label, so "#", "B" and "A" order as A, B, #. Other labels use
        // String.compareTo, which orders them by character code.
        if (l1 && !l2) {
            return 1;
        }
        if (!l1 && l2) {
            return -1;
        }
        return label1.compareTo(label2);
    }

    @Override
    public int compareTo(ContactUIItem o) {
        final int labelCompare = compareLabels(getLabel(), o.getLabel());
        if (labelCompare != 0) {
            return labelCompare;
        }
        // Within one label the smaller type comes first. TYPE_ABC_LABEL is lower than
        // TYPE_CONTACT, which is lower than TYPE_STABLE_LABEL, so a section label precedes its
        // contacts.
        final int typeCompare = getItemType() - o.getItemType();
        if (typeCompare != 0) {
            return typeCompare;
        }
        // compareContent is reached only for items of equal type, which lets subclasses cast the
        // other item to their own class.
        return compareContent(o);
    }

    protected abstract int compareContent(ContactUIItem other);

    /**
     * Key that the index cache maps to each item's position; it is package-private, so only this
     * package reads it.
     */
    abstract int contentHash();

    @Nullable
    public String getLabel() {
        return label;
    }

    @Type
    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * A-Z标签
     */
    public static class AbcLabelItem extends ContactUIItem {
        public AbcLabelItem(String label) {
            super(TYPE_ABC_LABEL, label);
            // Required because contentHash calls hashCode on the label.
            if (getLabel() == null) {
                throw new IllegalArgumentException("label can't be null");
            }
        }

        @Override
        protected int compareContent(ContactUIItem other) {
            // Labels with the same text are equal in order.
            return 0;
        }

        @Override
        int contentHash() {
            return getLabel().hashCode();
        }
    }

    /**
     * 固定标签
     */
    public static class StableLabelItem extends ContactUIItem {
        public StableLabelItem(@NonNull String label) {
            super(TYPE_STABLE_LABEL, label);
        }

        @Override
        protected int compareContent(ContactUIItem other) {
            return 0;
        }

        @Override
        int contentHash() {
            // Depends on the constructor receiving a non-null label, as its annotation requires.
            return getLabel().hashCode();
        }
    }

    /**
     * 联系人信息
     */
    public static class ContactEntryItem extends ContactUIItem {
        private final ContactBean contact;

        public ContactEntryItem(ContactBean contact, @Nullable String label) {
            super(TYPE_CONTACT, label);
            this.contact = contact;
        }

        /**
         * Without a label, the item compares equal on label to any other item.
         */
        public ContactEntryItem(ContactBean contact) {
            this(contact, null);
        }

        @Override
        protected int compareContent(ContactUIItem other) {
            // Orders contacts within a section by display name using String.compareTo, so the
            // order is case-sensitive.
            return contact.getDisplayName().compareTo(((ContactEntryItem) other).contact.getDisplayName());
        }

        @Override
        int contentHash() {
            // The long contact id is narrowed to int, keeping its low 32 bits, and serves as the
            // row's index key.
            return (int) contact.getContactIdL();
        }

        public ContactBean getContact() {
            return contact;
        }
    }
}
