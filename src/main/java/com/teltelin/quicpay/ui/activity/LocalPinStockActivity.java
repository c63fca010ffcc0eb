/*
 * Shows the pin stock held in the local database. onCreate colours the status bar and calls inIt,
 * which shows a progress wheel and posts getProduct to run 500 ms later. getProduct hides the
 * wheel and turns each row of db.getPinsListtemp into a PinsStockData shown through
 * LocalStockListAdapter. When there are no rows, it instead shows a dialog whose OK closes the
 * activity.
 */
package com.teltelin.quicpay.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.adapter.LocalStockListAdapter;
import com.teltelin.quicpay.ui.model.PinsStockData;
import com.teltelin.quicpay.ui.tools.CommomUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalPinStockActivity extends AppCompatActivity {

    //ListView
    ListView list_view;
    /**
     * Only getProduct adds to this list, and it does so once per activity instance.
     */
    ArrayList<PinsStockData> products = new ArrayList<>();

    private LocalStockListAdapter listAdapter;
    DatabaseHandler db;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_pin_stock);

            // Unlike a version-guarded setup, this colours the status bar on every API level the
            // app runs on.
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        inIt();
    }


    private void inIt() {
        db=new DatabaseHandler(getApplicationContext());
        final TextView app_name = (TextView) findViewById(R.id.app_name);
        app_name.setText(Html.fromHtml(getString(R.string.quickpay)));

        // List view
        list_view = (ListView) findViewById(R.id.list_view);
        CommomUtil.ShowProgressWheel(LocalPinStockActivity.this);
        // A Handler created here on the main thread posts to the main looper, so getProduct runs
        // on the UI thread and may touch views and show dialogs.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Load the products after 500ms
                getProduct();
            }
        }, 500);
    }
    public void getProduct() {
        CommomUtil.HideProgressWheel();
        if (db.getPinsListtemp().size() > 0) {
            for (int i = 0; i < db.getPinsListtemp().size(); i++) {
                try {
                    // Column 5 is resolved to a name through db.getOperatorName; columns 4, 6 and
                    // 10 are passed to PinsStockData as they are.
                    products.add(new PinsStockData(db.getOperatorName(db.getPinsListtemp().get(i).get(5)), db.getPinsListtemp().get(i).get(4), db.getPinsListtemp().get(i).get(6), db.getPinsListtemp().get(i).get(10)));

                } catch (NumberFormatException e) {
                    // A row that throws NumberFormatException while being built is left out, and
                    // the loop continues with the remaining rows.
                    System.err.println("NumberFormatException: " + e.getMessage());
                }
            }
            // The adapter is created once, after every row has been added, so the list is filled
            // in one pass.
            listAdapter = new LocalStockListAdapter(getApplicationContext(), products);
            list_view.setAdapter(listAdapter);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(LocalPinStockActivity.this);
            builder.setCancelable(false);
            builder.setTitle("Sorry!!");
            builder.setMessage("There is no pins into stock");
            // OK also finishes the activity, since there is nothing to show.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        }

    }
    public void backPress(View v) {
        finish();
    }


}
