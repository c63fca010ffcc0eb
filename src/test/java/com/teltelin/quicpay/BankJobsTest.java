/*
 * Exercises the bank-account and fund-request screen reached from the profile screen, always after
 * signInAndSync. openFromProfile keeps the screen's controller in screen. pickBank can then pause
 * it, deliver the bank chooser's result and resume it, which is how a chosen bank reaches the open
 * add/edit dialog. Checks read server state for what was stored and DatabaseHandler for the local
 * copy. The offline test uses goOffline and lastSms from WalletJobsTest to inspect the SMS the app
 * sends instead of a request.
 */
package com.teltelin.quicpay;

import static com.teltelin.quicpay.WalletJobsTest.dialogText;
import static com.teltelin.quicpay.WalletJobsTest.goOffline;
import static com.teltelin.quicpay.WalletJobsTest.lastSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.BanksListActivity;
import com.teltelin.quicpay.ui.activity.FundRequestActivity;
import com.teltelin.quicpay.ui.activity.LoginDrawerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bank accounts and fund requests. */
public class BankJobsTest extends JobTest {

    /**
     * Controller of the most recently opened FundRequestActivity; each openFromProfile replaces
     * it, and pickBank always acts on it.
     */
    private ActivityController<FundRequestActivity> screen;

    /** Opens Add Bank & Fund Request from the profile screen and waits for the account list. */
    private FundRequestActivity openFromProfile(int accounts) {
        LoginDrawerActivity profile = start(LoginDrawerActivity.class);
        profile.addBankandFundRequest(null);
        // The profile's button only starts an intent; it is checked and then built into a live
        // activity with that intent.
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(FundRequestActivity.class.getName(), open.getComponent().getClassName());
        // Built through a controller rather than start so the activity's lifecycle can be driven
        // later when a result comes back.
        screen = Robolectric.buildActivity(FundRequestActivity.class, open).setup();
        TableLayout table = screen.get().findViewById(R.id.table123);
        // Each account fills two table rows: one account waits for 2 children, three accounts for
        // 6.
        waitFor("bank accounts", () -> table.getChildCount() == 2 * accounts);
        return screen.get();
    }

    /** Taps the bank chooser of the open dialog, picks that row of BanksListActivity, comes back. */
    private void pickBank(Dialog dialog, int row) {
        dialog.findViewById(R.id.choose_bank).performClick();
        // The chooser is started for a result; its intent is kept so the result is delivered
        // against the same request.
        Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        BanksListActivity banks = start(BanksListActivity.class, pick);
        RecyclerView list = banks.findViewById(R.id.mybanksListview);
        // The bank list is expected to hold three banks; rows are then picked by position.
        waitFor("bank list", () -> list.getChildCount() == 3);
        list.getChildAt(row).performClick();
        // Pause, result, resume follows the real order when a chooser on top returns, so the
        // screen handles the result as it would on a device.
        screen.pause();
        shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        screen.resume();
    }

