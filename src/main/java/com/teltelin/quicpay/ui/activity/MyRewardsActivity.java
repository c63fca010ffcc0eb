/*
 * Shows the details of one reward, taken entirely from the launching Intent. onCreate sets the
 * layout and status bar colour, then inIt binds the views and fills them from string extras,
 * loading the banner image through CommomUtil. The crypto, preferences and database helpers are
 * created here but no data is read from them.
 */
package com.teltelin.quicpay.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.teltelin.quicpay.R;
import com.teltelin.quicpay.appUtils.DatabaseHandler;
import com.teltelin.quicpay.appUtils.MCrypt;
import com.teltelin.quicpay.ui.tools.CommomUtil;
import com.teltelin.quicpay.ui.tools.MyPreferences;

public class MyRewardsActivity extends AppCompatActivity {

    TextView reward_title,
            reward_type,
            reward_for,
            target_amount,
            reward_benifits,
            tnc;
    ImageView reward_banner;
    MCrypt mCrypt;
    DatabaseHandler db;
    private MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_rewards);

        Window window = this.getWindow();
        // The status bar colour set below only takes effect when the window draws system bar
        // backgrounds and the translucent status flag is cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        inIt();
    }

    private void inIt() {
        mCrypt = new MCrypt(getApplicationContext());
        myPreferences = new MyPreferences(this);
        db = new DatabaseHandler(getApplicationContext());

        reward_banner = findViewById(R.id.banner);
        reward_title = findViewById(R.id.reward_title);
        reward_for = findViewById(R.id.reward_for);
        target_amount = findViewById(R.id.target_amount);
        reward_type = findViewById(R.id.reward_type);
        reward_benifits = findViewById(R.id.reward_benifits);
        tnc = findViewById(R.id.tnc);
        // Each extra is read by key; a missing extra comes back as null, which the concatenations
        // below render as text, e.g. "Target Amount : null".
        if (getIntent() != null) {
            CommomUtil.LoadImageWithPicasso(this,reward_banner, getIntent().getStringExtra("reward_banner"));
            reward_title.setText(getIntent().getStringExtra("reward_title"));
            // Combines two extras into one sentence, e.g. reward_for "Recharge" and reward_service
            // "Mobile" give "Reward for Recharge Under Mobile Service".
            reward_for.setText("Reward for " + getIntent().getStringExtra("reward_for") +
                    " Under " + getIntent().getStringExtra("reward_service") + " Service");
            target_amount.setText("Target Amount : " + getIntent().getStringExtra("target_amount"));
            reward_type.setText("Reward Type : " + getIntent().getStringExtra("reward_type"));
            reward_benifits.setText("Reward Benefits : " + getIntent().getStringExtra("reward_benefits"));
            tnc.setText("Terms and Conditions : " + getIntent().getStringExtra("reward_tnc"));
        }
    }

    /**
     * Closes the screen; it takes the tapped View so it matches the signature of a click handler.
     */
    public void backPress(View view) {
        finish();
    }

}
