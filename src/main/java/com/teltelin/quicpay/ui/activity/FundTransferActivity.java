/*
 * Sends an amount to another wallet id, either through the network API or as an encrypted SMS
 * command. Setup in inIt reads the target id and name from the launching intent, wires the input
 * watchers and starts GetDownlineUsers. Its reply fills mProductArrayList and mPeopleList, which
 * back the inline search list, the picker dialog and the autocomplete field. addcredit validates
 * input, builds a space-separated command and picks the route from db.getMode() and connectivity;
 * the network route goes through SendDataGprsMode. Sent requests and server replies end in alert,
 * whose OK closes the screen, except invalid-login replies, which reset the app and restart at
 * LoginActivity.
 */
package com.teltelin.quicpay.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.model.DownLineUsersData;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FundTransferActivity extends AppCompatActivity {
    LinearLayout btn_proceed;
    EditText credit, mobile_number, remark;
    TextView textapppin, counter,username_tv,walletId;
    private MyPreferences myPreferences;
    DatabaseHandler db;
    MCrypt mCrypt;
    /**
     * Target wallet id for every transfer, filled only from the "walledid" intent extra; addcredit
     * refuses to send while it is empty.
     */
    String w_id = "";
    AutoCompleteTextView autoCompleteTextView;
    List<String> usernameList = new ArrayList<>();
    /**
     * Rows for the autocomplete SimpleAdapter, one map per downline user, refilled by each
     * successful GetDownlineUsers reply.
     */
    ArrayList<Map<String, String>> mPeopleList = new ArrayList<Map<String, String>>();
    TextView txt_skip;
    ImageView dhowDropDown, user_icon;
    private ListView lvProducts;
    /**
     * Assigned at the end of a successful downline reply; the mobile_number watcher treats a
     * non-empty mProductArrayList as the sign that it exists.
     */
    private MyAdapter adapter1;
    /**
     * Picker dialog built by showListdialog; MyAdapter row clicks dismiss it when it is set.
     */
    AlertDialog alert11;
    /**
     * Downline users shown by both the inline lvProducts list and the picker dialog; both adapters
     * start on this same list instance.
     */
    private ArrayList<DownLineUsersData> mProductArrayList = new ArrayList<>();
    private LinearLayout llContainer;
    String parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer);
        // For setStatusBarColor to take effect, the system-bar background flag must be set and
        // translucent status cleared.
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        inIt();
    }

    /**
     * Initialise UI Components
     */
    private void inIt() {
        // mCrypt handles every encrypt and decrypt call here; db supplies the device id, mode,
        // config rows, SMS number and SMS sending.
        myPreferences = new MyPreferences(this);
        mCrypt = new MCrypt(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        ((TextView) findViewById(R.id.app_name)).setText(Html.fromHtml(getString(R.string.quickpay)));

        lvProducts = (ListView) findViewById(R.id.lvProducts);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.actv);
        username_tv = findViewById(R.id.username);
        walletId = findViewById(R.id.walletId);
        user_icon= findViewById(R.id.user_icon);

        if(getIntent() != null){

            getIntent().getStringExtra("userid");
            // Only the wallet id and display name are kept; w_id becomes the transfer target and
            // is shown after the wallet label.
            w_id = getIntent().getStringExtra("walledid");
            String username = getIntent().getStringExtra("name");
            getIntent().getStringExtra("icon");

            username_tv.setText(username);
            walletId.setText(getResources().getString(R.string.lbl_wallet_link)+w_id);

        }
        btn_proceed = (LinearLayout) findViewById(R.id.btn_proceed);


        // Proceed sends the transfer, then hides the keyboard using the button's window token.
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addcredit(null);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(btn_proceed.getApplicationWindowToken(), 0);
            }
        });
        credit = (EditText) findViewById(R.id.credit);
        mobile_number = (EditText) findViewById(R.id.mobile_number);


        // Typing filters the inline list over name, username, mobile and firm name and shows it;
        // an empty field hides it again.
        mobile_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Guards adapter1, which exists only once the downline list has loaded; before
                // that, typing only toggles an empty list's visibility.
                if (mProductArrayList.size() > 0) {
                    adapter1.getFilter().filter(s.toString());
                }
                lvProducts.setVisibility(View.VISIBLE);
                if (mobile_number.getText().toString().equals("")) {
                    lvProducts.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().equals("")) {
                    lvProducts.setVisibility(View.GONE);
                }
            }
        });
 
        remark = (EditText) findViewById(R.id.remark);
        counter = (TextView) findViewById(R.id.counter);
        // Shows the remark length against 140, e.g. "12/140" for twelve characters; the watcher
        // below keeps it current on every change.
        counter.setText(remark.getText().length() + "/140");
        remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                counter.setText(remark.getText().length() + "/140");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The drop-down icon opens the same downline users in a dialog.
        dhowDropDown = (ImageView) findViewById(R.id.dhowDropDown);
        dhowDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListdialog();

            }
        });

        // A SimpleAdapter row turns into text through its map's toString, "{k1=v1, k2=v2, k3=v3}".
        // The map keeps its insertion order, so the first entry is the username:
        // "{UserName=ab, Phone=9, Name=c, FirmName=d}" gives "ab".
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {

                try {
                    List items = Arrays.asList(autoCompleteTextView.getText().toString()
                            .replace("{", "")
                            .replace("}", "")
                            .split(","));
                    List items1 = Arrays.asList(items.get(0).toString().split("="));

                    Log.d("test", (String) items1.get(1));
                    autoCompleteTextView.setText((CharSequence) items1.get(1));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Fallback when the text cannot be split into a key=value first entry:
                    // UserName is read straight from the selected row's map.
                    Map<String, String> section = (Map<String, String>) parent.getItemAtPosition(position);
                    autoCompleteTextView.setText(section.get("UserName"));
                }

            }
        });
        try {
            // Loads the downline users at start-up with the hex-encoded encrypted device id; an
            // encryption exception is only logged, leaving the lists empty.
            GetDownlineUsers(MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId())), myPreferences.getLivekey());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void backPress(View view) {
        finish();
    }


    /**
     * Checks in order for a target wallet id, then a non-empty amount; the first failure shows a
     * dialog that leaves the screen open, and the amount text is sent as typed.
     */
    public void addcredit(View view) {
        if (w_id.equals("")) {
            new AlertDialog.Builder(this).setMessage("Please Select User").setPositiveButton("OK", null).show();
        } else if (credit.getText().toString().equals("")) {
            new AlertDialog.Builder(this).setMessage("Please Enter Amount").setPositiveButton("OK", null).show();

        } else {

            // Mode "2" prefers the network and offers SMS only when offline and the user agrees;
            // any other mode sends by SMS at once.
            if (db.getMode().equals("2")) {
                if (CommomUtil.isNetworkConnected(getApplicationContext())) {

                    // Column 13 of the first config row leads every command; the same lookup is
                    // repeated in each branch.
                    String otpsetting = db.getConfigData().get(0).get(13);
                    String message;
                    String encryptedMsg = null;

                    // The network command and the SMS commands below all use w_id as the target.
                    message = otpsetting + " AMT " + w_id
                            + " " + credit.getText().toString() +
                            " " + remark.getText().toString() + " " + db.randomAlphaNumeric();
                    // Network path only: spaces become %20. E.g. prefix P, w_id W1, amount 100,
                    // remark hi, random r gives "P AMT W1 100 hi r", then
                    // "P%20AMT%20W1%20100%20hi%20r"; an empty remark leaves a doubled separator,
                    // "100%20%20r".
                    message = message.replace(" ","%20");
                    if (!message.equals("")) {
                        try {
                            // The message and the device id are each encrypted and hex-encoded
                            // before the call.
                            byte[] encryptedMsgBytes = mCrypt.encrypt(message);
                            encryptedMsg = MCrypt.bytesToHex(encryptedMsgBytes);
                            String deviceId = db.deviceId();
                            String encryptedDeviceId = MCrypt.bytesToHex(mCrypt.encrypt(deviceId));

                            if (CommomUtil.isNetworkConnected(this)) {
                                // The progress wheel shown here is hidden in each SendDataGprsMode
                                // callback.
                                CommomUtil.ShowProgressWheel(this);
                                SendDataGprsMode(encryptedDeviceId, myPreferences.getLivekey(), encryptedMsg);
                            } else {
                                CommomUtil.ShowLongToast(this, "Please Check Internet connection");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    // Offline in mode 2, the user is asked before falling back to SMS;
                    // setCancelable(false) means only Yes or No closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.ask_for_sms_title));
                    builder.setMessage(getString(R.string.ask_for_sms_message));
                    builder.setPositiveButton(R.string.lbl_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            String otpsetting = db.getConfigData().get(0).get(13);
                            String message;
                            String encryptedMsg = null;

                            // The SMS text keeps plain spaces, unlike the network command.
                            message = otpsetting + " AMT "
                                    + w_id + " " + credit.getText().toString() +
                                    " " + remark.getText().toString() + " " + db.randomAlphaNumeric();

                            try {
                                byte[] encryptedMsgBytes = mCrypt.encrypt(message);
                                encryptedMsg = MCrypt.bytesToHex(encryptedMsgBytes);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Sent to the third column of the first row from getVmn("1"); the
                            // fields are then cleared and alert closes the screen on OK.
                            DatabaseHandler.sendSMS(db.getVmn("1").get(0).get(2), encryptedMsg, getApplicationContext());

                            mobile_number.setText("");
                            credit.setText("");
                            remark.setText("");
                            alert("Your transaction request send.");
                        }
                    });
                    builder.setNegativeButton(R.string.lbl_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            } else {
                // Other modes build the same command and send it by SMS without asking.
                String otpsetting = db.getConfigData().get(0).get(13);
                String message;
                String encryptedMsg = null;

                message = otpsetting + " AMT "
                        + w_id + " " + credit.getText().toString() +
                        " " + remark.getText().toString() + " " + db.randomAlphaNumeric();

                try {
                    byte[] encryptedMsgBytes = mCrypt.encrypt(message);
                    encryptedMsg = MCrypt.bytesToHex(encryptedMsgBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DatabaseHandler.sendSMS(db.getVmn("1").get(0).get(2), encryptedMsg, getApplicationContext());

                mobile_number.setText("");
                credit.setText("");
                remark.setText("");
                alert("Your transaction request send.");
            }
        }
    }


    /**
     * Shows msg in a dialog whose OK button also finishes this activity. Every caller therefore
     * closes the screen once the user confirms; addcredit's validation prompts do not use it.
     */
    public void alert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.create().show();
    }


    /**
     * Posts the encrypted command with the device id and live key; Retrofit delivers the reply on
     * the main thread. The reply read here is a JSON array whose first object holds RESPONSE,
     * RESPONSE_MSG and optionally INVALID_LOGIN.
     */
    public void SendDataGprsMode(final String deviceid, String livekey, final String message) {
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient.getInstance().getApi().callRequestthree(deviceid, livekey, message);

        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The wheel is hidden before parsing, so an undecryptable or malformed reply
                // cannot leave it showing. Such errors show "Something went wrong".
                CommomUtil.HideProgressWheel();
                try {
                    String serverResp = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray jsonArray = new JSONArray(serverResp);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    // RESPONSE is read as a string and compared ignoring case, so "true" and
                    // "TRUE" both count as success.
                    if (jsonObject.getString("RESPONSE").equalsIgnoreCase("true")) {
                        alert(jsonObject.getString("RESPONSE_MSG"));

                        // The fields are cleared after the dialog is shown; it stays up until OK,
                        // which then finishes the activity.
                        mobile_number.setText("");
                        credit.setText("");
                        remark.setText("");

                    } else {
                        // An invalid-login reply runs ResetApp and starts LoginActivity in a fresh
                        // task, clearing this activity from the back stack.
                        if (jsonObject.has("INVALID_LOGIN") && jsonObject.getString("INVALID_LOGIN").equals("true")) {
                            db.ResetApp();
                            Intent m = new Intent(FundTransferActivity.this, LoginActivity.class);
                            m.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(m);
                            finish();
                            Toast.makeText(FundTransferActivity.this, jsonObject.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                        } else {
                            // Other refusals show the server message; OK still finishes this
                            // activity.
                            alert(jsonObject.getString("RESPONSE_MSG"));
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failure: the wheel is hidden and a generic toast shown, while the
                // fields and screen stay as they were.
                CommomUtil.HideProgressWheel();
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Fetches the downline users, fills the backing collections and then builds the inline-list
     * and autocomplete adapters. Nothing shows while waiting, and decrypt or parse errors are only
     * logged.
     */
    public void GetDownlineUsers(String encryptedDeviceId, String mLiveKey) {
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient.getInstance().getApi().getMyDownlineUsers(encryptedDeviceId, mLiveKey);
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String responseStr = new String(mCrypt.decrypt(response.body().string()));
                    try {
                        JSONArray arr = new JSONArray(responseStr);
                        JSONObject obj = arr.getJSONObject(0);

                        // getBoolean accepts a JSON boolean or the strings "true"/"false";
                        // anything else throws JSONException, which is logged and sets no adapter.
                        boolean isSuccess = obj.getBoolean("RESPONSE");
                        if (isSuccess) {
                            JSONArray jsonArray = obj.getJSONArray("RESPONSE_MSG");


                            // mPeopleList is emptied first, so the autocomplete rows mirror this
                            // reply.
                            mPeopleList.clear();

                            for (int j = 0; j < jsonArray.length(); j++) {
                                // All four keys are needed per entry; a missing one throws and
                                // ends the loop before any adapter is set for this reply.
                                JSONObject downLineObject = jsonArray.getJSONObject(j);

                                // UserName must stay the first put, since the autocomplete click
                                // handler reads the first entry of the row's text.
                                Map<String, String> section = new LinkedHashMap<String, String>();
                                section.put("UserName", downLineObject.getString("username"));
                                section.put("Phone", downLineObject.getString("mobile"));
                                section.put("Name", downLineObject.getString("name"));
                                section.put("FirmName", downLineObject.getString("firm_name"));

                                usernameList.add(downLineObject.getString("username") + "," + downLineObject.getString("mobile"));
                                mPeopleList.add(section);

                                // The same user is also kept as a DownLineUsersData for
                                // MyAdapter's rows and filtering.
                                mProductArrayList.add(new DownLineUsersData(downLineObject.getString("name"),
                                        downLineObject.getString("username"), downLineObject.getString("mobile"),
                                        downLineObject.getString("firm_name")));
                            }


                            // adapter1 wraps mProductArrayList directly, so its unfiltered view is
                            // that very list.
                            adapter1 = new MyAdapter(FundTransferActivity.this, mProductArrayList);
                            lvProducts.setAdapter(adapter1);


                            // The autocomplete rows bind UserName, Phone and Name to the three
                            // TextViews in that order; FirmName is stored but not shown here.
                            SimpleAdapter adapter = new SimpleAdapter(FundTransferActivity.this, mPeopleList,
                                    R.layout.custcontview,
                                    new String[]{"UserName", "Phone", "Name",},
                                    new int[]{R.id.ccontName, R.id.ccontNo, R.id.ccontType});
                            autoCompleteTextView.setAdapter(adapter);

                        } else {
                            // On a refusal the server message appears in a dismiss-only dialog,
                            // and the screen stays open with empty lists.
                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(FundTransferActivity.this);
                            dialogBuilder.setMessage(obj.getString("RESPONSE_MSG"));
                            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                            androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failure shows the throwable's text prefixed with "t".
                Toast.makeText(FundTransferActivity.this, "t" + t, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Builds a fresh dialog each time, with its own MyAdapter over mProductArrayList. The local
     * ListView shadows the field, so text typed in mobile_number never filters this one.
     */
    public void showListdialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FundTransferActivity.this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.downline_user_layout, null);
        ListView lvProducts = (ListView) dialogView.findViewById(R.id.lvProducts);


        alert11 = dialogBuilder.create();
        lvProducts.setAdapter(new MyAdapter(FundTransferActivity.this, mProductArrayList));
        alert11.setView(dialogView);
        alert11.show();
    }


    /**
     * List adapter for downline users with a substring filter. mOriginalValues is the unfiltered
     * source and mDisplayedValues what the list shows; both begin as the list passed in, and
     * publishResults replaces only the displayed one.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {
        LayoutInflater inflater;
        private ArrayList<DownLineUsersData> mOriginalValues; // Original Values
        private ArrayList<DownLineUsersData> mDisplayedValues;    // Values to be displayed

        public MyAdapter(Context context, ArrayList<DownLineUsersData> items) {
            this.mOriginalValues = items;
            this.mDisplayedValues = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the user; rows read their data through mDisplayedValues.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates only when no recycled view is offered and caches its views in a ViewHolder
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.custcontview, null);
                holder.llContainer = (LinearLayout) convertView.findViewById(R.id.llContainer);
                holder.tvName = (TextView) convertView.findViewById(R.id.ccontType);
                holder.tvPrice = (TextView) convertView.findViewById(R.id.ccontName);
                holder.ccontNo = (TextView) convertView.findViewById(R.id.ccontNo);
                holder.firm_name = (TextView) convertView.findViewById(R.id.firm_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Odd positions get the first background and even ones the second, giving stripes; it
            // is set on every bind because a recycled view keeps its old colour.
            if (position % 2 == 1) {
                convertView.setBackgroundColor(Color.parseColor("#30000000"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#00000000"));
            }
            holder.tvName.setText(mDisplayedValues.get(position).name);
            holder.tvPrice.setText(mDisplayedValues.get(position).uname);
            holder.ccontNo.setText(mDisplayedValues.get(position).mobile);
            holder.firm_name.setText(mDisplayedValues.get(position).firmName);

            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a row puts its username in mobile_number, which fires that field's
                    // watcher and re-filters the inline list by that username; an open picker
                    // dialog is dismissed.
                    mobile_number.setText(mDisplayedValues.get(position).uname);
                    if (alert11 != null) {
                        alert11.dismiss();
                    }
                }
            });


            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Per android.widget.Filter, performFiltering runs on a worker thread and
            // publishResults on the UI thread.
            return new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mDisplayedValues = (ArrayList<DownLineUsersData>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<DownLineUsersData> FilteredArrList = new ArrayList<DownLineUsersData>();

                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<DownLineUsersData>(mDisplayedValues);
                    }

                    /********
                     *
                     *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                     *  else does the Filtering and returns FilteredArrList(Filtered)
                     *
                     ********/
                    if (constraint == null || constraint.length() == 0) {
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // The constraint is lowercased once, and each field is lowercased before
                        // contains. E.g. typing "Ab" matches a user whose firm name is "Xaby"; an
                        // empty constraint returns the whole original list.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).name;
                            String user = mOriginalValues.get(i).uname;
                            String mobile = mOriginalValues.get(i).mobile;
                            String firmName = mOriginalValues.get(i).firmName;
                            if (data.toLowerCase().contains(constraint.toString()) || user.toLowerCase().contains(constraint.toString())
                                    || mobile.toLowerCase().contains(constraint.toString()) || firmName.toLowerCase().contains(constraint.toString())) {
                                // Matches are copied into new DownLineUsersData objects in a fresh
                                // list.
                                FilteredArrList.add(new DownLineUsersData(mOriginalValues.get(i).name,
                                        mOriginalValues.get(i).uname, mOriginalValues.get(i).mobile, mOriginalValues.get(i).firmName));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
        }

        /**
         * Holds one row's views; tvPrice shows the username and tvName the display name.
         */
        private class ViewHolder {
            TextView tvPrice, tvName, ccontNo, firm_name;
            LinearLayout llContainer;
        }
    }
}
