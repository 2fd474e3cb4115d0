package app.billing;

import com.fenvoto.apps.rlbubble.activities.RotationModeActivity;

import java.util.Comparator;

import model.AppInfo;

/**
 * Orders AppInfo by label, ignoring case. Both arguments must be AppInfo with non-null labels.
 */
public final class NameComparator implements Comparator {
  public final static NameComparator INSTANCE = new NameComparator();

  @Override
  public final int compare(Object obj, Object otherObj) {
    AppInfo appInfo = (AppInfo) obj;
    AppInfo otherAppInfo = (AppInfo) otherObj;
    int defaultValue = RotationModeActivity.DEFAULT_VALUE;
    return appInfo.label.compareToIgnoreCase(otherAppInfo.label);
  }
}
