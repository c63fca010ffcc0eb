/*
 * Shows the wallet balance above a tabbed pager of transaction fragments supplied by
 * PackageTabAdapter. inIt builds the tabs first and then calls callBalanceApi. When online, that
 * asks the server for the balance; when offline, it shows the credit limit stored in the local
 * database. The reply is an MCrypt-encrypted JSON array: a true RESPONSE stores the balance
 * through setCreditBalance and shows it along with any pending commission, a true INVALID_LOGIN
 * resets the app and returns to login, and anything else raises a dialog. addMoney and sendMoney
 * open the fund request and QR scan screens.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.adapter.PackageTabAdapter;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TransactionsActivity extends AppCompatActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    private PackageTabAdapter adapter;
    DatabaseHandler db;
    MCrypt mCrypt;
    TextView wallet_balance;
    TextView pending_comm_txt;
    LinearLayout pending_comm_view;
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        inIt();
    }

    public void inIt() {

        // An exception anywhere in this setup skips the remaining steps, including the balance
        // request.
        try {
            mCrypt = new MCrypt(getApplicationContext());
            myPreferences = new MyPreferences(this);
            db = new DatabaseHandler(getApplicationContext());

            wallet_balance = (TextView) findViewById(R.id.wallet_balance);
            TextView app_name = (TextView) findViewById(R.id.app_name);

            app_name.setVisibility(View.VISIBLE);
            app_name.setText(getResources().getString(R.string.lbl_transactions));

            pending_comm_txt = (TextView) findViewById(R.id.pending_comm_txt);
            pending_comm_view = (LinearLayout) findViewById(R.id.pending_comm_view);

            viewPager = (ViewPager) findViewById(R.id.viewPager);
            tabLayout = (TabLayout) findViewById(R.id.packagetablayout);
            createTabFragment();

            callBalanceApi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addMoney(View view) {
        Intent intent = new Intent(getApplicationContext(), FundRequestActivity.class);
        startActivity(intent);
    }

    public void sendMoney(View view) {
        Intent intent = new Intent(getApplicationContext(), ScanQRActivity.class);
        startActivity(intent);
    }

    public void backPress(View view) {
        finish();
    }

    /**
     * Must run after viewPager and tabLayout have been looked up; the tab layout is passed to the
     * adapter and also linked to the pager.
     */
    private void createTabFragment() {
        try {
            adapter = new PackageTabAdapter(getApplicationContext(), getSupportFragmentManager(), tabLayout);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    public void callBalanceApi() {
        try {
            // The device id is encrypted before the network check, so a failure here leaves the
            // balance text unset on both paths.
            String deviceid = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(TransactionsActivity.this)) {
                callgetuserBalance(deviceid, myPreferences.getLivekey());
            } else {
                // The suffix is only added in the non-empty branch: an empty stored limit shows
                // "0.0", while a stored "250" shows "250", a space and user info entry 12.
                wallet_balance.setText("" + (db.getcreditlimit().equals("") ? "0.0" : db.getcreditlimit() + " " + db.getUserInfo().get(12)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the encrypted device id and live key for the balance; this path never shows the
     * progress wheel.
     */
    public void callgetuserBalance(final String deviceid, String lkey) {

        Call<ResponseBody> posgetbalanceCall = null;
        try {
            posgetbalanceCall = RetrofitClient.getInstance().getApi().getuserBalance(deviceid, lkey);
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
            return;
        }

        posgetbalanceCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    final String response_enc = response.body().string();
                    String decrypt = new String(mCrypt.decrypt(response_enc));
                    JSONArray array = new JSONArray(decrypt);
                    JSONObject jsonObject = array.getJSONObject(0);

                    String responsecode = jsonObject.getString("RESPONSE");
                    if (responsecode.equals("true")) {

                        String balance = jsonObject.getString("RESPONSE_MSG");

                        if (jsonObject.has("PENDING_COMMISSION")) {
                            pending_comm_view.setVisibility(View.VISIBLE);
                            String commission = jsonObject.getString("PENDING_COMMISSION");
                            pending_comm_txt.setText(commission + " " + db.getUserInfo().get(12));
                        }

                        // The text shown is read back from the database, not from the reply; if
                        // storing fails, the dialog shows the RESPONSE_MSG that was received.
                        if (db.setCreditBalance(balance)) {
                            wallet_balance.setText("" + (db.getcreditlimit().equals("") ? "0.0" : db.getcreditlimit() + " " + db.getUserInfo().get(12)));
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TransactionsActivity.this);
                            builder.setMessage(jsonObject.getString("RESPONSE_MSG"))
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            // Create the AlertDialog object and show it
                            builder.create().show();
                        }
                    } else if (jsonObject.has("INVALID_LOGIN") && jsonObject.getString("INVALID_LOGIN").equals("true")) {
                        db.ResetApp();
                        Intent i = new Intent(TransactionsActivity.this,LoginActivity.class);
                        // Clearing the task leaves login as the only screen, so back does not
                        // return here after the reset.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                        // If RESPONSE_MSG is missing, the exception goes to the catch below, which
                        // shows the api toast instead.
                        Toast.makeText(TransactionsActivity.this,jsonObject.getString("RESPONSE_MSG"),Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TransactionsActivity.this);
                        builder.setMessage("Something went wrong with data config")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        // Create the AlertDialog object and show it
                        builder.create().show();
                    }
                } catch (Exception e) {
                    // Reached on a null body, a decryption or JSON error, or a missing key; the
                    // balance text keeps its previous value.
                    Toast.makeText(TransactionsActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(TransactionsActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }
        });
    }
}
