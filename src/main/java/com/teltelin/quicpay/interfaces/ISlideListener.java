package com.teltelin.quicpay.interfaces;

import com.teltelin.quicpay.ui.model.SlideLayout;

/**
 * Told when a SlideLayout's handle has been dragged to the end of its track.
 */
public interface ISlideListener {
    void onSlideDone(SlideLayout slideLayout, boolean userInteraction);
}
