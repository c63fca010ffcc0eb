/*
 * Fetches and displays a per-operator report for a date range. inIt binds the views, defaults both
 * date fields to today, wires the date pickers and the Search and Reset buttons, then immediately
 * requests today's report. Each request encrypts the device id and dates with MCrypt, hex-encodes
 * them and passes them to cllXoutReport. That method enqueues getMisReport, decrypts the reply and
 * parses a JSON array whose first object holds a RESPONSE flag and a RESPONSE_MSG with an Operator
 * array and a Sum object. The operator rows plus a Grand Total row feed XoutAdapter, while Sum
 * also fills the summary text views.
 */
package com.teltelin.quicpay.ui.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.adapter.XoutAdapter;
import com.teltelin.quicpay.ui.model.XoutReportListData;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class XoutReportActivity extends AppCompatActivity {
    DatabaseHandler db;
    private MyPreferences myPreferences;
    MCrypt mCrypt;
    RecyclerView recyclerView;
    TextView tvSearch, tvReset, etFromDate, etToDate, op_balance, closeing_balance, profit, transfer, issue_pin, fail_recharge, total_recharge;
    Calendar dateCalendar;
    DatePickerDialog datePickerDialog;
    /**
     * One shared pattern for the text shown in the date fields and the dates sent to the server;
     * the English locale keeps digits and separators fixed whatever the device language.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.ENGLISH);

    /**
     * from_date and to_date hold the default range set in inIt; picking dates changes only the
     * text fields, not these.
     */
    String currentDate = "", currentTime = "", from_date = "", to_date = "";
    String user_cont_mobile = "";
    List<XoutReportListData> myListData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xout_report);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        inIt();
    }

    private void inIt() {
        mCrypt = new MCrypt(this.getApplicationContext());
        myPreferences = new MyPreferences(this);
        db = new DatabaseHandler(this.getApplicationContext());
        op_balance = findViewById(R.id.op_balance);
        closeing_balance = findViewById(R.id.closeing_balance);
        profit = findViewById(R.id.profit);
        transfer = findViewById(R.id.transfer);
        total_recharge = findViewById(R.id.total_recharge);
        fail_recharge = findViewById(R.id.fail_recharge);
        issue_pin = findViewById(R.id.issue_pin);
        recyclerView = findViewById(R.id.recyclerView);
        etFromDate = findViewById(R.id.etFromDate);
        etToDate = findViewById(R.id.etToDate);
        tvSearch = findViewById(R.id.tvSearch);
        tvReset = findViewById(R.id.tvReset);
        Calendar calendar = Calendar.getInstance();
        String currentDateTime = formatter.format(calendar.getTime());
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
        currentDate = df.format(calendar.getTime());
        currentTime = tf.format(calendar.getTime());
        // Both fields start empty and inIt runs once from onCreate, so the else branch sets
        // today's date as the default range.
        if (!from_date.equals("") && !to_date.equals("")) {
            etFromDate.setText(from_date);
            etToDate.setText(to_date);
        } else {
            etFromDate.setText(currentDateTime);
            etToDate.setText(currentDateTime);
            from_date = currentDateTime;
            to_date = currentDateTime;
        }

        // Each date field opens a picker that writes the chosen day back into that same field.
        etFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalander(etFromDate);
            }
        });

        etToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalander(etToDate);
            }
        });

        // Search sends whatever text is currently in the two fields; an empty field is sent as an
        // empty string instead of being encrypted.
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String deviceId = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                    String fromDate = "";
                    String toDate = "";
                    if (CommomUtil.isNetworkConnected(XoutReportActivity.this)) {
                        CommomUtil.ShowProgressWheel(XoutReportActivity.this);

                        if (!etFromDate.getText().toString().equals("")) {
                            fromDate = MCrypt.bytesToHex(mCrypt.encrypt(etFromDate.getText().toString()));
                        }
                        if (!etToDate.getText().toString().equals("")) {
                            toDate = MCrypt.bytesToHex(mCrypt.encrypt(etToDate.getText().toString()));
                        }
                        cllXoutReport(deviceId, myPreferences.getLivekey(), fromDate, toDate);
                    } else {
                        CommomUtil.ShowLongToast(XoutReportActivity.this, "Please Check Internet connection");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Reset puts today back into both fields and requests with from_date and to_date, which
        // still hold today's date from inIt, so it repeats the initial load.
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etFromDate.setText(currentDateTime);
                etToDate.setText(currentDateTime);
                try {
                    String deviceId = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                    String fromDate = from_date;
                    String toDate = to_date;
                    if (!from_date.equals("")) {
                        fromDate = MCrypt.bytesToHex(mCrypt.encrypt(from_date));
                    }
                    if (!to_date.equals("")) {
                        toDate = MCrypt.bytesToHex(mCrypt.encrypt(to_date));
                    }
                    if (CommomUtil.isNetworkConnected(XoutReportActivity.this)) {
                        CommomUtil.ShowProgressWheel(XoutReportActivity.this);
                        cllXoutReport(deviceId, myPreferences.getLivekey(), fromDate, toDate);
                    } else {
                        CommomUtil.ShowLongToast(XoutReportActivity.this, "Please Check Internet connection");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The initial load on screen creation, for today only.
        try {
            String deviceId = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(this)) {
                CommomUtil.ShowProgressWheel(this);
                cllXoutReport(deviceId, myPreferences.getLivekey(), MCrypt.bytesToHex(mCrypt.encrypt(from_date)), MCrypt.bytesToHex(mCrypt.encrypt(to_date)));
            } else {
                CommomUtil.ShowLongToast(this, "Please Check Internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void backPress(View view) {
        finish();
    }

    /**
     * deviceId and the dates must already be MCrypt-encrypted and hex-encoded by the caller;
     * livekey is passed unchanged from preferences.
     */
    public void cllXoutReport(String deviceId, String livekey, String fromDate, String toDate) {
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient
                    .getInstance()
                    .getApi()
                    .getMisReport(deviceId, livekey, fromDate, toDate);
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    // The body is encrypted text; decrypt returns bytes, which are turned into a
                    // String with the platform default charset before JSON parsing.
                    String result = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray jsonArray = new JSONArray(result);
                    JSONObject jobj = jsonArray.getJSONObject(0);
                    // When RESPONSE is false, only a toast is shown, so the list and summary
                    // fields keep their previous values.
                    if (jobj.getBoolean("RESPONSE")) {
                        // Cleared first so that repeated searches replace rather than append rows.
                        myListData.clear();
                        JSONObject responseMsg = jobj.getJSONObject("RESPONSE_MSG");

                        JSONArray opers = responseMsg.getJSONArray("Operator");
                        JSONObject sum = responseMsg.getJSONObject("Sum");
                        for (int i = 0; i < opers.length(); i++) {
                            JSONObject obj = opers.getJSONObject(i);
                            myListData.add(new XoutReportListData(
                                    obj.getString("id"),
                                    obj.getString("name"),
                                    obj.getString("Profit"),
                                    obj.getString("FailRecharge"),
                                    obj.getString("Recharge"),
                                    obj.getString("IssuePins"),
                                    obj.getString("Transfer")
                            ));
                        }
                        // The Grand Total row always comes last and packs the two balances into
                        // its first field joined by a comma: an opening balance of 100 and a
                        // closing balance of 250 give "100,250".
                        myListData.add(new XoutReportListData(
                                sum.getString("opening_balance") + "," + sum.getString("closing_balance"),
                                "Grand Total",
                                sum.getString("Profit"),
                                sum.getString("FailRecharge"),
                                sum.getString("Recharge"),
                                sum.getString("IssuePins"),
                                sum.getString("Transfer")
                        ));
                        op_balance.setText(sum.getString("opening_balance"));
                        closeing_balance.setText(sum.getString("closing_balance"));
                        total_recharge.setText(sum.getString("Recharge"));
                        transfer.setText(sum.getString("Transfer"));
                        issue_pin.setText(sum.getString("IssuePins"));
                        profit.setText(sum.getString("Profit"));
                        fail_recharge.setText(sum.getString("FailRecharge"));
                        // The Grand Total row guarantees at least one entry, so every successful
                        // response attaches a new adapter, replacing the previous one.
                        if (myListData.size() > 0) {
                            XoutAdapter adapter = new XoutAdapter(myListData);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Sorry No More Data !", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(XoutReportActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(XoutReportActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The picker always opens on today's date, not on the date already in the field; the chosen
     * date arrives later through the listener, so the method itself always returns null.
     */
    public String openCalander(final TextView dateField) {
        Calendar mCalender = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(XoutReportActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int datOfMonth) {
                        dateCalendar = Calendar.getInstance();
                        // DatePicker months are zero-based like Calendar's, so month passes
                        // straight through; only the day part is formatted, so the current time of
                        // day kept in dateCalendar does not matter.
                        dateCalendar.set(year, month, datOfMonth);
                        dateField.setText(formatter.format(dateCalendar.getTime()));
                    }
                }, mCalender.get(Calendar.YEAR), mCalender.get(Calendar.MONTH),
                mCalender.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
        return null;
    }


}
