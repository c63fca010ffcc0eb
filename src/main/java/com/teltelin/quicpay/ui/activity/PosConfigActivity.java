/*
 * Downloads a POS device's setup data as a chain of asynchronous Retrofit calls: configuration,
 * operator denominations, customer operators, credit balance, VMN list, system bank, app config,
 * app media and language list. Each step is started from the previous call's onResponse once that
 * reply has been accepted. Requests carry the device id, encrypted with MCrypt and hex-encoded,
 * together with the stored live key, and most replies are decrypted before being parsed and
 * written through DatabaseHandler. Several failed steps reveal a load_ button, and the public
 * methods that take a View re-enter the chain at a chosen step. A separate pin path uploads used
 * pin serials, downloads pin orders into table_pins inside a transaction, and then closes the
 * screen, opening MainActivity when the syncFrom extra is "login". A CSV path fills the same table
 * on AsyncTask threads.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.MainActivity;
import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All state lives in fields shared by the Retrofit callbacks and the inner tasks: the views looked
 * up once in inIt, db and mCrypt used by every step, and fromSync, which is checked before each
 * finish that follows the pin and order steps.
 */
public class PosConfigActivity extends AppCompatActivity {
    /**
     * Each checkbox is ticked when its step stores data. Nothing in this class unticks them, so a
     * rerun step keeps the tick from an earlier success.
     */
    CheckBox basic_checkbox,operator_checkbox,
            customer_operator_checkbox,balance_checkbox,vmn_checkbox,download_pins_checkbox;
    /**
     * Retry buttons that become visible after a step fails. Every setVisibility call in this class
     * sets VISIBLE, so once a button is shown it stays shown for the life of the screen.
     */
    Button load_basic,load_operator,load_customer_operator,load_balance,load_vmn,load_pins;
    /**
     * Opened with the application context and used both from main-thread callbacks and from
     * PrintCVSContent's background thread. Its progressbar field is the dialog that
     * PrintCVSContent drives.
     */
    DatabaseHandler db;
    /**
     * Encrypts outgoing values, which MCrypt.bytesToHex then turns into hex text. It also decrypts
     * reply bodies and the individual serial, pin and print fields of downloaded pins.
     */
    MCrypt mCrypt;
    /**
     * fromSync holds the "syncFrom" extra. ORDER_ID and no_of_record are set by
     * callPOSDownloadPins and later read by the CSV import's progress title.
     */
    String fromSync ="",downloadcsvFileUrl ="",
            ORDER_ID = "",no_of_record="";
    /**
     * Supplies the live key, which is sent as the second argument of every device-bound request.
     */
    private MyPreferences myPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_config);
        Window window = this.getWindow();
        // Android applies setStatusBarColor only when system bar backgrounds are drawn and the
        // translucent status flag is cleared, which is why these two flags come first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        inIt();
    }
    /**
     * Binds views and helpers, records the launch source, and starts the first step when a network
     * is available. Without a network the user sees a toast and no request is made.
     */
    private void inIt() {
        mCrypt = new MCrypt(getApplicationContext());
        myPreferences = new MyPreferences(this);
        db = new DatabaseHandler(getApplicationContext());
        basic_checkbox =findViewById(R.id.basic_checkbox);
        operator_checkbox = findViewById(R.id.operator_checkbox);
        load_basic =findViewById(R.id.load_basic);
        load_operator =findViewById(R.id.load_operator);
        customer_operator_checkbox = findViewById(R.id.customer_operator_checkbox);
        load_customer_operator =findViewById(R.id.load_customer_operator);
        balance_checkbox =findViewById(R.id.balance_checkbox);
        load_balance =findViewById(R.id.load_balance);
        vmn_checkbox =findViewById(R.id.vmn_checkbox);
        download_pins_checkbox =findViewById(R.id.download_pins_checkbox);
        load_pins =findViewById(R.id.load_pins);
        load_vmn =findViewById(R.id.load_vmn);
        // The extra is stored as given. Every later navigation compares it with "login" to decide
        // whether MainActivity is opened before finishing.
        if (getIntent() != null){
            fromSync =getIntent().getStringExtra("syncFrom");
        }
        try {
            // Encrypting and hex-encoding the raw device id gives the form the server calls
            // expect. The same expression is rebuilt before every chained call rather than kept in
            // a field.
            String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(PosConfigActivity.this)){
                CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                cllConfigApi(device_id,myPreferences.getLivekey());
            }else {
                CommomUtil.ShowLongToast(PosConfigActivity.this,"Please Check Internet connection");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * First step. It fetches configuration for the device and stores the decrypted reply through
     * db.setConfig. On success it moves to cllOperatorDenominationApi; otherwise it offers
     * load_basic. The wheel shown by the caller is hidden in both callbacks.
     */
    public void cllConfigApi(String encrypted_device,String api_key){
        Call<ResponseBody> call = null;
        try {
            // Building the call can throw; the catch shows a toast and hides the wheel that the
            // caller displayed.
            call = RetrofitClient
                    .getInstance().getApi().getConfigdata(encrypted_device, api_key);
        }catch (Exception e){
            Toast.makeText(PosConfigActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }

        // Retrofit's enqueue runs the request off the main thread and delivers both callbacks on
        // Android's main thread, so the views and dialogs below are touched directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    // Retrofit gives a null body for a non-2xx reply. The resulting exception is
                    // printed and reveals load_basic, as a network failure does.
                    String decrypted = new String(mCrypt.decrypt(response.body().string()));
                    // The boolean from setConfig decides the branch: true continues the chain,
                    // false shows a dialog.
                    if (db.setConfig(decrypted)){
                        basic_checkbox.setChecked(true);
                        // continue the setup chain with the operator denominations
                        try {
                            // device_id is recomputed rather than reusing the encrypted_device
                            // argument, and it is passed as the first argument, with the live key
                            // as the second.
                            String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                            if (CommomUtil.isNetworkConnected(getApplicationContext())){
                                CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                                cllOperatorDenominationApi(device_id,myPreferences.getLivekey());
                            }else {
                                CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else {
                        // On a rejected config, load_basic appears only after the user presses Ok
                        // on this dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(PosConfigActivity.this);
                        builder.setMessage("Something went wrong with data config");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                load_basic.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }


                }catch (Exception e){
                    // A decrypt, read or storage exception reveals load_basic at once, with no
                    // dialog.
                    load_basic.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                CommomUtil.HideProgressWheel();
                // A network failure also reveals load_basic. The toast text is "t" followed by the
                // throwable's toString, for example "tjava.net.UnknownHostException: ...".
                load_basic.setVisibility(View.VISIBLE);
                Toast.makeText(PosConfigActivity.this, "t"+t, Toast.LENGTH_LONG).show();

            }
        });
    }
    /**
     * Second step. It stores operator denominations through db.setOperatorNew, ticks
     * operator_checkbox and moves on to the customer-operator step. A false result shows the
     * dialog whose Ok reveals load_operator.
     */
    public void cllOperatorDenominationApi(String encrypted_device,String api_key){
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient
                    .getInstance().getApi().getOperatorDenominationdata(encrypted_device, api_key);
        }catch (Exception e){
            Toast.makeText(PosConfigActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    String decrypted = new String(mCrypt.decrypt(response.body().string()));
                    if (db.setOperatorNew(decrypted)){
                        operator_checkbox.setChecked(true);
                        try {
                            // The device id is encrypted afresh from db.deviceId() instead of
                            // reusing the encrypted_device argument.
                            String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                            if (CommomUtil.isNetworkConnected(getApplicationContext())){
                                CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                                cllCustomerOperatorDenominationApi(device_id,myPreferences.getLivekey());
                            }else {
                                CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PosConfigActivity.this);
                        builder.setMessage("Something went wrong with data config");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                load_operator.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }


                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure hides the wheel and shows the toast, but load_operator stays
                // as it was.
                CommomUtil.HideProgressWheel();
                Toast.makeText(PosConfigActivity.this, "t"+t, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Third step. The decrypted reply is a JSON array whose first object has RESPONSE as the
     * string "true" and RESPONSE_MSG as an array of entries. Each entry holds a User object plus
     * Operator and UserDevices arrays. Customer rows and operator rows are rebuilt from these
     * entries, and the chain then moves to the balance step.
     */
    public void cllCustomerOperatorDenominationApi(String encrypted_device,String api_key){
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient
                    .getInstance().getApi().getCustomerOperatorDenominationdata(encrypted_device, api_key);
        }catch (Exception e){
            Toast.makeText(PosConfigActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    String decrypted = new String(mCrypt.decrypt(response.body().string()));
                    try {
                        JSONArray jsonArray = new JSONArray(decrypted);
                        // getJSONObject(0) throws JSONException on an empty array, which the inner
                        // catch prints; the chain stops there.
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // The string comparison is exact, so a RESPONSE of "TRUE" or "True" takes
                        // the dialog branch.
                        if (jsonObject.getString("RESPONSE").equals("true")){
                            // Both tables are cleared before any entry is read. If RESPONSE_MSG is
                            // empty they stay empty and the checkbox stays unticked, yet the chain
                            // still moves on to the balance step.
                            db.delete_cus_info();
                            db.delete_operator();
                            JSONArray jsonArray1 = jsonObject.getJSONArray("RESPONSE_MSG");
                            for (int i = 0;i<jsonArray1.length();i++){
                                JSONObject jsonObject2 = jsonArray1.getJSONObject(i);
                                JSONObject jsonObject1 = jsonObject2.getJSONObject("User");
                                // A positional list of eight User fields, starting with id and
                                // ending with membership_plan_id, is handed to setCustomerInfo in
                                // this fixed order.
                                List<String> list = new ArrayList<>();
                                list.add(jsonObject1.getString("id"));
                                list.add(jsonObject1.getString("username"));
                                list.add(jsonObject1.getString("name"));
                                list.add(jsonObject1.getString("firm_name"));
                                list.add(jsonObject1.getString("mobile"));
                                list.add(jsonObject1.getString("email"));
                                list.add(jsonObject1.getString("pos_key"));
                                list.add(jsonObject1.getString("membership_plan_id"));
                                db.setCustomerInfo(list);
                                // Each row links the User id to the Operator and UserDevices
                                // arrays, which are stored as their JSON text by string
                                // concatenation. An Operator array of two objects, for example,
                                // becomes the text "[{...},{...}]".
                                List<String> customerOperator = new ArrayList<>();
                                customerOperator.add(jsonObject1.getString("id")+"");
                                customerOperator.add(jsonObject2.getJSONArray("Operator")+"");
                                customerOperator.add(jsonObject2.getJSONArray("UserDevices")+"");
                                db.setOperator(customerOperator);
                                // The tick happens inside the loop, so one stored entry is enough
                                // to tick the checkbox.
                                customer_operator_checkbox.setChecked(true);
                            }
                            try {
                                String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                                if (CommomUtil.isNetworkConnected(getApplicationContext())){
                                    CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                                    callgetuserBalance(device_id,myPreferences.getLivekey());
                                }else {
                                    CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PosConfigActivity.this);
                            builder.setMessage("Something went wrong with data config");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    load_customer_operator.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(PosConfigActivity.this, "t"+t, Toast.LENGTH_LONG).show();

            }
        });
    }
    /**
     * Fourth step. RESPONSE is compared as the string "true" and RESPONSE_MSG carries the balance
     * passed to db.setCreditBalance. On success the chain moves to callgetVMN.
     */
    public void callgetuserBalance(String encrypted_device,String api_key){
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient
                    .getInstance().getApi().getuserBalance(encrypted_device, api_key);
        }catch (Exception e){
            Toast.makeText(PosConfigActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    String decrypted = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray jsonArray = new JSONArray(decrypted);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.getString("RESPONSE").equals("true")) {
                        String balance_d = jsonObject.getString("RESPONSE_MSG");
                        if (db.setCreditBalance(balance_d)) {
                            balance_checkbox.setChecked(true);
                            try {
                                String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                                if (CommomUtil.isNetworkConnected(getApplicationContext())){
                                    CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                                    callgetVMN(device_id,myPreferences.getLivekey());
                                }else {
                                    CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        } else {
                            // When storing the balance fails, the dialog shows the server's
                            // RESPONSE_MSG text instead of a fixed message.
                            AlertDialog.Builder builder = new AlertDialog.Builder(PosConfigActivity.this);
                            builder.setMessage(jsonObject.getString("RESPONSE_MSG"));
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    load_balance.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }else {
                        // A RESPONSE other than "true" gets the fixed message. Both dialogs reveal
                        // load_balance when Ok is pressed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(PosConfigActivity.this);
                        builder.setMessage("Something went wrong with data config");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                load_balance.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                } catch (Exception e) {
                    // A decrypt or JSON error is only printed, so the chain stops with the wheel
                    // already hidden.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(PosConfigActivity.this, "t"+t, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Fifth step. It replaces the stored VMN list with RESPONSE_MSG, writing each row as id, vmn,
     * message_variable, mobile_variable and a default flag, and then moves on to cllSystemBankApi.
     */
    public void callgetVMN(String encrypted_device,String api_key){
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient
                    .getInstance().getApi().getVmnList(encrypted_device, api_key);
        }catch (Exception e){
            Toast.makeText(PosConfigActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    String decrypted = new String(mCrypt.decrypt(response.body().string()));
                    try {
                        JSONArray jsonArray = new JSONArray(decrypted);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if (jsonObject.getString("RESPONSE").equals("true")){
                            JSONArray array = jsonObject.getJSONArray("RESPONSE_MSG");
                            // All old rows are deleted before the first new row is written. A JSON
                            // error in a later entry therefore leaves only the entries read before
                            // it.
                            db.deleteVMN();
                            for (int i = 0;i<array.length();i++){
                                JSONObject jsonObject1 = array.getJSONObject(i);
                                List<String> list = new ArrayList<>();
                                list.add(jsonObject1.getString("id"));
                                list.add(jsonObject1.getString("vmn"));
                                list.add(jsonObject1.getString("message_variable"));
                                list.add(jsonObject1.getString("mobile_variable"));
                                // the first VMN is marked as the default one
                                if (i == 0){
                                    list.add("1");
                                }else {
                                    list.add("0");
                                }
                                // For a reply of three VMNs the flags written are 1, 0, 0. A
                                // failed insert shows its own dialog but the loop carries on, so
                                // several dialogs can stack up.
                                if (db.setVmn(list)){
                                    vmn_checkbox.setChecked(true);
                                }else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PosConfigActivity.this);
                                    builder.setMessage("Something went wrong with data config");
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            load_vmn.setVisibility(View.VISIBLE);
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                            // This step runs after the loop whatever the individual setVmn calls
                            // returned, so the bank step follows even when some rows failed.
                            try {
                                String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                                if (CommomUtil.isNetworkConnected(PosConfigActivity.this)){
                                    CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                                    cllSystemBankApi(device_id,myPreferences.getLivekey());
                                }else {
                                    CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PosConfigActivity.this);
                            builder.setMessage("Something went wrong with data config");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    load_vmn.setVisibility(View.VISIBLE);
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(PosConfigActivity.this, "t"+t, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * First call of the pin path. It sends the encrypted used-pin serials. When the reply's
     * RESPONSE is boolean true, it deletes each used pin and then clears with DeletePinTableApp.
     * In either case it goes on to request pin orders.
     */
    public void callPOSUpdatePinsStatus(String encrypted_device_id, String api_key, String encrypted_pin_status){
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient
                    .getInstance().getApi().updateLocalPinStock(encrypted_device_id, api_key, encrypted_pin_status);
        }catch (Exception e){
            Toast.makeText(PosConfigActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    String decrypted = new String(mCrypt.decrypt(response.body().string()));
                        JSONArray jsonArray = new JSONArray(decrypted);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // getBoolean is used here, unlike the string comparison in the setup
                        // steps. Android's JSONObject.getBoolean also accepts the strings "true"
                        // and "false", ignoring case.
                        if (jsonObject.getBoolean("RESPONSE")) {
                            List<String> used_pin_list = db.getUsedPinSerialList();
                            // With an empty used-pin list nothing is deleted one by one, and
                            // DeletePinTableApp still runs.
                            if (used_pin_list.size()>0){
                                for (int i = 0;i<used_pin_list.size();i++){
                                    db.deleteSoldPin(used_pin_list.get(i));
                                }
                            }
                            db.DeletePinTableApp();
                        }
                        // The order download follows even when RESPONSE is false, in which case
                        // the old pins are left in place.
                        try {
                            String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                            if (CommomUtil.isNetworkConnected(getApplicationContext())){
                                CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                                // The order status sent is the text "1", encrypted and hex-encoded
                                // like the device id.
                                callPOSDownloadPins(device_id,myPreferences.getLivekey(),MCrypt.bytesToHex(mCrypt.encrypt("1")));
                            }else {
                                CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(PosConfigActivity.this, "t"+t, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Reads the first object of the decrypted array. Its ORDER array has one entry per order, each
     * with a boolean RESPONSE, ORDER_ID, NO_OF_RECORD and pins_data. Pins are inserted into
     * table_pins with their serial, pin and print values decrypted and their status set to
     * "fresh", and the screen then closes.
     */
    public void callPOSDownloadPins(String encrypted_device_id, String api_key, String encrypt_order_status){
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient
                    .getInstance().getApi().posDownloadOrder(encrypted_device_id, api_key, encrypt_order_status);
        }catch (Exception e){
            Toast.makeText(PosConfigActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }


        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // Unlike the setup callbacks, this one does not hide the wheel up front; each
                // branch below hides it itself.
                try {
                    String decrypted = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray JArray = new JSONArray(decrypted);
                    JSONObject json_data = JArray.getJSONObject(0);
                    // A reply without an ORDER key closes the screen and logs RESPONSE_MSG under
                    // the "pins status" tag.
                    if (json_data.has("ORDER")) {
                        JSONArray jsonArray = json_data.getJSONArray("ORDER");
                        for (int k= 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(k);
                            boolean order_status = jsonObject.getBoolean("RESPONSE");
                            if (order_status){
                                // counts this order's inserted pins
                                int record_count = 0;
                                // Both fields are overwritten for each accepted order, so after
                                // the loop they hold the values of the last accepted order.
                                ORDER_ID = jsonObject.getString("ORDER_ID");
                                no_of_record = jsonObject.getString("NO_OF_RECORD");
                                JSONArray array = jsonObject.getJSONArray("pins_data");
                                SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                                // All pins of one order are inserted inside one transaction and
                                // committed together by setTransactionSuccessful followed by
                                // endTransaction; a failing pin ends it uncommitted.
                                sqLiteDatabase.beginTransaction();
                                try {
                                    // One ContentValues object is reused for every pin. Each pin
                                    // sets all nine keys, so no value carries over from the
                                    // previous pin.
                                    ContentValues contentValues = new ContentValues();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject1 = array.getJSONObject(i);
                                        String PinId = jsonObject1.getString("PinId");
                                        String SerialNumber = jsonObject1.getString("SerialNumber");
                                        String PinNumber = jsonObject1.getString("PinNumber");
                                        String Amount = jsonObject1.getString("Amount");
                                        String OPID = jsonObject1.getString("OPID");
                                        String Batch = jsonObject1.getString("Batch");
                                        String Validity = jsonObject1.getString("Validity");
                                        String PinPrint = jsonObject1.getString("PinPrint");
                                        String decrypted_serialNumber = new String(mCrypt.decrypt(jsonObject1.getString("SerialNumber")));
                                        String decrypted_PinNumber = new String(mCrypt.decrypt(jsonObject1.getString("PinNumber")));
                                        String decrypted_PinPrint = new String(mCrypt.decrypt(jsonObject1.getString("PinPrint")));
                                        contentValues.put("pinid", PinId);
                                        contentValues.put("serial_number", decrypted_serialNumber);
                                        contentValues.put("pin_number", decrypted_PinNumber);
                                        contentValues.put("amount", Amount);
                                        contentValues.put("opid", OPID);
                                        contentValues.put("status", "fresh");
                                        contentValues.put("batch", Batch);
                                        contentValues.put("validity", Validity);
                                        contentValues.put("print_pin_number", decrypted_PinPrint);
                                        // record_count counts insert attempts.
                                        // SQLiteDatabase.insert reports a rejected row by
                                        // returning -1 rather than throwing, so a rejected row is
                                        // still counted.
                                        sqLiteDatabase.insert("table_pins", null, contentValues);
                                        record_count++;
                                    }
                                    sqLiteDatabase.setTransactionSuccessful();
                                } finally {
                                    sqLiteDatabase.endTransaction();
                                }
                                CommomUtil.HideProgressWheel();
                                download_pins_checkbox.setChecked(true);
                                // Worked case: with NO_OF_RECORD "50", 50 pins match and the
                                // screen closes. With 49 pins the 49 rows stay committed,
                                // load_pins is revealed and the pins dialog is shown. A
                                // non-numeric NO_OF_RECORD throws NumberFormatException, which the
                                // outer catch turns into closing the screen.
                                if (record_count == Integer.parseInt(no_of_record)){
                                    // When opened from login the screen hands over to
                                    // MainActivity; any other value of fromSync just finishes it.
                                    if (fromSync.equals("login")){
                                        startActivity(new Intent(getApplicationContext(),MainActivity.class));
                                        finish();
                                    }else {
                                        finish();
                                    }
                                }else {
                                    load_pins.setVisibility(View.VISIBLE);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PosConfigActivity.this);
                                    builder.setMessage("Something went wrong with pins config");
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }

                            }
                            else {
                                // An order whose RESPONSE is false closes the screen and shows
                                // "Sorry no order".
                                CommomUtil.HideProgressWheel();
                                if (fromSync.equals("login")){
                                    startActivity(new Intent(getApplicationContext(),MainActivity.class));
                                    finish();
                                }else {
                                    finish();
                                }
                                Toast.makeText(PosConfigActivity.this, "Sorry no order", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        CommomUtil.HideProgressWheel();
                        if (fromSync.equals("login")){
                            startActivity(new Intent(getApplicationContext(),MainActivity.class));
                            finish();
                        }else {
                            finish();
                        }
                        Log.d("pins status", json_data.getString("RESPONSE_MSG"));
                    }
                } catch (Exception e1) {
                    // Any decrypt, JSON or database error hides the wheel and closes the screen in
                    // the same way as a successful download.
                    CommomUtil.HideProgressWheel();
                    if (fromSync.equals("login")){
                        startActivity(new Intent(getApplicationContext(),MainActivity.class));
                        finish();
                    }else {
                        finish();
                    }
                    e1.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network failure leaves the screen open, hides the wheel and reveals no button.
                CommomUtil.HideProgressWheel();
                Toast.makeText(PosConfigActivity.this, "t"+t, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Inserts rows parsed from a downloaded CSV into table_pins on a background thread, inside one
     * transaction, while db.progressbar shows the running count. The column order is pinid,
     * serial, pin, amount, opid, batch, validity and print pin, and columns 1, 2 and 7 are
     * decrypted.
     */
    private class PrintCVSContent extends AsyncTask<Integer,Integer,Integer>
    {
        List<String[]> result;
        /**
         * The database handle and the ContentValues are created when the task is constructed and
         * are reused for every row.
         */
        SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        public PrintCVSContent(List<String[]> results){
            result = results;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // no_of_record is read from the field left by the most recent callPOSDownloadPins
            // reply, or stays "" if none arrived.
            db.progressbar.setTitle("Inserting Total Records"+no_of_record);
            db.progressbar.show();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            // Per-row exceptions are caught inside the loop, so a bad line is skipped and the
            // remaining rows still commit together.
            sqLiteDatabase.beginTransaction();
            String strContent = "";
            int record_count = 0;
            for (int i = 0; i < result.size(); i++){
                // the first line is the CSV header
                if (i>0){
                    String[] strPin = result.get(i);
                    strContent += strPin[0] + " " + strPin[1] +" "+ strPin[2] +"\n";
                    try {
                        // A line with fewer than eight comma-separated columns throws
                        // ArrayIndexOutOfBoundsException at one of these indexes. The catch turns
                        // it into a skipped row, for example for a line "12,abc".
                        String decrypted_serialNumber = new String(mCrypt.decrypt(strPin[1].trim()));
                        String decrypted_PinNumber = new String(mCrypt.decrypt(strPin[2].trim()));
                        String decrypted_PinPrint = new String(mCrypt.decrypt(strPin[7].trim()));
                        contentValues.put("pinid",strPin[0].trim());
                        contentValues.put("serial_number",decrypted_serialNumber);
                        contentValues.put("pin_number",decrypted_PinNumber);
                        contentValues.put("amount",strPin[3].trim());
                        contentValues.put("opid",strPin[4].trim());
                        contentValues.put("status","fresh");
                        contentValues.put("batch",strPin[5].trim());
                        contentValues.put("validity",strPin[6].trim());
                        contentValues.put("print_pin_number",decrypted_PinPrint);
                        sqLiteDatabase.insert("table_pins",null,contentValues);
                        record_count++;
                        // publishProgress passes the count to onProgressUpdate on the main thread;
                        // after the third good row the dialog reads "Inserted Records :3".
                        publishProgress(record_count);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // Commits every row that was inserted. The returned count leaves out the header and
            // any skipped lines.
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
            return record_count;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            db.progressbar.setTitle("Inserting Total Records"+no_of_record);
            db.progressbar.setMessage("Inserted Records :"+values[0]);
            db.progressbar.setProgress(values[0]);
            db.progressbar.show();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Dismisses the progress dialog, then shows the wheel when a network is available or a
            // toast when it is not.
            db.progressbar.dismiss();
            try {
                String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                if (CommomUtil.isNetworkConnected(getApplicationContext())){
                    CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                }else {
                    CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Fetches the CSV in the background and passes the parsed lines to a new PrintCVSContent task.
     * The fetch reads the address from downloadcsvFileUrl, not from the URL arguments given to
     * execute.
     */
    private class DownloadFilesTask extends AsyncTask<URL, Void, List<String[]>> {
       @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommomUtil.ShowProgressWheel(PosConfigActivity.this);
        }

        @Override
        protected List<String[]> doInBackground(URL... urls) {
             return downloadRemoteTextFileContent();
        }

        @Override
        protected void onPostExecute(List<String[]> results) {
           CommomUtil.HideProgressWheel();
           // downloadRemoteTextFileContent returns a list even when reading fails. An empty list
           // therefore still reaches PrintCVSContent, which then inserts nothing.
           if (results!= null){
              try {
                  String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                  if (CommomUtil.isNetworkConnected(getApplicationContext())){
                      CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                  }else {
                      CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
                  }
              }catch (Exception e){
                  e.printStackTrace();
              }
               // The insert task starts after this one finishes and receives the parsed lines
               // through its constructor.
               new PrintCVSContent(results).execute();
          }
        }
    }
    /**
     * Reads the file line by line and splits each line on commas with no quote handling.
     * String.split drops trailing empty fields, so "1,a,b,,," gives three tokens.
     */
    private List<String[]> downloadRemoteTextFileContent() {
        URL url = null;
        List<String[]> result = new ArrayList<>();
        try {
            url = new URL(downloadcsvFileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        URLConnection connection;
        try {
            connection = url.openConnection();
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                String[] tokens = line.split(",");
                result.add(tokens);
            }
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Reports an order's status to the server, with the ORDER_ID and status both encrypted and
     * hex-encoded. When the reply's RESPONSE is true and a pin object is given, its pins_data is
     * inserted as in callPOSDownloadPins. A count that matches that object's NO_OF_RECORD leads to
     * a second report.
     */
    public void callPOSOrderStatusUpdate(String encrypted_device_id,String api_key,String ORDER_ID,String status,JSONObject pin_jsonobject){
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient
                    .getInstance().getApi().posOrderStatusUpdate(encrypted_device_id, api_key,MCrypt.bytesToHex(mCrypt.encrypt(ORDER_ID)),MCrypt.bytesToHex(mCrypt.encrypt(status)));
        }catch (Exception e){
            Toast.makeText(PosConfigActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    String decrypted = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray array = new JSONArray(decrypted);
                    JSONObject jsonObject = array.getJSONObject(0);
                    // A RESPONSE of false ends the callback here with no message and no change to
                    // the wheel.
                    if (jsonObject.getBoolean("RESPONSE")){
                        // With no pin object, only an "Installed" status leads anywhere: the
                        // success dialog. Any other status ends silently.
                        if (pin_jsonobject != null){
                            JSONArray jsonArray = pin_jsonobject.getJSONArray("pins_data");
                            int record_count = 0;
                            // As in callPOSDownloadPins, all pins of the object are committed as
                            // one transaction.
                            SQLiteDatabase sqLiteDatabase = db.getWritableDatabase();
                            sqLiteDatabase.beginTransaction();
                            try {
                                ContentValues contentValues = new ContentValues();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    String PinId = jsonObject1.getString("PinId");
                                    String SerialNumber = jsonObject1.getString("SerialNumber");
                                    String PinNumber = jsonObject1.getString("PinNumber");
                                    String Amount = jsonObject1.getString("Amount");
                                    String OPID = jsonObject1.getString("OPID");
                                    String Batch = jsonObject1.getString("Batch");
                                    String Validity = jsonObject1.getString("Validity");
                                    String PinPrint = jsonObject1.getString("PinPrint");
                                    String decrypted_serialNumber = new String(mCrypt.decrypt(jsonObject1.getString("SerialNumber")));
                                    String decrypted_PinNumber = new String(mCrypt.decrypt(jsonObject1.getString("PinNumber")));
                                    String decrypted_PinPrint = new String(mCrypt.decrypt(jsonObject1.getString("PinPrint")));
                                    contentValues.put("pinid", PinId);
                                    contentValues.put("serial_number", decrypted_serialNumber);
                                    contentValues.put("pin_number", decrypted_PinNumber);
                                    contentValues.put("amount", Amount);
                                    contentValues.put("opid", OPID);
                                    contentValues.put("status", "fresh");
                                    contentValues.put("batch", Batch);
                                    contentValues.put("validity", Validity);
                                    contentValues.put("print_pin_number", decrypted_PinPrint);
                                    sqLiteDatabase.insert("table_pins", null, contentValues);
                                    record_count++;
                                }
                                sqLiteDatabase.setTransactionSuccessful();
                            } finally {
                                sqLiteDatabase.endTransaction();
                            }
                            CommomUtil.HideProgressWheel();
                            download_pins_checkbox.setChecked(true);
                            // The count is checked against pin_jsonobject's own NO_OF_RECORD.
                            if (record_count == Integer.parseInt(pin_jsonobject.getString("NO_OF_RECORD"))){
                                try {
                                    if (CommomUtil.isNetworkConnected(getApplicationContext())){
                                        CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                                        // The ORDER_ID parameter shadows the field, so this
                                        // order is the one reported. Passing null for the pin
                                        // object is what stops the recursion: the second call only
                                        // shows the "Order Saved Successfully" dialog.
                                        callPOSOrderStatusUpdate(encrypted_device_id,myPreferences.getLivekey(),ORDER_ID,"Installed",null);
                                    }else {
                                        CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }else {
                                // A count mismatch keeps the inserted rows and shows the pins
                                // dialog. It neither reveals load_pins nor reports the order.
                                AlertDialog.Builder builder = new AlertDialog.Builder(PosConfigActivity.this);
                                builder.setMessage("Something went wrong with pins config");
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }

                        }else {
                            // Pressing Ok on this dialog is what closes the screen, using the same
                            // login check as the pin download.
                            if (status.equals("Installed")){
                                CommomUtil.HideProgressWheel();
                                AlertDialog.Builder builder = new AlertDialog.Builder(PosConfigActivity.this);
                                builder.setMessage("Order Saved Successfully");
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (fromSync.equals("login")){
                                            startActivity(new Intent(getApplicationContext(),MainActivity.class));
                                            finish();
                                        }else {
                                            finish();
                                        }
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(PosConfigActivity.this, "t"+t, Toast.LENGTH_LONG).show();

            }
        });
    }
    /**
     * Closes the screen from a view click without running any step.
     */
    public void backPress(View view){
        finish();
    }
    /**
     * Restarts the whole chain at the config step. Each later load method enters at its own step
     * and continues to the end from there.
     */
    public void loadbasicConfig(View view){
        try {
            String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(PosConfigActivity.this)){
                CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                cllConfigApi(device_id,myPreferences.getLivekey());
            }else {
                CommomUtil.ShowLongToast(PosConfigActivity.this,"Please Check Internet connection");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Enters the chain at the operator step, so the configuration is not fetched again.
     */
    public void loadOperatorDenomination(View view){
        try {
            String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(getApplicationContext())){
                CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                cllOperatorDenominationApi(device_id,myPreferences.getLivekey());
            }else {
                CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Enters at the customer-operator step, which clears both customer tables and rebuilds them
     * from the reply.
     */
    public void loadCustomerOperator(View view){
        try {
            String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(getApplicationContext())){
                CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                cllCustomerOperatorDenominationApi(device_id,myPreferences.getLivekey());
            }else {
                CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Enters at the balance step, then continues through VMN, system bank, app config, media and
     * language list.
     */
    public void loadBalance(View view){
        try {
            String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(getApplicationContext())){
                CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                callgetuserBalance(device_id,myPreferences.getLivekey());
            }else {
                CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Enters at the VMN step. The existing VMN rows are deleted only after a reply with RESPONSE
     * "true" arrives.
     */
    public void loadVMN(View view){
        try {
            String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(getApplicationContext())){
                CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                callgetVMN(device_id,myPreferences.getLivekey());
            }else {
                CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Starts the pin path. The value from db.getUsedPinSerial is encrypted and hex-encoded before
     * callPOSUpdatePinsStatus sends it.
     */
    public void loadPins(View view){
        try {
            String device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(getApplicationContext())){
                CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                callPOSUpdatePinsStatus(device_id,myPreferences.getLivekey(),MCrypt.bytesToHex(mCrypt.encrypt(db.getUsedPinSerial())));
            }else {
                CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Seventh step. The reply body is cached as received, without decryption, under
     * CommomUtil.appConfigCacheKey, and a non-empty body chains to cllAppMedia.
     */
    public void cllAPPConfigApi(){
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient
                    .getInstance().getApi().getAppConfig();
        }catch (Exception e){
            Toast.makeText(PosConfigActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                try {
                    CommomUtil.HideProgressWheel();
                    String body = response.body().string();
                    // An empty body ends the chain with the wheel already hidden and no message.
                    if (!body.equals("")){
                        db.setAPICache(CommomUtil.appConfigCacheKey,body);
                        CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                        cllAppMedia();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(getApplicationContext(), "t"+t, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Eighth step. It caches the raw body under appMediaCacheKey and then requests the language
     * list.
     */
    public void cllAppMedia(){
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient
                    .getInstance().getApi().getAppMedia();
        }catch (Exception e){
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    String body = response.body().string();
                    if (!body.equals("")) {
                        db.setAPICache(CommomUtil.appMediaCacheKey,body);
                        try {
                            // Here the device id is sent as db.deviceId() returns it, not
                            // encrypted and hex-encoded as in the earlier steps.
                            String device_id = db.deviceId();
                            if (CommomUtil.isNetworkConnected(PosConfigActivity.this)){
                                CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                                cllLanguageListApi(device_id, myPreferences.getLivekey());
                            }else {
                                CommomUtil.ShowLongToast(PosConfigActivity.this, "Please check internet connection");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(getApplicationContext(), "t"+t, Toast.LENGTH_LONG).show();

            }
        });
    }
    /**
     * Sixth step. It caches the decrypted reply under appSystemBankKey when RESPONSE is true and
     * moves on to cllAPPConfigApi. A false RESPONSE skips the remaining steps and opens
     * MainActivity.
     */
    public void cllSystemBankApi(String encrypted_device,String api_key){
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient
                    .getInstance().getApi().getSystemBankdata(encrypted_device, api_key);
        }catch (Exception e){
            Toast.makeText(PosConfigActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    String decrypted = new String(mCrypt.decrypt(response.body().string()));
                    // An empty decrypted reply stops the chain here, with the wheel hidden and the
                    // screen left open.
                    if (!decrypted.equals("")){
                        JSONArray jsonArray = new JSONArray(decrypted);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        if (jsonObject.getBoolean("RESPONSE")){
                            db.setAPICache(CommomUtil.appSystemBankKey,decrypted);
                            try {
                                if (CommomUtil.isNetworkConnected(getApplicationContext())){
                                    CommomUtil.ShowProgressWheel(PosConfigActivity.this);
                                    cllAPPConfigApi();
                                }else {
                                    CommomUtil.ShowLongToast(PosConfigActivity.this, "Please Check Internet connection");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else {
                            try {
                                // Both branches open MainActivity and finish, so fromSync does not
                                // change the outcome at this point.
                                if (fromSync.equals("login")){
                                    startActivity(new Intent(getApplicationContext(),MainActivity.class));
                                    finish();
                                }else {
                                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                    finish();
                                }

                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(PosConfigActivity.this, "t"+t, Toast.LENGTH_LONG).show();

            }
        });
    }
    /**
     * Last step. It caches the decrypted list under appLanguageListCacheKey and then opens
     * MainActivity whatever fromSync holds. An empty decrypted reply leaves the screen open
     * instead.
     */
    public void cllLanguageListApi(String device_id,String key){
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient
                    .getInstance().getApi().getLanguageList(device_id,key);
        }catch (Exception e){
            // The error toast here takes its text from the api_error_message string resource
            // rather than a literal.
            Toast.makeText(PosConfigActivity.this, getString(R.string.api_error_message), Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // The wheel is hidden inside the try, before the body is read, so a read or
                // decrypt error still leaves it hidden.
                try {
                    CommomUtil.HideProgressWheel();
                    String body = response.body().string();
                    String decrypted = new String(mCrypt.decrypt(body));
                    if (!decrypted.equals("")){
                        db.setAPICache(CommomUtil.appLanguageListCacheKey,decrypted);
                        try {
                            if (fromSync.equals("login")){
                                startActivity(new Intent(getApplicationContext(),MainActivity.class));
                                finish();
                            }else {
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                finish();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(getApplicationContext(), "t"+t, Toast.LENGTH_LONG).show();

            }
        });
    }
}
