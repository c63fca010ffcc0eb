/*
 * Shows the pin stock the server holds for this device as an expandable list, with one group per
 * operator and its denomination rows under it. On creation, if the local database still holds
 * serials of used pins, callPOSUpdatePinsStatus reports them first, and its reply (accepted,
 * rejected or unreadable) leads on to callPinStockAPI; otherwise the stock is fetched directly.
 * Both requests send the device id, encrypted with MCrypt and hex-encoded, together with the
 * stored live key. Both replies come back as MCrypt-encrypted JSON arrays whose first object
 * carries RESPONSE. The Syncronize control fetches the stock alone, and lastExpandedPosition lets
 * the list collapse the previously opened group when another one opens.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.adapter.ExpandableListAdapterOfStockView;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServerPinsStockActivity extends AppCompatActivity {

    private static int SPLASH_TIME_OUT = 1800;
    ExpandableListView expListView;
    List<String> listDataHeader;
    /**
     * Maps each operator title to its rows, where the first row is the column heading; two
     * operators with the same title share one key, so the later one's rows replace the earlier
     * one's.
     */
    HashMap<String, List<List<String>>> listDataChild;
    long starttime = 0, timeInMilliseconds = 0, timeSwapBuff = 0, updatedtime = 0;
    int t = 1, secs = 0, mins = 0, milliseconds = 0;
    Handler handler = new Handler();
    LinearLayout container1;
    TextView loadmore, SyncronizeAll;
    int limit = 10;
    List<List<String>> mainheader;
    /**
     * Kept index-for-index with mainList: entry i holds the rows of the operator whose header is
     * mainList entry i.
     */
    List<List<List<String>>> supermainList = new ArrayList<List<List<String>>>();
    List<List<String>> mainList;
    DatabaseHandler db;
    MCrypt mCrypt;
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_pins_stock);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        inIt();
    }

    private void inIt() {
        mCrypt = new MCrypt(getApplicationContext());
        myPreferences = new MyPreferences(this);
        db = new DatabaseHandler(getApplicationContext());
        TextView app_name = (TextView)findViewById(R.id.app_name);
        app_name.setText(Html.fromHtml(getString(R.string.quickpay)));

        // get the listview
        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        container1 = (LinearLayout) findViewById(R.id.container1);
        SyncronizeAll = (TextView) findViewById(R.id.syncronize);
        TextView stocktitle=(TextView)findViewById(R.id.stocktitle);
        // Appends entry 12 of the user info row, the same entry the transactions screen adds after
        // amounts.
        stocktitle.setText(String.format("Stock (%s)", db.getUserInfo().get(12)));
        try {
            // Any failure while reading or encrypting the device id lands in the catch below, so
            // no request is sent and no message is shown.
            String deviceid = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(ServerPinsStockActivity.this)) {
                CommomUtil.ShowProgressWheel(ServerPinsStockActivity.this);
                // A non-empty used-serial string is reported first, and the stock fetch is chained
                // from that reply instead of being issued here, so the two requests run one after
                // the other.
                if(db.getUsedPinSerial().length()>0) {
                    // The whole serial string is encrypted and hex-encoded as a single value.
                    String usedPinNumbers = MCrypt.bytesToHex(mCrypt.encrypt(db.getUsedPinSerial()));
                    callPOSUpdatePinsStatus(deviceid, myPreferences.getLivekey(),usedPinNumbers);
                } else {
                    callPinStockAPI(deviceid, myPreferences.getLivekey());
                }
            } else {
                CommomUtil.ShowLongToast(ServerPinsStockActivity.this, "Please Check Internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Refreshing from this control skips the used-serial report and only refetches the stock.
        SyncronizeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String deviceid = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                    if (CommomUtil.isNetworkConnected(getApplicationContext())) {
                        CommomUtil.ShowProgressWheel(getApplicationContext());
                        callPinStockAPI(deviceid, myPreferences.getLivekey());
                    } else {
                        CommomUtil.ShowLongToast(ServerPinsStockActivity.this, "Please Check Internet connection");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void backPress(View view) {
        finish();
    }


    /**
     * Reports used pin serials. On a true RESPONSE it deletes each locally listed used serial
     * through deleteSoldPin and then fetches the stock. On a false RESPONSE it keeps the serials,
     * so they are sent again the next time this screen opens, and still fetches the stock. A
     * network failure hides the wheel and shows a toast without fetching.
     */
    public void callPOSUpdatePinsStatus(final String deviceid,String livekey,String oldPinSerials) {
        Call<ResponseBody> posUpdatePinsStockCall = null;
        try {
            // If building the call throws, the wheel is hidden and nothing is enqueued, so no
            // stock fetch follows either.
            posUpdatePinsStockCall = RetrofitClient.getInstance().getApi().updateLocalPinStock(deviceid, livekey, oldPinSerials);
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
            return;
        }
        posUpdatePinsStockCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    // Retrofit gives a null body for a non-2xx reply, and the resulting exception
                    // reaches the outer catch, which still fetches the stock.
                    final String response_enc = response.body().string();
                    String decrypt = new String(mCrypt.decrypt(response_enc));
                    JSONArray array = new JSONArray(decrypt);
                    JSONObject jsonObject = array.getJSONObject(0);
                    // On Android, getBoolean also accepts the strings "true" and "false", so the
                    // server may send either form.
                    if (jsonObject.getBoolean("RESPONSE")) {
                        // An empty list deletes nothing; otherwise each serial is removed with its
                        // own database call.
                        List<String> list = db.getUsedPinSerialList();
                        if(list.size()>0) {
                            for(int i=0; i<list.size();i++) {
                                db.deleteSoldPin(list.get(i));
                            }
                        }
                        try {
                            String deviceid = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                            if (CommomUtil.isNetworkConnected(getApplicationContext())) {
                                CommomUtil.ShowProgressWheel(getApplicationContext());
                                callPinStockAPI(deviceid, myPreferences.getLivekey());
                            } else {
                                CommomUtil.ShowLongToast(ServerPinsStockActivity.this, "Please Check Internet connection");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String deviceid = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
                            if (CommomUtil.isNetworkConnected(getApplicationContext())) {
                                CommomUtil.ShowProgressWheel(getApplicationContext());
                                callPinStockAPI(deviceid, myPreferences.getLivekey());
                            } else {
                                CommomUtil.ShowLongToast(ServerPinsStockActivity.this, "Please Check Internet connection");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable answer keeps the serials for the next report; the stock is
                    // still fetched.
                    callPinStockAPI(deviceid, myPreferences.getLivekey());
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(ServerPinsStockActivity.this, "t" + t, Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Fetches the stock and rebuilds the list. RESPONSE_MSG is an array of operators. Each
     * operator with a Denomination array adds [title, total_stock] to mainList, plus a row list to
     * supermainList made of a heading row followed by one [denomination, total_quantity,
     * total_stock] row per entry. For example, two operators, one with two denominations and one
     * with no Denomination key, give one header and one group of three rows.
     */
    public void callPinStockAPI(final String deviceid, String livekey) {

        Call<ResponseBody> pingetstockCall = null;

        try {
            pingetstockCall = RetrofitClient.getInstance().getApi().getPinsStock(deviceid,livekey);
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
            return;
        }

        pingetstockCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                CommomUtil.HideProgressWheel();

                try {
                    final String response_enc = response.body().string();
                    String decrypt = new String(mCrypt.decrypt(response_enc));
                    JSONArray array = new JSONArray(decrypt);
                    System.out.println("json array " + array);
                    JSONObject object = array.getJSONObject(0);

                    // Read as a string, so a boolean true also compares equal to "true"; any other
                    // value shows RESPONSE_MSG in a dialog.
                    String responsecode = object.getString("RESPONSE");
                    if (responsecode.equals("true")) {

                        JSONArray jsonArray = object.getJSONArray("RESPONSE_MSG");

                        // Both lists are replaced on every successful reply, so a refresh never
                        // appends to earlier results.
                        mainList = new ArrayList<List<String>>();
                        supermainList = new ArrayList<List<List<String>>>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            List<List<String>> superList = new ArrayList<List<String>>();
                            List<String> headerList = new ArrayList<String>();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            JSONObject subObject = jsonObject.getJSONObject("Operator");

                            headerList.add(subObject.getString("title"));
                            headerList.add(subObject.getString("total_stock"));


                            // An operator without this key is dropped from both lists, which keeps
                            // their indexes aligned; an operator with an empty array is kept with
                            // only the heading row.
                            if (jsonObject.has("Denomination")) {
                                final JSONArray subArray = jsonObject.getJSONArray("Denomination");
                                // This heading row always sits at index 0 of each operator's rows,
                                // ahead of the data rows.
                                superList.add(new ArrayList<String>() {{
                                    add("Denomination");
                                    add("Qty");
                                    add("Stock");
                                }});

                                for (int j = 0; j < subArray.length(); j++) {
                                    List<String> childList = new ArrayList<String>();
                                    JSONObject jsonObject1 = subArray.getJSONObject(j);
                                    childList.add(jsonObject1.getString("denomination"));
                                    childList.add(jsonObject1.getString("total_quantity"));
                                    childList.add(jsonObject1.getString("total_stock"));
                                    superList.add(childList);
                                }
                                mainList.add(headerList);
                                supermainList.add(superList);
                                Log.d("sizeofsuperlist", "" + supermainList.size());
                            }
                        }
                        // This is empty when RESPONSE_MSG has no operators or none has a
                        // Denomination key; the toast then shows and the list currently on screen
                        // stays as it is.
                        if (mainList.size() > 0) {

                            listDataHeader = new ArrayList<String>();
                            mainheader = new ArrayList<List<String>>();
                            listDataChild = new HashMap<String, List<List<String>>>();
                            for (int i = 0; i < mainList.size(); i++) {
                                // Pairs by index, so entry i of supermainList must belong to entry
                                // i of mainList.
                                listDataChild.put(mainList.get(i).get(0), supermainList.get(i));
                            }
                            expListView.setAdapter((ExpandableListAdapter) null);
                            expListView.setAdapter(new ExpandableListAdapterOfStockView(getApplicationContext(), mainList,  listDataChild));

                            // Group 0 exists because mainList is non-empty here. It is recorded as
                            // the group expanded last, for the listener below.
                            expListView.expandGroup(0);
                            lastExpandedPosition = 0;
                            expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                @Override
                                public void onGroupExpand(int groupPosition) {
                                    if(lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                                        expListView.collapseGroup(lastExpandedPosition);
                                    }
                                    lastExpandedPosition = groupPosition;
                                }
                            });

                        } else {
                            Toast.makeText(getApplicationContext(), "Sorry No Data !", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ServerPinsStockActivity.this);
                        // If RESPONSE_MSG is not a string, getString returns its JSON text, which
                        // the dialog then shows.
                        builder.setMessage(object.getString("RESPONSE_MSG"))
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        // Create the AlertDialog object and show it
                        builder.create().show();
                    }
                } catch (Exception e) {
                    // A missing key, a null body or a decryption or parse failure all end here,
                    // and the list stays as it was.
                    e.printStackTrace();
                    Toast.makeText(ServerPinsStockActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                Toast.makeText(ServerPinsStockActivity.this, "t" + t, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Holds -1 until a list has been bound. It is shared between callPinStockAPI, which sets it to
     * 0, and the expand listener, which updates it on each expansion.
     */
    private int lastExpandedPosition = -1;
}
