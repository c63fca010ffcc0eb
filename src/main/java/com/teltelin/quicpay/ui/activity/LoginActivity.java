/*
 * Signs the user in against the remote login API and stores the returned profile locally. inIt
 * sets up preferences, the cipher and the database handler, asks for permissions, and jumps to
 * MainActivity if a user record already exists. submitSignIn checks both fields, encrypts each
 * request value to a hex string and calls cllLoginApi. The callback decrypts the reply, then
 * either saves the user and token and opens PosConfigActivity, sends the user to
 * PhoneVerifyActivity, or shows the server's message.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.MainActivity;
import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    EditText user_mobile,user_password;
    DatabaseHandler db;
    MCrypt mCrypt;
    /**
     * The initial value is always replaced in submitSignIn before it is used.
     */
    private String refreshedToken = "12345";
    private MyPreferences myPreferences;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        Window window = getWindow();
        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        inIt();
    }

    public void inIt(){
        // Any failure during setup is only printed, and the login screen stays visible.
        try {
            myPreferences = new MyPreferences(this);
            mCrypt = new MCrypt(getApplicationContext());
            db = new DatabaseHandler(getApplicationContext());
            TextView termscondtxt=(TextView)findViewById(R.id.termscondtxt);
            termscondtxt.setText(Html.fromHtml(getString(R.string.lbl_privacy_policy)));
            user_mobile = (EditText) findViewById(R.id.user_mobile);
            user_password = (EditText) findViewById(R.id.user_password);

            // The result is ignored here; the permission check is repeated in submitSignIn before
            // calling the API on older devices.
            CommomUtil.CheckallPermissionS(this);

            // An existing user record skips the login form entirely. Calling finish removes this
            // screen from the back stack, so Back from MainActivity does not return here.
            if (db.getUserInfo().size()>0) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void backPress(View view) {
        finish();
    }
    public void signUp(View view) {
        startActivity(new Intent(getApplicationContext(), SignupActivity.class));
    }

    public void submitSignIn(View view) {
        if(user_mobile.getText().toString().equals("")){
            Toast.makeText(this,"Please Enter Mobile Number",Toast.LENGTH_SHORT).show();
            return;
        }
        if(user_password.getText().toString().equals("")){
            Toast.makeText(this,"Please Enter Password",Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty notification token falls back to the device id, so fcm_token is never sent
        // blank.
        refreshedToken = myPreferences.getnotificatioToken();
        if(refreshedToken.equalsIgnoreCase("")){
            refreshedToken = db.deviceId();
        }
        try {
            // Each value is encrypted and then hex-encoded, so the request carries only hex
            // strings. The same mCrypt instance decrypts the server's reply.
            String username = MCrypt.bytesToHex(mCrypt.encrypt(user_mobile.getText().toString()));
            String password = MCrypt.bytesToHex(mCrypt.encrypt(user_password.getText().toString()));

            String device_id      = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            String fcm_token      = MCrypt.bytesToHex(mCrypt.encrypt(refreshedToken));
            String device_info    = MCrypt.bytesToHex(mCrypt.encrypt(db.getDeviceInfo()));
            // The manufacturer and the model are joined with one space before encryption.
            String modelInfo      = MCrypt.bytesToHex(mCrypt.encrypt(Build.MANUFACTURER + " " + Build.MODEL));

            if (CommomUtil.isNetworkConnected(this)) {
                // On API 30 (R) and above, the call goes ahead without a permission check. Below
                // that, it is sent only when CheckallPermissionS returns true; otherwise no
                // progress wheel is shown and nothing is sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//30
                    CommomUtil.ShowProgressWheel(LoginActivity.this);
                    cllLoginApi(username,password,device_id,fcm_token,device_info,modelInfo);
                } else {
                    if(CommomUtil.CheckallPermissionS(this)) {
                        CommomUtil.ShowProgressWheel(LoginActivity.this);
                        cllLoginApi(username,password,device_id,fcm_token,device_info,modelInfo);
                    }
                }
            } else {
                CommomUtil.ShowLongToast(this,"Please Check Internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public void forgotPassword(View view) {
        startActivity(new Intent(getApplicationContext(), ForgotPasswordActivity.class));
    }
    /**
     * All six arguments are the encrypted hex strings built in submitSignIn.
     */
    public void cllLoginApi(String userName,String password,String device_id,String fcm_token,String device_info,String modelInfo){
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient.getInstance().getApi().userLogin(userName,password,device_id,fcm_token,device_info,modelInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // enqueue sends the request on a background thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the dialogs and toasts below may be shown directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The wheel is hidden before parsing so it is cleared on every outcome of the
                // response.
                CommomUtil.HideProgressWheel();
                try {
                    // For a non-success HTTP status, Retrofit leaves body() null, so the call
                    // throws and the outer catch shows the exception in a dialog.
                    String result = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray subArray = new JSONArray(result);
                    // Only the first element of the decrypted JSON array is read.
                    JSONObject jsonObject = subArray.getJSONObject(0);

                    Boolean success = jsonObject.getBoolean("RESPONSE");
                    if (success) {
                        try {
                            JSONObject object = jsonObject.getJSONObject("RESPONSE_MSG");
                            JSONObject User = object.getJSONObject("User");
                            JSONObject Group = object.getJSONObject("Group");
                            // The order of additions fixes the position of each field in the
                            // record passed to setUserInfo; index 10 holds the encrypted hex
                            // password from this request, not a value from the response.
                            List<String> userInfo = new ArrayList<>();
                            userInfo.add(User.getString("id"));
                            userInfo.add(User.getString("username"));
                            userInfo.add(User.getString("membership_plan_id"));
                            userInfo.add(User.getString("user_parent_id"));
                            userInfo.add(User.getString("email"));
                            userInfo.add(User.getString("name"));
                            userInfo.add(User.getString("firm_name"));
                            userInfo.add(User.getString("icon"));
                            userInfo.add(User.getString("pos_key"));
                            userInfo.add(User.getString("mobile"));
                            userInfo.add(password);

                            userInfo.add(User.getString("currency"));
                            userInfo.add(Group.getString("is_sales_mngr"));
                            userInfo.add(User.getString("address"));
                            userInfo.add(User.getString("is_pos_user"));
                            userInfo.add(User.getString("active_status"));
                            userInfo.add(User.getString("activation_request_status"));
                            userInfo.add(User.getString("pos_status"));
                            userInfo.add(User.getString("wallet_code"));
                            userInfo.add(User.getString("customer_status"));
                            // The token, printer mode and mode are saved, and navigation happens,
                            // only when setUserInfo returns true; otherwise the login screen stays
                            // as it is.
                            if (db.setUserInfo(userInfo)) {
                                myPreferences.setLivekey(jsonObject.getString("USER_TOKEN"));
                                // Index 15 is the position active_status takes in the list built
                                // above. A value of "1" selects printer mode "1"; anything else
                                // selects "2".
                                if (db.getUserInfo().get(15).equals("1")) {
                                    db.setPrinterMode("1");
                                } else {
                                    db.setPrinterMode("2");
                                }
                                db.setMode("2");
                                Intent i = new Intent(getApplicationContext(), PosConfigActivity.class);
                                // The syncFrom extra tells PosConfigActivity that it was opened
                                // from the login flow.
                                i.putExtra("syncFrom", "login");
                                startActivity(i);
                                finish();
                            }
                        } catch (Exception e) {
                            // If even the toast fails, the nested catch falls back to a dialog
                            // showing the second exception.
                            try {
                                Toast.makeText(getApplicationContext(), "Error :- "+e, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                                alert.setMessage(""+e1);
                                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                alert.create().show();
                            }

                        }
                    } else {
                        // Only the presence of the REDIRECT key is checked, not its value.
                        if (jsonObject.has("REDIRECT")) {
                            try {
                                Intent i = new Intent(getApplicationContext(), PhoneVerifyActivity.class);
                                // The encrypted values are forwarded so the verify screen can
                                // repeat the request. This activity is not finished, so Back
                                // returns here. The mobile extra is the plain number, taken from
                                // the MOBILE key when present or else from the input field.
                                i.putExtra("username", userName);
                                i.putExtra("password", password);
                                i.putExtra("deviceid", device_id);
                                i.putExtra("fcmtoken", fcm_token);
                                i.putExtra("deviceinfo", device_info);
                                i.putExtra("from", "login");
                                i.putExtra("mobile",(jsonObject.has("MOBILE")?jsonObject.getString("MOBILE"):user_mobile.getText().toString()));
                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                            // On this path RESPONSE_MSG is read as a string, while the success
                            // path reads it as an object.
                            alert.setMessage(jsonObject.getString("RESPONSE_MSG"));
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.create().show();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
                    alert.setMessage(""+e);
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.create().show();
                }

            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });

    }
}
