/*
 * Detects which contact attributes differ between two representations of a contact and turns those
 * differences into events. Each Field constant compares one attribute across three pairings: a
 * stored Contact2 record against a ContactBean, a User against a ContactBean, or two ContactBeans.
 * The static mask methods run every Field and pack the results into an int with one bit per Field.
 * An instance holds a contact id and one collector per selected field. Each apply call computes a
 * mask and lets the collectors record a value from the bean for every selected field whose bit is
 * set. dispatchEvents then sends each non-empty collection as one event, so apply calls are meant
 * to come first.
 */
package com.im.contact;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Contact2;
import com.im.contact.model.ContactBean;
import com.im.contact.model.ContactSnapshot;
import com.im.contact.utils.ContactEventSender;

import im.CustomEmoji;
import im.Sticker;
import im.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ContactUpdateComparator {
    /**
     * Returned by the mask methods when either input is null. As -1 it has every bit set, so
     * hasField would report every field as changed for it.
     */
    public static final int INVALID = -1;

    /**
     * Cached once because Enum.values() returns a fresh array on every call. The mask loops walk
     * it in declaration order.
     */
    private static final Field ALL_FIELDS[] = Field.values();

    /**
     * Each constant pairs an event name with three comparisons that answer whether its attribute
     * differs between the two given objects.
     */
    public enum Field {
        Name("-CTT-UPDT-NAME") {
            @Override
            ChangeCollector<?> createHolder() {
                // Name events carry a ContactSnapshot built from the new bean rather than the bean
                // itself.
                return new ChangeCollector<>(this, ContactSnapshot::fromBean);
            }

            @Override
            boolean fieldChanged(@NonNull Contact2 contact, @NonNull ContactBean currentData) {
                // Besides the two name strings, a flip of the deleted flag also counts as a name
                // change. A deletion therefore sets the Name, Photo and UserDelete bits together.
                return !TextUtils.equals(contact.getInitial(), currentData.getLocalNoteName())
                        || !TextUtils.equals(contact.getPinyin(), currentData.getNick())
                        || contact.getVerified() != currentData.isUserDeleted();
            }

            @Override
            boolean fieldChanged(@NonNull User contact, @NonNull ContactBean currentData) {
                // Only the nick and the deleted flag are checked here; the bean's local note name
                // takes no part in this pairing.
                return !TextUtils.equals(currentData.getNick(), contact.getName()) || contact.getDeleted() != currentData.isUserDeleted();
            }

            @Override
            boolean fieldChanged(@NonNull ContactBean currentData, @NonNull ContactBean newData) {
                return !TextUtils.equals(newData.getLocalNoteName(), currentData.getLocalNoteName())
                        || !TextUtils.equals(newData.getNick(), currentData.getNick()) || currentData.isUserDeleted() != newData.isUserDeleted();
            }
        },
        Photo("-CTT-UPDT-PHOTO") {
            @Override
            boolean fieldChanged(@NonNull Contact2 contact, @NonNull ContactBean currentData) {
                return !TextUtils.equals(contact.getPhone(), currentData.getPhotoFileId())
                        || contact.getVerified() != currentData.isUserDeleted();
            }

            @Override
            boolean fieldChanged(@NonNull User contact, @NonNull ContactBean currentData) {
                // Uses the file id of the low-resolution entry in the User's photo set.
                return !TextUtils.equals(currentData.getPhotoFileId(), contact.getPhotoSet().getLoRes().getFileId()) || contact.getDeleted() != currentData.isUserDeleted();
            }

            @Override
            boolean fieldChanged(@NonNull ContactBean currentData, @NonNull ContactBean newData) {
                return !TextUtils.equals(newData.getPhotoFileId(), currentData.getPhotoFileId()) || currentData.isUserDeleted() != newData.isUserDeleted();
            }
        },
        Id("CTT-UPDT-ID") {
            @Override
            boolean fieldChanged(@NonNull Contact2 contact, @NonNull ContactBean currentData) {
                // Unlike Name and Photo, Id ignores the deleted flag.
                return !TextUtils.equals(contact.getName(), currentData.getUserName());
            }

            @Override
            boolean fieldChanged(@NonNull User contact, @NonNull ContactBean currentData) {
                return !TextUtils.equals(currentData.getUserName(), contact.getImId());
            }

            @Override
            boolean fieldChanged(@NonNull ContactBean currentData, @NonNull ContactBean newData) {
                return !TextUtils.equals(newData.getUserName(), currentData.getUserName());
            }
        },
        Bio("-CTT-UPDT-BIO") {
            @Override
            boolean fieldChanged(@NonNull Contact2 contact, @NonNull ContactBean currentData) {
                return !TextUtils.equals(contact.getSignature(), currentData.getBio());
            }

            @Override
            boolean fieldChanged(@NonNull User contact, @NonNull ContactBean currentData) {
                // The User bio is decoded from bytes as UTF-8 before the string comparison.
                return !TextUtils.equals(currentData.getBio(), contact.getBio().toStringUtf8());
            }

            @Override
            boolean fieldChanged(@NonNull ContactBean currentData, @NonNull ContactBean newData) {
                return !TextUtils.equals(newData.getBio(), currentData.getBio());
            }
        },
        Suspicious("CTT-UPDT-SCAM") {
            @Override
            boolean fieldChanged(@NonNull Contact2 contact, @NonNull ContactBean currentData) {
                // Timestamps are compared as exact numbers, so any difference, including a change
                // to or from zero, sets the bit.
                return contact.getLastMessageTime() != currentData.getSuspiciousUntil();
            }

            @Override
            boolean fieldChanged(@NonNull User contact, @NonNull ContactBean currentData) {
                return contact.getSuspiciousUntil() != currentData.getSuspiciousUntil();
            }

            @Override
            boolean fieldChanged(@NonNull ContactBean currentData, @NonNull ContactBean newData) {
                return newData.getSuspiciousUntil() != currentData.getSuspiciousUntil();
            }
        },
        FocusUntil("-CTT-UPDT-FOCUS-UNTIL") {
            @Override
            boolean fieldChanged(@NonNull Contact2 contact, @NonNull ContactBean currentData) {
                return contact.getLastReadTime() != currentData.getFocusUntil();
            }

            @Override
            boolean fieldChanged(@NonNull User contact, @NonNull ContactBean currentData) {
                return contact.getFocusUntil() != currentData.getFocusUntil();
            }

            @Override
            boolean fieldChanged(@NonNull ContactBean currentData, @NonNull ContactBean newData) {
                return currentData.getFocusUntil() != newData.getFocusUntil();
            }
        },
        Status("-CTT-UPDT-USER-STATUS") {
            @Override
            boolean fieldChanged(@NonNull Contact2 contact, @NonNull ContactBean currentData) {
                // Compares the bean's status with the copy spread over the stored record's
                // columns. The sticker and the custom emoji are checked separately before the
                // plain columns.
                Sticker stickerModel = currentData.getUserStatus().hasSticker() ? currentData.getUserStatus().getSticker() : null;
                String stickerFileId = contact.getLabel();
                String stickerKey = contact.getCategory();
                // In the null branch below, a negative pack id counts as no stored sticker.
                int stickerPackId = contact.getLevel();
                boolean stickerModelChanged;
                if (stickerModel == null) {
                    // Changed only if the stored record still holds a complete sticker
                    stickerModelChanged = !(TextUtils.isEmpty(stickerFileId) || TextUtils.isEmpty(stickerKey) || stickerPackId < 0);
                } else {
                    // The stored AES key is kept as Base64 text
                    stickerModelChanged = !(TextUtils.equals(stickerModel.getStickerFileId(), stickerFileId)
                            && TextUtils.equals(Base64.encodeToString(stickerModel.getAesKey().toByteArray(), Base64.NO_WRAP), stickerKey)
                            && stickerModel.getStickerPackId() == stickerPackId);
                }
                final byte[] stickmanBytes = currentData.getUserStatus().hasCustomEmoji() ?
                        currentData.getUserStatus().getCustomEmoji().toByteArray() : null;
                // Arrays.equals treats two nulls as equal, so a bean without a custom emoji
                // matches a record with null avatar data. A null and an empty array still differ.
                boolean stickmanChanged = !Arrays.equals(stickmanBytes, contact.getAvatarData());
                return !TextUtils.equals(contact.getCompany(), currentData.getStatusDesc())
                        || !TextUtils.equals(contact.getAddress(), currentData.getStatusEmoji())
                        || contact.getMuted() != currentData.isStatusBusy()
                        || contact.getLastActive() != currentData.getStatusExpire()
                        || !TextUtils.equals(contact.getTagGroup(), currentData.getStatusMessage())
                        || stickerModelChanged || stickmanChanged;
            }

            @Override
            boolean fieldChanged(@NonNull User contact, @NonNull ContactBean currentData) {
                // Each side becomes null when its status has no sticker, so the check below covers
                // absent versus present in either direction.
                Sticker contactSticker = contact.getStatus().hasSticker() ? contact.getStatus().getSticker() : null;
                Sticker currentSticker = currentData.getUserStatus().hasSticker() ? currentData.getUserStatus().getSticker() : null;
                boolean stickerModelChanged;
                if (contactSticker == null) {
                    stickerModelChanged = currentSticker != null;
                } else {
                    // The AES keys are compared directly as objects here, without the Base64 step
                    // used for the stored record.
                    stickerModelChanged = !(currentSticker != null
                            && TextUtils.equals(contactSticker.getStickerFileId(), currentSticker.getStickerFileId())
                            && Objects.equals(contactSticker.getAesKey(), currentSticker.getAesKey())
                            && contactSticker.getStickerPackId() == currentSticker.getStickerPackId());
                }
                CustomEmoji currentEmoji = currentData.getUserStatus().hasCustomEmoji() ? currentData.getUserStatus().getCustomEmoji() : null;
                CustomEmoji contactEmoji = contact.getStatus().hasCustomEmoji() ? contact.getStatus().getCustomEmoji() : null;
                // Objects.equals treats both emoji being absent as unchanged.
                boolean stickmanChanged = !Objects.equals(currentEmoji, contactEmoji);

                return !TextUtils.equals(contact.getStatus().getDesc(), currentData.getStatusDesc())
                        || !TextUtils.equals(contact.getStatus().getEmoji(), currentData.getStatusEmoji())
                        || contact.getStatus().getBusy() != currentData.isStatusBusy()
                        || contact.getStatus().getExpire() != currentData.getStatusExpire()
                        || !TextUtils.equals(contact.getStatus().getMessage(), currentData.getStatusMessage())
                        || stickerModelChanged || stickmanChanged;
            }

            @Override
            boolean fieldChanged(@NonNull ContactBean currentData, @NonNull ContactBean newData) {
                // Two beans compare whole status objects, so a difference in any status attribute,
                // sticker and emoji included, sets the bit.
                return !Objects.equals(currentData.getUserStatus(), newData.getUserStatus());
            }
        },
        UserDelete("CTT-USER-DEL") {
            @Override
            ChangeCollector<?> createHolder() {
                // UserDelete events carry only the contact id read from the bean.
                return new ChangeCollector<>(this, ContactBean::getContactIdL);
            }

            @Override
            boolean fieldChanged(@NonNull Contact2 contact, @NonNull ContactBean currentData) {
                return contact.getVerified() != currentData.isUserDeleted();
            }

            @Override
            boolean fieldChanged(@NonNull User contact, @NonNull ContactBean currentData) {
                return contact.getDeleted() != currentData.isUserDeleted();
            }

            @Override
            boolean fieldChanged(@NonNull ContactBean currentData, @NonNull ContactBean newData) {
                return currentData.isUserDeleted() != newData.isUserDeleted();
            }
        };

        /**
         * Event name handed to ContactEventSender when this field's collector dispatches.
         */
        private final String event;

        Field(String event) {
            this.event = event;
        }

        /**
         * The default collector records the new ContactBean itself.
         */
        ChangeCollector<?> createHolder() {
            return new ChangeCollector<>(this, data -> data);
        }

        // One bit per field, by declaration order
        int getMaskFlag() {
            // Name gives 1, Photo 2, Id 4, Bio 8, and so on up to UserDelete at 128. Reordering or
            // inserting constants shifts the bit of every later constant.
            return 1 << ordinal();
        }

        abstract boolean fieldChanged(@NonNull Contact2 contact, @NonNull ContactBean currentData);

        abstract boolean fieldChanged(@NonNull User contact, @NonNull ContactBean currentData);

        abstract boolean fieldChanged(@NonNull ContactBean currentData, @NonNull ContactBean newData);
    }

    /**
     * For one field, gathers one extracted value per apply call whose mask has that field's bit.
     * The values accumulate across calls and are sent together as a single event.
     */
    private static class ChangeCollector<T> {
        private final List<T> items = new ArrayList<>();
        @NonNull
        private final ValueExtractor<T> extractor;
        private final Field field;

        private interface ValueExtractor<T> {
            T extract(ContactBean bean);
        }

        private void collect(ContactBean bean, final int mask){
            if (hasField(mask, field)) {
                final T item = extractor.extract(bean);
                items.add(item);
            }
        }

        private void dispatch(final long contactId){
            // Sends nothing if no apply call flagged this field, so unchanged fields produce no
            // events.
            if (items.isEmpty()){
                return;
            }
            ContactEventSender.sendContactEvent(contactId, items, field.event);
        }

        private ChangeCollector(Field field, @NonNull ValueExtractor<T> extractor) {
            this.extractor = extractor;
            this.field = field;
        }
    }

    /**
     * Fans collect and dispatch out to one collector per field given to the constructor, in the
     * order given.
     */
    private static class ChangeCollectorGroup {
        private final List<ChangeCollector<?>> collectors = new ArrayList<>();

        private void collect(ContactBean bean, int mask){
            for (ChangeCollector<?> changeCollector:collectors) {
                changeCollector.collect(bean, mask);
            }
        }

        private void dispatch(final long contactId){
            for (ChangeCollector<?> collector:collectors) {
                collector.dispatch(contactId);
            }
        }

        /**
         * A field listed twice gets two collectors and so yields two events.
         */
        private ChangeCollectorGroup(Field...fields){
            for (Field field:fields) {
                collectors.add(field.createHolder());
            }
        }

    }

    private final long contactId;
    private final ChangeCollectorGroup holders;

    /**
     * Compares a stored record against a bean over every field, whichever collectors exist.
     * Example: if only the bio and the focus time differ, the loop adds 8 and 32 and returns 40.
     */
    public static int getDbChangeMask(final Contact2 contact, final ContactBean contactBean){
        if (contact == null || contactBean == null){
            return INVALID;
        }
        int mask = 0;
        for (Field field: ALL_FIELDS) {
            mask = addIfChanged(mask, field.getMaskFlag(), field.fieldChanged(contact, contactBean));
        }
        return mask;
    }

    /**
     * Same loop as getDbChangeMask, but each field's bean-to-bean comparison decides its bit.
     */
    public static int getChangeMask(final ContactBean oldBean, final ContactBean newBean){
        if (oldBean == null || newBean == null){
            return INVALID;
        }
        int mask = 0;
        for (Field field: ALL_FIELDS) {
            mask = addIfChanged(mask, field.getMaskFlag(), field.fieldChanged(oldBean, newBean));
        }
        return mask;
    }

    /**
     * Same loop again, using each field's User-to-bean comparison.
     */
    public static int getUserChangeMask(final User user, final ContactBean bean){
        if (user == null || bean == null){
            return INVALID;
        }
        int mask = 0;
        for (Field field: ALL_FIELDS) {
            mask = addIfChanged(mask, field.getMaskFlag(), field.fieldChanged(user, bean));
        }
        return mask;
    }

    public static boolean isContactChanged(@Nullable ContactBean oldBean, @NonNull ContactBean newBean) {
        // INVALID is -1, so a null old bean gives false rather than counting as a change. With
        // eight fields, any real mask lies between 0 and 255.
        return getChangeMask(oldBean, newBean) > 0;
    }

    public static boolean isUserChanged(@Nullable User user, @NonNull ContactBean newBean) {
        return getUserChangeMask(user, newBean) > 0;
    }

    private static boolean containsFlag(final int mask, final int flag) {
        // Checks that every bit of flag is set in mask. With single-bit flags, this amounts to a
        // plain bit test.
        return (mask & flag) == flag;
    }

    public static boolean hasField(final int mask, final Field field) {
        return containsFlag(mask, field.getMaskFlag());
    }

    private static int addIfChanged(final int mask, final int flag, final boolean changed){
        // Addition works as bitwise OR here only because each field's distinct single bit is added
        // at most once per loop.
        return mask + (changed ? flag : 0);
    }

    public int applyDbChanges(@Nullable Contact2 oldBean, final ContactBean newBean) {
        int mask = getDbChangeMask(oldBean, newBean);
        // Returning early keeps INVALID, whose all-set bits would match every field, away from the
        // collectors.
        if (mask == INVALID) {
            return mask;
        }
        // Collected values come from the new bean, so the events describe the state after the
        // change.
        holders.collect(newBean, mask);
        return mask;
    }

    public int applyContactChanges(@Nullable ContactBean oldBean, final ContactBean newBean) {
        int mask = getChangeMask(oldBean, newBean);
        if (mask == INVALID) {
            return mask;
        }
        holders.collect(newBean, mask);
        return mask;
    }

    public int applyUserChanges(@Nullable User user, @Nullable ContactBean currentBean) {
        int mask = getUserChangeMask(user, currentBean);
        if (mask == INVALID) {
            return mask;
        }
        // Values come from the current bean, since the User is not turned into a bean. The events
        // therefore carry the bean's state, not the User's.
        holders.collect(currentBean, mask);
        return mask;
    }

    /**
     * Call after the apply calls. Each collector sends its accumulated values under this
     * instance's contact id.
     */
    public void dispatchEvents(){
        holders.dispatch(contactId);
    }

    /**
     * Only the listed fields get collectors. Changes to other fields still show in the returned
     * masks but raise no events.
     */
    public ContactUpdateComparator(long contactId, Field...fields) {
        this.contactId = contactId;
        this.holders = new ChangeCollectorGroup(fields);
    }

    public ContactUpdateComparator(long contactId) {
        // Selects every field, so any flagged change leads to an event.
        this(contactId, ALL_FIELDS);
    }
}
