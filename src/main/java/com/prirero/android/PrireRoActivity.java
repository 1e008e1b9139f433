/*
 * A single FragmentActivity that reports to the AppHelper singleton. On create it marks that an
 * activity exists, and after each post-resume it hands AppHelper the support FragmentManager, so
 * callbacks waiting for a visible activity can run.
 */
package com.prirero.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.prirero.android.helpers.AppHelper;

public class PrireRoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.INSTANCE.setActivityExists(true);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppHelper.INSTANCE.notifyPostResume(getSupportFragmentManager());
    }
}
