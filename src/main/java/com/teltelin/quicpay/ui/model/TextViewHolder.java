/*
 * Caches three child views of one RecyclerView row, so each lookup happens once per holder rather
 * than on every bind.
 */
package com.teltelin.quicpay.ui.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;

public class TextViewHolder extends RecyclerView.ViewHolder{
    public TextView textView;
    public ImageView imageicon;
    public LinearLayout main_ll;

    /**
     * Finds each child by id inside the given row view. If the inflated layout lacks one of the
     * ids, findViewById returns null and that field stays null.
     */
    public TextViewHolder(View itemView) {
        super(itemView);
        textView=(TextView)itemView.findViewById(R.id.textview);
        imageicon=(ImageView)itemView.findViewById(R.id.opImage);
        main_ll=(LinearLayout)itemView.findViewById(R.id.main_ll);
    }

}
