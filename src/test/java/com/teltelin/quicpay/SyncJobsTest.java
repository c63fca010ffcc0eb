/*
 * Tests the sync screen shown after sign-in, pin downloads, the home screen and auto-logout
 * against the server state, reading results back from the local DatabaseHandler. sync signs in and
 * starts PosConfigActivity as from login, and waitForHome waits until that screen has started
 * MainActivity; most tests build on these two. Sync progress is read from one checkbox per step,
 * and a failed step shows a retry view. Other tests count timer threads to see the banner timer
 * end, or rerun Application.onCreate to reach the idle sign-out.
 */
package com.teltelin.quicpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.LoginActivity;
import com.teltelin.quicpay.ui.activity.LoginDrawerActivity;
import com.teltelin.quicpay.ui.activity.MyRewardsActivity;
import com.teltelin.quicpay.ui.activity.PosConfigActivity;
import com.teltelin.quicpay.ui.activity.ScanQRActivity;
import com.teltelin.quicpay.ui.activity.VoucherChooseActivity;
import com.teltelin.quicpay.ui.tools.CommomUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sync after sign-in, pin download, home screen, rewards, auto-logout. */
public class SyncJobsTest extends JobTest {
    /**
     * Opened again before each test on the application context.
     */
    private DatabaseHandler db;

    @Before
    public void openDb() {
        db = new DatabaseHandler(ApplicationProvider.getApplicationContext());
    }

