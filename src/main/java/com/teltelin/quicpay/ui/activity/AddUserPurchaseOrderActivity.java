/*
 * Builds a purchase order for a chosen customer from operator and denomination data stored as JSON
 * per customer. The data is shown as collapsible sections of quantity rows, and each quantity edit
 * recomputes the line, section and overall gross, the commission-adjusted net and the profit.
 * Saving checks the collected amount and every quantity against the denomination's minimum and
 * maximum, writes one order header and one detail row per denomination, then opens the preview
 * screen. Section i of container2 and row j of its container4 are matched by index to operator i
 * and denomination j from getjsonData. For that reason the views and the parsed data must both
 * come from the spinner's current selection. A second JSON column fills a horizontal device list,
 * and the picked device id is kept in a static field.
 */
package com.teltelin.quicpay.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.adapter.SelectableAdapter;
import com.teltelin.quicpay.ui.adapter.SelectableViewHolder;
import com.teltelin.quicpay.ui.model.Item;
import com.teltelin.quicpay.ui.model.SelectableItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SelectableViewHolder.OnItemSelectedListener so the device list built in
 * downlineDeviceUserInfo can report the tapped device back through onItemSelected.
 */
public class AddUserPurchaseOrderActivity extends AppCompatActivity implements SelectableViewHolder.OnItemSelectedListener {

