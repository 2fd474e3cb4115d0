/*
 * Runs the main settings screen for a floating bubble. onCreate binds each control to its value in
 * the "RLBPreferences" file, attaches listeners that write changes back and ask
 * BubbleService.instance to refresh, show or hide, and then starts billing setup as its final
 * step. onResume and the accelerometer-rotation ContentObserver both call updateInfoCards, which
 * adds or removes the info cards at the top of scrollView. While the donate bottom sheet is open,
 * the bubble is hidden and the static isResumed flag is false. querySkuDetails and hideAds act on
 * this activity's billingClient and views, and onPause, onResume and the sheet callback all write
 * isResumed.
 */
package com.fenvoto.apps.rlbubble.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import helpers.DisableConfirmListener;
import helpers.DisableDeclineListener;
import helpers.DisableDialogCancelListener;
import helpers.GrantPermissionListener;
import helpers.PermissionDeclineListener;
import helpers.PermissionDialogCancelListener;
import helpers.SideChoiceListener;

import settings.SettingsHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.services.BubbleService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.util.ArrayList;
import java.util.List;

import billing.BillingServiceConnection;
import billing.BroadcastManager;
import billing.ProductId;
import billing.PurchasesReceiver;
import billing.SkuDetailsQuery;
import billing.SkuDetailsTimeout;

import app.billing.ActivityInsetsListener;
import app.billing.ConsumingTouchListener;
import app.billing.DelegatingClickListener;
import app.billing.MainEventHandler;
import app.billing.PaddingInsetsListener;
import app.billing.PassThroughTouchListener;
import app.billing.PurchaseAckListener;
import app.billing.RemoveAdsChecker;
import app.billing.SkuDetailsHandler;

import logging.BillingLogger;

import playbilling.BillingResult;
import playbilling.BillingResults;

import provider.RotationListProvider;

