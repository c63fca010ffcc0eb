/*
 * Drives the signed-in drawer screen against the server state: balance, the menu's navigation,
 * session expiry, logout, language change, password change and profile edit. Each test signs in
 * and starts LoginDrawerActivity. It then clicks a view or calls one of the activity's public
 * handlers with a null view. Results are checked through started activities, dialogs or toasts,
 * the local DatabaseHandler and the server's records. Form, dialog and view-search helpers come
 * from AuthJobsTest and StartJobsTest.
 */
package com.teltelin.quicpay;

import static com.teltelin.quicpay.AuthJobsTest.assertStarted;
import static com.teltelin.quicpay.AuthJobsTest.dialogMessage;
import static com.teltelin.quicpay.AuthJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.SPUtil;
import com.teltelin.quicpay.ui.activity.AddUserPurchaseOrderActivity;
import com.teltelin.quicpay.ui.activity.BluetoothPairedPref;
import com.teltelin.quicpay.ui.activity.ChangePasswordActivity;
import com.teltelin.quicpay.ui.activity.EditProfileActivity;
import com.teltelin.quicpay.ui.activity.FundRequestActivity;
import com.teltelin.quicpay.ui.activity.LastOrderRePrintScreenFragment;
import com.teltelin.quicpay.ui.activity.LocalPinStockActivity;
import com.teltelin.quicpay.ui.activity.LoginActivity;
import com.teltelin.quicpay.ui.activity.LoginDrawerActivity;
import com.teltelin.quicpay.ui.activity.OrderReportActivity;
import com.teltelin.quicpay.ui.activity.QuickPayActivity;
import com.teltelin.quicpay.ui.activity.ServerPinsStockActivity;
import com.teltelin.quicpay.ui.activity.SplashActivity;
import com.teltelin.quicpay.ui.activity.XoutReportActivity;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen's balance, logout, language, change password and edit profile. */
public class ProfileJobsTest extends JobTest {

