/*
 * Holds a downline user's name, uname, mobile and firmName as public strings that the constructor
 * fills.
 */
package com.teltelin.quicpay.ui.model;

public class DownLineUsersData {

    public String name, uname, mobile, firmName;

    public DownLineUsersData(String name, String uname, String mobile, String firmName) {
        this.name = name;
        this.uname = uname;
        this.mobile = mobile;
        this.firmName = firmName;
    }
}
