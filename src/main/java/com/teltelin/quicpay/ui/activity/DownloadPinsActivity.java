/*
 * Lets the user place an e-pin order for a customer picked from a spinner, then stores the pins
 * the server returns. For the selected customer, getjsonData parses the operator JSON held in the
 * local database, and Adaptor turns each operator into a collapsible panel in container2 with one
 * quantity field per denomination. Each quantity edit runs total(), which recomputes line, panel
 * and grand totals and writes them into TextViews that checkValid and save later parse back. On
 * save, checkValid enforces per-denomination limits, save lists every denomination, makeOrderFinal
 * packs them into an encrypted order string, and callPOSDownloadPins sends it and inserts the
 * returned pins in one transaction. Panels and the parsed list pair up by index, so both must come
 * from the same spinner selection.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.adapter.SelectableAdapter;
import com.teltelin.quicpay.ui.adapter.SelectableViewHolder;
import com.teltelin.quicpay.ui.model.Item;
import com.teltelin.quicpay.ui.model.SelectableItem;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Quantities, line amounts and totals live only as view text and are parsed back with
 * Float.valueOf, Float.parseFloat or Integer.parseInt, so whatever a field holds must stay
 * parseable when a later step reads it.
 */
public class DownloadPinsActivity extends AppCompatActivity implements SelectableViewHolder.OnItemSelectedListener {
    /**
     * Grand totals across all operator panels: summed quantity, net amount after commission, and
     * gross amount. total() writes them and save() parses them back.
     */
    TextView Total_quantity_all, total_net_amount_all, total_amount_all;
    /**
     * The pattern "##.###" prints at most three fraction digits and no grouping, so 10.0 becomes
     * "10" and 487.5 stays "487.5".
     */
    DecimalFormat format;
    int RecyclerViewItemPosition;
    View ChildView;
    SelectableAdapter selectableAdapter;
    Adapter adapterdownline;
    DatabaseHandler db;
    Spinner spinner2;
    EditText collected_amt, note;
    LinearLayout container2, container4, downlineuserDevicelayout;
    RelativeLayout container3;
    /**
     * Result flag of checkValid; true means a quantity broke its denomination's limits.
     */
    boolean chk;
    /**
     * Same four-level shape that getjsonData returns: per operator, an operator-info list and a
     * denomination list. Adaptor reloads it.
     */
    List<List<List<List<String>>>> UserPlanExt;
    /**
     * Decrypted body of the pin stock response, set in callPinStockAPI.
     */
    String serverStockData = "";
    MCrypt mCrypt;
    /**
     * Static, so it outlives this activity and is shared by all its instances; onItemSelected
     * stores the picked downline user's device id here.
     */
    public static String downline_user_device_id = "";
    RecyclerView recyclerView;
    RecyclerView.LayoutManager RecyclerViewLayoutManager;
    LinearLayoutManager HorizontalLayout;
    LinearLayout downline_user_ll;
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_pins);

        Window window = this.getWindow();
        // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
        // status bar is not translucent, hence these two flag changes first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        inIt();
    }

    /**
     * Creates the helpers before wiring the views, because the spinner contents and the first
     * Adaptor call both read from db.
     */
    private void inIt() {
        mCrypt = new MCrypt(getApplicationContext());
        myPreferences = new MyPreferences(DownloadPinsActivity.this);
        db = new DatabaseHandler(getApplicationContext());
        ((TextView) findViewById(R.id.app_name)).setText(Html.fromHtml(getString(R.string.quickpay)));

        format = new DecimalFormat("##.###");

        final TextView save = (TextView) findViewById(R.id.save);
        container2 = (LinearLayout) findViewById(R.id.container2);
        container3 = (RelativeLayout) findViewById(R.id.container3);
        container4 = (LinearLayout) findViewById(R.id.container4);
        downlineuserDevicelayout = (LinearLayout) findViewById(R.id.downlineuserDevicelayout);
        container3.setVisibility(View.GONE);
        Total_quantity_all = (TextView) findViewById(R.id.Total_quantity_all);
        total_net_amount_all = (TextView) findViewById(R.id.total_net_amount_all);
        total_amount_all = (TextView) findViewById(R.id.total_net_amount);
        downline_user_ll = (LinearLayout) findViewById(R.id.downline_user_ll);

        collected_amt = (EditText) findViewById(R.id.collected_amt);
        collected_amt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The collected amount may not exceed the net total. Clearing the field fires this
                // watcher again, and the length check stops that second pass. A lone decimal point
                // counts as no amount yet.
                if (collected_amt.getText().toString().replace(".", "").length() > 0 && total_net_amount_all.getText().toString().length() > 0 && Float.valueOf(total_net_amount_all.getText().toString()) < Float.valueOf(collected_amt.getText().toString())) {
                    // Example: with a net total of 487.5, typing 500 clears the field and alerts,
                    // while 487.5 itself passes because the comparison is strict.
                    collected_amt.setText("");
                    alert(getString(R.string.lbl_info_collect_amount_conditions));
                }
            }
        });

        note = (EditText) findViewById(R.id.note);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, +1);
        Date tomorrow = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

        UserPlanExt = new ArrayList<List<List<List<String>>>>();

        //on save button click
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(save.getApplicationWindowToken(), 0);
                // Total_quantity_all is filled only by total(). It is empty until a quantity is
                // entered, and "0" once every field is cleared, and either case stops the save
                // with a toast.
                if (Total_quantity_all.getText().toString().length() > 0) {
                    if (Float.valueOf(Total_quantity_all.getText().toString()) > 0) {
                        save();
                    } else {
                        Toast.makeText(getApplicationContext(), "Not set any order.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Not set any order.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Spinner labels come from column 2 of each customer row. Column 1, the customer id, is
        // read back by spinner position wherever a customer is needed, so spinner positions must
        // match getCustomerInfo order.
        List<String> spinnerArray = new ArrayList<String>();
        for (int p = 0; p < db.getCustomerInfo().size(); p++) {
            spinnerArray.add(db.getCustomerInfo().get(p).get(2));
        }
        spinner2 = (Spinner) findViewById(R.id.spinner2);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter);
        container3.setVisibility(View.GONE);
        container4.setVisibility(View.VISIBLE);
        TextView name = (TextView) findViewById(R.id.textView3);
        // Needs at least one customer; with an empty list, get(0) throws.
        name.setText(spinnerArray.get(0));
        // The argument is only logged inside Adaptor; the rows are built from the spinner's
        // current selection through getjsonData.
        Adaptor(db.getCustomerInfo().get(0).get(1));
        // Picking another customer rebuilds the rows from that customer's operators.
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getjsonData reads the spinner itself, so the customer id passed here only feeds
                // Adaptor's log line.
                Adaptor(db.getCustomerInfo().get(position).get(1));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //DOWNLINE USER LIST
        recyclerView = (RecyclerView) findViewById(R.id.downlineuserrecyclerview);
        // Vertical list for downline users, whose rows are built by the inner Adapter class.
        RecyclerViewLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(RecyclerViewLayoutManager);
    }

    public void backPress(View view) {
        finish();
    }

    /**
     * Rebuilds container2 from scratch. It resets the grand totals, parses the selected customer's
     * operators and inflates one panel per operator with one row per denomination. Rows are
     * appended in parse order, so panel i and row j line up with series.get(i).get(1).get(j),
     * which checkValid and save depend on.
     */
    public void Adaptor(String userid) {
        Log.d("UserId", userid);
        Total_quantity_all.setText("");
        total_net_amount_all.setText("");
        total_amount_all.setText("");
        ArrayList<ArrayList<ArrayList<String>>> allData = new ArrayList<ArrayList<ArrayList<String>>>();
        List<List<List<List<String>>>> series = getjsonData();
        // Removing the old panels first keeps total() from summing rows left over from the
        // previous customer.
        container2.removeAllViews();
        for (int d = 0; d < series.size(); d++) {

            ViewGroup mainView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.row_add_user_purchase_order, container2, false);
            TextView totalquantitytitle = (TextView) mainView.findViewById(R.id.TotalQuantityTitle);
            TextView comissionTitle = (TextView) mainView.findViewById(R.id.CommissionTitle);
            TextView grandtotaltitle = (TextView) mainView.findViewById(R.id.GrandTotalAmountOfOptTitle);
            totalquantitytitle.setText(getString(R.string.lbl_info_total_qty));
            comissionTitle.setText(getString(R.string.lbl_info_commission_rec));
            grandtotaltitle.setText(getString(R.string.lbl_info_grand_total_amount));

            final TextView operator = (TextView) mainView.findViewById(R.id.operator);
            final ImageView hide = (ImageView) mainView.findViewById(R.id.hide);
            final LinearLayout tabhide1 = (LinearLayout) mainView.findViewById(R.id.tabhide1);
            final TextView grand_total_no_of_e_pin = (TextView) mainView.findViewById(R.id.grand_total_no_of_e_pin);
            final TextView grand_total_t_amt = (TextView) mainView.findViewById(R.id.grand_total_t_amt);
            final TextView Comm = (TextView) mainView.findViewById(R.id.commission);
            final TextView Grand_total_amount = (TextView) mainView.findViewById(R.id.Grand_total_amount);
            LinearLayout commProfitLayout = (LinearLayout) mainView.findViewById(R.id.commProfitLayout);
            TextView profitTitle = (TextView) mainView.findViewById(R.id.profitTitle);
            final TextView profitAmount = (TextView) mainView.findViewById(R.id.profitAmount);

            if (series.get(d).get(0).get(0).get(1).equals("") || series.get(d).get(0).get(0).get(1).equals("0")) {
                commProfitLayout.setVisibility(View.GONE);
            } else {
                commProfitLayout.setVisibility(View.GONE);
            }

            // This panel's own denomination container, shadowing the field of the same name;
            // total() and save() look it up again by id.
            final LinearLayout container4 = (LinearLayout) mainView.findViewById(R.id.container4);
            operator.setText(series.get(d).get(0).get(0).get(2));
            // An empty commission is shown as 0, so total and save can parse it.
            Comm.setText(series.get(d).get(0).get(0).get(1).equals("") ? "0" : series.get(d).get(0).get(0).get(1));
            RelativeLayout Tab1 = (RelativeLayout) mainView.findViewById(R.id.Tab1);

            // Only the first operator starts expanded. Tapping a panel header toggles its body.
            if (d == 0) {
                tabhide1.setVisibility(View.VISIBLE);
            } else {
                tabhide1.setVisibility(View.GONE);
            }

            Tab1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (tabhide1.getVisibility() == View.GONE) {
                        tabhide1.setVisibility(View.VISIBLE);
                    } else {
                        tabhide1.setVisibility(View.GONE);
                    }
                }
            });

            for (int k = 0; k < series.get(d).get(1).size(); k++) {
                ViewGroup subView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.subrow_add_user_purchase_order, container4, false);
                final TextView s_no = (TextView) subView.findViewById(R.id.s_no);
                final TextView denomi = (TextView) subView.findViewById(R.id.denomi);
                final TextView mrp = (TextView) subView.findViewById(R.id.mrp);
                final EditText n_of_e_pin = (EditText) subView.findViewById(R.id.no_of_e_pin);
                final TextView totle_amt = (TextView) subView.findViewById(R.id.totle_amt);

                // s_no is 1-based. denomi shows the face value and mrp the selling price, taken
                // from indexes 1 and 5 of the denomination list.
                s_no.setText("" + (k + 1));
                denomi.setText(series.get(d).get(1).get(k).get(1));
                mrp.setText(series.get(d).get(1).get(k).get(5));
                UserPlanExt.clear();
                UserPlanExt = getjsonData();
                n_of_e_pin.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // An emptied field blanks its line amount, and total() then skips that row
                        // because its quantity is empty.
                        if (n_of_e_pin.getText().length() < 1) {
                            totle_amt.setText("");
                        } else {
                            // Line amount is selling price × quantity. For example, 50 × 10 gives
                            // 500.0, written with Float.toString.
                            Float totle = Float.parseFloat(mrp.getText().toString()) * Float.parseFloat(n_of_e_pin.getText().toString());
                            totle_amt.setText(totle.toString());
                            // The running count set here is replaced right afterwards, when
                            // total() rewrites each panel's count from its rows.
                            Float grand_total_nop = Float.parseFloat(grand_total_no_of_e_pin.getText().toString()) + Float.parseFloat(n_of_e_pin.getText().toString());
                            grand_total_no_of_e_pin.setText("" + grand_total_nop);
                        }
                        // Every edit recomputes all panels. The profit view of the panel being
                        // edited receives gross minus net for the whole order.
                        total(profitAmount);
                    }
                });
                // Appending at the end keeps view order equal to parse order.
                container4.addView(subView, container4.getChildCount());
            }
            container2.addView(mainView, container2.getChildCount());
        }
        // The watchers keep references to views, not to this list, so it can be cleared once the
        // rows exist.
        series.clear();
    }

    public void total(TextView tvProfit) {
        float saraTotalAmount = 0;
        int total_nop = 0;
        float sara = 0;

        for (int i = 0; i < container2.getChildCount(); i++) {
            final LinearLayout container4 = (LinearLayout) container2.getChildAt(i).findViewById(R.id.container4);

            final TextView tIAmount = (TextView) container2.getChildAt(i).findViewById(R.id.grand_total_t_amt);
            final TextView nOE = (TextView) container2.getChildAt(i).findViewById(R.id.grand_total_no_of_e_pin);
            final TextView AfterCom = (TextView) container2.getChildAt(i).findViewById(R.id.Grand_total_amount);
            final TextView comm = (TextView) container2.getChildAt(i).findViewById(R.id.commission);
            float total = 0;
            float sub_total = 0;
            for (int j = 0; j < container4.getChildCount(); j++) {

                List<String> subDate = new ArrayList<String>();
                View childVoew = container4.getChildAt(j);
                final TextView totle_amt = (TextView) childVoew.findViewById(R.id.totle_amt);
                final EditText n_of_e_pin = (EditText) childVoew.findViewById(R.id.no_of_e_pin);
                // Rows with an empty quantity are skipped; their line amount is blank as well.
                if (n_of_e_pin.getText().toString().length() > 0) {
                    float total_amt = Float.valueOf(totle_amt.getText().toString());
                    float pins_quantity = Float.valueOf(n_of_e_pin.getText().toString());
                    total += total_amt;
                    sub_total += pins_quantity;
                }
                db.setUserOrderDetail(subDate);
            }
            tIAmount.setText("" + total);
            nOE.setText("" + sub_total);
            // Quantities are summed as floats per panel and rounded when added to the grand count,
            // so a panel sum of 14.0 adds 14.
            total_nop += Math.round(sub_total);
            saraTotalAmount += total;

            // Commission is a percentage of the panel gross: net = gross − gross × commission /
            // 100.
            float afterCom = total - ((Float.valueOf(comm.getText().toString()) * total) / 100);
            sara += afterCom;
            AfterCom.setText(format.format(afterCom));
        }

        total_amount_all.setText("" + saraTotalAmount);
        Total_quantity_all.setText("" + total_nop);
        total_net_amount_all.setText(format.format(sara));

        // Overwrites the collected field with the new net total, replacing anything the user
        // typed. Its watcher then sees equal values and leaves them alone, since that check is
        // strict.
        collected_amt.setText(format.format(sara));
        // Profit is the order's gross minus its net, that is, the total commission.
        tvProfit.setText("" + (saraTotalAmount - sara));
    }

    /**
     * Returns true when the order must not be saved. That happens when the collected amount
     * exceeds the net total, or at the first quantity outside its denomination's limits, which
     * gets an alert naming the operator, face value and limits. Returns false otherwise, including
     * when every field is empty.
     */
    public boolean checkValid() {
        chk = false;
        ArrayList<ArrayList<ArrayList<String>>> allData = new ArrayList<ArrayList<ArrayList<String>>>();
        // Reparsed for the currently selected customer, so it matches the panels Adaptor built for
        // that same selection.
        List<List<List<List<String>>>> series = getjsonData();

        if (collected_amt.getText().toString().replace(".", "").length() > 0 && total_net_amount_all.getText().toString().length() > 0 && Float.valueOf(total_net_amount_all.getText().toString()) < Float.valueOf(collected_amt.getText().toString())) {
            collected_amt.setText("");
            alert("Collected amount not greater than total net amount.");
            return true;
        }

        // Rows in container2 and entries in series pair up by index: the spinner's listener
        // rebuilds the rows for each customer selected.
        outer:
        for (int i = 0; i < container2.getChildCount(); i++) {
            final LinearLayout container4 = (LinearLayout) container2.getChildAt(i).findViewById(R.id.container4);
            for (int j = 0; j < container4.getChildCount(); j++) {

                final EditText n_of_e_pin = (EditText) container4.getChildAt(j).findViewById(R.id.no_of_e_pin);
                // Limits come from the denomination list: index 2 is max_request_quantity and
                // index 3 is min_request_quantity.
                int max = Integer.parseInt(series.get(i).get(1).get(j).get(2));
                int min = Integer.parseInt(series.get(i).get(1).get(j).get(3));

                if (n_of_e_pin.getText().toString().length() > 0 && Float.valueOf(n_of_e_pin.getText().toString()) > 0) {
                    int totalQty = Integer.parseInt(n_of_e_pin.getText().toString());
                    // Both ends are inclusive: with min 5 and max 100, quantities 5 and 100 pass,
                    // while 4 or 101 stop the save.
                    if (totalQty < min || totalQty > max) {
                        chk = true;
                        alert(series.get(i).get(0).get(0).get(2) + " \nAmount = " + series.get(i).get(1).get(j).get(1) + " \nMinimum Order Limit " + series.get(i).get(1).get(j).get(3) + " \nMaximum Order Limit " + series.get(i).get(1).get(j).get(2));
                        // Only the first violation is reported, because the labelled break leaves
                        // both loops.
                        break outer;
                    }
                } else if (n_of_e_pin.getText().toString().length() > 0 && Float.valueOf(n_of_e_pin.getText().toString()) < 1) {
                    chk = true;
                    alert(series.get(i).get(0).get(0).get(2) + " \nAmount = " + series.get(i).get(1).get(j).get(1) + " \nMinimum Order Limit " + series.get(i).get(1).get(j).get(3) + " \nMaximum Order Limit " + series.get(i).get(1).get(j).get(2));
                    break outer;
                }
            }
        }
        if (chk) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs only when checkValid finds nothing wrong. It gathers the order header in
     * transactionPost and builds one entry per denomination of every panel. It then refreshes each
     * panel's totals and passes the entries and the operator ids to makeOrderFinal.
     */
    public void save() {

        if (!checkValid()) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(cal.getTime());
            // Order number from DatabaseHandler.createRandomInteger with bounds 100000 and 999999.
            // It goes into every entry and ends the order message.
            long randomnumber = DatabaseHandler.createRandomInteger(100000, 999999L, new Random());
            ArrayList<ArrayList<ArrayList<String>>> allData = new ArrayList<ArrayList<ArrayList<String>>>();
            List<List<List<List<String>>>> series = getjsonData();
            String orderNo = randomnumber + "";

            List<String> transactionPost = new ArrayList<String>();
            // Header fields in order: customer id, order number, gross, net, collected, balance,
            // quantity, note, operator ids, timestamp, then "W" and an empty string.
            transactionPost.add(db.getCustomerInfo().get(spinner2.getSelectedItemPosition()).get(1));

            transactionPost.add(orderNo);
            transactionPost.add(format.format(Float.valueOf(total_amount_all.getText().toString())));
            transactionPost.add(format.format(Float.valueOf(total_net_amount_all.getText().toString())));

            // As in the watcher, a lone "." counts as empty, so it is recorded as an empty string
            // and never reaches Float.valueOf.
            if (collected_amt.getText().toString().replace(".", "").length() < 1) {
                transactionPost.add("");
            } else {
                transactionPost.add(format.format(Float.valueOf(collected_amt.getText().toString())));
            }

            if (collected_amt.getText().toString().replace(".", "").length() > 0) {
                // The balance is net minus collected. For example, 487.5 − 400 gives "87.5". An
                // empty collected amount (or a lone ".") leaves the whole net amount as the balance.
                transactionPost.add("" + (Float.valueOf(total_net_amount_all.getText().toString()) - Float.valueOf(collected_amt.getText().toString())));
            } else {
                transactionPost.add(total_net_amount_all.getText().toString());
            }
            transactionPost.add(Total_quantity_all.getText().toString());
            transactionPost.add(note.getText().toString());
            String opId = "";

            for (int i = 0; i < container2.getChildCount(); i++) {
                final LinearLayout container4 = (LinearLayout) container2.getChildAt(i).findViewById(R.id.container4);
                final TextView operator = (TextView) container2.getChildAt(i).findViewById(R.id.operator);
                opId += " " + series.get(i).get(0).get(0).get(0);
            }

            // Ids were joined with leading spaces, so trimming and swapping spaces for commas
            // gives a comma list. For example, " 3 7" becomes "3,7", and posString becomes [3, 7]
            // in panel order.
            opId = opId.trim().replace(" ", ",");
            transactionPost.add(opId);
            transactionPost.add(date);
            transactionPost.add("W");
            transactionPost.add("");
            List<String> posString = new ArrayList<String>();
            posString = Arrays.asList(opId.split(","));
            List<List<String>> userOrderDetails = new ArrayList<List<String>>();

            for (int i = 0; i < container2.getChildCount(); i++) {
                final LinearLayout container4 = (LinearLayout) container2.getChildAt(i).findViewById(R.id.container4);

                final TextView tIAmount = (TextView) container2.getChildAt(i).findViewById(R.id.grand_total_t_amt);
                final TextView nOE = (TextView) container2.getChildAt(i).findViewById(R.id.grand_total_no_of_e_pin);
                final TextView AfterCom = (TextView) container2.getChildAt(i).findViewById(R.id.Grand_total_amount);
                final TextView comm = (TextView) container2.getChildAt(i).findViewById(R.id.commission);
                final TextView operator = (TextView) container2.getChildAt(i).findViewById(R.id.operator);
                float total = 0;
                float sub_total = 0;

                for (int j = 0; j < container4.getChildCount(); j++) {

                    List<String> subDate = new ArrayList<String>();
                    View childVoew = container4.getChildAt(j);
                    final TextView totle_amt = (TextView) childVoew.findViewById(R.id.totle_amt);
                    final TextView denomi = (TextView) childVoew.findViewById(R.id.denomi);
                    final TextView mrp = (TextView) childVoew.findViewById(R.id.mrp);
                    final EditText n_of_e_pin = (EditText) childVoew.findViewById(R.id.no_of_e_pin);
                    final String Mrp = mrp.getText().toString();

                    if (totle_amt.getText().toString().length() > 0) {
                        float total_amt = Float.valueOf(totle_amt.getText().toString());
                        float pins_quantity = Float.valueOf(n_of_e_pin.getText().toString());
                        total += total_amt;
                        sub_total += pins_quantity;
                    }

                    // Each denomination row yields one entry whether ordered or not, so
                    // makeOrderFinal sees every position in order. An entry holds order no,
                    // operator id, commission, denomination id, quantity, face value, line amount,
                    // operator title, timestamp and selling price. Unordered rows carry an empty
                    // quantity and amount.
                    if (n_of_e_pin.getText().toString().length() > 0 && !n_of_e_pin.getText().toString().equals("0")) {
                        subDate.add(orderNo);
                        subDate.add(series.get(i).get(0).get(0).get(0));
                        subDate.add(series.get(i).get(0).get(0).get(1));
                        subDate.add(series.get(i).get(1).get(j).get(4));
                        subDate.add(n_of_e_pin.getText().toString());
                        subDate.add(denomi.getText().toString());
                        subDate.add(format.format(Float.valueOf(totle_amt.getText().toString())));
                        subDate.add(operator.getText().toString());
                        subDate.add(date);
                        subDate.add(mrp.getText().toString());
                        userOrderDetails.add(subDate);
                    } else {
                        subDate.add(orderNo);
                        subDate.add(series.get(i).get(0).get(0).get(0));
                        subDate.add(series.get(i).get(0).get(0).get(1));
                        subDate.add(series.get(i).get(1).get(j).get(4));
                        subDate.add("");
                        subDate.add(denomi.getText().toString());
                        subDate.add("");
                        subDate.add(operator.getText().toString());
                        subDate.add(date);
                        subDate.add(mrp.getText().toString());
                        userOrderDetails.add(subDate);
                    }
                }
                tIAmount.setText("" + total);
                nOE.setText("" + sub_total);

                float amount = total - (Float.valueOf(comm.getText().toString()) * total / 100);
                // Cuts the net amount down to two decimals: 682.5 stays 682.5, and 487.567 becomes
                // 487.56.
                double finalAmt = Math.floor(amount * 100) / 100;
                AfterCom.setText("" + finalAmt);
            }

            makeOrderFinal(userOrderDetails, posString);
        }
    }

    /**
     * Builds the plain order text from a configured prefix and SELL_KEYWORD. Each operator's
     * quantities follow in denomination order, joined by "-", then ":" and the operator id, with
     * operators separated by "|". The text ends with "!" and the order number. Entries must be
     * grouped by operator in the same order as pos, as save produces them.
     */
    public void makeOrderFinal(List<List<String>> checkOutData, List<String> pos) {
        // The prefix is column 13 of the first config row, then a space,
        // DatabaseHandler.SELL_KEYWORD and another space.
        String msg = db.getConfigData().get(0).get(13) + " " + DatabaseHandler.SELL_KEYWORD + " ";
        // With no entries nothing is built or sent.
        if (checkOutData.size() > 0) {
            int k = 0;
            for (int i = 0; i < checkOutData.size(); i++) {
                // On reaching the next operator, the trailing "-" is swapped for ":" and the
                // finished operator's id plus "|" is appended. Trace with pos [3, 7], quantities
                // 10 and empty for operator 3, and 5 for operator 7: "10-", then "10--", then
                // "10-:3|5-".
                if (!pos.get(k).equals(checkOutData.get(i).get(1))) {
                    String sub = msg.substring(0, msg.length() - 1) + ":";
                    msg = sub + pos.get(k) + "|";
                    Log.d("finalmsg", ":" + msg);
                    k++;
                }
                msg += checkOutData.get(i).get(4) + "-";
                // The last entry closes the final group the same way but without "|". The trace
                // above ends as "10-:3|5:7", and the next step adds "!" and the order number.
                if (checkOutData.size() - 1 == i) {
                    String sub = msg.substring(0, msg.length() - 1) + ":";
                    msg = sub + pos.get(k);
                    Log.d("finalmsg", ":" + msg);
                    k++;
                }
            }
            String orderMessage = msg.substring(0, msg.length()) + "!" + checkOutData.get(0).get(0);
            if (!orderMessage.equals("")) {
                try {
                    // The device id and the order text are each encrypted with MCrypt and
                    // hex-encoded before sending.
                    String deviceID = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                    orderMessage = MCrypt.bytesToHex(mCrypt.encrypt(orderMessage));
                    // The progress wheel appears only when a request is made; both callbacks hide
                    // it again.
                    if (CommomUtil.isNetworkConnected(getApplicationContext())) {
                        CommomUtil.ShowProgressWheel(DownloadPinsActivity.this);
                        callPOSDownloadPins(deviceID, myPreferences.getLivekey(), orderMessage);
                    } else {
                        CommomUtil.ShowLongToast(DownloadPinsActivity.this, "Please Check Internet connection");
                    }
                } catch (Exception ex) {
                    // Encryption and request-setup failures are only logged, with no message to
                    // the user.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the encrypted order together with the live key from preferences, and handles the reply
     * asynchronously in the Retrofit callback.
     */
    public void callPOSDownloadPins(String deviceId, String liveKey, String orderMessage) {
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient.getInstance().getApi().getPinsForeSale(liveKey, orderMessage, deviceId);
        } catch (Exception ex) {
            Toast.makeText(DownloadPinsActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            ex.printStackTrace();
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                String str = null;
                try {
                    // The reply body is itself encrypted. It decrypts to a JSON array whose first
                    // object has a RESPONSE flag and a RESPONSE_MSG, which is an array of pins on
                    // success and a message string otherwise.
                    str = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray jsonArray = new JSONArray(str);
                    JSONObject responseObject = jsonArray.getJSONObject(0);

                    if (responseObject.getBoolean("RESPONSE")) {
                        JSONArray response_msg = responseObject.getJSONArray("RESPONSE_MSG");
                        // Here db is the local SQLiteDatabase, shadowing the DatabaseHandler field
                        // of the same name.
                        SQLiteDatabase db = DownloadPinsActivity.this.db.getWritableDatabase();
                        // All pins go in one transaction, which commits together when
                        // setTransactionSuccessful is followed by endTransaction.
                        db.beginTransaction();
                        // One ContentValues is reused. Each pin sets the same nine keys,
                        // overwriting the previous pin's values before its insert.
                        ContentValues cValues = new ContentValues();
                        for (int i = 0; i < response_msg.length(); i++) {
                            JSONObject pinObject = response_msg.getJSONObject(i);
                            cValues.put("pinid", pinObject.getString("recordid"));
                            cValues.put("serial_number", pinObject.getString("serial_number"));
                            cValues.put("pin_number", pinObject.getString("pin_number"));
                            cValues.put("amount", pinObject.getString("decimal_value"));
                            cValues.put("opid", pinObject.getString("operator_id"));
                            // New pins are stored with status "fresh", and print_pin_number starts
                            // as a copy of pin_number.
                            cValues.put("status", "fresh");
                            cValues.put("batch", pinObject.getString("batch_number"));
                            cValues.put("validity", pinObject.getString("voucher_validity_in_days"));
                            cValues.put("print_pin_number", pinObject.getString("pin_number"));
                            db.insert("table_pins", null, cValues);
                        }
                        db.setTransactionSuccessful();
                        db.endTransaction();

                        AlertDialog.Builder builder = new AlertDialog.Builder(DownloadPinsActivity.this);
                        builder.setMessage("Pins Download Successfully");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the success dialog also closes the activity.
                                finish();
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DownloadPinsActivity.this);
                        builder.setMessage(responseObject.getString("RESPONSE_MSG"));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();

                    }

                } catch (Exception ex) {
                    // Decryption errors, malformed JSON and missing keys all end here with a
                    // generic toast.
                    CommomUtil.HideProgressWheel();
                    ex.printStackTrace();
                    Toast.makeText(DownloadPinsActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(DownloadPinsActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Parses the operator JSON stored for the selected customer (column 2 of the first getOperator
     * row) into one entry per operator. Each entry holds two lists. Index 0 is a single [id,
     * commission, title] list, and index 1 has one [operator_id, denomination, max, min, id,
     * selling_price] list per denomination, so series.get(i).get(1).get(j).get(5) is a selling
     * price.
     */
    public List<List<List<List<String>>>> getjsonData() {
        List<List<List<List<String>>>> allData = new ArrayList<List<List<List<String>>>>();

        String result = db.getOperator(db.getCustomerInfo().get(spinner2.getSelectedItemPosition()).get(1)).get(0).get(2);
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(result);
            // An empty array makes getJSONObject(0) throw, which is caught, so the result is empty
            // and Adaptor builds no panels.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jArray = jsonArray.getJSONObject(i);
                List<List<List<String>>> innerDatas = new ArrayList<List<List<String>>>();
                List<List<String>> innerData = new ArrayList<List<String>>();
                List<List<String>> operator = new ArrayList<List<String>>();
                JSONArray Denomination = jArray.getJSONArray("Denomination");
                JSONObject Operator = jArray.getJSONObject("Operator");
                for (int d = 0; d < Denomination.length(); d++) {
                    JSONObject Dnom = Denomination.getJSONObject(d);
                    List<String> denomination = new ArrayList<String>();
                    denomination.add(Dnom.getString("operator_id"));
                    denomination.add(Dnom.getString("denomination"));
                    denomination.add(Dnom.getString("max_request_quantity"));
                    denomination.add(Dnom.getString("min_request_quantity"));
                    denomination.add(Dnom.getString("id"));
                    denomination.add(Dnom.getString("selling_price"));
                    innerData.add(denomination);
                }

                List<String> oparr = new ArrayList<String>();
                oparr.add(Operator.getString("id"));
                oparr.add(Operator.getString("commission"));
                oparr.add(Operator.getString("title"));

                operator.add(oparr);
                innerDatas.add(operator);
                innerDatas.add(innerData);
                allData.add(innerDatas);

            }
        } catch (JSONException e) {
            // On a parse error, the operators read before it are kept and returned.
            e.printStackTrace();
        }
        return allData;
    }

    /**
     * Shows a modal dialog with a single OK button that cancels it; used for limit and
     * collected-amount messages.
     */
    public void alert(String s) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DownloadPinsActivity.this);
        builder.setMessage(s).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stores the picked downline user's device id in the static field.
     */
    @Override
    public void onItemSelected(SelectableItem selectableItem) {
        final List<Item> items = selectableAdapter.getSelectedItems();
        downline_user_device_id = selectableItem.getDevvice_id();
    }

    /**
     * Requests pin stock for the given device and downline device, stores the decrypted body in
     * serverStockData and rebuilds the panels. Adaptor's argument is only logged, so the panels
     * follow the spinner's current selection. Both callbacks hide the progress wheel.
     */
    public void callPinStockAPI(String device_Id, String downlineuserDevice_Id) {

        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient.getInstance().getApi().getPinsStock(device_Id, downlineuserDevice_Id);
        } catch (Exception ex) {
            Toast.makeText(DownloadPinsActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            ex.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();

                try {
                    serverStockData = new String(mCrypt.decrypt(response.body().string()));
                    Adaptor(db.getCustomerInfo().get(0).get(1));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(DownloadPinsActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Lists devices, one row per inner list, showing the device name from index 0 of each.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyView> {

        private List<List<String>> device_Info;
        private int selectedPosition = -1;

        // View Holder Class to handle Recycler View.
        public class MyView extends RecyclerView.ViewHolder {
            TextView userName, device_name;
            RadioButton item_radio;

            public MyView(View view) {
                super(view);
                device_name = (TextView) view.findViewById(R.id.device_name);
                userName = (TextView) view.findViewById(R.id.userName);
                item_radio = (RadioButton) view.findViewById(R.id.item_radio);
            }
        }


        public Adapter(List<List<String>> deviceinfo) {
            this.device_Info = deviceinfo;
        }

        @Override
        public MyView onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_info_item, parent, false);
            return new MyView(itemView);
        }

        @Override
        public void onBindViewHolder(MyView holder, final int position) {
            holder.device_name.setText(device_Info.get(position).get(0));
            // Tapping a row's radio button only shows a toast with that row's position.
            holder.item_radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(DownloadPinsActivity.this, "Position" + position, Toast
                            .LENGTH_SHORT).show();
                }
            });
        }

        /**
         * One row per device entry, so an empty list shows nothing.
         */
        public int getItemCount() {
            return device_Info.size();
        }
    }
}
