/*
 * Runs a background loop that logs the user out after a period with no touches. run samples idle
 * time every two seconds. Once idle time exceeds period, it calls LogoutApp, sets the stop flag
 * and starts LoginActivity in a cleared task. touch resets the idle clock, and the volatile
 * lastUsed and stop fields let other threads refresh or end the loop.
 */
package com.teltelin.quicpay.autologout;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.ui.activity.LoginActivity;

public class Waiter extends Thread {
    private static final String TAG = Waiter.class.getName();
    private volatile long lastUsed;
    private long period;
    private volatile boolean stop;
    private Context mContext;
    DatabaseHandler db;

    public Waiter(Context context, long period) {
        this.period = period;
        this.stop = false;
        this.mContext = context;
        db = new DatabaseHandler(mContext);
    }

    @Override
    public void run() {
        touch();
        Log.d("Value of stop", String.valueOf(stop));
        do {
            Log.d(TAG, "Application is lastUsed for " + lastUsed + " ms");

            // Idle time is taken before the two-second sleep, so the check after the sleep uses a
            // value up to two seconds old.
            long idle = System.currentTimeMillis() - lastUsed;
            Log.d(TAG, "Application is idle for " + idle + " ms");
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ex) {
                Log.d(TAG, "Waiter interrupted!");
            }

            if (idle > period) {
                db.LogoutApp();
                stopThread();
                Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.getApplicationContext().startActivity(intent);
            }
            // This runs after the timeout test, so a stop requested during the sleep still allows
            // one final logout check.
            if (stop) {
                break;
            }

        } while (true);

        Log.d(TAG, "Finishing Waiter thread");
    }

    public synchronized void touch() {
        lastUsed = System.currentTimeMillis();
    }

    public synchronized void forceInterrupt() {
        interrupt();
    }

    public synchronized void setPeriod(long period) {
        this.period = period;
    }

    public synchronized void stopThread() {
        this.stop = true;
    }

    public synchronized void startThread() {
        this.stop = false;
    }

    public synchronized void closeThread() {
        this.stopThread();
    }
}
