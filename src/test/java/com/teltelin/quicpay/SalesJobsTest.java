/*
 * Runs voucher and top-up sales from the home grid through operator choice, the sale form and the
 * print screen, then checks server pins, balance and printed text. Before each test the output
 * file is renewed and one printer is paired and saved, through PrinterJobsTest helpers.
 * chooseOperator and submit drive the screens in order and hand on each started intent. next picks
 * the intent for a given screen out of an activity's started queue, and connected waits until the
 * print screen's progress bar is gone. The sale controller is kept in a field so a test can run
 * the sale screen's lifecycle after printing.
 */
package com.teltelin.quicpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.BluetoothPrintActivity;
import com.teltelin.quicpay.ui.activity.DeviceListActivity;
import com.teltelin.quicpay.ui.activity.PhoneRechargeActivity;
import com.teltelin.quicpay.ui.activity.VoucherChooseActivity;
import com.teltelin.quicpay.ui.activity.VoucherSaleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Voucher and top-up sales, printed on the printer stand-in. */
public class SalesJobsTest extends JobTest {
    /**
     * Holds the sale screen built by the last submit, so a test can step it through pause and
     * resume later.
     */
    private ActivityController<VoucherSaleActivity> sale;

    @Before
    public void printer() throws Exception {
        // A new PrinterJobsTest instance is used only to run its @Before method, which sets the
        // output file property.
        new PrinterJobsTest().newPaper();
        PrinterJobsTest.pairPrinter(true);
    }

    /** Taps that service on home, then the operator in that row of the (searched) list. */
    private Intent chooseOperator(int service, String search, int row) {
        MainActivity home = start(MainActivity.class);
        GridView services = home.findViewById(R.id.gridView);
        // Waits until the grid has a child at index service before tapping it.
        waitFor("services shown", () -> services.getChildCount() > service);
        services.getChildAt(service).performClick();
        // The operator screen is started from the intent the home screen queued for it.
        Intent chosen = next(home, VoucherChooseActivity.class);
        VoucherChooseActivity choose = start(VoucherChooseActivity.class, chosen);
        // A search term is set before a row is picked, so row is a position in the filtered list.
        if (search != null) {
            ((EditText) choose.findViewById(R.id.search_et)).setText(search);
        }
        RecyclerView operators = choose.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition is null until that row is laid out, so the wait covers
        // the filtering and layout.
        waitFor("operators shown", () -> operators.findViewHolderForAdapterPosition(row) != null);
        operators.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The fromtop extra of the choose screen's intent decides the next screen: "topup" leads
        // to phone recharge, anything else to voucher sale.
        return next(choose, "topup".equals(chosen.getStringExtra("fromtop")) ? PhoneRechargeActivity.class : VoucherSaleActivity.class);
    }

    /** Taps + qty[i] times on denomination i, then Sell. */
    private VoucherSaleActivity submit(Intent operator, int... qty) {
        // Built through an ActivityController kept in sale, instead of start, so its lifecycle can
        // be driven afterwards.
        sale = Robolectric.buildActivity(VoucherSaleActivity.class, operator).setup();
        GridView grid = sale.get().findViewById(R.id.grid_op);
        // Needs at least one denomination cell per qty entry; qty (2, 1) taps + twice on the first
        // cell and once on the second.
        waitFor("denominations shown", () -> grid.getChildCount() >= qty.length);
        for (int i = 0; i < qty.length; i++) {
            for (int k = 0; k < qty[i]; k++) {
                grid.getChildAt(i).findViewById(R.id.ib_addnew).performClick();
            }
        }
        sale.get().findViewById(R.id.submit_ticketsale).performClick();
        return sale.get();
    }

