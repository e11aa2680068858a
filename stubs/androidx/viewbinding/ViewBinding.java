/*
 * Stand-in for androidx.viewbinding (androidx.databinding:viewbinding), which is served only from
 * Google's repository and not here. Holds just what the binding classes in databinding/ use.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
