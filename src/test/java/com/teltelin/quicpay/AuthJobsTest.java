/*
 * Drives the sign-in, phone verification, OTP resend, sign-up and forgot-password screens under
 * Robolectric against the in-process server that JobTest starts. Each test builds a screen with
 * start, fills its fields with type, and calls the screen's handler directly with a null view. It
 * then polls with waitFor until a dialog, toast, finish or started intent appears. assertStarted
 * consumes the next intent an activity started, so repeated calls check successive launches.
 * Server state supplies values the app never shows, such as the issued OTP or the reset password,
 * and records what the app sent.
 */
package com.teltelin.quicpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.ForgotPasswordActivity;
import com.teltelin.quicpay.ui.activity.LoginActivity;
import com.teltelin.quicpay.ui.activity.PhoneVerifyActivity;
import com.teltelin.quicpay.ui.activity.PosConfigActivity;
import com.teltelin.quicpay.ui.activity.SignupActivity;
import com.teltelin.quicpay.ui.tools.MyPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, phone verification, resend OTP, sign up, forgot password. */
public class AuthJobsTest extends JobTest {

    /** Granted up front: otherwise the screens' permission requests land among the started activities. */
    @Test
    public void signInFromVerifiedDeviceOpensSync() {
        // signIn registers this device for user 101 first, so the login goes straight to
        // PosConfigActivity instead of phone verification.
        signIn();
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // The test expects the locally stored user row to hold user 101's id at index 1.
        assertEquals("101", db.getUserInfo().get(1));
        // The live key saved in preferences must match a row of the server's tokens table, so the
        // stored token is one the server actually issued.
        String token = new MyPreferences(RuntimeEnvironment.getApplication()).getLivekey();
        assertNotNull(server.state().find("tokens", "token", token));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        // The device is verified, so a rejected password is the only way this login can fail;
        // otherwise the unknown-device redirect would happen instead.
        verifyThisDevice("101");
        LoginActivity login = submitLogin("9000000001", "wrong");
        waitFor("error dialog", () -> dialogMessage() != null);
        assertEquals("Invalid username or password", dialogMessage());
        // The login screen must stay open after the error so the user can retry.
        assertFalse(login.isFinishing());
    }

    @Test
    public void phoneVerificationWithTheIssuedOtp() throws Exception {
        PhoneVerifyActivity verify = openPhoneVerify();
        // With the OTP field still empty the screen rejects the submit itself; the toast is
        // checked at once, with no waitFor.
        verify.submitverify(null);
        assertEquals("Please Enter OTP", ShadowToast.getTextOfLatestToast());
        // The OTP is generated on the server when the unknown-device login redirects, so the test
        // reads it from server state.
        String otp = server.state().user("101").getString("otp");
        // Builds the broadcast the SMS Retriever API delivers: a SUCCESS status plus the message
        // text, with the code followed by an 11-character token where Retriever messages carry the
        // app hash.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your QuicPay code is " + otp + " abcdefghijk");
        sms.putExtras(extras);
        verify.sendBroadcast(sms);
        // The screen's receiver must pull the code out of the message and put it into otpet;
        // broadcasts go through the paused main looper, hence the polling.
        waitFor("OTP filled from the SMS", () -> ((EditText) verify.findViewById(R.id.otpet)).getText().toString().equals(otp));
        verify.submitverify(null);
        waitFor("verified sign-in", verify::isFinishing);
        assertStarted(verify, PosConfigActivity.class);
        // After verification the server stores this device's id as the user's first device.
        assertEquals(new DatabaseHandler(verify).deviceId(), server.state().user("101").getJSONArray("devices").getJSONObject(0).getString("device_string"));
    }

    @Test
    public void resendOtpShowsServerMessage() throws Exception {
        PhoneVerifyActivity verify = openPhoneVerify();
        // The first OTP is kept so the resend can be shown to replace it, not merely repeat the
        // toast.
        String first = server.state().user("101").getString("otp");
        verify.resendOtp(null);
        waitFor("resend reply", () -> "OTP sent to 9000000001".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(first, server.state().user("101").getString("otp"));
    }

    @Test
    public void signUpThenSignInWithTheNewAccount() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.signUp(null);
        // signUp only starts an intent; it is turned into a live SignupActivity with start.
        SignupActivity signup = start(SignupActivity.class, assertStarted(login, SignupActivity.class));
        type(signup, R.id.signin_username, "Bob New");
        type(signup, R.id.user_mobile, "9000000077");
        type(signup, R.id.password, "bob12345");
        // A confirmation that differs by one character is caught on the client, so the toast is
        // checked immediately with no server reply.
        type(signup, R.id.confirm_password, "bob1234");
        signup.submitSignUp(null);
        assertEquals(signup.getString(R.string.lba_password_mismatched), ShadowToast.getTextOfLatestToast());
        type(signup, R.id.confirm_password, "bob12345");
        signup.submitSignUp(null);
        waitFor("registration reply", () -> dialogMessage() != null);
        assertEquals("Registration successful, please sign in", dialogMessage());
        // The server assigns the new user's id, so it is looked up by login before this device is
        // verified for that id.
        JSONObject user = server.state().userByLogin("9000000077");
        verifyThisDevice(user.getString("id"));
        LoginActivity again = submitLogin("9000000077", "bob12345");
        waitFor("sign-in", again::isFinishing);
        assertStarted(again, PosConfigActivity.class);
    }

    @Test
    public void forgotPasswordThenSignInWithTheNewOne() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.forgotPassword(null);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, assertStarted(login, ForgotPasswordActivity.class));
        type(forgot, R.id.signin_username, "9000000001");
        forgot.submitForgotPassword(null);
        waitFor("reset reply", () -> dialogMessage() != null);
        assertEquals("A new password has been sent to your registered mobile number", dialogMessage());
        // The new password is generated by the server and only sent by SMS, so the test reads it
        // from state; it must differ from the seeded retail123.
        String password = server.state().user("101").getString("password");
        assertNotEquals("retail123", password);
        verifyThisDevice("101");
        LoginActivity again = submitLogin("9000000001", password);
        waitFor("sign-in", again::isFinishing);
        assertStarted(again, PosConfigActivity.class);
    }

    /** Signs in from a device the server does not know, which redirects to phone verification. */
    private PhoneVerifyActivity openPhoneVerify() {
        // The device is deliberately not verified, so the server answers with a redirect to phone
        // verification.
        LoginActivity login = submitLogin("9000000001", "retail123");
        // peek leaves the intent queued so assertStarted can still consume and check it.
        waitFor("redirect", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = assertStarted(login, PhoneVerifyActivity.class);
        // The verify screen gets the number it verifies through the mobile extra.
        assertEquals("9000000001", next.getStringExtra("mobile"));
        return start(PhoneVerifyActivity.class, next);
    }

    private LoginActivity submitLogin(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.user_mobile, mobile);
        type(login, R.id.user_password, password);
        // Called directly with a null view, as the tests do not go through the button.
        login.submitSignIn(null);
        return login;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static Intent assertStarted(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so the next call sees
        // the following launch.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing androidx AlertDialog counts; a dismissed or other dialog gives null, so
        // waitFor keeps polling until the reply's dialog appears.
        boolean alert = dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing();
        TextView message = alert ? (TextView) dialog.findViewById(android.R.id.message) : null;
        return message == null ? null : message.getText().toString();
    }
}
