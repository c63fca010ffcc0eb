/*
 * Sells vouchers for one operator: it lists that operator's denominations in a grid, gathers the
 * quantities chosen through the adapter, and on submit either checks them against local pin stock
 * or sends an encrypted order to the server to download pins. Both paths end by opening
 * BluetoothPrintActivity with the net amount, net quantity and the operator extras this screen was
 * started with. The denomination list is rebuilt from the local database on every resume, with
 * prices taken from stored operator config when field 20 of the user info is "1". The static
 * PhoneRechargeActivity.updateBalance flag is set after a successful download, triggers a balance
 * refresh on the next resume, and is cleared by back navigation. Separate adult, child and other
 * counters keep their own running totals in the layout.
 */
package com.teltelin.quicpay.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.adapter.ListAdapter;
import com.teltelin.quicpay.ui.model.OperatorDenomiData;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VoucherSaleActivity extends AppCompatActivity {

    /**
     * Submit control. It is disabled once the print screen has been started and re-enabled in
     * onResume, so further taps do nothing until the user returns here.
     */
    LinearLayout submit_ticketsale;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Static, so every instance of this activity shares these views. onResume resets them to "0"
     * and "0.0", and their text is forwarded to the print screen as netQty and netAmount.
     */
    public static TextView total_qty_txt, net_amount_txt;

    /**
     * Static list of the selected denominations. placeOrder refills it on each submit, and being
     * static it is not tied to one activity instance.
     */
    public static ArrayList<OperatorDenomiData> productOrders = new ArrayList<>();

    //numpicker for adult
    Button adultincbtn, adultdecbtn;
    int adult_count;
    /**
     * Unit prices for the three counters. Each counter's total is price times count, so 3 adults
     * give 600 and 2 children give 200.
     */
    int adult_total_amount = 200;
    int child_total_amount = 100;
    int other_total_amount = 50;
    TextView adult_totalamount;

    //numpicker for child
    Button childincbtn, childdecbtn;
    int child_count;
    TextView child_totalamount;

    //numpicker for other
    Button otherdecbtn, otherincbtn;
    int other_count;
    TextView other_totalamount;

    int grand_total;
    TextView grand_total_txt;

    MCrypt mCrypt;
    SharedPreferences sharedPreferences;
    private MyPreferences myPreferences;
    DatabaseHandler db;

    /**
     * Denominations shown in the grid. getProduct appends to this list, so onResume clears it
     * first to keep rows from appearing twice.
     */
    ArrayList<OperatorDenomiData> products = new ArrayList<>();
    ImageView icon;
    private ListAdapter listAdapter;
    private ListView listView;
    Button btnPlaceOrder;
    private GridView grid_op;
    /**
     * Operator id read from the "selected_op_id" extra. When it is empty, inIt skips getProduct.
     */
    String op_id = "";

    String deviceName = "";
    String btmacAddress = "";
    TextView avl_balance;

    /**
     * Request code for the device picker. onActivityResult matches it as the literal 1.
     */
    private int REQUEST_CONNECT_DEVICE = 1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_sale);
        // clear FLAG_TRANSLUCENT_STATUS flag:
        Window window = getWindow();
        // The status bar colour set below only takes effect with system bar backgrounds drawn and
        // translucent status cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        inIt();
    }

    private void inIt() {

        // The helpers are created before any view is bound because the balance line and every
        // click handler read from db.
        mCrypt = new MCrypt(getApplicationContext());
        myPreferences = new MyPreferences(this);
        db = new DatabaseHandler(getApplicationContext());


        TextView appname = findViewById(R.id.app_name);
        appname.setText(Html.fromHtml(getString(R.string.quickpay)));

        total_qty_txt = findViewById(R.id.total_qty);
        net_amount_txt = findViewById(R.id.net_amount);

        String cred_limit = db.getcreditlimit();
        avl_balance = findViewById(R.id.avl_balance);
        // An empty credit limit shows "0.0". Otherwise the limit is shown followed by a space and
        // field 12 of the user info.
        avl_balance.setText("Available Balance : " + (cred_limit.equals("") ? "0.0" : (db.getcreditlimit() + " " + db.getUserInfo().get(12))));

        grid_op = findViewById(R.id.grid_op);

        sharedPreferences = getSharedPreferences("POS_PREF", Context.MODE_PRIVATE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (getIntent() != null) {
            op_id = getIntent().getStringExtra("selected_op_id");
        }

        submit_ticketsale = this.findViewById(R.id.submit_ticketsale);
        submit_ticketsale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field 18 of the user info chooses the path. The string "true" checks the order
                // against local stock and prints at once; any other value sends the order to the
                // server to download pins.
                if (db.getUserInfo().get(18).equals("true")) {
                    CommomUtil.ShowProgressWheel(getApplicationContext());
                    placeOrder();
                    // placeOrder has just rebuilt productOrders, so an empty list means no
                    // denomination has a quantity above zero.
                    if (productOrders.size() > 0) {

                        for (int i = 0; i < productOrders.size(); i++) {
                            // Lines are checked in order, and the first one whose quantity exceeds
                            // local stock stops the whole submit. The alert then reports how many
                            // pins of that price remain.
                            if (db.VALIDATE_STOCK_OPERATOR(op_id, productOrders.get(i).Price,
                                    "" + productOrders.get(i).CartQuantity) == false) {

                                db.progressbar.dismiss();
                                pinAlertmessage(productOrders.get(i).Price, db.getPinsQty(op_id, productOrders.get(i).Price));
                                return;
                            }
                        }

                        CommomUtil.HideProgressWheel();
                        // Every line passed the stock check. pinsData is empty here, whereas the
                        // server path passes the downloaded PINS array.
                        Intent i = new Intent(getApplicationContext(), BluetoothPrintActivity.class);
                        i.putExtra("netAmount", net_amount_txt.getText().toString());
                        i.putExtra("netQty", total_qty_txt.getText().toString());
                        i.putExtra("from", "voucher");
                        i.putExtra("pinsData", "");
                        i.putExtra("service_id",getIntent().getStringExtra("service_id"));
                        i.putExtra("selected_op_id",getIntent().getStringExtra("selected_op_id"));
                        i.putExtra("selected_op_position",getIntent().getStringExtra("selected_op_position"));
                        i.putExtra("selected_op_instruction",getIntent().getStringExtra("selected_op_instruction"));
                        i.putExtra("selected_op_voucher_url",getIntent().getStringExtra("selected_op_voucher_url"));
                        startActivity(i);
                        // Stays disabled until onResume, so the same order cannot be started again
                        // while the print screen is open.
                        submit_ticketsale.setEnabled(false);
                    } else {
                        CommomUtil.HideProgressWheel();
                        pinAlertmessage("Sorry ! No pin select", "");
                    }
                } else {

                    placeOrder();
                    if (productOrders.size() > 0) {
                        Random random = new Random();
                        // Random key from DatabaseHandler.createRandomInteger with bounds 100000
                        // and 999999. It is appended after "!" at the end of the order.
                        String key = "" + DatabaseHandler.createRandomInteger(100000, 999999L, random);
                        String arudaKey = db.getConfigData().get(0).get(13);
                        // Header: arudaKey, ORDER_KEYWORD and user field 1 separated by spaces,
                        // then "~", the net amount, "~", the net amount again, and a closing "|".
                        String orderString = arudaKey + " " + DatabaseHandler.ORDER_KEYWORD + " "
                                + db.getUserInfo().get(1) + "~" + net_amount_txt.getText().toString() + "~"
                                + net_amount_txt.getText().toString() + "|";

                        String selectQty = "";
                        String ProductOrder = orderString;
                        if (productOrders.size() > 0) {
                            // Walks every adapter product, not only the selected ones, so each
                            // denomination keeps its position and an unselected one adds a bare
                            // "-".
                            for (int i = 0; i < listAdapter.listProducts.size(); i++) {
                                if (listAdapter.listProducts.get(i).CartQuantity == 0)
                                    selectQty = selectQty + "-";
                                else
                                    selectQty = selectQty + listAdapter.listProducts.get(i).CartQuantity + "-";
                            }
                            // Quantities 2, 0, 1 give "2--1-"; dropping the last dash and adding
                            // ":" gives "2--1:". productOrders is non-empty here, so the list has
                            // at least one product and the string is never empty when trimmed.
                            selectQty = selectQty.substring(0, selectQty.length() - 1) + ":";
                            selectQty = selectQty + op_id + "|";
                            ProductOrder = ProductOrder + selectQty;
                            // Continuing the example with operator OP, the tail becomes
                            // "|2--1:OP|". Its last "|" is replaced by "!" plus the key, giving
                            // header + "2--1:OP!" + key.
                            ProductOrder = ProductOrder.substring(0, ProductOrder.length() - 1) + "!" + key;

                            Log.d("finalmsg", ":" + ProductOrder);
                            if (!ProductOrder.equals("")) {
                                try {
                                    // The device id and the order are each encrypted and
                                    // hex-encoded before sending. If encryption throws, the error
                                    // is printed and nothing is sent.
                                    String deviceid = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                                    String message = MCrypt.bytesToHex(mCrypt.encrypt(ProductOrder));
                                    // Without a network the user gets a toast and no request is
                                    // made.
                                    if (CommomUtil.isNetworkConnected(getApplicationContext())) {

                                        CommomUtil.ShowProgressWheel(VoucherSaleActivity.this);
                                        callPOSDownloadPins(deviceid, myPreferences.getLivekey(),
                                                message);
                                    } else {

                                        CommomUtil.ShowLongToast(VoucherSaleActivity.this, "Please Check Internet connection");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        pinAlertmessage("Sorry ! No pin select", "");
                    }
                }
            }
        });
        // Products are loaded before the adapter below is built, so the first grid already shows
        // them.
        if (!op_id.equals("")) {
            getProduct();
        }

        icon = (ImageView) findViewById(R.id.icon);
        listView = (ListView) findViewById(R.id.customListView);

        // The adapter gets the same products list; onResume builds a new adapter after reloading
        // that list.
        listAdapter = new ListAdapter(getApplicationContext(), products, op_id);
        grid_op.setAdapter(listAdapter);

        adult_totalamount = findViewById(R.id.adult_total_amount);
        child_totalamount = findViewById(R.id.child_total_amount);
        other_totalamount = findViewById(R.id.other_total_amount);
        grand_total_txt = findViewById(R.id.grand_total);

        //numberpick btn for adult
        adultincbtn = findViewById(R.id.adultIncbtn);
        adultdecbtn = findViewById(R.id.adultdecbtn);
        final TextView adultCountText = (TextView) findViewById(R.id.adultcounttext);
        // The starting count is read from the layout text, which must parse as an integer or this
        // throws.
        adult_count = Integer.parseInt(adultCountText.getText().toString());

        //decrement value
        adultdecbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //decrement values
                if (adult_count > 0) {
                    adult_count = adult_count - 1;
                    String txt = String.valueOf(adult_total_amount * adult_count);
                    String disptxt = String.valueOf(adult_count);
                    adultCountText.setText(disptxt);
                    adult_totalamount.setText(txt);
                    // The grand total is summed from the three displayed totals, not from the
                    // count fields, so each total label must always hold an integer.
                    grand_total_txt.setText(String.valueOf(Integer.parseInt(adult_totalamount.getText().toString())
                            + Integer.parseInt(child_totalamount.getText().toString())
                            + Integer.parseInt(other_totalamount.getText().toString())));

                } else {
                    Toast.makeText(getApplicationContext(), "Value can't be less than 0", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //increment value
        adultincbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //increment value
                adult_count = adult_count + 1;
                String txt = String.valueOf(adult_total_amount * adult_count);
                String disptxt = String.valueOf(adult_count);
                adultCountText.setText(disptxt);
                adult_totalamount.setText(txt);
                grand_total_txt.setText(String.valueOf(Integer.parseInt(adult_totalamount.getText().toString())
                        + Integer.parseInt(child_totalamount.getText().toString())
                        + Integer.parseInt(other_totalamount.getText().toString())));
            }
        });

        //number picker for child
        //numberpick btn for child
        childincbtn = findViewById(R.id.childincbtn);
        childdecbtn = findViewById(R.id.childdecbtn);
        final TextView childcounttxt = findViewById(R.id.childcounttxt);
        child_count = Integer.parseInt(childcounttxt.getText().toString());

        // decrement value
        childdecbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //decrement value
                if (child_count > 0) {
                    child_count = child_count - 1;
                    String disptxt = String.valueOf(child_count);
                    childcounttxt.setText(disptxt);
                    // The child total is 100 times the new count, e.g. 3 children give 300.
                    child_totalamount.setText(String.valueOf(child_total_amount * child_count));
                    grand_total_txt.setText(String.valueOf(Integer.parseInt(adult_totalamount.getText().toString())

                            + Integer.parseInt(child_totalamount.getText().toString())
                            + Integer.parseInt(other_totalamount.getText().toString())));
                } else {
                    Toast.makeText(getApplicationContext(), "Value can't be less than 0", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //increment value
        childincbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //increment value
                Log.d("src", "Increasing value...");
                // Like the adult counter, this has no upper bound.
                child_count++;
                String disptxt = String.valueOf(child_count);
                child_totalamount.setText(String.valueOf(child_total_amount * child_count));
                childcounttxt.setText(disptxt);
                grand_total_txt.setText(String.valueOf(Integer.parseInt(adult_totalamount.getText().toString())
                        + Integer.parseInt(child_totalamount.getText().toString())
                        + Integer.parseInt(other_totalamount.getText().toString())));
            }
        });

        //number picker for other
        otherdecbtn = findViewById(R.id.otherdecbtn);
        otherincbtn = findViewById(R.id.otherincbtn);
        final TextView other_counttxt = findViewById(R.id.othertxtcount);
        other_count = Integer.parseInt(other_counttxt.getText().toString());
        otherdecbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //decrement value
                if (other_count > 0) {
                    other_count = other_count - 1;
                    String disptxt = String.valueOf(other_count);
                    other_counttxt.setText(disptxt);
                    // The other total is 50 times the new count, e.g. 4 give 200.
                    other_totalamount.setText(String.valueOf(other_total_amount * other_count));
                    grand_total_txt.setText(String.valueOf(Integer.parseInt(adult_totalamount.getText().toString())
                            + Integer.parseInt(child_totalamount.getText().toString())
                            + Integer.parseInt(other_totalamount.getText().toString())));
                } else {
                    Toast.makeText(getApplicationContext(), "Value can't be less than 0", Toast.LENGTH_SHORT).show();
                }

            }
        });
        //increment value
        otherincbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //increment value
                Log.d("src", "Increasing value...");
                // No upper bound; the total and grand total are updated as in the decrement
                // handler.
                other_count++;
                String disptxt = String.valueOf(other_count);
                other_counttxt.setText(disptxt);
                other_totalamount.setText(String.valueOf(other_total_amount * other_count));
                grand_total_txt.setText(String.valueOf(Integer.parseInt(adult_totalamount.getText().toString())
                        + Integer.parseInt(child_totalamount.getText().toString())
                        + Integer.parseInt(other_totalamount.getText().toString())));
            }
        });

    }

    /**
     * Rebuilds productOrders from the adapter's current list, copying each item whose CartQuantity
     * is above zero into a new OperatorDenomiData. Clearing first keeps repeated submits from
     * stacking earlier selections.
     */
    private void placeOrder() {
        productOrders.clear();
        for (int i = 0; i < listAdapter.listProducts.size(); i++) {
            if (listAdapter.listProducts.get(i).CartQuantity > 0) {
                OperatorDenomiData orderProduct = new OperatorDenomiData(listAdapter.listProducts.get(i).OpName,
                        listAdapter.listProducts.get(i).Price,
                        listAdapter.listProducts.get(i).Imageurl, listAdapter.listProducts.get(i).Denommrp);
                // The constructor takes only name, price, image and MRP, so the chosen quantity is
                // copied separately.
                orderProduct.CartQuantity = listAdapter.listProducts.get(i).CartQuantity;
                productOrders.add(orderProduct);
            }
        }
        Log.d("PlaceOrder", "" + productOrders);
    }

    public void getProduct() {

        // Field 20 of the user info chooses where the fourth constructor value comes from: the
        // stored operator config when it is "1", otherwise column 5 of the database row.
        String rev_status = db.getUserInfo().get(20);
        if (rev_status.equals("1")) {
            List<List<List<List<String>>>> configdata = getjsonData();

            List<List<String>> product_list = new ArrayList<>();
            // Every config entry whose operator id matches is assigned in turn, so the last match
            // wins. With no match product_list stays empty and every database row is skipped.
            for (int i = 0; i < configdata.size(); i++) {
                if (configdata.get(i).get(0).get(0).get(0).equals(op_id)) {
                    product_list = configdata.get(i).get(1);
                }
            }
            // Pairs database row i with config denomination i by position, in the same order. A
            // row with no config denomination at its position is skipped. Field 5 of a config row
            // is selling_price (see getjsonData).
            for (int i = 0; i < db.getOperatorDenominatio(op_id).size(); i++) {
                try {
                    products.add(new OperatorDenomiData(db.getOperatorDenominatio(op_id).get(i).get(2),
                            db.getOperatorDenominatio(op_id).get(i).get(3),
                            db.getOperatorDenominatio(op_id).get(i).get(4), product_list.get(i).get(5)));
                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                    System.err.println("NumberFormatException: " + e.getMessage());
                }
            }
        } else {
            // Columns 2 to 5 of each database row are used directly, so every row is added unless
            // the constructor throws NumberFormatException.
            for (int i = 0; i < db.getOperatorDenominatio(op_id).size(); i++) {
                try {
                    products.add(new OperatorDenomiData(db.getOperatorDenominatio(op_id).get(i).get(2),
                            db.getOperatorDenominatio(op_id).get(i).get(3),
                            db.getOperatorDenominatio(op_id).get(i).get(4),
                            db.getOperatorDenominatio(op_id).get(i).get(5)));
                } catch (NumberFormatException e) {
                    System.err.println("NumberFormatException: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Scales by 10^places, rounds half up to a long, then scales back. With value 1.234 and places
     * 2: factor 100, 123.4 rounds to 123, and the result is 1.23. A negative places throws
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * With an empty qty, amt is the whole message. Otherwise the message reports qty vouchers of
     * field 12 of the user info followed by amt. The dialog cannot be cancelled by tapping
     * outside, and both buttons only close it.
     */
    public void pinAlertmessage(String amt, String qty) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setTitle("Pin's not Available");

        if (qty.equals(""))
            alert.setMessage(amt);
        else
            alert.setMessage("The Selected qty is not available , you only have "
                    + qty + " voucher of " + db.getUserInfo().get(12) + amt + " left.");

        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.create().show();
    }

    @Override
    public void onResume() {
        // onResume also runs right after onCreate, so the products load here, and they load again
        // each time the user returns from the print screen.
        super.onResume();
        // Re-enables the submit control that was disabled when the print screen was launched.
        submit_ticketsale.setEnabled(true);
        // Cleared before getProduct because getProduct only appends.
        products.clear();
        getProduct();
        listAdapter = new ListAdapter(getApplicationContext(), products, op_id);
        grid_op.setAdapter(listAdapter);
        // Quantity and amount go back to zero because the new adapter starts without any
        // selection.
        total_qty_txt.setText("0");
        net_amount_txt.setText("0.0");

        // The flag is set after a successful pin download, so the balance is fetched from the
        // server only after a sale made through the server path.
        if (PhoneRechargeActivity.updateBalance) {
            try {
                String deviceid = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                if (CommomUtil.isNetworkConnected(this)) {
                    callgetuserBalance(deviceid, myPreferences.getLivekey());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the balance flag so the next screen that checks it does not refresh again. Its View
     * parameter matches the shape of a layout onClick handler.
     */
    public void backPress(View view) {
        PhoneRechargeActivity.updateBalance = false;
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same flag reset as backPress, for the system back button.
        PhoneRechargeActivity.updateBalance = false;
        this.finish();
    }


    /**
     * Sends the encrypted order to the server. The reply is expected to be an encrypted JSON array
     * whose first object holds RESPONSE, and on success PINS. Success opens the print screen with
     * the pins; failure shows RESPONSE_MSG in a dialog.
     */
    public void callPOSDownloadPins(String deviceId, String key, String message) {
        Call<ResponseBody> responsePDF = null;

        try {


            responsePDF = RetrofitClient.getInstance().getApi().callRequestthree(deviceId, key,
                    message);

        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        // Retrofit runs the call in the background and delivers the callbacks on the main thread,
        // so the progress wheel and dialogs can be touched directly in them.
        responsePDF.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                CommomUtil.HideProgressWheel();
                try {
                    // The body is read as text and decrypted; the result must be a JSON array.
                    String decreption = new String(
                            mCrypt.decrypt(response.body().string()));
                    JSONArray jsonarray = new JSONArray(decreption);
                    JSONObject jsonobject = jsonarray.getJSONObject(0);
                    // RESPONSE must be a JSON boolean here. A string value makes getBoolean throw,
                    // and the catch below tells the user something went wrong.
                    if (jsonobject.getBoolean("RESPONSE")) {

                        JSONArray pins = jsonobject.getJSONArray("PINS");
                        // Same extras as the local-stock path, except pinsData carries the
                        // downloaded PINS array as a JSON string.
                        Intent i = new Intent(getApplicationContext(), BluetoothPrintActivity.class);
                        i.putExtra("netAmount", net_amount_txt.getText().toString());
                        i.putExtra("netQty", total_qty_txt.getText().toString());
                        i.putExtra("from", "voucher");
                        i.putExtra("pinsData", pins.toString());
                        i.putExtra("service_id",getIntent().getStringExtra("service_id"));
                        i.putExtra("selected_op_id",getIntent().getStringExtra("selected_op_id"));
                        i.putExtra("selected_op_position",getIntent().getStringExtra("selected_op_position"));
                        i.putExtra("selected_op_instruction",getIntent().getStringExtra("selected_op_instruction"));
                        i.putExtra("selected_op_voucher_url",getIntent().getStringExtra("selected_op_voucher_url"));
                        startActivity(i);
                        // Tells onResume to refresh the balance when the user comes back from
                        // printing.
                        PhoneRechargeActivity.updateBalance = true;
                    } else {
                        CommomUtil.HideProgressWheel();
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VoucherSaleActivity.this);
                        // The server's RESPONSE_MSG explains the refusal to the user.
                        builder.setMessage(jsonobject.getString("RESPONSE_MSG"));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } catch (Exception e) {
                    CommomUtil.HideProgressWheel();
                    e.printStackTrace();
                    Toast.makeText(VoucherSaleActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                // Shows the throwable's text prefixed by "t".
                Toast.makeText(VoucherSaleActivity.this, "t" + t, Toast.LENGTH_LONG).show();

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        SharedPreferences.Editor editor = getSharedPreferences("POS_PREF", Context.MODE_PRIVATE).edit();
                        editor.putString("deviceName", data.getStringExtra("deviceInfo"));
                        editor.putString("btmacAddress", data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
                        editor.apply();
                    } else {
                        Intent serverIntent = new Intent(this, DeviceListActivity.class);
                        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                    }
                }
                break;
        }
    }


    /**
     * Parses the stored operator config into one entry per operator. Each entry is a two-item
     * list: item 0 holds one row [id, commission, title], and item 1 holds the denomination rows
     * [operator_id, denomination, max_request_quantity, min_request_quantity, id, selling_price].
     * getProduct reads the operator id at get(0).get(0).get(0) and the selling price at index 5 of
     * a denomination row.
     */
    public List<List<List<List<String>>>> getjsonData() {
        List<List<List<List<String>>>> op_list = new ArrayList<>();

        String value;
        // The config JSON is column 2 of the first operator row found for column 1 of the first
        // customer row.
        value = db.getOperator(db.getCustomerInfo().get(0).get(1)).get(0).get(2);
        try {
            JSONArray custo_json = new JSONArray(value);

            JSONObject json = custo_json.getJSONObject(0);

            for (int i = 0; i < custo_json.length(); i++) {
                JSONObject json_data = custo_json.getJSONObject(i);
                List<List<List<String>>> oplist = new ArrayList<>();
                List<List<String>> opdenomilist = new ArrayList<>();
                List<List<String>> opoperlist = new ArrayList<>();

                // Each operator object must contain both a Denomination array and an Operator
                // object.
                JSONArray deno = json_data.getJSONArray("Denomination");
                JSONObject operator = json_data.getJSONObject("Operator");
                for (int j = 0; j < deno.length(); j++) {
                    JSONObject denomi_data = deno.getJSONObject(j);
                    List<String> denomilist = new ArrayList<>();

                    denomilist.add(denomi_data.getString("operator_id"));
                    denomilist.add(denomi_data.getString("denomination"));
                    denomilist.add(denomi_data.getString("max_request_quantity"));
                    denomilist.add(denomi_data.getString("min_request_quantity"));
                    denomilist.add(denomi_data.getString("id"));
                    denomilist.add(denomi_data.getString("selling_price"));
                    opdenomilist.add(denomilist);
                }


                List<String> operlist = new ArrayList<>();

                operlist.add(operator.getString("id"));
                operlist.add(operator.getString("commission"));
                operlist.add(operator.getString("title"));
                opoperlist.add(operlist);
                oplist.add(opoperlist);
                oplist.add(opdenomilist);

                op_list.add(oplist);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return op_list;
    }

    /**
     * Fetches the current balance from the server and, when the response is accepted and stored
     * locally, redraws the balance line. It is called only from onResume, after a successful sale.
     */
    public void callgetuserBalance(String deviceId, String key) {
        Call<ResponseBody> responsePDF = null;

        try {

            responsePDF = RetrofitClient.getInstance().getApi().getuserBalance(deviceId, key);
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        responsePDF.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String decreption = new String(
                            mCrypt.decrypt(response.body().string()));

                    JSONArray jsonarray = new JSONArray(decreption);
                    JSONObject jsonobject = jsonarray.getJSONObject(0);
                    // getString turns a JSON boolean true into "true", so RESPONSE may arrive as a
                    // boolean or as a string.
                    if (jsonobject.getString("RESPONSE").equals("true")) {
                        String bal = jsonobject.getString("RESPONSE_MSG");
                        // The balance comes back in RESPONSE_MSG. If setCreditBalance returns
                        // false, the text is shown in a dialog and the balance line stays
                        // unchanged.
                        if (db.setCreditBalance(bal)) {
                            // Uses the same format as in inIt: the updated limit followed by field
                            // 12 of the user info, or "0.0" when the limit is empty.
                            avl_balance.setText("Available Balance : " + (db.getcreditlimit().equals("") ? "0.0" : (db.getcreditlimit() + " " + db.getUserInfo().get(12))));

                        } else {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VoucherSaleActivity.this);
                            builder.setMessage(jsonobject.getString("RESPONSE_MSG"));
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    } else {


                        // A response other than "true" gets a fixed message instead of the
                        // server's text.
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VoucherSaleActivity.this);
                        builder.setMessage("Something went wrong with data config");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } catch (Exception e) {
                    // Errors here are only printed, so a bad balance response leaves the screen
                    // unchanged with no message to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(VoucherSaleActivity.this, "t" + t, Toast.LENGTH_LONG).show();

            }
        });

    }


}
