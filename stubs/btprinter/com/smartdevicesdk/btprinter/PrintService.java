// Stand-in for the Bluetooth printer SDK's PrintService (the vendor SDK is not served anywhere).
// Only the members the app calls. It "connects" to the device address given in the intent when
// Bluetooth is on and that device is paired (bonded), reports the status to the callback on the
// main thread, and appends what it is asked to print to a text file: system property
// btprinter.output, default target/printer-output.txt. Text goes in as text, command bytes as a
// readable "[ESC/POS ..]" line and each image as an "[.. image WxH]" line. A printer that is not
// connected prints nothing.
package com.smartdevicesdk.btprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class PrintService {
    /** Intent extra key of the device address; the value of DeviceListActivity.EXTRA_DEVICE_ADDRESS. */
    static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final Handler main = new Handler(Looper.getMainLooper());
    private ICoallBack callBack;
    private volatile boolean connected;
    private String address;
    private String language = "";

    public PrintService(Context context) {
    }

    public void connectDevice(Intent intent, boolean secure) {
        address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean paired = false;
        if (adapter != null && adapter.isEnabled() && address != null) {
            for (BluetoothDevice d : adapter.getBondedDevices()) {
                paired |= address.equals(d.getAddress());
            }
        }
        status(2, "connecting");
        if (paired) {
            main.post(new Runnable() {
                public void run() {
                    connected = true;
                    status(3, "connected");
                }
            });
        } else {
            status(0, "unable to connect");
        }
    }

    private void status(final int status, final String message) {
        main.post(new Runnable() {
            public void run() {
                if (callBack != null) {
                    callBack.onPrinterStatus(status, message);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
        status(0, "disconnected");
    }

    public void setOnPrinterStatus(ICoallBack callBack) {
        this.callBack = callBack;
    }

    public PrinterInfo getPrinterInfo() {
        return new PrinterInfo();
    }

    public void setPrint_Language(String charset, int codePage) {
        language = charset;
    }

    public void write(byte[] data) {
        StringBuilder line = new StringBuilder("[ESC/POS");
        for (byte b : data) {
            line.append(String.format(" %02X", b & 0xff));
        }
        out(line.append("]\n").toString());
    }

    public void printText(String text) {
        out(text.endsWith("\n") ? text : text + "\n");
    }

    public void printRasterImage(Bitmap bitmap) {
        out("[raster image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]\n");
    }

    public void printGrayImage(Bitmap bitmap) {
        out("[gray image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]\n");
    }

    private void out(String text) {
        if (connected) {
            append(text);
        }
    }

    private static synchronized void append(String text) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(
                System.getProperty("btprinter.output", "target/printer-output.txt"), true),
                StandardCharsets.UTF_8)) {
            w.write(text);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
