package com.teltelin.quicpay.ui.activity;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.appUtils.PrintCommand;
import com.teltelin.quicpay.appUtils.UnicodeFormatter;
import com.teltelin.quicpay.appUtils.Utils;
import com.teltelin.quicpay.interfaces.ISlideListener;
import com.teltelin.quicpay.interfaces.renderers.ScaleRenderer;
import com.teltelin.quicpay.interfaces.sliders.HorizontalSlider;
import com.teltelin.quicpay.ui.model.SlideLayout;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.smartdevicesdk.btprinter.ICoallBack;
import com.smartdevicesdk.btprinter.PrintService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself with the SlideLayout in setupSlider1, so a completed slide gesture arrives in
 * onSlideDone; all sale, printer and preview state lives in the instance fields below and is
 * shared by the UI thread and the print threads started in printVoucher and
 * printVoucherForISPosFalse.
 */
public class BluetoothPrintActivity extends AppCompatActivity implements ISlideListener {
    protected static final String TAG = "TAG";
    /**
     * Request code for DeviceListActivity, whose result carries the chosen printer address. This,
     * REQUEST_ENABLE_BT and IMAGE are case labels of one switch in onActivityResult, so their
     * values must stay distinct or that switch will not compile.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    public static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    public static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    /**
     * Request code for the system enable-Bluetooth prompt started by onStartSetUp; its result is
     * handled in onActivityResult, which then opens the device list.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private ProgressDialog mBluetoothConnectProgressDialog;
    private BluetoothSocket mBluetoothSocket;
    /**
     * Together with printCopy, holds text that printVoucher and printVoucherForISPosFalse write
     * straight to mBluetoothSocket instead of starting a print thread; that branch runs only while
     * printCopy is true, and printCopy is declared false.
     */
    String printCopyContent;

    /**
     * Request code whose branch in onActivityResult reads a picked image through MediaStore and
     * prints it in the current imageType mode.
     */
    private static final int IMAGE = 101;
    /**
     * Character pool for randomAlphaNumeric: 26 capital letters followed by 10 digits, 36
     * characters in all, so index 0 is 'A' and index 35 is '9'.
     */
    private static  final String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";


    BluetoothAdapter mBluetoothAdapter;
    /**
     * Replaced by a new instance in each connect branch of onActivityResult; a listener set with
     * setOnPrinterStatus belongs to the instance current when it was set, while every print method
     * uses whichever instance the field holds at the moment it runs.
     */
    PrintService printService;
    BluetoothDevice mBluetoothDevice;
    Button mScan, mDisc, topup_print,qr_preview_cancel;
    TextView anim_text,preview_copy_print,back_login_textbtn;
    ProgressBar printer_conn_pb;
    RadioButton print_voucht_checkbox, sms_voucht_checkbox,view_qr;
    Button confirm_voucher;
    LinearLayout voucher_container,duplicatePrintbtn;

    String formattedDate;
    String formattedTime;
    DatabaseHandler db;
    /**
     * The empty defaults hold only until onCreate copies intent extras over them; getStringExtra
     * returns null for a missing extra, and that null then replaces the default.
     */
    String temp1, pinLine, temp3,pinSerialNumber="", netAmount="", netQty="",topup_amount="", topup_mobile_number="",selected_op_id,selected_service_id,selected_op_voucher_url,selected_op_instruction,
            tls_id="",ls_id="",recharge_status_res="";
    boolean printCopy = false;

    EditText mobile_number;

    RelativeLayout preview_layout, printingView, printingDoneView;
    LinearLayout voucher_preview,topup_preview,optxnid_layout,qr_code_container,qr_preview;
    TextView status_text,optxnid, preview_reference,displayMsg,mnoMsg,topup_preview_mobile, topup_preview_amount;
    ImageView topup_status_icon, topup_preview_icon, close_btn, topup_preview_cancel, topup_statuc_cancel;

    ProgressBar pb;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it in
     * startPrinting run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Written by the counter thread in startPrinting and read inside runnables posted to the UI
     * thread, so a posted update shows whatever value the field has when it runs, not when it was
     * posted.
     */
    private int progressStatus = 0;

    AnimatorSet set;

    SlideLayout slideLayout;
    int selected_op_position;

    MCrypt mCrypt;

    /**
     * Image print modes; imageType indexes this array, so its value 0 selects "RASTER", and only
     * the GRAY and RASTER branches in the print methods send an image.
     */
    final String[] imageTypeArray = {"RASTER", "Discrete", "GRAY", "POINT"};
    int imageType = 0;

    /**
     * Set from the DeviceListActivity result in onActivityResult; onStartSetUp reads the address
     * from the POS_PREF preferences, not from this field.
     */
    String btmacAddress="";

