/*
 * Shows the pins of the last print job and reprints them on a Bluetooth printer. inIt loads the
 * stored rows once into reprintPins and builds one list row per pin. When a printer address is
 * saved, it also starts connecting to that printer. rePrint walks the same rows and writes each
 * voucher through the PrintService, and onDestroy drops the connection. The list and the print
 * button both read reprintPins, so what is shown is what gets printed.
 */
package com.teltelin.quicpay.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.smartdevicesdk.btprinter.ICoallBack;
import com.smartdevicesdk.btprinter.PrintService;
import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.PrintCommand;
import com.teltelin.quicpay.ui.model.Rrprint_item_Modal;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pins of the last local print job (DatabaseHandler's reprint table, refilled by
 * BluetoothPrintActivity.printVoucher) and prints them again on the printer saved in POS_PREF.
 * Reprint rows: [0] key, [1] pin, [2] serial, [3] pin row 2, [4] instruction, [5] validity,
 * [6] print pin, [7] date-time line, [8] voucher url, [9] price.
 */
public class LastOrderRePrintScreenFragment extends AppCompatActivity {
    DatabaseHandler db;
    PrintService printService;
    /**
     * Loaded only once, in inIt.
     */
    List<List<String>> reprintPins;
    /**
     * Display models built from reprintPins, one per pin, in the same order.
     */
    ArrayList<Rrprint_item_Modal> reprintList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_last_order_reprint_screen);
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        inIt();
    }

    private void inIt() {
        db = new DatabaseHandler(this);
        TextView txt_heading = findViewById(R.id.txt_heading);
        txt_heading.setText("Last Order Reprint");

        reprintPins = db.getReprintPinsList();
        for (int i = 0; i < reprintPins.size(); i++) {
            // Row i gets the count i+1, the serial [2] and the trimmed date line [7]; for example,
            // the first pin is shown as "1".
            reprintList.add(new Rrprint_item_Modal((i + 1) + "", reprintPins.get(i).get(2), reprintPins.get(i).get(7).trim()));
        }
        // The empty-state view shows only when no pins were loaded.
        findViewById(R.id.no_data).setVisibility(reprintList.size() > 0 ? View.GONE : View.VISIBLE);

        ListView listview = findViewById(R.id.listview);
        listview.setAdapter(new ArrayAdapter<Rrprint_item_Modal>(this, R.layout.reprint_list_items, reprintList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.reprint_list_items, parent, false);
                }
                Rrprint_item_Modal item = getItem(position);
                ((TextView) convertView.findViewById(R.id.pcno)).setText(item.getPin_count());
                ((TextView) convertView.findViewById(R.id.s_no)).setText("S/N: " + item.getSale_ref_number());
                ((TextView) convertView.findViewById(R.id.dateTime)).setText(item.getUsed_date());
                return convertView;
            }
        });

        printService = new PrintService(this);
        SharedPreferences pref = getSharedPreferences("POS_PREF", Context.MODE_PRIVATE);
        // Connects only when a printer address was saved earlier; otherwise rePrint reports that
        // no printer is connected.
        if (!pref.getString("btmacAddress", "").equals("")) {
            Intent connectIntent = new Intent();
            connectIntent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, pref.getString("btmacAddress", ""));
            // The saved address is wrapped in an Intent under DeviceListActivity's address key,
            // because connectDevice takes an Intent.
            printService.connectDevice(connectIntent, true);
            printService.setOnPrinterStatus(new ICoallBack() {
                @Override
                public void onPrinterStatus(int status, String message) {
                    // Only status 3 raises the connected toast; other statuses are ignored here.
                    if (status == 3) {
                        Toast.makeText(getApplicationContext(), "Printer Connected Success", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        Button btnPrint = findViewById(R.id.btnPrint);
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rePrint();
            }
        });
    }

    /**
     * Prints each pin of the last job in the voucher layout of BluetoothPrintActivity, marked as a
     * reprint.
     */
    public void rePrint() {
        // Checked on each tap; with no saved address, no connection was ever started.
        if (!printService.isConnected()) {
            Toast.makeText(this, "Please Scan and Connect Bluetooth printer", Toast.LENGTH_SHORT).show();
            return;
        }
        if (reprintPins.size() <= 0) {
            Toast.makeText(this, "Sorry ! Not Data to Reprint", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            for (int i = 0; i < reprintPins.size(); i++) {
                List<String> pin = reprintPins.get(i);
                printService.write(PrintCommand.set_Align(1));
                printService.write(PrintCommand.set_FontStyle(0, 0, 0, 0, 0));
                // Each voucher starts with the stored date-time line [7], then the REPRINT mark,
                // the seller (user info [6]) and the serial [2].
                printService.printText("\n" + pin.get(7));
                printService.printText("REPRINT\nSold by : " + db.getUserInfo().get(6) + "\nS/N: " + pin.get(2) + "\n");

                // Switches to another font style for the price and pin block; the all-zero style
                // is restored before the recharge text.
                printService.write(PrintCommand.set_FontStyle(1, 1, 1, 1, 0));
                // User info [12], uppercased, is printed before the stored price [9].
                printService.printText(db.getUserInfo().get(12).toUpperCase() + " " + pin.get(9) + "\n");
                String pinNumber = pin.get(1);
                // Needs a pin of at least 14 characters, because a shorter one makes substring
                // throw and the catch shows an error toast. For example, "12345678901234" prints
                // as "1234 5678 901234", and any characters after the 14th are dropped.
                printService.printText("----------------\n" + pinNumber.substring(0, 4) + " " + pinNumber.substring(4, 8) + " " + pinNumber.substring(8, 14) + "\n----------------");

                printService.write(PrintCommand.set_FontStyle(0, 0, 0, 0, 0));
                // Prints [6] after "To Recharge:", then the instruction [4], then the validity [5]
                // as the expiry date.
                printService.printText("\nTo Recharge:" + pin.get(6) + "\n" + pin.get(4) + "\n" + "Expiry Date : " + pin.get(5) + "\n");
                printService.write(PrintCommand.set_PrintAndFeedLine(2));
            }
        } catch (Exception e) {
            Log.e("Reprint", "Exe ", e);
            Toast.makeText(this, "Something went wrong with print command", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (printService.isConnected()) {
            printService.disconnect();
        }
    }

    public void backPress(View view) {
        finish();
    }
}
