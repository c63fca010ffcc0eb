/*
 * Covers purchase orders and the order report under Robolectric with the JobTest stub server.
 * preview() fills the order form, checks its two refusals, and hands over the preview screen. The
 * tests then send the order online, by SMS when the network is made to look disconnected, or fail
 * to send it when no VMN is stored. The report tests list, sync, detail and download orders. The
 * static helpers dialogText and quantity are shared with PinJobsTest. dialogText returns an empty
 * string when nothing is showing, so waitFor can poll it safely.
 */
package com.teltelin.quicpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.AddUserPurchaseOrderActivity;
import com.teltelin.quicpay.ui.activity.OrderReportActivity;
import com.teltelin.quicpay.ui.activity.OrderReportDetailsActivity;
import com.teltelin.quicpay.ui.activity.PurchaseOrderPreviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Purchase orders and the order report. */
public class OrderJobsTest extends JobTest {

    /** The permissions the sign-in screen asks for are granted, so it starts no request. */
    private DatabaseHandler db() {
        // A new handler is built on each call, so every read sees what the app has written by
        // then.
        return new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" rather than throwing when no dialog exists or the latest one is dismissed, so
        // waitFor conditions can be polled before any reply arrives.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : "";
    }

    static void dialogOk() {
        // button1 is the platform id of an AlertDialog's positive button. The looper is drained so
        // the click's work has run before the caller checks anything.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static EditText quantity(Activity screen, int operator, int denomination) {
        // The form nests one child per operator in container2, each holding one row per
        // denomination in container4. Indices are zero-based, so (1, 1) is the second operator's
        // second denomination.
        ViewGroup operators = screen.findViewById(R.id.container2);
        ViewGroup rows = operators.getChildAt(operator).findViewById(R.id.container4);
        return rows.getChildAt(denomination).findViewById(R.id.no_of_e_pin);
    }

    private static View row(Activity report, String orderNo) {
        ViewGroup rows = report.findViewById(R.id.container1);
        // Matches on the shown order number and returns null when the report has no such row yet.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.order_no)).getText().toString().equals(orderNo)) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    private static String status(Activity report, String orderNo) {
        View row = row(report, orderNo);
        // Returns "" for a missing row, so a waitFor on the status keeps polling until the row is
        // listed.
        return row == null ? "" : ((TextView) row.findViewById(R.id.status)).getText().toString();
    }

    /** Fills the form for the first customer (the user), is refused twice, then saves. */
    private PurchaseOrderPreviewActivity preview() {
        // A quantity of 1000 on save must hit the maximum order limit. Then 2 of the first
        // denomination and 1 of the second operator's second give a total quantity of 3.
        AddUserPurchaseOrderActivity add = start(AddUserPurchaseOrderActivity.class);
        quantity(add, 0, 0).setText("1000");
        add.findViewById(R.id.save).performClick();
        assertTrue(dialogText(), dialogText().contains("Maximum Order Limit"));
        quantity(add, 0, 0).setText("2");
        quantity(add, 1, 1).setText("1");
        ((EditText) add.findViewById(R.id.collected_amt)).setText("999999");
        // The collect-amount warning is checked right after setting the text, with no save click,
        // so the check runs as the field changes.
        assertEquals(add.getString(R.string.lbl_info_collect_amount_conditions), dialogText());
        ((EditText) add.findViewById(R.id.collected_amt)).setText("6000");
        add.findViewById(R.id.save).performClick();
        // The preview is started from the intent that save launched, carrying the order number
        // read by the tests.
        return start(PurchaseOrderPreviewActivity.class, shadowOf(add).getNextStartedActivity());
    }

