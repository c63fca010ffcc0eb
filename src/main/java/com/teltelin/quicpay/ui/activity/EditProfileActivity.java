package com.teltelin.quicpay.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits name, email, mobile and address of the stored user through editProfile (the parts as
 * LoginDrawerActivity.cllEditProfileApi sends them) and stores the user the server returns.
 */
public class EditProfileActivity extends AppCompatActivity {
    EditText txt_name, txt_email, txt_mobile, txt_address;
    MCrypt mCrypt;
    DatabaseHandler db;
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        inIt();
    }

    private void inIt() {
        myPreferences = new MyPreferences(this);
        mCrypt = new MCrypt(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        txt_name = findViewById(R.id.txt_name);
        txt_email = findViewById(R.id.txt_email);
        txt_mobile = findViewById(R.id.txt_mobile);
        txt_address = findViewById(R.id.txt_address);
        List<String> userInfo = db.getUserInfo();
        txt_name.setText(userInfo.get(6));
        txt_email.setText(userInfo.get(5));
        txt_mobile.setText(userInfo.get(10));
        txt_address.setText(userInfo.get(14));
    }

    public void backPress(View view) {
        finish();
    }

    private String enc(String text) throws Exception {
        return text.equals("") ? "" : MCrypt.bytesToHex(mCrypt.encrypt(text));
    }

    private RequestBody part(String text) {
        return RequestBody.create(MediaType.parse("text/plain"), text);
    }

    public void saveProfile(View view) {
        try {
            if (CommomUtil.isNetworkConnected(this)) {
                CommomUtil.ShowProgressWheel(this);
                cllEditProfileApi(part(myPreferences.getLivekey()), part(db.deviceId()), part(enc(db.getUserInfo().get(2))),
                        part(enc(txt_name.getText().toString())), part(enc(txt_email.getText().toString())),
                        part(enc(txt_mobile.getText().toString())), part(enc(txt_address.getText().toString())));
            } else {
                CommomUtil.ShowLongToast(this, "Please Check Internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cllEditProfileApi(RequestBody livekey, RequestBody deviceid, RequestBody username, RequestBody name,
                                  RequestBody email, RequestBody mobile, RequestBody address) {
        Call<ResponseBody> call = RetrofitClient.getInstance().getApi().editProfile(null, livekey, deviceid, username,
                name, email, mobile, address, part(""), part(""), part(""));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    JSONObject resUnit = new JSONArray(new String(mCrypt.decrypt(response.body().string()))).getJSONObject(0);
                    if (resUnit.getBoolean("RESPONSE")) {
                        JSONObject user = resUnit.getJSONObject("RESPONSE_MSG").getJSONObject("User");
                        JSONObject group = resUnit.getJSONObject("RESPONSE_MSG").getJSONObject("Group");
                        List<String> userInfo = new ArrayList<>();
                        for (String key : new String[]{"id", "username", "membership_plan_id", "user_parent_id", "email",
                                "name", "firm_name", "icon", "pos_key", "mobile"}) {
                            userInfo.add(user.getString(key));
                        }
                        userInfo.add(db.getUserInfo().get(11));
                        userInfo.add(user.getString("currency"));
                        userInfo.add(group.getString("is_sales_mngr"));
                        for (String key : new String[]{"address", "is_pos_user", "active_status", "activation_request_status",
                                "pos_status", "wallet_code", "customer_status", "warehouse_status", "language_id", "closed_loop"}) {
                            userInfo.add(user.getString(key));
                        }
                        if (db.setUserInfo(userInfo)) {
                            Toast.makeText(EditProfileActivity.this, "Profile Updated Successfully", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(EditProfileActivity.this, LoginDrawerActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                    } else if (resUnit.has("INVALID_LOGIN") && resUnit.getString("INVALID_LOGIN").equals("true")) {
                        db.ResetApp();
                        Intent intent = new Intent(EditProfileActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        Toast.makeText(EditProfileActivity.this, resUnit.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(EditProfileActivity.this, resUnit.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(EditProfileActivity.this, getString(R.string.api_error_message), Toast.LENGTH_LONG).show();
            }
        });
    }
}
