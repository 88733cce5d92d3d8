/*
 * Exposes the thirteen required child views of layout fragment_mine, whose root is a ScrollView,
 * as final typed fields. An inflate overload inflates the layout and calls bind, and bind can also
 * wrap a tree inflated elsewhere. bind resolves the ids in field-name order and throws a
 * NullPointerException naming the first one missing, so every field of a built binding is
 * non-null. The class only locates views; it sets no text, progress or listeners.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zalnetor.pan.R;

public final class FragmentMineBinding implements ViewBinding {
  /**
   * The ScrollView passed to bind, returned as is by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton accountBtn;

  @NonNull
  public final MaterialButton activityBtn;

  @NonNull
  public final MaterialButton logoutBtn;

  /**
   * Declared as TextView, not MaterialButton, so only TextView members are available through this
   * field. A view under this id that is not a TextView would fail with ClassCastException in bind.
   */
  @NonNull
  public final TextView messageBtn;

  @NonNull
  public final MaterialButton mySharesBtn;

  @NonNull
  public final TextView phoneText;

  @NonNull
  public final MaterialButton recycleBtn;

  @NonNull
  public final MaterialButton securityBtn;

  @NonNull
  public final MaterialButton settingsBtn;

  /**
   * bind leaves progress and max untouched, so the bar shows whatever the layout declares until
   * code sets them.
   */
  @NonNull
  public final ProgressBar usageBar;

  @NonNull
  public final TextView usageText;

  @NonNull
  public final MaterialButton vipBtn;

  @NonNull
  public final MaterialButton welfareBtn;

  /**
   * Private; only bind calls it, and only once all thirteen lookups have returned views.
   */
  private FragmentMineBinding(@NonNull ScrollView rootView, @NonNull MaterialButton accountBtn,
      @NonNull MaterialButton activityBtn, @NonNull MaterialButton logoutBtn,
      @NonNull TextView messageBtn, @NonNull MaterialButton mySharesBtn,
      @NonNull TextView phoneText, @NonNull MaterialButton recycleBtn,
      @NonNull MaterialButton securityBtn, @NonNull MaterialButton settingsBtn,
      @NonNull ProgressBar usageBar, @NonNull TextView usageText, @NonNull MaterialButton vipBtn,
      @NonNull MaterialButton welfareBtn) {
    this.rootView = rootView;
    this.accountBtn = accountBtn;
    this.activityBtn = activityBtn;
    this.logoutBtn = logoutBtn;
    this.messageBtn = messageBtn;
    this.mySharesBtn = mySharesBtn;
    this.phoneText = phoneText;
    this.recycleBtn = recycleBtn;
    this.securityBtn = securityBtn;
    this.settingsBtn = settingsBtn;
    this.usageBar = usageBar;
    this.usageText = usageText;
    this.vipBtn = vipBtn;
    this.welfareBtn = welfareBtn;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself. parent only helps build the root's layout params, and
    // addView below does the attaching, which requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_mine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMineBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // For example, if accountBtn, activityBtn and logoutBtn are found but messageBtn is not, the
    // block exits with id set to R.id.messageBtn, and the other nine views are never looked up.
    missingId: {
      id = R.id.accountBtn;
      MaterialButton accountBtn = ViewBindings.findChildViewById(rootView, id);
      if (accountBtn == null) {
        break missingId;
      }

      id = R.id.activityBtn;
      MaterialButton activityBtn = ViewBindings.findChildViewById(rootView, id);
      if (activityBtn == null) {
        break missingId;
      }

      id = R.id.logoutBtn;
      MaterialButton logoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      id = R.id.messageBtn;
      TextView messageBtn = ViewBindings.findChildViewById(rootView, id);
      if (messageBtn == null) {
        break missingId;
      }

      id = R.id.mySharesBtn;
      MaterialButton mySharesBtn = ViewBindings.findChildViewById(rootView, id);
      if (mySharesBtn == null) {
        break missingId;
      }

      id = R.id.phoneText;
      TextView phoneText = ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      id = R.id.recycleBtn;
      MaterialButton recycleBtn = ViewBindings.findChildViewById(rootView, id);
      if (recycleBtn == null) {
        break missingId;
      }

      id = R.id.securityBtn;
      MaterialButton securityBtn = ViewBindings.findChildViewById(rootView, id);
      if (securityBtn == null) {
        break missingId;
      }

      id = R.id.settingsBtn;
      MaterialButton settingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingsBtn == null) {
        break missingId;
      }

      id = R.id.usageBar;
      ProgressBar usageBar = ViewBindings.findChildViewById(rootView, id);
      if (usageBar == null) {
        break missingId;
      }

      id = R.id.usageText;
      TextView usageText = ViewBindings.findChildViewById(rootView, id);
      if (usageText == null) {
        break missingId;
      }

      id = R.id.vipBtn;
      MaterialButton vipBtn = ViewBindings.findChildViewById(rootView, id);
      if (vipBtn == null) {
        break missingId;
      }

      id = R.id.welfareBtn;
      MaterialButton welfareBtn = ViewBindings.findChildViewById(rootView, id);
      if (welfareBtn == null) {
        break missingId;
      }

      // Throws ClassCastException when the root handed to bind is not a ScrollView.
      return new FragmentMineBinding((ScrollView) rootView, accountBtn, activityBtn, logoutBtn,
          messageBtn, mySharesBtn, phoneText, recycleBtn, securityBtn, settingsBtn, usageBar,
          usageText, vipBtn, welfareBtn);
    }
    // getResourceName converts the recorded int id to its full resource name, which ends the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
