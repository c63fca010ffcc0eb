/*
 * Binds a list of report rows into a RecyclerView, filling profit, transfer, recharge, failed
 * recharge, issued-pin and name texts from each row. The last row doubles as a summary. Its id is
 * a comma-separated string whose first two parts are shown as opening and closing balances, and
 * only on that row are the two balance layouts visible. The ViewHolder finds its views once when
 * created, so binding only sets text and visibility.
 */
package com.teltelin.quicpay.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.ui.model.XoutReportListData;

import java.util.Arrays;
import java.util.List;

public class XoutAdapter extends RecyclerView.Adapter<XoutAdapter.ViewHolder>{
    /**
     * Held by reference, so later changes to the caller's list are seen by getItemCount and
     * binding.
     */
    private List<XoutReportListData> listdata;

    public XoutAdapter(List<XoutReportListData> listdata) {
        this.listdata = listdata;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.xout_list_items, parent, false);
        return new ViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With five rows, only position 4 shows the balances. An empty list binds nothing, so this
        // check never runs then.
        if (position == listdata.size()-1){
        // The id must contain at least one comma, or get(1) throws IndexOutOfBoundsException. For
        // example, "100,250" shows "100" as the opening balance and "250" as the closing balance.
        List<String> balance = Arrays.asList(listdata.get(position).getId().split(","));
        // The balance layouts are made visible only while binding the last position, and hidden
        // for the others, as a recycled holder may have shown them.
        holder.close_layout.setVisibility(View.VISIBLE);
        holder.op_layout.setVisibility(View.VISIBLE);
        holder.op_balance.setText(balance.get(0));
        holder.closeing_balance.setText(balance.get(1));
        holder.textprofit.setText(listdata.get(position).getProfit());
        holder.texttransfer.setText(listdata.get(position).getTransfer());
           holder.total_recharge.setText(listdata.get(position).getRecharge());
           holder.fail_recharge.setText(listdata.get(position).getFailRecharge());
           holder.issue_pin.setText(listdata.get(position).getIssuePins());
           holder.op_name.setText(listdata.get(position).getName());
        }else {
            holder.close_layout.setVisibility(View.GONE);
            holder.op_layout.setVisibility(View.GONE);
            holder.textprofit.setText(listdata.get(position).getProfit());
            holder.texttransfer.setText(listdata.get(position).getTransfer());
            holder.total_recharge.setText(listdata.get(position).getRecharge());
            holder.fail_recharge.setText(listdata.get(position).getFailRecharge());
            holder.issue_pin.setText(listdata.get(position).getIssuePins());
            holder.op_name.setText(listdata.get(position).getName());
        }
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Caches the row's text views and the two balance layouts so onBindViewHolder can set them
     * without repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textprofit, texttransfer, total_recharge, issue_pin, fail_recharge,op_name,closeing_balance,op_balance;
        /**
         * Package-private so the enclosing adapter can toggle their visibility.
         */
        LinearLayout close_layout,op_layout;
        public ViewHolder(View itemView) {
            super(itemView);
            this.textprofit = itemView.findViewById(R.id.profit);
            this.texttransfer = itemView.findViewById(R.id.transfer);
            this.total_recharge = itemView.findViewById(R.id.total_recharge);
            this.issue_pin = itemView.findViewById(R.id.issue_pin);
            this.fail_recharge = itemView.findViewById(R.id.fail_recharge);
            this.op_name = itemView.findViewById(R.id.op_name);
            this.closeing_balance = itemView.findViewById(R.id.closeing_balance);
            this.op_balance = itemView.findViewById(R.id.op_balance);
            this.close_layout = itemView.findViewById(R.id.close_layout);
            this.op_layout = itemView.findViewById(R.id.op_layout);
        }
    }
}