    /**
     * Binds the views, builds the voucher preview from VoucherSaleActivity.productOrders, starts
     * printer setup, then reads the intent extras that choose between the top-up layout and the
     * voucher layout, and finally attaches the click handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_setting_activity);

        // setStatusBarColor only takes effect when the window draws system bar backgrounds and
        // translucent status is off, so both flag changes come before the colour is set.
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));

        // Both helpers are built once here and used by the slide, print and credit paths; db is
        // queried again for user info and operator rows on every receipt rather than cached.
        db = new DatabaseHandler(BluetoothPrintActivity.this);
        mCrypt = new MCrypt(getApplicationContext());

        printer_conn_pb= (ProgressBar) findViewById(R.id.printer_conn_pb);
        anim_text = (TextView) findViewById(R.id.anim_text);
        voucher_container = (LinearLayout) findViewById(R.id.voucher_container);
        voucher_preview = (LinearLayout) findViewById(R.id.voucher_preview);
        topup_preview = (LinearLayout) findViewById(R.id.topup_preview);
        optxnid_layout = (LinearLayout) findViewById(R.id.optxnid_layout);
        optxnid = (TextView) findViewById(R.id.optxnid);
        topup_preview_mobile = (TextView) findViewById(R.id.topup_preview_mobile);
        topup_preview_amount = (TextView) findViewById(R.id.topup_preview_amount);
        topup_status_icon = (ImageView) findViewById(R.id.topup_status_icon);
        topup_preview_icon = (ImageView) findViewById(R.id.topup_preview_icon);
        topup_preview_cancel = (ImageView) findViewById(R.id.topup_preview_cancel);
        preview_reference = (TextView) findViewById(R.id.preview_reference);
        preview_copy_print = (TextView) findViewById(R.id.preview_print);


        qr_code_container=(LinearLayout)findViewById(R.id.qr_code_container);
        view_qr=(RadioButton)findViewById(R.id.view_qr);
        qr_preview=(LinearLayout)findViewById(R.id.qr_preview);
        qr_preview_cancel=(Button)findViewById(R.id.qr_preview_cancel);

        status_text = (TextView) findViewById(R.id.status);
        displayMsg = (TextView) findViewById(R.id.displayMsg);
        mnoMsg = (TextView) findViewById(R.id.mnoMsg);
        preview_layout = (RelativeLayout) findViewById(R.id.preview_layout);

        topup_print = (Button) findViewById(R.id.topup_print);

        pb = (ProgressBar) findViewById(R.id.pb);
        slideLayout = (SlideLayout)findViewById(R.id.slide2);
        printingView = (RelativeLayout) findViewById(R.id.printingView);
        printingDoneView = (RelativeLayout) findViewById(R.id.printingDoneView);


        // Date and time are captured once, so every receipt printed from this activity instance
        // carries the moment it was created: an activity opened at 14:05:10 and printing two
        // minutes later still prints 14:05:10.
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time =&gt; " + calendar.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");

        SimpleDateFormat tf = new SimpleDateFormat("HH:mm:ss");
        formattedDate = df.format(calendar.getTime());
        formattedTime = tf.format(calendar.getTime());


        mobile_number = (EditText) findViewById(R.id.mobile_number);

        sms_voucht_checkbox = (RadioButton) findViewById(R.id.sms_voucht_checkbox);
        print_voucht_checkbox = (RadioButton) findViewById(R.id.print_voucht_checkbox);

        print_voucht_checkbox.setSelected(true);

        // The preview's print label reuses topUpPrint, the same routine as the top-up print button
        // and the status-3 printer callback.
        preview_copy_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topUpPrint();
            }
        });

        // The loop keeps only the last row's index 1 value, so pinSerialNumber ends as that value;
        // with an empty list it stays the empty string.
        List<List<String>> pinsList = new ArrayList<>();
        pinsList = db.getPinsList();

        for (int s = 0; s < pinsList.size(); s++) {
            pinSerialNumber = pinsList.get(s).get(1);
        }

        // Adds one row per cart line of the static VoucherSaleActivity.productOrders list, which
        // the previous screen must already have filled; an empty list leaves the container empty.
        for (int i = 0; i < VoucherSaleActivity.productOrders.size(); i++) {
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.row_voucher_item, null);

            TextView voucherName = (TextView) v.findViewById(R.id.item);
            TextView voucherQty = (TextView) v.findViewById(R.id.item_quantity);

            // The name column is user-info entry 12 joined directly to the line's Price with no
            // separator, and the quantity column is CartQuantity as text.
            voucherName.setText(db.getUserInfo().get(12) + VoucherSaleActivity.productOrders.get(i).Price);
            voucherQty.setText(VoucherSaleActivity.productOrders.get(i).CartQuantity +"");

            // insert into main view
            voucher_container.addView(v);
        }

        mScan = (Button) findViewById(R.id.Scan);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // printService exists before onStartSetUp runs because the saved-address branch there
        // calls connectDevice and setOnPrinterStatus on it.
        printService = new PrintService(BluetoothPrintActivity.this);
        onStartSetUp();

        if (getIntent() != null) {

            // Operator id, service id, voucher image URL and instruction text are read for both
            // flows; the print methods and onSlideDone all depend on them.
            selected_op_id = getIntent().getStringExtra("selected_op_id");
            selected_service_id = getIntent().getStringExtra("service_id");
            selected_op_voucher_url = getIntent().getStringExtra("selected_op_voucher_url");
            selected_op_instruction = getIntent().getStringExtra("selected_op_instruction");
            // selected_op_position indexes the operator rows returned by db.getOperatorNew in
            // onSlideDone; Integer.parseInt throws NumberFormatException if the extra is missing
            // or not a whole number.
            selected_op_position = Integer.parseInt(getIntent().getStringExtra("selected_op_position"));

            // The "from" extra must be present, since equals is called on it; "topup" selects the
            // top-up receipt layout and any other value the voucher layout.
            if (getIntent().getStringExtra("from").equals("topup")) {
                preview_layout.setVisibility(View.GONE);
                voucher_preview.setVisibility(View.GONE);

                topup_amount = getIntent().getStringExtra("topup_amount");
                topup_mobile_number = getIntent().getStringExtra("topup_mobile_number");
                tls_id = getIntent().getStringExtra("tls_id");
                ls_id = getIntent().getStringExtra("ls_id");
                recharge_status_res = getIntent().getStringExtra("recharge_status_res");

                topup_print.setVisibility(View.GONE);
                topup_preview.setVisibility(View.VISIBLE);

                topup_preview_mobile.setText(topup_mobile_number);
                topup_preview_amount.setText(topup_amount);

                // The boolean extra "rstatus" picks the success or failure icon and label; both
                // outcomes fill the reference, displayMsg and mnoMsg from the extras, and only
                // success shows the row holding ls_id.
                if (getIntent().getExtras().getBoolean("rstatus")) {

                    status_text.setText(getString(R.string.lbl_print_topup_success));
                    displayMsg.setText("DistMsg:- " + recharge_status_res);
                    mnoMsg.setText("MnoMsg:- " + getIntent().getStringExtra("mno_resp"));

                    preview_reference.setText(tls_id);
                    topup_preview_icon.setImageDrawable(getResources().getDrawable(R.drawable.success_right));
                    optxnid.setText(ls_id);
                    optxnid_layout.setVisibility(View.VISIBLE);

                } else {

                    topup_preview_icon.setImageDrawable(getResources().getDrawable(R.drawable.cross_wrong));
                    status_text.setText(getString(R.string.lbl_print_topup_fail));
                    preview_reference.setText(tls_id);
                    displayMsg.setText("DistMsg:- " + recharge_status_res);
                    mnoMsg.setText("MnoMsg:- " + getIntent().getStringExtra("mno_resp"));
                    optxnid.setText(ls_id);
                    optxnid_layout.setVisibility(View.GONE);

                }


            } else {

                // Voucher flow: amount and quantity extras are kept, and the top-up print button
                // is hidden because voucher printing starts from the slide gesture instead.
                netAmount = getIntent().getStringExtra("netAmount");
                netQty = getIntent().getStringExtra("netQty");

                topup_print.setVisibility(View.GONE);
            }
        }

        // Scan reruns onStartSetUp, which prompts to enable Bluetooth, reconnects to the saved
        // address, or opens BluetoothPairedPref.
        mScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onStartSetUp();
            }
        });

        confirm_voucher = (Button) findViewById(R.id.confirm_voucher);
        // Shows the voucher preview without printing; the totals are copied from static TextViews
        // of VoucherSaleActivity, which must still be set when this runs.
        confirm_voucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preview_layout.setVisibility(View.GONE);
                voucher_preview.setVisibility(View.VISIBLE);

                TextView total_preview_qty = (TextView) findViewById(R.id.total_preview_qty);
                total_preview_qty.setText(VoucherSaleActivity.total_qty_txt.getText().toString());

                TextView net_preview_amount = (TextView) findViewById(R.id.net_preview_amount);
                net_preview_amount.setText(VoucherSaleActivity.net_amount_txt.getText().toString());

            }
        });


        // Registers this activity as the slide listener; until this has run, completing the slide
        // does not reach onSlideDone.
        setupSlider1();

        topup_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topUpPrint();
            }
        });

        duplicatePrintbtn=(LinearLayout)findViewById(R.id.mPrint);
        // finish only schedules destruction, so the disconnect below still runs within this click,
        // and onDestroy checks isConnected again before its own disconnect.
        qr_preview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                try {
                    if (printService.isConnected()) {
                        printService.disconnect();
                    }
                } catch (Exception e) {
                    Log.e("Tag", "Exe ", e);
                }
            }
        });
        // When user-info entry 18 is "true", reprinting opens LastOrderRePrintScreenFragment for
        // the pins that printVoucher stored in the reprint table, after releasing the printer;
        // otherwise the pins from the "pinsData" extra are printed again directly.
        duplicatePrintbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (db.getUserInfo().get(18).equals("true")) {
                    if (db.getReprintPinsList().size() > 0) {
                        try {
                            if (printService.isConnected()) {
                                printService.disconnect();
                            }
                        } catch (Exception e) {
                            Log.e("Tag", "Exe ", e);
                        }
                        // The cancelled result is set before the reprint screen starts, and this
                        // activity stays open underneath it.
                        setResult(RESULT_CANCELED);
                        Intent intent = new Intent(getApplicationContext(), LastOrderRePrintScreenFragment.class);
                        startActivity(intent);


                    }else {
                        Toast.makeText(BluetoothPrintActivity.this, "Sorry ! Not Data to Reprint", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    printVoucherForISPosFalse();
                }
            }
        });



        mDisc = (Button) findViewById(R.id.dis);
        // Disc turns the whole Bluetooth adapter off rather than only dropping the printer link,
        // so a later onStartSetUp goes through the enable prompt again.
        mDisc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBluetoothAdapter != null)
                    mBluetoothAdapter.disable();

            }
        });

        back_login_textbtn = (TextView) findViewById(R.id.back_login_textbtn);
        // Releases the printer before finishing, in the same disconnect-then-finish order as
        // onBackPressed and backPress.
        back_login_textbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (printService.isConnected()) {
                        printService.disconnect();
                    }
                } catch (Exception e) {
                    Log.e("Tag", "Exe ", e);
                }
                finish();
            }
        });

        topup_statuc_cancel = (ImageView) findViewById(R.id.topup_statuc_cancel);
        // These close buttons finish without a disconnect of their own; the printer link is then
        // released in onDestroy.
        topup_statuc_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        topup_preview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        close_btn = (ImageView) findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    /**
     * Last release point for the printer link; the isConnected check avoids a second disconnect
     * after an exit handler already did one, and any exception is only logged so destruction
     * continues.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (printService.isConnected()) {
                printService.disconnect();
            }
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
    }

    /**
     * Disconnects, reports RESULT_CANCELED to the caller and finishes, in place of the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        try {
            if (printService.isConnected()) {
                printService.disconnect();
            }
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Handles three results: a chosen printer from DeviceListActivity, the answer to the
     * enable-Bluetooth prompt, and a picked image. The enable case leads into the device-list
     * case, because once Bluetooth is on it starts DeviceListActivity with REQUEST_CONNECT_DEVICE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // A cancelled device pick leaves printService and its listener unchanged. On
                // success a fresh PrintService connects to the address in the result, and status 3
                // sends set_Buzzer(2, 1), hides the connection spinner and queries printer info.
                if (resultCode == RESULT_OK) {
                    printService = new PrintService(this);
                    // The address is kept only in this field; onStartSetUp reconnects from the
                    // POS_PREF value, which this branch does not write.
                    btmacAddress=data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    printService.connectDevice(data, true);
                    printService.setOnPrinterStatus(new ICoallBack() {
                        @Override
                        public void onPrinterStatus(int status, String message) {
                            // 3: printer connected
                            if (status == 3) {
                                printService.write(PrintCommand.set_Buzzer(2, 1));
                                printer_conn_pb.setVisibility(View.GONE);
                                printService.getPrinterInfo();
                            }
                        }
                    });
                    // Scan stays visible after a manual pick, unlike the saved-address path in
                    // onStartSetUp, which hides it when status 3 arrives.
                    mScan.setVisibility(View.VISIBLE);
                }
                break;

            case REQUEST_ENABLE_BT:
                // The spinner is hidden whatever the answer was; on refusal nothing else happens
                // and printService keeps its previous instance.
                printer_conn_pb.setVisibility(View.GONE);
                if (resultCode == RESULT_OK) {
                    printService = new PrintService(this);
                    // The listener set here belongs to this instance and also starts topUpPrint
                    // for top-up screens; the REQUEST_CONNECT_DEVICE branch reached next creates
                    // another PrintService with its own listener.
                    printService.setOnPrinterStatus(new ICoallBack() {
                        @Override
                        public void onPrinterStatus(int status, String message) {
                            // 3: printer connected
                            if (status == 3) {
                                printService.write(PrintCommand.set_Buzzer(2, 1));
                                printer_conn_pb.setVisibility(View.GONE);
                                printService.getPrinterInfo().getPaper();
                                if (getIntent() != null) {
                                    if (getIntent().getStringExtra("from").equals("topup")) {
                                        topUpPrint();
                                    }
                                }
                            }
                        }
                    });
                    // setPrint_Language is called with "CP936" and 15 on this instance, as
                    // onStartSetUp does for its own connection.
                    printService.setPrint_Language("CP936", 15);
                    // Only logs the bonded devices; the user picks the printer in
                    // DeviceListActivity, whose result comes back as REQUEST_CONNECT_DEVICE.
                    ListPairedDevices();
                    Intent connectIntent = new Intent(BluetoothPrintActivity.this, DeviceListActivity.class);
                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                }
                break;

            case IMAGE:
                // A cancelled picker returns null data, so the method returns before any query.
                if (data == null) {
                    return;
                }
                Uri photoUri = data.getData();
                String[] projection = {MediaStore.Images.Media.DATA};
                // The picked Uri is resolved to a file path through the MediaStore DATA column of
                // the first row, and the cursor is closed before decoding so it is not held during
                // printing.
                Cursor cursor = getContentResolver().query(photoUri, projection, null, null, null);
                cursor.moveToFirst();
                String photoPath = cursor.getString(cursor.getColumnIndex(projection[0]));
                cursor.close();

                // decodeFile returns null when the path cannot be decoded; with imageType at 0 the
                // RASTER branch passes the bitmap to printRasterImage.
                Bitmap btMap = BitmapFactory.decodeFile(photoPath);

                // POINT and Discrete modes print nothing
                if (imageTypeArray[imageType].equals("POINT")) {
                } else if (imageTypeArray[imageType].equals("GRAY")) {
                    printService.printGrayImage(btMap);
                } else if (imageTypeArray[imageType].equals("RASTER")) {
                    printService.printRasterImage(btMap);
                } else if (imageTypeArray[imageType].equals("Discrete")) {
                }
                break;
        }
    }

    /**
     * Writes each bonded device's name and address to the verbose log; it connects nothing and
     * logs nothing when no device is paired.
     */
    private void ListPairedDevices() {
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();

        if (mPairedDevices.size() > 0) {
            for (BluetoothDevice mDevice : mPairedDevices) {
                Log.v(TAG, "PairedDevices: " + mDevice.getName() + "  " + mDevice.getAddress());
            }
        }
    }

