/*
 * Exercises printer selection and last-order reprinting under Robolectric. Each test's printed
 * output is read back from a temporary file whose path sits in the btprinter.output system
 * property. newPaper sets that file before each test, pairPrinter makes one bonded device with a
 * fixed address visible on the shadowed default Bluetooth adapter, and printed reads whatever has
 * been written so far. slide and withText drive the UI with synthetic touches and a depth-first
 * search for text. Both tests go from the drawer screen into the printer setting or the reprint
 * list, then check preferences or printed text.
 */
package com.teltelin.quicpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.BluetoothPairedPref;
import com.teltelin.quicpay.ui.activity.DeviceListActivity;
import com.teltelin.quicpay.ui.activity.LastOrderRePrintScreenFragment;
import com.teltelin.quicpay.ui.activity.LoginDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;

/** Printer setup and last-order reprint, on the printer stand-in. */
public class PrinterJobsTest extends JobTest {
    /**
     * The fixed address of the one paired device; the device list row and the saved btmacAddress
     * preference are both checked against it.
     */
    static final String PRINTER = "00:11:22:33:44:55";

    /** A fresh printer output file for each test; the app's permissions granted, as at first start. */
    @Before
    public void newPaper() throws Exception {
        // A new file per test keeps output from earlier tests out of printed(); deleteOnExit
        // removes it when the JVM ends.
        File paper = File.createTempFile("printer-output", ".txt");
        paper.deleteOnExit();
        // The property must hold this path before anything prints, which is why this runs in
        // @Before and SalesJobsTest calls it from its own setup.
        System.setProperty("btprinter.output", paper.getPath());
    }

    /**
     * Reads the whole output file as UTF-8. Any failure yields an empty string, including an unset
     * property (new File(null) throws) or a missing file, so callers' contains checks fail instead
     * of throwing.
     */
    static String printed() {
        try {
            return new String(Files.readAllBytes(new File(System.getProperty("btprinter.output")).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** Bluetooth on with one paired printer; with save, it is also the printer saved in POS_PREF. */
    static void pairPrinter(boolean save) {
        // The enabled flag, the device name and the bonded set below are all set on shadows of
        // this adapter and its device.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("POS Printer");
        // The bonded set holds exactly this one device, so the device list shows it at position 0.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        if (save) {
            // commit writes synchronously, so the saved name and address are in POS_PREF before
            // any activity under test reads them.
            ApplicationProvider.getApplicationContext().getSharedPreferences("POS_PREF", Context.MODE_PRIVATE).edit()
                    .putString("deviceName", "POS Printer").putString("btmacAddress", PRINTER).commit();
        }
    }

    /** Drags the slide control's handle to the end of its track. */
    static void slide(View track) {
        // All three events share the down time t, and their event times step 50 ms apart so they
        // form one drag gesture.
        long t = SystemClock.uptimeMillis();
        // The drag starts at (5, 5) near the left edge, then moves and lifts at the track's full
        // width on the same row.
        track.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, track.getWidth(), 5, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, track.getWidth(), 5, 0));
    }

    /**
     * Depth-first search from view for the first TextView, or subclass, whose text equals text
     * exactly; it returns null when nothing matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition rechecks instanceof on each pass, so a plain View skips the loop and
        // falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void choosePrinterFromProfile() {
        // The printer is paired but not saved, so the saved address asserted at the end can only
        // come from the choice made in this test.
        pairPrinter(false);
        signIn();
        LoginDrawerActivity drawer = start(LoginDrawerActivity.class);
        withText(drawer.getWindow().getDecorView(), drawer.getString(R.string.lbl_ticket_printing)).performClick();
        // The click on the ticket-printing label made the drawer start the setting screen; that
        // intent is read from the drawer's shadow.
        BluetoothPairedPref setting = start(BluetoothPairedPref.class, shadowOf(drawer).getNextStartedActivity());

        // The setting screen asks the device list for a result; the same request intent is handed
        // back with the result below.
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        DeviceListActivity list = start(DeviceListActivity.class, pick.intent);
        ListView devices = list.findViewById(R.id.paired_devices);
        // The row text is the device name and its address joined by a newline.
        assertEquals("POS Printer\n" + PRINTER, devices.getItemAtPosition(0));
        devices.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Robolectric does not pass results between activities by itself, so the list's result
        // intent is delivered to the setting by hand.
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm click before the label and
        // the preference are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("POS Printer", ((TextView) setting.findViewById(R.id.tvContent)).getText().toString());
        assertEquals(PRINTER, setting.getSharedPreferences("POS_PREF", Context.MODE_PRIVATE).getString("btmacAddress", ""));
    }

    @Test
    public void reprintLastOrder() {
        pairPrinter(true);
        signIn();
        // The database is opened on the application context so the reprint table can be seeded
        // directly.
        DatabaseHandler db = new DatabaseHandler(ApplicationProvider.getApplicationContext());
        // the rows a local print job records (BluetoothPrintActivity.printVoucher)
        db.deletReprintTable();
        // The table is cleared first so the list holds exactly these two rows, which differ only
        // in pin, serial number and the third argument.
        db.setRePrintPins("11100007919000", "SN1100001", "1", "Dial *110*PIN# to recharge", "365", "11100007919000", "2026/01/02         10:00:00\n\n", "", "1000");
        db.setRePrintPins("11100015838000", "SN1100002", "2", "Dial *110*PIN# to recharge", "365", "11100015838000", "2026/01/02         10:00:00\n\n", "", "1000");

        LoginDrawerActivity drawer = start(LoginDrawerActivity.class);
        withText(drawer.getWindow().getDecorView(), drawer.getString(R.string.re_print_sale_report)).performClick();
        LastOrderRePrintScreenFragment reprint = start(LastOrderRePrintScreenFragment.class, shadowOf(drawer).getNextStartedActivity());
        ListView rows = reprint.findViewById(R.id.listview);
        assertEquals(2, rows.getCount());
        // The reprint is only tried after the screen reports a connection, which shows as this
        // toast text.
        waitFor("printer connected", () -> "Printer Connected Success".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        reprint.findViewById(R.id.btnPrint).performClick();
        String out = printed();
        // The output must hold the first row's serial and the second row's pin, both spaced and
        // raw, so a single print covers both rows; the message argument puts the whole output into
        // any failure.
        assertTrue(out, out.contains("S/N: SN1100001") && out.contains("1110 0015 838000") && out.contains("To Recharge:11100015838000"));
    }
}
