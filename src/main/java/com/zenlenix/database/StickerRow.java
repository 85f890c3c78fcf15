/*
 * Holds one sticker record: name, remote URLs, md5 text, local path, timestamps, size, animation
 * flag, frame count, format, an AnimatedSticker object and raw bytes. The nested StickerConverter
 * maps AnimatedSticker to and from a JSON string through GsonUtils, for use as a greenDAO property
 * converter. As with the other rows, delete, refresh and update need attachDaoSession to have been
 * called with a non-null session first, or they throw DaoException. The type field is read through
 * getType3 and written through setType. The animated flag has two getters, isAnimated and
 * getAnimated, that return the same field.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowStickerDao;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.converter.PropertyConverter;

public class StickerRow {
	private Long id;

	private String name;
	private long createdAt;
	private String url;
	private String thumbnailUrl;
	private String previewUrl;
	private String md5;
	private String path;
	private long updatedAt;
	private long syncedAt;
	private String type;
	private int width;
	private int height;
	private boolean animated;
	private int frameCount;
	private String format;

	/**
	 * Not a plain column type. StickerConverter below turns it into a JSON string and back.
	 */
	private AnimatedSticker sticker;
	private byte[] data;

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFrameCount(int frameCount) {
		this.frameCount = frameCount;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setSyncedAt(long syncedAt) {
		this.syncedAt = syncedAt;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Assigns all eighteen fields as given, with no checks. sticker and data are kept by
	 * reference.
	 */
	public StickerRow(Long id, String name, long createdAt, String url, String thumbnailUrl,
			String previewUrl, String md5, String path, long updatedAt, long syncedAt, String type,
			int width, int height, boolean animated, int frameCount, String format,
			AnimatedSticker sticker, byte[] data) {
		this.id = id;
		this.name = name;
		this.createdAt = createdAt;
		this.url = url;
		this.thumbnailUrl = thumbnailUrl;
		this.previewUrl = previewUrl;
		this.md5 = md5;
		this.path = path;
		this.updatedAt = updatedAt;
		this.syncedAt = syncedAt;
		this.type = type;
		this.width = width;
		this.height = height;
		this.animated = animated;
		this.frameCount = frameCount;
		this.format = format;
		this.sticker = sticker;
		this.data = data;
	}

	public StickerRow() {
	}

	/**
	 * Transient and null until attachDaoSession gets a non-null session.
	 */
	private transient RowStickerDao stickerRowDao;

	public void attachDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session detaches the row, so the DAO calls below throw again.
		stickerRowDao = daoSession != null ? daoSession.getRowStickerDao() : null;
	}

	/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		// A row made by a constructor has no DAO, so this check makes the failure a DaoException.
		if (stickerRowDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		stickerRowDao.delete(this);
	}

	private transient DaoSession daoSession;

	/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
	public void refresh() {
		if (stickerRowDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		stickerRowDao.refresh(this);
	}

	/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
	public void update() {
		if (stickerRowDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		stickerRowDao.update(this);
	}

	/** Stores an {@link AnimatedSticker} as a JSON string column. */
	public static class StickerConverter implements PropertyConverter<AnimatedSticker, String> {
		@Override
		public String convertToDatabaseValue(AnimatedSticker entityProperty) {
			// Writes the whole AnimatedSticker as JSON text for storage in one string column.
			return GsonUtils.toJson(entityProperty);
		}

		@Override
		public AnimatedSticker convertToEntityProperty(String databaseValue) {
			// The anonymous TypeToken subclass carries AnimatedSticker as a runtime Type for
			// parsing. The cast narrows the value that GsonUtils.fromJsonType returns.
			return (AnimatedSticker) GsonUtils.fromJsonType(databaseValue,
					new TypeToken<AnimatedSticker>() {
					}.getType());
		}
	}

	public boolean isAnimated() {
		return animated;
	}

	public AnimatedSticker getSticker() {
		return sticker;
	}

	/**
	 * Reads the type field. The matching setter is setType.
	 */
	public String getType3() {
		return type;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public int getHeight() {
		return height;
	}

	public String getFormat() {
		return format;
	}

	public Long getId() {
		return id;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getPath() {
		return path;
	}

	public int getFrameCount() {
		return frameCount;
	}

	public String getMd5() {
		return md5;
	}

	public byte[] getData() {
		return data;
	}

	public long getSyncedAt() {
		return syncedAt;
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Returns the same field as isAnimated.
	 */
	public boolean getAnimated() {
		return this.animated;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public void setSticker(AnimatedSticker sticker) {
		this.sticker = sticker;
	}

	/**
	 * Writes the type field that getType3 returns.
	 */
	public void setType(String type3) {
		this.type = type3;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}
}
