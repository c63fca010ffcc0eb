/*
 * Sends a password-reset request for the entered username and shows the server's reply.
 * submitForgotPassword encrypts the username and the stored device id, hex-encodes both and hands
 * them to cllForgotPasswordApi, which enqueues the Retrofit call. The reply is decrypted and
 * parsed as a JSON array, and its first object drives an alert. The progress wheel shown before
 * the call is hidden in both callbacks. The screen closes only after the user acknowledges a
 * successful reset.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.tools.CommomUtil;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server to reset the password of a username (or mobile); the server's message is shown.
 */
public class ForgotPasswordActivity extends AppCompatActivity {
    EditText signin_username;
    /**
     * One instance both encrypts the outgoing fields and decrypts the server reply.
     */
    MCrypt mCrypt;
    DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        inIt();
    }

    private void inIt() {
        mCrypt = new MCrypt(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        signin_username = findViewById(R.id.signin_username);
    }

    public void backPress(View view) {
        finish();
    }

    public void submitForgotPassword(View view) {
        try {
            // Checked first, so no progress wheel is shown while offline.
            if (CommomUtil.isNetworkConnected(this)) {
                CommomUtil.ShowProgressWheel(this);
                // Both values are sent as hex of the encrypted bytes; the username goes as typed,
                // without trimming.
                cllForgotPasswordApi(MCrypt.bytesToHex(mCrypt.encrypt(signin_username.getText().toString())),
                        MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId())));
            } else {
                CommomUtil.ShowLongToast(this, "Please Check Internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cllForgotPasswordApi(String username, String deviceid) {
        Call<ResponseBody> call = RetrofitClient.getInstance().getApi().forgotPassword(username, deviceid);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    // The body is encrypted text that decrypts to a JSON array, and only its first
                    // object is read. A null body, unreadable cipher text or missing key throws
                    // and is only logged, so no dialog appears.
                    JSONObject object = new JSONArray(new String(mCrypt.decrypt(response.body().string()))).getJSONObject(0);
                    // Captured as final so the button listener can decide later whether to close
                    // the screen.
                    final boolean reset = object.getBoolean("RESPONSE");
                    AlertDialog.Builder alert = new AlertDialog.Builder(ForgotPasswordActivity.this);
                    alert.setMessage(object.getString("RESPONSE_MSG"));
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // After a refused reset the screen stays open, so the user can correct
                            // the name and retry.
                            if (reset) {
                                finish();
                            }
                        }
                    });
                    alert.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(ForgotPasswordActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }
}
