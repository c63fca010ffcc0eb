/*
 * Runs a two-step cash-in/cash-out flow for a customer's mobile number and an amount. submit
 * checks that both fields are filled and encrypts the inputs. It then calls cllValidateCustomer,
 * which shows the server's MNO_RESP text in a confirmation dialog. Confirming sends the same
 * encrypted values to clldepositWithdarawal, and a successful result clears both input fields when
 * its dialog is dismissed. The service id and screen title come from the launching intent.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CashInCashOutActivity extends AppCompatActivity {
    EditText amount;
    EditText mobile_number;
    TextView title;
    MCrypt mCrypt;
    DatabaseHandler db;
    private MyPreferences myPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_in_cash_out);
        inIt();
    }
    private void inIt() {
        myPreferences = new MyPreferences(this);
        mCrypt = new MCrypt(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        title = findViewById(R.id.title);
        amount = findViewById(R.id.amount);
        mobile_number = findViewById(R.id.mobile_number);
        if(getIntent() != null) {
            // The title is the only thing set up from the intent here. service_id is read from the
            // intent again at submit time.
            title.setText(getIntent().getStringExtra("service_name"));

        }
    }

    public void validateCustomer(View view) {

    }

    /**
     * Mobile number is checked before amount, so when both are empty only the mobile-number prompt
     * is shown. Amount is not checked for format here; any non-empty text is encrypted and sent.
     */
    public void submit(View view) {
        if(mobile_number.getText().toString().equals("")){
            Toast.makeText(this, getString(R.string.lbl_enter_customer_mobile_number),
                    Toast.LENGTH_SHORT).show();
        }else if(amount.getText().toString().equals("")){
            Toast.makeText(this, getString(R.string.lbl_enter_amount), Toast.LENGTH_SHORT).show();
        }else {
            try {
                if (CommomUtil.isNetworkConnected(this)) {
                    CommomUtil.ShowProgressWheel(this);
                    // Each value goes through mCrypt.encrypt and then bytesToHex. The live key is
                    // sent as stored.
                    String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                    String service_id = MCrypt.bytesToHex(mCrypt.encrypt(getIntent().getStringExtra("service_id")));
                    String amountstr = MCrypt.bytesToHex(mCrypt.encrypt(amount.getText().toString()));
                    cllValidateCustomer(myPreferences.getLivekey(),MCrypt.bytesToHex(mCrypt.encrypt(mobile_number.getText().toString())), device_id, service_id,amountstr);
                } else {
                    CommomUtil.ShowLongToast(this, "Please Check Internet connection");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The parameters are final so the Confirm listener can capture them. Inside this method,
     * mobile_number and amount name the encrypted hex strings, not the EditText fields they
     * shadow.
     */
    public void cllValidateCustomer(String loginkey, final String mobile_number, final String deviceid, final String service_id, final String amount) {
        Call<ResponseBody>call = null;
        try {
            call = RetrofitClient.getInstance().getApi().userValidateCustomer(loginkey,
                    mobile_number,deviceid,service_id,amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    // The response is decrypted with the shared MCrypt instance, and only the
                    // first object of the JSON array is used. On success, MNO_RESP is read as the
                    // text shown to the user, presumably a summary of the customer and the
                    // transaction.
                    String encrypted = response.body().string();
                    String jsondata = new String(mCrypt.decrypt(encrypted));
                    JSONArray jsonArray = new JSONArray(jsondata);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.getBoolean("RESPONSE")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CashInCashOutActivity.this);
                        builder.setTitle("Confirmation !");
                        builder.setMessage(jsonObject.getString("MNO_RESP"));
                        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The device id is encrypted again instead of being taken from the
                                // deviceid parameter. The customer, service and amount values are
                                // reused exactly as validated, so the confirmed transaction uses
                                // the same inputs that were checked.
                                String device_id = null;
                                try {
                                    if (CommomUtil.isNetworkConnected(CashInCashOutActivity.this)) {
                                        CommomUtil.ShowProgressWheel(CashInCashOutActivity.this);
                                        device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                                        clldepositWithdarawal(myPreferences.getLivekey(),
                                                mobile_number, device_id, service_id, amount);
                                    } else {
                                        CommomUtil.ShowLongToast(CashInCashOutActivity.this,
                                                "Please Check Internet connection");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The dialog is dismissed even when there is no network or the
                                // call throws.
                                dialog.dismiss();
                            }
                        });
                        // Cancel only closes the dialog, so no deposit or withdrawal request is
                        // sent and the fields keep their text.
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CashInCashOutActivity.this);
                        builder.setMessage(jsonObject.getString("RESPONSE_MSG"));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CashInCashOutActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(CashInCashOutActivity.this, "t"+t, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Performs the confirmed transaction. The API takes its arguments as key, service, customer
     * number, amount, device, which differs from this method's parameter order, so the reordering
     * in the call below is deliberate.
     */
    public void clldepositWithdarawal(String key, final String customer_account_no, String device_id, String service_id, String amount){
        Call<ResponseBody>call = null;
        try {
            call = RetrofitClient.getInstance().getApi().depositWithdarawal(key,
                    service_id,customer_account_no,amount,device_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    String encrypted = response.body().string();
                    String jsondata = new String(mCrypt.decrypt(encrypted));
                    JSONArray jsonArray = new JSONArray(jsondata);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Both branches show RESPONSE_MSG, but only success clears the inputs, so a
                    // failed attempt can be retried without retyping.
                    if (jsonObject.getBoolean("RESPONSE")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CashInCashOutActivity.this);
                        builder.setMessage(jsonObject.getString("RESPONSE_MSG"));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The qualified name is needed because the String parameter amount
                                // shadows the EditText field inside this method. mobile_number is
                                // not shadowed here, since the parameter is named
                                // customer_account_no.
                                CashInCashOutActivity.this.amount.setText("");
                                mobile_number.setText("");
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CashInCashOutActivity.this);
                        builder.setMessage(jsonObject.getString("RESPONSE_MSG"));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CashInCashOutActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(CashInCashOutActivity.this, "t"+t, Toast.LENGTH_LONG).show();
            }
        });
    }
    public void backPress(View view){
        finish();
    }
}
