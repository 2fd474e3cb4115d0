package com.fenvoto.apps.rlbubble.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.fenvoto.apps.rlbubble.R;
import com.fenvoto.apps.rlbubble.activities.MainActivity;
import com.fenvoto.apps.rlbubble.receivers.LockEventReceiver;
import com.fenvoto.apps.rlbubble.views.RotationModeImageView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Holds the rotation bubble in an overlay window while it runs in the foreground. The bubble
 * offers the orientation the device was turned to, and a tap applies it through an invisible
 * overlay window whose screenOrientation the system follows.
 */
public class BubbleService extends Service {

    public static BubbleService instance;

    /**
     * Screen orientations by display rotation (Surface.ROTATION_0 to ROTATION_270) on a device
     * whose natural orientation is portrait.
     */
    private static final int[] ORIENTATIONS = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE};

    public WindowManager windowManager;
    public FloatingActionButton bubble;
    private WindowManager.LayoutParams bubbleParams;
    private View rotationView;
    public WindowManager.LayoutParams rotationParams;
    public OrientationEventListener orientationListener;

    private final LockEventReceiver lockEventReceiver = new LockEventReceiver();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // The settings screen's preview stays while that screen is resumed; its onPause hides
            // the bubble.
            if (!MainActivity.isResumed) hide();
        }
    };

    private Integer offeredOrientation;
    // The orientation the bubble or the lock receiver last applied, restored for LOCKED_ROTATION
    private int lockedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private int deviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private RotationModeImageView.RotationMode appMode = RotationModeImageView.RotationMode.LOCKED_ROTATION;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("bubble",
                    getString(R.string.bubble_notification_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        startForeground(1, new NotificationCompat.Builder(this, "bubble")
                .setSmallIcon(R.drawable.ic_screen_rotation_left)
                .setContentText(getString(R.string.bubble_notification_text))
                .setOngoing(true)
                .build());

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        bubble = new FloatingActionButton(new ContextThemeWrapper(this, R.style.AppTheme));
        bubble.setImageResource(R.drawable.ic_screen_rotation_left);
        bubble.setScaleType(ImageView.ScaleType.CENTER);
        bubble.setVisibility(View.GONE);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vibration = getSharedPreferences("RLBPreferences", MODE_PRIVATE)
                        .getInt(getString(R.string.vibration_duration_preference), 0);
                if (vibration > 0) {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(vibration, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(vibration);
                    }
                }
                // The preview offers no orientation and only hides.
                if (offeredOrientation != null) applyRotation(offeredOrientation);
                hide();
            }
        });
        bubbleParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        bubbleParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(bubble, bubbleParams);

        // A 0x0 window that takes no touches; the system turns the screen to its screenOrientation.
        rotationView = new View(this);
        rotationParams = new WindowManager.LayoutParams(0, 0, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(rotationView, rotationParams);

        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degrees) {
                // Degrees turn clockwise from portrait, while display rotations count the other
                // way: 90 degrees is reverse landscape and 270 landscape.
                if (degrees != ORIENTATION_UNKNOWN) onDeviceTurned(ORIENTATIONS[(4 - (degrees + 45) / 90 % 4) % 4]);
            }
        };
        orientationListener.enable();

        registerReceiver(lockEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        refresh();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The position is in pixels of the screen, whose width and height swap on rotation.
        refresh();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(lockEventReceiver);
        orientationListener.disable();
        handler.removeCallbacks(hideRunnable);
        windowManager.removeView(bubble);
        windowManager.removeView(rotationView);
        stopForeground(true);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Applies the stored colours, size, side, offset and keyboard behaviour to the bubble.
     */
    public void refresh() {
        SharedPreferences preferences = getSharedPreferences("RLBPreferences", MODE_PRIVATE);
        bubble.setBackgroundTintList(ColorStateList.valueOf(preferences.getInt(getString(R.string.background_color_preference),
                getResources().getColor(R.color.default_bubble_background, getTheme()))));
        bubble.setImageTintList(ColorStateList.valueOf(preferences.getInt(getString(R.string.icon_color_preference),
                getResources().getColor(R.color.default_bubble_icon, getTheme()))));

        // 0 small, 2 large, anything else medium, as the main screen reads it
        int sizePreference = preferences.getInt(getString(R.string.size_preference), 1);
        int size = Math.round((sizePreference == 0 ? 40 : sizePreference == 2 ? 72 : 56) * getResources().getDisplayMetrics().density);
        bubble.setCustomSize(size);

        // The offset runs from 0 at the start of the side to 1 at its end; center ignores it.
        float offset = preferences.getFloat(getString(R.string.offset_preference), 0.0f);
        int width = getResources().getDisplayMetrics().widthPixels - size;
        int height = getResources().getDisplayMetrics().heightPixels - size;
        switch (preferences.getInt(getString(R.string.side_preference), 0)) {
            case 1:
                bubbleParams.x = Math.round(offset * width);
                bubbleParams.y = 0;
                break;
            case 2:
                bubbleParams.x = width;
                bubbleParams.y = Math.round(offset * height);
                break;
            case 3:
                bubbleParams.x = Math.round(offset * width);
                bubbleParams.y = height;
                break;
            case 4:
                bubbleParams.x = width / 2;
                bubbleParams.y = height / 2;
                break;
            default:
                bubbleParams.x = 0;
                bubbleParams.y = Math.round(offset * height);
                break;
        }

        // With the input method flag on a window that is not focusable, the window lies below the
        // keyboard.
        bubbleParams.flags = preferences.getInt(getString(R.string.hide_behind_keyboard_preference), 0) == 1
                ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                : WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager.updateViewLayout(bubble, bubbleParams);
    }

    /**
     * Shows the bubble offering the given ActivityInfo screen orientation (null offers none) and
     * hides it after the stored duration.
     */
    public void show(Integer orientation) {
        offeredOrientation = orientation;
        handler.removeCallbacks(hideRunnable);
        bubble.setVisibility(View.VISIBLE);
        int duration = getSharedPreferences("RLBPreferences", MODE_PRIVATE).getInt(getString(R.string.duration_preference), 10);
        handler.postDelayed(hideRunnable, duration * 1000L);
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        bubble.setVisibility(View.GONE);
    }

    public void applyRotation(int orientation) {
        lockedOrientation = orientation;
        rotationParams.screenOrientation = orientation;
        windowManager.updateViewLayout(rotationView, rotationParams);
    }

    /**
     * Takes the mode of the app in front. LOCKED_ROTATION returns the screen to the bubble's last
     * orientation; the other modes hold their orientation and the sensor offers no bubble.
     */
    public void setAppMode(RotationModeImageView.RotationMode mode) {
        appMode = mode;
        // The next sensor reading is compared with the screen again.
        deviceOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
        hide();
        switch (mode) {
            case NO_ROTATION:
                rotationParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case LANDSCAPE:
                rotationParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case AUTOMATIC_ROTATION:
                rotationParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
            case UNSPECIFIED:
                rotationParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
                break;
            default:
                rotationParams.screenOrientation = lockedOrientation;
                break;
        }
        windowManager.updateViewLayout(rotationView, rotationParams);
    }

    /**
     * Offers the orientation the device was turned to when it differs from the screen's. Turning
     * back to portrait with automatic portrait on applies portrait with no bubble.
     */
    private void onDeviceTurned(int orientation) {
        if (orientation == deviceOrientation) return;
        deviceOrientation = orientation;
        if (appMode != RotationModeImageView.RotationMode.LOCKED_ROTATION) return;

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && getSharedPreferences("RLBPreferences", MODE_PRIVATE)
                .getInt(getString(R.string.automatic_portrait_preference), 0) == 1) {
            applyRotation(orientation);
        } else if (orientation != ORIENTATIONS[windowManager.getDefaultDisplay().getRotation()]) {
            show(orientation);
        }
    }
}
