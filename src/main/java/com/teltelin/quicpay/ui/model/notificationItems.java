/*
 * Holds one notification's six strings; status is the only field a screen can change after
 * construction.
 */
package com.teltelin.quicpay.ui.model;

/**
 * One stored notification as InboxMessageActivity lists it. Status "0" is unread.
 */
public class notificationItems {
    String id, title, message, image, datetime, status;

    public notificationItems(String id, String title, String message, String image, String datetime, String status) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.image = image;
        this.datetime = datetime;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Only status has a setter, so a screen can update an item it already holds, for example to a
     * value other than the unread "0".
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
