package com.teltelin.quicpay.ui.model;

/**
 * One device of a downline user (UserDevices entry): the device string sent with an order, its
 * details (shown as the name) and its info.
 */
public class Item {

    private String devvice_id;
    private String name;
    private String info;

    public Item(String devvice_id, String name, String info) {
        this.devvice_id = devvice_id;
        this.name = name;
        this.info = info;
    }

    public String getDevvice_id() {
        return devvice_id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }
}