    /**
     * Opened on the Robolectric application so tests can check that the signed-in user's row was
     * cleared.
     */
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void balanceIsRefreshedFromTheServer() throws Exception {
        signIn();
        // The server balance drops by 500 before the drawer starts, so the shown 49500.00 can only
        // come from a fresh fetch, not a stored value.
        server.state().addBalance(server.state().user("101"), -500);
        LoginDrawerActivity drawer = start(LoginDrawerActivity.class);
        TextView amount = drawer.findViewById(R.id.amount);
        waitFor("balance", () -> amount.getText().toString().equals("49500.00 BIF"));
        assertEquals("Alice Retail", ((TextView) drawer.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        signIn();
        LoginDrawerActivity drawer = start(LoginDrawerActivity.class);
        // Each row pairs a drawer label's string resource with the activity its click must start,
        // eleven pairs in all.
        Object[][] buttons = {{R.string.lbl_sales_report, OrderReportActivity.class},
                {R.string.lbl_issue_pins, AddUserPurchaseOrderActivity.class}, {R.string.lbl_local_pins_stock, LocalPinStockActivity.class},
                {R.string.lbl_nfo_stock, ServerPinsStockActivity.class}, {R.string.quickpay, QuickPayActivity.class},
                {R.string.lbl_make_fund_request, FundRequestActivity.class}, {R.string.lbl_x_out_report, XoutReportActivity.class},
                {R.string.re_print_sale_report, LastOrderRePrintScreenFragment.class}, {R.string.lbl_ticket_printing, BluetoothPairedPref.class},
                {R.string.lbl_profile_amp_settings, EditProfileActivity.class}, {R.string.change_password, ChangePasswordActivity.class}};
        for (Object[] button : buttons) {
            // Labels are found by their string resources and the TextView type under main_layout,
            // so the lookup follows the current locale's text.
            StartJobsTest.withText(drawer.findViewById(R.id.main_layout), drawer.getString((Integer) button[0]), TextView.class).performClick();
            assertStarted(drawer, (Class<? extends Activity>) button[1]);
        }
    }

    @Test
    public void expiredSessionSignsOut() {
        signIn();
        // The token the app holds is ended on the server before the drawer starts, so the drawer's
        // first contact meets an ended session.
        server.state().endToken(new MyPreferences(RuntimeEnvironment.getApplication()).getLivekey());
        LoginDrawerActivity drawer = start(LoginDrawerActivity.class);
        waitFor("sign-out", drawer::isFinishing);
        assertStarted(drawer, LoginActivity.class);
        // An empty user table shows the local session data was cleared as well as the login screen
        // started.
        assertTrue(db.getUserInfo().isEmpty());
    }

    @Test
    public void logoutEndsTheSession() {
        signIn();
        String token = new MyPreferences(RuntimeEnvironment.getApplication()).getLivekey();
        LoginDrawerActivity drawer = start(LoginDrawerActivity.class);
        // The handler is called directly with a null view; it opens a confirmation dialog whose
        // positive button is pressed next.
        drawer.logout(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("logout", drawer::isFinishing);
        assertStarted(drawer, LoginActivity.class);
        assertTrue(db.getUserInfo().isEmpty());
        // The token saved before logout must be gone from the server's tokens list, not only from
        // the device.
        assertNull(server.state().find("tokens", "token", token));
    }

    @Test
    public void changeLanguageUpdatesServerAndRestarts() throws Exception {
        signInAndSync();
        LoginDrawerActivity drawer = start(LoginDrawerActivity.class);
        drawer.changeLanguage(null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A real row view is built and passed, so the click acts as a tap on the first language.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // peek leaves the intent in the queue for assertStarted to read next.
        waitFor("restart at the splash", () -> shadowOf(drawer).peekNextStartedActivity() != null);
        assertStarted(drawer, SplashActivity.class);
        // Row 0 is expected to become language id "1" on the server and selection index 0 on the
        // device.
        assertEquals("1", server.state().user("101").getString("language_id"));
        assertEquals(0, new SPUtil(drawer).getSelectLanguage());
        // A second drawer reopens the dialog, and the checked row proves the choice was kept.
        LoginDrawerActivity again = start(LoginDrawerActivity.class);
        again.changeLanguage(null);
        assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() throws Exception {
        signIn();
        LoginDrawerActivity drawer = start(LoginDrawerActivity.class);
        drawer.changePassword(null);
        ChangePasswordActivity change = start(ChangePasswordActivity.class, assertStarted(drawer, ChangePasswordActivity.class));
        // The first attempt has a wrong current password and a confirmation that differs from the
        // new one; the mismatch is reported by a toast.
        type(change, R.id.oldpassword, "wrong");
        type(change, R.id.newpassword, "fresh789");
        type(change, R.id.confirmpassword, "fresh78");
        change.submitChangePassword(null);
        assertEquals(change.getString(R.string.lba_password_mismatched), ShadowToast.getTextOfLatestToast());
        // Fixing only the confirmation leaves the wrong current password for the server to refuse
        // with a dialog.
        type(change, R.id.confirmpassword, "fresh789");
        change.submitChangePassword(null);
        waitFor("refusal", () -> "Current password is incorrect".equals(dialogMessage()));
        // The refusal dialog is dismissed before the right current password is typed for the
        // second attempt.
        ShadowDialog.getLatestDialog().dismiss();
        type(change, R.id.oldpassword, "retail123");
        change.submitChangePassword(null);
        waitFor("change", () -> "Password changed successfully".equals(dialogMessage()));
        // ResetApp clears local data, so the sign-in below must go through the server with the new
        // password.
        db.ResetApp();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.user_mobile, "9000000001");
        type(login, R.id.user_password, "fresh789");
        // The login screen finishing is taken as a successful sign-in.
        login.submitSignIn(null);
        waitFor("sign-in with the new password", login::isFinishing);
    }

    @Test
    public void editProfileShowsTheNewName() throws Exception {
        signIn();
        LoginDrawerActivity drawer = start(LoginDrawerActivity.class);
        drawer.updateProfile(null);
        EditProfileActivity edit = start(EditProfileActivity.class, assertStarted(drawer, EditProfileActivity.class));
        // The edit form opens prefilled with the name the server holds.
        assertEquals("Alice Retail", ((EditText) edit.findViewById(R.id.txt_name)).getText().toString());
        type(edit, R.id.txt_name, "Alice Renamed");
        edit.saveProfile(null);
        waitFor("saved", edit::isFinishing);
        // Saving finishes the editor and starts a new drawer, which must show the new name.
        LoginDrawerActivity shown = start(LoginDrawerActivity.class, assertStarted(edit, LoginDrawerActivity.class));
        assertEquals("Alice Renamed", ((TextView) shown.findViewById(R.id.username)).getText().toString());
        JSONObject user = server.state().user("101");
        // The server's own user record must carry the new name too.
        assertEquals("Alice Renamed", user.getString("name"));
    }
}
