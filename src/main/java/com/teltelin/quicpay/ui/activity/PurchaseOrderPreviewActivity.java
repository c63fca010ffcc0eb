/*
 * Shows a read-only preview of one pending purchase order from the local temporary order tables.
 * Items are grouped by the comma-separated detail ids stored on the order row, with quantity and
 * amount totals per group and overall. On proceed, the order's column-4 amount is checked against
 * the credit limit, then a compact order string is rebuilt, URL-encoded, encrypted and sent,
 * either through the Retrofit API or by SMS to the first configured VMN. After a successful send,
 * saveDataToMain copies the order into the main tables, lowers the stored credit balance, clears
 * the temporary tables and returns to MainActivity. customer_id, order_no and order_id are fields
 * shared by all these steps.
 */
package com.teltelin.quicpay.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.MainActivity;
import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseOrderPreviewActivity extends AppCompatActivity {
    /**
     * Created in inIt. The click handlers, sentSms and saveDataToMain read it, so inIt must run
     * before any of them.
     */
    DatabaseHandler db;
    /**
     * Encrypts the outgoing payload and the device id, and decrypts the API response body. Each
     * encrypted value is sent as hex through MCrypt.bytesToHex.
     */
    MCrypt mCrypt;
    /**
     * Root view from conatine_main. It is used only as the layout parent when the per-detail rows
     * are inflated.
     */
    ViewGroup container;
    /**
     * Receives one inflated row per detail id, appended in the order the ids appear on the order
     * row.
     */
    LinearLayout contianer1;
    /**
     * Taken from the "id" intent extra. Together with order_no it keys every getTempUserOrderAll
     * lookup.
     */
    String customer_id;
    /**
     * order_no comes from the "order_no" extra and is appended to the sent message after "!".
     * order_id is column 0 of the temporary order row, and saveDataToMain uses it to read detail
     * rows.
     */
    String order_no,order_id;
    /**
     * Supplies the live key passed as the second argument of SendDataGprsMode.
     */
    private MyPreferences myPreferences;
    /**
     * Clearing FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
     * setStatusBarColor take effect. The status bar is then tinted with colorPrimary before the
     * view setup in inIt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_preview);
        container=findViewById(R.id.conatine_main);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        inIt();
    }

    /**
     * Fills the preview and wires the proceed and back buttons. The order string built here feeds
     * only the preview loop; the proceed handler rebuilds its own copy when clicked.
     */
    private void inIt() {
        db = new DatabaseHandler(getApplicationContext());
        mCrypt = new MCrypt(getApplicationContext());
        TextView title = findViewById(R.id.app_name);
        title.setText(Html.fromHtml(getString(R.string.quickpay)));
        myPreferences = new MyPreferences(this);
        TextView total_nt_amt=findViewById(R.id.total_net_amount);
        TextView total_amount=findViewById(R.id.total_amount);
        TextView total_quantity=findViewById(R.id.total_quantity);
        TextView total_amt=findViewById(R.id.total_collected_amount);
        contianer1=findViewById(R.id.container1);
        // Both extras must name an existing temporary order. The lookups below read the first row
        // of the result with no size check.
        if(getIntent()!=null){
            customer_id=getIntent().getStringExtra("id");
            order_no=getIntent().getStringExtra("order_no");
        }
        order_id=db.getTempUserOrderAll(customer_id,order_no).get(0).get(0);
        // Column 12 holds the detail ids. For example, "3,7" splits into ["3","7"]. Arrays.asList
        // returns a fixed-size list backed by that array.
        String detail=db.getTempUserOrderAll(customer_id,order_no).get(0).get(12);
        List<String> detailId= new ArrayList<String>();
        String details[]=detail.split(",");
        detailId= Arrays.asList(details);
       // Header format: config column 13, space, ORDER_KEYWORD, space, then order columns 1, 4 and
       // 5 joined by "~" and ended with "|". For example, values X, K, C1, 100 and 95 give "X K
       // C1~100~95|".
       String orderString= db.getConfigData().get(0).get(13)+" "+db.ORDER_KEYWORD+" "+db.getTempUserOrderAll(customer_id,order_no).get(0).get(1)+"~"+
                db.getTempUserOrderAll(customer_id,order_no).get(0).get(4)+"~"+db.getTempUserOrderAll(customer_id,order_no).get(0).get(5)+"|";
        int total_qty=0;
        float total_amt_in=0;
        for (int k = 0; k < detailId.size(); k++) {

            db.getTempUserOrderDetail(order_id,detailId.get(k));
            // attachToRoot is false, so the field container only provides layout params. The row
            // is added to contianer1 explicitly further down.
            ViewGroup rowView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.row_order_report_detail_view, container, false);
            // This local container shadows the field. Sub-rows go into this row's own inner
            // container.
            LinearLayout container = rowView.findViewById(R.id.container);
            int totalOrderPerDetail = 0;
            float totalOrderDetailAmt = 0;
            // Every access re-queries getTempUserOrderDetail for the current detail id. Row i of
            // that result drives one sub-row.
            for (int i = 0; i < db.getTempUserOrderDetail(order_id,detailId.get(k)).size(); i++) {
                // Appends each detail row's quantity (column 5) followed by "-". Quantities 2 and
                // 5 give "2-5-".
                orderString=orderString+db.getTempUserOrderDetail(order_id,detailId.get(k)).get(i).get(5)+"-";
                ViewGroup subRowView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.subrow_order_report_detail_view, container, false);
                TextView s_no = subRowView.findViewById(R.id.s_no);
                // Serial numbers restart at 1 for each detail group.
                s_no.setText((i + 1)+"");
                TextView denomi = subRowView.findViewById(R.id.denomi);
                denomi.setText(db.getTempUserOrderDetail(order_id,detailId.get(k)).get(i).get(6));
                TextView mrp = subRowView.findViewById(R.id.mrp);
                mrp.setText(db.getTempUserOrderDetail(order_id,detailId.get(k)).get(i).get(11));
                TextView qty = subRowView.findViewById(R.id.quantity);
                qty.setText(db.getTempUserOrderDetail(order_id,detailId.get(k)).get(i).get(5));
                TextView totalAmount = subRowView.findViewById(R.id.total_amt);
                totalAmount.setText(db.getTempUserOrderDetail(order_id,detailId.get(k)).get(i).get(7));
                // Rows with an empty quantity are shown but not totalled, so Integer.valueOf never
                // sees "". Their column-7 amount is also skipped. For example, rows (2, 190.0) and
                // ("", 0) total quantity 2 and amount 190.0.
                if (db.getTempUserOrderDetail(order_id,detailId.get(k)).get(i).get(5).length() > 0) {
                    totalOrderPerDetail += Integer.valueOf(db.getTempUserOrderDetail(order_id, detailId.get(k)).get(i).get(5));
                    totalOrderDetailAmt += Float.valueOf(db.getTempUserOrderDetail(order_id,detailId.get(k)).get(i).get(7));
                }
                container.addView(subRowView,container.getChildCount());
            }
            // Group totals roll into the overall quantity and amount shown at the bottom.
            total_qty=total_qty+totalOrderPerDetail;
            total_amt_in=total_amt_in+totalOrderDetailAmt;
            TextView total_amount_detail = rowView.findViewById(R.id.total_amount);
            // String concatenation prints the float as-is, so 190 appears as "190.0".
            total_amount_detail.setText(""+totalOrderDetailAmt);
            TextView total_quatity = rowView.findViewById(R.id.total_quatity);
            total_quatity.setText(""+totalOrderPerDetail);
            TextView operator_name = rowView.findViewById(R.id.operator_name);
            // The group heading uses column 8 of the first detail row in the group.
            operator_name.setText(""+db.getTempUserOrderDetail(order_id,detailId.get(k)).get(0).get(8));
            contianer1.addView(rowView,contianer1.getChildCount());
            // Replaces the trailing "-" with ":", then adds the detail id and "|". "…~95|2-5-"
            // becomes "…~95|2-5:3|".
            orderString=orderString.substring(0,orderString.length()-1)+":";
            orderString=orderString+detailId.get(k)+"|";

        }
        String ss=orderString.substring(0,orderString.length()-1);
        // The two stored order totals (columns 5 and 4) are shown as they are. Quantity and item
        // amount are the values summed above.
        total_amt.setText(db.getTempUserOrderAll(customer_id,order_no).get(0).get(5));
        total_quantity.setText(""+total_qty);
        total_nt_amt.setText(db.getTempUserOrderAll(customer_id,order_no).get(0).get(4));
        total_amount.setText(""+total_amt_in);
        TextView proceed=findViewById(R.id.proceed);
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the send when column 4 is greater than the credit limit. An equal amount
                // passes. With 100 against 99.5, the toast is shown and nothing is sent.
                if(Float.parseFloat(db.getTempUserOrderAll(customer_id,order_no).get(0).get(4))>Float.parseFloat(db.getcreditlimit())){
                    Toast.makeText(getApplicationContext(),"Sorry ! You have not enough balance",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Re-reads the order on each click. This local order_id shadows the field of the
                // same name.
                String order_id=db.getTempUserOrderAll(customer_id,order_no).get(0).get(0);
                String detail=db.getTempUserOrderAll(customer_id,order_no).get(0).get(12);
                List<String> detailId= new ArrayList<String>();
                String details[]=detail.split(",");
                detailId= Arrays.asList(details);
                String orderString;
                // When the static downline_user_device_id is non-empty, it is added as a fourth
                // "~" field before "|", for example "X K C1~100~95~D|".
                if(AddUserPurchaseOrderActivity.downline_user_device_id.equals("")) {
                    orderString = db.getConfigData().get(0).get(13) + " " + db.ORDER_KEYWORD + " " + db.getTempUserOrderAll(customer_id, order_no).get(0).get(1) + "~" +
                            db.getTempUserOrderAll(customer_id, order_no).get(0).get(4) + "~" + db.getTempUserOrderAll(customer_id, order_no).get(0).get(5) + "|";
                }else{
                    orderString = db.getConfigData().get(0).get(13) + " " + db.ORDER_KEYWORD + " " + db.getTempUserOrderAll(customer_id, order_no).get(0).get(1) + "~" +
                            db.getTempUserOrderAll(customer_id, order_no).get(0).get(4) + "~" + db.getTempUserOrderAll(customer_id, order_no).get(0).get(5) + "~"+AddUserPurchaseOrderActivity.downline_user_device_id+ "|";
                }
                // Same grouping as the preview: the quantities of each detail id are joined by
                // "-", followed by ":" and the detail id, then "|".
                for (int i = 0; i < detailId.size(); i++) {
                    db.getTempUserOrderDetail(order_id,detailId.get(i));
                    for (int j = 0; j < db.getTempUserOrderDetail(order_id,detailId.get(i)).size(); j++) {
                        orderString=orderString+db.getTempUserOrderDetail(order_id,detailId.get(i)).get(j).get(5)+"-";
                    }
                    orderString=orderString.substring(0,orderString.length()-1)+":";
                    orderString=orderString+detailId.get(i)+"|";
                }
                // Drops the last "|" and appends "!" with the order number. For example: "X K
                // C1~100~95|2-5:3!N".
                String msg=orderString.substring(0,orderString.length()-1)+"!"+order_no;
                // Any exception from sentSms is only printed, so the user gets no further message
                // for it.
                try {
                    sentSms(msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        TextView back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Takes a single View parameter, the signature that a layout's android:onClick attribute
     * requires.
     */
    public void backPress(View view){
        finish();
    }



    /**
     * Chooses the transport from the stored mode and connectivity. In mode "2", online sends go
     * straight to the API, and offline sends offer SMS. In any other mode, online sends ask first,
     * and offline sends go by SMS without asking. Every API send runs through SendDataGprsMode,
     * and every SMS send first calls saveDataToMain.
     */
    public void sentSms(String code) throws Exception {
        String currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        String datetime=(currentDateandTime.replace(" ", "%20").replace(":", "%3A"));
        String final_string=code;
        try {
            // URLEncoder turns spaces into "+", and those are rewritten as "%20" before the text
            // is encrypted and hex-encoded. UTF-8 is always available in Java, so the catch is not
            // expected to run.
            final_string= URLEncoder.encode(code,"utf-8").replace("+", "%20");
            final_string= MCrypt.bytesToHex(mCrypt.encrypt(final_string));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // db.getMode() returns the stored transport mode. The positive button of the internet
        // dialog below sets it to "2".
        if(db.getMode().equals("2")){
            if (DatabaseHandler.isConnectingToInternet(getApplicationContext())) {
                if(!final_string.equals("")) {
                    // The device id is encrypted and hex-encoded the same way as the payload.
                    String deviceId=MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                    if (CommomUtil.isNetworkConnected(this)) {
                        // The wheel shown here is hidden by SendDataGprsMode in its failure path,
                        // in onResponse and in onFailure.
                        CommomUtil.ShowProgressWheel(this);
                        SendDataGprsMode(deviceId, myPreferences.getLivekey(), final_string);
                    } else {
                        CommomUtil.ShowLongToast(this, "Please Check Internet connection");
                    }
                }else{
                    Toast.makeText(this,"Something went wrong",Toast.LENGTH_SHORT).show();
                }
            } else {
                // Mode "2" with no connection: a non-cancelable dialog asks before falling back to
                // SMS.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.ask_for_sms_title));
                builder.setMessage(getString(R.string.ask_for_sms_message));
                // The SMS text is the already encrypted payload plus a space and
                // db.randomAlphaNumeric(). That whole string is encrypted and hex-encoded again.
                String smsMessage=final_string+" "+db.randomAlphaNumeric();
                final String finalencrytData=MCrypt.bytesToHex(mCrypt.encrypt(smsMessage));
                builder.setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The order is moved out of the temporary tables only when a VMN is set
                        // for the SMS; otherwise "No VMN Set" is shown and nothing is saved.
                        if (db.getVmn("1").size() > 0) {
                            saveDataToMain("Order Request Sent Successfully");
                            // The destination is column 2 of the first VMN row returned by
                            // getVmn("1").
                            db.sendSMS(db.getVmn("1").get(0).get(2), finalencrytData, getApplicationContext());
                        } else {
                            Toast.makeText(getApplicationContext(), "No VMN Set", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(R.string.lbl_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the dialog. The order stays in the temporary
                        // tables, so proceed can be pressed again.
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialognew = builder.create();
                alertDialognew.show();
            }


        }
        else {
            // Not in mode "2" but online: a non-cancelable dialog asks about using the internet.
            if (DatabaseHandler.isConnectingToInternet(getApplicationContext())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getString(R.string.ask_for_internet_title));
                builder.setMessage(getString(R.string.ask_for_internet_message));
                final String localUrl = final_string;
                builder.setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Accepting stores mode "2", so later sends skip this dialog and use the
                        // direct path above.
                        db.setMode("2");
                        if (!localUrl.equals("")) {
                            try {
                                String deviceId=MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                                if (CommomUtil.isNetworkConnected(getApplicationContext())) {
                                    CommomUtil.ShowProgressWheel(getApplicationContext());
                                    SendDataGprsMode(deviceId, myPreferences.getLivekey(), localUrl);
                                } else {
                                    CommomUtil.ShowLongToast(PurchaseOrderPreviewActivity.this, "Please Check Internet connection");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Technical Issue", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton(R.string.lbl_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Declining still sends over the API with the same payload; only the
                        // stored mode is left unchanged.
                        if (!localUrl.equals("")) {
                            try {
                                String deviceId=MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                                if (CommomUtil.isNetworkConnected(getApplicationContext())) {
                                    CommomUtil.ShowProgressWheel(getApplicationContext());
                                    SendDataGprsMode(deviceId, myPreferences.getLivekey(), localUrl);
                                } else {
                                    CommomUtil.ShowLongToast(PurchaseOrderPreviewActivity.this, "Please Check Internet connection");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Technical Issue", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                AlertDialog alertDialognew = builder.create();
                alertDialognew.show();
            } else {
                // This is the offline path outside mode "2". With a VMN set, the order is saved
                // locally first, then the payload is encrypted again and sent to that VMN by SMS.
                 final_string = MCrypt.bytesToHex(mCrypt.encrypt(final_string));
                if (db.getVmn("1").size() > 0) {
                    saveDataToMain("Order Request Sent Successfully");
                    db.sendSMS(db.getVmn("1").get(0).get(2), final_string, getApplicationContext());
                } else {
                    Toast.makeText(getApplicationContext(), "No VMN Set", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Moves the order from the temporary tables to the main ones. Step order matters: setUserOrder
     * must create the main row before getUserOrderID can return its id, and deleteTempUserOrder
     * must come after all the copy reads.
     */
    public void saveDataToMain(String msg){
        List<String> list_collection=new ArrayList<>();
        // Positional values passed to UpdateUserOrderCollectionAmt for order_no: column 4, the
        // literal "0.0", then column 11.
        list_collection.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(4));
        list_collection.add("0.0");
        list_collection.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(11));
        db.UpdateUserOrderCollectionAmt(order_no,list_collection);
        // New balance = credit limit minus column 5, formatted to two decimals in the default
        // locale. For example, 500 minus 95 gives "405.00".
        String creditBalance = String.format("%.2f",
                Float.valueOf(Float.valueOf(db.getcreditlimit()) - Float.valueOf( db.getTempUserOrderAll(customer_id,order_no).get(0).get(5))));
        db.setCreditBalance(creditBalance);
        // setUserOrder takes a positional list: columns 1 to 7, 11, 12, 20, 9, 21, then the status
        // "Pending". Reordering these entries changes which value lands in which column.
        List<String> list_order=new ArrayList<>();
        list_order.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(1));
        list_order.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(2));
        list_order.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(3));
        list_order.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(4));
        list_order.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(5));
        list_order.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(6));
        list_order.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(7));
        list_order.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(11));
        list_order.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(12));
        list_order.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(20));
        list_order.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(9));
        list_order.add(db.getTempUserOrderAll(customer_id,order_no).get(0).get(21));
        list_order.add("Pending");
        db.setUserOrder(list_order);
        String detail=db.getTempUserOrderAll(customer_id,order_no).get(0).get(12);
        List<String> detailId= new ArrayList<String>();
        String details[]=detail.split(",");
        detailId= Arrays.asList(details);
        for (int i = 0; i < detailId.size(); i++) {
            db.getTempUserOrderDetail(order_id,detailId.get(i)).size();
            // Copies every detail row of each detail id, reading with the order_id field set in
            // inIt.
            for (int j = 0; j < db.getTempUserOrderDetail(order_id,detailId.get(i)).size(); j++) {
                List<String> ll=new ArrayList<>();
                // Each copied detail row points at the new main order id for order_no, not at the
                // temporary order id.
                ll.add(db.getUserOrderID(order_no).get(0));
                ll.add(db.getTempUserOrderDetail(order_id,detailId.get(i)).get(j).get(2));
                ll.add(db.getTempUserOrderDetail(order_id,detailId.get(i)).get(j).get(3));
                ll.add(db.getTempUserOrderDetail(order_id,detailId.get(i)).get(j).get(4));
                ll.add(db.getTempUserOrderDetail(order_id,detailId.get(i)).get(j).get(5));
                ll.add(db.getTempUserOrderDetail(order_id,detailId.get(i)).get(j).get(6));
                ll.add(db.getTempUserOrderDetail(order_id,detailId.get(i)).get(j).get(7));
                ll.add(db.getTempUserOrderDetail(order_id,detailId.get(i)).get(j).get(8));
                ll.add(db.getTempUserOrderDetail(order_id,detailId.get(i)).get(j).get(9));
                ll.add(db.getTempUserOrderDetail(order_id,detailId.get(i)).get(j).get(11));
                db.setUserOrderDetail(ll);
            }
        }
        // Clears the temporary order data. Any getTempUserOrderAll call after this point would
        // find no row.
        db.deleteTempUserOrder();
        alert(msg,"home");

    }



    /**
     * Tags are compared case-insensitively. "msg" makes OK just close the dialog, and any other
     * tag makes OK start MainActivity with the tag as the "Tag" extra. Only "AddPO" adds a Cancel
     * button.
     */
    public void alert(String msg,final String Tag) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder.setMessage(msg)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if(Tag.equalsIgnoreCase("msg")) {
                                             dialog.cancel();
                                        }else{
                                            Intent it = new Intent(getApplicationContext(),MainActivity.class);
                                            it.putExtra("Tag",Tag);
                                            startActivity(it);
                                            dialog.cancel();
                                        }
                                    }
                                });
        if(Tag.equalsIgnoreCase("AddPO")) {
            alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }


    /**
     * Builds the callRequestthree call from the encrypted device id, live key and encrypted
     * payload. If building it throws, the user is told and the wheel is hidden. Otherwise the call
     * runs asynchronously, and Retrofit on Android delivers its callbacks on the main thread.
     */
    public void SendDataGprsMode(final String deviceId, String livekey, final String localUrl) {
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient.getInstance().getApi().callRequestthree(deviceId, livekey, localUrl);
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        // A null call means creation failed and the failure was already reported, so nothing is
        // enqueued.
        if (call == null) {
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    // The body is expected to decrypt to a JSON array whose first object holds
                    // RESPONSE and RESPONSE_MSG. Any parse or decrypt error is printed and
                    // reported with a toast, and the wheel is already hidden at that point.
                    String rowDataString = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray array = new JSONArray(rowDataString);
                    String msg;
                    JSONObject object = array.getJSONObject(0);

                    // "RESPONSE" is compared to "true" case-insensitively. On success, the
                    // server's message becomes the final alert after the order is moved to the
                    // main tables. On any other value, the message is shown with the "msg" tag and
                    // the temporary order is kept for another try.
                    if (object.getString("RESPONSE").equalsIgnoreCase("true")) {
                        msg = object.getString("RESPONSE_MSG");
                        saveDataToMain(msg);
                    } else {
                        msg = object.getString("RESPONSE_MSG");
                        alert(msg, "msg");
                    }

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                // The toast shows "t" followed by the throwable's toString. No data is saved, so
                // the order remains temporary.
                Toast.makeText(getApplicationContext(), "t" + t, Toast.LENGTH_LONG).show();
            }
        });
    }

}
