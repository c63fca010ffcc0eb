package com.teltelin.quicpay.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * HomeFragment's view model; the screen keeps no state in it.
 */
public class HomeViewModel extends ViewModel {
}
