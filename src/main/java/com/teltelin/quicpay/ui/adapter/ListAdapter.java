/*
 * Lists the denominations of one operator, each with plus and minus buttons that change the item's
 * cart quantity in place. After each change, updateQuantity recomputes the total quantity and
 * amount over all items and writes them into static text views on VoucherSaleActivity, so that
 * screen must have set them before a button is pressed. When entry 18 of the user info from
 * DatabaseHandler is "true", rows show the local stock for the operator and each change is checked
 * against it through VALIDATE_STOCK_OPERATOR.
 */
package com.teltelin.quicpay.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.VoucherSaleActivity;
import com.teltelin.quicpay.ui.model.OperatorDenomiData;
import com.teltelin.quicpay.ui.tools.CommomUtil;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {

    private Context context;
    /**
     * updateQuantity changes these items in place, so whoever holds the same objects sees the new
     * CartQuantity and CartAmount.
     */
    public ArrayList<OperatorDenomiData> listProducts;
    DatabaseHandler db;
    /**
     * Operator id passed to both stock lookups, getPinsQty and VALIDATE_STOCK_OPERATOR.
     */
    String selected_op_id;
    public ListAdapter(Context context, ArrayList<OperatorDenomiData> listProducts, String selected_op_id) {

        this.context = context;
        db = new DatabaseHandler(context);
        this.listProducts = listProducts;
        this.selected_op_id = selected_op_id;
    }

    @Override
    public int getCount() {
        return listProducts.size();
    }

    @Override
    public OperatorDenomiData getItem(int i) {
        return listProducts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertVIew, ViewGroup viewGroup) {
        ListViewHolder holder;
        if(convertVIew == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertVIew = inflater.inflate(R.layout.op_denomi_item, viewGroup, false);
            holder = new ListViewHolder();
            holder.op_name = convertVIew.findViewById(R.id.op_name);
            holder.tvstock_qty = convertVIew.findViewById(R.id.stock_qty);
            holder.tv_mrp = convertVIew.findViewById(R.id.mrp);
            holder.tvPrice = convertVIew.findViewById(R.id.price);
            holder.btnPlus = convertVIew.findViewById(R.id.ib_addnew);
            holder.denomi_icon = convertVIew.findViewById(R.id.denomi_icon);
            holder.edTextQuantity = convertVIew.findViewById(R.id.editTextQuantity);
            holder.btnMinus = convertVIew.findViewById(R.id.ib_remove);
            convertVIew.setTag(holder);
        } else {
            holder = (ListViewHolder) convertVIew.getTag();
        }

        final OperatorDenomiData products = getItem(position);

        holder.op_name.setText(products.OpName);
        holder.tv_mrp.setText("MRP : "+products.Denommrp);
        holder.tvPrice.setVisibility(View.VISIBLE);
        // The price is prefixed with entry 12 of the user info, e.g. a stored "AB" and price 10
        // give "AB 10".
        holder.tvPrice.setText(db.getUserInfo().get(12)+" "+products.Price);
        holder.edTextQuantity.setText(products.CartQuantity+ "");
        CommomUtil.LoadImageWithPicasso(context,holder.denomi_icon,products.Imageurl);

       // Final copy so the click listeners can reach this row's quantity field.
       final ListViewHolder listViewHolder = holder;
        holder.btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are set again on every bind, replacing those of a recycled view so
                // they act on the current position.
                updateQuantity( position, listViewHolder.edTextQuantity, 1,products.Price+"");
            }
        });

        holder.btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateQuantity( position, listViewHolder.edTextQuantity, -1, products.Price+"");
            }
        });

        // Stock shows only when user info entry 18 is exactly "true"; the text is the count
        // returned for this operator and price.
        if (db.getUserInfo().get(18).equals("true")){
            holder.tvstock_qty.setText("Stock: "+db.getPinsQty(selected_op_id,products.Price));
        }else{
            holder.tvstock_qty.setVisibility(View.GONE);
        }



        return convertVIew;
    }

    /**
     * A state above zero adds one; any other value removes one but never goes below zero, so minus
     * at 0 leaves 0 and only refreshes the totals.
     */
    private void updateQuantity( int position, TextView editTextQuantity, int state, String op_price) {

        // get the product according selected position
        final OperatorDenomiData product = getItem(position);

        if (state > 0) {
            product.CartQuantity++;
            // Line amount is quantity times the MRP string parsed as a float, e.g. 3 and "10.50"
            // give 31.5; a non-numeric MRP throws NumberFormatException.
            product.CartAmount = product.CartQuantity*Float.parseFloat(product.Denommrp);
        } else {
            // if goes in else statement that means here (state < 0) is working for minus
            // btn
            if (product.CartQuantity > 0) {
                product.CartQuantity--;
                product.CartAmount = product.CartQuantity*Float.parseFloat(product.Denommrp);
            }
        }
        double total_amt = 0;
        int total_qty = 0;
        // recompute the totals over all products
        for (int i = 0; i < listProducts.size(); i++) {
            final OperatorDenomiData product_i = getItem(i);
            int qty_i = product_i.CartQuantity;
            // Recomputed from quantity and MRP rather than read from CartAmount, so items never
            // touched still count correctly: quantities 2 and 1 at MRP 10 and 50 give total_qty 3
            // and total_amt 70.0.
            double price_i = product_i.CartQuantity*Float.parseFloat(product_i.Denommrp);
            total_qty = total_qty+qty_i;
            total_amt = total_amt+price_i;
        }


        VoucherSaleActivity.total_qty_txt.setText(total_qty+"");
        // total_amt is a double, so 70 is shown as "70.0".
        VoucherSaleActivity.net_amount_txt.setText(total_amt+"");


        editTextQuantity.setText(product.CartQuantity + "");

        // The check runs after the quantity has already changed; a failed check only shows a
        // toast.
        if (db.getUserInfo().get(18).equals("true")) {
            // The new quantity goes in as a string together with the row price captured when the
            // row was bound.
            if(!db.VALIDATE_STOCK_OPERATOR(selected_op_id,op_price,"" + listProducts.get(position).CartQuantity)) {
                Toast.makeText(context, "Not Available", Toast.LENGTH_SHORT).show();
            }

        }


    }


}
