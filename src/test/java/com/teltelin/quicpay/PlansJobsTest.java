/*
 * Checks that a plan picked on the browse screen fills the top-up amount and that recharging with
 * it charges the user. The top-up screen starts BrowsePlanActivity for a result. The test starts
 * that screen from the recorded intent, picks a plan, and feeds the result back with
 * receiveResult.
 */
package com.teltelin.quicpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.teltelin.quicpay.ui.activity.BrowsePlanActivity;
import com.teltelin.quicpay.ui.activity.PhoneRechargeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** On the top-up screen, browse the operator's plans, pick one, recharge with it. */
public class PlansJobsTest extends JobTest {

    @Test
    public void browsePlansPickOneAndRecharge() throws Exception {
        signIn();
        // The extras give the service, operator id and operator name the top-up screen is opened
        // with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneRechargeActivity.class);
        intent.putExtra("service_id", "2");
        intent.putExtra("selected_op_id", "21");
        intent.putExtra("selected_op_name", "Lumitel Topup");
        PhoneRechargeActivity topup = start(PhoneRechargeActivity.class, intent);
        ((EditText) topup.findViewById(R.id.mobile_number)).setText("79000001");
        topup.findViewById(R.id.see_Plans).performClick();

        // The browse intent is kept so the same request can be passed back with the result.
        ShadowActivity.IntentForResult browse = shadowOf(topup).getNextStartedActivityForResult();
        BrowsePlanActivity plans = start(BrowsePlanActivity.class, browse.intent);
        ViewPager pager = plans.findViewById(R.id.viewPager);
        waitFor("the plan types", () -> pager.getAdapter() != null);
        assertEquals("Voice", pager.getAdapter().getPageTitle(0));
        assertEquals("Data", pager.getAdapter().getPageTitle(1));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView voice = plans.findViewById(R.id.recyclerView);
        // The second Voice plan must cost 1500, and tapping it must set RESULT_OK.
        assertEquals("1500", ((TextView) voice.getChildAt(1).findViewById(R.id.price)).getText().toString());
        voice.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(plans).getResultCode());
        shadowOf(topup).receiveResult(browse.intent, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        assertEquals("1500", ((EditText) topup.findViewById(R.id.recharge_amount)).getText().toString());
        topup.submit(null);
        // The recharge of 1500 must take user 101's server balance from 50000 to 48500.00.
        waitFor("the recharge", () -> "48500.00".equals(server.state().user("101").optString("balance")));
    }
}
