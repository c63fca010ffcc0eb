/*
 * Mobile top-up: validates the number and amount, encrypts the request fields and posts them with
 * the live key and any chosen plan. A successful reply sets updateBalance and opens
 * BluetoothPrintActivity with the reply's ids and messages, plus the operator extras this screen
 * was started with. A refused reply shows the server message. seePlans opens BrowsePlanActivity
 * with request code 1. onActivityResult then copies the chosen amount into the field and stores
 * the encrypted plan id for the next submit.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Mobile top-up for the operator chosen in VoucherChooseActivity: number and amount go to
 * apis/recharge3 (params = "mobile|amount"), and the reply opens BluetoothPrintActivity, which
 * prints the receipt.
 */
public class PhoneRechargeActivity extends AppCompatActivity {
    /**
     * Set after a sale that moved the balance; VoucherSaleActivity.onResume then fetches it again.
     */
    public static boolean updateBalance = false;

    /**
     * Source of the device id sent with the request.
     */
    DatabaseHandler db;
    MCrypt mCrypt;
    /**
     * Supplies the live key added to the top-up call.
     */
    MyPreferences myPreferences;
    EditText mobile_number, recharge_amount;
    /** The plan chosen in BrowsePlanActivity, encrypted for topupRecharge; "" when none. */
    String plan_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_recharge);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        inIt();
    }

    private void inIt() {
        db = new DatabaseHandler(getApplicationContext());
        mCrypt = new MCrypt(getApplicationContext());
        myPreferences = new MyPreferences(this);
        mobile_number = findViewById(R.id.mobile_number);
        recharge_amount = findViewById(R.id.recharge_amount);
        TextView op_name = findViewById(R.id.op_name);
        op_name.setText(getIntent().getStringExtra("selected_op_name"));
        CommomUtil.LoadImageWithPicasso(this, (ImageView) findViewById(R.id.op_image), getIntent().getStringExtra("selected_op_url"));
    }

    public void submit(View view) {
        // Both values are trimmed, so input made only of spaces counts as missing.
        String mobile = mobile_number.getText().toString().trim();
        String amount = recharge_amount.getText().toString().trim();
        if (mobile.equals("") || amount.equals("")) {
            Toast.makeText(this, "Enter Mobile Number and Amount", Toast.LENGTH_SHORT).show();
        } else if (!CommomUtil.isNetworkConnected(this)) {
            CommomUtil.ShowLongToast(this, "Please Check Internet connection");
        } else {
            try {
                CommomUtil.ShowProgressWheel(this);
                // Every field goes as hex of the encrypted bytes. The number and amount are joined
                // as "mobile|amount" before encryption; for example, "5550100" and "20" become
                // "5550100|20". The plain values are also passed on for the print screen.
                callTopupRecharge(MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId())),
                        MCrypt.bytesToHex(mCrypt.encrypt(getIntent().getStringExtra("service_id"))),
                        MCrypt.bytesToHex(mCrypt.encrypt(getIntent().getStringExtra("selected_op_id"))),
                        MCrypt.bytesToHex(mCrypt.encrypt(mobile + "|" + amount)), mobile, amount);
            } catch (Exception e) {
                // Encryption can throw after the wheel is shown, so the wheel is hidden here.
                CommomUtil.HideProgressWheel();
                e.printStackTrace();
            }
        }
    }

    public void callTopupRecharge(String deviceId, String serviceId, String opId, String params, final String mobile, final String amount) {
        // plan_id is sent as stored: already encrypted, or "" when no plan was picked.
        Call<ResponseBody> call = RetrofitClient.getInstance().getApi().topupRecharge(deviceId, myPreferences.getLivekey(), serviceId, opId, params, plan_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    // The reply decrypts to a JSON array. Its first object carries RESPONSE and
                    // RESPONSE_MSG, and on success also TLS_ID, LS_ID and MNO_RESP. A missing key
                    // or unreadable body is only logged.
                    JSONArray jsonarray = new JSONArray(new String(mCrypt.decrypt(response.body().string())));
                    JSONObject jsonobject = jsonarray.getJSONObject(0);
                    if (jsonobject.getBoolean("RESPONSE")) {
                        // Set before the print screen opens, so the sale screen fetches the
                        // balance again when it returns to the front.
                        updateBalance = true;
                        Intent i = new Intent(getApplicationContext(), BluetoothPrintActivity.class);
                        // The print screen gets "topup" as its source; the operator extras are
                        // copied unchanged from this screen's own intent.
                        i.putExtra("from", "topup");
                        i.putExtra("topup_amount", amount);
                        i.putExtra("topup_mobile_number", mobile);
                        i.putExtra("tls_id", jsonobject.getString("TLS_ID"));
                        i.putExtra("ls_id", jsonobject.getString("LS_ID"));
                        i.putExtra("recharge_status_res", jsonobject.getString("RESPONSE_MSG"));
                        i.putExtra("mno_resp", jsonobject.getString("MNO_RESP"));
                        i.putExtra("rstatus", true);
                        i.putExtra("service_id", getIntent().getStringExtra("service_id"));
                        i.putExtra("selected_op_id", getIntent().getStringExtra("selected_op_id"));
                        i.putExtra("selected_op_position", getIntent().getStringExtra("selected_op_position"));
                        i.putExtra("selected_op_instruction", getIntent().getStringExtra("selected_op_instruction"));
                        i.putExtra("selected_op_voucher_url", getIntent().getStringExtra("selected_op_voucher_url"));
                        startActivity(i);
                        // The fields are cleared after launching, so coming back here starts a
                        // fresh entry.
                        mobile_number.setText("");
                        recharge_amount.setText("");
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PhoneRechargeActivity.this);
                        builder.setMessage(jsonobject.getString("RESPONSE_MSG"));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                // Shows the throwable's text after a "t" prefix.
                Toast.makeText(PhoneRechargeActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Opens the operator's plans; the chosen plan's price fills the amount. */
    public void seePlans(View view) {
        Intent intent = new Intent(this, BrowsePlanActivity.class);
        // BrowsePlanActivity receives the operator id under "opid", not "selected_op_id".
        intent.putExtra("opid", getIntent().getStringExtra("selected_op_id"));
        intent.putExtra("service_id", getIntent().getStringExtra("service_id"));
        intent.putExtra("mobile", mobile_number.getText().toString().trim());
        // Request code 1 is the one matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or unrelated result leaves the amount and plan unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            recharge_amount.setText(data.getStringExtra("amount"));
            try {
                // Stored encrypted so callTopupRecharge can send it unchanged; if encryption
                // throws, the earlier plan_id stays.
                plan_id = MCrypt.bytesToHex(mCrypt.encrypt(data.getStringExtra("plan_id")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void backPress(View view) {
        finish();
    }
}
