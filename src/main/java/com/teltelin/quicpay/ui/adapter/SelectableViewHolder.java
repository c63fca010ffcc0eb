/*
 * Row holder that keeps a SelectableItem's selected flag and its CheckedTextView in step, and
 * forwards every tap to the listener.
 */
package com.teltelin.quicpay.ui.adapter;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.ui.model.SelectableItem;

/**
 * One device_info_item row. A tap checks the row (or toggles it in multi-selection mode) and
 * reports its item to the listener.
 */
public class SelectableViewHolder extends RecyclerView.ViewHolder {

    /**
     * Compared with getItemViewType, so the adapter marks multi-selection rows by returning 2 as
     * their view type.
     */
    public static final int MULTI_SELECTION = 2;

    CheckedTextView textView;
    TextView username;
    SelectableItem mItem;
    OnItemSelectedListener itemSelectedListener;

    public SelectableViewHolder(View view, OnItemSelectedListener listener) {
        super(view);
        itemSelectedListener = listener;
        textView = (CheckedTextView) view.findViewById(R.id.device_name);
        username = (TextView) view.findViewById(R.id.userName);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single mode a tap always checks the row. In multi mode it unchecks a row that
                // is already selected; for example, a selected item with view type 2 becomes
                // unselected. mItem must be set before the row is tapped.
                setChecked(!(mItem.isSelected() && getItemViewType() == MULTI_SELECTION));
                itemSelectedListener.onItemSelected(mItem);
            }
        });
    }

    public void setChecked(boolean value) {
        mItem.setSelected(value);
        textView.setChecked(value);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(SelectableItem item);
    }
}
