/*
 * Shows fund request rows in a ListView from an internal list that callers fill through add,
 * addMore or clear, each of which refreshes the view. A mode string set through setTag decides the
 * label text and whether the approve button can appear: only in "request_by" mode and only for
 * PENDING items. Rows reuse a ViewHolder stored on the recycled view, so getView sets visibility
 * and text again on every bind instead of relying on layout defaults.
 */
package com.teltelin.quicpay.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.ui.model.fundRequestItems;

import java.util.ArrayList;

public class FundRequestListAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Owned by the adapter; add and addMore copy the elements in, so later changes to the caller's
     * list are not seen here.
     */
    ArrayList<fundRequestItems> fundRequestItems = new ArrayList<>();
    /**
     * Empty by default, which matches none of the checked modes, so rows then get the "Request By"
     * label, the ACTION text and no approve button.
     */
    String tag = "";

    public FundRequestListAdapter(Context context) {

        this.context = context;

        this.inflater = LayoutInflater.from(context);

    }

    /**
     * The mode is read on every bind; rows already on screen keep the old labels until the adapter
     * is notified, for example through add.
     */
    public void setTag(String tag){

        this.tag = tag;
    }

    // Replace all items with the given list
    public void add(ArrayList<fundRequestItems> fundRequestItems) {

        this.fundRequestItems.clear();
        this.fundRequestItems.addAll(fundRequestItems);
        notifyDataSetChanged();

    }

    /**
     * Appends after the current items, whereas add drops them first.
     */
    public void addMore(ArrayList<fundRequestItems> fundRequestItems) {

        this.fundRequestItems.addAll(fundRequestItems);
        notifyDataSetChanged();

    }

    public void clear(){

        this.fundRequestItems.clear();
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return fundRequestItems.size();
    }

    @Override
    public Object getItem(int position) {
        return fundRequestItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if(convertView == null){

            convertView = inflater.inflate(R.layout.row_fund_request_listing, parent, false);

            holder = new ViewHolder(convertView);

            // keep the holder on the row view for reuse
            convertView.setTag(holder);

        }
        else{

            holder = (ViewHolder) convertView.getTag();

        }

        // Request-for and withdrawal modes keep the button text from the layout; any other mode
        // sets it to ACTION.
        if(tag.equals("request_for") || tag.equals("withdrawl_request")){
            holder.lbl_request.setText("Request For");
        }else{

            holder.approve.setText("ACTION");
            holder.lbl_request.setText("Request By");

        }

        // Bind the item's values to the row
        holder.request_for.setText(fundRequestItems.get(position).getName());
        // Hidden first so a recycled row never carries a visible button over; only the pending
        // request_by case below turns it back on.
        holder.approve.setVisibility(View.GONE);

        // Status is compared without regard to case, so "pending" also matches; any status other
        // than pending or approved, e.g. "REJECTED", falls to the red background.
        if(fundRequestItems.get(position).getStatus().equalsIgnoreCase("PENDING")){

            holder.status.setBackgroundResource(R.drawable.status_back_yello);

            if(tag.equals("request_by")){
                holder.approve.setVisibility(View.VISIBLE);
            }
            else if (tag.equals("withdrawl_request")){
                holder.approve.setVisibility(View.GONE);
            }
            else{
                holder.approve.setVisibility(View.GONE);
            }


        }else if(fundRequestItems.get(position).getStatus().equalsIgnoreCase("APPROVED")){
            holder.status.setBackgroundResource(R.drawable.status_back_green);
            holder.approve.setVisibility(View.GONE);
        }else{
            holder.status.setBackgroundResource(R.drawable.status_back_red);
        }

         holder.status.setText(fundRequestItems.get(position).getStatus());

        // An empty note hides the remark block; the text is still set afterwards so a recycled row
        // cannot show another item's note.
        if(fundRequestItems.get(position).getStatus_note().length()>0) {
            holder.remark_layout.setVisibility(View.VISIBLE);
        }
        else{
            holder.remark_layout.setVisibility(View.GONE);
        }
            holder.remark.setText(fundRequestItems.get(position).getStatus_note());


        holder.submitdate.setText(fundRequestItems.get(position).getFund_datetime());
         holder.amount.setText(fundRequestItems.get(position).getAmount());

        holder.acc_name.setText(fundRequestItems.get(position).getAcc_name());

        holder.approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return convertView;
    }


    public class ViewHolder {

        Button approve;
        public TextView request_for;
        public TextView lbl_request;
        public TextView amount;
        public TextView acc_name;
        public TextView status;
        public TextView remark;
        public TextView submitdate;

        LinearLayout remark_layout;

        public ViewHolder(View view){

            request_for = view.findViewById(R.id.request_for);
            lbl_request = view.findViewById(R.id.lbl_request);
            amount = view.findViewById(R.id.amount);
            status = view.findViewById(R.id.status);
            remark = view.findViewById(R.id.remark);
            submitdate = view.findViewById(R.id.submitdate);
            remark_layout = view.findViewById(R.id.remark_layout);
            approve = view.findViewById(R.id.button_approval);
            acc_name = view.findViewById(R.id.acc_name);

        }
    }
}