    /** True once a dialog with that message has been shown. */
    private static boolean shown(String message) {
        // Scans every dialog shown during the test, not only the latest, so a message still counts
        // after another dialog has replaced it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.widget.TextView text = d.findViewById(android.R.id.message);
            if (text != null && text.getText().toString().equals(message)) return true;
        }
        return false;
    }

    @Test
    public void accountsAreListedOnceThenFromStorageAndAnAccountCanBeAdded() throws Exception {
        signInAndSync();
        openFromProfile(1);
        // The account is added on the server only; the second open still waits for one account (2
        // rows), showing the list now comes from local storage.
        server.state().list("user_bankers").put(new JSONObject("{\"id\":\"2\",\"user_id\":\"101\","
                + "\"acc_number\":\"777\",\"acc_name\":\"Alice\",\"bank_id\":\"3\"}"));
        FundRequestActivity fr = openFromProfile(1);

        fr.findViewById(R.id.btn_add_bank).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_bank_holdername)).setText("Alice Retail");
        ((EditText) dialog.findViewById(R.id.add_bank_accno)).setText("5550001");
        dialog.findViewById(R.id.btnsubmit).performClick();
        // Submitting without a chosen bank is rejected locally with a toast.
        assertEquals("Please Enter Bank Name", ShadowToast.getTextOfLatestToast());

        Spinner branch = dialog.findViewById(R.id.bank_branch_spinner);
        // Row 1 has one branch; picking row 0 afterwards must replace the branches with its own
        // two, not add to them (2, not 3).
        pickBank(dialog, 1);
        waitFor("BCB's branch", () -> branch.getAdapter() != null && branch.getAdapter().getCount() == 1);
        pickBank(dialog, 0);
        waitFor("Bancobu's branches alone", () -> branch.getAdapter().getCount() == 2);
        branch.setSelection(1);
        // Advances the paused main looper so the spinner's selection is delivered before the
        // submit reads it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        dialog.findViewById(R.id.btnsubmit).performClick();
        waitFor("account added", () -> shown("Bank account added successfully"));
        TableLayout table = fr.findViewById(R.id.table123);
        // The refreshed list holds three accounts (6 rows): the seeded one, the one added on the
        // server and the new one, so adding reloads from the server.
        waitFor("list refreshed", () -> table.getChildCount() == 6);
        JSONObject added = server.state().find("user_bankers", "acc_number", "5550001");
        // The bank in row 0 of the chooser is stored with bank id 1.
        assertEquals("1", added.optString("bank_id"));
    }

    @Test
    public void editingAnAccountStoresEachFieldUnderItsName() throws Exception {
        signInAndSync();
        FundRequestActivity fr = openFromProfile(1);
        ((TableLayout) fr.findViewById(R.id.table123)).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pickBank(dialog, 1);
        ((EditText) dialog.findViewById(R.id.add_bank_ifsc)).setText("BCR0042");
        ((EditText) dialog.findViewById(R.id.add_bank_micr)).setText("200042");
        ((EditText) dialog.findViewById(R.id.add_bank_branch)).setText("Kamenge");
        dialog.findViewById(R.id.btnsubmit).performClick();
        waitFor("account updated", () -> shown("Bank account updated successfully"));

        JSONObject account = server.state().find("user_bankers", "acc_number", "10100200300");
        assertEquals("BCR0042", account.optString("ifsc_code"));
        assertEquals("200042", account.optString("micr_code"));
        assertEquals("Kamenge", account.optString("branch_name"));
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // The local copy is rewritten too; the IFSC code is expected at index 3 of the first
        // stored account.
        waitFor("stored again", () -> db.getBanksList().get(0).get(3).equals("BCR0042"));
    }

    @Test
    public void anAccountEditedWithoutChoosingItsBankAgainKeepsItsOtherFields() throws Exception {
        signInAndSync();
        FundRequestActivity fr = openFromProfile(1);
        ((TableLayout) fr.findViewById(R.id.table123)).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_bank_holdername)).setText("Retail Two");
        dialog.findViewById(R.id.btnsubmit).performClick();
        waitFor("account updated", () -> shown("Bank account updated successfully"));
        JSONObject account = server.state().find("user_bankers", "acc_number", "10100200300");
        // Three fields are checked in one assertion; micr and branch keep their seeded values when
        // only the holder name is edited and no bank is picked again.
        assertEquals("Retail Two|200001|Rohero", account.optString("acc_name") + "|"
                + account.optString("micr_code") + "|" + account.optString("branch_name"));
    }

    @Test
    public void aFundRequestSentOnlineIsListedAsPending() throws Exception {
        signInAndSync();
        FundRequestActivity fr = openFromProfile(1);
        fr.findViewById(R.id.btn_proceed).performClick();
        // An empty amount is rejected with a dialog before any request is sent.
        assertEquals("Please Enter Amount", dialogText());

        ((EditText) fr.findViewById(R.id.credit)).setText("5000");
        ((EditText) fr.findViewById(R.id.remark)).setText("deposit");
        fr.findViewById(R.id.btn_proceed).performClick();
        waitFor("request sent", () -> shown("Fund request sent successfully"));

        fr.findViewById(R.id.tab_fr_report).performClick();
        ListView report = fr.findViewById(R.id.listview);
        // Switching to the report tab lists the user's requests; exactly one is expected, the one
        // just sent.
        waitFor("report", () -> report.getAdapter().getCount() == 1);
        assertEquals("PENDING", ((android.widget.TextView) report.getAdapter().getView(0, null, report)
                .findViewById(R.id.status)).getText().toString());
        // The request is recorded against admin banker 1.
        assertEquals("1", server.state().list("fund_requests").optJSONObject(0).optString("admin_banker_id"));
    }

    @Test
    public void aFundRequestOfflineGoesBySmsToTheVmn() throws Exception {
        signInAndSync();
        FundRequestActivity fr = openFromProfile(1);
        // Going offline only after the screen has loaded its account list.
        goOffline();
        ((EditText) fr.findViewById(R.id.credit)).setText("700");
        ((EditText) fr.findViewById(R.id.remark)).setText("cash");
        fr.findViewById(R.id.btn_proceed).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String[] sms = lastSms();
        assertEquals("22201234", sms[0]);
        // Only the prefix is checked: code word, amount and remark, followed by a space before
        // whatever the app appends.
        assertTrue(sms[1], sms[1].startsWith("QP FRQ 700 cash "));
    }
}
