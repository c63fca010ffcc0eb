/*
 * Holds one bank's bank_id, logo URL, name and details as public strings that the constructor
 * sets.
 */
package com.teltelin.quicpay.ui.model;

public class Bank_name_item_Modal {

    public String bank_id, logo_url, bank_name, bank_details;

    public Bank_name_item_Modal(String bank_id, String logo_url, String bank_name, String bank_details) {
        this.bank_id = bank_id;
        this.logo_url = logo_url;
        this.bank_name = bank_name;
        this.bank_details = bank_details;
    }
}
