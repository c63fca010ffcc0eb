/*
 * Base of every job test, run by Robolectric with a paused main looper, so nothing posted to the
 * main thread runs until a test idles it; that is why every wait goes through waitFor. Before each
 * test the shared server is started if needed, the base URL property is pointed at its port and
 * its state is reset. Permissions, the Picasso provider and the SMS history are also prepared.
 * Sign-in helpers build on one another: signInAndSync calls signIn, which calls verifyThisDevice.
 */
package com.teltelin.quicpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.LoginActivity;
import com.teltelin.quicpay.ui.activity.PosConfigActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Base of the job tests: the backend stand-in runs in-process (started once, reset before each
 * test) and the app's base URL points at it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class JobTest {
    /**
     * Static, so one server serves every test in the JVM; it is created on the first test and only
     * reset afterwards.
     */
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port; port() reports the one chosen.
            server = StubServer.start(0);
        }
        // Set before any screen is built, so the app sends its requests to this server.
        System.setProperty("quicpay.base_url", "http://127.0.0.1:" + server.port() + "/");
        // Reset so each test starts from the seeded data whatever earlier tests changed.
        server.reset();
        // as a user who granted the app's permissions at its first start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS,
                Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT);
        Robolectric.setupContentProvider(PicassoProvider.class); // the manifest's provider; Robolectric creates none
        // the default SmsManager outlives a test: forget the messages earlier tests sent
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        // A 10-second wall-clock deadline: the server replies on other threads, so real time must
        // pass, not just looper time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs everything queued on the paused main looper, including callbacks posted when a
            // reply arrives.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A short sleep between checks gives background threads time to progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the loop goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected <T extends Activity> T start(Class<T> activity) {
        // setup drives the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(activity).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected void verifyThisDevice(String userId) {
        String deviceId = new DatabaseHandler(RuntimeEnvironment.getApplication()).deviceId();
        // The server lists the devices it knows for each user; adding this device's id lets that
        // user's login skip phone verification.
        server.state().user(userId).optJSONArray("devices").put(deviceId);
    }

    /** Signs user 101 in through LoginActivity: the user row and the token are stored. */
    protected void signIn() {
        signIn("101", "9000000001", "retail123");
    }

    protected void signIn(String userId, String mobile, String password) {
        verifyThisDevice(userId);
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.user_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.user_password)).setText(password);
        login.submitSignIn(null);
        waitFor("sign-in", login::isFinishing);
        // Consumes the started intent, so later checks on this activity see only later launches.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PosConfigActivity.class.getName(), next.getComponent().getClassName());
    }

    /** signIn, then PosConfigActivity's sync runs until it opens MainActivity. */
    protected void signInAndSync() {
        signInAndSync("101", "9000000001", "retail123");
    }

    protected void signInAndSync(String userId, String mobile, String password) {
        signIn(userId, mobile, password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosConfigActivity.class);
        // The syncFrom extra marks the sync as coming from login, as the real sign-in path would
        // open it.
        intent.putExtra("syncFrom", "login");
        PosConfigActivity sync = start(PosConfigActivity.class, intent);
        waitFor("sync to reach home", () -> {
            Intent started = shadowOf(sync).peekNextStartedActivity();
            return started != null && started.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        shadowOf(sync).getNextStartedActivity(); // home opened: later checks see only what comes next
    }
}
