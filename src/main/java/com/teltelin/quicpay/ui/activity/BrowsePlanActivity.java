/*
 * Shows the mobile plans for one operator as swipeable tabs, with a tab for each plan group the
 * server returns. inIt reads the operator id, service id and mobile number from the launching
 * intent and passes each value through MCrypt before sending it. It then starts one of two
 * Retrofit requests. Both responses are decrypted and parsed into the shared mainList, one
 * six-string row per tab. createTabFragment then hands mainList to PlansTabAdapter and binds it to
 * the ViewPager and TabLayout. The progress wheel is shown before a request and hidden in each
 * callback.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.adapter.PlansTabAdapter;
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

public class BrowsePlanActivity extends AppCompatActivity {
    private PlansTabAdapter adapter;
    private MyPreferences myPreferences;
    DatabaseHandler db;
    /**
     * One row per tab, always in this slot order: id, title, operator id, circle id, modified, and
     * the tab's plan JSON array as a string. Both loaders fill it, and the adapter reads it.
     */
    List<List<String>> mainList = new ArrayList<>();
    public TabLayout tabLayout;
    public ViewPager viewPager;
    MCrypt mCrypt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_plan);
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // the status bar is not translucent, so both flags are set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        inIt();
    }
    private void inIt() {
        myPreferences = new MyPreferences(this);
        mCrypt = new MCrypt(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        viewPager = findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.packagetablayout);
        // Every request argument except the live key goes through mCrypt.encrypt and then
        // bytesToHex, giving the hex text the API methods take. Service id "8" loads the
        // operator's plan lists for the given mobile number. Any other service id loads the
        // generic plan types for the operator. Any exception while encrypting or dispatching shows
        // a toast and hides the wheel that may already be showing.
        if(getIntent() != null) {
            final String opid = getIntent().getStringExtra("opid");
            String device_id = null;
            try {
                device_id = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                if (CommomUtil.isNetworkConnected(this)) {
                    CommomUtil.ShowProgressWheel(this);
                    if(getIntent().getStringExtra("service_id").equalsIgnoreCase("8")){
                        cllOperatorPlans(myPreferences.getLivekey(),MCrypt.bytesToHex(mCrypt.encrypt(getIntent().getStringExtra("mobile"))),
                                device_id,MCrypt.bytesToHex(mCrypt.encrypt(opid)));
                    } else {
                        cllPlanTypes(device_id,myPreferences.getLivekey(), MCrypt.bytesToHex(mCrypt.encrypt(opid)));
                    }
                } else {
                    CommomUtil.ShowLongToast(this, "Please Check Internet connection");
                }
            } catch (Exception e) {
                CommomUtil.ShowLongToast(this, "Something went wring try again");
                CommomUtil.HideProgressWheel();
                e.printStackTrace();
            }

        }
    }
    public void backPress(View view){
        finish();
    }
    /**
     * Requests the plan-type groups for an operator and turns each group into one tab. The
     * parameter order here (device, key, operator) differs from cllOperatorPlans (key, mobile,
     * device, operator), so callers must match each one.
     */
    public void cllPlanTypes(String deviceid,String livekey,String opid){
        Call<ResponseBody>call = null;
        try {
            call = RetrofitClient.getInstance().getApi().getPlansList(deviceid,livekey,opid);
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    // The body is decrypted with the same MCrypt instance that encrypted the
                    // request. Only the first object of the resulting JSON array is read.
                    String encrypted = response.body().string( );
                    String jsondata = new String(mCrypt.decrypt(encrypted));
                    JSONArray jsonArray = new JSONArray(jsondata);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.getBoolean("RESPONSE")) {
                        JSONObject response_msg = jsonObject.getJSONObject("RESPONSE_MSG");
                        JSONArray plan_list = response_msg.getJSONArray("plan_types");
                        // Cleared before filling so a second response replaces the tabs instead of
                        // appending duplicates.
                        mainList.clear();
                        for(int i=0;i<plan_list.length();i++){
                            JSONObject plan_jsonObject = plan_list.getJSONObject(i);
                            List<String> sublist = new ArrayList<>();
                            sublist.add(plan_jsonObject.getString("id"));
                            sublist.add(plan_jsonObject.getString("title"));
                            sublist.add(plan_jsonObject.getString("operator_id"));
                            sublist.add(plan_jsonObject.getString("operatorcircle_id"));
                            sublist.add(plan_jsonObject.getString("modified"));
                            // Concatenating with "" stores the JSONArray's JSON text, so each tab
                            // fragment can get its plans through the String-only row. For example,
                            // a group with two plans becomes one string of the form
                            // "[{...},{...}]".
                            sublist.add(plan_jsonObject.getJSONArray("Plan")+"");
                            mainList.add(sublist);
                        }
                        // With zero plan types no adapter is attached, so the pager stays empty
                        // instead of showing a tab bar with no tabs.
                        if(mainList.size()>0) {
                            createTabFragment();
                        }
                    } else {
                        // Reached when RESPONSE is false, which is separate from the empty-list
                        // case above.
                        Toast.makeText(getApplicationContext(), "Sorry No More Data ! Reached to end",
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(BrowsePlanActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                // Shows the raw Throwable text prefixed with "t".
                Toast.makeText(BrowsePlanActivity.this, "t"+t, Toast.LENGTH_LONG).show();
            }
        });
    }
    private void createTabFragment() {
        // The service id lets the adapter tell operator-plan tabs from plan-type tabs. A new
        // adapter is built on each call, over the current contents of mainList.
        adapter = new PlansTabAdapter(getSupportFragmentManager(), tabLayout,mainList,getIntent().getStringExtra("service_id"));
        viewPager.setAdapter(adapter);
        // Must follow setAdapter, because setupWithViewPager creates the tabs from the adapter's
        // pages and titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Loads the mobile-specific plan lists from the MNO_RESP object and builds exactly two tabs
     * from them. RESPONSE_MSG is only read as text when RESPONSE is false.
     */
    public void cllOperatorPlans(String loginkey,String mobile,String deviceid,String opid){
        Call<ResponseBody>call = null;
        try {
            call = RetrofitClient.getInstance().getApi().getOperatorPlans(loginkey,
                    mobile,deviceid,opid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    String encrypted = response.body().string();
                    String jsondata = new String(mCrypt.decrypt(encrypted));
                    JSONArray jsonArray = new JSONArray(jsondata);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.getBoolean("RESPONSE")) {
                        JSONObject mno_response = jsonObject.getJSONObject("MNO_RESP");
                        mainList.clear();
                        // Synthetic rows fill the same six slots as server plan types. "0" fills
                        // the id and operator/circle slots and an empty string fills modified, so
                        // the adapter can read both kinds of row alike. Recharge is added first,
                        // so it is the first tab.
                        List<String> rechargeTab = new ArrayList<>();
                        rechargeTab.add("0");
                        rechargeTab.add("Recharge");
                        rechargeTab.add("0");
                        rechargeTab.add("0");
                        rechargeTab.add("");
                        rechargeTab.add(mno_response.getJSONArray("operators_plan_api_datasroffers")+"");
                        List<String> changePlanTab = new ArrayList<>();
                        changePlanTab.add("0");
                        changePlanTab.add("Change Plan & Recharge");
                        changePlanTab.add("0");
                        changePlanTab.add("0");
                        changePlanTab.add("");
                        // The second tab holds the full plan list, while the first holds the
                        // offers array.
                        changePlanTab.add(mno_response.getJSONArray("operators_plan_api_datas")+"");
                        mainList.add(rechargeTab);
                        mainList.add(changePlanTab);
                        createTabFragment();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BrowsePlanActivity.this);
                        // When RESPONSE is false, RESPONSE_MSG is a plain string here, not the
                        // object that cllPlanTypes reads.
                        builder.setMessage(jsonObject.getString("RESPONSE_MSG"));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } catch (Exception e) {
                    Toast.makeText(BrowsePlanActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(BrowsePlanActivity.this, "t"+t, Toast.LENGTH_LONG).show();
            }
        });
    }
}
