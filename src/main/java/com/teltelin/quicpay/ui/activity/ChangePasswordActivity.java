package com.teltelin.quicpay.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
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
import com.teltelin.quicpay.ui.tools.MyPreferences;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the signed-in user's password: the current one and the new one go encrypted with the
 * session token; the server's message is shown.
 */
public class ChangePasswordActivity extends AppCompatActivity {
    EditText oldpassword, newpassword, confirmpassword;
    MCrypt mCrypt;
    DatabaseHandler db;
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        inIt();
    }

    private void inIt() {
        myPreferences = new MyPreferences(this);
        mCrypt = new MCrypt(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        oldpassword = findViewById(R.id.oldpassword);
        newpassword = findViewById(R.id.newpassword);
        confirmpassword = findViewById(R.id.confirmpassword);
    }

    public void backPress(View view) {
        finish();
    }

    public void submitChangePassword(View view) {
        if (!newpassword.getText().toString().equals(confirmpassword.getText().toString())) {
            Toast.makeText(this, getString(R.string.lba_password_mismatched), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (CommomUtil.isNetworkConnected(this)) {
                CommomUtil.ShowProgressWheel(this);
                cllChangePasswordApi(myPreferences.getLivekey(), MCrypt.bytesToHex(mCrypt.encrypt(oldpassword.getText().toString())),
                        MCrypt.bytesToHex(mCrypt.encrypt(newpassword.getText().toString())),
                        MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId())));
            } else {
                CommomUtil.ShowLongToast(this, "Please Check Internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cllChangePasswordApi(String livekey, String pass, String newpass, String deviceid) {
        Call<ResponseBody> call = RetrofitClient.getInstance().getApi().userChangePassword(livekey, pass, newpass, deviceid);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    JSONObject object = new JSONArray(new String(mCrypt.decrypt(response.body().string()))).getJSONObject(0);
                    if (!object.getBoolean("RESPONSE") && object.has("INVALID_LOGIN") && object.getString("INVALID_LOGIN").equals("true")) {
                        db.ResetApp();
                        Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        Toast.makeText(ChangePasswordActivity.this, object.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final boolean changed = object.getBoolean("RESPONSE");
                    AlertDialog.Builder alert = new AlertDialog.Builder(ChangePasswordActivity.this);
                    alert.setMessage(object.getString("RESPONSE_MSG"));
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (changed) {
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
                Toast.makeText(ChangePasswordActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }
}
