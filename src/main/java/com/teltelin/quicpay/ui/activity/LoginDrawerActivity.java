/*
 * Shows a side-menu screen for a logged-in user. It reads stored profile data and the credit
 * balance from the local database, refreshes the balance from the server, and offers logout, a
 * language change and links to other screens. Each server call sends a device id and the live key,
 * with most values encrypted by MCrypt and hex-encoded. Each reply is decrypted into a JSON array
 * whose first object carries RESPONSE, RESPONSE_MSG and sometimes INVALID_LOGIN, and a true
 * INVALID_LOGIN wipes local data through ResetApp and reopens LoginActivity on a fresh task. A
 * language change runs showAlertDialog, selectLanguage, callProfileAPi and cllEditProfileApi in
 * that order, then restarts the app through SplashActivity.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.LocalManageUtil;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.appUtils.SPUtil;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;
import com.teltelin.quicpay.ui.tools.OnSwipeTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every View-taking public method below has the single-View signature that a layout's
 * android:onClick attribute needs, so the layout can bind these handlers by name.
 */
public class LoginDrawerActivity extends AppCompatActivity {
    /**
     * Shows the credit limit and currency; it is set from the database in inIt and set again in
     * callgetuserBalance after a successful server refresh.
     */
    TextView userBalance;
    ImageView user_icon;
    /**
     * Local store for user info, device id, credit limit and cached API replies; it is created in
     * inIt, so no method may use it before onCreate has run.
     */
    DatabaseHandler db;
    /**
     * Encrypts outgoing values (used with bytesToHex) and decrypts each server reply body before
     * it is parsed as JSON.
     */
    MCrypt mCrypt;
    SPUtil spUtil;
    TextView appversion;
    private MyPreferences myPreferences;
    /**
     * Maps a language title to its id; callProfileAPi fills it from the cached language list. It
     * is never cleared, so entries from earlier calls stay, and a repeated title keeps the last id
     * read.
     */
    HashMap<String, String> languageHashmap = new HashMap<>();

