/*
 * Collects a username, mobile, optional email and password, checks that the password and its
 * confirmation match, and posts the encrypted fields. submitSignUp does the check and the
 * encryption. cllRegistrationApi sends the fields in name, password, email, mobile order and shows
 * the decrypted server message in an alert. The screen closes only when registration succeeded.
 * The progress wheel is shown before the call and hidden in both callbacks.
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
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.tools.CommomUtil;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers a new account with the short (4-field) registration form. Every field is sent
 * encrypted and hex-encoded; a blank email goes as "".
 */
public class SignupActivity extends AppCompatActivity {
    EditText signin_username, user_mobile, user_email, password, confirm_password;
    /**
     * One instance both encrypts the fields and decrypts the reply.
     */
    MCrypt mCrypt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        inIt();
    }

    private void inIt() {
        mCrypt = new MCrypt(getApplicationContext());
        signin_username = findViewById(R.id.signin_username);
        user_mobile = findViewById(R.id.user_mobile);
        user_email = findViewById(R.id.user_email);
        password = findViewById(R.id.password);
        confirm_password = findViewById(R.id.confirm_password);
    }

    public void backPress(View view) {
        finish();
    }

    public void submitSignUp(View view) {
        // The two values are compared exactly, without trimming; a mismatch stops before any
        // network check or encryption.
        if (!password.getText().toString().equals(confirm_password.getText().toString())) {
            Toast.makeText(this, getString(R.string.lba_password_mismatched), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Only a non-empty email is encrypted; an empty one is sent as this unchanged default.
            String email = "";
            if (!user_email.getText().toString().equals("")) {
                email = MCrypt.bytesToHex(mCrypt.encrypt(user_email.getText().toString()));
            }
            if (CommomUtil.isNetworkConnected(this)) {
                CommomUtil.ShowProgressWheel(this);
                // The argument order differs from the form order: username, password, email,
                // mobile. Values are sent as typed, without trimming.
                cllRegistrationApi(MCrypt.bytesToHex(mCrypt.encrypt(signin_username.getText().toString())),
                        MCrypt.bytesToHex(mCrypt.encrypt(password.getText().toString())), email,
                        MCrypt.bytesToHex(mCrypt.encrypt(user_mobile.getText().toString())));
            } else {
                CommomUtil.ShowLongToast(this, "Please Check Internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cllRegistrationApi(String name, String pass, String email, String mobile) {
        // Retrofit runs the call off the main thread and delivers both callbacks on the main
        // thread, so they can touch views.
        Call<ResponseBody> call = RetrofitClient.getInstance().getApi().registration(name, pass, email, mobile);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    // The reply decrypts to a JSON array whose first object gives RESPONSE and
                    // RESPONSE_MSG. A null body or unreadable data throws and is only logged, so
                    // no dialog appears.
                    JSONObject object = new JSONArray(new String(mCrypt.decrypt(response.body().string()))).getJSONObject(0);
                    // Final so the button listener can read it after onResponse returns.
                    final boolean registered = object.getBoolean("RESPONSE");
                    AlertDialog.Builder alert = new AlertDialog.Builder(SignupActivity.this);
                    alert.setMessage(object.getString("RESPONSE_MSG"));
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // A refused registration keeps the form filled so the user can correct
                            // it.
                            if (registered) {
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
                // Network errors and failures to convert the response land here with a generic
                // message.
                Toast.makeText(SignupActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }
}