    private PosConfigActivity sync() {
        signIn();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PosConfigActivity.class);
        // The extra marks the sync as started from the login screen.
        intent.putExtra("syncFrom", "login");
        return start(PosConfigActivity.class, intent);
    }

    private void waitForHome(PosConfigActivity sync) {
        // Each check takes one intent off the queue, so intents for other screens are dropped
        // until MainActivity turns up.
        waitFor("home", () -> opens(shadowOf(sync).getNextStartedActivity(), MainActivity.class));
    }

    private static boolean opens(Intent next, Class<?> screen) {
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
    }

    private boolean checked(PosConfigActivity sync, int id) {
        return ((CheckBox) sync.findViewById(id)).isChecked();
    }

    @Test
    public void syncAfterSignInStoresEverythingAndOpensHome() {
        PosConfigActivity sync = sync();
        waitForHome(sync);
        // Each main sync step must have ticked its checkbox by the time home opens.
        for (int id : new int[]{R.id.basic_checkbox, R.id.operator_checkbox, R.id.customer_operator_checkbox,
                R.id.balance_checkbox, R.id.vmn_checkbox}) {
            assertTrue(checked(sync, id));
        }
        // Row and column indexes follow the local table layouts; each check ties one sync step to
        // a stored value.
        assertEquals("8", db.getConfigData().get(0).get(12));
        assertEquals("QP", db.getConfigData().get(0).get(13));
        assertEquals(2, db.getOperatorService().size());
        assertEquals("Econet", db.getOperatorNew("1").get(1).get(2));
        // Denomination entries are nested lists, hence the cast before reading index 3 of the
        // second entry.
        assertEquals("2000", ((List<?>) db.getOperatorDenominatio("11").get(1)).get(3));
        assertEquals("102", db.getCustomerInfo().get(1).get(1));
        assertTrue(db.getOperator("101").get(0).get(2).contains("\"Lumitel\""));
        assertEquals("50000.00", db.getcreditlimit());
        assertEquals("22201234", db.getVmn("1").get(0).get(2));
        // The language list is kept in the API cache under its key rather than in a table.
        assertTrue(db.getAPICache(CommomUtil.appLanguageListCacheKey).contains("English"));
    }

    @Test
    public void failedStepShowsItsRetryButtonAndTheRetryCompletesTheSync() throws Exception {
        // The first config row is removed before sync so the basic step fails, and is held for
        // putting back before the retry.
        JSONArray config = server.state().list("config");
        JSONObject row = (JSONObject) config.remove(0);
        PosConfigActivity sync = sync();
        waitFor("config error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the error is dismissed lets the screen show the failed step's retry view.
        shadowOf(Looper.getMainLooper()).idle();
        View retry = sync.findViewById(R.id.load_basic);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertFalse(checked(sync, R.id.basic_checkbox));

        // With the row back, the retry succeeds and the rest of the sync runs on to home.
        config.put(row);
        retry.performClick();
        waitForHome(sync);
        assertTrue(checked(sync, R.id.vmn_checkbox));
    }

    @Test
    public void pinDownloadFillsThePinTableAndReportsSoldPins() throws Exception {
        // A pending order for two pins of one denomination is added to the server before sync, so
        // the download has something to fetch.
        String id = server.state().nextId("orders");
        server.state().list("orders").put(new JSONObject().put("id", id).put("user_id", "101")
                .put("android_refferrenceid", "123456").put("status", "A").put("download_status", "Pending")
                .put("details", new JSONArray().put(new JSONObject().put("operator_id", "11")
                        .put("denomination_id", "112").put("denomination", "2000").put("quantity", "2")
                        .put("selling_price", "2000"))));
        PosConfigActivity sync = sync();
        waitForHome(sync);

        // loadPins is called directly with a null view; the screen returns home once the download
        // is done.
        sync.loadPins(null);
        waitForHome(sync);
        assertTrue(checked(sync, R.id.download_pins_checkbox));
        assertEquals("2", db.getPinsQty("11", "2000"));
        // The first stored pin for that operator and amount is looked up on the server, which must
        // have reserved it.
        String pin = db.getPinNumber("11", "2000", "1").get(0).get(0);
        JSONObject served = server.state().find("pins", "pin_number", pin);
        assertEquals("reserved", served.getString("status"));
        // The order is marked Installed once the device holds its pins.
        assertEquals("Installed", server.state().find("orders", "id", id).getString("download_status"));
        // The full table size is kept so the later drop of exactly one row can be checked.
        int stock = db.getPinsList().size();

        // one pin sold on the device: the next download reports it and gives back the unsold one only
        db.pinstatusUpdate(pin);
        // The pin was marked sold locally just before this second download.
        sync.loadPins(null);
        // The wait rereads served, so it relies on find returning the server's live record.
        waitFor("sold pin reported", () -> "sold".equals(served.optString("status")));
        waitForHome(sync);
        assertEquals("1", db.getPinsQty("11", "2000"));
        // Both the quantity for that amount and the whole table shrink by one.
        assertEquals(stock - 1, db.getPinsList().size());
    }

    @Test
    public void homeGridShortcutsBannersAndSwipe() {
        waitForHome(sync());
        MainActivity home = start(MainActivity.class);
        GridView grid = home.findViewById(R.id.gridView);
        // Two services on the grid; index 1 is the top-up entry.
        assertEquals(2, grid.getAdapter().getCount());
        // getView builds the cell directly, so its click runs without the grid being laid out.
        View topup = grid.getAdapter().getView(1, null, grid);
        assertEquals("Top-up", ((TextView) topup.findViewById(R.id.text)).getText().toString());
        topup.performClick();
        Intent choose = shadowOf(home).getNextStartedActivity();
        assertEquals(VoucherChooseActivity.class.getName(), choose.getComponent().getClassName());
        assertEquals("2", choose.getStringExtra("service_id"));
        assertEquals("Top-up", choose.getStringExtra("service_name"));
        assertEquals("topup", choose.getStringExtra("fromtop"));

        ViewPager shortcuts = home.findViewById(R.id.viewPager);
        // instantiateItem builds the first shortcut page so its image can be clicked.
        ViewGroup page = (ViewGroup) shortcuts.getAdapter().instantiateItem(shortcuts, 0);
        page.findViewById(R.id.imageView1).performClick();
        assertEquals(ScanQRActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ViewPager banners = home.findViewById(R.id.viewPager2);
        // One banner is served, and the banner area must be visible.
        assertEquals(1, banners.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_banner_view).getVisibility());

        View scroll = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getView();
        // A mostly sideways drag from x 50 to x 400 over 40 ms, with y moving only 5, must make
        // home start the drawer screen.
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 440, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 442, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 400, 445, 0));
        assertEquals(LoginDrawerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rewardsStripOpensRewardDetails() {
        waitForHome(sync());
        start(MainActivity.class);
        // A first home start is made and the test waits for the reward cache to fill; the second
        // start is the one checked.
        waitFor("rewards cached", () -> !db.getAPICache(CommomUtil.rewardCacheKey).equals(""));

        MainActivity home = start(MainActivity.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.reward_view).getVisibility());
        RecyclerView strip = home.findViewById(R.id.rewards);
        assertEquals(1, strip.getAdapter().getItemCount());
        // The holder is created and bound by hand, so its click works without a layout pass.
        RecyclerView.ViewHolder holder = strip.getAdapter().createViewHolder(strip, 0);
        strip.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.wv_one).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(MyRewardsActivity.class.getName(), details.getComponent().getClassName());

        MyRewardsActivity reward = start(MyRewardsActivity.class, details);
        assertEquals("Lumitel Star Seller", ((TextView) reward.findViewById(R.id.reward_title)).getText().toString());
        assertEquals("Reward for Lumitel Under Vouchers Service",
                ((TextView) reward.findViewById(R.id.reward_for)).getText().toString());
        assertEquals("Target Amount : 100000", ((TextView) reward.findViewById(R.id.target_amount)).getText().toString());
    }

    @Test
    public void leavingHomeStopsTheBannerTimer() {
        waitForHome(sync());
        // Timer threads are counted by the Timer- prefix java.util.Timer gives by default, before
        // and after, so timers already running do not matter.
        int timers = timerThreads();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up home must start exactly one new timer.
        assertEquals(timers + 1, timerThreads());
        home.pause().stop().destroy();
        // Destroying home must end that timer's thread.
        waitFor("the banner timer to end", () -> timerThreads() == timers);
    }

    private static int timerThreads() {
        return (int) Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void idleUserIsSignedOut() throws Exception {
        // an idle time of 0 hours: the sign-out comes at the waiter's first check
        server.state().list("config").getJSONObject(0).put("auto_logout_hours", "0");
        waitForHome(sync());
        Application app = ApplicationProvider.getApplicationContext();
        app.onCreate(); // the next start of the app, now with the config stored
        // Starting home after the rerun onCreate lets the idle check act on the stored zero hours.
        start(MainActivity.class);
        // The stored user must be removed first, then the login screen started, read from the
        // application's shadow rather than an activity's.
        waitFor("sign-out", () -> db.getUserInfo().isEmpty());
        waitFor("login", () -> opens(shadowOf(app).getNextStartedActivity(), LoginActivity.class));
    }
}
