/*
 * Builds the receive-payment screen. It reads the wallet code from the local user record, shows it
 * after a link label and renders it as a 400 by 400 QR bitmap.
 */
package com.teltelin.quicpay.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;

/**
 * Accept payment: shows the user's wallet code (user info [19]) as a QR code for a payer to scan.
 */
public class QuickPayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_pay);
        inIt();
    }

    private void inIt() {
        // Index 19 of the stored user info row holds the wallet code.
        String walletCode = new DatabaseHandler(getApplicationContext()).getUserInfo().get(19);
        ((TextView) findViewById(R.id.walletId)).setText(getResources().getString(R.string.lbl_wallet_link) + walletCode);
        // If encoding fails, the error is only logged and the text label still shows the code.
        try {
            ((ImageView) findViewById(R.id.qr_code_img)).setImageBitmap(new BarcodeEncoder().createBitmap(
                    new MultiFormatWriter().encode(walletCode, BarcodeFormat.QR_CODE, 400, 400)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void backPress(View view) {
        finish();
    }
}
