/*
 * Drives several app screens end to end under Robolectric against the stub server inherited from
 * JobTest: the x-out report, the notification inbox, mobile-money cash in and out, downline
 * registration, the add-money list and the web page screen. Most tests seed data first, either
 * through server.state() records or rows written straight into the app's SQLite database. They
 * then start the screen, act on its views, and poll with waitFor until the asynchronous replies
 * appear. Dialog steps rely on nextDialog, which skips the progress wheel and any dialog already
 * seen, so each AlertDialog is read only once it is showing. Balances are checked on the server's
 * state rather than on screen.
 */
package com.teltelin.quicpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.AddMoneyActivity;
import com.teltelin.quicpay.ui.activity.CashInCashOutActivity;
import com.teltelin.quicpay.ui.activity.DownlineUserRegisterActivity;
import com.teltelin.quicpay.ui.activity.InboxMessageActivity;
import com.teltelin.quicpay.ui.activity.LoginActivity;
import com.teltelin.quicpay.ui.activity.LoginDrawerActivity;
import com.teltelin.quicpay.ui.activity.PosConfigActivity;
import com.teltelin.quicpay.ui.activity.WebViewActivity;
import com.teltelin.quicpay.ui.activity.XoutReportActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** The x-out report, inbox, cash in/out, downline registration, add money and web page. */
public class MiscJobsTest extends JobTest {

    /**
     * Seeds four records for user 101: a successful 1000 recharge, a failed 500 one, a pending
     * fund request, and a 300 transfer dated 2024-01-10. The undated records count as today's, so
     * today's report shows recharge 1000.00, failed 500.00 and transfer 0.00. Searching the
     * 2024-01-10 range swaps this to transfer 300.00 and recharge 0.00.
     */
    @Test
    public void xoutReportForTodayAndForARange() throws Exception {
        signIn();
        State st = server.state();
        JSONObject user = st.user("101");
        st.record(user, "Recharge", "21", "79000001", 1000, "Success", "");
        st.record(user, "Recharge", "21", "79000002", 500, "Failed", "");
        st.record(user, "Fund", "", "1", 2500, "PENDING", ""); // moves no money until approved
        st.record(user, "Transfer", "", "W102", 300, "Success", "").put("INSERTEDTIME", "2024-01-10 10:00:00");

        LoginDrawerActivity profile = start(LoginDrawerActivity.class);
        profile.xoutReport(null);
        XoutReportActivity report = start(XoutReportActivity.class, shadowOf(profile).getNextStartedActivity());
        // The total recharge is polled because the report arrives from the server after the screen
        // starts; the other fields are read once it has landed.
        waitFor("today's report", () -> text(report, R.id.total_recharge).equals("1000.00"));
        assertEquals("500.00", text(report, R.id.fail_recharge));
        assertEquals("0.00", text(report, R.id.transfer));
        assertEquals("51000.00", text(report, R.id.op_balance));
        assertEquals(2, ((RecyclerView) report.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        ((TextView) report.findViewById(R.id.etFromDate)).setText("2024-01-10");
        ((TextView) report.findViewById(R.id.etToDate)).setText("2024-01-10");
        // The dates are set as plain text and the search is clicked, so the range query is built
        // from whatever the two fields hold.
        report.findViewById(R.id.tvSearch).performClick();
        waitFor("the range's report", () -> text(report, R.id.transfer).equals("300.00"));
        assertEquals("0.00", text(report, R.id.total_recharge));

        // Binding row 1 and then row 0 into one holder mimics recycling: row 0 must hide op_layout
        // even when the holder was last bound to a row that may have shown it.
        RecyclerView list = report.findViewById(R.id.recyclerView); // a holder of the last row, recycled for the first
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.op_layout).getVisibility());
    }

    /**
     * Needs no sign-in because the inbox reads only the local notification table. The row is
     * inserted with status "0", which the list shows as "New".
     */
    @Test
    public void inboxListsReadsAndDeletesAll() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        ContentValues row = new ContentValues();
        row.put("title", "Offer");
        row.put("message", "Double profit on top-ups today");
        row.put("date_time", "2024-01-10 10:00:00");
        row.put("status", "0");
        db.getWritableDatabase().insert("table_notification", null, row);

