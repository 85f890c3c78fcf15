/*
 * Mutable holder for notification attributes, filled through chained setters that return this and
 * read back by whatever builds the platform notification. Subclasses override getters such as
 * getContentIntent, getContentTitle, getSubText and isOnlyAlertOnce to compute values instead of
 * storing them. The notify id passed to the constructor is kept in importance, so getImportance
 * returns that id until setImportance replaces it.
 */
package com.im.common.notice.bean;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.im.common.notice.util.NotificationHelper;

public class NoticeBuilder {

    private String category;
    private String contentInfo;
    private String contentTitle;
    private String title;
    private int number;
    private PendingIntent fullScreenIntent;
    private boolean ongoing;
    private PendingIntent contentIntent;
    private String sortKey;
    private int progress;
    private long when;
    /**
     * Public, unlike the other fields. MessageNoticeBean reads it through getSubText.
     */
    public String subText;
    private PendingIntent actionIntent;
    private boolean onlyAlertOnce;
    private String groupKey;
    private boolean highPriority;
    private Bitmap largeIcon;
    /**
     * Defaults to true, and only setActionIntent and setAlertable change it.
     */
    private boolean alertable = true;
    /**
     * Holds the notify id from the constructor. DialogNoticeBean uses it as the PendingIntent
     * request code.
     */
    private int importance;

    protected NoticeBuilder(int notifyId) {
        importance = notifyId;
    }

    /**
     * Creates a plain instance, not a subclass, with a fresh id from
     * NotificationHelper.nextNotifyId.
     */
    public static NoticeBuilder create() {
        NoticeBuilder builder = new NoticeBuilder(NotificationHelper.nextNotifyId());
        return builder;
    }

    /**
     * Sets the action intent and alertable together, so each call also decides whether the notice
     * may alert.
     */
    public NoticeBuilder setActionIntent(PendingIntent actionIntent, boolean alertable) {
        this.actionIntent = actionIntent;
        this.alertable = alertable;
        return this;
    }

    public NoticeBuilder setGroupKey(String groupKey) {
        this.groupKey = groupKey;
        return this;
    }

    public NoticeBuilder setHighPriority(boolean highPriority) {
        this.highPriority = highPriority;
        return this;
    }

    public NoticeBuilder setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public NoticeBuilder setOnlyAlertOnce(boolean onlyAlertOnce) {
        this.onlyAlertOnce = onlyAlertOnce;
        return this;
    }

    public NoticeBuilder setImportance(int importance) {
        this.importance = importance;
        return this;
    }

    public NoticeBuilder setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public NoticeBuilder setSortKey(String sortKey) {
        this.sortKey = sortKey;
        return this;
    }

    public NoticeBuilder setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    // The unread count is shown as the notification's number.
    public NoticeBuilder setUnreadCount(int unreadCount) {
        this.number = unreadCount;
        return this;
    }

    public NoticeBuilder setWhen(long when) {
        this.when = when;
        return this;
    }

    public NoticeBuilder setSubText(String subText) {
        this.subText = subText;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public String getContentInfo() {
        return contentInfo;
    }

    public String getContentTitle() {
        return contentTitle;
    }


    /**
     * Returns the count from setUnreadCount or setNumber. MessageNoticeBean turns it into the
     * title count.
     */
    public int getNumber() {
        return number;
    }


    public PendingIntent getFullScreenIntent() {
        return fullScreenIntent;
    }

    public PendingIntent getActionIntent() {
        return actionIntent;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public int getImportance() {
        return importance;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public String getSortKey() {
        return sortKey;
    }

    public int getProgress() {
        return progress;
    }

    public long getWhen() {
        // A when of 0 means unset and falls back to the current time on each call, so two calls
        // can return different times.
        return when == 0 ? System.currentTimeMillis() : when;
    }

    public String getSubText() {
        return subText;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    public boolean isAlertable() {
        return alertable;
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    /**
     * Defaults to false. DialogNoticeBean consults this only after its own ringtone checks.
     */
    public boolean isOnlyAlertOnce() {
        return onlyAlertOnce;
    }

    public NoticeBuilder setCategory(String category) {
        this.category = category;
        return this;
    }


    @Override
    public String toString() {
        // Adds no fields to the text and returns Object's identity form.
        return super.toString();
    }

    public NoticeBuilder setContentInfo(String contentInfo) {
        this.contentInfo = contentInfo;
        return this;
    }

    public NoticeBuilder setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
        return this;
    }

    public NoticeBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Writes the same field as setUnreadCount, so whichever runs last wins.
     */
    public NoticeBuilder setNumber(int number) {
        this.number = number;
        return this;
    }

    public NoticeBuilder setFullScreenIntent(PendingIntent fullScreenIntent) {
        this.fullScreenIntent = fullScreenIntent;
        return this;
    }

    public NoticeBuilder setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
        return this;
    }

    /**
     * Unlike the other setters, this returns nothing and cannot be chained.
     */
    public void setAlertable(boolean alertable) {
        this.alertable = alertable;
    }
}
