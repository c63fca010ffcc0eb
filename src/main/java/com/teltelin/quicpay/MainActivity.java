/*
 * Inflates activity_main as its entire content in onCreate; the activity keeps no state and has no
 * other behaviour.
 */
package com.teltelin.quicpay;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen: activity_main holds HomeFragment.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
