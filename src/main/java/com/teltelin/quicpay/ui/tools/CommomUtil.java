/*
 * Gathers static helpers used across screens. ShowProgressWheel and HideProgressWheel share one
 * static ProgressDialog, so showing a new wheel first closes the old one. The class also has a
 * connectivity check, a long toast, a permission check that requests whatever is missing, and
 * Picasso loading that skips blank URLs. The cache key constants are plain names that callers pass
 * to the cache.
 */
package com.teltelin.quicpay.ui.tools;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the screens: the progress wheel, the network check, toasts, the permission
 * request and image loading; and the keys of the API responses kept in DatabaseHandler's cache.
 */
public class CommomUtil {

    public static final String appConfigCacheKey = "app_config";
    public static final String appMediaCacheKey = "app_media";
    public static final String appSystemBankKey = "app_system_bank";
    public static final String appLanguageListCacheKey = "app_language_list";
    public static final String rewardCacheKey = "app_rewards";

    /**
     * A single static dialog means at most one wheel shows at a time; the dialog holds the
     * activity it was built on until it is hidden.
     */
    private static ProgressDialog progressDialog;

    /** Shows the wheel on an Activity; any other context shows nothing. */
    public static void ShowProgressWheel(Context context) {
        // Hiding first closes any wheel still open, even one from another screen, before a new one
        // is made.
        HideProgressWheel();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public static void HideProgressWheel() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // A failed dismiss is only printed, and the reference is cleared either way, so the
            // next show starts fresh.
            e.printStackTrace();
        }
        progressDialog = null;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void ShowLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Asks for the permissions still missing; true when all of them are granted. */
    public static boolean CheckallPermissionS(Activity activity) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.SEND_SMS);
        permissions.add(Manifest.permission.CAMERA);
        // BLUETOOTH_CONNECT exists only from API 31 (Android 12), so it is checked and requested
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // Only the missing permissions are requested, with request code 1: with the camera granted
        // and SMS not, only SEND_SMS is asked for. The answer arrives later in the activity's
        // onRequestPermissionsResult, so false means the caller must wait for it.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
        return false;
    }

    public static void LoadImageWithPicasso(Context context, ImageView imageView, String url) {
        // A null, empty or whitespace-only URL returns before Picasso runs, so the ImageView is
        // left as it was.
        if (url == null || url.trim().length() == 0) {
            return;
        }
        Picasso.get().load(url).into(imageView);
    }
}
