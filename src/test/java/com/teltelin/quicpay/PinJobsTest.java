/*
 * Tests pin stock under Robolectric with the JobTest stub server: buying pins on the download
 * screen, listing local stock, and opening live stock. Live stock also reports used pins back to
 * the server. It reuses OrderJobsTest's quantity locator and dialogText polling, since the
 * download form has the same operator and denomination layout. Counts are checked in the app's
 * database, balances and pin states in the server's state.
 */
package com.teltelin.quicpay;

import static com.teltelin.quicpay.OrderJobsTest.dialogText;
import static com.teltelin.quicpay.OrderJobsTest.quantity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.DownloadPinsActivity;
import com.teltelin.quicpay.ui.activity.LocalPinStockActivity;
import com.teltelin.quicpay.ui.activity.ServerPinsStockActivity;
import com.teltelin.quicpay.ui.model.PinsStockData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Pin stock: buying pins, local stock and live stock. */
public class PinJobsTest extends JobTest {

    /**
     * Asking for 9 pins must be refused by the server. Buying 3 of operator 11 at 1000 then stores
     * 3 locally, and the server balance goes from 50000 to 47075. That is 2925 for 3000 of face
     * value.
     */
    @Test
    public void boughtPinsShowInLocalAndLiveStock() {
        signInAndSync();
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        DownloadPinsActivity buy = start(DownloadPinsActivity.class);
        quantity(buy, 0, 0).setText("9");
        buy.findViewById(R.id.save).performClick();
        waitFor("the server's refusal", () -> dialogText().startsWith("Not enough stock"));
        quantity(buy, 0, 0).setText("3");
        buy.findViewById(R.id.save).performClick();
        waitFor("the pins bought", () -> dialogText().equals("Pins Download Successfully"));
        assertEquals("3", db.getPinsQty("11", "1000"));
        assertEquals(47075.0, server.state().balance(server.state().user("101")), 0.001);

        // One stored pin is fetched and marked with pinstatusUpdate so there is a used pin to
        // report. The local stock list must then hold 2 entries, the first for Lumitel.
        List<List<String>> sold = db.getPinNumber("11", "1000", "1");
        db.pinstatusUpdate(sold.get(0).get(0));
        LocalPinStockActivity local = start(LocalPinStockActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = local.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        PinsStockData first = (PinsStockData) list.getAdapter().getItem(0);
        assertEquals("Lumitel", first.OpName);

        ServerPinsStockActivity live = start(ServerPinsStockActivity.class);
        ExpandableListView groups = live.findViewById(R.id.lvExp);
        // Opening live stock reports the used pin. After it loads, the server's pin must be
        // "sold", no used serial is left locally, and local quantity drops from 3 to 2.
        waitFor("the live stock", () -> groups.getExpandableListAdapter() != null);
        assertEquals("2", groups.getExpandableListAdapter().getGroup(0));
        assertEquals("", db.getUsedPinSerial());
        assertEquals("2", db.getPinsQty("11", "1000"));
        assertEquals("sold", server.state().find("pins", "serial_number", sold.get(0).get(1)).optString("status"));
    }

    @Test
    public void emptyCommissionAndLonePointInCollectedAmount() throws Exception {
        // The empty commission is synced into the app, then the server's rule is set to "0". A
        // collected amount of a lone "." must not stop the save. Buying 2 at 1000 then costs
        // exactly 2000, taking the balance to 48000.
        server.state().find("order_rules", "operator_id", "11").put("commission", "");
        signInAndSync();
        server.state().find("order_rules", "operator_id", "11").put("commission", "0");
        DownloadPinsActivity buy = start(DownloadPinsActivity.class);
        quantity(buy, 0, 0).setText("2");
        ((EditText) buy.findViewById(R.id.collected_amt)).setText(".");
        buy.findViewById(R.id.save).performClick();
        waitFor("the pins bought", () -> dialogText().equals("Pins Download Successfully"));
        assertEquals(48000.0, server.state().balance(server.state().user("101")), 0.001);
    }

    @Test
    public void liveStockShowsWhenTheUsedPinReportFails() throws Exception {
        signInAndSync();
        // A used pin is written straight into the local table so opening live stock has a report
        // to send.
        ContentValues used = new ContentValues();
        used.put("serial_number", "SN1");
        used.put("status", "used");
        new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("table_pins", null, used);
        // a pin with no serial number makes the server's report fail (status 500)
        server.state().list("pins").put(new JSONObject("{\"user_id\":\"101\",\"operator_id\":\"11\",\"amount\":\"1000\",\"status\":\"reserved\"}"));
        ExpandableListView groups = start(ServerPinsStockActivity.class).findViewById(R.id.lvExp);
        // Passes once the live stock adapter is set despite the failing report.
        waitFor("the live stock", () -> groups.getExpandableListAdapter() != null);
    }

    @Test
    public void emptyLocalStockSaysSo() {
        // Runs with no sign-in, so the local pin table is empty and the screen must say so in a
        // dialog.
        LocalPinStockActivity local = start(LocalPinStockActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("There is no pins into stock", dialogText());
    }
}
