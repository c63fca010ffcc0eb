/*
 * Drives the app's wallet screens under Robolectric against a local test server. The tests seed
 * that server's state and read it back to check passbook paging and date filtering, the
 * accept-payment QR, scan-to-pay, a refused transfer and an offline transfer sent as SMS. Each
 * test signs in through JobTest helpers, seeds records through server.state(), starts activities
 * and polls with waitFor until the screen reaches the expected state. The static helpers at the
 * end fetch a passbook tab's list, a view's text and the latest dialog's message, cut the data
 * connection, and recover the last SMS by decrypting its body with MCrypt.
 */
package com.teltelin.quicpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.activity.FundTransferActivity;
import com.teltelin.quicpay.ui.activity.QuickPayActivity;
import com.teltelin.quicpay.ui.activity.ScanQRActivity;
import com.teltelin.quicpay.ui.activity.TransactionsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Passbook, accept payment, scan to pay and fund transfer. */
public class WalletJobsTest extends JobTest {

    /** The app's permissions granted and its image loader's provider set up, as at first start. */
    @Test
    public void passbookFromHomeShowsBalanceTabsAndMoreRowsOnScroll() throws Exception {
        signInAndSync();
        // User 101 is the signed-in account: its wallet code W101 is what the QR test decodes, and
        // its balance moves in the transfer tests.
        JSONObject me = server.state().user("101");
        // Eleven recharges plus the transfer below make twelve rows: ten come on the first page
        // and the other two only after scrolling to the end.
        for (int i = 1; i <= 11; i++) {
            server.state().record(me, "Recharge", "Lumitel Topup", "7900000" + i, 1000, "SUCCESS", "Topup " + i);
        }
        server.state().record(me, "Transfer", "Carol Trader", "W103", 250, "SUCCESS", "Sent to Carol Trader");
        MainActivity main = start(MainActivity.class);
        ViewPager shortcuts = main.findViewById(R.id.viewPager);
        // The image on the first shortcut page opens the passbook, so the test checks only which
        // activity the resulting intent targets.
        shortcuts.getChildAt(0).findViewById(R.id.imageView2).performClick();
        Intent passbook = shadowOf(main).getNextStartedActivity();
        assertEquals(TransactionsActivity.class.getName(), passbook.getComponent().getClassName());

        // A controller is kept rather than a plain activity so that the same screen can be
        // recreated further down.
        ActivityController<TransactionsActivity> screen = Robolectric.buildActivity(TransactionsActivity.class, passbook).setup();
        TransactionsActivity tx = screen.get();
        // User 101 starts at 50000, which the transfer test confirms when 1500 leaves and 48500
        // remains.
        waitFor("balance", () -> text(tx, R.id.wallet_balance).equals("50000.00 BIF"));
        assertEquals("120.00 BIF", text(tx, R.id.pending_comm_txt));
        RecyclerView all = rows(tx, 0);
        waitFor("first page", () -> all.getAdapter().getItemCount() == 10);
        // Port 1 on localhost refuses the connection, so the next page request fails and the app
        // reports it as a toast with that prefix.
        System.setProperty("quicpay.base_url", "http://127.0.0.1:1/"); // the network fails once
        all.scrollBy(0, 100000);
        waitFor("failed page", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("tjava.net"));
        System.setProperty("quicpay.base_url", "http://127.0.0.1:" + server.port() + "/");
        // Scrolling up and back down again triggers the page load a second time, now against the
        // real port: 10 + 2 = 12 rows.
        all.scrollBy(0, -100000);
        all.scrollBy(0, 100000);
        waitFor("second page", () -> all.getAdapter().getItemCount() == 12);

        ((ViewPager) tx.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Tab 2 holds only transfers, so of the twelve records just the Carol Trader one appears,
        // with the counterparty name in the order_no field.
        RecyclerView transfers = rows(tx, 2);
        waitFor("transfer tab", () -> transfers.getAdapter().getItemCount() == 1);
        assertEquals("Carol Trader", ((TextView) transfers.getChildAt(0).findViewById(R.id.order_no)).getText().toString());

        screen.recreate(); // a rotation: the tabs come back from the saved state
        // The rows are read from screen.get(), the new instance created by recreate(), not from
        // the old tx.
        RecyclerView restored = rows(screen.get(), 2);
        waitFor("transfer tab after rotation", () -> restored.getAdapter().getItemCount() == 1);
    }

    @Test
    public void passbookDateFilterAndClear() throws Exception {
        signInAndSync();
        TransactionsActivity tx = start(TransactionsActivity.class);
        RecyclerView all = rows(tx, 0);
        View tab = (View) all.getParent();
        // The passbook opens filtered to today, and no record seeded so far carries today's date.
        waitFor("today is empty", () -> tab.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // These nine are backdated by overwriting INSERTEDTIME. The day then shows ten rows on its
        // first page and one more on the next, so two other rows of that day already exist in the
        // server state.
        for (int i = 1; i <= 9; i++) {
            server.state().record(server.state().user("101"), "Recharge", "Econet", "7100000" + i, 500, "SUCCESS", "")
                    .put("INSERTEDTIME", "2024-01-15 11:00:00");
        }
        Runnable pickTheDay = () -> {
            tab.findViewById(R.id.date_view_ll).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month 0 is January, since DatePicker months are zero-based.
            picker.updateDate(2024, 0, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        };
        pickTheDay.run();
        waitFor("rows of 2024-01-15", () -> all.getAdapter().getItemCount() == 10);
        all.scrollBy(0, 100000);
        waitFor("its next page", () -> all.getAdapter().getItemCount() == 11);
        // Picking the same day again must restart paging at the first page (back to 10), and
        // scrolling must then fetch the second page again.
        pickTheDay.run();
        waitFor("the day again", () -> all.getAdapter().getItemCount() == 10);
        all.scrollBy(0, -100000);
        all.scrollBy(0, 100000);
        waitFor("its next page again", () -> all.getAdapter().getItemCount() == 11);

        // A row dated today, so clearing the filter should show exactly this one.
        server.state().record(server.state().user("101"), "Recharge", "Econet", "71000001", 2000, "SUCCESS", "today");
        tab.findViewById(R.id.clear_view_ll).performClick();
        waitFor("today's rows again", () -> all.getAdapter().getItemCount() == 1);

        pickTheDay.run();
        waitFor("the day once more", () -> all.getAdapter().getItemCount() == 10);
        // Offline, neither the cleared filter nor the scroll can fetch anything. After the main
        // looper runs its pending work, the list has no child views.
        goOffline();
        tab.findViewById(R.id.clear_view_ll).performClick();
        all.scrollBy(0, 100000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, all.getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void acceptPaymentShowsTheWalletCodeAsQr() throws Exception {
        signIn();
        QuickPayActivity pay = start(QuickPayActivity.class);
        // NATIVE graphics mode gives the bitmap real pixels, which ZXing needs in order to decode
        // the code.
        Bitmap qr = ((BitmapDrawable) ((ImageView) pay.findViewById(R.id.qr_code_img)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Reads ARGB pixels row by row with stride equal to the width, which is the layout
        // RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals("W101", decoded);
    }

    @Test
    public void scanToPayMovesTheMoneyAndThePassbookShowsIt() throws Exception {
        signInAndSync();
        TransactionsActivity passbook = start(TransactionsActivity.class);
        // The view argument is not used by the assertions, so null is passed. The call should
        // start the scan screen, whose intent is taken from the passbook's shadow.
        passbook.sendMoney(null);
        ScanQRActivity scan = start(ScanQRActivity.class, shadowOf(passbook).getNextStartedActivity());
        Intent scanner = shadowOf(scan).getNextStartedActivityForResult().intent;
        // Feeds the scanner's result back as if wallet W103 had been scanned. The scan screen
        // resolves it to user id 103 and finishes itself.
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "W103"));
        waitFor("transfer screen", scan::isFinishing);
        Intent transfer = shadowOf(scan).getNextStartedActivity();
        assertEquals(FundTransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("103", transfer.getStringExtra("userid"));

        FundTransferActivity ft = start(FundTransferActivity.class, transfer);
        assertEquals("Carol Trader", text(ft, R.id.username));
        ((EditText) ft.findViewById(R.id.credit)).setText("1500");
        ((EditText) ft.findViewById(R.id.remark)).setText("rent");
        ft.findViewById(R.id.btn_proceed).performClick();
        waitFor("reply", () -> dialogText().startsWith("Transferred 1500.00 to Carol Trader"));
        // Worked numbers: 50000 − 1500 = 48500 for the sender, and 20000 + 1500 = 21500 for Carol.
        assertEquals(48500.0, server.state().balance(server.state().user("101")), 0.001);
        assertEquals(21500.0, server.state().balance(server.state().user("103")), 0.001);

        TransactionsActivity tx = start(TransactionsActivity.class);
        RecyclerView all = rows(tx, 0);
        waitFor("passbook row", () -> all.getAdapter().getItemCount() == 1);
        // The passbook message is the server's "Sent to Carol Trader" followed by the remark typed
        // above.
        assertEquals("Sent to Carol Trader rent", ((TextView) all.getChildAt(0).findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void transferOfMoreThanTheBalanceShowsTheServerMessage() throws Exception {
        signInAndSync();
        FundTransferActivity ft = start(FundTransferActivity.class, transferTo("W103"));
        // With no amount typed, pressing OK on the dialog that follows must leave the screen open.
        ft.findViewById(R.id.btn_proceed).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ft.isFinishing()); // the amount can still be typed
        ((EditText) ft.findViewById(R.id.credit)).setText("60000");
        // 60000 exceeds the 50000 balance, so the server's refusal text is shown and no money
        // moves.
        ft.findViewById(R.id.btn_proceed).performClick();
        waitFor("reply", () -> dialogText().equals("Insufficient balance"));
        assertEquals(50000.0, server.state().balance(server.state().user("101")), 0.001);
    }

    @Test
    public void offlineTransferToADownlineUserGoesBySmsToTheVmn() throws Exception {
        signInAndSync();
        FundTransferActivity ft = start(FundTransferActivity.class, transferTo("W102"));
        ListView downline = ft.findViewById(R.id.lvProducts);
        // W102 is listed as user 101's only downline, loaded into the screen's list before the
        // drop-down can be used.
        waitFor("downline users", () -> downline.getAdapter() != null && downline.getAdapter().getCount() == 1);
        ft.findViewById(R.id.dhowDropDown).performClick();
        ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.lvProducts);
        // The picker dialog reuses the lvProducts id. Clicking the first row's container copies
        // that user's mobile number into the form.
        picker.getAdapter().getView(0, null, picker).findViewById(R.id.llContainer).performClick();
        assertEquals("9000000002", text(ft, R.id.mobile_number));

        goOffline();
        ((EditText) ft.findViewById(R.id.credit)).setText("300");
        ((EditText) ft.findViewById(R.id.remark)).setText("stock");
        ft.findViewById(R.id.btn_proceed).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With no data connection, the transfer goes out as an encrypted SMS to 22201234. The
        // decrypted body begins with the command, the wallet, the amount and the remark.
        String[] sms = lastSms();
        assertEquals("22201234", sms[0]);
        assertTrue(sms[1], sms[1].startsWith("QP AMT W102 300 stock "));

        ((EditText) ft.findViewById(R.id.credit)).setText("200"); // the user field left empty
        ft.findViewById(R.id.btn_proceed).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(lastSms()[1], lastSms()[1].startsWith("QP AMT W102 200 "));
    }

    /**
     * Supplies only the wallet code, under the key "walledid", with name, userid and icon left as
     * empty strings.
     */
    static Intent transferTo(String wallet) {
        return new Intent(RuntimeEnvironment.getApplication(), FundTransferActivity.class)
                .putExtra("walledid", wallet).putExtra("name", "").putExtra("userid", "").putExtra("icon", "");
    }

    /** The list of the passbook tab at that position. */
    static RecyclerView rows(TransactionsActivity tx, int position) {
        ViewPager pager = tx.findViewById(R.id.viewPager);
        // Running pending main-looper work first lets the pager attach its fragments.
        // instantiateItem then returns the fragment already at that position, whose view must
        // exist or getView() gives null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return tab.getView().findViewById(R.id.transactionrv);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog ("" when none). */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" both when no dialog was shown and when the latest one, such as a date picker,
        // has no standard message view.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** A phone that can send SMS but has no data connection. */
    static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info, the app sees no connection, while SmsManager still works.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** [destination, decrypted body] of the last SMS the app sent. */
    static String[] lastSms() {
        // Runs posted main-thread work so that a send queued by a click has happened before the
        // shadow is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        String to, body;
        // A multipart send is preferred when one was recorded; its parts are joined back into the
        // single body the app split.
        if (sms.getLastSentMultipartTextMessageParams() != null) {
            to = sms.getLastSentMultipartTextMessageParams().getDestinationAddress();
            body = String.join("", sms.getLastSentMultipartTextMessageParams().getParts());
        } else {
            to = sms.getLastSentTextMessageParams().getDestinationAddress();
            body = sms.getLastSentTextMessageParams().getText();
        }
        // The app encrypts the body with MCrypt, so the same class, built with the application
        // context, decrypts it for comparison.
        return new String[]{to, new String(new MCrypt(RuntimeEnvironment.getApplication()).decrypt(body))};
    }
}
