package model;

import android.graphics.drawable.Drawable;

import com.fenvoto.apps.rlbubble.views.RotationModeImageView;

/**
 * One row of the rotation-mode list: an installed app and the mode stored for it.
 */
public class AppInfo {
    public RotationModeImageView.RotationMode rotationMode;
    public final String label;
    public final String packageName;
    public final Drawable icon;

    public AppInfo(RotationModeImageView.RotationMode rotationMode, String label, String packageName, Drawable icon) {
        this.rotationMode = rotationMode;
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
    }
}
