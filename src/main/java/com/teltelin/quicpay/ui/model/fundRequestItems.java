/*
 * Keeps the twelve strings of one fund request: the request's own six values and six from its user
 * and banker. All are set once by the constructor and read through six getters; the ids, username,
 * created and acc_number have no getter.
 */
package com.teltelin.quicpay.ui.model;

/**
 * One fund request as android_fund_requests sends it: FundRequest id, amount, fund_datetime,
 * status, status_note, created; User id, username, name; UserBanker id, acc_name, acc_number.
 */
public class fundRequestItems {

    /**
     * The request's own values, in the order the constructor takes them.
     */
    private String id, amount, fund_datetime, status, status_note, created;
    /**
     * The values of the linked User and UserBanker; each one's id is stored as user_id or
     * banker_id so it is kept apart from the request's id.
     */
    private String user_id, username, name, banker_id, acc_name, acc_number;

    public fundRequestItems(String id, String amount, String fund_datetime, String status,
                            String status_note, String created, String user_id, String username,
                            String name, String banker_id, String acc_name, String acc_number) {
        this.id = id;
        this.amount = amount;
        this.fund_datetime = fund_datetime;
        this.status = status;
        this.status_note = status_note;
        this.created = created;
        this.user_id = user_id;
        this.username = username;
        this.name = name;
        this.banker_id = banker_id;
        this.acc_name = acc_name;
        this.acc_number = acc_number;
    }

    public String getAmount() {
        return amount;
    }

    public String getFund_datetime() {
        return fund_datetime;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_note() {
        return status_note;
    }

    public String getName() {
        return name;
    }

    public String getAcc_name() {
        return acc_name;
    }
}
