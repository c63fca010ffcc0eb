/*
 * Mutable holder of an integer height and width; both are public and start at zero.
 */
package com.teltelin.quicpay.ui.model;

public class Dimen {

    public int height;
    public int width;
}
