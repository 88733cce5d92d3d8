/*
 * Binds the activity_main layout, a LinearLayout root holding a BottomNavigationView and a
 * FragmentContainerView. inflate creates the tree, then bind finds both views and builds the
 * binding, throwing a NullPointerException that names the first one absent.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalnetor.pan.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNav;

  @NonNull
  public final FragmentContainerView fragmentHost;

  /**
   * Private, so instances come only from bind, after both lookups have succeeded.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull BottomNavigationView bottomNav, @NonNull FragmentContainerView fragmentHost) {
    this.rootView = rootView;
    this.bottomNav = bottomNav;
    this.fragmentHost = fragmentHost;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached. The optional attach follows, and when attachToParent is true
    // parent must be non-null.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // If bottomNav is missing, the block breaks with id still R.id.bottomNav and fragmentHost is
    // never checked.
    missingId: {
      id = R.id.bottomNav;
      BottomNavigationView bottomNav = ViewBindings.findChildViewById(rootView, id);
      if (bottomNav == null) {
        break missingId;
      }

      id = R.id.fragmentHost;
      FragmentContainerView fragmentHost = ViewBindings.findChildViewById(rootView, id);
      if (fragmentHost == null) {
        break missingId;
      }

      // Reached only after both lookups succeeded. The cast throws ClassCastException when the
      // root is not a LinearLayout.
      return new ActivityMainBinding((LinearLayout) rootView, bottomNav, fragmentHost);
    }
    // Turns the int id into its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
