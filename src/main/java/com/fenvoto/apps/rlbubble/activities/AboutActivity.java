/*
 * Builds the about screen: the stored theme is applied, the toolbar is padded for the system bars,
 * and the back arrow finishes the activity. The remove-ads preference then picks one of two
 * layouts. In one, a banner ad is loaded and the ad view takes the insets listener. In the other,
 * the ad area is hidden and the scroll view takes the listener instead.
 */
package com.fenvoto.apps.rlbubble.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import settings.SettingsHelper;

import com.fenvoto.apps.rlbubble.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.billing.AboutEventHandler;
import app.billing.ActivityInsetsListener;
import app.billing.AdInsetsListener;

/**
 * About screen with the same ad/no-ad layout handling as the other settings screens.
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    public ImageView backArrow;
    public LinearLayout scrollView;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set after super.onCreate but before setContentView, so the layout inflated
        // next is built with the stored theme rather than the manifest one.
        setTheme(SettingsHelper.getThemeResId(this));
        setContentView(R.layout.activity_about);

        toolbar = findViewById(R.id.toolbar);
        // These flags let the toolbar and the scroll view lay out behind the status and navigation
        // bars, which is why each needs an insets listener to keep its content clear of them.
        toolbar.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        toolbar.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Only the left, top and right insets go to the toolbar, and its bottom padding is
                // forced to 0, because the toolbar sits at the top of the screen.
                toolbar.setPadding(insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), 0);

                return insets;
            }
        });

        scrollView = findViewById(R.id.scroll_view);
        scrollView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        backArrow = findViewById(R.id.iv_arrow_back);
        backArrow.setOnClickListener(this);

        String sShowAds = getString(R.string.remove_ads_preference);
        // A value of 0, which is also the default, means ads are shown.
        int iShowAds = getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE).getInt(sShowAds, 0);

        // Any stored value other than 0 takes the no-ads branch.
        if (iShowAds == 0) {
            AdView adView = findViewById(R.id.adView);
            ProgressBar progressBar = findViewById(R.id.progress_bar);

            // The SDK is initialized before the first request is built and loaded.
            MobileAds.initialize(this, AboutEventHandler.instance);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setOnApplyWindowInsetsListener(new AdInsetsListener(this, adView, progressBar));
        } else {
            // GONE rather than INVISIBLE, so the ad container gives up its space in the layout.
            FrameLayout frameLayout = findViewById(R.id.adViewLayout);
            frameLayout.setVisibility(View.GONE);

            scrollView.setOnApplyWindowInsetsListener(new ActivityInsetsListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow registers this activity as its click listener, so the comparison is
        // a guard and no other view closes the screen.
        if (v == backArrow)
            finish();
    }
}
