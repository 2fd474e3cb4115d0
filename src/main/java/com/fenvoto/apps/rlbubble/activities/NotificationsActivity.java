/*
 * Screen with buttons that open the system's notification settings, either for this app or for the
 * system package. It uses the same toolbar inset padding and ad-or-padding setup as the other
 * settings screens, driven by the remove-ads preference. The system-settings button is looked up
 * and wired only on Android O and later, so below that its field stays null. onClick repeats that
 * version check before comparing the clicked view.
 */
package com.fenvoto.apps.rlbubble.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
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

import app.billing.AdInsetsListener;
import app.billing.NotificationsEventHandler;
import app.billing.PaddingInsetsListener;

public class NotificationsActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int NONE = 0;

    public Button appNotificationSettingsButton;
    public Button systemNotificationSettingsButton;
    public ImageView backArrow;
    public LinearLayout scrollView;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(SettingsHelper.getThemeResId(this));
        setContentView(R.layout.activity_notifications);

        toolbar = findViewById(R.id.toolbar);
        // These flags let the layout extend under the system bars, and the insets listener below
        // pads the toolbar's left, top and right while keeping the bottom at 0.
        toolbar.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        toolbar.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                toolbar.setPadding(insets.getSystemWindowInsetLeft(),
                        insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), 0);

                return insets;
            }
        });

        scrollView = findViewById(R.id.scroll_view);
        scrollView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        appNotificationSettingsButton = findViewById(R.id.app_notification_settings);
        appNotificationSettingsButton.setOnClickListener(this);

        // Below O this field stays null and gets no listener, so onClick can never match it on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            systemNotificationSettingsButton = findViewById(R.id.system_notification_settings);
            systemNotificationSettingsButton.setOnClickListener(this);
        }

        backArrow = findViewById(R.id.iv_arrow_back);
        backArrow.setOnClickListener(this);

        String sRemoveAds = getString(R.string.remove_ads_preference);
        // A missing key reads as 0, which means the banner is shown.
        int iRemoveAds = getSharedPreferences("RLBPreferences", Context.MODE_PRIVATE).getInt(sRemoveAds, 0);

        if (iRemoveAds == 0) {
            AdView adView = findViewById(R.id.adView);
            ProgressBar progressBar = findViewById(R.id.progress_bar);

            // NotificationsEventHandler.INSTANCE is passed as the listener for the end of Mobile
            // Ads initialization.
            MobileAds.initialize(this, NotificationsEventHandler.INSTANCE);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setOnApplyWindowInsetsListener(new AdInsetsListener(this, adView, progressBar));
        } else {
            FrameLayout frameLayout = findViewById(R.id.adViewLayout);
            // With ads removed, the container is hidden and the scroll view handles inset padding
            // through PaddingInsetsListener.
            frameLayout.setVisibility(View.GONE);

            scrollView.setOnApplyWindowInsetsListener(new PaddingInsetsListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == appNotificationSettingsButton) {
            final Intent intent;

            // ACTION_APP_NOTIFICATION_SETTINGS exists only from O onward. Older versions open the
            // app's details page instead, addressed by a "package:" URI.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
            } else {
                intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            }

            startActivity(intent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && v == systemNotificationSettingsButton) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // The package extra is "android", the platform's own package name, so this opens the
            // notification settings of the system package instead of this app's.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, "android");
            startActivity(intent);
        } else if (v == backArrow)
            finish();
    }
}
