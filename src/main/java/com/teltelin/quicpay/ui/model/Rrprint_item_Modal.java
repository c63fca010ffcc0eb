/*
 * Holds three strings for one Rrprint entry: pin count, sale reference number and used date. All
 * three are set by the constructor.
 */
package com.teltelin.quicpay.ui.model;

public class Rrprint_item_Modal {

    /**
     * The fields are public and also have getters and setters, so code can change a value without
     * calling a setter. pin_count is text, not a number.
     */
    public String pin_count;
    public String sale_ref_number;
    public String used_date;

    public Rrprint_item_Modal(String pin_count, String sale_ref_number, String used_date) {
        this.pin_count = pin_count;
        this.sale_ref_number = sale_ref_number;
        this.used_date = used_date;
    }

    public String getPin_count() {
        return pin_count;
    }

    public void setPin_count(String pin_count) {
        this.pin_count = pin_count;
    }

    public String getSale_ref_number() {
        return sale_ref_number;
    }

    public void setSale_ref_number(String sale_ref_number) {
        this.sale_ref_number = sale_ref_number;
    }

    public String getUsed_date() {
        return used_date;
    }

    public void setUsed_date(String used_date) {
        this.used_date = used_date;
    }
}