    /**
     * Container that inIt hides or shows depending on one stored user-info value.
     */
    LinearLayout customer_view_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById below, or main_layout would come back null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_drawer);
        Window window = getWindow();
        // setStatusBarColor takes effect only while the window draws the system bar backgrounds
        // and the status bar is not translucent, hence the flag changes before the colour is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        ScrollView mainView = (ScrollView) findViewById(R.id.main_layout);
        // The swipe listener sits on the scroll view so that a left swipe anywhere over the
        // content closes the menu; the other three directions do nothing.
        mainView.setOnTouchListener(new OnSwipeTouchListener(LoginDrawerActivity.this) {
            public void onSwipeLeft() {
                finish();
                // Runs after finish so the slide animations replace the default exit transition.
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
            public void onSwipeRight() {

            }
            public void onSwipeTop() {

            }
            public void onSwipeBottom() {

            }

        });
        // Runs after the layout is in place, since inIt looks up views and fills them from the
        // database.
        inIt();
    }

    /**
     * Creates the helpers, fills the header views from stored user info and shows the stored
     * balance at once. When the network is up, it also asks the server for a fresh balance, which
     * overwrites the text when the reply arrives.
     */
    private void inIt() {
        myPreferences = new MyPreferences(this);
        mCrypt = new MCrypt(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        spUtil = new SPUtil(getApplicationContext());

        userBalance = (TextView) findViewById(R.id.amount);
        user_icon = (ImageView) findViewById(R.id.user_icon);
        appversion = (TextView) findViewById(R.id.appversion);

        customer_view_ll = (LinearLayout) findViewById(R.id.customer_view_ll);
        // When stored user-info value 20 is exactly "1" the customer section is removed from the
        // layout (GONE); any other value keeps it visible.
        if (db.getUserInfo().get(20).equals("1")) {
            customer_view_ll.setVisibility(View.GONE);
        } else {
            customer_view_ll.setVisibility(View.VISIBLE);
        }

        TextView username = (TextView) findViewById(R.id.username);
        username.setText(db.getUserInfo().get(6));
        // The image is loaded only when user-info value 2 is non-empty; the path it loads comes
        // from value 8.
        if (!db.getUserInfo().get(2).equals("")) {
            CommomUtil.LoadImageWithPicasso(getApplicationContext(), user_icon, db.getUserInfo().get(8));
        }
        try {
            // The server expects the device id encrypted and hex-encoded; an exception from
            // encryption skips both the balance text and the refresh through the catch below.
            String deviceid = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(LoginDrawerActivity.this)) {
                // The conditional wraps the whole sum: an empty limit shows "0.0" with no
                // currency, while a limit of "150.00" and currency "USD" at index 12 shows "150.00
                // USD".
                userBalance.setText("" + (db.getcreditlimit().equals("") ? "0.0" : db.getcreditlimit() + " " + db.getUserInfo().get(12)));
                callgetuserBalance(deviceid, myPreferences.getLivekey());
            } else {
                // Offline, only the stored value is shown and no request is made.
                userBalance.setText("" + (db.getcreditlimit().equals("") ? "0.0" : db.getcreditlimit() + " " + db.getUserInfo().get(12)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getPackageInfo throws NameNotFoundException, which is checked; the catch leaves the
            // version line as it is in the layout.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            appversion.setText(getString(R.string.lbl_versiion) + " " + "(" + version + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void backPress(View view) {
        finish();
    }

    /**
     * Entry point for the layout's click binding; it only forwards to the no-argument logout.
     */
    public void logout(View view) {
        logout();
    }

    /**
     * Asks for confirmation before logging out. The dialog cannot be dismissed by back or an
     * outside touch, so the user must pick yes or no.
     */
    public void logout() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(LoginDrawerActivity.this);
        builder1.setMessage(getResources().getString(R.string.lbl_logout)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.lbl_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                try {
                                    String deviceid = null;
                                    // Encrypts the device id the same way as in inIt, so the
                                    // server sees the same value on every call from this screen.
                                    deviceid = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                                    if (CommomUtil.isNetworkConnected(LoginDrawerActivity.this)) {
                                        // The wheel shown here is hidden in both callbacks of
                                        // cllLogoutApi.
                                        CommomUtil.ShowProgressWheel(LoginDrawerActivity.this);
                                        cllLogoutApi(deviceid, myPreferences.getLivekey());
                                    } else {
                                        CommomUtil.ShowLongToast(LoginDrawerActivity.this, "Please Check Internet connection");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Closes the dialog whether or not the request was sent; the
                                // request itself continues in the background.
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.lbl_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    /**
     * Sends the logout request and handles the reply on the main thread. A RESPONSE of true or a
     * true INVALID_LOGIN both clear local data and open LoginActivity; any other reply shows
     * RESPONSE_MSG in a dialog and keeps the user logged in.
     */
    public void cllLogoutApi(String deviceid, String livekey) {
        Call<ResponseBody> sub = null;
        try {
            sub = RetrofitClient.getInstance().getApi().userLogout(deviceid, livekey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // enqueue runs the request off the main thread, and Retrofit delivers onResponse and
        // onFailure back on the main thread on Android, which lets these callbacks touch views.
        sub.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hidden before parsing so that a parse failure, caught below, still leaves the
                // screen usable.
                CommomUtil.HideProgressWheel();
                try {
                    // The body is the encrypted payload as text; after decryption it must be a
                    // JSON array, and only its first element is read.
                    String value = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray resultArray = new JSONArray(value);
                    JSONObject jObjResUnit = resultArray.getJSONObject(0);
                    if (jObjResUnit.getBoolean("RESPONSE")) {
                        // Local data is wiped before LoginActivity starts, so the login screen
                        // starts with nothing from this user stored.
                        db.ResetApp();
                        Intent intent = new Intent(LoginDrawerActivity.this, LoginActivity.class);
                        // CLEAR_TASK with NEW_TASK removes every activity in the current task, so
                        // back from the login screen cannot return to this menu.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        Toast.makeText(LoginDrawerActivity.this, "Logout Successfully", Toast.LENGTH_SHORT).show();
                    } else {
                        // INVALID_LOGIN is compared as the string "true"; a missing key or any
                        // other value falls through to the message dialog.
                        if (jObjResUnit.has("INVALID_LOGIN") && jObjResUnit.getString("INVALID_LOGIN").equals("true")) {
                            db.ResetApp();
                            Intent intent = new Intent(LoginDrawerActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            Toast.makeText(LoginDrawerActivity.this, jObjResUnit.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginDrawerActivity.this);
                            builder.setMessage(jObjResUnit.getString("RESPONSE_MSG"));
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } catch (Exception ex) {
                    // Any failure in decrypting, parsing or reading keys ends here with a generic
                    // message, and the user stays on this screen.
                    Toast.makeText(LoginDrawerActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                // Shows the throwable's text, prefixed with "t", for a network-level failure.
                Toast.makeText(LoginDrawerActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the current balance and stores it in the database before updating the text, so later
     * screens and an offline restart read the new value. The balance text is changed only when the
     * store reports success.
     */
    public void callgetuserBalance(String deviceid, String livekey) {
        Call<ResponseBody> sub = null;
        try {
            // A failure to build the call is reported at once with a toast and hides the progress
            // wheel in case one is showing.
            sub = RetrofitClient.getInstance().getApi().getuserBalance(deviceid, livekey);
        } catch (Exception e) {
            Toast.makeText(LoginDrawerActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        sub.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String value = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray resultArray = new JSONArray(value);
                    JSONObject resUnit = resultArray.getJSONObject(0);
                    // Do if success
                    if (resUnit.getString("RESPONSE").equals("true")) {
                        String res = resUnit.getString("RESPONSE_MSG");
                        // RESPONSE_MSG carries the new balance in this reply; it reaches the
                        // screen only after setCreditBalance saves it and getcreditlimit reads it
                        // back.
                        boolean saved = db.setCreditBalance(res);
                        if (saved) {
                            // Uses the same format as inIt, so the text looks the same whether it
                            // came from the cache or the server.
                            userBalance.setText("" + (db.getcreditlimit().equals("") ? "0.0" : db.getcreditlimit() + " " + db.getUserInfo().get(12)));
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginDrawerActivity.this);
                            // When saving fails, the raw RESPONSE_MSG is shown in a dialog instead
                            // of the balance.
                            builder.setMessage(resUnit.getString("RESPONSE_MSG"));
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        if (resUnit.has("INVALID_LOGIN") && resUnit.getString("INVALID_LOGIN").equals("true")) {
                            // Same session-expiry handling as logout: wipe local data, then
                            // replace the whole task with the login screen.
                            db.ResetApp();
                            Intent intent = new Intent(LoginDrawerActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            Toast.makeText(LoginDrawerActivity.this, resUnit.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginDrawerActivity.this);
                            // Any other failed reply shows a fixed message, not the server's
                            // RESPONSE_MSG.
                            builder.setMessage("Something went wrong with data config");
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } catch (Exception ex) {
                    // Parse errors are only logged here, so a bad reply leaves the balance from
                    // the database on screen.
                    ex.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reports the network failure with the throwable text; the balance stays as read
                // from the database.
                CommomUtil.HideProgressWheel();
                Toast.makeText(LoginDrawerActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void myOrders(View view) {
        startActivity(new Intent(LoginDrawerActivity.this, OrderReportActivity.class));
    }

    public void addPurchaseOrder(View view) {
        startActivity(new Intent(LoginDrawerActivity.this, AddUserPurchaseOrderActivity.class));
    }

    public void localPinsStock(View view) {
        startActivity(new Intent(LoginDrawerActivity.this, LocalPinStockActivity.class));
    }

    public void livePinStock(View view) {
        startActivity(new Intent(LoginDrawerActivity.this, ServerPinsStockActivity.class));
    }

    public void quickPayScan(View view) {
        startActivity(new Intent(LoginDrawerActivity.this, QuickPayActivity.class));
    }

    public void addBankandFundRequest(View view) {
        startActivity(new Intent(LoginDrawerActivity.this, FundRequestActivity.class));
    }

    public void changePassword(View view) {
        startActivity(new Intent(LoginDrawerActivity.this, ChangePasswordActivity.class));
    }

    public void updateProfile(View view) {
        startActivity(new Intent(LoginDrawerActivity.this, EditProfileActivity.class));
    }

    public void xoutReport(View view) {
        startActivity(new Intent(LoginDrawerActivity.this, XoutReportActivity.class));
    }

    public void bluetoothSetting(View view) {
        startActivity(new Intent(LoginDrawerActivity.this, BluetoothPairedPref.class));
    }

    public void lastOrderreprint(View view) {
        startActivity(new Intent(LoginDrawerActivity.this, LastOrderRePrintScreenFragment.class));
    }
    /**
     * Shows the language list with the saved choice pre-selected through spUtil.getSelectLanguage.
     * Choosing an entry sends the change straight away, and the dialog ignores touches outside it.
     */
    private void showAlertDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.lbl_title_choose_language));
        // add list item
        dialog.setSingleChoiceItems(
                getResources().getStringArray(R.array.language_arr),
                spUtil.getSelectLanguage(),
                (dialog1, which) -> {
                    // The list position is passed through unchanged, so positions 0 to 2 must
                    // match the order that selectLanguage expects.
                    switch (which) {
                        case 0:
                            selectLanguage(0);
                            break;
                        case 1:
                            selectLanguage(1);
                            break;
                        case 2:
                            selectLanguage(2);
                            break;
                        case 3:
                            Toast.makeText(this, "Clicked on HTML", Toast.LENGTH_LONG).show();
                            break;
                        case 4:
                            Toast.makeText(this, "Clicked on CSS", Toast.LENGTH_LONG).show();
                            break;
                    }
                });

        AlertDialog alert = dialog.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }
    public void changeLanguage(View view) {
        showAlertDialog();
    }
    /**
     * Maps the dialog position to a language title: 0 is French, 1 is English, and any other value
     * goes to Arabic. The title must equal a title in the cached language list, because
     * callProfileAPi looks up the id by that exact string.
     */
    private void selectLanguage(int select) {
        if (select == 0) {
            callProfileAPi("French", select);
        } else if (select == 1) {
            callProfileAPi("English", select);
        } else {
            callProfileAPi("Arabic", select);

        }
    }

    /**
     * Builds a profile-update request that changes only the language. It reads the cached language
     * list to find the id for the chosen title, takes the other profile fields from stored user
     * info, and sends them through cllEditProfileApi.
     */
    public void callProfileAPi(String language, int select) {
        String astrname = "", amobile = "";
        try {
            // The cached reply has the same shape as a live one: an array whose first object has
            // RESPONSE and, in RESPONSE_MSG, an array of entries that each hold a Language object
            // with title and id.
            JSONArray resultArray = new JSONArray(db.getAPICache(CommomUtil.appLanguageListCacheKey));
            JSONObject resUnit = resultArray.getJSONObject(0);
            if (resUnit.getBoolean("RESPONSE")) {
                JSONArray msg = resUnit.getJSONArray("RESPONSE_MSG");
                for (int i = 0; i < msg.length(); i++) {
                    JSONObject unit = msg.getJSONObject(i);
                    JSONObject itemUnit = unit.getJSONObject("Language");
                    languageHashmap.put(itemUnit.getString("title"), itemUnit.getString("id"));
                }
            }
            String language_Id = languageHashmap.get(language);
            String aimagepath = "";

            String adevice_id = "", ausername = "", aemail = "";
            // The device id is passed as read from the database here, not encrypted and
            // hex-encoded as in the other calls on this screen.
            adevice_id = db.deviceId();

            // Each profile field is encrypted and hex-encoded only when non-empty; an empty stored
            // value is sent as an empty string, so the plain value assigned first is always
            // replaced before use.
            if (!db.getUserInfo().get(6).equalsIgnoreCase("")) {
                ausername = db.getUserInfo().get(6);
                ausername = MCrypt.bytesToHex(mCrypt.encrypt(db.getUserInfo().get(6)));
            }
            if (!db.getUserInfo().get(5).equalsIgnoreCase("")) {
                aemail = db.getUserInfo().get(5);
                aemail = MCrypt.bytesToHex(mCrypt.encrypt(db.getUserInfo().get(5)));
            }
            if (!db.getUserInfo().get(10).equalsIgnoreCase("")) {
                amobile = db.getUserInfo().get(10);
                amobile = MCrypt.bytesToHex(mCrypt.encrypt(db.getUserInfo().get(10)));
            }

            if (!db.getUserInfo().get(14).equalsIgnoreCase("")) {
                astrname = db.getUserInfo().get(14);
                astrname = MCrypt.bytesToHex(mCrypt.encrypt(db.getUserInfo().get(14)));
            }
            if (CommomUtil.isNetworkConnected(this)) {
                CommomUtil.ShowProgressWheel(this);
                // Argument order follows cllEditProfileApi: image path, device id, live key,
                // encrypted user id from value 2, username, email, mobile, name, country code,
                // city, language id, state and the list position.
                cllEditProfileApi(aimagepath, adevice_id, myPreferences.getLivekey(), MCrypt.bytesToHex(mCrypt.encrypt(db.getUserInfo().get(2))), ausername, aemail, amobile,
                        astrname, "", "",
                        MCrypt.bytesToHex(mCrypt.encrypt(language_Id)), "", select);
            } else {
                CommomUtil.ShowLongToast(this, "Check Internet connection");
            }
        } catch (Exception e) {
            CommomUtil.HideProgressWheel();
            Toast.makeText(this, getString(R.string.api_error_message), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Sends the profile update as a multipart form, with each value as a text/plain part and an
     * optional image part. On success it rebuilds the stored user info from the reply, saves the
     * chosen language position and restarts from SplashActivity.
     */
    public void cllEditProfileApi(String image, String deviceid, String livekey, String userid, String username, String email, String mobile, String
            name, String countryCode, String city, String language_id, String state, int select) {

        Call<ResponseBody> sub = null;
        try {
            // The image part is added only when this path names an existing file; with the empty
            // path from callProfileAPi no such file exists, so imageFileMPath stays null.
            File file = new File(image);
            RequestBody requestBodysub, useridSBody, nameSBody, emailSBody, countryCodeSBody, mobileSBody, citySBody, languageSBody, usernameSBody, liveKeySBody, deviceIdSBody;
            MultipartBody.Part imageFileMPath = null;
            try {
                if (image != null) {
                    if (file.exists()) {
                        requestBodysub = RequestBody.create(MediaType.parse("image/*"), file);
                        imageFileMPath = MultipartBody.Part.createFormData("image", file.getName(), requestBodysub);
                    }
                } else {
                    requestBodysub = RequestBody.create(MediaType.parse("image/*"), "");
                    imageFileMPath = MultipartBody.Part.createFormData("image", file.getName(), requestBodysub);
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }

            // Each value becomes its own text/plain part, so an empty string is still sent as an
            // empty field, not left out.
            liveKeySBody = RequestBody.create(MediaType.parse("text/plain"), livekey);
            deviceIdSBody = RequestBody.create(MediaType.parse("text/plain"), deviceid);
            useridSBody = RequestBody.create(MediaType.parse("text/plain"), userid);
            usernameSBody = RequestBody.create(MediaType.parse("text/plain"), username);
            emailSBody = RequestBody.create(MediaType.parse("text/plain"), email);
            mobileSBody = RequestBody.create(MediaType.parse("text/plain"), mobile);
            nameSBody = RequestBody.create(MediaType.parse("text/plain"), name);
            countryCodeSBody = RequestBody.create(MediaType.parse("text/plain"), countryCode);
            citySBody = RequestBody.create(MediaType.parse("text/plain"), city);
            languageSBody = RequestBody.create(MediaType.parse("text/plain"), language_id);
            sub = RetrofitClient.getInstance().getApi().editProfile(imageFileMPath, liveKeySBody, deviceIdSBody, useridSBody, usernameSBody, emailSBody, mobileSBody, nameSBody, countryCodeSBody, citySBody, languageSBody);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.api_error_message), Toast.LENGTH_LONG).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        sub.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String value;
                CommomUtil.HideProgressWheel();
                try {
                    // The reply is decrypted and parsed in the same way as the other calls; on
                    // success RESPONSE_MSG is an object holding User and Group.
                    value = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray resultArray = new JSONArray(value);
                    JSONObject resUnit = resultArray.getJSONObject(0);
                    if (resUnit.getBoolean("RESPONSE")) {
                        try {
                            JSONObject changeResUnit = resUnit.getJSONObject("RESPONSE_MSG");
                            JSONObject userResUnit = changeResUnit.getJSONObject("User");
                            JSONObject groupResUnit = changeResUnit.getJSONObject("Group");
                            // The list order is the order setUserInfo stores and other code later
                            // reads by index, so a new field must not shift the existing ones. For
                            // example, currency is the twelfth item added and is_sales_mngr, taken
                            // from Group, the thirteenth.
                            List<String> userInfo = new ArrayList<>();
                            userInfo.add(userResUnit.getString("id"));
                            userInfo.add(userResUnit.getString("username"));
                            userInfo.add(userResUnit.getString("membership_plan_id"));
                            userInfo.add(userResUnit.getString("user_parent_id"));
                            userInfo.add(userResUnit.getString("email"));
                            userInfo.add(userResUnit.getString("name"));
                            userInfo.add(userResUnit.getString("firm_name"));
                            userInfo.add(userResUnit.getString("icon"));
                            userInfo.add(userResUnit.getString("pos_key"));
                            userInfo.add(userResUnit.getString("mobile"));
                            // This item is copied from the current stored value 10, not taken from
                            // the reply.
                            userInfo.add(db.getUserInfo().get(10));
                            userInfo.add(userResUnit.getString("currency"));
                            userInfo.add(groupResUnit.getString("is_sales_mngr"));
                            userInfo.add(userResUnit.getString("address"));
                            userInfo.add(userResUnit.getString("is_pos_user"));
                            userInfo.add(userResUnit.getString("active_status"));
                            userInfo.add(userResUnit.getString("activation_request_status"));
                            userInfo.add(userResUnit.getString("pos_status"));
                            userInfo.add(userResUnit.getString("wallet_code"));

                            userInfo.add(userResUnit.getString("customer_status"));
                            userInfo.add(userResUnit.getString("warehouse_status"));
                            userInfo.add(userResUnit.getString("language_id"));
                            userInfo.add(userResUnit.getString("closed_loop"));

                            boolean userInfoSaved;
                            // Nothing else happens unless the save succeeds; a failed save leaves
                            // the old language and no message.
                            userInfoSaved = db.setUserInfo(userInfo);
                            if (userInfoSaved) {
                                // The list position is saved only after the server accepts the
                                // change, so a failed request keeps the old locale setting.
                                LocalManageUtil.saveSelectLanguage(getApplicationContext(),select);
                                Context context = getApplicationContext();
                                // The application context has no task of its own, so NEW_TASK is
                                // required; CLEAR_TASK drops this screen and the rest of the back
                                // stack, so the app starts over in the new language.
                                Intent i = new Intent(context, SplashActivity.class);
                                startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                Toast.makeText(LoginDrawerActivity.this, getString(R.string.lbl_languageUpdate_message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            // A missing field in User or Group lands here; it is only logged and
                            // the stored user info is left as it was.
                            ex.printStackTrace();
                        }

                    } else {
                        // Same session-expiry handling as the other calls; any other failure only
                        // shows RESPONSE_MSG in a toast.
                        if (resUnit.has("INVALID_LOGIN") && resUnit.getString("INVALID_LOGIN").equals("true")) {
                            db.ResetApp();
                            Intent intent = new Intent(LoginDrawerActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            Toast.makeText(LoginDrawerActivity.this, resUnit.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginDrawerActivity.this, resUnit.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The progress wheel from callProfileAPi is hidden here as well as in onResponse,
                // so it never stays on screen after the request ends.
                CommomUtil.HideProgressWheel();
                Toast.makeText(LoginDrawerActivity.this, getString(R.string.api_error_message), Toast.LENGTH_LONG).show();
            }
        });
    }
}
