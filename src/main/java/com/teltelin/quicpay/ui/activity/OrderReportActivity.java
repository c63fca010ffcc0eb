/*
 * Lists stored orders as rows and keeps them in step with a remote API. A top spinner chooses
 * between the current user's orders ("SELF") and other users' orders, and a second spinner narrows
 * to one downline customer. Both filter rows from DatabaseHandler into userOrderData, which
 * Adaptor turns into row views in container1. DownloadUserOrderData fills the database from the
 * server, cllCheckOrderStatus refreshes one order's status, and callPOSDownloadPins starts the pin
 * flow through callPOSOrderStatusUpdate, which stores pins and reports the order back. Every
 * Retrofit request carries the encrypted, hex-encoded device id and the live key, and every
 * response body is decrypted by MCrypt before being parsed as a JSON array.
 */
package com.teltelin.quicpay.ui.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the rows on screen and the state shared by the network callbacks. Each callback that
 * changes the data redraws by clearing container1, refilling userOrderData from the database and
 * calling Adaptor.
 */
public class OrderReportActivity extends AppCompatActivity {

    final List<String> order_no = new ArrayList<>();
    LinearLayout container1;
    TextView SyncronizeAll;
    /**
     * Built on the first fundAction call and kept afterwards; each later call reuses the same
     * dialog and only replaces its listeners.
     */
    Dialog fundActionDailog;
    /**
     * Rows currently on screen, each a copy of one row from db.getUserOrder(). Adaptor reads them
     * by index: 1 owner id, 2 order number, 3 to 6 amounts, 9 status code, 18 download status, 20
     * created, 21 web order id. Every filter clears this list before refilling it.
     */
    List<List<String>> userOrderData = new ArrayList<>();
    Spinner downlinespinner;
    Spinner downlineuserspinner;
    TextView msg;
    LinearLayout downlineusercontainer;

    /**
     * Source address read by downloadRemoteTextFileContent when DownloadFilesTask runs.
     */
    String downloadcsvFileUrl = "";

    LinearLayout user_conatiner_ll;

    /**
     * Progress bar inside the fund action dialog, looked up again on every fundAction call.
     */
    RelativeLayout dailogpbar;
    /**
     * Set per ORDER entry in callPOSDownloadPins and read later by the CSV import's progress title.
     */
    String ORDER_ID = "", no_of_record = "";
    /**
     * Set true by callPOSOrderStatusUpdate's callback after any response whose RESPONSE is true,
     * and never set back to false here, so once true it stays true for the life of the activity.
     */
    boolean apiResponseStatus = false;

