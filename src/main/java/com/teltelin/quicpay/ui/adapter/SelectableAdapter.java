/*
 * Shows a list of items in a RecyclerView with single or multiple selection, wrapping each
 * incoming Item in a SelectableItem that starts unselected. Each view holder is created with this
 * adapter as its selection listener, so a tap reaches onItemSelected here. In single mode that
 * clears other selections and redraws the list before the item is passed to the outer listener.
 * getSelectedItems reads the current selection back in list order.
 */
package com.teltelin.quicpay.ui.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.ui.model.Item;
import com.teltelin.quicpay.ui.model.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public class SelectableAdapter extends RecyclerView.Adapter implements SelectableViewHolder.OnItemSelectedListener {

    private final List<SelectableItem> mValues;
    /**
     * Chooses the check-mark style when binding and whether onItemSelected enforces a single
     * selection.
     */
    private boolean isMultiSelectionEnabled;

    SelectableViewHolder.OnItemSelectedListener listener;


    public SelectableAdapter(SelectableViewHolder.OnItemSelectedListener listener,List<Item> items, boolean isMultiSelectionEnabled) {
        this.listener = listener;
        this.isMultiSelectionEnabled = isMultiSelectionEnabled;
        mValues = new ArrayList<>();

        for (Item item : items) {
            mValues.add(new SelectableItem(item, false));
        }
    }

    @NonNull
    @Override
    public SelectableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_info_item, parent, false);
        return new SelectableViewHolder(view,this);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        SelectableViewHolder viewHolder = (SelectableViewHolder)holder;
        SelectableItem item = mValues.get(position);
        viewHolder.username.setText(item.getName());

        int backgroundResourceId;
        // The theme attribute is resolved to a drawable resource id, which in multi mode becomes
        // the text view's check mark.
        if (isMultiSelectionEnabled) {
            TypedValue a = new TypedValue();
            viewHolder.textView.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, a, true);
            backgroundResourceId = a.resourceId;
            viewHolder.textView.setCheckMarkDrawable(backgroundResourceId);
        } else {
            TypedValue a = new TypedValue();
            viewHolder.textView.getContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, a, true);
            backgroundResourceId = a.resourceId;
        }

        // Holders are recycled, so the checked state is restored from the stored item on every
        // bind, and the holder keeps the item to report it back when tapped.
        viewHolder.mItem = item;
        viewHolder.setChecked(viewHolder.mItem.isSelected());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public List<Item> getSelectedItems() {
        List<Item> selectedItems = new ArrayList<>();

        for(SelectableItem item : mValues) {
            if(item.isSelected()) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder ignores the view type, so both modes inflate the same layout.
        return isMultiSelectionEnabled ? SelectableViewHolder.MULTI_SELECTION : 1;
    }

    @Override
    public void onItemSelected(SelectableItem item) {
        // Any other selected entry is cleared. The tapped entry keeps whatever state the holder
        // gave it. For example, with A selected and B tapped, A is deselected, B stays selected,
        // and notifyDataSetChanged rebinds both rows.
        if(!isMultiSelectionEnabled) {
            for(SelectableItem o : mValues) {
                if(!o.equals(item) && o.isSelected()) {
                    o.setSelected(false);
                } else if(o.equals(item) && item.isSelected()) {
                    o.setSelected(true);
                }
            }

            notifyDataSetChanged();
        }
        // Runs in both modes, after any single-selection update.
        listener.onItemSelected(item);
    }

}
