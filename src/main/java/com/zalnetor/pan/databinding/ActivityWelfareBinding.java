/*
 * Gives typed, final access to the six child views of layout activity_welfare under a LinearLayout
 * root. Both inflate overloads build the view tree and pass it to bind, and bind can also wrap a
 * tree inflated elsewhere. bind looks each child up by id and throws at the first one it cannot
 * find, so an instance exists only when every field holds a view. No state is shared beyond these
 * final fields.
 */
package com.zalnetor.pan.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.zalnetor.pan.R;

public final class ActivityWelfareBinding implements ViewBinding {
  /**
   * The exact view given to bind, narrowed to LinearLayout; getRoot is its only accessor.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton backBtn;

  @NonNull
  public final LinearLayout contentBox;

  @NonNull
  public final MaterialButton refreshBtn;

  @NonNull
  public final TextView subText;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so bind is the sole factory and every argument has already been checked for null.
   */
  private ActivityWelfareBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton backBtn,
      @NonNull LinearLayout contentBox, @NonNull MaterialButton refreshBtn,
      @NonNull TextView subText, @NonNull TextView tipText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.contentBox = contentBox;
    this.refreshBtn = refreshBtn;
    this.subText = subText;
    this.tipText = tipText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelfareBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelfareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. parent only supplies layout params for the root, and
    // addView below does any attaching, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_welfare, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelfareBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Lookups run in field-name order and stop at the first null. If backBtn is found but
    // contentBox is not, id stays R.id.contentBox and no later id is checked.
    missingId: {
      id = R.id.backBtn;
      MaterialButton backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.contentBox;
      LinearLayout contentBox = ViewBindings.findChildViewById(rootView, id);
      if (contentBox == null) {
        break missingId;
      }

      id = R.id.refreshBtn;
      MaterialButton refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.subText;
      TextView subText = ViewBindings.findChildViewById(rootView, id);
      if (subText == null) {
        break missingId;
      }

      id = R.id.tipText;
      TextView tipText = ViewBindings.findChildViewById(rootView, id);
      if (tipText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ActivityWelfareBinding((LinearLayout) rootView, backBtn, contentBox, refreshBtn,
          subText, tipText, titleText);
    }
    // getResourceName turns the recorded int id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