    /**
     * Created in inIt; almost every method and callback below uses mCrypt, db and myPreferences,
     * so inIt must run before any listener fires.
     */
    MCrypt mCrypt;
    DatabaseHandler db;
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_report);
        Window window = this.getWindow();

        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the status bar is not translucent, hence both flag changes first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));

        inIt();
    }

    /**
     * Builds the helpers, finds the views, fills the customer spinner and attaches every listener.
     * The customer list is read once here, so customers stored later only show up when the
     * activity is created again.
     */
    private void inIt() {

        mCrypt = new MCrypt(getApplicationContext());
        myPreferences = new MyPreferences(this);
        db = new DatabaseHandler(getApplicationContext());

        TextView titleTxt = (TextView) findViewById(R.id.app_name);
        titleTxt.setText(Html.fromHtml(getString(R.string.quickpay)));

        downlineusercontainer = (LinearLayout) findViewById(R.id.downlineusercontainer);
        downlinespinner = (Spinner) findViewById(R.id.downlinespinner);
        downlineuserspinner = (Spinner) findViewById(R.id.downlineuserspinner);
        user_conatiner_ll = (LinearLayout) findViewById(R.id.user_conatiner_ll);
        SyncronizeAll = (TextView) findViewById(R.id.syncronize);

        msg = (TextView) findViewById(R.id.msg);

        msg.setText("No order found.");


        // Pre-selects item 1, so the listener below runs its position > 0 branch when the spinner
        // first reports a selection; item 0 is ignored by that listener.
        downlinespinner.setSelection(1);

        downlinespinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 does nothing, not even clearing the table.
                if (position > 0) {

                    // With orders stored locally the choice only decides which rows to show; with
                    // none stored, the else branch further down asks the server for them.
                    if (db.getUserOrder().size() > 0) {

                        if (downlinespinner.getSelectedItem().toString().equals("SELF")) {
                            downlineusercontainer.setVisibility(View.GONE);


                            // Online, the SELF choice wipes the local report and refills it from
                            // the server: resetOrderReport, then an empty table, then
                            // DownloadUserOrderData rebuilds the rows in its callback.
                            if (DatabaseHandler.isConnectingToInternet(getApplicationContext())) {

                                db.resetOrderReport();
                                userOrderData.clear();
                                container1.removeAllViews();
                                Adaptor();

                                try {


                                    // The device id is encrypted and hex-encoded, the form every
                                    // API call in this class takes.
                                    String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));


                                    if (CommomUtil.isNetworkConnected(getApplicationContext())) {
                                        CommomUtil.ShowProgressWheel(OrderReportActivity.this);

                                        DownloadUserOrderData(device_id, myPreferences.getLivekey());
                                    } else {

                                        CommomUtil.ShowLongToast(OrderReportActivity.this, "Please "
                                                + "Check Internet connection");
                                    }


                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }


                            } else {
                                // Offline, the stored orders are filtered to those whose field 1
                                // equals field 1 of db.getUserInfo(), and shown without contacting
                                // the server.
                                userOrderData.clear();
                                CommomUtil.ShowProgressWheel(OrderReportActivity.this);

                                // db.getUserOrder() and db.getUserInfo() are called again on each
                                // pass and in the loop condition, rather than once before the
                                // loop.
                                for (int i = 0; i < db.getUserOrder().size(); i++) {
                                    List<String> activityList = new ArrayList<>();


                                    activityList.addAll(db.getUserOrder().get(i));
                                    if (db.getUserInfo().get(1).equals(db.getUserOrder().get(i).get(1))) {
                                        userOrderData.add(activityList);
                                    }
                                }
                                container1.removeAllViews();
                                Adaptor();
                                CommomUtil.HideProgressWheel();
                            }
                        } else {
                            CommomUtil.HideProgressWheel();

                            // Any choice other than SELF shows the orders whose field 1 differs
                            // from the user's own field 1, from the database only.
                            downlineusercontainer.setVisibility(View.VISIBLE);
                            // The downline choice shows the stored orders of other users.
                            userOrderData.clear();
                            for (int i = 0; i < db.getUserOrder().size(); i++) {
                                List<String> activityList = new ArrayList<>();
                                activityList.addAll(db.getUserOrder().get(i));
                                if (!db.getUserInfo().get(1).equals(db.getUserOrder().get(i).get(1))) {
                                    userOrderData.add(activityList);
                                }
                            }
                            container1.removeAllViews();
                            Adaptor();
                            // The toast appears only after Adaptor has drawn the empty table.
                            if (userOrderData.size() == 0) {
                                Toast.makeText(getApplicationContext(), "Sorry No Order", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {

                        // No orders stored: if online, the download is posted 2000 ms later on
                        // this thread's Handler. The code below runs at once whatever the network
                        // state.
                        if (CommomUtil.isNetworkConnected(getApplicationContext())) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));

                                        if (CommomUtil.isNetworkConnected(getApplicationContext())) {
                                            CommomUtil.ShowProgressWheel(OrderReportActivity.this);
                                            DownloadUserOrderData(device_id, myPreferences.getLivekey());
                                        } else {

                                            CommomUtil.ShowLongToast(OrderReportActivity.this, "Please Check Internet connection");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }, 2000);
                        }

                        // With no stored orders this filter finds nothing, so Adaptor draws an
                        // empty table until the delayed download's callback redraws it.
                        userOrderData.clear();
                        CommomUtil.ShowProgressWheel(OrderReportActivity.this);

                        for (int i = 0; i < db.getUserOrder().size(); i++) {
                            List<String> activityList = new ArrayList<>();


                            activityList.addAll(db.getUserOrder().get(i));
                            if (!db.getUserInfo().get(1).equals(db.getUserOrder().get(i).get(1))) {
                                userOrderData.add(activityList);
                            }
                        }
                        CommomUtil.HideProgressWheel();
                        container1.removeAllViews();
                        Adaptor();
                        downlineusercontainer.setVisibility(View.VISIBLE);


                    }
                    // Runs after every branch: the user picker stays only for the downline choice.
                    user_conatiner_ll.setVisibility(downlinespinner.getSelectedItem().toString().equals("SELF") ? View.GONE : View.VISIBLE);
                    downlineusercontainer.setVisibility(user_conatiner_ll.getVisibility());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Fills the customer spinner: item 0 is the prompt, then the name (field 2) of each
        // customer whose field 1 differs from the user's own. usersList maps each name back to
        // that customer's field 1. Two customers with the same name share one key, so the later
        // one's id wins.
        List user_list = new ArrayList();
        final HashMap usersList = new HashMap();
        user_list.add("Select User");

        for (int i = 0; i < db.getCustomerInfo().size(); i++) {
            if (!db.getUserInfo().get(1).equals(db.getCustomerInfo().get(i).get(1))) {
                usersList.put(db.getCustomerInfo().get(i).get(2), db.getCustomerInfo().get(i).get(1));
                user_list.add(db.getCustomerInfo().get(i).get(2));
            }
        }

        // The raw ArrayAdapter shows the names in list order, so position 1 is the first customer
        // kept by the loop above.
        ArrayAdapter projectsAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, user_list);
        projectsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        downlineuserspinner.setAdapter(projectsAdapter);

        downlineuserspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Keeps only orders whose field 1 equals the id usersList holds for the chosen
                // name; for example a name mapped to "42" keeps rows whose field 1 is "42".
                if (position > 0) {
                    if (db.getUserOrder().size() > 0) {

                        userOrderData.clear();
                        for (int i = 0; i < db.getUserOrder().size(); i++) {
                            List<String> activityList = new ArrayList<>();

                            activityList.addAll(db.getUserOrder().get(i));
                            if (activityList.get(1).equals(usersList.get(downlineuserspinner.getSelectedItem().toString()))) {
                                userOrderData.add(activityList);
                            }
                        }


                        // When nothing matches, container1 is not cleared, so the previous rows
                        // stay on screen and only the toast appears.
                        if (userOrderData.size() > 0) {

                            container1.removeAllViews();

                            // Adaptor is posted to the main looper rather than run inline; the
                            // views are already removed, so the table is empty until the posted
                            // task runs.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    Adaptor();

                                }
                            });
                        } else {
                            Toast.makeText(getApplicationContext(), "Sorry No Order", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Sorry No Order", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Choosing the prompt again goes back to every order not owned by the current
                    // user.
                    userOrderData.clear();

                    for (int i = 0; i < db.getUserOrder().size(); i++) {
                        List<String> activityList = new ArrayList<>();


                        activityList.addAll(db.getUserOrder().get(i));
                        if (!db.getUserInfo().get(1).equals(db.getUserOrder().get(i).get(1))) {
                            userOrderData.add(activityList);
                        }
                    }
                    container1.removeAllViews();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            Adaptor();

                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Same refresh as the online SELF path: wipe the local report, clear the table, download
        // again. Offline the tap does nothing.
        SyncronizeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CommomUtil.isNetworkConnected(getApplicationContext())) {

                    db.resetOrderReport();
                    userOrderData.clear();
                    container1.removeAllViews();
                    Adaptor();

                    try {
                        String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));


                        if (CommomUtil.isNetworkConnected(getApplicationContext())) {
                            CommomUtil.ShowProgressWheel(getApplicationContext());
                            DownloadUserOrderData(device_id, myPreferences.getLivekey());
                        } else {

                            CommomUtil.ShowLongToast(OrderReportActivity.this, "Please Check Internet connection");
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        });
        // container1 is assigned only here, after the listeners above are registered; they read it
        // only when they are invoked.
        container1 = (LinearLayout) findViewById(R.id.container1);


    }


    public void backPress(View v) {
        finish();
    }

    /**
     * Appends one row view per entry of userOrderData to container1, numbered from 1. It never
     * removes views, so callers clear container1 first or rows are drawn twice. It also hides the
     * progress wheel, so each path that calls it ends any wheel shown before.
     */
    public void Adaptor() {
        final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        CommomUtil.HideProgressWheel();
        for (int i = 0; i < userOrderData.size(); i++) {
            // Inflating against container1 without attaching gives the row the right layout
            // params; it is added at the end of the loop.
            final ViewGroup row = (ViewGroup) inflater.inflate(R.layout.row_order_report, container1, false);
            TextView sno = (TextView) row.findViewById(R.id.s_no);
            // Serial number is the 1-based position, so the first row shows "1".
            sno.setText("" + (i + 1));

            final RelativeLayout userreqAction = (RelativeLayout) row.findViewById(R.id.userreqAction);
            final RelativeLayout downloadOrder = (RelativeLayout) row.findViewById(R.id.downloadorderview);


            TextView customer_name = (TextView) row.findViewById(R.id.R_id);
            // Shows a customer name. It takes field 1 of the first row that getUserOrderAll
            // returns for this row's fields 1 and 2, then reads field 2 of getCustomerusername for
            // that id.
            customer_name.setText(db.getCustomerusername(db.getUserOrderAll(userOrderData.get(i).get(1), userOrderData.get(i).get(2)).get(0).get(1)).get(2));


            TextView order_no = (TextView) row.findViewById(R.id.order_no);
            order_no.setText(userOrderData.get(i).get(2));

            TextView total_amount = (TextView) row.findViewById(R.id.Total_amt);
            total_amount.setText(userOrderData.get(i).get(3));

            TextView net_amount = (TextView) row.findViewById(R.id.net_amt);
            net_amount.setText(userOrderData.get(i).get(4));

            TextView collected_amount = (TextView) row.findViewById(R.id.collected_amt);
            collected_amount.setText(userOrderData.get(i).get(5));

            TextView pending_amount = (TextView) row.findViewById(R.id.pending_amt);
            pending_amount.setText(userOrderData.get(i).get(6));

            TextView created = (TextView) row.findViewById(R.id.created);
            created.setText(userOrderData.get(i).get(20));

            TextView order_id_web = (TextView) row.findViewById(R.id.order_id_web);
            order_id_web.setText(userOrderData.get(i).get(21));

            // The loop index is copied to a final local so the click listener can read this row's
            // data later.
            final int finalI = i;
            TextView syncronizeOrder = (TextView) row.findViewById(R.id.row_syncronize);
            syncronizeOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (CommomUtil.isNetworkConnected(getApplicationContext())) {

                        // Holds only this row's order number. The joining loop then yields that
                        // number alone: ["A7"] becomes "A7," and the trailing comma is cut, giving
                        // "A7".
                        final List<String> order_nos = new ArrayList<>();

                        order_nos.add(userOrderData.get(finalI).get(2));


                        CommomUtil.ShowProgressWheel(getApplicationContext());

                        String order_string = "";
                        if (order_nos.size() > 0) {
                            for (int j = 0; j < order_nos.size(); j++) {

                                order_string = order_string + order_nos.get(j) + ",";
                            }
                            order_string = order_string.substring(0, order_string.length() - 1);
                        }
                        final String finalOrder_id_str = order_string;

                        // After 2000 ms the joined string is encrypted and sent with the same
                        // list, which cllCheckOrderStatus uses as keys into the response. The
                        // wheel is hidden right after the call is queued, before any response.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));

                                    if (CommomUtil.isNetworkConnected(getApplicationContext())) {
                                        String order_id_str = MCrypt.bytesToHex(mCrypt.encrypt(finalOrder_id_str));
                                        cllCheckOrderStatus(device_id, myPreferences.getLivekey(), order_id_str, order_nos);
                                    } else {

                                        CommomUtil.ShowLongToast(OrderReportActivity.this, "Please Check Internet connection");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                CommomUtil.HideProgressWheel();
                            }
                        }, 2000);
                    }
                }
            });


            // The download listener is attached only when field 18 of the user info is "true";
            // otherwise this code sets no listener on it.
            if (db.getUserInfo().get(18).equals("true")) {
                final TextView download = (TextView) row.findViewById(R.id.download);
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            CommomUtil.ShowProgressWheel(OrderReportActivity.this);
                            // The order argument is the encrypted constant "1", not a value from
                            // this row.
                            callPOSDownloadPins(MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId())), myPreferences.getLivekey(), MCrypt.bytesToHex(mCrypt.encrypt("1")));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            // Field 18 "Installed" hides both download controls. Otherwise the download text is
            // made visible only for the user's own orders, and downloadOrder is shown until the
            // status check below may hide it again.
            if (userOrderData.get(i).get(18).equals("Installed")) {
                ((TextView) row.findViewById(R.id.download)).setVisibility(View.GONE);
                downloadOrder.setVisibility(View.GONE);
            } else {

                if (userOrderData.get(i).get(1).equals(db.getUserInfo().get(1))) {
                    ((TextView) row.findViewById(R.id.download)).setVisibility(View.VISIBLE);
                }
                downloadOrder.setVisibility(View.VISIBLE);
            }


            Log.d("Status.....", userOrderData.get(i).get(9).toLowerCase());


            // Field 9 holds the status code, compared in lower case: p Pending, "not received", a
            // Approved, w Waiting, d Rejected. Only Approved leaves downloadOrder visible; any
            // other code keeps the layout's status text and the visibility set above.
            if (userOrderData.get(i).get(9).toLowerCase().equals("p")) {
                ((TextView) row.findViewById(R.id.status)).setTextColor(Color.parseColor("#ff963B"));
                ((TextView) row.findViewById(R.id.status)).setText("Pending");
                downloadOrder.setVisibility(View.GONE);

                // For a pending order whose customer name differs from field 2 of the user info,
                // the action panel shows only when field 13 of the user info is "false". When the
                // names match, the panel keeps its layout visibility.
                if (!db.getUserInfo().get(2).equals(db.getCustomerusername(db.getUserOrderAll(userOrderData.get(i).get(1), userOrderData.get(i).get(2)).get(0).get(1)).get(2))) {
                    if (db.getUserInfo().get(13).equals("false")) {
                        userreqAction.setVisibility(View.VISIBLE);
                    } else {
                        userreqAction.setVisibility(View.GONE);
                    }
                }

            } else if (userOrderData.get(i).get(9).toLowerCase().equals("not received")) {
                ((TextView) row.findViewById(R.id.status)).setTextColor(Color.parseColor("#000000"));
                ((TextView) row.findViewById(R.id.status)).setText("Not Received");
                downloadOrder.setVisibility(View.GONE);
            } else if (userOrderData.get(i).get(9).toLowerCase().equals("a")) {
                ((TextView) row.findViewById(R.id.status)).setTextColor(Color.parseColor("#515E18"));
                ((TextView) row.findViewById(R.id.status)).setText("Approved");
                downloadOrder.setVisibility(View.VISIBLE);
            } else if (userOrderData.get(i).get(9).toLowerCase().equals("w")) {
                ((TextView) row.findViewById(R.id.status)).setTextColor(Color.parseColor("#000000"));
                ((TextView) row.findViewById(R.id.status)).setText("Waiting");
                downloadOrder.setVisibility(View.GONE);
            } else if (userOrderData.get(i).get(9).toLowerCase().equals("d")) {
                ((TextView) row.findViewById(R.id.status)).setTextColor(Color.parseColor("#ff0000"));
                ((TextView) row.findViewById(R.id.status)).setText("Rejected");
                downloadOrder.setVisibility(View.GONE);
            }

            // A second final copy of the index, shared by the report and action listeners below.
            final int itemIndex = i;
            ((TextView) row.findViewById(R.id.view_report)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The details screen receives the owner id (field 1) and the order number
                    // (field 2) as extras.
                    Intent intent = new Intent(getApplicationContext(), OrderReportDetailsActivity.class);
                    intent.putExtra("id", userOrderData.get(itemIndex).get(1));
                    intent.putExtra("order_no", userOrderData.get(itemIndex).get(2));
                    startActivity(intent);

                }
            });

            ((TextView) row.findViewById(R.id.takeaction)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    fundAction(OrderReportActivity.this, userOrderData.get(itemIndex).get(2), userOrderData.get(itemIndex).get(21));
                }
            });


            // Adding at getChildCount() appends, so rows keep the order of userOrderData.
            container1.addView(row, container1.getChildCount());
        }
    }


    /**
     * Shows the status dialog for one order. The dialog is built only when fundActionDailog is
     * null, so the context passed on the first call is the one it keeps. Each call re-binds the
     * spinner, cancel and submit listeners on the same views. The note title follows the spinner:
     * "Rejected Note" for REJECTED, "Approved Note" for anything else.
     */
    public void fundAction(Context context, String order_no, String order_id_web) {

        if (fundActionDailog == null) {
            fundActionDailog = new Dialog(context);
            fundActionDailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fundActionDailog.setContentView(R.layout.fund_action);
            // A transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            fundActionDailog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            fundActionDailog.setCancelable(true);
        }

        dailogpbar = (RelativeLayout) fundActionDailog.findViewById(R.id.progressbar);

        final TextView statusNoteTitle = (TextView) fundActionDailog.findViewById(R.id.statusnotetitle);
        final TextView submit = (TextView) fundActionDailog.findViewById(R.id.submit);
        final TextView cancel = (TextView) fundActionDailog.findViewById(R.id.cancel);
        final Spinner status = fundActionDailog.findViewById(R.id.statusspinner);
        final EditText approvednote = (EditText) fundActionDailog.findViewById(R.id.approvedNote);

        status.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        if (status.getSelectedItem().toString().equals("REJECTED")) {
                            statusNoteTitle.setText("Rejected Note");
                        } else {
                            statusNoteTitle.setText("Approved Note");
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fundActionDailog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty note only shows a toast and leaves the dialog open.
                if (approvednote.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Mention Approval Note", Toast.LENGTH_LONG).show();
                } else {
                    if (status.getSelectedItem().toString().equals("REJECTED")) {

                    } else {

                    }

                }
            }
        });

        fundActionDailog.show();
        // Set after show; from here on a touch outside does not close the dialog, while back still
        // does because it is cancelable.
        fundActionDailog.setCanceledOnTouchOutside(false);
    }


    /**
     * Fetches the user's orders with their operator lines and stores each order whose android
     * reference id is not yet in the database, along with its detail rows. It then redraws the
     * table with the current user's orders. Callers show the progress wheel first, and both
     * callbacks hide it.
     */
    public void DownloadUserOrderData(String device_id, String livekey) {
        Call<ResponseBody> call = null;
        String cc_key = "";
        try {

            call = RetrofitClient.getInstance().getApi().getUserOrder(device_id, livekey, cc_key);
        } catch (Exception ex) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            ex.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();

                // Any exception here is logged and shown as a toast. Orders inserted before the
                // failing entry stay in the database, because no transaction wraps these inserts.
                try {
                    // The body is encrypted; decrypting gives the JSON text. A missing body on an
                    // error response throws and is reported.
                    String response_str = new String(mCrypt.decrypt(response.body().string()));
                    try {


                        // Only the first object of the top-level array is read. RESPONSE is
                        // compared as text ignoring case, so "true" and "TRUE" both count as
                        // success.
                        JSONObject jsonObject = new JSONArray(response_str).getJSONObject(0);


                        if (jsonObject.getString("RESPONSE").equalsIgnoreCase("true")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("RESPONSE_MSG");

                            // Each entry carries an ORDERS_DATA object for the order row and an
                            // ORDERS_DETAILS array for its operator lines.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                List orderList = new ArrayList();
                                JSONObject object = jsonArray.getJSONObject(j);

                                JSONObject jsonObject_order_data = object.getJSONObject("ORDERS_DATA");
                                // The //n markers give each value's position in the list handed to
                                // setUserOrder, so the order of these add calls matters.
                                orderList.add(jsonObject_order_data.getString("user_id"));//0
                                orderList.add(jsonObject_order_data.getString("android_refferrenceid"));//1
                                String android_refferrenceid = jsonObject_order_data.getString("android_refferrenceid");
                                orderList.add(jsonObject_order_data.getString("total_amount"));//2
                                orderList.add(jsonObject_order_data.getString("net_amount"));//3
                                orderList.add(jsonObject_order_data.getString("collected_amount"));//4
                                orderList.add(jsonObject_order_data.getString("overdue_amount"));//5
                                orderList.add(jsonObject_order_data.getString("total_qty"));//6
                                orderList.add(jsonObject_order_data.getString("remarks"));//7

                                String operators_str = "";
                                JSONArray jsonArray_order_data = object.getJSONArray("ORDERS_DETAILS");

                                // Joins the operator ids with spaces and then swaps the spaces for
                                // commas: ids 5 and 12 give " 5 12", trimmed to "5 12", stored as
                                // "5,12".
                                for (int jj = 0; jj < jsonArray_order_data.length(); jj++) {
                                    JSONObject order_details = jsonArray_order_data.getJSONObject(jj);
                                    operators_str = operators_str + " " + order_details.getString("operator_id");
                                }
                                String temp_oprs = operators_str.trim().replace(" ", ",");

                                orderList.add(temp_oprs);//8
                                orderList.add(jsonObject_order_data.getString("created"));//9
                                orderList.add(jsonObject_order_data.getString("status"));//10
                                orderList.add(jsonObject_order_data.getString("order_number"));//11
                                orderList.add(jsonObject_order_data.getString("download_status"));//12
                                // An order whose reference id is already stored is skipped
                                // together with all its details, so downloading the same orders
                                // again leaves existing rows unchanged.
                                if (db.getUserOrderID(android_refferrenceid).size() <= 0) {

                                    //Insert order reports in local database

                                    db.setUserOrder(orderList);

                                    for (int kk = 0; kk < jsonArray_order_data.length(); kk++) {

                                        JSONObject order_details = jsonArray_order_data.getJSONObject(kk);
                                        JSONObject operator_details = order_details.getJSONObject("Operator");
                                        operators_str = operators_str + " " + order_details.getString("operator_id");

                                        //Insert order details in local database
                                        List orderDetailList = new ArrayList();
                                        // Links each detail row to the stored order through the
                                        // first value getUserOrderID returns, which is only found
                                        // because setUserOrder ran just above.
                                        orderDetailList.add(db.getUserOrderID(android_refferrenceid).get(0));//0
                                        orderDetailList.add(order_details.getString("operator_id"));//1
                                        orderDetailList.add(order_details.getString("commission"));//2
                                        orderDetailList.add(order_details.getString("denomination_id"));//3
                                        orderDetailList.add(order_details.getString("quantity"));//4
                                        orderDetailList.add(order_details.getString("denomination"));//5
                                        orderDetailList.add(order_details.getString("total_amount"));//6
                                        orderDetailList.add(operator_details.getString("title"));//7
                                        orderDetailList.add(order_details.getString("created"));//8
                                        orderDetailList.add(order_details.getString("selling_price"));//9
                                        db.setUserOrderDetail(orderDetailList);
                                    }
                                }
                            }


                            // Whichever spinner choice started the download, the result is drawn
                            // as the SELF view: the downline picker is hidden and only rows whose
                            // field 1 matches the user's own stay.
                            if (db.getUserOrder().size() > 0) {
                                downlineusercontainer.setVisibility(View.GONE);
                                userOrderData.clear();
                                for (int i = 0; i < db.getUserOrder().size(); i++) {
                                    List<String> activityList = new ArrayList<>();
                                    activityList.addAll(db.getUserOrder().get(i));
                                    if (db.getUserInfo().get(1).equals(db.getUserOrder().get(i).get(1))) {
                                        userOrderData.add(activityList);
                                    }
                                }


                                container1.removeAllViews();

                                Adaptor();


                                if (db.getUserInfo().get(18).equals("true")) {
                                    for (int i = 0; i < userOrderData.size(); i++) {
                                        if (userOrderData.get(i).get(9).toLowerCase().equals("a")) {

                                            if (!userOrderData.get(i).get(18).equals("Installed")) {


                                            }
                                        }
                                    }
                                }
                            }
                        } else {

                            // When RESPONSE is not true, the server's RESPONSE_MSG is shown in a
                            // dialog and the table is left as it was, which is empty after a
                            // refresh because callers clear it first.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderReportActivity.this);
                            alertDialog.setMessage(jsonObject.getString("RESPONSE_MSG"));
                            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.create();
                            alertDialog.show();


                        }
                    } catch (Exception ex) {
                        Toast.makeText(OrderReportActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    Toast.makeText(OrderReportActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                // The toast text is "t" followed by the throwable's string form.
                Toast.makeText(OrderReportActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }

        });


    }


    /**
     * Asks the server for the current status of the listed orders, writes status, order number and
     * download status back to each local order, then redraws the current user's orders.
     * order_id_str is the encrypted comma-joined list; order_no holds the same numbers in plain
     * text, used to look up each order in the response.
     */
    public void cllCheckOrderStatus(String device_id, String livekey, String order_id_str, final List<String> order_no) {
        Call<ResponseBody> call = null;

        try {

            call = RetrofitClient.getInstance().getApi().getUserOrderStatus(device_id, livekey, order_id_str);
        } catch (Exception ex) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            ex.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();

                String response_str;
                try {
                    response_str = new String(mCrypt.decrypt(response.body().string()));


                    // A response that decrypts to an empty string shows the data config dialog and
                    // leaves the table as it was.
                    if (!response_str.equals("")) {
                        JSONObject jsonObject = new JSONArray(response_str).getJSONObject(0);
                        for (int i = 0; i < order_no.size(); i++) {
                            // The first response object is keyed by order number. A missing key
                            // throws; the catch only logs, orders updated before it keep their new
                            // values, and the table is not redrawn.
                            JSONObject order_json = jsonObject.getJSONObject(order_no.get(i));
                            List<String> update_data = new ArrayList<>();
                            update_data.add(order_json.getString("STATUS"));//0
                            update_data.add(order_json.getString("ORDER_NUMBER"));//1
                            update_data.add(order_json.getString("download_status"));//2
                            // UpdateUserOrder receives the plain order number and the list
                            // [STATUS, ORDER_NUMBER, download_status] in that order.
                            db.UpdateUserOrder(order_no.get(i), update_data);

                        }
                        // The table is rebuilt from the updated database, with only the current
                        // user's orders.
                        container1.removeAllViews();

                        userOrderData.clear();

                        for (int i = 0; i < db.getUserOrder().size(); i++) {
                            List<String> userList = new ArrayList<>();
                            userList.addAll(db.getUserOrder().get(i));
                            if (db.getUserInfo().get(1).equals(db.getUserOrder().get(i).get(1))) {
                                userOrderData.add(userList);
                            }
                        }

                        Adaptor();
                    } else {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderReportActivity.this);
                        alertDialog.setMessage("Something went wrong with data config");
                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.create();
                        alertDialog.show();
                    }

                } catch (Exception e) {

                    // Failures here are only logged, with no toast, unlike DownloadUserOrderData.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(OrderReportActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }

        });


    }


    /**
     * Requests the pins for an order. Each ORDER entry with RESPONSE true, pins included, is
     * passed to callPOSOrderStatusUpdate as "Approved", which stores them. This callback does not
     * hide the wheel on that path; callPOSOrderStatusUpdate hides it after storing the pins, on a
     * failed call, or on the "Installed" reply.
     */
    public void callPOSDownloadPins(String device_id, String livekey, String order_id_str) {
        Call<ResponseBody> call = null;

        try {

            call = RetrofitClient.getInstance().getApi().posDownloadOrder(device_id, livekey, order_id_str);
        } catch (Exception ex) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            ex.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                String response_str;
                try {
                    response_str = new String(mCrypt.decrypt(response.body().string()));


                    JSONObject jsonObject = new JSONArray(response_str).getJSONObject(0);

                    // A reply without an ORDER array hides the wheel and only logs RESPONSE_MSG.
                    if (jsonObject.has("ORDER")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("ORDER");


                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject child = jsonArray.getJSONObject(i);
                            // org.json's getBoolean also accepts the strings "true" and "false",
                            // so either form of RESPONSE works.
                            boolean response_bool = child.getBoolean("RESPONSE");
                            if (response_bool) {
                                // ORDER_ID and no_of_record are activity fields, overwritten by
                                // each successful ORDER entry. The "Installed" follow-up and the
                                // count check read the entry passed along instead.
                                ORDER_ID = child.getString("ORDER_ID");
                                no_of_record = child.getString("NO_OF_RECORD");
                                try {

                                    String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                                    if (CommomUtil.isNetworkConnected(getApplicationContext())) {

                                        // Each successful entry starts its own status call,
                                        // carrying its own JSON object, so several entries lead to
                                        // several handshakes running at the same time.
                                        callPOSOrderStatusUpdate(device_id, myPreferences.getLivekey(), ORDER_ID, "Approved", child);
                                    } else {

                                        CommomUtil.ShowLongToast(OrderReportActivity.this, "Please Check Internet connection");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }


                            } else {
                                // One toast per failing entry, so a reply with three failing
                                // entries shows three toasts.
                                CommomUtil.HideProgressWheel();
                                Toast.makeText(OrderReportActivity.this, "Sorry no order", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        CommomUtil.HideProgressWheel();
                        Log.d("pins status", jsonObject.getString("RESPONSE_MSG"));
                    }
                } catch (Exception e) {
                    CommomUtil.HideProgressWheel();

                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(OrderReportActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }

        });


    }


    /**
     * Reads the CSV at downloadcsvFileUrl off the main thread, then hands the rows to
     * PrintCVSContent for insertion. The source comes from that field, not from the URLs given to
     * execute.
     */
    private class DownloadFilesTask extends AsyncTask<URL, Void, List<String[]>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommomUtil.ShowProgressWheel(getApplicationContext());
        }

        protected List<String[]> doInBackground(URL... urls) {
            return downloadRemoteTextFileContent();
        }

        protected void onPostExecute(List<String[]> result) {
            CommomUtil.HideProgressWheel();
            if (result != null) {

                try {

                    String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));

                    // The network check only chooses between showing the wheel and the toast; the
                    // import below starts in both cases.
                    if (CommomUtil.isNetworkConnected(getApplicationContext())) {


                        CommomUtil.ShowProgressWheel(getApplicationContext());


                    } else {

                        CommomUtil.ShowLongToast(OrderReportActivity.this, "Please Check Internet connection");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                PrintCVSContent printCVSContent = new PrintCVSContent(result);
                printCVSContent.execute();
            }
        }
    }

    /**
     * Inserts the CSV rows into table_pins inside one transaction on a background thread,
     * reporting progress through db.progressbar. The database handle and a single ContentValues
     * are taken when the task is constructed and reused for every row.
     */
    private class PrintCVSContent extends AsyncTask<Integer, Integer, Integer> {
        List<String[]> result;
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        /**
         * Every row puts the same nine keys, so each insert overwrites all values left from the
         * row before.
         */
        ContentValues contentValues = new ContentValues();

        public PrintCVSContent(List<String[]> result_p) {

            result = result_p;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // no_of_record is appended right after the text, so a value of "250" gives the title
            // "Inserting Total Records250".
            db.progressbar.setTitle("Inserting Total Records" + no_of_record);
            db.progressbar.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            sqLiteDatabase.beginTransaction();
            int k = 0;
            String content = "";
            // the first row is the CSV header
            for (int i = 0; i < result.size(); i++) {

                if (i > 0) {
                    // Columns: 0 pin id, 1 encrypted serial, 2 encrypted pin, 3 amount, 4 operator
                    // id, 5 batch, 6 validity, 7 encrypted printable pin.
                    List<String> pinRow = Arrays.asList(result.get(i));
                    content = content + pinRow.get(0) + " "
                            + pinRow.get(1) + " "
                            + pinRow.get(2) + "\n";

                    // A row that fails, whether it has fewer than eight columns or a value that
                    // does not decrypt, is skipped by the catch and not counted, so k counts
                    // inserted rows only.
                    try {

                        String serial_number = new String(mCrypt.decrypt(pinRow.get(1).trim()));
                        String pin_number = new String(mCrypt.decrypt(pinRow.get(2).trim()));
                        String print_pin_number = new String(mCrypt.decrypt(pinRow.get(7).trim()));

                        contentValues.put("pinid", pinRow.get(0).trim());
                        contentValues.put("serial_number", serial_number);
                        contentValues.put("pin_number", pin_number);
                        contentValues.put("amount", pinRow.get(3).trim());
                        contentValues.put("opid", pinRow.get(4).trim());
                        contentValues.put("status", "fresh");
                        contentValues.put("batch", pinRow.get(5).trim());
                        contentValues.put("validity", pinRow.get(6).trim());
                        contentValues.put("print_pin_number", print_pin_number);


                        sqLiteDatabase.insert("table_pins", null, contentValues);
                        k++;


                        // The progress value is the number of rows inserted so far, not the row
                        // index, so it lags behind i once a row has been skipped.
                        publishProgress(k);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }

            }


            // Because row failures are caught inside the loop, the transaction is always marked
            // successful and every row that did insert is committed.
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            return k;
        }


        @Override
        protected void onProgressUpdate(Integer... progreess) {
            super.onProgressUpdate(progreess);

            // Runs on the main thread for each publishProgress call and sets both the message and
            // the bar to the running count.
            db.progressbar.setTitle("Inserting Total Records" + no_of_record);
            db.progressbar.setMessage("Inserted Records :" + progreess[0]);
            db.progressbar.setProgress(progreess[0]);
            db.progressbar.show();
        }


        /**
         * Closes the import progress dialog, then shows the wheel when online or a toast when
         * offline.
         */
        protected void onPostExecute(Integer result) {

            db.progressbar.dismiss();

            try {
                String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));

                if (CommomUtil.isNetworkConnected(getApplicationContext())) {

                    CommomUtil.ShowProgressWheel(getApplicationContext());
                } else {

                    CommomUtil.ShowLongToast(OrderReportActivity.this, "Please Check Internet connection");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // method to fetch CSV file.
    private List<String[]> downloadRemoteTextFileContent() {
        List<String[]> csvContent = new ArrayList<String[]>();

        URL textFileUrl = null;
        try {
            textFileUrl = new URL(downloadcsvFileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            // A URL that failed to parse leaves textFileUrl null, which fails here with an
            // exception this method does not catch.
            URLConnection urlc = textFileUrl.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(urlc.getInputStream()));

            String line;
            // Each line is split on every comma with no quote handling, so a quoted field
            // containing a comma becomes two columns.
            while ((line = in.readLine()) != null) {
                String[] temp = line.split(",");
                csvContent.add(temp);
            }
            in.close();
        } catch (IOException e) {
            // On an IOException partway through, the rows read so far are still returned.
            e.printStackTrace();
        }

        return csvContent;
    }

    /**
     * Two-stage handshake for one POS order. With order_status "Approved" and a non-null pins
     * object, a successful response makes it store every entry of pins_data in table_pins. If the
     * stored count equals the entry's NO_OF_RECORD, it then calls itself with "Installed" and null.
     * The "Installed" response only shows the success dialog.
     */
    public boolean callPOSOrderStatusUpdate(final String device_id, String livekey, final String order_id, String order_status, final JSONObject finalConfigObj) {
        Call<ResponseBody> call = null;
        try {

            // Unlike the other calls, this one encrypts order_id and order_status itself, so
            // callers pass them as plain text.
            call = RetrofitClient.getInstance().getApi().posOrderStatusUpdate(device_id, livekey, MCrypt.bytesToHex(mCrypt.encrypt(order_id)), MCrypt.bytesToHex(mCrypt.encrypt(order_status)));
        } catch (Exception ex) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            ex.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                String response_str;
                try {
                    response_str = new String(mCrypt.decrypt(response.body().string()));

                    JSONArray jsonArray = new JSONArray(response_str);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // RESPONSE is read as a boolean; when it is false nothing below runs, the
                    // wheel is not hidden here and the flag is not set.
                    boolean response_bool = jsonObject.getBoolean("RESPONSE");

                    if (response_bool) {

                        // A non-null pins object marks the "Approved" stage; the recursive call
                        // passes null.
                        if (finalConfigObj != null) {
                            JSONArray jsonArray_pins = finalConfigObj.getJSONArray("pins_data");

                            // All pins go in one transaction. If any getString or decrypt fails,
                            // control jumps to finally without setTransactionSuccessful,
                            // endTransaction rolls every pin back, and the outer catch only logs.
                            SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                            sqLiteDatabase.beginTransaction();

                            ContentValues contentValues = new ContentValues();

                            int k = 0;
                            try {
                                for (int i = 0; i < jsonArray_pins.length(); i++) {
                                    JSONObject child_jsonObject = jsonArray_pins.getJSONObject(i);


                                    String serial_number = new String(mCrypt.decrypt(child_jsonObject.getString("SerialNumber")));
                                    String pin_number = new String(mCrypt.decrypt(child_jsonObject.getString("PinNumber")));
                                    String print_pin_number = new String(mCrypt.decrypt(child_jsonObject.getString("PinPrint")));

                                    contentValues.put("pinid", child_jsonObject.getString("PinId"));
                                    contentValues.put("serial_number", serial_number);
                                    contentValues.put("pin_number", pin_number);
                                    contentValues.put("amount", child_jsonObject.getString("Amount"));
                                    contentValues.put("opid", child_jsonObject.getString("OPID"));
                                    contentValues.put("status", "fresh");
                                    contentValues.put("batch", child_jsonObject.getString("Batch"));
                                    contentValues.put("validity", child_jsonObject.getString("Validity"));
                                    contentValues.put("print_pin_number", print_pin_number);
                                    sqLiteDatabase.insert("table_pins", null, contentValues);
                                    // When the loop finishes, k equals the length of pins_data.
                                    k++;
                                }

                                sqLiteDatabase.setTransactionSuccessful();
                            } finally {
                                sqLiteDatabase.endTransaction();
                            }

                            CommomUtil.HideProgressWheel();
                            // This entry's NO_OF_RECORD must be a decimal integer string. An
                            // empty or non-numeric value throws here after the pins are already
                            // committed, and that exception is only logged, so the order is never
                            // sent as "Installed".
                            if (k == Integer.parseInt(finalConfigObj.getString("NO_OF_RECORD"))) {
                                try {


                                    if (CommomUtil.isNetworkConnected(getApplicationContext())) {

                                        CommomUtil.ShowProgressWheel(getApplicationContext());

                                        // Passing null sends the next reply to the "Installed"
                                        // branch; the live key is read from preferences again
                                        // rather than taken from this call's argument.
                                        callPOSOrderStatusUpdate(device_id, myPreferences.getLivekey(), order_id, "Installed", null);
                                    } else {

                                        CommomUtil.ShowLongToast(OrderReportActivity.this, "Please Check Internet connection");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderReportActivity.this);
                                alertDialog.setMessage("Something went wrong with pins config");
                                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alertDialog.create();
                                alertDialog.show();
                            }

                        } else if (order_status.equals("Installed")) {
                            CommomUtil.HideProgressWheel();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderReportActivity.this);
                            alertDialog.setMessage("Order Saved Successfully");
                            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.create();
                            alertDialog.show();
                        }

                        apiResponseStatus = true;
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(OrderReportActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }

        });

        // Retrofit on Android delivers the callback on the main thread, so it cannot run before
        // this method returns; the value returned comes from earlier responses: false until one
        // has succeeded, true after that.
        return apiResponseStatus;

    }
}