    /** The intent of the next screen of that class the activity started. */
    private Intent next(Activity from, Class<?> screen) {
        // A one-element array, since the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            Intent i;
            // Drains the started-activity queue, dropping intents for other screens, until one for
            // screen appears; each check resumes where the previous one stopped.
            while (found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null) {
                // Intents without a component never match and are dropped.
                found[0] = i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The print screen the sale opened, once its printer is connected. */
    private BluetoothPrintActivity printScreen(VoucherSaleActivity from) {
        return connected(start(BluetoothPrintActivity.class, next(from, BluetoothPrintActivity.class)));
    }

    private BluetoothPrintActivity connected(BluetoothPrintActivity print) {
        // The connection progress bar turning GONE is taken as the end of the connection attempt.
        waitFor("printer connected", () -> print.findViewById(R.id.printer_conn_pb).getVisibility() == View.GONE);
        return print;
    }

    private static boolean printedAll(List<String> pins) {
        String out = PrinterJobsTest.printed();
        // True only if every pin follows a "To Recharge:" label in the output; an empty list is
        // trivially true.
        return pins.stream().allMatch(pin -> out.contains("To Recharge:" + pin));
    }

    private List<String> soldPins() {
        // Pin numbers of every server pin whose status is sold.
        return server.state().all("pins", "status", "sold").stream().map(p -> p.optString("pin_number")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void sellVouchersOnlineAndPrint() {
        signInAndSync();
        // Two of the first denomination and one of the second make three sold pins.
        BluetoothPrintActivity print = printScreen(submit(chooseOperator(0, null, 0), 2, 1));
        assertEquals(3, soldPins().size());
        assertEquals("46000.00", server.state().user("101").optString("balance"));

        // The slide control starts the print of the sold pins.
        PrinterJobsTest.slide(print.findViewById(R.id.slide2));
        waitFor("the sold pins printed", () -> printedAll(soldPins()));

        print.finish();
        // The print screen is finished and the sale screen is taken through pause, stop, restart,
        // start and resume, as when returning to it; its balance must then match the server.
        sale.pause().stop().restart().start().resume();
        TextView balance = sale.get().findViewById(R.id.avl_balance);
        waitFor("balance refreshed", () -> balance.getText().toString().contains("46000"));
    }

    @Test
    public void failedSaleAnswerIsShown() throws Exception {
        signInAndSync();
        // Every pin of operator 11 loses its validity, so whichever pin the sale picks is
        // affected.
        for (JSONObject pin : server.state().all("pins", "operator_id", "11")) {
            pin.remove("validity"); // the server then fails the sale (status 500)
        }
        submit(chooseOperator(0, null, 0), 1);
        // The failure is reported as a generic toast.
        waitFor("the failure shown", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notEnoughBalanceShowsServerMessage() throws Exception {
        signInAndSync();
        // The balance is set to 1500.00, which this test expects to be too little for two of the
        // first denomination; the sale must be refused and nothing sold.
        server.state().user("101").put("balance", "1500.00");
        submit(chooseOperator(0, null, 0), 2);
        waitFor("the server's message", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Insufficient balance"));
        assertEquals(0, soldPins().size());
    }

    @Test
    public void qrViewShowsSoldPins() {
        signInAndSync();
        // Zero of the first denomination and one of the second: a single sold pin.
        BluetoothPrintActivity print = printScreen(submit(chooseOperator(0, null, 0), 0, 1));
        ((RadioButton) print.findViewById(R.id.view_qr)).setChecked(true);
        // The QR view is chosen before sliding, so the slide is expected to build one QR entry per
        // sold pin, showing its number and an image.
        PrinterJobsTest.slide(print.findViewById(R.id.slide2));
        LinearLayout codes = print.findViewById(R.id.qr_code_container);
        assertEquals(1, codes.getChildCount());
        assertEquals(soldPins().get(0), ((TextView) codes.getChildAt(0).findViewById(R.id.qr_code_with_ussd)).getText().toString());
        assertNotNull(((ImageView) codes.getChildAt(0).findViewById(R.id.qr_code_img)).getDrawable());
    }

    @Test
    public void sellFromLocalStockAsPosUser() throws Exception {
        // The user is marked as a POS user on the server before sign-in; the sale is then expected
        // to draw on the device's pin table.
        server.state().user("101").put("pos_status", "true");
        signInAndSync();
        DatabaseHandler db = new DatabaseHandler(ApplicationProvider.getApplicationContext());
        // Three server pins of amount 1000 are copied into table_pins as fresh stock, with the
        // column names that table uses.
        for (JSONObject pin : server.state().all("pins", "amount", "1000").subList(0, 3)) {
            ContentValues cv = new ContentValues();
            cv.put("pinid", pin.getString("id"));
            cv.put("serial_number", pin.getString("serial_number"));
            cv.put("pin_number", pin.getString("pin_number"));
            cv.put("amount", pin.getString("amount"));
            cv.put("opid", pin.getString("operator_id"));
            cv.put("status", "fresh");
            cv.put("batch", pin.getString("batch"));
            cv.put("validity", pin.getString("validity"));
            cv.put("print_pin_number", pin.getString("print_pin_number"));
            db.getWritableDatabase().insert("table_pins", null, cv);
        }
        BluetoothPrintActivity print = printScreen(submit(chooseOperator(0, null, 0), 2));
        PrinterJobsTest.slide(print.findViewById(R.id.slide2));
        waitFor("two reprint rows recorded", () -> db.getReprintPinsList().size() == 2);
        // Three stored and two sold leave one pin for operator 11 at 1000.
        assertEquals("1", db.getPinsQty("11", "1000"));
        // Each reprint row is a list whose index 6 holds the pin printed after "To Recharge:".
        List<?> first = (List<?>) db.getReprintPinsList().get(0);
        assertTrue(PrinterJobsTest.printed().contains("To Recharge:" + first.get(6)));
        // The server balance is unchanged, since the sale used local stock.
        assertEquals("50000.00", server.state().user("101").optString("balance"));
    }

    @Test
    public void mobileTopUpPrintsReceipt() {
        signInAndSync();
        // Service 1 is the top-up entry, so chooseOperator returns the phone recharge intent.
        PhoneRechargeActivity phone = start(PhoneRechargeActivity.class, chooseOperator(1, null, 0));
        ((EditText) phone.findViewById(R.id.mobile_number)).setText("71234567");
        ((EditText) phone.findViewById(R.id.recharge_amount)).setText("500");
        phone.findViewById(R.id.submit).performClick();
        // No slide is made here; the receipt text is read as soon as the printer is connected.
        connected(start(BluetoothPrintActivity.class, next(phone, BluetoothPrintActivity.class)));
        String out = PrinterJobsTest.printed();
        // The receipt must show the number and a transaction id starting with TX.
        assertTrue(out, out.contains("71234567") && out.contains("DTxID: TX"));
        assertEquals("49500.00", server.state().user("101").optString("balance"));
    }

    @Test
    public void printerNotConnectedOffersTheDeviceList() {
        signInAndSync();
        // The saved address is replaced by one not in the bonded set, so the first connection
        // fails.
        ApplicationProvider.getApplicationContext().getSharedPreferences("POS_PREF", Context.MODE_PRIVATE).edit()
                .putString("btmacAddress", "AA:BB:CC:DD:EE:FF").commit(); // a printer no longer paired
        VoucherSaleActivity from = submit(chooseOperator(0, null, 0), 1);
        BluetoothPrintActivity print = start(BluetoothPrintActivity.class, next(from, BluetoothPrintActivity.class));
        // The Scan control becoming visible is taken as the failed connection.
        waitFor("connection failed", () -> print.findViewById(R.id.Scan).getVisibility() == View.VISIBLE);
        // Sliding while disconnected opens a dialog whose positive button leads to the device
        // list.
        PrinterJobsTest.slide(print.findViewById(R.id.slide2));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click, so the device list request is queued before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult pick = shadowOf(print).getNextStartedActivityForResult();
        DeviceListActivity list = start(DeviceListActivity.class, pick.intent);
        ((ListView) list.findViewById(R.id.paired_devices)).performItemClick(null, 0, 0);
        // The chosen device is delivered by hand, because Robolectric does not pass results
        // between activities.
        shadowOf(print).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        connected(print);
        // After the reconnect a second slide prints the sold pin.
        PrinterJobsTest.slide(print.findViewById(R.id.slide2));
        waitFor("the sold pin printed", () -> printedAll(soldPins()));
    }

    @Test
    public void searchedOperatorKeepsItsListPosition() {
        signInAndSync();
        // Searching "eco" puts the wanted operator at row 0, yet the intent must carry its id and
        // its position in the full list.
        Intent econet = chooseOperator(0, "eco", 0);
        assertEquals("12", econet.getStringExtra("selected_op_id"));
        assertEquals("1", econet.getStringExtra("selected_op_position"));
    }
}
