/*
 * Builds a read-only report of one order from the local database. The user id and order number
 * come from the Intent. The first row from getUserOrderAll supplies the order id and a
 * comma-separated list of keys. For each key, the rows from getUserOrderDetail become numbered
 * sub-rows inside a block with its own quantity and amount subtotals. The order row supplies the
 * header totals, and a resend control is shown only when the order's status reads "not received".
 */
package com.teltelin.quicpay.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderReportDetailsActivity extends AppCompatActivity {
    MCrypt mCrypt;
    DatabaseHandler db;
    private MyPreferences myPreferences;
    LinearLayout container1;
    String userId,order_no;
    String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_report_details);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        inIt();
    }

    private void inIt() {
        mCrypt = new MCrypt(getApplicationContext());
        myPreferences = new MyPreferences(this);
        db = new DatabaseHandler(getApplicationContext());
        ((TextView)findViewById(R.id.app_name)).setText(Html.fromHtml(getString(R.string.quickpay)));
        final TextView total_net_amount = findViewById(R.id.total_net_amount);
        final TextView total_quantity = findViewById(R.id.total_quantity);
        final TextView sale_total_amount = findViewById(R.id.total_collected_amount);
        final TextView total_amount = findViewById(R.id.total_amount);
        container1 = (LinearLayout) findViewById(R.id.container1);

        if (getIntent() != null) {
            // If the extras are absent, both values stay null and are passed to the query as null.
            userId = getIntent().getStringExtra("id");
            order_no = getIntent().getStringExtra("order_no");
        }
        List<List<String>> orderRows = db.getUserOrderAll(userId,order_no);

        // Takes the first matching order row; with no match the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        order_id = orderRows.get(0).get(0);

        // Column 12 holds comma-separated keys, one block per key, e.g. "A,B" gives two blocks;
        // each key also filters getUserOrderDetail.
        String concatvalue=orderRows.get(0).get(12);

        List<String> stringList = new ArrayList<String>();

        stringList = new ArrayList<String>(Arrays.asList(concatvalue.split(",")));

        // Starts as "<config value> <ORDER_KEYWORD> <col1>~<col4>~<col5>|" and gains one segment
        // per key: its quantities joined by "-", then ":" and the key, then "|". Keys "A,B" with A
        // quantities 2 and 3 and B quantity 1 end as "...|2-3:A|1:B".
        String orderString = db.getConfigData().get(0).get(13)+" "+DatabaseHandler.ORDER_KEYWORD+" "+db.getUserOrderAll(userId,order_no).get(0).get(1)+"~"+db.getUserOrderAll(userId,order_no).get(0).get(4)+"~"+db.getUserOrderAll(userId,order_no).get(0).get(5)+"|";

        int totalQty= 0;
        for (int i = 0; i < stringList.size(); i++) {

            float amt=0;
            int qty =0;

            ViewGroup childsLayout = (ViewGroup) LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.row_order_report_detail_view, container1, false);

        LinearLayout my_layout = (LinearLayout) childsLayout.findViewById(R.id.container);


            // j stays one ahead of k so the serial numbers shown start at 1.
            for( int k=0,j = 1; k< db.getUserOrderDetail(order_id,stringList.get(i)).size();k++,j++){
            orderString = orderString+db.getUserOrderDetail(order_id,stringList.get(i)).get(k).get(5)+"-";

            ViewGroup childsLayout1 = (ViewGroup) LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.subrow_order_report_detail_view, my_layout, false);

            TextView s_No = childsLayout1.findViewById(R.id.s_no);

            s_No.setText(""+j);

            TextView txt_denomi = childsLayout1.findViewById(R.id.denomi);

            txt_denomi.setText(db.getUserOrderDetail(order_id,stringList.get(i)).get(k).get(6));


            TextView txt_mrp = childsLayout1.findViewById(R.id.mrp);

            txt_mrp.setText(db.getUserOrderDetail(order_id,stringList.get(i)).get(k).get(11));

            TextView txt_qty = childsLayout1.findViewById(R.id.quantity);

            txt_qty.setText(db.getUserOrderDetail(order_id,stringList.get(i)).get(k).get(5));

            TextView txt_total_amt = childsLayout1.findViewById(R.id.total_amt);

            txt_total_amt.setText(db.getUserOrderDetail(order_id,stringList.get(i)).get(k).get(7));

            // Only rows with a non-empty quantity add to the subtotals; a non-numeric quantity or
            // amount throws NumberFormatException. amt is a float, so amounts 150 and 50 show as
            // "200.0".
            if(db.getUserOrderDetail(order_id,stringList.get(i)).get(k).get(5).length()>0){
                qty +=Integer.valueOf(db.getUserOrderDetail(order_id,stringList.get(i)).get(k).get(5));
               amt +=Float.valueOf(db.getUserOrderDetail(order_id,stringList.get(i)).get(k).get(7));
            }

            my_layout.addView(childsLayout1, my_layout.getChildCount());
        }
            // totalQty sums quantities across all blocks for the overall total.
            totalQty += qty;

            TextView total_loop_amount = childsLayout.findViewById(R.id.total_amount);
            total_loop_amount.setText(""+amt);

            TextView total_loop_quatity = childsLayout.findViewById(R.id.total_quatity);
            total_loop_quatity.setText(""+qty);

            TextView sName = childsLayout.findViewById(R.id.operator_name);
            // The block heading comes from column 8 of the key's first detail row, so a key with
            // no detail rows throws here.
            sName.setText(""+db.getUserOrderDetail(order_id,stringList.get(i)).get(0).get(8));


            container1.addView(childsLayout, container1.getChildCount());

            // Replaces the trailing "-" after the last quantity with ":"; if the key had no detail
            // rows, the character removed is the preceding "|" instead.
            orderString = orderString.substring(0,orderString.length()-1) + ":";
            orderString =orderString +stringList.get(i)+"|";
    }
        // Drops the "|" left after the last key.
        orderString = orderString.substring(0,orderString.length()-1);



        // Header figures come from the order row (column 5 collected, 4 net, 3 total); the
        // quantity is the sum built in the loop.
        sale_total_amount.setText(db.getUserOrderAll(userId,order_no).get(0).get(5));
        total_quantity.setText(""+totalQty);
        total_net_amount.setText(db.getUserOrderAll(userId,order_no).get(0).get(4));
        total_amount.setText(db.getUserOrderAll(userId,order_no).get(0).get(3));


        TextView resend = findViewById(R.id.resend);

        // The status is lowercased first, so "Not Received" in any letter case shows the resend
        // control.
        if (db.getUserOrderID(order_no).get(9).toLowerCase().equals("not received")) {
            resend.setVisibility(View.VISIBLE);
        } else {

            resend.setVisibility(View.GONE);
        }

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        final TextView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }


    public void backPress(View view) {
        finish();
    }
}
