/*
 * Reads the offset in pixels once, when constructed, and applies it to every item regardless of
 * position.
 */
package com.teltelin.quicpay.ui.model;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;

/**
 * The same margin (item_offset) on every side of each grid item.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    public MarginDecoration(Context context) {
        margin = context.getResources().getDimensionPixelSize(R.dimen.item_offset);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own margin, so the gap between two items is twice the
        // offset, while the outer edges get one.
        outRect.set(margin, margin, margin, margin);
    }
}
