package com.teltelin.quicpay.ui.model;

/**
 * One service tile of the home grid: icon URL, service id, title, type ("voucher" or "topup") and
 * description.
 */
public class ImageItem {
    private String image;
    private String id;
    private String title;
    private String type;
    private String description;

    public ImageItem(String image, String id, String title, String type, String description) {
        this.image = image;
        this.id = id;
        this.title = title;
        this.type = type;
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