    DatabaseHandler db;
    LinearLayout container2;
    RelativeLayout container3;
    LinearLayout container4;
    /**
     * total_amount_all receives the gross sum and total_net_amount_all the commission-adjusted
     * net. Both collected-amount checks compare against the net field, not the gross.
     */
    TextView Total_quantity_all, total_net_amount_all, total_amount_all;
    EditText note;
    EditText collected_amt;
    Spinner spinner2;
    /**
     * Assigned in inIt with pattern "##.###", which prints at most three fraction digits and drops
     * trailing zeros; for example 487.5 prints as "487.5".
     */
    DecimalFormat format;
    RecyclerView recyclerView;
    Adapter adapterdownline;
    RecyclerView.LayoutManager RecyclerViewLayoutManager;
    LinearLayoutManager HorizontalLayout;
    /**
     * Public and static, so the value outlives this activity instance and can be read without one.
     * It is set by onItemSelected and reset to "" when the selected customer has no device
     * entries.
     */
    public static String downline_user_device_id = "";
    boolean chk;
    LinearLayout downline_user_ll;
    SelectableAdapter selectableAdapter;
    LinearLayout downlineuserDevicelayout;
    List<List<List<List<String>>>> UserPlanExt;
    View ChildView;
    int RecyclerViewItemPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_user_purchase_order);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        inIt();
    }

    /**
     * Wires views and listeners, fills the customer spinner, then builds the first customer's
     * sections. The whole body sits in one try, so an exception stops every later setup step and
     * is only printed.
     */
    private void inIt() {
        try {
            db = new DatabaseHandler(getApplicationContext());
            // Runs once per creation, before save() can write a temporary header or detail row
            // from this screen.
            db.deleteTempUserOrder();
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
            // Rejects a collected amount above the net total. For example, with a net of 487.5,
            // typing 500 clears the field and shows the conditions alert. An empty field or an
            // empty net total skips the check.
            collected_amt.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if (collected_amt.getText().toString().length() > 0) {
                        if (total_net_amount_all.getText().toString().length() > 0) {
                            // Compares as floats, so "487.50" against "487.5" counts as equal and
                            // is kept.
                            if (Float.valueOf(total_net_amount_all.getText().toString()) < Float.valueOf(collected_amt.getText().toString())) {

                                collected_amt.setText("");
                                alert(getString(R.string.lbl_info_collect_amount_conditions));
                            }
                        }
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            note = (EditText) findViewById(R.id.note);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, 1);
            c.getTime();
            SimpleDateFormat sm = new SimpleDateFormat("dd-MMM-yyyy");
            UserPlanExt = new ArrayList<>();

            // Hides the soft keyboard first, then lets save() run only when the overall quantity
            // parses above zero. An empty field or "0" shows the same toast.
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(save.getApplicationWindowToken(), 0);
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
            List<String> list = new ArrayList<>();
            // Spinner position p lines up with getCustomerInfo() index p. Later code relies on
            // this to read the customer id from column 1 of the selected entry.
            for (int i = 0; i < db.getCustomerInfo().size(); i++) {
                list.add(db.getCustomerInfo().get(i).get(2));
            }

            spinner2 = (Spinner) findViewById(R.id.spinner2);

            ArrayAdapter dataAdapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner2.setAdapter(dataAdapter);
            container3.setVisibility(View.GONE);
            container4.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textView3)).setText(list.get(0));
            // Builds sections before any spinner event arrives. Adaptor reads the spinner's
            // selected position, which is 0 right after the adapter is set.
            Adaptor(db.getCustomerInfo().get(0).get(1));
            // When entry 18 of the user info is "true", the downline area is hidden and no
            // selection listener is attached. Choosing another customer then does not rebuild the
            // sections.
            if (db.getUserInfo().get(18).equals("true")) {
                downline_user_ll.setVisibility(View.GONE);
            } else {
                downline_user_ll.setVisibility(View.VISIBLE);
                spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        container3.setVisibility(View.GONE);
                        container4.setVisibility(View.VISIBLE);
                        // Rebuilds the sections first and then the device list. Both read the
                        // spinner's new position rather than the position argument.
                        Adaptor(db.getCustomerInfo().get(position).get(1));
                        downlineDeviceUserInfo();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            // The vertical manager set here is replaced by a horizontal one each time
            // downlineDeviceUserInfo finds device entries.
            recyclerView = (RecyclerView) findViewById(R.id.downlineuserrecyclerview);
            RecyclerViewLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(RecyclerViewLayoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    public void backPress(View view) {
        finish();
    }

    /**
     * Clears the overall totals and rebuilds container2 with one inflated section per operator and
     * one quantity row per denomination. The rows come from getjsonData, which follows the
     * spinner's selected position, so UserId is only logged.
     */
    public void Adaptor(String UserId) {
        Log.d("UserId", UserId);
        Total_quantity_all.setText("");
        total_net_amount_all.setText("");
        total_amount_all.setText("");
        List<List<List<List<String>>>> Vendor_data = new ArrayList<>();
        Vendor_data = getjsonData();
        container2.removeAllViews();
        for (int i = 0; i < Vendor_data.size(); i++) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.row_add_user_purchase_order, container2, false);
            TextView tvTotalQuantityTitle = (TextView) layout.findViewById(R.id.TotalQuantityTitle);
            TextView tvCommissionTitle = (TextView) layout.findViewById(R.id.CommissionTitle);
            TextView tvGrandTotalTitle = (TextView) layout.findViewById(R.id.GrandTotalAmountOfOptTitle);
            tvTotalQuantityTitle.setText(getString(R.string.lbl_info_total_qty));
            tvCommissionTitle.setText(getString(R.string.lbl_info_commission_rec));
            tvGrandTotalTitle.setText(getString(R.string.lbl_info_grand_total_amount));
            TextView operator = (TextView) layout.findViewById(R.id.operator);
            ImageView hide = (ImageView) layout.findViewById(R.id.hide);
            final LinearLayout tabhide1 = (LinearLayout) layout.findViewById(R.id.tabhide1);
            TextView grand_total_no_of_e_pin = (TextView) layout.findViewById(R.id.grand_total_no_of_e_pin);
            TextView grand_total_t_amt = (TextView) layout.findViewById(R.id.grand_total_t_amt);
            TextView commission = (TextView) layout.findViewById(R.id.commission);
            TextView Grand_total_amount = (TextView) layout.findViewById(R.id.Grand_total_amount);
            LinearLayout commProfitLayout = (LinearLayout) layout.findViewById(R.id.commProfitLayout);
            TextView profitTitle = (TextView) layout.findViewById(R.id.profitTitle);
            final TextView profitAmount = (TextView) layout.findViewById(R.id.profitAmount);
            // The commission and profit block shows only when the operator's commission is neither
            // empty nor "0".
            if ((!Vendor_data.get(i).get(0).get(0).get(1).equals(""))
                    && (!Vendor_data.get(i).get(0).get(0).get(1).equals("0"))) {
                commProfitLayout.setVisibility(View.VISIBLE);
            } else {
                commProfitLayout.setVisibility(View.GONE);
            }
            final LinearLayout container4 = (LinearLayout) layout.findViewById(R.id.container4);

            operator.setText(Vendor_data.get(i).get(0).get(0).get(2));
            // An empty commission is shown as "0", so the totals parse it as no commission.
            commission.setText(Vendor_data.get(i).get(0).get(0).get(1).equals("") ? "0" : Vendor_data.get(i).get(0).get(0).get(1));

            final RelativeLayout Tab1 = (RelativeLayout) layout.findViewById(R.id.Tab1);
            // Only the first section starts expanded; the others open when their header is tapped.
            if (i == 0) {
                tabhide1.setVisibility(View.VISIBLE);
            } else {
                tabhide1.setVisibility(View.GONE);
            }
            // Each header toggles only its own section, because the listener captures that
            // section's tabhide1.
            Tab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabhide1.getVisibility() == View.GONE) {
                        tabhide1.setVisibility(View.VISIBLE);
                    } else {
                        tabhide1.setVisibility(View.GONE);
                    }
                }
            });

            // Rows are numbered from 1. The price column shows the denomination's selling_price
            // (index 5), and the row watcher multiplies that text by the entered quantity.
            for (int j = 0; j < Vendor_data.get(i).get(1).size(); j++) {
                LayoutInflater subInflater = LayoutInflater.from(getApplicationContext());
                ViewGroup subview = (ViewGroup) subInflater.inflate(R.layout.subrow_add_user_purchase_order, container4, false);
                TextView s_no = (TextView) subview.findViewById(R.id.s_no);
                TextView denomi = (TextView) subview.findViewById(R.id.denomi);
                TextView mrp = (TextView) subview.findViewById(R.id.mrp);
                final EditText no_of_e_pin = (EditText) subview.findViewById(R.id.no_of_e_pin);
                final TextView totle_amt = (TextView) subview.findViewById(R.id.totle_amt);
                s_no.setText((j + 1) + "");
                denomi.setText(Vendor_data.get(i).get(1).get(j).get(1));
                mrp.setText(Vendor_data.get(i).get(1).get(j).get(5));


                UserPlanExt.clear();
                UserPlanExt = getjsonData();
                // An empty quantity blanks the line amount. Otherwise the line is price times
                // quantity, for example 50 × 3 = 150.0 as Float.toString prints it. total() then
                // recomputes every section, whichever row changed.
                no_of_e_pin.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                        if (no_of_e_pin.getText().length() < 1) {
                            totle_amt.setText("");
                        } else {
                            Float line_amt = Float.parseFloat(mrp.getText().toString()) * Float.parseFloat(no_of_e_pin.getText().toString());
                            totle_amt.setText(line_amt.toString());
                            // Adds the new quantity to the section's current text. total() runs
                            // right after and rewrites the section quantity from all rows, so the
                            // value set here does not last.
                            grand_total_no_of_e_pin.setText(Float.parseFloat(grand_total_no_of_e_pin.getText().toString()) + Float.parseFloat(no_of_e_pin.getText().toString()) + "");

                        }
                        total(profitAmount);
                    }

                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
                container4.addView(subview, container4.getChildCount());
            }
            container2.addView(layout, container2.getChildCount());
        }
        Vendor_data.clear();
    }

    /**
     * Walks every section and row, summing the line amount and quantity of each row with a
     * non-empty quantity. It writes the section gross, section quantity and section net, then the
     * overall gross, quantity and net, and finally copies the net into the collected amount. It
     * reads the row watcher's line amount, so it expects that text to be filled whenever the
     * quantity is.
     */
    public void total(TextView profit) {
        float total_amt = 0;
        float net_amt = 0;
        int quantity = 0;
        for (int i = 0; i < container2.getChildCount(); i++) {
            LinearLayout container4 = (LinearLayout) container2.getChildAt(i).findViewById(R.id.container4);
            TextView grand_total_t_amt = (TextView) container2.getChildAt(i).findViewById(R.id.grand_total_t_amt);
            TextView grand_total_no_of_e_pin = (TextView) container2.getChildAt(i).findViewById(R.id.grand_total_no_of_e_pin);
            TextView Grand_total_amount = (TextView) container2.getChildAt(i).findViewById(R.id.Grand_total_amount);
            TextView commission = (TextView) container2.getChildAt(i).findViewById(R.id.commission);
            float section_amt = 0;
            float section_qty = 0;
            for (int j = 0; j < container4.getChildCount(); j++) {
                List<String> detail_data = new ArrayList<>();
                View LnL1 = container4.getChildAt(j);
                TextView tv = (TextView) LnL1.findViewById(R.id.totle_amt);
                EditText et = (EditText) LnL1.findViewById(R.id.no_of_e_pin);
                // Rows with an empty quantity add nothing. A filled quantity always has a filled
                // line amount, because the row watcher sets it before calling this method.
                if (et.getText().toString().length() > 0) {
                    float row_amt = Float.valueOf(tv.getText().toString());
                    float row_qty = Float.valueOf(et.getText().toString());
                    section_amt = section_amt + row_amt;
                    section_qty = section_qty + row_qty;
                }
                db.setUserOrderDetail(detail_data);
            }
            grand_total_t_amt.setText(section_amt + "");
            grand_total_no_of_e_pin.setText(section_qty + "");
            // Each section quantity is rounded before it is added. For example, sections of 2.4
            // and 3.6 add up to 2 + 4 = 6.
            quantity = quantity + Math.round(section_qty);
            total_amt = total_amt + section_amt;
            // Commission is a percentage taken off the gross. Example: section_amt = 500 with
            // commission 2.5 gives 500 - 12.5 = 487.5 net, and the 12.5 adds to the profit shown.
            net_amt = net_amt + (section_amt - ((section_amt * Float.valueOf(commission.getText().toString())) / 100));
            Grand_total_amount.setText(this.format.format(section_amt - ((section_amt * Float.valueOf(commission.getText().toString())) / 100)));
        }
        // Float concatenation prints the gross as Java shows it, for example "500.0". The net
        // fields go through format instead.
        total_amount_all.setText(total_amt + "");
        Total_quantity_all.setText(quantity + "");
        total_net_amount_all.setText(this.format.format(net_amt));
        // Resetting the collected amount to the net fires its watcher with equal values, which
        // passes the "greater than" check and leaves the text in place.
        collected_amt.setText(this.format.format(net_amt));
        // Profit is the overall gross minus the overall net across all sections, for example 500 −
        // 487.5 = 12.5. It is written into the view of whichever section triggered the recompute.
        profit.setText(total_amt - net_amt + "");
    }

    /**
     * Returns true when a problem was found and an alert shown; save() continues only on false.
     * The collected-amount failure returns straight away without setting chk. A quantity failure
     * sets chk and stops at the first bad row.
     */
    public boolean checkValid() {
        boolean alertshow = false;
        chk = false;
        List<List<List<List<String>>>> VendorInfo = new ArrayList<>();
        VendorInfo = getjsonData();

        if (collected_amt.getText().toString().length() > 0) {
            if (total_net_amount_all.getText().toString().length() > 0) {
                if (Float.valueOf(total_net_amount_all.getText().toString()) < Float.valueOf(collected_amt.getText().toString())) {
                    collected_amt.setText("");
                    alertshow = true;
                    alert("Collected amount not greater than total net amount.");
                    return alertshow;
                }
            }

        }

        // Stop at the first quantity outside the denomination's order limits
        outer:
        for (int i = 0; i < container2.getChildCount(); i++) {
            LinearLayout container4 = (LinearLayout) container2.getChildAt(i).findViewById(R.id.container4);

            for (int j = 0; j < container4.getChildCount(); j++) {
                View LnL1 = container4.getChildAt(j);
                EditText qty = (EditText) LnL1.findViewById(R.id.no_of_e_pin);
                // Limits come from denomination indexes 2 (max) and 3 (min). They are parsed for
                // every row, even one with no quantity.
                int max = Integer.parseInt(VendorInfo.get(i).get(1).get(j).get(2));
                int min = Integer.parseInt(VendorInfo.get(i).get(1).get(j).get(3));
                if (qty.getText().toString().length() > 0) {
                    if (Float.valueOf(qty.getText().toString()) > 0) {
                        int entered_qty = Integer.parseInt(qty.getText().toString());
                        // For example, with min 5 and max 100, an entry of 3 or 150 fails, while 5
                        // and 100 both pass.
                        if ((entered_qty < min) || entered_qty > max) {
                            chk = true;
                            alert(VendorInfo.get(i).get(0).get(0).get(2) + " \nAmount = " + VendorInfo.get(i).get(1).get(j).get(1) + " \nMinimum Order Limit " + VendorInfo.get(i).get(1).get(j).get(3) + " \nMaximum Order Limit " + VendorInfo.get(i).get(1).get(j).get(2));
                            break outer;
                        }
                    } else {
                        // Reached for a zero or negative quantity. For example, "0" parses to 0,
                        // which is below 1, so that denomination's limits are shown.
                        if (qty.getText().toString().length() > 0) {
                            if (Float.valueOf(qty.getText().toString()) < 1) {
                                chk = true;
                                alert(VendorInfo.get(i).get(0).get(0).get(2) + " \nAmount = " + VendorInfo.get(i).get(1).get(j).get(1) + " \nMinimum Order Limit " + VendorInfo.get(i).get(1).get(j).get(3) + " \nMaximum Order Limit " + VendorInfo.get(i).get(1).get(j).get(2));
                                break outer;
                            }
                        }
                    }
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
     * Runs the steps in order: validate, write the order header, write one detail row per
     * denomination, then open the preview with the customer id and order number. The header must
     * exist before the details, because each detail row gets its receipt number by looking up the
     * header through OrderNo.
     */
    public void save() {
        if (!checkValid()) {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateNow = currentDate.format(cal.getTime());
            List<List<List<List<String>>>> VendorInfo = new ArrayList<>();
            VendorInfo = getjsonData();

            // The order number comes from DatabaseHandler.createRandomInteger with bounds 100000
            // and 999999. The same string links the header, the detail lookups and the preview
            // extra.
            String OrderNo = DatabaseHandler.createRandomInteger(100000, 999999L, new Random()) + "";
            List<String> Purrec = new ArrayList<>();
            // The header fields are, in order: customer id, order number, gross, net, collected,
            // balance, quantity, note, operator ids, timestamp and two fixed literals.
            Purrec.add(db.getCustomerInfo().get(spinner2.getSelectedItemPosition()).get(1)); // customer_id
            Purrec.add(OrderNo);
            Purrec.add(format.format(Float.valueOf(total_amount_all.getText().toString())));
            Purrec.add(format.format(Float.valueOf(total_net_amount_all.getText().toString())));
            // An empty collected amount is stored as "". In that case the whole net is the
            // balance, added just below.
            if (collected_amt.getText().toString().length() < 1) {
                Purrec.add("");
            } else {
                Purrec.add(format.format(Float.valueOf(collected_amt.getText().toString())));
            }
            if (collected_amt.getText().toString().length() > 0) {
                // The balance is the net minus the collected amount, for example 487.5 − 400 =
                // 87.5. It is written as a raw float string, not through format.
                Purrec.add((Float.valueOf(total_net_amount_all.getText().toString()) - Float.valueOf(collected_amt.getText().toString())) + "");
            } else {
                Purrec.add(total_net_amount_all.getText().toString());
            }
            Purrec.add(Total_quantity_all.getText().toString());
            Purrec.add(note.getText().toString());
            String operator_id_for = "";
            // Collects the id of every operator section, whether or not any quantity was entered
            // in it.
            for (int i = 0; i < container2.getChildCount(); i++) {
                LinearLayout container4_objects = (LinearLayout) container2.getChildAt(i).findViewById(R.id.container4);
                TextView operator = (TextView) container2.getChildAt(i).findViewById(R.id.operator);
                operator_id_for = operator_id_for + " " + VendorInfo.get(i).get(0).get(0).get(0);
            }
            // Turns the space-separated ids into a comma list, for example " 3 7" becomes "3 7"
            // and then "3,7".
            Purrec.add(operator_id_for.trim().replace(" ", ","));
            Purrec.add(dateNow);
            Purrec.add("W");
            Purrec.add("");
            // From here on, getTempUserOrderID(OrderNo) is expected to return this header.
            db.setTempUserOrder(Purrec);
            for (int i = 0; i < container2.getChildCount(); i++) {
                LinearLayout container4 = (LinearLayout) container2.getChildAt(i).findViewById(R.id.container4);
                TextView grand_total_t_amt = (TextView) container2.getChildAt(i).findViewById(R.id.grand_total_t_amt);
                TextView grand_total_no_of_e_pin = (TextView) container2.getChildAt(i).findViewById(R.id.grand_total_no_of_e_pin);
                TextView Grand_total_amount = (TextView) container2.getChildAt(i).findViewById(R.id.Grand_total_amount);
                TextView commission = (TextView) container2.getChildAt(i).findViewById(R.id.commission);
                TextView operator = (TextView) container2.getChildAt(i).findViewById(R.id.operator);
                float section_amt = 0;
                float section_qty = 0;
                for (int j = 0; j < container4.getChildCount(); j++) {
                    List<String> detail_data = new ArrayList<>();
                    View LnL1 = container4.getChildAt(j);
                    TextView tv = (TextView) LnL1.findViewById(R.id.totle_amt);
                    TextView denomi = (TextView) LnL1.findViewById(R.id.denomi);
                    TextView mrp = (TextView) LnL1.findViewById(R.id.mrp);
                    EditText et = (EditText) LnL1.findViewById(R.id.no_of_e_pin);
                    String mrpAmt = mrp.getText().toString();
                    // Section sums use rows whose line amount is filled, which happens exactly
                    // when the row watcher saw a non-empty quantity.
                    if (tv.getText().toString().length() > 0) {
                        float row_amt = Float.valueOf(tv.getText().toString());
                        float row_qty = Float.valueOf(et.getText().toString());
                        section_amt = section_amt + row_amt;
                        section_qty = section_qty + row_qty;
                    }
                    // Every denomination gets a detail row. Rows with an empty or "0" quantity
                    // store empty quantity and amount but keep the operator, commission,
                    // denomination id, price and timestamp.
                    if (et.getText().toString().length() > 0 && !et.getText().toString().equals("0")) {
                        // Index 0 of the looked-up header row is used as the receipt number for
                        // each detail line.
                        detail_data.add(db.getTempUserOrderID(OrderNo).get(0)); // 0 receipt_no
                        detail_data.add(VendorInfo.get(i).get(0).get(0).get(0)); // 1 operator_id
                        detail_data.add(VendorInfo.get(i).get(0).get(0).get(1)); // 2 commission
                        detail_data.add(VendorInfo.get(i).get(1).get(j).get(4)); // 3 denomination_id
                        detail_data.add(et.getText().toString());                // 4 qty
                        detail_data.add(denomi.getText().toString());            // 5 denomination
                        detail_data.add(format.format(Float.valueOf(tv.getText().toString())));// 6 amt
                        detail_data.add(operator.getText().toString());            // 7 operator
                        detail_data.add(dateNow);                // 8 date
                        detail_data.add(mrp.getText().toString());            // 9 MRP
                        db.setTempUserOrderDetail(detail_data);
                    } else {
                        detail_data.add(db.getTempUserOrderID(OrderNo).get(0)); // 0 receipt_no
                        detail_data.add(VendorInfo.get(i).get(0).get(0).get(0)); // 1 operator_id
                        detail_data.add(VendorInfo.get(i).get(0).get(0).get(1)); // 2 commission
                        detail_data.add(VendorInfo.get(i).get(1).get(j).get(4)); // 3 denomination_id
                        detail_data.add("");                // 4 qty
                        detail_data.add(denomi.getText().toString());            // 5 denomination
                        detail_data.add("");// 6 amt
                        detail_data.add(operator.getText().toString());            // 7 operator
                        detail_data.add(dateNow);                // 8 date
                        detail_data.add(mrp.getText().toString());            // 9 MRP
                        db.setTempUserOrderDetail(detail_data);
                    }
                }
                grand_total_t_amt.setText(section_amt + "");                                       // Total Amount
                grand_total_no_of_e_pin.setText(section_qty + "");                                 // Total Quantity
                // The section net is truncated to two decimals, for example 487.456 × 100 =
                // 48745.6, floored to 48745, then divided by 100 to give 487.45. This differs from
                // the three-digit format used in total().
                Grand_total_amount.setText(Math.floor((section_amt - ((section_amt * Float.valueOf(commission.getText().toString())) / 100)) * 100) / 100.0 + "");

            }
            Intent intent = new Intent(getApplicationContext(), PurchaseOrderPreviewActivity.class);
            intent.putExtra("id", db.getCustomerInfo().get(spinner2.getSelectedItemPosition()).get(1));
            intent.putExtra("order_no", OrderNo);
            startActivity(intent);
        }
    }


    /**
     * Parses column 2 of the first getOperator record for the selected customer. The result has
     * one entry per operator, and each entry holds two lists. The first list holds a single [id,
     * commission, title] list; the second holds one [operator_id, denomination, max, min, id,
     * selling_price] list per denomination. Every call parses again and returns a new list.
     */
    public List<List<List<List<String>>>> getjsonData() {
        List<List<List<List<String>>>> Vendor_data = new ArrayList<>();
        String json_dd = db.getOperator(db.getCustomerInfo().get(spinner2.getSelectedItemPosition()).get(1)).get(0).get(2);
        // On a JSONException, parsing stops and only the operators completed so far are returned,
        // so callers may get fewer entries than there are sections.
        try {
            JSONArray Vendor_data1 = new JSONArray(json_dd);
            // On an empty array this read throws, the catch runs, and an empty list is returned.
            JSONObject jsonobject = Vendor_data1.getJSONObject(0);
            for (int v_d = 0; v_d < Vendor_data1.length(); v_d++) {
                JSONObject jsonobject1 = Vendor_data1.getJSONObject(v_d);
                List<List<List<String>>> Final_Vendor_data = new ArrayList<>();
                List<List<String>> list = new ArrayList<>();                            // list = Denomination
                List<List<String>> list1 = new ArrayList<>();                           // list1 = Operator
                JSONArray Denominarion_list = jsonobject1.getJSONArray("Denomination");
                JSONObject Operator_list = jsonobject1.getJSONObject("Operator");
                for (int i = 0; i < Denominarion_list.length(); i++) {
                    JSONObject select_Denomination = Denominarion_list.getJSONObject(i);
                    List<String> selectDeno = new ArrayList<>();
                    selectDeno.add(select_Denomination.getString("operator_id"));               // 0 operator_id
                    selectDeno.add(select_Denomination.getString("denomination"));              // 1 denomination
                    selectDeno.add(select_Denomination.getString("max_request_quantity"));      // 2 max_request_quantity
                    selectDeno.add(select_Denomination.getString("min_request_quantity"));      // 3 min_request_quantity
                    selectDeno.add(select_Denomination.getString("id"));                        // 4 id
                    selectDeno.add(select_Denomination.getString("selling_price"));            // 5 selling_price
                    list.add(selectDeno);
                }
                List<String> Operator = new ArrayList<>();
                Operator.add(Operator_list.getString("id"));                            // 0 id
                Operator.add(Operator_list.getString("commission"));                    // 1 commission
                Operator.add(Operator_list.getString("title"));                         // 2 title
                list1.add(Operator);

                Final_Vendor_data.add(list1);
                Final_Vendor_data.add(list);
                Vendor_data.add(Final_Vendor_data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Vendor_data;
    }

    /**
     * Shows a single-button dialog with the given message. Callers continue right after show()
     * returns, so the dialog does not block them.
     */
    public void alert(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AddUserPurchaseOrderActivity.this);
        alertDialogBuilder
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Reads column 3 of the selected customer's operator record as an array of objects, each
     * holding a "UserMultiLogin" object. It builds one [device_string, device_details,
     * device_info] list per entry for the horizontal selectable list. Any parse exception is
     * printed and leaves the entries gathered up to that point.
     */
    public void downlineDeviceUserInfo() {
        List<List<String>> deviceuserinfo = new ArrayList<>();
        String json_dd = db.getOperator(db.getCustomerInfo().get(spinner2.getSelectedItemPosition()).get(1)).get(0).get(3);
        try {
            JSONArray jsonUserMultiLogin = new JSONArray(json_dd);
            for (int i = 0; i < jsonUserMultiLogin.length(); i++) {
                JSONObject userMultiLogin = jsonUserMultiLogin.getJSONObject(i);
                JSONObject selectDeviceUserInfo = userMultiLogin.getJSONObject("UserMultiLogin");
                List<String> selectDeno = new ArrayList<>();
                selectDeno.add(selectDeviceUserInfo.getString("device_string"));               // 0 device_string
                selectDeno.add(selectDeviceUserInfo.getString("device_details"));              // 1 device_details
                selectDeno.add(selectDeviceUserInfo.getString("device_info"));      // 2 device_info
                deviceuserinfo.add(selectDeno);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty column leaves the list and layout as they were. A non-empty column with no
        // entries clears the stored device id and hides both the device layout and the list.
        if (!json_dd.equals("")) {
            if (deviceuserinfo.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                HorizontalLayout = new LinearLayoutManager(AddUserPurchaseOrderActivity.this, LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(HorizontalLayout);
                List<Item> items = new ArrayList<>();

                for (int i = 0; i < deviceuserinfo.size(); i++) {
                    items.add(new Item(deviceuserinfo.get(i).get(0), deviceuserinfo.get(i).get(1),
                            deviceuserinfo.get(i).get(2)));
                }
                // Each Item is built from one parsed entry, in the same order as its three fields.
                selectableAdapter = new SelectableAdapter(this, items, false);
                recyclerView.setAdapter(selectableAdapter);

            } else {
                downline_user_device_id = "";
                downlineuserDevicelayout.removeAllViews();
                downlineuserDevicelayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * RecyclerView adapter over device rows that shows column 0 as the device name. A tap on a
     * row's radio button shows a toast with that row's adapter position.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyView> {
        private int selectedPosition = -1;
        private List<List<String>> deviceInfo;

        public class MyView extends RecyclerView.ViewHolder {
            TextView device_name;
            TextView userName;
            RadioButton item_radio;



            public MyView(View view) {
                super(view);
                device_name = (TextView) view.findViewById(R.id.device_name);
                userName = (TextView) view.findViewById(R.id.userName);
                item_radio = (RadioButton) view.findViewById(R.id.item_radio);
            }

        }

        public Adapter(List<List<String>> deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        @Override
        public MyView onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_info_item, parent, false);
            return new MyView(itemView);
        }

        @Override
        public void onBindViewHolder(final MyView holder, final int position) {
            // Only column 0 is bound; the userName view keeps its layout default.
            holder.device_name.setText(deviceInfo.get(position).get(0));

            holder.item_radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(AddUserPurchaseOrderActivity.this,"Position"+position,Toast.LENGTH_SHORT).show();
                }
            });

        }

        @Override
        public int getItemCount() {
            return deviceInfo.size();
        }


    }

    @Override
    public void onItemSelected(SelectableItem item) {
        selectableAdapter.getSelectedItems();
        downline_user_device_id = item.getDevvice_id();
    }


}
