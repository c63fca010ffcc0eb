package com.teltelin.quicpay.ui.fragments;

/**
 * The "Change Plan & Recharge" tab of the plans for a mobile number (service 8). It lists and
 * returns a plan as BrowsePlansFragment does.
 */
public class BrowseChangePlansStarLineFragment extends BrowsePlansFragment {

    public BrowseChangePlansStarLineFragment(String plans) {
        super(plans);
    }

    public BrowseChangePlansStarLineFragment() {

    }
}
