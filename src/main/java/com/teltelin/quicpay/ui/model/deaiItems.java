/*
 * Holds id, title, desc and message strings set by the constructor; getters read all of them
 * except id.
 */
package com.teltelin.quicpay.ui.model;

/**
 * One row of AddMoneyActivity's list.
 */
public class deaiItems {
    /**
     * The fields are package-private, so other classes in the model package can read id directly.
     */
    String id, title, desc, message;

    public deaiItems(String id, String title, String desc, String message) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getMessage() {
        return message;
    }
}