    /**
     * The server balance drops from 50000 to 43200, that is by 6800. That matches the 6000
     * collected plus the 800 overdue stored on the order, and the 6800 net shown in the details.
     */
    @Test
    public void purchaseOrderIsSentThenListedSyncedAndDetailed() throws Exception {
        signInAndSync();
        PurchaseOrderPreviewActivity preview = preview();
        String orderNo = preview.getIntent().getStringExtra("order_no");
        assertEquals("3", ((TextView) preview.findViewById(R.id.total_quantity)).getText().toString());
        preview.findViewById(R.id.proceed).performClick();
        waitFor("the order reply", () -> dialogText().startsWith("Order placed"));
        assertEquals(43200.0, server.state().balance(server.state().user("101")), 0.001);
        JSONObject placed = server.state().find("orders", "android_refferrenceid", orderNo);
        assertEquals("6000/800", placed.getString("collected_amount") + "/" + placed.getString("overdue_amount"));
        // Acknowledging the reply must lead to MainActivity.
        dialogOk();
        assertEquals(MainActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());

        OrderReportActivity report = start(OrderReportActivity.class);
        // The new order must be listed as Waiting, and the seeded order 500001 as Approved.
        waitFor("the order listed as waiting", () -> status(report, orderNo).equals("Waiting"));
        assertEquals("Approved", status(report, "500001"));

        // Marking the server's copy "A" and tapping the row's sync must update local field 9 to
        // "A" and the row's text to "Approved". The two-second idle lets delayed main-thread work
        // run.
        placed.put("status", "A");
        row(report, orderNo).findViewById(R.id.row_syncronize).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the row's status synced", () -> db().getUserOrderID(orderNo).get(9).equals("A"));
        waitFor("the row's new status shown", () -> status(report, orderNo).equals("Approved"));

        row(report, orderNo).findViewById(R.id.view_report).performClick();
        OrderReportDetailsActivity details = start(OrderReportDetailsActivity.class, shadowOf(report).getNextStartedActivity());
        // Two detail rows match the two denominations ordered, with total quantity 3 and net
        // amount 6800.
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.container1)).getChildCount());
        assertEquals("3", ((TextView) details.findViewById(R.id.total_quantity)).getText().toString());
        assertEquals("6800", ((TextView) details.findViewById(R.id.total_net_amount)).getText().toString());
    }

    @Test
    public void purchaseOrderGoesBySmsWhenOffline() {
        signInAndSync();
        PurchaseOrderPreviewActivity preview = preview();
        String orderNo = preview.getIntent().getStringExtra("order_no");
        ConnectivityManager cm = (ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network makes the screen offer sending the order by SMS instead of
        // a request.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // a SIM for the SMS (Robolectric has no SMS service for the default subscription)
        preview.findViewById(R.id.proceed).performClick();
        assertEquals(preview.getString(R.string.ask_for_sms_message), dialogText());
        dialogOk();
        // After OK the order must go out as a multipart SMS to the asserted number and be stored
        // locally with status "W". The server balance stays at 50000 because nothing reached it.
        assertEquals("22201234", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("W", db().getUserOrderID(orderNo).get(9));
        assertEquals(50000.0, server.state().balance(server.state().user("101")), 0.001);
    }

    @Test
    public void offlineOrderWithoutVmnIsNotSaved() {
        signInAndSync();
        PurchaseOrderPreviewActivity preview = preview();
        // Deleting the stored VMN leaves the offline path no SMS destination. The send must then
        // stop with a "No VMN Set" toast, save no local order, and leave the credit limit at
        // 50000.00.
        db().deleteVMN();
        ConnectivityManager cm = (ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        preview.findViewById(R.id.proceed).performClick();
        dialogOk();
        assertEquals("No VMN Set", ShadowToast.getTextOfLatestToast());
        assertTrue(db().getUserOrderID(preview.getIntent().getStringExtra("order_no")).isEmpty());
        assertEquals("50000.00", db().getcreditlimit());
    }

    @Test
    public void operatorWithoutCommissionTakesQuantities() throws Exception {
        // The first order rule's commission is emptied before the sync, so the app stores an empty
        // commission. A quantity of 2 must then total 2000, with nothing taken off.
        server.state().list("order_rules").getJSONObject(0).put("commission", "");
        signInAndSync();
        AddUserPurchaseOrderActivity add = start(AddUserPurchaseOrderActivity.class);
        quantity(add, 0, 0).setText("2");
        assertEquals("2000", ((TextView) add.findViewById(R.id.total_net_amount_all)).getText().toString());
    }

    @Test
    public void downlineChoiceListsTheCustomersOrders() throws Exception {
        // Clones seeded order 500001 as order 500009 of user 102. The copy keeps its Approved
        // status, so picking entry 2 of the downline spinner must list it and show the downline
        // user spinner.
        server.state().list("orders").put(new JSONObject(server.state().find("orders", "android_refferrenceid", "500001")
                .toString()).put("id", "9").put("user_id", "102").put("android_refferrenceid", "500009"));
        signInAndSync();
        OrderReportActivity report = start(OrderReportActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("own orders listed", () -> row(report, "500001") != null);
        ((Spinner) report.findViewById(R.id.downlinespinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Approved", status(report, "500009"));
        assertTrue(report.findViewById(R.id.downlineuserspinner).isShown());
    }

    @Test
    public void posUserDownloadsAnApprovedOrdersPins() throws Exception {
        // Signs in as the seeded POS user 104. Downloading approved order 500002 must store 3 pins
        // of operator 11 at 2000 and 2 of operator 12 at 1000, and mark the server's order
        // "Installed".
        signInAndSync("104", "9000000004", "pos123"); // the seed's POS retailer
        OrderReportActivity report = start(OrderReportActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the approved order listed", () -> status(report, "500002").equals("Approved"));
        row(report, "500002").findViewById(R.id.download).performClick();
        waitFor("the pins stored", () -> dialogText().equals("Order Saved Successfully"));
        assertEquals("3", db().getPinsQty("11", "2000"));
        assertEquals("2", db().getPinsQty("12", "1000"));
        JSONObject order = server.state().find("orders", "android_refferrenceid", "500002");
        assertEquals("Installed", order.getString("download_status"));
    }
}
