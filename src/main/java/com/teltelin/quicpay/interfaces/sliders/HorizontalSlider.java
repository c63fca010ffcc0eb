package com.teltelin.quicpay.interfaces.sliders;

import android.view.View;

/**
 * Moves the handle along the width of its track, left to right.
 */
public class HorizontalSlider {

    private float travel(View track, View handle) {
        return track.getWidth() - track.getPaddingLeft() - track.getPaddingRight() - handle.getWidth();
    }

    /**
     * Share of the track, 0 to 1, that a drag of dx pixels to the right covers.
     */
    public float progress(View track, View handle, float dx) {
        float travel = travel(track, handle);
        return travel <= 0 ? 1f : Math.max(0f, Math.min(1f, dx / travel));
    }

    public void moveTo(View track, View handle, float progress) {
        handle.setTranslationX(progress * Math.max(0f, travel(track, handle)));
    }
}
