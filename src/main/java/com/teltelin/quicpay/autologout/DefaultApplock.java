/*
 * Sends the user back to the login screen after a configured idle time. The constructor scales a
 * one-hour base by a config value and registers itself for activity lifecycle events. Each resume
 * replaces the idle-watching Waiter thread and starts LoginActivity in a fresh task if the time
 * since the last updateTouch has reached the limit.
 */
package com.teltelin.quicpay.autologout;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.LoginActivity;

import java.util.Date;

public class DefaultApplock implements android.app.Application.ActivityLifecycleCallbacks {

    final String TAG = "DefaultApplock";

    private Application mCurrentApp;
    private long WAIT_TIME = 60 * 60 * 1000;
    private Waiter waiter;
    DatabaseHandler db;

    private Date mLostFocusDate;

    public DefaultApplock(Application application) {
        mCurrentApp = application;
        db = new DatabaseHandler(mCurrentApp);

        // Reads row 0, column 12 of the config data; a value of "2" gives 2 × 3,600,000 =
        // 7,200,000 ms. If the lookup or parse throws, the callbacks are never registered.
        try {
            // one hour multiplied by the configured timeout value
            WAIT_TIME = WAIT_TIME * (Integer.parseInt(db.getConfigData().get(0).get(12)));
            Log.d(TAG, "WAIT_TIME" + WAIT_TIME);
            // Unregistering first stops a repeated registration of this instance from delivering
            // each callback twice.
            mCurrentApp.unregisterActivityLifecycleCallbacks(this);
            mCurrentApp.registerActivityLifecycleCallbacks(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // stopThread only sets a flag, so the old thread may run one more check after its current
        // sleep before it exits.
        if (waiter != null) waiter.stopThread();
        waiter = new Waiter(activity, WAIT_TIME);
        waiter.start();

        if (shouldShowUnlockScreen()) {
            Log.d(TAG, "time over");
            Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Log.d(TAG, "changing mLostFocus to null");
            mLostFocusDate = null;
            activity.getApplicationContext().startActivity(intent);
        }
    }

    private boolean shouldShowUnlockScreen() {
        Boolean shouldShow = false;
        if (mLostFocusDate != null) {
            Log.d(TAG, "Timeout -&gt;" + timeSinceLocked());
            // Both sides are in seconds: with WAIT_TIME at 7,200,000 ms the threshold is 7,200 s.
            // Below it, the stamp is cleared, so a later resume measures from the next
            // updateTouch.
            if (timeSinceLocked() >= WAIT_TIME / 1000) {
                shouldShow = true;
            } else {
                mLostFocusDate = null;
            }
        }

        Log.d(TAG, shouldShow.toString());

        return shouldShow;
    }

    private int timeSinceLocked() {
        // Elapsed whole seconds since the stamp; Math.abs keeps this non-negative if the clock was
        // set back.
        return Math.abs((int) ((new Date().getTime() - mLostFocusDate.getTime()) / 1000));
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }


    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public void updateTouch() {
        if (waiter != null) {
            waiter.touch();
        }

        mLostFocusDate = new Date();
    }
}
