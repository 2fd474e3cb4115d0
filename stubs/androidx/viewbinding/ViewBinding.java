package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.viewbinding's ViewBinding, which colorpickerview's classes refer to and
 * no registry here serves.
 */
public interface ViewBinding {
    View getRoot();
}
