/*
 * Lets a user file a fund request against one of their own bank accounts and a system bank, view
 * past requests, and add or edit their own bank accounts. inIt wires the views, loads the user's
 * banks from the local database or the server, and fills the system bank spinner from a cached
 * JSON response. Each server call sends hex-encoded, MCrypt-encrypted values with the live key.
 * Each reply is decrypted into a JSON array whose first object holds RESPONSE and RESPONSE_MSG.
 * Spinners turn display names into ids through three HashMaps. The bank dialog, the picker result
 * and onResume share the bank_name, bank_id and branch_code fields.
 */
package com.teltelin.quicpay.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.adapter.FundRequestListAdapter;
import com.teltelin.quicpay.ui.model.fundRequestItems;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FundRequestActivity extends AppCompatActivity {
    /**
     * Each spinner shows names only. The matching id is looked up in bankHashmap or
     * systembankHashmap when an item is selected.
     */
    Spinner user_banker_spinner, system_banker_spinner;
    MCrypt mCrypt;
    DatabaseHandler db;
    TextView textapppin, txt_skip, tab_fr_form, tab_fr_report;
    EditText add_bank_name, credit, remark;
    Spinner bank_branch_spinner;
    Button btn_proceed, btn_add_bank;
    /**
     * These hold the record ids of the current spinner selections. They stay "" until an
     * onItemSelected callback runs while the matching map has entries, and they are sent encrypted
     * even when still "".
     */
    String userbankcodestr = "", systembankcodestr = "";
    /**
     * Holds the branch id chosen in the dialog's branch spinner. onActivityResult resets it to ""
     * whenever a new bank is picked, and the add path refuses to submit while it is "".
     */
    String branch_code = "";
    /**
     * Holds the bank form currently open. addBankDialog replaces it on each call, and the register
     * and edit callbacks dismiss whichever one is current when the server reports success.
     */
    Dialog addbankdialog;
    ListView fundrequestlistview;
    FundRequestListAdapter fundRequestListAdapter;
    /**
     * Holds the rows cached for the report list. The report tab fetches only while this list is
     * empty, and a successful new request clears it so the next visit reloads.
     */
    ArrayList<fundRequestItems> fundRequestItems = new ArrayList<>();
    /**
     * Maps the user's bank display name to its id, and RefreshPage rebuilds it from the database.
     * Two banks with the same name collapse into one entry, and the later row's id wins.
     */
    HashMap<String, String> bankHashmap = new HashMap<>();
    /**
     * Maps system BANKNAME to RECORDID, read once in inIt from the cached API response.
     */
    HashMap<String, String> systembankHashmap = new HashMap<>();
    /**
     * Holds the bank picked in BanksListActivity, or the bank loaded for editing. addBankDialog
     * does not reset these for the add path, so they carry over from earlier picks or edits.
     */
    String bank_name = "", bank_id = "";
    /**
     * Maps branch_address to branch id. GetBanksBranchData rebuilds it for the bank currently in
     * bank_id.
     */
    HashMap<String, String> branchHashmap = new HashMap<>();
    String parent;
    ArrayAdapter<String> adapter, branchadapter;
    TextView counter;
    private MyPreferences myPreferences;
    TextView btn_edit_bank;
    ScrollView fundrequest_form, bank_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_request);
        Window window = this.getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the translucent status flag is cleared, so both flags are set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        // Runs after setContentView, because every findViewById in inIt needs the inflated layout.
        inIt();
    }

    public void inIt() {
        // Creates the preferences, cipher and database helpers before anything else, because the
        // bank loading and every listener below use them.
        myPreferences = new MyPreferences(this);
        mCrypt = new MCrypt(this.getApplicationContext());
        db = new DatabaseHandler(this.getApplicationContext());
        TextView textView = findViewById(R.id.app_name);
        textView.setText(Html.fromHtml(getString(R.string.quickpay)));
        user_banker_spinner = findViewById(R.id.user_banker_spinner);
        system_banker_spinner = findViewById(R.id.system_banker_spinner);
        btn_proceed = findViewById(R.id.btn_proceed);
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates and submits the request first, then hides the soft keyboard through
                // the button's window token so the result dialog is not covered.
                addcredit(null);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                IBinder token = btn_proceed.getApplicationWindowToken();
                int flags = 0;
                imm.hideSoftInputFromWindow(token, flags);
            }
        });
        credit = findViewById(R.id.credit);
        remark = findViewById(R.id.remark);
        counter = findViewById(R.id.counter);
        // Shows the remark length out of 25. This code only displays the count; it neither trims
        // nor rejects longer text.
        counter.setText(remark.getText().length() + "/25");
        remark.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Recomputes the count on each edit. For example, typing "rent" shows 4/25.
                counter.setText(remark.getText().length() + "/25");
            }
        });
        fundrequest_form = findViewById(R.id.fundrequest_form);
        fundrequestlistview = findViewById(R.id.listview);
        fundRequestListAdapter = new FundRequestListAdapter(getApplicationContext());
        fundrequestlistview.setAdapter(fundRequestListAdapter);
        tab_fr_report = findViewById(R.id.tab_fr_report);

        tab_fr_form = findViewById(R.id.tab_fr_form);
        tab_fr_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the form, hides the report list, and moves the highlighted style from the
                // report tab to the form tab.
                fundrequest_form.setVisibility(View.VISIBLE);
                fundrequestlistview.setVisibility(View.GONE);
                tab_fr_form.setBackground(getResources().getDrawable(R.drawable.round_corner_bottom_right));
                tab_fr_form.setTextColor(getResources().getColor(R.color.white));
                tab_fr_report.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                tab_fr_report.setTextColor(getResources().getColor(R.color.black));
            }


        });
        tab_fr_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the report list, hides the form, and highlights the report tab. The
                // handler then fetches data only when nothing is cached.
                fundrequest_form.setVisibility(View.GONE);
                fundrequestlistview.setVisibility(View.VISIBLE);
                tab_fr_form.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                tab_fr_form.setTextColor(getResources().getColor(R.color.black));
                tab_fr_report.setBackground(getResources().getDrawable(R.drawable.round_corner_bottom_left));
                tab_fr_report.setTextColor(getResources().getColor(R.color.white));


                // Fetches reports only when nothing is cached. After one load, switching tabs
                // reuses the list until a successful request clears it in SendDataGprsMode.
                if (fundRequestItems.size() <= 0) {

                    String mydeviceId = null;
                    String requestby = "";
                    try {
                        String deviceId = db.deviceId();

                        mydeviceId = MCrypt.bytesToHex(mCrypt.encrypt(deviceId));
                        // The value at index 20 of getUserInfo selects the filter. When it is "1",
                        // the encrypted string "ME" is sent as requestby; otherwise requestby
                        // stays "" and is sent as is.
                        String status = db.getUserInfo().get(20);
                        if (status.equals("1")) {
                            String statusby = "ME";
                            requestby = MCrypt.bytesToHex(mCrypt.encrypt(statusby));
                            fundrequestlistview.setTag("request_by");
                        }
                        // If the device ID lookup or encryption throws, the catch below skips the
                        // call, so no request goes out with a null device id.
                        if (CommomUtil.isNetworkConnected(FundRequestActivity.this)) {
                            cllFundRequestReports(mydeviceId,myPreferences.getLivekey(),requestby);
                        } else {
                            CommomUtil.ShowLongToast(FundRequestActivity.this, "Please Check Internet connection");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {

                    Log.d("data", "nodata");

                }

            }
        });

        // When the local bank table is empty, the banks are fetched from the server, and that
        // callback stores them and calls RefreshPage. Otherwise the spinner and table are built
        // straight from the database.
        if (!(db.getBanks().length > 0)) {
            try {
                String deviceId = db.deviceId();
                String mydeviceId = MCrypt.bytesToHex(mCrypt.encrypt(deviceId));
                if (CommomUtil.isNetworkConnected(FundRequestActivity.this)) {
                    getMyBankersApi(mydeviceId,myPreferences.getLivekey());
                } else {
                    CommomUtil.ShowLongToast(FundRequestActivity.this, "Please Check Internet connection");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            RefreshPage();
        }
        btn_add_bank = findViewById(R.id.btn_add_bank);
        btn_add_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type other than "update" takes the add path, so a null row is allowed here.
                addBankDialog(null, "Add");
            }
        });
        user_banker_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner holds names, so the chosen name is turned back into the user banker
                // id through bankHashmap.
                String parentstr = parent.getItemAtPosition(position).toString();

                if (bankHashmap.size() > 0) {
                    userbankcodestr = bankHashmap.get(parentstr);
                }

                Log.d("bankcode", parentstr);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        List<String> systembanks;
        systembanks = new ArrayList<String>();
        // The system bank list comes only from the cache under appSystemBankKey. When that cache
        // is "", the spinner stays empty and systembankcodestr stays "".
        if(!(db.getAPICache(CommomUtil.appSystemBankKey).equals(""))){
            try {
                // The cache must be a JSON array whose first object has a boolean RESPONSE and a
                // RESPONSE_MSG array of objects with BANKNAME and RECORDID. A parse error midway
                // keeps the banks already added.
                JSONArray mainarray = new JSONArray(db.getAPICache(CommomUtil.appSystemBankKey));
                JSONObject mainoject = mainarray.getJSONObject(0);
                if (mainoject.getBoolean("RESPONSE")) {
                    JSONArray subarray = mainoject.getJSONArray("RESPONSE_MSG");
                    for (int i = 0; i < subarray.length(); i++) {
                        JSONObject bank = subarray.getJSONObject(i);
                        systembanks.add(bank.getString("BANKNAME"));
                        // A BANKNAME that appears twice is listed twice in the spinner, but the
                        // map keeps only the later RECORDID, so both entries resolve to that id.
                        systembankHashmap.put(bank.getString("BANKNAME"), bank.getString("RECORDID"));

                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ArrayAdapter<String> dataAdapter =
                new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, systembanks);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        system_banker_spinner.setAdapter(dataAdapter);
        system_banker_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String parentstr = parent.getItemAtPosition(position).toString();

                if (systembankHashmap.size() > 0) {
                    systembankcodestr = systembankHashmap.get(parentstr);
                }

                Log.d("bankcode", parentstr);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        bank_view = findViewById(R.id.bank_view);
        btn_edit_bank = findViewById(R.id.btn_edit_bank);

        // Shows the edit toggle only when the user has at least one stored bank. This check runs
        // once here, so banks loaded later on this screen do not change the toggle.
        if (db.getBanksList().size() <= 0) {
            btn_edit_bank.setVisibility(View.GONE);
        } else {
            btn_edit_bank.setVisibility(View.VISIBLE);
        }

        btn_edit_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list of saved banks that RefreshPage builds into table123.
                if (bank_view.getVisibility() == View.VISIBLE) {
                    bank_view.setVisibility(View.GONE);
                } else {
                    bank_view.setVisibility(View.VISIBLE);
                }

            }
        });


    }

    /**
     * Its View parameter matches the signature that a layout android:onClick handler requires.
     */
    public void backPress(View view) {
        this.finish();
    }

    public void addcredit(View v) {
        // Only the amount is checked for emptiness. The remark and both spinner ids may be "" when
        // the request is sent.
        if (credit.getText().toString().equals("")) {
            alert("Please Enter Amount");
        } else {
            // Mode "2" with a network sends the request to the server. Mode "2" without a network
            // asks whether to send an SMS. Any other mode sends the SMS directly without asking.
            if (db.getMode().equals("2")) {
                if (CommomUtil.isNetworkConnected(getApplicationContext())) {
                    String TimeStampString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                    // Spaces become %20 and colons become %3A, so the HH:mm:ss part becomes
                    // HH%3Amm%3Ass.
                    String KEY_timestamp = TimeStampString.replace(" ", "%20").replace(":", "%3A");
                    // This only writes a readable URL to the log with the password masked. The
                    // request itself goes through SendDataGprsMode below.
                    Log.e("Send Data Url", (DatabaseHandler.ADD_FUND_REQUEST + "username=" + db.getUserInfo().get(2) +
                            "&pass=***" + "&amount=" + credit.getText().toString() + "&remark=" + remark.getText().toString().trim() + "&user_banker_id=" + userbankcodestr).replace(" ", "%20"));
                    try {
                        String deviceId = db.deviceId();
                        String mydeviceId = MCrypt.bytesToHex(mCrypt.encrypt(deviceId));
                        if (CommomUtil.isNetworkConnected(this)) {
                            // The progress wheel shown here is hidden by each Retrofit callback,
                            // and by the catch in SendDataGprsMode when the call cannot be built.
                            CommomUtil.ShowProgressWheel(this);
                            // Each field is encrypted and then hex-encoded, in the order
                            // SendDataGprsMode expects: device, live key, user banker id, system
                            // banker id, amount, then the trimmed remark.
                            SendDataGprsMode(mydeviceId,myPreferences.getLivekey(),MCrypt.bytesToHex(mCrypt.encrypt(userbankcodestr)),MCrypt.bytesToHex(mCrypt.encrypt(systembankcodestr)),MCrypt.bytesToHex(mCrypt.encrypt(credit.getText().toString())),MCrypt.bytesToHex(mCrypt.encrypt(remark.getText().toString().trim())));

                        } else {
                            CommomUtil.ShowLongToast(this, "Please Check Internet connection");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The dialog cannot be cancelled, so the user must choose Yes or No before the
                    // SMS fallback ends.
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.ask_for_sms_title));
                    builder.setMessage(getString(R.string.ask_for_sms_message));
                    builder.setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The SMS text joins, with spaces, the value at index 13 of the first
                            // config row, "FRQ", the amount, the untrimmed remark and a random
                            // alphanumeric value. For example, amount 500 and remark "rent" give
                            // "<prefix> FRQ 500 rent <random>".
                            String cryptoSms = db.getConfigData().get(0).get(13) +
                                    " FRQ " + credit.getText().toString() + " " + remark.getText().toString() + " "
                                    + db.randomAlphaNumeric();
                            String encodedString = null;
                            try {
                                encodedString = MCrypt.bytesToHex(mCrypt.encrypt(cryptoSms));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The number at index 2 of the first VMN row of kind "1" receives the
                            // SMS. The amount and remark are cleared only when a VMN exists and
                            // the send is attempted.
                            if (db.getVmn("1").size() > 0) {
                                DatabaseHandler.sendSMS(db.getVmn("1").get(0).get(2), encodedString, getApplicationContext());
                                credit.setText("");
                                remark.setText("");
                                alert("Your Fund request has been send successfully ");
                            } else {
                                Toast.makeText(getApplicationContext(), "No VMN Set", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.lbl_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            } else {
                // This branch builds the same SMS text as the dialog path, but sends it without
                // asking because online mode is off.
                String cryptoSms = db.getConfigData().get(0).get(13) +
                        " FRQ " + credit.getText().toString() + " " + remark.getText().toString() + " "
                        + db.randomAlphaNumeric();
                String encodedString = null;
                try {
                    encodedString = MCrypt.bytesToHex(mCrypt.encrypt(cryptoSms));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (db.getVmn("1").size() > 0) {
                    DatabaseHandler.sendSMS(db.getVmn("1").get(0).get(2), encodedString, getApplicationContext());
                    credit.setText("");
                    remark.setText("");
                    alert("Your Fund request has been send successfully .");
                } else {
                    Toast.makeText(getApplicationContext(), "No VMN Set", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void alert(String msg) {
        // This is a plain message dialog with an OK button. Retrofit on Android delivers enqueue
        // callbacks on the main thread, so the callbacks below can call it directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Every argument must already be encrypted and hex-encoded, as addcredit prepares them. The
     * caller shows the progress wheel before calling.
     */
    public void SendDataGprsMode(String deviceId, String livekey, String userBankerCode, String systemBankerCode, String amount, String remark) {
            Call<ResponseBody> getResults=null;
            try {
                getResults = RetrofitClient.getInstance().getApi().addFundRequest(
                        deviceId, livekey,userBankerCode,systemBankerCode,amount,remark);
            }catch (Exception e){
                Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
                CommomUtil.HideProgressWheel();

                e.printStackTrace();
            }

            // The call runs asynchronously, so addcredit returns before the result. The fields are
            // cleared only inside onResponse on success.
            getResults.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The wheel is hidden before parsing, so it disappears even when decryption or
                    // parsing fails.
                    CommomUtil.HideProgressWheel();

                    try {
                        // Response bodies are encrypted text. After decryption they must be a JSON
                        // array whose first object carries RESPONSE and RESPONSE_MSG. Any parse or
                        // decrypt failure shows "System Error".
                        String responsedata = new String(mCrypt.decrypt(response.body().string()));
                        JSONArray mainArray = new JSONArray(responsedata);
                        JSONObject mainObject = mainArray.getJSONObject(0);

                        // RESPONSE is read as a string and compared ignoring case, so both the
                        // JSON boolean true and the text "true" count as success.
                        if (mainObject.getString("RESPONSE").equalsIgnoreCase("true")) {
                            credit.setText("");
                            FundRequestActivity.this.remark.setText("");
                            // Emptying the cached reports makes the next report tab visit fetch
                            // again, so the new request shows up.
                            fundRequestItems.clear();
                            alert(mainObject.getString("RESPONSE_MSG"));
                        } else {
                            alert(mainObject.getString("RESPONSE_MSG"));
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(),"System Error",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    CommomUtil.HideProgressWheel();

                    // The toast shows "t" followed by the throwable's toString text.
                    Toast.makeText(FundRequestActivity.this,"t"+t,Toast.LENGTH_LONG).show();

                }
            });

        }

    //Get My Banks
    public void getMyBankersApi(String deviceId, String livekey) {
        Call<ResponseBody> getMyBankers=null;
        try {
            // If building the call throws, a toast appears and the wheel is hidden.
            getMyBankers = RetrofitClient.getInstance().getApi().getMyBankers(
                    deviceId,livekey);
        }catch (Exception e){
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();

            e.printStackTrace();
        }

        getMyBankers.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // This hides the wheel shown by the register and edit callers. The inIt path shows
                // none before calling.
                CommomUtil.HideProgressWheel();

                try {
                    String responsedata = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray mainArray = new JSONArray(responsedata);
                    JSONObject mainObject = mainArray.getJSONObject(0);
                    if (mainObject.getBoolean("RESPONSE")) {
                        // The whole decrypted reply is stored, and RefreshPage then reads the
                        // banks back from the database. The database stays the single source for
                        // the spinner and the table.
                        db.setMyBank(responsedata);
                        RefreshPage();
                    }else{
                        // An INVALID_LOGIN value of "true" resets local app data and goes to the
                        // login screen. Any other failed RESPONSE is ignored without a message.
                        if (mainObject.has("INVALID_LOGIN") && mainObject.getString("INVALID_LOGIN").equals("true")) {
                            db.ResetApp();
                            Intent i = new Intent(FundRequestActivity.this, LoginActivity.class);
                            // CLEAR_TASK together with NEW_TASK removes every activity in the
                            // task, so pressing back cannot return to this screen after the reset.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            FundRequestActivity.this.finish();
                            Toast.makeText(FundRequestActivity.this,mainObject.getString("RESPONSE_MSG"),Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(FundRequestActivity.this,"t"+t,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the bank form. type "update" expects bankdatalist to be a row from getBanksList: index
     * 0 is the bank name, 2 the account number, 3 the IFSC, 4 the holder name, 5 the MICR, 6 the
     * branch and 7 the bank id. Any other type, such as "Add", takes the add path and may pass null.
     */
    public  void  addBankDialog(List<String> bankdatalist, String type)
    {
        // A new dialog is built on each call and kept in the field, so the register and edit
        // callbacks can dismiss the one currently open.
        addbankdialog = new Dialog(this);
        addbankdialog.setContentView(R.layout.add_bank_dialog);
        // Widens the dialog to the full screen width. Its height follows the content.
        addbankdialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addbankdialog.setTitle("Title...");
        addbankdialog.setCancelable(false);

        // This field is replaced on each open, and GetBanksBranchData fills whichever branch
        // spinner is current when its reply arrives.
        bank_branch_spinner =  addbankdialog.findViewById(R.id.bank_branch_spinner);
        bank_branch_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String parentstr = parent.getItemAtPosition(position).toString();

                if (branchHashmap.size() > 0) {
                    // Turns the chosen branch address back into its id. If two branches share an
                    // address, the map keeps only one id.
                    branch_code = branchHashmap.get(parentstr);
                }

                Log.d("branchkcode", parentstr);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        ImageView cancle=(ImageView) addbankdialog.findViewById(R.id.cancle);
        ImageView choose_bank=(ImageView) addbankdialog.findViewById(R.id.choose_bank);
        choose_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), BanksListActivity.class);
                    // Opens the bank picker with request code 1. Its result sets bank_name and
                    // bank_id in onActivityResult, and onResume then loads that bank's branches.
                    startActivityForResult(intent, 1);

            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addbankdialog.dismiss();
            }
        });
        final EditText  add_bank_holdername= (EditText) addbankdialog.findViewById(R.id.add_bank_holdername);
        final EditText  add_bank_accno= (EditText) addbankdialog.findViewById(R.id.add_bank_accno);
        final EditText  add_bank_ifsc= (EditText) addbankdialog.findViewById(R.id.add_bank_ifsc);
        // add_bank_name is a field, not a final local, because onActivityResult and onResume also
        // read and write it.
        add_bank_name= (EditText) addbankdialog.findViewById(R.id.add_bank_name);
        final EditText  add_bank_micr= (EditText) addbankdialog.findViewById(R.id.add_bank_micr);
        final EditText  add_bank_branch= (EditText) addbankdialog.findViewById(R.id.add_bank_branch);

        // Update mode hides the branch spinner, shows the IFSC, MICR and branch text fields, and
        // fills them from the row using the indexes in the javadoc. Add mode hides those three
        // text fields.
        if(type.equals("update")){
            bank_branch_spinner.setVisibility(View.GONE);
            add_bank_ifsc.setVisibility(View.VISIBLE);
            add_bank_micr.setVisibility(View.VISIBLE);
            add_bank_branch.setVisibility(View.VISIBLE);
            add_bank_holdername.setText(bankdatalist.get(4));
            add_bank_accno.setText(bankdatalist.get(2));
            add_bank_ifsc.setText(bankdatalist.get(3));
            add_bank_name.setText(bankdatalist.get(0));
            add_bank_micr.setText(bankdatalist.get(5));
            add_bank_branch.setText(bankdatalist.get(6));
            // bank_id is taken from index 7, so the edit can pass the empty-bank_id check on
            // submit without a fresh pick.
            bank_name = bankdatalist.get(0);
            bank_id = bankdatalist.get(7);
        }else {
            add_bank_branch.setVisibility(View.GONE);
            add_bank_ifsc.setVisibility(View.GONE);
            add_bank_micr.setVisibility(View.GONE);
        }
        Button btnsubmit=(Button) addbankdialog.findViewById(R.id.btnsubmit);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: holder name, account number, bank name text, then bank_id.
                // The first failure shows a toast and nothing is sent.
                if (add_bank_holdername.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Name", Toast.LENGTH_SHORT).show();

                } else if (add_bank_accno.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter A/C No ", Toast.LENGTH_SHORT).show();

                } else if (add_bank_name.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Bank Name", Toast.LENGTH_SHORT).show();

                }
                else if (bank_id.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Bank Name", Toast.LENGTH_SHORT).show();

                }
                else {
                    if(type.equals("update")){
                        String mydeviceId = null;
                        try {
                            String deviceId = db.deviceId();
                            mydeviceId = MCrypt.bytesToHex(mCrypt.encrypt(deviceId));
                            if (CommomUtil.isNetworkConnected(FundRequestActivity.this)) {
                                CommomUtil.ShowProgressWheel(FundRequestActivity.this);
                                // Arguments follow EditBankDetails' own order: account number,
                                // bank name, bank id, MICR, holder, IFSC, branch. That method
                                // reorders them for the API.
                                EditBankDetails(mydeviceId,myPreferences.getLivekey(),MCrypt.bytesToHex(mCrypt.encrypt(add_bank_accno.getText().toString())),
                                        MCrypt.bytesToHex(mCrypt.encrypt(add_bank_name.getText().toString())),MCrypt.bytesToHex(mCrypt.encrypt(bank_id)),
                                        MCrypt.bytesToHex(mCrypt.encrypt(add_bank_micr.getText().toString()))
                                        ,MCrypt.bytesToHex(mCrypt.encrypt(add_bank_holdername.getText().toString()))
                                        ,MCrypt.bytesToHex(mCrypt.encrypt(add_bank_ifsc.getText().toString()))
                                        ,MCrypt.bytesToHex(mCrypt.encrypt(add_bank_branch.getText().toString()))
                                );
                            } else {
                                CommomUtil.ShowLongToast(FundRequestActivity.this, "Please Check Internet connection");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }else{
                        // The add path also needs a branch. branch_code is "" until a branch is
                        // selected after the latest bank pick.
                        if(branch_code.equals("")){
                            Toast.makeText(getApplicationContext(), "Please Enter Bank Name", Toast.LENGTH_SHORT).show();

                        }else{
                            String mydeviceId = null;
                            try {
                                String deviceId = db.deviceId();
                                mydeviceId = MCrypt.bytesToHex(mCrypt.encrypt(deviceId));
                                if (CommomUtil.isNetworkConnected(FundRequestActivity.this)) {
                                    CommomUtil.ShowProgressWheel(FundRequestActivity.this);
                                    // Registration sends only the account number, holder name,
                                    // bank id and branch id. The typed bank name is used just for
                                    // the checks above.
                                    RegistrationBankDetails(mydeviceId,myPreferences.getLivekey(),MCrypt.bytesToHex(mCrypt.encrypt(add_bank_accno.getText().toString())),
                                            MCrypt.bytesToHex(mCrypt.encrypt(add_bank_holdername.getText().toString())),MCrypt.bytesToHex(mCrypt.encrypt(bank_id)),
                                            MCrypt.bytesToHex(mCrypt.encrypt(branch_code)));
                                } else {
                                    CommomUtil.ShowLongToast(FundRequestActivity.this, "Please Check Internet connection");
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        });

        addbankdialog.show();
    }

    //Register Bank Details
    public void RegistrationBankDetails(String deviceId, String livekey,String accno,String holedername,String bankId,String bank_branch) {
        Call<ResponseBody> getResults=null;
        try {
            // If building the call throws, a toast appears and the wheel shown by the submit
            // handler is hidden.
            getResults = RetrofitClient.getInstance().getApi().addUserBank(
                    deviceId, livekey,accno,holedername,bankId,bank_branch);
        }catch (Exception e){
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();

            e.printStackTrace();
        }

        getResults.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();

                try {
                    String responsedata = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray mainArray = new JSONArray(responsedata);
                    JSONObject mainObject = mainArray.getJSONObject(0);

                    // On success the dialog is dismissed, the message is shown, and the banks are
                    // fetched again, so RefreshPage rebuilds the spinner and table with the new
                    // account.
                    if (mainObject.getBoolean("RESPONSE")) {
                        addbankdialog.dismiss();
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(FundRequestActivity.this);
                        builder.setMessage(mainObject.getString("RESPONSE_MSG"));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        String mydeviceId = null;
                        try {
                            String deviceId = db.deviceId();
                            mydeviceId = MCrypt.bytesToHex(mCrypt.encrypt(deviceId));
                            if (CommomUtil.isNetworkConnected(FundRequestActivity.this)) {
                                // A new wheel is shown for the bank refetch, and getMyBankersApi's
                                // callbacks hide it.
                                CommomUtil.ShowProgressWheel(FundRequestActivity.this);
                                getMyBankersApi(mydeviceId,myPreferences.getLivekey());
                            } else {
                                CommomUtil.ShowLongToast(FundRequestActivity.this, "Please Check Internet connection");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        // On failure the dialog stays open, so the user can correct the entries
                        // and submit again.
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(FundRequestActivity.this);
                        builder.setMessage(mainObject.getString("RESPONSE_MSG"));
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
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();

                Toast.makeText(FundRequestActivity.this,"t"+t,Toast.LENGTH_LONG).show();

            }
        });

    }

    //Edit Bank
    public void EditBankDetails(String deviceId, String livekey,String accno, String bankName,String bankID,String micr,String accountHolderName,String ifsc,String branch) {
        Call<ResponseBody> getResults=null;
        try {
            // editUserBank takes the fields in a different order than this method's parameters:
            // bankID, accno, holder, IFSC, bankName, MICR, branch.
            getResults = RetrofitClient.getInstance().getApi().editUserBank(
                    deviceId, livekey,bankID,accno,accountHolderName,ifsc,bankName,micr,branch);
        }catch (Exception e){
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();

            e.printStackTrace();
        }

        getResults.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();

                try {
                    String responsedata = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray mainArray = new JSONArray(responsedata);
                    JSONObject mainObject = mainArray.getJSONObject(0);

                    // On success this does the same as registration: dismiss the dialog, show the
                    // message, then refetch the banks so the table shows the edited values.
                    if (mainObject.getBoolean("RESPONSE")) {
                        addbankdialog.dismiss();
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(FundRequestActivity.this);
                        builder.setMessage(mainObject.getString("RESPONSE_MSG"));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        String mydeviceId = null;
                        try {
                            String deviceId = db.deviceId();
                            mydeviceId = MCrypt.bytesToHex(mCrypt.encrypt(deviceId));
                            if (CommomUtil.isNetworkConnected(FundRequestActivity.this)) {
                                CommomUtil.ShowProgressWheel(FundRequestActivity.this);
                                getMyBankersApi(mydeviceId,myPreferences.getLivekey());
                            } else {
                                CommomUtil.ShowLongToast(FundRequestActivity.this, "Please Check Internet connection");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        // An INVALID_LOGIN value of "true" resets the app and goes to login. Any
                        // other failure shows the server message and leaves the dialog open.
                        if (mainObject.has("INVALID_LOGIN") && mainObject.getString("INVALID_LOGIN").equals("true")) {
                            db.ResetApp();
                            Intent i = new Intent(FundRequestActivity.this, LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            FundRequestActivity.this.finish();
                            Toast.makeText(FundRequestActivity.this,mainObject.getString("RESPONSE_MSG"),Toast.LENGTH_SHORT).show();
                        }else {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(FundRequestActivity.this);
                            builder.setMessage(mainObject.getString("RESPONSE_MSG"));
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();

                Toast.makeText(FundRequestActivity.this,"t"+t,Toast.LENGTH_LONG).show();

            }
        });

    }

    public  void RefreshPage(){
        // Two database reads are used. getBanks supplies the table labels, and getBanksList
        // supplies rows with the name at index 0 and the id at index 1.
        String[] banks = db.getBanks();
        List<List<String>> banklist =db.getBanksList();
        // The map is cleared first, so banks removed on the server do not linger after a refetch.
        bankHashmap.clear();
        for (int j = 0; j < banklist.size(); j++) {
            bankHashmap.put(banklist.get(j).get(0), banklist.get(j).get(1));
        }
        Set<String> keys = bankHashmap.keySet();
        // The spinner order follows HashMap key order, not database order, and banks with the same
        // name show once.
        ArrayList<String> mylist = new ArrayList<String>(keys);
        // With no banks, the spinner and the table are left as they were.
        if (bankHashmap.size() > 0) {
            adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, mylist);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            user_banker_spinner.setAdapter(adapter);
            TableLayout tablee = (TableLayout) findViewById(R.id.table123);
            // Clearing the table stops repeated refreshes from adding duplicate rows.
            tablee.removeAllViews();
            // Row i of getBanks opens getBanksList().get(i) for editing, so both queries must
            // return the same banks in the same order and count.
            for (int i = 0; i < banks.length; i++)
            {

                String item_name = banks[i];
                TextView rowTextView = (TextView) getLayoutInflater().inflate(R.layout.temptext2, null);
                rowTextView.setText(item_name);
                rowTextView.setTextColor(getResources().getColor(R.color.black));
                rowTextView.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                tablee.addView(rowTextView);
                // The listener needs a final copy of the loop index to capture.
                int finalI = i;
                rowTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is read again at click time, so the dialog gets the row as it
                        // is stored when the user taps.
                        addBankDialog(db.getBanksList().get(finalI), "update");

                    }
                });
                TextView rowTextView1 = new TextView(getApplicationContext());
                rowTextView1.setText("\n");
                // Adds a 15-pixel spacer row after each bank entry.
                rowTextView1.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, 15));
                tablee.addView(rowTextView1);

            }
        }


    }

    @Override
    public void onResume()
    {
        super.onResume();
        // add_bank_name stays null until addBankDialog has run once, so this block does nothing on
        // the first resume.
        if(add_bank_name!=null){
            // onActivityResult runs before onResume when the picker returns, so bank_name and
            // bank_id already hold the new pick here. This also runs on every later resume while
            // the field has text.
            if(!(add_bank_name.getText().toString().equals(""))){
                add_bank_name.setText(bank_name);
                //then get the branch list of the chosen bank
                try {
                    String deviceId = db.deviceId();
                    String mydeviceId = MCrypt.bytesToHex(mCrypt.encrypt(deviceId));
                    if (CommomUtil.isNetworkConnected(this)) {
                        // Branches are fetched only when a bank id is known, and the wheel is
                        // shown only in that case.
                        if(!(bank_id.equals(""))){
                            CommomUtil.ShowProgressWheel(this);
                            GetBanksBranchData(mydeviceId,myPreferences.getLivekey(),MCrypt.bytesToHex(mCrypt.encrypt(bank_id)));
                        }
                    } else {
                        CommomUtil.ShowLongToast(this, "Please Check Internet connection");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave bank_name and bank_id unchanged.
        if (resultCode == RESULT_OK)
        {
            bank_name = data.getStringExtra("bank_name");
            bank_id = data.getStringExtra("bank_id");
            // Clearing the old branch stops a branch of the previous bank from being submitted.
            // The add path then waits for a new branch selection.
            branch_code = "";
            add_bank_name.setText(bank_name);
        }
    }
    //Get branch list for the chosen bank
    public void GetBanksBranchData(String deviceId, String livekey,String bankCode) {
        Call<ResponseBody> getBanksBranch=null;
        try {
            // If building the call throws, a toast appears and the wheel shown by onResume is
            // hidden.
            getBanksBranch = RetrofitClient.getInstance().getApi().getBankBranchList(
                    deviceId, livekey,bankCode);
        }catch (Exception e){
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();

            e.printStackTrace();
        }

        getBanksBranch.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();

                try {
                    String responsedata = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray mainArray = new JSONArray(responsedata);
                    JSONObject mainObject = mainArray.getJSONObject(0);
                    if (mainObject.getBoolean("RESPONSE")) {
                        JSONArray subarray = mainObject.getJSONArray("RESPONSE_MSG");
                        // The old branches are cleared before the new ones are added, so the map
                        // holds only this bank's branches.
                        branchHashmap.clear();
                        for (int j = 0; j < subarray.length(); j++) {
                            JSONObject branch = subarray.getJSONObject(j);
                            branchHashmap.put(branch.getString("branch_address"), branch.getString("id"));

                        }
                        // If the list is empty, the spinner keeps its old adapter while the map is
                        // empty. Selecting then leaves branch_code unchanged.
                        if (branchHashmap.size() > 0) {
                            Set<String> keys = branchHashmap.keySet();
                            // The spinner order follows HashMap key order, and branches with the
                            // same address collapse into one entry.
                            ArrayList<String> mylist1 = new ArrayList<String>(keys);
                            branchadapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_spinner_item, mylist1);
                            branchadapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                            bank_branch_spinner.setAdapter(branchadapter);

                        }
                    }else{
                        if (mainObject.has("INVALID_LOGIN") && mainObject.getString("INVALID_LOGIN").equals("true")) {
                            db.ResetApp();
                            Intent i = new Intent(FundRequestActivity.this, LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            FundRequestActivity.this.finish();
                            Toast.makeText(FundRequestActivity.this,mainObject.getString("RESPONSE_MSG"),Toast.LENGTH_SHORT).show();
                        }else {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(FundRequestActivity.this);
                            // Failures other than an invalid login show this fixed message, not
                            // the server's RESPONSE_MSG.
                            builder.setMessage("Something went wrong with data config");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();

                Toast.makeText(FundRequestActivity.this,"t"+t,Toast.LENGTH_LONG).show();

            }
        });

    }

    public void cllFundRequestReports(String deviceId, String livekey,String requestby) {
        Call<ResponseBody> fundReports=null;
        try {
            // getFundRequests takes the live key first and the device id second, the reverse of
            // this method's parameter order.
            fundReports = RetrofitClient.getInstance().getApi().getFundRequests(
                    livekey, deviceId,requestby);
        }catch (Exception e){
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();

            e.printStackTrace();
        }

        fundReports.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // The report tab shows no progress wheel before this call, so onResponse hides
                // none.
                try {
                    String responsedata = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray mainArray = new JSONArray(responsedata);
                    JSONObject mainObject = mainArray.getJSONObject(0);
                    if (mainObject.getBoolean("RESPONSE")) {
                        // The cache is emptied before refilling, so it holds only the rows from
                        // this reply.
                        fundRequestItems.clear();

                        JSONArray subarray = mainObject.getJSONArray("RESPONSE_MSG");
                        for (int j = 0; j < subarray.length(); j++) {
                            JSONObject entry = subarray.getJSONObject(j);
                            // Entries without a FundRequest object are skipped. An entry that has
                            // one must also have User and UserBanker objects with every key read
                            // below, or the whole parse stops in the outer catch.
                            if(entry.has("FundRequest")){
                                JSONObject fundrequst_object=entry.getJSONObject("FundRequest");
                                JSONObject user_object=entry.getJSONObject("User");
                                JSONObject user_banker_object=entry.getJSONObject("UserBanker");
                                fundRequestItems fundrequeatsItems =new fundRequestItems(
                                        fundrequst_object.getString("id"),
                                        fundrequst_object.getString("amount"),
                                        fundrequst_object.getString("fund_datetime"),
                                        fundrequst_object.getString("status"),
                                        fundrequst_object.getString("status_note"),
                                        fundrequst_object.getString("created"),
                                        user_object.getString("id"),
                                        user_object.getString("username"),
                                        user_object.getString("name"),
                                        user_banker_object.getString("id"),
                                        user_banker_object.getString("acc_name"),
                                        user_banker_object.getString("acc_number")
                                );

                                fundRequestItems.add(fundrequeatsItems);
                            }
                        }
                        try{
                            // The adapter gets the list only when at least one row was parsed.
                            // With zero rows nothing is shown and no message appears.
                            if(fundRequestItems.size()>0){
                                fundRequestListAdapter.add(fundRequestItems);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"System Error",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if (mainObject.has("INVALID_LOGIN") && mainObject.getString("INVALID_LOGIN").equals("true")) {
                            db.ResetApp();
                            Intent i = new Intent(FundRequestActivity.this, LoginActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            FundRequestActivity.this.finish();
                            Toast.makeText(FundRequestActivity.this,mainObject.getString("RESPONSE_MSG"),Toast.LENGTH_SHORT).show();
                        }else {
                            // Failures other than an invalid login show "Sorry No Data" and leave
                            // the list as it was.
                            Toast.makeText(FundRequestActivity.this,"Sorry No Data",Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();

                Toast.makeText(FundRequestActivity.this,"t"+t,Toast.LENGTH_LONG).show();

            }
        });

    }
}
