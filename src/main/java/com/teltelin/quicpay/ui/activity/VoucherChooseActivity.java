/*
 * Shows the carriers for one service as a grid and lets the user narrow the grid by typing part of
 * a carrier name. onCreate sets the layout and status bar colour, then inIt reads the service id,
 * origin flag and service name from the intent. It loads that service's operator rows from the
 * local database into operatorsList and binds them to a NumberedAdapter on a six-column grid. Each
 * edit in the search box runs filter, which builds a fresh sub-list and hands it to the adapter.
 * operatorsList itself is never modified after loading, so clearing the search brings back every
 * carrier.
 */
package com.teltelin.quicpay.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.adapter.NumberedAdapter;
import com.teltelin.quicpay.ui.model.MarginDecoration;
import com.teltelin.quicpay.ui.model.OperatorItems;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import java.util.ArrayList;

public class VoucherChooseActivity extends AppCompatActivity {
    NumberedAdapter numberedAdapter;
    DatabaseHandler db;
    private MyPreferences myPreferences;
    ArrayList<OperatorItems> operatorsList;
    String service_id, fromactivity;
    TextView service_title;
    /**
     * Static, so other classes can read the chosen service name after this screen is gone; it
     * holds null if the intent lacks "service_name".
     */
    public static String selected_service_title = "";
    MCrypt mCrypt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_sale);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        inIt();
    }

    private void inIt() {
        mCrypt = new MCrypt(this.getApplicationContext());
        myPreferences = new MyPreferences(this);
        db = new DatabaseHandler(this.getApplicationContext());
        TextView app_name = findViewById(R.id.app_name);
        app_name.setText(Html.fromHtml(getString(R.string.quickpay)));
        operatorsList = new ArrayList<>();
        service_title = findViewById(R.id.service_title);
        EditText search_et = findViewById(R.id.search_et);

        // When an extra is absent, getStringExtra leaves service_id or fromactivity null, and that
        // null is passed to the database query and the adapter.
        if (getIntent() != null) {
            service_id = getIntent().getStringExtra("service_id");
            fromactivity = getIntent().getStringExtra("fromtop");
            selected_service_title = getIntent().getStringExtra("service_name");
            service_title.setText("Select Carrier For " + getIntent().getStringExtra("service_name"));
        }

        // Each row is a list of column values indexed by position; columns 2, 1, 3, 7, 6 and 10
        // are passed in that order, so the order must match the OperatorItems constructor's
        // parameters, and every call to getOperatorNew queries again.
        if (db.getOperatorNew(service_id).size() > 0) {
            for (int i = 0; i < db.getOperatorNew(service_id).size(); i++) {
                operatorsList.add(new OperatorItems(db.getOperatorNew(service_id).get(i).get(2), db.getOperatorNew(service_id).get(i).get(1), db.getOperatorNew(service_id).get(i).get(3), db.getOperatorNew(service_id).get(i).get(7), db.getOperatorNew(service_id).get(i).get(6), db.getOperatorNew(service_id).get(i).get(10)));
            }
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new MarginDecoration(getApplicationContext()));
        recyclerView.setHasFixedSize(true);
        // Six spans per row with every item taking two gives three items per row.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 6);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For any non-negative position, position % 3 is 0, 1 or 2, so every item spans 2
                // (position 4: 4 % 3 = 1, span 2) and the default branch is not reached.
                switch (position % 3) {
                    case 0:
                        return 2;
                    case 1:
                        return 2;
                    case 2:
                        return 2;
                    default:
                        return position % 3;
                }
            }
        });
        // The adapter starts with the full operatorsList; later filtering swaps in other lists
        // through updateList instead of editing this one.
        numberedAdapter = new NumberedAdapter(VoucherChooseActivity.this, operatorsList, service_id, fromactivity);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(numberedAdapter);

        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after every change, including deletions, so the grid always reflects the whole
            // current query.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                filter(text);
            }
        });


    }

    public void backPress(View view) {
        finish();
    }

    /**
     * Case-insensitive substring match on the carrier name using the default locale: "AL" matches
     * "Alpha", and an empty query matches every item, restoring the full list.
     */
    void filter(String text) {
        ArrayList<OperatorItems> temp = new ArrayList();
        for (OperatorItems item : operatorsList) {
            if (item.getOp_name().toLowerCase().contains(text.toLowerCase())) {
                temp.add(item);
            }
        }
        numberedAdapter.updateList(temp);
    }
}
