/*
 * Stores one notification-setting row as a greenDAO entity: a key and value, a tid, enabled and
 * muted switches, a Type, and two SettingDetail objects. The Type enum packs two bits into its
 * flag, and its helpers move between the default and exception variant of the same private or
 * group scope. Two PropertyConverters translate for storage: Type to and from an integer ordinal,
 * and SettingDetail to and from a JSON string through GsonUtils. As with the other entities,
 * update, delete and refresh need attachDaoSession to have bound a DaoSession first.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowNotificationSettingDao;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.Objects;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.converter.PropertyConverter;

public class RowNotificationSetting {
    private String spKey;
    private String spValue;
    private long tid;
    private boolean enabled;
    private boolean muted;
    private SettingDetail defaultSetting;
    private SettingDetail exceptionSetting;
    private Type type;

    public RowNotificationSetting(String spKey, String spValue, long tid,
            boolean enabled, boolean muted, Type type,
            SettingDetail defaultSetting, SettingDetail exceptionSetting) {
        this.spKey = spKey;
        this.spValue = spValue;
        this.tid = tid;
        this.enabled = enabled;
        this.muted = muted;
        this.type = type;
        this.defaultSetting = defaultSetting;
        this.exceptionSetting = exceptionSetting;
    }

    public RowNotificationSetting() {
    }

    /**
     * Flag bit 0 marks an exception setting and bit 1 a group setting, so the four constants cover
     * every combination of the two bits.
     */
    public enum Type {
        PrivateDefault(0), PrivateException(1), GroupDefault(2), GroupException(3);

        private final static int EXCEPTION_MASK = 0x01;
        private final static int GROUP_MASK = 0x02;

        public final int flag;

        Type(int flag) {
            this.flag = flag;
        }

        /**
         * Persists the ordinal, not flag; for these four constants the two numbers coincide, but
         * reordering constants would change what stored integers mean.
         */
        public static class TypeConverter implements PropertyConverter<Type, Integer> {

            @Override
            public Type convertToEntityProperty(Integer databaseValue) {
                // Null or any negative stored value becomes null, mirroring the -1 written for a
                // null type; a value of 4 or more indexes past values() and throws
                // ArrayIndexOutOfBoundsException.
                return databaseValue == null || databaseValue < 0 ? null : Type.values()[databaseValue];
            }

            @Override
            public Integer convertToDatabaseValue(Type entityProperty) {
                return entityProperty == null ? -1 : entityProperty.ordinal();
            }
        }

        /**
         * Returns the first constant with this flag, or null when none has it, for example flag 4.
         */
        public static Type findTypeByFlag(int flag) {
            for (Type t : values()) {
                if (t.flag == flag) return t;
            }
            return null;
        }

        /**
         * True when bit 1 is set: GroupDefault has flag 2, and 2 & 2 == 2.
         */
        public boolean isGroup() {
            return (flag & GROUP_MASK) == GROUP_MASK;
        }

        public boolean isException() {
            return (flag & EXCEPTION_MASK) == EXCEPTION_MASK;
        }

        /**
         * Clears the exception bit to reach the default of the same scope, e.g. GroupException 3 &
         * ~1 = 2 gives GroupDefault; default types return themselves.
         */
        public Type getRelateDefaultType() {
            if (!isException()) return this;
            return findTypeByFlag(flag & ~EXCEPTION_MASK);
        }

        /**
         * Sets the exception bit, e.g. PrivateDefault 0 | 1 = 1 gives PrivateException; exception
         * types return themselves.
         */
        public Type getRelateExceptionType() {
            if (isException()) return this;
            return findTypeByFlag(flag | EXCEPTION_MASK);
        }
    }

    /**
     * Only the key, value, tid and type appear; enabled, muted and both SettingDetail values are
     * left out.
     */
    @Override
    public String toString() {
        return "RowNotificationSetting{" +
                "spKey='" + spKey + '\'' +
                ", spValue='" + spValue + '\'' +
                ", tid=" + tid +
                ", type=" + type +
                '}';
    }

    public static class SettingDetail {
        private String soundUri;
        private String soundName;
        private String vibrationPattern;
        private long durationMs;
        private boolean vibrate;

        public String getVibrationPattern() {
            return vibrationPattern;
        }

        public long getDurationMs() {
            return durationMs;
        }

        public String getSoundName() {
            return soundName;
        }

        public String getSoundUri() {
            return soundUri;
        }

        public boolean isVibrate() {
            return vibrate;
        }

        /**
         * Compares all five fields, using Objects.equals so two null strings count as equal;
         * hashCode hashes the same five, keeping the two consistent.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SettingDetail that = (SettingDetail) o;
            return durationMs == that.durationMs && vibrate == that.vibrate && Objects.equals(soundUri, that.soundUri) && Objects.equals(soundName, that.soundName) && Objects.equals(vibrationPattern, that.vibrationPattern);
        }

        public void setVibrationPattern(String vibrationPattern) {
            this.vibrationPattern = vibrationPattern;
        }

        public void setDurationMs(long durationMs) {
            this.durationMs = durationMs;
        }

        public void setVibrate(boolean vibrate) {
            this.vibrate = vibrate;
        }

        @Override
        public int hashCode() {
            return Objects.hash(soundUri, soundName, vibrationPattern, durationMs, vibrate);
        }

        public static class SettingDetailConverter implements PropertyConverter<SettingDetail, String> {

            /**
             * The anonymous TypeToken subclass supplies SettingDetail as the target type for JSON
             * parsing.
             */
            @Override
            public SettingDetail convertToEntityProperty(String databaseValue) {
                return (SettingDetail) GsonUtils.fromJsonType(databaseValue, new TypeToken<SettingDetail>() {
                }.getType());
            }

            /**
             * Stores the whole detail object as a JSON string in a single column.
             */
            @Override
            public String convertToDatabaseValue(SettingDetail entityProperty) {
                return GsonUtils.toJson(entityProperty);
            }
        }

        public void setSoundName(String soundName) {
            this.soundName = soundName;
        }

        public void setSoundUri(String soundUri) {
            this.soundUri = soundUri;
        }
    }

    public SettingDetail getExceptionSetting() {
        return exceptionSetting;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public SettingDetail getDefaultSetting() {
        return defaultSetting;
    }

    public boolean isMuted() {
        return muted;
    }

    public String getSpKey() {
        return spKey;
    }

    public String getSpValue() {
        return spValue;
    }

    public long getTid() {
        return tid;
    }

    /**
     * Returns the type field; the matching setter is setType.
     */
    public Type getType2() {
        return type;
    }

    /**
     * Transient link to the session, null until attachDaoSession sets it.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RowNotificationSettingDao myDao;

    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRowNotificationSettingDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // A null myDao means no session is attached, so delete throws instead of reaching the
        // database.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setExceptionSetting(SettingDetail exceptionSetting) {
        this.exceptionSetting = exceptionSetting;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDefaultSetting(SettingDetail defaultSetting) {
        this.defaultSetting = defaultSetting;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setSpKey(String spKey) {
        this.spKey = spKey;
    }

    public void setSpValue(String spValue) {
        this.spValue = spValue;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
