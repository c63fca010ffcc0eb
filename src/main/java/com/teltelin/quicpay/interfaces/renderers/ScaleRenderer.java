package com.teltelin.quicpay.interfaces.renderers;

import android.view.ViewGroup;

/**
 * Shrinks and fades the track's other children (its hint text) as the handle moves on.
 */
public class ScaleRenderer {

    public void render(ViewGroup track, float progress) {
        for (int i = 1; i < track.getChildCount(); i++) {
            track.getChildAt(i).setScaleX(1f - progress / 2);
            track.getChildAt(i).setScaleY(1f - progress / 2);
            track.getChildAt(i).setAlpha(1f - progress);
        }
    }
}
