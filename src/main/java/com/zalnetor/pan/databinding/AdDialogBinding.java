/*
 * Wraps an inflated ad_dialog layout, a LinearLayout root with four required children, in an
 * object holding direct typed references to them. inflate creates the tree and delegates to bind.
 * bind resolves each child by id and builds the instance only if all of them are present;
 * otherwise it throws a NullPointerException naming the first missing id. Calls to getRoot return
 * the root that bind received.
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

public final class AdDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adBody;

  @NonNull
  public final LinearLayout adBtns;

  @NonNull
  public final MaterialButton adCancel;

  @NonNull
  public final TextView adTitle;

  private AdDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView adBody,
      @NonNull LinearLayout adBtns, @NonNull MaterialButton adCancel,
      @NonNull TextView adTitle) {
    this.rootView = rootView;
    this.adBody = adBody;
    this.adBtns = adBtns;
    this.adCancel = adCancel;
    this.adTitle = adTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes yield no layout params and the returned
    // root is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed for layout params only. When attachToParent is true it must be non-null,
    // since addView is called on it.
    View root = inflater.inflate(R.layout.ad_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdDialogBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.adBody;
      TextView adBody = ViewBindings.findChildViewById(rootView, id);
      if (adBody == null) {
        break missingId;
      }

      id = R.id.adBtns;
      LinearLayout adBtns = ViewBindings.findChildViewById(rootView, id);
      if (adBtns == null) {
        break missingId;
      }

      id = R.id.adCancel;
      MaterialButton adCancel = ViewBindings.findChildViewById(rootView, id);
      if (adCancel == null) {
        break missingId;
      }

      id = R.id.adTitle;
      TextView adTitle = ViewBindings.findChildViewById(rootView, id);
      if (adTitle == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout, even when all four children
      // were found.
      return new AdDialogBinding((LinearLayout) rootView, adBody, adBtns, adCancel, adTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
