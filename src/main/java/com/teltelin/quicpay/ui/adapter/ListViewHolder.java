package com.teltelin.quicpay.ui.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This is ViewHolder file or model class
 * this is used for initilizing view and prevent from calling findviewbyid() of
 * every view in list view
 * */

public class ListViewHolder {

    /**
     * Views of one op_denomi_item row. ListAdapter fills this once per inflated view and keeps it
     * in the view's tag.
     */
    LinearLayout llMainRow;
    TextView op_name;
    TextView tvPrice;
    ImageView ivProduct;
    ImageView denomi_icon;
    Button btnPlus;
    TextView edTextQuantity;
    Button btnMinus;
    TextView tv_mrp;
    TextView tvstock_qty;
}
