/*
 * Fetches a list of banks from a remote API, shows them in a RecyclerView and hands the chosen
 * bank's id and name back to the calling activity as its result. inIt builds the crypto, database
 * and preference helpers and attaches the list and adapter to an empty shared list. It then
 * encrypts the device id to hex and, when a network is available, shows a progress wheel and calls
 * cllBanksList with the stored live key. The asynchronous response is decrypted and parsed from
 * JSON into Bank_name_item_Modal entries, which are appended to that shared list before the
 * adapter is notified. Tapping a row sets RESULT_OK with bank_id and bank_name extras and
 * finishes.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.interfaces.OnLoadMoreListener;
import com.teltelin.quicpay.ui.model.Bank_name_item_Modal;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BanksListActivity extends AppCompatActivity {
    RecyclerView mybanksListview;
    ArrayList<Bank_name_item_Modal> bank_name_item_modals;
    boolean loadMoreDate = false;
    BanksListAdapter banksListAdapter;
    /**
     * Encrypts the device id for the request, and decrypts the response body in cllBanksList.
     */
    MCrypt mCrypt;
    DatabaseHandler db;
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banks_list);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        inIt();
    }

    private void inIt() {
        myPreferences = new MyPreferences(BanksListActivity.this);
        mCrypt = new MCrypt(getApplicationContext());
        db = new DatabaseHandler(getApplicationContext());
        mybanksListview = findViewById(R.id.mybanksListview);
        bank_name_item_modals = new ArrayList<>();
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter's items change.
        mybanksListview.setNestedScrollingEnabled(false);
        mybanksListview.setHasFixedSize(true);
        // The layout manager must be set before the adapter is built, because the BanksListAdapter
        // constructor reads it back and casts it to LinearLayoutManager for its scroll listener.
        mybanksListview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mybanksListview.addItemDecoration(new DividerItemDecoration(mybanksListview.getContext(), DividerItemDecoration.VERTICAL));
        banksListAdapter = new BanksListAdapter(mybanksListview, getApplicationContext(), bank_name_item_modals);
        mybanksListview.setAdapter(banksListAdapter);
        try {
            // The device id is encrypted and hex-encoded before it is sent. If this throws, the
            // catch below only prints the trace, so no request is made, no progress wheel is shown
            // and the list stays empty.
            String deviceId_enc = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(this)) {
                // Shown here and hidden in both onResponse and onFailure, so every request that
                // gets enqueued ends with the wheel hidden.
                CommomUtil.ShowProgressWheel(this);
                cllBanksList(deviceId_enc, myPreferences.getLivekey());
            } else {
                // Without a connection only a toast is shown and the list stays empty, with no
                // retry from this screen.
                CommomUtil.ShowLongToast(this, "Please Check Internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void backPress(View view) {
        finish();
    }

    /**
     * Sends the encrypted device id and live key to the bank list endpoint. The call is enqueued,
     * so the callbacks run later. Retrofit delivers them on the Android main thread, which lets
     * them touch views and toasts directly.
     */
    public void cllBanksList(String deviceId_enc, String liveKey_enc) {
        Call<ResponseBody> call = null;
        try {
            call = RetrofitClient.getInstance().getApi().getBanksNameList(deviceId_enc, liveKey_enc);
        } catch (Exception e) {
            Toast.makeText(BanksListActivity.this, "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    // The body is an encrypted string. Once decrypted it must be a JSON array
                    // whose first element has a boolean RESPONSE. A non-2xx reply has a null body
                    // in Retrofit, which throws here and is caught with a toast, the list unchanged.
                    String dataDecrypt = new String(mCrypt.decrypt(response.body().string()));
                    JSONArray jsonArray_response = new JSONArray(dataDecrypt);
                    JSONObject jsonObject = jsonArray_response.getJSONObject(0);
                    if (jsonObject.getBoolean("RESPONSE")) {
                        JSONArray jsonArr_response_msg = jsonObject.getJSONArray("RESPONSE_MSG");
                        // Each element of RESPONSE_MSG must carry id, logo, bank_name and
                        // description as strings, and a missing key throws JSONException into the
                        // catch below. Entries are appended, so a second call adds to the banks
                        // already held instead of replacing them.
                        for (int i = 0; i < jsonArr_response_msg.length(); i++) {
                            JSONObject json_rep_msg_objs = jsonArr_response_msg.getJSONObject(i);
                            bank_name_item_modals.add(new Bank_name_item_Modal(json_rep_msg_objs.getString("id"), json_rep_msg_objs.getString("logo"), json_rep_msg_objs.getString("bank_name"), json_rep_msg_objs.getString("description")));
                        }
                        // Notifies only when the list is not empty. setLoaded then clears
                        // isLoading so the scroll listener can trigger again.
                        if (bank_name_item_modals.size() > 0) {
                            banksListAdapter.notifyDataSetChanged();
                            banksListAdapter.setLoaded();
                        }
                    } else {
                        loadMoreDate = true;
                        // A false RESPONSE leaves the list as it was and only shows this toast.
                        Toast.makeText(getApplicationContext(), "Sorry No More Data ! Reached to end", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BanksListActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommomUtil.HideProgressWheel();
                // Network and conversion failures land here, and the toast shows the Throwable's
                // string form after a literal "t".
                Toast.makeText(BanksListActivity.this, "t" + t, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The constructor also registers a scroll listener. It calls onLoadMoreListener when the last
     * visible row comes within visibleThreshold rows of the end, and isLoading keeps it from
     * firing again until setLoaded is called.
     */
    public class BanksListAdapter extends RecyclerView.Adapter<BanksListAdapter.MyViewHolder> {
        private static final int TYPE_LIST = 1;
        private static final int TYPE_HEAD = 0;
        private Context context;
        private ArrayList<Bank_name_item_Modal> storeModels;
        private OnLoadMoreListener onLoadMoreListener;
        private boolean isLoading;
        /**
         * How close to the end, in rows, the last visible row may come before a load is requested.
         */
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;

        public BanksListAdapter(RecyclerView recyclerView, Context context, ArrayList<Bank_name_item_Modal> myModels) {
            this.context = context;
            storeModels = myModels;
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items, scrolling until the last visible position is 15
                    // gives 20 <= 15 + 5, so the load fires. At position 14, 20 <= 19 is false and
                    // nothing happens.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so after the first trigger
                        // nothing fires again until setLoaded resets it.
                        isLoading = true;
                    }


                }
            });
        }

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.onLoadMoreListener = mOnLoadMoreListener;
        }

        @Override
        public BanksListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns TYPE_LIST for every position, so this branch builds every
            // row.
            if (viewType == TYPE_LIST) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bank_list_items, parent, false);
                return new MyViewHolder(view, viewType);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            switch (holder.view_type) {
                case TYPE_LIST:
                    // Alternating background: odd positions get a translucent light grey and even
                    // ones white, so positions 0, 1 and 2 are white, grey and white. Both branches
                    // set a colour because holders are recycled, and without the else a grey row
                    // reused at an even position would stay grey.
                    if(position%2==1){
                        holder.viewHolder.setBackgroundColor(Color.parseColor("#30CCCCCC"));
                    }else {
                        holder.viewHolder.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    }


                    // Reads through getAdapterPosition, the holder's current place in the adapter,
                    // instead of the position argument given at bind time.
                    holder.bank_name.setText(storeModels.get(holder.getAdapterPosition()).bank_name);
                    holder.bank_details.setText(storeModels.get(holder.getAdapterPosition()).bank_details);
                    CommomUtil.LoadImageWithPicasso(getApplicationContext(), holder.bank_logo, storeModels.get(holder.getAdapterPosition()).logo_url);
                    // The listener is replaced on every bind and looks the row up again at click
                    // time. It returns bank_id and bank_name to the caller through setResult and
                    // closes this screen, so the caller receives them in onActivityResult.
                    holder.ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.putExtra("bank_id", storeModels.get(holder.getAdapterPosition()).bank_id);
                            intent.putExtra("bank_name", storeModels.get(holder.getAdapterPosition()).bank_name);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    break;
                case TYPE_HEAD:
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every row is a list row, so the TYPE_HEAD branches in this adapter are not reached
            // through the holders it creates.
            return TYPE_LIST;
        }

        @Override
        public int getItemCount() {
            return storeModels.size();
        }

        /**
         * Called after new data is shown, so the scroll listener may request another load.
         */
        public void setLoaded() {
            isLoading = false;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView bank_name, bank_details;
            ImageView bank_logo;
            int view_type;
            View viewHolder;
            RelativeLayout ll;

            /**
             * For a TYPE_HEAD holder only view_type is set, and the row views and viewHolder stay
             * null.
             */
            public MyViewHolder(View itemView, int viewType) {
                super(itemView);
                // view_type drives the switch in onBindViewHolder.
                if (viewType == TYPE_LIST) {
                    this.viewHolder = itemView;
                    this.view_type = TYPE_LIST;
                    bank_name = itemView.findViewById(R.id.bank_name);
                    bank_details = itemView.findViewById(R.id.bank_details);
                    bank_logo = itemView.findViewById(R.id.bank_logo);
                    ll = itemView.findViewById(R.id.ll);

                } else if (viewType == TYPE_HEAD) {
                    this.view_type = TYPE_HEAD;
                }
            }

        }

    }
}
