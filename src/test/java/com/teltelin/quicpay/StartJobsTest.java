/*
 * Checks the app's start path and the sign-in form's checks for empty fields. The splash must show
 * the app name and finish with the login screen started, and tapping Sign in with fields empty
 * gives one toast per missing field, mobile number first. withText finds a view of a given type by
 * its exact text and is used by other tests too.
 */
package com.teltelin.quicpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltelin.quicpay.ui.activity.LoginActivity;
import com.teltelin.quicpay.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start (splash, then the login screen) and the sign-in form checks. */
public class StartJobsTest extends JobTest {

    @Test
    public void launcherShowsSplashThenLogin() {
        SplashActivity splash = start(SplashActivity.class);
        // The first child of the content frame is the splash layout's root, and its first child
        // must be the app-name text.
        ViewGroup splashRoot = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash.getString(R.string.app_name), ((TextView) splashRoot.getChildAt(0)).getText().toString());
        // The splash is already finishing right after start, with the login intent queued.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = start(LoginActivity.class, next);
        assertTrue(login.findViewById(R.id.user_mobile).isShown());
        assertTrue(login.findViewById(R.id.user_password).isShown());
    }

    @Test
    public void signInFormChecksEmptyFields() {
        LoginActivity login = start(LoginActivity.class);
        // The button is found by label and type, so a plain text view with the same words is not
        // picked.
        View signIn = withText(login.findViewById(android.R.id.content), login.getString(R.string.lbl_sign_in), Button.class);
        signIn.performClick();
        assertEquals("Please Enter Mobile Number", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.user_mobile)).setText("9000000001");
        signIn.performClick();
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
    }

    /** The view of the given type that shows the text. */
    static View withText(View view, String text, Class<? extends TextView> type) {
        // type.isInstance also accepts subclasses, so asking for TextView matches buttons and edit
        // fields as well.
        if (type.isInstance(view) && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