    /**
     * Returns one byte, not an array: the value is written big-endian into four bytes, each byte
     * is printed in hex, and the last, least significant byte is returned. For example 162 becomes
     * 00 00 00 A2 and the result is (byte) 0xA2, held by Java as -94; values above 255 lose their
     * higher bytes.
     */
    public static byte intToByteArray(int value) {
        ByteBuffer bb = ByteBuffer.allocate(4).putInt(value);
        byte[] b = bb.array();
        for (int i = 0; i < b.length; i++) {
            System.out.println("Selva  [" + i + "] = " + "0x"
                    + UnicodeFormatter.byteToHex(b[i]));
        }
        return b[3];
    }

    /**
     * Encodes the low 16 bits of val big-endian into a two-byte array, so 300 gives {0x01, 0x2C};
     * flip only moves the buffer's position and limit, and array() returns the whole backing array
     * regardless of them.
     */
    public byte[] sel(int val) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putShort((short) val);
        ((Buffer) buffer).flip();
        return buffer.array();
    }

    /**
     * The action-bar Home item follows the same disconnect, RESULT_CANCELED and finish sequence as
     * onBackPressed; other items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                try {
                    if (printService.isConnected()) {
                        printService.disconnect();
                    }
                } catch (Exception e) {
                    Log.e("Tag", "Exe ", e);
                }
                setResult(RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs a timed progress sequence not tied to the printer: a thread raises progressStatus from
     * 0 to 100 with a 20 ms sleep per step, about two seconds in all, while a separate one-second
     * timer swaps printingView for printingDoneView, so that swap happens when the bar is near 50.
     */
    public void startPrinting() {
        // new Handler() binds to the calling thread's Looper, so startPrinting must be called from
        // a thread that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                printingDoneView.setVisibility(View.VISIBLE);
                printingView.setVisibility(View.GONE);
            }
        }, 1000);


        // Resetting to 0 before the thread starts lets a new call run all 100 steps again; two
        // overlapping calls would both step this one field.
        progressStatus = 0;

        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            public void run() {
                while (progressStatus < 100) {
                    progressStatus += 1;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Update the progress bar
                    handler.post(new Runnable() {
                        public void run() {
                            // Posted through the main-thread handler so the bar is updated on the
                            // UI thread; it reads the shared counter at run time.
                            pb.setProgress(progressStatus);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Called when the slide gesture completes. Options are tested in the order print plus SMS,
     * print, SMS, QR, so when several are checked the earliest matching branch wins; with none
     * checked the slider is reset. The mobile-number length bounds are fields 11 and 12 of the
     * operator row at selected_op_position, parsed as integers on every check.
     */
    @Override
    public void onSlideDone(SlideLayout slideLayout, boolean userInteraction) {


        // Print plus SMS requires a mobile number within the operator bounds and a connected
        // printer, then previews and prints through the same two methods as the print-only branch.
        if (print_voucht_checkbox.isChecked() && sms_voucht_checkbox.isChecked()) {

            if (mobile_number.getText().toString().equals("")) {
                slideLayout.reset();
                Toast.makeText(getApplicationContext(), "Enter Mobile Number", Toast.LENGTH_SHORT).show();
            } else if (mobile_number.getText().toString().length() < Integer.parseInt(db.getOperatorNew(selected_service_id).get(selected_op_position).get(11)) || mobile_number.getText().toString().length() > Integer.parseInt(db.getOperatorNew(selected_service_id).get(selected_op_position).get(12))) {
                // With bounds "9" and "10", a 7-digit number fails the lower check, shows "Mobile
                // Length Between 9 To 10" and resets the slider so the user can slide again.
                Toast.makeText(getApplicationContext(), "Mobile Length Between " + db.getOperatorNew(selected_service_id).get(selected_op_position).get(11) + " To " + db.getOperatorNew(selected_service_id).get(selected_op_position).get(12), Toast.LENGTH_SHORT).show();
                slideLayout.reset();
            } else {

                // Without a printer this branch does not reset the slider; printAlert offers to
                // open the device list.
                if (!printService.isConnected()){
                    Toast.makeText(this, "Please Scan and Connect Bluetooth printer", Toast.LENGTH_SHORT).show();
                    printAlert();

                }else {
                    // User-info entry 18 chooses the pin source: "true" prints pins held in the
                    // local database through printVoucher, any other value prints the "pinsData"
                    // extra through printVoucherForISPosFalse; both show the preview totals first.
                    if (db.getUserInfo().get(18).equals("true")) {
                        preview_layout.setVisibility(View.GONE);
                        voucher_preview.setVisibility(View.VISIBLE);
                        TextView total_preview_qty = (TextView) findViewById(R.id.total_preview_qty);
                        total_preview_qty.setText(VoucherSaleActivity.total_qty_txt.getText().toString());

                        TextView net_preview_amount = (TextView) findViewById(R.id.net_preview_amount);
                        net_preview_amount.setText(VoucherSaleActivity.net_amount_txt.getText().toString());
                        printVoucher();
                    } else {
                        preview_layout.setVisibility(View.GONE);
                        voucher_preview.setVisibility(View.VISIBLE);
                        TextView total_preview_qty = (TextView) findViewById(R.id.total_preview_qty);
                        total_preview_qty.setText(VoucherSaleActivity.total_qty_txt.getText().toString());

                        TextView net_preview_amount = (TextView) findViewById(R.id.net_preview_amount);
                        net_preview_amount.setText(VoucherSaleActivity.net_amount_txt.getText().toString());
                        printVoucherForISPosFalse();
                    }
                }

            }

        } else if (print_voucht_checkbox.isChecked()) {

            if (mobile_number.getText().toString().equals("")) {
                // With no number typed, the print-only branch acts only when userInteraction is
                // true; a slide completed without user interaction does nothing and leaves the
                // slider as it is.
                if (userInteraction) {
                    // This path resets the slider before showing the connect dialog, so the
                    // gesture can be repeated once connected.
                    if (!printService.isConnected()) {
                        slideLayout.reset();
                        Toast.makeText(this, "Please Scan and Connect Bluetooth printer", Toast.LENGTH_SHORT).show();
                        printAlert();
                    } else {
                        if (db.getUserInfo().get(18).equals("true")) {
                            preview_layout.setVisibility(View.GONE);
                            voucher_preview.setVisibility(View.VISIBLE);
                            TextView total_preview_qty = (TextView) findViewById(R.id.total_preview_qty);
                            total_preview_qty.setText(VoucherSaleActivity.total_qty_txt.getText().toString());

                            TextView net_preview_amount = (TextView) findViewById(R.id.net_preview_amount);
                            net_preview_amount.setText(VoucherSaleActivity.net_amount_txt.getText().toString());
                            printVoucher();
                        } else {
                            preview_layout.setVisibility(View.GONE);
                            voucher_preview.setVisibility(View.VISIBLE);
                            TextView total_preview_qty = (TextView) findViewById(R.id.total_preview_qty);
                            total_preview_qty.setText(VoucherSaleActivity.total_qty_txt.getText().toString());

                            TextView net_preview_amount = (TextView) findViewById(R.id.net_preview_amount);
                            net_preview_amount.setText(VoucherSaleActivity.net_amount_txt.getText().toString());
                            printVoucherForISPosFalse();
                        }
                    }
                }
            } else {
                // A number is optional for printing, but once typed it must fall within the
                // operator's length bounds.
                if (mobile_number.getText().toString().length() < Integer.parseInt(db.getOperatorNew(selected_service_id).get(selected_op_position).get(11)) || mobile_number.getText().toString().length() > Integer.parseInt(db.getOperatorNew(selected_service_id).get(selected_op_position).get(12))) {
                    Toast.makeText(getApplicationContext(), "Mobile Length Between " + db.getOperatorNew(selected_service_id).get(selected_op_position).get(11) + " To " + db.getOperatorNew(selected_service_id).get(selected_op_position).get(12), Toast.LENGTH_SHORT).show();
                    slideLayout.reset();
                } else {

                    if (!printService.isConnected()) {
                        Toast.makeText(this, "Please Scan and Connect Bluetooth printer", Toast.LENGTH_SHORT).show();
                        printAlert();
                    } else {
                        if (db.getUserInfo().get(18).equals("true")) {
                            preview_layout.setVisibility(View.GONE);
                            voucher_preview.setVisibility(View.VISIBLE);
                            TextView total_preview_qty = (TextView) findViewById(R.id.total_preview_qty);
                            total_preview_qty.setText(VoucherSaleActivity.total_qty_txt.getText().toString());

                            TextView net_preview_amount = (TextView) findViewById(R.id.net_preview_amount);
                            net_preview_amount.setText(VoucherSaleActivity.net_amount_txt.getText().toString());
                            printVoucher();
                        } else {
                            preview_layout.setVisibility(View.GONE);
                            voucher_preview.setVisibility(View.VISIBLE);
                            TextView total_preview_qty = (TextView) findViewById(R.id.total_preview_qty);
                            total_preview_qty.setText(VoucherSaleActivity.total_qty_txt.getText().toString());

                            TextView net_preview_amount = (TextView) findViewById(R.id.net_preview_amount);
                            net_preview_amount.setText(VoucherSaleActivity.net_amount_txt.getText().toString());
                            printVoucherForISPosFalse();
                        }
                    }

                }

            }


        } else if (sms_voucht_checkbox.isChecked()) {


            // The SMS option validates the number and then the network connection, and resets the
            // slider in both outcomes, showing a message each time.
            if (mobile_number.getText().toString().equals("")) {
                slideLayout.reset();
                Toast.makeText(getApplicationContext(), "Enter Mobile Number", Toast.LENGTH_SHORT).show();
            } else if (mobile_number.getText().toString().length() < Integer.parseInt(db.getOperatorNew(selected_service_id).get(selected_op_position).get(11)) || mobile_number.getText().toString().length() > Integer.parseInt(db.getOperatorNew(selected_service_id).get(selected_op_position).get(12))) {
                Toast.makeText(getApplicationContext(), "Mobile Length Between " + db.getOperatorNew(selected_service_id).get(selected_op_position).get(11) + " To " + db.getOperatorNew(selected_service_id).get(selected_op_position).get(12), Toast.LENGTH_SHORT).show();
                slideLayout.reset();
            } else {

                if (DatabaseHandler.isConnectingToInternet(getApplicationContext()) == false) {
                    slideLayout.reset();
                    Toast.makeText(getApplicationContext(), "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                } else {
                    slideLayout.reset();
                    Toast.makeText(getApplicationContext(), "Coming Soon!", Toast.LENGTH_SHORT).show();
                }
            }

        } else if (view_qr.isChecked()) {


            // The QR option needs no printer. An empty number skips the length check, a typed
            // number must pass it first, and both cases then build the same QR views.
            if (mobile_number.getText().toString().equals("")) {
                if (db.getUserInfo().get(18).equals("true")) {
                    // With an empty cart nothing is built, the preview does not switch, and the
                    // slider is left in its completed state.
                    if (VoucherSaleActivity.productOrders.size() > 0) {
                        for (int i = 0; i < VoucherSaleActivity.productOrders.size(); i++) {
                            // For each cart line the database returns this operator's pins
                            // matching the line's Price and CartQuantity; each row's index 0 goes
                            // to pinstatusUpdate and index 5 is the text shown and encoded.
                            List<List<String>> pinNumber = db.getPinNumber(selected_op_id, VoucherSaleActivity.productOrders.get(i).Price, VoucherSaleActivity.productOrders.get(i).CartQuantity + "");

                            for (int p = 0; p < pinNumber.size(); p++) {

                                // The pin is marked through pinstatusUpdate as its QR view is
                                // built, the same call printVoucher makes after printing a
                                // receipt.
                                db.pinstatusUpdate(pinNumber.get(p).get(0));

                                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View v = vi.inflate(R.layout.qr_code_items, null);

                                ImageView qrImgCode = (ImageView) v.findViewById(R.id.qr_code_img);
                                TextView tvQrCodWithUssd = (TextView) v.findViewById(R.id.qr_code_with_ussd);
                                tvQrCodWithUssd.setText(pinNumber.get(p).get(5));

                                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                                try {
                                    // zxing encodes the string into a 100 by 100 QR BitMatrix and
                                    // BarcodeEncoder turns it into a Bitmap; a WriterException
                                    // skips only this image, and the row is still added with its
                                    // text.
                                    BitMatrix bitMatrix = multiFormatWriter.encode(pinNumber.get(p).get(5), BarcodeFormat.QR_CODE, 100, 100);
                                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                    Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                                    if (bitmap != null) {
                                        qrImgCode.setImageBitmap(bitmap);

                                    } else
                                        Log.e("Print Photo error", "the file isn't exists");
                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }

                                // Rows are appended and the container is not cleared first, so
                                // each run of this branch adds its rows after any already present.
                                qr_code_container.addView(v);

                            }
                        }


                        // The QR preview replaces the sale preview, the voucher preview and the
                        // top-up button; its cancel button finishes the activity.
                        preview_layout.setVisibility(View.GONE);
                        voucher_preview.setVisibility(View.GONE);
                        topup_print.setVisibility(View.GONE);
                        qr_preview.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        // Non-database source: the "pinsData" extra is parsed as a JSON array
                        // whose objects carry a "pin_number" that is shown and encoded. A missing
                        // extra or malformed JSON throws, is caught below, and leaves the screen
                        // unchanged.
                        if (!getIntent().getStringExtra("pinsData").equals("")) {
                            JSONArray pinsDataPos = new JSONArray(getIntent().getStringExtra("pinsData"));
                            for (int p = 0; p < pinsDataPos.length(); p++) {
                                JSONObject rootObj = pinsDataPos.getJSONObject(p);

                                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View v = vi.inflate(R.layout.qr_code_items, null);

                                ImageView qrImgCode = (ImageView) v.findViewById(R.id.qr_code_img);
                                TextView tvQrCodWithUssd = (TextView) v.findViewById(R.id.qr_code_with_ussd);
                                tvQrCodWithUssd.setText(rootObj.getString("pin_number"));

                                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                                try {
                                    BitMatrix bitMatrix = multiFormatWriter.encode(rootObj.getString("pin_number"), BarcodeFormat.QR_CODE, 100, 100);
                                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                    Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                                    if (bitmap != null) {
                                        qrImgCode.setImageBitmap(bitmap);
                                    } else
                                        Log.e("Print Photo error", "the file isn't exists");
                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }

                                qr_code_container.addView(v);
                            }

                            preview_layout.setVisibility(View.GONE);
                            voucher_preview.setVisibility(View.GONE);
                            topup_print.setVisibility(View.GONE);
                            qr_preview.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (mobile_number.getText().toString().length() < Integer.parseInt(db.getOperatorNew(selected_service_id).get(selected_op_position).get(11)) || mobile_number.getText().toString().length() > Integer.parseInt(db.getOperatorNew(selected_service_id).get(selected_op_position).get(12))) {
                Toast.makeText(getApplicationContext(), "Mobile Length Between " + db.getOperatorNew(selected_service_id).get(selected_op_position).get(11) + " To " + db.getOperatorNew(selected_service_id).get(selected_op_position).get(12), Toast.LENGTH_SHORT).show();
                slideLayout.reset();
            } else {
                // Same two pin sources as the empty-number case above, reached only after the
                // typed number passed the length check.
                if (db.getUserInfo().get(18).equals("true")) {
                    if (VoucherSaleActivity.productOrders.size() > 0) {
                        for (int i = 0; i < VoucherSaleActivity.productOrders.size(); i++) {
                            List<List<String>> pinNumber = db.getPinNumber(selected_op_id, VoucherSaleActivity.productOrders.get(i).Price, VoucherSaleActivity.productOrders.get(i).CartQuantity + "");

                            for (int p = 0; p < pinNumber.size(); p++) {

                                db.pinstatusUpdate(pinNumber.get(p).get(0));

                                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View v = vi.inflate(R.layout.qr_code_items, null);

                                ImageView qrImgCode = (ImageView) v.findViewById(R.id.qr_code_img);
                                TextView tvQrCodWithUssd = (TextView) v.findViewById(R.id.qr_code_with_ussd);

                                tvQrCodWithUssd.setText(pinNumber.get(p).get(5));

                                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                                try {
                                    BitMatrix bitMatrix = multiFormatWriter.encode(pinNumber.get(p).get(5), BarcodeFormat.QR_CODE, 100, 100);
                                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                    Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                                    if (bitmap != null) {
                                        qrImgCode.setImageBitmap(bitmap);

                                    } else
                                        Log.e("Print Photo error", "the file isn't exists");
                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }

                                qr_code_container.addView(v);

                            }
                        }


                        preview_layout.setVisibility(View.GONE);
                        voucher_preview.setVisibility(View.GONE);
                        topup_print.setVisibility(View.GONE);
                        qr_preview.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        if (!getIntent().getStringExtra("pinsData").equals("")) {
                            JSONArray pinsDataPos = new JSONArray(getIntent().getStringExtra("pinsData"));
                            for (int p = 0; p < pinsDataPos.length(); p++) {
                                JSONObject rootObj = pinsDataPos.getJSONObject(p);

                                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View v = vi.inflate(R.layout.qr_code_items, null);

                                ImageView qrImgCode = (ImageView) v.findViewById(R.id.qr_code_img);
                                TextView tvQrCodWithUssd = (TextView) v.findViewById(R.id.qr_code_with_ussd);
                                tvQrCodWithUssd.setText(rootObj.getString("pin_number"));

                                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                                try {
                                    BitMatrix bitMatrix = multiFormatWriter.encode(rootObj.getString("pin_number"), BarcodeFormat.QR_CODE, 100, 100);
                                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                                    Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                                    if (bitmap != null) {
                                        qrImgCode.setImageBitmap(bitmap);
                                    } else
                                        Log.e("Print Photo error", "the file isn't exists");
                                } catch (WriterException e) {
                                    e.printStackTrace();
                                }

                                qr_code_container.addView(v);
                            }

                            preview_layout.setVisibility(View.GONE);
                            voucher_preview.setVisibility(View.GONE);
                            topup_print.setVisibility(View.GONE);
                            qr_preview.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        } else {
            // Reached when no option is checked; the slider is reset so the gesture can be tried
            // again.
            slideLayout.reset();
            Toast.makeText(getApplicationContext(), "Please Select min one options", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Prints one receipt per pin for every cart line, using pins from the local database, on a
     * background thread so the Bluetooth writes and image downloads stay off the UI thread. The
     * reprint table is emptied first, and each printed pin is then marked through pinstatusUpdate
     * and copied into it with setRePrintPins, which the duplicate-print button reads later.
     */
    public void printVoucher() {

        // Without a connection the method restarts printer setup and returns; nothing is printed
        // or marked, so the caller can slide again after connecting.
        if (!printService.isConnected()) {
            Toast.makeText(this, "Please Scan and Connect Bluetooth printer", Toast.LENGTH_SHORT).show();
            onStartSetUp();
            return;
        }

        if (printCopy) {
            try {
                OutputStream os = mBluetoothSocket.getOutputStream();
                os.write(printCopyContent.getBytes());
                // Printer specific command bytes
                os.write(intToByteArray(0x1D));
                os.write(intToByteArray(104));
                os.write(intToByteArray(162));
                os.write(intToByteArray(0x1D));
                os.write(intToByteArray(119));
                os.write(intToByteArray(2));

            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }


        Thread t = new Thread() {
            public void run() {
                int i = 0;
                try {
                    // An empty cart returns before deletReprintTable, so the previous reprint data
                    // is kept; the toast goes through runOnUiThread because this code runs on the
                    // print thread.
                    if (VoucherSaleActivity.productOrders.size() <= 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BluetoothPrintActivity.this, "Sorry no voucher to print", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    } else {

                        // Clearing here limits the reprint table to the pins of this run.
                        db.deletReprintTable();
                    }


                    for (i = 0; i < VoucherSaleActivity.productOrders.size(); i++) {

                        // Each returned row becomes a full receipt. Row fields used below: 0 is
                        // marked and split into the printed pin, 1 is the S/N, 4 follows "Expiry
                        // Date :", 5 follows "To Recharge:", and 2 is only stored for reprint.
                        List<List<String>> pinNumber = db.getPinNumber(selected_op_id, VoucherSaleActivity.productOrders.get(i).Price, VoucherSaleActivity.productOrders.get(i).CartQuantity + "");

                        for (int p = 0; p < pinNumber.size(); p++) {

                            // The same date-time string that heads the receipt is passed to
                            // setRePrintPins with the pin.
                            String dateTimeData = formattedDate + "         " + formattedTime+ "\n\n";

                            printService.write(PrintCommand.set_Align(1));
                            printService.write(PrintCommand.set_FontStyle(0, 0, 0, 0, 0));
                            printService.printText("\n" + dateTimeData);


                            // The logo is first downloaded from the operator's stored URL; if that
                            // stream decodes to null the voucher URL from the intent is tried
                            // instead. Any failure is logged and the receipt continues without an
                            // image.
                            Bitmap mBitmap = null;
                            try {
                                List<String> opList = db.getOperatorLocalUrl(selected_op_id);
                                mBitmap = BitmapFactory.decodeStream(new URL(opList.get(0)).openConnection().getInputStream());

                                if (mBitmap != null) {
                                    Utils.decodeBitmap(mBitmap);

                                    // POINT and Discrete modes print nothing
                                    if (imageTypeArray[imageType].equals("POINT")) {
                                    } else if (imageTypeArray[imageType].equals("GRAY")) {
                                        printService.write(PrintCommand.set_Align(1));
                                        printService.printGrayImage(mBitmap);
                                    } else if (imageTypeArray[imageType].equals("RASTER")) {
                                        printService.write(PrintCommand.set_Align(1));
                                        printService.printRasterImage(mBitmap);
                                    } else if (imageTypeArray[imageType].equals("Discrete")) {
                                    }
                                } else {

                                    mBitmap = BitmapFactory.decodeStream(new URL(selected_op_voucher_url).openConnection().getInputStream());
                                    if (imageTypeArray[imageType].equals("POINT")) {
                                    } else if (imageTypeArray[imageType].equals("GRAY")) {
                                        printService.write(PrintCommand.set_Align(1));
                                        printService.printGrayImage(mBitmap);
                                    } else if (imageTypeArray[imageType].equals("RASTER")) {
                                        printService.write(PrintCommand.set_Align(1));
                                        printService.printRasterImage(mBitmap);
                                    } else if (imageTypeArray[imageType].equals("Discrete")) {
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("PrintTools", "the file isn't exists");
                            }

                            // User-info entry 6 follows "Sold by :" and row field 1 follows
                            // "S/N:".
                            String printerFormattedData = "Sold by : " + db.getUserInfo().get(6) + "\nS/N: " + pinNumber.get(p).get(1) + "\n";

                            printService.write(PrintCommand.set_Align(1));
                            printService.write(PrintCommand.set_FontStyle(0, 0, 0, 0, 0));
                            printService.printText(printerFormattedData);


                            // Amount line: user-info entry 12 in upper case, a space and the cart
                            // line's Price, in the style built by set_FontStyle(1, 1, 1, 1, 0).
                            printerFormattedData = db.getUserInfo().get(12).toUpperCase() + " " + VoucherSaleActivity.productOrders.get(i).Price+"\n";

                            printService.write(PrintCommand.set_Align(1));
                            printService.write(PrintCommand.set_FontStyle(1, 1, 1, 1, 0));
                            printService.printText(printerFormattedData);

                            // The pin needs at least 14 characters: it is split 4, 4 and 6, so
                            // "12345678901234" prints as "1234 5678 901234" and characters after
                            // the 14th are not printed. A shorter pin throws
                            // StringIndexOutOfBoundsException, which the outer catch turns into
                            // the error toast, ending the remaining receipts.
                            String pin = pinNumber.get(p).get(0);

                            String part1 = pin.substring(0, 4);
                            String part2 = pin.substring(4, 8);
                            String part3 = pin.substring(8, 14);

                            pinLine = "----------------\n" + part1 + " " + part2 + " " + part3 + "\n----------------" ;

                            printService.write(PrintCommand.set_Align(1));
                            printService.write(PrintCommand.set_FontStyle(1, 1, 1, 1, 0));
                            printService.printText(pinLine);


                            printService.write(PrintCommand.set_Align(1));
                            printService.write(PrintCommand.set_FontStyle(0, 0, 0, 0, 0));
                            printerFormattedData = "\nTo Recharge:" + pinNumber.get(p).get(5) + "\n" + selected_op_instruction + "\n"+"Expiry Date : "+ pinNumber.get(p).get(4)+"\n";
                            printService.printText(printerFormattedData);

                            // set_PrintAndFeedLine(2) closes each receipt before the next one
                            // starts.
                            printService.write(PrintCommand.set_PrintAndFeedLine(2));



                            // Marking and saving come after this pin's print commands were sent,
                            // so a pin whose receipt threw midway is neither marked nor stored for
                            // reprint.
                            db.pinstatusUpdate(pinNumber.get(p).get(0));
                            db.setRePrintPins(pinNumber.get(p).get(0),pinNumber.get(p).get(1),pinNumber.get(p).get(2),selected_op_instruction,pinNumber.get(p).get(4),pinNumber.get(p).get(5),dateTimeData,selected_op_voucher_url,VoucherSaleActivity.productOrders.get(i).Price);

                        }


                    }
                }catch(Exception e){
                    // Any failure ends the whole loop; pins already printed stay marked and saved,
                    // and later ones stay untouched.
                    Log.e("MainActivity", "Exe ", e);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(BluetoothPrintActivity.this, "Something went wrong with print command", Toast.LENGTH_SHORT).show();
                        }
                    });
        }

            }
        };
        t.start();

        }

    /**
     * Same receipt layout as printVoucher, but the pins come from the "pinsData" JSON extra,
     * nothing is marked or stored for reprint, and errors are only logged. The duplicate-print
     * button also calls it when entry 18 is not "true", so it prints the same JSON pins again.
     */
    public void printVoucherForISPosFalse() {

        if (!printService.isConnected()) {
            Toast.makeText(this, "Please Scan and Connect Bluetooth printer", Toast.LENGTH_SHORT).show();
            onStartSetUp();
            return;
        }

        if (printCopy) {
            try {
                OutputStream os = mBluetoothSocket.getOutputStream();
                os.write(printCopyContent.getBytes());
                // Printer specific command bytes
                os.write(intToByteArray(0x1D));
                os.write(intToByteArray(104));
                os.write(intToByteArray(162));
                os.write(intToByteArray(0x1D));
                os.write(intToByteArray(119));
                os.write(intToByteArray(2));

            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        Thread t = new Thread() {
            public void run() {
                int i = 0;


                try {

                    // An empty extra prints nothing; a missing one throws NullPointerException,
                    // which the catch below logs.
                    if (!getIntent().getStringExtra("pinsData").equals("")) {
                        JSONArray pinsDataPos = new JSONArray(getIntent().getStringExtra("pinsData"));


                        for (i = 0; i < pinsDataPos.length(); i++) {

                            JSONObject rootObj = pinsDataPos.getJSONObject(i);

                            // One string variable is reused for each section of the receipt below.
                            String printerFormattedData = formattedDate + "         " + formattedTime + "\n\n";

                            printService.write(PrintCommand.set_Align(1));
                            printService.write(PrintCommand.set_FontStyle(0, 0, 0, 0, 0));
                            printService.printText("\n" + printerFormattedData);


                            Bitmap mBitmap=null;

                            try {
                                List<String> opList = db.getOperatorLocalUrl(selected_op_id);
                                mBitmap = BitmapFactory.decodeStream(new URL(opList.get(0)).openConnection().getInputStream());

                                if (mBitmap != null) {
                                    Utils.decodeBitmap(mBitmap);

                                    // POINT and Discrete modes print nothing
                                    if (imageTypeArray[imageType].equals("POINT")) {
                                    } else if (imageTypeArray[imageType].equals("GRAY")) {
                                        printService.write(PrintCommand.set_Align(1));
                                        printService.printGrayImage(mBitmap);
                                    } else if (imageTypeArray[imageType].equals("RASTER")) {
                                        printService.write(PrintCommand.set_Align(1));
                                        printService.printRasterImage(mBitmap);
                                    } else if (imageTypeArray[imageType].equals("Discrete")) {
                                    }
                                } else {

                                    mBitmap = BitmapFactory.decodeStream(new URL(selected_op_voucher_url).openConnection().getInputStream());
                                    if (imageTypeArray[imageType].equals("POINT")) {
                                    } else if (imageTypeArray[imageType].equals("GRAY")) {
                                        printService.write(PrintCommand.set_Align(1));
                                        printService.printGrayImage(mBitmap);
                                    } else if (imageTypeArray[imageType].equals("RASTER")) {
                                        printService.write(PrintCommand.set_Align(1));
                                        printService.printRasterImage(mBitmap);
                                    } else if (imageTypeArray[imageType].equals("Discrete")) {
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("PrintTools", "the file isn't exists");
                            }

                            // JSON keys used: serial_number after "S/N:", decimal_value for the
                            // amount, pin_number for the pin and the recharge line,
                            // voucher_validity_in_days after "Expiry Date :"; a missing key throws
                            // JSONException and ends the loop.
                            printerFormattedData = "Sold by : " + db.getUserInfo().get(6) + "\nS/N: " + rootObj.getString("serial_number") + "\n";

                            printService.write(PrintCommand.set_Align(1));
                            printService.write(PrintCommand.set_FontStyle(0, 0, 0, 0, 0));
                            printService.printText(printerFormattedData);


                            printerFormattedData = db.getUserInfo().get(12).toUpperCase() + " " + rootObj.getString("decimal_value") + "\n";

                            printService.write(PrintCommand.set_Align(1));
                            printService.write(PrintCommand.set_FontStyle(1, 1, 1, 1, 0));
                            printService.printText(printerFormattedData);

                            String pin = rootObj.getString("pin_number");

                            // Split 4, 4, 4 and the rest, so the pin needs at least 12 characters:
                            // "1234567890123456" prints as "1234 5678 9012 3456", and exactly 12
                            // leaves an empty fourth group after a trailing space.
                            String part1 = pin.substring(0, 4);
                            String part2 = pin.substring(4, 8);
                            String part3 = pin.substring(8, 12);
                            String part4 = pin.substring(12,pin.length());

                            pinLine = "----------------\n" + part1 + " " + part2 + " " + part3 +" "+part4+ "\n----------------";

                            printService.write(PrintCommand.set_Align(1));
                            printService.write(PrintCommand.set_FontStyle(1, 1, 1, 1, 0));
                            printService.printText(pinLine);

                            printService.write(PrintCommand.set_Align(1));
                            printService.write(PrintCommand.set_FontStyle(0, 0, 0, 0, 0));
                            // Here the pin itself follows "To Recharge:", whereas printVoucher
                            // prints row field 5 there.
                            printerFormattedData = "\nTo Recharge:" + rootObj.getString("pin_number") + "\n" + selected_op_instruction + "\n" + "Expiry Date : " + rootObj.getString("voucher_validity_in_days") + "\n";
                            printService.printText(printerFormattedData);

                            printService.write(PrintCommand.set_PrintAndFeedLine(2));

                        }

                    }
                }catch(Exception e){
                    Log.e("MainActivity", "Exe ", e);
        }

            }
        };
        t.start();

    }


    /**
     * Starts printer setup. With Bluetooth off it asks the system to enable it and continues in
     * onActivityResult; otherwise it connects straight to the address saved under "btmacAddress"
     * in the private POS_PREF preferences, or, when none is saved, opens BluetoothPairedPref so
     * one can be chosen.
     */
    public void onStartSetUp() {

        if (!mBluetoothAdapter.isEnabled()) {

            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {

            // connectDevice takes an Intent, so the saved address is wrapped in one under the same
            // extra key that DeviceListActivity returns.
            Intent connectIntent = new Intent();

            SharedPreferences pref = getSharedPreferences("POS_PREF", Context.MODE_PRIVATE);

            if (!pref.getString("btmacAddress", "").equals("")) {

                try {
                    connectIntent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, pref.getString("btmacAddress", ""));
                    printService.connectDevice(connectIntent,true);
                    // The listener drives the Scan button and, on status 3, starts topUpPrint for
                    // top-up screens, so the receipt prints as soon as the printer connects.
                    printService.setOnPrinterStatus(new ICoallBack() {
                        @Override
                        public void onPrinterStatus(int status, String message) {

                            // 0/1: not connected, 2: connecting, 3: connected
                            switch (status){
                                case 0:
                                case 1:
                                    mScan.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    Toast.makeText(getApplicationContext(),"Printer Connecting...",Toast.LENGTH_SHORT).show();
                                    break;
                                case 3:
                                    printService.write(PrintCommand.set_Buzzer(2, 1));
                                    printer_conn_pb.setVisibility(View.GONE);

                                    Toast.makeText(getApplicationContext(),"Printer Connected Success",Toast.LENGTH_SHORT).show();

                                    printService.getPrinterInfo().getPaper();

                                    mScan.setVisibility(View.GONE);

                                    // Requires the "from" extra, as onCreate does; each status 3
                                    // event for a top-up screen prints another receipt.
                                    if(getIntent() != null) {
                                        if (getIntent().getStringExtra("from").equals("topup")) {
                                            topUpPrint();
                                        }
                                    }

                                    break;
                            }
                        }
                    });
                    printService.setPrint_Language("CP936", 15);
                } catch (Exception e) {
                    // If the connection attempt throws, Scan is shown so the user can retry by
                    // hand.
                    mScan.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }

            } else {
                // BluetoothPairedPref is started without a request code, so this activity receives
                // no result from it.
                Intent in = new Intent(getApplicationContext(), BluetoothPairedPref.class);
                startActivity(in);
            }
        }

    }

    /**
     * ScaleRenderer and HorizontalSlider set how the slide gesture is drawn and tracked, and
     * adding this activity as a listener links the gesture to onSlideDone.
     */
    private void setupSlider1() {

        // Set custom slider
        slideLayout.setRenderer(new ScaleRenderer());
        slideLayout.setSlider(new HorizontalSlider());
        slideLayout.addSlideListener(this);
    }

    /**
     * Prints a single top-up receipt on whatever thread calls it, unlike the voucher methods,
     * which start their own thread. Without a connection it restarts setup instead, and the
     * receipt is then printed by the status-3 callback in onStartSetUp for top-up screens.
     */
    public void topUpPrint() {

        if (!printService.isConnected()){
            Toast.makeText(this, "Please Scan and Connect Bluetooth printer", Toast.LENGTH_SHORT).show();
            onStartSetUp();

        }else {
            // printingView is made visible before the guard below, so it stays shown even when the
            // guard returns.
            printingView.setVisibility(View.VISIBLE);
            try {

                // The guard stops only when the amount is empty and a number is present; an empty
                // amount together with an empty number still prints a receipt with blank fields.
                if (topup_amount.equals("") && !topup_mobile_number.equals("")) {
                    Toast.makeText(this, "Sorry no topup to print", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The top-up header uses wider spacing between date and time than the voucher
                // receipts and ends without blank lines.
                String printerFormattedData = formattedDate + "             " + formattedTime;

                printService.write(PrintCommand.set_Align(1));
                printService.write(PrintCommand.set_FontStyle(0, 0, 0, 0, 0));
                printService.printText("\n" + printerFormattedData);


                Bitmap mBitmap=null;

                try {
                    List<String> opList = db.getOperatorLocalUrl(selected_op_id);
                    // Unlike the voucher receipts, the stored operator value is decoded as a local
                    // file path; only when that gives no bitmap is the voucher URL downloaded.
                    mBitmap = BitmapFactory.decodeFile(opList.get(0));

                    if (mBitmap != null) {
                        Utils.decodeBitmap(mBitmap);

                        // POINT and Discrete modes print nothing
                        if (imageTypeArray[imageType].equals("POINT")) {
                        } else if (imageTypeArray[imageType].equals("GRAY")) {
                            printService.write(PrintCommand.set_Align(1));
                            printService.printGrayImage(mBitmap);
                        } else if (imageTypeArray[imageType].equals("RASTER")) {
                            printService.write(PrintCommand.set_Align(1));
                            printService.printRasterImage(mBitmap);
                        } else if (imageTypeArray[imageType].equals("Discrete")) {
                        }
                    } else {
                        mBitmap = BitmapFactory.decodeStream(new URL(selected_op_voucher_url).openConnection().getInputStream());

                        if (imageTypeArray[imageType].equals("POINT")) {
                        } else if (imageTypeArray[imageType].equals("GRAY")) {
                            printService.write(PrintCommand.set_Align(1));
                            printService.printGrayImage(mBitmap);
                        } else if (imageTypeArray[imageType].equals("RASTER")) {
                            printService.write(PrintCommand.set_Align(1));
                            printService.printRasterImage(mBitmap);
                        } else if (imageTypeArray[imageType].equals("Discrete")) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("PrintTools", "the file isn't exists");
                }

                printerFormattedData = "\nSold by : " + db.getUserInfo().get(6) + "\n";

                printService.write(PrintCommand.set_Align(1));
                printService.write(PrintCommand.set_FontStyle(0, 0, 0, 0, 0));
                printService.printText(printerFormattedData);


                // Amount line: user-info entry 12 in upper case and the top-up amount, in the same
                // style as the voucher amount line.
                printerFormattedData = db.getUserInfo().get(12).toUpperCase() + " " + topup_amount+"\n";

                printService.write(PrintCommand.set_Align(1));
                printService.write(PrintCommand.set_FontStyle(1, 1, 1, 1, 0));
                printService.printText(printerFormattedData);

                // The mobile number sits between dashed rules where voucher receipts print the
                // pin.
                printerFormattedData = "----------------\n" + topup_mobile_number + "\n----------------\n";

                printService.write(PrintCommand.set_Align(1));
                printService.write(PrintCommand.set_FontStyle(1, 1, 1, 1, 0));
                printService.printText(printerFormattedData);

                // The status block holds the recharge response, tls_id after "DTxID:" and
                // db.deviceId() after "DevID:"; it is the only text here sent with alignment 0
                // rather than 1.
                printerFormattedData = recharge_status_res+"\n--------------------------------\n"+"DTxID: "+ tls_id + "\nDevID: " +db.deviceId()+ "\n--------------------------------\n";

                printService.write(PrintCommand.set_Align(0));
                printService.write(PrintCommand.set_FontStyle(0, 0, 0, 0, 0));
                printService.printText(printerFormattedData);

                // The feed command closes the receipt, as in the voucher methods.
                printService.write(PrintCommand.set_PrintAndFeedLine(2));

            } catch (Exception e) {
                Log.e("MainActivity", "Exe ", e);
            }

        }
    }

    /**
     * Builds an SMS request for the pins in the cart: their ids are joined with "|", encrypted
     * with MCrypt, hex-encoded and placed into a REQUEST_THREE URL with the mobile number, a
     * 16-character random token and the given reference. An empty mobile number shows an alert
     * whose OK button closes the activity.
     */
    public void addcredit(String reference) {
        String pinIds = "";
        if (mobile_number.getText().toString().equals("")) {
            alert("Please Enter Mobile Number");
        } else {

            if (VoucherSaleActivity.productOrders.size() > 0) {
                for (int i = 0; i < VoucherSaleActivity.productOrders.size(); i++) {
                    // db.getPinId returns the ids for this operator, price and quantity; an empty
                    // cart leaves pinIds empty.
                    List<String> pinId = db.getPinId(selected_op_id, VoucherSaleActivity.productOrders.get(i).Price, VoucherSaleActivity.productOrders.get(i).CartQuantity + "");

                    for (int p = 0; p < pinId.size(); p++) {
                        pinIds += pinId.get(p) + "|";
                    }
                }

            }
            // drop the trailing separator
            if (pinIds.length() > 0) {
                // For ids 7 and 9 the loop builds "7|9|" and this yields "7|9"; the length check
                // keeps an empty string from reaching substring(0, -1).
                pinIds = pinIds.substring(0, pinIds.length() - 1);
            }

            try {

                String encryptedData = MCrypt.bytesToHex(mCrypt.encrypt(pinIds));

                // The hex text is decrypted again only so the plain id list can be logged under
                // "DATA:-".
                String data = new String(mCrypt.decrypt(encryptedData));

                Log.d("DATA:-", data);

                // Request text: config entry 13, the word SMS, the mobile number, the hex
                // ciphertext, a random token and the reference, separated by spaces, followed by
                // the user name from user-info entry 2 and mode GPRS.
                String reqUrl = DatabaseHandler.REQUEST_THREE + "&ace_msg=" + db.getConfigData().get(0).get(13) +
                        " SMS " +
                        mobile_number.getText().toString() +
                        " " + encryptedData +" "+ randomAlphaNumeric(16)+ " " + reference +
                        "&username=" + db.getUserInfo().get(2) + "&password=****" + "&mode=GPRS";
                // Only spaces are percent-encoded; every other character of the parts enters the
                // URL unchanged, and the result is written to the error log.
                String finalUrl = reqUrl.replace(" ", "%20");

                Log.e("Send Data Url", finalUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows a message whose OK button finishes this activity before cancelling the dialog, so
     * acknowledging it also leaves the screen.
     */
    public void alert(String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BluetoothPrintActivity.this);

        alertDialogBuilder.setMessage(message);

        // set dialog button
        alertDialogBuilder
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /**
     * Builds count characters, each taken from ALPHA_NUMERIC_STRING at Math.random()*36 truncated
     * to 0..35; a draw of 0.5 gives index 18, 'S'. A count of 0 returns an empty string, and count
     * must not be negative, since the loop stops only when count reaches exactly zero.
     */
    public static String randomAlphaNumeric(int count) {
        StringBuilder builder = new StringBuilder();
        while (count-- != 0) {
            int character = (int)(Math.random()*ALPHA_NUMERIC_STRING.length());
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }
        return builder.toString();
    }


    /**
     * Dialog shown when printing is attempted without a connection; its Connect button logs paired
     * devices and opens DeviceListActivity, whose pick is handled as REQUEST_CONNECT_DEVICE.
     */
    public void printAlert() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancelling disabled and no negative button, Connect is the only way to dismiss the
        // dialog.
        builder.setCancelable(false);
        builder.setTitle("Bluetooth Print Alert");
        builder.setMessage("Your Printer is not connected please try again !!");
        builder.setPositiveButton("Connect", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ListPairedDevices();
                Intent connectIntent = new Intent(BluetoothPrintActivity.this,
                        DeviceListActivity.class);
                startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
            }
        });

        builder.create().show();
    }

    /**
     * Has the public View-parameter signature used by layout onClick attributes, and follows the
     * same disconnect, RESULT_CANCELED and finish order as onBackPressed.
     */
    public void backPress(View view){
        try {
            if (printService.isConnected()) {
                printService.disconnect();
            }
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
