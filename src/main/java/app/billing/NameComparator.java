package app.billing;

import java.util.Comparator;

import model.AppInfo;

/**
 * Orders AppInfo by label, ignoring case. Both labels must be non-null.
 */
public final class NameComparator implements Comparator<AppInfo> {
  public final static NameComparator INSTANCE = new NameComparator();

  @Override
  public final int compare(AppInfo appInfo, AppInfo otherAppInfo) {
    return appInfo.label.compareToIgnoreCase(otherAppInfo.label);
  }
}