        InboxMessageActivity inbox = start(InboxMessageActivity.class);
        RecyclerView list = inbox.findViewById(R.id.transactionrv);
        // The inbox fills its list on the main looper, so the looper is drained before the first
        // row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Offer", rowText(list, R.id.title));
        assertEquals("New", rowText(list, R.id.desc));
        // Tapping the description opens a confirmation dialog. Its positive button marks the
        // message read, turning the stored status, field 6 of the row, from "0" to "1" and
        // clearing the "New" label. The two-second idle lets delayed main-thread work run before
        // the checks.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.desc).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", db.getNotification().get(0).get(6));
        assertEquals("", rowText(list, R.id.desc));

        // The delete-all confirmation is a platform android.app.AlertDialog, unlike the androidx
        // one above, so the cast on the next line must match or it throws ClassCastException.
        inbox.deleteAll(null);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getNotification().size());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.nodata).getVisibility());
    }

    /**
     * Service id "31" acts as cash in and "32" as cash out, judging by the balances. Cash in of
     * 1000 moves user 101 from 50000 to 49000 and the account for 79000001 from 20000 to 21000.
     * Cash out of 5000 then gives 54000 and 16000.
     */
    @Test
    public void cashInAndCashOutMoveTheBalances() throws Exception {
        signIn();
        CashInCashOutActivity cashIn = openCash("31");
        // Submitting with empty fields must stop at the first check, a toast asking for the
        // customer's mobile number, before any request is made.
        cashIn.submit(null);
        assertEquals(cashIn.getString(R.string.lbl_enter_customer_mobile_number), ShadowToast.getTextOfLatestToast());
        type(cashIn, R.id.mobile_number, "79000009");
        type(cashIn, R.id.amount, "1000");
        cashIn.submit(null);
        // Passing null to nextDialog accepts any showing AlertDialog, since none has been seen yet
        // on this screen.
        assertEquals("No mobile money account found for 79000009", message(nextDialog(null)));

        cash(cashIn, "79000001", "1000");
        assertEquals("49000.00", server.state().user("101").getString("balance"));
        assertEquals("21000.00", server.state().find("lumicash_accounts", "mobile", "79000001").getString("balance"));

        cash(openCash("32"), "79000001", "5000");
        assertEquals("54000.00", server.state().user("101").getString("balance"));
        assertEquals("16000.00", server.state().find("lumicash_accounts", "mobile", "79000001").getString("balance"));
    }

    /**
     * Each call starts a fresh screen, so a cash-out after a cash-in does not inherit the earlier
     * screen's fields or dialogs.
     */
    private CashInCashOutActivity openCash(String serviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashInCashOutActivity.class);
        intent.putExtra("service_name", "Lumicash");
        intent.putExtra("service_id", serviceId);
        return start(CashInCashOutActivity.class, intent);
    }

    /** Validates the customer, confirms, and waits for the movement's reply. */
    private void cash(CashInCashOutActivity screen, String mobile, String amount) {
        // The dialog showing before submit is captured so the confirmation found next is a new one
        // and not an earlier error dialog.
        type(screen, R.id.mobile_number, mobile);
        type(screen, R.id.amount, amount);
        Dialog before = ShadowDialog.getLatestDialog();
        screen.submit(null);
        AlertDialog confirm = (AlertDialog) nextDialog(before);
        assertTrue(message(confirm).contains(mobile));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog done = nextDialog(confirm);
        // The message is passed as the assertion's failure text, so an unexpected server reply
        // shows up in the test output.
        assertTrue(message(done), message(done).contains("done"));
    }

    /**
     * The plan spinner is filled only after a rank is chosen, so both waits are needed. Selecting
     * a plan before the rank's plans arrive would fail, because position would return -1. The new
     * user must get user 101 as parent and plan 7, and must then be able to sign in.
     */
    @Test
    public void downlineRegistrationCreatesAUserWhoCanSignIn() throws Exception {
        signIn();
        DownlineUserRegisterActivity screen = start(DownlineUserRegisterActivity.class);
        Spinner ranks = screen.findViewById(R.id.user_rank_spinner);
        Spinner plans = screen.findViewById(R.id.user_plan_spinner);
        waitFor("ranks", () -> ranks.getAdapter() != null);
        ranks.setSelection(position(ranks, "Customer"));
        waitFor("the Customer plans", () -> plans.getAdapter() != null && position(plans, "Customer Plus") >= 0);
        plans.setSelection(position(plans, "Customer Plus"));
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.signin_username, "Dora Downline");
        type(screen, R.id.user_mobile, "9000000044");
        type(screen, R.id.password, "dora123");
        type(screen, R.id.confirm_password, "dora123");
        screen.findViewById(R.id.btn_proceed).performClick();
        waitFor("the registration", () -> server.state().userByLogin("9000000044") != null);
        JSONObject dora = server.state().userByLogin("9000000044");
        assertEquals("101", dora.getString("user_parent_id"));
        assertEquals("7", dora.getString("membership_plan_id"));

        // ResetApp clears the local data of the signed-in user 101. verifyThisDevice is given the
        // new user's id so the sign-in below goes straight through. The sign-in must then open
        // PosConfigActivity.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).ResetApp();
        verifyThisDevice(dora.getString("id"));
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.user_mobile, "9000000044");
        type(login, R.id.user_password, "dora123");
        login.submitSignIn(null);
        waitFor("the new user's sign-in", login::isFinishing);
        assertEquals(PosConfigActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A rank "Trainee" with id 5 is added on the server, so the wait for three rank entries
     * ensures the added rank is listed. A plan is chosen under Customer first. Switching to
     * Trainee then raises a dialog and must clear that choice, so proceeding yields the "Please
     * Select Plan !" toast.
     */
    @Test
    public void rankWithoutPlansLeavesNoPlanToSend() throws Exception {
        signIn();
        server.state().list("ranks").put(new JSONObject().put("id", "5").put("name", "Trainee"));
        DownlineUserRegisterActivity screen = start(DownlineUserRegisterActivity.class);
        Spinner ranks = screen.findViewById(R.id.user_rank_spinner);
        Spinner plans = screen.findViewById(R.id.user_plan_spinner);
        waitFor("ranks", () -> ranks.getAdapter() != null && ranks.getAdapter().getCount() == 3);
        ranks.setSelection(position(ranks, "Customer"));
        waitFor("the Customer plans", () -> plans.getAdapter() != null && position(plans, "Customer Plus") >= 0);
        plans.setSelection(position(plans, "Customer Plus"));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog before = ShadowDialog.getLatestDialog();
        // The dialog seen before the switch is captured so nextDialog returns the one the rank
        // change raises.
        ranks.setSelection(position(ranks, "Trainee"));
        ((AlertDialog) nextDialog(before)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.signin_username, "Tim Trainee");
        type(screen, R.id.user_mobile, "9000000055");
        type(screen, R.id.password, "tim123");
        type(screen, R.id.confirm_password, "tim123");
        screen.findViewById(R.id.btn_proceed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please Select Plan !", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs with no sign-in and no server data. After the looper drains, the list must hold 16
     * items with the asserted first title.
     */
    @Test
    public void addMoneyListsItsItems() {
        AddMoneyActivity screen = start(AddMoneyActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.dealrv);
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("Mad Max: Fury Road", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void webPageLoadsItsLink() {
        // The link points at a real stub-server path, but the WebView shadow only records the URL.
        // The progress dialog therefore stays up until onPageFinished is called by hand through
        // the shadow's client, and must close once it is.
        String link = "http://127.0.0.1:" + server.port() + "/apis/android_app_config";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("link", link);
        WebViewActivity screen = start(WebViewActivity.class, intent);
        WebView page = screen.findViewById(R.id.swan_web_view);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, link);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.back_press).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Reads from the row at adapter position 0. findViewHolderForAdapterPosition returns null
     * until the list has been laid out, which is why callers drain the looper first.
     */
    private static String rowText(RecyclerView list, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Matches items with equals against a String, so it finds entries only when the adapter's
     * items are Strings. It returns -1 when absent, which the waits above use to mean not loaded
     * yet.
     */
    private static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /** The screen's next AlertDialog (the progress wheel is a dialog too). */
    private Dialog nextDialog(Dialog before) {
        // The instanceof check skips the progress wheel, the identity check skips the dialog that
        // was latest before the action, and isShowing skips one that was already dismissed.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the platform message view, which both the androidx and the platform AlertDialog use
     * for their message text.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
