/*
 * Holds one passbook row as eight strings fixed at construction; there are getters for every field
 * except reloadno.
 */
package com.teltelin.quicpay.ui.model;

/**
 * One passbook row as get_all_transactions sends it: DTTXNID, STATUS, REMARK, INSERTEDTIME,
 * AMOUNT, RELOADNO, OPERATOR, OPERATORLOGO.
 */
public class TransactionItem {

    /**
     * Every value, amount and datetime included, is kept as the string the caller passes, so any
     * formatting or arithmetic is left to the screen.
     */
    private String id, title, message, datetime, amount, reloadno, operatorname, operatorlogo;

    public TransactionItem(String id, String title, String message, String datetime, String amount,
                           String reloadno, String operatorname, String operatorlogo) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.datetime = datetime;
        this.amount = amount;
        this.reloadno = reloadno;
        this.operatorname = operatorname;
        this.operatorlogo = operatorlogo;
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

    public String getAmount() {
        return amount;
    }

    public String getOperatorname() {
        return operatorname;
    }

    public String getOperatorlogo() {
        return operatorlogo;
    }
}
