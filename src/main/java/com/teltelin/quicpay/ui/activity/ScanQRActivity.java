/*
 * Starts the ZXing scanner as soon as the screen opens and treats the scanned text as a wallet
 * code. onActivityResult encrypts that code along with the device id, and getWalletDetails asks
 * the server for the wallet. A found wallet opens FundTransferActivity and this screen closes.
 * Otherwise the server message is shown, and a new scan can be started from the layout.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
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

/**
 * Scan to pay: scans a wallet QR code, looks the wallet up and opens FundTransferActivity for it.
 */
public class ScanQRActivity extends AppCompatActivity {
    MCrypt mCrypt;
    DatabaseHandler db;
    /**
     * Supplies the live key sent with the wallet lookup.
     */
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        inIt();
    }

    private void inIt() {
        mCrypt = new MCrypt(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        myPreferences = new MyPreferences(this);
        // Scanning starts right away; scan does not use its view argument, so null is fine.
        scan(null);
    }

    public void scan(View view) {
        // The scanner's result comes back through onActivityResult; the beep is turned off.
        new IntentIntegrator(this).setPrompt(getString(R.string.lbl_scan_code)).setBeepEnabled(false).initiateScan();
    }

    public void backPress(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for results that are not the scanner's, and the contents
        // are null when the scan was cancelled. Both cases end here without a request.
        if (result == null || result.getContents() == null) {
            return;
        }
        try {
            if (CommomUtil.isNetworkConnected(this)) {
                CommomUtil.ShowProgressWheel(this);
                getWalletDetails(MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId())),
                        MCrypt.bytesToHex(mCrypt.encrypt(result.getContents())));
            } else {
                CommomUtil.ShowLongToast(this, "Please Check Internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declares Exception because it encrypts the "wallet_code" text sent as the third argument;
     * the other two arguments arrive already encrypted.
     */
    public void getWalletDetails(String deviceid, String walletCode) throws Exception {
        Call<ResponseBody> call = RetrofitClient.getInstance().getApi().getWalletDetails(myPreferences.getLivekey(),
                deviceid, MCrypt.bytesToHex(mCrypt.encrypt("wallet_code")), walletCode);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    // Here RESPONSE_MSG is a JSON object on success and a plain message on
                    // refusal.
                    JSONObject jsonObject = new JSONArray(new String(mCrypt.decrypt(response.body().string()))).getJSONObject(0);
                    if (jsonObject.getBoolean("RESPONSE")) {
                        JSONObject wallet = jsonObject.getJSONObject("RESPONSE_MSG");
                        Intent intent = new Intent(ScanQRActivity.this, FundTransferActivity.class);
                        // The wallet's wallet_code, name, id and icon are passed under these extra
                        // keys, with the code under "walledid".
                        intent.putExtra("walledid", wallet.getString("wallet_code"));
                        intent.putExtra("name", wallet.getString("name"));
                        intent.putExtra("userid", wallet.getString("id"));
                        intent.putExtra("icon", wallet.getString("icon"));
                        startActivity(intent);
                        // Closing here means that going back from the transfer screen skips the
                        // scanner.
                        finish();
                    } else {
                        new AlertDialog.Builder(ScanQRActivity.this).setMessage(jsonObject.getString("RESPONSE_MSG"))
                                .setPositiveButton("Ok", null).create().show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(ScanQRActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }
        });
    }
}