/**
 * Implements View.OnClickListener so that every button registered with setOnClickListener(this)
 * goes through the single onClick dispatcher, which tells the buttons apart by object identity.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Static, so one value is shared by every instance of this activity and can be read without a
     * reference to one. onPause sets it false, onResume sets it from the sheet state, and the
     * sheet callback sets it as the sheet opens or hides.
     */
    public static boolean isResumed = false;

    public Toolbar toolbar;
    public LinearLayout scrollView;

    public View backgroundColorView;
    public View iconColorView;

    public TextView sizeText;

    public LinearLayout huaweiInfoLayout;
    public ImageView huaweiInfoCloseButton;
    public View huaweiInfoDivider;

    public LinearLayout automaticRotationInfo;

    public SwitchCompat enableSwitch;
    public SeekBar sizeSeekBar;
    public LinearLayout sideButton;

    public TextView sideText;
    public SeekBar offsetSeekBar;

    public LinearLayout behaviorButton;

    public LinearLayout rotationModesButton;
    public TextView rotationModesText;

    public LinearLayout notificationsButton;

    public LinearLayout donateButton;
    public TextView donateDescText;
    public View donateDivider;

    public LinearLayout aboutButton;

    public View shadowView;
    public LinearLayout bottomSheet;
    public BottomSheetBehavior bottomSheetBehavior;

    public LinearLayout backgroundColorButton;
    public LinearLayout iconColorButton;

    public AdView adView;
    public FrameLayout adViewLayout;
    public ProgressBar progressBar;

    public TextView firstIapText, secondIapText, thirdIapText, fourthIapText, fifthIapText;

    /**
     * Assigned in onCreate from a BillingClientImpl. querySkuDetails casts it back to that type,
     * so it must hold that concrete class.
     */
    public BillingClient billingClient;

    /**
     * Holds only the overlay-permission dialog built in onResume. Keeping it lets a later onResume
     * skip building a second copy, or dismiss it once the permission has been granted.
     */
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Creates the shared RotationListProvider lazily with this activity as its argument. Later
        // activity creations reuse the existing instance.
        if (RotationListProvider.instance == null)
        {
            RotationListProvider.instance = new RotationListProvider(this);
        }

        // Must come before setContentView further down so that the inflated layout uses the chosen
        // theme.
        setTheme(SettingsHelper.getThemeResId(this));

        String firstUseKey = getResources().getString(R.string.first_use_preference);
        SharedPreferences mainPreferences = getSharedPreferences("RLBPreferences", MODE_PRIVATE);

        // Any stored value other than 1, including a missing key (read as 0), counts as a first
        // launch. The flag is written before WelcomeActivity starts so the welcome screen opens
        // only once, and this activity keeps setting itself up underneath it.
        int firstUse = mainPreferences.getInt(firstUseKey, 0);
        if (firstUse != 1)
        {
            SettingsHelper.putInt(this, getResources().getString(R.string.first_use_preference), 1);
            Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
            startActivity(welcomeIntent);
        }

        setContentView(R.layout.activity_main);
        // Watches the system auto-rotate setting so the info cards can follow it. rotationObserver
        // is a field initialised at construction, so it is already non-null here; onDestroy
        // unregisters it.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);

        huaweiInfoLayout = findViewById(R.id.item_huawei_info);
        huaweiInfoCloseButton = findViewById(R.id.item_huawei_info_close);
        huaweiInfoDivider = findViewById(R.id.item_huawei_info_divider);

        automaticRotationInfo = findViewById(R.id.item_automatic_rotation_info);

        // Removes the card and its divider only while they are still attached, so repeated taps
        // cannot fail. It then records the dismissal, which updateInfoCards reads to keep the card
        // removed. scrollView is assigned below, but before any click can arrive.
        huaweiInfoCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (huaweiInfoLayout.getParent() != null)
                {
                    scrollView.removeView(huaweiInfoLayout);
                }

                if (huaweiInfoDivider.getParent() != null)
                {
                    scrollView.removeView(huaweiInfoDivider);
                }

                SettingsHelper.putInt(MainActivity.this, getResources().getString(R.string.item_huawei_info_dismissed_preference), 1);
            }
        });

        toolbar = findViewById(R.id.toolbar);
        // These flags let the layout extend behind the system bars. The insets listener below
        // therefore pads the toolbar by the left, top and right insets, keeping its bottom padding
        // at 0.
        toolbar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        toolbar.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
        {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
            {
                toolbar.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), 0);
                return insets;
            }
        });

        scrollView = findViewById(R.id.scroll_view);
        scrollView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        backgroundColorButton = findViewById(R.id.btn_background_color);
        backgroundColorButton.setOnClickListener(this);
        backgroundColorView = findViewById(R.id.cv_background_color);

        String bubbleBackgroundColorKey = getResources().getString(R.string.background_color_preference);
        // A missing value means unset; -1 is opaque white. The default colour is written so later
        // reads of the preference find a value.
        if (!mainPreferences.contains(bubbleBackgroundColorKey))
        {
            SettingsHelper.putInt(this, getResources().getString(R.string.background_color_preference), getResources().getColor(R.color.default_bubble_background, getTheme()));
        }
        // Reads back with the same default used when the key was first written, so the swatch
        // matches the stored colour.
        backgroundColorView.setBackgroundColor(mainPreferences.getInt(getResources().getString(R.string.background_color_preference), getResources().getColor(R.color.default_bubble_background, getTheme())));

        iconColorButton = findViewById(R.id.btn_icon_color);
        iconColorButton.setOnClickListener(this);
        iconColorView = findViewById(R.id.cv_icon_color);

        String bubbleIconColorKey = getResources().getString(R.string.icon_color_preference);
        if (!mainPreferences.contains(bubbleIconColorKey))
        {
            SettingsHelper.putInt(this, getResources().getString(R.string.icon_color_preference), getResources().getColor(R.color.default_bubble_icon, getTheme()));
        }
        iconColorView.setBackgroundColor(mainPreferences.getInt(getResources().getString(R.string.icon_color_preference), getResources().getColor(R.color.default_bubble_icon, getTheme())));

        sizeText = findViewById(R.id.tv_size);
        sizeSeekBar = findViewById(R.id.sb_size);
        // While dragging, the label follows the raw progress. On release, the bar snaps to one of
        // three stops and the size index is stored. For example, a release at 60 falls in 25..74,
        // so the bar snaps to 50 and size 1 (medium) is saved.
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                updateSizeLabel(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // setProgress here fires onProgressChanged again, so the label always matches the
                // snapped position.
                if (seekBar.getProgress() < 25)
                {
                    seekBar.setProgress(0, true);
                    SettingsHelper.setSize(MainActivity.this, 0);
                }
                else if (seekBar.getProgress() < 75)
                {
                    seekBar.setProgress(50, true);
                    SettingsHelper.setSize(MainActivity.this, 1);
                }
                else
                {
                    seekBar.setProgress(100, true);
                    SettingsHelper.setSize(MainActivity.this, 2);
                }
            }
        });
        // Stored size: 0 small, 1 medium, 2 large
        String sizeKey = getResources().getString(R.string.size_preference);
        // Defaults to 1 (medium). Any stored value other than 0 or 2 also shows as the middle
        // stop, 50.
        int currentSize = mainPreferences.getInt(sizeKey, 1);
        int progressSize;
        if (currentSize == 0)
        {
            progressSize = 0;
        }
        else if (currentSize == 2)
        {
            progressSize = 100;
        }
        else
        {
            progressSize = 50;
        }
        sizeSeekBar.setProgress(progressSize);
        // Called explicitly because the change listener does not fire when the progress is already
        // at the value being set. Without this call, the label could stay empty for a medium size.
        updateSizeLabel(progressSize);

        enableSwitch = findViewById(R.id.sw_enable);
        // Nothing is written and the service is left alone unless overlay permission is granted.
        // Turning the switch on stores 1 and starts BubbleService. Turning it off either asks for
        // confirmation when settings permission exists, or else stores 0 and stops the service
        // directly.
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (Settings.canDrawOverlays(MainActivity.this))
                {
                    if (isChecked)
                    {
                        SettingsHelper.putInt(MainActivity.this, getResources().getString(R.string.enable_preference), 1);
                        startService(new Intent(MainActivity.this, BubbleService.class));
                    }
                    else
                    {
                        if (SettingsHelper.hasSettingsPermission(MainActivity.this))
                        {
                            AlertDialog.Builder disableDialogBuilder = new AlertDialog.Builder(MainActivity.this, (SettingsHelper.isDarkTheme(MainActivity.this) ? R.style.DarkAlertDialogTheme : R.style.LightAlertDialogTheme));
                            disableDialogBuilder.setTitle(getResources().getString(R.string.disable_dialog));
                            disableDialogBuilder.setMessage(getResources().getString(R.string.disable_dialog_desc));

                            // The confirm handler gets rotationModesText, and the decline and
                            // cancel handlers get enableSwitch, so each can update those views
                            // from outside this method.
                            disableDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DisableConfirmListener(MainActivity.this, rotationModesText));
                            disableDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DisableDeclineListener(enableSwitch));

                            disableDialogBuilder.setOnCancelListener(new DisableDialogCancelListener(enableSwitch));
                            disableDialogBuilder.show();
                        }
                        else
                        {
                            SettingsHelper.putInt(MainActivity.this, getResources().getString(R.string.enable_preference), 0);
                            stopService(new Intent(MainActivity.this, BubbleService.class));
                        }
                    }
                }
            }
        });
        // The switch starts checked only when overlay permission is granted and the stored flag is
        // 1. Because the listener above is already attached, a change of state here runs it, and
        // an enabled bubble leads to startService during onCreate.
        boolean bubbleIsEnabled = false;
        if (Settings.canDrawOverlays(this))
        {
            String appEnabledKey = getResources().getString(R.string.enable_preference);
            int appEnabled = mainPreferences.getInt(appEnabledKey, 0);
            if (appEnabled == 1)
            {
                bubbleIsEnabled = true;
            }
        }
        enableSwitch.setChecked(bubbleIsEnabled);

        sideButton = findViewById(R.id.btn_side);

        sideText = findViewById(R.id.tv_side);
        offsetSeekBar = findViewById(R.id.sb_offset);

        // Registered before the initial setText below, so the starting side already dims the
        // offset bar for center. For center, the bar is drawn at half opacity and a consuming
        // touch listener blocks dragging; for any other side, touches pass through again.
        sideText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.toString().equals(getString(R.string.center)))
                {
                    offsetSeekBar.setAlpha(0.5f);
                    offsetSeekBar.setOnTouchListener(ConsumingTouchListener.INSTANCE);
                }
                else
                {
                    offsetSeekBar.setAlpha(1.0f);
                    offsetSeekBar.setOnTouchListener(PassThroughTouchListener.INSTANCE);
                }
            }
        });

        String sideKey = getResources().getString(R.string.side_preference);
        // Index order 0 left, 1 top, 2 right, 3 bottom, 4 center matches the items array in
        // onClick, so the stored index also preselects the dialog entry. Any other value leaves
        // sideText unchanged.
        int side = mainPreferences.getInt(sideKey, 0);
        switch (side)
        {
            case 0:
                sideText.setText(getResources().getString(R.string.left));
                break;
            case 1:
                sideText.setText(getResources().getString(R.string.top));
                break;
            case 2:
                sideText.setText(getResources().getString(R.string.right));
                break;
            case 3:
                sideText.setText(getResources().getString(R.string.bottom));
                break;
            case 4:
                sideText.setText(getResources().getString(R.string.center));
                break;
        }
        sideButton.setOnClickListener(this);

        // Stores the offset as a fraction on every change, including the programmatic setProgress
        // below, then asks a running bubble to redraw. For example, progress 35 is stored as
        // 0.35f.
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                String offsetKey = getResources().getString(R.string.offset_preference);

                SharedPreferences.Editor offsetEditor = getSharedPreferences("RLBPreferences", MODE_PRIVATE).edit();
                offsetEditor.putFloat(offsetKey, (float) progress / 100);
                offsetEditor.apply();

                if (BubbleService.instance != null)
                {
                    BubbleService.instance.refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // Converts the fraction back to progress, rounding to undo float error. For example, 0.35f
        // times 100 rounds to 35.
        int offset = Math.round(mainPreferences.getFloat(getResources().getString(R.string.offset_preference), 0.0f) * 100);
        offsetSeekBar.setProgress(offset);

        behaviorButton = findViewById(R.id.btn_behavior);
        behaviorButton.setOnClickListener(this);

        rotationModesButton = findViewById(R.id.btn_rotation_modes);
        rotationModesButton.setOnClickListener(this);
        rotationModesText = findViewById(R.id.tv_rotation_modes);

        notificationsButton = findViewById(R.id.btn_notifications);
        notificationsButton.setOnClickListener(this);

        donateButton = findViewById(R.id.btn_donate);
        donateDescText = findViewById(R.id.tv_donate_desc);
        donateDivider = findViewById(R.id.donate_divider);

        bottomSheet = findViewById(R.id.bottom_sheet);
        // Makes the sheet consume taps so that touches inside it do not reach shadowView
        // underneath.
        bottomSheet.setClickable(true);

        shadowView = findViewById(R.id.v_shadow);
        shadowView.setOnClickListener(new DelegatingClickListener(this));
        // The shadow starts invisible and does not take clicks. The sheet callback turns it on as
        // the sheet opens.
        shadowView.setClickable(false);
        shadowView.setAlpha(0.0f);

        // Performs the same checks as BottomSheetBehavior.from: throws unless the sheet is a
        // CoordinatorLayout child with a BottomSheetBehavior attached.
        ViewGroup.LayoutParams bottomSheetLayoutParams = bottomSheet.getLayoutParams();
        if (!(bottomSheetLayoutParams instanceof CoordinatorLayout.LayoutParams))
        {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior bottomSheetBehaviorTemp = ((CoordinatorLayout.LayoutParams) bottomSheetLayoutParams).getBehavior();
        if (!(bottomSheetBehaviorTemp instanceof BottomSheetBehavior))
        {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }

        bottomSheetBehavior = (BottomSheetBehavior) bottomSheetBehaviorTemp;
        // With a peek height of 0 and collapsing skipped, the sheet is only ever hidden or
        // expanded. It starts hidden.
        bottomSheetBehavior.setPeekHeight(0);
        bottomSheetBehavior.setSkipCollapsed(true);
        bottomSheetBehavior.setHideable(true);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onSlide(View bottomSheet, float slideOffset)
            {
                // Fades the shadow in step with how far the sheet has slid open.
                shadowView.setAlpha(slideOffset);
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState)
            {
                // Once the sheet is fully hidden, the shadow stops taking clicks, the screen
                // counts as resumed, and the bubble is shown again. Any other state (dragging,
                // settling, expanded) hides the bubble and clears isResumed.
                if (newState == BottomSheetBehavior.STATE_HIDDEN)
                {
                    shadowView.setClickable(false);
                    isResumed = true;

                    if (BubbleService.instance != null)
                    {
                        BubbleService.instance.show(null);
                    }
                }
                else
                {
                    shadowView.setClickable(true);
                    isResumed = false;

                    if (BubbleService.instance != null)
                    {
                        BubbleService.instance.hide();
                    }
                }
            }
        };
        // addBottomSheetCallback skips a callback that is already registered.
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);

        firstIapText = findViewById(R.id.tv_first_iap);
        secondIapText = findViewById(R.id.tv_second_iap);
        thirdIapText = findViewById(R.id.tv_third_iap);
        fourthIapText = findViewById(R.id.tv_fourth_iap);
        fifthIapText = findViewById(R.id.tv_fifth_iap);

        donateButton.setOnClickListener(this);

        aboutButton = findViewById(R.id.btn_about);
        aboutButton.setOnClickListener(this);

        adView = findViewById(R.id.adView);
        adViewLayout = findViewById(R.id.adViewLayout);
        progressBar = findViewById(R.id.progress_bar);

        String removeAdsKey = getString(R.string.remove_ads_preference);
        // A stored 1 means ads were removed. Then the ad layout, donate button and divider are
        // hidden, and scrollView takes over the insets handling that adView does otherwise.
        int removeAds = mainPreferences.getInt(removeAdsKey, 0);

        if (removeAds == 0)
        {
            MobileAds.initialize(this, MainEventHandler.INSTANCE);

            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);

            // Insets handling is attached to adView only when ads are shown.
            adView.setOnApplyWindowInsetsListener(new PaddingInsetsListener(this));
        }
        else
        {
            scrollView.setOnApplyWindowInsetsListener(new ActivityInsetsListener(this));
            adViewLayout.setVisibility(View.GONE);
            donateButton.setVisibility(View.GONE);
            donateDivider.setVisibility(View.GONE);
        }

        // Passed into the client constructor to receive purchase updates.
        PurchaseAckListener purchaseUpdatedListener = new PurchaseAckListener(this);
        BillingClientImpl billingClientImpl = new BillingClientImpl(null, true, this, purchaseUpdatedListener);
        billingClient = billingClientImpl;

        // Receives the connection result once: either through onResponse at the end of this
        // method, or through the BillingServiceConnection when binding succeeds.
        RemoveAdsChecker removeAdsStateListener = new RemoveAdsChecker(this);

        // Connection state: 0 disconnected, 1 connecting, 3 closed
        BillingResult connectionStatus;
        if (billingClientImpl.isReady())
        {
            BillingLogger.info("BillingClient", "Service connection is valid. No need to re-initialize.");
            connectionStatus = BillingResults.OK;
        }
        else if (billingClientImpl.connectionState == 1)
        {
            BillingLogger.warn("BillingClient", "Client is already in the process of connecting to billing service.");
            connectionStatus = BillingResults.ALREADY_CONNECTING;
        }
        else if (billingClientImpl.connectionState == 3)
        {
            BillingLogger.warn("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
            connectionStatus = BillingResults.SERVICE_DISCONNECTED;
        }
        else
        {
            // Marked as connecting before binding, so a second setup attempt reports
            // ALREADY_CONNECTING. Every failure path resets this to 0 further down.
            billingClientImpl.connectionState = 1;

            BroadcastManager broadcastManager = billingClientImpl.broadcastManager;
            PurchasesReceiver purchasesReceiver = broadcastManager.receiver;
            Context receiverContext = broadcastManager.context;
            IntentFilter purchasesFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            // The registered flag keeps the purchases receiver from being registered twice with
            // the context.
            if (!purchasesReceiver.registered)
            {
                receiverContext.registerReceiver(purchasesReceiver.manager.receiver, purchasesFilter);
                purchasesReceiver.registered = true;
            }

            BillingLogger.info("BillingClient", "Starting in-app billing setup.");
            billingClientImpl.serviceConnection = new BillingServiceConnection(billingClientImpl, removeAdsStateListener);

            Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            billingIntent.setPackage("com.android.vending");
            // Looks for the billing service in the store package. Only the first match is used.
            List<ResolveInfo> billingServices = billingClientImpl.applicationContext.getPackageManager().queryIntentServices(billingIntent, 0);
            if (billingServices != null && !billingServices.isEmpty())
            {
                ServiceInfo serviceInfo = billingServices.get(0).serviceInfo;
                if (serviceInfo != null)
                {
                    String packageName = serviceInfo.packageName;
                    String serviceName = serviceInfo.name;
                    String failureMessage;
                    // Binds only when the match belongs to the expected package and has a class
                    // name, using an explicit component so the intent cannot resolve elsewhere.
                    if ("com.android.vending".equals(packageName) && serviceName != null)
                    {
                        ComponentName componentName = new ComponentName(packageName, serviceName);
                        Intent bindIntent = new Intent(billingIntent);
                        bindIntent.setComponent(componentName);
                        // Passes the client's libraryVersion to the service as an extra.
                        bindIntent.putExtra("playBillingLibraryVersion", billingClientImpl.libraryVersion);
                        if (billingClientImpl.applicationContext.bindService(bindIntent, billingClientImpl.serviceConnection, Context.BIND_AUTO_CREATE))
                        {
                            BillingLogger.info("BillingClient", "Service was bonded successfully.");
                            // A successful bind ends onCreate right here, without calling
                            // onResponse; removeAdsStateListener was handed to the
                            // BillingServiceConnection instead. Any step added after the billing
                            // block would be skipped whenever binding succeeds, so this block must
                            // stay last.
                            return;
                        }
                        failureMessage = "Connection to Billing service is blocked.";
                    }
                    else
                    {
                        failureMessage = "The device doesn't have valid Play Store.";
                    }
                    // After the warning, control falls through to the unavailable path. An empty
                    // result or a null serviceInfo reaches that path without any warning.
                    BillingLogger.warn("BillingClient", failureMessage);
                }
            }

            billingClientImpl.connectionState = 0;
            BillingLogger.info("BillingClient", "Billing service unavailable on device.");
            connectionStatus = BillingResults.BILLING_UNAVAILABLE;
        }
        // Reached by each path that does not return early: already ready, already connecting,
        // closed, or unavailable.
        removeAdsStateListener.onResponse(connectionStatus);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Clears the flag and hides the bubble while the activity is in the background. The bubble
        // is touched only when overlay permission exists.
        isResumed = false;
        if (Settings.canDrawOverlays(this))
        {
            if (BubbleService.instance != null)
            {
                BubbleService.instance.hide();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, because settings such as auto-rotate or the dismissal flags may
        // have changed while the activity was away.
        updateInfoCards();

        if (Settings.canDrawOverlays(this))
        {
            // Permission is now granted, so any permission dialog still on screen is closed.
            if ((dialog != null) && (dialog.isShowing()))
            {
                dialog.dismiss();
            }

            if (BubbleService.instance != null)
            {
                // Hides the bubble first, then shows it only when the donate sheet is closed. The
                // bubble therefore ends up visible only when the sheet is hidden.
                BubbleService.instance.hide();
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN)
                {
                    BubbleService.instance.show(null);
                }
            }
        }
        else
        {
            // Builds the permission dialog only when none is showing, so repeated resumes do not
            // stack dialogs. Its buttons and cancel handler receive this activity.
            if ((dialog == null) || (!dialog.isShowing()))
            {
                AlertDialog.Builder overlaysPermissionDialogBuilder = new AlertDialog.Builder(this, (SettingsHelper.isDarkTheme(this) ? R.style.DarkAlertDialogTheme : R.style.LightAlertDialogTheme));

                overlaysPermissionDialogBuilder.setTitle(getResources().getString(R.string.missing_permission));
                overlaysPermissionDialogBuilder.setMessage(getResources().getString(R.string.overlays_permission_dialog_desc));
                overlaysPermissionDialogBuilder.setPositiveButton(getResources().getString(R.string.give_permission), new GrantPermissionListener(this));
                overlaysPermissionDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new PermissionDeclineListener(this));

                overlaysPermissionDialogBuilder.setCancelable(true);
                overlaysPermissionDialogBuilder.setOnCancelListener(new PermissionDialogCancelListener(this));

                dialog = overlaysPermissionDialogBuilder.create();
                dialog.show();
            }
        }

        // Recomputed on each resume so the label reflects whether settings permission has been
        // granted since the last visit.
        if (!SettingsHelper.hasSettingsPermission(this))
        {
            rotationModesText.setText(getResources().getString(R.string.missing_permission));
        }
        else
        {
            rotationModesText.setText(getResources().getString(R.string.rotation_mode_short_desc));
        }

        // Set last, after the bubble and labels have been updated, and only while the donate
        // sheet is hidden.
        isResumed = bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN;
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onCreate, so the observer stops calling updateInfoCards
        // once the activity is gone.
        getContentResolver().unregisterContentObserver(rotationObserver);
        super.onDestroy();
    }

    /**
     * Keeps the info cards in line with device state and the stored dismissal flags. Each removal
     * checks getParent first, so calls can repeat safely. huaweiInfoLayout stays only when
     * Build.MODEL equals the string resource and the card has not been dismissed. The rotation
     * card is removed while attached if auto-rotate is off or the card was dismissed, and is
     * re-added while detached if auto-rotate is on and it was not dismissed.
     */
    public final void updateInfoCards()
    {
        // Compares the device model string with the string resource.
        if (Build.MODEL.equals(getResources().getString(R.string.huawei_manufacturer)))
        {
            String dismissedHuaweiWarning = getResources().getString(R.string.item_huawei_info_dismissed_preference);
            SharedPreferences mainPreferences = getSharedPreferences("RLBPreferences", MODE_PRIVATE);

            if (mainPreferences.getInt(dismissedHuaweiWarning, 0) == 1)
            {
                if (huaweiInfoLayout.getParent() != null)
                {
                    scrollView.removeView(huaweiInfoLayout);
                }

                if (huaweiInfoDivider.getParent() != null)
                {
                    scrollView.removeView(huaweiInfoDivider);
                }
            }
        }
        else
        {
            if (huaweiInfoLayout.getParent() != null)
            {
                scrollView.removeView(huaweiInfoLayout);
            }

            if (huaweiInfoDivider.getParent() != null)
            {
                scrollView.removeView(huaweiInfoDivider);
            }
        }

        if (automaticRotationInfo.getParent() != null)
        {
            // A missing setting reads as 0, which counts as auto-rotate off. The early returns
            // skip the re-add check, which could not apply to a card that was just removed.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1)
            {
                scrollView.removeView(automaticRotationInfo);
                return;
            }

            String dismissedAutomaticRotationInfo = getResources().getString(R.string.item_automatic_rotation_dismissed_preference);
            SharedPreferences mainPreferences = getSharedPreferences("RLBPreferences", MODE_PRIVATE);

            if (mainPreferences.getInt(dismissedAutomaticRotationInfo, 0) == 1)
            {
                scrollView.removeView(automaticRotationInfo);
                return;
            }
        }

        if (automaticRotationInfo.getParent() == null && Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1)
        {
            String dismissedInfo = getResources().getString(R.string.item_automatic_rotation_dismissed_preference);
            SharedPreferences mainPrefs = getSharedPreferences("RLBPreferences", MODE_PRIVATE);
            if (mainPrefs.getInt(dismissedInfo, 0) == 0)
            {
                // Place below the Huawei card (and its divider) when that card is shown
                scrollView.addView(automaticRotationInfo, ((scrollView.getChildAt(0) == huaweiInfoLayout) ? 2 : 0));
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Views are matched by identity against the fields set in onCreate. A view that matches
        // none of them does nothing.
        Intent intent;
        if (view == backgroundColorButton)
        {
            showColorPicker(getResources().getString(R.string.bubble_color), true);
        }
        else if (view == iconColorButton)
        {
            showColorPicker(getResources().getString(R.string.icon_color), false);
        }
        else if (view == sideButton)
        {
            String sideKey = getResources().getString(R.string.side_preference);
            int side = getSharedPreferences("RLBPreferences", MODE_PRIVATE).getInt(sideKey, 0);

            // Same order as the side index used in onCreate, so the stored side preselects the
            // matching entry. SideChoiceListener receives sideText and items; if it sets sideText,
            // the TextWatcher from onCreate updates the offset bar.
            CharSequence[] items = {getResources().getString(R.string.left), getResources().getString(R.string.top), getResources().getString(R.string.right), getResources().getString(R.string.bottom), getResources().getString(R.string.center)};

            AlertDialog.Builder sideDialogBuilder = new AlertDialog.Builder(this, (SettingsHelper.isDarkTheme(this) ? R.style.DarkAlertDialogTheme : R.style.LightAlertDialogTheme));
            sideDialogBuilder.setTitle(getResources().getString(R.string.side_popup_desc));
            sideDialogBuilder.setSingleChoiceItems(items, side, new SideChoiceListener(this, sideText, items));
            sideDialogBuilder.show();
        }
        else if (view == behaviorButton)
        {
            intent = new Intent(this, BehaviorActivity.class);
            startActivity(intent);
        }
        else if (view == rotationModesButton)
        {
            intent = new Intent(this, RotationModeActivity.class);
            startActivity(intent);
        }
        else if (view == notificationsButton)
        {
            intent = new Intent(this, NotificationsActivity.class);
            startActivity(intent);
        }
        else if (view == donateButton)
        {
            // Opening the sheet fires its callback, which hides the bubble and makes the shadow
            // clickable.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        else if (view == aboutButton)
        {
            intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Uses the same thresholds as the snapping in onStopTrackingTouch. For example, 74 reads
     * medium while dragging and snaps to 50 on release.
     */
    public final void updateSizeLabel(int progress)
    {
        if (progress < 25)
        {
            sizeText.setText(getResources().getString(R.string.small));
        }
        else if (progress < 75)
        {
            sizeText.setText(getResources().getString(R.string.medium));
        }
        else
        {
            sizeText.setText(getResources().getString(R.string.large));
        }
    }

    /**
     * new Handler() binds to the looper of the thread that builds the activity, the main thread,
     * so onChange can safely touch views in updateInfoCards.
     */
    public ContentObserver rotationObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            updateInfoCards();
        }
    };

    public final void showColorPicker(String title, boolean isBackground)
    {
        // Gives the picker a separate preference name for background and icon, so each picker
        // keeps its own state.
        String preferenceName = getResources().getString(isBackground ? R.string.background_color_preference : R.string.icon_color_preference);

        ColorPickerDialog.Builder colorPickerDialogBuilder = new ColorPickerDialog.Builder(this, (SettingsHelper.isDarkTheme(this) ? R.style.DarkAlertDialogTheme : R.style.LightAlertDialogTheme));
        colorPickerDialogBuilder.setTitle(title);
        ColorPickerView colorPickerView = colorPickerDialogBuilder.getColorPickerView();
        if (colorPickerView != null)
        {
            colorPickerView.setPreferenceName(preferenceName);
        }

        String confirm = getResources().getString(R.string.confirm);
        ColorEnvelopeListener colorListener = new ColorEnvelopeListener()
        {
            @Override
            public void onColorSelected(ColorEnvelope envelope, boolean fromUser)
            {
                // isBackground, captured from the call, chooses which swatch and which stored key
                // get the picked colour. A running bubble is then refreshed with it.
                if (isBackground)
                {
                    backgroundColorView.setBackgroundColor(envelope.getColor());
                    SettingsHelper.putInt(MainActivity.this, getResources().getString(R.string.background_color_preference), envelope.getColor());
                }
                else
                {
                    iconColorView.setBackgroundColor(envelope.getColor());
                    SettingsHelper.putInt(MainActivity.this, getResources().getString(R.string.icon_color_preference), envelope.getColor());
                }

                if (BubbleService.instance != null)
                {
                    BubbleService.instance.refresh();
                }
            }
        };
        colorPickerDialogBuilder.setPositiveButton(confirm, colorListener);

        String cancel = getResources().getString(R.string.cancel);
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        };
        colorPickerDialogBuilder.setNegativeButton(cancel, cancelListener);

        colorPickerDialogBuilder.show();
    }

    /**
     * Queries the price of one in-app product and reports it to a SkuDetailsHandler that updates
     * priceText. The amount is wrapped in a one-element list and copied. An empty amount throws
     * IllegalArgumentException once the client is ready. A client that is not ready reports
     * SERVICE_DISCONNECTED straight to the handler.
     */
    public static void querySkuDetails(MainActivity activity, String amount, TextView priceText, boolean showDescription)
    {
        List<String> skuList = new ArrayList<>();
        skuList.add(amount);
        List<String> skus = new ArrayList<>(skuList);

        SkuDetailsHandler skuDetailsResponseListener = new SkuDetailsHandler(activity, priceText, showDescription);
        BillingClientImpl billingClientImpl = (BillingClientImpl) activity.billingClient;

        BillingResult queryStatus;
        if (!billingClientImpl.isReady())
        {
            queryStatus = BillingResults.SERVICE_DISCONNECTED;
        }
        else if (TextUtils.isEmpty("inapp"))
        {
            BillingLogger.warn("BillingClient", "Please fix the input params. SKU type can't be empty.");
            queryStatus = BillingResults.DEVELOPER_ERROR;
        }
        else
        {
            List<ProductId> productIds = new ArrayList<>();
            for (String sku : skus)
            {
                if (TextUtils.isEmpty(sku))
                {
                    throw new IllegalArgumentException("SKU must be set.");
                }
                productIds.add(new ProductId(sku));
            }

            // A pending query reports its result through the listener itself
            if (billingClientImpl.executeAsync(new SkuDetailsQuery(billingClientImpl, "inapp", productIds, skuDetailsResponseListener), 30000L, new SkuDetailsTimeout(skuDetailsResponseListener), billingClientImpl.getUiThreadHandler()) != null)
            {
                return;
            }
            // A null return means nothing was scheduled, so the status from getUnscheduledResult()
            // is passed straight to the listener with no details.
            queryStatus = billingClientImpl.getUnscheduledResult();
        }
        // Each path that schedules nothing passes its status with null details, so the handler
        // must accept a null list.
        skuDetailsResponseListener.updateSkuPrices(queryStatus, null);
    }

    /**
     * Hides the ad area and donate entry right away, and stores the flag so that later onCreate
     * calls take the branch that hides them from the start.
     */
    public final void hideAds()
    {
        adViewLayout.setVisibility(View.GONE);
        donateButton.setVisibility(View.GONE);
        donateDivider.setVisibility(View.GONE);

        SettingsHelper.putInt(this, getString(R.string.remove_ads_preference), 1);
    }
}
