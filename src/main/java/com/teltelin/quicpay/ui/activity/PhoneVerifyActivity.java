/*
 * Runs the OTP step of a login. While the screen is created it registers a receiver for SMS
 * Retriever broadcasts and starts the retriever, so an incoming message comes back through
 * onOtpReceived and its code is written into the OTP field. Submitting sends the login details
 * from the launching intent, plus the encrypted OTP, to the server. It then decrypts the reply,
 * stores the user record in the local database, saves the token and opens the POS configuration
 * screen. Resend posts the encrypted mobile number from the intent instead. The receiver is
 * registered on the application context in inIt and must be unregistered from that same context in
 * onDestroy.
 */
package com.teltelin.quicpay.ui.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.interfaces.OtpReceivedInterface;
import com.teltelin.quicpay.ui.receiver.SmsBroadcastReceiver;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneVerifyActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        OtpReceivedInterface, GoogleApiClient.OnConnectionFailedListener {

    MCrypt mCrypt;
    SmsBroadcastReceiver mSmsBroadcastReceiver;
    private MyPreferences myPreferences;
    EditText inputOtp;
    DatabaseHandler db;
    /**
     * Request code that getHintPhoneNumber passes to startIntentSenderForResult and that
     * onActivityResult matches against; the two uses must keep the same value.
     */
    private int RESOLVE_HINT = 2;
    /**
     * Built with enableAutoManage, so the activity's lifecycle drives its connection;
     * getHintPhoneNumber uses it to build the phone-number hint picker intent.
     */
    GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);
        Window window = getWindow();

        // setStatusBarColor only takes effect when the window draws the system bar background and
        // the translucent status flag is cleared, so both flag changes come before the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));


        // Bound before inIt because the receiver registered there can deliver an OTP, and
        // getOtpFromMessage writes it into this field.
        inputOtp = findViewById(R.id.otpet);
        inIt();

    }

    /**
     * Creates the helpers and wires the receiver's listener to this activity before registering
     * it, so any broadcast that arrives already has a listener. Only then does it start the
     * retriever.
     */
    private void inIt() {
        mCrypt = new MCrypt(getApplicationContext());
        myPreferences = new MyPreferences(PhoneVerifyActivity.this);
        db = new DatabaseHandler(getApplicationContext());
        mSmsBroadcastReceiver = new SmsBroadcastReceiver();
        // Passing this activity to enableAutoManage as both owner and failure listener routes
        // connection errors to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(Auth.CREDENTIALS_API)
                .build();
        mSmsBroadcastReceiver.setOnOtpListeners(PhoneVerifyActivity.this);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // targetSdk 34+: a receiver of a non-system broadcast (this one is from Play services) must be flagged
            getApplicationContext().registerReceiver(mSmsBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(mSmsBroadcastReceiver, intentFilter);
        }
        startSMSListener();

    }

    /**
     * Closes the screen without submitting. onDestroy still runs and unregisters the receiver.
     */
    public void backPress(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // The receiver was registered on the application context in inIt, so it has to be
        // unregistered from that same context.
        super.onDestroy();
        // remove brodcast reciever
        getApplicationContext().unregisterReceiver(mSmsBroadcastReceiver);
    }

    public void submitverify(View view) {


        // Acts only when the launching intent's "from" extra equals "login". Objects.equals
        // handles a missing extra without throwing, and any other value makes the tap do nothing.
        if (getIntent() != null && Objects.equals(getIntent().getStringExtra("from"), "login")) {
            try {

                String username = getIntent().getStringExtra("username");
                String password = getIntent().getStringExtra("password");
                String userDeviceId = getIntent().getStringExtra("deviceid");
                String userFcmToken = getIntent().getStringExtra("fcmtoken");
                String deviceInfo = getIntent().getStringExtra("deviceinfo");
                // The device label is built locally from manufacturer and model, for example
                // "Acme" and "X1" give "Acme X1", then encrypted and hex-encoded.
                String userDeviceInfo = MCrypt.bytesToHex(mCrypt.encrypt(Build.MANUFACTURER + " " + Build.MODEL));
                // The check runs on the untrimmed text, so only a completely empty field is
                // rejected here.
                if (inputOtp.getText().toString().equals("")) {
                    Toast.makeText(PhoneVerifyActivity.this, "Please Enter OTP", Toast.LENGTH_SHORT).show();
                    return;
                }
                String otp = inputOtp.getText().toString().trim();
                // The OTP is encrypted and hex-encoded in the same way as the device label before
                // it is sent.
                String userOtpEncrypted = MCrypt.bytesToHex(mCrypt.encrypt(inputOtp.getText().toString()));
                // Send otp for login
                if (CommomUtil.isNetworkConnected(PhoneVerifyActivity.this)) {
                    // The wheel shown here is hidden in both the onResponse and onFailure
                    // callbacks of cllLoginApi.
                    CommomUtil.ShowProgressWheel(PhoneVerifyActivity.this);

                    cllLoginApi(username, password, userDeviceId, userFcmToken, deviceInfo, userOtpEncrypted, userDeviceInfo);
                } else {
                    CommomUtil.ShowLongToast(PhoneVerifyActivity.this, "Please Check Internet connection");
                }
            } catch (Exception e) {
                // An exception here, for example from encryption, is only logged. If it happens
                // before the wheel is shown, the user sees no feedback.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onOtpReceived(String otp) {

        // The receiver hands over the whole message text, and the digits are pulled out of it
        // below.
        getOtpFromMessage(otp);
    }

    @Override
    public void onOtpTimeout() {
        // The field is left as it is, so the user can still type the code or use resend.
        Toast.makeText(PhoneVerifyActivity.this, "Time out, please resend", Toast.LENGTH_LONG).show();

    }

    /**
     * Left empty; the interface requires these callbacks, and nothing here depends on the
     * connection state.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }


    /**
     * Finds the first run of six digits and writes the whole match into the field. For example,
     * "Your code is 482913" sets "482913". A longer run such as "12345678" gives its first six
     * digits, "123456". If no six-digit run is found, the field is left unchanged.
     */
    private void getOtpFromMessage(String message) {
        // This will match any 6 digit number in the message
        Pattern pattern = Pattern.compile("(|^)\\d{6}");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            inputOtp.setText(matcher.group(0));
        }
    }
    //  To initiate the SMS Autofill

    public void startSMSListener() {
        // Start the SMS Retriever. The Task<Void> will be successful if it was able
        // to start, and will error if there was an error starting.
        Task<Void> task = SmsRetriever.getClient(PhoneVerifyActivity.this).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // successfully started retriever.
            }
        });
        // If the retriever fails to start, no broadcast will come, so autofill doesn't happen and
        // the code must be typed by hand.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PhoneVerifyActivity.this, "Error", Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Builds a hint picker for phone numbers from mGoogleApiClient and launches it under
     * RESOLVE_HINT. The user's choice comes back in onActivityResult.
     */
    public void getHintPhoneNumber() {

        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(
                mGoogleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(),
                    RESOLVE_HINT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Obtain the phone number from the result
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the result only when it is the hint request, the user confirmed, and result data
        // is present; it then takes the chosen Credential from the extras.
        if (requestCode == RESOLVE_HINT && resultCode == RESULT_OK && data != null) {
            Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
        }
    }

    /**
     * Callers show the progress wheel before calling. The reply body is an encrypted string that
     * decrypts to a JSON array whose first object carries RESPONSE, RESPONSE_MSG and, on success,
     * USER_TOKEN.
     */
    public void cllLoginApi(String username, String password, String userDeviceId, String userFcmToken,
                            String deviceInfo, String userOtpEncrypted, String userDeviceInfo) {
        Call<ResponseBody> call;
        try {
            call = RetrofitClient.getInstance().getApi()
                    .userPhoneOtpVerify(username, password, userDeviceId, userFcmToken, deviceInfo,
                            userOtpEncrypted, userDeviceInfo);
        } catch (Exception e) {
            e.printStackTrace();
            call = null;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // stop wheel
                CommomUtil.HideProgressWheel();
                try {
                    String responce = response.body().string();
                    String respString = new String(mCrypt.decrypt(responce));
                    JSONArray respArr = new JSONArray(respString);
                    JSONObject object = respArr.getJSONObject(0);
                    // When RESPONSE is false, RESPONSE_MSG is read as a plain string and shown.
                    // When it is true, the same key holds an object with User and Group.
                    if (object.getBoolean("RESPONSE")) {

                        JSONObject respInfo = object.getJSONObject("RESPONSE_MSG");

                        JSONObject userObject = respInfo.getJSONObject("User");
                        JSONObject groupObject = respInfo.getJSONObject("Group");

                        // The insertion order defines the list indexes noted beside the fields.
                        // The read of index 15 below relies on active_status sitting at 15, so
                        // inserting a field shifts every later index. Index 10 is the password
                        // from the intent, not a server value, and index 12 comes from the Group
                        // object.
                        List<String> userData = new ArrayList<>();
                        userData.add(userObject.getString("id"));//0
                        userData.add(userObject.getString("username"));
                        userData.add(userObject.getString("membership_plan_id"));
                        userData.add(userObject.getString("user_parent_id"));
                        userData.add(userObject.getString("email"));//4
                        userData.add(userObject.getString("name"));
                        userData.add(userObject.getString("firm_name"));
                        userData.add(userObject.getString("icon"));
                        userData.add(userObject.getString("pos_key"));
                        userData.add(userObject.getString("mobile"));//9
                        userData.add(password);
                        userData.add(userObject.getString("currency"));
                        userData.add(groupObject.getString("is_sales_mngr"));
                        userData.add(userObject.getString("address"));//13
                        userData.add(userObject.getString("is_pos_user"));
                        userData.add(userObject.getString("active_status"));//15
                        userData.add(userObject.getString("activation_request_status"));
                        userData.add(userObject.getString("pos_status"));
                        userData.add(userObject.getString("wallet_code"));
                        userData.add(userObject.getString("customer_status"));//19

                        boolean isUserTableUpdated = db.setUserInfo(userData);
                        if (isUserTableUpdated) {
                            // The token is saved only after the user table write succeeds, so a
                            // failed write leaves the stored token untouched.
                            myPreferences.setLivekey(object.getString("USER_TOKEN"));

                            List<String> userInfo = db.getUserInfo();
                            // Reads back from the database rather than the parsed JSON. An
                            // active_status of "1" sets printer mode "1" and any other value sets
                            // "2", while mode is always set to "2".
                            if (userInfo.get(15).equals("1")) {// route according to status
                                db.setPrinterMode("1");
                            } else {
                                db.setPrinterMode("2");
                            }
                            db.setMode("2");

                            Intent intent = new Intent(getApplicationContext(), PosConfigActivity.class);
                            intent.putExtra("syncFrom", "login");
                            // CLEAR_TOP together with finish removes this screen, so Back from the
                            // configuration screen does not return to OTP entry.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                            finish();
                        } else {
                            CommomUtil.ShowLongToast(PhoneVerifyActivity.this, "Something went wrong please try again");
                        }
                    } else {
                        Toast.makeText(PhoneVerifyActivity.this, object.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing key, a failed decrypt, a non-array reply or an empty body all end
                    // up here with the same generic message.
                    CommomUtil.ShowLongToast(PhoneVerifyActivity.this, "Something went wrong please try again");
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // stop wheel
                CommomUtil.HideProgressWheel();
                // Shows the throwable's string form prefixed with "t".
                Toast.makeText(PhoneVerifyActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Uses the same encrypted JSON array format as the login call. Both branches show
     * RESPONSE_MSG, so success and refusal differ only in the server's text.
     */
    public void cllResendOtpApi(String userResendInfo) {
        Call<ResponseBody> call;
        try {
            call = RetrofitClient.getInstance().getApi()
                    .resendOtpRequest(userResendInfo);
        } catch (Exception e) {
            e.printStackTrace();
            call = null;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // stop wheel
                CommomUtil.HideProgressWheel();
                try {
                    String responce = response.body().string();
                    String respString = new String(mCrypt.decrypt(responce));
                    JSONArray respArr = new JSONArray(respString);
                    JSONObject object = respArr.getJSONObject(0);

                    if (object.getBoolean("RESPONSE")) {
                        Toast.makeText(PhoneVerifyActivity.this, object.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PhoneVerifyActivity.this, object.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse or decrypt failure is only logged; the wheel is already hidden, but
                    // the user sees no message.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(PhoneVerifyActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Takes the mobile number from the launching intent, encrypts and hex-encodes it, and sends it
     * only when a network is available. cllResendOtpApi hides the wheel in both of its callbacks.
     */
    public void resendOtp(View view) {
        try {
            String userMobile = getIntent().getStringExtra("mobile");
            String userMobileEncrypted = MCrypt.bytesToHex(mCrypt.encrypt(userMobile));

            if (CommomUtil.isNetworkConnected(PhoneVerifyActivity.this)) {
                CommomUtil.ShowProgressWheel(PhoneVerifyActivity.this);
                cllResendOtpApi(userMobileEncrypted);
            } else {
                CommomUtil.ShowLongToast(PhoneVerifyActivity.this, "Please Check Internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
