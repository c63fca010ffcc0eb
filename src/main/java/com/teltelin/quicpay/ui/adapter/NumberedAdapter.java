/*
 * Shows operators in a RecyclerView as rows with icon and name. Tapping a row opens
 * PhoneRechargeActivity when fromactivity is "topup" and VoucherSaleActivity otherwise, with the
 * same operator extras either way. updateList can swap the displayed list, while allOperators
 * keeps the list given to the constructor, so the position sent with the intent refers to that
 * first list.
 */
package com.teltelin.quicpay.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.PhoneRechargeActivity;
import com.teltelin.quicpay.ui.activity.VoucherSaleActivity;
import com.teltelin.quicpay.ui.model.OperatorItems;
import com.teltelin.quicpay.ui.model.TextViewHolder;
import com.teltelin.quicpay.ui.tools.CommomUtil;

import java.util.ArrayList;

public class NumberedAdapter extends RecyclerView.Adapter<TextViewHolder> {

    ArrayList<OperatorItems> operatorsList, allOperators;
    String service_id;
    String fromactivity;
    Activity ctx;
    DatabaseHandler db;
    public NumberedAdapter(Activity context, ArrayList<OperatorItems> operatorsList, String service_id, String fromactivity) {
        this.operatorsList = operatorsList;
        // Same list object as operatorsList at first; updateList only replaces operatorsList, so
        // this keeps pointing at the constructor's list.
        this.allOperators = operatorsList;
        this.service_id = service_id;
        this.fromactivity = fromactivity;
        this.ctx = context;
        db = new DatabaseHandler(context);
    }

    /**
     * Leaves every field null; getItemCount then reports 0, so no row is bound.
     */
    public NumberedAdapter() {
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated against the parent but not attached, since RecyclerView attaches the view
        // itself.
        View view = inflater.inflate(R.layout.row_ticket_item, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextViewHolder holder, final int position) {

        CommomUtil.LoadImageWithPicasso(ctx,holder.imageicon,  operatorsList.get(position).getSelected_op_url());


        holder.textView.setText(operatorsList.get(position).getOp_name());
        // The listener captures the position at bind time and is replaced on each bind, so a
        // rebound holder uses its new position.
        holder.main_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than "topup" opens the voucher sale screen; a null fromactivity
                // throws when a row is tapped.
                if(fromactivity.equals("topup")) {
                    Intent intent = new Intent(ctx, PhoneRechargeActivity.class);
                    intent.putExtra("selected_op_id", operatorsList.get(position).getSelected_op_id());
                    intent.putExtra("service_id", service_id);
                    intent.putExtra("selected_op_code", operatorsList.get(position).getSelected_op_code());
                    // Position in the unfiltered list (the order of getOperatorNew), sent as a
                    // String, e.g. "3", so receivers must read it with getStringExtra.
                    intent.putExtra("selected_op_position", allOperators.indexOf(operatorsList.get(position)) + "");
                    intent.putExtra("selected_op_name", operatorsList.get(position).getOp_name());
                    intent.putExtra("selected_op_url", operatorsList.get(position).getSelected_op_url());
                    intent.putExtra("selected_op_instruction", operatorsList.get(position).getSelected_op_instruction());
                    intent.putExtra("selected_op_voucher_url", operatorsList.get(position).getSelected_op_voucher_url());
                    ctx.startActivity(intent);
                } else {
                    Intent intent = new Intent(ctx, VoucherSaleActivity.class);
                    intent.putExtra("selected_op_id", operatorsList.get(position).getSelected_op_id());
                    intent.putExtra("service_id", service_id);
                    intent.putExtra("selected_op_code", operatorsList.get(position).getSelected_op_code());
                    // indexOf yields -1, sent as "-1", when the tapped item is not in the
                    // constructor's list.
                    intent.putExtra("selected_op_position", allOperators.indexOf(operatorsList.get(position)) + "");
                    intent.putExtra("selected_op_name", operatorsList.get(position).getOp_name());
                    intent.putExtra("selected_op_url", operatorsList.get(position).getSelected_op_url());
                    intent.putExtra("selected_op_instruction", operatorsList.get(position).getSelected_op_instruction());
                    intent.putExtra("selected_op_voucher_url", operatorsList.get(position).getSelected_op_voucher_url());
                    ctx.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return operatorsList == null ? 0 : operatorsList.size();
    }

    /**
     * Takes the new list by reference without copying and redraws every row; allOperators is not
     * touched.
     */
    public void updateList(ArrayList<OperatorItems> operatorsList) {
        this.operatorsList = operatorsList;
        notifyDataSetChanged();
    }
}
