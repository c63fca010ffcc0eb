package com.teltelin.quicpay.ui.fragments;

/**
 * The "Recharge" tab of the plans for a mobile number (service 8). It lists and
 * returns a plan as BrowsePlansFragment does.
 */
public class BrowsePlansStarLineFragment extends BrowsePlansFragment {

    public BrowsePlansStarLineFragment(String plans) {
        super(plans);
    }

    public BrowsePlansStarLineFragment() {

    }
}
