package com.teltelin.quicpay.ui.model;

public class PinsStockData {

    /**
     * Every value, including price and quantity, is kept as an unparsed String.
     */
    public String OpName,Price,Status,quantity;

    public PinsStockData(String opName, String price, String status, String quantity) {
        this.OpName = opName;
        this.Price = price;
        this.Status = status;
        this.quantity = quantity;
    }
}
