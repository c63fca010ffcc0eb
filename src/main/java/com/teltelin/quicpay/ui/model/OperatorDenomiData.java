/*
 * Mutable row pairing four strings taken from the constructor with cart quantity and amount
 * counters. The counters start at zero and change only through direct writes to the public fields,
 * since there are no methods.
 */
package com.teltelin.quicpay.ui.model;

public class OperatorDenomiData {

    public String OpName,Price,Imageurl,Denommrp;
    public int CartQuantity=0;
    public double CartAmount=0 ;
    public int total_qty=0;
    public double net_amount=0 ;

    public OperatorDenomiData(String opName, String price, String imageurl, String denommrp) {
        this.OpName = opName;
        this.Price = price;
        this.Imageurl = imageurl;
        this.Denommrp = denommrp;
    }
}
