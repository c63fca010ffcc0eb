/*
 * Drives the app through Robolectric, keeping its own stack of activity controllers whose top is
 * the screen that steps act on. run starts SplashActivity, can fake a bonded Bluetooth device, and
 * then either plays a ";" list or tails a steps file. Each step goes through play, which acts on
 * the top dialog or window and then calls settle. settle turns the looper, fires page-finished
 * callbacks, pushes started activities, and pops finished ones while passing back their results.
 * show then logs the visible views and saves a PNG of the window.
 */
package com.teltelin.quicpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.teltelin.quicpay.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Runs the app on Robolectric, its host here: starts the launcher activity, follows the screens it
 * opens, plays the steps given in -Dsteps (a file, or the steps themselves separated by ";"), and
 * after each step prints what the screen shows and saves a screenshot under target/screens.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * The top of the stack is the screen in front. Controllers are kept, not just activities, so
     * screens can be paused, stopped and destroyed in lifecycle order.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Holds the last URL each web view was reported finished for; weak keys let a destroyed web
     * view drop out of the map.
     */
    private final java.util.Map<WebView, String> loaded = new java.util.WeakHashMap<>();
    /**
     * Counts screenshots so the files sort in the order they were taken, for example
     * 01-SplashActivity.png.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class); // the manifest's provider; Robolectric creates none
        String paired = System.getProperty("paired", ""); // -Dpaired=ADDRESS[=NAME]: Bluetooth on, that device paired
        if (paired.length() > 0) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            shadowOf(adapter).setEnabled(true);
            // The text before the first "=" is the device address; everything after that first "="
            // is the name, so the name may itself contain "=". Without a name the device is called
            // "Printer".
            BluetoothDevice device = adapter.getRemoteDevice(paired.split("=")[0]);
            shadowOf(device).setName(paired.contains("=") ? paired.substring(paired.indexOf('=') + 1) : "Printer");
            shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(device));
        }
        // setup() takes the activity through create, start, postCreate, resume and visible.
        screens.push(Robolectric.buildActivity(SplashActivity.class).setup());
        settle(1500);
        show("start");
        String steps = System.getProperty("steps", "");
        // If steps names an existing file, that file is followed; otherwise the text itself is the
        // step list. An empty value gives a single blank step, which is skipped, so only the start
        // screen is shown.
        File file = new File(steps);
        if (file.isFile()) {
            follow(file);
            return;
        }
        for (String step : steps.split(";")) {
            if (step.trim().length() > 0) {
                play(step.trim());
                show(step.trim());
            }
        }
    }

    /** Plays the lines of a steps file as they are written to it, until a line "quit". */
    private void follow(File file) throws Exception {
        // done counts the lines already played, so each re-read of the file carries on after them.
        int done = 0;
        long idleUntil = System.currentTimeMillis() + 600000;
        while (System.currentTimeMillis() < idleUntil) {
            // The whole file is read again on each pass, because lines may be appended while the
            // host runs.
            java.util.List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            if (lines.size() > done) {
                String step = lines.get(done++).trim();
                if (step.equals("quit")) {
                    return;
                }
                if (step.length() > 0) {
                    try {
                        play(step);
                    } catch (RuntimeException e) {
                        // A step that throws is reported and logged instead of ending the run, and
                        // the screen is still shown below; checked exceptions still propagate.
                        System.out.println("!!! " + e.getMessage());
                        try (java.io.FileWriter log = new java.io.FileWriter("target/screens/host.log", true)) {
                            log.write("!!! " + e.getMessage() + "\n");
                        }
                    }
                    show(step);
                }
                // Each played line restarts the ten-minute idle limit, after which follow returns.
                idleUntil = System.currentTimeMillis() + 600000;
            } else {
                settle(300);
            }
        }
    }

    private Activity top() {
        return screens.peek().get();
    }

    /** The screen's newest dialog still showing (a wheel shown and hidden over a form dialog leaves the form on top). */
    private static Dialog dialogOf(Activity activity) {
        // Shown dialogs are listed in the order they appeared, so scanning from the end finds the
        // newest one first.
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Dismissed dialogs stay in the list, so only dialogs still showing are matched; the
            // others get a null context and are skipped.
            Context context = shown.get(i).isShowing() ? shown.get(i).getContext() : null;
            // A dialog's context may wrap the activity, for example in a theme wrapper, so
            // wrappers are peeled off until an Activity or a plain context is left.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context == activity) {
                return shown.get(i);
            }
        }
        return null;
    }

    private void play(String step) throws Exception {
        // The limit of 3 keeps everything after the id as one word, so "type note two words" types
        // "two words".
        String[] words = step.split(" ", 3);
        Activity activity = top();
        Dialog dialog = dialogOf(activity);
        // A step acts on the top dialog while one is showing, otherwise on the activity's window.
        View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        switch (words[0]) {
            case "type":
                ((EditText) byName(root, words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                if (words.length > 2) { // click ID N: the Nth view with that id, as in a list's rows
                    java.util.List<View> found = new java.util.ArrayList<>();
                    withId(root, byName(root, words[1]).getId(), found);
                    // N counts from 1 in depth-first order, so "click price 2" clicks the second
                    // view with the price id.
                    found.get(Integer.parseInt(words[2]) - 1).performClick();
                    break;
                }
                byName(root, words[1]).performClick();
                break;
            case "tap":
                // substring(4) drops "tap ", so the rest of the line, spaces included, is the text
                // to find.
                View view = byText(root, step.substring(4).trim());
                if (view == null) {
                    throw new IllegalArgumentException("nothing shows \"" + step.substring(4).trim() + "\"");
                }
                // Climbs to the nearest clickable ancestor but stops below an AdapterView, whose
                // rows take clicks through the list.
                while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                    view = (View) view.getParent();
                }
                if (!view.isClickable() && view.getParent() instanceof AdapterView) { // a list row: the list's item click
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    break;
                }
                view.performClick();
                break;
            case "swipe":
                swipe(root, words.length > 2 ? byName(root, words[2]) : null, "right".equals(words[1]));
                break;
            case "scan": // the camera: the scanner screen on top returns TEXT as its scan result to the screen that asked
                // The scanner screen is popped without settling. receiveResult finds the request
                // code by the intent that started the scanner, which is the popped activity's own
                // intent.
                screens.pop().pause().stop().destroy();
                shadowOf(top()).receiveResult(activity.getIntent(), Activity.RESULT_OK, new Intent(com.google.zxing.client.android.Intents.Scan.ACTION)
                        .putExtra(com.google.zxing.client.android.Intents.Scan.RESULT, step.substring(5).trim()));
                // The screen underneath is resumed by hand, because this step bypasses settle's
                // own pop.
                screens.peek().resume();
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                    break;
                }
                activity.onBackPressed();
                break;
            case "open":
                // A name without a dot is looked up in the app's activity package. Extras are
                // split at each space that starts a KEY= token, so "a=1 b=two words" gives a "1"
                // and b "two words"; every extra is a string.
                Intent intent = new Intent().setClassName(activity, words[1].contains(".") ? words[1] : "com.teltelin.quicpay.ui.activity." + words[1]);
                for (String extra : words.length > 2 ? words[2].split(" (?=[^ =]+=)") : new String[0]) {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
                screens.push(Robolectric.buildActivity(activityClass(intent), intent).setup());
                break;
            case "date":
                String[] ymd = words[1].split("-");
                ((DatePickerDialog) dialog).updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                ((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            case "wait":
                // Fractional seconds are allowed: "wait 2.5" settles for 2500 ms.
                settle((long) (Double.parseDouble(words[1]) * 1000));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step + " (type ID TEXT, click ID [N], tap TEXT, swipe right|left [ID], scan TEXT, back, open CLASS [KEY=VALUE ...], date YYYY-MM-DD, wait SECONDS)");
        }
        // Every step, "wait" included, ends with another 1.5 s of settling.
        settle(1500);
    }

    /** A finger's swipe across the window: over the named view's middle, else low on the screen (on home the middle is the banner pager). */
    private static void swipe(View view, View over, boolean right) {
        // All events share t as their down time; the moves come 20 ms apart and the up comes at t
        // + 100.
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        if (over != null) {
            over.getLocationInWindow(at);
        }
        // y is the named view's vertical middle in window coordinates; with no view named it is
        // 90% of the root's height.
        float y = over != null ? at[1] + over.getHeight() / 2f : view.getHeight() * 0.9f;
        // x runs a fixed 400 px in four 100 px moves; a right swipe goes 40, 140, 240, 340, 440.
        float from = right ? 40 : 440;
        float to = right ? 440 : 40;
        // Events are sent to the root so they are routed as a real touch would be, to whatever
        // lies under the point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, y, 0));
    }

    /**
     * Runs the main looper a while (network replies arrive there), its clock kept in step so that
     * delayed work runs (Picasso's image deliveries), and follows started/finished screens.
     */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the paused looper's clock by 20 ms and runs the tasks now due,
            // while the real 20 ms sleep below lets background threads deliver.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            finishPageLoads(top().getWindow().getDecorView());
            // At most one started intent is handled per pass; any others wait for later passes.
            Intent next = shadowOf(top()).getNextStartedActivity();
            // An intent without a component has already been taken off the queue and is dropped.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> target = activityClass(next);
                // the screens the intent's flags clear: all (CLEAR_TASK), or down to one of its class (CLEAR_TOP)
                boolean clearTask = (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
                boolean clearTop = (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                        && screens.stream().anyMatch(screen -> screen.get().getClass() == target);
                // Any finishing screens on top are popped too, for example one that called
                // finish() right after starting the next.
                while (!screens.isEmpty() && (top().isFinishing() || clearTask || clearTop)) {
                    // With CLEAR_TOP, popping goes on until the top is of the target class, and
                    // that screen is popped as well. With A, B, C and B started, C and B are
                    // popped and a new B is pushed, leaving A, B.
                    clearTop = clearTop && top().getClass() != target;
                    screens.pop().pause().stop().destroy();
                }
                screens.push(Robolectric.buildActivity(target, next).setup());
            } else if (top().isFinishing() && screens.size() > 1) {
                Activity done = screens.pop().pause().stop().destroy().get();
                // The result is passed back only when the screen below had asked for a result from
                // the class that just finished.
                org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(top()).getNextStartedActivityForResult();
                if (asked != null && asked.intent.getComponent() != null && asked.intent.getComponent().getClassName().equals(done.getClass().getName())) {
                    shadowOf(top()).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                screens.peek().resume();
            }
            Thread.sleep(20);
        }
    }

    /** As on a device, the app's WebViewClient hears onPageFinished once for each URL a web view loads (Robolectric loads none). */
    private void finishPageLoads(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            // put returns the previous URL, so the callback fires only when a web view's URL has
            // changed; the map is updated even when no client is set.
            if (url != null && !url.equals(loaded.put(web, url)) && shadowOf(web).getWebViewClient() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishPageLoads(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private View byName(View root, String idName) {
        // getIdentifier gives 0 for an unknown name; that case and an id not found in this window
        // are both reported as a missing view.
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + idName + " on this screen");
        }
        return view;
    }

    private static void withId(View view, int id, java.util.List<View> found) {
        // Every view in the tree is checked depth first, and that order decides the N of "click ID
        // N".
        if (view.getId() == id) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            withId(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** The view showing that text, a clickable one first. */
    private View byText(View root, String text) {
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(root, text, found);
        for (View view : found) {
            if (view.isClickable()) {
                return view;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private void collect(View view, String text, java.util.List<View> found) {
        // Views that are not visible are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The match ignores case and outer spaces and turns line breaks into spaces, so a label
        // "Pay\nNow" matches "tap pay now".
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().replace('\n', ' ').equalsIgnoreCase(text)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private void show(String step) throws Exception {
        Activity activity = top();
        StringBuilder out = new StringBuilder("\n=== after: " + step + "\n--- screen: " + activity.getClass().getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        Dialog dialog = dialogOf(activity);
        if (dialog != null) {
            out.append("--- dialog:\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        // The latest toast of the whole run is reported, so a single toast can appear under
        // several steps.
        if (ShadowToast.getTextOfLatestToast() != null) {
            out.append("--- latest toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        System.out.print(out);
        new File("target/screens").mkdirs();
        try (java.io.FileWriter log = new java.io.FileWriter("target/screens/host.log", true)) {
            log.write(out.toString());
        }
        View decor = activity.getWindow().getDecorView();
        // A window that has not been laid out has zero size, and then no screenshot is taken.
        if (decor.getWidth() > 0 && decor.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // For example, the third shot of a screen X is saved as 03-X.png.
            File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
            try (FileOutputStream png = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("--- screenshot: " + file.getPath());
            try (java.io.FileWriter log = new java.io.FileWriter("target/screens/host.log", true)) {
                log.write("--- screenshot: " + file.getPath() + "\n");
            }
        }
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                // getResourceEntryName throws for an id with no resource entry, such as one
                // generated in code, and such a view then gets no name.
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = "";
            }
        }
        // EditTexts, checkable views and Buttons are all TextViews, so they are tested before the
        // plain TextView case; an empty field shows its hint in parentheses.
        if (view instanceof EditText) {
            out.append("[field ").append(id).append("] ").append(((EditText) view).getText())
                    .append(((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null ? "(" + ((EditText) view).getHint() + ")" : "").append('\n');
        } else if (view instanceof Checkable && view instanceof TextView) {
            out.append("[").append(((Checkable) view).isChecked() ? "x" : " ").append("] ").append(id).append(' ').append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            out.append("[web page ").append(id).append("] ").append(((WebView) view).getUrl()).append('\n');
        } else if (view instanceof Button) {
            out.append("[button ").append(id).append("] ").append(((Button) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(id.isEmpty() ? "" : id + " ").append(((TextView) view).getText()).append('\n');
        } else if (!(view instanceof ViewGroup) && view.isClickable() && id.length() > 0) {
            out.append("[clickable ").append(id).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
