/*
 * Shows the user's transactions as a scrolling list loaded from the server page by page,
 * optionally limited to one day picked in a calendar. onCreateView wires the views and calls inIt,
 * which runs firstLoad for today and attaches the date, clear and scroll listeners. Each of these
 * paths ends in getAllTransactions, which sends every non-empty value encrypted with MCrypt and
 * hex-encoded, then decrypts the reply and appends its rows to transactionItems. The
 * TransactionList adapter reads that same list object, so paths that start a new list clear it and
 * notify the adapter first. listDate, loadCount, loading and apiresponse are shared by the request
 * paths and the scroll listener, so paging stays on the current day and scrolling holds back a
 * page request while one is pending.
 */
package com.teltelin.quicpay.ui.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.api.RetrofitClient;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.activity.LoginActivity;
import com.teltelin.quicpay.ui.model.TransactionItem;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllTransactionsFragment extends Fragment {
    RecyclerView transactionrv;
    /**
     * Backing list shared by reference with the adapter; responses only append to it, so each
     * fresh list must be cleared by the caller.
     */
    private List<TransactionItem> transactionItems = new ArrayList<>();
    TextView date_txt;
    LinearLayout date_view_ll,clear_view_ll;
    DatabaseHandler db;
    MCrypt mCrypt;
    /**
     * Empty means no type filter: the request then sends an empty mainType instead of an encrypted
     * value.
     */
    String mainTypeFilter="";
    /** The date sent for the list shown (today, or the picked day's range), so further pages keep it. */
    String listDate="";
    /**
     * Adapter created in onCreateView over transactionItems, so any change to the list needs a
     * notify call on it.
     */
    private TransactionList mAdapter;
    ImageButton pik_date;
    Calendar dateCalendar;
    private MyPreferences myPreferences;
    DatePickerDialog datePickerDialog;
    /**
     * Assigned in firstLoad and fetchLoadMoreData but also read by the date picker callback; inIt
     * runs firstLoad before attaching the date listener, so it is set before any date can be
     * picked.
     */
    SimpleDateFormat formatter;
    /**
     * True while more pages may exist. A response with RESPONSE true sets it, and a plain RESPONSE
     * false sets it back to false, which stops the scroll listener from asking for more.
     */
    boolean loading=true;
    TextView no_data;
    /**
     * loadCount is the page counter sent as the offset. It is reset to 0 for each fresh list,
     * which is sent with an empty offset, and the first scrolled page is sent as 1, the next as 2,
     * and so on.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount,loadCount=0;
    /**
     * Starts false, so scrolling cannot request more pages before the first request has ended.
     */
    boolean apiresponse;

 /**
  * A non-empty mainTypeFilter is sent encrypted with every request this fragment makes. It is kept
  * in the arguments too, so a fragment the system recreates keeps it.
  */
 public AllTransactionsFragment(String mainTypeFilter) {
        this.mainTypeFilter=mainTypeFilter;
        Bundle args = new Bundle();
        args.putString("mainTypeFilter", mainTypeFilter);
        setArguments(args);
    }
    /**
     * Used by the system when it recreates the fragment; onCreateView takes the filter back from the
     * arguments. Without arguments mainTypeFilter stays empty, which every request path treats as no
     * type filter.
     */
    public AllTransactionsFragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_transactions, container, false);
        transactionrv=(RecyclerView)view.findViewById(R.id.transactionrv);
        date_txt=(TextView) view.findViewById(R.id.date_txt);
        date_view_ll=(LinearLayout)view.findViewById(R.id.date_view_ll);
        clear_view_ll=(LinearLayout)view.findViewById(R.id.clear_view_ll);
        no_data=(TextView)view.findViewById(R.id.no_data);

        // The adapter receives the fragment's own list rather than a copy, so rows appended by a
        // response show after notifyDataSetChanged.
        mAdapter = new TransactionList(transactionItems);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        transactionrv.setLayoutManager(mLayoutManager);
        transactionrv.setItemAnimator(new DefaultItemAnimator());
        // Gives each row the same pixel offset on all sides, read from the item_offset dimension.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        transactionrv.addItemDecoration(itemDecoration);
        // Runs the row entry animation from resources when the list lays out its children.
        LayoutAnimationController animation = android.view.animation.AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_right_to_left);
        transactionrv.setLayoutAnimation(animation);
        transactionrv.setAdapter(mAdapter);

        pik_date=(ImageButton)view.findViewById(R.id.pik_date);
        // Must come before inIt, because firstLoad reads mainTypeFilter when it builds the first
        // request.
        if (getArguments() != null)
            mainTypeFilter = getArguments().getString("mainTypeFilter", "");
        inIt();
        return  view;
    }

    private void inIt() {


        // Encryption, preferences and database helpers are created here, before firstLoad, which
        // uses all three.
        mCrypt = new MCrypt(getActivity());
        myPreferences = new MyPreferences(getActivity());
        db=new DatabaseHandler(getActivity());
        firstLoad();

        date_view_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalander();
            }
        });

        clear_view_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first stops firstLoad from appending today's rows after the old ones.
                // The adapter is notified at once, so it never binds rows that are gone.
                if (transactionItems!=null && transactionItems.size()>0)
                    transactionItems.clear();
                mAdapter.notifyDataSetChanged();
                // Empties the shown date, since the list goes back to today's transactions.
                date_txt.setText("");
                  firstLoad();

            }
        });



       transactionrv.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                               // Cast holds because the layout manager set in
                                               // onCreateView is a LinearLayoutManager; it is read
                                               // once when the listener is built.
                                               final LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) transactionrv.getLayoutManager();

                                               public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                                                   // Upward scrolls and the initial layout pass, where
                                                   // dy is 0, never trigger a page load.
                                                   if (dy > 0) //check for scroll down
                                                   {
                                                       Log.e("test", "reached the last element of recyclerview");
                                                       visibleItemCount = mLinearLayoutManager.getChildCount();
                                                       totalItemCount = mLinearLayoutManager.getItemCount();
                                                       pastVisiblesItems = mLinearLayoutManager.findFirstVisibleItemPosition();
                                                       if (loading) {
                                                           // True when the last adapter row is on screen. For
                                                           // example, with 10 rows, the first visible at
                                                           // position 4 and 6 children on screen, 6 + 4 >= 10
                                                           // asks for the next page.
                                                           if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && apiresponse) {
                                                               // Cleared before the request and set back to true
                                                               // when the request ends, which blocks repeated
                                                               // triggers while the page loads.
                                                               apiresponse=false;
                                                               loadCount = loadCount + 1;
                                                               fetchLoadMoreData();
                                                           }
                                                       }
                                                   }
                                               }
                                           }

        );

    }

    /**
     * Requests today's transactions with no page value, so paging starts again. The progress wheel
     * shown here is hidden by the response or failure callback.
     */
    public void firstLoad()
    {
        // Dates go to the server as yyyy-MM-dd with English digits whatever the device locale; the
        // same formatter is later reused by the date picker.
        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        String today = formatter.format(c.getTime());
        // Remembered so pages fetched by scrolling stay on today rather than a previously picked
        // day.
        listDate = today;
        loadCount = 0;

        try {
            // The device id from the database is encrypted and hex-encoded, like every non-empty
            // value sent to the server.
            String deviceId = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if(CommomUtil.isNetworkConnected(getActivity())) {
                // Shown only when a request is actually sent; the offline branch shows a toast and
                // no wheel.
                CommomUtil.ShowProgressWheel(getActivity());

                // Empty operator, reload number and offset stay as plain empty strings; only the
                // date, and the filter when set, are encrypted.
                if (mainTypeFilter.equals("")) {
                    getAllTransactions(deviceId, myPreferences.getLivekey(), "", "",
                            MCrypt.bytesToHex(mCrypt.encrypt(today)), "", "");
                } else {
                    getAllTransactions(deviceId, myPreferences.getLivekey(), "", "",
                            MCrypt.bytesToHex(mCrypt.encrypt(today)), "",
                            MCrypt.bytesToHex(mCrypt.encrypt(mainTypeFilter)));
                }
            }else {
                CommomUtil.ShowLongToast(getActivity(), "Please Check Internet connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchLoadMoreData() {
        try {
            formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // Uses listDate rather than today, so scrolling continues whichever list was last
            // started, either today or a picked day's range.
            String deviceId = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));
            if (CommomUtil.isNetworkConnected(getActivity())) {
                CommomUtil.ShowProgressWheel(getActivity());

                if (mainTypeFilter.equals("")) {
                    getAllTransactions(deviceId, myPreferences.getLivekey(), "", "",
                            MCrypt.bytesToHex(mCrypt.encrypt(listDate)),
                            MCrypt.bytesToHex(mCrypt.encrypt("" + loadCount)), "");
                } else {
                    getAllTransactions(deviceId, myPreferences.getLivekey(), "", "",
                            MCrypt.bytesToHex(mCrypt.encrypt(listDate)),
                            MCrypt.bytesToHex(mCrypt.encrypt("" + loadCount)),
                            MCrypt.bytesToHex(mCrypt.encrypt(mainTypeFilter)));
                }

            }else {
                // Not asked for: the next scroll asks for this page again.
                loadCount = loadCount - 1;
                // No callback will run for a request that was never sent, so this re-enables the
                // scroll trigger here.
                apiresponse=true;
                CommomUtil.ShowLongToast(getActivity(), "Please Check Internet connection");
            }
        } catch (Exception e) {
            // Hides the wheel that may already be shown when encryption or the request set-up
            // throws.
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
    }


    public void getAllTransactions(String deviceId, String sessionToken, String operator, String reloadNo,
                                          String date,String offset,String mainType) {
         Call<ResponseBody> call=null;
        try {
            // The same API call serves the first page, later pages and picked dates; they differ
            // only in the date, offset and mainType passed in.
            call = RetrofitClient.getInstance().getApi().getAllTranasactions(deviceId,sessionToken,operator,reloadNo,
                    date,offset,mainType);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Something went wrong with api", Toast.LENGTH_SHORT).show();
            CommomUtil.HideProgressWheel();
            e.printStackTrace();
        }
        // Runs asynchronously; the response or failure callback hides the progress wheel and ends
        // the wait by setting apiresponse.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                CommomUtil.HideProgressWheel();
                try {
                    // The body is encrypted text; after decryption it must be a JSON array whose
                    // first object holds the RESPONSE flag, or the catch below handles it.
                    byte[] secretData = mCrypt.decrypt(response.body().string());
                    JSONArray jsonarra = new JSONArray(new String(secretData));
                    JSONObject jsonobj = jsonarra.getJSONObject(0);
                    boolean check = jsonobj.getBoolean("RESPONSE");
                    if (check == true) {
                        // A successful page re-enables paging, even after an earlier response had
                        // ended it.
                        loading=true;
                        JSONObject subjasonobj = jsonobj.getJSONObject("RESPONSE_MSG");
                        JSONArray subjsonarr = subjasonobj.getJSONArray("TRANSACTIONINFO");
                        for (int i = 0; i < subjsonarr.length(); i++) {
                            JSONObject subjson = subjsonarr.getJSONObject(i);
                            TransactionItem item = new TransactionItem(subjson.getString("DTTXNID"),
                                    subjson.getString("STATUS"),subjson.getString("REMARK"),
                                    subjson.getString("INSERTEDTIME"),subjson.getString("AMOUNT"),subjson.getString("RELOADNO"),
                                    subjson.getString("OPERATOR"),subjson.getString("OPERATORLOGO"));

                            // Rows are appended in the order the server returns them, after any
                            // rows already shown.
                            transactionItems.add(item);
                        }
                        mAdapter.notifyDataSetChanged();
                        // The date picker row is made visible only once some data has arrived.
                        date_view_ll.setVisibility(View.VISIBLE);
                        no_data.setVisibility(View.GONE);

                    } else {

                        // INVALID_LOGIN is compared as the text true. The app data is reset and
                        // login opens in a fresh task, so back navigation cannot return to this
                        // screen.
                        if (jsonobj.has("INVALID_LOGIN") && jsonobj.getString("INVALID_LOGIN").equals("true")) {
                            db.ResetApp();
                            Intent mainIntent = new Intent(getActivity(), LoginActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mainIntent);
                            getActivity().finish();
                            Toast.makeText(getActivity(), jsonobj.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                        } else {
                            // The no-data text appears only when nothing is listed at all; when
                            // earlier pages exist, the end of data shows just the server message
                            // as a toast.
                            if (transactionItems.size()<=0) {
                                no_data.setVisibility(View.VISIBLE);
                                mAdapter.notifyDataSetChanged();
                            }
                            // Stops the scroll listener from asking for further pages until a
                            // later successful response.
                            loading=false;
                            Toast.makeText(getActivity(), jsonobj.getString("RESPONSE_MSG"), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Only set after the rows are handled, so a scroll during parsing cannot start
                    // another page request.
                    apiresponse=true;

                } catch (Exception e) {
                    // A failed page is asked for again on the next scroll.
                    if (!apiresponse && loadCount > 0) loadCount = loadCount - 1;
                    apiresponse=true;
                    Toast.makeText(transactionrv.getContext(), "Something went wrong with api", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed page is asked for again on the next scroll.
                if (!apiresponse && loadCount > 0) loadCount = loadCount - 1;
                // Set before the wheel is hidden, so scrolling can retry even if showing the toast
                // throws.
                apiresponse=true;
                try {
                    CommomUtil.HideProgressWheel();
                    Toast.makeText(getActivity(), "t" + t, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inner class, so binding reads the fragment's database handler and context directly.
     */
    public class TransactionList extends RecyclerView.Adapter<TransactionList.MyViewHolder> {

        private List<TransactionItem> transactions;

        public TransactionList(List<TransactionItem> transactions) {
            this.transactions = transactions;
        }

        @Override
        public AllTransactionsFragment.TransactionList.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.transaction_row_list, parent, false);

            return new AllTransactionsFragment.TransactionList.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AllTransactionsFragment.TransactionList.MyViewHolder holder, int position) {

            TransactionItem transaction = transactions.get(position);
            holder.title.setText(transaction.getTitle());
            holder.message.setText(transaction.getMessage());
            holder.time.setText(transaction.getDatetime());
            // A value from the stored user info, the entry at index 12 of that list, is shown
            // after the amount.
            holder.amount.setText(transaction.getAmount() + " " + db.getUserInfo().get(12));
            // With no operator name, the row falls back to the transaction id as an order number.
            if (transaction.getOperatorname().trim().equalsIgnoreCase(""))
                {
                    holder.order_no.setText("Order No : " + transaction.getId());
                }else {
                holder.order_no.setText(transaction.getOperatorname());
            }if (!transaction.getOperatorlogo().equalsIgnoreCase("")) {
                CommomUtil.LoadImageWithPicasso(getContext(), holder.tr_image, transaction.getOperatorlogo());
            } else {
                // A recycled row may still have a logo loading for an earlier item; cancelling it
                // and clearing the drawable keeps that old logo from appearing on this row.
                Picasso.get().cancelRequest(holder.tr_image);
                holder.tr_image.setImageDrawable(null);
            }

        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView title, message, time, amount, order_no;
            ImageView tr_image;
            public MyViewHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.title);
                message = (TextView) view.findViewById(R.id.message);
                time = (TextView) view.findViewById(R.id.time);
                amount = (TextView) view.findViewById(R.id.amount);
                order_no = (TextView) view.findViewById(R.id.order_no);
                tr_image = (ImageView) view.findViewById(R.id.tr_image);
            }
        }
    }
    public void openCalander() {
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Keeps the current time of day; only the date fields are replaced, and
                        // the formatter drops the time anyway.
                        dateCalendar = Calendar.getInstance();
                        dateCalendar.set(Calendar.YEAR, year);
                        // DatePicker months are zero-based like Calendar.MONTH, so the value is
                        // passed through unchanged.
                        dateCalendar.set(Calendar.MONTH, month);
                        dateCalendar.set(Calendar.DAY_OF_MONTH, day);
                        // shows the picked date as yyyy-MM-dd
                        date_txt.setText(formatter.format(dateCalendar.getTime()));

                        try {
                            String deviceId = MCrypt.bytesToHex(mCrypt.encrypt(db.deviceId()));

                            if (CommomUtil.isNetworkConnected(getActivity())) {
                                CommomUtil.ShowProgressWheel(getActivity());
                                // Clears old rows only when online and a request follows, so an
                                // offline pick keeps the current list even though the shown date
                                // has already changed.
                                if (transactionItems != null && transactionItems.size() > 0) {
                                    transactionItems.clear();
                                    mAdapter.notifyDataSetChanged();
                                }
                                // Sends a range whose start and end are the same picked day, both
                                // in yyyy-MM-dd, joined by a colon.
                                String date = formatter.format(dateCalendar.getTime()) + ":" + formatter.format(dateCalendar.getTime());
                                String dates = MCrypt.bytesToHex(mCrypt.encrypt(date));
                                listDate = date;
                                // A picked day starts a new list, so paging restarts and the first
                                // request carries no offset.
                                loadCount = 0;
                                if (mainTypeFilter.equals("")) {
                                    getAllTransactions(deviceId, myPreferences.getLivekey(), "", "", dates, "", "");
                                } else {
                                    getAllTransactions(deviceId, myPreferences.getLivekey(), "", "", dates, "",
                                            MCrypt.bytesToHex(mCrypt.encrypt(mainTypeFilter)));
                                }
                            } else {
                                CommomUtil.ShowLongToast(getActivity(), "Please Check Internet connection");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Caps the picker at the current moment, so future days cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * Rows get the offset on every side, so two neighbouring rows are separated by twice the
     * offset: with 8 px, the gap between rows is 16 px while the list edges get 8 px.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            // Converts the dimension resource to whole pixels before storing it.
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Overwrites whatever offsets the base call left in outRect.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }

}
