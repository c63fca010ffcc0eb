/*
 * Shows locally held pin stock records, one row per item with operator name, price, status and
 * quantity, and colours the status red or green. It reuses a holder stored on each recycled row
 * view.
 */
package com.teltelin.quicpay.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.model.PinsStockData;

import java.util.ArrayList;

public class LocalStockListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared with the caller; changes to it appear only after the adapter is notified.
     */
    public ArrayList<PinsStockData> listProducts;
    DatabaseHandler db;
    public LocalStockListAdapter(Context context, ArrayList<PinsStockData> listProducts) {

        this.context = context;
        db = new DatabaseHandler(context);
        this.listProducts = listProducts;
    }

    @Override
    public int getCount() {
        return listProducts.size();
    }

    @Override
    public PinsStockData getItem(int i) {
        return listProducts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertVIew, ViewGroup viewGroup) {
        ViewHolder holder;
        // View lookups run only when a new row is inflated; recycled rows get their holder back
        // from the tag.
        if(convertVIew == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertVIew = inflater.inflate(R.layout.local_stock_item, viewGroup, false);
            holder = new ViewHolder();
            holder.op_name = convertVIew.findViewById(R.id.op_name);
            holder.tvPrice = convertVIew.findViewById(R.id.price);
            holder.status = convertVIew.findViewById(R.id.status);
            holder.stock_qty = convertVIew.findViewById(R.id.stock_qty);
            convertVIew.setTag(holder);
        } else {
            holder = (ViewHolder) convertVIew.getTag();
        }

        final PinsStockData products = getItem(position);
        holder.op_name.setText(products.OpName);
        holder.tvPrice.setText(products.Price);
        holder.status.setText(products.Status);
        holder.stock_qty.setText(products.quantity);
        // Only a status exactly equal to "used" is red; every other value, e.g. "Used", is green.
        // Both branches set a colour so a recycled row does not keep the previous one.
        if(products.Status.equals("used")){
            holder.status.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            holder.status.setTextColor(context.getResources().getColor(R.color.green));
        }

        return convertVIew;
    }

    /**
     * Caches the four text views of local_stock_item so each inflated row is searched only once.
     */
    public class ViewHolder {
        TextView op_name;
        TextView tvPrice;
        TextView status;
        TextView stock_qty;
    }

}
