/*
 * Supplies four transaction tabs for a ViewPager, each an AllTransactionsFragment given a filter
 * string: empty for the first tab, then "Recharge", "Transfer" and "Profit". getItem, getPageTitle
 * and getCount must change together, since both lookups return null for any position past 3.
 */
package com.teltelin.quicpay.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.teltelin.quicpay.R;
import com.teltelin.quicpay.ui.fragments.AllTransactionsFragment;

public class PackageTabAdapter extends FragmentStatePagerAdapter {

    Context ctx;
    TabLayout tabLayout;
    public PackageTabAdapter(Context ctx, FragmentManager fm, TabLayout tabLayout) {
        super(fm);
        this.ctx = ctx;
        this.tabLayout = tabLayout;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 passes an empty filter and its title is the wallet label.
        if (position == 0) {
            return new AllTransactionsFragment("");
        } else if (position == 1) {
            return new AllTransactionsFragment("Recharge");
        } else if (position == 2) {
            return new AllTransactionsFragment("Transfer");
        }
        else if (position == 3) {
            return new AllTransactionsFragment("Profit");
        }

        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
           // Titles come from string resources, so they follow the app's locale resources.
           return ctx.getResources().getString(R.string.lbl_only_wallet);
        } else if (position == 1) {
            return ctx.getResources().getString(R.string.lbl_recharge);
        } else if (position == 2) {
            return ctx.getResources().getString(R.string.lbl_Transfer);
        } else if (position == 3) {
            return ctx.getResources().getString(R.string.lbl_profit);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must match the positions handled in getItem and getPageTitle, which cover 0 to 3.
        return 4;
    }

}
