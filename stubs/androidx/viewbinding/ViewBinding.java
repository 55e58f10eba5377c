/*
 * Stand-in for androidx.viewbinding's ViewBinding, written from this project's callers: the
 * generated-style classes in databinding/ implement it and the base classes read getRoot().
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
